/*
 * Tests MoreLists concat, expand and to2dArray on a fixed two-element Integer array and its list
 * view.
 */
package apex.jorje.semantic.common.iterable;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.Test;

public class MoreListsTest {

	private static final Integer[] INTEGERS = { 5, 6 };
	private static final List<Integer> INTEGER_LIST = Arrays.asList(INTEGERS);

	@Test
	public void testConcatList() {
		final List<Integer> result = MoreLists.concat(4, INTEGER_LIST);
		MatcherAssert.assertThat(result, Matchers.contains(4, 5, 6));
	}

	@Test
	public void testConcatArray() {
		// Passing Object.class lets a String head join the Integer elements, giving an Object[] of
		// "foo", 5, 6.
		final Object[] result = MoreLists.concat("foo", INTEGERS, Object.class);
		MatcherAssert.assertThat(result, Matchers.arrayContaining("foo", 5, 6));
	}

	@Test
	public void testExpand() {
		final Object[][] result = MoreLists.expand(INTEGERS, Object.class);
		// expand puts each element in its own one-element row: {5, 6} becomes {{5}, {6}}.
		MatcherAssert.assertThat(result, Matchers.arrayContaining(new Integer[] { 5 }, new Integer[] { 6 }));
	}

	@Test
	public void testTo2dArray() {
		// to2dArray joins the collections in argument order before expanding them, giving {{5},
		// {"foo"}}.
		final Object[][] result = MoreLists.to2dArray(Object.class,
				ImmutableList.of(5),
				ImmutableList.of("foo"));
		MatcherAssert.assertThat(result, Matchers.arrayContaining(new Integer[] { 5 }, new String[] { "foo" }));
	}
}
