/*
 * Parses generic type names written either in Apex form, with angle brackets and commas, or in
 * bytecode form, with $$l, $$c and $$r markers, into a tree of TypeName nodes. Each static entry
 * point builds a one-shot parser that holds the input, a cursor and the three delimiters for its
 * format, then runs the recursive descent in parse. Each parse call reads one identifier and hands
 * it to a format-specific Splitter, which breaks it into namespace, enclosing and class parts. The
 * call then recurses once per type argument. All recursive calls on one instance share the cursor
 * and the depth counter, so each instance is used for a single name.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.common.iterable.LessStrings;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses names in formats:
 *
 * Apex: foo<bar<baz,foo>,foo>
 * bytecode: foo$$lbar$$lbaz$$cfoo$$r$$cfoo$$r
 *
 * Then this can be turned into a bytecode name or apex name as needed.
 */
public class TypeNameParser {
    /**
     * Letters, digits, '/', '_', '.' and '$' may appear in an identifier, so dotted Apex names and
     * slash-separated bytecode paths stay whole. A single '$', as in outer$foo, is kept, because
     * only the multi-character delimiters tested in identifier end a bytecode identifier.
     */
    private static final CharMatcher IDENTIFIER = CharMatcher.inRange('0', '9')
            .or(CharMatcher.is('/'))
            .or(CharMatcher.is('_'))
            .or(CharMatcher.is('.'))
            .or(CharMatcher.is('$'))
            .or(CharMatcher.inRange('a', 'z'))
            .or(CharMatcher.inRange('A', 'Z'));

    private final String typeName;
    private final String separator;
    private final String left;
    private final String right;
    private final Splitter splitter;

    /**
     * Counts list openers entered by nested parse calls. While it is above zero, a nested call
     * that meets a closer or separator returns and leaves that delimiter to its caller instead of
     * throwing.
     */
    private int depth;
    /**
     * Cursor into typeName, advanced by identifier and by each delimiter that parse consumes.
     */
    private int index = 0;

    private TypeNameParser(
            String typeName,
            Splitter splitter,
            String separator,
            String left,
            String right) {
        this.typeName = typeName;
        this.splitter = splitter;
        this.depth = 0;
        this.separator = separator;
        this.left = left;
        this.right = right;
    }

    public static TypeName parseBytecodeName(String name) {
        return new TypeNameParser(name, new BytecodeNameSplitter(), "$$c", "$$l", "$$r").parse();
    }

    public static TypeName parseApexName(String name) {
        return new TypeNameParser(name, new ApexNameSplitter(), ",", "<", ">").parse();
    }

    /**
     * Stops at the end of input, at any non-identifier character, or where a delimiter begins. It
     * returns an empty string if nothing was read, for example when the cursor sits on a leading
     * '<'.
     */
    private String identifier() {
        final StringBuilder builder = new StringBuilder();
        while (index < typeName.length() &&
                IDENTIFIER.matches(typeName.charAt(index)) &&
                !isDelimiter(left) &&
                !isDelimiter(right) &&
                !isDelimiter(separator)) {
            builder.append(typeName.charAt(index));
            index++;
        }
        return builder.toString();
    }

