package com.jalmelio.comicfan.volley;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JavaType;

/**
 * Receives a JacksonRequest's outcome: the parsed response, or null and the error.
 */
public interface JacksonRequestListener<T> {
    void onResponse(T response, int statusCode, VolleyError error);

    JavaType getReturnType();
}
