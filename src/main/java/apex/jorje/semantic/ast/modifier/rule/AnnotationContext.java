package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierOrAnnotation;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

/**
 * The element whose modifiers and annotations are being checked: its kind, its modifiers, the
 * type it is declared in, and the node that errors are marked on.
 */
public abstract class AnnotationContext {
    /**
     * Every error of this context is marked on this node, including errors located at the
     * modifiers.
     */
    private final AstNode node;
    private final SymbolScope scope;

    protected AnnotationContext(AstNode node, SymbolScope scope) {
        this.node = node;
        this.scope = scope;
    }

    /**
     * Calls the overload of the rule that matches this kind of context.
     */
    public abstract void accept(AnnotationContextRule rule);

    public abstract Element getElement();

    public abstract ModifierGroup getModifiers();

    /**
     * The type the element is declared in; for a type, the type itself.
     */
    public abstract TypeInfo getDefiningType();

    /**
     * Runs the rule group of every modifier and annotation of the element.
     */
    public void validate() {
        // Each rule group gets this whole context. getType() must be non-null here for every
        // modifier and annotation.
        for (ModifierOrAnnotation modifier : getModifiers().allNodes()) {
            modifier.getType().getRuleGroup().validate(this);
        }
    }

    /**
     * An error about the modifiers, reported where they are written.
     */
    public void addError(String message) {
        // Same node as addNodeError, but located at the modifier group, so the message points at
        // the written modifiers. This relies on getModifiers(), which some contexts do not
        // support.
        getErrors().markInvalid(node, getModifiers().getLoc(), message);
    }

    /**
     * An error about the element itself, reported at its node.
     */
    public void addNodeError(String message) {
        getErrors().markInvalid(node, message);
    }

    public AstNode getNode() {
        return node;
    }

    public SymbolScope getScope() {
        return scope;
    }

    /**
     * Symbols and errors both come from the scope given at construction.
     */
    public SymbolResolver getSymbols() {
        return scope.getSymbols();
    }

    public Errors getErrors() {
        return scope.getErrors();
    }

    /**
     * Read from the node. AnnotationParameterContext overrides this.
     */
    public Version getVersion() {
        return VersionUtil.get(node);
    }
}
