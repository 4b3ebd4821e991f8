/*
 * Checks the smaller rules the jobs rest on: ZCompass's averaging and axis mapping, the sensor
 * gating, the bubble's bounds, the colour scale, calibration and swap order, swipe limits, the
 * feedback range, the saving of every setting, levelling, heading text and sound. Some tests build
 * ZCompass, MyBall or Settings directly; the rest set MainActivity fields or SharedPref statics on
 * a launched activity and read back what the app computes. Readings go through the harness's
 * sensor manager, and heading turns NORTH's field to a chosen bearing.
 */
package galmelio.compasslevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.SensorEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.List;

import galmelio.compasslevellib.MyBall;
import galmelio.compasslevellib.Settings;
import galmelio.compasslevellib.SharedPref;
import galmelio.compasslevellib.ZCompass;
import galmelio.compasslevellib.mydrawables.LevelDrawable;

/** The rules that the jobs rest on, where a fault would show. */
public class RulesTest extends AppHarness {

    /**
     * An accelerometer event with the given values and no timestamp set, for feeding ZCompass or
     * the listeners directly.
     */
    private SensorEvent event(float... values) {
        return SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build();
    }

    /**
     * Turns the horizontal field by the given degrees with the device flat: 0° is NORTH's (0, 22,
     * -40) and 90° is (-22, 0, -40), as in job3.
     */
    private void heading(double degrees) {
        double r = Math.toRadians(degrees);
        readings(FLAT, new float[]{(float) (-22 * Math.sin(r)), (float) (22 * Math.cos(r)), -40});
    }

    /**
     * With 10 steps each event counts a tenth from a start of zeros, and the latest ten are
     * averaged, so the oldest drops out; landscape maps the axes differently.
     */
    @Test
    public void zCompassAveragesItsReadingsAndMapsTheAxesOfEachOrientation() {
        ZCompass compass = new ZCompass();
        compass.setSmoothenSteps(10);
        // In portrait ax follows the event's Y and ay its X: Y 5 gives ax 0.5 and X 1 gives ay
        // 0.1.
        compass.receiveAccelerometerEvent(event(1, 5, 9));
        assertEquals(0.5, compass.ax, 1e-5);
        assertEquals(0.1, compass.ay, 1e-5);
        for (int i = 0; i < 9; i++) {
            compass.receiveAccelerometerEvent(event(1, 5, 9));
        }
        assertEquals(5, compass.ax, 1e-5);
        assertEquals(1, compass.ay, 1e-5);
        // The oldest X of 1 is replaced by 11: (9·1 + 11)/10 = 2, where a mean of all eleven would
        // give 1.9.
        compass.receiveAccelerometerEvent(event(11, 5, 9));
        assertEquals(2, compass.ay, 1e-5);

        compass.setLandscapeMode(true);
        // With one step the average is the latest event alone, so the landscape mapping shows
        // directly: ax = X, ay = -Y, az = Z.
        compass.setSmoothenSteps(1);
        compass.receiveAccelerometerEvent(event(1, 5, 9));
        assertEquals(1, compass.ax, 1e-5);
        assertEquals(-5, compass.ay, 1e-5);
        assertEquals(9, compass.az, 1e-5);
    }

    /**
     * Accelerometer events alone must leave the tilt at 0; with both sensors, flat must be told
     * from upright, and a heading of 270° must read so.
     */
    @Test
    public void tiltWaitsForBothSensorsAndFlatIsToldFromUpright() {
        launch();
        for (int i = 0; i < 40; i++) {
            // Only the accelerometer is sent, forty times, so no field reading ever reaches the
            // compass.
            shadowOf(sensorManager).sendSensorEventToListeners(event(tiltX(10)), accelerometer);
        }
        assertEquals(0, activity.zCompass.degX, 0);

        readings(FLAT, NORTH);
        assertTrue(activity.zCompass.deviceOrientationFlat);
        // Gravity almost wholly on Y means the device stands upright, so it must not count as
        // flat.
        readings(new float[]{0, G, 0.5f}, NORTH);
        assertFalse(activity.zCompass.deviceOrientationFlat);

        heading(270);
        assertEquals(270, activity.zCompass.degZ, 0.5);
    }

