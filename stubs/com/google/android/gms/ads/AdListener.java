// Stand-in for the Google Mobile Ads SDK, which the registry does not serve: receives the SDK's "no fill" failure.
package com.google.android.gms.ads;

/**
 * Only the failure callback exists in this stub. The SDK's AdListener also has onAdLoaded,
 * onAdOpened and onAdClosed.
 */
public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
