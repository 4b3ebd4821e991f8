package galmelio.compasslevel;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivityFree as the launcher does on a device with an accelerometer and
 * a magnetic-field sensor, delivers the readings given as -Dgravity=x,y,z and -Dmagnetic=x,y,z,
 * and draws what MyView shows into a PNG (-Dpng=FILE), as the compositor would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.PHONE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        launch();
        readings(values(System.getProperty("gravity", "0,0,9.81")), values(System.getProperty("magnetic", "0,22,-40")));

        Bitmap screen = Bitmap.createBitmap(activity.myView.getWidth(), activity.myView.getHeight(),
                Bitmap.Config.ARGB_8888);
        // the first frames ask for the view's dimensions, the next one draws everything
        for (int frame = 0; frame < 3; frame++) {
            idle();
            activity.myView.draw(new Canvas(screen));
        }

        File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }

    private static float[] values(String text) {
        String[] parts = text.split(",");
        return new float[]{Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()),
                Float.parseFloat(parts[2].trim())};
    }
}
