package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodLookupMode;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

/**
 * Finds the method a call refers to, seen from the referencing type. The static or instance kind
 * of the found method is not checked here: a call through a type name may find an instance method
 * and a call through a value a static one, so the caller can report the wrong context.
 */
public class MethodResolver {
    private final Version version;

    public MethodResolver(TypeInfo referencingType) {
        // Every lookup uses the referencing code unit's version, not that of the type being
        // searched.
        this.version = referencingType.getCodeUnitDetails().getVersion();
    }

    /**
     * @return the closest method; none when nothing matches, an error when the closest match is
     * ambiguous.
     */
    public Result<MethodInfo> lookup(IdentifierContext context, TypeInfo type, Signature signature) {
        // Constructors are looked up on the type alone, without searching super or enclosing
        // types.
        if (signature.isConstructor()) {
            return type.methods().getApproximate(version, signature, MethodLookupMode.CONSTRUCTORS);
        }

        final Result<MethodInfo> result;
        switch (context) {
            // Each context tries its own kind first and the other kind second, so a wrong-kind
            // match is still found.
            case STATIC:
                result = lookupStatic(type, signature);
                return found(result) ? result : lookupInstance(type, signature);
            case OBJECT:
                result = lookupInstance(type, signature);
                return found(result) ? result : lookupStatic(type, signature);
            case NONE:
                result = lookupInstance(type, signature);
                // Unqualified calls reach only static methods of enclosing types, never their
                // instance methods.
                return found(result) ? result : lookupStaticInEnclosing(type, signature);
            default:
                throw new UnexpectedCodePathException("unexpected context: " + context);
        }
    }

    /**
     * Unqualified calls reach the static methods of the type and then of its enclosing types.
     */
    private Result<MethodInfo> lookupStaticInEnclosing(TypeInfo type, Signature signature) {
        Result<MethodInfo> result = Result.none();
        // Begins at the type itself and walks outward. When no level matches, the last empty
        // result is returned.
        for (TypeInfo current = type; current != null; current = current.getEnclosingType()) {
            result = lookupStatic(current, signature);
            if (found(result)) {
                return result;
            }
        }
        return result;
    }

    /**
     * Instance methods, including inherited ones, and then those of the interfaces, which hold
     * the methods an abstract class or an interface only declares.
     */
    private Result<MethodInfo> lookupInstance(TypeInfo type, Signature signature) {
        Result<MethodInfo> result = type.virtualMethods().getApproximate(version, signature, MethodLookupMode.INSTANCE);
        // With unresolved parents the interfaces can't be listed, so the virtual-method result
        // stands.
        if (found(result) || !type.parents().isResolved()) {
            return result;
        }
        for (TypeInfo interfaceType : type.parents().allInterfaces()) {
            result = interfaceType.methods().getApproximate(version, signature, MethodLookupMode.INSTANCE);
            if (found(result)) {
                return result;
            }
        }
        return result;
    }

    /**
     * Static methods of the type, then of its super types.
     */
    private Result<MethodInfo> lookupStatic(TypeInfo type, Signature signature) {
        Result<MethodInfo> result = Result.none();
        for (TypeInfo current : new SuperTypeIterable(type)) {
            result = current.methods().getApproximate(version, signature, MethodLookupMode.STATICS);
            if (found(result)) {
                return result;
            }
        }
        return result;
    }

    /**
     * An ambiguous match ends the search as a found method does.
     */
    private static boolean found(Result<MethodInfo> result) {
        return result.isPresent() || result.hasError();
    }
}
