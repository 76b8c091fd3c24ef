/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.parameter.selector;

public class FlashSelectors {
    public static Selectors.Selector<String> autoFlash() {
        return Selectors.value("auto");
    }

    public static Selectors.Selector<String> off() {
        return Selectors.value("off");
    }
}
