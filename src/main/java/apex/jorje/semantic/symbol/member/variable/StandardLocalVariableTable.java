/*
 * Keeps the open block scopes on an ArrayDeque used as a stack, so iteration runs from the
 * innermost scope outwards. add rejects a name found in any open scope, then stores the local in
 * the innermost scope. lookup returns the first match found scope by scope, using the
 * lazy-declaration flag the caller sets and clears.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.services.I18nSupport;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Local variable table backed by a stack of scopes. The implicit this local must be the first local
 * of the outermost scope, so it gets slot 0.
 */
public class StandardLocalVariableTable implements LocalVariableTable {
    private final Deque<LocalVariableScope> scopes = new ArrayDeque<>();
    private boolean allowLazyDeclaration;

    @Override
    public void push(LocalVariableScope scope) {
        scopes.push(scope);
    }

    @Override
    public void pop() {
        assert !scopes.isEmpty() : "no local variable scope to pop";
        scopes.pop();
    }

    @Override
    public LocalVariableScope peek() {
        return scopes.peek();
    }

    @Override
    public int numberOfScopes() {
        return scopes.size();
    }

    @Override
    public Result<Void> add(LocalInfo local) {
        assert !scopes.isEmpty() : "can't add a local variable without a scope";
        // The assertion admits a local named this only when exactly one scope is open and that
        // scope is still empty.
        assert local.getName() == null || !StringUtil.isThis(local.getName())
                || (scopes.size() == 1 && scopes.peek().size() == 0)
                : "'this' must be the first variable of the lowest scope";

        if (local.getName() != null) {
            // Walks every open scope, so a local that shadows one from an enclosing block is
            // rejected, not just a repeat in the same block. Unnamed locals skip this check.
            for (LocalVariableScope scope : scopes) {
                if (scope.get(local.getName()) != null) {
                    return VoidResult.error(I18nSupport.getLabel("duplicate.variable", local.getName()));
                }
            }
        }
        scopes.peek().add(local);
        return VoidResult.of();
    }

    @Override
    public LocalInfo lookup(String name, Loc loc) {
        for (LocalVariableScope scope : scopes) {
            // A local hidden in an inner scope (declared later, or being declared) lets the search
            // go on to enclosing scopes, unless lazy declaration returns it first.
            LocalInfo local = scope.lookup(name, loc, allowLazyDeclaration);
            if (local != null) {
                return local;
            }
        }
        return null;
    }

    @Override
    public boolean allowLazyDeclaration() {
        return allowLazyDeclaration;
    }

    @Override
    public void setAllowLazyDeclaration(boolean allowLazyDeclaration) {
        this.allowLazyDeclaration = allowLazyDeclaration;
    }

    @Override
    public void clearAllowLazyDeclaration() {
        this.allowLazyDeclaration = false;
    }
}
