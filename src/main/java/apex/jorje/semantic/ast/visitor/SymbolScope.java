/*
 * Keeps the symbol resolver's variable scopes and static flag in step with the traversal. It also
 * exposes the resolver and the error sink to validation code through getSymbols and getErrors.
 * Each push that opens a variable scope or sets the static flag has a matching pop that closes or
 * clears it, so nested blocks unwind in reverse order.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilerContext;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/**
 * Pushes local variable scopes and tracks the static context in the symbol resolver.
 */
public class SymbolScope extends Scope {
    private final SymbolResolver symbols;
    private final Errors errors;

    public SymbolScope(SymbolResolver symbols, Errors errors) {
        this.symbols = symbols;
        this.errors = errors;
    }

    /**
     * Errors are taken from the code unit, so every error recorded through this scope lands on
     * that unit.
     */
    public static SymbolScope create(CompilerContext context, CodeUnit unit) {
        return new SymbolScope(context.getSymbolResolver(), unit.getErrors());
    }

    @Override
    public void push(BlockStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(BlockStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(ForEachStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(ForEachStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(ForLoopStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(ForLoopStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(CatchBlockStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(CatchBlockStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(Field node) {
        // Field initializers are resolved in a static context only when the field itself carries
        // the static modifier.
        symbols.staticContext().set(node.getModifierInfo().has(ModifierTypeInfos.STATIC));
    }

    @Override
    public void pop(Field node) {
        symbols.staticContext().clear();
    }

    @Override
    public void push(Method node) {
        // Methods must be entered with no open variable scopes. An earlier push without a matching
        // pop trips this check when assertions are enabled.
        assert symbols.variables().numberOfScopes() == 0;

        symbols.variables().push(node.getLocals());
        ModifierGroup modifiers = node.getModifiers();
        symbols.staticContext().set(modifiers.has(ModifierTypeInfos.STATIC));
    }

    @Override
    public void pop(Method node) {
        // The method's locals are popped before the static flag is cleared, and the assertion then
        // confirms that the stack has returned to empty.
        symbols.variables().pop();
        symbols.staticContext().clear();

        assert symbols.variables().numberOfScopes() == 0;
    }

    @Override
    public void push(ConstructorPreamble node) {
        // A constructor preamble always runs in an instance context, whatever was set before it.
        symbols.staticContext().set(false);
    }

    @Override
    public void pop(ConstructorPreamble node) {
        symbols.staticContext().clear();
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    public Errors getErrors() {
        return errors;
    }
}
