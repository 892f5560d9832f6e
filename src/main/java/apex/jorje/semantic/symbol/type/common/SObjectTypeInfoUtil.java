/*
 * Static predicates and lookups for SObject types used by semantic checks. They cover
 * list-of-SObject tests, whether a DML operation is allowed on a type, lookup-field tests, the
 * emit method set, and namespace-prefixed field names. Most checks dispatch through a
 * TypeInfoVisitor, so that SObjectTypeInfo, generic types and other types are each handled in
 * their own branch.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class SObjectTypeInfoUtil {
    private SObjectTypeInfoUtil() {

    }

    /**
     * True for a list of the generic SObject and for a list of any concrete SObject. The element
     * type is read only after isList succeeds.
     */
    public static boolean isSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type)
                && CollectionTypeInfoUtil.getElementType(type).getBasicType() == BasicType.SOBJECT;
    }

    /**
     * Requires the element to be equivalent to the generic SObject, so a list of User gives false.
     */
    public static boolean isGenericSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type)
                && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getElementType(type), TypeInfos.SOBJECT);
    }

    public static boolean isConcreteSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type)
                && isConcreteSObject(CollectionTypeInfoUtil.getElementType(type));
    }

    public static boolean isConcreteSObject(TypeInfo type) {
        // For example, User gives true and the generic SObject gives false, even though both have
        // basic type SOBJECT.
        return type.getBasicType() == BasicType.SOBJECT && !TypeInfoEquivalence.isEquivalent(type, TypeInfos.SOBJECT);
    }

    public static boolean isDmlOperationAllowedStatically(TypeInfo definingType,
            DmlOperation dmlOp,
            TypeInfo type) {
        // False only when the defining type is a trigger whose code unit is trusted. Such triggers
        // skip the supported-DML check but not the setup-entity check.
        final boolean isNotTrustedOrInternalTrigger = definingType.getUnitType() != UnitType.TRIGGER
                || !definingType.getCodeUnitDetails().isTrusted();

        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                // Non-SObjectTypeInfo types pass only when their basic type is SOBJECT, such as
                // the generic SObject.
                return type.getBasicType() == BasicType.SOBJECT;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                // UPSERT counts as supported whatever the metadata lists.
                boolean isDmlOperationSupported = dmlOp == DmlOperation.UPSERT || type.getMetadata().getSupportedDml().contains(dmlOp);
                boolean isDmlAllowedOnSetupEntity = SObjectTypeInfoUtil.isDmlAllowedOnSetupEntity(type, dmlOp);
                // Non-short-circuit operators, so both checks always run. For example, DELETE by a
                // trusted trigger on a customizable setup entity gives (x | true) & false, which
                // is false.
                return (isDmlOperationSupported | !isNotTrustedOrInternalTrigger) & isDmlAllowedOnSetupEntity;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // Recurses into the element type with the same visitor, so nested collections are
                // checked down to their innermost element; a generic type that is not a collection
                // gives false.
                return CollectionTypeInfoUtil.isCollection(type)
                        && CollectionTypeInfoUtil.getElementType(type).accept(this);
            }
        });
    }

    public static boolean isDmlAllowedOnSetupEntity(SObjectTypeInfo type, DmlOperation dmlOp) {
        // INSERT and UPDATE are always allowed. The five listed operations are refused on
        // customizable setup entities, and any other operation is allowed.
        switch (dmlOp) {
            case INSERT:
            case UPDATE:
                return true;
            case MERGE:
            case UNDELETE:
            case DELETE:
            case LEAD_CONVERT:
            case UPSERT:
                return !type.getMetadata().isCustomizableSetupEntity();
            default:
                return true;
        }
    }

    public static boolean isLookupField(TypeInfo type, String fieldName) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return type.getBasicType() == BasicType.SOBJECT;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                // Only an SObjectTypeInfo looks at the field name. Other types return whether
                // their basic type is SOBJECT, whatever the field.
                return type.getMetadata().getIsLookupField().apply(fieldName);
            }
        });
    }

    public static SObjectTypeInfo.MethodsForEmit getMethodsForEmit(TypeInfo type) {
        // A scalar with basic type SOBJECT gets the shared generic method set, a concrete SObject
        // gets its own, and any other type throws.
        return type.accept(new TypeInfoVisitor.Default<SObjectTypeInfo.MethodsForEmit>() {
            @Override
            protected SObjectTypeInfo.MethodsForEmit _default(TypeInfo type) {
                throw new UnexpectedCodePathException();
            }

            @Override
            public SObjectTypeInfo.MethodsForEmit visit(ScalarTypeInfo type) {
                if (type.getBasicType() == BasicType.SOBJECT) {
                    return SObjectTypeInfo.getGenericMethodsForEmit();
                } else {
                    throw new UnexpectedCodePathException();
                }
            }

            @Override
            public SObjectTypeInfo.MethodsForEmit visit(SObjectTypeInfo type) {
                return type.getMethodsForEmit();
            }
        });
    }

    public static boolean isQualifiedField(Namespace namespace, String field) {
        // The prefix is the namespace's string form followed by two underscores, and the
        // comparison ignores letter case.
        final String prefix = namespace + "__";
        return field.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
