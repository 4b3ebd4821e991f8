package spaceware.ads.spaceware;

import android.content.Context;
import android.view.View;

import spaceware.ads.SpaceAdEngine;

/**
 * Stand-in for the ad service's own network engine (not in this repository): out of reach here,
 * so it delivers no ad.
 */
public class SpacewareAdEngine extends SpaceAdEngine {
    @Override
    public View createAdView(Context context) {
        return null;
    }
}
