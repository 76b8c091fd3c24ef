/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The preview area; the stand-in device shows its lens colour here. */
public class CameraView extends FrameLayout {
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
