/*
 * Checks the validator's rules for the abstract modifier on methods and constructors by feeding
 * Apex snippets to a ValidationTester and comparing the result with localized error labels. Each
 * data provider row becomes one test invocation, and every invocation switches the tester to the
 * named parser before it asserts anything.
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

public class AbstractRuleTest {
    private ValidationTester tester;

    /**
     * TestNG runs this before each invocation, including each data provider row, so parser
     * settings never carry over from one case to the next.
     */
    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    /* Invalid */
    @DataProvider
    Object[][] invalidData() {
        // Expected messages are built through getLabel, so a nested label such as the first row's
        // must reproduce the whole composed text, argument order included. In the fifth row foo
        // has no return type and matches Foo apart from case, so it is judged as a constructor,
        // where abstract is not allowed.
        return new Object[][]{
            {
                "public class Foo{ abstract void m(); }",
                getLabel("modifier.requires",
                    getLabel("modifier.illegal.defining.type.for", ModifierTypeInfos.ABSTRACT),
                    Element.METHOD,
                    ModifierTypeInfos.ABSTRACT
                )
            },
            {
                "public abstract class Foo{ abstract virtual void m(); }",
                getLabel("modifier.is.by.default",
                    ModifierTypeInfos.ABSTRACT,
                    ModifierTypeInfos.VIRTUAL)
            },
            {
                "global abstract class Foo{ abstract void m(); }",
                getLabel("modifier.requires",
                    getLabel("defining.type.requires", ModifierTypeInfos.GLOBAL, ModifierTypeInfos.ABSTRACT),
                    Element.METHOD,
                    ModifierTypeInfos.GLOBAL
                )
            },
            {
                "public abstract class Foo{ @deprecated abstract void m(); }",
                getLabel("modifier.cannot.be", ModifierTypeInfos.ABSTRACT,
                    Element.METHOD, AnnotationTypeInfos.DEPRECATED)
            },
            {
                "public abstract class Foo{ public abstract foo(); }",
                getLabel("modifier.is.not.allowed", ModifierTypeInfos.ABSTRACT, Element.CONSTRUCTOR)
            },
            {
                "public abstract class Foo{ static abstract void m1();  }",
                getLabel("modifier.cannot.be", ModifierTypeInfos.STATIC, Element.METHOD, ModifierTypeInfos.ABSTRACT)
            }
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        // Selects the named parser type, since each snippet is a whole top-level class
        // declaration.
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        // A plain constructor in an abstract class and an abstract method in an abstract class
        // both validate; compare the first invalid row, where the same method fails in a
        // non-abstract class.
        return new Object[][]{
            {"public abstract class Foo{ foo(){} }"},
            {"public abstract class Foo{ abstract void m(); }"}
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertSuccess(code);
    }
}
