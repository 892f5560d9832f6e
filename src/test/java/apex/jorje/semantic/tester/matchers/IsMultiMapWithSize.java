/*
 * Hamcrest matcher that compares a Guava Multimap's total entry count with a fixed size; only the
 * empty case has a factory.
 */
package apex.jorje.semantic.tester.matchers;

import com.google.common.collect.Multimap;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

/**
 * Matches a multimap holding the given number of entries.
 */
public class IsMultiMapWithSize extends TypeSafeMatcher<Multimap<?, ?>> {
    private final int size;

    private IsMultiMapWithSize(int size) {
        this.size = size;
    }

    public static Matcher<Multimap<?, ?>> anEmptyMultiMap() {
        return new IsMultiMapWithSize(0);
    }

    @Override
    protected boolean matchesSafely(Multimap<?, ?> multimap) {
        // Multimap size counts key-value pairs, not keys, so one key with two values counts as 2.
        return multimap.size() == size;
    }

    @Override
    protected void describeMismatchSafely(Multimap<?, ?> multimap, Description mismatch) {
        // Prints the whole multimap so a failure shows the entries that were not expected.
        mismatch.appendText("multimap was ").appendValue(multimap);
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("a multimap with ").appendValue(size).appendText(" entries");
    }
}
