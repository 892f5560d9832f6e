/*
 * Describes a field or property declaration to the modifier and annotation rules, reading the
 * element kind, the modifiers and the defining type from the wrapped FieldInfo.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.PropertyInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A field, or a property when the field info is a property's.
 */
public class FieldContext extends AnnotationContext {
    private final FieldInfo field;

    public FieldContext(FieldInfo field, AstNode node, SymbolScope scope) {
        super(node, scope);
        this.field = field;
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        // Because this has the static type FieldContext, overload resolution picks the rule's
        // field check.
        rule.validate(this);
    }

    @Override
    public Element getElement() {
        // A PropertyInfo is also a FieldInfo, so this subclass test alone decides between PROPERTY
        // and FIELD.
        return field instanceof PropertyInfo ? Element.PROPERTY : Element.FIELD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return field.getModifiers();
    }

    @Override
    public TypeInfo getDefiningType() {
        return field.getDefiningType();
    }

    public FieldInfo getFieldInfo() {
        return field;
    }
}
