/*
 * Exercises CaseInsensitiveMap through the plain Map interface. It checks that keys differing only
 * in case address a single entry for put, putAll, get, containsKey, remove and clear.
 */
package apex.jorje.semantic.common.iterable;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.aMapWithSize;
import static org.hamcrest.Matchers.anEmptyMap;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.is;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.hamcrest.Matchers;
import org.testng.annotations.Test;

public class CaseInsensitiveMapTest {

    @Test
    public void testPut() {
        Map<String, Integer> map = new CaseInsensitiveMap<>();

        assertThat(map.put("foo", 5), Matchers.nullValue());

        // Putting FOO replaces the value stored under foo and returns the old 5, so the size stays
        // 1.
        assertThat(map.put("FOO", 6), is(5));

        assertThat(map, aMapWithSize(1));
    }

    @Test
    public void testPutAll() {
        Map<String, Integer> map = new CaseInsensitiveMap<>();
        map.putAll(ImmutableMap.of(
                "foo", 1,
                "bar", 2
        ));
        map.putAll(ImmutableMap.of(
                "FOO", 3,
                "BAR", 4
        ));

        // After the upper-case putAll, the entries still match the lower-case keys exactly and
        // hold the newer values 3 and 4, with only two entries.
        assertThat(map, hasEntry("foo", 3));
        assertThat(map, hasEntry("bar", 4));
        assertThat(map, aMapWithSize(2));
    }

    @Test
    public void testGet() {
        Map<String, Integer> map = new CaseInsensitiveMap<>();
        map.put("foo", 5);

        assertThat(map.get("foo"), is(5));
        assertThat(map.get("FOO"), is(5));
    }

    @Test
    public void testContainsKey() {
        Map<String, Integer> map = new CaseInsensitiveMap<>();
        map.put("foo", 5);

        assertThat(map.containsKey("foo"), is(true));
        assertThat(map.containsKey("FOO"), is(true));
    }

    @Test
    public void testRemove() {
        Map<String, Integer> map = new CaseInsensitiveMap<>();
        map.put("foo", 5);
        map.put("bar", 7);

        assertThat(map.remove("foo"), is(5));
        // Removing by a differently cased key still returns the stored value 7.
        assertThat(map.remove("BAR"), is(7));
    }

    @Test
    public void testClear() {
        Map<String, Integer> map = new CaseInsensitiveMap<>();
        map.put("foo", 5);
        map.put("bar", 7);

        map.clear();

        assertThat(map, anEmptyMap());
        // After clear, lookups miss in either case.
        assertThat(map.containsKey("BAR"), is(false));
        assertThat(map.containsKey("FOO"), is(false));
    }
}
