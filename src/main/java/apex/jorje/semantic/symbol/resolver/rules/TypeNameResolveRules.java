/*
 * Holds the rules that map a written type name, already split into a list of parts, to a TypeInfo
 * as seen from a referencing type. Each rule is a stateless singleton subclass of
 * TypeNameResolveRule that handles one shape of name with a fixed number of parts, and its lookup
 * returns null when the parts do not fit or nothing is found. Many rules build a candidate lookup
 * name with TypeNameUtil and pass it to the StandardSymbolResolver. Others compare parts with
 * fixed words, ignoring case, and return built-in TypeInfos constants directly. Shared private
 * helpers build built-in and built-in-exception names and decide whether component types are
 * visible. Several rules depend on the referencing type's code unit version, its namespace, or its
 * place among enclosing and parent classes.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.MyInterner;
import apex.jorje.services.Version;

import com.google.common.collect.Iterables;

import java.util.List;
import java.util.regex.Pattern;

final class TypeNameResolveRules {

    /**
     * Each pattern is case-insensitive and is used with matches(), so the whole part must equal
     * the word in any letter case: "SYSTEM" and "System" match, but "Systems" does not.
     */
    private static final Pattern SYSTEM = Pattern.compile("(?i)system");
    private static final Pattern LABEL = Pattern.compile("(?i)label");
    private static final Pattern BASE_EXCEPTION = Pattern.compile("(?i)exception");

    private TypeNameResolveRules() {
    }

    /**
     * Builds the candidate by qualifying the name with the namespace through toNamespaceLower and
     * prefixing the fixed built-in package path. It then asks the resolver with the referencing
     * type as context, and callers treat a null result as not found.
     */
    private static TypeInfo lookupInBuiltInNamespace(StandardSymbolResolver symbols, TypeInfo referencingType,
            Namespace namespace, String name) {
        final String fullName =
                "com/salesforce/api/" + TypeNameUtil.toNamespaceLower(namespace, name);
        // The composed name is interned before the lookup, so repeated lookups of the same
        // candidate share one string instance.
        return symbols.find(referencingType, MyInterner.intern(fullName));
    }

    private static TypeInfo lookupInBuiltInException(StandardSymbolResolver symbols, TypeInfo referencingType,
            Namespace namespace, String name) {
        // For System, the name is appended to the exception path as given, without namespace
        // qualification; any other namespace is qualified first. Every call in this file passes
        // System.
        final String fullName = namespace.equals(Namespaces.SYSTEM) ?
                "com/salesforce/api/exception/" + name :
                "com/salesforce/api/exception/" + TypeNameUtil.toNamespaceLower(namespace, name);
        return symbols.find(referencingType, MyInterner.intern(fullName));
    }

    /**
     * Component types are visible when any one of three checks holds, tested in this order with
     * short-circuiting: the referencing namespace is reserved, the org has the permission, or the
     * code unit version is V172 or later (V172.isLessThanOrEqual(v) reads as V172 <= v).
     */
    private static boolean hasVfComponentTypes(StandardSymbolResolver symbols, TypeInfo referencingType) {
        return symbols.getAccessEvaluator().isReservedNamespace(referencingType.getNamespace()) ||
                symbols.getAccessEvaluator().hasPermission(PlaceholderOrgPerm.VISUAL_FORCE_APEX_TESTING) ||
                Version.V172.isLessThanOrEqual(referencingType.getCodeUnitDetails().getVersion());
    }

    /**
     * Full-word, case-insensitive tests shared by the rules below.
     */
    private static boolean isSystem(String name) {
        return SYSTEM.matcher(name).matches();
    }

    private static boolean isLabel(String name) {
        return LABEL.matcher(name).matches();
    }

    private static boolean isBaseException(String name) {
        return BASE_EXCEPTION.matcher(name).matches();
    }

    // void, int, ...
    static class NamedScalarOrVoid extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new NamedScalarOrVoid();

        private NamedScalarOrVoid() {
        }

        /**
         * Maps a single built-in name through the static table by its Apex name, then hides it
         * from code units older than the minimum version of the type's basic type.
         */
        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            // Each lookup asserts the part count its rule is written for. Assertions run only when
            // enabled, so callers must pass a list of exactly that size, or get() may throw or
            // read the wrong part.
            assert typeName.size() == 1;

            final TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(typeName.get(0));
            if (type == null) {
                return null;
            }
            final Version version = referencingType.getCodeUnitDetails().getVersion();
            // Example: if the basic type's minimum is V150, a unit at V148 gets null and one at
            // V150 or later gets the type. A name missing from the table returns null before any
            // version is read.
            return version.isGreaterThanOrEqual(type.getBasicType().getMinVersion()) ? type : null;
        }
    }

    // Account
    static class SObject extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new SObject();

        private SObject() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // Delegates entirely to the symbol provider with the single part; this rule adds no
            // namespace or prefix handling.
            return symbols.getSymbolProvider().getSObjectType(referencingType, typeName.get(0));
        }
    }

    // Schema.Account
    static class SchemaSObject extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new SchemaSObject();

        private SchemaSObject() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // The first part must be the Schema namespace name, ignoring case. Only the second
            // part reaches the provider, so Schema.Account and a bare Account go through the same
            // provider call.
            if (typeName.get(0).equalsIgnoreCase(Namespaces.SCHEMA.toString())) {
                return symbols.getSymbolProvider().getSObjectType(referencingType, typeName.get(1));
            }

            return null;
        }
    }

    // single name looked up in the schema namespace
    static class FileBaseSchemaNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new FileBaseSchemaNamespace();

        private FileBaseSchemaNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // Qualifies the single part with the Schema namespace and looks it up relative to the
            // referencing type.
            return symbols.find(referencingType, TypeNameUtil.toNamespaceLower(Namespaces.SCHEMA, typeName.get(0)));
        }
    }

    // T
    static class ArgumentType extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new ArgumentType();

        private ArgumentType() {
        }

        /**
         * Resolves a type parameter name against the referencing type's own type arguments. When a
         * static context is present and set to true, null is returned before the visitor runs.
         */
        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // generic types cannot be referenced from a static context
            if (symbols.staticContext().exists() && symbols.staticContext().get()) {
                return null;
            }

            // The visitor returns null for every kind of type except GenericTypeInfo. For that
            // kind it returns the first type argument whose Apex name equals the part, ignoring
            // case, or null when none does; for example, part "t" finds argument T.
            return referencingType.accept(new TypeInfoVisitor.Default<TypeInfo>() {
                @Override
                protected TypeInfo _default(TypeInfo type) {
                    return null;
                }

                @Override
                public TypeInfo visit(GenericTypeInfo type) {
                    return type.getTypeArguments()
                            .stream()
                            .filter(argumentType -> argumentType.getApexName().equalsIgnoreCase(typeName.get(0)))
                            .findFirst()
                            .orElseGet(() -> null);
                }
            });
        }
    }

    // Bar
    static class InnerClassOfCurrentClass extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new InnerClassOfCurrentClass();

        private InnerClassOfCurrentClass() {
        }

        /**
         * Treats the part as a type nested directly in the referencing type and composes the name
         * from the referencing type's bytecode name.
         */
        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            final String innerTypeName = TypeNameUtil.toInnerTypeLower(referencingType.getBytecodeName(), typeName.get(0));
            // Uses symbols.get, which takes only the name, unlike the find calls elsewhere that
            // also pass the referencing type.
            return symbols.get(innerTypeName);
        }
    }

    // Bar
    static class InnerClassOfEnclosingClass extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new InnerClassOfEnclosingClass();

        private InnerClassOfEnclosingClass() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // not in the inner class, leave.
            if (TypeInfoUtil.isTopLevel(referencingType)) {
                return null;
            }
            // From inside a nested type, the lookup is redone against the outermost enclosing
            // type, so siblings nested in that type are found. For example, code in Outer.Mid
            // asking for Bar tries Bar nested in Outer.
            final TypeInfo currentType = TypeInfoUtil.getTopLevel(referencingType);

            final String innerTypeName = TypeNameUtil.toInnerTypeLower(currentType.getBytecodeName(), typeName.get(0));
            return symbols.get(innerTypeName);
        }
    }

    // Bar
    static class InnerClassOfParentClass extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new InnerClassOfParentClass();

        private InnerClassOfParentClass() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // The superclass chain is walked only once the referencing type's parents are
            // resolved; before that, the rule returns null and superType() is never read.
            if (!referencingType.parents().isResolved()) {
                return null;
            }

            // walk up the superclass chain
            TypeInfo currentType = referencingType.parents().superType();
            // Tries Bar nested in each superclass in turn, nearest first, and returns the first
            // hit. The loop ends when superType() yields null; for example, with C extends B
            // extends A, it checks B's nested Bar and then A's.
            while (currentType != null) {
                final String innerTypeName =
                        TypeNameUtil.toInnerTypeLower(currentType.getBytecodeName(), typeName.get(0));
                final TypeInfo foundTypeInfo = symbols.find(referencingType, innerTypeName);
                if (foundTypeInfo != null) {
                    return foundTypeInfo;
                }
                currentType = currentType.parents().superType();
            }
            return null;
        }
    }

    // myudt
    static class TopLevelUdtInSameNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new TopLevelUdtInSameNamespace();

        private TopLevelUdtInSameNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // Qualifies the single part with the referencing type's own namespace, so a top-level
            // user type in the same namespace is found by its bare name.
            final String candidateName = TypeNameUtil.toNamespaceLower(referencingType.getNamespace(), typeName.get(0));
            return symbols.find(referencingType, candidateName);
        }
    }

    // single name looked up in the system namespace
    static class FileBaseSystemNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new FileBaseSystemNamespace();

        private FileBaseSystemNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // Like the Schema rule above but qualified with the System namespace;
            // TwoPartSystemNamespace reuses this lookup for its second part.
            return symbols.find(referencingType, TypeNameUtil.toNamespaceLower(Namespaces.SYSTEM, typeName.get(0)));
        }
    }

    // System.Date; System.Datetime
    static class TwoPartSystemNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new TwoPartSystemNamespace();

        private TwoPartSystemNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // Before V156 any first part is accepted, so Foo.Date is tried like System.Date. From
            // V156 on, the first part must be System, ignoring case.
            if (referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V156) || typeName.get(0).equalsIgnoreCase(Namespaces.SYSTEM.toString())) {
                // subList(1, 2) is a one-element view holding the second part, which satisfies the
                // single-part assertion of FileBaseSystemNamespace.
                final List<String> names = typeName.subList(1, 2);
                final TypeInfo type = FileBaseSystemNamespace.INSTANCE.lookup(symbols, referencingType, names);
                if (type != null) {
                    return type;
                }

                // Fallback when no System type of that name is found. The switch is
                // case-sensitive, so only the exact lowercase spellings map to the built-in date
                // and datetime types; every other name falls through to null.
                final String name = Iterables.getLast(names);
                switch (name) {
                    case "date":
                        return TypeInfos.DATE;
                    case "datetime":
                        return TypeInfos.DATE_TIME;
                    default:
                        // keep going
                }
            }

            return null;
        }
    }

    // DMLException, QueryException, etc
    static class BuiltInSystemSchema extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new BuiltInSystemSchema();

        private BuiltInSystemSchema() {
        }

        /**
         * Tries four built-in places in a fixed order and returns the first hit: System types,
         * System exceptions, Schema types, and last the unqualified built-in, which is tried only
         * for the name database. Earlier places win when a name exists in more than one.
         */
        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeNames) {
            assert typeNames.size() == 1;

            final String typeName = typeNames.get(0);

            TypeInfo type = lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, typeName);
            if (type != null) {
                return type;
            }

            type = lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, typeName);
            if (type != null) {
                return type;
            }

            type = lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SCHEMA, typeName);
            if (type != null) {
                return type;
            }

            // equals is case-sensitive, so only the exact lowercase spelling reaches the
            // unqualified lookup.
            if (typeName.equals("database")) {
                return lookupInBuiltInNamespace(symbols, referencingType, Namespaces.EMPTY, typeName);
            }

            return null;
        }
    }

    // System.abortJob,
    // Schema.undelete()
    static class BuiltInMethodNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new BuiltInMethodNamespace();

        private BuiltInMethodNamespace() {
        }

        /**
         * Like the rule above but with no exception step and no name check on the last step. It
         * tries System, then Schema, then returns the unqualified built-in lookup's result, which
         * may be null.
         */
        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeNames) {
            assert typeNames.size() == 1;

            final String typeName = typeNames.get(0);

            TypeInfo type = lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, typeName);
            if (type != null) {
                return type;
            }

            type = lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SCHEMA, typeName);
            if (type != null) {
                return type;
            }

            return lookupInBuiltInNamespace(symbols, referencingType, Namespaces.EMPTY, typeName);
        }
    }

    // Component.<name>, resolved in the referencing type's namespace
    static class VfComponentTypeTwo extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new VfComponentTypeTwo();

        private VfComponentTypeTwo() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // Parsing the first part into a Namespace lets it be compared with the component
            // namespace constant rather than as a string.
            final Namespace outerNamespace = Namespaces.parse(typeName.get(0));

            // Requires both component visibility for the referencing type and a first part that
            // names the component namespace. The component named by the second part is then looked
            // up in the referencing type's own namespace.
            if (hasVfComponentTypes(symbols, referencingType) && Namespaces.VF_COMPONENT.equals(outerNamespace)) {
                final Namespace innerNamespace = referencingType.getNamespace();
                return symbols.getSymbolProvider().getVfComponentType(symbols, referencingType, innerNamespace, typeName.get(1));
            }

            return null;
        }
    }

    // Component.<namespace>.<name>; the vf namespace stands for the referencing type's namespace
    static class VfComponentTypeThree extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new VfComponentTypeThree();

        private VfComponentTypeThree() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 3;

            final Namespace outerNamespace = Namespaces.parse(typeName.get(0));

            if (hasVfComponentTypes(symbols, referencingType) && Namespaces.VF_COMPONENT.equals(outerNamespace)) {
                // A middle part that parses to the VF namespace stands for the referencing type's
                // namespace; any other middle part is itself the namespace searched for the
                // component in the third part.
                final Namespace myNamespace = Namespaces.parse(typeName.get(1));
                final Namespace innerNamespace = Namespaces.VF.equals(myNamespace) ?
                        referencingType.getNamespace() : myNamespace;

                return symbols.getSymbolProvider().getVfComponentType(symbols, referencingType, innerNamespace, typeName.get(2));
            }

            return null;
        }
    }

    // Flow:Interview:<name>, resolved in the referencing type's namespace
    static class FlowInterviewTypeThree extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new FlowInterviewTypeThree();

        private FlowInterviewTypeThree() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 3;

            final Namespace outerNamespace = Namespaces.parse(typeName.get(0));
            // The first part must equal the flow namespace under equalsGlobal, and the second must
            // be interview, ignoring case. The flow named by the third part is then looked up in
            // the referencing type's namespace.
            if (Namespaces.FLOW.equalsGlobal(outerNamespace) && "interview".equalsIgnoreCase(typeName.get(1))) {
                final Namespace namespace = referencingType.getNamespace();
                return symbols.getSymbolProvider().getFlowInterviewType(symbols, referencingType, namespace,
                        typeName.get(2));
            }

            return null;
        }

    }

    // Flow:Interview:<namespace>:get...
    static class FlowInterviewTypeFour extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new FlowInterviewTypeFour();

        private FlowInterviewTypeFour() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 4;

            final Namespace outerNamespace = Namespaces.parse(typeName.get(0));
            // Same checks as the three-part form, but the third part is parsed as the namespace to
            // search and the fourth part is the flow name.
            if (Namespaces.FLOW.equalsGlobal(outerNamespace) && "interview".equalsIgnoreCase(typeName.get(1))) {
                final Namespace namespace = Namespaces.parse(typeName.get(2));
                return symbols.getSymbolProvider().getFlowInterviewType(symbols, referencingType, namespace, typeName.get(3));
            }

            return null;
        }
    }

    // Foo:Bar
    static class InnerClassInSameNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new InnerClassInSameNamespace();

        private InnerClassInSameNamespace() {
        }

        /**
         * Joins the outer and inner parts into a nested name. It qualifies that name with the
         * referencing type's namespace only when the namespace is neither empty nor null;
         * otherwise it looks up the bare nested name.
         */
        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            final Namespace namespace = referencingType.getNamespace();
            String candidateName = TypeNameUtil.toInnerTypeLower(typeName.get(0), typeName.get(1));
            if (!Namespace.isEmptyOrNull(namespace)) {
                candidateName = TypeNameUtil.toNamespaceLower(namespace, candidateName);
            }
            return symbols.find(referencingType, candidateName);
        }
    }

    // Outer:Inner
    static class InnerClassInSystemNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new InnerClassInSystemNamespace();

        private InnerClassInSystemNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // Same outer and inner join, but always qualified with the System namespace.
            final String candidateName =
                    TypeNameUtil.toNamespaceLower(Namespaces.SYSTEM, TypeNameUtil.toInnerTypeLower(typeName.get(0), typeName.get(1)));
            return symbols.find(referencingType, candidateName);
        }
    }

    /**
     * Reads a two-part name as namespace then top-level type, qualifying the second part with the
     * first part as written.
     */
    static class NamespaceAndTopLevelType extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new NamespaceAndTopLevelType();

        private NamespaceAndTopLevelType() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            final String candidateName =
                    TypeNameUtil.toNamespaceLower(typeName.get(0), typeName.get(1));
            return symbols.find(referencingType, candidateName);
        }
    }

    // System.System.TypeException
    static class PreV148SystemSystemException extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new PreV148SystemSystemException();

        private PreV148SystemSystemException() {
            // Passes null and V148 to the base constructor, unlike the rules with no-argument
            // constructors; the lookup below checks no version itself.
            super(null, Version.V148);
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 3;

            // Needs System twice, each ignoring case, and a last part that
            // TypeNameUtil.isException accepts. It then yields the base exception type without
            // looking the last part up.
            return isSystem(typeName.get(0)) && isSystem(typeName.get(1)) && TypeNameUtil.isException(typeName.get(2)) ?
                    TypeInfos.EXCEPTION : null;
        }
    }

    // ns:Outer:Inner
    static class NamespaceOuterInner extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new NamespaceOuterInner();

        private NamespaceOuterInner() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 3;

            // Builds one name from the namespace and the Outer-nested-Inner join, then looks it up
            // relative to the referencing type.
            final String candidateName = TypeNameUtil
                    .toNamespaceLower(typeName.get(0), TypeNameUtil.toInnerTypeLower(typeName.get(1), typeName.get(2)));
            return symbols.find(referencingType, candidateName);
        }
    }

    // global:module:Outer
    static class GlobalModuleOuter extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new GlobalModuleOuter();

        private GlobalModuleOuter() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 3;

            // The first two parts are parsed together into one Namespace, whose lowercase name
            // then qualifies the third part.
            final Namespace namespace = Namespaces.parse(typeName.get(0), typeName.get(1));
            final String candidateName =
                    TypeNameUtil.toNamespaceLower(namespace.getNameLower(), typeName.get(2));
            return symbols.find(referencingType, candidateName);
        }
    }

    // global:module:Outer.Inner
    static class GlobalModuleOuterInner extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new GlobalModuleOuterInner();

        private GlobalModuleOuterInner() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 4;

            // Same two-part namespace parse; the last two parts are joined as outer and nested
            // type before qualification.
            final Namespace namespace = Namespaces.parse(typeName.get(0), typeName.get(1));
            final String candidateName = TypeNameUtil.toNamespaceLower(namespace.getNameLower(),
                            TypeNameUtil.toInnerTypeLower(typeName.get(2), typeName.get(3)));
            return symbols.find(referencingType, candidateName);
        }
    }

    // ns.Type among the built-in types
    static class BuiltInNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new BuiltInNamespace();

        private BuiltInNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // First tries the built-in path with the second part qualified by the first part.
            String candidateName =
                    "com/salesforce/api/" + TypeNameUtil.toNamespaceLower(typeName.get(0), typeName.get(1));
            final TypeInfo type = symbols.find(referencingType, candidateName);

            if (type != null) {
                return type;
            }

            // Only when that misses and the first part is System is the second part tried bare
            // under the built-in prefix, as given; other first parts end with null.
            if (isSystem(typeName.get(0))) {
                // System:Exception
                candidateName = "com/salesforce/api/" + typeName.get(1);
                return symbols.find(referencingType, candidateName);
            }

            return null;
        }
    }

    // System.Exception
    static class TwoPartSystemExceptions extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new TwoPartSystemExceptions();

        private TwoPartSystemExceptions() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // Exception, in any case, after System gives the base exception type directly. Other
            // names that isException accepts go through the built-in exception lookup, and
            // anything else gives null.
            if (isSystem(typeName.get(0))) {
                if (isBaseException(typeName.get(1))) {
                    return TypeInfos.EXCEPTION;
                } else if (TypeNameUtil.isException(typeName.get(1))) {
                    return lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, typeName.get(1));
                }
            }
            return null;
        }
    }

    // ApexPages.StandardSetController
    static class ApexPagesMappedTypes extends TypeNameResolveRule {

        /**
         * Typed as the concrete class, unlike the other singletons in this file.
         */
        public static final ApexPagesMappedTypes INSTANCE = new ApexPagesMappedTypes();

        private ApexPagesMappedTypes() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // ApexPages types live in the system namespace
            if (typeName.get(0).equalsIgnoreCase("ApexPages")) {
                // The ApexPages prefix is dropped after the case-insensitive check, and only the
                // second part is searched as a built-in System type.
                return lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, typeName.get(1));
            }

            return null;
        }
    }

    // ArrayException
    static class ArrayException extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new ArrayException();

        private ArrayException() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // ArrayException, in any case, resolves to the built-in System exception named
            // listexception, so it shares that type rather than having its own.
            return "ArrayException".equalsIgnoreCase(typeName.get(0)) ? lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, "listexception") : null;
        }
    }

    // ArrayException
    static class Pre146ArrayException extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new Pre146ArrayException();

        private Pre146ArrayException() {
            // Same base-constructor pattern as PreV148SystemSystemException, here with V146.
            super(null, Version.V146);
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // Returns the internal array exception constant instead of looking anything up.
            return "ArrayException".equalsIgnoreCase(typeName.get(0)) ? InternalTypeInfos.ARRAY_EXCEPTION : null;
        }
    }

    // system.ArrayException
    static class Pre146SystemArrayException extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new Pre146SystemArrayException();

        private Pre146SystemArrayException() {
            super(null, Version.V146);
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // Both parts are compared ignoring case, so only System.ArrayException in some letter
            // case matches.
            return "system".equalsIgnoreCase(typeName.get(0)) &&
                    "arrayException".equalsIgnoreCase(typeName.get(1)) ?
                    InternalTypeInfos.ARRAY_EXCEPTION :
                    null;
        }
    }

    // system.ListException
    static class Pre146SystemListException extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new Pre146SystemListException();

        private Pre146SystemListException() {
            super(null, Version.V146);
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // ListException after System maps to the same internal array exception constant that
            // ArrayException maps to in these V146 rules.
            return "system".equalsIgnoreCase(typeName.get(0)) &&
                    "listException".equalsIgnoreCase(typeName.get(1)) ?
                    InternalTypeInfos.ARRAY_EXCEPTION :
                    null;
        }
    }

    // ListException
    static class Pre146ListException extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new Pre146ListException();

        private Pre146ListException() {
            super(null, Version.V146);
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // The bare ListException name also maps to the internal array exception constant.
            return "ListException".equalsIgnoreCase(typeName.get(0)) ? InternalTypeInfos.ARRAY_EXCEPTION : null;
        }
    }


    // Label
    static class Label extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new Label();

        private Label() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // A lone Label, in any case, gets the label type for the empty namespace.
            return isLabel(typeName.get(0)) ? symbols.getLabelTypeInfo(Namespaces.EMPTY) : null;
        }
    }

    // Label:my_namespace
    static class LabelNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new LabelNamespace();

        private LabelNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;
            // The first part must be Label, ignoring case; the second part is parsed as the
            // namespace whose label type is returned.
            return isLabel(typeName.get(0)) ?
                    symbols.getLabelTypeInfo(Namespaces.parse(typeName.get(1))) :
                    null;
        }
    }

    // System:Label
    static class SystemLabel extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new SystemLabel();

        private SystemLabel() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // System followed by Label, both ignoring case, gives the same label type as a lone
            // Label.
            return isSystem(typeName.get(0)) &&
                    isLabel(typeName.get(1)) ?
                    symbols.getLabelTypeInfo(Namespaces.EMPTY) :
                    null;
        }
    }

    // System:Label:my_namespace
    static class SystemLabelNamespace extends TypeNameResolveRule {

        public static final TypeNameResolveRule INSTANCE = new SystemLabelNamespace();

        private SystemLabelNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 3;

            // Adds a third part parsed as the namespace, so this behaves like LabelNamespace with
            // a System prefix.
            return isSystem(typeName.get(0)) &&
                    isLabel(typeName.get(1)) ?
                    symbols.getLabelTypeInfo(Namespaces.parse(typeName.get(2))) :
                    null;
        }
    }
}
