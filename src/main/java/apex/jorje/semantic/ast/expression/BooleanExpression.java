/*
 * Models a binary Boolean node: either a comparison of two operands or a short-circuit and/or.
 * validate handles both operands first. For and/or it requires both sides to be Boolean; for a
 * comparison it finds a common type and chooses comparisonType. emit reads comparisonType, so it
 * relies on validate having succeeded. And/or jump on each unboxed operand, while comparisons go
 * through emitComparison, which jumps to the lazily made false label; emitResult then pushes a
 * boxed true or false.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

/**
 * A comparison (==, <, ...) or a short-circuit and/or. Either form yields a Boolean.
 */
public class BooleanExpression extends Expression {
    private final Loc loc;
    private final Expression left;
    private final BooleanOp op;
    private final Expression right;
    /**
     * Derived once from op in the constructor; it picks both the validation rules and the emit
     * path.
     */
    private final BooleanExpressionType booleanExpressionType;

    /**
     * The type both operands are converted to before a comparison, set by validate.
     */
    private TypeInfo comparisonType;
    /**
     * Made lazily by getFalseLabel, so emitComparison and whoever places the label share one
     * object until resetLabels clears it.
     */
    private Label falseLabel;

    public BooleanExpression(AstNode definingNode, Expr.BooleanExpr expr) {
        super(definingNode);
        this.loc = Location.from(expr);
        this.left = AstNodeFactory.create(this, expr.left);
        this.op = expr.op;
        this.right = AstNodeFactory.create(this, expr.right);
        // And and Or get their own kinds; every other operator falls into the default case and
        // becomes COMPARISON.
        this.booleanExpressionType = op.match(new BooleanOp.MatchBlockWithDefault<BooleanExpressionType>() {
            @Override
            public BooleanExpressionType _case(BooleanOp.And x) {
                return BooleanExpressionType.AND;
            }

            @Override
            public BooleanExpressionType _case(BooleanOp.Or x) {
                return BooleanExpressionType.OR;
            }

            @Override
            protected BooleanExpressionType _default(BooleanOp x) {
                return BooleanExpressionType.COMPARISON;
            }
        });
        // Every emit path ends with a boxed true or false on the stack, so the value is never
        // null.
        setNotNullable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited left then right only when visit answers true; visitEnd runs either
        // way.
        if (visitor.visit(this, scope)) {
            left.traverse(visitor, scope);
            right.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Both sides are validated before any check, so errors inside the right operand are still
        // reported when the left one is invalid.
        left.validate(symbols, scope);
        right.validate(symbols, scope);

        // An invalid operand makes this node invalid with no message of its own, and no type is
        // set.
        if (scope.getErrors().isInvalid(left, right)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // And/or need no common type: each side on its own must be equivalent to Boolean,
        // otherwise invalid.logical.type names both types.
        if (booleanExpressionType != BooleanExpressionType.COMPARISON) {
            if (!TypeInfoEquivalence.isEquivalent(left.getType(), TypeInfos.BOOLEAN)
                    || !TypeInfoEquivalence.isEquivalent(right.getType(), TypeInfos.BOOLEAN)) {
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("invalid.logical.type", left.getType(), right.getType()));
                return;
            }
            setType(TypeInfos.BOOLEAN);
            return;
        }

        // A null common type means no type fits both operands, which is reported with both types.
        TypeInfo commonType = Distance.get().getCommonType(getDefiningType(), left.getType(), right.getType());
        if (commonType == null) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.comparison.types", left.getType(), right.getType()));
            return;
        }

        // For == and != with a null literal or a nullable side, comparing as Object keeps the
        // comparison from unboxing a null.
        if (BooleanOps.get().isEquality(op)) {
            // A null operand, or one that may be null, is compared as an object, so no unboxing
            // can fail.
            comparisonType = isNull(left) || isNull(right) || left.isNullable() || right.isNullable()
                    ? TypeInfos.OBJECT
                    : commonType;
        } else if (isIdentity(op)) {
            // === and !== compare references, so the operands stay Object whatever commonType is.
            comparisonType = TypeInfos.OBJECT;
        } else {
            // Ordering operators reject a null literal and any common type outside isOrdered; for
            // example, two Boolean operands with < are reported as invalid.inequality.type.
            if (isNull(left) || isNull(right) || !isOrdered(commonType)) {
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("invalid.inequality.type", left.getType(), right.getType()));
                return;
            }
            comparisonType = commonType;
        }

