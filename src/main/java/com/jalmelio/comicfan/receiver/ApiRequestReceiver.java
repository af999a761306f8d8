package com.jalmelio.comicfan.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries ApiRequestService results back to the screen that asked: codes 0 (started), 1 (done,
 * with "results", "total" and "requestType") and 2 (error), delivered on the handler's thread.
 */
public class ApiRequestReceiver extends ResultReceiver {
    private Receiver receiver;

    public ApiRequestReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}
