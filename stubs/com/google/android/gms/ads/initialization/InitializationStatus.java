/*
 * Stand-in for the Google Mobile Ads SDK 20.x+ API (play-services-ads; no registry here serves a version
 * with this API): the status handed over when
 * initialization completes.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
