/*
 * Paints a MyButton from the button's own state: a background (a two-part dark gradient for the
 * calibrate button, a faint fill otherwise), a border that reflects pressed state, the icon, and
 * centred text shrunk to fit. The color button shows a digit chosen from the view's
 * changeMainColor flag instead of its own text. The accent color is cached and only changes when
 * updateColors runs.
 */
package galmelio.compasslevellib.mydrawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import galmelio.compasslevellib.MainActivity;
import galmelio.compasslevellib.SharedPref;
import galmelio.compasslevellib.mybaseobjects.MyButton;

public class ButtonDrawable extends Drawable {

    private MyButton myButton;
    private Paint paint = new Paint();
    private float textSize;
    private boolean isCalButton, isSpecialText;
    public String btnText;
    private int mainColor;
    private float textX, textY;
    private LinearGradient lgCalBtn;
    private float distCalBtn;

    public ButtonDrawable(MyButton b, boolean isCalibrateButton) {
        this.myButton = b;

        paint.setAntiAlias(true);
        paint.setDither(true);

        isCalButton = isCalibrateButton;

        updateColors();
    }

    public void updateColors() {
        // A brightness above 100 selects a pure hue from COLOR_TWO at full saturation and value;
        // otherwise the activity's color2 is used as is.
        if (SharedPref.BRIGHT_TWO > 100) {
            mainColor = Color.HSVToColor(new float[]{SharedPref.COLOR_TWO, 1, 1});
        } else {
            mainColor = MainActivity.INSTANCE.color2;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);

        if (isCalButton) {
            // The top 45% of the calibrate button gets a gradient and the rest solid black; a 100
            // pixel tall button gets a 45 pixel gradient band.
            distCalBtn = myButton.bounds.height() * 0.45f;

            paint.setColor(0xDD555555);
            lgCalBtn = new LinearGradient(myButton.bounds.left, myButton.bounds.top, myButton.bounds.left, myButton.bounds.top + distCalBtn,
                    0xAA555555, 0xDD000000, Shader.TileMode.CLAMP);
            paint.setShader(lgCalBtn);
            canvas.drawRect(myButton.bounds.left, myButton.bounds.top, myButton.bounds.right, myButton.bounds.top + distCalBtn, paint);
            paint.setShader(null);

            paint.setColor(0xDD000000);
            canvas.drawRect(myButton.bounds.left, myButton.bounds.top + distCalBtn, myButton.bounds.right, myButton.bounds.bottom, paint);
        } else {
            paint.setColor(0x33000000);
            canvas.drawRect(myButton.bounds, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeWidth(myButton.bounds.width() * 0.02f);

        // Pressed normal buttons use the accent, pressed calibrate buttons a thinner white line,
        // idle calibrate buttons the accent, and idle normal buttons a faint dark edge.
        if (myButton.isPressed) {
            paint.setColor(mainColor);
            if (isCalButton) {
                paint.setColor(0xFFFFFFFF);
                paint.setStrokeWidth(myButton.bounds.width() * 0.01f);
            }
        } else {
            if (isCalButton) {
                paint.setColor(mainColor);
            } else {
                paint.setColor(0x44000000);
            }
        }

        canvas.drawRect(myButton.bounds, paint);

        if (myButton.useIcon2 && myButton.icon2 != null) {
            myButton.icon2.draw(canvas);
        } else if (myButton.icon != null) {
            myButton.icon.draw(canvas);
        }

        if (btnText != null || myButton.equals(myButton.myView.myBtnColor)) {
            if (!isSpecialText) {
                // Size is the smaller of 17% of width and 40% of height, and the baseline drops a
                // third of that below centre; a 200x60 button gives min(34, 24) = 24 and a
                // baseline 8 below centre. A position from setSpecialTextPosition skips this.
                textSize = Math.min(myButton.bounds.width() * 0.17f, myButton.bounds.height() * 0.4f);
                textX = (myButton.bounds.centerX());
                textY = (myButton.bounds.centerY() + textSize / 3);
            }

            if (isCalButton) {
                if (myButton.isPressed) {
                    paint.setColor(0xFFFFFFFF);
                } else {
                    paint.setColor(mainColor);
                }
            } else {
                paint.setColor(0xFFFFFFFF);
            }

            paint.setTextSize(textSize);
            if (myButton.equals(myButton.myView.myBtnColor)) {
                // This assignment gives the color button its text, so btnText is set before
                // measureText below even when none was given.
                btnText = (myButton.myView.changeMainColor) ? "1" : "2";
                paint.setTextSize(textSize * 0.8f);
                if (myButton.isPressed) {
                    paint.setColor(mainColor);
                }
            }

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);

            // shrink the text a few times until it fits the button width
            int z = 0;
            // Each pass cuts the size by 10%, at most five times (to about 59%), against 90% of
            // the drawable's integer bounds.
            while (z < 5 && paint.measureText(btnText) > getBounds().width() * 0.9f) {
                textSize *= 0.9f;
                paint.setTextSize(textSize);
                z++;
            }

            canvas.drawText(btnText, textX, textY, paint);
        }
        // The tint is set after the icon was drawn, so a press shows on the icon from the next
        // draw on.
        if (myButton.icon != null) {
            if (myButton.isPressed) {
                myButton.icon.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
            } else {
                myButton.icon.setColorFilter(null);
            }
        }
    }

    /**
     * Fixes text position and size; afterwards draw no longer recomputes them from the bounds.
     */
    public void setSpecialTextPosition(float x, float y, float size) {
        isSpecialText = true;
        this.textX = x;
        this.textY = y;
        this.textSize = size;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
