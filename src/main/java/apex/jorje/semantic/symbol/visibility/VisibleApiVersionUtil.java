/*
 * Checks a VisibleApiVersion annotation on a member against the API version of the referencing
 * type's code unit. It returns an error result with a localized message when that version falls
 * outside the allowed range. Members without the annotation, and referencing types exempted by
 * skipVersionCheck, always pass. Otherwise the lower bound is checked before the upper bound, so
 * only the first failure is reported.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierOrAnnotation;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.text.DecimalFormat;

public final class VisibleApiVersionUtil {
    /**
     * "#.0" always prints exactly one fractional digit, so a value of 45 appears as 45.0 in the
     * message.
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#.0");

    public static Result<Void> checkApiVisible(
            SymbolResolver symbols,
            TypeInfo referencingType,
            String memberName,
            ModifierGroup targetModifiers,
            Member.Type type) {
        ModifierOrAnnotation annotation = targetModifiers.get(AnnotationTypeInfos.VISIBLE_API_VERSION);
        if (annotation == null) {
            return VoidResult.of();
        }

        Version version = referencingType.getCodeUnitDetails().getVersion();

        if (skipVersionCheck(symbols, referencingType)) {
            return VoidResult.of();
        }

        // The bound is inclusive: a version equal to minApiVersion passes because only isLessThan
        // fails. The asserts run only when assertions are enabled.
        AnnotationParameter minApiParameter = annotation.getParameter("minApiVersion");
        if (minApiParameter != null) {
            assert type != Member.Type.NONE && type != Member.Type.LOCAL;
            int minApi = minApiParameter.getIntegerValue();
            Version minApiVersion = Version.fromInternal(minApi);
            if (version.isLessThan(minApiVersion)) {
                return Result.error(I18nSupport.getLabel(
                        "not.visible.min.version",
                        type.getNameForMessage(),
                        memberName,
                        NUMBER_FORMAT.format(minApiVersion.toExternal())));
            }
        }

        // Reached only if the minimum check passed. A version equal to maxApiVersion passes
        // because only isGreaterThan fails.
        AnnotationParameter maxApiParameter = annotation.getParameter("maxApiVersion");
        if (maxApiParameter != null) {
            assert type != Member.Type.NONE && type != Member.Type.LOCAL;
            int maxApi = maxApiParameter.getIntegerValue();
            Version maxApiVersion = Version.fromInternal(maxApi);
            if (version.isGreaterThan(maxApiVersion)) {
                return Result.error(I18nSupport.getLabel(
                        "not.visible.max.version",
                        type.getNameForMessage(),
                        memberName,
                        NUMBER_FORMAT.format(maxApiVersion.toExternal())));
            }
        }
        return VoidResult.of();
    }

    /**
     * Any one of these exempts the reference from both bounds: a trusted code unit, an accessible
     * system namespace, a platform context or internal access.
     */
    private static boolean skipVersionCheck(SymbolResolver symbols, TypeInfo referencingType) {
        return referencingType.getCodeUnitDetails().isTrusted()
                || symbols.getAccessEvaluator().isAccessibleSystemNamespace(referencingType.getNamespace())
                || symbols.getAccessEvaluator().isSfdc()
                || symbols.getAccessEvaluator().hasInternalSfdc();
    }

}
