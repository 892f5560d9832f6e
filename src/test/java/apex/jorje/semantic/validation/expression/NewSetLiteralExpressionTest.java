/*
 * Checks Set literals written with braces, where every listed element must be assignable to the
 * set's element type. Rows also cover the wrong number of type parameters, unresolved names, and
 * private element types. Invalid rows expect one localized message each, valid rows none, and
 * every case uses a fresh tester.
 */
package apex.jorje.semantic.validation.expression;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.ValidationTester;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class NewSetLiteralExpressionTest {
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    @DataProvider
    Object[][] invalidData() {
        // This label takes the set's element type first and the offending element's type second,
        // for example String then Boolean for {true}. A Long literal 1L is rejected in an Integer
        // set, and a two-parameter Set gets the same count message as the init form.
        return new Object[][]{
                // Random bool is passed in the initializer.
                {"new Set<String> {true};", I18nSupport.getLabel("invalid.set.initial.expression.type", TypeInfos.STRING, TypeInfos.BOOLEAN)},

                // Illegal number of parameterized types.
                {"new Set<String, String> {};", I18nSupport.getLabel("invalid.parameterized.type.count", "Set", 1, 2)},

                // Long is passed in the initializer of an Integer set.
                {"new Set<Integer> {1L};", I18nSupport.getLabel("invalid.set.initial.expression.type", TypeInfos.INTEGER, TypeInfos.LONG)},

                //Wrong variable in initial expression
                {"new Set<String> {foo};", I18nSupport.getLabel("variable.does.not.exist", "foo")},

                // Unresolved type.
                {"new Set<foo> {};", I18nSupport.getLabel("invalid.unresolved.type", "foo")},
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        // Checks each row against its single expected message on the default parser type.
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        // A null element is accepted among strings. Integer literal 1 is accepted in a Set<Long>,
        // the widening counterpart of the rejected 1L in a Set<Integer>.
        return new Object[][]{
                {"new Set<String> {'a', 'b'};"},
                {"new Set<String> {'a', null, 'b'};"},
                {"new Set<Integer> {12, 23};"},
                {"new Set<String> {'a', null, 'b'};"},
                {"new Set<Long> {1};"},
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.assertSuccess(code);
    }

    @Test
    public void testInaccessibleType() {
        tester.setParserType(ParserWrapper.Type.NAMED);
        // Even with only a null element, naming the private Foo.InnerFoo as the element type from
        // Bar must fail with type.not.visible.
        tester.assertFailure(ImmutableList.of(
          "public class Foo { private class InnerFoo { } }",
          "public class Bar { { Object o = new Set<Foo.InnerFoo> { null }; } }"
        ), ImmutableList.of(I18nSupport.getLabel("type.not.visible", "Foo.InnerFoo")));
    }
}
