// Stand-in for the Google Mobile Ads SDK, which the registry does not serve: only the smart banner size.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
