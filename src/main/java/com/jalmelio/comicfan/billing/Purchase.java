package com.jalmelio.comicfan.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the purchase JSON the billing service hands out (INAPP_PURCHASE_DATA):
 * productId, purchaseState, developerPayload and purchaseToken. IabHelper checks the signature
 * that comes with it; it is not kept here.
 */
public class Purchase {
    /** purchaseState of an item that is paid for. */
    static final int PURCHASE_STATE_PURCHASED = 0;

    String mItemType;
    String mSku;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mPurchaseState = o.getInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }
}
