package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.Annotations;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import shaded.org.objectweb.asm.FieldVisitor;

/**
 * AST node for a field of a type, or for the hidden field behind a property. The FieldInfo is
 * built once, by resolve; the initializer is a statement of its own, a FieldDeclaration.
 */
public class Field implements AstNode {
    /**
     * Null for a plain field. For the hidden field of a property it is the Property, which
     * validate checks by type.
     */
    private final AstNode definingNode;
    private final AbstractFieldInfo.Builder<?, ?> builder;
    private final ModifierNode modifiers;

    /**
     * Set once by resolve. emit and validate of a plain field read it, so resolve must run before
     * either.
     */
    private FieldInfo fieldInfo;

    public Field(AstNode definingNode, AbstractFieldInfo.Builder<?, ?> builder) {
        this.definingNode = definingNode;
        this.builder = builder;
        this.modifiers = new ModifierNode(this, builder.getModifiers());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
            }
            // Runs even when visit returns false; then only the modifiers are skipped.
            visitor.visitEnd(this, scope);
        } finally {
            // Popped in finally so the scope stays balanced even when the visitor throws.
            scope.pop(this);
        }
    }

    /**
     * Runs the modifier rules. The annotations themselves are validated with the declaration
     * statement that initializes the field. The hidden field of a property checks the property's
     * modifiers, as a property.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            if (definingNode instanceof Property) {
                Property property = (Property) definingNode;
                new FieldContext(property.getFieldInfo(), property, scope).validate();
            } else {
                new FieldContext(fieldInfo, this, scope).validate();
            }
        } finally {
            scope.pop(this);
        }
    }

    /**
     * Only a static final field keeps its constant in the class; any other value is assigned by
     * its initializer.
     */
    @Override
    public void emit(Emitter emitter) {
        final ModifierGroup fieldModifiers = fieldInfo.getModifiers();
        // Any other field passes null, so ASM writes no constant value for it.
        final Object constant = fieldModifiers.has(ModifierTypeInfos.STATIC)
                && fieldModifiers.has(ModifierTypeInfos.FINAL) ? fieldInfo.getValue() : null;

        final FieldVisitor fieldVisitor = emitter.getTypeStack().peek().getClassWriter().visitField(
                fieldModifiers.getJavaModifiers(),
                fieldInfo.getBytecodeName(),
                fieldInfo.getEmitType().getTypeSignature(),
                null,
                constant);

        // Must be set before modifiers.emit, which writes the annotations through it. It is unset
        // in finally so a failure leaves no stale visitor.
        emitter.getAnnotationVisitor().set(fieldVisitor);
        try {
            modifiers.emit(emitter);
        } finally {
            emitter.getAnnotationVisitor().unset();
        }
        // Ends the field only after its annotations, since ASM takes no annotations after
        // visitEnd.
        fieldVisitor.visitEnd();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingNode.getDefiningType();
    }

    @Override
    public Loc getLoc() {
        return builder.getLoc();
    }

    /**
     * Resolves the annotations and the type; later calls keep the first FieldInfo.
     */
    public void resolve(SymbolResolver symbols) {
        // Keeps resolve idempotent, so annotations are not resolved a second time.
        if (fieldInfo != null) {
            return;
        }
        // The version is only computed when the field has annotations.
        Annotations.resolve(builder.getModifiers(), () -> VersionUtil.get(this));
        fieldInfo = builder.build(symbols);
    }

    /**
     * Null until resolve has run.
     */
    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }

    public ModifierGroup getModifierInfo() {
        return builder.getModifiers();
    }
}
