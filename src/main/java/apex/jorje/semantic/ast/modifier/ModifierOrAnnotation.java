package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;

/**
 * A modifier or an annotation in a modifier group. Its type is set at creation for a modifier and
 * on resolve for an annotation, and stays null until then.
 */
public abstract class ModifierOrAnnotation implements AstNode {
    /**
     * Null until set. AnnotationContext.validate dereferences it directly, so every modifier and
     * annotation needs a type before validation runs.
     */
    private ModifierOrAnnotationTypeInfo type;

    /**
     * For an annotation this is null before resolve, so a caller reached earlier must allow for
     * null.
     */
    public ModifierOrAnnotationTypeInfo getType() {
        return type;
    }

    protected void setType(ModifierOrAnnotationTypeInfo type) {
        this.type = type;
    }

    /**
     * The parameter of that name, or null when there is none.
     */
    public abstract AnnotationParameter getParameter(String name);
}
