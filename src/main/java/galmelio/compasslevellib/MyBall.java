/*
 * Places a bubble from the tilt angles read from MainActivity.INSTANCE (xDegree, yDegree). After
 * set(), each moveBall() call moves the bubble in one of three ways by its type: inside a parent
 * circle, along a horizontal strip or along a vertical strip. In every mode the bubble stays
 * inside its parent.
 */
package galmelio.compasslevellib;

import android.graphics.RectF;

public class MyBall {

    public static int IS_BALL = 0;
    public static int IN_HORIZONTAL = 1;
    public static int IN_VERTICAL = 2;
    public float x;
    public float y;
    public float radius;
    public int type;// see the public constants: IS_BALL, IN_HORIZONTAL or IN_VERTICAL
    public MyBall parentBall;
    public RectF parentRect;

    public void set(float x, float y, float radius, int type) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.type = type;

    }

    /**
     * A type matching none of the three constants leaves x and y unchanged.
     */
    public void moveBall() {
        if (type == IS_BALL) {
            moveBallInParentBall();
        } else if (type == IN_HORIZONTAL) {
            moveBallInHorizontal();
        } else if (type == IN_VERTICAL) {
            moveBallInVertical();
        }
    }

    float accFactor;
    float accX;
    float dx;
    float accY;
    float dy;
    float maxDistanceFromCenter;
    float distFromCenter;
    float ratio;

    public void moveBallInParentBall() {

        // Without a parent circle the ball keeps its previous position.
        if (parentBall == null) {
            return;
        }

        // determine the accFactor: a tilt of 70 degrees moves the ball by the full radius
        accFactor = parentBall.radius / 70.0f;

        accX = calcXdegree();
        x = parentBall.x + accX * accFactor;
        dx = x - parentBall.x;

        accY = calcYdegree();
        y = parentBall.y + accY * accFactor;
        dy = y - parentBall.y;

        // Clamping example: parent radius 100, ball radius 10 gives max 90; dx=120, dy=0 gives
        // dist 120 and ratio 0.75, so x ends at the parent centre plus 90, keeping the direction
        // of the offset.
        maxDistanceFromCenter = parentBall.radius - radius;
        distFromCenter = (float) Math.sqrt((float) Math.pow(dx, 2) + (float) Math.pow(dy, 2));

        if (distFromCenter > maxDistanceFromCenter) {

            // the ratio of the max dist to the actual dist
            ratio = maxDistanceFromCenter / distFromCenter;

            x = parentBall.x + ratio * dx;
            y = parentBall.y + ratio * dy;
        }

    }

    private float accFactorHor;
    private float rectCenterHor;
    private float accXHor;
    private float newXHor;

    /**
     * parentRect must be set before this is called; only x changes, y stays as set.
     */
    public void moveBallInHorizontal() {

        accFactorHor = calcAccFactor(parentRect.left, parentRect.right);
        rectCenterHor = (parentRect.right - parentRect.left) / 2.0f + parentRect.left;
        accXHor = calcXdegree();

        newXHor = rectCenterHor + accXHor * accFactorHor;

        // The clamp keeps the ball's whole edge inside the strip, not just its centre.
        if (newXHor < parentRect.left + radius) {
            newXHor = parentRect.left + radius;
        } else if (newXHor > parentRect.right - radius) {
            newXHor = parentRect.right - radius;
        }

        x = newXHor;

    }

    private float accFactorVert;
    private float rectCenterVert;
    private float accYVert;
    private float newYVert;

    /**
     * Same as the horizontal case on the y axis, so only y changes.
     */
    public void moveBallInVertical() {

        accFactorVert = calcAccFactor(parentRect.top, parentRect.bottom);
        rectCenterVert = (parentRect.bottom - parentRect.top) / 2.0f + parentRect.top;
        accYVert = calcYdegree();

        newYVert = rectCenterVert + accYVert * accFactorVert;

        if (newYVert < parentRect.top + radius) {
            newYVert = parentRect.top + radius;
        } else if (newYVert > parentRect.bottom - radius) {
            newYVert = parentRect.bottom - radius;
        }

        y = newYVert;

    }

    /**
     * Example: a strip 280 wide gives 140 / 70 = 2 pixels per degree of tilt.
     */
    public static float calcAccFactor(float borderLeft, float borderRight) {

        return (borderRight - borderLeft) / 2.0f / 70.0f; // a tilt of 70 degrees reaches the border from the center
    }

    /**
     * A static scratch value, shared by every ball.
     */
    private static float xCalc;

    public static float calcXdegree() {

        xCalc = MainActivity.INSTANCE.xDegree;

        // Angles past ±90 are folded back toward zero: 120 becomes 60 and -120 becomes -60.
        if (xCalc > 90) {
            xCalc = 180 - xCalc;
        } else if (xCalc < -90) {
            xCalc = -180 - xCalc;
        }

        return xCalc;

    }

    private static float yCalc;

    public static float calcYdegree() {

        // The y tilt is negated before the same folding as x.
        yCalc = -1 * MainActivity.INSTANCE.yDegree;

        if (yCalc > 90) {
            yCalc = 180 - yCalc;
        } else if (yCalc < -90) {
            yCalc = -180 - yCalc;
        }

        return yCalc;

    }


}
