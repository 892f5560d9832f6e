/*
 * Checks StructuredVersion.compareTo by the sign of its result: lower majors sort first, equal
 * majors fall back to minors, equal-valued instances give zero, and the 0.0 and MAX_VALUE
 * constants bound 1.2 from both sides.
 */
package apex.jorje.semantic.compiler;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.Test;

public class StructuredVersionTest {

    private static final StructuredVersion V12 = new StructuredVersion(1, 2);
    private static final StructuredVersion V13 = new StructuredVersion(1, 3);
    /**
     * Its major is higher but its minor lower than V12's, so the less and more tests show that the
     * major decides.
     */
    private static final StructuredVersion V21 = new StructuredVersion(2, 1);
    /**
     * A distinct object with V12's values, so compareToEquals checks fields rather than identity.
     */
    private static final StructuredVersion V12_OTHER_INSTANCE = new StructuredVersion(1, 2);


    @Test
    public void compareToLess() {
        MatcherAssert.assertThat(V12.compareTo(V21), Matchers.lessThan(0));
    }

    @Test
    public void compareToMore() {
        MatcherAssert.assertThat(V21.compareTo(V12), Matchers.greaterThan(0));
    }

    @Test
    public void compareToSameMajor() {
        MatcherAssert.assertThat(V12.compareTo(V13), Matchers.lessThan(0));
    }

    @Test
    public void compareToEquals() {
        MatcherAssert.assertThat(V12.compareTo(V12_OTHER_INSTANCE), Matchers.is(0));
    }

    @Test
    public void compareToMin() {
        MatcherAssert.assertThat(V12.compareTo(StructuredVersion.DEFAULT_MIN_VERSION), Matchers.is(Matchers.greaterThan(0)));
    }

    @Test
    public void compareToMinOtherWay() {
        MatcherAssert.assertThat(StructuredVersion.DEFAULT_MIN_VERSION.compareTo(V12), Matchers.is(Matchers.lessThan(0)));
    }

    @Test
    public void compareToMax() {
        // The majors differ, so the result is 1 - Integer.MAX_VALUE, a negative number.
        MatcherAssert.assertThat(V12.compareTo(StructuredVersion.DEFAULT_MAX_VERSION), Matchers.is(Matchers.lessThan(0)));
    }

    @Test
    public void compareToMaxOtherWay() {
        MatcherAssert.assertThat(StructuredVersion.DEFAULT_MAX_VERSION.compareTo(V12), Matchers.is(Matchers.greaterThan(0)));
    }
}
