/*
 * Stand-in written for this project, not the io.fotoapparat library: only what Act_camera calls,
 * backed by a pretend camera device (see Fotoapparat).
 */
package io.fotoapparat.parameter.update;

import io.fotoapparat.parameter.selector.Selectors.Selector;

/** Parameters to change on a started camera; null leaves one as it is. */
public class UpdateRequest {
    public final Selector<String> flash;

    private UpdateRequest(Selector<String> flash) {
        this.flash = flash;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Selector<String> flash;

        public Builder flash(Selector<String> selector) {
            flash = selector;
            return this;
        }

        public UpdateRequest build() {
            return new UpdateRequest(flash);
        }
    }
}
