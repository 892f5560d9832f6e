/*
 * Covers the AuraEnabled annotation rules for fields, constructors and methods, using the tester
 * inherited from ValidationTest. Invalid rows pair a snippet with the single label expected for
 * it, and valid rows must validate with no error. The rules exercised are visibility (public or
 * global), staticness, supported field, return and parameter types, the getter naming and
 * parameter rules for non-static methods, and clashes between a field and a getter of the same
 * property.
 */
package apex.jorje.semantic.validation.modifier;

import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.ValidationTest;
import apex.jorje.semantic.tester.TestVfTypeInfos;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static apex.jorje.services.I18nSupport.getLabel;

public class AuraEnabledRuleTest extends ValidationTest {

    /* Invalid */
    @DataProvider
    Object[][] invalidData() {
        // In the visibility rows the allowed modifiers form one argument, GLOBAL then PUBLIC
        // joined by a comma and a space, so both order and separator must match the message. The
        // Visualforce type Component.Apex.Page is rejected as a return type and as a parameter,
        // named through TestVfTypeInfos.APEX_PAGE. getM(String s) fails for its parameter even
        // though its name starts with get, m() fails for its name, and the duplicate rows name the
        // property M, which is getM without its get prefix, in both declaration orders.
        return new Object[][]{
            {
                "public class Foo { @AuraEnabled private String str; }",
                getLabel("modifier.requires.at.least",
                    AnnotationTypeInfos.AURA_ENABLED, Element.FIELD,
                    ModifierTypeInfos.GLOBAL + ", " + ModifierTypeInfos.PUBLIC
                )
            },
            {
                "public class Foo { @AuraEnabled public static String str; }",
                getLabel("modifier.cannot.be",
                    AnnotationTypeInfos.AURA_ENABLED, Element.FIELD, ModifierTypeInfos.STATIC
                )
            },
            {
                "public class Foo { @AuraEnabled public Set<String> str; }",
                getLabel("field.does.not.support.type",
                    AnnotationTypeInfos.AURA_ENABLED, "Set<String>"
                )
            },
            {
                "public class Foo { @AuraEnabled Foo() {} }",
                getLabel("modifier.is.not.allowed",
                    AnnotationTypeInfos.AURA_ENABLED, Element.CONSTRUCTOR
                )
            },
            {
                "public class Foo { @AuraEnabled public static String foo; }",
                getLabel("modifier.cannot.be",
                    AnnotationTypeInfos.AURA_ENABLED,
                    Element.FIELD,
                    ModifierTypeInfos.STATIC
                )
            },
            {
                "public class Foo { @AuraEnabled String getM() { return 'ab'; } }",
                getLabel("modifier.requires.at.least", AnnotationTypeInfos.AURA_ENABLED,
                    Element.METHOD, ModifierTypeInfos.GLOBAL +", " + ModifierTypeInfos.PUBLIC
                )
            },
            {
                "public class Foo { @AuraEnabled public Component.Apex.Page getM() { return null; } }",
                getLabel("method.does.not.support.return.type", AnnotationTypeInfos.AURA_ENABLED,
                    TestVfTypeInfos.APEX_PAGE
                )
            },
            {
                "public class Foo { @AuraEnabled public static String m(Component.Apex.Page o) { return 'foo'; } }",
                getLabel("method.does.not.support.parameter.type", AnnotationTypeInfos.AURA_ENABLED,
                    TestVfTypeInfos.APEX_PAGE
                )
            },
            {
                "public class Foo { @AuraEnabled public String getM(String s) { return 'ab'; } }",
                getLabel("non.static.aura.method.cannot.have.params")
            },
            {
                "public class Foo { @AuraEnabled public String m() { return 'ab'; } }",
                getLabel("non.static.aura.method.must.begin.with.get")
            },
            {
                "public class Foo { @AuraEnabled public String m; @AuraEnabled public String getM() { return 'ab'; } }",
                getLabel("aura.duplicate.method.field", "M")
            },
            {
                "public class Foo { @AuraEnabled public String getM() { return 'ab'; } @AuraEnabled public String m; }",
                getLabel("aura.duplicate.method.field", "M")
            },
        };
    }

    /**
     * The tester comes from ValidationTest; this class sets no parser type and grants no
     * permissions.
     */
    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        tester.assertFailure(code, expectedError);
    }

    /* Valid */
    @DataProvider
    Object[][] validData() {
        // Static AuraEnabled methods may take parameters and need no get prefix, as the
        // method(Double d) row shows. A field m without the annotation does not clash with getM.
        return new Object[][]{
            {"public class Foo { @AuraEnabled public String foo; }"},
            {"public class Foo { @AuraEnabled public String getStr() { return 'ab'; } }"},
            {"public class Foo { @AuraEnabled public Integer getStr() { return 0; } }"},
            {
                "public class Foo { class Bar{} @AuraEnabled public Bar getBar() { return new Bar(); } }"
            },
            {
                "public class Foo { @AuraEnabled public Map<String,Account> getMap() { " +
                     "return new Map<String,Account>(); } }"
            },
            {
                "public class Foo { @AuraEnabled public List<Double> getDouble() { return new List<Double>(); } }"
            },
            {"public class Foo { @AuraEnabled public static String method(Double d) { return 'ab'; } }"},
            {"public class Foo { @AuraEnabled public String getM() { return 'ab'; } }"},
            {"public class Foo { String m; @AuraEnabled public String getM() { return 'ab'; } }"}
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.assertSuccess(code);
    }
}
