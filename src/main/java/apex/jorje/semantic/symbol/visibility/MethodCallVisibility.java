package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Decides whether a resolved method or constructor may be called from the referencing type.
 */
public final class MethodCallVisibility {

    private MethodCallVisibility() {
    }

    /**
     * Checks the method's access modifiers (with test visibility), its SfdcOnly restrictions, and
     * the PrivateApi and AllowCertifiedApex annotations on the method or its defining type.
     *
     * @return the errors to report; empty when the call is allowed.
     */
    public static List<String> calculate(
            TypeInfo referencingType,
            AccessEvaluator accessEvaluator,
            boolean isReferencedFromTestMethod,
            MethodInfo method) {
        // The last two checks read the modifiers of the method and of its defining type.
        final TypeInfo definingType = method.getDefiningType();
        // Checks stop at the first that fails, so the later ones run only for a method whose
        // access modifiers allow the call.
        final boolean isVisible =
                Visibility.isMemberVisible(referencingType, method, isReferencedFromTestMethod)
                && Visibility.isMemberSfdcOnlyVisible(
                        accessEvaluator,
                        referencingType,
                        definingType,
                        method.getModifiers(),
                        method.getJavaSfdcOnlyAnnotation())
                && Visibility.isMethodPrivateApiVisible(
                        accessEvaluator, method.getModifiers(), definingType.getModifiers())
                && Visibility.isMethodAllowCertifiedApexVisible(
                        accessEvaluator, method.getModifiers(), definingType.getModifiers());

        // At most one error, the same whichever check failed; the method fills {0} of the message.
        return isVisible
                ? ImmutableList.of()
                : ImmutableList.of(I18nSupport.getLabel("method.not.visible", method));
    }
}
