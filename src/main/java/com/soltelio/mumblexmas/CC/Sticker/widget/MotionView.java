package com.soltelio.mumblexmas.CC.Sticker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soltelio.mumblexmas.CC.Sticker.viewmodel.Layer;
import com.soltelio.mumblexmas.CC.Sticker.widget.entity.ImageEntity;

import java.util.ArrayList;

/**
 * Holds and draws the stickers over the photo, the last one on top. A touch selects the topmost
 * sticker under the finger (or none); one finger drags the selected sticker, two fingers scale it
 * by the change of their distance and turn it by the change of their angle. The selected sticker
 * is outlined.
 */
public class MotionView extends View {

    final ArrayList<ImageEntity> entities = new ArrayList<>();
    ImageEntity selected;

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // The touch as last seen: first pointer's position, and the two first pointers' distance and
    // angle (degrees).
    private float lastX, lastY, lastSpan, lastAngle;

    public MotionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Puts the entity at the centre of the view, on top of the others, and selects it. */
    public void addEntityAndPosition(ImageEntity entity)
    {
        entity.getLayer().setPosition(getWidth() / 2f, getHeight() / 2f);
        entities.add(entity);
        selected = entity;
        invalidate();
    }

    public void deleteSelectedEntity()
    {
        if (selected == null) return;
        entities.remove(selected);
        selected = null;
        invalidate();
    }

    public void unselectEntity()
    {
        selected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        for (ImageEntity entity : entities) entity.draw(canvas, entity == selected ? markPaint : null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            selected = null;
            for (int i = entities.size() - 1; i >= 0 && selected == null; i--)
                if (entities.get(i).contains(event.getX(), event.getY())) selected = entities.get(i);
            invalidate();
        } else if (action == MotionEvent.ACTION_MOVE && selected != null) {
            Layer layer = selected.getLayer();
            if (event.getPointerCount() > 1) {
                if (lastSpan > 0) layer.postScale(span(event, 0, 1) / lastSpan);
                layer.postRotate(angle(event, 0, 1) - lastAngle);
            } else layer.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }

        // Remembers the pointers that stay down; a lifting pointer is left out.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int first = skip == 0 ? 1 : 0;
        int second = first + 1 == skip ? first + 2 : first + 1;
        if (first < event.getPointerCount()) {
            lastX = event.getX(first);
            lastY = event.getY(first);
        }
        if (second < event.getPointerCount()) {
            lastSpan = span(event, first, second);
            lastAngle = angle(event, first, second);
        }
        return true;
    }

    private static float span(MotionEvent e, int a, int b)
    {
        return (float) Math.hypot(e.getX(b) - e.getX(a), e.getY(b) - e.getY(a));
    }

    private static float angle(MotionEvent e, int a, int b)
    {
        return (float) Math.toDegrees(Math.atan2(e.getY(b) - e.getY(a), e.getX(b) - e.getX(a)));
    }
}
