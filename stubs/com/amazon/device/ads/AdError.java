/* Stand-in for Amazon Mobile Ads' AdError: why an ad failed to load. */
package com.amazon.device.ads;

public class AdError {

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "{AdError " + code + ": " + message + "}";
    }

    public enum ErrorCode {
        NETWORK_ERROR,
        NETWORK_TIMEOUT,
        NO_FILL,
        INTERNAL_ERROR,
        REQUEST_ERROR
    }
}
