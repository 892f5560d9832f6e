/*
 * Checks the compiler's rules for assigning to final fields and final properties. Each case is a
 * source snippet given to ValidationTester, and every failing case must report the
 * "invalid.final.field.assignment" label with the variable's name. Trigger snippets are parsed
 * with the NAMED parser type, while class snippets use whatever parser the tester uses by default.
 * Assigning in a constructor, in the property's own setter, or to a local final is accepted.
 * Assigning in an ordinary method, or in a constructor of a nested type, is rejected.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.tester.ValidationTester;
import apex.jorje.services.I18nSupport;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class FinalVariableValidateTest {
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        // A fresh tester per test method, so the parser type set by the trigger tests does not
        // carry over into the class tests.
        tester = new ValidationTester();
    }

    @DataProvider
    Object[][] invalidTriggerData() {
        // Inside a trigger, a method such as bar is not a constructor, so assigning there fails
        // for a plain final field and for a final property alike.
        return new Object[][]{
                {"trigger FooTrigger on Account (before insert) { final Integer i; void bar(){ i = 5;}}",
                 I18nSupport.getLabel("invalid.final.field.assignment", "i")},
                {"trigger FooTrigger on Account (before insert) { final Integer i {get; set;} void bar(){ i = 5;}}",
                 I18nSupport.getLabel("invalid.final.field.assignment", "i")},
        };
    }

    @Test(dataProvider = "invalidTriggerData")
    public void testInvalidTrigger(String source, String expectedError) {
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertFailure(source, expectedError);
    }

    @DataProvider
    Object[][] validTriggerData() {
        // Assigning at trigger body level is accepted, as is declaring a final property with only
        // a getter, or with both accessors and no assignment.
        return new Object[][]{
                {"trigger Foo on Account(before insert) { final Integer i; i = 5;}"},
                {"trigger Foo on Account(before insert) { final Integer i {get;} }"},
                {"trigger Foo on Account(before insert) { final Integer i {get; set;} }"},
        };
    }

    @Test(dataProvider = "validTriggerData")
    public void testValidTrigger(String source) {
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertSuccess(source);
    }

    @DataProvider
    Object[][] validClassData() {
        // The accepted assignment sites are a local final, the declaring class's own constructor,
        // and the setter of the same property.
        return new Object[][]{
                {"void bar() { final Integer i; i = 5;}"},
                {"public class Foo { final Integer i; public Foo() { i = 5;} }"},
                {"final Integer i {get; set {i = 5;}}"},
                {"public class Foo { final Integer i {get; set;} public Foo() { i = 5;} }"},
        };
    }

    @Test(dataProvider = "validClassData")
    public void testValidClass(String source) {
        tester.assertSuccess(source);
    }

    @DataProvider
    Object[][] invalidClassData() {
        // Assigning a final field from an ordinary method, also one of another type, is reported
        // with the field's name in the message.
        return new Object[][]{
                {"final Integer i; void bar() { i = 5;}",
                        I18nSupport.getLabel("invalid.final.field.assignment", "i")},
                {"final Integer i {get; set;} void bar() { i = 5;}",
                        I18nSupport.getLabel("invalid.final.field.assignment", "i")},
                {"static final Integer i; class Bar { Bar() { i = 5;} }",
                        I18nSupport.getLabel("invalid.final.field.assignment", "i")},
        };
    }

    @Test(dataProvider = "invalidClassData")
    public void testInvalidClass(String source, String expectedError) {
        tester.assertFailure(source, expectedError);
    }
}
