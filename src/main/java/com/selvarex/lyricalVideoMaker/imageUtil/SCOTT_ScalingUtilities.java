package com.selvarex.lyricalVideoMaker.imageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Builds the frame-sized pictures of the video from the chosen photos.
 */
public class SCOTT_ScalingUtilities {

    private static final int BLUR_SHRINK = 8;
    private static final int BLUR_RADIUS = 3;

    /**
     * Scales the bitmap to cover width x height and crops what overflows, keeping the centre.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float w = scale * source.getWidth();
        float h = scale * source.getHeight();
        float left = (width - w) / 2;
        float top = (height - h) / 2;
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    /**
     * A width x height bitmap: cover blurred, with fit drawn centred on top of it.
     */
    public static Bitmap ConvetrSameSizeNew(Context context, Bitmap fit, Bitmap cover, int width, int height) {
        // Blurring a small copy and scaling it back up keeps this fast for full-size frames.
        int sw = Math.max(1, width / BLUR_SHRINK);
        int sh = Math.max(1, height / BLUR_SHRINK);
        Bitmap small = Bitmap.createScaledBitmap(cover, sw, sh, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[sw * sh];
        int[] temp = new int[sw * sh];
        small.getPixels(pixels, 0, sw, 0, 0, sw, sh);
        for (int pass = 0; pass < 2; pass++) {
            blurRows(pixels, temp, sw, sh, BLUR_RADIUS);
            blurRows(temp, pixels, sh, sw, BLUR_RADIUS);
        }
        small.setPixels(pixels, 0, sw, 0, 0, sw, sh);

        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(small, null, new Rect(0, 0, width, height), paint);
        canvas.drawBitmap(fit, (width - fit.getWidth()) / 2f, (height - fit.getHeight()) / 2f, paint);
        return dest;
    }

    /**
     * Box-blurs each row of src (w x h) and writes the result transposed into dst (h x w), so two
     * calls blur both ways.
     */
    private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
                int in = src[row + Math.min(x + r + 1, w - 1)];
                int out = src[row + Math.max(x - r, 0)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
