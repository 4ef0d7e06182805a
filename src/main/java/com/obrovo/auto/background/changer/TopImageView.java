/*
 * An image view for the foreground layer of an editor. It draws CropActivity's cropped bitmap with
 * its own scale, rotation and offset, and routes gestures either to itself or to MainActivity's
 * background view. When MainActivity.fg is set, drags move tx/ty, pinches change saveScale and
 * rotations change mRotationDegree; otherwise drags and pinches edit imageViewBg's matrix and
 * saveScale. onMeasure centers the pivot MainActivity.fx/fy once. saveImage flattens the blurred
 * background and the foreground into a PNG in the app folder and has the media scanner index it.
 */
package com.obrovo.auto.background.changer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.obrovo.auto.background.changer.gesture.RotateGestureDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TopImageView extends AppCompatImageView {

    /**
     * last is the previous touch point for per-move deltas; start is the down point used to tell a
     * tap from a drag.
     */
    PointF last = new PointF();
    ScaleGestureDetector mScaleDetector;
    RotateGestureDetector mRotateDetector;
    /**
     * Accumulated degrees, applied around MainActivity.fx/fy in onDraw; the detector's deltas are
     * subtracted.
     */
    float mRotationDegree = 0.f;

    Context context;

    protected float origWidth, origHeight;

    float maxScale = 5;
    /**
     * Clamp range for the foreground's saveScale in onScale; setMaxZoom changes the upper bound.
     */
    float minScale = 0.3f;

    int oldMeasuredWidth, oldMeasuredHeight;

    // We can be in one of these states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * CLICK also serves as the tap threshold on ACTION_UP: a release under 3 px from the down
     * point on both axes counts as a click.
     */
    static final int CLICK = 3;
    int mode = NONE;
    /**
     * Guards onMeasure so size and centering are taken only once; later measures keep the user's
     * drag offset.
     */
    boolean onMeasureCalled = false;

    // Remember some things for zooming
    float saveScale = 1f;
    /**
     * These multiply saveScale in onDraw and stay as set in this class; MainActivity sets them
     * from the crop screen's matrix.
     */
    float scaleX = 1f;
    float scaleY = 1f;



    PointF start = new PointF();


    int viewWidth, viewHeight;


    // Paint used for drawing the foreground
    Paint paint;

    public TopImageView(Context context) {
        super(context);
        sharedConstructing(context);
    }

    public TopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        sharedConstructing(context);
    }

    // Current path of the image
    String currentPath;

    //Image save path is stored here by concating
    // it with the application name , we have stored the
    // application name in string.
    String imageSavePath;

    float[] mNext;

    void initFg() {
        // Centers content of size origWidth x origHeight, e.g. a 1080-wide view and 800-wide
        // content give tx 140.
        tx = (viewWidth - origWidth) / 2;
        ty = (viewHeight - origHeight) / 2;
        invalidate();
    }


    private void sharedConstructing(Context context) {
        super.setClickable(true);
        this.context = context;
        //we find the storage path using  Environment.getExternalStorageDirectory()
        imageSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getResources().getString(R.string.app_name);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        mScaleDetector = new ScaleGestureDetector(context, new TopImageView.ScaleListener());
        mRotateDetector = new RotateGestureDetector(context, new TopImageView.RotateListener());
        mNext = new float[9];

        // Creates the save folder up front so it exists before saveImage writes into it.
        File appSavePath = new File(imageSavePath);
        if (!appSavePath.exists()) {
            appSavePath.mkdirs();
        }
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The scale detector sees every event, but the rotation detector only sees them in
                // foreground mode, so the background cannot be rotated.
                mScaleDetector.onTouchEvent(event);
                if(MainActivity.fg)
                    mRotateDetector.onTouchEvent(event);
                PointF curr = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(curr);
                        start.set(last);
                        mode = DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A second finger ends the drag for the rest of the gesture; only a new
                        // ACTION_DOWN sets DRAG again, so the image does not jump after a pinch.
                        if (mode == DRAG && event.getPointerCount() == 1) {
                            float deltaX = curr.x - last.x;
                            float deltaY = curr.y - last.y;
                            if(MainActivity.fg){
                                tx += deltaX;
                                ty += deltaY;
                            }
                            else{
                                // getFixDragTrans zeroes an axis on which the scaled background
                                // fits its view, e.g. origWidth 500 at saveScale 1.5 is 750, which
                                // fits a 1080 view, so horizontal drags are dropped; fixTrans then
                                // adjusts the matrix.
                                MainActivity.imageViewBg.matrix.postTranslate(getFixDragTrans(deltaX, MainActivity.imageViewBg.viewWidth, MainActivity.imageViewBg.origWidth * MainActivity.imageViewBg.saveScale), getFixDragTrans(deltaY, MainActivity.imageViewBg.viewHeight, MainActivity.imageViewBg.origHeight * MainActivity.imageViewBg.saveScale));
                                MainActivity.imageViewBg.fixTrans();
                            }
                            // Updating last on each move makes every delta relative to the
                            // previous event rather than to the down point.
                            last.set(curr.x, curr.y);
                        } else {
                            mode = NONE;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        int xDiff = (int) Math.abs(curr.x - start.x);
                        int yDiff = (int) Math.abs(curr.y - start.y);
                        // Example: down at (100,100) and up at (102,101) gives diffs 2 and 1, both
                        // under 3, so it is a click.
                        if (xDiff < CLICK && yDiff < CLICK)
                            performClick();
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                }

                // The background matrix is pushed after every event, whichever layer changed.
                MainActivity.imageViewBg.setImageMatrix(MainActivity.imageViewBg.matrix);

                invalidate();
                return true;
            }
        });
    }

    /**
     * This function saves the image to file directory,
     * and launches a media scanner client in order
     * to make our gallery aware of new image saved to
     * gallery. It is also the one responsible in creating
     * the empty image.
     */
    void saveImage(){




            // The millisecond timestamp keeps file names distinct between saves.
            currentPath = imageSavePath + "/bgchanger" + System.currentTimeMillis() + ".png";

            File imageFile = new File(currentPath);


            // The output takes this view's size; before layout, a width or height of 0 makes
            // createBitmap throw.
            Bitmap b = Bitmap.createBitmap(getWidth(),
                    getHeight(), Bitmap.Config.ARGB_8888);

            b.setHasAlpha(true);
            Canvas c = new Canvas(b);
            // With no background, the fully transparent paint changes nothing, so the PNG keeps
            // alpha around the foreground.
            if(MainActivity.mSelectedbackground == null) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setDither(true);
                p.setAlpha(0);
                c.drawPaint(p);
            }
            else {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setDither(true);
                // The background is blurred again at save time using progress / 4 (progress 40
                // gives 10) and drawn with its own matrix, so pan and zoom match the screen.
                c.drawBitmap(MainActivity.blurBitmap(MainActivity.seekBarBg.getProgress() / 4f,context), MainActivity.imageViewBg.matrix, p);
            }


             // The foreground goes on top with that view's image matrix; its drawable must be a
             // BitmapDrawable or the cast fails.
             c.drawBitmap(((BitmapDrawable) MainActivity.imageViewFg.getDrawable()).getBitmap(),
                   MainActivity.imageViewFg.getImageMatrix(), paint);


        FileOutputStream out = null;
        try {
             out = new FileOutputStream(imageFile);
            // choose another format if PNG doesn't suit you
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write deletes the partial file, so the exists check below skips scanning.
            imageFile.delete();
        } finally {
            // recycle in finally frees the pixels on both success and failure; b must not be
            // touched afterwards.
            b.recycle();
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



                //we test our image file is saved or not with this condition
                if (imageFile.exists()) {

                    //This is the client that will provide a callback
                    // after scanning our file system

                    MyMediaConnectorClient client = new
                            MyMediaConnectorClient(currentPath);

                    MediaScannerConnection scanner = new
                            MediaScannerConnection(context, client);

                    // The client is handed the scanner before connect() so it already holds it
                    // when connection callbacks arrive.
                    client.setScanner(scanner);

                    scanner.connect();


        }


    }



    /**
     * Only the foreground clamp in onScale reads this; the background uses its own view's
     * maxScale.
     */
    public void setMaxZoom(float x) {
        maxScale = x;
    }

    // Scale the foreground or the background image on pinch
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Leaving DRAG sends later moves in this gesture to the else branch, so the image is
            // not panned during the pinch.
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if(MainActivity.fg){
                // Example: 4.5 times a factor of 1.2 is 5.4, which is clamped to 5.
                saveScale *= scaleFactor;
                if (saveScale > maxScale) {
                    saveScale = maxScale;


               } else if (saveScale < minScale) {
                    saveScale = minScale;


              }
            }
            else {
                // origScale lets a clamped factor be recomputed: at 2.8 with max 3 and factor 1.2,
                // saveScale becomes 3 and the matrix gets 3/2.8 ≈ 1.071, keeping the two in step.
                float origScale = MainActivity.imageViewBg.saveScale;
                MainActivity.imageViewBg.saveScale *= scaleFactor;
                if (MainActivity.imageViewBg.saveScale > MainActivity.imageViewBg.maxScale) {
                    MainActivity.imageViewBg.saveScale = MainActivity.imageViewBg.maxScale;
                    scaleFactor = MainActivity.imageViewBg.maxScale / origScale;
                } else if (MainActivity.imageViewBg.saveScale < MainActivity.imageViewBg.minScale) {
                    MainActivity.imageViewBg.saveScale = MainActivity.imageViewBg.minScale;
                    scaleFactor = MainActivity.imageViewBg.minScale / origScale;
                }
                // While the scaled background is no larger than its view on either axis, it scales
                // about the view center; otherwise it scales about the pinch focus.
                if (MainActivity.imageViewBg.origWidth * MainActivity.imageViewBg.saveScale <= MainActivity.imageViewBg.viewWidth
                        || MainActivity.imageViewBg.origHeight * MainActivity.imageViewBg.saveScale <= MainActivity.imageViewBg.viewHeight)
                    MainActivity.imageViewBg.matrix.postScale(scaleFactor, scaleFactor, MainActivity.imageViewBg.viewWidth / 2, MainActivity.imageViewBg.viewHeight / 2);
                else
                    MainActivity.imageViewBg.matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                MainActivity.imageViewBg.fixTrans();


            }
            return true;
        }
    }

    // Rotate the main canvas
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegree -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    // Change the translation after zoom
    float getFixTrans(float trans, float viewSize, float contentSize) {
        // Returns the shift that brings trans back into [-contentSize, viewSize], e.g. trans -1200
        // with content 1000 gives +200; a value already in range gives 0.
        float minTrans = -contentSize;
        float maxTrans = viewSize;

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    float tx = 0, ty = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new bitmap of the view's size is built on each draw: the cropped image is scaled by
        // saveScale*scaleX/Y about fx/fy, rotated about the same point, then moved by tx/ty.
        Bitmap b = Bitmap.createBitmap(getWidth(),
                getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Matrix mat = new Matrix();
        mat.setScale(saveScale * scaleX, saveScale * scaleY, MainActivity.fx, MainActivity.fy);
        mat.postRotate(mRotationDegree, MainActivity.fx, MainActivity.fy);
        mat.postTranslate(tx, ty);

        // Until finalCropped is set nothing is drawn into b; once it is set, b becomes this view's
        // image, which redraws the view so super.onDraw shows it.
        if(CropActivity.finalCropped != null){
            c.drawBitmap(CropActivity.finalCropped,mat,paint);
            setImageBitmap(b);
    }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(!onMeasureCalled){
            onMeasureCalled = true;
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Shifts the pivot fx/fy to the view center, e.g. a 1080x1920 view with fx/fy 300/400
            // gives tx 240 and ty 560.
            tx = (viewWidth / 2f) - (MainActivity.fx);
            ty = (viewHeight / 2f) - (MainActivity.fy);

            invalidate();
        }
    }
}
