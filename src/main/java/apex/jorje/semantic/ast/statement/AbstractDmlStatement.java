/*
 * Shared base of the DML statements that take a single operand. It validates that the operand is
 * an SObject or a list of SObjects and that the operation is allowed on that type. It also emits
 * the bytecode that evaluates the operand and calls the matching database method. Subclasses
 * supply only the operation and their own traversal.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import shaded.org.objectweb.asm.Opcodes;

/**
 * A DML operation on one SObject or on a list of SObjects, given by one expression.
 */
abstract class AbstractDmlStatement extends Statement {
    private final DmlOperation op;
    private final Loc loc;
    private final Expression expression;

    AbstractDmlStatement(AstNode definingNode, DmlOperation op, Loc loc, Expr expr) {
        super(definingNode);

        this.op = op;
        this.loc = loc;
        // The operand becomes a child node with this statement as its parent.
        this.expression = AstNodeFactory.create(this, expr);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // If the operand already failed, this node is marked without a message of its own and the
        // type checks are skipped.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        TypeInfo typeToCheck = expression.getType();
        // A list is unwrapped to its element type, so List<Account> is checked as Account. The
        // error messages still show the type as written.
        if (SObjectTypeInfoUtil.isSObjectList(typeToCheck)) {
            typeToCheck = CollectionTypeInfoUtil.getElementType(typeToCheck);
        }

        if (typeToCheck.getBasicType() != BasicType.SOBJECT) {
            scope.getErrors()
                    .markInvalid(this,
                            I18nSupport.getLabel("invalid.dml.type", expression.getType()));
            return;
        }

        // The permission check sees the element type, so a single record and a list of the same
        // SObject type get the same answer.
        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(
                getDefiningType(),
                op,
                typeToCheck)) {
            scope.getErrors()
                    .markInvalid(this,
                            I18nSupport.getLabel(
                                    "dml.operation.not.allowed",
                                    op.name(),
                                    expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The order here matters: the statement marker comes first, then the operand's value on
        // the stack, then the profiling entry, and last the call that consumes the operand.
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);

        ProfilingType.DML.emit(emitter, loc, op.getName(expression.getType()));

        // A list-typed operand takes the list overload of the database method; anything else takes
        // the single-record overload.
        emitter.emit(loc, CollectionTypeInfoUtil.isList(expression.getType())
                ? DatabaseMethods.dmlList(op)
                : DatabaseMethods.dml(op));

        // 87 = POP: discard the DML call's result
        emitter.emit(loc, Opcodes.POP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Expression getExpression() {
        return expression;
    }
}
