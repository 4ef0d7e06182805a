package com.obrovo.auto.background.changer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of the brush, shown while the brush seek bar is dragged: a circle of radius circleRad
 * drawn with paint at the centre of the view.
 */
public class BrushImageView extends View {

    float circleRad;
    Paint paint;

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint != null)
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, circleRad, paint);
    }
}
