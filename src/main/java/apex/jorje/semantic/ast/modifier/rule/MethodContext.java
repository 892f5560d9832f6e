/*
 * Describes a method or constructor to the modifier and annotation rules, reading the element
 * kind, the modifiers and the defining type from the wrapped MethodInfo.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A method or constructor.
 */
public class MethodContext extends AnnotationContext {
    private final MethodInfo method;

    public MethodContext(MethodInfo method, AstNode node, SymbolScope scope) {
        super(node, scope);
        this.method = method;
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        // Selects the rule's MethodContext overload, which is where method-only checks such as
        // those for test annotations run.
        rule.validate(this);
    }

    @Override
    public Element getElement() {
        // Constructors share MethodInfo with methods and are told apart only by isConstructor.
        return method.isConstructor() ? Element.CONSTRUCTOR : Element.METHOD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return method.getModifiers();
    }

    @Override
    public TypeInfo getDefiningType() {
        return method.getDefiningType();
    }

    public MethodInfo getMethodInfo() {
        return method;
    }
}
