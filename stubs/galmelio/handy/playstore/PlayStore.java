package galmelio.handy.playstore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Small working replacement for the maker's Play Store helper (not in this repository): opens a
 * store page in the store app, or on the web when no store app takes it.
 */
public class PlayStore {
    private static final String DEVELOPER = "galmelio";

    public static void goToRateApp(Activity activity, String packageName) {
        open(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void goToDeveloperPage(Activity activity) {
        open(activity, "market://search?q=pub:" + DEVELOPER,
                "https://play.google.com/store/apps/developer?id=" + DEVELOPER);
    }

    private static void open(Activity activity, String storeUri, String webUri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }
}
