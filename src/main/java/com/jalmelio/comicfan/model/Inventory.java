/*
 * Describes one retailer's offer for an item, with the condition and price held as text, and
 * provides two orderings of such offers. Condition ranks grades through a fixed table, lowest rank
 * first. ConditionPrice adds format words to the table and, when ranks are equal, lets the price
 * decide. Both comparators rebuild their table on each call and look conditions up in lower case,
 * so the case of the data does not matter. Either ordering can be taken ascending or reversed.
 */
package com.jalmelio.comicfan.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Inventory implements Serializable {

    private Retailer retailer;
    private String purchaseUrl;
    private String condition;
    /**
     * Kept as text, and compared as an amount only inside ConditionPrice.
     */
    private String price;
    private String status;
    private String platform;

    public Retailer getRetailer() {
        return retailer;
    }

    public void setRetailer(Retailer retailer) {
        this.retailer = retailer;
    }

    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    public void setPurchaseUrl(String purchaseUrl) {
        this.purchaseUrl = purchaseUrl;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "Inventory [retailer=" + retailer + ", purchaseUrl="
                + purchaseUrl + ", condition=" + condition + ", price=" + price
                + ", status=" + status + ", platform=" + platform + "]";
    }

    public enum OrderBy implements Comparator<Inventory> {

        Condition {
            @Override
            public int compare(Inventory inventory, Inventory inventory2) {
                // Rebuilt on every compare call, so a sort of n offers builds it about n log n
                // times.
                Map<String, Integer> ranks = new HashMap<String, Integer>();
                // A later put replaces an earlier one for the same key, so the ranks in effect for
                // "near mint", "very fine", "fine", "very good", "good", "fair" and "poor" are 12,
                // 16, 20, 24, 28, 31 and 32.
                ranks.put("near mint", 1);
                ranks.put("very fine", 2);
                ranks.put("fine", 3);
                ranks.put("very good", 4);
                ranks.put("good", 5);
                ranks.put("fair", 6);
                ranks.put("poor", 7);
                ranks.put("gem mint", 8);
                ranks.put("mint", 9);
                ranks.put("near mint/mint", 10);
                ranks.put("near mint+", 11);
                ranks.put("near mint", 12);
                ranks.put("near mint-", 13);
                ranks.put("very fine/near mint", 14);
                ranks.put("very fine+", 15);
                ranks.put("very fine", 16);
                ranks.put("very fine-", 17);
                ranks.put("fine/very fine+", 18);
                ranks.put("fine+", 19);
                ranks.put("fine", 20);
                ranks.put("fine-", 21);
                ranks.put("very good/fine", 22);
                ranks.put("very good+", 23);
                ranks.put("very good", 24);
                ranks.put("very good-", 25);
                ranks.put("good/very good", 26);
                ranks.put("good+", 27);
                ranks.put("good", 28);
                ranks.put("good-", 29);
                ranks.put("fair/good", 30);
                ranks.put("fair", 31);
                ranks.put("poor", 32);

                // When both conditions are present they are compared by rank. Otherwise an offer
                // with a condition sorts after one without, and two without tie.
                if (inventory != null && inventory2 != null
                        && inventory.getCondition() != null && inventory2.getCondition() != null) {

                    // A condition missing from the table keeps rank 0 and therefore sorts before
                    // every listed grade. For example, "Near Mint" (12) against "Good" (28) gives
                    // -1, and "Mystery" (0) against "Poor" (32) also gives -1.
                    int rank1 = 0;
                    int rank2 = 0;
                    if (ranks.containsKey(inventory.getCondition().toLowerCase())) {
                        rank1 = ranks.get(inventory.getCondition().toLowerCase());
                    }

                    if (ranks.containsKey(inventory2.getCondition().toLowerCase())) {
                        rank2 = ranks.get(inventory2.getCondition().toLowerCase());
                    }

                    // Ranks are compared rather than subtracted, so the result is always -1, 0 or
                    // 1.
                    if (rank1 > rank2) {
                        return 1;
                    } else if (rank1 < rank2) {
                        return -1;
                    } else {
                        return 0;
                    }

                } else if (inventory != null && inventory.getCondition() != null) {
                    return 1;
                } else {
                    return inventory2 != null && inventory2.getCondition() != null ? -1 : 0;
                }
            }
        },

        /**
         * Same ranking as Condition, with the price breaking ties.
         */
        ConditionPrice {
            @Override
            public int compare(Inventory inventory, Inventory inventory2) {
                Map<String, Integer> ranks = new HashMap<String, Integer>();
                // The extra entries give "download" -2, "collectible" -1, "new" 0 and "used" 33.
                // "new" therefore ties with unknown conditions at 0, and the price then decides
                // between them.
                ranks.put("download", -2);
                ranks.put("collectible", -1);
                ranks.put("new", 0);
                ranks.put("near mint", 1);
                ranks.put("very fine", 2);
                ranks.put("fine", 3);
                ranks.put("very good", 4);
                ranks.put("good", 5);
                ranks.put("fair", 6);
                ranks.put("poor", 7);
                ranks.put("gem mint", 8);
                ranks.put("mint", 9);
                ranks.put("near mint/mint", 10);
                ranks.put("near mint+", 11);
                ranks.put("near mint", 12);
                ranks.put("near mint-", 13);
                ranks.put("very fine/near mint", 14);
                ranks.put("very fine+", 15);
                ranks.put("very fine", 16);
                ranks.put("very fine-", 17);
                ranks.put("fine/very fine+", 18);
                ranks.put("fine+", 19);
                ranks.put("fine", 20);
                ranks.put("fine-", 21);
                ranks.put("very good/fine", 22);
                ranks.put("very good+", 23);
                ranks.put("very good", 24);
                ranks.put("very good-", 25);
                ranks.put("good/very good", 26);
                ranks.put("good+", 27);
                ranks.put("good", 28);
                ranks.put("good-", 29);
                ranks.put("fair/good", 30);
                ranks.put("fair", 31);
                ranks.put("poor", 32);
                ranks.put("used", 33);

                int result = 0;

                // Null offers and missing conditions are handled as in Condition: an offer with a
                // condition sorts after one without.
                if (inventory != null && inventory2 != null
                        && inventory.getCondition() != null && inventory2.getCondition() != null) {

                    int rank1 = 0;
                    int rank2 = 0;
                    if (ranks.containsKey(inventory.getCondition().toLowerCase())) {
                        rank1 = ranks.get(inventory.getCondition().toLowerCase());
                    }

                    if (ranks.containsKey(inventory2.getCondition().toLowerCase())) {
                        rank2 = ranks.get(inventory2.getCondition().toLowerCase());
                    }

                    if (rank1 > rank2) {
                        result = 1;
                    } else if (rank1 < rank2) {
                        result = -1;
                    } else {
                        result = 0;
                    }

                } else if (inventory != null && inventory.getCondition() != null) {
                    result = 1;
                } else {
                    result = inventory2 != null && inventory2.getCondition() != null ? -1 : 0;
                }

                // On an equal condition rank, price decides: by amount ("$9.99" before "$10.00"),
                // or as text where a price is not a number.
                if (result == 0) {
                    // A missing price sorts before a present one, and two missing prices leave the
                    // result at 0.
                    if (inventory != null && inventory2 != null
                            && inventory.getPrice() != null && inventory2.getPrice() != null) {
                        result = OvdViewingOption.OrderBy.comparePrices(inventory.getPrice(), inventory2.getPrice());
                    } else if (inventory != null && inventory.getPrice() != null) {
                        result = 1;
                    } else {
                        result = inventory2 != null && inventory2.getPrice() != null ? -1 : 0;
                    }
                }
                return result;
            }
        };


        /**
         * Reverses both steps at once: the highest rank and the highest price come first, and
         * offers missing a condition come last.
         */
        public Comparator<Inventory> descending() {
            return Collections.reverseOrder(this);
        }

        public Comparator<Inventory> ascending() {
            return this;
        }

        /**
         * Makes each constant supply its own compare body.
         */
        public abstract int compare(Inventory inventory, Inventory inventory2);

    }
}
