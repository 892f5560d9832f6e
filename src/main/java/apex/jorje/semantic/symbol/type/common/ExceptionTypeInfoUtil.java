package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Version;

/**
 * A type is an exception when it can be assigned to Exception under the version in force.
 */
public class ExceptionTypeInfoUtil {
    private ExceptionTypeInfoUtil() {
    }

    public static boolean isException(Version version, TypeInfo type) {
        // The version is passed on because assignability to Exception is decided under a given
        // version.
        return Distance.get().canAssign(version, type, TypeInfos.EXCEPTION);
    }

    /**
     * Uses the version of the referencing type's code unit.
     */
    public static boolean isException(TypeInfo referencingType, TypeInfo type) {
        // The referencing type must have code unit details. Types with no source report the
        // current version.
        return isException(referencingType.getCodeUnitDetails().getVersion(), type);
    }

    /**
     * Whether the type being emitted is an exception.
     */
    public static boolean isException(Emitter emitter) {
        return isException(emitter.getVersion(), emitter.getType());
    }
}
