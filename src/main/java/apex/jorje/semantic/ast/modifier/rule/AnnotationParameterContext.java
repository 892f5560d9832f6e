package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

/**
 * The context of one annotation parameter, for the property rules, which need only the errors,
 * the symbols and the version. A parameter is no element of its own, so the element questions are
 * not answered.
 */
public class AnnotationParameterContext extends AnnotationContext {
    /**
     * Kept as a ValidationScope, not just the base SymbolScope, because getVersion needs
     * isOutsideMethod and getMethod.
     */
    private final ValidationScope scope;

    public AnnotationParameterContext(AnnotationParameter parameter, ValidationScope scope) {
        // The parameter is the node, so addNodeError marks the parameter. addError cannot be used
        // here because it calls getModifiers.
        super(parameter, scope);
        this.scope = scope;
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        // Property rules never ask about the element, so reaching this or the overrides below
        // throws.
        throw new UnexpectedCodePathException();
    }

    @Override
    public Element getElement() {
        throw new UnexpectedCodePathException();
    }

    @Override
    public ModifierGroup getModifiers() {
        throw new UnexpectedCodePathException();
    }

    @Override
    public TypeInfo getDefiningType() {
        throw new UnexpectedCodePathException();
    }

    /**
     * A parameter has no defining type of its own: inside a method the method's unit decides,
     * elsewhere the current version.
     */
    @Override
    public Version getVersion() {
        // For example, a parameter inside a method of a unit on an older version is checked
        // against that version, not Version.CURRENT.
        return scope.isOutsideMethod()
                ? Version.CURRENT
                : scope.getMethod().getDefiningType().getCodeUnitDetails().getVersion();
    }
}
