/*
 * Describes one online video offer: its URL, provider, image, an id string and a list of viewing
 * options. OrderBy supplies comparators for sorting videos. Both compare provider name first, and
 * ProviderLicenseQualityPrice then compares each video's best viewing option, which it finds with
 * OvdViewingOption's own comparator and its rank and price helpers.
 */
package com.jalmelio.comicfan.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineVideo implements Serializable {

    private String videoUrl;
    private List<OvdViewingOption> viewingOptions;
    private OvdProvider provider;
    private Image image;
    private String tmsId;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<OvdViewingOption> getViewingOptions() {
        return viewingOptions;
    }

    public void setViewingOptions(List<OvdViewingOption> viewingOptions) {
        this.viewingOptions = viewingOptions;
    }

    public OvdProvider getProvider() {
        return provider;
    }

    public void setProvider(OvdProvider provider) {
        this.provider = provider;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getTmsId() {
        return tmsId;
    }

    public void setTmsId(String tmsId) {
        this.tmsId = tmsId;
    }

    /**
     * ascending returns the constant itself, and descending wraps it in Collections.reverseOrder,
     * which also moves videos without a provider name from the front to the end.
     */
    public enum OrderBy implements Comparator<OnlineVideo> {
        Provider {
            // Names compare with String.compareTo, which is case-sensitive, so "Zeta" sorts before
            // "alpha" because upper-case letters have lower character codes. A null video or a
            // missing name sorts first, and two such videos tie.
            public int compare(OnlineVideo v1, OnlineVideo v2) {
                int result = 1;
                if (v1 != null && v2 != null && v1.getProvider().getName() != null && v2.getProvider().getName() != null)
                    result = v1.getProvider().getName().compareTo(v2.getProvider().getName());
                else if (v1 != null && v1.getProvider().getName() != null)
                    result = 1; // null first
                else
                    result = v2 != null && v2.getProvider().getName() != null ? -1 : 0;
                return result;
            }
        },
        ProviderLicenseQualityPrice {
            public int compare(OnlineVideo v1, OnlineVideo v2) {
                int result = 1;
                // A lower rank means more preferred, so ascending order puts free before rental
                // and hd+ before sd. Only these keys have a rank, matched case-insensitively; any
                // other ranks 0.
                Map<String, Integer> license = new HashMap<>(4);
                license.put("free", 1);
                license.put("subscription", 2);
                license.put("purchase", 3);
                license.put("rental", 4);
                // Unlike the LicenseQualityPrice table in OvdViewingOption, this table has no
                // "uhd" or "uhd+" entries, so those qualities rank 0 here and sort ahead of "hd+".
                Map<String, Integer> quality = new HashMap<>(3);
                quality.put("hd+", 1);
                quality.put("hd", 2);
                quality.put("sd", 3);

                // Provider name is the first key. The viewing options are consulted only when the
                // names are equal or both are missing.
                if (v1 != null && v2 != null && v1.getProvider().getName() != null && v2.getProvider().getName() != null)
                    result = v1.getProvider().getName().compareTo(v2.getProvider().getName());
                else if (v1 != null && v1.getProvider().getName() != null)
                    result = 1; // null first
                else
                    result = v2 != null && v2.getProvider().getName() != null ? -1 : 0;
                if (result == 0) {
                    // Collections.sort reorders each video's own option list in place. After this
                    // call the list stays in LicenseQualityPrice order, and element 0 is the
                    // video's most preferred option, the only one compared below.
                    List<OvdViewingOption> list = v1.getViewingOptions();
                    Collections.sort(list, OvdViewingOption.OrderBy.LicenseQualityPrice.ascending());
                    OvdViewingOption op1 = list.get(0);
                    list = v2.getViewingOptions();
                    Collections.sort(list, OvdViewingOption.OrderBy.LicenseQualityPrice.ascending());
                    OvdViewingOption op2 = list.get(0);
                    // The best options' licenses are compared by rank. For example, "free" (1)
                    // against "rental" (4) gives -1, so the video with a free option sorts first.
                    if (op1 != null && op2 != null && op1.getLicense() != null && op2.getLicense() != null)
                        if (OvdViewingOption.OrderBy.rank(license, op1.getLicense()) > OvdViewingOption.OrderBy.rank(license, op2.getLicense()))
                            result = 1;
                        else if (OvdViewingOption.OrderBy.rank(license, op1.getLicense()) < OvdViewingOption.OrderBy.rank(license, op2.getLicense()))
                            result = -1;
                        else
                            result = 0;
                    else if (op1 != null && op1.getLicense() != null)
                        result = 1; // null first
                    else
                        result = op2 != null && op2.getLicense() != null ? -1 : 0;
                    // Quality breaks a license tie the same way: "hd+" (1) against "sd" (3) gives
                    // -1.
                    if (result == 0) {
                        if (op1 != null && op2 != null && op1.getQuality() != null && op2.getQuality() != null)
                            if (OvdViewingOption.OrderBy.rank(quality, op1.getQuality()) > OvdViewingOption.OrderBy.rank(quality, op2.getQuality()))
                                result = 1;
                            else if (OvdViewingOption.OrderBy.rank(quality, op1.getQuality()) < OvdViewingOption.OrderBy.rank(quality, op2.getQuality()))
                                result = -1;
                            else
                                result = 0;
                        else if (op1 != null && op1.getQuality() != null)
                            result = 1; // null first
                        else
                            result = op2 != null && op2.getQuality() != null ? -1 : 0;
                    }
                    // Price is consulted only when license and quality both tie. Prices compare by
                    // amount, or as text where a price is not a number.
                    if (result == 0) {
                        // Both prices go to comparePrices, so "$4.99" against "$12.00" gives -1 by
                        // amount. In text order "$12.00" would come first.
                        if (op1 != null && op2 != null && op1.getPrice() != null && op2.getPrice() != null)
                            result = OvdViewingOption.OrderBy.comparePrices(op1.getPrice(), op2.getPrice());
                        else if (op1 != null && op1.getPrice() != null)
                            result = 1; // null first
                        else
                            result = op2 != null && op2.getPrice() != null ? -1 : 0;
                    }
                }
                return result;
            }
        };

        public Comparator<OnlineVideo> descending() {
            return Collections.reverseOrder(this);
        }

        public Comparator<OnlineVideo> ascending() {
            return this;
        }

        public abstract int compare(OnlineVideo v1, OnlineVideo v2);

    }
}
