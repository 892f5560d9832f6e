/*
 * Checks how the validator handles map construction, both literals with key => value pairs and the
 * empty-constructor form. Each data-provider row runs against a fresh ValidationTester. Invalid
 * rows pair Apex source with the exact localized messages it must produce, and valid rows must
 * produce none. The versioning and visibility tests change the tester's version or parser type
 * first, so those setters have to run before the assert call that validates the source.
 */
package apex.jorje.semantic.validation.expression;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.ValidationTester;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class NewMapLiteralExpressionTest {
    /**
     * Rebuilt by setUp before every test method, including each data-provider row, so a version or
     * parser type set by one test does not carry into the next.
     */
    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    @DataProvider
    Object[][] invalidData() {
        // Each row holds source plus an array of every message expected. In the Long-into-Integer
        // row a single pair fails twice, once for the key and once for the value. In the Map<foo,
        // bar> row each unresolved type parameter is reported on its own.
        return new Object[][]{
                //Wrong key type
                {"new Map<String, String>{true => 'b'};",
                        new String[]{I18nSupport.getLabel("invalid.initial.key.type", TypeInfos.BOOLEAN, TypeInfos.STRING)}},
                //Wrong value type
                {"new Map<String, String>{'b' => true};",
                        new String[]{I18nSupport.getLabel("invalid.initial.value.type", TypeInfos.BOOLEAN, TypeInfos.STRING)}},
                //Key and Value
                {"new Map<Integer, Integer>{17L => 29L};",
                        new String[]{I18nSupport.getLabel("invalid.initial.key.type", TypeInfos.LONG, TypeInfos.INTEGER),
                                I18nSupport.getLabel("invalid.initial.value.type", TypeInfos.LONG, TypeInfos.INTEGER)}},
                //Wrong variable in initial expression
                {"new Map<String, Integer> {foo => 1};",
                        new String[]{I18nSupport.getLabel("variable.does.not.exist", "foo")}},
                {"new Map<String, Integer> {'foo' => foo};",
                        new String[]{I18nSupport.getLabel("variable.does.not.exist", "foo")}},
                //Non-existing type
                {"new Map<String, foo>();", new String[]{I18nSupport.getLabel("invalid.unresolved.type", "foo")}},
                {"new Map<foo, Integer>();", new String[]{I18nSupport.getLabel("invalid.unresolved.type", "foo")}},
                {"new Map<foo, bar>();", new String[]{I18nSupport.getLabel("invalid.unresolved.type", "foo"),
                        I18nSupport.getLabel("invalid.unresolved.type", "bar")}},
        };
    }

    @Test(dataProvider = "invalidData")
    public void testInvalid(String code, String[] expectedErrors) {
        // Passes the whole message array, so a row with two expected errors is checked against
        // both.
        tester.assertFailure(code, expectedErrors);
    }

    @DataProvider
    Object[][] validData() {
        // Widening is accepted here: Integer literals 17 and 29 fit a Map<Long, Long>, while the
        // reverse (17L into Integer) is rejected in invalidData. A string literal is accepted as
        // an Id key.
        return new Object[][]{
                {"new Map<String, String>{'a' => 'b', 'c' => 'd'};"},
                {"new Map<String, Integer>{'a' => 22 + 11, 'c' =>  13 + 11};"},
                {"SObject a; new Map<Id, SObject>{'00DZ00000003q' => a};"},
                {"new Map<Long, Long>{17 => 29};"},
        };
    }

    @Test(dataProvider = "validData")
    public void testValid(String code) {
        tester.assertSuccess(code);
    }

    @DataProvider
    Object[][] versionData() {
        return new Object[][]{
                //Map of SObject in the minimum version
                {"new Map<String,  SObject> {};", I18nSupport.getLabel("invalid.sobject.map")},
        };
    }

    @Test(dataProvider = "versionData")
    public void testVersioning(String code, String expectedError) {
        // The version must be set before validating. At Version.MIN even an empty map with SObject
        // values is rejected with invalid.sobject.map.
        tester.setVersion(Version.MIN);
        tester.assertFailure(code, expectedError);
    }

    @Test
    public void testInaccessibleKeyType() {
        // The NAMED parser type lets each list entry be a separate named class, so Bar can refer
        // to Foo.InnerFoo. Because InnerFoo is private, using it as the key type must fail with
        // type.not.visible.
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertFailure(ImmutableList.of(
                "public class Foo { private class InnerFoo { } }",
                "public class Bar { { Object o = new Map<Foo.InnerFoo, Integer> { null => 23 }; } }"
        ), ImmutableList.of(I18nSupport.getLabel("type.not.visible", "Foo.InnerFoo")));
    }

    @Test
    public void testInaccessibleValueType() {
        // Same setup as the key case, with the private inner type used as the map's value type
        // instead.
        tester.setParserType(ParserWrapper.Type.NAMED);
        tester.assertFailure(ImmutableList.of(
                "public class Foo { private class InnerFoo { } }",
                "public class Bar { { Object o = new Map<Integer, Foo.InnerFoo> { 23 => null }; } }"
        ), ImmutableList.of(I18nSupport.getLabel("type.not.visible", "Foo.InnerFoo")));
    }
}
