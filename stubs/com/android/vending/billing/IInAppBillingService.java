/*
 * Stand-in for Google Play's in-app billing service interface, version 3
 * (com.android.vending.billing.IInAppBillingService; no Play store here). It holds the calls
 * IabHelper makes.
 *
 * Stub.asInterface(binder) gives the binder itself when it is a Stub (e.g. one that a test
 * registers for the bind intent "com.android.vending.billing.InAppBillingService.BIND"), and
 * otherwise (a null binder or any other binder) a store with nothing paid:
 *   isBillingSupported  -> 0 (OK) for API 3 and up and the types "inapp" and "subs", else 3
 *   getPurchases        -> RESPONSE_CODE 0 and empty INAPP_PURCHASE_ITEM_LIST,
 *                          INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST
 *   getBuyIntent        -> RESPONSE_CODE 0 and a BUY_INTENT PendingIntent for the activity action
 *                          "com.android.vending.billing.PURCHASE" (package com.android.vending,
 *                          String extras "packageName", "sku", "type", "developerPayload"). No
 *                          activity here sells the item: the host hands back RESULT_CANCELED, as a
 *                          user who backs out, and the purchase ends unpaid.
 *   consumePurchase     -> 8 (item not owned): it knows no purchase tokens.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj instanceof Stub) {
                return (Stub) obj;
            }
            return new UnpaidStore();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The store of this machine: billing works, nothing is owned and nothing gets paid.
         */
        private static final class UnpaidStore extends Stub {

            private static final int RESULT_OK = 0;
            private static final int RESULT_SERVICE_UNAVAILABLE = 2;
            private static final int RESULT_BILLING_UNAVAILABLE = 3;
            private static final int RESULT_ITEM_NOT_OWNED = 8;

            private static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
            private static final String STORE_PACKAGE = "com.android.vending";

            private static boolean supported(int apiVersion, String type) {
                return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return supported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                Bundle answer = new Bundle();
                if (!supported(apiVersion, type)) {
                    answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                    return answer;
                }
                Context context = ActivityThread.currentApplication();
                if (context == null) {
                    answer.putInt("RESPONSE_CODE", RESULT_SERVICE_UNAVAILABLE);
                    return answer;
                }
                Intent purchase = new Intent(ACTION_PURCHASE).setPackage(STORE_PACKAGE);
                purchase.putExtra("packageName", packageName);
                purchase.putExtra("sku", sku);
                purchase.putExtra("type", type);
                purchase.putExtra("developerPayload", developerPayload);
                PendingIntent buyIntent = PendingIntent.getActivity(context, 0, purchase,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putParcelable("BUY_INTENT", buyIntent);
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                                       String continuationToken) {
                Bundle answer = new Bundle();
                if (!supported(apiVersion, type)) {
                    answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                    return answer;
                }
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return apiVersion >= 3 ? RESULT_ITEM_NOT_OWNED : RESULT_BILLING_UNAVAILABLE;
            }
        }
    }
}
