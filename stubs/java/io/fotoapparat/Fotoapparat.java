/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import java.util.Arrays;
import java.util.List;

import io.fotoapparat.error.CameraErrorCallback;
import io.fotoapparat.hardware.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.Selectors.Selector;
import io.fotoapparat.parameter.update.UpdateRequest;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraView;

/**
 * The device: a back lens (photos in BACK_LENS_COLOR; sizes up to 1280x960; auto and fixed focus;
 * auto flash and off) and a front lens (FRONT_LENS_COLOR; up to 640x480; fixed focus; flash off).
 * Each photo is one plain colour of its lens, so a picture tells which lens took it.
 */
public class Fotoapparat {
    public static final int BACK_LENS_COLOR = Color.RED, FRONT_LENS_COLOR = Color.BLUE;

    private final Builder config;
    private boolean started;
    private String lens, focus, flash;
    private Size size;

    private Fotoapparat(Builder config) {
        this.config = config;
    }

    /**
     * The context is ignored in this stub, unlike the library, which uses it to reach the device
     * camera.
     */
    public static Builder with(Context context) {
        return new Builder();
    }

    public void start() {
        lens = config.lens.select(Arrays.asList("back", "front"));
        if (lens == null) {
            fail("no lens matches");
            return;
        }
        boolean back = lens.equals("back");
        size = config.size.select(back
                ? Arrays.asList(new Size(640, 480), new Size(1280, 960), new Size(800, 600))
                : Arrays.asList(new Size(320, 240), new Size(640, 480)));
        focus = config.focus.select(back ? Arrays.asList("auto", "fixed") : Arrays.asList("fixed"));
        flash = config.flash.select(flashModes());
        if (size == null || focus == null || flash == null) {
            fail("no " + (size == null ? "photo size" : focus == null ? "focus mode" : "flash mode") + " matches");
            return;
        }
        if (config.view != null) config.view.setBackgroundColor(color()); // the preview
        started = true;
    }

    /**
     * Here stop only clears the started flag, unlike the library, which closes the camera.
     */
    public void stop() {
        started = false;
    }

    public void updateParameters(UpdateRequest request) {
        String chosen = started && request.flash != null ? request.flash.select(flashModes()) : null;
        if (chosen != null) flash = chosen;
    }

    public PhotoResult takePicture() {
        if (!started) {
            fail("picture asked for while the camera is not started");
            return new PhotoResult(null);
        }
        Bitmap photo = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        photo.eraseColor(color());
        return new PhotoResult(photo);
    }

    private List<String> flashModes() {
        return lens.equals("back") ? Arrays.asList("auto", "off") : Arrays.asList("off");
    }

    private int color() {
        return lens.equals("back") ? BACK_LENS_COLOR : FRONT_LENS_COLOR;
    }

    private void fail(String message) {
        final CameraException e = new CameraException(message);
        if (config.errorCallback != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                config.errorCallback.onError(e);
            }
        });
    }

    public static class Builder {
        private CameraView view;
        private Selector<Size> size;
        private Selector<String> lens, focus, flash;
        private CameraErrorCallback errorCallback;

        public Builder into(CameraView view) {
            this.view = view;
            return this;
        }

        /** A plain-colour preview looks the same however it is scaled. */
        public Builder previewScaleType(ScaleType scaleType) {
            return this;
        }

        public Builder photoSize(Selector<Size> selector) {
            size = selector;
            return this;
        }

        public Builder lensPosition(Selector<String> selector) {
            lens = selector;
            return this;
        }

        public Builder focusMode(Selector<String> selector) {
            focus = selector;
            return this;
        }

        public Builder flash(Selector<String> selector) {
            flash = selector;
            return this;
        }

        public Builder cameraErrorCallback(CameraErrorCallback callback) {
            errorCallback = callback;
            return this;
        }

        public Fotoapparat build() {
            return new Fotoapparat(this);
        }
    }
}
