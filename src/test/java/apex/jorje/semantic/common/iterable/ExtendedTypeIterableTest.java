/*
 * Checks ExtendedTypeIterable, which yields a type and then the types it extends, read from mocked
 * parent tables. Classes are followed through superType; types whose unit type is INTERFACE are
 * followed through immediateInterfaces. Unstubbed mock calls return Mockito defaults, null for
 * objects and empty collections, and these end each walk. The multi-interface case pins both the
 * visiting order and that a type reached twice appears once.
 */
package apex.jorje.semantic.common.iterable;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.mockito.Mockito.when;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import com.beust.jcommander.internal.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.hamcrest.collection.IsIterableContainingInOrder;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class ExtendedTypeIterableTest {
    @Mock
    private TypeInfo type;

    @Mock
    private TypeInfo superTypeOne;

    @Mock
    private TypeInfo superTypeTwo;

    @Mock
    private TypeInfo superSuperType;

    @Mock
    private ParentTable parents;

    @Mock
    private ParentTable superParents;

    @Mock
    private ParentTable superSuperParents;

    @BeforeMethod
    public void setUp() {
        // Mocks are recreated before each test, and each test's starting type returns the parents
        // table.
        MockitoAnnotations.initMocks(this);

        when(type.parents()).thenReturn(parents);
    }

    @Test(expectedExceptions = NoSuchElementException.class)
    public void testEmptyIterator() {
        // A null start gives no elements, and next then throws, as the test expects.
        Iterator<TypeInfo> iterator = new ExtendedTypeIterable(null).iterator();
        assertThat(iterator.hasNext(), is(false));
        iterator.next();
    }

    @Test(expectedExceptions = UnsupportedOperationException.class)
    public void testRemoveThrows() {
        Iterator<TypeInfo> iterator = new ExtendedTypeIterable(null).iterator();
        assertThat(iterator.hasNext(), is(false));
        // remove is unsupported even on an empty iterator and throws
        // UnsupportedOperationException.
        iterator.remove();
    }

    @Test
    public void testSimple() {
        // With nothing else stubbed, superType is null and the unit type is not INTERFACE, so only
        // type itself is yielded.
        Iterable<TypeInfo> iterable = new ExtendedTypeIterable(type);

        assertThat(iterable, IsIterableContainingInOrder.contains(
                type));
    }

    @Test
    public void testClassExtends() {
        when(parents.superType()).thenReturn(superTypeOne);
        // superParents.superType() is unstubbed and returns null, so the walk stops after
        // superTypeOne.
        when(superTypeOne.parents()).thenReturn(superParents);

        Iterable<TypeInfo> iterable = new ExtendedTypeIterable(type);

        assertThat(iterable, IsIterableContainingInOrder.contains(
                type,
                superTypeOne));
    }

    @Test
    public void testInterfaceExtends() {
        when(type.getUnitType()).thenReturn(UnitType.INTERFACE);
        when(parents.immediateInterfaces()).thenReturn(Collections.singleton(superTypeOne));
        when(superTypeOne.getUnitType()).thenReturn(UnitType.INTERFACE);
        when(superTypeOne.parents()).thenReturn(superParents);
        // The empty interface set ends the walk after superTypeOne.
        when(superParents.immediateInterfaces()).thenReturn(Collections.emptySet());

        Iterable<TypeInfo> iterable = new ExtendedTypeIterable(type);

        assertThat(iterable, IsIterableContainingInOrder.contains(
                type,
                superTypeOne));
    }

    @Test
    public void testMultiInterfaceExtends() {
        when(type.getUnitType()).thenReturn(UnitType.INTERFACE);
        // A LinkedHashSet fixes the order superTypeOne, then superTypeTwo.
        Set<TypeInfo> parentTypes = Sets.newLinkedHashSet();
        parentTypes.addAll(Arrays.asList(superTypeOne, superTypeTwo));
        when(parents.immediateInterfaces()).thenReturn(parentTypes);

        when(superTypeOne.getUnitType()).thenReturn(UnitType.INTERFACE);
        when(superTypeOne.parents()).thenReturn(superParents);

        when(superTypeTwo.getUnitType()).thenReturn(UnitType.INTERFACE);
        when(superTypeTwo.parents()).thenReturn(superParents);

        when(superSuperType.getUnitType()).thenReturn(UnitType.INTERFACE);
        when(superSuperType.parents()).thenReturn(superSuperParents);

        when(superSuperParents.immediateInterfaces()).thenReturn(Collections.emptySet());
        // Both parents list superSuperType. The expected order puts both parents before it, and it
        // appears once even though it is reached twice.
        when(superParents.immediateInterfaces()).thenReturn(Collections.singleton(superSuperType));

        Iterable<TypeInfo> iterable = new ExtendedTypeIterable(type);

        assertThat(iterable, IsIterableContainingInOrder.contains(
                type,
                superTypeOne,
                superTypeTwo,
                superSuperType));
    }
}
