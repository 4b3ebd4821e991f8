/*
 * A SurfaceView whose daemon thread runs from startDrawing until stopDrawing interrupts it. The
 * thread wakes every sleepTimeForDraw ms, 20 by default. While the surface exists, it locks the
 * holder's canvas and runs onDraw when drawOnce or a surface callback asked for a frame, or on
 * every wake with doAlwaysDraw. Volatile flags carry these requests across threads.
 */
package galmelio.mylibsurfaceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Small working replacement for the maker's surface-view framework (not in this repository): a
 * SurfaceView whose drawing thread draws a frame whenever one was asked for, or always, while the
 * surface exists.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public final SurfaceViewThread surfaceViewThread = new SurfaceViewThread();

    private volatile boolean hasSurface;
    private volatile boolean drawRequested;
    private volatile boolean doAlwaysDraw;
    private boolean doDrawFPS;
    private long lastFrameTime;
    private final Paint fpsPaint = new Paint();

    public MySurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
        fpsPaint.setColor(Color.WHITE);
        fpsPaint.setTextSize(30);
    }

    public void drawOnce() {
        drawRequested = true;
    }

    public void setDoAlwaysDraw(boolean doAlwaysDraw) {
        this.doAlwaysDraw = doAlwaysDraw;
    }

    public void setDoDrawFPS(boolean doDrawFPS) {
        this.doDrawFPS = doDrawFPS;
    }

    public void startDrawing() {
        surfaceViewThread.start();
    }

    public void stopDrawing() {
        surfaceViewThread.stop();
    }

    /** Shows the frame rate when asked to; subclasses draw their content and call this last. */
    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        if (doDrawFPS && lastFrameTime != 0) {
            canvas.drawText((int) (1e9 / (now - lastFrameTime)) + " fps", 10, 40, fpsPaint);
        }
        lastFrameTime = now;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        drawRequested = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawRequested = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void drawFrame() {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            try {
                onDraw(canvas);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /** Runs the frames: one whenever drawOnce asked for it, or every one with doAlwaysDraw. */
    public class SurfaceViewThread implements Runnable {
        private volatile int sleepTimeForDraw = 20;
        private Thread thread;

        public void setSleepTimeForDraw(int ms) {
            sleepTimeForDraw = ms;
        }

        synchronized void start() {
            if (thread == null) {
                thread = new Thread(this, "surfaceViewThread");
                thread.setDaemon(true);
                thread.start();
            }
        }

        synchronized void stop() {
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                if (hasSurface && (drawRequested || doAlwaysDraw)) {
                    drawRequested = false;
                    drawFrame();
                }
                try {
                    Thread.sleep(sleepTimeForDraw);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
