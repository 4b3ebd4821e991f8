/*
 * Runs the app's jobs end to end on Robolectric: each test starts MainActivityFree as the launcher
 * would, then feeds sensor readings, draws frames, taps or swipes MyView's objects and clicks
 * settings views through the harness. It checks the texts drawn, SharedPref's static fields, the
 * preferences file, the dialogs shown and the intents started. SharedPref's fields are
 * process-wide statics, so a test sees what its launch loaded from the preferences file plus what
 * its own steps changed. Taps aim at the centre of an object's bounds, and every test that taps
 * draws a frame first so those bounds come from a finished layout.
 */
package galmelio.compasslevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.SoundPool;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import galmelio.compasslevellib.DialogInfo;
import galmelio.compasslevellib.MainActivity;
import galmelio.compasslevellib.SharedPref;
import galmelio.compasslevellib.mybaseobjects.MyBaseObject;
import galmelio.compasslevellib.mybaseobjects.MyButton;
import galmelio.compasslevellib.mybaseobjects.MyCompass;
import galmelio.compasslevellib.mybaseobjects.MyLevel;
import galmelio.compasslevellib.mydrawables.LevelDrawable;
import galmelio.mylib.SFX;
import galmelio.userconsentcbb.MyConsentDialog;

/** One test for each job of the app, each started as the launcher starts it. */
public class JobsTest extends AppHarness {

    /**
     * On the phone-sized screen, one launch and one frame must give two tubes, one compass and
     * four buttons, with the view ending above the ad strip and the consent dialog showing.
     */
    @Test
    @Config(qualifiers = PHONE)
    public void job1_startShowsTubesCompassAndButtonsAboveTheAdStripAndAsksForConsent() {
        launch();
        List<String> texts = frame();

        // Counted over every object MyView's ether holds, so an extra or missing object of any
        // counted kind fails the totals below.
        int levels = 0, compasses = 0, buttons = 0;
        for (MyBaseObject object : activity.myView.ether.allMyBaseObjects) {
            // Float bounds are cut to whole pixels, as a bitmap's size is: bounds from 12.7 to
            // 112.7 give a Rect 100 px wide.
            if (object instanceof MyLevel || object instanceof MyCompass) {
                // the tubes and the compass draw bitmaps of their own size
                Rect shape = new Rect((int) object.bounds.left, (int) object.bounds.top,
                        (int) object.bounds.right, (int) object.bounds.bottom);
                // Any bitmap in the ether with exactly the object's size counts, because of the OR
                // below; the ether's bitmaps are not matched to objects one by one.
                boolean sized = false;
                for (Bitmap bitmap : activity.myView.ether.allMyBitmaps) {
                    sized |= bitmap.getWidth() == shape.width() && bitmap.getHeight() == shape.height();
                }
                assertTrue(sized);
            }
            levels += object instanceof MyLevel ? 1 : 0;
            compasses += object instanceof MyCompass ? 1 : 0;
            buttons += object instanceof MyButton ? 1 : 0;
        }
        assertEquals(2, levels);
        assertEquals(1, compasses);
        assertEquals(4, buttons);
        // Nothing has been calibrated yet, so the calibration button shows this label rather than
        // "Reset".
        assertTrue(texts.contains("Calibrate"));
        // the first start takes the stored 50 px for the ad strip until its height is measured
        frame();
        frame();
        // The calibration button must lie inside MyView's height, and MyView's layout must end at
        // or above the ad strip's top.
        assertTrue(activity.myView.myBtnCalibration.bounds.bottom <= activity.myView.getHeight());
        assertTrue(activity.rellayMyView.getBottom() <= activity.linlayAd.getTop());
        // The consent dialog is the latest dialog from the launch alone, with no tap needed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyConsentDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A 10° tilt about the short axis sends gravity (9.81·sin 10°, 0, 9.81·cos 10°) ≈ (1.70, 0,
     * 9.66); X must read 10° and Y 0°, so only the Y tube counts as levelled.
     */
    @Test
    public void job2_tiltMovesTheBubblesAndShowsTheDegreesAndTheLevelledTube() {
        launch();
        readings(tiltX(10), NORTH);
        List<String> texts = frame();

        assertEquals(10, activity.xDegree, 0.01);
        assertTrue(texts.contains("10°"));
        assertTrue(texts.contains("0°"));
        assertFalse(LevelDrawable.checkIfXisLevelled());
        assertTrue(LevelDrawable.checkIfYisLevelled());
    }

