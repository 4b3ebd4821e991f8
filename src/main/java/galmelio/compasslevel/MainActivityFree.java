/*
 * Free-edition activity built on the shared MainActivity. It fills in the static app identity,
 * runs the consent dialog on every resume and builds and displays ads only once the ConsentManager
 * reports that an ad may be shown. Ad engines are registered in a fixed order. Both load outcomes
 * store the ad container's measured height for the current orientation in SharedPref and then
 * relayout. On pause the height is saved again and the SpaceAds instance is disposed, so later ad
 * displays go through createAd again.
 */
package galmelio.compasslevel;

import android.app.Activity;
import android.os.Bundle;

import galmelio.compasslevellib.MainActivity;
import galmelio.compasslevellib.SharedPref;
import galmelio.spaceadcbbad.MyOfflineAdEngine;
import galmelio.userconsent.ConsentManager;
import galmelio.userconsentcbb.MyConsentDialog;

import spaceware.ads.SpaceAd;
import spaceware.ads.SpaceAds;
import spaceware.ads.admob.AdmobEngine;
import spaceware.ads.admob.SpaceAdAdmob;
import spaceware.ads.spaceware.SpacewareAdEngine;

/**
 * Main Activity
 */

public class MainActivityFree extends MainActivity {
    /**
     * Package name given to the consent manager as the paid edition that the dialog offers.
     */
    private String packageNamePro = "galmelio.compasslevelpro";

    private ConsentManager consentManager;
    private MyConsentDialog myConsentDialog;


    public void onCreate(Bundle savedInstanceState) {
        // These statics are assigned before super.onCreate, so the inherited setup already sees
        // this instance, the package name and the free-edition flag.
        INSTANCE = this;
        PACKAGENAME = "galmelio.compasslevel";
        isPayVersion = false;

        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

        // This call also creates consentManager lazily, and the ad check below depends on it.
        showConsentDialog(false);

        if (consentManager != null && consentManager.checkIfAdMayBeShown()) {
            consentManager.showTheAdNow();
        }
    }


    @Override
    public void onPause() {
        // A zero height means nothing is laid out yet, so only a real measured height overwrites
        // the stored value for the current orientation.
        if (linlayAd != null && linlayAd.getHeight() > 0) {
            if (SharedPref.IS_PORTRAIT) {
                SharedPref.AD_HEIGHT_PORTRAIT_STANDARD = linlayAd.getHeight();
            } else {
                SharedPref.AD_HEIGHT_LANDSCAPE_STANDARD = linlayAd.getHeight();
            }
        }

        // Admob
        if (SpaceAds.instance != null) {
            SpaceAds.instance.dispose();
        }
        super.onPause();
    }


    @Override
    public void updateColors() {
        super.updateColors();

        setAdMyAdColor(color1Full);
    }


    @Override
    public void showConsentStuff(boolean doShowAsInfo) {
        showConsentDialog(doShowAsInfo);
    }


    public void showConsentDialog(boolean doShowAsInfo) {
        if (consentManager == null) {
            // Anonymous subclass: when the manager decides an ad may appear, it builds the engine
            // setup and displays the ad in the ad layout.
            consentManager = new ConsentManager(INSTANCE) {
                @Override
                public void showTheAdNow() {
                    createAd();
                    if (SpaceAds.instance != null) {
                        SpaceAds.instance.displayAd(R.id.linearLayout_ad);
                    }
                }
            };
        }

        // When policy has not yet been accepted  -> show policy dialog!
        if (doShowAsInfo || (consentManager.checkIfEuCountry() ? (consentManager.getIsFirstRun() || !consentManager.getIsPolicyAccepted()) : consentManager.getIsFirstRun())) {
            // Reached when shown as info, or for EU users on first run or without an accepted
            // policy, or for other users only on first run.
            consentManager.prepareConsentDialogStuff(doShowAsInfo, true, false);
            consentManager.setProVersionAvailability(true, packageNamePro);
            consentManager.setShowDialogAtStartIfNoEuUser(true);

            // prevents showing dialog twice!!
            if (myConsentDialog == null ||
                    (myConsentDialog != null && !myConsentDialog.isDialogActive) ||
                    (SharedPref.SHOW_POLICY_DIALOG_AFTER_SETTINGS_CLOSED)) {

                // A new dialog is made only when none exists, the previous one is inactive or the
                // settings flag asks for it again, so an open dialog is not shown a second time.
                myConsentDialog = new MyConsentDialog(consentManager);
                myConsentDialog.setTextPolicyLink(getResources().getString(R.string.userContent_policy_link));

                // No dialog is shown for a finishing activity. Any exception from show is printed
                // rather than passed up to the activity.
                if (!((Activity) consentManager.context).isFinishing()) {
                    try {
                        myConsentDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    public void createAd() {
        // initialize SpaceAdEngine
        SpaceAds.init(this, BuildConfig.DEBUG);
        // Default engines are cleared next, so only the three registered below take part.
        SpaceAds.instance.config.setPublisher("cbb");

        // remove default engines
        SpaceAds.instance.config.getEngines().clear();

        // The second argument is the position: the offline engine first, then Spaceware, then
        // AdMob. applyAdOrder puts this order into effect.
        SpaceAds.instance.config.registerEngine(new MyOfflineAdEngine(), 0); // should be the first one!
        SpaceAds.instance.config.registerEngine(new SpacewareAdEngine(), 1);


        // add admob engine
        SpaceAdAdmob.useSmartBanner = true;
        SpaceAds.instance.config.registerEngine(new AdmobEngine("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"), 2);

        SpaceAds.instance.config.applyAdOrder();

        SpaceAds.instance.setAdListener(new SpaceAds.SpaceAdListener() {
            @Override
            public void onSuccess(SpaceAd ad) {
                // Posted to the UI thread because it reads the view height and calls updateLayout.
                INSTANCE.runOnUiThread(new Runnable() {
                    public void run() {
                        if (linlayAd.getHeight() != 0) {
                            if (SharedPref.IS_PORTRAIT) {
                                SharedPref.AD_HEIGHT_PORTRAIT_STANDARD = linlayAd.getHeight();
                            } else {
                                SharedPref.AD_HEIGHT_LANDSCAPE_STANDARD = linlayAd.getHeight();
                            }
                            updateLayout();
                        }
                    }
                });
            }


            @Override
            public void onFail(SpaceAd ad, boolean failedTotally) {
                // Handled the same way as success: whatever height the container has after the
                // attempt is recorded, and a zero height leaves the stored values unchanged.
                INSTANCE.runOnUiThread(new Runnable() {
                    public void run() {
                        if (linlayAd.getHeight() != 0) {
                            if (SharedPref.IS_PORTRAIT) {
                                SharedPref.AD_HEIGHT_PORTRAIT_STANDARD = linlayAd.getHeight();
                            } else {
                                SharedPref.AD_HEIGHT_LANDSCAPE_STANDARD = linlayAd.getHeight();
                            }
                            updateLayout();
                        }
                    }
                });
            }


        });
    }


    /**
     * Passes the given color to the offline engine as its font color. updateColors calls this with
     * the current main color.
     */
    public void setAdMyAdColor(int color) {
        MyOfflineAdEngine.setFontColor(color);
    }

}
