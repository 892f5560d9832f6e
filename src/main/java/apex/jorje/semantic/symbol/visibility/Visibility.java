/*
 * Decides whether Apex code in a referencing type may see another type or member, and builds the
 * related error messages. Type checks run as a chain of early rejections: permission guard,
 * component context, namespace and packaging version. Only then is the access modifier mapped to
 * an AccessType, and generic type arguments are checked recursively with the same settings. Member
 * checks first pick the modifiers that apply through MemberModifiersFinder and ModifiersFinder, so
 * a property can be judged by its getter or setter, and then apply the AccessType rules and the
 * packaging version check. TestVisible gives a fallback in both paths, and separate helpers gate
 * SfdcOnly, PrivateApi and AllowCertifiedApex annotations against the AccessEvaluator.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.StandardAnnotationsUtil;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.PropertyInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import java.util.ArrayList;
import java.util.List;

public class Visibility {
    /**
     * Ranks a modifier group by its strongest visibility: GLOBAL 4, PUBLIC 3, PROTECTED 2.
     * Anything else scores 0, including explicit private, no modifier or HIDDEN, which
     * AccessType.get would treat separately.
     */
    public static int getScore(ModifierGroup type) {
        if (type.has(ModifierTypeInfos.GLOBAL)) {
            return 4;
        }
        if (type.has(ModifierTypeInfos.PUBLIC)) {
            return 3;
        }
        if (type.has(ModifierTypeInfos.PROTECTED)) {
            return 2;
        }
        return 0;
    }

    /**
     * Uses the same precedence as getScore but returns the modifier itself. A group with none of
     * the three falls back to PRIVATE, so the result is never null.
     */
    public static ModifierTypeInfo getHighestVisibilityModifier(ModifierGroup type) {
        if (type.has(ModifierTypeInfos.GLOBAL)) {
            return ModifierTypeInfos.GLOBAL;
        }
        if (type.has(ModifierTypeInfos.PUBLIC)) {
            return ModifierTypeInfos.PUBLIC;
        }
        if (type.has(ModifierTypeInfos.PROTECTED)) {
            return ModifierTypeInfos.PROTECTED;
        }

        return ModifierTypeInfos.PRIVATE;
    }

    /**
     * True when the child would narrow the parent's visibility. Parent public (3) and child
     * protected (2) gives 3 > 2, true. Parent global (4, lowered to 3) and child public (3) gives
     * false. Parent protected and child private or unmodified (0) gives true.
     */
    public static boolean isLowerForOverride(ModifierGroup parent, ModifierGroup child) {
        int parentScore = Visibility.getScore(parent);
        int childScore = Visibility.getScore(child);

        // For overriding, a global parent is treated as public.
        int modifiedParentScore = parentScore == 4 ? 3 : parentScore;
        return modifiedParentScore > childScore;
    }

    /**
     * Returns one localized "type.not.visible" message for each type that fails isTypeVisible, in
     * iteration order. An empty list means every type passed or none were given. Hidden types are
     * never accepted on this path.
     */
    public static List<String> calculateTypeVisibilityErrors(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            Iterable<TypeInfo> typesToCheck,
            boolean isReferencedFromTestMethod) {
        List<String> errors = new ArrayList<>();
        for (TypeInfo type : typesToCheck) {
            if (!isTypeVisible(accessEvaluator, referencingType, type, isReferencedFromTestMethod)) {
                errors.add(I18nSupport.getLabel("type.not.visible", type.getApexName()));
            }
        }
        return errors;
    }

    /**
     * Check if the referencing type can access the target type.
     */
    public static boolean isTypeVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo targetType,
            boolean isReferencedFromTestMethod) {
        return isTypeVisible(accessEvaluator, referencingType, targetType, isReferencedFromTestMethod, false);
    }

    /**
     * Works like isTypeVisible, except that a type whose modifiers resolve to HIDDEN counts as
     * accessible. The flag is also passed down to the type arguments.
     */
    public static boolean isTypeVisibleInImplicitReference(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo targetType,
            boolean isReferencedFromTestMethod) {
        return isTypeVisible(accessEvaluator, referencingType, targetType, isReferencedFromTestMethod, true);
    }

    /**
     * Each early return is final. The TestVisible fallback at the end only rescues the
     * access-modifier result. It never overrides a failed permission guard, component, namespace
     * or packaging check, or an invisible type argument.
     */
    private static boolean isTypeVisible(
            final AccessEvaluator accessEvaluator,
            final TypeInfo referencingType,
            final TypeInfo targetType,
            boolean isReferencedFromTestMethod,
            boolean isHiddenReferenceOkay) {
        // A PermGuard annotation requires the referencing type's namespace to hold the permission
        // named by the annotation's "value" parameter.
        if (targetType.getModifiers().has(AnnotationTypeInfos.PERM_GUARD)) {
            AnnotationParameter permGuardParameter = targetType.getModifiers()
                    .get(AnnotationTypeInfos.PERM_GUARD)
                    .getParameter("value");

            if (!accessEvaluator.hasPermissionForPermGuard(
                    referencingType.getNamespace(),
                    permGuardParameter.getStringValue())) {
                return false;
            }
        }

        // VF components are not visible from triggers or anonymous code.
        if (targetType.getBasicType() == BasicType.VF_COMPONENT
            && isTopLevelTriggerOrAnonymous(referencingType)) {
            return false;
        }

        // A reference that crosses namespaces needs the target's namespace to be accessible or
        // trusted according to the AccessEvaluator. References within one namespace skip this
        // check.
        if (!Namespace.equals(referencingType, targetType)
            && !accessEvaluator.isAccessibleOrTrustedNamespace(targetType.getNamespace())) {
            return false;
        }
        if (!PackagingVersionVisibility.isPackagingVersionVisible(
                referencingType,
                targetType,
                targetType.getCodeUnitDetails().getLoc())) {
            return false;
        }

        // Passing false selects DEFAULT as the fallback when no access modifier is present. An
        // unmodified type is therefore treated like a private one, and NOOP cannot come back here.
        AccessType accessType = AccessType.get(targetType.getModifiers(), false);
        final boolean isTypeAccessible;

        // PROTECTED has no case here, so a type whose strongest modifier is protected reaches the
        // default branch and throws.
        switch (accessType) {
            case GLOBAL:
                isTypeAccessible = true;
                break;
            case PUBLIC:
                // Public types are visible only within the exact same namespace, compared with
                // equals rather than the equalsGlobal used for members.
                isTypeAccessible = referencingType.getNamespace().equals(targetType.getNamespace());
                break;
            case PRIVATE:
            case DEFAULT:
                // Private or unmodified types are visible only inside the same top-level type; for
                // example, two inner classes of one outer class can see each other.
                isTypeAccessible = TypeInfoEquivalence.isEquivalent(
                        TypeInfoUtil.getTopLevel(referencingType),
                        TypeInfoUtil.getTopLevel(targetType));
                break;
            case HIDDEN:
                isTypeAccessible = isHiddenReferenceOkay;
                break;
            default:
                throw new IllegalArgumentException("Referencing type contains unexpected modifier: " + accessType.toString() + ". Type: " + targetType.getApexName());
        }

        // Non-generic types pass trivially. For a generic type every type argument must itself be
        // visible, so a global generic type applied to a type private to another top-level type
        // fails.
        final boolean areTypeArgumentsAccessible = targetType.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            public Boolean _default(TypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(GenericTypeInfo typeInfo) {
                return MoreIterables.ensureNone(
                        typeInfo.getTypeArguments(),
                        type -> !isTypeVisible(
                            accessEvaluator,
                                referencingType,
                                type,
                                isReferencedFromTestMethod,
                                isHiddenReferenceOkay
                        )
                );
            }
        });

        // TestVisible can stand in for the modifier check, but the type arguments must pass in
        // either case.
        return (isTypeAccessible || isTypeTestVisible(referencingType, targetType, isReferencedFromTestMethod))
                && areTypeArgumentsAccessible;
    }

    private static boolean isTopLevelTriggerOrAnonymous(TypeInfo referencingType) {
        // Only the top-level type is checked.
        final TypeInfo topLevelType = TypeInfoUtil.getTopLevel(referencingType);
        return topLevelType.getUnitType() == UnitType.TRIGGER
            || topLevelType.getUnitType() == UnitType.ANONYMOUS;
    }

    /**
     * Only an SfdcOnly annotation on the target type matters here. Without it the result is true
     * whatever the referencing type is.
     */
    public static boolean isTypeSfdcOnlyVisibleFromCurrentType(
            SymbolResolver symbols,
            TypeInfo referencingType,
            TypeInfo targetType) {
        return !targetType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY)
                // A type annotated with SfdcOnly can only be visible in unit types that are trusted
                || isApexTrusted(symbols.getAccessEvaluator(), referencingType);
    }

    public static boolean isMemberVisible(
            TypeInfo referencingType,
            Member member,
            boolean isReferencedFromTestMethod) {
        return isMemberVisible(referencingType, member, isReferencedFromTestMethod, CheckType.NO_CHECK);
    }

    /**
     * The modifiers used for the access decision come from the finder, so a property can be judged
     * by its getter, its setter or a fixed group, depending on checkType. The TestVisible fallback
     * below instead reads member.getModifiers() directly.
     */
    public static boolean isMemberVisible(
            TypeInfo referencingType,
            Member member,
            boolean isReferencedFromTestMethod,
            CheckType checkType) {
        final ModifierGroup targetModifiers = member.accept(new MemberModifiersFinder(checkType));

        // Properties pass isProperty as true, so a property with no access modifier maps to NOOP
        // and is not visible.
        boolean isMemberVisible = isMemberVisibleNoTestCheck(
            referencingType,
            member.getDefiningType(),
            targetModifiers,
            member.getMemberType() == Member.Type.PROPERTY);

        // A packaging version failure overrides a passing modifier check, but TestVisible can
        // still rescue the member below.
        if (!PackagingVersionVisibility.isPackagingVersionVisible(
                referencingType,
                member.getDefiningType(),
                member.getLoc())) {
            isMemberVisible = false;
        }

        return isMemberVisible
            || isMemberTestVisible(
                    referencingType,
                    member.getDefiningType(),
                    member.getModifiers(),
                    isReferencedFromTestMethod);
    }

    private static boolean isTypeTestVisible(
            TypeInfo referencingType,
            TypeInfo targetType,
            boolean isReferencedFromTestMethod
    ) {
        return isTestVisibleWorker(referencingType, targetType.getNamespace(), targetType.getModifiers(), isReferencedFromTestMethod);
    }

    private static boolean isMemberTestVisible(
            TypeInfo referencingType,
            TypeInfo memberDefiningType,
            ModifierGroup memberModifiers,
            boolean isReferencedFromTestMethod
    ) {
        return isTestVisibleWorker(referencingType, memberDefiningType.getNamespace(), memberModifiers, isReferencedFromTestMethod);
    }

    /**
     * All three conditions must hold: the same namespace, TestVisible on the target, and a test
     * context. A test context means the referencing type is a test class or the reference sits
     * inside a test method.
     */
    private static boolean isTestVisibleWorker(
            TypeInfo referencingType,
            Namespace targetNamespace,
            ModifierGroup targetObjectModifiers,
            boolean isReferencedFromTestMethod
    ) {
        return referencingType.getNamespace().equals(targetNamespace)
                && targetObjectModifiers.has(AnnotationTypeInfos.TEST_VISIBLE)
                && (TypeInfoUtil.isTestClass(referencingType) || isReferencedFromTestMethod);
    }

    /**
     * This overload treats the member as a non-property, so a missing access modifier falls back
     * to DEFAULT.
     */
    public static boolean isMemberVisibleNoTestCheck(
            TypeInfo referencingType,
            TypeInfo memberDefiningType,
            ModifierGroup targetModifiers) {
        return isMemberVisibleNoTestCheck(referencingType, memberDefiningType, targetModifiers, false);
    }

    public static boolean isMemberVisibleNoTestCheck(
            TypeInfo referencingType,
            TypeInfo memberDefiningType,
            ModifierGroup targetModifiers,
            boolean isProperty) {
        // Unlike the type check, this check never makes HIDDEN members visible, and it gives
        // PROTECTED a rule of its own.
        AccessType accessType = AccessType.get(targetModifiers, isProperty);

        switch (accessType) {
            case GLOBAL:
                return true;
            case PUBLIC:
                return referencingType.getNamespace().equalsGlobal(memberDefiningType.getNamespace());
            case PRIVATE:
            case DEFAULT:
                return isRawEquivalent(
                        TypeInfoUtil.getTopLevel(referencingType),
                        TypeInfoUtil.getTopLevel(memberDefiningType));
            case HIDDEN:
                return false;
            case PROTECTED:
                // Protected requires the same namespace plus one of two conditions. Either the
                // referencing top-level type is raw-equal to the defining type itself (not to its
                // top level), or TypeInfoUtil.isAncestor holds for the pair in this argument
                // order.
                return referencingType.getNamespace().equalsGlobal(memberDefiningType.getNamespace())
                        && (isRawEquivalent(TypeInfoUtil.getTopLevel(referencingType), memberDefiningType)
                        || TypeInfoUtil.isAncestor(referencingType, memberDefiningType));
            // NOOP is the fallback for properties, so a property without an access modifier is
            // never visible through this path.
            case NOOP:
            default:
                return false;
        }
    }

    /**
     * Compares generic root types, so two instantiations of the same generic type count as
     * equivalent.
     */
    private static boolean isRawEquivalent(
            TypeInfo referencingType, TypeInfo memberDefiningType) {
        return TypeInfoEquivalence.isEquivalent(
            GenericTypeInfoUtil.getRootType(referencingType),
            GenericTypeInfoUtil.getRootType(memberDefiningType));
    }

    /**
     * With a Java SfdcOnly annotation the checks run in a fixed order. The testing-only
     * restrictions reject first, then any single matching allowance grants access, and if none
     * match the member stays hidden. Without that annotation, the Apex SfdcOnly annotations on the
     * type and on the member are checked against isApexTrusted.
     */
    public static boolean isMemberSfdcOnlyVisible(
            AccessEvaluator accessEvaluator,
            TypeInfo referencingType,
            TypeInfo memberDefiningType,
            ModifierGroup memberModifiers,
            JavaSfdcOnlyAnnotation methodJavaSfdcOnlyAnnotation) {
        if (methodJavaSfdcOnlyAnnotation != null) {
            if (methodJavaSfdcOnlyAnnotation.isAllowOnlyInTesting() && !accessEvaluator.isRunningTests()) {
                return false;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowOnlyInRealTesting() && !accessEvaluator.isReallyRunningTests()) {
                return false;
            }
            // This is reached only after both testing restrictions pass, so isSfdc cannot override
            // them.
            if (accessEvaluator.isSfdc()) {
                return true;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowTesting() && accessEvaluator.isRunningTests()) {
                return true;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowInternalSfdc() && accessEvaluator.hasInternalSfdc()) {
                return true;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowTrustedApplications() && accessEvaluator.isTrustedApplication()) {
                return true;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowInApexFiles()
                && accessEvaluator.isAccessibleSystemNamespace(referencingType.getNamespace())) {
              return true;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowPrivate() && accessEvaluator.hasPrivateApi() && accessEvaluator.hasLocalizedTranslation()) {
              return true;
            }

            return false;
        } else {
            if (memberDefiningType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY)
                // A member in a type annotated with SfdcOnly can only be visible in unit types that are trusted
                && !isApexTrusted(accessEvaluator, referencingType)
                // unless the member explicitly disables SfdcOnly
                && !StandardAnnotationsUtil.isSfdcOnlyExplicitlyDisabled(memberModifiers)) {
                return false;
            }

            if (StandardAnnotationsUtil.isSfdcOnlyEnabled(memberModifiers)
                // A member annotated with SfdcOnly can only be visible in unit types that are trusted
                && !isApexTrusted(accessEvaluator, referencingType)) {
                return false;
            }

            return true;
        }
    }

    public static boolean isMethodPrivateApiVisible(
        AccessEvaluator accessEvaluator,
        ModifierGroup methodModifiers,
        ModifierGroup methodDefiningTypeModifiers) {

        // Because && binds tighter than ||, the method is visible when neither it nor its defining
        // type has PrivateApi, or when the PRIVATE_API permission is held. For example, an
        // annotated type without the permission gives false.
        return !methodModifiers.has(AnnotationTypeInfos.PRIVATE_API) &&
            !methodDefiningTypeModifiers.has(AnnotationTypeInfos.PRIVATE_API) ||
            accessEvaluator.hasPermission(PlaceholderOrgPerm.PRIVATE_API);
    }

    public static boolean isMethodAllowCertifiedApexVisible(
        AccessEvaluator accessEvaluator,
        ModifierGroup methodModifiers,
        ModifierGroup methodDefiningTypeModifiers) {

        // Same shape as isMethodPrivateApiVisible: unannotated methods pass, and annotated ones
        // need a trusted application.
        return !methodModifiers.has(AnnotationTypeInfos.ALLOW_CERTIFIED_APEX) &&
            !methodDefiningTypeModifiers.has(AnnotationTypeInfos.ALLOW_CERTIFIED_APEX) ||
            accessEvaluator.isTrustedApplication();
    }

    /**
     * Package-private. Trust comes from the type's own code unit or from internal access on the
     * evaluator.
     */
    static boolean isApexTrusted(AccessEvaluator accessEvaluator, TypeInfo type) {
        return type.getCodeUnitDetails().isTrusted()
                || accessEvaluator.hasInternalSfdc();
    }

    /**
     * For properties, CALLER_READ and CALLER_WRITE select the getter or setter modifiers and
     * NO_CHECK selects a fixed group. The EXTERNAL values make ModifiersFinder throw.
     */
    public enum CheckType {
        CALLER_READ,
        CALLER_WRITE,
        EXTERNAL_READ,
        EXTERNAL_WRITE,
        NO_CHECK
    }

    public enum AccessType {
        GLOBAL, PUBLIC, PROTECTED, PRIVATE, DEFAULT, HIDDEN, NOOP;

        /**
         * Properties default to NOOP and all other members to DEFAULT when they carry no access
         * modifier.
         */
        public static final AccessType PROPERTY_DEFAULT = NOOP;
        public static final AccessType NON_PROPERTY_DEFAULT = DEFAULT;

        public static AccessType get(ModifierGroup modifiers, boolean isProperty) {
            return get(modifiers, isProperty ? PROPERTY_DEFAULT : NON_PROPERTY_DEFAULT);
        }

        /**
         * HIDDEN wins over every other modifier, then GLOBAL, PUBLIC, PROTECTED and PRIVATE in
         * that order. The default applies only when none of them is present.
         */
        private static AccessType get(ModifierGroup modifiers, AccessType defaultValue) {
            if (modifiers.has(ModifierTypeInfos.HIDDEN)) {
                return HIDDEN;
            } else if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
                return GLOBAL;
            } else if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
                return PUBLIC;
            } else if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
                return PROTECTED;
            } else if (modifiers.has(ModifierTypeInfos.PRIVATE)) {
                return PRIVATE;
            }
            return defaultValue;
        }

    }

    /**
     * Methods expose their own modifiers, while variables are delegated to ModifiersFinder with
     * the same checkType.
     */
    public static class MemberModifiersFinder implements MemberVisitor<ModifierGroup> {
        private final CheckType checkType;

        public MemberModifiersFinder(CheckType checkType) {
            this.checkType = checkType;
        }
        @Override
        public ModifierGroup visit(Variable variable) {
            return variable.accept(new ModifiersFinder(checkType), null);
        }

        @Override
        public ModifierGroup visit(MethodInfo info) {
            return info.getModifiers();
        }
    }

    public static class ModifiersFinder extends VariableVisitor.Default<ModifierGroup> {
        private final CheckType checkType;

        public ModifiersFinder(CheckType checkType) {
            this.checkType = checkType;
        }

        /**
         * Reads the accessor chosen by checkType. NO_CHECK returns ModifierGroups.GLOBAL instead
         * of any accessor's modifiers.
         */
        protected ModifierGroup visitProperty(PropertyInfo info) {
            switch (checkType) {
                case CALLER_READ:
                    return info.getProperty().getGetter().getModifiers();
                case CALLER_WRITE:
                    return info.getProperty().getSetter().getModifiers();
                case NO_CHECK:
                    return ModifierGroups.GLOBAL;
                default:
                    throw new UnexpectedCodePathException();
            }
        }

        @Override
        public ModifierGroup _default(Variable info, VariableVisitor.Context input) {
            return info.getModifiers();
        }

        @Override
        public ModifierGroup visit(StandardPropertyInfo info, VariableVisitor.Context input) {
            return visitProperty(info);
        }

        @Override
        public ModifierGroup visit(TriggerPropertyInfo info, VariableVisitor.Context input) {
            return visitProperty(info);
        }

        /**
         * Dynamic fields use their own modifiers rather than going through visitProperty.
         */
        @Override
        public ModifierGroup visit(DynamicFieldInfo info, VariableVisitor.Context input) {
            return info.getModifiers();
        }
    }
}
