package spaceware.ads.admob;

import android.content.Context;
import android.view.View;

import spaceware.ads.SpaceAdEngine;

/**
 * Stand-in for the AdMob engine (not in this repository): the network ad service is out of reach
 * here, so it delivers no ad.
 */
public class AdmobEngine extends SpaceAdEngine {
    public AdmobEngine(String adUnitId) {
    }

    @Override
    public View createAdView(Context context) {
        return null;
    }
}
