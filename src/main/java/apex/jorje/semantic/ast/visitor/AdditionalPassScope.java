package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.exception.Errors;

/**
 * Scope handed to the caller's additional validation visitor, which reports through the code
 * unit's errors.
 */
public class AdditionalPassScope extends Scope {
    private final Errors errors;

    public AdditionalPassScope(Errors errors) {
        // This scope adds nothing to its base except the errors it was given.
        this.errors = errors;
    }

    public Errors getErrors() {
        return errors;
    }
}
