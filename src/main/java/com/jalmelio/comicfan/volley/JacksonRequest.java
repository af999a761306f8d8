package com.jalmelio.comicfan.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Volley request whose JSON response is read by Jackson into the listener's return type. A
 * response that cannot be parsed is delivered as a ParseError that keeps the network response,
 * so its status code stays readable.
 */
public class JacksonRequest<T> extends Request<T> {
    private static final String TAG = JacksonRequest.class.getSimpleName();
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final JacksonRequestListener<T> listener;
    private int statusCode;

    public JacksonRequest(int method, String url, JacksonRequestListener<T> listener) {
        super(method, url, null);
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        statusCode = response.statusCode;
        try {
            T result = MAPPER.readValue(response.data, listener.getReturnType());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            Log.w(TAG, "Error parsing response of " + getUrl(), e);
            return Response.error(new ParseError(response));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response, statusCode, null);
    }

    @Override
    public void deliverError(VolleyError error) {
        int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
        listener.onResponse(null, code, error);
    }
}
