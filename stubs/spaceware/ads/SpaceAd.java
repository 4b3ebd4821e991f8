package spaceware.ads;

import android.view.View;

/**
 * Stand-in for the ad service's ad (not in this repository): the engine asked and the view it
 * delivered, or null.
 */
public class SpaceAd {
    public final SpaceAdEngine engine;
    public final View view;

    public SpaceAd(SpaceAdEngine engine, View view) {
        this.engine = engine;
        this.view = view;
    }
}
