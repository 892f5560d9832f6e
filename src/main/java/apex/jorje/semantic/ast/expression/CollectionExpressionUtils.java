package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Checks of the type arguments of collection creation expressions. Each check marks the node
 * invalid with its errors and answers false when the types cannot be used.
 */
final class CollectionExpressionUtils {
    /**
     * Maps with SObject keys or values are accepted from this version on.
     */
    private static final Version SOBJECT_MAP_MIN_VERSION = Version.V148;

    private CollectionExpressionUtils() {
    }

    /**
     * Every unresolved type argument is reported before returning, then every invisible one.
     */
    static boolean validateCollection(TypeInfo definingType, List<TypeInfo> types, ValidationScope scope,
                                      AstNode node) {
        // Visibility is checked only when every type argument resolved.
        boolean valid = true;
        for (TypeInfo type : types) {
            if (!type.isResolved()) {
                scope.getErrors().markInvalid(node, UnresolvedErrorCalculator.getErrors(type));
                valid = false;
            }
        }
        if (!valid) {
            return false;
        }

        for (TypeInfo type : types) {
            if (!Visibility.isTypeVisible(scope.getSymbols().getAccessEvaluator(), definingType, type,
                    scope.isTestMethod())) {
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("type.not.visible", type));
                valid = false;
            }
        }
        return valid;
    }

    /**
     * A list has exactly one type argument.
     */
    static boolean validateList(TypeInfo definingType, TypeInfo elementType, ValidationScope scope, AstNode node) {
        return validateCollection(definingType, ImmutableList.of(elementType), scope, node);
    }

    static boolean validateMap(TypeInfo definingType, TypeInfo keyType, TypeInfo valueType, ValidationScope scope,
                               AstNode node) {
        // Resolution and visibility errors take precedence over the SObject version check.
        if (!validateCollection(definingType, ImmutableList.of(keyType, valueType), scope, node)) {
            return false;
        }

        // The version checked is the one of the code unit declaring the map, not of its type
        // arguments. An SObject key or value alone is enough to require it.
        if ((keyType.getBasicType() == BasicType.SOBJECT || valueType.getBasicType() == BasicType.SOBJECT)
                && !definingType.getCodeUnitDetails().getVersion().isGreaterThanOrEqual(SOBJECT_MAP_MIN_VERSION)) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.sobject.map"));
            return false;
        }
        return true;
    }
}
