/*
 * Replacement written for this project (not the android-gif-drawable library, whose native part cannot load
 * here), from its caller Act_splash: a Drawable that plays a GIF's frames, decoded by Glide's gifdecoder,
 * with their delays, and tells each AnimationListener at the end of each loop. It starts playing when made,
 * on the main thread's Handler, and stops after the GIF's own number of loops or once no view holds it.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable implements Runnable {
    private final StandardGifDecoder decoder = new StandardGifDecoder(new Frames());
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap frame;
    private int loops;

    public GifDrawable(byte[] gif) {
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        if (decoder.read(gif) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0)
            throw new IllegalArgumentException("not a readable GIF");
        decoder.advance();
        frame = decoder.getNextFrame();
        handler.postDelayed(this, decoder.getNextDelay());
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /** The shown frame's delay is over: end the loop after the last frame, then show the next one. */
    @Override
    public void run() {
        if (getCallback() == null) return;
        if (decoder.getCurrentFrameIndex() == decoder.getFrameCount() - 1) {
            int loop = loops++;
            for (AnimationListener l : new ArrayList<>(listeners)) l.onAnimationCompleted(loop);
            int total = decoder.getTotalIterationCount();
            if (total != GifDecoder.TOTAL_ITERATION_COUNT_FOREVER && loops >= total) return;
        }
        decoder.advance();
        Bitmap next = decoder.getNextFrame();
        if (next != null) frame = next;
        invalidateSelf();
        handler.postDelayed(this, decoder.getNextDelay());
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Gives the decoder plain new bitmaps and arrays; released ones are left to the garbage collector. */
    private static class Frames implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
