/*
 * Stand-in for the Google Mobile Ads SDK 20.x+ API (play-services-ads; no registry here serves a version
 * with this API): the error handed to ad callbacks.
 * The stand-in never fails, so it creates none.
 */
package com.google.android.gms.ads;

public class AdError {
}
