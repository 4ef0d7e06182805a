package com.obrovo.auto.background.changer;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One brush stroke on the cut-out, in bitmap coordinates, with the paint it was drawn with: a
 * source shader for draw, a CLEAR transfer mode for wipe.
 */
public class MyPath {

    Path path;
    Paint paint;

    public MyPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
