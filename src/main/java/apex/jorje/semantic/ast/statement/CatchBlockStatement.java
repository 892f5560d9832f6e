/*
 * Models one catch clause of a try statement: the declared exception parameter and the body
 * statement. createLocal must run before validate or emit, because both read the variable it
 * builds from the parameter's name, type and modifiers. validate checks the body inside this
 * clause's own local scope, then checks that the variable's type resolved and is an exception
 * type. emit uses the enclosing try's context to store the caught exception, run the body, jump to
 * the try's exit, and register the handler range for the variable's type.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import shaded.org.objectweb.asm.Opcodes;

public class CatchBlockStatement extends Statement {
    private final Loc loc;
    private final FormalParameter exception;
    private final Statement statement;
    private final LocalVariableScope locals;
    /**
     * Null until createLocal runs; validate and emit both dereference it.
     */
    private LocalInfo variable;

    public CatchBlockStatement(TryCatchFinallyBlockStatement definingNode, CatchBlock catchBlock) {
        super(definingNode);

        this.loc = Location.from(catchBlock.stmnt);
        this.exception = catchBlock.formalParameter;
        this.statement = AstNodeFactory.create(this, catchBlock.stmnt);
        this.locals = new LocalVariableScope();

        // The clause is returnable exactly when its body statement is.
        setReturnable(statement);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        if (visitor.visit(this, scope)) {
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Declarations made in the body go into this clause's locals. The pop in finally restores
        // the resolver's variable stack even if validation throws.
        symbols.variables().push(locals);
        try {
            statement.validate(symbols, scope);

            if (scope.getErrors().isInvalid(statement)) {
                scope.getErrors().markInvalid(this);
            }

            // An unresolved type reports its resolution errors and skips the exception check. A
            // resolved type that is not an exception, such as String, gets
            // invalid.catch.exception.
            if (!variable.getType().isResolved()) {
                scope.getErrors()
                        .markInvalid(this,
                                UnresolvedErrorCalculator.getErrors(variable.getType()));
            } else if (!ExceptionTypeInfoUtil.isException(getDefiningType(), variable.getType())) {
                scope.getErrors()
                        .markInvalid(this,
                                I18nSupport.getLabel("invalid.catch.exception", variable.getType()));
            }
        } finally {
            symbols.variables().pop();
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The enclosing try's context is read before startCatchBlock, because its exit label and
        // try range are used after the body is emitted.
        final TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().peek();

        emitter.getTryCatchFinallyStack().startCatchBlock();
        // The handler begins with TryCatchFinallyBlockStatement's UNCATCHABLE_EXCEPTION code,
        // before the exception is stored in the variable.
        TryCatchFinallyBlockStatement.UNCATCHABLE_EXCEPTION.emit(emitter);
        // 58 = ASTORE: store the caught exception into the catch variable
        emitter.emitVar(loc, Opcodes.ASTORE, variable.getPosition(emitter));
        statement.emit(emitter);
        // endBlock returns the range just emitted; its start is where the handler's code begins.
        final TryCatchFinallyStack.Block block = emitter.getTryCatchFinallyStack().endBlock();
        // 167 = GOTO
        emitter.emitJump(Loc._SyntheticLoc(), Opcodes.GOTO, context.exit);

        // Registers the handler: exceptions of the variable's type thrown between tryStartForCatch
        // and the end of the try block go to block.start.
        emitter.emitCatchBlock(
                context.tryStartForCatch,
                context.tryBlock.end,
                block.start,
                variable.getType());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public void createLocal(SymbolScope scope) {
        // The variable combines the declared modifiers with EXPLICIT_STATEMENT_EXECUTED and is
        // located at the parameter name.
        final ModifierGroup modifiers = ModifierGroup.builder()
                .setLoc(exception.name.loc)
                .addAstModifiers(exception.modifiers)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .build();

        final TypeInfo type = scope.getSymbols()
                .lookupTypeInfo(getDefiningType(), exception.type);

        variable = LocalInfo.builder()
                .setName(exception.name.value)
                .setDefiningType(getDefiningType())
                .setType(type)
                .setModifiers(modifiers)
                .build();

        // Registering the variable yields a result that addIfError reports at the parameter name's
        // location.
        scope.getErrors().addIfError(
                this,
                exception.name.loc,
                scope.getSymbols().variables().add(variable));
    }

    public LocalInfo getVariable() {
        return variable;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}
