/*
 * Provides Hamcrest matchers that turn compilation exceptions into their error texts with getError
 * and compare that list with the expected texts for equality, so count and order must both match.
 * One matcher takes an iterable of exceptions; the other takes a multimap and flattens its values
 * in the multimap's own iteration order. Both describe a mismatch by showing the actual texts.
 */
package apex.jorje.semantic.tester.matchers;

import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Matches compilation errors by their texts: exactly the expected texts, in order.
 */
public final class ErrorMatchers {
    private ErrorMatchers() {
    }

    /**
     * The expected texts are copied into an immutable list when the matcher is made; with no
     * arguments, the matcher accepts only an empty iterable.
     */
    public static Matcher<Iterable<? extends CompilationException>> containsErrors(String... errors) {
        final List<String> expected = ImmutableList.copyOf(errors);
        return new TypeSafeMatcher<Iterable<? extends CompilationException>>() {
            @Override
            protected boolean matchesSafely(Iterable<? extends CompilationException> actual) {
                return expected.equals(texts(actual));
            }

            @Override
            protected void describeMismatchSafely(Iterable<? extends CompilationException> actual, Description mismatch) {
                mismatch.appendText("errors were ").appendValue(texts(actual));
            }

            @Override
            public void describeTo(Description description) {
                description.appendText("errors ").appendValue(expected);
            }
        };
    }

    /**
     * Matches the errors of all keys together, in the multimap's order.
     */
    public static Matcher<Multimap<?, ? extends CompilationException>> containsMultiErrors(String... errors) {
        final List<String> expected = ImmutableList.copyOf(errors);
        return new TypeSafeMatcher<Multimap<?, ? extends CompilationException>>() {
            @Override
            protected boolean matchesSafely(Multimap<?, ? extends CompilationException> actual) {
                // Keys are ignored. For key A holding x and key B holding y, the match on ("x",
                // "y") succeeds only if values() yields A's exceptions before B's.
                return expected.equals(texts(actual.values()));
            }

            @Override
            protected void describeMismatchSafely(Multimap<?, ? extends CompilationException> actual, Description mismatch) {
                mismatch.appendText("errors were ").appendValue(texts(actual.values()));
            }

            @Override
            public void describeTo(Description description) {
                description.appendText("errors ").appendValue(expected);
            }
        };
    }

    /**
     * Texts are collected sequentially, keeping the iteration order that both comparisons depend
     * on.
     */
    private static List<String> texts(Iterable<? extends CompilationException> errors) {
        return StreamSupport.stream(errors.spliterator(), false)
                .map(CompilationException::getError)
                .collect(Collectors.toList());
    }
}
