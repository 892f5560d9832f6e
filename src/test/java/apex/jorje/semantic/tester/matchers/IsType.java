/*
 * Hamcrest matchers that compare TypeInfo values through TypeInfoEquivalence.isEquivalent rather
 * than equals, either for one type or for a whole sequence of types, position by position. The
 * sequence matcher copies both sides into lists so it can compare sizes first and then walk the
 * two lists by index.
 */
package apex.jorje.semantic.tester.matchers;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.ImmutableList;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

import java.util.List;

/**
 * Matches a type equivalent to the expected one, as the compiler compares types.
 */
public class IsType extends TypeSafeMatcher<TypeInfo> {
    private final TypeInfo expected;

    private IsType(TypeInfo expected) {
        this.expected = expected;
    }

    public static Matcher<TypeInfo> isType(TypeInfo expected) {
        return new IsType(expected);
    }

    /**
     * Matches types equivalent to the expected ones, one for one and in order.
     */
    public static Matcher<Iterable<? extends TypeInfo>> containsTypes(TypeInfo... expected) {
        // Copies the varargs once, when the matcher is built, so later changes to the passed array
        // do not alter the expectation; ImmutableList rejects null elements, so a null expected
        // type throws here.
        final List<TypeInfo> expectedTypes = ImmutableList.copyOf(expected);
        return new TypeSafeMatcher<Iterable<? extends TypeInfo>>() {
            @Override
            protected boolean matchesSafely(Iterable<? extends TypeInfo> actual) {
                // Copying the actual iterable gives a size and indexed access, and reads it only
                // once per match.
                final List<TypeInfo> actualTypes = ImmutableList.copyOf(actual);
                // Sizes are compared first, so two expected types against three actual ones fail
                // even when the first two are equivalent.
                if (actualTypes.size() != expectedTypes.size()) {
                    return false;
                }
                for (int i = 0; i < actualTypes.size(); i++) {
                    if (!TypeInfoEquivalence.isEquivalent(expectedTypes.get(i), actualTypes.get(i))) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void describeTo(Description description) {
                description.appendText("types ").appendValue(expectedTypes);
            }
        };
    }

    @Override
    protected boolean matchesSafely(TypeInfo actual) {
        return TypeInfoEquivalence.isEquivalent(expected, actual);
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("type ").appendValue(expected);
    }
}
