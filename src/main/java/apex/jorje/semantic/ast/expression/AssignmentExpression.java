/*
 * Models plain and compound assignments. The constructor builds a store node for the left side and
 * a value node for the right. For op= the value becomes a BinaryExpression over a fresh load of
 * the left side, and both that load and the store are marked isSpecialAssignment so the store can
 * reuse the operands the load leaves. Validation gives the node the left side's type; emit pushes
 * the value, converts it, optionally keeps a copy, then runs the store.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AssignmentOp;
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
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import shaded.org.objectweb.asm.Opcodes;

/**
 * Any AssignmentExpression of the form [LHS = RHS] or [LHS op= RHS].
 *
 *
 */
public class AssignmentExpression extends Expression {

	private final Expression left;
	private final Expression right;

	private final Loc loc;

	public AssignmentExpression(AstNode definingNode, Expr.AssignmentExpr expr) {
		super(definingNode);
		this.left = createStore(this, expr);
		this.right = createAssignment(this, expr);
		this.loc = Location.from(expr);
	}

	// Creates the store for the left-hand side; compound assignments mark it
	// as a special assignment.
	private static Expression createStore(final AssignmentExpression definingNode, final Expr.AssignmentExpr expr) {

		Expression left = AstNodeFactory.createStore(definingNode, expr.left);

		// A null op leaves the store unmarked, and createAssignment then returns
		// Expression.INVALID as the value.
		if (expr.op != null)
			expr.op._switch(new AssignmentOp.SwitchBlock() {
				@Override
				public void _case(AssignmentOp.Equals op) {
				}

				@Override
				public void _case(AssignmentOp.OpEquals op) {
					left.getOptions().isSpecialAssignment = true;
				}

			});

		return left;
	}

	private static Expression createAssignment(final AssignmentExpression definingNode, final Expr.AssignmentExpr expr) {
		return expr.op == null ? Expression.INVALID
				: expr.op.match(new AssignmentOp.MatchBlock<Expression>() {
					@Override
					public Expression _case(AssignmentOp.Equals op) {
						return AstNodeFactory.create(definingNode, expr.right);
					}

					@Override
					public Expression _case(AssignmentOp.OpEquals op) {
						Expression left = AstNodeFactory.create(definingNode, expr.left);
						left.getOptions().isSpecialAssignment = true;
						// For x += 1 this yields the value x + 1, where the load of x is a
						// separate node from the store built by createStore.
						return new BinaryExpression(definingNode, Location.from(expr.left), left, op.op,
								AstNodeFactory.create(definingNode, expr.right));
					}
				});
	}

	private TypeConversion.Conversion convert(Emitter emitter) {
		// A store into a list element of SObject type always casts and skips
		// TypeConversion.emit, so no conversion code is emitted for it.
		if (ExpressionUtil.isArrayStoreExpression(left) && left.getType().getBasicType() == BasicType.SOBJECT) {
			return TypeConversion.Conversion.CAST;
		}
		// Converts from the right side's type to this node's type, which validate set to the left
		// side's type.
		return TypeConversion.emit(loc, emitter, right.getType(), getType());
	}

	@Override
	public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
		if (visitor.visit(this, scope)) {
			left.traverse(visitor, scope);
			right.traverse(visitor, scope);
		}
		visitor.visitEnd(this, scope);
	}

	@Override
	public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The right side is validated before the left; if either fails, this node is marked
        // invalid with no message of its own.
        right.validate(symbols, scope);
        left.validate(symbols, scope);

        if (scope.getErrors().isInvalid(right, left)) {
            scope.getErrors().markInvalid(this);
        } else if (Distance.get().canAssign(getDefiningType(), right.getType(), left.getType())) {
            setType(left.getType());
        } else {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.assignment", right.getType(), left.getType()));
		}
	}

	@Override
	public void emit(Emitter emitter) {
		// Assignment expressions 's = x' start with emitting x
		right.emit(emitter);

		// The CHECKCAST is emitted only when the chosen conversion asks for one.
		if (convert(emitter).emitCheckCast()) {
			emitter.emitType(loc, Opcodes.CHECKCAST, TypeConversion.checkCastType(getType()));
		}

		// When isTopLevel() is false, the assigned value is duplicated: one copy is consumed by
		// the store and the other stays on the stack as this expression's result.
		if (!isTopLevel()) {
			emitter.emit(loc, Opcodes.DUP);
		}
		// Then emit the store which stores x into the left-hand side.
		left.emit(emitter);
	}

	@Override
	public Loc getLoc() {
		return loc;
	}
}