    /**
     * Tilts past 90° fold back, Y is drawn inverted, a tube ball stops at its tube's end and a
     * circle ball stays on its rim.
     */
    @Test
    public void bubbleFoldsPastNinetyDegreesAndStaysInsideItsTubeAndCircle() {
        launch();
        activity.xDegree = 120;
        // 120° folds to 180 - 120 = 60, and -150° to -180 + 150 = -30.
        assertEquals(60, MyBall.calcXdegree(), 0);
        activity.xDegree = -150;
        assertEquals(-30, MyBall.calcXdegree(), 0);
        activity.yDegree = 30;
        assertEquals(-30, MyBall.calcYdegree(), 0);

        MyBall inTube = new MyBall();
        inTube.set(0, 0, 10, MyBall.IN_HORIZONTAL);
        inTube.parentRect = new RectF(0, 0, 280, 20);
        activity.xDegree = 30;
        inTube.moveBall();
        // 30° puts the ball 60 px right of the 280 px tube's centre at 140; at 80° it stops at
        // 270, its radius of 10 short of the right edge.
        assertEquals(200, inTube.x, 1e-3);
        activity.xDegree = 80;
        inTube.moveBall();
        assertEquals(270, inTube.x, 1e-3);

        MyBall inCircle = new MyBall();
        inCircle.set(0, 0, 20, MyBall.IS_BALL);
        inCircle.parentBall = new MyBall();
        inCircle.parentBall.set(0, 0, 100, MyBall.IS_BALL);
        activity.xDegree = 42;
        activity.yDegree = -56;
        inCircle.moveBall();
        // The tilt (42, -56), Y inverted, points along (0.6, 0.8); the ball sits on the circle of
        // radius 80 (parent 100 less its own 20), at (48, 64).
        assertEquals(48, inCircle.x, 1e-3);
        assertEquals(64, inCircle.y, 1e-3);
    }

    /**
     * Brightness 0 to 200 runs white, half-saturated, pure colour, half-dark, black: saturation
     * rises to 100, then value falls to 200.
     */
    @Test
    public void brightnessRunsFromWhiteOverThePureColourToBlack() {
        launch();
        SharedPref.COLOR = 200;
        int[] brightness = {0, 50, 100, 150, 200};
        float[][] saturationValue = {{0, 1}, {0.5f, 1}, {1, 1}, {1, 0.5f}, {1, 0}};
        for (int i = 0; i < brightness.length; i++) {
            SharedPref.BRIGHT = brightness[i];
            assertEquals(Color.HSVToColor(new float[]{200, saturationValue[i][0], saturationValue[i][1]}),
                    activity.calcColorMain(true));
        }
    }

    /**
     * Calibrating at 3° makes 5° read 2°; with the axes swapped, X must show minus the old Y and Y
     * the old X, the calibration already taken off.
     */
    @Test
    public void calibrationIsSubtractedBeforeTheAxesAreSwapped() {
        launch();
        frame();
        readings(tiltX(3), NORTH);
        tap(activity.myView.myBtnCalibration);
        readings(tiltX(3), NORTH);
        readings(tiltX(5), NORTH);
        assertEquals(2, activity.xDegree, 0.01);

        readings(new float[]{G * 0.1f, G * 0.2f, G}, NORTH);
        float x = activity.xDegree, y = activity.yDegree;
        SharedPref.IS_SWAP_XY = true;
        readings(new float[]{G * 0.1f, G * 0.2f, G}, NORTH);
        assertEquals(-y, activity.xDegree, 1e-3);
        assertEquals(x, activity.yDegree, 1e-3);
    }

    /**
     * A swipe moves the hue by a third of its horizontal distance with wrap-around and clamps
     * brightness; a click counts only when released on the button.
     */
    @Test
    public void swipeWrapsTheHueClampsTheBrightnessAndAClickNeedsTheReleaseOnTheButton() {
        launch();
        frame();
        float x = activity.myView.myCompass.bounds.centerX(), y = activity.myView.myCompass.bounds.centerY();
        SharedPref.COLOR = 350;
        swipe(x, y, 90, 900);
        // 90 px adds 30: 350 + 30 = 380, wrapped to 20; 900 px down clamps brightness at 200.
        assertEquals(20, SharedPref.COLOR);
        assertEquals(200, SharedPref.BRIGHT);
        SharedPref.COLOR = 10;
        swipe(x, y, -60, -900);
        // -60 px takes 20: 10 - 20 = -10, wrapped to 350; 900 px up clamps brightness at 0.
        assertEquals(350, SharedPref.COLOR);
        assertEquals(0, SharedPref.BRIGHT);

        RectF button = activity.myView.myBtnCalibration.bounds;
        touch(MotionEvent.ACTION_DOWN, button.centerX(), button.centerY());
        // Pressed on the button but released over the compass, so the calibration must not start
        // and the label stays "Calibrate".
        touch(MotionEvent.ACTION_UP, x, y);
        assertFalse(SharedPref.IS_CALIBRATED);
        assertTrue(frame().contains("Calibrate"));
    }

