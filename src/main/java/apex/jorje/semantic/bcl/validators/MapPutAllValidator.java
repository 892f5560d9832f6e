/*
 * Decides whether a map may be filled from another collection and flags calls where it may not.
 * The static predicate accepts only a map with an SObject value type, a source list that fits that
 * value type, and a key type that can take an ID. The validator applies the predicate to the type
 * that declares the method and to the type of the first argument. The predicate is public and
 * static, so it can be called without an expression.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class MapPutAllValidator implements BuiltInMethodValidator {
    private static final MapPutAllValidator INSTANCE = new MapPutAllValidator();

    /**
     * Returns true, meaning invalid, unless one of two shapes holds and the key accepts an ID from
     * referencingType's view. The first shape is a value type equivalent to generic SObject with
     * any SObject list. The second is a concrete SObject list whose element type is equivalent to
     * the value type. Example: Map<Integer, SObject> from List<SObject> fits the first shape, but
     * Integer cannot take an ID, so the result is true.
     */
    public static boolean isInvalidMapInitializationFromList(TypeInfo referencingType,
                                                             TypeInfo mapType,
                                                             TypeInfo initType) {
        // Only maps with an SObject value type can be initialized from a list.
        if (CollectionTypeInfoUtil.getValueType(mapType).getBasicType() == BasicType.SOBJECT) {
            // Allow ID to SObject Map to be initialized from a SObjectList.
            if (TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(mapType), TypeInfos.SOBJECT)
                    && SObjectTypeInfoUtil.isSObjectList(initType)) {

                // The key type must accept an ID.
                if (Distance.get().canAssign(referencingType, CollectionTypeInfoUtil.getKeyType(mapType), TypeInfos.ID)) {
                    return false;
                }
            }

            // Allow a concrete SObject list whose element type matches the map's value type.
            if (SObjectTypeInfoUtil.isConcreteSObjectList(initType)
                    && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getValueType(mapType),
                    CollectionTypeInfoUtil.getElementType(initType))) {

                // The key type must accept an ID.
                if (Distance.get().canAssign(referencingType, CollectionTypeInfoUtil.getKeyType(mapType), TypeInfos.ID)) {
                    return false;
                }
            }
        }
        // Reached for non-SObject value types and for sources matching neither shape, e.g. Map<Id,
        // Account> from List<SObject>: the list is not concrete and Account is not equivalent to
        // generic SObject.
        return true;
    }


    public static BuiltInMethodValidator get() { return INSTANCE; }

    private MapPutAllValidator() {}

    @Override
    public void validate(SymbolResolver symbols, final ValidationScope scope, final MethodCallExpression expression) {
        final TypeInfo mapType = expression.getMethod().getDefiningType();
        // Only the first argument's type is checked.
        final TypeInfo initType = expression.getInputParameters().get(0).getType();

        // The calling type is passed as referencingType, so whether the key accepts an ID is
        // judged from where the call appears.
        if (isInvalidMapInitializationFromList(expression.getDefiningType(), mapType, initType)) {
            scope.getErrors().markInvalid(expression, I18nSupport.getLabel("invalid.map.putAll", initType, mapType));
        }
    }
}
