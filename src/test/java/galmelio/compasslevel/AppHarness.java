package galmelio.compasslevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import galmelio.compasslevellib.mybaseobjects.MyBaseObject;

/**
 * Plays the host for the tests: a device with an accelerometer and a magnetic-field sensor, the
 * launcher's start, readings, frames drawn as the compositor would, and touches on MyView.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    static final float G = 9.81f;
    static final float[] FLAT = {0, 0, G};
    static final float[] NORTH = {0, 22, -40};
    /** A phone's screen, with room below the compass for its heading. */
    static final String PHONE = "w360dp-h740dp-xxhdpi";

    SensorManager sensorManager;
    Sensor accelerometer;
    Sensor magnetic;
    ActivityController<MainActivityFree> controller;
    MainActivityFree activity;

    @Before
    public void addSensors() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetic);
    }

    MainActivityFree launch() {
        controller = Robolectric.buildActivity(MainActivityFree.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Ends the running activity as leaving the app does, and starts it again. */
    MainActivityFree restart() {
        controller.pause().stop().destroy();
        return launch();
    }

    /** Runs what is due on the main thread, a frame's layout pass included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Gravity tilted by the given degrees about the device's short axis (the X tube). */
    static float[] tiltX(double degrees) {
        double r = Math.toRadians(degrees);
        return new float[]{(float) (G * Math.sin(r)), 0, (float) (G * Math.cos(r))};
    }

    /** Sends each reading as often as the smoothing needs to settle on it. */
    void readings(float[] gravity, float[] field) {
        for (int i = 0; i < 40; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetic).setValues(field.clone()).setTimestamp(i).build(), magnetic);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(gravity.clone()).setTimestamp(i).build(), accelerometer);
        }
    }

    /** Draws one frame of MyView and returns the texts that it drew. */
    List<String> frame() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(activity.myView.getWidth(), activity.myView.getHeight(),
                Bitmap.Config.ARGB_8888));
        activity.myView.draw(canvas);
        idle();
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.myView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(MyBaseObject object) {
        touch(MotionEvent.ACTION_DOWN, object.bounds.centerX(), object.bounds.centerY());
        touch(MotionEvent.ACTION_UP, object.bounds.centerX(), object.bounds.centerY());
    }

    /** A drag from (x, y) by (dx, dy), released there. */
    void swipe(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    void click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    String nextStartedUri() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }
}
