/*
 * Writes one list element, as in list[0] = 1. Validation mirrors the load: both children are
 * checked, the list's element type becomes this node's type, and the index must be Integer. Emit
 * runs with the assigned value already on the stack and rearranges it so the list set call
 * receives the list, index and value in that order.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import shaded.org.objectweb.asm.Opcodes;

/**
 * An array expression of the form: 'list[0] = 1;'
 * 
 *
 */
public class ArrayStoreExpression extends Expression {

	private final Loc loc;

	private final Expression expression;
	private final Expression index;

	public ArrayStoreExpression(AstNode definingNode, Expr.ArrayExpr expr) {
		super(definingNode);
		this.loc = expr.loc;
		this.expression = AstNodeFactory.create(this, expr.expr);
		this.index = AstNodeFactory.create(this, expr.index);
	}

	@Override
	public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
		if (visitor.visit(this, scope)) {
			expression.traverse(visitor, scope);
			index.traverse(visitor, scope);
		}
		visitor.visitEnd(this, scope);
	}

	@Override
	public void validate(SymbolResolver symbols, ValidationScope scope) {

        expression.validate(symbols, scope);
        index.validate(symbols, scope);

        // An invalid child stops validation here, so no type error is reported against an unusable
        // type.
        if (scope.getErrors().isInvalid(expression, index)) {
            scope.getErrors().markInvalid(this);
            return;
        }

		if (!CollectionTypeInfoUtil.isList(expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.list.type", expression.getType()));
		} else {
            // The cast happens only in this branch, after isList has accepted the type.
            setType(CollectionTypeInfoUtil.getElementType((GenericTypeInfo) expression.getType()));
		}

        if (!index.getType().equals(TypeInfos.INTEGER)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.list.index.type", TypeInfos.INTEGER, index.getType()));
		}

	}

	@Override
	public void emit(Emitter emitter) {

		// Both branches end with (list, index, value) for the set call. In a compound assignment
		// the load left (list, index) under the value, so the two swaps cancel. Otherwise the
		// stack goes from (value) to (value, list), then (list, value), then (list, value, index),
		// and the final swap gives (list, index, value).
		if (getOptions().isSpecialAssignment) {
			// The list and index are already on the stack below the value.
			emitter.emit(loc, Opcodes.SWAP);
		} else {
			// Arrange the stack as (list, value, index) before the final swap.
			expression.emit(emitter);
			emitter.emit(Loc._SyntheticLoc(), Opcodes.SWAP);
			index.emit(emitter);
		}
		emitter.emit(Loc._SyntheticLoc(), Opcodes.SWAP);
		emitter.emit(loc, ListMethods.setBytecode());
	}

	@Override
	public Loc getLoc() {
		return loc;
	}
}
