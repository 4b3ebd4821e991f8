package galmelio.mylibsurfaceview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Small working replacement for the maker's surface-view framework (not in this repository): an
 * activity that holds its layout in the orientation that the subclass asks for, and runs the
 * drawing thread of its main view while it is resumed.
 */
public abstract class SurfaceViewActivity extends Activity {

    // set by the subclass before super.onCreate
    public boolean isPortrait = true;
    public boolean isKeepScreenOn;
    public int layoutIdPortrait;
    public int layoutIdLandscape;

    public boolean layoutWasCreated;
    public MySurfaceView mainView;

    /** Looks up the views of the layout that onCreate has set. */
    public abstract void doCreateLayout();

    /**
     * The layout is created only when the device already stands in the wanted orientation.
     * Otherwise the requested orientation turns the device, and the activity that this recreates
     * builds it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manageKeepScreenOn(isKeepScreenOn);
        manageScreenOrientation(isPortrait);

        if (checkIfPortrait() == isPortrait) {
            setContentView(isPortrait ? layoutIdPortrait : layoutIdLandscape);
            doCreateLayout();
            layoutWasCreated = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainView != null) {
            mainView.startDrawing();
        }
    }

    @Override
    public void onPause() {
        if (mainView != null) {
            mainView.stopDrawing();
        }
        super.onPause();
    }

    public boolean checkIfPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void manageScreenOrientation(boolean portrait) {
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void manageKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
