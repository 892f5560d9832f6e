package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierGroup;

/**
 * A check of one modifier or annotation against its context. The modifiers passed in are the ones
 * to inspect, which need not be the context's own; name is the label used in error messages.
 */
public interface AnnotationRule {
    /**
     * Errors go through the context, so they are placed at the context's node and modifiers, not
     * at the group passed here.
     */
    void validate(AnnotationContext context, ModifierGroup modifiers, String name);
}
