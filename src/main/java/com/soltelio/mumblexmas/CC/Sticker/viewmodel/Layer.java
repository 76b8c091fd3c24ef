package com.soltelio.mumblexmas.CC.Sticker.viewmodel;

/**
 * Placement of one sticker on the canvas: its centre in canvas pixels, its scale (1 is the size
 * the sticker got when it was made) and its turn in degrees, clockwise. A new Layer stands at the
 * origin with scale 1 and no turn; MotionView moves it to the centre when the sticker is added.
 */
public class Layer {

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 8f;

    private float x, y;
    private float scale = 1f;
    private float rotation;

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getScale()
    {
        return scale;
    }

    public float getRotation()
    {
        return rotation;
    }

    public void setPosition(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public void postTranslate(float dx, float dy)
    {
        x += dx;
        y += dy;
    }

    public void postScale(float factor)
    {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
    }

    public void postRotate(float degrees)
    {
        rotation = (rotation + degrees) % 360f;
    }
}
