/*
 * A Drawable that paints a compass dial. The degree ticks and letters are drawn once into a cached
 * bitmap, and that bitmap is rotated by the heading each frame. On top go an optional level
 * bubble, a needle or centre dot, calibration marks, a heading readout with compass-point
 * abbreviation and optional field strength, a gradient overlay with border, and an up arrow while
 * the device is upright. setBounds feeds setDimensions, which computes every size and position.
 * draw reads the angles from zCompass each frame and rebuilds the cached bitmaps and paths while
 * doUpdateColors or setBoundsWasCalled is set, clearing both flags as its last step. All steps
 * share one Paint, so each later step inherits the colour, style and stroke state the earlier one
 * left.
 */
package galmelio.compasslevellib.mydrawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import galmelio.compasslevellib.MainActivity;
import galmelio.compasslevellib.MyBall;
import galmelio.compasslevellib.R;
import galmelio.compasslevellib.SharedPref;
import galmelio.compasslevellib.ZCompass;
import galmelio.compasslevellib.mybaseobjects.MyCompass;
import galmelio.handy.stuff.Stuff;

public class CompMainDrawable extends Drawable {

	/**
	 * Start angles in canvas degrees (0 points right, clockwise positive), written by drawCalLine
	 * and drawCalLineFix just before use.
	 */
	private float angle1;
	private float angle2;

	/**
	 * The single Paint used by every drawing step, including the off-screen bitmap builds.
	 */
	public Paint paint = new Paint();

	/**
	 * A copy of getBounds() made in setDimensions; only its width sets the dial radius, tick
	 * lengths and bitmap size.
	 */
	public RectF circleBoundsRect = new RectF();
	/**
	 * Same size as the bounds but anchored at the origin: the coordinate space of the two cached
	 * bitmaps.
	 */
	private RectF cirRectBoundForBmp = new RectF();


	private float cy1;
	private float cx1;
	private float cy2;
	private float cx2;

	private float bgRad;
	private Path path2;
	private MyBall ball;
	private MyBall par;
	private String text;
	private float smallDegreeTextSize;
	private float largeDegreeTextSize;
	private int roundedDegree;
	private float widthInDegree;
	private float degXY;
	private float degZ;
	private float baseUnit;
	private float textWidth;
	private float cdDistance;
	private float cdX;
	private float cdY;
	private float degreeBg;
	private float cdRad;
	private Path path;
	private String txtDegree = "°";
	private float compassTextSize;
	private float compassTextDistance;
	public Bitmap bmpBgDegreeLines;
	public Bitmap bmpBgGradient;
	private RectF ovalRect;
	/**
	 * Destination rects for the cached bitmaps, taken from myCompass.bounds with each edge
	 * truncated to int, not from this drawable's bounds.
	 */
	private RectF rectBmpBgDegreeLines = new RectF();
	private RectF rectBmpBgGradient = new RectF();
	private RadialGradient gradient;
	/**
	 * Set by updateColors and cleared at the end of draw; while true, drawBackground1 rebuilds the
	 * tick bitmap.
	 */
	public boolean doUpdateColors = true;
	public int colorGrad1 = 0xffffffff;
	public int colorGrad2 = 0xff000000;
	private float degreeTextY;
	private float degreeTextX;
	private float smallMfTextSize;
	private float largeMfTextSize;
	private float mfTextX;
	private float mfTextY;
	private float radiusAim;
	/**
	 * Starts true so the first draw builds the bitmaps and needle paths; setDimensions sets it
	 * again and draw clears it at the end.
	 */
	private boolean setBoundsWasCalled = true;
	private float strokeWidthBorder;

	private Path arrowPath = new Path();
	private float arrowDegree;
	private float topCalBtn;
	
	public int color1;
	public int color2;

	/**
	 * Second color at full saturation and brightness
	 */
	public int color2Full;
	public int color1_75;
	
	private ZCompass zCompass;
	private MainActivity mainActivity;
	private MyCompass myCompass;
	
	/**
	 * MainActivity.INSTANCE and its zCompass must already exist, since both are read here. The
	 * current flat flag is stored so drawBackground1 can spot later changes, and updateColors
	 * raises doUpdateColors.
	 */
	public CompMainDrawable(MyCompass myCompass){
		ball = new MyBall();
		this.myCompass = myCompass;
		path = new Path();
		path2 = new Path();
		// The ball needs a parent; drawLevelBallStuff resets that parent to the dial circle every
		// frame.
		ball.parentBall = new MyBall();

		mainActivity = MainActivity.INSTANCE;
		zCompass = mainActivity.zCompass;

		oldDeviceOrientationFlat = zCompass.deviceOrientationFlat;

		updateColors();

	}

