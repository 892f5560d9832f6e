/*
 * Checks Set construction that takes an optional argument used to fill the set. The argument must
 * be a collection whose element type fits the set's element type. Rows also cover the wrong number
 * of type parameters, unresolved variables and types, and private element types. Each case runs on
 * a fresh tester.
 */
package apex.jorje.semantic.validation.expression;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.tester.ValidationTester;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class NewSetInitExpressionTest {

    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    @DataProvider
    Object[][] invalidData() {
        // For a null argument the label's first slot is null. For the type-count label the
        // arguments are the name Set, the expected count 1, and the given count 2. A List<Integer>
        // or Set<Integer> argument fails for a String set, and the message names the argument's
        // full type.
        return new Object[][]{
          // Null value in the initializer.
          {"new Set<String>(null);", I18nSupport.getLabel("invalid.set.initializer", null, "String")},

          // Illegal number of parameterized types.
          {"new Set<String, String>(1);", I18nSupport.getLabel("invalid.parameterized.type.count", "Set", 1, 2)},

          // Random list is passed in the initializer.
          {"new Set<String>(new List<Integer>());", I18nSupport.getLabel("invalid.set.initializer", "List<Integer>", "String")},

          // Random set of unassignable type is passed in the initializer.
          {"new Set<String>(new Set<Integer>());", I18nSupport.getLabel("invalid.set.initializer", "Set<Integer>", "String")},

          // Unresolved variable.
          {"new Set<String>(foo);", I18nSupport.getLabel("variable.does.not.exist", "foo")},

          // Unresolved type.
          {"new Set<foo>();", I18nSupport.getLabel("invalid.unresolved.type", "foo")},
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(final String code, final String expectedError) {
        // Each row is validated as a loose statement on the default parser type.
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        // A List<String> built as new List<String>(1) and a Set<String> are both accepted, since
        // their element type matches the target set.
        return new Object[][]{
          {"new Set<String>();"},
          {"new Set<String>(new List<String>(1));"},
          {"new Set<String>(new Set<String>());"},
        };
    }

    @Test(dataProvider = "validData")
    public void testValidData(String code) {
        tester.assertSuccess(code);
    }

    @Test
    public void testInaccessibleType() {
        tester.setParserType(ParserWrapper.Type.NAMED);
        // The named sources form two classes, so the private Foo.InnerFoo used as a Set element
        // type from Bar must fail with type.not.visible.
        tester.assertFailure(ImmutableList.of(
          "public class Foo { private class InnerFoo { } }",
          "public class Bar { { Object o = new Set<Foo.InnerFoo>(); } }"
        ), ImmutableList.of(I18nSupport.getLabel("type.not.visible", "Foo.InnerFoo")));
    }
}
