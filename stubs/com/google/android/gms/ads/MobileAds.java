// Stand-in for the ads SDK's MobileAds: initialize does nothing, as no ad is served here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
