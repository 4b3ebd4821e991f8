/*
 * init makes the one instance. displayAd first removes the ad it showed last, then asks each
 * registered engine in list order (rank order after applyAdOrder) for a view. It adds the first
 * non-null view to the container and reports each result to the listener.
 */
package spaceware.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the ad service (not in this repository): asks its engines in rank order for an ad
 * and puts the first one delivered into the given container. No network access.
 */
public class SpaceAds {
    public static SpaceAds instance;

    public final Config config = new Config();
    private final Context context;
    private SpaceAdListener listener;
    private ViewGroup container;
    private SpaceAd shownAd;

    private SpaceAds(Context context) {
        this.context = context;
    }

    public static void init(Context context, boolean debug) {
        instance = new SpaceAds(context);
    }

    public void setAdListener(SpaceAdListener listener) {
        this.listener = listener;
    }

    public void displayAd(int containerId) {
        dispose();
        container = (ViewGroup) ((Activity) context).findViewById(containerId);
        if (container == null) {
            return;
        }
        SpaceAd ad = null;
        for (SpaceAdEngine engine : config.engines) {
            ad = new SpaceAd(engine.createAdView(context));
            if (ad.view != null) {
                container.addView(ad.view);
                shownAd = ad;
                if (listener != null) listener.onSuccess(ad);
                return;
            }
            if (listener != null) listener.onFail(ad, false);
        }
        if (listener != null) listener.onFail(ad, true);
    }

    public void dispose() {
        if (shownAd != null) {
            container.removeView(shownAd.view);
            shownAd = null;
        }
    }

    public static class Config {
        private final List<SpaceAdEngine> engines = new ArrayList<>();

        public void setPublisher(String publisher) {
        }

        public List<SpaceAdEngine> getEngines() {
            return engines;
        }

        public void registerEngine(SpaceAdEngine engine, int rank) {
            engine.rank = rank;
            engines.add(engine);
        }

        public void applyAdOrder() {
            engines.sort(Comparator.comparingInt(e -> e.rank));
        }
    }

    public interface SpaceAdListener {
        void onSuccess(SpaceAd ad);

        void onFail(SpaceAd ad, boolean failedTotally);
    }
}
