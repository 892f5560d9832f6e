/*
 * Compiles a run-as block, which runs its statement under a setting given by exactly one parameter
 * of one of three accepted types. validate checks the parameter and records its type in paramType.
 * emit relies on that type to choose the setup and cleanup system calls. The setup result is
 * stored in a new local, and cleanup runs as finally code around the statement.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import java.util.List;

import shaded.org.objectweb.asm.Opcodes;

public class RunAsBlockStatement extends Statement {
    private final List<Expression> parameters;
    private final Statement statement;
    private final Loc loc;
    /**
     * Set only when validate gets exactly one valid parameter; emit needs it and otherwise reaches
     * the exception branch.
     */
    private TypeInfo paramType;

    public RunAsBlockStatement(AstNode definingNode, Stmnt.RunAsBlock x) {
        super(definingNode);
        loc = x.loc;
        parameters = AstNodeFactory.createExpressions(this, x.inputParameters);
        statement = AstNodeFactory.create(this, x.stmnt);
        setReturnable(statement);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
            statement.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Expression parameter : parameters) {
            parameter.validate(symbols, scope);
        }
        statement.validate(symbols, scope);

        // Checked after the children are validated, and it returns early so paramType stays unset.
        // Zero or two parameters both give "invalid.runas".
        if (parameters.size() != 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.runas"));
            return;
        }

        if (scope.getErrors().isInvalid(parameters, statement)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Safe to index here, since the size was just checked to be exactly one.
        paramType = parameters.get(0).getType();

        // Only these three types are accepted; any other type is rejected with the same
        // "invalid.runas" label.
        if (!TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SYSTEM_VERSION)
                && !TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.PACKAGE_VERSION)
                && !TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SOBJECT_USER)
        ) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.runas"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final MethodStack.MethodContext method = emitter.getMethodStack().peek();
        // create a variable reference for this method
        final int index = method.getLocalVariables().add();

        // emit the first expression
        for (Expression parameter : parameters) {
            // After validation there is exactly one parameter, so this pushes one value for the
            // setup call.
            parameter.emit(emitter);
        }

        final Emit finallyEmit;

        if (TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SOBJECT_USER)) {
            // Set up the run-as user
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.runAsUserSetup());
            // Cleanup is paired with the setup chosen here, so a user setup always gets a user
            // cleanup.
            finallyEmit = getFinallyEmitter(index, SystemMethods.runAsUserCleanup());

        } else if (TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SYSTEM_VERSION)
                || TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.PACKAGE_VERSION)) {
            // Emit the version stuff
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.runAsVersionSetup());
            // System version and package version share the same setup and cleanup pair.
            finallyEmit = getFinallyEmitter(index, SystemMethods.runAsVersionCleanup());

        } else {
            // Reached only when paramType is unset or is none of the accepted types.
            throw new UnexpectedCodePathException();
        }

        // Saves the setup result into the reserved slot, so the finally code can load it again.
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, index);

        // Registered before the try block starts, so returns inside the statement emit the cleanup
        // through emitFinallyJumps.
        emitter.getTryCatchFinallyStack().push(finallyEmit);
        emitter.getTryCatchFinallyStack().startTryBlock();

        // statement
        statement.emit(emitter);

        // Closes the try block once the statement has been emitted, before the finally entry is
        // removed.
        emitter.getTryCatchFinallyStack().endBlock();

        // Remove from stack
        emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    private Emit getFinallyEmitter(int index, AsmMethod cleanup) {
        // Loads the saved setup result from the slot and passes it to the cleanup call.
        return emitter -> {
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, index);
            emitter.emit(Loc._SyntheticLoc(), cleanup);
        };
    }
}
