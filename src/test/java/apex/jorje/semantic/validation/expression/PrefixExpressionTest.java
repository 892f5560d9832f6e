/*
 * Checks prefix operators (!, unary + and -, ~, ++, --) and cast expressions. Each row pairs
 * source with one localized message, or with none for valid rows. The class-level and visibility
 * tests switch to the NAMED parser so each source can be a named class. Each case uses a fresh
 * tester.
 */
package apex.jorje.semantic.validation.expression;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestVfTypeInfos;
import apex.jorje.semantic.tester.ValidationTester;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class PrefixExpressionTest {
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    @DataProvider
    Object[][] invalidData() {
        // ! rejects both a String and a null operand. Unary minus rejects a String. ~ rejects a
        // String and also a Double, so it accepts only some numeric types. Casts between Boolean
        // and Long, or between String and Double, are reported as incompatible, and an unknown
        // cast target is reported as unresolved.
        return new Object[][]{
          {"Boolean b = !'ab';", I18nSupport.getLabel("invalid.boolean.prefix.operand", "!")},
          {"Boolean b = !null;", I18nSupport.getLabel("invalid.boolean.prefix.operand", "!")},
          {"Integer i= -'abc';", I18nSupport.getLabel("invalid.negate.prefix.operand")},
          {"Long l = ~'ab';", I18nSupport.getLabel("invalid.type.bitwise.negate", TypeInfos.STRING)},
          {"Double d = ~2.0d;", I18nSupport.getLabel("invalid.type.bitwise.negate", TypeInfos.DOUBLE)},
          {"String s; ++s;", I18nSupport.getLabel("invalid.numeric.prefix.increment", TypeInfos.STRING)},
          {"Boolean b; --b;", I18nSupport.getLabel("invalid.numeric.prefix.decrement", TypeInfos.BOOLEAN)},
          {"Long l = (Long) true;", I18nSupport.getLabel("incompatible.cast.types", TypeInfos.BOOLEAN, TypeInfos.LONG)},
          {"Double d = (Double) '3.14159';", I18nSupport.getLabel("incompatible.cast.types", TypeInfos.STRING, TypeInfos.DOUBLE)},
          {"String s = (foo) 'bar';", I18nSupport.getLabel("invalid.unresolved.type", "foo")},
          {"++foo;", I18nSupport.getLabel("variable.does.not.exist", "foo")},
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] invalidClassData() {
        // Casting a component-typed field to Object is rejected with invalid.cast.type. The source
        // is a whole class, so it needs the NAMED parser set in the test below.
        return new Object[][]{
          {" public class Foo { Component.Apex.Page p; Object o = (Object) p; }", I18nSupport.getLabel("invalid.cast.type", TestVfTypeInfos.APEX_PAGE)},
        };
    }

    @Test(dataProvider = "invalidClassData")
    public void testInvalidCastInClass(String code, String expectedError) {
        // The parser type must be set before assertFailure so the class source is parsed as a
        // named type.
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        // Unary plus is accepted on an Account and a String. Numeric casts among Integer, Long,
        // Decimal and Double pass in both directions, narrowing included. Id and String, and Date
        // and DateTime, cast both ways. A List<Account> cast to Account passes, and ++ and -- are
        // accepted on all four numeric types.
        return new Object[][]{
          {"Integer i = +5;"},
          {"Account a; a = +a;"},
          {"String s = +'foo';"},
          {"Integer i = -(1 + 2);"},
          {"Long i = -(22L + 1);"},
          {"Double d = -(1.9d + 2);"},
          {"Decimal d = -(3.14);"},
          {"Boolean b = !false;"},
          {"Integer i = + (-1);"},
          {"Long l = ~10L;"},
          {"Integer i = ~10;"},
          {"Decimal d; Integer i = (Integer) d;"},
          {"Long l; Integer i = (Integer) l;"},
          {"Double d; Integer i = (Integer) d;"},
          {"Decimal d; Long l = (Long) d;"},
          {"Integer i; Long l = (Long) i;"},
          {"Double d; Long l = (Long) d;"},
          {"Long l; Decimal d = (Decimal) l;"},
          {"Double d = 22.654654657d; Decimal d1 = (Decimal) d;"},
          {"Integer i; Decimal d = (Decimal) i;"},
          {"Decimal dl; Double d = (Double) dl;"},
          {"Integer i; Double d = (Double) i;"},
          {"Long l; Double d = (Double) l;"},
          {"Id id; String i = (String) id;"},
          {"String sid; Id id = (Id) sid;"},
          {"Date d; DateTime dt = (DateTime) d;"},
          {"DateTime dt; Date d = (Date) dt;"},
          {"Id id; String s = (String) id;"},
          {"String s; Id id = (Id) s;"},
          {"List<Account> aList; Account a = (Account) aList;"},
          {"Integer i; ++i;"},
          {"Integer i; --i;"},
          {"Double d; ++d;"},
          {"Double d; --d;"},
          {"Decimal d; ++d;"},
          {"Decimal d; --d;"},
          {"Long l; ++l;"},
          {"Long l; --l;"},
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.assertSuccess(code);
    }

    @Test
    public void testInaccessibleCastPrefixExpression() {
        // The cast target Foo.InnerFoo is private to Foo, so the cast from Bar must fail with
        // type.not.visible.
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertFailure(ImmutableList.of(
          "public class Foo { private class InnerFoo { } }",
          "public class Bar { { Object o; Object p = (Foo.InnerFoo)o; } }"
        ), ImmutableList.of(I18nSupport.getLabel("type.not.visible", "Foo.InnerFoo")));
    }

    @Test
    public void testUnassignableInterfaceCast() {
        tester.setParserType(ParserWrapper.Type.NAMED);
        // Casts between an unrelated class and interfaces, and between two unrelated interfaces,
        // are all expected to pass. Each string is its own named compilation unit. The cast
        // targets are spelled like the locals (i1, c1, i2), not like the declared type names, and
        // the test still expects success.
        tester.assertSuccess(
          "public class C1 { }",
          "public interface I1 { }",
          "public interface I2 { }",
          "public class Foo {" +
            "void Method1() { " +
            "  C1 c1;" +
            "    I1 i1;" +
            "    I2 i2;" +
            "   i1 = (i1) c1;" +
            "    c1 = (c1) i1;" +
            "    i2 = (i2) i1;" +
            "}" +
            " }"
        );
    }
}
