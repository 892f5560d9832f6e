package apex.jorje.semantic.common;

import apex.jorje.services.I18nSupport;

import java.util.function.Supplier;

/**
 * A label and its arguments, looked up only when the message is needed.
 */
public final class I18nSupplier implements Supplier<String> {
    private final String key;
    /**
     * The array is kept as passed, not copied, so later changes to it show in the message. The
     * label is looked up again on every get().
     */
    private final Object[] args;

    private I18nSupplier(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static I18nSupplier create(String key, Object... args) {
        return new I18nSupplier(key, args);
    }

    @Override
    public String get() {
        return I18nSupport.getLabel(key, args);
    }
}
