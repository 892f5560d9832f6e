/*
 * AST node for a property declaration. The constructor computes the property's modifiers, creates
 * a private hidden backing field, picks a trigger or standard property-info builder, and makes
 * getter and setter Method nodes whose modifiers come from AccessorModifierUtil. fieldInfo is
 * built only in resolve, so resolve must run before validate, emit or getFieldInfo. Traversal
 * visits modifiers, field, setter and getter in that order; validation checks the field, getter
 * and setter and marks the property invalid if any of them is.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

public class Property implements AstNode, PropertyDescriptor {
    /**
     * Class type reference to Object, used as the backing field type when the property is declared
     * void.
     */
    private static final TypeRef OBJECT = TypeRef._ClassTypeRef(
            Optional.empty(), ImmutableList.of(JadtFactory.identifier("Object")), Optional.empty()
    );

    private final TypeInfo definingType;

    private final Loc loc;

    private final ModifierNode modifiers;
    private final ModifierGroup modifiersInfo;
    private final Method getter;
    private final Method setter;
    /**
     * Held until resolve, because building the field info needs a SymbolResolver.
     */
    private final AbstractFieldInfo.Builder<? extends AbstractFieldInfo.Builder, ? extends FieldInfo> builder;
    private final Field underlyingField;
    private final PropertyInfo info;

    /**
     * Null until resolve; getFieldInfo asserts it has been set.
     */
    private FieldInfo fieldInfo;

    public Property(Errors errors, AstNode definingNode, PropertyDecl body) {
        this.definingType = definingNode.getDefiningType();
        this.loc = body.name.loc;

        ModifierGroupBuilder modifiersBuilder = ModifierGroup.builder()
                .setLoc(loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(body.modifiers);

        // All property modifiers on Triggers are non-static
        if (definingType.getUnitType() == UnitType.TRIGGER) {
            // Trigger properties lose STATIC even when it was declared.
            modifiersBuilder.removeModifiers(ModifierTypeInfos.STATIC);
        } else if (definingType.getUnitType() == UnitType.ANONYMOUS) {
            // After removing and re-adding, an anonymous-block property carries STATIC whether or
            // not it was declared.
            modifiersBuilder.removeModifiers(ModifierTypeInfos.STATIC);
            modifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
        }

        modifiersInfo = modifiersBuilder.build();
        modifiers = new ModifierNode(this, modifiersInfo);

        // The backing field is always private and hidden and takes only those of STATIC, TRANSIENT
        // and FINAL the property has; a static final property gives a private hidden static final
        // field.
        ModifierGroup fieldModifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.PRIVATE, ModifierTypeInfos.HIDDEN)
                .addIntersectionOfModifiers(modifiersInfo, ModifierTypeInfos.STATIC, ModifierTypeInfos.TRANSIENT,
                        ModifierTypeInfos.FINAL)
                .build();

        // A void property still needs a typed field, so its field is typed Object.
        boolean isVoid = AccessorFactory.isVoidRef(body.type);
        // Base type for void is Object.
        underlyingField
                = FieldFactory.createAccessorField(this, isVoid ? OBJECT : body.type, fieldModifiers, body.name);

        // Only TRIGGER units get a TriggerPropertyInfo builder; every other unit type gets a
        // standard one with the same settings.
        switch (definingType.getUnitType()) {
            case TRIGGER:
                builder = TriggerPropertyInfo.builder()
                        .setName(body.name)
                        .setTypeRef(body.type)
                        .setModifiers(modifiersInfo)
                        .setDefiningType(definingType)
                        .setProperty(this)
                        .setUnderlyingField(underlyingField);
                break;
            default:
                builder = StandardPropertyInfo.builder()
                        .setName(body.name)
                        .setTypeRef(body.type)
                        .setModifiers(modifiersInfo)
                        .setDefiningType(definingType)
                        .setProperty(this)
                        .setUnderlyingField(underlyingField);
                break;
        }

        // Accessor modifiers depend on the property modifiers, the declaration and the code unit's
        // version; problems found are added to the given Errors.
        ModifierGroup getterModifiers = AccessorModifierUtil.calculateGetterModifiers(
                errors, modifiersInfo, body, getDefiningType().getCodeUnitDetails().getVersion());

        ModifierGroup setterModifiers = AccessorModifierUtil.calculateSetterModifiers(
                errors, modifiersInfo, body, getDefiningType().getCodeUnitDetails().getVersion());

        getter = AccessorFactory.createGetter(this, body, getterModifiers);
        // The setter also receives the void flag, which the getter does not.
        setter = AccessorFactory.createSetter(this, body, isVoid, setterModifiers);

        // The info record takes the already computed accessor modifiers, so they are worked out
        // only once.
        info = new PropertyInfo(underlyingField, body, modifiersInfo, getterModifiers, setterModifiers);
    }

    public ModifierGroup getModifiers() {
        return modifiersInfo;
    }

    public ModifierNode getModifiersNode() {
        return modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
            underlyingField.traverse(visitor, scope);
            setter.traverse(visitor, scope);
            getter.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // An invalid identifier is recorded, but validation continues to the type checks.
            scope.getErrors().addIfError(
                this, info.getLoc(),
                IdentifierValidator.get().validate(getDefiningType(), info.getName(),
                        IdentifierValidator.Type.VARIABLE, false)
            );

            // Each of the next three checks marks the property invalid and returns early, so the
            // field and accessors are not validated when the type is unresolved, not visible or
            // void.
            if (!fieldInfo.getType().isResolved()) {
                scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(fieldInfo.getType()));
                return;
            }

            if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), definingType, fieldInfo.getType(), false)) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", fieldInfo.getType()));
                return;
            }

            // Void properties are rejected only for code versions of V188 or later.
            if (TypeInfoEquivalence.isEquivalent(fieldInfo.getType(), TypeInfos.VOID)
                    && Version.V188.isLessThanOrEqual(VersionUtil.get(this))) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.property"));
                return;
            }

            underlyingField.validate(symbols, scope);
            getter.validate(symbols, scope);
            setter.validate(symbols, scope);

            // The property is invalid whenever its field, getter or setter is.
            if (scope.getErrors().isInvalid(underlyingField, getter, setter)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            // The pop runs in finally so the scope stays balanced on early returns too.
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        underlyingField.emit(emitter);
        // The raw property is set only while the setter and getter are emitted and is cleared
        // afterwards, so later emission does not see it.
        emitter.setEmitRawProperty(fieldInfo);
        setter.emit(emitter);
        getter.emit(emitter);
        emitter.setEmitRawProperty(null);
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    public FieldInfo getFieldInfo() {
        assert fieldInfo != null;
        return fieldInfo;
    }

    public void resolve(SymbolResolver symbols) {
        // Resolving twice breaks this assertion when assertions are enabled.
        assert fieldInfo == null;

        fieldInfo = builder.build(symbols);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public PropertyInfo getInfo() {
        return info;
    }

    @Override
    public MethodInfo getGetter() {
        return getter.getMethodInfo();
    }

    @Override
    public MethodInfo getSetter() {
        return setter.getMethodInfo();
    }
}
