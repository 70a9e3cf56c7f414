/*
 * Loads a banner ad into the given view only when a stored preference turns ads on.
 */
package com.tellelia.doctruyentranhonline.common;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHelper {
    public static void loadAdIfEnabled(AdView mAdView){
        //If is enabled
        String result = AppHelper.getInstance().getStringPreferenceFromContext(mAdView.getContext(), "KEY_HAVE_DISPLAY_ADS", "false");
        // Only the exact string "true" loads an ad. A missing key defaults to "false", so ads stay
        // off.
        if(result.equals("true")){
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
}
