package galmelio.handy.rateapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import galmelio.compasslevellib.R;
import galmelio.handy.playstore.PlayStore;

/**
 * Small working replacement for the maker's rate-app helper (not in this repository): counts the
 * app's starts in its own preferences and, once enough starts came together, asks for a rating.
 */
public class ManageRateApp {
    private static final String PREFS = "ManageRateApp";
    private static final String KEY_STARTS = "starts";
    private static final String KEY_NEVER_ASK_AGAIN = "neverAskAgain";

    private static Dialog dialog;

    public static void countOnCreatForRateDialog(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        prefs.edit().putInt(KEY_STARTS, prefs.getInt(KEY_STARTS, 0) + 1).commit();
    }

    /**
     * Shows the rate dialog once the app was started startsNeeded times, unless the user chose
     * "never ask again" or it already shows.
     *
     * @param withNeverAskAgain the dialog offers the "never ask again" box
     * @param alwaysShow        shows the dialog on every call, whatever the count (for trying the
     *                          dialog out)
     */
    public static void manageRateDialog(final Activity activity, final String packageName, int startsNeeded,
                                        boolean withNeverAskAgain, boolean alwaysShow) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        if (prefs.getBoolean(KEY_NEVER_ASK_AGAIN, false) || (dialog != null && dialog.isShowing())
                || activity.isFinishing()) {
            return;
        }
        if (!alwaysShow && prefs.getInt(KEY_STARTS, 0) < startsNeeded) {
            return;
        }

        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.setTitle(R.string.diaRate_title);
        final CheckBox neverAskAgain = (CheckBox) dialog.findViewById(R.id.checkBox_diaRate_neverAskAgain);
        neverAskAgain.setVisibility(withNeverAskAgain ? View.VISIBLE : View.GONE);

        dialog.findViewById(R.id.button_diaRate_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // asks again after as many starts once more, unless never again is chosen
                prefs.edit().putInt(KEY_STARTS, 0).putBoolean(KEY_NEVER_ASK_AGAIN, neverAskAgain.isChecked()).commit();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.button_diaRate_goToPlayStore).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefs.edit().putBoolean(KEY_NEVER_ASK_AGAIN, true).commit();
                dialog.dismiss();
                PlayStore.goToRateApp(activity, packageName);
            }
        });
        dialog.show();
    }
}
