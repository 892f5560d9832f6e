/*
 * Checks that LinkedCaseInsensitiveMap treats keys that differ only in letter case as one key for
 * put, get, containsKey, remove and clear. Each test builds its own fresh map, so the tests share
 * no state.
 */
package apex.jorje.semantic.common.iterable;

import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.Test;

public class LinkedCaseInsensitiveMapTest {

	@Test
	public void testPut() {
		final Map<String, Integer> map = new LinkedCaseInsensitiveMap<>();
		map.put("foo", 5);
		// "FOO" must replace the value stored under "foo" rather than add a second entry, so the
		// size stays 1.
		map.put("FOO", 6);
		MatcherAssert.assertThat(map, Matchers.aMapWithSize(1));
	}

	@Test
	public void testGet() {
		final Map<String, Integer> map = new LinkedCaseInsensitiveMap<>();
		map.put("foo", 5);
		MatcherAssert.assertThat(map.get("foo"), Matchers.is(5));
		MatcherAssert.assertThat(map.get("FOO"), Matchers.is(5));
	}

	@Test
	public void testContainsKey() {
		final Map<String, Integer> map = new LinkedCaseInsensitiveMap<>();
		map.put("foo", 5);
		MatcherAssert.assertThat(map.containsKey("foo"), Matchers.is(true));
		MatcherAssert.assertThat(map.containsKey("FOO"), Matchers.is(true));
	}

	@Test
	public void testRemove() {
		final Map<String, Integer> map = new LinkedCaseInsensitiveMap<>();
		map.put("foo", 5);
		map.put("bar", 7);
		MatcherAssert.assertThat(map.remove("foo"), Matchers.is(5));
		// Removing by "BAR" must find the entry stored as "bar" and return its value 7.
		MatcherAssert.assertThat(map.remove("BAR"), Matchers.is(7));
	}

	@Test
	public void testClear() {
		final Map<String, Integer> map = new LinkedCaseInsensitiveMap<>();
		map.put("foo", 5);
		map.put("bar", 7);
		map.clear();
		MatcherAssert.assertThat(map, Matchers.anEmptyMap());
		// Both case forms are probed after clear, so a lookup that still matched either spelling
		// would fail the test.
		MatcherAssert.assertThat(map.containsKey("BAR"), Matchers.is(false));
		MatcherAssert.assertThat(map.containsKey("FOO"), Matchers.is(false));
	}
}
