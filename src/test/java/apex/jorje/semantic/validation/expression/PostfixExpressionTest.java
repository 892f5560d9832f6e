/*
 * Checks postfix ++ and -- operators. The operand must be an existing variable of a numeric type.
 * Invalid rows expect one localized message each, valid rows none, and each case uses a fresh
 * tester.
 */
package apex.jorje.semantic.validation.expression;

import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.ValidationTester;
import apex.jorje.services.I18nSupport;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class PostfixExpressionTest {
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    @DataProvider
    Object[][] invalidData() {
        // The message names the operand's type, so String and Boolean each get their own label. An
        // undeclared operand reports the missing variable instead.
        return new Object[][]{
          {"String s; s++;", I18nSupport.getLabel("invalid.numeric.postfix.operand", TypeInfos.STRING)},
          {"Boolean b; b++;", I18nSupport.getLabel("invalid.numeric.postfix.operand", TypeInfos.BOOLEAN)},
          {"foo++;", I18nSupport.getLabel("variable.does.not.exist", "foo")},
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        // Both operators are accepted on each of Integer, Double, Decimal and Long.
        return new Object[][]{
          {"Integer i; i++;"},
          {"Integer i; i--;"},
          {"Double d; d++;"},
          {"Double d; d--;"},
          {"Decimal d; d++;"},
          {"Decimal d; d--;"},
          {"Long l; l++;"},
          {"Long l; l--;"},
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.assertSuccess(code);
    }
}
