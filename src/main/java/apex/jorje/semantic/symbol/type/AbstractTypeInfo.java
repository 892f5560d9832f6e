/*
 * Holds the fixed description of a type: its Apex and bytecode names, type signature, namespace,
 * modifiers, unit and basic kinds, and resolved flag, along with initializers for its parent,
 * field and method tables and code-unit details. A subclass's Builder gathers these values through
 * chained setters, either one at a time, from a Java class, or from a source compilation unit via
 * setFileBase. Its build or buildResolved then passes the builder to the constructor here. The
 * constructor copies the values, fills in fallbacks for the bytecode method name, the
 * virtual-method table and the type signature, and checks the required values by assertion. Each
 * table accessor hands this type to its stored initializer, so a table is produced with access to
 * the finished type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTable;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.parent.StandardParentTable;
import apex.jorje.services.MyInterner;

import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class AbstractTypeInfo implements TypeInfo {
    /**
     * One equivalence is shared by all instances; each type wraps itself with it, so maps and sets
     * keyed by the wrapper compare types through TypeInfoEquivalence rather than by object
     * identity.
     */
    private static final Equivalence<TypeInfo> TYPE_INFO_WRAPPER = new TypeInfoEquivalence();

    private final String apexName;
    private final String bytecodeMethodName;
    private final String bytecodeName;
    private final String typeSignature;

    private final TypeInfo enclosingType;
    private final Namespace namespace;
    private final ModifierGroup modifiers;

    private final BasicType basicType;
    private final UnitType unitType;
    private final boolean resolved;

    /**
     * Each table is kept as an Initializer that takes the owning type, and the accessors below
     * call get(this) on every request instead of storing a finished table.
     */
    private final Initializer<ParentTable, TypeInfo> parents;
    private final Initializer<FieldTable, TypeInfo> fields;
    private final Initializer<MethodTable, TypeInfo> methods;
    private final Initializer<MethodTable, TypeInfo> virtualMethods;

    /**
     * Arrives already wrapped by Initializers.memoize, because setCodeUnitDetails is the only
     * builder path that assigns it.
     */
    private final Initializer<CodeUnitDetails, TypeInfo> codeUnit;

    private final Equivalence.Wrapper<? extends TypeInfo> typeComparator;

    public AbstractTypeInfo(final Builder<? extends Builder, ? extends AbstractTypeInfo> builder) {
        this.apexName = MyInterner.intern(builder.apexName);
        this.bytecodeName = MyInterner.intern(builder.bytecodeName);
        // Falls back to the bytecode name when no method name was set, so this line must follow
        // the bytecodeName assignment above; if both are null, Guava's firstNonNull throws a
        // NullPointerException before the assertions below run.
        this.bytecodeMethodName =
                MyInterner.intern(MoreObjects.firstNonNull(builder.bytecodeMethodName, bytecodeName));
        // Uses the explicit signature if one was set; otherwise it derives one from the builder's
        // bytecode name as it stands at this moment.
        this.typeSignature = MyInterner.intern(builder.buildTypeSignature());

        this.resolved = builder.resolved;
        this.enclosingType = builder.enclosingType;
        this.namespace = builder.namespace;
        this.modifiers = builder.modifiers;
        this.parents = builder.parents;
        this.methods = builder.methods;
        // Without separate virtual methods, the same initializer serves both accessors;
        // firstNonNull throws if both are null, which buildResolved prevents by defaulting methods
        // to MethodTable.EMPTY.
        this.virtualMethods = MoreObjects.firstNonNull(builder.virtualMethods, methods);
        this.fields = builder.fields;
        this.unitType = builder.unitType;
        this.basicType = builder.basicType;

        this.codeUnit = builder.codeUnit;
        // The wrapper is created once here and returned by getEquivalenceWrapper, so every call
        // hands back the same wrapper object.
        this.typeComparator = TYPE_INFO_WRAPPER.wrap(this);

        // These checks run only when the JVM has assertions enabled; otherwise a missing value is
        // stored as null and fails later, wherever it is first used.
        assert apexName != null :              "no apex name defined";
        assert bytecodeName != null :          "no bytecode name defined";
        assert unitType != null :              "no unit type defined";
        assert basicType != null :             "no basic type defined";
        assert namespace != null :             "no namespace defined";
        assert parents != null :               "no parents defined";
        assert methods != null :               "no methods defined";
        assert fields != null :                "no fields defined";
    }

    @Override
    public BasicType getBasicType() {
        return basicType;
    }

    @Override
    public String getBytecodeMethodName() {
        return bytecodeMethodName;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    /**
     * Each call asks the initializer again, passing this type; whether a new table is built each
     * time depends on the initializer given to the builder.
     */
    @Override
    public MethodTable methods() {
        return methods.get(this);
    }

    @Override
    public MethodTable virtualMethods() {
        return virtualMethods.get(this);
    }

    @Override
    public FieldTable fields() {
        return fields.get(this);
    }

    @Override
    public ParentTable parents() {
        return parents.get(this);
    }

    @Override
    public String getBytecodeName() {
        return bytecodeName;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    /**
     * Returns an empty list of type arguments.
     */
    @Override
    public List<TypeInfo> getTypeArguments() {
        return Collections.emptyList();
    }

    @Override
    public TypeInfo getEnclosingType() {
        return enclosingType;
    }

    @Override
    public Equivalence.Wrapper<? extends TypeInfo> getEquivalenceWrapper() {
        return typeComparator;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public CodeUnitDetails getCodeUnitDetails() {
        return codeUnit.get(this);
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String toString() {
        return getApexName();
    }

    /**
     * Collects a type's values through setters that return B, the concrete builder, so calls can
     * be chained; each subclass must declare itself as B, as ArgumentTypeInfo.Builder does, or the
     * unchecked (B) this casts fail at the caller. A later setter call overwrites an earlier one,
     * including the bulk values set by setFileBase.
     */
    public abstract static class Builder<B extends Builder, T extends AbstractTypeInfo> implements TypeNameProvider {
        private TypeInfo enclosingType;

        private Initializer<FieldTable, TypeInfo> fields;
        private Initializer<MethodTable, TypeInfo> methods;
        private Initializer<MethodTable, TypeInfo> virtualMethods;
        private Initializer<ParentTable, TypeInfo> parents;
        private Initializer<CodeUnitDetails, TypeInfo> codeUnit;

        private String apexName;
        private String bytecodeName;
        private String bytecodeMethodName;
        private String typeSignature;

        private BasicType basicType;
        private ModifierGroup modifiers;
        private Namespace namespace;
        private UnitType unitType;
        private boolean resolved;

        /**
         * A new builder marks the type resolved and attaches the NONE code-unit details until a
         * setter replaces them.
         */
        protected Builder() {
            resolved = true;
            setCodeUnitDetails(CodeUnitDetailsProvider.NONE);
        }

        public abstract T build();

        /**
         * Fills the unset tables, unit type, namespace, modifiers and basic type before building;
         * e.g. a builder given only names yields empty field, method and parent tables, unit type
         * CLASS, the empty namespace, GLOBAL_FINAL modifiers and basic type APEX_OBJECT.
         */
        public T buildResolved() {
            setResolvedDefaults();
            return build();
        }

        /**
         * Not cached: without an explicit signature, each call derives one from the bytecode name
         * set at that time, so changing the name afterwards changes the next result.
         */
        public String buildTypeSignature() {
            return typeSignature != null
                   ? typeSignature
                   : TypeNameUtil.createTypeSignature(getBytecodeName());
        }

        public B setResolved(boolean resolved) {
            this.resolved = resolved;
            return (B) this;
        }

        @SuppressWarnings( "unchecked" )
        public B setCodeUnitDetails(final Initializer<CodeUnitDetails, TypeInfo> codeUnit) {
            // Every code-unit initializer, including the NONE default set by the constructor, is
            // wrapped by Initializers.memoize here.
            this.codeUnit = Initializers.memoize(codeUnit);
            return (B) this;
        }

        public B setFileBase(final SourceFile source, final CompilationUnit compilationUnit) {
            return setFileBase(source, null, compilationUnit);
        }

        /**
         * Configures a type declared in source: the unit type chooses the field table, with
         * triggers getting a StandardFieldTable and every other kind a MultipleFieldTable, and
         * newly created method, virtual-method and parent tables are attached. Names come from
         * TypeNameFactory, the namespace from the source file and the modifiers from the
         * compilation unit; any setter called afterwards overrides these.
         */
        public B setFileBase(final SourceFile source, final TypeInfo enclosingType, final CompilationUnit compilationUnit) {
            final FieldTable fields;
            // The unit type is matched twice: once here to pick the field table, and again below
            // to record it.
            switch (compilationUnit.match(UnitType.TO_UNIT_TYPE)) {
                case TRIGGER:
                    fields = new StandardFieldTable();
                    break;
                default:
                    fields = new MultipleFieldTable();
            }
            setUnitType(compilationUnit.match(UnitType.TO_UNIT_TYPE));
            setFields(fields);
            setMethods(new StandardMethodTable());
            setVirtualMethods(new StandardMethodTable());
            setParents(new StandardParentTable());
            setModifiers(compilationUnit.match(new ModifiersMatchBlock()));
            setNamespace(source.getNamespace());
            setEnclosingType(enclosingType);
            // The details are supplied as a lambda over the finished type, so the source and
            // compilation unit are held until the details are requested.
            setCodeUnitDetails(type -> new CodeUnitDetailsProvider.SourceCodeUnitDetails(type, source, compilationUnit));

            // The pair's left value becomes the Apex name and its right value the bytecode name;
            // the two-argument overload passes a null enclosing type, so none is recorded.
            final Pair<String, String> typeNames = TypeNameFactory.create(source, enclosingType, compilationUnit);

            this.apexName = typeNames.left;
            this.bytecodeName = typeNames.right;
            this.basicType = BasicType.APEX_OBJECT;
            return (B) this;
        }

        public B setEnclosingType(final TypeInfo enclosingType) {
            this.enclosingType = enclosingType;
            return (B) this;
        }

        public B setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return (B) this;
        }

        /**
         * Takes both names from a Java class: the bytecode name via StringUtil and the Apex name
         * from the simple name, e.g. java.lang.Object gives the Apex name Object.
         */
        public B setNameViaClass(final Class<?> clazz) {
            this.bytecodeName = StringUtil.toBytecodeName(clazz);
            this.apexName = clazz.getSimpleName();
            return (B) this;
        }

        public B setBytecodeMethodName(final String bytecodeMethodName) {
            this.bytecodeMethodName = bytecodeMethodName;
            return (B) this;
        }

        public B setBasicType(final BasicType basicType) {
            this.basicType = basicType;
            return (B) this;
        }

        /**
         * Uses one string for both the Apex name and the bytecode name.
         */
        public B setApexBytecodeName(final String apexBytecodeName) {
            setApexName(apexBytecodeName);
            return setBytecodeName(apexBytecodeName);
        }

        public B setParents(final Initializer<ParentTable, TypeInfo> parents) {
            this.parents = parents;
            return (B) this;
        }

        public B setParents(final ParentTable parents) {
            return setParents(Initializers.ofInstance(parents));
        }

        /**
         * A supertype with an empty interface set.
         */
        public B setParents(final TypeInfo superType) {
            return setParents(superType, Collections.emptySet());
        }

        /**
         * The interfaces are put into a HashSet, so entries that are equal under equals collapse
         * into one and their order is not kept.
         */
        public B setParents(final TypeInfo superType, final TypeInfo... interfaces) {
            return setParents(superType, Sets.newHashSet(interfaces));
        }

        @Override
        public String getApexName() {
            return apexName;
        }

        public B setParents(final TypeInfo superType, final Set<TypeInfo> interfaces) {
            return setParents(ParentTableFactory.create(superType, interfaces));
        }

        public B setFields(final Initializer<FieldTable, TypeInfo> fields) {
            this.fields = fields;
            return (B) this;
        }

        @Override
        public String getBytecodeName() {
            return bytecodeName;
        }

        public B setFields(final FieldTable fields) {
            return setFields(Initializers.ofInstance(fields));
        }

        public B setUnitType(final UnitType unitType) {
            this.unitType = unitType;
            return (B) this;
        }

        /**
         * Gives the same result as buildTypeSignature, with the null test written the other way
         * round.
         */
        @Override
        public String getTypeSignature() {
            return typeSignature == null
                    ? buildTypeSignature()
                    : typeSignature;
        }

        protected Namespace getNamespace() {
            return namespace;
        }

        public B setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return (B) this;
        }

        public B setMethods(MethodTable methods) {
            return setMethods(Initializers.ofInstance(methods));
        }

        public B setMethods(final Initializer<MethodTable, TypeInfo> methods) {
            this.methods = methods;
            return (B) this;
        }

        public B setVirtualMethods(final MethodTable virtualMethods) {
            return setVirtualMethods(Initializers.ofInstance(virtualMethods));
        }

        public B setApexName(String apexName) {
            this.apexName = apexName;
            return (B) this;
        }

        public B setVirtualMethods(final Initializer<MethodTable, TypeInfo> virtualMethods) {
            this.virtualMethods = virtualMethods;
            return (B) this;
        }

        /**
         * Only unset values are replaced; virtual methods, the names, the enclosing type and the
         * code-unit details are left as they are, and the constructor later falls back from
         * virtual methods to methods.
         */
        protected B setResolvedDefaults() {
            this.fields = MoreObjects.firstNonNull(fields, FieldTable.EMPTY);
            this.methods = MoreObjects.firstNonNull(methods, MethodTable.EMPTY);
            this.parents = MoreObjects.firstNonNull(parents, ParentTable.EMPTY);
            this.unitType = MoreObjects.firstNonNull(unitType, UnitType.CLASS);
            this.namespace = MoreObjects.firstNonNull(namespace, Namespaces.EMPTY);
            this.modifiers = MoreObjects.firstNonNull(modifiers, ModifierGroups.GLOBAL_FINAL);
            this.basicType = MoreObjects.firstNonNull(basicType, BasicType.APEX_OBJECT);
            return (B) this;
        }

        public B setTypeSignature(final String typeSignature) {
            this.typeSignature = typeSignature;
            return (B) this;
        }

        public B setBytecodeName(final String bytecodeName) {
            this.bytecodeName = bytecodeName;
            return (B) this;
        }

    }
}