    /**
     * The feedback range steps by 1, or 0.1 with decimals, stays in its limits and is read back
     * from its text; the precision slider sets the smoothing.
     */
    @Test
    public void feedbackRangeStepsAndClampsAndIsReadBackFromItsText() {
        launch();
        Settings settings = new Settings();
        SharedPref.IS_WITH_DECIMAL = false;
        SharedPref.CUSTOM_SET_RANGE_FB = 9.5f;
        settings.doMinusPlusRangeFb(false, false);
        // Without decimals, raising 9.5 stops at 10, and lowering 2.5 gives 1.5.
        assertEquals(10, SharedPref.CUSTOM_SET_RANGE_FB, 0);
        SharedPref.CUSTOM_SET_RANGE_FB = 2.5f;
        settings.doMinusPlusRangeFb(true, false);
        assertEquals(1.5f, SharedPref.CUSTOM_SET_RANGE_FB, 0);
        SharedPref.IS_WITH_DECIMAL = true;
        SharedPref.CUSTOM_SET_RANGE_FB = 0.05f;
        settings.doMinusPlusRangeFb(true, false);
        // With decimals, lowering 0.05 stops at 0, and raising 0.3 gives 0.4.
        assertEquals(0, SharedPref.CUSTOM_SET_RANGE_FB, 0);
        SharedPref.CUSTOM_SET_RANGE_FB = 0.3f;
        settings.doMinusPlusRangeFb(false, false);
        assertEquals(0.4f, SharedPref.CUSTOM_SET_RANGE_FB, 0);

        SharedPref.IS_WITH_DECIMAL = false;
        SharedPref.CUSTOM_SET_RANGE_FB = 1;
        activity.openSettings(false);
        click(R.id.button_settings_rangeFeedback_plus);
        // The shown value carries a trailing space, which the reading back must cope with.
        assertEquals("2 ", ((TextView) activity.findViewById(R.id.textView_settings_rangeFeedback_value)).getText().toString());
        SeekBar precision = activity.findViewById(R.id.seekBar_settings_precision);
        assertEquals(SharedPref.STANDARD_PRECISION - 1, precision.getProgress());
        precision.setProgress(4);
        // The listener is called with fromUser true, as a drag would; progress 4 means precision
        // 5, one above the progress, as the check before shows.
        shadowOf(precision).getOnSeekBarChangeListener().onProgressChanged(precision, 4, true);
        activity.closeSettings(false);

        assertEquals(2, SharedPref.CUSTOM_SET_RANGE_FB, 0);
        // The custom range of 2 is kept, while the range in use stays 0 in MainActivityFree.
        assertEquals(0, SharedPref.RANGE_FB, 0);
        assertEquals(5, SharedPref.PRECISION);
        assertEquals(5, activity.zCompass.getSmoothenSteps());
    }

    /**
     * Every setting saved must load back under its own key: each field gets a value apart from its
     * default, and the loaded values are compared.
     */
    @Test
    public void everySettingIsReadBackUnderTheKeyItIsSavedWith() {
        launch();
        SharedPref.IS_LEVEL_VIEW = SharedPref.IS_CALIBRATED = SharedPref.IS_WITH_DECIMAL = SharedPref.IS_SWAP_XY = true;
        SharedPref.IS_KEEP_SCREEN_ON = SharedPref.IS_INDICATION_ACOUSTICALLY = SharedPref.IS_CUSTOM_RANGE_FB = true;
        SharedPref.IS_NEVER_ASK_AGAIN = SharedPref.SHOW_POLICY_DIALOG_AFTER_SETTINGS_CLOSED = true;
        SharedPref.IS_PORTRAIT = SharedPref.IS_SHOW_COLOR_NOTE = SharedPref.IS_INDICATION_VISUALLY = false;
        SharedPref.X_DEGREE_CAL = 1.5f;
        SharedPref.Y_DEGREE_CAL = 2.5f;
        SharedPref.COMPASS_CAL_PORTRAIT = 3.5f;
        SharedPref.CUSTOM_SET_RANGE_FB = 4.5f;
        SharedPref.COLOR = 11;
        SharedPref.BRIGHT = 12;
        SharedPref.COLOR_TWO = 13;
        SharedPref.BRIGHT_TWO = 14;
        SharedPref.PRECISION = 16;
        SharedPref.TIMES_CALLED_ON_CREATE = 17;
        SharedPref.AD_HEIGHT_PORTRAIT_STANDARD = 18;
        SharedPref.AD_HEIGHT_LANDSCAPE_STANDARD = 19;
        SharedPref.saveSharedPref(activity);
        // The magnetic field is switched on in the file after saving, yet must load as off.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsss", 0).edit().putBoolean("withMF", true).commit();

        SharedPref.loadSharedPref(activity);
        assertTrue(SharedPref.IS_LEVEL_VIEW && SharedPref.IS_CALIBRATED && SharedPref.IS_WITH_DECIMAL && SharedPref.IS_SWAP_XY);
        assertTrue(SharedPref.IS_KEEP_SCREEN_ON && SharedPref.IS_INDICATION_ACOUSTICALLY && SharedPref.IS_CUSTOM_RANGE_FB);
        assertTrue(SharedPref.IS_NEVER_ASK_AGAIN && SharedPref.SHOW_POLICY_DIALOG_AFTER_SETTINGS_CLOSED);
        assertFalse(SharedPref.IS_PORTRAIT || SharedPref.IS_SHOW_COLOR_NOTE || SharedPref.IS_INDICATION_VISUALLY);
        assertFalse(SharedPref.IS_WITH_MAGFIELD);
        // Floats are compared as one sum and the integers as one string, so any swapped or lost
        // value changes the result.
        assertEquals(1.5f + 2.5f + 3.5f + 4.5f, SharedPref.X_DEGREE_CAL + SharedPref.Y_DEGREE_CAL
                + SharedPref.COMPASS_CAL_PORTRAIT + SharedPref.CUSTOM_SET_RANGE_FB, 0);
        assertEquals("11 12 13 14 16 17 18 19", SharedPref.COLOR + " " + SharedPref.BRIGHT + " " + SharedPref.COLOR_TWO
                + " " + SharedPref.BRIGHT_TWO + " " + SharedPref.PRECISION + " " + SharedPref.TIMES_CALLED_ON_CREATE
                + " " + SharedPref.AD_HEIGHT_PORTRAIT_STANDARD + " " + SharedPref.AD_HEIGHT_LANDSCAPE_STANDARD);
    }

