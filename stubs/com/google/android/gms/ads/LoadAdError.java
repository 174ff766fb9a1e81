/*
 * Stand-in for the Google Mobile Ads SDK 20.x+ API (play-services-ads; no registry here serves a version
 * with this API): the error of a failed ad load.
 * The stand-in's loads never fail, so it creates none.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
