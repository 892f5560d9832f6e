/*
 * Models a two-operand arithmetic, shift or bitwise expression in the semantic tree. Validation
 * computes the result type from the operand types, and emission generates JVM bytecode for that
 * type. validate must run before emit, because every emit path switches on getType(), which only
 * validate sets. Most paths convert the boxed operands to the result type, unbox them, apply a JVM
 * opcode and box the result again. Decimal, date/time and string cases call library methods
 * instead, and a chain of string additions is flattened into one concatenation.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.ast.BinaryOpPrinter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

public class BinaryExpression extends Expression {
  private final Loc loc;
  private final Expression left;
  private final BinaryOp op;
  private final Expression right;

  /**
   * Builds both operand nodes through the factory with this node as their defining node, so the
   * whole operand subtree exists before traverse or validate runs.
   */
  public BinaryExpression(AstNode definingNode, Expr.BinaryExpr expr) {
    super(definingNode);
    this.loc = Location.from(expr);
    this.left = AstNodeFactory.create(this, expr.left);
    this.op = expr.op;
    this.right = AstNodeFactory.create(this, expr.right);
  }

  // Builds a node from already created operands
  public BinaryExpression(
      AstNode definingNode, Loc loc, Expression left, BinaryOp op, Expression right) {
    super(definingNode);
    this.loc = loc;
    this.left = left;
    this.op = op;
    this.right = right;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // If visit returns false, neither operand is visited, but visitEnd still runs for this node.
    if (visitor.visit(this, scope)) {
      left.traverse(visitor, scope);
      right.traverse(visitor, scope);
    }

    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(final SymbolResolver symbols, final ValidationScope scope) {
    // Operands are validated first so that their types are set before the type calculators below
    // read them with getType().
    left.validate(symbols, scope);
    right.validate(symbols, scope);

    // If either operand is invalid, this node is marked invalid and returns before setType, so no
    // type is derived from a broken operand.
    if (scope.getErrors().isInvalid(left, right)) {
      scope.getErrors().markInvalid(this);
      return;
    }

    // Each operator family maps to one calculator: the four arithmetic operators, the three shifts
    // and the three bitwise operators.
    TypeInfo type =
        op.match(
            new BinaryOp.MatchBlock<TypeInfo>() {
              @Override
              public TypeInfo _case(BinaryOp.Addition x) {
                return calculateArithmeticType(scope);
              }

              @Override
              public TypeInfo _case(BinaryOp.Subtraction x) {
                return calculateArithmeticType(scope);
              }

              @Override
              public TypeInfo _case(BinaryOp.Multiplication x) {
                return calculateArithmeticType(scope);
              }

              @Override
              public TypeInfo _case(BinaryOp.Division x) {
                return calculateArithmeticType(scope);
              }

              @Override
              public TypeInfo _case(BinaryOp.LeftShift x) {
                return calculateShiftType(scope);
              }

              @Override
              public TypeInfo _case(BinaryOp.SignedRightShift x) {
                return calculateShiftType(scope);
              }

              @Override
              public TypeInfo _case(BinaryOp.UnsignedRightShift x) {
                return calculateShiftType(scope);
              }

              @Override
              public TypeInfo _case(BinaryOp.BitwiseXor x) {
                return calculateBitwiseType(scope);
              }

              @Override
              public TypeInfo _case(BinaryOp.BitwiseAnd x) {
                return calculateBitwiseType(scope);
              }

              @Override
              public TypeInfo _case(BinaryOp.BitwiseOr x) {
                return calculateBitwiseType(scope);
              }
            });
    // When a calculator marks the node invalid it usually returns the unresolved type. The
    // date/time branch is an exception: it still returns TIME, DATE or DATE_TIME.
    setType(type);
  }

  @Override
  public void emit(final Emitter emitter) {
    // Dispatches on the operator. The shift and bitwise cases pick the int or long opcode from the
    // result type chosen during validation, and any other type throws.
    op._switch(
        new BinaryOp.SwitchBlock() {
          public void _case(BinaryOp.Addition x) {
            addition(emitter);
          }

          public void _case(BinaryOp.Subtraction x) {
            subtraction(emitter);
          }

          public void _case(BinaryOp.Multiplication x) {
            multiplication(emitter);
          }

          public void _case(BinaryOp.Division x) {
            division(emitter);
          }

          public void _case(BinaryOp.LeftShift x) {
            // calculateShiftType only yields INTEGER or LONG, so the default branch is reached
            // only if validation was skipped. For example, Integer << Integer emits ISHL.
            switch (getType().getBasicType()) {
              case INTEGER:
                shift(emitter, Opcodes.ISHL);
                return;
              case LONG:
                shift(emitter, Opcodes.LSHL);
                return;
              default:
                throw new UnexpectedCodePathException();
            }
          }

          public void _case(BinaryOp.SignedRightShift x) {
            switch (getType().getBasicType()) {
              case INTEGER:
                shift(emitter, Opcodes.ISHR);
                return;
              case LONG:
                shift(emitter, Opcodes.LSHR);
                return;
              default:
                throw new UnexpectedCodePathException();
            }
          }

          public void _case(BinaryOp.UnsignedRightShift x) {
            switch (getType().getBasicType()) {
              case INTEGER:
                shift(emitter, Opcodes.IUSHR);
                return;
              case LONG:
                shift(emitter, Opcodes.LUSHR);
                return;
              default:
                throw new UnexpectedCodePathException();
            }
          }

          public void _case(BinaryOp.BitwiseXor x) {
            switch (getType().getBasicType()) {
              // Booleans unbox to JVM ints 0 or 1, so BOOLEAN shares the int opcode. For example,
              // true ^ true becomes 1 IXOR 1, which is 0.
              case BOOLEAN:
                // fall through
              case INTEGER:
                emitArithmetic(emitter, Opcodes.IXOR);
                return;
              case LONG:
                emitArithmetic(emitter, Opcodes.LXOR);
                return;
              default:
                throw new UnexpectedCodePathException();
            }
          }

          public void _case(BinaryOp.BitwiseAnd x) {
            switch (getType().getBasicType()) {
              case BOOLEAN:
                // fall through
              case INTEGER:
                emitArithmetic(emitter, Opcodes.IAND);
                return;
              case LONG:
                emitArithmetic(emitter, Opcodes.LAND);
                return;
              default:
                throw new UnexpectedCodePathException();
            }
          }

          public void _case(BinaryOp.BitwiseOr x) {
            switch (getType().getBasicType()) {
              case BOOLEAN:
                // fall through
              case INTEGER:
                emitArithmetic(emitter, Opcodes.IOR);
                return;
              case LONG:
                emitArithmetic(emitter, Opcodes.LOR);
                return;
              default:
                throw new UnexpectedCodePathException();
            }
          }
        });
  }

  @Override
  public Loc getLoc() {
    return loc;
  }

  private void addition(final Emitter emitter) {
    // Selects the instruction sequence from the result type that calculateArithmeticType set.
    switch (getType().getBasicType()) {
      case INTEGER:
        emitArithmetic(emitter, Opcodes.IADD);
        return;
      case LONG:
        emitArithmetic(emitter, Opcodes.LADD);
        return;
      case DOUBLE:
        // Within the V158 to V168 range as isBetween defines it, a Double sum is computed by
        // converting both sides to decimal and back. Outside that range a plain DADD is used.
        if (VersionUtil.get(emitter).isBetween(Version.V158, Version.V168)) {
          emit158To168DoubleArithmetic(emitter, DecimalMethods.add());
        } else {
          emitArithmetic(emitter, Opcodes.DADD);
        }
        return;
      case DECIMAL:
        emitDecimalArithmetic(emitter, DecimalMethods.add());
        return;
      case STRING:
        // A STRING result covers any addition with a string operand. For example, a + b + c is
        // flattened to [a, b, c] and emitted as one concatenation.
        StringConcatenation sample = new StringConcatenation(this, emitter);
        List<Expression> expressions = foldStringExpressions();
        sample.emit(expressions);
        return;
      case TIME:
        // All three temporal types share addTime, and negate is false for addition.
        addTime(emitter, false);
        return;
      case DATE:
        addTime(emitter, false);
        return;
      case DATE_TIME:
        addTime(emitter, false);
        return;

      default:
        // There should be no other primitive values at this
        // branch in bytecode. Otherwise it is invalid operation.
        throw new UnexpectedCodePathException();
    }
  }

  /**
   * Pushes the temporal value and then the amount, converting the amount to the type the matching
   * add method takes. For subtraction (negate true) the amount is unboxed, negated and reboxed, so
   * a Date minus 3 becomes a call to addDays with -3.
   */
  private void addTime(Emitter emitter, boolean negate) {
    left.emit(emitter);
    right.emit(emitter);

    switch (getType().getBasicType()) {
      case TIME:
        {
          // TIME and DATE amounts are converted to INTEGER, so a Long operand that validation
          // accepts is narrowed here.
          TypeConversion.emit(loc, emitter, right.getType(), TypeInfos.INTEGER);
          if (negate) {
            emitter.unbox(TypeInfos.INTEGER);
            emitter.emit(loc, Opcodes.INEG);
            emitter.box(TypeInfos.INTEGER);
          }
          emitter.emit(loc, TimeMethods.addMilliseconds());
          break;
        }

      case DATE:
        {
          TypeConversion.emit(loc, emitter, right.getType(), TypeInfos.INTEGER);
          if (negate) {
            emitter.unbox(TypeInfos.INTEGER);
            emitter.emit(loc, Opcodes.INEG);
            emitter.box(TypeInfos.INTEGER);
          }
          emitter.emit(loc, DateMethods.addDays());
          break;
        }

      case DATE_TIME:
        {
          // The DATE_TIME amount is converted to DOUBLE. This brings the Integer, Double and
          // Decimal operands that validation accepts to one type before addDays.
          TypeConversion.emit(loc, emitter, right.getType(), TypeInfos.DOUBLE);
          if (negate) {
            emitter.unbox(TypeInfos.DOUBLE);
            emitter.emit(loc, Opcodes.DNEG);
            emitter.box(TypeInfos.DOUBLE);
          }
          emitter.emit(loc, DateTimeMethods.addDays());
          break;
        }

      default:
        throw new UnexpectedCodePathException();
    }
  }

  /**
   * Mirrors addition, but has no STRING case: a string result that reaches here falls to the
   * default and throws. Temporal types reuse addTime with negation.
   */
  private void subtraction(final Emitter emitter) {
    switch (getType().getBasicType()) {
      case INTEGER:
        emitArithmetic(emitter, Opcodes.ISUB);
        return;
      case LONG:
        emitArithmetic(emitter, Opcodes.LSUB);
        return;
      case DOUBLE:
        if (VersionUtil.get(emitter).isBetween(Version.V158, Version.V168)) {
          emit158To168DoubleArithmetic(emitter, DecimalMethods.subtract());
        } else {
          emitArithmetic(emitter, Opcodes.DSUB);
        }
        return;
      case DECIMAL:
        emitDecimalArithmetic(emitter, DecimalMethods.subtract());
        return;

      case TIME:
        addTime(emitter, true);
        break;

      case DATE:
        addTime(emitter, true);
        break;

      case DATE_TIME:
        addTime(emitter, true);
        break;

      default:
        // There should be no other numeric values at this
        // branch in bytecode. Otherwise it is invalid operation.
        throw new UnexpectedCodePathException();
    }
  }

  private void multiplication(final Emitter emitter) {
    switch (getType().getBasicType()) {
      case INTEGER:
        emitArithmetic(emitter, Opcodes.IMUL);
        return;
      case LONG:
        emitArithmetic(emitter, Opcodes.LMUL);
        return;

      case DOUBLE:
        // The decimal round trip for Double products applies to the V158 to V166 range, which is
        // narrower than for addition and subtraction.
        if (VersionUtil.get(emitter).isBetween(Version.V158, Version.V166)) {
          emit158To168DoubleArithmetic(emitter, DecimalMethods.multiply());
        } else {
          emitArithmetic(emitter, Opcodes.DMUL);
        }
        return;
      case DECIMAL:
        emitDecimalArithmetic(emitter, DecimalMethods.multiply());
        return;
      default:
        throw new UnexpectedCodePathException();
    }
  }

  /**
   * For int, long and double, the divisor is duplicated and tested against zero before the
   * division. A zero divisor triggers the divide-by-zero call, so 7.0 / 0.0 reaches that call
   * instead of producing Infinity.
   */
  private void division(final Emitter emitter) {
    switch (getType().getBasicType()) {
      case INTEGER:
        unboxBothSides(emitter);
        // DUP copies the int divisor so IFNE can consume the copy and leave both operands for
        // IDIV.
        emitter.emit(loc, Opcodes.DUP);
        emitThrowDivideByZeroException(emitter, Opcodes.IDIV);
        return;
      case LONG:
        unboxBothSides(emitter);
        // A long takes two stack slots, hence DUP2. LCMP against 0L leaves 0 only when the divisor
        // is zero, giving IFNE an int to test.
        emitter.emit(loc, Opcodes.DUP2);
        emitter.emit(loc, Opcodes.LCONST_0);
        emitter.emit(loc, Opcodes.LCMP);
        emitThrowDivideByZeroException(emitter, Opcodes.LDIV);

        return;
      case DOUBLE:
        unboxBothSides(emitter);
        emitter.emit(loc, Opcodes.DUP2);
        emitter.emit(loc, Opcodes.DCONST_0);
        // DCMPL pushes 0 only for an exact zero divisor. A NaN divisor yields -1, so it passes the
        // check and goes on to DDIV.
        emitter.emit(loc, Opcodes.DCMPL);
        emitThrowDivideByZeroException(emitter, Opcodes.DDIV);

        return;
      case DECIMAL:
        // Decimal division is delegated entirely to DecimalMethods.divide, and no zero check is
        // emitted here.
        emitDecimalArithmetic(emitter, DecimalMethods.divide());
        return;
      default:
        throw new UnexpectedCodePathException();
    }
  }

  /**
   * Leaves the left and then the right operand on the stack as primitives of the result type. For
   * example, when the result is LONG, an Integer operand is widened by TypeConversion before
   * unboxing.
   */
  private void unboxBothSides(Emitter emitter) {
    left.emit(emitter);
    TypeConversion.emit(loc, emitter, left.getType(), getType());
    emitter.unbox(getType());

    right.emit(emitter);
    TypeConversion.emit(loc, emitter, right.getType(), getType());
    emitter.unbox(getType());
  }

  /**
   * Emits the bytecode for the division check and the respective
   * division operation identified by <code>jvmOpcode</code>.
   *
   * <code>jvmOpcode</code> must be either {@link Opcodes#IDIV},
   * {@link Opcodes#LDIV} or {@link Opcodes#DDIV}.
   */
  private void emitThrowDivideByZeroException(Emitter emitter, int jvmOpcode) {
    // Expects the stack to hold left, right and an int test value. IFNE jumps over the
    // divide-by-zero call when the value is non-zero, and the label then leads to the division
    // opcode and boxing.
    Label jumpTarget = new Label();
    emitter.emitJump(loc, Opcodes.IFNE, jumpTarget);
    emitter.emit(loc, SystemMethods.throwDivideByZeroException());
    emitter.emit(jumpTarget);
    emitter.emit(loc, jvmOpcode);
    emitter.box(getType());
  }

  /**
   * Only the left operand takes the result type. The JVM shift opcodes, including LSHL, LSHR and
   * LUSHR, take an int shift distance.
   */
  private void shift(Emitter emitter, int jvmOpcode) {
    left.emit(emitter);
    TypeConversion.emit(loc, emitter, left.getType(), getType());
    emitter.unbox(getType());

    right.emit(emitter);
    // The distance is always converted to INTEGER. In the pre-V160 case Integer << Long, the left
    // side is widened to long and the Long distance is narrowed to int.
    TypeConversion.emit(loc, emitter, right.getType(), TypeInfos.INTEGER);
    emitter.unbox(TypeInfos.INTEGER);

    emitter.emit(loc, jvmOpcode);
    emitter.box(getType());
  }

  /**
   * No unboxing happens here: both operands are converted to decimal objects and passed directly
   * to the library method, which leaves the result on the stack.
   */
  private void emitDecimalArithmetic(Emitter emitter, AsmMethod operation) {
    left.emit(emitter);
    TypeConversion.emit(loc, emitter, left.getType(), getType());

    right.emit(emitter);
    TypeConversion.emit(loc, emitter, right.getType(), getType());

    emitter.emit(loc, operation);
  }

  /**
   * Each operand is converted to the Double result type and then to decimal through valueOfDouble.
   * The decimal operation then runs and its result is turned back into a double.
   */
  private void emit158To168DoubleArithmetic(Emitter emitter, AsmMethod operation) {
    left.emit(emitter);
    TypeConversion.emit(loc, emitter, left.getType(), getType());
    emitter.emit(loc, DecimalMethods.valueOfDouble());

    right.emit(emitter);
    TypeConversion.emit(loc, emitter, right.getType(), getType());
    emitter.emit(loc, DecimalMethods.valueOfDouble());

    emitter.emit(loc, operation);
    emitter.emit(loc, DecimalMethods.doubleValue());
  }

  /**
   * Shared by the integer, long, double and bitwise paths: push both operands unboxed, apply one
   * opcode, then box the result as the node type.
   */
  private void emitArithmetic(Emitter emitter, int jvmOpcode) {
    unboxBothSides(emitter);
    emitter.emit(loc, jvmOpcode);
    emitter.box(getType());
  }

  /**
   * The order of checks decides the outcome: void operands, then any string operand, then a
   * temporal left operand, then numeric promotion.
   */
  private TypeInfo calculateArithmeticType(final ValidationScope scope) {
    TypeInfo leftType = left.getType();
    TypeInfo rightType = right.getType();

    if (leftType.equals(TypeInfos.VOID) || rightType.equals(TypeInfos.VOID)) {
      // The void check applies only from V174 onward. In earlier versions a void operand continues
      // into the checks below.
      if (Version.V174.isLessThanOrEqual(VersionUtil.get(this))) {
        scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.arithmetic.expression"));
        return UnresolvedTypeInfoFactory.get();
      }
    }

    // Any string operand permits only addition, with a STRING result. For example, 1 + 'a' is
    // STRING, while 'a' - 1 is marked invalid and gets the unresolved type.
    if (leftType.equals(TypeInfos.STRING) || rightType.equals(TypeInfos.STRING)) {
      return op.match(
          new BinaryOp.MatchBlockWithDefault<TypeInfo>() {
            public TypeInfo _case(BinaryOp.Addition x) {
              return TypeInfos.STRING;
            }

            protected TypeInfo _default(BinaryOp x) {
              scope.getErrors().markInvalid(
                  BinaryExpression.this,
                  I18nSupport.getLabel("invalid.numeric.arguments.expression"));
              return UnresolvedTypeInfoFactory.get();
            }
          });
    }

    // Only the left operand selects the temporal branch. For example, 3 + aDate skips it and fails
    // the numeric check below instead.
    if (leftType.equals(TypeInfos.DATE)
        || leftType.equals(TypeInfos.DATE_TIME)
        || leftType.equals(TypeInfos.TIME)) {

      // Operators other than addition and subtraction are marked invalid here, but control
      // continues so the right operand is checked and a temporal type is still returned.
      op._switch(
          new BinaryOp.SwitchBlockWithDefault() {
            @Override
            protected void _default(BinaryOp x) {
              scope.getErrors().markInvalid(
                  BinaryExpression.this,
                  I18nSupport.getLabel("invalid.numeric.arguments.expression"));
            }

            @Override
            public void _case(BinaryOp.Addition x) {
            }

            @Override
            public void _case(BinaryOp.Subtraction x) {
            }
          });

      // Each temporal type accepts its own set of right operand types. If the right type is
      // outside that set, the node is marked invalid but still returns the left operand's type.
      switch (leftType.getBasicType()) {
        case TIME:
          if (!right.getType().equals(TypeInfos.INTEGER)
              && !right.getType().equals(TypeInfos.LONG)) {
            scope.getErrors().markInvalid(
                BinaryExpression.this,
                I18nSupport.getLabel("invalid.time.operand.expression"));
          }
          return TypeInfos.TIME;
        case DATE:
          if (!right.getType().equals(TypeInfos.INTEGER)
              && !right.getType().equals(TypeInfos.LONG)) {
            scope.getErrors().markInvalid(
                BinaryExpression.this,
                I18nSupport.getLabel("invalid.date.operand.expression"));
          }
          return TypeInfos.DATE;
        case DATE_TIME:
          if (!right.getType().equals(TypeInfos.INTEGER)
              && !right.getType().equals(TypeInfos.DOUBLE)
              && !right.getType().equals(TypeInfos.DECIMAL)) {
            scope.getErrors().markInvalid(
                BinaryExpression.this,
                I18nSupport.getLabel("invalid.datetime.operand.expression"));
          }
          return TypeInfos.DATE_TIME;
        default:
          throw new UnexpectedCodePathException();
      }
    }

    // Both operands must be numeric. The widest type then wins in the order Decimal, Double, Long,
    // Integer: for example, Integer + Long gives LONG and Long * Double gives DOUBLE.
    if (!leftType.getBasicType().isNumber() || !rightType.getBasicType().isNumber()) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.numeric.arguments.expression"));
      return UnresolvedTypeInfoFactory.get();
    }

    if (leftType.equals(TypeInfos.DECIMAL) || rightType.equals(TypeInfos.DECIMAL)) {
      return TypeInfos.DECIMAL;
    }

    if (leftType.equals(TypeInfos.DOUBLE) || rightType.equals(TypeInfos.DOUBLE)) {
      return TypeInfos.DOUBLE;
    }

    if (leftType.equals(TypeInfos.LONG) || rightType.equals(TypeInfos.LONG)) {
      return TypeInfos.LONG;
    }

    return TypeInfos.INTEGER;
  }

  /**
   * Both operands must be Integer or Long, and the result normally follows the left operand.
   */
  private TypeInfo calculateShiftType(ValidationScope scope) {
    TypeInfo leftType = left.getType();
    TypeInfo rightType = right.getType();

    if (!leftType.getBasicType().isIntegerOrLong()
        || !rightType.getBasicType().isIntegerOrLong()) {
      scope.getErrors().markInvalid(
              this,
              I18nSupport.getLabel(
                  "invalid.shift.operator.arguments",
                  new BinaryOpPrinter().print(op, new PrintContext())));
      return UnresolvedTypeInfoFactory.get();
    }

    // Before V160: [int] << [long] => [long]
    // Otherwise the result has the type of the left operand.
    if (Version.V160.isGreaterThan(VersionUtil.get(this))
        && leftType.getBasicType() == BasicType.INTEGER
        && rightType.getBasicType() == BasicType.LONG) {
      return TypeInfos.LONG;
    }
    // For example, Long >> Integer stays LONG, and from V160 on Integer << Long is INTEGER.
    return leftType;
  }

  /**
   * A pair of Booleans gives BOOLEAN and a pair of Integers gives INTEGER. Any other mix of
   * Integer and Long gives LONG, and everything else, including Boolean with Integer, is marked
   * invalid.
   */
  private TypeInfo calculateBitwiseType(final ValidationScope scope) {
    TypeInfo leftType = left.getType();
    TypeInfo rightType = right.getType();

    if (leftType.equals(TypeInfos.BOOLEAN) && rightType.equals(TypeInfos.BOOLEAN)) {
      return TypeInfos.BOOLEAN;
    }
    if (leftType.equals(TypeInfos.INTEGER) && rightType.equals(TypeInfos.INTEGER)) {
      return TypeInfos.INTEGER;
    }
    if (!leftType.getBasicType().isIntegerOrLong() || !rightType.getBasicType().isIntegerOrLong()) {

      scope.getErrors().markInvalid(
              this,
              I18nSupport.getLabel(
                  "invalid.bitwise.operator.arguments",
                  new BinaryOpPrinter().print(op, new PrintContext())));
      return UnresolvedTypeInfoFactory.get();
    }
    return TypeInfos.LONG;
  }

  /**
   * Walks down the left spine of nested string additions to collect operands in source order. For
   * example, with left = (a + b) + c and right = d, the result is [a, b, c, d]. Right operands are
   * not unfolded, so a + (b + c) yields [a, (b + c)].
   */
  private List<Expression> foldStringExpressions() {
    ImmutableList.Builder<Expression> builder = ImmutableList.builder();

    // If the left operand is not itself a string addition, there is nothing to unfold, so only the
    // two direct operands are returned.
    if (!isStringAppend(left)) {
      builder.add(left);
      builder.add(right);
      return builder.build();
    }

    // The deque acts as a stack. After the first loop, its top is the innermost non-append operand
    // and the nodes beneath it are the enclosing additions, innermost first.
    Deque<Expression> expressions = Queues.newArrayDeque();
    expressions.push(left);
    while (isStringAppend(expressions.peek())) {
      BinaryExpression current = ExpressionUtil.getBinaryExpression(expressions.peek());
      expressions.push(current.left);
    }
    builder.add(expressions.pop());
    // Popping visits the additions from innermost outward. Each one contributes its right operand,
    // which restores left-to-right order.
    while (!expressions.isEmpty()) {
      BinaryExpression current = ExpressionUtil.getBinaryExpression(expressions.pop());
      builder.add(current.right);
    }
    builder.add(right);

    return builder.build();
  }

  /**
   * Evaluates the expression with a visitor whose value starts at false, the last argument. The
   * visitor sets the value to true when visitEnd sees an addition node whose type is STRING.
   */
  private boolean isStringAppend(Expression expression) {
    return ValueScope.evaluate(
        expression,
        new AstVisitor<ValueScope<Boolean>>() {
          public void visitEnd(BinaryExpression node, ValueScope<Boolean> scope) {
            scope.setValue(
                node.getType().equals(TypeInfos.STRING)
                    && node.op.match(
                        new BinaryOp.MatchBlockWithDefault<Boolean>() {
                          public Boolean _case(BinaryOp.Addition x) {
                            return true;
                          }

                          protected Boolean _default(BinaryOp x) {
                            return false;
                          }
                        }));
          }
        },
        false);
  }
}
