package apex.jorje.services;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads user-facing messages from the labels resource bundle and fills in their arguments.
 */
public final class I18nSupport {
    private static final String BUNDLE_NAME = "apex.jorje.services.labels";

    /**
     * Loaded once with the root locale, so the base bundle is used whatever the default locale is.
     */
    private static final ResourceBundle LABELS = ResourceBundle.getBundle(BUNDLE_NAME, Locale.ROOT);

    private I18nSupport() {
    }

    /**
     * Formats the message under key with {@link MessageFormat}, so {0} is the first argument.
     *
     * @throws java.util.MissingResourceException if there is no message for key.
     */
    public static String getLabel(String key, Object... args) {
        // MessageFormat treats a single quote as an escape, so a message needs two for one
        // apostrophe.
        return new MessageFormat(LABELS.getString(key), Locale.ROOT).format(args);
    }
}
