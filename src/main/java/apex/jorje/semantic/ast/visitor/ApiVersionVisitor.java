package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.Version;

/**
 * Reads the version a source declares for itself with the ApiVersion annotation on its top-level
 * class, enum or trigger. A missing or malformed annotation leaves the scope's value unchanged;
 * validation reports the malformed ones. Nothing below the top-level type is walked.
 */
public final class ApiVersionVisitor extends AstVisitor<ValueScope<Version>> {
    /**
     * The instance holds no state, since the result goes into the scope, so one instance serves
     * every walk.
     */
    private static final ApiVersionVisitor INSTANCE = new ApiVersionVisitor();

    private ApiVersionVisitor() {
    }

    public static ApiVersionVisitor get() {
        return INSTANCE;
    }

    @Override
    protected boolean defaultVisit() {
        // Any node kind not overridden below is refused, so the walk never goes further into the
        // tree.
        return false;
    }

    @Override
    public boolean visit(UserClass node, ValueScope<Version> scope) {
        readVersion(node, scope);
        // Returning false keeps the walk out of the type's members.
        return false;
    }

    @Override
    public boolean visit(UserEnum node, ValueScope<Version> scope) {
        readVersion(node, scope);
        return false;
    }

    @Override
    public boolean visit(UserTrigger node, ValueScope<Version> scope) {
        readVersion(node, scope);
        return false;
    }

    private static void readVersion(Compilation node, ValueScope<Version> scope) {
        // Annotations are resolved at the version the unit is compiled at, as later stages do.
        final Version version = node.getDefiningType().getCodeUnitDetails().getVersion();
        // The loop does not stop at the first match. If several ApiVersion annotations carry valid
        // values, the last one wins.
        for (Annotation annotation : node.getDefiningType().getModifiers().getAnnotations()) {
            // getType is read right after this, so the annotation must be resolved first.
            annotation.resolve(version);
            if (!TypeInfoEquivalence.isEquivalent(annotation.getType(), AnnotationTypeInfos.API_VERSION)) {
                continue;
            }
            final AnnotationParameter value = annotation.getParameter(Annotation.VALUE);
            // An ApiVersion annotation without a value parameter, or with an empty one, is skipped
            // and leaves the scope untouched.
            if (value == null || value.getValue() == null) {
                continue;
            }
            try {
                // NumberFormatException is a subclass of IllegalArgumentException, so one catch
                // covers both a non-numeric value and an unknown version.
                scope.setValue(Version.fromInternal(
                        Integer.parseInt(value.getValue().match(AnnotationParameter.GET_VALUE))));
            } catch (IllegalArgumentException x) {
                // Not a number, or not a known version.
            }
        }
    }
}
