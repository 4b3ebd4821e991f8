/*
 * Draws one tube of a bubble level, either horizontal or vertical, as an Android Drawable.
 * setBounds sizes the tube and places the ball, and it must run before draw, because draw uses the
 * bounds, radius and border rectangle it sets. Each frame, draw paints the following layers in
 * order: a translucent background, the moving bubble (through MyLevel), a cached gradient bitmap,
 * the centre marks, a black outer border, a state-coloured border, and the angle text at the ball.
 * The static helpers turn the MyBall angles into rounded degrees and test them against
 * SharedPref.RANGE_FB. Those helpers share the static xx and yy with every instance.
 */
package galmelio.compasslevellib.mydrawables;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;

import galmelio.compasslevellib.MainActivity;
import galmelio.compasslevellib.MyBall;
import galmelio.compasslevellib.SharedPref;
import galmelio.compasslevellib.mybaseobjects.MyLevel;
import galmelio.handy.stuff.Stuff;

public class LevelDrawable extends Drawable{



	/**
	 * Static scratch values shared by all instances and overwritten on every
	 * calcXandYofBallsForText call.
	 */
	private static double xx, yy;

	private float startX, stopX, startY, stopY, radius, lineWidth , textSize ;
	private float ballX, ballY, roundRectAngle, startXLeftLine, startXRightLine, startYTopLine, startYBottomLine ;
	/**
	 * rectBoundsForBitmap has the same size as the bounds but starts at 0,0, so the gradient
	 * bitmap can be drawn in its own coordinates.
	 */
	private RectF rectBounds = new RectF(), rectBoundsForBitmap = new RectF(), borderBorder = new RectF() ;
	private Paint paint = new Paint();
	private int colorGrad1 = Color.WHITE,  colorGrad2 = Color.BLACK ;
	private int color1, color1_1_20, color1Full, color2 ;
	private LinearGradient grad ;
	private Bitmap bmpLevelGradient;

	private double x, y ;
	private String textHor, textVert ;
	private String txtDegree = "°" ;

	protected MyBall ball = new MyBall();
	protected boolean isHorizontal ;
	private MyLevel myLevel ;

	/**
	 * Dash pattern of 6 px on and 4 px off, used for the custom-range lines.
	 */
	private DashPathEffect dashPathEffect = new DashPathEffect(new float [] {6.0f, 4.0f}, 0) ;




