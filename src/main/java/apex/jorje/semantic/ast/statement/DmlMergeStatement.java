/*
 * Validates and emits a merge statement, which has two operands: a master record and the record or
 * list of records merged into it. Unlike the other DML statements, it keeps both expressions,
 * checks each one for SObject type, and calls the merge-specific database methods.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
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
 * A merge of one SObject, or of a list of SObjects, into a master SObject.
 */
public class DmlMergeStatement extends Statement {
    /**
     * Merge always uses this one operation, both for the permission check and for the profiling
     * name.
     */
    private static final DmlOperation OP = DmlOperation.MERGE;
    private final Loc loc;
    private final Expression expression;
    private final Expression mergeExpression;

    public DmlMergeStatement(AstNode definingNode, Stmnt.DmlMergeStmnt stmnt) {
        super(definingNode);

        this.loc = stmnt.loc;
        this.expression = AstNodeFactory.create(this, stmnt.expr1);
        // Both operands become children of this statement: the first is the master and the second
        // is the merged part.
        this.mergeExpression = AstNodeFactory.create(this, stmnt.expr2);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // The master is visited before the merged part.
            expression.traverse(visitor, scope);
            mergeExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Both operands are validated before either one is inspected, so errors inside each are
        // reported even when the other one fails.
        expression.validate(symbols, scope);
        mergeExpression.validate(symbols, scope);

        // If either operand failed, this node is marked invalid without a message of its own.
        if (scope.getErrors().isInvalid(expression, mergeExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The master must be a single record, the merged part a record or a list of records.
        TypeInfo masterType = expression.getType();
        TypeInfo mergeType = mergeExpression.getType();
        // Only the merged part is unwrapped, so a merged List<Account> is checked as Account. A
        // list given as the master fails the SObject test below.
        if (SObjectTypeInfoUtil.isSObjectList(mergeType)) {
            mergeType = CollectionTypeInfoUtil.getElementType(mergeType);
        }

        if (masterType.getBasicType() != BasicType.SOBJECT) {
            scope.getErrors()
                    .markInvalid(this, I18nSupport.getLabel("invalid.dml.type", expression.getType()));
            return;
        }

        if (mergeType.getBasicType() != BasicType.SOBJECT) {
            scope.getErrors()
                    .markInvalid(this, I18nSupport.getLabel("invalid.dml.type", mergeExpression.getType()));
            return;
        }

        // Permission is checked against the master's type alone, and the merged type is not
        // compared with it.
        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(getDefiningType(), OP, masterType)) {
            scope.getErrors()
                    .markInvalid(this,
                            I18nSupport.getLabel(
                                    "dml.operation.not.allowed",
                                    OP.name(),
                                    expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, true, false);
        expression.emit(emitter);
        // The master is pushed first and the merged part second, which leaves the merged value on
        // top of the stack.
        mergeExpression.emit(emitter);

        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));

        // The overload depends only on whether the merged part is a list. The master is always
        // passed as a single record.
        emitter.emit(loc, CollectionTypeInfoUtil.isList(mergeExpression.getType())
                ? DatabaseMethods.dmlMergeList()
                : DatabaseMethods.dmlMerge());

        // 87 = POP: discard the DML call's result
        emitter.emit(loc, Opcodes.POP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Only the master is exposed here; there is no getter for the merged expression.
     */
    public Expression getExpression() {
        return expression;
    }
}
