/*
 * Exercises StandardLocalVariableTable, a stack of scopes into which locals are added and from
 * which they are looked up by name. The tests pin down the required order of calls: a scope must
 * be pushed before add or pop, the this local must be the first entry of the bottom scope, and
 * popping a scope hides the locals added to it while outer ones stay visible. Several tests expect
 * AssertionError, so they pass only with Java assertions enabled.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import static apex.jorje.data.JadtTester.BAR_ID;
import static apex.jorje.data.JadtTester.FOO_ID;
import static apex.jorje.data.Loc._SyntheticLoc;
import static apex.jorje.services.I18nSupport.getLabel;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.core.IsNull.nullValue;

public class LocalVariableTableTest {
    /**
     * A null name, used to show that a nameless local can be added but is not found by lookup.
     */
    private static final String NULL_STRING = null;
    private static final LocalInfo LOCAL_BAR = LocalInfo.builder()
        .setName(BAR_ID)
        .setDefiningType(InternalTypeInfos.APEX_OBJECT)
        .setType(TypeInfos.INTEGER)
        .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
        .build();
    private static final LocalInfo LOCAL_FOO = LocalInfo.builder()
        .setName(FOO_ID)
        .setDefiningType(InternalTypeInfos.APEX_OBJECT)
        .setType(TypeInfos.INTEGER)
        .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
        .build();
    private static final LocalInfo LOCAL_NULL = LocalInfo.builder()
            .setName(NULL_STRING)
            .setDefiningType(InternalTypeInfos.APEX_OBJECT)
            .setType(TypeInfos.INTEGER)
            .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
            .build();
    private static final LocalInfo THIS = LocalInfo.buildThis(TypeInfos.INTEGER);
    private LocalVariableTable table;
    private LocalVariableScope firstScope;
    private LocalVariableScope secondScope;

    /**
     * Each test starts from a fresh table with no scopes and two scopes not yet pushed.
     */
    @BeforeMethod
    public void setUp() throws Exception {
        table = new StandardLocalVariableTable();
        firstScope = new LocalVariableScope();
        secondScope = new LocalVariableScope();
    }

    /**
     * Adding with no scope pushed trips an assertion instead of returning an error Result.
     */
    @Test(expectedExceptions = AssertionError.class)
    public void testAddLocalVariableNoScope() {
        table.add(LOCAL_FOO);
    }

    @Test(expectedExceptions = AssertionError.class)
    public void testPopLocalVariablesNoScope() {
        table.pop();
    }

    /**
     * With two scopes pushed the current scope is not the bottom one, so adding this is rejected
     * by assertion.
     */
    @Test(expectedExceptions = AssertionError.class)
    public void testAddThisNotLowestScope() {
        table.push(firstScope);
        table.push(secondScope);

        table.add(THIS).throwIfError();
    }

    @Test
    public void testDuplicateLocalVariables() {
        table.push(firstScope);
        table.add(LOCAL_FOO).throwIfError();

        // A second add of the same local in the same scope returns an error Result rather than
        // throwing; the message carries the name as Foo.
        Result<Void> result = table.add(LOCAL_FOO);
        assertThat(result.getError(), is(getLabel("duplicate.variable", "Foo")));
    }

    /**
     * this must be the first variable of its scope; adding it after Foo trips an assertion.
     */
    @Test(expectedExceptions = AssertionError.class)
    public void testAddThisNotFirstPosition() {
        table.push(firstScope);
        table.add(LOCAL_FOO).throwIfError();

        table.add(THIS).throwIfError();
    }

    @Test
    public void testAddThis() {
        table.push(firstScope);
        table.add(THIS).throwIfError();
    }

    @Test
    public void testLookupThisVariable() {
        table.push(firstScope);
        table.add(THIS).throwIfError();

        // The this local is found under the plain name "this".
        assertThat(table.lookup("this", _SyntheticLoc()), is(THIS));
    }

    @Test
    public void testLookupLocalVariable() {
        table.push(firstScope);
        table.add(LOCAL_FOO).throwIfError();

        assertThat(table.lookup(FOO_ID.value, _SyntheticLoc()), is(LOCAL_FOO));
    }

    @Test
    public void testLookupNullVariable() {
        table.push(firstScope);
        table.add(LOCAL_NULL).throwIfError();

        // Although the nameless local was added, a lookup with a null name finds nothing.
        assertThat(table.lookup(NULL_STRING, _SyntheticLoc()), nullValue());
    }

    /**
     * Foo in the outer scope stays visible from the inner one; after pop, Bar from the inner scope
     * is gone and Foo remains.
     */
    @Test
    public void testScope() {
        table.push(firstScope);
        table.add(LOCAL_FOO).throwIfError();

        table.push(secondScope);
        table.add(LOCAL_BAR).throwIfError();

        assertThat(table.lookup(FOO_ID.value, _SyntheticLoc()), is(LOCAL_FOO));
        assertThat(table.lookup(BAR_ID.value, _SyntheticLoc()), is(LOCAL_BAR));

        table.pop();

        assertThat(table.lookup(FOO_ID.value, _SyntheticLoc()), is(LOCAL_FOO));
        assertThat(table.lookup(BAR_ID.value, _SyntheticLoc()), nullValue());
    }

    @Test
    public void testPeek() {
        table.push(firstScope);
        table.push(secondScope);

        // peek returns the most recently pushed scope without removing it, and after pop the one
        // beneath.
        assertThat(table.peek(), is(secondScope));

        table.pop();

        assertThat(table.peek(), is(firstScope));
    }

    /**
     * numberOfScopes counts pushes: 0 for a new table, then 1 and 2.
     */
    @Test
    public void testNumberOfScopes() {
        assertThat(table.numberOfScopes(), is(0));

        table.push(firstScope);

        assertThat(table.numberOfScopes(), is(1));

        table.push(secondScope);

        assertThat(table.numberOfScopes(), is(2));
    }

    @Test
    public void testAllowLazyDeclaration() {
        // false by default
        assertThat(table.allowLazyDeclaration(), is(false));

        table.setAllowLazyDeclaration(true);
        assertThat(table.allowLazyDeclaration(), is(true));

        // Clearing sets the flag back to false after it was set to true.
        table.clearAllowLazyDeclaration();
        assertThat(table.allowLazyDeclaration(), is(false));
    }
}
