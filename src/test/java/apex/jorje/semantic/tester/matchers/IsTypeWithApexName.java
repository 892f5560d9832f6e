/*
 * Hamcrest matcher that passes when a TypeInfo's Apex name equals the given string exactly.
 */
package apex.jorje.semantic.tester.matchers;

import apex.jorje.semantic.symbol.type.TypeInfo;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

/**
 * Matches a type by its Apex name.
 */
public class IsTypeWithApexName extends TypeSafeMatcher<TypeInfo> {
    private final String apexName;

    private IsTypeWithApexName(String apexName) {
        this.apexName = apexName;
    }

    public static Matcher<TypeInfo> hasApexName(String apexName) {
        return new IsTypeWithApexName(apexName);
    }

    @Override
    protected boolean matchesSafely(TypeInfo type) {
        // equals is called on the expected name, so the expected name must not be null, while a
        // type with a null Apex name simply fails.
        return apexName.equals(type.getApexName());
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("type with Apex name ").appendValue(apexName);
    }
}