    /**
     * Tests whether delimiter starts at the cursor without moving it. It is false when too few
     * characters remain: at index 3 of "foo$", "$$r" needs 3 + 3 - 1 = 5 >= 4 characters, so the
     * test fails.
     */
    private boolean isDelimiter(String delimiter) {
        if (index + delimiter.length() - 1 >= typeName.length()) {
            return false;
        }
        for (int i = 0; i < delimiter.length(); i++) {
            if (typeName.charAt(index + i) != delimiter.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses one node from the cursor, its name and then any argument list. It returns when the
     * input ends or when a closer or separator belongs to an enclosing call.
     */
    private TypeName parse() {
        final ImmutableList.Builder<TypeName> typeArguments = ImmutableList.builder();
        final String typeName = identifier();
        final TypeName.Info info = splitter.split(typeName);
        boolean currentTypeArguments = false;

        // Trace for "foo<bar,baz>": the outer call consumes '<' and recurses. The bar call breaks
        // at ',' because depth is 1. The outer call consumes ',' and recurses for baz, which
        // lowers depth and breaks at '>'. The outer call then consumes '>'.
        while (index < this.typeName.length()) {
            if (isDelimiter(left)) {
                index += left.length();
                currentTypeArguments = true;
                depth++;
                typeArguments.add(parse());
            } else if (isDelimiter(right)) {
                // Only the call that opened the list consumes its closer; a nested argument leaves
                // it in place so that the opener's loop ends the list.
                if (currentTypeArguments) {
                    index += right.length();
                } else if (depth > 0) {
                    depth--;
                } else {
                    // A closer at top level with no open list, as in "foo>", rejects the name.
                    throw new IllegalArgumentException("Invalid type name: " + this.typeName);
                }
                break;
            } else if (isDelimiter(separator)) {
                if (currentTypeArguments) {
                    index += separator.length();
                    typeArguments.add(parse());
                } else if (depth > 0) {
                    // The separator ends this argument; the caller that owns the list consumes it
                    // and parses the next argument.
                    break;
                } else {
                    throw new IllegalArgumentException("Invalid type name: " + this.typeName);
                }
            } else {
                // Any character that is neither an identifier character nor a delimiter start,
                // such as a space, rejects the whole name.
                throw new IllegalArgumentException("Invalid type name: " + this.typeName);
            }
        }

        // info is null when the Splitter finds no word character, so an empty input parses to a
        // node with an empty name, no Info and no arguments.
        return new TypeName(info, typeName, typeArguments.build());
    }

    private interface Splitter {
        TypeName.Info split(String foo);
    }

    /**
     * A parsed node holding the identifier, its split parts and its type arguments in order.
     */
    public static class TypeName {
        public final Info info;
        public final String name;
        public final List<TypeName> arguments;

        public TypeName(String name, TypeName... arguments) {
            this(null, name, Arrays.asList(arguments));
        }

        public TypeName(Info info, String name, List<TypeName> arguments) {
            this.info = info;
            this.name = name;
            this.arguments = arguments;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(name, arguments);
        }

        /**
         * Equality and hashCode cover name and arguments but not info, so a node built with the
         * varargs constructor (info null) equals a parsed one. List equality compares elements, so
         * an Arrays.asList list and an ImmutableList can match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                return false;
            }
            TypeName typeName = (TypeName) o;
            return Objects.equal(name, typeName.name) &&
                    Objects.equal(arguments, typeName.arguments);
        }

        public String toString() {
            return TypeNameUtil.createBytecodeName(name, LessStrings.toString(arguments));
        }

        /**
         * Parts of one identifier as read by a Splitter. An absent namespace is an empty string,
         * while an absent enclosing name is null.
         */
        public static class Info {
            public final String namespace;
            public final String enclosingName;
            public final String className;

            public Info(String namespace, String enclosingName, String className) {
                this.namespace = namespace;
                this.enclosingName = enclosingName;
                this.className = className;
            }

            /**
             * Returns the enclosing type when present, else the class itself: outer for outer$foo
             * and foo for foo.
             */
            public String getTopLevelName() {
                return MoreObjects.firstNonNull(enclosingName, className);
            }
        }
    }

    private static class BytecodeNameSplitter implements Splitter {
        /**
         * Matches up to two slash-terminated segments, an optional $-terminated enclosing name,
         * then the class. For "prefix/namespace/outer$foo", groups 2, 4, 6 and 7 are prefix,
         * namespace, outer and foo.
         */
        private static final Pattern BYTECODE_NAME = Pattern.compile("((\\w+)/)?((\\w+)/)?((\\w+)\\$)?(\\w+)");

        @Override
        public TypeName.Info split(String foo) {
            Matcher matcher = BYTECODE_NAME.matcher(foo);
            // find takes the first match instead of requiring the whole identifier, so "foo_123."
            // yields class foo_123, because '.' is not a word character.
            if (matcher.find()) {
                // The later path segment wins as namespace, so "ns/foo" gives ns and
                // "prefix/namespace/foo" gives namespace.
                String namespace = MoreObjects.firstNonNull(matcher.group(2), "");
                namespace = MoreObjects.firstNonNull(matcher.group(4), namespace);
                return new TypeName.Info(
                        namespace,
                        matcher.group(6),
                        matcher.group(7));
            }
            return null;
        }
    }

    private static class ApexNameSplitter implements Splitter {
        /**
         * Matches up to two dot-terminated parts before the class. The first part is always the
         * namespace, so "namespace.foo" has no enclosing name while "namespace.outer.foo" does.
         */
        private static final Pattern APEX_NAME = Pattern.compile("((\\w+)\\.)?((\\w+)\\.)?(\\w+)");

        @Override
        public TypeName.Info split(String foo) {
            Matcher matcher = APEX_NAME.matcher(foo);
            if (matcher.find()) {
                final String namespace = MoreObjects.firstNonNull(matcher.group(2), "");
                return new TypeName.Info(
                        namespace,
                        matcher.group(4),
                        matcher.group(5));
            }
            return null;
        }
    }
}
