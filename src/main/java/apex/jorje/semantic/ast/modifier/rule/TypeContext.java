package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A class, interface, enum or trigger. The node may belong to another element, as when a rule
 * looks at the type enclosing the one being checked.
 */
public class TypeContext extends AnnotationContext {
    /**
     * Its unit type decides the element. Its modifiers are the ones checked.
     */
    private final TypeInfo type;

    public TypeContext(TypeInfo type, AstNode node, SymbolScope scope) {
        super(node, scope);
        this.type = type;
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        rule.validate(this);
    }

    /**
     * An anonymous block counts as a class.
     */
    @Override
    public Element getElement() {
        // Any unit type not listed throws, so a new unit type needs a case here.
        switch (type.getUnitType()) {
            case CLASS:
            case ANONYMOUS:
                return Element.CLASS;
            case INTERFACE:
                return Element.INTERFACE;
            case ENUM:
                return Element.ENUM;
            case TRIGGER:
                return Element.TRIGGER;
            default:
                throw new UnexpectedCodePathException();
        }
    }

    @Override
    public ModifierGroup getModifiers() {
        return type.getModifiers();
    }

    @Override
    public TypeInfo getDefiningType() {
        // The type itself, so a rule asking for the defining type scans this type, not its
        // enclosing one.
        return type;
    }
}
