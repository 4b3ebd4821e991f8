package galmelio.compasslevellib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import galmelio.compasslevellib.mybaseobjects.MyBaseObject;
import galmelio.compasslevellib.mybaseobjects.MyCompass;
import galmelio.handy.playstore.PlayStore;
import galmelio.handy.rateapp.ManageRateApp;
import galmelio.mylib.SFX;
import galmelio.mylibsurfaceview.SurfaceViewActivity;

/**
 * Abstract base activity for the compass and level screen. Subclasses supply showConsentStuff. The
 * static INSTANCE is read by MyBall, so it must be set before any ball moves.
 */
public abstract class MainActivity extends SurfaceViewActivity {

    // ########## Elements of the layout
    public RelativeLayout rellayMain;
    public RelativeLayout rellayMyView;
    private RelativeLayout rellaySettings;
    public LinearLayout linlayAd;
    private ImageView imgViewCbb; // banner of Crunchy Byte box
    public MyView myView;

    public static MainActivity INSTANCE;
    public static String PACKAGENAME;
    public int color1;
    public int color2;
    public int color1Full;

// ########## Sensor stuff
    private SensorManager sensorManager;
    private Sensor sensorOrient;
    private Sensor sensorAcc;
    private SensorEventListener sensorEventListenerOrient;
    private SensorEventListener sensorEventListenerAcc;
    public float totalStrength;
    public boolean doCalibrate;
    public ZCompass zCompass;
    public float xDegree;
    public float yDegree;
    public boolean isOrientSensorAvailable;

    // ########## Sound
    private SFX sfx;
    public static final int SOUND_1 = 1;
    public static final int SOUND_2 = 2;
    public static final int SOUND_3= 3;
    private int streamBeep1;
    private int streamBeep2;
    private int streamBeep3;

    protected static boolean SETTINGS_ARE_OPEN;
    private Settings settings;
    private View viewSettings;

    public boolean isPayVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Preferences are loaded first because the orientation, keep-screen-on flag and layout ids
        // below come from them and must be in place before super.onCreate runs.
        SharedPref.loadSharedPref(this);

        isPortrait = SharedPref.IS_PORTRAIT;
        isKeepScreenOn = SharedPref.IS_KEEP_SCREEN_ON;
        layoutIdPortrait = R.layout.activity_main;
        layoutIdLandscape = R.layout.activity_main_landscape;

