package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

import java.util.Map;

/**
 * A modifier or an annotation, as the type of a {@code ModifierOrAnnotation} node.
 */
public interface ModifierOrAnnotationTypeInfo extends TypeInfo {
    <T> T accept(ModifierOrAnnotationVisitor<T> visitor);

    /**
     * Properties keyed by name, ignoring case; empty for modifiers.
     */
    Map<String, AnnotationProperty> getProperties();

    /**
     * These are the rules checking which elements this modifier or annotation may appear on and
     * which others it requires or excludes.
     */
    AnnotationRuleGroup getRuleGroup();

    /**
     * Whether the modifier or annotation is written into the emitted class.
     */
    boolean isBytecodeVisible();
}
