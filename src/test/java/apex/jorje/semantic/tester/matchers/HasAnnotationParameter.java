/*
 * Matches a modifier or annotation by looking up one parameter by name and applying a predicate
 * chosen by the factory method: true, false, or equality with a given string value. The expected
 * string serves only the description.
 */
package apex.jorje.semantic.tester.matchers;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierOrAnnotation;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

import java.util.function.Predicate;

/**
 * Matches an annotation whose named parameter holds the expected value.
 */
public class HasAnnotationParameter extends TypeSafeMatcher<ModifierOrAnnotation> {
    private final String name;
    private final String expected;
    private final Predicate<AnnotationParameter> check;

    private HasAnnotationParameter(String name, String expected, Predicate<AnnotationParameter> check) {
        this.name = name;
        this.expected = expected;
        this.check = check;
    }

    public static Matcher<ModifierOrAnnotation> annotationTrue(String name) {
        return new HasAnnotationParameter(name, "true",
                parameter -> parameter.getValue().match(AnnotationParameter.IS_TRUE));
    }

    public static Matcher<ModifierOrAnnotation> annotationFalse(String name) {
        return new HasAnnotationParameter(name, "false",
                parameter -> parameter.getValue().match(AnnotationParameter.IS_FALSE));
    }

    public static Matcher<ModifierOrAnnotation> annotationValue(String name, String value) {
        // Calls equals on the expected value, so a parameter whose string value is null does not
        // match.
        return new HasAnnotationParameter(name, value, parameter -> value.equals(parameter.getStringValue()));
    }

    @Override
    protected boolean matchesSafely(ModifierOrAnnotation annotation) {
        final AnnotationParameter parameter = annotation.getParameter(name);
        // A null parameter fails the match without running the predicate.
        return parameter != null && check.test(parameter);
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("annotation with ").appendText(name).appendText(" = ").appendValue(expected);
    }
}
