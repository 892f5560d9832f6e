/*
 * Checks that the list iterator type cannot be named in anonymous Apex, either bare or as
 * System.ListIterator. Iterators obtained from List and Set variables must still support next and
 * hasNext.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.visibility.ValidationTest;
import apex.jorje.services.I18nSupport;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class ListIteratorInfoTest extends ValidationTest {

    @DataProvider
    Object[][] invalidData() {
        // The error message repeats the type name exactly as written, qualified or not.
        return new Object[][]{
                {"ListIterator i;", I18nSupport.getLabel("invalid.unresolved.type", "ListIterator")},
                {"System.ListIterator i;", I18nSupport.getLabel("invalid.unresolved.type", "System.ListIterator")},
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError)  {
        tester.setParserType(ParserWrapper.Type.ANONYMOUS);
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        // Only the iterator call chains are checked; the variables are never assigned.
        return new Object[][]{
                {"List<Integer> i; i.iterator().next();"},
                {"List<Integer> i; i.iterator().hasNext();"},
                {"Set<Integer> i; i.iterator().next();"},
                {"Set<Integer> i; i.iterator().hasNext();"},
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code)  {
        tester.setParserType(ParserWrapper.Type.ANONYMOUS);
        tester.assertSuccess(code);
    }
}
