/*
 * A rectangular button whose look is delegated to a ButtonDrawable built at construction. The
 * bounds overloads position it and also lay out up to two bitmap icons inset inside it. Icons are
 * decoded from resources and added to the view's shared bitmap list. A click listener is only
 * stored here, in the inherited field.
 */
package galmelio.compasslevellib.mybaseobjects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import galmelio.compasslevellib.MainActivity;
import galmelio.compasslevellib.MyView;
import galmelio.compasslevellib.mydrawables.ButtonDrawable;

public class MyButton extends MyBaseObject {

    public ButtonDrawable drawable;
    public BitmapDrawable icon;
    public BitmapDrawable icon2;
    public boolean useIcon2 = false;
    private int iconDist;

    /**
     * The no-argument form does nothing; buttons are sized through setBounds(RectF) or the
     * four-float overload instead.
     */
    @Override
    public void setBounds() {

    }

    public MyButton(MyView myView, boolean isCalibrateButton) {
        super(myView);
        drawable = new ButtonDrawable(this, isCalibrateButton);
    }

    public void setBounds(RectF b) {
        setBounds(b.left, b.top, b.right, b.bottom);
    }

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);

        // The inset is 10% of the width and is used on all four sides, so a 200x80 button gives a
        // 20 pixel margin and a 160x40 icon.
        iconDist = (int) (bounds.width() * 0.1f);

        // The float bounds are truncated to ints for the drawable, which ButtonDrawable reads back
        // through getBounds when fitting text.
        drawable.setBounds(new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        if (icon != null) {
            icon.setBounds((int) bounds.left + iconDist, (int) bounds.top + iconDist, (int) bounds.right - iconDist, (int) bounds.bottom - iconDist);
        }
        if (icon2 != null) {
            icon2.setBounds((int) bounds.left + iconDist, (int) bounds.top + iconDist, (int) bounds.right - iconDist, (int) bounds.bottom - iconDist);
        }
    }

    public void setText(String btnText) {
        drawable.btnText = btnText;
    }

    public void setIcon(int iconResId) {
        Bitmap bm = BitmapFactory.decodeResource(MainActivity.INSTANCE.getResources(), iconResId);
        icon = new BitmapDrawable(MainActivity.INSTANCE.getResources(), bm);
        // The decoded bitmap is also kept in the view's shared bitmap list.
        MainActivity.INSTANCE.myView.ether.allMyBitmaps.add(bm);
        // Called before any setBounds, iconDist is still 0 and bounds is empty, so the icon gets
        // an empty rectangle until the next setBounds call re-insets it.
        if (bounds != null) {
            icon.setBounds((int) bounds.left + iconDist, (int) bounds.top + iconDist, (int) bounds.right - iconDist, (int) bounds.bottom - iconDist);
        }
    }

    public void setIcon2(int icon2ResId) {
        Bitmap bm = BitmapFactory.decodeResource(MainActivity.INSTANCE.getResources(), icon2ResId);
        icon2 = new BitmapDrawable(MainActivity.INSTANCE.getResources(), bm);
        MainActivity.INSTANCE.myView.ether.allMyBitmaps.add(bm);
        if (bounds != null) {
            icon2.setBounds((int) bounds.left + iconDist, (int) bounds.top + iconDist, (int) bounds.right - iconDist, (int) bounds.bottom - iconDist);
        }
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

    public static abstract class OnClickListener {
        public abstract void onClick();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
