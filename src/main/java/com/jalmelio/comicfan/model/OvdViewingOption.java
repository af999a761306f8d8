/*
 * Holds one way to watch a video, as license, quality and price strings, and ranks such options.
 * The three OrderBy comparators build on each other: License compares license rank, LicenseQuality
 * adds quality rank on a tie, and LicenseQualityPrice adds price on a further tie. The static rank
 * and comparePrices helpers are also used by OnlineVideo's comparator in the same package.
 */
package com.jalmelio.comicfan.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class OvdViewingOption implements Serializable {

    private String license;
    private String quality;
    private String price;

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public enum OrderBy implements Comparator<OvdViewingOption> {
        License {
            public int compare(OvdViewingOption op1, OvdViewingOption op2) {
                int result = 1;
                // Rank 1 is the most preferred license, so ascending order runs free,
                // subscription, purchase, rental. Only these four values, in any letter case, have
                // a rank; any other ranks 0.
                Map<String, Integer> license = new HashMap<>(4);
                // Ranks are compared, never the raw strings, so an unknown license such as "rent"
                // ranks 0 and sorts before "free".
                license.put("free", 1);
                license.put("subscription", 2);
                license.put("purchase", 3);
                license.put("rental", 4);

                // Options without a license sort first, and two without tie. Otherwise the lower
                // rank sorts earlier.
                if (op1 != null && op2 != null && op1.getLicense() != null && op2.getLicense() != null)
                    if (rank(license, op1.getLicense()) > rank(license, op2.getLicense()))
                        result = 1;
                    else if (rank(license, op1.getLicense()) < rank(license, op2.getLicense()))
                        result = -1;
                    else result = 0;
                else if (op1 != null && op1.getLicense() != null)
                    result = 1; // null first
                else result = op2 != null && op2.getLicense() != null ? -1 : 0;
                return result;
            }
        },
        /**
         * Compares licenses exactly as License does. Only when they tie, or both are missing, does
         * it compare quality, where "hd+" ranks 1, "hd" 2 and "sd" 3, so "hd+" sorts before "sd".
         */
        LicenseQuality {
            public int compare(OvdViewingOption op1, OvdViewingOption op2) {
                int result = 1;
                Map<String, Integer> license = new HashMap<>(4);
                license.put("free", 1);
                license.put("subscription", 2);
                license.put("purchase", 3);
                license.put("rental", 4);
                // This quality table has no "uhd" entries, so "uhd" ranks 0 here and sorts before
                // "hd+", while LicenseQualityPrice ranks it 2.
                Map<String, Integer> quality = new HashMap<>(3);
                quality.put("hd+", 1);
                quality.put("hd", 2);
                quality.put("sd", 3);

                if (op1 != null && op2 != null && op1.getLicense() != null && op2.getLicense() != null)
                    if (rank(license, op1.getLicense()) > rank(license, op2.getLicense()))
                        result = 1;
                    else if (rank(license, op1.getLicense()) < rank(license, op2.getLicense()))
                        result = -1;
                    else result = 0;
                else if (op1 != null && op1.getLicense() != null)
                    result = 1; // null first
                else result = op2 != null && op2.getLicense() != null ? -1 : 0;
                // A nonzero license result is final, and quality only breaks ties.
                if (result == 0) {
                    if (op1 != null && op2 != null && op1.getQuality() != null && op2.getQuality() != null)
                        if (rank(quality, op1.getQuality()) > rank(quality, op2.getQuality()))
                            result = 1;
                        else if (rank(quality, op1.getQuality()) < rank(quality, op2.getQuality()))
                            result = -1;
                        else result = 0;
                    else if (op1 != null && op1.getQuality() != null)
                        result = 1; // null first
                    else result = op2 != null && op2.getQuality() != null ? -1 : 0;
                }
                return result;
            }
        },
        /**
         * OnlineVideo uses this to pick each video's best option. An ascending sort puts first the
         * option with the lowest license rank, then the lowest quality rank, then the lowest
         * price.
         */
        LicenseQualityPrice {
            public int compare(OvdViewingOption op1, OvdViewingOption op2) {
                int result = 1;
                Map<String, Integer> license = new HashMap<>(4);
                license.put("free", 1);
                license.put("subscription", 2);
                license.put("purchase", 3);
                license.put("rental", 4);
                Map<String, Integer> quality = new HashMap<>(3);
                quality.put("hd+", 1);
                quality.put("hd", 2);
                quality.put("sd", 3);
                // The uhd entries share ranks with their hd counterparts, so "uhd+" and "hd+" tie
                // at 1 and the comparison falls through to price.
                quality.put("uhd+", 1);
                quality.put("uhd", 2);

                if (op1 != null && op2 != null && op1.getLicense() != null && op2.getLicense() != null)
                    if (rank(license, op1.getLicense()) > rank(license, op2.getLicense()))
                        result = 1;
                    else if (rank(license, op1.getLicense()) < rank(license, op2.getLicense()))
                        result = -1;
                    else
                        result = 0;
                else if (op1 != null && op1.getLicense() != null)
                    result = 1; // null first
                else
                    result = op2 != null && op2.getLicense() != null ? -1 : 0;
                // Quality is compared only when the license ranks tie, including when both
                // licenses are missing.
                if (result == 0) {
                    if (op1 != null && op2 != null && op1.getQuality() != null && op2.getQuality() != null)
                        if (rank(quality, op1.getQuality()) > rank(quality, op2.getQuality()))
                            result = 1;
                        else if (rank(quality, op1.getQuality()) < rank(quality, op2.getQuality()))
                            result = -1;
                        else
                            result = 0;
                    else if (op1 != null && op1.getQuality() != null)
                        result = 1; // null first
                    else
                        result = op2 != null && op2.getQuality() != null ? -1 : 0;
                }
                if (result == 0) {
                    // Prices compare by amount ("$9.99" before "$10.00"), or as text where a
                    // price is not a number.
                    if (op1 != null && op2 != null && op1.getPrice() != null && op2.getPrice() != null)
                        result = comparePrices(op1.getPrice(), op2.getPrice());
                    else if (op1 != null && op1.getPrice() != null)
                        result = 1; // null first
                    else
                        result = op2 != null && op2.getPrice() != null ? -1 : 0;
                }
                return result;
            }
        };

        // A key missing from the table ranks 0, before every listed one.
        static int rank(Map<String, Integer> ranks, String key) {
            // The key is lower-cased before lookup, so "Free" and "FREE" both rank 1. A null key
            // would throw, and every call in the shown code passes a value it has already checked
            // for null.
            Integer rank = ranks.get(key.toLowerCase());
            return rank != null ? rank : 0;
        }

        // Prices compare by amount ("$9.99" before "$10.00"), or as text where one is not a number.
        static int comparePrices(String price1, String price2) {
            try {
                // replaceFirst removes only the first dollar sign, so "$10.00" parses as 10.0. A
                // value such as "1,99" or "Free" makes parseDouble throw, and both strings fall
                // back to text order.
                return Double.compare(Double.parseDouble(price1.replaceFirst("\\$", "")),
                        Double.parseDouble(price2.replaceFirst("\\$", "")));
            } catch (NumberFormatException e) {
                // Text order compares character codes, so "Free" against "$3.99" is positive and
                // the text sorts after the dollar price.
                return price1.compareTo(price2);
            }
        }

        /**
         * Reverses the whole comparison, so options missing a license move to the end and the
         * least preferred option comes first.
         */
        public Comparator<OvdViewingOption> descending() {
            return Collections.reverseOrder(this);
        }

        public Comparator<OvdViewingOption> ascending() {
            return this;
        }

        public abstract int compare(OvdViewingOption op1, OvdViewingOption op2);

    }
}
