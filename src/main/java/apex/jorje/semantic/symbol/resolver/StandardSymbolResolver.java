/*
 * Resolves names met during compilation into TypeInfo, method and variable symbols, drawing
 * variable tables, the symbol provider and the access and query checkers from an ApexCompiler.
 * Type names go through the private lookupTypeInfo, which lowercases the parts and tries
 * version-filtered rules, falling back to an unresolved type. TypeRefs and generic arguments are
 * resolved recursively on top of it. Types registered through add sit in a map by lowercased
 * bytecode name that get, find and findFullyQualified consult. Internal types and label types are
 * cached per key, the page type is built once, and method and variable lookups build a fresh
 * resolver per call.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldTables;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariableMap;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionGroup;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrder;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrders;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRule;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameParser;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardSymbolResolver implements SymbolResolver {

    private final ApexCompiler compiler;
    /**
     * Types registered through add, stored under the lowercased bytecode name; callers of get pass
     * lowercase names, and the first type registered under a name stays.
     */
    private final Map<String, TypeInfo> compiledTypesByLowerName;
    private final TriggerVariableMap triggerVariableMap;
    /**
     * One System.Label type per namespace, keyed by namespace.toString() and filled lazily by
     * getLabelTypeInfo.
     */
    private final Map<String, TypeInfo> labelTypes;
    /**
     * Built once in the constructor and shared: getPageTypeInfo returns it and find matches its
     * bytecode name ignoring case.
     */
    private final TypeInfo pageType;
    /**
     * Cache for lookupTypeInfo(TypeInfo, InternalTypeInfo), keyed by the internal type alone; the
     * referencing type is not part of the key.
     */
    private final Map<InternalTypeInfo, TypeInfo> internalTypeToActualType;

    public StandardSymbolResolver(ApexCompiler compiler) {
        this.compiler = compiler;
        this.compiledTypesByLowerName = new CaseInsensitiveMap<>();
        this.labelTypes = new CaseInsensitiveMap<>();
        this.triggerVariableMap = new TriggerVariableMap();
        this.pageType = StandardTypeInfoImpl.builder()
                .setApexName("System.Page")
                .setBytecodeName("com/salesforce/api/System/Page")
                .setModifiers(ModifierGroups.HIDDEN)
                .setFields(DynamicFieldTables.createPageTable())
                .buildResolved();
        internalTypeToActualType = new HashMap<>();
    }

    @Override
    public TypeInfo lookupTypeInfo(TypeInfo referencingType, InternalTypeInfo type) {
        // computeIfAbsent stores the first resolution, so the referencing type of the first call
        // for a given internal type decides what all later calls get. The mapping function calls
        // the private lookupTypeInfo, which never touches this map, so the computation does not
        // re-enter it.
        return internalTypeToActualType.computeIfAbsent(type, keyType -> {
            final TypeInfo realType = lookupTypeInfo(
                    referencingType,
                    TypeNameResolutionOrders.DEFAULT,
                    keyType.getLookupName()
            );
            assert realType != null : "The real type was not provided for: " + type;
            return realType;
        });
    }

    @Override
    public TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, String bytecodeName) {
        return lookupInjectedTypeInfo(referencingType, TypeNameParser.parseBytecodeName(bytecodeName));
    }

    @Override
    public TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, TypeNameParser.TypeName typeName) {
        // The base name is lowercased because findFullyQualified asserts lowercase input; it is
        // resolved even when arguments follow, and findFullyQualified never returns null.
        final TypeInfo type = findFullyQualified(referencingType, typeName.name.toLowerCase());
        if (typeName.arguments.isEmpty()) {
            return type;
        } else {
            // Each argument is itself a parsed TypeName and goes through this same method, so
            // nesting resolves depth first; e.g. two arguments, one with its own argument, make
            // three recursive calls before the outer GenericTypeInfoFactory.create.
            final List<TypeInfo> argumentTypes = typeName.arguments.stream()
                    .map(typeArgument -> lookupInjectedTypeInfo(referencingType, typeArgument))
                    .collect(MoreIterables.toUnmodifiableList(typeName.arguments.size()));

            return GenericTypeInfoFactory.create(type, argumentTypes);
        }
    }

    @Override
    public TypeInfo lookupTypeInfo(final TypeInfo referencingType, TypeRef typeRef) {
        return typeRef.match(new TypeRef.MatchBlock<TypeInfo>() {
            @Override
            public TypeInfo _case(TypeRef.ClassTypeRef typeRef) {
                // A javaRef names a Java class directly. It resolves only when the referencing
                // code unit reports isTrusted; otherwise the result is an unresolved type built
                // from the class name's identifiers.
                return typeRef.javaRef
                        .map(
                                javaRef -> {
                                    if (referencingType.getCodeUnitDetails().isTrusted()) {
                                        // The identifiers are printed as one dotted name for the
                                        // class lookup, and a null class gives an unresolved type.
                                        final Class clazz = JavaTypeInfoUtil.get().lookupClass(PrinterUtil.get().getFactory()
                                                .dottedIdentifier()
                                                .print(typeRef.className, new PrintContext()));
                                        return clazz == null ? UnresolvedTypeInfoFactory.createFromIdentifiers(typeRef.className)
                                                : JavaTypeInfoUtil.get().createJava(clazz);
                                    }
                                    return UnresolvedTypeInfoFactory.createFromIdentifiers(typeRef.className);
                                }
                        )
                        .orElseGet(() -> {
                            // Without a javaRef, the identifiers resolve through the default
                            // order, and the type arguments then decide the final shape.
                            final TypeInfo type = lookupTypeInfoIdentifiers(referencingType, typeRef.className);
                            return typeRef.typeArguments.map(arguments -> {
                                // For code units older than Version.V184, arguments written on a
                                // non-generic type are dropped and the bare type is returned. From
                                // V184 on, they are resolved and passed to GenericTypeInfoFactory.
                                if (Version.V184.isGreaterThan(referencingType.getCodeUnitDetails().getVersion())
                                        && !arguments.isEmpty()
                                        && !GenericTypeInfoUtil.isGenericType(type)) {
                                    return type;
                                }

                                // Each argument is a TypeRef again, so nested generics and arrays
                                // inside arguments go back through this match block.
                                final List<TypeInfo> types = arguments.stream()
                                        .map((value) -> StandardSymbolResolver.this.lookupTypeInfo(referencingType, value))
                                        .collect(MoreIterables.toUnmodifiableList(arguments.size()));
                                return GenericTypeInfoFactory.create(type, types);
                            })
                                    .orElseGet(() -> {
                                        // When no arguments are written, a generic type named
                                        // alone is wrapped as unresolved, and any other type is
                                        // returned as is.
                                        return GenericTypeInfoUtil.isGenericType(type) ? UnresolvedTypeInfoFactory.create(type) : type;
                                    });
                        });
            }

            @Override
            public TypeInfo _case(TypeRef.ArrayTypeRef typeRef) {
                // Arrays become a List of the held type. A held type that is itself an array
                // recurses here, giving a List of a List.
                final TypeInfo heldType = lookupTypeInfo(referencingType, typeRef.heldType);
                return GenericTypeInfoFactory.create(TypeInfos.LIST, heldType);
            }
        });
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names) {
        // Identifiers are reduced to their names and resolved with the default order.
        return lookupTypeInfo(
                referencingType,
                TypeNameResolutionOrders.DEFAULT,
                names.stream().map(StringUtil.IDENTIFIER_TO_NAME).collect(MoreIterables.toUnmodifiableList(names.size()))
        );
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(
            TypeInfo referencingType,
            List<Identifier> identifiers,
            ReferenceType reference) {

        final List<String> names = identifiers.stream()
                .map(StringUtil.IDENTIFIER_TO_NAME)
                .collect(MoreIterables.toUnmodifiableList(identifiers.size()));

        // The reference kind picks the resolution order, and so which rule groups apply.
        return lookupTypeInfo(referencingType, TypeNameResolutionOrders.get(reference), names);
    }

    @Override
    public Result<MethodInfo> lookupMethodInfo(
            TypeInfo referencingType,
            IdentifierContext context,
            TypeInfo type,
            Signature signature) {

        // A new MethodResolver is made per call, tied to the referencing type; nothing is cached
        // across lookups.
        return new MethodResolver(referencingType).lookup(context, type, signature);
    }

    @Override
    public Variable lookupVariableInfo(TypeInfo referencingType, IdentifierContext context, TypeInfo type, Identifier name) {
        // A new VariableResolver is made per call and given this resolver and the referencing
        // type; the two overloads below do the same.
        return new VariableResolver(this, referencingType).lookup(context, type, name);
    }

    @Override
    public List<Variable> lookupVariableInfo(
            TypeInfo referencingType,
            IdentifierContext context,
            TypeInfo type,
            List<Identifier> names) {

        return new VariableResolver(this, referencingType).lookup(context, type, names);
    }

    @Override
    public VariableResolver.StaticResult lookupStaticVariableInfo(
            TypeInfo referencingType,
            List<Identifier> names,
            ReferenceType referenceType) {

        return new VariableResolver(this, referencingType).lookupStatic(names, referenceType);
    }

    @Override
    public boolean add(TypeInfo type) {
        // Returns true if a type with the same bytecode name was already registered
        if (!compiledTypesByLowerName.containsKey(type.getBytecodeName())) {
            // The lowercased key is the form get, find and findFullyQualified look up. A second
            // type with the same name is not stored, and the first stays.
            compiledTypesByLowerName.put(type.getBytecodeName().toLowerCase(), type);
            return false;
        }
        return true;
    }

    @Override
    public TypeInfo get(String fullNameLower) {
        // Only types registered through add are found here, and the name must already be
        // lowercase.
        return compiledTypesByLowerName.get(fullNameLower);
    }

    @Override
    public LocalVariableTable variables() {
        // Read from the compiler context on each call, like staticContext and fields, so the
        // result follows whatever context the compiler holds at that moment.
        return compiler.getCompilerContext().variables();
    }

    @Override
    public StaticContext staticContext() {
        return compiler.getCompilerContext().staticContext();
    }

    @Override
    public FieldContext fields() {
        return compiler.getCompilerContext().fieldContext();
    }

    @Override
    public SymbolProvider getSymbolProvider() {
        // The symbol provider and both checkers come from the compiler input on each call.
        return compiler.getInput().getSymbolProvider();
    }

    @Override
    public AccessEvaluator getAccessEvaluator() {
        return compiler.getInput().getAccessEvaluator();
    }

    @Override
    public QueryValidator getQueryValidator() {
        return compiler.getInput().getQueryValidator();
    }

    @Override
    public CompilerService getCompilerService() {
        return compiler;
    }

    @Override
    public TriggerVariable getTriggerVariable(TypeInfo referencingType, String name) {
        // The trigger type is taken from the top-level type's code unit, so nested types resolve
        // against the same trigger, and it is resolved through this resolver.
        final TypeInfo targetType = TypeInfoUtil.getTopLevel(referencingType)
                .getCodeUnitDetails()
                .getTriggerType()
                .resolve(this, referencingType);

        // Null when there is no resolvable trigger type. Otherwise the map looks the name up for
        // that trigger type.
        return targetType != null && targetType.isResolved()
                ? triggerVariableMap.get(referencingType, targetType, name)
                : null;
    }

    @Override
    public TypeInfo getLabelTypeInfo(Namespace namespace) {
        // The first call for a namespace builds a hidden System.Label type whose fields come from
        // that namespace's label table. Later calls with an equal string form return the same
        // instance.
        TypeInfo type = labelTypes.get(namespace.toString());
        if (type == null) {
            type = StandardTypeInfoImpl.builder()
                    .setApexName("System.Label")
                    .setBytecodeName("com/salesforce/api/System/Label")
                    .setModifiers(ModifierGroups.HIDDEN)
                    .setBasicType(BasicType.APEX_OBJECT)
                    .setNamespace(Namespaces.SYSTEM)
                    .setFields(DynamicFieldTables.createLabelTable(namespace))
                    .buildResolved();
            labelTypes.put(namespace.toString(), type);
        }
        return type;
    }

    @Override
    public TypeInfo getPageTypeInfo() {
        // The same instance on every call, built in the constructor.
        return pageType;
    }

    private TypeInfo lookupTypeInfo(
            final TypeInfo referencingType,
            TypeNameResolutionOrder order,
            List<String> names) {

        // The lowercased names feed the rules, while the original names are kept for the
        // unresolved fallbacks, which preserve the caller's casing.
        final List<String> lowerNames = names.stream()
                .map(StringUtil.TO_LOWER_NAME)
                .collect(MoreIterables.toUnmodifiableList(names.size()));

        // The name count is checked against the default order whatever order was passed. A count
        // it has no rule for becomes unresolved without trying any rule.
        if (!TypeNameResolutionOrders.DEFAULT.hasRule(names.size())) {
            return UnresolvedTypeInfoFactory.create(names);
        }

        // The rule group is picked by the number of name parts.
        final TypeNameResolutionGroup group = order.getRule(lowerNames.size());

        final Version version = referencingType.getCodeUnitDetails().getVersion();
        // Only rules applicable to the referencing code unit's version are tried.
        final Predicate<TypeNameResolveRule> isApplicable = candidate -> {
            return candidate.isApplicableToVersion(version);
        };

        // Rules run in group order and the first non-null result wins, so order within a group
        // sets precedence. With three applicable rules where the second finds a type, the third is
        // never called.
        for (final TypeNameResolveRule rule : Collections2.filter(group.getRules(), isApplicable)) {
            final TypeInfo type = rule.lookup(this, referencingType, lowerNames);
            if (type != null) {
                assert type.isResolved();
                return type;
            }
        }

        // No applicable rule found the name.
        return UnresolvedTypeInfoFactory.create(names);
    }

    /**
     * Finds the type for the fully qualified lower case name of a type.
     *
     * @param referencingType       The type referencing the type
     * @param lowerCaseFullName     The fully qualified lower case name of the type.
     * @return {@link TypeInfo} representing the fullyQualifiedName.
     * Never null - an unresolved type will be returned if the type cannot be found.
     */
    private TypeInfo findFullyQualified(final TypeInfo referencingType, final String lowerCaseFullName) {
        assert StringUtil.isLowerCase(lowerCaseFullName);

        // First search for a user-defined type
        TypeInfo type = compiledTypesByLowerName.get(lowerCaseFullName);
        // A registered type wins over a built-in with the same bytecode name.
        if (type != null) {
            return type;
        }

        // Next, search for built-ins
        type = TypeInfoTables.TYPES_BY_BYTECODE_NAME.get(lowerCaseFullName);
        if (type != null) {
            return type;
        }

        // Last comes the input's symbol provider, given this resolver and the referencing type.
        type = compiler.getInput().getSymbolProvider().find(this, referencingType, lowerCaseFullName);
        if (type != null) {
            return type;
        }

        return UnresolvedTypeInfoFactory.create(lowerCaseFullName);
    }

    /**
     * Finds the type for the fully qualified lower case name of a type.
     *
     * @param referencingType       The type currently being compiled
     * @param lowerCaseFullName     The fully qualified lower case name of the type.
     * @return {@link TypeInfo} representing the fullyQualifiedName.
     * Null if the type is not found.
     */
    public TypeInfo find(final TypeInfo referencingType, final String lowerCaseFullName) {
        assert StringUtil.isLowerCase(lowerCaseFullName);

        // First search for a prebuilt wrapper type
        TypeInfo type = TypeInfoTables.WRAPPER_TYPES.get(lowerCaseFullName);
        if (type != null) {
            return type;
        }

        // Matched ignoring case, since the stored bytecode name has capitals and the input is
        // lowercase.
        if (pageType.getBytecodeName().equalsIgnoreCase(lowerCaseFullName)) {
            return pageType;
        }

        // Next, search for a user-defined type
        type = compiledTypesByLowerName.get(lowerCaseFullName);
        if (type != null) {
            return type;
        }

        // Unlike findFullyQualified, this path never consults
        // TypeInfoTables.TYPES_BY_BYTECODE_NAME and ends in null rather than an unresolved type.
        type = compiler.getInput().getSymbolProvider().find(this, referencingType, lowerCaseFullName);
        if (type != null) {
            return type;
        }

        return null;
    }
}