        // don't show the status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // ZCompass and the sensors exist only when the layout was created. onResume and onDestroy
        // check the same flag, and onPause checks sensorManager, so none of them touches an
        // uninitialised field.
        if (layoutWasCreated) {
            // ########## Now the standard onCreate-stuff

            zCompass = new ZCompass();
            // ZCompass is created before the listeners because both listeners call into it on
            // every event.
            zCompass.setSmoothenSteps(SharedPref.PRECISION);
            zCompass.setLandscapeMode(!SharedPref.IS_PORTRAIT);

            initSensorMagField();
            initSensorAccelerometer();

            ManageRateApp.countOnCreatForRateDialog(this);

        }


    }

    @Override
    public void onResume() {

        // Registration needs sensorManager, which is only assigned inside the layoutWasCreated
        // branch of onCreate.
        if (layoutWasCreated) {
            // we register the sensor listeners
            sensorManager.registerListener(sensorEventListenerOrient, sensorOrient,
                    SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(sensorEventListenerAcc, sensorAcc,
                    SensorManager.SENSOR_DELAY_GAME);

            // Preferences are reread on every resume, so values saved in onPause come back here.
            SharedPref.loadSharedPref(this);

            if (myView != null) {
                myView.setDoAlwaysDraw(false);
                myView.setDoDrawFPS(false);
            }

            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            manageSoundStuff();

            ManageRateApp.manageRateDialog(this, PACKAGENAME, 10, true, false);

        }

        super.onResume();

        if (myView != null) {
            myView.drawOnce();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // sensorManager is still null when onCreate never reached the sensor initialisation.
        if (sensorManager != null) {
            // if the onCreate-method wasn't completed, we wouldnt need to unregister
            sensorManager.unregisterListener(sensorEventListenerOrient, sensorOrient);
            sensorManager.unregisterListener(sensorEventListenerAcc, sensorAcc);
        }

        if (layoutWasCreated) {
            // we stop the sound and write the whole shared-pref-stuff to the preferences
            shutdownSound();
            // Saving on every pause is what keeps calibration and settings across restarts.
            SharedPref.saveSharedPref(this);
        }
    }


    @Override
    public void onDestroy() {

        if (layoutWasCreated) {

            if (myView != null) {
                // Bitmaps are recycled before super.onDestroy. The list is then cleared so no
                // recycled bitmap stays reachable through ether.
                for (Bitmap bmp : myView.ether.allMyBitmaps) {
                    bmp.recycle();
                }

                myView.ether.allMyBitmaps.clear();
            }
        }

        super.onDestroy();

        layoutWasCreated = false;

        shutdownSound();

    }

    @Override
    public void onBackPressed() {
        // While settings are shown, Back closes them and saves them instead of leaving the
        // activity.
        if (SETTINGS_ARE_OPEN) {
            closeSettings(true);

            Toast toast = Toast.makeText(this, R.string.set_hint_settingsWereSaved, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 20);
            toast.show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here report true. Anything else is decided by the superclass.
        boolean isFinished = true;
        if (item.getItemId() == R.id.menu_settings) {
            openSettings(true);
        } else if (item.getItemId() == R.id.menu_rateApp) {
           PlayStore.goToRateApp(INSTANCE,PACKAGENAME);
        } else if (item.getItemId() == R.id.menu_moreApps) {
            PlayStore.goToDeveloperPage(INSTANCE);
        } else {
            isFinished = super.onOptionsItemSelected(item);
        }
        return isFinished;
    }

    public abstract void showConsentStuff(boolean withDialog);

    @Override
    public void doCreateLayout() {

        // Elements for Layout
        rellayMain = (RelativeLayout) findViewById(R.id.rellay_main);
        rellayMyView = (RelativeLayout) findViewById(R.id.rellay_myViewLay); //our own view
        rellaySettings = (RelativeLayout) findViewById(R.id.rellay_settings);
        linlayAd = (LinearLayout) findViewById(R.id.linearLayout_ad);
        if (isPayVersion) {
            linlayAd.setVisibility(View.GONE); // so no empty space shows up
        }
        imgViewCbb = (ImageView) findViewById(R.id.imageMyWerbung);
        myView = new MyView(this);
        mainView = myView;
        rellayMyView.addView(myView);

        updateLayout();

    }

    public int heightAd;
    private RelativeLayout.LayoutParams layoutParams;

    public void updateLayout() {
        // sets the space of the ad area and updates our own view

        if (isPayVersion) {
            linlayAd.setVisibility(View.GONE); // so no empty space shows up
            heightAd = 0;
        } else {
            if (linlayAd == null) {
                return;
            }
            linlayAd.setVisibility(View.VISIBLE);

            // the AdView must be set 'wrap_content' in height that the following
            // stuff works. We read out here the height of the Ad-View which can
            // be different depending on the device and the set values of margin and padding.
            if (linlayAd.getHeight() > 0) {
                heightAd = linlayAd.getHeight();
            } else {
                // the height is not known yet, so we use a standard height
                if (SharedPref.IS_PORTRAIT) {
                    heightAd = SharedPref.AD_HEIGHT_PORTRAIT_STANDARD;
                } else {
                    heightAd = SharedPref.AD_HEIGHT_LANDSCAPE_STANDARD;
                }
            }
        }


        layoutParams = (RelativeLayout.LayoutParams) rellayMyView.getLayoutParams();
        // The bottom margin equals the ad height, so the drawing view ends just above the ad
        // strip. It is 0 in the pay version.
        layoutParams.bottomMargin = heightAd;
        rellayMyView.setLayoutParams(layoutParams);

        // the layout was changed so also the height and width of the view is changed
        updateColors();

        if (myView != null) {
            myView.doUpdateDimensions = true; // we set here the variable of update dimensions to true so that in the next execution in doAction in MyView this happens
            // when the view was totally created...
            myView.drawOnce();
        }
    }

    public void updateColors() {

        // Full saturation and full value at the chosen hue. Only the banner tint uses it.
        color1Full = Color.HSVToColor(new float[]{SharedPref.COLOR, 1.0f, 1.0f});

        color1 = calcColorMain(true);
        color2 = calcColorMain(false);

        // This relies on myView already existing. doCreateLayout creates it before calling
        // updateLayout.
        for (MyBaseObject mbo : myView.ether.allMyBaseObjects) {
            // the update in the drawable-class is done in this method
            mbo.updateColors();
        }


        if (!isPayVersion) {
            if (imgViewCbb != null) {
                imgViewCbb.setColorFilter(color1Full, PorterDuff.Mode.MULTIPLY);
            }
        }

    }

    /**
     * Scratch fields, overwritten on every call to calcColorMain.
     */
    private int ccBright;
    private int ccColor;
    private float s;
    private float v;

    /**
     * Maps a brightness setting of 0..200 onto HSV at the chosen hue. 0 gives white, 50 gives
     * s=0.5 and v=1, 100 gives the pure colour, 150 gives s=1 and v=0.5, and 200 gives black.
     */
    public int calcColorMain(boolean isMainColor) {

        ccBright = isMainColor ? SharedPref.BRIGHT : SharedPref.BRIGHT_TWO;
        ccColor = isMainColor ? SharedPref.COLOR : SharedPref.COLOR_TWO;

        s = 0;
        v = 0;

        if (ccBright < 100) {
            // from 0 - 100 the color goes from white to full saturation
            s = ccBright / 100.0f;
            v = 1;
        } else {
            // from 100 - 200 the color turns darker to black
            s = 1;
            v = 1 - (ccBright - 100.0f) / 100.0f;
        }

        return (Color.HSVToColor(new float[]{ccColor, s, v}));
    }

    /**
     * Both init methods assign the same system SensorManager, so whichever runs last leaves an
     * equivalent instance.
     */
    public void initSensorMagField() {

        // we initialize the sensor-system of the mobile device. We use the magnetic field sensor here

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); // here a SensorManager is gotten

        sensorOrient = sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sensorEventListenerOrient = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent event) {

                // ZCompass is updated before calcDegrees, because calcDegrees reads its degX, degY
                // and degZ.
                zCompass.receiveMagneticFieldEvent(event);

                totalStrength = zCompass.strengthOfMagneticField;

                calcDegrees();

                if (myView != null) {
                    myView.drawOnce();
                }

            }
        };

    }



    public void initSensorAccelerometer() {

        // we initialize the sensor-system of the mobile device. We use the accelerometer here

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); // here a SensorManager is gotten

        sensorAcc = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorEventListenerAcc = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent event) {

                zCompass.receiveAccelerometerEvent(event);

                xDegree = zCompass.degX;
                yDegree = zCompass.degY;

                calcDegrees();

                if (myView != null) {
                    myView.drawOnce();
                }

            }
        };

    }

    /**
     * Turns ZCompass angles into the displayed xDegree and yDegree. The calibration offset is
     * subtracted first, then the axes are optionally swapped. For example, with a calibration at
     * degX 3 and a reading of degX 5, xDegree is 2.
     */
    private void calcDegrees() {

        // 1st: is there a calibration now in process
        if (doCalibrate) {

            // ... if so we set the actual degrees as the calibrated values

            SharedPref.X_DEGREE_CAL = zCompass.degX;
            SharedPref.Y_DEGREE_CAL = zCompass.degY;
            if (SharedPref.IS_PORTRAIT) {

                SharedPref.COMPASS_CAL_PORTRAIT = zCompass.degZ;
            } else {
                // In landscape the stored compass calibration is shifted by 90 degrees, so it is
                // kept relative to portrait.
                SharedPref.COMPASS_CAL_PORTRAIT = zCompass.degZ - 90;
            }

            doCalibrate = false;

            SharedPref.IS_CALIBRATED = true; // it is calibrated once this is reached

        }

        if (SharedPref.IS_CALIBRATED) {
            xDegree = zCompass.degX - SharedPref.X_DEGREE_CAL;
            yDegree = zCompass.degY - SharedPref.Y_DEGREE_CAL;
        } else {
            xDegree = zCompass.degX;
            yDegree = zCompass.degY;
        }

        // The swap rotates the axes by 90 degrees. x=2, y=5 becomes x=-5, y=2.
        if (SharedPref.IS_SWAP_XY) {

            float oldXDegree = xDegree;

            xDegree = -1 * yDegree;
            yDegree = oldXDegree;
        }


    }

    /**
     * The offsets themselves are captured in calcDegrees on the next sensor event, because doCalibrate
     * is checked there before IS_CALIBRATED.
     */
    public void startCalibration() {
        doCalibrate = true;
        SharedPref.IS_CALIBRATED = true;
    }

    public void resetCalib() {
        SharedPref.IS_CALIBRATED = false;
        SharedPref.X_DEGREE_CAL = 0;
        SharedPref.Y_DEGREE_CAL = 0;
        SharedPref.COMPASS_CAL_PORTRAIT = -1;
    }

    /**
     * The sound button shows icon 2 exactly when acoustic indication is off. Turning sound off
     * also stops any running beep.
     */
    public void manageSoundStuff() {
        if (myView != null) {
            if (myView.myBtnSound != null) {
                if (SharedPref.IS_INDICATION_ACOUSTICALLY) {
                    myView.myBtnSound.useIcon2 = false;
                    createSFX();

                } else {
                    myView.myBtnSound.useIcon2 = true;
                    shutdownSound();
                }
            }
        }
    }

    public void createSFX() {
        sfx = new SFX() {
            @Override
            public void load(Context context) {
                // The map is cleared first, so a reload keeps only the three fresh sound ids.
                hm.clear();
                int id = sp.load(context, R.raw.b32, 1);
                hm.put(SOUND_1, id);
                id = sp.load(context, R.raw.b12, 1);
                hm.put(SOUND_2, id);
                id = sp.load(context, R.raw.b22, 1);
                hm.put(SOUND_3, id);

            }
        };

        sfx.load(this);
    }

    /**
     * At most one beep runs at a time. Both axes levelled plays sound 1, only x plays sound 2,
     * only y plays sound 3, and neither plays nothing. A stream id of 0 means not playing, so
     * repeated calls with the same state neither restart nor duplicate a beep.
     */
    public void playRightSound(boolean xIsLevelled,boolean yIsLevelled){
        if(SharedPref.IS_INDICATION_ACOUSTICALLY){
            if(sfx!=null){
                if(xIsLevelled && yIsLevelled){
                    if(streamBeep1==0){
                        streamBeep1 = sfx.play(SOUND_1, 1.0f, -1, 1.0f);
                    }
                }
                else{
                    if(streamBeep1!=0){
                        sfx.stop(streamBeep1);
                        streamBeep1 = 0;
                    }
                }
                if(xIsLevelled&&!yIsLevelled){
                    if(streamBeep2==0){
                        streamBeep2 = sfx.play(SOUND_2, 1.0f, -1, 1.0f);
                    }
                }
                else{
                    if(streamBeep2!=0){
                        sfx.stop(streamBeep2);
                        streamBeep2 = 0;
                    }
                }
                if(!xIsLevelled&&yIsLevelled){
                    if(streamBeep3==0){
                        streamBeep3 = sfx.play(SOUND_3, 1.0f, -1, 1.0f);
                    }
                }
                else{
                    if(streamBeep3!=0){
                        sfx.stop(streamBeep3);
                        streamBeep3 = 0;
                    }
                }
            }
        }
    }

    /**
     * Stream ids are zeroed so playRightSound starts new streams after the next createSFX.
     */
    public void shutdownSound(){
        if(sfx!=null){
            if(streamBeep1!=0){
                sfx.stop(streamBeep1);
                streamBeep1 = 0;
            }
            if(streamBeep2!=0){
                sfx.stop(streamBeep2);
                streamBeep2 = 0;
            }
            if(streamBeep3!=0){
                sfx.stop(streamBeep3);
                streamBeep3 = 0;
            }
            sfx.shutDown();
        }
    }

    /**
     * The Settings object is reused, but its view is rebuilt on every open. Sound stays stopped
     * while settings are shown.
     */
    public void openSettings(boolean doAnimation) {

        SETTINGS_ARE_OPEN = true;
        if (settings == null) {
            settings = new Settings();
        }

        viewSettings = settings.createView();
        if (doAnimation) {
            doTranslateAnimationOpen(viewSettings);
        }
        rellaySettings.addView(viewSettings);
        rellaySettings.setClickable(true);

        // we stop all acoustical stuff
        shutdownSound();
    }

    public void closeSettings(boolean withAnimation) {
        SETTINGS_ARE_OPEN = false;
        // finishSettings runs first, so the SharedPref reads further down see the values just
        // entered.
        if (settings != null) {
            // the finish-mehtod in the settings-class writes all values to SharedPref,
            // plus gets all possibly entered values into the correct real values
            settings.finishSettings();
        }


        rellaySettings.setClickable(false);

        if(withAnimation){
            // The compass refresh and the animated removal run only when the current orientation
            // still matches the stored one. Otherwise orientation handling is left to
            // manageScreenOrientation below.
            if (checkIfPortrait() == SharedPref.IS_PORTRAIT) {
                // we do this because the compass is bigger, so the line-bitmap must be stretched
                myView.myCompass.setBounds();

                // we set the colors of each degree-line (and we recreate the corresponding bitmaps)
                if(myView!=null){
                    for(MyBaseObject mbo:myView.ether.allMyBaseObjects){
                        if(mbo instanceof MyCompass){
                            if(((MyCompass)mbo).drawable.bmpBgDegreeLines!=null){
                                ((MyCompass)mbo).drawable.updateColors();
                            }
                        }
                    }
                    myView.drawOnce();
                }

                doTranslateAnimationClose(viewSettings);

                // the settings views are removed when the close animation is over
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // View removal is posted back to the UI thread because the sleep runs on a
                        // background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rellaySettings.removeAllViews();
                            }
                        });
                    }
                });
                t.start();
            }
        }

        // the sound stopped while the settings were shown starts again
        shutdownSound();
        manageSoundStuff();

        // we let everything be managed by the INSTANCE
        INSTANCE.manageScreenOrientation(SharedPref.IS_PORTRAIT);
        INSTANCE.manageKeepScreenOn(SharedPref.IS_KEEP_SCREEN_ON);

    }

    public void doTranslateAnimationOpen(View v){
        // we perform a translate animation in y direction
        TranslateAnimation ta = new TranslateAnimation(0,0,getResources().getDisplayMetrics().heightPixels*-1,0);
        ta.setDuration(300);
        try{
            v.startAnimation(ta);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void doTranslateAnimationClose(View v){
        // we perform a translate animation in y direction
        TranslateAnimation ta = new TranslateAnimation(0,0,0,getResources().getDisplayMetrics().heightPixels);
        ta.setDuration(300);
        try{
            v.startAnimation(ta);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void goGetPaidVersion() {
        Uri uri = Uri.parse("market://details?id=galmelio.compasslevelpro");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
