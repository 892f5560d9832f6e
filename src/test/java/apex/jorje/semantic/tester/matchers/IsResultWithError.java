/*
 * Hamcrest matcher that passes when a Result reports an error whose text equals the expected
 * string exactly.
 */
package apex.jorje.semantic.tester.matchers;

import apex.jorje.semantic.common.Result;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

/**
 * Matches a result that failed with the given error.
 */
public class IsResultWithError extends TypeSafeMatcher<Result<?>> {
    private final String error;

    private IsResultWithError(String error) {
        this.error = error;
    }

    public static Matcher<Result<?>> error(String error) {
        return new IsResultWithError(error);
    }

    @Override
    protected boolean matchesSafely(Result<?> result) {
        // hasError is checked first, so a successful result fails without its error text being
        // compared.
        return result.hasError() && error.equals(result.getError());
    }

    @Override
    protected void describeMismatchSafely(Result<?> result, Description mismatch) {
        // Tells a result with no error apart from one with a different error in the failure
        // message.
        mismatch.appendText(result.hasError() ? "error was " + result.getError() : "result had no error");
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("a result with error ").appendValue(error);
    }
}
