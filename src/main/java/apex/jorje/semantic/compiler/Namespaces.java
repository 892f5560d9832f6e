/*
 * Turns namespace strings into Namespace objects and predefines common ones. Both parse methods
 * share one static map keyed by the full string, so parsing the same text again returns the same
 * instance; create builds a fresh object each time and never touches the map.
 */
package apex.jorje.semantic.compiler;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Namespaces {

    public static final Namespace SYSTEM = create("System");
    public static final Namespace SCHEMA = create("Schema");
    public static final Namespace VF_COMPONENT = create("Component");
    public static final Namespace VF = create("c");
    public static final Namespace APEX_PAGES = create("ApexPages");
    public static final Namespace APEX = create("Apex");
    public static final Namespace EMPTY = create(null);
    public static final Namespace DATABASE = create("Database");
    public static final Namespace FLOW = create("Flow");
    public static final Namespace CONNECT_API = create("ConnectApi");
    public static final Namespace CUSTOM_METADATA = create("CustomMetadata");

    /**
     * Matches exactly two underscore-free parts joined by a double underscore, so "abc__def"
     * splits into "abc" and "def", while "abc" or "a__b__c" does not match.
     */
    private static final Pattern NAMESPACE = Pattern.compile("([^_]*)__([^_]*)");
    private static final Map<String, Namespace> STRING_TO_NAMESPACE = Maps.newHashMap();

    public static Namespace parse(String fullNamespace) {
        if (STRING_TO_NAMESPACE.containsKey(fullNamespace)) {
            return STRING_TO_NAMESPACE.get(fullNamespace);
        }
        Matcher m = NAMESPACE.matcher(fullNamespace);
        // A string that does not match becomes a namespace with only a global part and a null
        // module.
        Namespace namespace = m.matches() ? create(m.group(1), m.group(2)) : create(fullNamespace);
        STRING_TO_NAMESPACE.put(fullNamespace, namespace);
        return namespace;
    }

    public static Namespace parse(String global, String module) {
        assert !Strings.isNullOrEmpty(global) && !Strings.isNullOrEmpty(module);
        // Builds the same key form the single-string parse uses, so parse("a", "b") and
        // parse("a__b") share one map entry.
        String key = global + "__" + module;
        if (STRING_TO_NAMESPACE.containsKey(key)) {
            return STRING_TO_NAMESPACE.get(key);
        }
        Namespace namespace = create(global, module);
        STRING_TO_NAMESPACE.put(key, namespace);
        return namespace;
    }

    public static Namespace create(String global) {
        return create(global, null);
    }

    public static Namespace create(String global, String module) {
        return new Namespace(global, module);
    }
}