    /**
     * With flat gravity, the field (-22, 0, -40) is NORTH's (0, 22, -40) turned by a quarter; the
     * heading must read 90° and the letter E.
     */
    @Test
    public void job3_headingTurnsTheCompassAndShowsItsDirection() {
        launch();
        readings(FLAT, new float[]{-22, 0, -40});
        List<String> texts = frame();

        assertEquals(90, activity.zCompass.degZ, 0.5);
        assertTrue(texts.contains("90°"));
        // The sector letter is drawn with a leading space, so the text is matched with it.
        assertTrue(texts.contains(" E"));
    }

    /**
     * Calibrating at 10° makes a later 15° show as 5° and relabels the button "Reset"; a second
     * tap clears the calibration, so the raw 10° shows again.
     */
    @Test
    public void job4_calibrateTakesTheTiltAsZeroAndResetClearsIt() {
        launch();
        readings(tiltX(10), NORTH);
        frame();

        tap(activity.myView.myBtnCalibration);
        // The tilt is sent again after the tap and before it changes to 15°, so whatever the
        // calibration takes in after the tap is still 10°.
        readings(tiltX(10), NORTH);
        readings(tiltX(15), NORTH);
        List<String> texts = frame();
        assertTrue(texts.contains("Reset"));
        assertTrue(texts.contains("5°"));
        assertTrue(SharedPref.IS_CALIBRATED);

        tap(activity.myView.myBtnCalibration);
        readings(tiltX(10), NORTH);
        assertTrue(frame().contains("Calibrate"));
        assertFalse(SharedPref.IS_CALIBRATED);
        assertEquals(10, activity.xDegree, 0.01);
    }

    /**
     * Switching the sound on must change the button's icon, and each of three attitudes then plays
     * its own raw resource: flat, gravity partly on the Y axis, and 10° on X.
     */
    @Test
    public void job5_soundButtonSwitchesTheBeepsThatPlayWhileLevelled() throws Exception {
        launch();
        frame();
        assertTrue(activity.myView.myBtnSound.useIcon2);

        tap(activity.myView.myBtnSound);
        assertTrue(SharedPref.IS_INDICATION_ACOUSTICALLY);
        assertFalse(activity.myView.myBtnSound.useIcon2);
        readings(FLAT, NORTH);
        frame();
        // The SoundPool is private to the activity's SFX object, so it is reached by reflection
        // through soundPool below.
        assertTrue(shadowOf(soundPool(activity)).wasResourcePlayed(R.raw.b32));

        readings(new float[]{0, 3, G}, NORTH);
        frame();
        assertTrue(shadowOf(soundPool(activity)).wasResourcePlayed(R.raw.b12));

        readings(tiltX(10), NORTH);
        frame();
        assertTrue(shadowOf(soundPool(activity)).wasResourcePlayed(R.raw.b22));
    }

    /**
     * The colour button makes colour 2 the one a swipe edits; a swipe from the compass centre must
     * then change only colour 2's hue and brightness.
     */
    @Test
    public void job6_colourButtonSwitchesTheColourThatASwipeChanges() {
        launch();
        frame();

        tap(activity.myView.myBtnColor);
        assertEquals("Swipe over the screen to change colour 2", ShadowToast.getTextOfLatestToast());
        assertTrue(frame().contains("2"));

        MyCompass compass = activity.myView.myCompass;
        swipe(compass.bounds.centerX(), compass.bounds.centerY(), 30, 30);
        // Colour 1 keeps its standard hue, since the swipe went to the selected colour.
        assertEquals(SharedPref.STANDARD_COLOR, SharedPref.COLOR);
        assertEquals(160, SharedPref.COLOR_TWO);
        assertEquals(110, SharedPref.BRIGHT_TWO);
        // Brightness 110 lies 10 past the pure colour at 100, so the value drops by 10/100 to 0.9
        // at full saturation, the scale RulesTest checks at 100 and 150.
        assertEquals(Color.HSVToColor(new float[]{160, 1, 0.9f}), activity.color2);
    }

