/*
 * Chooses the Comparison strategy for an operator applied to operands of a given basic type. Most
 * branches derive their jump opcode from the negated operator, so the emitted jump targets the
 * false label. The object branch derives its opcode from the original operator instead, and the Id
 * branch also receives the original operator for its flag. Boolean, Integer, Long and Double
 * branch on a direct or combined opcode, while Decimal, String, Date, Datetime and Time call a
 * comparison helper and branch on its integer result.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.BooleanOp.MatchBlockWithDefault;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;

import shaded.org.objectweb.asm.Opcodes;

class ComparisonFactory {
  private ComparisonFactory() {}

  public static Comparison get(TypeInfo type, BooleanOp op) {
    // Negating first makes the emitted jump fire in the cases where the written comparison does
    // not hold, which matches the falseLabel that emitComparison jumps to.
    BooleanOp negateOp = BooleanOps.get().negate(op);
    final int unaryOpcode = BooleanOps.get().getUnaryOpcode(negateOp);

    switch (type.getBasicType()) {
      case BOOLEAN:
      case INTEGER:
        return BooleanOps.get().getIntegerComparison(negateOp);
      case LONG:
        // LCMP leaves 1, 0 or -1, and the negated operator's opcode tests that value against zero.
        return new Comparison.BinaryComparison(unaryOpcode, Opcodes.LCMP);
      case DOUBLE:
        return getDoubleComparison(negateOp, unaryOpcode);
      case DECIMAL:
        return new Comparison.StaticComparison(unaryOpcode, DecimalMethods.compareTo());
      case STRING:
        return new Comparison.StaticComparison(unaryOpcode, SystemMethods.compareStrings());
      case DATE:
        return new Comparison.StaticComparison(unaryOpcode, DateMethods.compareTo());
      case DATE_TIME:
        return new Comparison.StaticComparison(unaryOpcode, DateTimeMethods.compareTo());
      case TIME:
        return new Comparison.StaticComparison(unaryOpcode, TimeMethods.compareTo());
      case ID:
        return new Comparison.IdComparison(op, unaryOpcode);
      default:
        // Every other basic type is compared as an object. Only ==, !=, <>, === and !== are
        // accepted there; any other operator throws.
        return getObjectComparison(op, BooleanOps.get().getUnaryOpcode(op));
    }
  }

  /**
   * Equality and inequality go through SystemMethods.compareObjects. === uses IF_ACMPNE, which
   * jumps when the references differ, and !== uses IF_ACMPEQ, which jumps when they are the same,
   * so each jumps exactly when its identity test is false.
   */
  private static Comparison getObjectComparison(final BooleanOp op, final int unaryOpcode) {
    return op.match(
        new MatchBlockWithDefault<Comparison>() {
          @Override
          protected Comparison _default(BooleanOp x) {
            throw new UnexpectedCodePathException();
          }

          @Override
          public Comparison _case(BooleanOp.DoubleEqual x) {
            return new Comparison.StaticComparison(unaryOpcode, SystemMethods.compareObjects());
          }

          @Override
          public Comparison _case(BooleanOp.TripleEqual x) {
            return new Comparison.ReferenceComparison(Opcodes.IF_ACMPNE);
          }

          @Override
          public Comparison _case(BooleanOp.NotTripleEqual x) {
            return new Comparison.ReferenceComparison(Opcodes.IF_ACMPEQ);
          }

          @Override
          public Comparison _case(BooleanOp.NotEqual x) {
            return new Comparison.StaticComparison(unaryOpcode, SystemMethods.compareObjects());
          }

          @Override
          public Comparison _case(BooleanOp.AltNotEqual x) {
            return new Comparison.StaticComparison(unaryOpcode, SystemMethods.compareObjects());
          }
        });
  }

  /**
   * Receives the negated operator from get. The equality and inequality cases call compareObjects
   * and branch with the fixed opcodes IFNE or IFEQ. The ordering cases use DCMPL or DCMPG, which
   * differ only for NaN: DCMPL pushes -1 and DCMPG pushes 1, so the choice decides which way a NaN
   * operand branches.
   */
  private static Comparison getDoubleComparison(final BooleanOp op, final int unaryOpcode) {
    return op.match(
        new MatchBlockWithDefault<Comparison>() {
          @Override
          protected Comparison _default(BooleanOp x) {
            throw new UnexpectedCodePathException();
          }

          @Override
          public Comparison _case(BooleanOp.DoubleEqual x) {
            return new Comparison.StaticComparison(Opcodes.IFNE, SystemMethods.compareObjects());
          }

          @Override
          public Comparison _case(BooleanOp.NotEqual x) {
            return new Comparison.StaticComparison(Opcodes.IFEQ, SystemMethods.compareObjects());
          }

          @Override
          public Comparison _case(BooleanOp.LessThan x) {
            return new Comparison.BinaryComparison(unaryOpcode, Opcodes.DCMPL);
          }

          @Override
          public Comparison _case(BooleanOp.GreaterThan x) {
            return new Comparison.BinaryComparison(unaryOpcode, Opcodes.DCMPG);
          }

          @Override
          public Comparison _case(BooleanOp.LessThanEqual x) {
            return new Comparison.BinaryComparison(unaryOpcode, Opcodes.DCMPL);
          }

          @Override
          public Comparison _case(BooleanOp.GreaterThanEqual x) {
            return new Comparison.BinaryComparison(unaryOpcode, Opcodes.DCMPG);
          }
        });
  }
}
