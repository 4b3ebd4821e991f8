/*
 * Builds the settings screen on top of the main activity and keeps it in step with the static
 * option fields in SharedPref. createView inflates the layout, looks up every widget, applies the
 * pay-version differences, loads the current options into the widgets, colours them and only then
 * attaches listeners. Some listeners write to SharedPref at once so the change is live, such as
 * precision, decimal mode, indication flags and the custom feedback range. finishSettings copies
 * the remaining widget states back and saves them. Every other method uses the widget fields, so
 * createView must run first.
 */
package galmelio.compasslevellib;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import galmelio.handy.playstore.PlayStore;
import galmelio.handy.stuff.Stuff;

public class Settings {

    /**
     * Copies the state of every checkbox and radio button into SharedPref and persists it. It
     * reads the widget fields, so it needs a prior createView call, otherwise they are still null.
     */
    @SuppressWarnings("ConstantConditions")
    public void finishSettings() {
        // The open flag is cleared first, so it is already false even if one of the widget reads
        // below throws.
        MainActivity.SETTINGS_ARE_OPEN = false;

        SharedPref.IS_KEEP_SCREEN_ON = chBoxKeepScreenOn.isChecked();
        SharedPref.IS_WITH_MAGFIELD = chBoxWithMF.isChecked();
        SharedPref.IS_SHOW_COLOR_NOTE = chBoxColorNote.isChecked();
        SharedPref.IS_PORTRAIT = rdbtnPortrait.isChecked();
        SharedPref.IS_LEVEL_VIEW = chBoxLevelInsteadOfNeedle.isChecked();
        SharedPref.IS_WITH_DECIMAL = chBoxWithDecimal.isChecked();
        SharedPref.IS_SWAP_XY = chBoxSwapXY.isChecked();
        SharedPref.IS_INDICATION_VISUALLY = chBoxIndicateVisually.isChecked();
        SharedPref.IS_INDICATION_ACOUSTICALLY = chBoxIndicateAcoustically.isChecked();
        SharedPref.IS_CUSTOM_RANGE_FB = rdbtnRangeFbCustom.isChecked();
        // With "zero" chosen the active range is 0. Otherwise it is parsed from the displayed text
        // such as "2.5 ". Float.valueOf trims the trailing space that createCustomRangeFbText
        // appends, and any parse failure falls back to the standard range.
        if (rdbtnRangeFbZero.isChecked()) {
            SharedPref.RANGE_FB = 0;
        } else {
            try {
                SharedPref.RANGE_FB = Float.valueOf("" + txtRangeFbValue.getText());
            } catch (Exception e) {
                e.printStackTrace();
                SharedPref.RANGE_FB = SharedPref.STANDARD_RANGE_FB;
            }
        }
        // The custom value is re-read from the displayed text whichever radio button is selected.
        // Any rounding that createCustomRangeFbText applied for display is therefore what gets
        // stored.
        try {
            SharedPref.CUSTOM_SET_RANGE_FB = Float.valueOf("" + txtRangeFbValue.getText());
        } catch (Exception e) {
            e.printStackTrace();
            SharedPref.CUSTOM_SET_RANGE_FB = SharedPref.STANDARD_CUSTOM_SET_RANGE_FB;
        }

        // Writes all fields above, and those set live by the listeners, to persistent storage in a
        // single call.
        SharedPref.saveSharedPref(MainActivity.INSTANCE);
    }

    //SETTINGS
    private CheckBox chBoxKeepScreenOn;
    /**
     * Widgets bound in createView. Most mirror one SharedPref flag each.
     */
    private CheckBox chBoxWithMF;
    private CheckBox chBoxColorNote;
    private CheckBox chBoxLevelInsteadOfNeedle;
    private CheckBox chBoxWithDecimal;
    private CheckBox chBoxIndicateVisually;
    private CheckBox chBoxIndicateAcoustically;
    private CheckBox chBoxSwapXY;
    private RadioButton rdbtnPortrait;
    private RadioButton rdbtnLandscape;
    /**
     * Zero and custom range buttons are kept mutually exclusive by their listeners in
     * createListener, not by a radio group.
     */
    private RadioButton rdbtnRangeFbZero;
    private RadioButton rdbtnRangeFbCustom;
    private Button btnPlayStore;
    private Button btnRateApp;
    private Button btnOk;
    private Button btnInfo;
    private Button btnPolicy;
    private Button btnGetPV;
    private Button btnRangeFbMinus;
    private Button btnRangeFbPlus;
    private TextView txtRangeFbZeroDegreeSign;
    private TextView txtRangeFbCustomDegreeSign;
    private TextView txtRangeFbPlusMinusSign;
    private TextView txtRangeFbValue;
    private TextView txtMFoverlay;
    private TextView txtIndicateOverlay;
    /**
     * Translucent layer over the range feedback controls. Visible and clickable, it takes the taps
     * meant for the controls beneath it.
     */
    private RelativeLayout relLayRangeFBGrayLayer;
    private ScrollView scViewSettings;
    private LinearLayout linlayGetPV;
    private RelativeLayout rellayGradStartBg;
    private RelativeLayout rellayGrad2Bg;
    private RelativeLayout rellayGrad3Bg;
    private RelativeLayout rellayGradEndBg;

