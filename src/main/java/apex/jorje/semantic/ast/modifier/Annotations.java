package apex.jorje.semantic.ast.modifier;

import apex.jorje.services.Version;

import java.util.function.Supplier;

/**
 * Resolves annotations: their type with the defaults of the version, then the property of each
 * parameter.
 */
public final class Annotations {
    private Annotations() {
    }

    /**
     * Resolves at the current version.
     */
    public static Annotation resolve(Annotation annotation) {
        return resolve(annotation, Version.CURRENT);
    }

    public static Annotation resolve(Annotation annotation, Version version) {
        annotation.resolve(version);
        for (AnnotationParameter parameter : annotation.getParameters()) {
            parameter.resolve();
        }
        // The same annotation it was given, resolved in place.
        return annotation;
    }

    /**
     * Resolves every annotation of the group, then the group itself. The version is only asked
     * for when there are annotations.
     */
    public static ModifierGroup resolve(ModifierGroup modifiers, Supplier<Version> version) {
        if (!modifiers.getAnnotations().isEmpty()) {
            // The supplier is called at most once per group, and never for a group without
            // annotations.
            Version resolvedVersion = version.get();
            for (Annotation annotation : modifiers.getAnnotations()) {
                resolve(annotation, resolvedVersion);
            }
        }
        // The group is resolved even when it has no annotations.
        return modifiers.resolve();
    }
}
