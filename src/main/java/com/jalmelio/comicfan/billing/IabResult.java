package com.jalmelio.comicfan.billing;

/**
 * The outcome of an in-app billing operation: a response code (a Google Play billing response
 * code, or one of IabHelper's own negative IABHELPER_* codes) and a message for the logs.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        String description = IabHelper.getResponseDesc(response);
        if (message == null || message.trim().length() == 0) {
            mMessage = description;
        } else {
            mMessage = message + " (response: " + description + ")";
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
