package apex.jorje.semantic.common.util;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.services.Version;

/**
 * The API version that code is compiled at: that of the source file of its type.
 */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static Version get(AstNode node) {
        // Every node of a type reports the version recorded in that type's code unit details.
        return node.getDefiningType().getCodeUnitDetails().getVersion();
    }

    /**
     * The version of the type being emitted.
     */
    public static Version get(Emitter emitter) {
        return emitter.getVersion();
    }
}
