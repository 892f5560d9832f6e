/*
 * AST node for one method parameter, made through Builder. The builder holds the defining type,
 * the type as either an already resolved TypeInfo or a source TypeRef still to resolve, a name
 * that defaults to a nameless synthetic identifier, and a modifier group that the node wraps in a
 * ModifierNode child. resolve builds the LocalInfo variable once; validate reports an unresolved
 * type, a type not visible from the defining type, or a void type from version V168 on, then
 * validates the modifiers. emit writes nothing for the parameter itself.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;

import java.util.List;

public class Parameter implements AstNode {
    private final TypeInfo definingType;

    private final Identifier name;

    private final TypeReference type;

    private final ModifierGroup modifiersInfo;
    private final ModifierNode modifiers;
    /**
     * Optional; when set it overrides the declared type in the void check and is passed on to the
     * local variable.
     */
    private final TypeInfo emitType;

    /**
     * Null until resolve runs, then fixed for the life of the node.
     */
    private LocalInfo variable;

    private Parameter(Builder builder) {
        this.definingType = builder.definingType;
        this.name = builder.name;
        this.type = builder.type;
        this.emitType = builder.emitType;
        this.modifiersInfo = builder.modifiers;
        // The modifier node is owned by this parameter, so traverse and validate reach the
        // modifiers as a child.
        this.modifiers = new ModifierNode(this, modifiersInfo);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Maps each parameter to its current type, keeping order, into an unmodifiable list sized to
     * the input.
     */
    public static List<TypeInfo> toType(List<Parameter> parameters) {
        return parameters.stream().map(Parameter::getType).collect(MoreIterables.toUnmodifiableList(parameters.size()));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("definingType", definingType)
                .add("modifiers", modifiers)
                .add("type", type)
                .add("name", name)
                .toString();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Modifiers are visited only if the visitor accepts this node, but visitEnd is called
        // either way.
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // An unresolved type is reported with its resolution errors and validation stops, since
        // the visibility and void checks need a resolved type.
        if (!type.get().isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type.get()));
            return;
        }

        // A visibility failure marks the node invalid but does not stop the remaining checks.
        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), definingType, type.get(), false)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
        }
        // emitType wins when present: with emitType set to VOID the check below fails whatever the
        // declared type is.
        TypeInfo checkedType = MoreObjects.firstNonNull(emitType, type.get());
        // Only code versions of V168 or later reject a void parameter; older versions skip this
        // check.
        if (Version.V168.isLessThanOrEqual(VersionUtil.get(this))
                && TypeInfoEquivalence.isEquivalent(checkedType, TypeInfos.VOID)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.parameter"));
        }
        modifiers.validate(symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        // For a parameter without a source name this is the synthetic location of the builder's
        // default name.
        return name.loc;
    }

    public void resolve(SymbolResolver symbols) {
        // Later calls keep the first LocalInfo, so resolving twice does not rebuild the variable.
        if (variable != null) {
            return;
        }

        // The type is resolved against the defining type here; for a TypeRef-built parameter this
        // is where the source type becomes a TypeInfo.
        variable = LocalInfo.builder()
                .setName(getName())
                .setDefiningType(getDefiningType())
                .setType(type.resolve(symbols, getDefiningType()))
                .setEmitType(emitType)
                .setModifiers(getModifierInfo())
                .build();
    }

    public LocalInfo getVariable() {
        return variable;
    }

    public TypeInfo getType() {
        return type.get();
    }

    public ModifierGroup getModifierInfo() {
        return modifiersInfo;
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    public Identifier getName() {
        return name;
    }

    public TypeRef getTypeRef() {
        return type.getRef();
    }

    public static class Builder {
        /**
         * Shared default name with a null value and a synthetic location, used when no name is
         * given.
         */
        private static final Identifier HIDDEN = Identifier._Identifier(Loc._SyntheticLoc(), null);

        private TypeInfo definingType;
        private Identifier name = HIDDEN;
        private TypeReference type;
        /**
         * Default modifiers for parameters built without setModifiers.
         */
        private ModifierGroup modifiers = ModifierGroups.STATEMENT_EXECUTED;
        private TypeInfo emitType = null;

        public Parameter build() {
            // These asserts run only with assertions enabled; without them a missing value reaches
            // the constructor unchecked.
            assert definingType != null : "no defining type provided";
            assert type != null : "no type provided";

            return new Parameter(this);
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder setType(TypeInfo type) {
            // A TypeInfo is wrapped as already resolved, while the TypeRef overload below stays
            // resolvable until resolve.
            this.type = TypeReferences.createResolved(type);
            return this;
        }

        public Builder setType(TypeRef type) {
            this.type = TypeReferences.createResolvable(type);
            return this;
        }

        public Builder setName(String name) {
            this.name = Identifier._Identifier(Loc._SyntheticLoc(), name);
            return this;
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        /**
         * Keeps a real source location but no name value, unlike the synthetic HIDDEN default.
         */
        public Builder setNoName(Loc loc) {
            this.name =  Identifier._Identifier(loc, null);
            return this;
        }

        public Builder setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        public Builder setEmitType(TypeInfo emitType) {
            this.emitType = emitType;
            return this;
        }
    }
}
