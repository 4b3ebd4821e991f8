/*
 * Holds the drawable objects and turns touch events either into presses of objects or into a color
 * swipe. draw computes each object's bounds on first use and then paints the objects in list
 * order. A press fires an object's click listener only when it is released over that same object.
 * Touching anything that is not a MyButton starts a swipe: horizontal drag sets hue and vertical
 * drag sets brightness in SharedPref, for the main or the second color as myView.changeMainColor
 * chooses. Colors are refreshed through MainActivity.INSTANCE.
 */
package galmelio.compasslevellib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import galmelio.compasslevellib.mybaseobjects.MyBaseObject;
import galmelio.compasslevellib.mybaseobjects.MyButton;

import java.util.ArrayList;

public class Ether {
    public ArrayList<MyBaseObject> allMyBaseObjects = new ArrayList<>();
    public ArrayList<Bitmap> allMyBitmaps = new ArrayList<>();
    public MyView myView;

    private boolean doSwiping;
    private float dx, dy;
    private MyBaseObject pressedBaseObject;
    private int color, bright, swipeStartColor, swipeStartBright;
    private float swipeStartX, swipeStartY;

    // CONSTRUCTOR
    public Ether(MyView myView) {
        this.myView = myView;
    }


    public void draw(Canvas canvas) {
        for (int i = 0; i < allMyBaseObjects.size(); i++) {
            // Bounds are created on first draw, so getButtonByXY ignores objects that have not
            // been drawn yet.
            if (allMyBaseObjects.get(i).bounds == null)
                allMyBaseObjects.get(i).setBounds();

            allMyBaseObjects.get(i).draw(canvas);
        }
    }


    public boolean onTouchHandler(MotionEvent event) {
        if (doSwiping) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Drag distance is divided by 3, so three pixels make one step. Example: start
                // color 350, dragging 90 px right gives dx 30 and color 380, which wraps to 20.
                dx = (event.getX() - swipeStartX) / 3;
                dy = (event.getY() - swipeStartY) / 3;

                color = swipeStartColor + (int) dx;
                if (color > 360) {
                    color -= 360;
                } else if (color < 0) {
                    color += 360;
                }

                bright = swipeStartBright + (int) dy;
                // Brightness is clamped to 0..200 rather than wrapped: starting at 180 and
                // dragging 90 px down gives 210, stored as 200.
                if (bright > 200) {
                    bright = 200;
                } else if (bright < 0) {
                    bright = 0;
                }

                if (myView.changeMainColor) {
                    SharedPref.COLOR = color;
                } else {
                    SharedPref.COLOR_TWO = color;
                }

                if (myView.changeMainColor) {
                    SharedPref.BRIGHT = bright;
                } else {
                    SharedPref.BRIGHT_TWO = bright;
                }

                MainActivity.INSTANCE.updateColors();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The swipe ends on release. Any other action during a swipe falls through and
                // returns false.
                doSwiping = false;
                MainActivity.INSTANCE.updateColors();
                return true;
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                MyBaseObject mbo = getButtonByXY(event.getX(), event.getY());

                if (mbo != null) {
                    pressedBaseObject = mbo;
                    mbo.isPressed = true;
                }

                // This also holds when nothing was hit (mbo is null), so touching empty space
                // starts a swipe. A hit object that is not a button is both pressed and swiped.
                if (!(mbo instanceof MyButton)) {
                    doSwiping = true;
                    swipeStartX = event.getX();
                    swipeStartY = event.getY();
                    swipeStartColor = myView.changeMainColor ? SharedPref.COLOR : SharedPref.COLOR_TWO;
                    swipeStartBright = myView.changeMainColor ? SharedPref.BRIGHT : SharedPref.BRIGHT_TWO;
                }

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (pressedBaseObject != null) {
                    // The pressed flag follows the finger in and out of the object's bounds.
                    if (pressedBaseObject.bounds.contains(event.getX(), event.getY())) {
                        pressedBaseObject.isPressed = true;
                    } else {
                        pressedBaseObject.isPressed = false;
                    }
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (pressedBaseObject != null) {
                    if (pressedBaseObject.onClickListener != null) {
                        // The click fires only when the release lands on the same object, judged
                        // by the first hit in list order.
                        if (pressedBaseObject.equals(getButtonByXY(event.getX(), event.getY()))) {
                            pressedBaseObject.onClickListener.onClick();
                        }
                    }
                    pressedBaseObject.isPressed = false;
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the first object in list order whose bounds contain the point, skipping objects
     * without bounds, or null if none matches.
     */
    protected MyBaseObject getButtonByXY(float x, float y) {
        MyBaseObject bo;
        for (int i = 0; i < allMyBaseObjects.size(); i++) {
            bo = allMyBaseObjects.get(i);
            if (bo.bounds != null) {
                if (bo.bounds.contains(x, y)) {
                    return bo;
                }
            }
        }
        return null;
    }

}
