package com.jalmelio.comicfan.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, as the billing service listed them, by SKU.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Inventory() {
    }

    /**
     * Returns the owned purchase of the given SKU, or null when the user does not own it.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
