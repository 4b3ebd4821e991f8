/*
 * Keeps the app's settings in public static fields that any class can read or change, and moves
 * them to and from one private SharedPreferences file. loadSharedPref fills each field from its
 * key and falls back to the matching STANDARD_ field, or to an inline literal, when the key is
 * missing. saveSharedPref writes every field back under the same keys and commits synchronously.
 * Until loadSharedPref has run, fields without an initializer hold Java defaults (false, 0, 0f).
 * After loading, the free version has its magnetic-field and range settings forced off.
 */
package galmelio.compasslevellib;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref
{

	/**
	 * Has no initializer, so it reads false until loadSharedPref assigns it from "neverAskAgain".
	 */
	public static boolean IS_NEVER_ASK_AGAIN;
	public static boolean STANDARD_IS_NEVER_ASK_AGAIN			= false;

	public static boolean SHOW_POLICY_DIALOG_AFTER_SETTINGS_CLOSED;

	/**
	 * Loaded with default 0 and saved back unchanged; no code here increments it.
	 */
	public static int TIMES_CALLED_ON_CREATE;

	/**
	 * Both ad heights fall back to 50 when nothing is stored.
	 */
	public static int AD_HEIGHT_PORTRAIT_STANDARD;
	public static int AD_HEIGHT_LANDSCAPE_STANDARD;

	// level variables
	public static boolean IS_LEVEL_VIEW;
	/**
	 * The calibration offsets default to 0 when missing, while COMPASS_CAL_PORTRAIT defaults to
	 * -1.
	 */
	public static boolean IS_CALIBRATED;
	public static float X_DEGREE_CAL, Y_DEGREE_CAL, COMPASS_CAL_PORTRAIT;

	// main variables
	public static boolean	IS_PORTRAIT;
	/**
	 * STANDARD_ fields are only defaults handed to the getters. They are not final, so changing
	 * one at runtime alters what later loads return for missing keys, but never what is already
	 * stored.
	 */
	public static boolean	STANDARD_IS_PORTRAIT						= true;
	public static boolean	IS_KEEP_SCREEN_ON;
	public static boolean	STANDARD_IS_KEEP_SCREEN_ON					= false;
	public static boolean	IS_WITH_MAGFIELD;
	public static boolean	STANDARD_IS_WITH_MAGFIELD					= true;
	public static boolean	IS_SHOW_COLOR_NOTE;
	public static boolean	STANDARD_IS_SHOW_COLOR_NOTE					= true;
	public static int		COLOR;
	public static int		STANDARD_COLOR								= 90;
	public static int		COLOR_TWO;
	public static int		STANDARD_COLOR_TWO							= 150;
	public static int		BRIGHT;
	public static int		STANDARD_BRIGHT								= 100;
	public static int		BRIGHT_TWO;
	public static int		STANDARD_BRIGHT_TWO							= 100;
	public static int		PRECISION;
	public static int		STANDARD_PRECISION							= 15;
	/**
	 * RANGE_FB defaults to 0f and CUSTOM_SET_RANGE_FB to 1f.
	 */
	public static float		RANGE_FB;
	public static float		STANDARD_RANGE_FB							= 0f;
	public static float		CUSTOM_SET_RANGE_FB;
	public static float		STANDARD_CUSTOM_SET_RANGE_FB				= 1f;
	public static boolean	IS_WITH_DECIMAL;
	public static boolean	STANDARD_IS_WITH_DECIMAL					= false;
	public static boolean	IS_SWAP_XY;
	public static boolean	STANDARD_IS_SWAP_XY							= false;
	public static boolean	IS_INDICATION_VISUALLY;
	public static boolean	STANDARD_IS_INDICATION_VISUALLY				= true;
	public static boolean	IS_INDICATION_ACOUSTICALLY;
	public static boolean	STANDARD_IS_INDICATION_ACOUSTICALLY			= false;
	public static boolean	IS_CUSTOM_RANGE_FB;
	public static boolean	STANDARD_IS_CUSTOM_RANGE_FB					= false;

	// load and save the settings
	public static void loadSharedPref(MainActivity currentMainActivity)
	{
		// Load and save must use the same file name and private mode. Every key string must
		// match its counterpart in saveSharedPref, or the value silently falls back to its
		// default.
		SharedPreferences settings = currentMainActivity.getSharedPreferences("MyPrefsss", Context.MODE_PRIVATE);

		IS_NEVER_ASK_AGAIN = settings.getBoolean("neverAskAgain", STANDARD_IS_NEVER_ASK_AGAIN);

		SHOW_POLICY_DIALOG_AFTER_SETTINGS_CLOSED = settings.getBoolean("showPolicyAfterSettings", false);

		TIMES_CALLED_ON_CREATE = settings.getInt("calledCreate", 0);

		AD_HEIGHT_PORTRAIT_STANDARD = settings.getInt("adHeightPort", 50);
		AD_HEIGHT_LANDSCAPE_STANDARD = settings.getInt("adHeightLand", 50);

		// level variables
		IS_LEVEL_VIEW = settings.getBoolean("isLevelView", false);
		IS_CALIBRATED = settings.getBoolean("isCalibrated", false);
		X_DEGREE_CAL = settings.getFloat("xDegCal", 0);
		Y_DEGREE_CAL = settings.getFloat("yDegCal", 0);
		// A missing "compCal" key yields -1, so that value marks a never-saved compass
		// calibration.
		COMPASS_CAL_PORTRAIT = settings.getFloat("compCal", -1);

		// main variables
		PRECISION = settings.getInt("prec", STANDARD_PRECISION);
		COLOR = settings.getInt("color1", STANDARD_COLOR);
		BRIGHT = settings.getInt("color1Bright", STANDARD_BRIGHT);
		COLOR_TWO = settings.getInt("color2", STANDARD_COLOR_TWO);
		BRIGHT_TWO = settings.getInt("color2Bright", STANDARD_BRIGHT_TWO);
		IS_PORTRAIT = settings.getBoolean("portrait", STANDARD_IS_PORTRAIT);
		IS_KEEP_SCREEN_ON = settings.getBoolean("screenOn", STANDARD_IS_KEEP_SCREEN_ON);
		IS_WITH_MAGFIELD = settings.getBoolean("withMF", STANDARD_IS_WITH_MAGFIELD);
		IS_SHOW_COLOR_NOTE = settings.getBoolean("showColorNote", STANDARD_IS_SHOW_COLOR_NOTE);
		IS_WITH_DECIMAL = settings.getBoolean("withDecimal", STANDARD_IS_WITH_DECIMAL);
		IS_INDICATION_VISUALLY = settings.getBoolean("indicateVisually", STANDARD_IS_INDICATION_VISUALLY);
		IS_INDICATION_ACOUSTICALLY = settings.getBoolean("indicateAcoustically",
				STANDARD_IS_INDICATION_ACOUSTICALLY);

		IS_CUSTOM_RANGE_FB = settings.getBoolean("isCustomRange", STANDARD_IS_CUSTOM_RANGE_FB);

		IS_SWAP_XY = settings.getBoolean("switchXY", STANDARD_IS_SWAP_XY);
		RANGE_FB = settings.getFloat("rangeFb", STANDARD_RANGE_FB);
		CUSTOM_SET_RANGE_FB = settings.getFloat("rangeFbCustomSet", STANDARD_CUSTOM_SET_RANGE_FB);

		// the free version has no magnetic field and no range
		if (!currentMainActivity.isPayVersion)
		{
			// The override comes after the stored values are read, so the file keeps them for now.
			// Any later saveSharedPref writes these fields, which replaces the stored values with
			// false and 0f.
			IS_WITH_MAGFIELD = false;
			RANGE_FB = 0f;
		}
	}

	/**
	 * Writes every field that loadSharedPref reads, including the values forced for the free
	 * version.
	 */
	public static void saveSharedPref(MainActivity currentMainActivity)
	{
		SharedPreferences settings = currentMainActivity.getSharedPreferences("MyPrefsss", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("neverAskAgain", IS_NEVER_ASK_AGAIN);

		editor.putBoolean("showPolicyAfterSettings", SHOW_POLICY_DIALOG_AFTER_SETTINGS_CLOSED);

		editor.putInt("calledCreate", TIMES_CALLED_ON_CREATE);

		editor.putInt("adHeightPort", AD_HEIGHT_PORTRAIT_STANDARD);
		editor.putInt("adHeightLand", AD_HEIGHT_LANDSCAPE_STANDARD);

		// level variables
		editor.putBoolean("isLevelView", IS_LEVEL_VIEW);
		editor.putBoolean("isCalibrated", IS_CALIBRATED);
		editor.putFloat("xDegCal", X_DEGREE_CAL);
		editor.putFloat("yDegCal", Y_DEGREE_CAL);
		editor.putFloat("compCal", COMPASS_CAL_PORTRAIT);

		// main variables
		editor.putInt("prec", PRECISION);
		editor.putInt("color1", COLOR);
		editor.putInt("color1Bright", BRIGHT);
		editor.putInt("color2", COLOR_TWO);
		editor.putInt("color2Bright", BRIGHT_TWO);
		editor.putBoolean("portrait", IS_PORTRAIT);
		editor.putBoolean("screenOn", IS_KEEP_SCREEN_ON);
		editor.putBoolean("withMF", IS_WITH_MAGFIELD);
		editor.putBoolean("showColorNote", IS_SHOW_COLOR_NOTE);
		editor.putBoolean("withDecimal", IS_WITH_DECIMAL);
		// These two keys are put in the opposite order to the reads in loadSharedPref. Put order
		// does not matter because each key is independent.
		editor.putBoolean("indicateAcoustically", IS_INDICATION_ACOUSTICALLY);
		editor.putBoolean("indicateVisually", IS_INDICATION_VISUALLY);

		editor.putBoolean("isCustomRange", IS_CUSTOM_RANGE_FB);

		editor.putBoolean("switchXY", IS_SWAP_XY);
		editor.putFloat("rangeFb", RANGE_FB);
		editor.putFloat("rangeFbCustomSet", CUSTOM_SET_RANGE_FB);

		// commit blocks until the file is written and returns a success flag, which is ignored
		// here.
		editor.commit();
	}
}
