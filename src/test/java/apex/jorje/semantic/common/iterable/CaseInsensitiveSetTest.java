/*
 * Checks CaseInsensitiveSet through the Set interface: case variants of an added string count as
 * the same element for add, addAll, remove and contains.
 */
package apex.jorje.semantic.common.iterable;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;

import java.util.Arrays;
import java.util.Set;

import org.testng.annotations.Test;

public class CaseInsensitiveSetTest {

    @Test
    public void testAdd() {
        Set<String> set = new CaseInsensitiveSet();
        assertThat(set.add("foo"), is(true));
        // The upper-case duplicate is rejected, leaving one element.
        assertThat(set.add("FOO"), is(false));
        assertThat(set, hasSize(1));
    }

    @Test
    public void testAddAll() {
        Set<String> set = new CaseInsensitiveSet();
        assertThat(set.addAll(Arrays.asList("foo", "bar")), is(true));
        // addAll reports false because every case-folded element is already present, and the size
        // stays 2.
        assertThat(set.addAll(Arrays.asList("FOO", "BAR")), is(false));
        assertThat(set, hasSize(2));
    }

    @Test
    public void testRemove() {
        Set<String> set = new CaseInsensitiveSet();
        assertThat(set.add("foo"), is(true));
        assertThat(set.remove("FOO"), is(true));
        // Removing an absent string returns false.
        assertThat(set.remove("bar"), is(false));
    }

    @Test
    public void testContains() {
        Set<String> set = new CaseInsensitiveSet();
        assertThat(set.add("foo"), is(true));
        assertThat(set.contains("foo"), is(true));
        assertThat(set.contains("FOO"), is(true));
        assertThat(set.contains("bar"), is(false));
    }
}