	/**
	 * The flat/upright state last seen by drawBackground1, used to rebuild the letters when it
	 * flips.
	 */
	private boolean oldDeviceOrientationFlat;

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// super runs first so getBounds() inside setDimensions already returns the new rectangle.
		super.setBounds(left, top, right, bottom);
		setDimensions();
	}

	protected float circleCenterX;
	protected float circleCenterY;
	protected float circleRadius;

	/**
	 * Needs myCompass.myView, with its level width, calibration button and landscape free-space
	 * centre, to be laid out already. Runs on every setBounds, and from draw when the bitmap
	 * destination width no longer matches.
	 */
	public void setDimensions(){

		setBoundsWasCalled = true;

		circleBoundsRect.set(getBounds());

		circleCenterX = circleBoundsRect.centerX();
		circleCenterY = circleBoundsRect.centerY();
		// Radius comes from the width alone.
		circleRadius = circleBoundsRect.width()/2;
		cirRectBoundForBmp.set(0, 0, circleBoundsRect.width(), circleBoundsRect.height());

		ballRadius = myCompass.myView.levelWidth/2f;

		rectBmpBgDegreeLines.set((int) myCompass.bounds.left, (int)myCompass.bounds.top, (int)myCompass.bounds.right, (int)myCompass.bounds.bottom);
		rectBmpBgGradient.set((int) myCompass.bounds.left, (int)myCompass.bounds.top, (int)myCompass.bounds.right, (int)myCompass.bounds.bottom);

		compassTextSize = circleBoundsRect.width()*0.10f;
		compassTextDistance = circleBoundsRect.width()*0.34f;

		// 52 density-independent pixels converted to pixels, e.g. 156 px at density 3.
		largeDegreeTextSize = mainActivity.getResources().getDisplayMetrics().density*52;

		if (mainActivity.isPayVersion && SharedPref.IS_WITH_MAGFIELD) {
			// WITH magfield
			if (SharedPref.IS_PORTRAIT){
				degreeTextX = myCompass.myView.width * 0.25f;
				topCalBtn = myCompass.myView.myBtnCalibration.bounds.top;
				// Shrinks the readout when it would not fit above the calibration button. Example:
				// density 3 gives 156 px; with the circle bottom at 1000 and the button top at
				// 1150, 1000 + 234 > 1150, so the size becomes 150 × 0.6 = 90 and Y becomes 1000 +
				// 108 = 1108. With the button at 1400 the else branch gives Y = 1000 + 400 × 0.6 =
				// 1240.
				if (circleBoundsRect.bottom + largeDegreeTextSize * 1.5f > topCalBtn) {
					// Resize text in order to fit into space
					largeDegreeTextSize = (topCalBtn - circleBoundsRect.bottom) * 0.6f;
					degreeTextY = circleBoundsRect.bottom + largeDegreeTextSize * 1.2f;
				} else {
					degreeTextY = circleBoundsRect.bottom + (topCalBtn - circleBoundsRect.bottom) * 0.6f;
				}

				mfTextX = myCompass.myView.width * 0.75f;
				mfTextY = degreeTextY;
			} else {
				// In landscape the readout sits in the free space right of the dial, with the
				// field value one line (1.3 × text size) below it.
				degreeTextX = myCompass.myView.centerOfRightFreeSpaceInLandscape * 0.95f;
				degreeTextY = myCompass.myView.getHeight() * 0.4f;

				mfTextX =  myCompass.myView.centerOfRightFreeSpaceInLandscape * 0.95f;
				mfTextY = degreeTextY + largeDegreeTextSize*1.3f;
			}
		} else {
			// NO MAGFIELD
			if (SharedPref.IS_PORTRAIT){
				degreeTextX = circleBoundsRect.centerX();
				topCalBtn = myCompass.myView.myBtnCalibration.bounds.top;
				if (circleBoundsRect.bottom + largeDegreeTextSize * 1.5f > topCalBtn) {
					// Resize text in order to fit into space
					largeDegreeTextSize = (topCalBtn - circleBoundsRect.bottom) * 0.6f;
					degreeTextY = circleBoundsRect.bottom + largeDegreeTextSize * 1.2f;
				} else {
					degreeTextY = circleBoundsRect.bottom + (topCalBtn - circleBoundsRect.bottom) * 0.6f;
				}
			} else {
				degreeTextX = myCompass.myView.centerOfRightFreeSpaceInLandscape*0.95f;
				topCalBtn = myCompass.myView.myBtnCalibration.bounds.top;
				// Landscape without the field value: the heading is centred vertically in the
				// view.
				degreeTextY = myCompass.myView.getHeight() / 2;
			}
		}
		// The smaller sizes are derived after any shrink above, so they scale with it.
		smallDegreeTextSize = largeDegreeTextSize * 0.8f;

		largeMfTextSize = largeDegreeTextSize * 0.75f;
		smallMfTextSize = largeMfTextSize * 0.8f;


		// Places the ball from the activity's x/y tilt degrees, with a radius of half the level
		// width.
		ball.set(mainActivity.xDegree, mainActivity.yDegree, ballRadius, MyBall.IS_BALL);

	}

	private float ballRadius;

	/**
	 * HSVToColor takes hue in degrees. color2Full is hue COLOR_TWO at full saturation and value;
	 * color1_75 is hue COLOR at value 0.75. Raising doUpdateColors makes the next draw rebuild the
	 * tick bitmap with the new colours.
	 */
	public void updateColors(){

		color1 = mainActivity.color1;
		color2 = mainActivity.color2;
		color2Full = Color.HSVToColor(new float[]{ SharedPref.COLOR_TWO, 1, 1});
		color1_75 = Color.HSVToColor(new float[]{ SharedPref.COLOR, 1, 0.75f});

		doUpdateColors = true;
	}

	@Override
	public void draw(Canvas canvas) {

		// Angles are rounded to whole degrees, so the dial and text move in 1° steps.
		degXY = Stuff.round(zCompass.degXY, 0L);
		degZ = Stuff.round(zCompass.degZ, 0L);

		// cDiffDegree is refreshed only when calibrated; every step that draws it checks
		// IS_CALIBRATED as well.
		if (SharedPref.IS_CALIBRATED) {
			calcCalDiffDegree();
		}
		paint.setAntiAlias(true);

		// Recomputes the layout when myCompass.bounds changed size without a setBounds call, or
		// when the portrait readout would overlap the dial. Because setDimensions raises
		// setBoundsWasCalled, the bitmaps are rebuilt in this same frame.
		if (rectBmpBgDegreeLines.width() != cirRectBoundForBmp.width()
				|| (SharedPref.IS_PORTRAIT && degreeTextY < circleBoundsRect.bottom)
				){
			setDimensions();
		}

		// Draw background 1
		drawBackground1(canvas);

		if (SharedPref.IS_LEVEL_VIEW){
			// Draw bubble if level view
			drawLevelBallStuff(canvas);
		}
		// save/restore limits the dial rotation to the needle, centre dot and calibration wedge;
		// the fixed line and text drawn afterwards stay upright.
		canvas.save();

		// Do rotation of needle
		manageRotation(canvas);

		// Flat compass draws the needle; upright compass draws a small black-ringed dot in color1;
		// level view draws neither.
		if (!SharedPref.IS_LEVEL_VIEW && zCompass.deviceOrientationFlat){

			drawNeedle(canvas);
		} else if (!SharedPref.IS_LEVEL_VIEW){
			paint.setColor(0xff000000);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(circleCenterX, circleCenterY, circleRadius*0.04f, paint);
			paint.setColor(color1);
			canvas.drawCircle(circleCenterX, circleCenterY, circleRadius*0.036f, paint);
		}

		drawCalLine(canvas);

		canvas.restore();

		// Drawn after restore, so this line stays fixed on screen while the wedge turns with the
		// dial.
		drawCalLineFix(canvas);

		if (SharedPref.COMPASS_CAL_PORTRAIT>=0f && zCompass.deviceOrientationFlat && SharedPref.IS_CALIBRATED){
			drawCalDegreeText(canvas);
		}

		drawCompassDegreeText(canvas);

		// Draw background 2
		drawBackground2(canvas);

		drawUpArrow(canvas);

		// Both flags are cleared only after both background steps and the needle have read them.
		setBoundsWasCalled = false;
		doUpdateColors = false;
	}

	/**
	 * Draws a fixed line from the centre to the rim at -90°, which in canvas angles points
	 * straight up, marking the calibrated reference direction.
	 */
	public void drawCalLineFix(Canvas canvas){
		// Draw line marking calibrated north
		if (SharedPref.COMPASS_CAL_PORTRAIT>=0f && zCompass.deviceOrientationFlat && SharedPref.IS_CALIBRATED) {

			if (SharedPref.IS_PORTRAIT){
				angle1 = SharedPref.COMPASS_CAL_PORTRAIT-90;
			} else {
				angle1 = SharedPref.COMPASS_CAL_PORTRAIT;
			}
			angle2 = -90;

			paint.setColor(0xddffffff);
			drawCompassDegreeLine(canvas, angle2, 0, true);
		}
	}

	/**
	 * Runs on the rotated canvas. In portrait 90 is subtracted because canvas 0° points right, so
	 * a stored value of 0 maps to -90, which is up. Example: calibration 30, degZ 10 gives diff 20
	 * and angle1 -60; the wedge sweeps from -60 to -80.
	 */
	public void drawCalLine(Canvas canvas){

		// Draw arc and line marking difference between calibrated north and real north

		if (SharedPref.COMPASS_CAL_PORTRAIT>=0f && zCompass.deviceOrientationFlat && SharedPref.IS_CALIBRATED) {

			if (SharedPref.IS_PORTRAIT) {
				angle1 = SharedPref.COMPASS_CAL_PORTRAIT-90;
			} else {
				angle1 = SharedPref.COMPASS_CAL_PORTRAIT;
			}
			angle2 = angle1 - cDiffDegree;

			// Draw arc covering the difference
			paint.setColor(0x55000000);
			paint.setStyle(Paint.Style.FILL);
			// useCenter true closes the arc through the centre, giving a filled wedge rather than
			// a thin arc.
			canvas.drawArc(circleBoundsRect, angle1, -cDiffDegree, true, paint);

			paint.setColor(0xddffffff);
			drawCompassDegreeLine(canvas, angle1, 0, true);


		}
	}

	/**
	 * Rebuilds the tick bitmap when it is missing, when colours or bounds changed, or when the
	 * flat/upright state flipped outside level view, since the letters depend on that state. In
	 * level view a flip only updates the stored flag. The bitmap is then drawn with the same
	 * rotation as the needle.
	 */
	public void drawBackground1(Canvas canvas) {

		if (bmpBgDegreeLines==null && circleBoundsRect!=null){
			// create bmp bg degree lines
			createBmpBgDegreeLines();
		} else if (doUpdateColors || setBoundsWasCalled){
			// create bmp bg degree lines
			createBmpBgDegreeLines();
		} else if (oldDeviceOrientationFlat != zCompass.deviceOrientationFlat) {
			oldDeviceOrientationFlat = zCompass.deviceOrientationFlat;

			if (!SharedPref.IS_LEVEL_VIEW){
				// create bmp bg degree lines
				createBmpBgDegreeLines();
			}
		}

		if (bmpBgDegreeLines!=null && !bmpBgDegreeLines.isRecycled()){
			canvas.save();
			manageRotation(canvas);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setAlpha(255);
			// A null source rect scales the whole bitmap into the destination rect.
			canvas.drawBitmap(bmpBgDegreeLines, null, rectBmpBgDegreeLines, paint);
			paint.setFilterBitmap(false);
			canvas.restore();
			paint.setAntiAlias(true);
		}
	}

	/**
	 * The gradient bitmap does not depend on the colour fields, so only a missing bitmap or a
	 * bounds change rebuilds it. Two rings follow: a thin grey one and a thicker one in color2.
	 */
	public void drawBackground2(Canvas canvas) {

		if (bmpBgGradient==null && circleBoundsRect!=null){
			// create bmp bg gradient
			createBmpBgGradient();
		} else if (setBoundsWasCalled) {
			// create bmp bg gradient
			createBmpBgGradient();
		}

		if (bmpBgGradient!=null && !bmpBgGradient.isRecycled()){
			paint.setAntiAlias(true);
			paint.setAlpha(255);
			canvas.drawBitmap(bmpBgGradient, null, rectBmpBgGradient, paint);

			// Draw border
			paint.setColor(0xff555555);
			paint.setStyle(Paint.Style.STROKE);
			// createBmpBgGradient also reads this field to inset its oval, so a rebuild uses the
			// value this step last left here (0 before the first border draw).
			strokeWidthBorder = circleBoundsRect.width() * 0.007f;
			paint.setStrokeWidth(strokeWidthBorder);
			// A stroke is centred on its path, so the radius is pulled in by part of the stroke
			// width to keep the ring near the bitmap's edge.
			canvas.drawCircle(rectBmpBgGradient.centerX(), rectBmpBgGradient.centerY(), circleRadius - strokeWidthBorder * 0.4f, paint);

			paint.setColor(color2);
			paint.setStyle(Paint.Style.STROKE);
			strokeWidthBorder = circleBoundsRect.width() * 0.012f;
			paint.setStrokeWidth(strokeWidthBorder);
			canvas.drawCircle(rectBmpBgGradient.centerX(), rectBmpBgGradient.centerY(), circleRadius - strokeWidthBorder, paint);
			paint.setAntiAlias(true);
		}
	}

	/**
	 * Draws up arrow for current compass alignment
	 * @param canvas
	 */
	public void drawUpArrow(Canvas canvas) {
		// arrowDegree = degXY − 90, so a roll of 0 points the arrow straight up. The triangle has
		// its tip 0.02 × width inside the rim and its base corners at 0.85 × radius, 5° either
		// side.
		if (!zCompass.deviceOrientationFlat) {
			arrowDegree = degXY - 90;
			widthInDegree = 5;

			arrowPath.reset();
			arrowPath.moveTo(circleBoundsRect.centerX() + (circleRadius - circleBoundsRect.width() * 0.02f) * (float) Math.cos(arrowDegree * ZCompass.PI / 180),
					circleBoundsRect.centerY() + (circleRadius - circleBoundsRect.width() * 0.02f) * (float) Math.sin(arrowDegree * ZCompass.PI / 180));
			arrowPath.lineTo(circleBoundsRect.centerX() + circleRadius * 0.85f * (float) Math.cos((arrowDegree - widthInDegree) * ZCompass.PI / 180),
					circleBoundsRect.centerY() + circleRadius * 0.85f * (float) Math.sin((arrowDegree - widthInDegree) * ZCompass.PI / 180));
			arrowPath.lineTo(circleBoundsRect.centerX() + circleRadius * 0.85f * (float) Math.cos((arrowDegree + widthInDegree) * ZCompass.PI / 180),
					circleBoundsRect.centerY() + circleRadius * 0.85f * (float) Math.sin((arrowDegree + widthInDegree) * ZCompass.PI / 180));
			arrowPath.close();


			paint.setAlpha(150);

			paint.setStrokeWidth(circleBoundsRect.width() * 0.05f);
			paint.setColor(color1);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(arrowPath, paint);

			paint.setColor(0xff000000);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(circleBoundsRect.width() * 0.005f);
			canvas.drawPath(arrowPath, paint);
			paint.setAlpha(255);

		}
	}

	/**
	 * When upright, the roll degXY is applied first. Both orientations then turn the canvas by
	 * −degZ about the dial centre, so the dial counter-rotates against the heading.
	 */
	public void manageRotation(Canvas canvas) {
		if (!zCompass.deviceOrientationFlat) {
			canvas.rotate(degXY, circleCenterX, circleCenterY);
		}
		canvas.rotate(-degZ, circleCenterX, circleCenterY);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// UNKNOWN, since the drawable mixes opaque and translucent pixels.
		return PixelFormat.UNKNOWN;
	}

	private int cdRoundedDiffDegree;
	/**
	 * Rounding can give 360, e.g. 359.6 becomes 360, which is folded to 0. In landscape the sample
	 * text "333° NW" is measured against 90% of the space right of the dial. While it is too wide,
	 * all four text sizes shrink by 10% each frame, and the shrink persists until setDimensions
	 * resets them.
	 */
	public void drawCompassDegreeText(Canvas canvas) {

		if (SharedPref.BRIGHT_TWO > 100){
			paint.setColor(color2Full);
		} else {
			paint.setColor(color2);
		}
		paint.setStyle(Paint.Style.FILL);
		roundedDegree = (int) Stuff.round(degZ, 0L);
		if (roundedDegree >= 360) roundedDegree -= 360;

		text = "" + roundedDegree + txtDegree;
		paint.setTextSize(largeDegreeTextSize);
		if (!SharedPref.IS_PORTRAIT
			&& paint.measureText("333° NW") > (myCompass.myView.width
				- myCompass.myView.rightEndCompassInLandscape) * 0.9f){

			largeDegreeTextSize *= 0.9f;
			smallDegreeTextSize *= 0.9f;
			largeMfTextSize *= 0.9f;
			smallMfTextSize *= 0.9f;
			paint.setTextSize(largeDegreeTextSize);
		}

		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, degreeTextX, degreeTextY, paint);

		textWidth = paint.measureText(text);

		paint.setTextSize(smallDegreeTextSize);
		paint.setTextAlign(Paint.Align.LEFT);

		// 45°-wide sectors centred on multiples of 45. The final else covers degZ ≤ 22 and > 337
		// as N; for example, 100 falls in (67, 112] and shows the O resource.
		if (22 < degZ && degZ <= 67) {
			text = mainActivity.getString(R.string.NO);
		} else if (67 < degZ && degZ <= 112) {
			text = mainActivity.getString(R.string.O);
		} else if (112 < degZ && degZ <= 157) {
			text = mainActivity.getString(R.string.SO);
		} else if (157 < degZ && degZ <= 202) {
			text = mainActivity.getString(R.string.S);
		} else if (202 < degZ && degZ <= 247) {
			text = mainActivity.getString(R.string.SW);
		} else if (247 < degZ && degZ <= 292) {
			text = mainActivity.getString(R.string.W);
		} else if (292 < degZ && degZ <= 337) {
			text = mainActivity.getString(R.string.NW);
		} else {
			text = mainActivity.getString(R.string.N);
		}

		// The abbreviation is left-aligned to start at the right edge of the centred number, found
		// from half its measured width.
		canvas.drawText(" " + text, degreeTextX + textWidth / 2, degreeTextY, paint);


		if (mainActivity.isPayVersion && SharedPref.IS_WITH_MAGFIELD) {
			// Field strength is truncated, not rounded, before display.
			text = "" + (int) mainActivity.totalStrength;
			paint.setTextSize(largeMfTextSize);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, mfTextX, mfTextY, paint);

			textWidth = paint.measureText(text);

			paint.setTextSize(smallMfTextSize);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(" µT", mfTextX + (textWidth / 2), mfTextY, paint);
		}

		// Reloads color2 from the activity each frame, so a change there reaches the border on the
		// next frame.
		color2 = mainActivity.color2;
	}

	private float bgX;

	private float bgY;

	/**
	 * Recycles the old bitmap and unregisters it from ether.allMyBitmaps before making a new one,
	 * then registers the new one. It paints a grey disk 2 px inside the edge and draws four tick
	 * passes. Letters are added only in level view or when upright.
	 */
	public void createBmpBgDegreeLines() {
		if (bmpBgDegreeLines != null) {
			bmpBgDegreeLines.recycle();
			myCompass.myView.ether.allMyBitmaps.remove(bmpBgDegreeLines);
		}
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		// Both sides use the width, so the bitmap is square.
		bmpBgDegreeLines = Bitmap.createBitmap((int)cirRectBoundForBmp.width(), (int)cirRectBoundForBmp.width(), conf);
		if (bmpBgDegreeLines!=null){
			myCompass.myView.ether.allMyBitmaps.add(bmpBgDegreeLines);

		}

		Canvas canvas = new Canvas(bmpBgDegreeLines);
		paint.setAlpha(255);
		paint.setColor(0xffbbbbbb);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cirRectBoundForBmp.centerX(), cirRectBoundForBmp.centerY(), cirRectBoundForBmp.width()/2-2, paint);


		// Each tick runs from the given radius to the rim, e.g. 0.47 × width gives 0.03 × width
		// ticks every 2° and 0.41 gives 0.09 × width every 30°.
		drawBgDegreeLines(canvas, 2, circleBoundsRect.width()*0.003f, circleBoundsRect.width()*0.47f);
		drawBgDegreeLines(canvas, 10, circleBoundsRect.width()*0.004f, circleBoundsRect.width()*0.45f);
		drawBgDegreeLines(canvas, 30, circleBoundsRect.width()*0.006f, circleBoundsRect.width()*0.41f);
		drawBgDegreeLines(canvas, 90, circleBoundsRect.width()*0.015f, circleBoundsRect.width()*0.44f);

		// In level view or with upright device draw letters N, O, S, W
		if (SharedPref.IS_LEVEL_VIEW || !zCompass.deviceOrientationFlat) {
			// drawBgCompassText negates the angle, so 90 lands at the top, 180 on the left, 270 at
			// the bottom and 0 on the right.
			drawBgCompassText(canvas, mainActivity.getString(R.string.N), 90, compassTextDistance*0.9f, compassTextSize*1.7f, true);
			drawBgCompassText(canvas, mainActivity.getString(R.string.W), 180, compassTextDistance, compassTextSize, false);
			drawBgCompassText(canvas, mainActivity.getString(R.string.S), 270, compassTextDistance, compassTextSize, false);
			drawBgCompassText(canvas, mainActivity.getString(R.string.O), 0, compassTextDistance, compassTextSize, false);
		}
	}

	/**
	 * Same recycle, unregister, create and register order as the tick bitmap. The radial
	 * gradient's centre sits 0.15 × width left and 0.2 × width above the middle; both coordinates
	 * are taken from centerX, which equals the vertical middle of this square bitmap. It is
	 * painted at alpha 20 to give a faint sheen.
	 */
	public void createBmpBgGradient() {
		if (bmpBgGradient != null) {
			bmpBgGradient.recycle();
			myCompass.myView.ether.allMyBitmaps.remove(bmpBgGradient);
		}
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		bmpBgGradient = Bitmap.createBitmap((int)cirRectBoundForBmp.width(), (int)cirRectBoundForBmp.width(), conf);
		if (bmpBgGradient!=null){
			myCompass.myView.ether.allMyBitmaps.add(bmpBgGradient);
		}

		Canvas canvas = new Canvas(bmpBgGradient);
		gradient = new RadialGradient(
				cirRectBoundForBmp.centerX()-cirRectBoundForBmp.width()*0.15f, cirRectBoundForBmp.centerX()-cirRectBoundForBmp.width()*0.2f,
				cirRectBoundForBmp.width(), colorGrad1, colorGrad2,
				Shader.TileMode.CLAMP);

		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(20);
		paint.setShader(gradient);

		ovalRect = new RectF(cirRectBoundForBmp.left + strokeWidthBorder * 0.4f, cirRectBoundForBmp.top + strokeWidthBorder * 0.4f,
				cirRectBoundForBmp.right - strokeWidthBorder * 0.4f, cirRectBoundForBmp.bottom - strokeWidthBorder * 0.4f);

		canvas.drawOval(ovalRect, paint);

		paint.setAlpha(255);
		// The shader is removed so later steps sharing the paint do not paint with the gradient.
		paint.setShader(null);
	}

	/**
	 * The loop counter is the degreeBg field. Multiples of 90 are skipped unless deg is 90, so the
	 * four quarter ticks are drawn once, by the thickest pass.
	 */
	public void drawBgDegreeLines(Canvas canvas, float deg, float strWidth, float rad) {
		paint.setColor(0xff000000);

		paint.setStrokeWidth(strWidth);
		paint.setTextAlign(Paint.Align.CENTER);

		paint.setStyle(Paint.Style.FILL);

		// Draw degree lines
		for (degreeBg = 0; degreeBg < 360; degreeBg += deg) {

			if (degreeBg % 90 == 0 && deg != 90) {
				// quarter lines are only drawn by the 90 degree pass
			} else {
				// draw line
				drawCompassDegreeLine(canvas, degreeBg, rad, false);
			}
		}
	}

	/**
	 * The angle is negated, so positive angles run counter-clockwise on screen. Adding 0.4 × text
	 * size to Y lowers the baseline so the glyph sits roughly centred on the point.
	 */
	public void drawBgCompassText(Canvas canvas, String compassDegreeText, float angle, float rad, float textSize, boolean isBold) {

		bgRad = -angle * ZCompass.PI / 180;
		bgX = (float) (Math.cos(bgRad) * rad + cirRectBoundForBmp.centerX());
		bgY = (float) (Math.sin(bgRad) * rad + cirRectBoundForBmp.centerY()) + (textSize * 0.4f);

		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);

		canvas.save();
		// Each letter is turned about its own centre so its top faces the dial centre; the letter
		// at 270 (bottom) needs no turn.
		if (angle == 0f) {
			canvas.rotate(90, bgX, bgY - textSize / 2);
		} else if (angle == 90f) {
			canvas.rotate(180, bgX, bgY - textSize / 2);
		} else if (angle == 180f) {
			canvas.rotate(270, bgX, bgY - textSize / 2);
		}


		// Text border
		paint.setColor(0xff999999);
		paint.setStrokeWidth(textSize * 0.05f);
		paint.setStyle(Paint.Style.STROKE);
		// Three passes: a grey outline, a translucent black fill, and, for the bold letter, a
		// color2 fill on top.
		canvas.drawText(compassDegreeText, bgX, bgY, paint);

		// Fill text
		paint.setColor(0x99000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(compassDegreeText, bgX, bgY, paint);

		if (isBold) {
			// While colours are being rebuilt and BRIGHT > 150, the bold letter uses a darker
			// color2 (value 0.7). color2 is restored from the activity afterwards.
			if (doUpdateColors && SharedPref.BRIGHT > 150) {
				color2 = Color.HSVToColor(new float[]{SharedPref.COLOR_TWO, 1, 0.7f});
			}
			paint.setColor(color2);
			paint.setStyle(Paint.Style.FILL);

			canvas.drawText(compassDegreeText, bgX, bgY, paint);
			color2 = mainActivity.color2;
		}
		canvas.restore();
	}

	private float ccRad;
	/**
	 * Calibration lines use circleCenterX/Y (drawable coordinates); background ticks use width/2
	 * (bitmap coordinates). In both cases the line runs from rad out to the rim.
	 */
	public void drawCompassDegreeLine(Canvas canvas, float deg, float rad, boolean isCalibrationLine) {

		ccRad = deg * ZCompass.PI / 180;

		if (isCalibrationLine) {
			// Draw line from center

			cx1 = (float) (Math.cos(ccRad) * rad + circleCenterX);
			cy1 = (float) (Math.sin(ccRad) * rad + circleCenterY);
			cx2 = (float) (Math.cos(ccRad) * circleBoundsRect.width() / 2.0 + circleCenterX);
			cy2 = (float) (Math.sin(ccRad) * circleBoundsRect.width() / 2.0 + circleCenterY);
		} else {
			// Draw line from outside
			cx1 = (float) (Math.cos(ccRad) * rad + circleBoundsRect.width() / 2);
			cy1 = (float) (Math.sin(ccRad) * rad + circleBoundsRect.width() / 2);
			cx2 = (float) (Math.cos(ccRad) * circleBoundsRect.width() / 2.0 + circleBoundsRect.width() / 2);
			cy2 = (float) (Math.sin(ccRad) * circleBoundsRect.width() / 2.0 + circleBoundsRect.width() / 2);
		}
		canvas.drawLine(cx1, cy1, cx2, cy2, paint);
	}

	/**
	 * Signed difference in degrees between the calibrated value and the heading, wrapped into
	 * [−180, 180].
	 */
	private float cDiffDegree;

	/**
	 * The parent is reset to the dial circle before moveBall, so the ball moves inside the current
	 * circle. The target ring's radius is 1.05 × ball radius, and four lines join that ring to the
	 * dial rim.
	 */
	public void drawLevelBallStuff(Canvas canvas) {

		ball.parentBall.set(circleCenterX, circleCenterY, circleRadius, MyBall.IS_BALL);

		ball.moveBall();

		myCompass.drawBubble(canvas, paint, ball, false);

		paint.setColor(0xff444444);
		paint.setAlpha(200);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ball.radius * 0.1f);

		par = ball.parentBall;
		radiusAim = ball.radius * 1.05f;

		canvas.drawCircle(par.x, par.y, radiusAim, paint);

		// left
		canvas.drawLine(par.x - par.radius, par.y, par.x - radiusAim, par.y, paint);
		// right
		canvas.drawLine(par.x + par.radius, par.y, par.x + radiusAim, par.y, paint);
		// up
		canvas.drawLine(par.x, par.y - par.radius, par.x, par.y - radiusAim, paint);
		// down
		canvas.drawLine(par.x, par.y + par.radius, par.x, par.y + radiusAim, paint);

		paint.setAlpha(255);

	}


	/**
	 * baseUnit = width / 30. The kite's tail is 1 unit below the centre, its wings are ±4 units
	 * across at 6 units down, and its tip is 10 units up. It is rebuilt only when empty or when
	 * bounds changed. A miter limit of 7 keeps the tip's outline sharp.
	 */
	public void drawNeedle(Canvas canvas) {

		baseUnit = circleBoundsRect.width() / 30;

		if (path.isEmpty() || setBoundsWasCalled) {

			path.reset();
			path.moveTo(circleCenterX, circleCenterY + baseUnit);
			path.lineTo(circleCenterX + baseUnit * 4, circleCenterY + baseUnit * 6);
			path.lineTo(circleCenterX, circleCenterY - baseUnit * 10);
			path.lineTo(circleCenterX - baseUnit * 4, circleCenterY + baseUnit * 6);
			path.close();
		}

		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(circleBoundsRect.width() * 0.008f);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeMiter(7);

		canvas.drawPath(path, paint);

		paint.setColor(color1);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);

		// path2 covers only the right half of the kite; a faint black fill over it shades that
		// side.
		if (path2.isEmpty() || setBoundsWasCalled) {

			path2.reset();
			path2.moveTo(circleCenterX, circleCenterY + baseUnit);
			path2.lineTo(circleCenterX + baseUnit * 4, circleCenterY + baseUnit * 6);
			path2.lineTo(circleCenterX, circleCenterY - baseUnit * 10);
			path2.close();
		}

		paint.setColor(0x22000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path2, paint);
	}

	/**
	 * The value is placed 0.39 × width from the centre at angle diff − 90 on the unrotated canvas.
	 * For example, a diff of 20 gives −70°, just right of top. An outline pass is drawn first,
	 * then a fill pass in color1 or its darker variant.
	 */
	public void drawCalDegreeText(Canvas canvas) {

		if (SharedPref.IS_CALIBRATED && SharedPref.COMPASS_CAL_PORTRAIT>=0f) {

			cdDistance = circleBoundsRect.width() * 0.39f;
			cdRad = (float) ((cDiffDegree-90) / 180 * Math.PI);
			cdX = (float) Math.cos(cdRad) * cdDistance + circleCenterX;
			cdY = (float) Math.sin(cdRad) * cdDistance + circleCenterY;

			cdRoundedDiffDegree = (int)Stuff.round(cDiffDegree, 0L);

			paint.setColor(0x99000000);
			paint.setTextSize(circleBoundsRect.width() * 0.10f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(circleBoundsRect.width() * 0.007f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(cdRoundedDiffDegree + txtDegree, cdX, cdY, paint);

			if (SharedPref.BRIGHT > 150) {
				paint.setColor(color1_75);
			} else {
				paint.setColor(color1);
			}

			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(circleBoundsRect.width() * 0.10f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(cdRoundedDiffDegree + txtDegree, cdX, cdY, paint);
		}
	}

	/**
	 * In landscape 90 is added to the calibrated value before subtracting the heading. The result
	 * is wrapped into [−180, 180]. Example: calibration 350, degZ 10 gives 340, which wraps to
	 * −20.
	 */
	public void calcCalDiffDegree() {

		if (SharedPref.IS_PORTRAIT) {
			cDiffDegree = SharedPref.COMPASS_CAL_PORTRAIT - degZ;
		} else {
			cDiffDegree = SharedPref.COMPASS_CAL_PORTRAIT + 90 - degZ;
		}

		// Adjust degree
		if (cDiffDegree < -180) {
			cDiffDegree += 360;
		} else if (cDiffDegree > 180) {
			cDiffDegree -= 360;
		}

	}
}
