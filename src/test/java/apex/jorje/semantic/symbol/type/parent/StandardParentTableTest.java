/*
 * Tests how StandardParentTable.resolve builds a type's parent view from an optional super type, a
 * set of directly declared interfaces and a flag. Each test starts from a new table and from
 * Mockito mocks whose parent tables report resolved. It makes one resolve call and then checks
 * superType(), immediateInterfaces(), allInterfaces(), isResolved() and checkSuperVisibility().
 * The cases show that allInterfaces() gathers the declared interfaces plus the allInterfaces() of
 * the super type and of each declared interface, while immediateInterfaces() keeps only the
 * declared set. A parent whose own table is unresolved makes resolve throw AssertionError.
 */
package apex.jorje.semantic.symbol.type.parent;

import static apex.jorje.semantic.tester.matchers.IsType.isType;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.mockito.Mockito.when;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class StandardParentTableTest {
    /**
     * Passed as the visibility flag in tests that do not check checkSuperVisibility().
     */
    private static final boolean IGNORED = false;

    private static final Set<TypeInfo> NO_INTERFACES = Collections.emptySet();

    @Mock
    private TypeInfo interfaceType;
    @Mock
    private TypeInfo superType;
    @Mock
    private TypeInfo superInterfaceType;

    /**
     * Parent tables handed back by the mocked types. Stubbing their allInterfaces() adds inherited
     * interfaces; when left unstubbed, they return Mockito's default empty set.
     */
    @Mock
    private ParentTable interfaceParents;
    @Mock
    private ParentTable superParents;

    private ParentTable parents;

    @BeforeMethod
    public void setUp() {
        // The mocks must be created before the when(...) calls below, because the @Mock fields
        // stay null until then.
        MockitoAnnotations.initMocks(this);

        // By default both parent types report resolved tables, so resolve accepts them. The two
        // failure tests change isResolved() to false after this.
        when(interfaceType.parents()).thenReturn(interfaceParents);
        when(interfaceParents.isResolved()).thenReturn(true);
        when(superType.parents()).thenReturn(superParents);
        when(superParents.isResolved()).thenReturn(true);

        parents = new StandardParentTable();
    }

    /**
     * resolve must reject a super type whose own parent table is not yet resolved.
     */
    @Test(expectedExceptions = AssertionError.class)
    public void superIsResolved() {
        when(superParents.isResolved()).thenReturn(false);

        parents.resolve(superType, NO_INTERFACES, IGNORED);
    }

    /**
     * The same precondition applies to a directly declared interface.
     */
    @Test(expectedExceptions = AssertionError.class)
    public void interfaceIsResolved() {
        when(interfaceParents.isResolved()).thenReturn(false);

        parents.resolve(null, ImmutableSet.of(interfaceType), IGNORED);
    }

    @Test
    public void shouldCheckSuperVisibility() {
        // checkSuperVisibility() returns the flag given to resolve, here true and below false.
        // Resolving with no parents at all still marks the table resolved.
        parents.resolve(null, NO_INTERFACES, true);
        assertThat(parents.isResolved(), is(true));
        assertThat(parents.checkSuperVisibility(), is(true));
    }

    @Test
    public void shouldNotCheckSuperVisibility() {
        parents.resolve(null, NO_INTERFACES, false);
        assertThat(parents.isResolved(), is(true));
        assertThat(parents.checkSuperVisibility(), is(false));
    }

    @Test
    public void none() {
        // With no super type and no interfaces, both interface sets are empty and superType() is
        // null, yet the table still counts as resolved.
        parents.resolve(null, NO_INTERFACES, IGNORED);

        assertThat(parents.allInterfaces(), empty());
        assertThat(parents.immediateInterfaces(), empty());
        assertThat(parents.superType(), nullValue());
        assertThat(parents.isResolved(), is(true));
    }

    @Test
    public void superNoImplementations() {
        parents.resolve(superType, NO_INTERFACES, IGNORED);

        assertThat(parents.allInterfaces(), empty());
        assertThat(parents.immediateInterfaces(), empty());
        assertThat(parents.superType(), isType(superType));
        assertThat(parents.isResolved(), is(true));
    }

    @Test
    public void superWithImplementations() {
        // The super type already carries interfaceType, so it appears in allInterfaces().
        // immediateInterfaces() stays empty because nothing was declared directly.
        when(superParents.allInterfaces()).thenReturn(ImmutableSet.of(interfaceType));

        parents.resolve(superType, NO_INTERFACES, IGNORED);

        assertThat(parents.allInterfaces(), containsInAnyOrder(interfaceType));
        assertThat(parents.immediateInterfaces(), empty());
        assertThat(parents.superType(), isType(superType));
        assertThat(parents.isResolved(), is(true));
    }

    @Test
    public void interfaceNoExtends() {
        parents.resolve(null, ImmutableSet.of(interfaceType), IGNORED);

        assertThat(parents.allInterfaces(), containsInAnyOrder(interfaceType));
        assertThat(parents.immediateInterfaces(), containsInAnyOrder(interfaceType));
        assertThat(parents.superType(), nullValue());
        assertThat(parents.isResolved(), is(true));
    }

    @Test
    public void interfaceWithExtends() {
        // interfaceType extends superInterfaceType, so allInterfaces() holds both the declared
        // interface and the one it inherits.
        when(interfaceParents.allInterfaces()).thenReturn(ImmutableSet.of(superInterfaceType));

        parents.resolve(null, ImmutableSet.of(interfaceType), IGNORED);

        assertThat(parents.allInterfaces(), containsInAnyOrder(interfaceType, superInterfaceType));
        assertThat(parents.immediateInterfaces(), containsInAnyOrder(interfaceType));
        assertThat(parents.superType(), nullValue());
        assertThat(parents.isResolved(), is(true));
    }

    @Test
    public void superAndInterface() {
        // superParents.allInterfaces() is unstubbed and yields an empty set, so interfaceType is
        // the only entry in both interface sets.
        parents.resolve(superType, ImmutableSet.of(interfaceType), IGNORED);

        assertThat(parents.allInterfaces(), contains(interfaceType));
        assertThat(parents.immediateInterfaces(), contains(interfaceType));
        assertThat(parents.superType(), isType(superType));
        assertThat(parents.isResolved(), is(true));
    }

    @Test
    public void superWithImplementationsAndInterface() {
        // interfaceType comes from the super type and also from the declaration, yet it appears
        // only once in allInterfaces(), so duplicates collapse.
        when(superParents.allInterfaces()).thenReturn(ImmutableSet.of(interfaceType));

        parents.resolve(superType, ImmutableSet.of(interfaceType), IGNORED);

        assertThat(parents.allInterfaces(), containsInAnyOrder(interfaceType));
        assertThat(parents.immediateInterfaces(), containsInAnyOrder(interfaceType));
        assertThat(parents.superType(), isType(superType));
        assertThat(parents.isResolved(), is(true));
    }

    @Test
    public void superWithImplementationsAndInterfaceWithExtends() {
        // Interfaces from the super type, from the declaration and from the declared interface's
        // own parents merge into two distinct types.
        when(interfaceParents.allInterfaces()).thenReturn(ImmutableSet.of(superInterfaceType));
        when(superParents.allInterfaces()).thenReturn(ImmutableSet.of(interfaceType));

        parents.resolve(superType, ImmutableSet.of(interfaceType), IGNORED);

        assertThat(parents.allInterfaces(), containsInAnyOrder(interfaceType, superInterfaceType));
        assertThat(parents.immediateInterfaces(), containsInAnyOrder(interfaceType));
        assertThat(parents.superType(), isType(superType));
        assertThat(parents.isResolved(), is(true));
    }
}
