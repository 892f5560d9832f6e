/*
 * Tests SuperTypeIterable on mock types. A null start gives an empty iterator whose next throws
 * NoSuchElementException and whose remove throws UnsupportedOperationException. A type with no
 * stubbed super type yields only itself, and a class yields itself and then its super type. setUp
 * makes fresh mocks before each test and stubs type.parents(), which the tests then extend.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.hamcrest.collection.IsIterableContainingInOrder;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class SuperTypeIterableTest {
	@Mock
	private TypeInfo type;
	@Mock
	private TypeInfo superTypeOne;
	@Mock
	private ParentTable parents;
	@Mock
	private ParentTable superParents;

	@BeforeMethod
	public void setUp() {
		MockitoAnnotations.initMocks(this);

		// Methods that are not stubbed return null, so parents.superType() is null unless a test
		// stubs it, and the chain then ends after the start type.
		Mockito.when(this.type.parents()).thenReturn(this.parents);
	}

	@Test(expectedExceptions = NoSuchElementException.class)
	public void testEmptyIterator() {
		final Iterator<TypeInfo> iterator = new SuperTypeIterable(null).iterator();
		// hasNext is checked first, so the exception expected from next comes from an iterator
		// that is already exhausted.
		MatcherAssert.assertThat(iterator.hasNext(), Matchers.is(false));
		iterator.next();
	}

	@Test(expectedExceptions = UnsupportedOperationException.class)
	public void testRemoveThrows() {
		final Iterator<TypeInfo> iterator = new SuperTypeIterable(null).iterator();
		MatcherAssert.assertThat(iterator.hasNext(), Matchers.is(false));
		iterator.remove();
	}

	@Test
	public void testSimple() {
		final Iterable<TypeInfo> iterable = new SuperTypeIterable(this.type);
		MatcherAssert.assertThat(iterable, IsIterableContainingInOrder.contains(this.type));
	}

	@Test
	public void testClassExtends() {
		Mockito.when(this.parents.superType()).thenReturn(this.superTypeOne);
		// superTypeOne needs its own parents mock, whose superType() is left null, so iteration
		// stops after two elements.
		Mockito.when(this.superTypeOne.parents()).thenReturn(this.superParents);

		final Iterable<TypeInfo> iterable = new SuperTypeIterable(this.type);
		MatcherAssert.assertThat(iterable, IsIterableContainingInOrder.contains(this.type, this.superTypeOne));
	}

	@Test
	public void testInterfaceExtends() {
		Mockito.when(this.type.getUnitType()).thenReturn(UnitType.INTERFACE);
		Mockito.when(this.parents.immediateInterfaces()).thenReturn(Collections.singleton(this.superTypeOne));
		Mockito.when(this.superTypeOne.getUnitType()).thenReturn(UnitType.INTERFACE);
		Mockito.when(this.superTypeOne.parents()).thenReturn(this.superParents);
		Mockito.when(this.superParents.immediateInterfaces()).thenReturn(Collections.<TypeInfo>emptySet());

		final Iterable<TypeInfo> iterable = new SuperTypeIterable(this.type);
		// Although the interface has a stubbed parent interface, the expected sequence holds only
		// this.type, so the immediate interfaces of an interface are not followed.
		MatcherAssert.assertThat(iterable, IsIterableContainingInOrder.contains(this.type));
	}
}
