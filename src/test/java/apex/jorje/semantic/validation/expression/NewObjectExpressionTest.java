/*
 * Checks plain new T(args) expressions: constructor lookup by argument types, types that cannot be
 * constructed, unresolved types, abstract classes, and private types. Invalid rows run as
 * anonymous snippets on a fresh tester. Valid rows are full class declarations and are validated
 * with the NAMED parser and the trusted flag set first. The two standalone tests pass a list of
 * sources and a list of expected messages.
 */
package apex.jorje.semantic.validation.expression;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.ValidationTester;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class NewObjectExpressionTest {
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    @DataProvider
    Object[][] invalidData() {
        // The unknown.constructor message embeds the parameter list of a signature built by
        // SignatureFactory for "<init>", returning void and taking one Integer, which matches what
        // Foo(10) looks up. Exception and String are rejected as not constructable.
        // AggregateResult gets the SObject-specific label. Account with a positional argument is
        // rejected as invalid.normal.constructor.
        return new Object[][]{
          {"class Foo{} Foo f = new Foo(10);", I18nSupport.getLabel("unknown.constructor", "Foo", SignatureFactory.create("<init>", TypeInfos.VOID, TypeInfos.INTEGER).getSignatureParameters())},
          {"Exception e = new Exception();", I18nSupport.getLabel("type.not.constructable", TypeInfos.EXCEPTION)},
          {"String str = new String();", I18nSupport.getLabel("type.not.constructable", TypeInfos.STRING)},
          {"class Foo{} Foo f = new Foo(foo);", I18nSupport.getLabel("variable.does.not.exist", "foo")},
          {"new Foo();", I18nSupport.getLabel("invalid.unresolved.type", "Foo")},
          {"new AggregateResult();", I18nSupport.getLabel("sobject.not.constructable", InternalTypeInfos.SOBJECT_AGGREGATE_RESULT)},
          {"new Account('foo');", I18nSupport.getLabel("invalid.normal.constructor", "Account")},
          {"abstract class Foo {} new Foo();", I18nSupport.getLabel("invalid.new.abstract", "Foo")},
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String expectedError) {
        // Uses the tester's default parser type, so these rows are validated as loose statements.
        tester.assertFailure(code, expectedError);
    }

    @DataProvider
    Object[][] validData() {
        // Each row is a complete class. Constructors resolve by arity and argument types (10 and
        // 'abc' against Integer and String). SObject and component types accept both the empty
        // form and the name = value form.
        return new Object[][]{
          {"public class Bar { class Foo{ public Foo(){} } Foo f = new Foo(); }"},
          {"public class Bar { class Foo{ public Foo(Integer i, String str){} } Foo f = new Foo(10, 'abc'); }"},
          {"public class Foo{ public void Bar(){ new java:java.lang.Double(0); } }"},
          {"public class Foo{ public void Bar(){ new Component.Apex.Page(); new Component.Apex.Page(name = 'foo'); } }"},
          {"public class Foo{ public void Bar(){ new Account(); new Account(name = 'foo'); } }"},
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        // Both settings must be applied before assertSuccess. Every valid row goes through them,
        // including the one that creates a java: qualified type.
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.setTrusted(true);
        tester.assertSuccess(code);
    }

    @Test
    public void testInaccessibleType() {
        tester.setParserType(ParserWrapper.Type.NAMED);
        // InnerFoo is private to Foo, so constructing it from Bar must fail with type.not.visible.
        tester.assertFailure(ImmutableList.of(
          "public class Foo { private class InnerFoo { } }",
          "public class Bar { { new Foo.InnerFoo(); } }"
        ), ImmutableList.of(I18nSupport.getLabel("type.not.visible", "Foo.InnerFoo")));
    }

    @Test
    public void testInvalidVFComponentConstructor() {
        tester.setParserType(ParserWrapper.Type.NAMED);
        // A component type given a positional argument is rejected with the same label as
        // Account('foo'), naming the full component type.
        tester.assertFailure(ImmutableList.of(
          "public class Foo { private void Bar() { new Component.Apex.Page('foo'); } }"
        ), ImmutableList.of(I18nSupport.getLabel("invalid.normal.constructor", "Component.Apex.Page")));
    }
}
