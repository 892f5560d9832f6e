package apex.jorje.semantic.ast.modifier.rule;

/**
 * Extra checks of a modifier or annotation that depend on the kind of element carrying it; the
 * context picks the overload through {@link AnnotationContext#accept}.
 */
public interface AnnotationContextRule {
    /**
     * Each overload is reached through accept on the matching context. An implementation may throw
     * for element kinds its annotation cannot be on.
     */
    void validate(MethodContext context);

    void validate(FieldContext context);

    void validate(TypeContext context);
}
