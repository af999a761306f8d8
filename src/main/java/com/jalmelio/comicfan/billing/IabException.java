/*
 * Checked exception that carries an IabResult; every constructor ends in the (IabResult,
 * Exception) one, which takes its message from the result and keeps the result for getResult.
 */
package com.jalmelio.comicfan.billing;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(int code, String message) {
        this(new IabResult(code, message));
    }

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int code, String message, Exception e) {
        this(new IabResult(code, message), e);
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    /**
     * Returns the IabResult (and status code) that caused this exception.
     */
    public IabResult getResult() {
        return mResult;
    }
}
