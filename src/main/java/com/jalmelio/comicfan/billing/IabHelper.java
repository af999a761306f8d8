package com.jalmelio.comicfan.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the Google Play in-app billing service (version 3): binds to it, lists the items the
 * user owns, launches a purchase and consumes purchases.
 *
 * Call startSetup first and dispose when done. A purchase runs as: launchPurchaseFlow starts the
 * store's buy intent for result, and the activity passes its onActivityResult to
 * handleActivityResult, which reports to the purchase listener. Only one asynchronous operation
 * (a purchase flow or a consume) runs at a time.
 *
 * Purchases count only when the service reports them paid (purchaseState 0). With the app's
 * public key (base64, X.509) their signatures must also verify (SHA1withRSA); without a key the
 * signatures are not checked.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    // Billing response codes of the service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // The helper's own result codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;
    public static final int IABHELPER_ASYNC_IN_PROGRESS = -1011;

    // Keys of the service's answers and of the purchase result intent
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final int API_VERSION = 3;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    private final Context mContext;
    private final String mPublicKey;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private final List<OnIabSetupFinishedListener> mSetupListeners = new ArrayList<OnIabSetupFinishedListener>();
    private boolean mSetupDone;
    private boolean mDisposed;

    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";

    // The purchase flow waiting for its activity result
    private int mRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's public key from the Play Console (base64, X.509); empty
     *                        when the app has none, and then purchase signatures are not checked.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mPublicKey = base64PublicKey;
        if (TextUtils.isEmpty(base64PublicKey)) {
            Log.w(TAG, "No public key: purchase signatures are not checked.");
        }
    }

    /**
     * Binds to the billing service and checks that it supports in-app items. The listener hears
     * the outcome: once the service is connected, or at once when the service can't be bound.
     * While an earlier setup still waits for the service, the listener waits with it.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        if (listener != null) {
            mSetupListeners.add(listener);
        }
        if (mServiceConn != null) {
            if (mService != null) {
                // Connected, but billing was not supported then: ask again.
                finishSetup();
            }
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                if (!mSetupDone) {
                    finishSetup();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        if (!mContext.getApplicationContext().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            notifySetupListeners(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private void finishSetup() {
        IabResult result;
        try {
            int response = connectedService().isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                mSetupDone = true;
                result = new IabResult(response, "Setup successful.");
            } else {
                result = new IabResult(response, "In-app billing v3 is not supported.");
            }
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while setting up in-app billing.");
        }
        notifySetupListeners(result);
    }

    private void notifySetupListeners(IabResult result) {
        List<OnIabSetupFinishedListener> listeners = new ArrayList<OnIabSetupFinishedListener>(mSetupListeners);
        mSetupListeners.clear();
        for (OnIabSetupFinishedListener listener : listeners) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Unbinds from the billing service. The helper can't be used afterwards, and listeners of
     * running operations are not called any more.
     */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.getApplicationContext().unbindService(mServiceConn);
        }
        mDisposed = true;
        mSetupListeners.clear();
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * Lists the in-app items the user owns (paid purchases whose signature holds). Item details (price, title) are
     * not fetched, as nothing reads them, so querySkuDetails and the extra SKU lists do not change
     * the answer.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus) throws IabException {
        checkSetupDone("queryInventory");
        Inventory inv = new Inventory();
        try {
            int response = queryPurchases(inv, ITEM_TYPE_INAPP, null);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    /**
     * Lists the owned items of the given type into inv and returns their purchase data: purchase
     * JSON mapped to its signature. Returns null when the service answers with an error code.
     */
    public Map<String, String> getPurchaseDataMap(Inventory inv, String itemType) throws JSONException, RemoteException {
        checkSetupDone("getPurchaseDataMap");
        Map<String, String> purchaseDataMap = new LinkedHashMap<String, String>();
        int response = queryPurchases(inv, itemType, purchaseDataMap);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            Log.w(TAG, "Owned items could not be listed: " + getResponseDesc(response));
            return null;
        }
        return purchaseDataMap;
    }

    /**
     * Pages through the service's list of owned items; adds each paid purchase whose signature
     * holds to inv and, when purchaseDataMap is given, its purchase JSON and signature to that map.
     */
    private int queryPurchases(Inventory inv, String itemType, Map<String, String> purchaseDataMap)
            throws JSONException, RemoteException {
        IInAppBillingService service = connectedService();
        String continuationToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continuationToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
                Log.e(TAG, "Bundle returned from getPurchases() doesn't contain the purchase lists.");
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                Purchase purchase = new Purchase(itemType, purchaseData, signature);
                if (purchase.getPurchaseState() != Purchase.PURCHASE_STATE_PURCHASED) {
                    continue;
                }
                if (!signatureHolds(purchaseData, signature)) {
                    Log.w(TAG, "Purchase of sku " + purchase.getSku() + " left out: its signature does not verify.");
                    continue;
                }
                inv.addPurchase(purchase);
                if (purchaseDataMap != null) {
                    purchaseDataMap.put(purchaseData, signature);
                }
            }
            continuationToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Consumes a purchase on a background thread; the listener hears the outcome on the main
     * thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                }
                flagEndAsync();
                final IabResult consumeResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed && listener != null) {
                            listener.onConsumeFinished(purchase, consumeResult);
                        }
                    }
                });
            }
        }, "IabHelper consume").start();
    }

    void consume(Purchase purchase) throws IabException {
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        if (TextUtils.isEmpty(token)) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "Purchase is missing its token for sku " + purchase.getSku());
        }
        try {
            int response = connectedService().consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku(), e);
        }
    }

    /**
     * Starts the purchase of an in-app item: gets the buy intent from the service and starts it
     * from act for result with requestCode. The activity must pass its results to
     * handleActivityResult. extraData is the developer payload the purchase will carry. When the
     * flow can't start (another operation is in progress, or the store refuses), the listener
     * hears the failure at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        try {
            flagStartAsync("launchPurchaseFlow");
        } catch (IabAsyncInProgressException e) {
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_ASYNC_IN_PROGRESS, e.getMessage()), null);
            }
            return;
        }
        IabResult failure;
        try {
            Bundle buyIntentBundle = connectedService().getBuyIntent(API_VERSION, mContext.getPackageName(),
                    sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                failure = new IabResult(response, "Unable to buy item");
            } else if (pendingIntent == null) {
                failure = new IabResult(IABHELPER_BAD_RESPONSE, "The billing service gave no buy intent");
            } else {
                mRequestCode = requestCode;
                mPurchasingSku = sku;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException | ActivityNotFoundException e) {
            Log.e(TAG, "The buy intent could not be started", e);
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        mPurchaseListener = null;
        mPurchasingSku = null;
        flagEndAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(failure, null);
        }
    }

    /**
     * Takes the activity result of a purchase flow and reports it to the purchase listener.
     * Returns false when the result is not the one the purchase flow waits for.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        String sku = mPurchasingSku;
        mPurchaseListener = null;
        mPurchasingSku = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCodeFromIntent(data);
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response,
                    "Purchase canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result code " + resultCode + ".");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in the purchase result.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "The purchase result carries no purchase data or signature.");
            } else {
                try {
                    Purchase paid = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    if (!paid.getSku().equals(sku)) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "The purchase result is for another item: " + paid.getSku());
                    } else if (!signatureHolds(purchaseData, signature)) {
                        result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku);
                    } else if (paid.getPurchaseState() != Purchase.PURCHASE_STATE_PURCHASED) {
                        result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                                "The item is not paid (purchase state " + paid.getPurchaseState() + ").");
                    } else {
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                        purchase = paid;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse purchase data.", e);
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Returns a readable description of a response code.
     */
    static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User canceled";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "Service unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer error";
            case BILLING_RESPONSE_RESULT_ERROR: return "Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item already owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "Remote exception";
            case IABHELPER_BAD_RESPONSE: return "Bad response";
            case IABHELPER_VERIFICATION_FAILED: return "Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return "Missing token";
            case IABHELPER_INVALID_CONSUMPTION: return "Invalid consumption attempt";
            case IABHELPER_ASYNC_IN_PROGRESS: return "Another operation is in progress";
            default: return "Unknown response code " + code;
        }
    }

    private static int getResponseCodeFromBundle(Bundle b) {
        return getResponseCode(b.get(RESPONSE_CODE));
    }

    private static int getResponseCodeFromIntent(Intent i) {
        Bundle extras = i.getExtras();
        return getResponseCode(extras == null ? null : extras.get(RESPONSE_CODE));
    }

    private static int getResponseCode(Object o) {
        if (o == null) {
            // The service leaves the code out when all went well.
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        Log.e(TAG, "Unexpected type for the response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Checks the store's signature of purchase data against the app's public key; without a key
     * there is nothing to check against.
     */
    private boolean signatureHolds(String purchaseData, String signature) {
        if (TextUtils.isEmpty(mPublicKey)) {
            return true;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature could not be checked", e);
            return false;
        }
    }

    private IInAppBillingService connectedService() throws RemoteException {
        IInAppBillingService service = mService;
        if (service == null) {
            throw new RemoteException("The billing service is not connected.");
        }
        return service;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
