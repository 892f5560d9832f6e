package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.tester.ValidationTester;

import org.testng.annotations.BeforeMethod;

/**
 * Base of the tests that compile whole top-level types: a fresh tester per method, with the named
 * parser.
 */
public abstract class ValidationTest {
    protected ValidationTester tester;

    @BeforeMethod
    public void createTester() {
        // A new tester per method, so that nothing one test sets up reaches the next.
        tester = new ValidationTester();
        tester.setParserType(ParserWrapper.Type.NAMED);
    }
}
