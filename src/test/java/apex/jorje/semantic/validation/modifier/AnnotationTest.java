/*
 * Tests annotation name resolution and annotation property value checks, with a fresh
 * ValidationTester created before each invocation. The data-driven pairs run with the tester's
 * default parser type, while the two standalone tests switch to the named parser.
 */
package apex.jorje.semantic.validation.modifier;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.tester.ValidationTester;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static apex.jorje.services.I18nSupport.getLabel;

public class AnnotationTest {
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    @DataProvider
    Object[][] invalidData() {
        // The snippet is a bare method rather than a class, and the unknown annotation Foo is
        // reported by its name.
        return new Object[][]{
             {"@Foo void foo() {}",
                    getLabel("invalid.unresolved.annotation", "Foo")}
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        // The same unknown name with a value argument is expected to pass under the default parser
        // type, so these two providers together pin down that contrast.
        return new Object[][]{
            {"@Foo('bar') void foo() {}"}
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.assertSuccess(code);
    }

    /**
     * A non-boolean value for SeeAllData yields two errors in order: the parser's unexpected
     * token, then the property type check. A string other than true or false fails the type check.
     */
    @Test
    public void testIllegalAnnotationValueType() {
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertFailure(
            "@isTest(SeeAllData=6) public class Foo {}",
            getLabel("unexpected.token", "6"),
            getLabel("annotation.property.invalid.value", "SeeAllData", "BOOLEAN")
        );
        tester.assertFailure(
            "@isTest(SeeAllData='yes') public class Foo {}",
            getLabel("annotation.property.invalid.value", "SeeAllData", "Boolean")
        );
    }

    @Test
    public void testDeprecatedOnClass() {
        tester.setParserType(ParserWrapper.Type.NAMED);
        // Empty parentheses after deprecated are accepted on a global class.
        tester.assertSuccess("@deprecated() global class Foo {}");
    }
}