    /**
     * A stored option must show in the settings, the changes made there must be saved and applied
     * by both Done and the back key, and the settings view must be removed after closing.
     */
    @Test
    public void job7_settingsShowAndSaveTheOptionsAndApplyThemOnClose() throws Exception {
        // Seeded in the file the app reads, before the launch, so the launch loads it into
        // SharedPref.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsss", 0).edit()
                .putBoolean("withDecimal", true).commit();
        launch();
        frame();

        tap(activity.myView.myBtnSettings);
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_settings_levelDecimal)).isChecked());
        click(R.id.checkBox_settings_keepScreenOn);
        click(R.id.checkBox_settings_levelDecimal);
        // Done writes both checkboxes' new states, sets the keep-screen-on window flag and
        // requests portrait, the orientation saved by default.
        click(R.id.set_btn_done);

        assertTrue(prefs().getBoolean("screenOn", false));
        assertFalse(prefs().getBoolean("withDecimal", true));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The settings view's removal is checked only after 400 ms of real time and a pass of the
        // main looper.
        Thread.sleep(400);
        idle();
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.rellay_settings)).getChildCount());

        // Open again, the keep-screen-on box is cleared; the back key must save it with a toast
        // and drop the window flag.
        tap(activity.myView.myBtnSettings);
        click(R.id.checkBox_settings_keepScreenOn);
        activity.onBackPressed();
        assertEquals("Settings were saved", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("screenOn", true));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Stored values that turn on the magnetic field and a custom range of 3 must be overridden in
     * MainActivityFree: both options covered by clickable overlays, the field off, the zero-degree
     * indication chosen and RANGE_FB 0.
     */
    @Test
    public void job8_freeEditionKeepsMagneticFieldAndRangeLockedAndOffersThePaidVersion() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsss", 0).edit()
                .putBoolean("withMF", true).putFloat("rangeFb", 3).putBoolean("isCustomRange", true).commit();
        launch();
        frame();
        activity.openSettings(false);

        TextView magneticOverlay = activity.findViewById(R.id.textView_settings_magneticField_overlay);
        TextView rangeOverlay = activity.findViewById(R.id.textView_settings_indication_overlayPV);
        assertEquals(View.VISIBLE, magneticOverlay.getVisibility());
        assertTrue(magneticOverlay.isClickable());
        assertEquals(View.VISIBLE, rangeOverlay.getVisibility());
        assertTrue(rangeOverlay.isClickable());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox_settings_magneticField)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton_settings_indication_zeroDegree)).isChecked());
        assertEquals(0, SharedPref.RANGE_FB, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_settings_NPV_forButton).getVisibility());

        // The button in the row checked above must start a VIEW intent for the store page of the
        // pro package.
        click(R.id.button_settings_NPV_getPV);
        assertEquals("android.intent.action.VIEW market://details?id=galmelio.compasslevelpro", nextStartedUri());
        activity.closeSettings(false);
    }

    /**
     * The info, policy, store and rating buttons of the settings must each show their dialog or
     * start their store intent.
     */
    @Test
    public void job9_settingsButtonsShowInfoAndPolicyAndOpenTheStore() {
        launch();
        frame();
        // The launch's consent dialog is closed first; without this the isShowing check after the
        // policy button could pass on that dialog.
        ShadowDialog.getLatestDialog().dismiss();
        activity.openSettings(false);

        click(R.id.button_settings_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof DialogInfo);
        assertTrue(info.isShowing());
        // The info dialog must keep this line hidden, and its OK button must close it.
        assertEquals(View.GONE, info.findViewById(R.id.textView1b_2).getVisibility());
        info.findViewById(R.id.button_diaInfo_ok).performClick();
        assertFalse(info.isShowing());

        click(R.id.button_settings_policy);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyConsentDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(R.id.button_settings_playStore);
        assertEquals("android.intent.action.VIEW market://search?q=pub:galmelio", nextStartedUri());
        click(R.id.button_settings_rateApp);
        assertEquals("android.intent.action.VIEW market://details?id=galmelio.compasslevel", nextStartedUri());
        activity.closeSettings(false);
    }

    /**
     * The options menu must offer its three items in this order, and each item must do what the
     * matching settings control does.
     */
    @Test
    public void job10_optionsMenuOpensSettingsRatingAndMoreApps() {
        launch();
        frame();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.getItem(0).getTitle());
        assertEquals("Rate app", menu.getItem(1).getTitle());
        assertEquals("More apps", menu.getItem(2).getTitle());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_rateApp));
        assertEquals("android.intent.action.VIEW market://details?id=galmelio.compasslevel", nextStartedUri());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_moreApps));
        assertEquals("android.intent.action.VIEW market://search?q=pub:galmelio", nextStartedUri());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
        // Settings add one child to rellay_settings, and closing removes it, as job7 checks with a
        // count of 0.
        assertEquals(1, ((RelativeLayout) activity.findViewById(R.id.rellay_settings)).getChildCount());
        activity.closeSettings(false);
    }

    /**
     * Calibration, a colour change and the swapped axes must be saved and loaded again when the
     * activity is ended and started anew.
     */
    @Test
    public void job11_settingsColoursAndCalibrationSurviveARestart() {
        launch();
        readings(tiltX(10), NORTH);
        frame();
        tap(activity.myView.myBtnCalibration);
        readings(tiltX(10), NORTH);
        // A 30 px swipe to the right raises the hue of colour 1 by 10, as asserted after the
        // restart.
        swipe(activity.myView.myCompass.bounds.centerX(), activity.myView.myCompass.bounds.centerY(), 30, 0);
        activity.openSettings(false);
        click(R.id.checkBox_settings_levelSwapXY);
        activity.closeSettings(false);

        // The activity is paused, stopped and destroyed, then a new one is built, so the values
        // checked come from the preferences file.
        restart();
        assertTrue(SharedPref.IS_CALIBRATED);
        assertEquals(10, SharedPref.X_DEGREE_CAL, 0.01);
        assertEquals(SharedPref.STANDARD_COLOR + 10, SharedPref.COLOR);
        assertTrue(SharedPref.IS_SWAP_XY);
        assertTrue(frame().contains("Reset"));
    }

    /**
     * The rating dialog must stay away for nine starts, come on the tenth, and stay away after
     * "never ask again".
     */
    @Test
    public void job12_rateDialogShowsFromTheTenthStartUntilNeverAskAgain() {
        for (int start = 1; start < 10; start++) {
            launch();
            assertNull(rateDialog());
            // Each start is a new activity that reads the count of starts from the preferences
            // saved by the previous one.
            controller.pause().stop().destroy();
        }
        launch();
        Dialog rate = rateDialog();
        assertNotNull(rate);
        rate.findViewById(R.id.checkBox_diaRate_neverAskAgain).performClick();
        rate.findViewById(R.id.button_diaRate_cancel).performClick();
        assertFalse(rate.isShowing());

        // Clears the record of shown dialogs, so the scan after the restart sees only dialogs
        // opened by the new start.
        ShadowDialog.reset();
        restart();
        assertNull(rateDialog());
    }

    /**
     * Accepting the consent must add a house ad in colour 1 to the ad strip, end MyView's layout
     * exactly above it, and drop the ad while paused.
     */
    @Test
    public void job13_consentBringsTheHouseAdInColourOneAboveWhichTheViewEnds() {
        launch();
        frame();
        // Before consent the ad strip holds one child; the ad becomes the second.
        assertEquals(1, activity.linlayAd.getChildCount());

        MyConsentDialog consent = (MyConsentDialog) ShadowDialog.getLatestDialog();
        // Keeps the last Button among the dialog's touchables; if there were none, accept stays
        // null and the click throws.
        Button accept = null;
        for (View view : consent.getWindow().getDecorView().getTouchables()) {
            accept = view instanceof Button ? (Button) view : accept;
        }
        accept.performClick();
        assertFalse(consent.isShowing());
        assertEquals(2, activity.linlayAd.getChildCount());
        TextView ad = (TextView) activity.linlayAd.getChildAt(1);
        assertEquals(activity.color1Full, ad.getCurrentTextColor());
        idle();
        // the first frame takes the dimensions that the listener asked for, the next the new height
        frame();
        frame();
        assertTrue(activity.linlayAd.getHeight() > 0);
        // MyView's bottom margin must equal the measured ad height, which is what keeps the view
        // above the ad.
        assertEquals(activity.linlayAd.getHeight(),
                ((RelativeLayout.LayoutParams) activity.rellayMyView.getLayoutParams()).bottomMargin);

        // Pausing removes the ad and resuming puts it back, so the count goes from 2 to 1 and back
        // to 2.
        controller.pause();
        assertEquals(1, activity.linlayAd.getChildCount());
        controller.resume();
        assertEquals(2, activity.linlayAd.getChildCount());
    }

    /**
     * Landscape chosen in the settings must be requested, and after the turn the landscape layout
     * must place vertical tube, compass and calibration button left to right.
     */
    @Test
    public void job14_landscapeChosenInSettingsTakesTheLandscapeLayoutAfterTheTurn() {
        launch();
        frame();
        activity.openSettings(false);
        click(R.id.radioButton_settings_landscape);
        click(R.id.set_btn_done);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The turn is made by adding the land qualifier and recreating the activity, so the new
        // activity is read from the controller.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        activity = controller.get();
        idle();
        List<String> texts = frame();

        assertTrue(activity.layoutWasCreated);
        assertFalse(activity.checkIfPortrait());
        assertTrue(texts.contains("Calibrate"));
        // The vertical tube is taken as the ether's second object, so this depends on the order in
        // which the objects are added.
        MyLevel vertical = (MyLevel) activity.myView.ether.allMyBaseObjects.get(1);
        MyCompass compass = activity.myView.myCompass;
        assertEquals(activity.myView.levelSpace, vertical.bounds.left, 0.01);
        assertTrue(compass.bounds.left > vertical.bounds.right);
        assertTrue(activity.myView.myBtnCalibration.bounds.left > compass.bounds.right);
        assertTrue(activity.myView.myBtnSettings.bounds.top < compass.bounds.top);
    }

    /**
     * Getting the field from MainActivity.class matters: getDeclaredField does not search
     * superclasses, so MainActivityFree.class would not find sfx. Both fields are made accessible
     * and read from the activity's SFX.
     */
    static SoundPool soundPool(MainActivity activity) throws Exception {
        Field sfx = MainActivity.class.getDeclaredField("sfx");
        sfx.setAccessible(true);
        Field sp = SFX.class.getDeclaredField("sp");
        sp.setAccessible(true);
        return (SoundPool) sp.get(sfx.get(activity));
    }

    /**
     * Same file the tests seed through the application; mode 0 and MODE_PRIVATE are the same
     * value.
     */
    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences("MyPrefsss", Context.MODE_PRIVATE);
    }

    /**
     * A dialog is taken as the rating dialog when it holds the never-ask checkbox; only a showing
     * one is returned, else null.
     */
    private Dialog rateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.checkBox_diaRate_neverAskAgain) != null) {
                return dialog;
            }
        }
        return null;
    }
}
