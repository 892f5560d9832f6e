package apex.jorje.semantic.common.util;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.common.Constants;

import java.util.Comparator;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Utility class for names and strings.
 */
public final class StringUtil {
    public static final Function<Identifier, String> IDENTIFIER_TO_NAME = identifier -> identifier.value;

    /**
     * String.toLowerCase without an argument follows the default locale.
     */
    public static final Function<String, String> TO_LOWER_NAME = String::toLowerCase;

    private StringUtil() {
    }

    /**
     * True for "super" in any case; false for null.
     */
    public static boolean isSuper(String name) {
        return Constants.SUPER.equalsIgnoreCase(name);
    }

    /**
     * True for "this" in any case; false for null.
     */
    public static boolean isThis(String name) {
        return Constants.THIS.equalsIgnoreCase(name);
    }

    /**
     * True if the string has no upper-case letter; false for null.
     */
    public static boolean isLowerCase(String s) {
        return s != null && s.chars().noneMatch(Character::isUpperCase);
    }

    /**
     * The JVM internal name of a class, such as java/util/Map or a/b/Outer$Inner.
     */
    public static String toBytecodeName(Class<?> clazz) {
        // Array classes keep their descriptor form, for example [Ljava/lang/String;.
        return clazz.getName().replace('.', '/');
    }

    /**
     * Replaces each token that occurs in a string with its value. Where tokens overlap, the
     * longest one wins.
     */
    public static class Template {
        private final Map<String, String> tokens;
        private final Pattern pattern;

        public Template(Map<String, String> tokens) {
            this.tokens = tokens;
            // Longest first, so the alternation prefers the longer token: with tokens a and ab,
            // the text ab is one match, not a followed by b. Quoting makes each token match
            // literally.
            this.pattern = Pattern.compile(tokens.keySet().stream()
                    .sorted(Comparator.comparingInt(String::length).reversed())
                    .map(Pattern::quote)
                    .collect(Collectors.joining("|")));
        }

        public String match(String s) {
            final Matcher matcher = pattern.matcher(s);
            final StringBuffer result = new StringBuffer();
            while (matcher.find()) {
                // quoteReplacement makes $ and backslash in a value literal; every match is
                // exactly one key, so get finds its entry.
                matcher.appendReplacement(result, Matcher.quoteReplacement(tokens.get(matcher.group())));
            }
            // Copies the text after the last match, or the whole string when nothing matched.
            matcher.appendTail(result);
            return result.toString();
        }
    }
}
