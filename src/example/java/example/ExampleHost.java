/*
 * Supplies the three host callbacks a compile needs, together with the schema and base class they
 * answer from: a symbol provider, an access evaluator and a query validator. SCHEMA and
 * APEX_OBJECT are built once as static values and returned from Symbols on lookup; each SObject's
 * fields are produced by an initializer that receives the finished type. Symbols also holds a
 * mutable map of named sources that shrinks as types are requested, so each source is attached to
 * the compile at most once per provider. Access answers almost every question with false, and
 * Queries passes query text through without resolving anything.
 */
package example;

import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

/**
 * The host's side of a compile, in its plainest form: a two-object schema, named sources served on
 * request, an org that grants nothing, and queries accepted as written.
 */
final class ExampleHost {
    /**
     * The org's schema: each SObject has an Id field plus the fields listed here.
     */
    static final List<SObjectTypeInfo> SCHEMA = ImmutableList.of(
            sobject("Account", field("Name", TypeInfos.STRING), field("BillingCity", TypeInfos.STRING),
                    field("NumberOfEmployees", TypeInfos.INTEGER)),
            sobject("Contact", field("FirstName", TypeInfos.STRING), field("LastName", TypeInfos.STRING),
                    field("Email", TypeInfos.STRING), field("AccountId", TypeInfos.ID)));

    /**
     * The base class of every Apex class, which the compiler names but the host defines: here with
     * just its no-argument constructor.
     */
    static final TypeInfo APEX_OBJECT = StandardTypeInfoImpl.builder()
            .setApexName(InternalTypeInfos.APEX_OBJECT.getApexName())
            .setBytecodeName(InternalTypeInfos.APEX_OBJECT.getBytecodeName())
            .setNamespace(Namespaces.SYSTEM)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setParents(TypeInfos.OBJECT)
            .setMethods(Initializers.memoize(type -> MethodTableFactory.create(
                    type.parents().superType(),
                    StandardMethodInfo.builder()
                            .setDefiningType(type)
                            .setName("<init>")
                            .setConstructor()
                            .setGenerated(Generated.BUILT_IN)
                            .setModifiers(ModifierGroups.GLOBAL)
                            .build())))
            .buildResolved();

    /**
     * Only static members and nested types are used, so the class is never instantiated.
     */
    private ExampleHost() {
    }

    /**
     * Finds SObjects in the schema, the Apex base class, and named types in the given sources (by
     * lower case file name), which it hands to the compiler the first time they are asked for.
     * The other built-in types never get here: the compiler knows them itself.
     */
    static class Symbols implements SymbolProvider {
        /**
         * Keyed by lower-case name. find removes entries as it serves them, so the map passed in
         * must allow removal, and a second request for the same key finds nothing.
         */
        private final Map<String, SourceFile> namedSources;

        /**
         * Keeps the given map itself rather than a copy, so removals made by find are visible to
         * whoever holds the same map.
         */
        Symbols(Map<String, SourceFile> namedSources) {
            this.namedSources = namedSources;
        }

        /**
         * Parsed units need no bookkeeping here, so the notification is ignored.
         */
        @Override
        public void reportParsed(CodeUnit code) {
        }

        @Override
        public TypeInfo find(SymbolResolver symbols, TypeInfo outer, String name) {
            // The base class is matched on its bytecode name, ignoring case, and always comes from
            // the static value, never from a source.
            if (APEX_OBJECT.getBytecodeName().equalsIgnoreCase(name)) {
                return APEX_OBJECT;
            }
            // For an inner type only the part before the first '$' is used as the key, so
            // "foo$bar" looks up "foo". The lookup is case-sensitive, so it matches only when the
            // requested name is already in the lower case the keys use.
            final int inner = name.indexOf('$');
            // remove rather than get: after a source has been handed over once, a later request
            // for it or any of its inner types gets null from this provider.
            final SourceFile source = namedSources.remove(inner == -1 ? name : name.substring(0, inner));
            // The full requested name, inner part included, goes to attachAdditionalSource along
            // with the outer source; a name with no matching source yields null.
            return source == null ? null : symbols.getCompilerService().attachAdditionalSource(symbols, source, name);
        }

        @Override
        public TypeInfo getSObjectType(TypeInfo outer, String sobjectName) {
            // A linear scan of the schema by Apex name, ignoring case, so "account" finds Account;
            // an unknown name gives null.
            return SCHEMA.stream().filter(type -> type.getApexName().equalsIgnoreCase(sobjectName)).findFirst().orElse(null);
        }

        /**
         * This host has no Visualforce components, flows, pages or labels, so this lookup and the
         * three after it report nothing.
         */
        @Override
        public TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo outer, Namespace ns, String name) {
            return null;
        }

