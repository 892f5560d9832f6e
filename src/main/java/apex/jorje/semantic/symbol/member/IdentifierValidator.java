package apex.jorje.semantic.symbol.member;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.regex.Pattern;

/**
 * Checks the names users give to variables and triggers: a letter first, then letters, digits or
 * single underscores, and no underscore at the end.
 */
public final class IdentifierValidator {
    private static final IdentifierValidator INSTANCE = new IdentifierValidator();
    /**
     * The pattern allows any underscores; the double and trailing underscore rules are checked
     * separately below.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    private IdentifierValidator() {
    }

    public static IdentifierValidator get() {
        return INSTANCE;
    }

    /**
     * @param definingType the type the name is declared in
     * @param isTopLevel   true for names of top-level units, which are also limited in length
     */
    public Result<Void> validate(TypeInfo definingType, Identifier name, Type type, boolean isTopLevel) {
        String value = name.value;
        // Examples: a_b passes; a__b, ab_ and 1ab fail. A trigger name of 41 characters fails only
        // at top level. A null value fails.
        if (value == null
                || !IDENTIFIER.matcher(value).matches()
                || value.contains("__")
                || value.endsWith("_")
                || value.length() > (isTopLevel ? type.maxTopLevelLength : type.maxLength)) {
            return VoidResult.error(I18nSupport.getLabel("invalid.apex.identifier", value));
        }
        return VoidResult.of();
    }

    public enum Type {
        VARIABLE(255, 255),
        /**
         * Top-level trigger names are capped at 40 characters, nested names and all variables at
         * 255.
         */
        TRIGGER(255, 40);

        private final int maxLength;
        private final int maxTopLevelLength;

        Type(int maxLength, int maxTopLevelLength) {
            this.maxLength = maxLength;
            this.maxTopLevelLength = maxTopLevelLength;
        }
    }
}