    //PRECISION TO SMOOTHEN THE SENSOR DATA
    private SeekBar seekBarChangePrecision;
    /**
     * Holds the current precision, shown as a plain number next to the seek bar.
     */
    private TextView txtPrecisionValue;
    private TextView txtPrecisionLeft;
    private TextView txtPrecisionRight;

    //Header Texts
    private TextView txtHeader;
    private TextView txtHeaderLevel;
    private TextView txtHeaderFeedback;
    private TextView txtHeaderPrecision;

    /**
     * View returned by the inflater in createView. All widget lookups are done on it.
     */
    private View view;
    /**
     * Two lighter tints and the full-saturation colour, all from the hue SharedPref.COLOR. They
     * are recomputed on each updateColors call.
     */
    private int color1;
    private int color2;
    private int colorFull;
    /**
     * Scratch value for doMinusPlusRangeFb. It is written both on the UI thread and by the
     * long-press repeat threads.
     */
    private float fRB;
    /**
     * Set by a long press and consumed by the following click, so that releasing after a long
     * press does not add one more step.
     */
    private boolean isLongClick;

    /**
     * Builds the settings view. The order matters: handlePayVersion runs before the range radio
     * buttons are loaded, updateColors after the indication flags are loaded, and listeners are
     * attached last.
     */
    public View createView() {
        view = MainActivity.INSTANCE.getLayoutInflater().inflate(R.layout.settings,
                (ViewGroup) MainActivity.INSTANCE.findViewById(R.layout.activity_main), true);

        scViewSettings = (ScrollView) view.findViewById(R.id.scrollView_settings);
        relLayRangeFBGrayLayer = (RelativeLayout) view.findViewById(R.id.rellay_settings_indication_grayLayer);
        txtHeader = (TextView) view.findViewById(R.id.textView_settings_header);
        txtHeaderLevel = (TextView) view.findViewById(R.id.textView_settings_headerLevel);
        txtHeaderFeedback = (TextView) view.findViewById(R.id.textView_settings_headerFeedback);
        txtHeaderPrecision = (TextView) view.findViewById(R.id.textView_settings_precisionHeader);
        txtRangeFbZeroDegreeSign = (TextView) view.findViewById(R.id.textView_settings_rangeFb_zeroDegreeSign);
        txtRangeFbCustomDegreeSign = (TextView) view.findViewById(R.id.textView_settings_rangeFb_customDegreeSign);
        txtRangeFbPlusMinusSign = (TextView) view.findViewById(R.id.textView_settings_rangeFb_plusMinusSign);
        txtRangeFbValue = (TextView) view.findViewById(R.id.textView_settings_rangeFeedback_value);
        txtMFoverlay = (TextView) view.findViewById(R.id.textView_settings_magneticField_overlay);
        txtIndicateOverlay = (TextView) view.findViewById(R.id.textView_settings_indication_overlayPV);
        chBoxKeepScreenOn = (CheckBox) view.findViewById(R.id.checkBox_settings_keepScreenOn);
        chBoxWithMF = (CheckBox) view.findViewById(R.id.checkBox_settings_magneticField);
        chBoxColorNote = (CheckBox) view.findViewById(R.id.checkBox_settings_showColorNotification);
        chBoxLevelInsteadOfNeedle = (CheckBox) view.findViewById(R.id.checkBox_settings_levelInsteadOfNeedle);
        chBoxWithDecimal = (CheckBox) view.findViewById(R.id.checkBox_settings_levelDecimal);
        chBoxIndicateVisually = (CheckBox) view.findViewById(R.id.checkBox_settings_indicateVisually);
        chBoxIndicateAcoustically = (CheckBox) view.findViewById(R.id.checkBox_settings_indicateAcoustically);
        chBoxSwapXY = (CheckBox) view.findViewById(R.id.checkBox_settings_levelSwapXY);
        rdbtnPortrait = (RadioButton) view.findViewById(R.id.radioButton_settings_portrait);
        rdbtnLandscape = (RadioButton) view.findViewById(R.id.radioButton_settings_landscape);
        rdbtnRangeFbZero = (RadioButton) view.findViewById(R.id.radioButton_settings_indication_zeroDegree);
        rdbtnRangeFbCustom = (RadioButton) view.findViewById(R.id.radioButton_settings_indication_customDegree);
        seekBarChangePrecision = (SeekBar) view.findViewById(R.id.seekBar_settings_precision);
        txtPrecisionValue = (TextView) view.findViewById(R.id.textView_settings_precisionValue);
        txtPrecisionLeft = (TextView) view.findViewById(R.id.textView_settings_seekBarPrecisionLeft);
        txtPrecisionRight = (TextView) view.findViewById(R.id.textView_settings_seekBarPrecisionRight);
        btnRangeFbMinus = (Button) view.findViewById(R.id.button_settings_rangeFeedback_minus);
        btnRangeFbPlus = (Button) view.findViewById(R.id.button_settings_rangeFeedback_plus);
        btnPlayStore = (Button) view.findViewById(R.id.button_settings_playStore);
        btnRateApp = (Button) view.findViewById(R.id.button_settings_rateApp);
        btnOk = (Button) view.findViewById(R.id.set_btn_done);
        btnInfo = (Button) view.findViewById(R.id.button_settings_info);
        btnPolicy = (Button) view.findViewById(R.id.button_settings_policy);
        btnGetPV = (Button) view.findViewById(R.id.button_settings_NPV_getPV);
        linlayGetPV = (LinearLayout) view.findViewById(R.id.linearLayout_settings_NPV_forButton);
        rellayGradStartBg = (RelativeLayout) view.findViewById(R.id.rellay_settings_gradStartBg);
        rellayGrad2Bg = (RelativeLayout) view.findViewById(R.id.rellay_settings_grad2Bg);
        rellayGrad3Bg = (RelativeLayout) view.findViewById(R.id.rellay_settings_grad3Bg);
        rellayGradEndBg = (RelativeLayout) view.findViewById(R.id.rellay_settings_gradEndBg);

        handlePayVersion();

        chBoxKeepScreenOn.setChecked(SharedPref.IS_KEEP_SCREEN_ON);
        chBoxWithMF.setChecked(SharedPref.IS_WITH_MAGFIELD);
        chBoxColorNote.setChecked(SharedPref.IS_SHOW_COLOR_NOTE);
        chBoxLevelInsteadOfNeedle.setChecked(SharedPref.IS_LEVEL_VIEW);
        chBoxWithDecimal.setChecked(SharedPref.IS_WITH_DECIMAL);
        chBoxIndicateVisually.setChecked(SharedPref.IS_INDICATION_VISUALLY);
        chBoxIndicateAcoustically.setChecked(SharedPref.IS_INDICATION_ACOUSTICALLY);
        chBoxSwapXY.setChecked(SharedPref.IS_SWAP_XY);
        if (SharedPref.IS_PORTRAIT) {
            rdbtnPortrait.setChecked(true);
        } else {
            rdbtnLandscape.setChecked(true);
        }
        // Both buttons are set explicitly, because the listeners that keep them opposite are not
        // attached yet.
        if (SharedPref.IS_CUSTOM_RANGE_FB) {
            rdbtnRangeFbCustom.setChecked(true);
            rdbtnRangeFbZero.setChecked(false);
        } else {
            rdbtnRangeFbCustom.setChecked(false);
            rdbtnRangeFbZero.setChecked(true);
        }

        rdbtnRangeFbZero.setText(createZeroRangeFbText());
        txtRangeFbValue.setText(createCustomRangeFbText());
        txtPrecisionValue.setText("" + SharedPref.PRECISION);
        // Progress is zero-based while precision starts at 1, so precision 5 shows as progress 4.
        // onProgressChanged adds the 1 back.
        seekBarChangePrecision.setProgress(SharedPref.PRECISION - 1);
        btnRangeFbMinus.setLongClickable(true);
        btnRangeFbPlus.setLongClickable(true);
        // Overlays are made clickable so that, when visible in the free version, they take taps
        // meant for the options they cover.
        txtMFoverlay.setClickable(true);
        txtIndicateOverlay.setClickable(true);

        // Must follow the checkbox loading, because the gray layer's visibility depends on the
        // indication flags.
        updateColors();

        // Attached after all setChecked and setProgress calls above, so those initial values fire
        // no listener. The acoustic listener toggles its flag, so an early call would invert it.
        createListener();

        return view;
    }