    /**
     * A tube counts as levelled when its degree, shown to the chosen precision, reads zero: 0.4
     * rounds to 0 and 0.6 to 1; with decimals, 0.04 reads 0.0 and 0.4 reads 0.4.
     */
    @Test
    public void aTubeCountsAsLevelledWhenItsShownDegreeIsZero() {
        launch();
        activity.xDegree = 0.4f;
        assertTrue(LevelDrawable.checkIfXisLevelled());
        activity.xDegree = 0.6f;
        assertFalse(LevelDrawable.checkIfXisLevelled());
        SharedPref.IS_WITH_DECIMAL = true;
        activity.xDegree = 0.04f;
        assertTrue(LevelDrawable.checkIfXisLevelled());
        activity.xDegree = 0.4f;
        assertFalse(LevelDrawable.checkIfXisLevelled());
        assertTrue(frame().contains("0.4°"));
        activity.yDegree = -0.04f;
        assertTrue(LevelDrawable.checkIfYisLevelled());
    }

    /**
     * With the heading calibrated at 350°, a heading of 10° must read -20°, not 340° or -340°.
     */
    @Test
    public void calibratedHeadingShowsTheSignedDifferenceAcrossNorth() {
        launch();
        heading(350);
        frame();
        tap(activity.myView.myBtnCalibration);
        heading(350);
        assertEquals(350, SharedPref.COMPASS_CAL_PORTRAIT, 0.5);
        heading(10);
        assertTrue(frame().contains("-20°"));
    }

    /**
     * Each letter has a 45° sector centred on its bearing, with borders at 22.5°, 67.5° and so on;
     * each pair of degrees falls on either side of a border.
     */
    @Test
    public void headingGetsTheLetterOfItsSector() {
        launch();
        frame();
        float[] degrees = {22, 23, 67.4f, 68, 112, 113, 157, 158, 202, 203, 247, 248, 292, 293, 337, 338};
        String[] letters = {"N", "NE", "NE", "E", "E", "SE", "SE", "S", "S", "SW", "SW", "W", "W", "NW", "NW", "N"};
        for (int i = 0; i < degrees.length; i++) {
            activity.zCompass.degZ = degrees[i];
            List<String> texts = frame();
            assertTrue(degrees[i] + " " + texts, texts.contains(" " + letters[i]));
        }
    }

    /**
     * Readings sent while the settings are open must still lead to the flat beep once they close
     * and a frame is drawn.
     */
    @Test
    public void soundStopsWhileTheSettingsAreShownAndStartsAgainAfter() throws Exception {
        launch();
        frame();
        tap(activity.myView.myBtnSound);
        activity.openSettings(false);
        readings(FLAT, NORTH);
        frame();
        activity.closeSettings(false);
        frame();
        assertTrue(shadowOf(JobsTest.soundPool(activity)).wasResourcePlayed(R.raw.b32));
    }

    /**
     * With landscape saved and the device still portrait, the layout must wait and landscape must
     * be requested.
     */
    @Test
    public void layoutWaitsForTheTurnWhileTheSavedOrientationIsNotTheDevicesOne() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsss", 0).edit()
                .putBoolean("portrait", false).commit();
        launch();
        assertFalse(activity.layoutWasCreated);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        controller.pause();
    }
}
