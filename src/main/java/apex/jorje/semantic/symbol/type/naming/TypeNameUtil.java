/*
 * Builds and normalizes the string forms of type names: Apex names with angle brackets, bytecode
 * names with $$l, $$c and $$r markers, JVM type signatures, erased names, and namespace- or
 * enclosing-qualified keys. All methods are static and keep no state. The qualified keys pass
 * through MyInterner, so repeated names share one instance. The bytecode markers written here are
 * the ones TypeNameParser reads back, and erasure asserts that no "$$" remains. Two pattern checks
 * classify exception types by name alone.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.iterable.LessStrings;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.MyInterner;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class TypeNameUtil {
    /**
     * Flags types that stand for unresolved type arguments, represented by ArgumentTypeInfo.
     */
    public static final Predicate<TypeInfo> HAS_PLACEHOLDER = type -> type instanceof ArgumentTypeInfo;

    // Matches "system.apexbaseexception", case-insensitively.
    private static final Pattern APEX_BASE_EXCEPTION = Pattern.compile("(?i)system\\.apexbaseexception");

    /**
     * Any "$$" comes from the $$l, $$c or $$r markers, so an erased name must not contain it.
     */
    private static final Predicate<String> CHECK_GENERIC = s -> s.contains("$$");

    /**
     * Maps a type to the bytecode name of the root type that GenericTypeInfoUtil.getRootType
     * returns.
     */
    private static final Function<TypeInfo, String> TO_UNPARAMETERIZED_BYTECODE_NAME =
            type -> GenericTypeInfoUtil.getRootType(type).getBytecodeName();

    /**
     * The inline (?i) takes effect only after the leading ".*", so only the suffix is compared
     * case-insensitively. Because matches must cover the whole string, the suffix has to end the
     * name.
     */
    private static final Pattern EXCEPTION = Pattern.compile(".*(?i)exception$");

    private TypeNameUtil() {
    }

    /**
     * An empty argument list and a list holding placeholders both fall back to the bare Apex name.
     * Otherwise the arguments render as "name<A, B>", with a comma and a space between them.
     */
    public static String createApexName(TypeNameProvider type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty() ? type.getApexName() :
                TypeInfoUtil.containsPlaceholders(argumentTypes) ? type.getApexName() :
                        createName(type, argumentTypes, TypeInfo.TO_APEX_NAME, new StringJoiner(", ", "<", ">"));
    }

    /**
     * Like createApexName, but keeps placeholder arguments in the rendered list instead of falling
     * back to the bare name.
     */
    public static String createApexNameWithPlaceHolders(TypeNameProvider type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty() ? type.getApexName() :
                createName(type, argumentTypes, TypeInfo.TO_APEX_NAME, new StringJoiner(", ", "<", ">"));
    }

    /**
     * Bytecode counterpart of createApexName: arguments are joined as name$$lA$$cB$$r. No
     * arguments, or any placeholders, leave the bare bytecode name.
     */
    public static String createBytecodeName(TypeNameProvider type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty() ? type.getBytecodeName() :
                TypeInfoUtil.containsPlaceholders(argumentTypes) ? type.getBytecodeName() :
                        createName(type, argumentTypes, TypeInfo.TO_BYTECODE_NAME, new StringJoiner("$$c", "$$l", "$$r"));
    }

    @SfdcCalled
    public static String createBytecodeName(String type, String... argumentTypes) {
        return createBytecodeName(type, ImmutableList.copyOf(argumentTypes));
    }

    /**
     * Takes argument names that are already rendered. An empty list returns type unchanged, while
     * bar and car after foo give "foo$$lbar$$ccar$$r".
     */
    public static String createBytecodeName(String type, List<String> argumentTypes) {
        return argumentTypes.isEmpty() ? type :
                type + LessStrings.toString(argumentTypes, new StringJoiner("$$c", "$$l", "$$r"));
    }

    /**
     * Renders each argument with function inside the joiner's prefix and suffix, then appends that
     * text to the type's own name rendered by the same function.
     */
    private static String createName(TypeNameProvider type, List<TypeInfo> argumentTypes, Function<TypeNameProvider, String> function, StringJoiner joiner) {
        String arguments = LessStrings.toString(argumentTypes, function, joiner);

        return function.apply(type) + arguments;
    }

    /**
     * Joins only non-null, non-empty names: separator "." with "a", "", null and "b" gives "a.b".
     * When no name is left, the result is an empty string.
     */
    public static String createDynamicName(String separator, String... names) {
        StringJoiner joiner = new StringJoiner(separator);

        for (int i = 0; i < names.length; i++) {
            if (!Strings.isNullOrEmpty(names[i])) {
                joiner.add(names[i]);
            }
        }

        return joiner.toString();
    }

    /**
     * Wraps a bytecode name as a JVM object type descriptor, so "foo" becomes "Lfoo;". The null or
     * empty check is an assert and runs only with assertions enabled.
     */
    public static String createTypeSignature(String bytecodeName) {
        assert !Strings.isNullOrEmpty(bytecodeName) : "no bytecode name";
        return "L" + bytecodeName + ";";
    }

    /**
     * Cuts at the first '<', so "Map<String, List<Integer>>" becomes "Map"; a name without '<' is
     * returned whole.
     */
    public static String nonGenericApexName(GenericTypeInfo type) {
        int index = type.getApexName().indexOf('<');
        return index >= 0 ? type.getApexName().substring(0, index) : type.getApexName();
    }

    /**
     * A null type yields an empty string rather than failing.
     */
    public static String erasedBytecodeName(TypeInfo type) {
        String name = type != null ? TO_UNPARAMETERIZED_BYTECODE_NAME.apply(type) : "";
        assert !name.contains("$$");
        return name;
    }

    static String[] erasedBytecodeNames(TypeInfo... types) {
        return erasedBytecodeNames(Arrays.asList(types));
    }

    /**
     * Returns the erased names sorted in string order rather than input order, so the same set of
     * types gives the same array.
     */
    public static String[] erasedBytecodeNames(Collection<TypeInfo> types) {
        List<String> names = types.stream()
                .map(TO_UNPARAMETERIZED_BYTECODE_NAME)
                .sorted()
                .collect(MoreIterables.toUnmodifiableList(types.size()));

        assert MoreIterables.ensureNone(names, CHECK_GENERIC);

        return names.toArray(new String[names.size()]);
    }

    /**
     * Both parts must be non-empty, and the joined name is lowercased whole: "Outer" and "Inner"
     * give "outer$inner".
     */
    public static String toInnerTypeLower(String enclosingTypeName, String innerTypeName) {
        if (Strings.isNullOrEmpty(enclosingTypeName)) {
            throw new IllegalArgumentException("enclosingTypeName is null or empty");
        }

        if (Strings.isNullOrEmpty(innerTypeName)) {
            throw new IllegalArgumentException("innerTypeName is null or empty");
        }

        return MyInterner.intern((enclosingTypeName + "$" + innerTypeName).toLowerCase());
    }

    /**
     * A null or empty Namespace yields the bare type name; otherwise the namespace's string form
     * and the name are joined with '/'.
     */
    public static String toNamespace(Namespace namespace, String typeName) {
        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }

        // The type name is returned as given and not lowercased, with or without a namespace.
        return MyInterner.intern(Namespace.isEmptyOrNull(namespace) ?
                typeName :
                namespace.toString() + "/" + typeName);
    }

    /**
     * Lowercases the whole qualified name, namespace included, before interning it.
     */
    public static String toNamespaceLower(Namespace namespace, String typeName) {
        return MyInterner.intern(toNamespace(namespace, typeName).toLowerCase());
    }

    /**
     * Unlike the Namespace overload, a null or empty namespace here is an error rather than
     * meaning no namespace.
     */
    public static String toNamespace(String namespace, String typeName) {
        if (Strings.isNullOrEmpty(namespace)) {
            throw new IllegalArgumentException("namespace is null or empty");
        }

        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }

        return MyInterner.intern(namespace + "/" + typeName);
    }

    public static String toNamespaceLower(String namespace, String typeName) {
        return MyInterner.intern(toNamespace(namespace, typeName).toLowerCase());
    }

    /**
     * The whole name must match, so the System prefix is required: "System.ApexBaseException"
     * matches and "ApexBaseException" does not.
     */
    public static boolean isApexBaseException(String typeName) {
        return APEX_BASE_EXCEPTION.matcher(typeName).matches();
    }

    /* Deduces whether a type name represents an exception, based only on the naming convention
      (the name ends in "exception", case-insensitively). */
    public static boolean isException(String name) {
        return EXCEPTION.matcher(name).matches();
    }
}
