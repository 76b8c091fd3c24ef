/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

/** A result that arrives later; whenDone's callback runs on the main thread. */
public class PendingResult<T> {
    public interface Callback<T> {
        void onResult(T result);
    }

    private Callback<T> callback;
    private boolean done;
    private T result;

    public void whenDone(Callback<T> callback) {
        this.callback = callback;
        if (done) callback.onResult(result);
    }

    /** Called from any thread; hands the result over on the main thread. */
    void finish(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result = value;
                done = true;
                if (callback != null) callback.onResult(value);
            }
        });
    }
}
