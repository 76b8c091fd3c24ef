/*
 * Replacement written for this project (not the PhotoView library, which cannot be had here), from its
 * callers: an ImageView that fits its drawable inside its padding at scale 1 and shows it through its own
 * matrix; two fingers zoom between the minimum and maximum scale, one finger pans, while enabled.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final Matrix base = new Matrix(), zoom = new Matrix(), shown = new Matrix();
    private final float[] values = new float[9];
    private float minScale = 1f, midScale = 1.75f, maxScale = 3f;
    private float lastX, lastY;
    private int lastId = -1;
    private final ScaleGestureDetector scaler;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float s = Math.max(minScale, Math.min(maxScale, getScale() * d.getScaleFactor()));
                zoom.postScale(s / getScale(), s / getScale(), d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (base == null) return; // called from ImageView's constructor, before the fields exist
        zoom.reset();
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
    }

    /** Base matrix: the drawable centred in the area inside the padding, as large as fits. */
    private void fit() {
        Drawable d = getDrawable();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        base.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h),
                    Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Keeps the picture centred where it is smaller than the padded area, else covering it; then shows it. */
    private void apply() {
        RectF r = getDisplayRect();
        if (r != null) {
            zoom.postTranslate(shift(r.left, r.right, getPaddingLeft(), getWidth() - getPaddingRight()),
                    shift(r.top, r.bottom, getPaddingTop(), getHeight() - getPaddingBottom()));
        }
        shown.set(base);
        shown.postConcat(zoom);
        setImageMatrix(shown);
    }

    private static float shift(float from, float to, float start, float end) {
        if (to - from <= end - start) return (start + end - from - to) / 2;
        if (from > start) return start - from;
        return to < end ? end - to : 0;
    }

    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) return null;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        Matrix m = new Matrix(base);
        m.postConcat(zoom);
        m.mapRect(r);
        return r;
    }

    public float getScale() {
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // No caller animates; the scale is applied at once either way.
        zoom.postScale(scale / getScale(), scale / getScale(), focalX, focalY);
        apply();
    }

    public float getMinimumScale() {
        return minScale;
    }

    public void setMinimumScale(float scale) {
        order(scale, midScale, maxScale);
        minScale = scale;
    }

    public void setMediumScale(float scale) {
        order(minScale, scale, maxScale);
        midScale = scale;
    }

    public void setMaximumScale(float scale) {
        order(minScale, midScale, scale);
        maxScale = scale;
    }

    private static void order(float min, float mid, float max) {
        if (!(min < mid && mid < max))
            throw new IllegalArgumentException("zoom levels must keep minimum < medium < maximum");
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || getDrawable() == null) return false;
        scaler.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() == 1
                && !scaler.isInProgress() && e.getPointerId(0) == lastId) {
            zoom.postTranslate(e.getX() - lastX, e.getY() - lastY);
            apply();
        }
        lastX = e.getX();
        lastY = e.getY();
        lastId = e.getPointerId(0);
        return true;
    }
}
