/*
 * Checks and compiles an upsert of one SObject or of a list of SObjects, optionally matched on a
 * named field. validate first checks the records expression. It then unwraps a list type to its
 * element type, requires that type to be an SObject, and requires upsert to be allowed statically
 * for it. Only when every check passes does it store the result in entityType. emit reads
 * entityType, so it depends on a validate that left this node valid; on any failed check the field
 * stays null. emit evaluates the records, pushes the entity name, match field and namespace,
 * records a DML profiling entry, calls the list or single upsert method and drops its result.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.soql.FieldIdentifier;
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

import java.util.Optional;

import shaded.org.objectweb.asm.Opcodes;

/**
 * An upsert of one SObject or of a list of SObjects, optionally matched on an external id field.
 */
public class DmlUpsertStatement extends Statement {
    /**
     * The one operation this node checks against, names in its error message and passes to
     * profiling.
     */
    private static final DmlOperation OP = DmlOperation.UPSERT;
    private final Loc loc;
    private final Expression expression;
    /**
     * Empty when no match field is written; emit then pushes a null field name.
     */
    private final Optional<FieldIdentifier> fieldIdentifier;

    /**
     * The SObject type of the record, or of the list's elements, set by validate.
     */
    private TypeInfo entityType;

    public DmlUpsertStatement(AstNode definingNode, Stmnt.DmlUpsertStmnt stmnt) {
        super(definingNode);

        this.loc = stmnt.loc;
        // The records expression is built as this node's only child, and traverse, validate and
        // emit all reach it through this field.
        this.expression = AstNodeFactory.create(this, stmnt.expr);
        this.fieldIdentifier = stmnt.id;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Answering false skips the records expression, but visitEnd still runs.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // The expression's type is not read once the expression is invalid; this node is marked
        // invalid with no message of its own.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        TypeInfo typeToCheck = expression.getType();
        // For a list whose elements are some SObject type T, T is checked from here on; a single
        // SObject type is checked as it is.
        if (SObjectTypeInfoUtil.isSObjectList(typeToCheck)) {
            typeToCheck = CollectionTypeInfoUtil.getElementType(typeToCheck);
        }

        // The message names the expression's full type, for example the list type, not the
        // unwrapped element type.
        if (typeToCheck.getBasicType() != BasicType.SOBJECT) {
            scope.getErrors()
                    .markInvalid(this,
                            I18nSupport.getLabel("invalid.dml.type", expression.getType()));
            return;
        }

        // The static check takes the type that defines this statement as well as the entity type,
        // so the same entity can pass in one defining type and fail in another.
        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(getDefiningType(), OP, typeToCheck)) {
            scope.getErrors()
                    .markInvalid(this,
                            I18nSupport.getLabel(
                                    "dml.operation.not.allowed",
                                    OP.name(),
                                    expression.getType()));
            return;
        }

        // Reached only after all three checks passed; emit relies on this value.
        entityType = typeToCheck;
    }

    @Override
    public void emit(Emitter emitter) {
        // Marks the location executed with zeroStatements true and trackCodeCoverage false, before
        // any record code runs.
        emitter.emitStatementExecuted(loc, true, false);
        // The records value is pushed first and sits below the three values pushed next.
        expression.emit(emitter);

        // The match field is passed as entity name, field name and field namespace; without a
        // field the record's id is used, so the field name is null.
        emitter.push(loc, entityType.getApexName());
        emitter.push(loc, fieldIdentifier.map(value -> value.field.value).orElse(null));
        // Passed as null when the entity type has no namespace, otherwise as its string form.
        emitter.push(loc, entityType.getNamespace() == null ? null : entityType.getNamespace().toString());

        // The profiling name comes from the operation given the expression's full type, so a list
        // and a single record can give different names.
        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));

        // Chosen by the expression's type rather than entityType: a list goes to dmlUpsertList,
        // anything else to dmlUpsert.
        emitter.emit(loc, CollectionTypeInfoUtil.isList(expression.getType())
                ? DatabaseMethods.dmlUpsertList()
                : DatabaseMethods.dmlUpsert());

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

    public Optional<FieldIdentifier> getFieldIdentifier() {
        return fieldIdentifier;
    }
}
