/*
 * Tests ArgumentTypeCalculator with a mocked AST node and a fresh Errors instance. One test covers
 * distinct names; the other covers a repeated name.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.JadtTester;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.tester.matchers.IsType;

import java.util.List;
import java.util.Optional;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class ArgumentTypeCalculatorTest {
    private Errors errors;

    @Mock
    private AstNode node;

    @BeforeMethod
    public void setUp() {
        // The mock is recreated and a new Errors is made before each test, so error counts never
        // carry over from one test to the next.
        MockitoAnnotations.initMocks(this);
        errors = new Errors();
    }

    @Test
    public void testArgumentTypes() {
        // Distinct names T and U should map to the T and U argument types, in order, with no
        // errors.
        final List<TypeInfo> actual = ArgumentTypeCalculator.get().toArgumentTypes(errors, node,
                Optional.of(GroupedList._GroupedList(JadtTester.NO_LOC, JadtFactory.identifiers("T", "U"))));
        MatcherAssert.assertThat(actual, IsType.containsTypes(ArgumentTypeInfos.T, ArgumentTypeInfos.U));
        MatcherAssert.assertThat(errors.get(), Matchers.empty());
    }

    @Test
    public void testArgumentTypeWithErrors() {
        // The list T, T, U drops the second T and keeps the order T, U. Exactly one duplicate
        // error is recorded.
        final List<TypeInfo> actual = ArgumentTypeCalculator.get().toArgumentTypes(errors, node,
                Optional.of(GroupedList._GroupedList(JadtTester.NO_LOC, JadtFactory.identifiers("T", "T", "U"))));
        MatcherAssert.assertThat(actual, IsType.containsTypes(ArgumentTypeInfos.T, ArgumentTypeInfos.U));
        MatcherAssert.assertThat(errors.get(), Matchers.hasSize(1));
    }
}
