/*
 * Implements `x++` and `x--` on numeric operands. One node built from the source expression reads
 * the operand, and a second node built from the same source writes the result back. `validate`
 * sets the special-assignment option on both nodes from the code version, validates both, and
 * takes the operand's type, which must be numeric. `emit` loads the operand and, when the result
 * is used, keeps a copy of the old value. It then adds or subtracts 1 in the operand's own numeric
 * representation and hands the new value to the store node.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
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
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import shaded.org.objectweb.asm.Opcodes;

public class PostfixExpression extends Expression {

    private final PostfixOp op;
    private final Loc loc;
    private final Expression expression;
    /**
     * A separate store node for the same source expression, used only to write the updated value
     * back; it is validated but not traversed.
     */
    private final Expression store;

    public PostfixExpression(AstNode definingNode, Expr.PostfixExpr expr) {
        super(definingNode);
        this.op = expr.op;
        this.loc = Location.from(expr);
        this.expression = AstNodeFactory.create(this, expr.expr);
        this.store = AstNodeFactory.createStore(this, expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        {
            // The flag is true when the code's version is V192 or later, and both nodes receive
            // the same value before either is validated.
            final boolean isSpecialAssignment = Version.V192.isLessThanOrEqual(VersionUtil.get(this));
            expression.getOptions().isSpecialAssignment = isSpecialAssignment;
            store.getOptions().isSpecialAssignment = isSpecialAssignment;
        }

        expression.validate(symbols, scope);
        // The read node is validated before the store node, and either failure stops validation
        // here.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        store.validate(symbols, scope);
        if (scope.getErrors().isInvalid(store)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The result type is the operand's type, and it is set even when the non-numeric check
        // below reports an error.
        setType(expression.getType());
        if (!getType().getBasicType().isNumber()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.numeric.postfix.operand", getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);

        op._switch(new PostfixOp.SwitchBlock() {
            @Override
            public void _case(PostfixOp.PostfixInc i) {
                // `Decimal` is handled through method calls: a boxed `Integer` 1 is converted to
                // the operand type and passed to `DecimalMethods.add`. `Double`, `Long` and
                // `Integer` instead unbox, apply the primitive add with the matching constant 1,
                // and re-box. Any other basic type throws.
                switch (getType().getBasicType()) {
                case DECIMAL:
                    // Worked case for an `Integer` with value 5 in a used position: after this
                    // step there are two copies of 5, and the top one becomes 6 below while the
                    // lower 5 stays as the expression's result.
                    swap(loc, emitter);
                    emitter.emit(loc, Opcodes.ICONST_1);
                    emitter.box(TypeInfos.INTEGER);
                    TypeConversion.emit(loc, emitter, TypeInfos.INTEGER, getType());
                    emitter.emit(loc, DecimalMethods.add());
                    break;
                case DOUBLE:
                    swap(loc, emitter);
                    emitter.unbox(getType());
                    emitter.emit(loc, Opcodes.DCONST_1);
                    emitter.emit(loc, Opcodes.DADD);
                    emitter.box(getType());
                    break;
                case LONG:
                    swap(loc, emitter);
                    emitter.unbox(getType());
                    emitter.emit(loc, Opcodes.LCONST_1);
                    emitter.emit(loc, Opcodes.LADD);
                    emitter.box(getType());
                    break;
                case INTEGER:
                    swap(loc, emitter);
                    emitter.unbox(getType());
                    emitter.emit(loc, Opcodes.ICONST_1);
                    emitter.emit(loc, Opcodes.IADD);
                    emitter.box(getType());
                    break;
                default:
                    throw new UnexpectedCodePathException();
                }
            }

            @Override
            public void _case(PostfixOp.PostfixDec i) {
                // Mirrors the increment branch, using `DecimalMethods.subtract`, `DSUB`, `LSUB`
                // and `ISUB` for the four supported types.
                switch (getType().getBasicType()) {
                    case DECIMAL:
                        swap(loc, emitter);
                        emitter.emit(loc, Opcodes.ICONST_1);
                        emitter.box(TypeInfos.INTEGER);
                        TypeConversion.emit(loc, emitter, TypeInfos.INTEGER, getType());
                        emitter.emit(loc, DecimalMethods.subtract());
                        break;
                    case DOUBLE:
                        swap(loc, emitter);
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.DCONST_1);
                        emitter.emit(loc, Opcodes.DSUB);
                        emitter.box(getType());
                        break;
                    case LONG:
                        swap(loc, emitter);
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.LCONST_1);
                        emitter.emit(loc, Opcodes.LSUB);
                        emitter.box(getType());
                        break;
                    case INTEGER:
                        swap(loc, emitter);
                        emitter.unbox(getType());
                        emitter.emit(loc, Opcodes.ICONST_1);
                        emitter.emit(loc, Opcodes.ISUB);
                        emitter.box(getType());
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
            }
        });

        // write the updated value back to the operand
        store.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Exposes whether this node increments or decrements.
     */
    public PostfixOp getOp() {
        return op;
    }

    // when the result is used, keep a copy of the original value on the stack
    private void swap(Loc loc, Emitter em) {
        // When the expression is a standalone statement, its value is unused, so no copy of the
        // old value is kept.
        if (!isTopLevel()) {
            em.emit(loc, Opcodes.DUP);
            em.emit(loc, Opcodes.SWAP);
        }
    }

}
