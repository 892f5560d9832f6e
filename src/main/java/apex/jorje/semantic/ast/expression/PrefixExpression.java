/*
 * Represents a unary prefix operator applied to one operand: plus, minus, not, bitwise complement,
 * pre-increment, pre-decrement and cast. The constructor always builds a load node for the
 * operand. For increment and decrement it also builds a store node aimed at the same source
 * expression, so the computed value can be written back. validate must run before emit: it
 * validates the load and then the store, takes the operand's type as the result, checks the
 * operator's type rule, and for a cast replaces the type with the target type. emit loads the
 * operand, applies the operator's bytecode and boxes the result again.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

/**
 * TODO: rename to UnaryExpression
 * <p>
 * This is more like "evaluating an expression" than "prefix/unary" operator,
 * but I guess it technically is a prefix.
 */
public class PrefixExpression extends Expression {
    /**
     * Operator variant; both validate and emit dispatch on it.
     */
    private final PrefixOp op;
    private final Loc loc;
    /**
     * Load node for the operand; every operator reads it.
     */
    private final Expression expression;
    /**
     * Write-back target for increment and decrement; Expression.NOOP for every other operator.
     */
    private final Expression store;

    public PrefixExpression(AstNode definingNode, final Expr.PrefixExpr expr) {
        super(definingNode);
        this.op = expr.op;
        this.loc = Location.from(expr);

        // All three branches build the same load node from expr.expr; only the store match below
        // differs by operator.
        this.expression = op.match(new PrefixOp.MatchBlockWithDefault<Expression>() {
            @Override
            public Expression _case(PrefixOp.PrefixInc x) {
                return AstNodeFactory.create(PrefixExpression.this, expr.expr);
            }

            @Override
            public Expression _case(PrefixOp.PrefixDec x) {
                return AstNodeFactory.create(PrefixExpression.this, expr.expr);
            }

            @Override
            protected Expression _default(PrefixOp x) {
                return AstNodeFactory.create(PrefixExpression.this, expr.expr);
            }
        });

        // Only increment and decrement get a real store built from the same source expression; the
        // other operators write nothing back, so they get NOOP.
        this.store = op.match(new PrefixOp.MatchBlockWithDefault<Expression>() {
            @Override
            public Expression _case(PrefixOp.PrefixInc x) {
                return AstNodeFactory.createStore(PrefixExpression.this, expr.expr);
            }

            @Override
            public Expression _case(PrefixOp.PrefixDec x) {
                return AstNodeFactory.createStore(PrefixExpression.this, expr.expr);
            }

            @Override
            protected Expression _default(PrefixOp x) {
                return Expression.NOOP;
            }
        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Only the operand is visited; the store node is not traversed even for increment and
        // decrement.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        // TODO: should probably just refactor the AST to have seperate
        //  node types.
        final boolean isSpecialAssignment = Version.V192.isLessThanOrEqual(VersionUtil.get(this));
        op._switch(new PrefixOp.SwitchBlockWithDefault() {
            @Override
            public void _case(PrefixOp.PrefixInc x) {
                // Mark this expression as special
                expression.getOptions().isSpecialAssignment = isSpecialAssignment;
                store.getOptions().isSpecialAssignment = isSpecialAssignment;
            }

            @Override
            public void _case(PrefixOp.PrefixDec x) {
                // Mark this expression as special
                expression.getOptions().isSpecialAssignment = isSpecialAssignment;
                store.getOptions().isSpecialAssignment = isSpecialAssignment;
            }

            @Override
            protected void _default(PrefixOp x) {
                // Do nothing
            }
        });

        // If the operand is invalid, this node is marked invalid and stops, so the store and the
        // operator checks never see a bad operand type.
        expression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The store is validated after the load; for non-increment operators this is the NOOP
        // node.
        store.validate(symbols, scope);
        if (scope.getErrors().isInvalid(store)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // By default the result type equals the operand type; only the Cast case replaces it.
        setType(expression.getType());
        op._switch(new PrefixOp.SwitchBlockWithDefault() {
            @Override
            public void _case(PrefixOp.Positive x) {
                return;
            }

            @Override
            public void _case(PrefixOp.Negative x) {
                if (!getType().getBasicType().isNumber()) {
                    scope.getErrors().markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.negate.prefix.operand"));
                }
            }

            @Override
            public void _case(PrefixOp.Not x) {
                // Not rejects an operand whose basic type is NULL and any type that cannot be
                // assigned to Boolean; the error text includes the printed operator.
                if (getType().getBasicType() == BasicType.NULL || !Distance.get().canAssign(getDefiningType(), getType(), TypeInfos.BOOLEAN)) {
                    scope.getErrors().markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.boolean.prefix.operand",
                            PrinterUtil.get().getFactory().prefixOpPrinter().print(x, new PrintContext())));
                }
            }

            @Override
            public void _case(PrefixOp.BitwiseComplement x) {
                // Bitwise complement accepts only Integer or Long basic types, matching the two
                // cases in emit.
                if (!getType().getBasicType().isIntegerOrLong()) {
                    scope.getErrors().markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.type.bitwise.negate", getType()));
                }
            }

            @Override
            public void _case(PrefixOp.PrefixInc x) {
                if (!getType().getBasicType().isNumber()) {
                    scope.getErrors().markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.numeric.prefix.increment", getType()));
                }
            }

            @Override
            public void _case(PrefixOp.PrefixDec x) {
                if (!getType().getBasicType().isNumber()) {
                    scope.getErrors().markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.numeric.prefix.decrement", getType()));
                }
            }

            @Override
            public void _case(PrefixOp.Cast x) {
                // The cast target is resolved in the defining type's context; an unresolved or
                // invisible target reports an error and returns, leaving the operand's type as the
                // result.
                TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), x.type);
                if (!type.isResolved()) {
                    scope.getErrors().markInvalid(PrefixExpression.this, getLoc(), UnresolvedErrorCalculator.getErrors(type));
                    return;
                } else if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod())) {
                    scope.getErrors().markInvalid(PrefixExpression.this, I18nSupport.getLabel("type.not.visible", type));
                    return;
                }

                // After the operand's basic type is checked for castability, a missing common type
                // is an error only when neither side is an interface. That branch has no return,
                // so setType below still gives the node the target type.
                if (!expression.getType().getBasicType().canBeCastOrInstanceOf()) {
                    scope.getErrors().markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.cast.type", expression.getType()));
                    return;
                } else if (Distance.get().getCommonType(getDefiningType(), expression.getType(), type) == null && expression.getType().getUnitType() != UnitType.INTERFACE && type.getUnitType() != UnitType.INTERFACE) {
                    scope.getErrors().markInvalid(PrefixExpression.this, I18nSupport.getLabel("incompatible.cast.types", expression.getType(), type));
                }
                setType(type);
            }

