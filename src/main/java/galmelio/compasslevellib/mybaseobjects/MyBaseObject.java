/*
 * Base for the on-screen pieces that keep a view reference and a bounds rectangle; subclasses
 * place themselves in setBounds, refresh colors in updateColors and paint in draw, and drawBubble
 * paints a level's ball with a radial shade.
 */
package galmelio.compasslevellib.mybaseobjects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import galmelio.compasslevellib.MainActivity;
import galmelio.compasslevellib.MyBall;
import galmelio.compasslevellib.MyView;
import galmelio.handy.stuff.Stuff;

public abstract class MyBaseObject {

    public MyView myView;
    public RectF bounds = new RectF();
    private RadialGradient gradient;
    private float ballX;
    private float ballY;
    private float strokeWidth;
    public boolean doUpdateColors;
    public boolean isPressed;

    public MyButton.OnClickListener onClickListener;

    public abstract void setBounds();

    public abstract void updateColors();

    public abstract void draw(Canvas canvas);

    public MyBaseObject(MyView myView) {
        this.myView = myView;
    }

    public void drawBubble(Canvas canvas, Paint paint, MyBall ball, boolean noAlpha) {
        // Nothing is drawn while the ball's x is exactly 0.
        if (ball.x != 0) {
            ballX = Stuff.round(ball.x, 2);
            ballY = Stuff.round(ball.y, 2);

            // For radius 50 the stroke is 1.5, so the circle radius is 48.5; the highlight centre
            // sits 10 left of and 12.5 above the ball centre and fades over 35 pixels from
            // translucent white to color1.
            strokeWidth = (ball.radius * 0.03f);

            gradient = new RadialGradient(
                    ballX - ball.radius / 5f,
                    ballY - ball.radius / 4f, ball.radius * 0.7f,
                    0x33FFFFFF, MainActivity.INSTANCE.color1, Shader.TileMode.CLAMP
            );
            paint.setStyle(Paint.Style.FILL);
            paint.setDither(true);
            paint.setShader(gradient);
            if (noAlpha)
                paint.setAlpha(150);
            else
                paint.setAlpha(200);
            canvas.drawCircle(ballX, ballY, ball.radius - strokeWidth, paint);

            // Shader and full alpha are restored because the caller's paint is reused for later
            // drawing.
            paint.setShader(null);
            paint.setAlpha(255);
        }
    }
}
