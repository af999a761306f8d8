package com.jalmelio.comicfan.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.SparseArray;

import com.jalmelio.comicfan.factory.JsonFactory;
import com.jalmelio.comicfan.model.ApiResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one API request per intent. Extras: "url", "receiver", "requestType" (int), and optionally
 * "paramNames" (String[]) with "params" (a Bundle of String values under those names). The
 * receiver hears 0 when the request starts, then 1 with "results", "total" and "requestType", or
 * 2 on an error; every result Bundle carries "requestType".
 */
public class ApiRequestService extends IntentService {
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;

    public ApiRequestService() {
        super(ApiRequestService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        int requestType = intent.getIntExtra("requestType", 0);
        String[] paramNames = intent.getStringArrayExtra("paramNames");
        Bundle paramValues = intent.getBundleExtra("params");

        Map<String, String> params = null;
        if (paramNames != null && paramValues != null) {
            params = new LinkedHashMap<>();
            for (String name : paramNames) {
                params.put(name, paramValues.getString(name));
            }
        }

        // JsonFactory hands this bundle back to sendResults or sendError.
        Bundle bundle = new Bundle();
        bundle.putParcelable("receiver", receiver);
        bundle.putInt("requestType", requestType);

        if (receiver != null) {
            Bundle started = new Bundle();
            started.putInt("requestType", requestType);
            receiver.send(STATUS_RUNNING, started);
        }

        JsonFactory.getInstance().makeAsynchronousRequest(this, url, params, bundle);
    }

    /**
     * results holds one list under the total result count.
     */
    public void sendResults(SparseArray<List<ApiResult>> results, Bundle bundle) {
        ResultReceiver receiver = bundle.getParcelable("receiver");
        int total = results.keyAt(0);
        List<ApiResult> items = results.valueAt(0);

        Bundle resultData = new Bundle();
        resultData.putParcelableArrayList("results", items != null ? new ArrayList<>(items) : null);
        resultData.putInt("total", total);
        resultData.putInt("requestType", bundle.getInt("requestType"));
        if (receiver != null) {
            receiver.send(STATUS_FINISHED, resultData);
        }
    }

    public void sendError(Bundle bundle) {
        ResultReceiver receiver = bundle.getParcelable("receiver");

        Bundle resultData = new Bundle();
        resultData.putInt("requestType", bundle.getInt("requestType"));
        if (receiver != null) {
            receiver.send(STATUS_ERROR, resultData);
        }
    }
}