    /**
     * Derives three shades of the hue SharedPref.COLOR at full brightness: saturation 0.6, 0.3 and
     * 1. For hue 0 colorFull is pure red 0xFFFF0000, while color2 is a pale red. It also refreshes
     * the gray layer, so it is called again whenever an indication flag changes.
     */
    public void updateColors() {
        color1 = Color.HSVToColor(new float[]{SharedPref.COLOR, 0.6f, 1f});
        color2 = Color.HSVToColor(new float[]{SharedPref.COLOR, 0.3f, 1f});
        colorFull = Color.HSVToColor(new float[]{SharedPref.COLOR, 1f, 1f});

        rellayGradStartBg.setBackgroundColor(color1);
        rellayGrad2Bg.setBackgroundColor(color1);
        rellayGrad3Bg.setBackgroundColor(color1);
        rellayGradEndBg.setBackgroundColor(color1);

        scViewSettings.setBackgroundDrawable(MainActivity.INSTANCE.getResources().getDrawable(R.drawable.settings_background));
        // In the free version handlePayVersion has already set the layer to GONE, so it is left
        // alone here.
        if (MainActivity.INSTANCE.isPayVersion) {
            //semi-transparent gray layer over the range feedback controls
            relLayRangeFBGrayLayer.setBackgroundColor(0xAA000000); // AARRGGBB -> AA = about 67% opaque black
            //covers the controls while no indication is enabled
            if (SharedPref.IS_INDICATION_VISUALLY || SharedPref.IS_INDICATION_ACOUSTICALLY) {
                // Hidden and made non-clickable so that touches reach the range controls again.
                relLayRangeFBGrayLayer.setVisibility(View.INVISIBLE);
                relLayRangeFBGrayLayer.setClickable(false);
            } else {
                relLayRangeFBGrayLayer.setVisibility(View.VISIBLE);
                relLayRangeFBGrayLayer.setClickable(true);
            }
        }

        txtHeader.setTextColor(colorFull);
        txtHeaderLevel.setTextColor(colorFull);
        txtHeaderFeedback.setTextColor(color2);
        txtHeaderPrecision.setTextColor(color2);
        chBoxKeepScreenOn.setTextColor(color2);
        chBoxWithMF.setTextColor(color2);
        chBoxColorNote.setTextColor(color2);
        chBoxLevelInsteadOfNeedle.setTextColor(color2);
        chBoxWithDecimal.setTextColor(color2);
        chBoxIndicateVisually.setTextColor(color2);
        chBoxIndicateAcoustically.setTextColor(color2);
        rdbtnRangeFbZero.setTextColor(color2);
        rdbtnRangeFbCustom.setTextColor(color2);
        chBoxSwapXY.setTextColor(color2);
        rdbtnPortrait.setTextColor(color2);
        rdbtnLandscape.setTextColor(color2);
        txtPrecisionValue.setTextColor(color2);
        txtPrecisionLeft.setTextColor(color2);
        txtPrecisionRight.setTextColor(color2);
        // Overlays use a fixed light gray on translucent black, whatever the chosen hue.
        txtMFoverlay.setTextColor(0xFFCCCCCC);
        txtMFoverlay.setBackgroundColor(0xAA000000);
        txtIndicateOverlay.setTextColor(0xFFCCCCCC);
        txtIndicateOverlay.setBackgroundColor(0xAA000000);
        txtRangeFbZeroDegreeSign.setTextColor(color2);
        txtRangeFbCustomDegreeSign.setTextColor(color2);
        txtRangeFbPlusMinusSign.setTextColor(color2);
        txtRangeFbValue.setTextColor(color2);
        // MULTIPLY tints the buttons' existing background drawables with color2 instead of
        // replacing them.
        btnRangeFbMinus.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        btnRangeFbPlus.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Switches the screen between the paid and the free layout. The free branch also resets
     * IS_CUSTOM_RANGE_FB, so a free install always falls back to the zero feedback range.
     */
    public void handlePayVersion() {
        if (MainActivity.INSTANCE.isPayVersion) {
            txtHeaderFeedback.setText(R.string.set_header_PV_feedback);
            txtMFoverlay.setVisibility(View.GONE);
            txtIndicateOverlay.setVisibility(View.GONE);
            linlayGetPV.setVisibility(View.GONE);
        } else {
            SharedPref.IS_CUSTOM_RANGE_FB = false;
            relLayRangeFBGrayLayer.setVisibility(View.GONE);
            txtHeaderFeedback.setText(R.string.set_header_feedback);
            txtMFoverlay.setVisibility(View.VISIBLE);
            txtIndicateOverlay.setVisibility(View.VISIBLE);
            linlayGetPV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires all widget listeners. Checkbox and seek bar changes that affect the live display go
     * into SharedPref at once. The remaining checkboxes are only read in finishSettings.
     */
    @SuppressWarnings("ConstantConditions")
    public void createListener() {
        /* ### CHECKBOX/RADIOBUTTON LISTENER ### */
        chBoxLevelInsteadOfNeedle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.IS_LEVEL_VIEW = isChecked;
            }
        });

        // Both range texts depend on decimal mode, so they are reformatted at once. For example,
        // "3 " becomes "3.0 ".
        chBoxWithDecimal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.IS_WITH_DECIMAL = isChecked;
                //update TextView
                rdbtnRangeFbZero.setText(createZeroRangeFbText());
                txtRangeFbValue.setText(createCustomRangeFbText());
            }
        });

        // updateColors shows or hides the gray layer when the last active indication is switched
        // on or off.
        chBoxIndicateVisually.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.IS_INDICATION_VISUALLY = isChecked;
                updateColors();
            }
        });
        // Flips the stored flag instead of copying isChecked. It stays equal to the box only
        // because createView loads the box from the flag before this listener is attached.
        chBoxIndicateAcoustically.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.IS_INDICATION_ACOUSTICALLY = !SharedPref.IS_INDICATION_ACOUSTICALLY;
                MainActivity.INSTANCE.manageSoundStuff();
                updateColors();
            }
        });

        // Controlling precision by the number of smoothing steps of the compass data
        seekBarChangePrecision.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. The initial setProgress in createView happens
                // before this listener exists.
                if (fromUser) {
                    // Progress 0 maps to precision 1, and Math.max keeps the smoothing step count
                    // at least 1.
                    SharedPref.PRECISION = Math.max(1, seekBar.getProgress() + 1);
                    txtPrecisionValue.setText("" + SharedPref.PRECISION);
                    // The new step count is pushed straight to the compass, so smoothing changes
                    // while the user drags.
                    if (MainActivity.INSTANCE != null) {
                        MainActivity.INSTANCE.zCompass.setSmoothenSteps(SharedPref.PRECISION);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Checking one of the two range buttons unchecks the other. The chain stops because
        // setChecked on a button already in that state does not fire its listener again.
        rdbtnRangeFbZero.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rdbtnRangeFbCustom.setChecked(!isChecked);
            }
        });
        rdbtnRangeFbCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rdbtnRangeFbZero.setChecked(!isChecked);
            }
        });

        /*/### MINUS FEEDBACK BUTTON LISTENER ### */
        btnRangeFbMinus.setOnLongClickListener(new Button.OnLongClickListener() {
            // A long press starts a background thread that steps the range every 100 ms while the
            // button stays pressed. It returns false, so a click still follows on release.
            // isLongClick makes that click a no-op.
            public boolean onLongClick(View v) {
                isLongClick = true;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass passes false for directlySetText and posts the text update to
                        // the UI thread, because views must not be changed from this worker
                        // thread. At 10 steps per second, going from 0 to 10 takes about 1 s in
                        // whole steps and about 10 s in 0.1 steps.
                        while (btnRangeFbMinus.isPressed()) {
                            doMinusPlusRangeFb(true, false);
                            MainActivity.INSTANCE.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtRangeFbValue.setText(createCustomRangeFbText());
                                    txtRangeFbValue.invalidate();
                                }
                            });
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                t.start();
                return false;
            }
        });
        // A plain tap does one step on the UI thread and updates the text directly. After a long
        // press it only clears the flag.
        btnRangeFbMinus.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (!isLongClick) {
                    doMinusPlusRangeFb(true, true);
                }
                isLongClick = false;
            }
        });

        /*/### PLUS FEEDBACK BUTTON LISTENER ### */
        btnRangeFbPlus.setOnLongClickListener(new Button.OnLongClickListener() {
            // Same repeat logic as the minus button, stepping upwards.
            public boolean onLongClick(View v) {
                isLongClick = true;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (btnRangeFbPlus.isPressed()) {
                            doMinusPlusRangeFb(false, false);
                            MainActivity.INSTANCE.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtRangeFbValue.setText(createCustomRangeFbText());
                                    txtRangeFbValue.invalidate();
                                }
                            });
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                t.start();
                return false;
            }
        });
        // Single upward step, skipped after a long press, as for the minus button.
        btnRangeFbPlus.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                if (!isLongClick) {
                    doMinusPlusRangeFb(false, true);
                }
                isLongClick = false;
            }
        });

        // The remaining buttons only hand off to MainActivity, PlayStore or DialogInfo and keep no
        // state here.
        btnPlayStore.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PlayStore.goToDeveloperPage(MainActivity.INSTANCE);
            }
        });

        btnRateApp.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PlayStore.goToRateApp(MainActivity.INSTANCE, MainActivity.PACKAGENAME);
            }
        });

        btnOk.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                MainActivity.INSTANCE.closeSettings(true);
            }
        });

        btnGetPV.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                MainActivity.INSTANCE.goGetPaidVersion();
            }
        });

        btnPolicy.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                MainActivity.INSTANCE.showConsentStuff(true);
            }
        });

        btnInfo.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                new DialogInfo(MainActivity.INSTANCE);
            }
        });
    }

    /**
     * Moves the custom feedback range one step down or up, starting from the stored value rather
     * than the text. It writes the result back to SharedPref. The step is 0.1 in decimal mode and
     * 1 otherwise, and the result is kept within 0 to 10. It returns false only if an exception is
     * caught, leaving the stored value unchanged.
     */
    public boolean doMinusPlusRangeFb(boolean isMinus, boolean directlySetText) {
        try {
            fRB = SharedPref.CUSTOM_SET_RANGE_FB;
            if (isMinus) {
                // In decimal mode the value is passed through Stuff.round(…, 1L) after each 0.1
                // step, before the bounds check.
                if (SharedPref.IS_WITH_DECIMAL) {
                    fRB -= 0.1f;
                    fRB = Stuff.round(fRB, 1L);
                    if (fRB < 0) {
                        fRB = 0f;
                    }
                } else {
                    // Whole steps are not rounded, so a value left fractional by decimal mode
                    // stays fractional. For example 2.5 - 1 = 1.5, and 0.4 - 1 = -0.6 is clamped
                    // to 0.
                    fRB -= 1f;
                    if (fRB < 0) {
                        fRB = 0f;
                    }
                }
            } else {
                if (SharedPref.IS_WITH_DECIMAL) {
                    fRB += 0.1f;
                    fRB = Stuff.round(fRB, 1L);
                    if (fRB > 10) {
                        fRB = 10f;
                    }
                } else {
                    // For example 9.5 + 1 = 10.5 is clamped to the upper bound 10.
                    fRB += 1f;
                    if (fRB > 10) {
                        fRB = 10f;
                    }
                }
            }
            SharedPref.CUSTOM_SET_RANGE_FB = fRB;
            // False when called from the repeat thread, which posts the text update to the UI
            // thread itself.
            if (directlySetText) {
                txtRangeFbValue.setText(createCustomRangeFbText());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The zero range label follows the decimal setting. Like the custom value text, it ends with a
     * space.
     */
    public String createZeroRangeFbText() {
        if (SharedPref.IS_WITH_DECIMAL) {
            return "0.0 ";
        }
        return "0 ";
    }

    /**
     * Decimal mode shows one decimal place. Otherwise the value is rounded with 0L and cast to
     * int, so no ".0" appears: 3.0 shows as "3 ". finishSettings parses this text back, so the
     * stored custom value becomes the displayed one.
     */
    public String createCustomRangeFbText() {
        if (SharedPref.IS_WITH_DECIMAL) {
            return Stuff.round(SharedPref.CUSTOM_SET_RANGE_FB, 1L) + " ";
        }
        return (int) Stuff.round(SharedPref.CUSTOM_SET_RANGE_FB, 0L) + " ";
    }

}
