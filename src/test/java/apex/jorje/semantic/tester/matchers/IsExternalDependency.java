/*
 * Hamcrest matchers that check an ExternalDependency against up to three expected parts, built
 * only through the static factories, which set some parts and leave the rest null. matchesSafely
 * tests the set parts in the order type, variable, DML operation and returns false at the first
 * one that differs. describeTo names the same set parts, so a failed assertion reads like the
 * checks that were made.
 */
package apex.jorje.semantic.tester.matchers;

import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.Variable;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

/**
 * Matches a dependency by the Apex name of the type it refers to, the name of the variable it
 * uses and the DML operation it performs; each part left null is not checked.
 */
public class IsExternalDependency extends TypeSafeMatcher<ExternalDependency> {
    private final String typeName;
    private final String fieldName;
    /**
     * Compared with == against the reference's operation, so a match needs the very same instance;
     * null skips the check.
     */
    private final DmlOperation dmlOperation;

    private IsExternalDependency(String typeName, String fieldName, DmlOperation dmlOperation) {
        this.typeName = typeName;
        this.fieldName = fieldName;
        this.dmlOperation = dmlOperation;
    }

    public static Matcher<ExternalDependency> dependencyWithType(String typeName) {
        return new IsExternalDependency(typeName, null, null);
    }

    public static Matcher<ExternalDependency> dependencyWithFieldName(String fieldName) {
        return new IsExternalDependency(null, fieldName, null);
    }

    /**
     * Sets both the type and the variable name checks and leaves the DML operation unchecked.
     */
    public static Matcher<ExternalDependency> userTypeDependencyWithFieldName(String typeName, String fieldName) {
        return new IsExternalDependency(typeName, fieldName, null);
    }

    public static Matcher<ExternalDependency> dependencyWith(String typeName, DmlOperation dmlOperation) {
        return new IsExternalDependency(typeName, null, dmlOperation);
    }

    @Override
    protected boolean matchesSafely(ExternalDependency dependency) {
        // String equals is case-sensitive, so a matcher built with "Account" fails on a type whose
        // Apex name differs only in case.
        if (typeName != null && !typeName.equals(dependency.getTypeInfo().getApexName())) {
            return false;
        }
        if (fieldName != null) {
            // A reference without a variable fails any name check instead of throwing, so a
            // name-only matcher never matches a dependency that has no variable.
            final Variable variable = dependency.getReferenceInfo().getVariable();
            if (variable == null || !fieldName.equals(variable.getName())) {
                return false;
            }
        }
        // A null expected operation accepts any operation the reference reports, including none.
        return dmlOperation == null || dmlOperation == dependency.getReferenceInfo().getDmlOperation();
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("dependency");
        if (typeName != null) {
            description.appendText(" on type ").appendValue(typeName);
        }
        if (fieldName != null) {
            description.appendText(" using ").appendValue(fieldName);
        }
        if (dmlOperation != null) {
            description.appendText(" with ").appendValue(dmlOperation);
        }
    }
}
