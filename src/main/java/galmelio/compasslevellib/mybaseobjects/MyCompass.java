/*
 * Places the compass as a square of side levelLength and hands the result to a CompMainDrawable
 * whose alpha and color filter hooks are no-ops.
 */
package galmelio.compasslevellib.mybaseobjects;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;

import galmelio.compasslevellib.MyView;
import galmelio.compasslevellib.SharedPref;
import galmelio.compasslevellib.mydrawables.CompMainDrawable;

public class MyCompass extends MyBaseObject {

    public CompMainDrawable drawable = new CompMainDrawable(this) {
        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public void setAlpha(int a) {
        }

        @Override
        public void setColorFilter(ColorFilter c) {
        }
    };

    public MyCompass(MyView myView) {
        super(myView);
    }

    @Override
    public void setBounds() {
        // Portrait puts the square under the horizontal level at x = levelSpace; landscape also
        // shifts it right past the vertical level. With levelSpace 10, levelWidth 60 and
        // levelLength 300, portrait gives (10, 80, 310, 380) and landscape (80, 80, 380, 380).
        if (SharedPref.IS_PORTRAIT) {
            bounds.set(myView.levelSpace, myView.levelSpace * 2 + myView.levelWidth,
                    myView.levelSpace + myView.levelLength, myView.levelSpace * 2 + myView.levelWidth + myView.levelLength);
        } else {
            bounds.set(myView.levelSpace * 2 + myView.levelWidth, myView.levelSpace * 2 + myView.levelWidth,
                    myView.levelSpace * 2 + myView.levelWidth + myView.levelLength, myView.levelSpace * 2 + myView.levelWidth + myView.levelLength);
        }
        // The drawable gets integer bounds truncated from the float rectangle.
        drawable.setBounds(new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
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
