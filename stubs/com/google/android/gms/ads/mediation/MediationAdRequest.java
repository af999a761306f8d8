/*
 * Stand-in for com.google.android.gms.ads.mediation.MediationAdRequest (Google Mobile Ads): the
 * targeting of an ad request as handed to a mediation custom event. The app reads none of it.
 */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
