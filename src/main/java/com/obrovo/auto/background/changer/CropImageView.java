package com.obrovo.auto.background.changer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The crop screen's image. In crop mode a finger traces the outline of the subject: path on
 * screen, realPath in bitmap coordinates, with its bounds in xMin..yMax. In edit mode a finger
 * paints strokes into cropped through realCanvas: draw brings the photo back from source, wipe
 * clears. Pinching zooms while enableZoom is set. While a finger is down, previewTray shows a
 * magnified view around it.
 */
public class CropImageView extends ZoomImageView {

    Bitmap source, cropped, undoBitmap, fakeCircle;
    Canvas realCanvas;
    Path path = new Path();
    Path realPath = new Path();
    PointF startCrop;
    float xMin, xMax, yMin, yMax;
    boolean crop, edit, draw, enableZoom;
    int featherValue;
    // The brush seek bar's starting progress.
    int brushSize = 40;
    ArrayList<MyPath> allPath = new ArrayList<>();
    ArrayList<MyPath> vector = new ArrayList<>();
    MyPath myPath;
    Paint circlePaint;
    DisplayMetrics metrics;
    ImageView prView, fakePointer;
    RelativeLayout previewTray;

    private Paint outlinePaint;
    private ScaleGestureDetector scaleDetector;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        metrics = context.getResources().getDisplayMetrics();
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.argb(136, 255, 87, 34));
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * metrics.density);
        outlinePaint.setColor(Color.RED);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Starts over on a newly loaded source: no outline, no strokes, fitted to the view. */
    void init(Context context) {
        realPath = new Path();
        allPath.clear();
        vector.clear();
        startCrop = null;
        edit = false;
        enableZoom = false;
        fitScreen();
    }

    /** Keeps the just-cropped bitmap as the base that undo replays the remaining strokes on. */
    void initUndo() {
        undoBitmap = cropped.copy(Bitmap.Config.ARGB_8888, true);
        vector.clear();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        myPath = new MyPath(new Path(), paint);
        updateBrush();
    }

    /** Drops the last stroke: cropped is rebuilt from undoBitmap and the strokes before it. */
    void undo() {
        if (vector.isEmpty())
            return;
        allPath.remove(vector.remove(vector.size() - 1));
        realCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        realCanvas.drawBitmap(undoBitmap, 0, 0, null);
        for (MyPath x : vector)
            realCanvas.drawPath(x.path, x.paint);
        invalidate();
    }

    /** Draw paints the photo back through a shader of source; wipe clears. */
    void changeShader() {
        if (draw) {
            myPath.paint.setXfermode(null);
            myPath.paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            myPath.paint.setShader(null);
            myPath.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    }

    /** A stroke is brushSize wide on screen, whatever the zoom. */
    void updateBrush() {
        if (myPath == null)
            return;
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        myPath.paint.setStrokeWidth(brushSize / values[Matrix.MSCALE_X]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null)
            return true;
        if (enableZoom) {
            scaleDetector.onTouchEvent(event);
            if (event.getPointerCount() > 1)
                return true;
        }
        float x = event.getX(), y = event.getY();
        float[] p = {x, y};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(p);
        float bx = Math.max(0, Math.min(source.getWidth(), p[0]));
        float by = Math.max(0, Math.min(source.getHeight(), p[1]));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                previewTray.setVisibility(View.VISIBLE);
                prView.setImageDrawable(getDrawable());
                if (crop && startCrop == null) {
                    startCrop = new PointF(x, y);
                    path.moveTo(x, y);
                    realPath.moveTo(bx, by);
                    xMin = xMax = bx;
                    yMin = yMax = by;
                } else if (crop) {
                    traceTo(x, y, bx, by);
                } else if (edit) {
                    updateBrush();
                    myPath.path.moveTo(bx, by);
                    myPath.path.lineTo(bx, by);
                    realCanvas.drawPath(myPath.path, myPath.paint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (crop) {
                    traceTo(x, y, bx, by);
                } else if (edit) {
                    myPath.path.lineTo(bx, by);
                    realCanvas.drawPath(myPath.path, myPath.paint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                previewTray.setVisibility(View.INVISIBLE);
                if (edit && !myPath.path.isEmpty()) {
                    vector.add(myPath);
                    allPath.add(myPath);
                    myPath = new MyPath(new Path(), new Paint(myPath.paint));
                }
                break;
        }
        if (previewTray.getVisibility() == View.VISIBLE) {
            // Twice the view's magnification, centred on the finger; the tray keeps out of its way.
            Matrix zoom = new Matrix(getImageMatrix());
            zoom.postScale(2, 2, x, y);
            zoom.postTranslate(prView.getWidth() / 2f - x, prView.getHeight() / 2f - y);
            prView.setImageMatrix(zoom);
            previewTray.setX(x < getWidth() / 2f ? getWidth() - previewTray.getWidth() : 0);
        }
        invalidate();
        return true;
    }

    private void traceTo(float x, float y, float bx, float by) {
        path.lineTo(x, y);
        realPath.lineTo(bx, by);
        xMin = Math.min(xMin, bx);
        xMax = Math.max(xMax, bx);
        yMin = Math.min(yMin, by);
        yMax = Math.max(yMax, by);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, outlinePaint);
    }
}
