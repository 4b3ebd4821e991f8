/*
 * Lays out one bubble level, horizontal or vertical, as a levelLength by levelWidth strip whose
 * place depends on screen orientation, and draws it through a LevelDrawable given the same
 * rectangle.
 */
package galmelio.compasslevellib.mybaseobjects;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import galmelio.compasslevellib.MyView;
import galmelio.compasslevellib.SharedPref;
import galmelio.compasslevellib.mydrawables.LevelDrawable;

public class MyLevel extends MyBaseObject {

    private LevelDrawable drawable;
    private boolean isHorizontal;
    private RectF b = new RectF();

    public MyLevel(MyView myView, boolean isHorizontal) {
        super(myView);
        this.isHorizontal = isHorizontal;
        drawable = new LevelDrawable(this, isHorizontal);
    }

    @Override
    public void setBounds() {
        // With levelSpace 10, levelWidth 60 and levelLength 300, portrait gives the horizontal
        // strip (10, 10, 310, 70) above the compass and the vertical strip (320, 80, 380, 380) to
        // its right; landscape gives (80, 10, 380, 70) above it and (10, 80, 70, 380) to its left.
        if (SharedPref.IS_PORTRAIT) {
            if (isHorizontal) {
                b.set(myView.levelSpace, myView.levelSpace, myView.levelSpace + myView.levelLength, myView.levelSpace + myView.levelWidth);
            } else {
                b.set(myView.levelSpace * 2 + myView.levelLength, myView.levelSpace * 2 + myView.levelWidth,
                        myView.levelSpace * 2 + myView.levelLength + myView.levelWidth, myView.levelSpace * 2 + myView.levelWidth + myView.levelLength);
            }
        } else {
            if (isHorizontal) {
                b.set(myView.levelSpace * 2 + myView.levelWidth, myView.levelSpace,
                        myView.levelSpace * 2 + myView.levelWidth + myView.levelLength, myView.levelSpace + myView.levelWidth);
            } else {
                b.set(myView.levelSpace, myView.levelSpace * 2 + myView.levelWidth,
                        myView.levelSpace + myView.levelWidth, myView.levelSpace * 2 + myView.levelWidth + myView.levelLength);
            }
        }
        // bounds now refers to the same RectF as b, so each later setBounds call updates it in
        // place rather than replacing it.
        bounds = b;
        drawable.setBounds(new Rect((int) b.left, (int) b.top, (int) b.right, (int) b.bottom));
    }

    @Override
    public void updateColors() {
        if (drawable != null) {
            drawable.updateColors();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }
}
