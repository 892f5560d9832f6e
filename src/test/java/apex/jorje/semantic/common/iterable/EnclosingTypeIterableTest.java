/*
 * Checks that EnclosingTypeIterable walks outward through getEnclosingType. It yields the starting
 * type first, stops when the enclosing type is null, and its iterator rejects remove.
 */
package apex.jorje.semantic.common.iterable;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.testng.annotations.Test;

public class EnclosingTypeIterableTest {

    @Test(expectedExceptions = NoSuchElementException.class)
    public void testEmptyIterator() {
        // A null start gives an empty iterator, and next on it must throw NoSuchElementException,
        // as the test expects.
        Iterator<TypeInfo> iterator = new EnclosingTypeIterable(null).iterator();
        assertThat(iterator.hasNext(), is(false));
        iterator.next();
    }

    @Test(expectedExceptions = UnsupportedOperationException.class)
    public void testIteratorRemoveThrows() {
        TypeInfo leafTypeInfo = mock(TypeInfo.class);
        // With no enclosing type, only the leaf is yielded before remove is tried.
        when(leafTypeInfo.getEnclosingType()).thenReturn(null);
        Iterator<TypeInfo> iterator = new EnclosingTypeIterable(leafTypeInfo).iterator();
        assertThat(iterator.hasNext(), is(true));
        assertThat(iterator.next(), is(leafTypeInfo));
        iterator.remove();
    }

    @Test
    public void testTwoElements() {
        TypeInfo leafTypeInfo = mock(TypeInfo.class);
        TypeInfo middleTypeInfo = mock(TypeInfo.class);
        TypeInfo rootTypeInfo = mock(TypeInfo.class);

        // Three linked mocks. The root's getEnclosingType is unstubbed, so Mockito's default null
        // ends the walk after the root.
        when(leafTypeInfo.getEnclosingType()).thenReturn(middleTypeInfo);
        when(middleTypeInfo.getEnclosingType()).thenReturn(rootTypeInfo);

        Iterator<TypeInfo> iterator = new EnclosingTypeIterable(leafTypeInfo).iterator();
        assertThat(iterator.hasNext(), is(true));
        assertThat(iterator.next(), is(leafTypeInfo));
        assertThat(iterator.hasNext(), is(true));
        assertThat(iterator.next(), is(middleTypeInfo));
        assertThat(iterator.hasNext(), is(true));
        assertThat(iterator.next(), is(rootTypeInfo));
        assertThat(iterator.hasNext(), is(false));
    }
}
