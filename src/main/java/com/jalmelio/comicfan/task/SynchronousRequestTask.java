/*
 * Sends a blocking HTTP exchange from an AsyncTask. The constructor fixes the method and body,
 * execute supplies the URL, and doInBackground rewrites that URL, sends the request, checks the
 * status and parses the reply. Each failure logs and ends in null, and an opened connection is
 * disconnected in the finally block.
 */
package com.jalmelio.comicfan.task;

import android.os.AsyncTask;
import android.util.Log;

import com.jalmelio.comicfan.util.ComicFanUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes one HTTP request (GET, or POST with a JSON body) to the URL passed to execute and returns
 * the response as a JSONObject; callers block on get(). Returns null when the request fails, the
 * server answers with an error status or the answer is not a JSON object.
 */
public class SynchronousRequestTask extends AsyncTask<String, Void, JSONObject> {
    private static final String TAG = SynchronousRequestTask.class.getSimpleName();

    /**
     * Passed to setRequestMethod, for example "GET" or "POST".
     */
    private final String method;
    /**
     * Null sends no body; any other string is written as UTF-8 JSON.
     */
    private final String body;

    public SynchronousRequestTask(String method, String body) {
        this.method = method;
        this.body = body;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only urls[0] is used; toApiUrl swaps its host when the comicfan.api property is set.
            connection = (HttpURLConnection) new URL(ComicFanUtil.toApiUrl(urls[0])).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                // setDoOutput has to come before getOutputStream.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }

            // Sends the request and blocks until the status line arrives.
            int status = connection.getResponseCode();
            // Only 2xx passes: 404 returns null here, while 204 passes but yields empty text.
            if (status < 200 || status >= 300) {
                Log.w(TAG, method + " " + urls[0] + " answered " + status);
                return null;
            }

            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line).append('\n');
            }
            reader.close();

            // trim drops the newline appended after the last line.
            String text = response.toString().trim();
            // Empty text gives null; a JSON array or any other non-object text throws
            // JSONException, which also ends in null.
            return text.isEmpty() ? null : new JSONObject(text);
        } catch (IOException e) {
            Log.w(TAG, "Error requesting " + urls[0], e);
        } catch (JSONException e) {
            Log.w(TAG, "Error parsing the answer of " + urls[0], e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
