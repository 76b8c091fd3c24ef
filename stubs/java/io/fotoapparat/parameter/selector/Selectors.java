/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.parameter.selector;

import java.util.Collection;

public class Selectors {
    /** Given what the device offers, returns the chosen one, or null when none fits. */
    public interface Selector<T> {
        T select(Collection<T> available);
    }

    /** The choice of the first selector that chooses something. */
    @SafeVarargs
    public static <T> Selector<T> firstAvailable(final Selector<T>... selectors) {
        return new Selector<T>() {
            @Override
            public T select(Collection<T> available) {
                for (Selector<T> selector : selectors) {
                    T chosen = selector.select(available);
                    if (chosen != null) return chosen;
                }
                return null;
            }
        };
    }

    /** Chooses value when the device offers it. */
    static <T> Selector<T> value(final T value) {
        return new Selector<T>() {
            @Override
            public T select(Collection<T> available) {
                return available.contains(value) ? value : null;
            }
        };
    }
}
