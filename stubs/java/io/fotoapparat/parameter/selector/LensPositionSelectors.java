/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.parameter.selector;

public class LensPositionSelectors {
    public static Selectors.Selector<String> back() {
        return Selectors.value("back");
    }

    public static Selectors.Selector<String> front() {
        return Selectors.value("front");
    }
}
