package spaceware.ads;

import android.view.View;

/**
 * Stand-in for the ad service's ad (not in this repository): the view that an engine delivered,
 * or null.
 */
public class SpaceAd {
    public final View view;

    public SpaceAd(View view) {
        this.view = view;
    }
}
