/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.parameter.selector;

import android.util.Size;

import java.util.Collection;

public class SizeSelectors {
    /** The size with the most pixels. */
    public static Selectors.Selector<Size> biggestSize() {
        return new Selectors.Selector<Size>() {
            @Override
            public Size select(Collection<Size> available) {
                Size biggest = null;
                for (Size size : available)
                    if (biggest == null || size.getWidth() * size.getHeight() > biggest.getWidth() * biggest.getHeight())
                        biggest = size;
                return biggest;
            }
        };
    }
}
