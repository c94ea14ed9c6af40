/*
 * Builds translatable components under the road.fudu_flora. prefix and wraps them in Failure, so
 * code can throw a translated message that errorText later recovers; any other
 * IllegalArgumentException maps to error.unexpected.
 */
package garden.fudu.flora;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class RoadText {
    public static Component t(String key, Object... args) {
        return Component.m_237110_("road.fudu_flora." + key, args);
    }

    public static Failure error(String key, Object... args) {
        return new Failure(t(key, args));
    }

    public static Component errorText(IllegalArgumentException exception) {
        return exception instanceof Failure failure ? failure.text : t("error.unexpected");
    }

    private RoadText() {}

    public static final class Failure extends IllegalArgumentException {
        public final Component text;

        private Failure(Component text) {
            // The cast holds because only error, through t, creates a Failure; the translation key
            // becomes the exception message.
            super(((TranslatableContents) text.m_214077_()).m_237508_());
            this.text = text;
        }
    }
}
