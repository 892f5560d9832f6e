/*
 * Checks that a test setup method takes no parameters and returns nothing. It reuses the test
 * rule's helper so that the messages name the setup annotation.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

/**
 * A test setup method takes no parameters and returns nothing.
 */
public class TestSetupContextRule implements AnnotationContextRule {
    private static final TestSetupContextRule INSTANCE = new TestSetupContextRule();

    private TestSetupContextRule() {
    }

    public static TestSetupContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        TestContextRule.validateNoParametersAndVoid(context, AnnotationTypeInfos.TEST_SETUP);
    }

    @Override
    public void validate(FieldContext context) {
        // Only method contexts are expected, so a field context or a type context throws.
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
