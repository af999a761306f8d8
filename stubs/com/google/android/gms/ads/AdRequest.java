/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): an ad request and its
 * error codes. There is no ad server here to pick a mediation network, so the request itself names
 * the custom event that serves it (Builder.setCustomEvent: the class name and server parameter a
 * mediation setup would give); AdView and InterstitialAd instantiate that class and hand it the
 * request. A request naming none is served a blank ad.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    final String customEventClassName;
    final String customEventParameter;

    private AdRequest(Builder builder) {
        this.customEventClassName = builder.customEventClassName;
        this.customEventParameter = builder.customEventParameter;
    }

    /** A new instance of the named custom event, of the given kind. */
    <T> T newCustomEvent(Class<T> kind) throws ReflectiveOperationException {
        return kind.cast(Class.forName(customEventClassName).getDeclaredConstructor().newInstance());
    }

    /** The targeting handed to the custom event; this request carries none. */
    MediationAdRequest toMediationAdRequest() {
        return new MediationAdRequest() {
        };
    }

    public static final class Builder {
        private String customEventClassName;
        private String customEventParameter;

        public Builder() {
        }

        /**
         * Names the custom event class (public, no-argument constructor) that serves this request,
         * and the server parameter it is given.
         */
        public Builder setCustomEvent(String className, String serverParameter) {
            this.customEventClassName = className;
            this.customEventParameter = serverParameter;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
