/*
 * Three singleton validators check built-in calls by the type that declares the called method,
 * chained from strictest to loosest. GetAll rejects custom settings that are not of LIST type and
 * otherwise defers to Standard. Standard rejects SObjects that are not custom settings and
 * otherwise defers to Visibility. Visibility asks the access evaluator whether the SObject is
 * visible to the calling type. Each check returns right after marking an error, so one call gets
 * at most one error. A non-SObject defining type passes through every step with no error.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

/**
 * Serves only as a container for the three nested validators and declares no methods of its own.
 */
public interface CustomSettingsValidators {

    public static class StandardCustomSettingsValidator implements BuiltInMethodValidator {
        private static final StandardCustomSettingsValidator INSTANCE = new StandardCustomSettingsValidator();

        public static StandardCustomSettingsValidator  get() {
            return INSTANCE;
        }
        private StandardCustomSettingsValidator () {}

        @Override
        public void validate(final SymbolResolver symbols, final ValidationScope scope,
                             final MethodCallExpression expression) {
            // A non-SObject defining type skips the custom-setting test and goes straight to the
            // visibility step, which also ignores it.
            expression.getMethod().getDefiningType().accept(new TypeInfoVisitor.Default<Void>() {
                @Override
                protected Void _default(TypeInfo type) {
                    VisibilityCustomSettingsValidator.get().validate(symbols, scope, expression);
                    return null;
                }

                @Override
                public Void visit(SObjectTypeInfo type) {
                    // A plain SObject fails here and returns at once, so visibility is never
                    // checked for it and only this error is reported.
                    if (!type.getMetadata().isCustomSetting()) {
                        scope.getErrors().markInvalid(expression, I18nSupport.getLabel("invalid.custom.settings"));
                        return null;
                    }
                    // A custom setting moves on to the visibility check.
                    return _default(type);
                }
            });
        }
    }

    public static class GetAllCustomSettingsValidator implements BuiltInMethodValidator {
        private static final GetAllCustomSettingsValidator INSTANCE = new GetAllCustomSettingsValidator();

        public static GetAllCustomSettingsValidator  get() {
            return INSTANCE;
        }
        private GetAllCustomSettingsValidator() {}

        @Override
        public void validate(final SymbolResolver symbols, final ValidationScope scope,
                             final MethodCallExpression expression) {
            expression.getMethod().getDefiningType().accept(new TypeInfoVisitor.Default<Void>() {
                @Override
                protected Void _default(TypeInfo type) {
                    // Non-SObject types and list custom settings reach the standard check, which
                    // dispatches again on the same defining type.
                    StandardCustomSettingsValidator.get().validate(symbols, scope, expression);
                    return null;
                }

                @Override
                public Void visit(final SObjectTypeInfo type) {
                    // Only a custom setting whose type is not LIST is rejected here. An SObject
                    // that is not a custom setting passes this test and is then rejected by the
                    // standard check, with that check's message.
                    if (type.getMetadata().isCustomSetting()
                            && type.getMetadata().getCustomSettingType() != SObjectMetadata.CustomSettingType.LIST) {
                        scope.getErrors().markInvalid(expression,
                                I18nSupport.getLabel("method.only.list.custom.settings", type));
                        return null;
                    }
                    return _default(type);
                }
            });
        }
    }

    public static class VisibilityCustomSettingsValidator implements BuiltInMethodValidator {
        private static final VisibilityCustomSettingsValidator INSTANCE = new VisibilityCustomSettingsValidator();

        public static VisibilityCustomSettingsValidator  get() {
            return INSTANCE;
        }
        private VisibilityCustomSettingsValidator() {}

        @Override
        public void validate(final SymbolResolver symbols, final ValidationScope scope,
                             final MethodCallExpression expression) {
            expression.getMethod().getDefiningType().accept(new TypeInfoVisitor.Default<Void>() {
                @Override
                protected Void _default(TypeInfo type) {
                    // Non-SObject types have no namespace visibility to check.
                    return null;
                }

                @Override
                public Void visit(final SObjectTypeInfo type) {
                    // Check that the custom setting is visible from the calling type.
                    final AccessEvaluator accessEvaluator = symbols.getAccessEvaluator();
                    // Visibility is judged against the type that contains the call, not the
                    // settings type, so a setting must be registered as visible to the calling
                    // class.
                    if (!accessEvaluator.isSetupEntityVisibleToType(type, expression.getDefiningType())) {
                        scope.getErrors().markInvalid(expression,
                                I18nSupport.getLabel("custom.settings.namespace.not.visible"));
                    }
                    return null;
                }
            });
        }
    }
}
