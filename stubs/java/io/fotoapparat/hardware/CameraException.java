/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.hardware;

public class CameraException extends Exception {
    public CameraException(String message) {
        super(message);
    }
}
