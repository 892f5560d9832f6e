/*
 * Builds and resolves a type's virtual method table, recording every rule violation in errorsMap
 * under that type instead of throwing. The superclass table is built first, by recursion when it
 * is not resolved yet, or Object's table is used when there is no resolved superclass. The
 * superclass entries are copied in, and the clone entry is dropped. Each of the type's own
 * instance methods is then checked against any visible parent with the same signature for override
 * rules. A concrete class must also have no inherited abstract entries left. A table that is
 * already resolved is skipped, and resolve() is called at the end even after errors, so each type
 * is processed once.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;

public class VirtualMethodsCreator {

    /**
     * Only the static methods are used, so no instance is created.
     */
    private VirtualMethodsCreator() {
    }

    public static void create(Multimap<TypeInfo, CompilationException> errorsMap, TypeInfo type) {
        MethodTable virtualMethods = type.virtualMethods();

        // An already resolved table means this type, or this recursion, is finished, so nothing is
        // added twice.
        if (virtualMethods.isResolved()) {
            return;
        }

        TypeInfo superType;
        // With unresolved parents or no superclass, the table starts from Object's methods.
        if (!type.parents().isResolved() || type.parents().superType() == null) {
            // If type has no superType, then base to Object.
            superType = TypeInfos.OBJECT;
        } else {
            // Ensure superType was created
            superType = type.parents().superType();
            if (!superType.virtualMethods().isResolved()) {
                // The recursion builds the ancestor's table first, so its entries are complete
                // before they are copied below.
                create(errorsMap, superType);
            }
        }

        for (MethodInfo method : superType.virtualMethods().instance()) {
            // Inherited entries may not collide. A collision is recorded against this type, at the
            // inherited method's location.
            Result<Void> result = virtualMethods.addNoDuplicatesAllowed(method);
            if (result.hasError()) {
                errorsMap.put(type, new SemanticException(method.getLoc(), result.getError()));
            }
        }

        if (type.parents().isResolved() && type.parents().superType() != null) {
            // When there is a real superclass, its inherited clone entry is removed, using a
            // signature built from the superclass.
            virtualMethods.remove(SignatureFactory.create("clone", type.parents().superType()));
        }

        for (MethodInfo method : type.methods().instance()) {
            // This lookup happens before the equals and hashCode removals, so parent can still be
            // the Object or ApexObject entry.
            MethodInfo parent = virtualMethods.get(method.getSignature());

            removeObjectEqualsIfNecessary(virtualMethods, method);
            removeObjectHashCodeIfNecessary(virtualMethods, method);

            boolean isVisible =
                    parent != null && Visibility.isMemberVisibleNoTestCheck(
                            method.getDefiningType(),
                            parent.getDefiningType(),
                            parent.getModifiers());

            // A parent with SPECIAL invocation is never treated as overridden, so the method is
            // simply added as a new entry.
            if (isVisible && !isSpecial(parent)) {
                boolean hasErrors = false;

                // A parent that is neither virtual nor abstract cannot be overridden.
                if (parent.getModifiers().none(ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.ABSTRACT)) {
                    errorsMap.put(type, new SemanticException(
                            method.getLoc(),
                            I18nSupport.getLabel(
                                    "non.virtual.methods.cannot.override",
                                    method.getSignature().getApexValue())
                    ));

                    hasErrors = true;
                }

                // The OVERRIDE keyword is required, except when the parent is equals or hashCode
                // defined on Object or ApexObject.
                if (method.getModifiers().not(ModifierTypeInfos.OVERRIDE) && overrideIsRequired(parent)) {
                    errorsMap.put(type, new SemanticException(
                            method.getLoc(),
                            I18nSupport.getLabel(
                                    "methods.must.override",
                                    method.getSignature())
                    ));

                    hasErrors = true;
                }

                // Narrowing visibility is an error unless the parent is BUILT_IN. This check skips
                // the method at once, whatever the earlier checks found.
                if (Visibility.isLowerForOverride(parent.getModifiers(), method.getModifiers()) &&
                        parent.getGenerated() != Generated.BUILT_IN) {
                    errorsMap.put(type, new SemanticException(
                            method.getLoc(),
                            I18nSupport.getLabel(
                                    "cannot.reduce.method.visibility.override",
                                    method.getSignature())
                    ));
                    continue;
                }

                // Any earlier error leaves the method out of the table and keeps its own canonical
                // name.
                if (hasErrors) {
                    continue;
                }

                // A valid override takes the parent's canonical name before it is added below.
                method.setCanonicalName(parent.getCanonicalName());
            } else if (method.getModifiers().has(ModifierTypeInfos.OVERRIDE)) {
                errorsMap.put(type, new SemanticException(
                        method.getLoc(),
                        I18nSupport.getLabel(
                                "method.does.not.override",
                                method.getSignature())
                ));
                continue;
            }

            Result<Void> result = virtualMethods.addDuplicatesAllowed(method);
            if (result.hasError()) {
                errorsMap.put(type, new SemanticException(method.getLoc(), result.getError()));
            }
        }

        // Only non-abstract classes are checked. Each abstract entry not defined by the type
        // itself produces one error, at that abstract method's location.
        if (type.getModifiers().not(ModifierTypeInfos.ABSTRACT) && type.getUnitType() == UnitType.CLASS) {
            virtualMethods.instance().stream()
                .filter(m -> m.getModifiers().has(ModifierTypeInfos.ABSTRACT) && m.getDefiningType() != type)
                .forEach(m -> errorsMap.put(type, new SemanticException(
                    m.getLoc(),
                    I18nSupport.getLabel(
                        "class.must.implement.abstract.method",
                        type,
                        m)
                )));
        }

        virtualMethods.resolve();
    }

    /**
     * This tells whether the parent entry uses SPECIAL invocation.
     */
    private static boolean isSpecial(MethodInfo parent) {
        return parent.getInvocationType() == InvocationType.SPECIAL;
    }

    /**
     * A one-parameter method named equals, in any case, removes the Object or ApexObject equals
     * entry. For example, with equals(Object o) the name matches and the size is 1, so that entry
     * is removed.
     */
    private static void removeObjectEqualsIfNecessary(MethodTable methodTable, MethodInfo method) {
        if (method == null) {
            return;
        } else if (!method.getName().equalsIgnoreCase("equals")||method.getParameterTypes().size() != 1) {
            return;
        }
        MethodInfo equalsMethod = methodTable.get(ObjectMethods.EQUALS_METHOD.get().getSignature());
        if (equalsMethod != null && isObjectOrApexObject(equalsMethod.getDefiningType())) {
            methodTable.remove(equalsMethod.getSignature());
        }
    }

    /**
     * Only a parameterless method named hashCode whose return type is not Integer removes the
     * Object or ApexObject hashCode entry. A hashCode returning Integer returns early and leaves
     * the table unchanged.
     */
    private static void removeObjectHashCodeIfNecessary(MethodTable methodTable, MethodInfo method) {
        if (method == null) {
            return;
        } else if (!method.getName().equalsIgnoreCase("hashCode")
                || method.getReturnType().equals(TypeInfos.INTEGER)
                || !method.getParameterTypes().isEmpty()) {
            return;
        }
        MethodInfo hashCodeMethod = methodTable.get(ObjectMethods.HASH_CODE_METHOD.get().getSignature());
        if (hashCodeMethod != null && isObjectOrApexObject(hashCodeMethod.getDefiningType())) {
            methodTable.remove(hashCodeMethod.getSignature());
        }
    }

    private static boolean isObjectOrApexObject(TypeInfo type) {
        return TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.APEX_OBJECT) ||
                TypeInfoEquivalence.isEquivalent(type, TypeInfos.OBJECT);
    }

    /**
     * This is true for every parent except equals or hashCode defined on Object or ApexObject. For
     * example, an Object toString gives true, and an Object equals gives false.
     */
    private static boolean overrideIsRequired(MethodInfo original) {
        return !isObjectOrApexObject(original.getDefiningType()) ||
                !"equals".equalsIgnoreCase(original.getName()) && !"hashCode".equalsIgnoreCase(original.getName());

    }
}
