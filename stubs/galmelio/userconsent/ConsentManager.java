package galmelio.userconsent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's consent service (not in this repository): keeps the first run and the
 * accepted policy in its own preferences and says when an ad may be shown. The app fills in
 * showTheAdNow.
 */
public abstract class ConsentManager {
    private static final String PREFS = "ConsentManager";
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE");

    public Context context;

    // what the dialog needs
    public boolean showAsInfo;

    public ConsentManager(Activity activity) {
        this.context = activity;
    }

    public abstract void showTheAdNow();

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, 0);
    }

    public boolean getIsFirstRun() {
        return prefs().getBoolean("firstRun", true);
    }

    public boolean getIsPolicyAccepted() {
        return prefs().getBoolean("policyAccepted", false);
    }

    /** Records the consent; the first run is over with it. */
    public void acceptPolicy() {
        prefs().edit().putBoolean("policyAccepted", true).putBoolean("firstRun", false).commit();
    }

    public boolean checkIfEuCountry() {
        return EU_COUNTRIES.contains(context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public boolean checkIfAdMayBeShown() {
        return getIsPolicyAccepted() || (!checkIfEuCountry() && !getIsFirstRun());
    }

    public void prepareConsentDialogStuff(boolean showAsInfo, boolean withAds, boolean withAnalytics) {
        this.showAsInfo = showAsInfo;
    }

    /** The stand-in's dialog offers no pro version. */
    public void setProVersionAvailability(boolean isProVersionAvailable, String packageNamePro) {
    }

    /** The app itself decides when the dialog shows. */
    public void setShowDialogAtStartIfNoEuUser(boolean showDialogAtStartIfNoEuUser) {
    }
}
