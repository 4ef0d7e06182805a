package com.obrovo.auto.background.changer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

/**
 * The editor: the cut-out (imageViewFg, drawing CropActivity.finalCropped around fx, fy) over a
 * background (imageViewBg). The toggle decides whether touches move the cut-out (fg) or the
 * background; seekBarBg blurs the background; save writes both into a PNG and opens FinishedWork.
 * The views and values are static because TopImageView reads them.
 */
public class MainActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final int PICK_BACKGROUND = 1;

    static boolean fg = true;
    static float fx, fy;
    static TopImageView imageViewFg;
    static ZoomImageView imageViewBg;
    static SeekBar seekBarBg;
    /** The chosen background, unblurred; null until one is chosen. */
    static Bitmap mSelectedbackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TopImageView centres the cut-out on fx, fy when it is first measured.
        fx = getIntent().getFloatExtra("fx", 0);
        fy = getIntent().getFloatExtra("fy", 0);
        fg = true;
        setContentView(R.layout.activity_main);

        imageViewBg = (ZoomImageView) findViewById(R.id.image_view_background);
        imageViewFg = (TopImageView) findViewById(R.id.image_view_foreground);
        // The cut-out keeps the size it had on the crop screen; the user's pinch multiplies on top.
        float[] cropValues = new float[9];
        CropActivity.matrix.getValues(cropValues);
        imageViewFg.scaleX = cropValues[Matrix.MSCALE_X];
        imageViewFg.scaleY = cropValues[Matrix.MSCALE_Y];
        seekBarBg = (SeekBar) findViewById(R.id.seek_bar_bg);
        seekBarBg.setOnSeekBarChangeListener(this);
        ((ToggleButton) findViewById(R.id.toggle_layer)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fg = !isChecked;
            }
        });
        findViewById(R.id.btn_backgrounds).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        if (mSelectedbackground != null)
            imageViewBg.setImageBitmap(mSelectedbackground);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_backgrounds:
                startActivityForResult(new Intent(this, HDPhotosActivity.class), PICK_BACKGROUND);
                break;
            case R.id.btn_save:
                imageViewFg.saveImage();
                Intent intent = new Intent(this, FinishedWork.class);
                intent.putExtra("imageSaveLocation", imageViewFg.currentPath);
                startActivity(intent);
                break;
        }
    }

    /** The picker answers with an index into HDPhotosActivity.bigImages. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_BACKGROUND && resultCode == RESULT_OK) {
            int index = data.getIntExtra(HDPhotosActivity.MEDIA_URI, 0);
            mSelectedbackground = BitmapFactory.decodeResource(getResources(), HDPhotosActivity.bigImages[index]);
            imageViewBg.setImageBitmap(blurBitmap(seekBarBg.getProgress() / 4f, this));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mSelectedbackground != null)
            imageViewBg.setImageBitmap(blurBitmap(progress / 4f, this));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The chosen background blurred by radius (rounded to whole pixels): a box blur across, then
     * down, each pixel the mean of the 2 * radius + 1 pixels around it, edges repeated. Below 1 the
     * background itself is returned.
     */
    static Bitmap blurBitmap(float radius, Context context) {
        int r = Math.round(radius);
        if (r < 1)
            return mSelectedbackground;
        Bitmap blurred = mSelectedbackground.copy(Bitmap.Config.ARGB_8888, true);
        int w = blurred.getWidth(), h = blurred.getHeight();
        int[] pixels = new int[w * h];
        int[] across = new int[w * h];
        blurred.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlurRows(pixels, across, w, h, r);
        boxBlurRows(across, pixels, h, w, r);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /** Blurs each row of in (w wide, h high) and writes it as a column of out, so twice is both ways. */
    private static void boxBlurRows(int[] in, int[] out, int w, int h, int r) {
        int size = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++)
                add(sum, in[row + Math.max(0, Math.min(w - 1, i))], 1);
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
                add(sum, in[row + Math.min(w - 1, x + r + 1)], 1);
                add(sum, in[row + Math.max(0, x - r)], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }
}
