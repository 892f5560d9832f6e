/*
 * Checks the shape of methods marked as tests: such a method must take no parameters and must
 * return nothing. The same helper serves the test setup rule, which names its own annotation in
 * the messages.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.services.I18nSupport;

/**
 * A test method takes no parameters and returns nothing; a test class has no further checks.
 */
public class TestContextRule implements AnnotationContextRule {
    private static final TestContextRule INSTANCE = new TestContextRule();

    private TestContextRule() {
    }

    public static TestContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        validateNoParametersAndVoid(context, AnnotationTypeInfos.IS_TEST);
    }

    @Override
    public void validate(FieldContext context) {
        // A field context is not expected here, so reaching this throws instead of passing
        // silently.
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
    }

    /**
     * The two checks are independent, so a method that takes parameters and also returns a value
     * gets two errors, both placed on its node. The modifier argument only names the annotation in
     * the messages.
     */
    static void validateNoParametersAndVoid(MethodContext context, ModifierOrAnnotationTypeInfo modifier) {
        if (!context.getMethodInfo().getParameters().isEmpty()) {
            context.addNodeError(I18nSupport.getLabel("invalid.method.with.parameters", modifier));
        }
        if (context.getMethodInfo().hasReturnValue()) {
            context.addNodeError(I18nSupport.getLabel("method.does.not.support.return.type",
                    modifier, context.getMethodInfo().getReturnType()));
        }
    }
}
