package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.common.Result;

/**
 * The stack of local scopes of the method being checked; lookups search from the innermost scope
 * outwards.
 */
public interface LocalVariableTable {
    void push(LocalVariableScope scope);

    void pop();

    LocalVariableScope peek();

    int numberOfScopes();

    /**
     * Adds the local to the innermost scope; a name already declared in any open scope is an
     * error.
     */
    Result<Void> add(LocalInfo local);

    /**
     * Null when no open scope has a visible local of that name.
     */
    LocalInfo lookup(String name, Loc loc);

    /**
     * Whether a local may be used before its declaration (older versions allow it).
     */
    boolean allowLazyDeclaration();

    void setAllowLazyDeclaration(boolean allowLazyDeclaration);

    /**
     * Resets the flag to false, its initial value.
     */
    void clearAllowLazyDeclaration();
}
