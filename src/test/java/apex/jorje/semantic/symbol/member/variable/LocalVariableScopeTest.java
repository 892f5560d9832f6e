/*
 * Tests LocalVariableScope lookup rules. Names match case-insensitively, and a local added with a
 * null name is stored under the generated key "++null++0". A lookup made at a location before the
 * local's declaration returns null, unless lazy declaration is allowed. In that case it returns
 * the local and marks it used before defined. A local currently set as the declaration in progress
 * is hidden from lookups until clearDeclaration. Each test works on a new scope and new locals
 * built in setUp.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.JadtTester;
import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class LocalVariableScopeTest {
    /**
     * A typed null selects the setName(String) overload; a bare null literal would be ambiguous
     * between setName(String) and setName(Identifier).
     */
    private static final String NULL_STRING = null;
    /**
     * Readable names for the boolean that lookup takes as its lazy-declaration flag.
     */
    private static final boolean ALLOW_LAZY_DECLARATION = true;
    private static final boolean DISALLOW_LAZY_DECLARATION = false;

    @BeforeMethod
    public void setUp() {
        scope = new LocalVariableScope();

        // foo is declared at pos(6, 0) and bar at pos(5, 0); the location-based lookups below are
        // compared against these positions.
        localFoo = LocalInfo.builder()
                .setName(Identifier._Identifier(JadtTester.pos(6, 0), "foo"))
                .setDefiningType(InternalTypeInfos.APEX_OBJECT)
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .build();

        localBar = LocalInfo.builder()
                .setName(Identifier._Identifier(JadtTester.pos(5, 0), "bar"))
                .setDefiningType(InternalTypeInfos.APEX_OBJECT)
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .build();

        localNull = LocalInfo.builder()
                .setName(NULL_STRING)
                .setDefiningType(InternalTypeInfos.APEX_OBJECT)
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .build();
    }

    @Test
    public void testGet() {
        scope.add(localNull); // stored under a mangled name
        scope.add(localFoo);

        MatcherAssert.assertThat(scope.get("fOO"), Matchers.is(localFoo));
        MatcherAssert.assertThat(scope.get("bar"), Matchers.nullValue());
        // A null name finds nothing, even though a null-named local was added, because that local
        // sits under its generated key.
        MatcherAssert.assertThat(scope.get(null), Matchers.nullValue());
    }

    @Test
    public void testNullNamedLocalsGetMangled() {
        scope.add(localNull);
        MatcherAssert.assertThat(scope.all(), Matchers.contains(localNull));
        // The test expects this exact key for the first null-named local added to a scope.
        MatcherAssert.assertThat(scope.get("++null++0"), Matchers.is(localNull));
    }

    @Test
    public void testGetWithNoContext() {
        scope.add(localFoo);

        // Synthetic locs carry no known position.
        MatcherAssert.assertThat(scope.lookup("FOO", Loc._SyntheticLoc(), DISALLOW_LAZY_DECLARATION), Matchers.is(localFoo));
        MatcherAssert.assertThat(scope.lookup("fOO", Loc._SyntheticLoc(), DISALLOW_LAZY_DECLARATION), Matchers.is(localFoo));
        MatcherAssert.assertThat(scope.lookup("bar", Loc._SyntheticLoc(), DISALLOW_LAZY_DECLARATION), Matchers.nullValue());

        // We reference the variable earlier (before the defining loc).
        MatcherAssert.assertThat(scope.lookup("fOO", JadtTester.pos(4, 0), DISALLOW_LAZY_DECLARATION), Matchers.nullValue());
        MatcherAssert.assertThat(localFoo.isUsedBeforeDefined(), Matchers.is(false));
        // bar was never added to this scope, so its flag also stays false.
        MatcherAssert.assertThat(localBar.isUsedBeforeDefined(), Matchers.is(false));
    }

    @Test
    public void testLazyDeclarationUsedBeforeDefined() {
        scope.add(localFoo);

        // Synthetic locs carry no known position.
        MatcherAssert.assertThat(scope.lookup("FOO", Loc._SyntheticLoc(), ALLOW_LAZY_DECLARATION), Matchers.is(localFoo));
        MatcherAssert.assertThat(localFoo.isUsedBeforeDefined(), Matchers.is(false));

        // We reference the variable earlier (before the defining loc).
        MatcherAssert.assertThat(scope.lookup("fOO", JadtTester.pos(4, 0), ALLOW_LAZY_DECLARATION), Matchers.is(localFoo));
        MatcherAssert.assertThat(localFoo.isUsedBeforeDefined(), Matchers.is(true));

        // Declaring foo afterwards keeps it marked as used before definition.
        scope.setDeclaration(localFoo);
        MatcherAssert.assertThat(scope.lookup("foo", Loc._SyntheticLoc(), ALLOW_LAZY_DECLARATION), Matchers.is(localFoo));
        MatcherAssert.assertThat(localFoo.isUsedBeforeDefined(), Matchers.is(true));
    }

    @Test
    public void testLazyDeclarationUsedInDefined() {
        scope.add(localFoo);
        MatcherAssert.assertThat(localFoo.isUsedBeforeDefined(), Matchers.is(false));

        // Looking up foo while it is being declared marks it as used before definition.
        scope.setDeclaration(localFoo);
        // A literal true here is the same as ALLOW_LAZY_DECLARATION: a lookup of the local being
        // declared returns it, but flags it.
        MatcherAssert.assertThat(scope.lookup("foo", Loc._SyntheticLoc(), true), Matchers.is(localFoo));
        MatcherAssert.assertThat(localFoo.isUsedBeforeDefined(), Matchers.is(true));
    }

    @Test
    public void testGetWithContext() {
        scope.add(localFoo); // (6, 0)
        scope.add(localBar); // (5, 0)

        // While bar is the declaration in progress, bar itself is hidden, but foo stays visible.
        // The lookups use a synthetic loc, so foo's later declaration position does not matter.
        scope.setDeclaration(localBar);
        MatcherAssert.assertThat(scope.lookup("foo", Loc._SyntheticLoc(), DISALLOW_LAZY_DECLARATION), Matchers.is(localFoo));
        MatcherAssert.assertThat(scope.lookup("bar", Loc._SyntheticLoc(), DISALLOW_LAZY_DECLARATION), Matchers.nullValue());

        scope.clearDeclaration();
        MatcherAssert.assertThat(scope.lookup("bar", Loc._SyntheticLoc(), DISALLOW_LAZY_DECLARATION), Matchers.is(localBar));

        MatcherAssert.assertThat(localFoo.isUsedBeforeDefined(), Matchers.is(false));
        // Lazy declaration was off throughout, so neither local gets flagged as used before
        // defined.
        MatcherAssert.assertThat(localBar.isUsedBeforeDefined(), Matchers.is(false));
    }

    @Test
    public void testAll() {
        scope.add(localFoo);
        scope.add(localBar);

        // contains checks order: all() yields foo, then bar, which is insertion order, not
        // declaration position, since bar's pos(5, 0) is earlier.
        MatcherAssert.assertThat(scope.all(), Matchers.contains(localFoo, localBar));
        MatcherAssert.assertThat(scope.size(), Matchers.is(2));
    }

    /**
     * Reassigned in setUp before every test, so no scope state is shared between tests.
     */
    private LocalVariableScope scope;

    private LocalInfo localFoo;
    private LocalInfo localBar;
    private LocalInfo localNull;
}