            @Override
            protected void _default(PrefixOp x) {
                // Every operator without its own case here must have a numeric operand.
                if (!getType().getBasicType().isNumber()) {
                    scope.getErrors().markInvalid(PrefixExpression.this, I18nSupport.getLabel("invalid.numeric.prefix.operand",
                            PrinterUtil.get().getFactory().prefixOpPrinter().print(x, new PrintContext())));
                }
            }
        });
    }

    @Override
    public void emit(final Emitter emitter) {
        // SwitchBlock has no default, so each operator needs its own case in emit.
        op._switch(new PrefixOp.SwitchBlock() {
            private PrefixOp op;

            @Override
            public void _case(PrefixOp.Positive x) {
                expression.emit(emitter);
            }

            @Override
            public void _case(PrefixOp.Negative x) {
                // The operand is unboxed, negated with the opcode for its basic type (Decimal goes
                // through DecimalMethods.negate) and boxed again; any other basic type throws.
                expression.emit(emitter);

                emitter.unbox(getType());

                switch (getType().getBasicType()) {
                    case DECIMAL:
                        emitter.emit(loc, DecimalMethods.negate());
                        break;
                    case DOUBLE:
                        emitter.emit(loc, Opcodes.DNEG);
                        break;
                    case LONG:
                        emitter.emit(loc, Opcodes.LNEG);
                        break;
                    case INTEGER:
                        emitter.emit(loc, Opcodes.INEG);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }

                emitter.box(getType());
            }

            @Override
            public void _case(PrefixOp.Not x) {
                // The operand is unboxed to an int that is 0 or 1. IFNE jumps when it is true, and
                // that branch pushes false; the fall-through pushes true. For example, true → 1 →
                // jump → false. Both paths box, so a Boolean is on the stack at exit.
                Label trueLabel = new Label();
                Label exit = new Label();

                expression.emit(emitter);
                emitter.unbox(getType());

                emitter.emitJump(loc, Opcodes.IFNE, trueLabel);

                emitter.push(loc, true);
                emitter.box(TypeInfos.BOOLEAN);

                emitter.emitJump(loc, Opcodes.GOTO, exit);

                emitter.emit(trueLabel);
                emitter.push(loc, false);
                emitter.box(TypeInfos.BOOLEAN);

                emitter.emit(exit);
            }

            @Override
            public void _case(PrefixOp.BitwiseComplement x) {
                expression.emit(emitter);
                emitter.unbox(getType());

                switch (getType().getBasicType()) {
                    case LONG:
                        // The complement is computed as XOR with all bits set, -1L for Long and
                        // ICONST_M1 for Integer; for example 5 ^ -1 = -6.
                        emitter.push(loc, -1L);
                        emitter.emit(loc, Opcodes.LXOR);
                        break;
                    case INTEGER:
                        emitter.emit(loc, Opcodes.ICONST_M1);
                        emitter.emit(loc, Opcodes.IXOR);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }

                emitter.box(getType());
            }

            @Override
            public void _case(PrefixOp.PrefixInc x) {
                // The operand is left boxed. The Decimal path stays boxed: it pushes int 1, boxes
                // it to Integer, converts it to Decimal and calls add. Double, Long and Integer
                // are unboxed, have 1 added and are boxed again, so Integer 4 becomes 5.
                expression.emit(emitter);

                switch (getType().getBasicType()) {
                    case DECIMAL: {
                        // We don't have a bcl method to add 1, so just add TypeInfos.INTEGER as a decimal instead
                        emitter.emit(loc, Opcodes.ICONST_1);
                        emitter.box(TypeInfos.INTEGER);
                        TypeConversion.emit(loc, emitter, TypeInfos.INTEGER, getType());
                        emitter.emit(loc, DecimalMethods.add());
                        break;
                    }
                    case DOUBLE: {
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.DCONST_1);
                        emitter.emit(loc, Opcodes.DADD);
                        emitter.box(getType());
                        break;
                    }
                    case LONG: {
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.LCONST_1);
                        emitter.emit(loc, Opcodes.LADD);
                        emitter.box(getType());
                        break;
                    }
                    case INTEGER: {
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.ICONST_1);
                        emitter.emit(loc, Opcodes.IADD);
                        emitter.box(getType());
                        break;
                    }
                    default:
                        throw new UnexpectedCodePathException();
                }

                // store consumes the new value. When an enclosing expression uses the result, DUP
                // keeps a copy, so the value left is the incremented one (prefix semantics). At
                // top level nothing is left on the stack.
                if (!isTopLevel()) {
                    emitter.emit(loc, Opcodes.DUP);
                }
                store.emit(emitter);
            }

            @Override
            public void _case(PrefixOp.PrefixDec x) {
                // Mirrors the increment case with subtract, DSUB, LSUB and ISUB; Integer 4 becomes
                // 3 before the optional DUP and the store.
                expression.emit(emitter);

                switch (getType().getBasicType()) {
                    case DECIMAL: {
                        // We don't have a bcl method to sub 1, so just sub TypeInfos.INTEGER as a decimal instead
                        emitter.emit(loc, Opcodes.ICONST_1);
                        emitter.box(TypeInfos.INTEGER);
                        TypeConversion.emit(loc, emitter, TypeInfos.INTEGER, getType());
                        emitter.emit(loc, DecimalMethods.subtract());
                        break;
                    }
                    case DOUBLE: {
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.DCONST_1);
                        emitter.emit(loc, Opcodes.DSUB);
                        emitter.box(getType());
                        break;
                    }
                    case LONG: {
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.LCONST_1);
                        emitter.emit(loc, Opcodes.LSUB);
                        emitter.box(getType());
                        break;
                    }
                    case INTEGER: {
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.ICONST_1);
                        emitter.emit(loc, Opcodes.ISUB);
                        emitter.box(getType());
                        break;
                    }
                    default:
                        throw new UnexpectedCodePathException();
                }

                if (!isTopLevel()) {
                    emitter.emit(loc, Opcodes.DUP);
                }
                store.emit(emitter);
            }

            @Override
            public void _case(PrefixOp.Cast x) {
                // Converts or check-casts from the operand's type to the target type that validate
                // set as this node's type.
                expression.emit(emitter);
                TypeConversion.emitOrCheckCast(loc, emitter, expression.getType(), getType());
            }
        });
    }

    @Override
    public Loc getLoc() {
        // Span of the whole prefix expression, taken from the source node in the constructor.
        return loc;
    }

    public PrefixOp getOp() {
        return op;
    }
}