	/**
	 * Calls updateColors, so MainActivity.INSTANCE must already exist when an instance is built.
	 */
	public LevelDrawable(MyLevel myLevel, boolean isHorizontal) {
		super();
		this.myLevel = myLevel ;
		this.isHorizontal = isHorizontal ;

		this.paint.setAntiAlias(true) ;
		this.paint.setDither(true) ;

		updateColors() ;
	}




	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);

		this.rectBounds.set(left, top, right, bottom);
		this.rectBoundsForBitmap.set(0, 0, getBounds().width(), getBounds().height());

		// The radius is half the short side, so a full rounded rectangle ends in semicircles. For
		// example, a horizontal tube of 400x80 gets a radius of 40.
		radius = isHorizontal ? (rectBounds.height() / 2f) : (rectBounds.width() / 2f) ;
		roundRectAngle = this.radius ;

		if (isHorizontal) this.ball.set(rectBounds.centerX(), rectBounds.centerY(), radius, MyBall.IN_HORIZONTAL) ;
		else this.ball.set(rectBounds.centerX(), rectBounds.centerY(), radius, MyBall.IN_VERTICAL) ;
		this.ball.parentRect = rectBounds ;

		// The outer border lies just outside rectBounds, with the width that draw() gives it.
		this.lineWidth = this.radius * 0.05f ;
		// The stroke is centred on its path, so moving the path out by half the width makes the
		// inner edge of the stroke meet rectBounds. With a radius of 40, the width is 2 and the
		// offset is 1.
		borderBorder.set(rectBounds.left - this.lineWidth / 2f, rectBounds.top - this.lineWidth / 2f, 
				rectBounds.right + this.lineWidth / 2f, rectBounds.bottom + this.lineWidth / 2f);

	}


	


	public void updateColors() {
		color1Full = MainActivity.INSTANCE.color1Full ;
		// Hue comes from SharedPref.COLOR, with full saturation and value 0.2, which gives a dark
		// shade of the theme hue.
		color1_1_20 = Color.HSVToColor(new float []{SharedPref.COLOR, 1, 0.2f}) ;
		color1 = MainActivity.INSTANCE.color1 ;
		color2 = MainActivity.INSTANCE.color2 ;

	}
	


	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		// Returns 0, the value of PixelFormat.UNKNOWN.
		return 0 ;
	}


	@Override
	public void draw(Canvas canvas) {

		// Each call recomputes both angles, so x and y come from two separate readings.
		x = calcXandYofBallsForText() [0] ;
		y = calcXandYofBallsForText() [1] ;

		//background of bg
		paint.setColor(0x77cccccc) ;
		paint.setStyle(Style.FILL) ;
		canvas.drawRoundRect(rectBounds, roundRectAngle, roundRectAngle, paint) ;

		//ball
		paint.setColor(this.color1);
		// The ball's parent rectangle is set again before moveBall, so the ball always moves
		// within the current bounds.
		ball.parentRect = rectBounds ;
		ball.moveBall() ;
		myLevel.drawBubble(canvas, paint, ball, false) ;
		
		//creating bitmap of gradient
		drawGradient(canvas);



		//lines in center of marks
		drawRectCenterLines(canvas);
		
		//border border
		this.lineWidth = this.radius * 0.05f ;
		// lineWidth is reset here because drawRectCenterLines overwrote it with a width based on
		// the ball radius.
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(Color.BLACK);

		canvas.drawRoundRect(borderBorder, roundRectAngle, roundRectAngle, paint) ;



		//border
		paint.setColor(this.color1_1_20);
		paint.setStrokeWidth(lineWidth);

		//change color if level in range
		if (isHorizontal && SharedPref.IS_INDICATION_VISUALLY) {
			if ((checkIfXisLevelled())) {
				paint.setColor(color1);
				paint.setStrokeWidth(lineWidth * 1.7f) ;
			} else paint.setColor(color2) ;

		} else if (!isHorizontal && SharedPref.IS_INDICATION_VISUALLY) {
			if ((checkIfYisLevelled())) {
				paint.setColor(color1);
				paint.setStrokeWidth(lineWidth * 1.7f) ;
			} else paint.setColor(color2) ;
		} 
		else paint.setColor(color2);
		
		canvas.drawRoundRect(rectBounds, roundRectAngle, roundRectAngle, paint) ;

		//draw text x y degrees
		drawText(canvas) ;

	}


	

	
	public void drawGradient(Canvas canvas) {
		// The bitmap is built lazily, only once setBounds has given a non-zero radius. After that
		// it is reused, and a recycled bitmap is skipped rather than rebuilt, because the field
		// stays non-null.
		if (bmpLevelGradient == null && radius != 0) {
			createBmpLevelGradient();
		} 
		if (bmpLevelGradient != null && !bmpLevelGradient.isRecycled()){
			// The bitmap has the same size as the bounds, so drawing it into rectBounds only
			// places it at the bounds origin.
			canvas.drawBitmap(bmpLevelGradient, null, rectBounds, this.paint);
		} 
	}
	
	
	public void createBmpLevelGradient () {

		// No bitmap is made while either this drawable or the owning level has zero width, so
		// drawGradient tries again on a later frame.
		if (rectBoundsForBitmap.width() > 0 && myLevel.bounds.width() > 0) {

			Config conf = Config.ARGB_8888;
			this.bmpLevelGradient = Bitmap.createBitmap((int) rectBoundsForBitmap.width(), (int) rectBoundsForBitmap.height(), conf);
			// The bitmap is registered in the view's shared bitmap list.
			if (this.bmpLevelGradient != null) myLevel.myView.ether.allMyBitmaps.add(bmpLevelGradient) ;
			
			Canvas canvas = new Canvas(bmpLevelGradient);
			
			
			paint.setDither(false) ;

			//creating gradient
			if (grad == null) {
				// For a horizontal tube of height 100, the gradient runs from white at y=40 up to
				// black at y=-15. MIRROR tiling reflects it below y=40, so the tube reads light in
				// the middle and darker toward the edges.
				if (isHorizontal) {
					grad = new LinearGradient(rectBoundsForBitmap.left , rectBoundsForBitmap.centerY() - rectBoundsForBitmap.height() * 0.1f,
							rectBoundsForBitmap.left , rectBoundsForBitmap.top - rectBoundsForBitmap.height() * 0.15f,
							colorGrad1, colorGrad2, TileMode.MIRROR );

				} else {
					grad = new LinearGradient(rectBoundsForBitmap.centerX() - rectBoundsForBitmap.width() * 0.1f, rectBoundsForBitmap.top ,
							rectBoundsForBitmap.left - rectBoundsForBitmap.width() * 0.15f, rectBoundsForBitmap.top ,
							colorGrad1, colorGrad2, TileMode.MIRROR );

				}
			}


			//drawing basic background gradient
			paint.setStyle(Paint.Style.FILL);
			// Alpha 30 is applied together with the shader, so the gradient is only a faint
			// overlay. Alpha and shader are reset afterwards because the paint is shared with the
			// other drawing steps.
			paint.setAlpha(30);
			paint.setShader(grad);
			canvas.drawRoundRect(rectBoundsForBitmap, roundRectAngle, roundRectAngle, paint) ;
			paint.setAlpha(255);
			paint.setShader(null);


			paint.setDither(true) ;
		}

	}
	
	public void drawRectCenterLines (Canvas canvas) {
		// This overwrites the shared lineWidth field, and draw later sets it back for the border.
		this.lineWidth = ball.radius * 0.1f ;
		paint.setColor(0xFFcccccc) ;
		paint.setAlpha(200);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(lineWidth);
		
		if (isHorizontal){
			// With no tolerance range, the marks turn white only while the angle reads exactly
			// zero.
			if(SharedPref.IS_INDICATION_VISUALLY && SharedPref.RANGE_FB == 0 && (checkIfXisLevelled())) {
				paint.setColor(0xFFFFFFFF) ;
			}

			
			
			// The two marks sit at ball.radius plus half a line width either side of the centre.
			// With left at 0, a width of 400 and a ball radius of 20, the line width is 2 and the
			// marks fall at 179 and 221.
			startXLeftLine = this.rectBounds.left +  this.rectBounds.width() /2 - ball.radius - lineWidth / 2f;
			startXRightLine = ball.parentRect.left + this.rectBounds.width() /2 + ball.radius + lineWidth / 2f;
			startY = ball.parentRect.top;
			stopY = ball.parentRect.bottom;
			canvas.drawLine(startXLeftLine, startY, startXLeftLine, stopY, paint);
			canvas.drawLine(startXRightLine, startY, startXRightLine, stopY, paint);

			if (MainActivity.INSTANCE.isPayVersion && SharedPref.IS_INDICATION_VISUALLY) {
				if (SharedPref.IS_CUSTOM_RANGE_FB && SharedPref.RANGE_FB != 0) {

					// The dashed tolerance marks are pushed outward by RANGE_FB, scaled through
					// MyBall.calcAccFactor over the tube's span.
					startXLeftLine -= SharedPref.RANGE_FB * MyBall.calcAccFactor(rectBounds.left, rectBounds.right) ;
					startXRightLine += SharedPref.RANGE_FB * MyBall.calcAccFactor(rectBounds.left, rectBounds.right) ;

					if (checkIfXisLevelled()) {
						paint.setColor(color1Full);
					}
					paint.setPathEffect(dashPathEffect);
					canvas.drawLine(startXLeftLine, startY, startXLeftLine, stopY, paint);
					canvas.drawLine(startXRightLine, startY, startXRightLine, stopY, paint);
					paint.setPathEffect(null);
				}

			}

		} else {

			// This is the vertical counterpart of the horizontal case, using rows instead of
			// columns and the y angle.
			if(SharedPref.IS_INDICATION_VISUALLY && SharedPref.RANGE_FB == 0 && (checkIfYisLevelled())) {
				paint.setColor(0xFFFFFFFF) ;
			}

			startX = ball.parentRect.left ;
			stopX = ball.parentRect.right;
			
			startYTopLine = ball.parentRect.top + this.rectBounds.height() / 2 - ball.radius - lineWidth / 2f;
			startYBottomLine = ball.parentRect.top + this.rectBounds.height() / 2 + ball.radius + lineWidth / 2f;
			canvas.drawLine(startX, startYTopLine, stopX, startYTopLine, paint);
			canvas.drawLine(startX, startYBottomLine, stopX, startYBottomLine, paint);

			if (MainActivity.INSTANCE.isPayVersion && SharedPref.IS_INDICATION_VISUALLY) {
				if (SharedPref.IS_CUSTOM_RANGE_FB && SharedPref.RANGE_FB != 0) {

					startYTopLine -= SharedPref.RANGE_FB * MyBall.calcAccFactor(rectBounds.top, rectBounds.bottom) ;
					startYBottomLine += SharedPref.RANGE_FB * MyBall.calcAccFactor(rectBounds.top, rectBounds.bottom) ;

					if (checkIfYisLevelled()) {
						paint.setColor(color1Full);
					}

					paint.setPathEffect(dashPathEffect);
					canvas.drawLine(startX, startYTopLine, stopX, startYTopLine, paint);
					canvas.drawLine(startX, startYBottomLine, stopX, startYBottomLine, paint);
					paint.setPathEffect(null);
				}

			}

		}
		paint.setAlpha(255);

	}

	
	public void drawText (Canvas canvas) {
		
		// The text height follows the ball radius, so the label fits inside the bubble.
		textSize = ball.radius ;

		if (SharedPref.IS_WITH_DECIMAL) {
			// x and y were already rounded by calcXandYofBallsForText. The integer cast only drops
			// the ".0" when decimals are off.
			this.textHor = x + txtDegree ;
			this.textVert = y + txtDegree ;
		} else {
			this.textHor = (int)x + txtDegree ;
			this.textVert = (int)y + txtDegree ;
		}

		
		this.ballX = Stuff.round(ball.x, 2) ;
		this.ballY = Stuff.round(ball.y, 2)  ;
		
		paint.setTextSize(textSize);
		paint.setStrokeWidth(textSize * 0.15f) ;
		paint.setColor(0xFF444444);
		paint.setTextAlign(Align.CENTER);
		
		// A dark stroke pass is followed by a white fill pass of the same string, which gives
		// outlined white text. Adding textSize/2 to the baseline roughly centres the text
		// vertically on the ball.
		paint.setStyle(Style.STROKE) ;
		//draw text x if horizontal
		if (isHorizontal) {
			
			canvas.drawText(textHor, ballX, ballY + textSize / 2, paint);
		} 
		else canvas.drawText(textVert, ballX, ballY + textSize / 2, paint);
		
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL) ;
		if (isHorizontal) {
			
			canvas.drawText(textHor, ballX, ballY + textSize / 2, paint);
		} 
		else canvas.drawText(textVert, ballX, ballY + textSize / 2, paint);
	}
	

	

	
	/**
	 * Rounds to one decimal, or to a whole number when decimals are off. y is returned negated.
	 */
	public static double[] calcXandYofBallsForText () {
		if (SharedPref.IS_WITH_DECIMAL) xx = Stuff.round((double) MyBall.calcXdegree(), 1) ;
		else xx = (int) Stuff.round(MyBall.calcXdegree(), 0) ;
		
		if (SharedPref.IS_WITH_DECIMAL) yy = Stuff.round((double) MyBall.calcYdegree(), 1) ;
		else yy = (int) Stuff.round(MyBall.calcYdegree(), 0) ;

		return new double [] {xx, -yy} ;
	}

	
	public static boolean checkIfXisLevelled () {

		// The check passes when the angle lies within plus or minus RANGE_FB, bounds included. For
		// example, with RANGE_FB at 2, x=-2 and x=1.5 pass and x=2.1 fails.
		return (calcXandYofBallsForText() [0] >= SharedPref.RANGE_FB * -1) && (calcXandYofBallsForText()[0] <= SharedPref.RANGE_FB) ;
	}
	

	public static boolean checkIfYisLevelled () {

		// This applies the same inclusive range test to the negated y angle.
		return (calcXandYofBallsForText() [1] >= SharedPref.RANGE_FB * -1) && (calcXandYofBallsForText()[1] <= SharedPref.RANGE_FB) ;
	}

}
