/*
 * Checks the two classification queries of BooleanOps against single operator variants, each built
 * at a synthetic location.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BooleanOp;

import org.testng.annotations.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

public class BooleanOpsTest {

    @Test
    public void testIsComparisonOperator() {
        assertThat(BooleanOps.get().isComparisonOperator(BooleanOp._Or(Loc._SyntheticLoc())), is(false));
        assertThat(BooleanOps.get().isComparisonOperator(BooleanOp._And(Loc._SyntheticLoc())), is(false));
        assertThat(BooleanOps.get().isComparisonOperator(BooleanOp._GreaterThan(Loc._SyntheticLoc())), is(true));
    }

    @Test
    public void testEqualityOperator() {
        assertThat(BooleanOps.get().isEquality(BooleanOp._AltNotEqual(Loc._SyntheticLoc())), is(true));
        assertThat(BooleanOps.get().isEquality(BooleanOp._DoubleEqual(Loc._SyntheticLoc())), is(true));
        assertThat(BooleanOps.get().isEquality(BooleanOp._NotEqual(Loc._SyntheticLoc())), is(true));

        // TripleEqual counts as a comparison but not as an equality, because isEquality lists only
        // DoubleEqual and the not-equal forms.
        assertThat(BooleanOps.get().isEquality(BooleanOp._TripleEqual(Loc._SyntheticLoc())), is(false));
        assertThat(BooleanOps.get().isEquality(BooleanOp._LessThan(Loc._SyntheticLoc())), is(false));
        // Or reaches the default case and returns false rather than throwing.
        assertThat(BooleanOps.get().isEquality(BooleanOp._Or(Loc._SyntheticLoc())), is(false));
    }
}
