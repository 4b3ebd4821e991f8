package galmelio.compasslevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;

import galmelio.compasslevellib.MyView;

/**
 * The host's part, not the app's: gives the device an accelerometer and a magnetic-field sensor,
 * launches MainActivityFree as the launcher does, delivers the readings given as -Dgravity=x,y,z
 * and -Dmagnetic=x,y,z, and draws what MyView shows into a PNG, as the compositor would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetic);

        MainActivityFree activity = Robolectric.buildActivity(MainActivityFree.class).setup().get();

        float[] gravity = values(System.getProperty("gravity", "0,0,9.81"));
        float[] field = values(System.getProperty("magnetic", "0,22,-40"));
        // enough readings to fill the smoothing buffers
        for (int i = 0; i < 40; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetic).setValues(field).setTimestamp(i).build(), magnetic);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(gravity).setTimestamp(i).build(), accelerometer);
        }

        MyView view = activity.myView;
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // the first frames ask for the view's dimensions, the next one draws everything
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            view.draw(new Canvas(screen));
        }

        File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }

    private static float[] values(String text) {
        String[] parts = text.split(",");
        float[] values = new float[3];
        for (int i = 0; i < 3; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }
}