        @Override
        public TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo outer, Namespace ns, String name) {
            return null;
        }

        @Override
        public String getPageReference(TypeInfo outer, String pageName) {
            return null;
        }

        @Override
        public boolean hasLabelField(TypeInfo outer, Namespace ns, String name) {
            return false;
        }
    }

    /**
     * An ordinary org with nothing granted: no permissions, no package versions, no private API,
     * nothing trusted, not running tests; any namespace counts as installed and accessible.
     */
    static class Access implements AccessEvaluator {
        @Override
        public boolean hasPermission(PlaceholderOrgPerm permission) {
            return false;
        }

        @Override
        public boolean hasPermissionForPermGuard(Namespace ns, String permGuard) {
            return false;
        }

        @Override
        public boolean hasPrivateApi() {
            return false;
        }

        @Override
        public boolean hasLocalizedTranslation() {
            return false;
        }

        @Override
        public boolean hasInternalSfdc() {
            return false;
        }

        @Override
        public boolean isTrustedApplication() {
            return false;
        }

        @Override
        public boolean isReservedNamespace(Namespace ns) {
            return false;
        }

        @Override
        public boolean isAccessibleSystemNamespace(Namespace ns) {
            return false;
        }

        @Override
        public boolean isAccessibleOrTrustedNamespace(Namespace ns) {
            // The one question answered true: every namespace is treated as accessible or trusted,
            // whatever it is.
            return true;
        }

        @Override
        public boolean isRunningTests() {
            return false;
        }

        @Override
        public boolean isReallyRunningTests() {
            return false;
        }

        @Override
        public boolean isSfdc() {
            return false;
        }

        @Override
        public boolean hasApexParameterizedTypes() {
            return false;
        }

        @Override
        public boolean isValidPackageVersion(Namespace ns, StructuredVersion version) {
            // No package version is ever valid, whatever the namespace.
            return false;
        }

        @Override
        public boolean isSetupEntityVisibleToType(SObjectTypeInfo childType, TypeInfo parentType) {
            return false;
        }

        @Override
        public boolean hasConnectDeserializer(TypeInfo methodUserType) {
            return false;
        }

        @Override
        public boolean hasRemoteAction(TypeInfo methodOwner) {
            return false;
        }

        @Override
        public boolean hasRemoteActionPerm() {
            return false;
        }

        @Override
        public boolean isGlobalComponent(TypeInfo type) {
            return false;
        }
    }

    /**
     * Accepts every query and hands back its text as written; the fields a query names go
     * unchecked.
     */
    static class Queries implements QueryValidator {
        @Override
        public String validateSoql(SymbolResolver symbols, ValidationScope scope, SoqlExpression soql) {
            // The canonical query text is returned as the validated form. Nothing is checked
            // against SCHEMA, so a query naming a field absent from it is still accepted.
            return soql.getCanonicalQuery();
        }

        @Override
        public String validateSosl(SymbolResolver symbols, ValidationScope scope, SoslExpression sosl) {
            return sosl.getCanonicalQuery();
        }
    }

    /**
     * Builds a resolved SObject type in the empty namespace with default metadata; the fields are
     * supplied through Initializers.memoize, whose function receives the type being built.
     */
    private static SObjectTypeInfo sobject(String name, Field... fields) {
        return SObjectTypeInfo.builder()
                .setApexName(name)
                .setNamespace(Namespaces.EMPTY)
                .setMetadata(SObjectMetadata.builder().build())
                .setFields(Initializers.memoize(type -> {
                    final FieldTable table = new StandardFieldTable();
                    // Id is added before the listed fields, so every SObject has it. throwIfError
                    // turns any error the table reports for an add into an exception, raised when
                    // the initializer runs rather than at class load.
                    table.add(fieldInfo(type, field("Id", TypeInfos.ID))).throwIfError();
                    for (Field field : fields) {
                        table.add(fieldInfo(type, field)).throwIfError();
                    }
                    // The resolved table, not the mutable one being filled, is what the
                    // initializer returns.
                    return table.resolve();
                }))
                .buildResolved();
    }

    private static SObjectFieldInfo fieldInfo(TypeInfo sobject, Field field) {
        // Each field is global and regular, and names as its defining type the SObject passed in
        // from the initializer.
        return SObjectFieldInfo.builder()
                .setName(field.name())
                .setModifiers(ModifierGroups.GLOBAL)
                .setDefiningType(sobject)
                .setType(field.type())
                .setCategory(SObjectFieldInfo.Category.REGULAR)
                .build();
    }

    private static Field field(String name, TypeInfo type) {
        return new Field(name, type);
    }

    /**
     * A name and type pair used only while building SCHEMA; field() is a shorthand that keeps the
     * schema declaration short.
     */
    private record Field(String name, TypeInfo type) {
    }
}
