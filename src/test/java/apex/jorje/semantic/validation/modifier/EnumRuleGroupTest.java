/*
 * Checks that a global enum carrying TestVisible passes validation under the named parser, with a
 * fresh tester created before each invocation.
 */
package apex.jorje.semantic.validation.modifier;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.tester.ValidationTester;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class EnumRuleGroupTest {
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    /* Valid */
    @DataProvider
    Object[][] validData() {
        return new Object[][]{
            { "@TestVisible global enum bar { foo, you }" }
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        // Set in every invocation because setUp replaces the tester, which discards any earlier
        // parser choice.
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertSuccess(code);
    }
}
