/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.parameter.selector;

public class FocusModeSelectors {
    public static Selectors.Selector<String> continuousFocus() {
        return Selectors.value("continuous");
    }

    public static Selectors.Selector<String> autoFocus() {
        return Selectors.value("auto");
    }

    public static Selectors.Selector<String> fixed() {
        return Selectors.value("fixed");
    }
}
