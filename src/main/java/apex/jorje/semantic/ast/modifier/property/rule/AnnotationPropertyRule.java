package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.symbol.type.AnnotationProperty;

import java.util.Set;

/**
 * A check on the value of one annotation parameter; problems are reported by marking the parameter
 * invalid in the context's errors.
 */
public interface AnnotationPropertyRule {
    /**
     * The property types this rule may be attached to.
     */
    Set<AnnotationProperty.Type> getAllowedTypes();

    /**
     * Returns nothing. The outcome is seen only in the context's errors.
     */
    void validate(AnnotationContext context, AnnotationParameter parameter);
}
