package galmelio.spaceadcbbad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import spaceware.ads.SpaceAdEngine;

/**
 * Stand-in for the maker's offline house-ad engine (not in this repository): a plain text view in
 * the colour that setFontColor last set.
 */
public class MyOfflineAdEngine extends SpaceAdEngine {
    private static int fontColor = 0xFFFFFFFF;
    private static TextView adView;

    public static void setFontColor(int color) {
        fontColor = color;
        if (adView != null) {
            adView.setTextColor(color);
        }
    }

    @Override
    public View createAdView(Context context) {
        adView = new TextView(context);
        adView.setText("More apps by this developer");
        adView.setGravity(Gravity.CENTER);
        adView.setTextSize(18);
        adView.setTextColor(fontColor);
        return adView;
    }
}