        // Reached only after comparisonType is set, which emitComparison needs.
        setType(TypeInfos.BOOLEAN);
    }

    private static boolean isNull(Expression expression) {
        // A null literal carries the internal NULL type.
        return TypeInfoEquivalence.isEquivalent(expression.getType(), InternalTypeInfos.NULL);
    }

    private static boolean isIdentity(BooleanOp op) {
        // Only the two triple-equals forms answer true.
        return op.match(new BooleanOp.MatchBlockWithDefault<Boolean>() {
            @Override
            public Boolean _case(BooleanOp.TripleEqual x) {
                return true;
            }

            @Override
            public Boolean _case(BooleanOp.NotTripleEqual x) {
                return true;
            }

            @Override
            protected Boolean _default(BooleanOp x) {
                return false;
            }
        });
    }

    /**
     * The types that <, <=, > and >= accept.
     */
    private static boolean isOrdered(TypeInfo type) {
        // Any basic type not listed, such as BOOLEAN or SOBJECT, answers false.
        switch (type.getBasicType()) {
            case INTEGER:
            case LONG:
            case DOUBLE:
            case DECIMAL:
            case STRING:
            case ID:
            case DATE:
            case DATE_TIME:
            case TIME:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // One end label is shared by all three forms and placed after both result pushes.
        Label end = new Label();
        switch (booleanExpressionType) {
            case AND: {
                Label isFalse = new Label();
                // IFEQ jumps when the unboxed operand is 0. A false left operand skips the right
                // one entirely, and falling through both means both were true.
                emitOperand(emitter, left, Opcodes.IFEQ, isFalse);
                emitOperand(emitter, right, Opcodes.IFEQ, isFalse);
                emitResult(emitter, true, end, isFalse);
                break;
            }
            case OR: {
                Label isTrue = new Label();
                // IFNE jumps as soon as an operand is true; the code falls through only when both
                // are false, so the fall-through value is false.
                emitOperand(emitter, left, Opcodes.IFNE, isTrue);
                emitOperand(emitter, right, Opcodes.IFNE, isTrue);
                emitResult(emitter, false, end, isTrue);
                break;
            }
            default:
                // A failed comparison jumps to the false label. Falling through pushes true, and
                // the code at the false label pushes false.
                emitComparison(emitter);
                emitResult(emitter, true, end, getFalseLabel());
                // Clears the label so a later emit of this node places a new Label instead of one
                // already placed.
                resetLabels();
                break;
        }
        // Both paths meet here with exactly one boxed Boolean on the stack.
        emitter.emit(end);
    }

    /**
     * Evaluates a Boolean operand and jumps to the label when the jump opcode's test holds.
     */
    private void emitOperand(Emitter emitter, Expression operand, int jumpOpcode, Label label) {
        // The operand leaves a boxed Boolean; unboxing gives the int 0 or 1 that the jump opcode
        // tests.
        operand.emit(emitter);
        emitter.unbox(TypeInfos.BOOLEAN);
        emitter.emitJump(loc, jumpOpcode, label);
    }

    /**
     * Pushes the boxed fall-through value, then at the branch label the opposite value.
     */
    private void emitResult(Emitter emitter, boolean fallThroughValue, Label end, Label branch) {
        // Take AND as an example: push true, box, jump to end; then at isFalse push false and box.
        // Either path leaves one value.
        emitter.push(loc, fallThroughValue);
        emitter.box(TypeInfos.BOOLEAN);
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(branch);
        emitter.push(loc, !fallThroughValue);
        emitter.box(TypeInfos.BOOLEAN);
    }

    /**
     * Emits both operands and a jump to {@link #getFalseLabel()} taken when the comparison does
     * not hold; no value is left on the stack.
     */
    public void emitComparison(Emitter emitter) {
        // ComparisonFactory picks the comparison for the pair of type and operator; comparisonType
        // comes from validate.
        Comparison comparison = ComparisonFactory.get(comparisonType, op);

        // Each operand is converted to comparisonType and then unboxed by the comparison, so both
        // stack values have the same shape.
        left.emit(emitter);
        TypeConversion.emit(loc, emitter, left.getType(), comparisonType);
        comparison.emitUnbox(emitter, comparisonType);

        right.emit(emitter);
        TypeConversion.emit(loc, emitter, right.getType(), comparisonType);
        comparison.emitUnbox(emitter, comparisonType);

        // Consumes both values and jumps on failure; nothing stays on the stack.
        comparison.emitComparison(loc, emitter, getFalseLabel());
    }

    public Label getFalseLabel() {
        // The same Label is returned until resetLabels, so callers that place it see the target
        // that emitComparison jumped to.
        if (falseLabel == null) {
            falseLabel = new Label();
        }
        return falseLabel;
    }

    /**
     * Drops the false label, so the next emit uses a fresh one.
     */
    public void resetLabels() {
        // Public, so code that calls emitComparison directly can clear the label after placing it.
        falseLabel = null;
    }

    public BooleanExpressionType getBooleanExpressionType() {
        return booleanExpressionType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
