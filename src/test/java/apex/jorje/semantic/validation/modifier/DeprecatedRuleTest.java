/*
 * Tests where the deprecated annotation may appear relative to the webservice, abstract and
 * visibility modifiers, using the tester inherited from ValidationTest.
 */
package apex.jorje.semantic.validation.modifier;

import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.ValidationTest;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static apex.jorje.services.I18nSupport.getLabel;

public class DeprecatedRuleTest extends ValidationTest {
    @DataProvider
    Object[][] invalidData() {
        // When the class itself is deprecated, the webservice method is reported through the
        // defining-type label wrapping the cannot-be label. When only the method carries
        // deprecated, the cannot-be label stands alone. A deprecated method must also be global,
        // so the private one fails on that requirement, and deprecated cannot be combined with
        // abstract.
        return new Object[][]{
            {
                "@deprecated global class Foo { static webservice void m() {} }",
                getLabel("modifier.illegal.defining.type.for",
                    getLabel("modifier.cannot.be",
                        ModifierTypeInfos.WEB_SERVICE,
                        Element.METHOD,
                        AnnotationTypeInfos.DEPRECATED
                    )
                )
            },
            {
                "global class Foo { @deprecated private static String m() { return 'foo'; } }",
                getLabel("modifier.requires",
                    AnnotationTypeInfos.DEPRECATED,
                    Element.METHOD,
                    ModifierTypeInfos.GLOBAL
                )
            },
            {
                "global abstract class Foo { @deprecated abstract global void m(Object o); }",
                getLabel("modifier.cannot.be",
                    ModifierTypeInfos.ABSTRACT,
                    Element.METHOD,
                    AnnotationTypeInfos.DEPRECATED
                )
            },
            {
                "global class Foo { @deprecated static webservice void m(String s) {} }",
                getLabel("modifier.cannot.be",
                    ModifierTypeInfos.WEB_SERVICE,
                    Element.METHOD,
                    AnnotationTypeInfos.DEPRECATED
                )
            }
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        // Deprecating both a global class and its global static method is valid, and so is a
        // public method in a global class with no deprecation at all.
        return new Object[][]{
            {"@deprecated global class Foo { @deprecated global static void m(String str) {} }"},
            {"global class Foo { public void m(String str) {} }"}
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.assertSuccess(code);
    }
}
