/*
 * Shows a resource image scaled to the drawable's bounds as a background. The scaled bitmap is
 * rebuilt each time bounds are set, or lazily on the first draw once the bounds have a width.
 */
package galmelio.compasslevellib.mydrawables;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import galmelio.compasslevellib.MainActivity;
import galmelio.compasslevellib.R;

public class BgDrawable extends Drawable {
    private MainActivity main;
    private Paint paint = new Paint();

    public Bitmap bmpSourceBg;
    public Bitmap bmpBg;

    @Override
    public void setBounds(Rect r) {
        super.setBounds(r);
        createBmp();
    }

    public void createBmp() {
        bmpSourceBg = BitmapFactory.decodeResource(MainActivity.INSTANCE.getResources(), R.drawable.b_new_2);
        // createScaledBitmap may return the source itself when the size already matches, so the
        // source is recycled only when a separate copy was made.
        bmpBg = Bitmap.createScaledBitmap(bmpSourceBg, getBounds().width(), getBounds().height(), false);
        main.myView.ether.allMyBitmaps.add(bmpBg);

        if (!bmpBg.equals(bmpSourceBg)){
            bmpSourceBg.recycle();
        }
    }

    public BgDrawable(MainActivity main) {
        this.main = main;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(main.color2);
        paint.setStyle(Paint.Style.FILL);

        if (bmpBg == null && getBounds().width() > 0) {
            createBmp();
        }
        // The bitmap is drawn at the canvas origin, not at the bounds' left and top, and is
        // skipped once recycled.
        if (bmpBg != null && !bmpBg.isRecycled()) {
            canvas.drawBitmap(bmpBg, 0, 0, paint);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
