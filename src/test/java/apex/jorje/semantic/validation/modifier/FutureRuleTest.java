/*
 * Tests the future annotation: it needs a static method, restricts return and parameter types, and
 * validates its delay and limits properties. The testInvalid and testValid invocations first grant
 * ENHANCED_FUTURES on the tester's access evaluator, while testInvalidPerm leaves it out so that
 * both properties are reported as unsupported. testPermHeap501Mb adds a second permission partway
 * through to show that the HEAP501MB limits value depends on it.
 */
package apex.jorje.semantic.validation.modifier;

import apex.jorje.semantic.ast.modifier.rule.Element;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.visibility.ValidationTest;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static apex.jorje.services.I18nSupport.getLabel;

public class FutureRuleTest extends ValidationTest {

    /* Invalid */
    @DataProvider
    Object[][] invalidData() {
        // delay is bounded from 0 to 900: '-1' gives the greater-than-or-equal label with bound 0
        // and value -1, and '901' gives the less-than-or-equal label with bound 900 and value 901.
        // A String return and an Object parameter are rejected, an unknown limits string is echoed
        // back in its label, and future on a field is not allowed.
        return new Object[][]{
            {
                "public class Foo { @future void m() {} }",
                getLabel("modifier.requires", AnnotationTypeInfos.FUTURE,
                    Element.METHOD, ModifierTypeInfos.STATIC
                )
            },
            {
                "public class Foo { @future static String m() { return 'foo'; } }",
                getLabel("method.does.not.support.return.type",
                    AnnotationTypeInfos.FUTURE, TypeInfos.STRING
                )
            },
            {
                "public class Foo { @future static void m(Object o) {} }",
                getLabel("method.does.not.support.parameter.type",
                    AnnotationTypeInfos.FUTURE, TypeInfos.OBJECT
                )
            },
            {
                "public class Foo { @future(delay='-1') static void m() {} }",
                getLabel("annotation.property.greater.than.or.equal",
                    "delay", AnnotationTypeInfos.FUTURE, 0, -1
                )
            },
            {
                "public class Foo { @future(delay='901') static void m() {} }",
                getLabel("annotation.property.less.than.or.equal",
                    "delay", AnnotationTypeInfos.FUTURE, 900, 901
                )
            },
            {
                "public class Foo { @future(limits='foobar') static void m() {} }",
                getLabel("annotation.property.bad.string.value",
                    "limits", AnnotationTypeInfos.FUTURE, "foobar"
                )
            },
            {
                "public class Foo{ @future Integer num; }",
                getLabel("modifier.is.not.allowed", AnnotationTypeInfos.FUTURE, Element.FIELD)
            }
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        // Granted before assertFailure so that delay and limits are checked by value instead of
        // being rejected as unsupported properties.
        tester.getAccessEvaluator().addPermission(PlaceholderOrgPerm.ENHANCED_FUTURES);
        tester.assertFailure(code, expectedError);
    }

    /* Invalid Permission Tests */
    @DataProvider
    Object[][] invalidPermData() {
        // Without the permission, even the values that validData accepts, delay '5' and limits
        // '2xHeap', are reported as unsupported properties.
        return new Object[][]{
            {
                "public class Foo { @future(limits='2xHeap') static void m() {} }",
                getLabel("annotation.property.not.supported",
                    "limits", AnnotationTypeInfos.FUTURE
                )
            },
            {
                "public class Foo { @future(delay='5') static void m() {} }",
                getLabel("annotation.property.not.supported",
                    "delay", AnnotationTypeInfos.FUTURE
                )
            }
        };
    }

    @Test(dataProvider = "invalidPermData")
    public void testInvalidPerm(String code, String expectedError) {
        tester.assertFailure(code, expectedError);
    }

    @Test
    public void testPermHeap501Mb() {
        tester.getAccessEvaluator().addPermission(PlaceholderOrgPerm.ENHANCED_FUTURES);

        String code1 = "public class Foo { @future(limits='HEAP501MB') static void m() {} }";
        tester.assertFailure(
            code1,
            getLabel("annotation.property.invalid.perm.value", "limits", AnnotationTypeInfos.FUTURE, "HEAP501MB")
        );

        // Order matters here: the failure is asserted before this permission is added and the
        // success after it, on the same access evaluator, which still holds ENHANCED_FUTURES.
        tester.getAccessEvaluator().addPermission(PlaceholderOrgPerm.HEAP_LIMIT_501MB);
        String code2 = "public class Foo { @future(limits='HEAP501MB') static void m() {} }";
        tester.assertSuccess(code2);
    }


    /* Valid */
    @DataProvider
    Object[][] validData() {
        // The second row gives delay and limits side by side with no comma between them.
        return new Object[][]{
            {"public class Foo { @future static void m(String str) {} }"},
            {"public class Foo { @future(delay='5' limits='2xHeap') static void m(String str) {} }"}
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.getAccessEvaluator().addPermission(PlaceholderOrgPerm.ENHANCED_FUTURES);
        tester.assertSuccess(code);
    }
}
