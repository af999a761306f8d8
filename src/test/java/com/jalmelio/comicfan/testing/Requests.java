/*
 * Starts ApiRequestService with the extras a screen would send, including a receiver on the main
 * looper. It then runs Host.until until the receiver reports a nonzero code or 10 seconds pass.
 */
package com.jalmelio.comicfan.testing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.receiver.ApiRequestReceiver;
import com.jalmelio.comicfan.service.ApiRequestService;

/** Sends one request through ApiRequestService as a screen does and waits for its final result code. */
public final class Requests {
    /**
     * -1 means no final result has arrived yet; send polls for this value to change.
     */
    public int code = -1;
    public Bundle data;

    public static Requests send(String url, int requestType, String... params) {
        final Requests answer = new Requests();
        ApiRequestReceiver receiver = new ApiRequestReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((resultCode, resultData) -> {
            // Code 0 is ignored, and only the first nonzero code sets the answer that ends the
            // wait.
            if (resultCode != 0) {
                answer.code = resultCode;
                answer.data = resultData;
            }
        });
        Intent intent = new Intent(Intent.ACTION_SYNC, null, ComicfanApplication.getAppContext(), ApiRequestService.class);
        intent.putExtra("url", url);
        intent.putExtra("receiver", receiver);
        intent.putExtra("requestType", requestType);
        if (params.length > 0) {
            // Params are read as name, value pairs. An odd trailing name is dropped: five params
            // give two names.
            String[] names = new String[params.length / 2];
            Bundle values = new Bundle();
            for (int i = 0; i < names.length; i++) {
                names[i] = params[2 * i];
                values.putString(names[i], params[2 * i + 1]);
            }
            intent.putExtra("paramNames", names);
            intent.putExtra("params", values);
        }
        ComicfanApplication.getAppContext().startService(intent);
        // Returns after 10 s even if no answer came, leaving code at -1 and data null.
        Host.until(() -> answer.code != -1, 10000);
        return answer;
    }
}
