package com.obrovo.auto.background.changer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image fitted into the view through its own matrix, which can then be scaled between
 * minScale and maxScale times that fit and panned. origWidth and origHeight are the fitted size,
 * saveScale the zoom on top of it. MainActivity's background is one: TopImageView moves it. The
 * crop screen's view builds on it.
 */
public class ZoomImageView extends AppCompatImageView {

    Matrix matrix = new Matrix();
    int viewWidth, viewHeight;
    float origWidth, origHeight;
    float saveScale = 1f;
    float minScale = 1f;
    float maxScale = 5f;
    private final float[] m = new float[9];

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fitScreen();
    }

    /**
     * A drawable of another size is fitted anew; one of the same size (a blurred or edited copy)
     * keeps the current zoom. The super constructor may get here before matrix exists.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        super.setImageDrawable(drawable);
        if (matrix != null && (old == null || drawable == null
                || old.getIntrinsicWidth() != drawable.getIntrinsicWidth()
                || old.getIntrinsicHeight() != drawable.getIntrinsicHeight()))
            fitScreen();
    }

    /** Fits the whole image into the view, centred, and drops any zoom. */
    void fitScreen() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth == 0 || viewHeight == 0)
            return;
        float scale = Math.min((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
        origWidth = scale * d.getIntrinsicWidth();
        origHeight = scale * d.getIntrinsicHeight();
        saveScale = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
        setImageMatrix(matrix);
    }

    /** Scales by factor around (focusX, focusY), keeping saveScale within its bounds. */
    void zoom(float factor, float focusX, float focusY) {
        float origScale = saveScale;
        saveScale = Math.max(minScale, Math.min(maxScale, saveScale * factor));
        factor = saveScale / origScale;
        matrix.postScale(factor, factor, focusX, focusY);
        fixTrans();
        setImageMatrix(matrix);
    }

    /**
     * Pulls the image back so that, on each axis, it covers the view when it is larger than the
     * view and stays inside it when it is smaller.
     */
    void fixTrans() {
        matrix.getValues(m);
        float fixTransX = getFixTrans(m[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float fixTransY = getFixTrans(m[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    static float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans = Math.min(0, viewSize - contentSize);
        float maxTrans = Math.max(0, viewSize - contentSize);
        if (trans < minTrans)
            return minTrans - trans;
        if (trans > maxTrans)
            return maxTrans - trans;
        return 0;
    }
}
