package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;

/**
 * Tells a modifier apart from an annotation.
 */
public interface ModifierOrAnnotationVisitor<T> {
    /**
     * The overload is chosen by the argument's static type at compile time.
     */
    T visit(ModifierTypeInfo type);

    T visit(StandardAnnotationTypeInfo type);
}
