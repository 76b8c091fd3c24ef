/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.result;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A picture taken; null when taking it failed (the error callback has been told). */
public class PhotoResult {
    private final Bitmap photo;

    public PhotoResult(Bitmap photo) {
        this.photo = photo;
    }

    /** Writes the picture as a JPEG on a worker thread; the result is done once the file is written. */
    public PendingResult<Void> saveToFile(final File file) {
        final PendingResult<Void> pending = new PendingResult<>();
        if (photo != null) new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                pending.finish(null);
            }
        }).start();
        return pending;
    }
}
