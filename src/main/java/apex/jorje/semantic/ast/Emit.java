package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * A piece of bytecode generation that can be handed around and run later, such as a finally body.
 */
@FunctionalInterface
public interface Emit {
    /**
     * Emits nothing. Callers compare against it by identity, e.g. to tell that a try has no
     * finally.
     */
    Emit NOOP = emitter -> {
    };

    /**
     * Writes into the emitter it is given when run, not one captured when it was made.
     */
    void emit(Emitter emitter);
}
