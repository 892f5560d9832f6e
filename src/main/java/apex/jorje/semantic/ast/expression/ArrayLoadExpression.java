/*
 * Reads one list element, as in list[1]. Validation checks both child nodes, then gives this node
 * the list's element type. Emit pushes the list and index, throws on a null index, calls the list
 * get and converts the result to that type. When marked isSpecialAssignment, it also leaves a copy
 * of the list and index for a following store.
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
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

/**
 * An array expression of the form: 'a = list[1]'
 * 
 *
 */
public class ArrayLoadExpression extends Expression {

	private final Loc loc;

	private final Expression expression;
	private final Expression index;

	public ArrayLoadExpression(AstNode definingNode, Expr.ArrayExpr expr) {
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

        // If either child has already failed, this node is marked invalid with no message of its
        // own, and the type checks below are skipped because they would read unusable types.
        if (scope.getErrors().isInvalid(expression, index)) {
            scope.getErrors().markInvalid(this);
            return;
        }

		if (!CollectionTypeInfoUtil.isList(expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.list.type", expression.getType()));
		} else {
            // For example, a List<String> operand gives this node the type String; the list error
            // and the index error below can both be recorded for one node.
            setType(CollectionTypeInfoUtil.getElementType(expression.getType()));
		}

        if (!index.getType().equals(TypeInfos.INTEGER)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.list.index.type", TypeInfos.INTEGER, index.getType()));
		}
	}

	@Override
	public void emit(Emitter emitter) {
		expression.emit(emitter);
		index.emit(emitter);

		// The stack here is (list, index); DUP2 makes it (list, index, list, index), so the store
		// of a compound assignment such as list[i] += 1 finds its operands still in place.
		if (getOptions().isSpecialAssignment) {
			// If this is a special assignment, duplicate the list and index
			// so the following store can reuse them.
			emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP2);
		}

		// if (index == null) {throw} else {load the value}
		emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
		Label nonNull = new Label();
		// DUP copied the index and IFNONNULL consumes that copy, so the original index stays below
		// for the get call whichever branch runs.
		emitter.emitJump(loc, Opcodes.IFNONNULL, nonNull);
		emitter.emit(loc, SystemMethods.throwListIndexNull());
		emitter.emit(nonNull);

		emitter.emit(loc, ListMethods.getBytecode());
		emitter.push(Loc._SyntheticLoc(), getType().getBytecodeName());
		emitter.emit(Loc._SyntheticLoc(), SystemMethods.convert());
	}

	@Override
	public Loc getLoc() {
		return loc;
	}
}
