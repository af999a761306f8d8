package com.jalmelio.comicfan.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * One retailer offer. Price and condition are plain strings.
 */
public class Inventory implements Serializable {

    private Retailer retailer;
    private String purchaseUrl;
    private String condition;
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

    /**
     * Comparators for offers. Use ascending() or descending() on a constant.
     */
    public enum OrderBy implements Comparator<Inventory> {

        Condition {
            @Override
            public int compare(Inventory inventory, Inventory inventory2) {
                // The grade table is rebuilt on each call. Where a key is put twice the later
                // value wins, so all of the first seven entries are overwritten. Final ranks are
                // gem mint 8, mint 9, near mint/mint 10, near mint+ 11, near mint 12, very fine
                // 16, fine 20, very good 24, good 28, fair 31 and poor 32.
                Map<String, Integer> groupBy = new HashMap<String, Integer>();
                groupBy.put("near mint", 1);
                groupBy.put("very fine", 2);
                groupBy.put("fine", 3);
                groupBy.put("very good", 4);
                groupBy.put("good", 5);
                groupBy.put("fair", 6);
                groupBy.put("poor", 7);
                groupBy.put("gem mint", 8);
                groupBy.put("mint", 9);
                groupBy.put("near mint/mint", 10);
                groupBy.put("near mint+", 11);
                groupBy.put("near mint", 12);
                groupBy.put("near mint-", 13);
                groupBy.put("very fine/near mint", 14);
                groupBy.put("very fine+", 15);
                groupBy.put("very fine", 16);
                groupBy.put("very fine-", 17);
                groupBy.put("fine/very fine+", 18);
                groupBy.put("fine+", 19);
                groupBy.put("fine", 20);
                groupBy.put("fine-", 21);
                groupBy.put("very good/fine", 22);
                groupBy.put("very good+", 23);
                groupBy.put("very good", 24);
                groupBy.put("very good-", 25);
                groupBy.put("good/very good", 26);
                groupBy.put("good+", 27);
                groupBy.put("good", 28);
                groupBy.put("good-", 29);
                groupBy.put("fair/good", 30);
                groupBy.put("fair", 31);
                groupBy.put("poor", 32);

                // When both conditions are present they are compared by rank. Otherwise an offer
                // with a condition sorts after one without, and two without tie.
                if (inventory != null && inventory2 != null
                        && inventory.getCondition() != null && inventory2.getCondition() != null) {

                    int x = 0;
                    int y = 0;
                    // Lookup ignores case. A condition not in the table scores 0, so it sorts
                    // before every listed grade.
                    if (groupBy.containsKey(inventory.getCondition().toLowerCase())) {
                        x = groupBy.get(inventory.getCondition().toLowerCase());
                    }

                    if (groupBy.containsKey(inventory2.getCondition().toLowerCase())) {
                        y = groupBy.get(inventory2.getCondition().toLowerCase());
                    }

                    if (x > y) {
                        return 1;
                    } else if (x < y) {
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

        ConditionPrice {
            @Override
            public int compare(Inventory inventory, Inventory inventory2) {
                // Same table as Condition with extra grades. Download -2 and collectible -1 come
                // before every listed grade, new is 0, and used 33 comes after all of them.
                // Duplicate keys again keep their later value.
                Map<String, Integer> groupBy = new HashMap<String, Integer>();
                groupBy.put("download", -2);
                groupBy.put("collectible", -1);
                groupBy.put("new", 0);
                groupBy.put("near mint", 1);
                groupBy.put("very fine", 2);
                groupBy.put("fine", 3);
                groupBy.put("very good", 4);
                groupBy.put("good", 5);
                groupBy.put("fair", 6);
                groupBy.put("poor", 7);
                groupBy.put("gem mint", 8);
                groupBy.put("mint", 9);
                groupBy.put("near mint/mint", 10);
                groupBy.put("near mint+", 11);
                groupBy.put("near mint", 12);
                groupBy.put("near mint-", 13);
                groupBy.put("very fine/near mint", 14);
                groupBy.put("very fine+", 15);
                groupBy.put("very fine", 16);
                groupBy.put("very fine-", 17);
                groupBy.put("fine/very fine+", 18);
                groupBy.put("fine+", 19);
                groupBy.put("fine", 20);
                groupBy.put("fine-", 21);
                groupBy.put("very good/fine", 22);
                groupBy.put("very good+", 23);
                groupBy.put("very good", 24);
                groupBy.put("very good-", 25);
                groupBy.put("good/very good", 26);
                groupBy.put("good+", 27);
                groupBy.put("good", 28);
                groupBy.put("good-", 29);
                groupBy.put("fair/good", 30);
                groupBy.put("fair", 31);
                groupBy.put("poor", 32);
                groupBy.put("used", 33);

                int result = 0;

                if (inventory != null && inventory2 != null
                        && inventory.getCondition() != null && inventory2.getCondition() != null) {

                    int x = 0;
                    int y = 0;
                    // Unknown conditions also score 0, so they tie with "new" and fall through to
                    // price.
                    if (groupBy.containsKey(inventory.getCondition().toLowerCase())) {
                        x = groupBy.get(inventory.getCondition().toLowerCase());
                    }

                    if (groupBy.containsKey(inventory2.getCondition().toLowerCase())) {
                        y = groupBy.get(inventory2.getCondition().toLowerCase());
                    }

                    if (x > y) {
                        result = 1;
                    } else if (x < y) {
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
         * Reverses the whole order, including where missing conditions or prices land.
         */
        public Comparator<Inventory> descending() {
            return Collections.reverseOrder(this);
        }

        public Comparator<Inventory> ascending() {
            return this;
        }

        public abstract int compare(Inventory inventory, Inventory inventory2);

    }
}
