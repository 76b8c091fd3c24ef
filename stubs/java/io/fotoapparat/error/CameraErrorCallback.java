/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.error;

import io.fotoapparat.hardware.CameraException;

/** Told on the main thread when the camera fails. */
public interface CameraErrorCallback {
    void onError(CameraException e);
}
