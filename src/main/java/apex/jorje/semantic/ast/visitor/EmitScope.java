package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * Gives visitors that run while bytecode is generated access to the emitter.
 */
public class EmitScope extends Scope {
    /**
     * Fixed when the scope is made, so every visitor that shares this scope writes through the
     * same emitter.
     */
    private final Emitter emitter;

    public EmitScope(Emitter emitter) {
        this.emitter = emitter;
    }

    public Emitter getEmitter() {
        return emitter;
    }
}
