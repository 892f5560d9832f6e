/*
 * Compiles, with the named parser, a class Foo that calls getAll().values() on a list custom
 * setting, and expects success once that setting is registered as visible to Foo.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.tester.TestSObjectTypeInfos;
import apex.jorje.semantic.tester.ValidationTester;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class CustomSettingsValidatorTest {
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        // A fresh tester per test keeps visibility registrations from carrying into other cases.
        tester = new ValidationTester();
    }

    @DataProvider
    Object[][] validNamedData() {
        return new Object[][] {
                {"public class Foo { public void doAccess() { List<List_Custom_Setting__c> lst = List_Custom_Setting__c.getAll().values(); } }"}
        };
    }

    @Test(dataProvider = "validNamedData")
    public void testValidNamedData(String code) {
        tester.setParserType(ParserWrapper.Type.NAMED);
        // Without this registration, the visibility validator would mark the call invalid, since
        // visibility is judged against the calling class Foo.
        tester.getAccessEvaluator().addSetupEntityVisibleToType(TestSObjectTypeInfos.LIST_CUSTOM_SETTING, "Foo");
        tester.assertSuccess(code);
    }
}
