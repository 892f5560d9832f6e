/*
 * Checks label references in anonymous Apex. System.Label may not be used as a declared type or
 * instantiated, while its members resolve to strings, optionally through a namespace segment.
 * Labels are registered per test by namespace and name; the empty string marks the default
 * namespace.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.visibility.ValidationTest;
import apex.jorje.services.I18nSupport;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class LabelTypeInfoTest extends ValidationTest {
    @DataProvider
    Object[][] invalidData() {
        // Any use of Label in a type position reports type.not.visible for System.Label. A
        // reference to an unregistered label reports external.string.does.not.exist.
        return new Object[][]{
                {"Label l;", I18nSupport.getLabel("type.not.visible", "System.Label")},
                {"System.Label l;", I18nSupport.getLabel("type.not.visible", "System.Label")},
                {"Label.ns l;", I18nSupport.getLabel("type.not.visible", "System.Label")},
                {"System.Label.ns l;", I18nSupport.getLabel("type.not.visible", "System.Label")},
                {"new Label();", I18nSupport.getLabel("type.not.visible", "System.Label")},
                {"String s = System.Label.foo;", I18nSupport.getLabel("external.string.does.not.exist", "foo")},
                {"String s = System.Label.foo.bar;", I18nSupport.getLabel("external.string.does.not.exist", "bar")},
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError)  {
        tester.setParserType(ParserWrapper.Type.ANONYMOUS);
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        return new Object[][]{
                {"String s = Label.foo;"},
                {"String s = Label.ns.foo;"},
                {"String s = System.Label.foo;"},
                {"String s = System.Label.foo.replace('a','b');"},
                {"String s = System.Label.ns.foo;"},
                {"String s = System.Label.ns.foo.replace('a','b');"},
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code)  {
        tester.setParserType(ParserWrapper.Type.ANONYMOUS);
        // Registers default label foo, plus foo under namespace ns, so both Label.foo and
        // Label.ns.foo resolve.
        tester.addTestLabelField("", "foo");
        tester.addTestLabelField("ns", "foo");
        tester.assertSuccess(code);
    }

    @DataProvider
    Object[][] softBind() {
        return new Object[][]{
                {"String s = Label.foo;"},
                {"String s = Label.foo.foo;"},
                {"String s = System.Label.foo;"},
                {"String s = System.Label.foo.replace('a','b');"},
                {"String s = System.Label.foo.foo;"},
                {"String s = System.Label.foo.bar;"},
                {"String s = System.Label.foo.foo.replace('a','b');"},
        };
    }

    @Test(dataProvider = "softBind")
    public void testSoftBind(String code)  {
        tester.setParserType(ParserWrapper.Type.ANONYMOUS);
        // foo is both a default label and a namespace here. As a result, Label.foo.foo can bind
        // either way, and Label.foo.bar only as label bar in namespace foo; every row must still
        // pass.
        tester.addTestLabelField("", "foo");
        tester.addTestLabelField("foo", "foo");
        tester.addTestLabelField("foo", "bar");
        tester.assertSuccess(code);
    }
}
