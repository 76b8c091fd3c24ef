/*
 * Replacement written for this project (not the RotateLoading library, which cannot be had here), from its
 * caller Act_main: a spinner of two arcs; start() shows it turning, stop() stops and hides it.
 */
package com.victor.loading.rotate;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ObjectAnimator turn = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY); // shows on the home screen's white background
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        turn.setDuration(1000);
        turn.setRepeatCount(ValueAnimator.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        setVisibility(INVISIBLE);
    }

    public void start() {
        setVisibility(VISIBLE);
        if (!turn.isStarted()) turn.start();
    }

    public void stop() {
        turn.cancel();
        setRotation(0);
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        RectF r = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(r, 0, 100, false, paint);
        canvas.drawArc(r, 180, 100, false, paint);
    }
}
