/*
 * Tests which modifiers and annotations a field may carry, with a fresh ValidationTester built
 * before each invocation and the named parser chosen in every test. One extra provider runs with
 * setTrusted(true) for a class annotated SfdcOnly that declares a global field.
 */
package apex.jorje.semantic.validation.modifier;

import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.tester.ValidationTester;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static apex.jorje.services.I18nSupport.getLabel;

public class FieldRuleGroupTest {
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    /* Invalid */
    @DataProvider
    Object[][] invalidData() {
        // Modifiers meant for methods or classes, such as abstract, override, ReadOnly, testMethod
        // and both sharing keywords, are each rejected on a field with modifier.is.not.allowed. A
        // global field whose type is a deprecated nested class is reported with that type named as
        // Foo.Bar. Two access modifiers on one field give declarations.single.scope, and a static
        // field inside the nested class Bar gives modifier.not.in.top.level.type.
        return new Object[][]{
            {
                "public class Foo{ abstract Integer num; }",
                getLabel("modifier.is.not.allowed", ModifierTypeInfos.ABSTRACT, Element.FIELD)
            },
            {
                "public class Foo{ override Integer num; }",
                getLabel("modifier.is.not.allowed", ModifierTypeInfos.OVERRIDE, Element.FIELD)
            },
            {
                "public class Foo{ @ReadOnly Integer num; }",
                getLabel("modifier.is.not.allowed", AnnotationTypeInfos.READ_ONLY, Element.FIELD)
            },
            {
                "public class Foo{ static testMethod Integer num; }",
                getLabel("modifier.is.not.allowed", ModifierTypeInfos.TEST_METHOD, Element.FIELD)
            },
            {
                "public class Foo{ with sharing Integer num; }",
                getLabel("modifier.is.not.allowed", ModifierTypeInfos.WITH_SHARING, Element.FIELD)
            },
            {
                "public class Foo{ without sharing Integer num; }",
                getLabel("modifier.is.not.allowed", ModifierTypeInfos.WITHOUT_SHARING, Element.FIELD)
            },
            {
                "global class Foo{ @deprecated global class Bar{} global Bar barObj; } ",
                getLabel("global.deprecate.if.type.deprecated", "Foo.Bar")
            },
            {
                "public class Foo { private public String str; }",
                getLabel("declarations.single.scope")
            },
            {
                "public class Foo{ class Bar { static String str; } }",
                getLabel("modifier.not.in.top.level.type", ModifierTypeInfos.STATIC, Element.FIELD)
            }
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] invalidTrustedData() {
        return new Object[][]{
            {
                "@SfdcOnly global class Foo{ global  Integer num; }",
                getLabel("sfdc.only.cannot.have.global.fields")
            }
        };
    }

    @Test(dataProvider = "invalidTrustedData")
    public void testInvalidTrusted(String code, String expectedError) {
        tester.setParserType(ParserWrapper.Type.NAMED);
        // Because setUp builds a new tester for each invocation, this flag does not reach the
        // other tests.
        tester.setTrusted(true);
        tester.assertFailure(code, expectedError);
    }

    /* Valid */
    @DataProvider
    Object[][] validData() {
        // The same global field accepted here is rejected in invalidTrustedData once the class
        // carries SfdcOnly and the tester is marked trusted.
        return new Object[][]{
            {"global class Foo{ global Integer num; }"}
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertSuccess(code);
    }
}
