package com.soltelio.mumblexmas.CC.Sticker.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.soltelio.mumblexmas.CC.Sticker.viewmodel.Layer;

/**
 * One sticker image on a canvas of the given size, drawn through its Layer. At Layer scale 1 the
 * bitmap's longer side takes FIT of the canvas's shorter side, whatever the bitmap's size.
 */
public class ImageEntity {

    private static final float FIT = 0.4f;

    private final Layer layer;
    private final Bitmap bitmap;
    private final float baseScale;

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageEntity(Layer layer, Bitmap bitmap, int canvasWidth, int canvasHeight)
    {
        this.layer = layer;
        this.bitmap = bitmap;
        baseScale = FIT * Math.min(canvasWidth, canvasHeight) / Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    public Layer getLayer()
    {
        return layer;
    }

    /**
     * Draws the bitmap centred on the layer's position, scaled and turned; with a markPaint the
     * sticker's outline is drawn too.
     */
    public void draw(Canvas canvas, Paint markPaint)
    {
        float s = baseScale * layer.getScale();
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(s, s);
        matrix.postRotate(layer.getRotation());
        matrix.postTranslate(layer.getX(), layer.getY());
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        if (markPaint != null) {
            float[] p = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
            matrix.mapPoints(p);
            Path outline = new Path();
            outline.moveTo(p[0], p[1]);
            for (int i = 2; i < p.length; i += 2) outline.lineTo(p[i], p[i + 1]);
            outline.close();
            canvas.drawPath(outline, markPaint);
        }
    }

    /**
     * Whether the canvas point (px, py) lies on the sticker: the point is taken into the bitmap's
     * own frame (undoing position, turn and scale) and compared with the bitmap's half sizes.
     */
    public boolean contains(float px, float py)
    {
        double a = Math.toRadians(-layer.getRotation());
        float dx = px - layer.getX();
        float dy = py - layer.getY();
        double lx = dx * Math.cos(a) - dy * Math.sin(a);
        double ly = dx * Math.sin(a) + dy * Math.cos(a);
        float s = baseScale * layer.getScale();
        return Math.abs(lx) <= bitmap.getWidth() * s / 2 && Math.abs(ly) <= bitmap.getHeight() * s / 2;
    }
}
