/*
 * Checks MultipleFieldTable's naming rules with two fields that share the name Foo and the same
 * types but differ in modifiers, INSTANCE lacking the static modifier and STATIC having it. The
 * tests cover case-insensitive lookup, how the checkStaticsFirst flag picks the map, the
 * order-dependent duplicate rule, and the assertions that keep add before resolve and get after
 * it. The resolver and referencing type passed to get are required by the interface but not read
 * by this table.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestSymbolResolvers;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import static apex.jorje.data.JadtTester.FOO_ID;
import static apex.jorje.semantic.tester.TestConstants.FOO;
import static apex.jorje.services.I18nSupport.getLabel;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;

public class MultipleFieldTableTest {
    private final static SymbolResolver SYMBOLS = TestSymbolResolvers.createEmptySymbols();
    private final static FieldInfo INSTANCE = StandardFieldInfo.builder()
        .setName(FOO_ID)
        .setDefiningType(InternalTypeInfos.APEX_OBJECT)
        .setType(TypeInfos.INTEGER)
        .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
        .build();
    private final static FieldInfo STATIC = StandardFieldInfo.builder()
        .setName(FOO_ID)
        .setDefiningType(InternalTypeInfos.APEX_OBJECT)
        .setType(TypeInfos.INTEGER)
        .setModifiers(ModifierGroups.GLOBAL_STATIC)
        .build();

    private FieldTable table;

    @BeforeMethod
    public void setUp() throws Exception {
        // A new table per test, so the resolved flag starts false each time.
        table = new MultipleFieldTable();
    }

    @Test
    public void testCaseInsensitiveInstanceLookup() {
        table.add(INSTANCE).throwIfError();
        table.resolve();

        // Lookup of "FOO" finds the field named Foo, so names match without regard to case.
        assertThat(table.get(SYMBOLS, FOO, "FOO", false), is(INSTANCE));
    }

    @Test
    public void testCaseInsensitiveStaticLookup() {
        table.add(STATIC).throwIfError();
        table.resolve();

        assertThat(table.get(SYMBOLS, FOO, "FOO", true), is(STATIC));
    }

    @Test
    public void testLookupNonStaticInstanceVariable() {
        table.add(INSTANCE).throwIfError();
        table.resolve();

        assertThat(table.get(SYMBOLS, FOO, FOO_ID.value, false), is(INSTANCE));
        // With the flag true only statics are searched, so the instance field is not found.
        assertThat(table.get(SYMBOLS, FOO, FOO_ID.value, true), nullValue());
    }

    @Test
    public void testLookupStaticInstanceVariable() {
        table.add(STATIC).throwIfError();
        table.resolve();

        // A static field is found either way: directly when the flag is true, and as the fallback
        // after the instance map misses when it is false.
        assertThat(table.get(SYMBOLS, FOO, FOO_ID.value, false), is(STATIC));
        assertThat(table.get(SYMBOLS, FOO, FOO_ID.value, true), is(STATIC));
    }

    /**
     * Instance first then static succeeds, and each flag value then selects its own field of the
     * same name.
     */
    @Test
    public void testDuplicateStaticAllowedIfNonStaticDefined() {
        table.add(INSTANCE).throwIfError();
        table.add(STATIC).throwIfError();
        table.resolve();

        assertThat(table.get(SYMBOLS, FOO, FOO_ID.value, false), is(INSTANCE));
        assertThat(table.get(SYMBOLS, FOO, FOO_ID.value, true), is(STATIC));
    }

    @Test
    public void testDuplicateNonStaticInstanceVariables() {
        table.add(INSTANCE).throwIfError();

        // The duplicate is reported through the Result's error text, not by throwing.
        assertThat(table.add(INSTANCE).getError(), is(getLabel("duplicate.field", "Foo")));
    }

    @Test
    public void testDuplicateStaticInstanceVariables() {
        table.add(STATIC).throwIfError();

        assertThat(table.add(STATIC).getError(), is(getLabel("duplicate.field", "Foo")));
    }

    /**
     * The reverse order fails because an instance field is checked against the static map as well
     * as its own.
     */
    @Test
    public void testDuplicateNonStaticNotAllowedIfStaticDefined() {
        table.add(STATIC).throwIfError();

        assertThat(table.add(INSTANCE).getError(), is(getLabel("duplicate.field", "Foo")));
    }

    /**
     * resolve on an empty table is enough to make any later add trip the assertion.
     */
    @Test(expectedExceptions = AssertionError.class)
    public void testResolved() {
        table.resolve();

        table.add(STATIC);
    }

    @Test(expectedExceptions = AssertionError.class)
    public void testIllegalAddAfterResolve() {
        table.add(INSTANCE).throwIfError();
        table.resolve();

        table.add(STATIC).throwIfError();
    }

    /**
     * get before resolve trips the assertion even on an empty table.
     */
    @Test(expectedExceptions = AssertionError.class)
    public void testIllegalGetBeforeResolve() {
        table.get(SYMBOLS, FOO, "FOO", false);
    }
}
