package apex.jorje.semantic.tester.matchers;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

import java.util.List;

/**
 * Matches an iterable against a list of expected items, where the items are equal ones.
 */
public final class IterableMatchers {
    private IterableMatchers() {
    }

    /**
     * The same items in the same order.
     */
    public static <T> Matcher<Iterable<? extends T>> contains(List<T> expected) {
        // expected is not copied, so changing the list afterwards changes what matches.
        return new TypeSafeMatcher<Iterable<? extends T>>() {
            @Override
            protected boolean matchesSafely(Iterable<? extends T> actual) {
                // Copying to a list makes List equality apply: same items, same count, same order.
                return ImmutableList.copyOf(actual).equals(expected);
            }

            @Override
            public void describeTo(Description description) {
                description.appendText("iterable of ").appendValue(expected);
            }
        };
    }

    /**
     * The same items, each as often, in any order.
     */
    public static <T> Matcher<Iterable<? extends T>> containsInAnyOrder(List<T> expected) {
        return new TypeSafeMatcher<Iterable<? extends T>>() {
            @Override
            protected boolean matchesSafely(Iterable<? extends T> actual) {
                // Multisets count each item: [a, a, b] does not match [a, b, b]. The items need
                // consistent equals and hashCode.
                return HashMultiset.create(actual).equals(HashMultiset.create(expected));
            }

            @Override
            public void describeTo(Description description) {
                description.appendText("iterable of ").appendValue(expected).appendText(" in any order");
            }
        };
    }
}
