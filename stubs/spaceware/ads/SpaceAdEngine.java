package spaceware.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad service's engine type (not in this repository): one source of ads.
 */
public abstract class SpaceAdEngine {
    int rank;

    /** The ad's view, or null when this engine has no ad to deliver. */
    public abstract View createAdView(Context context);
}
