/*
 * Wraps a body emitter so that, when a sharing mode applies, the generated bytecode pushes that
 * mode before the body and pops it in a finally block. The Builder fixes the sharing type and the
 * body once each. emit() then optionally calls the test-limit setup and stores the push call's
 * result in a fresh local. It registers a finally emitter that reloads that local for the pop and
 * wraps the body in the try-catch-finally stack's try block.
 */
package apex.jorje.semantic.ast.member;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.modifier.SharingTypeCalculator;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class SystemModeEmit implements Emit {
    private final SharingType type;
    /**
     * False only when the builder resolved a TypeInfo to INHERIT; the body is then emitted with no
     * push, no pop and no try block.
     */
    private final boolean emit;

    private final Emit body;

    private final boolean setupTestLimits;

    private SystemModeEmit(Builder builder) {
        this.type = builder.type;
        this.emit = builder.emit;
        this.body = builder.body;
        this.setupTestLimits = builder.setupTestLimits;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void emit(Emitter emitter) {
        // Emitted first and outside any try block, so it runs whatever the emit flag is and is not
        // covered by the finally.
        if (setupTestLimits) {
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.setupTestLimits());
        }

        if (emit) {
            // The enum constant's name is pushed as the argument to pushSystemModeInherit.
            emitter.push(Loc._SyntheticLoc(), type.name());
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.pushSystemModeInherit());

            // keep the pushed call's result so the finally block can restore it
            int originalValuePosition = emitter.getMethodStack().peek().getLocalVariables().add();
            emitter.emitVar(Loc._SyntheticLoc(), ASTORE, originalValuePosition);
            // The finally emitter goes onto the stack before the try block starts and is popped
            // only after the block ends, so the pop brackets exactly the body.
            emitter.getTryCatchFinallyStack().push(getFinallyEmitter(originalValuePosition));

            emitter.getTryCatchFinallyStack().startTryBlock();
        }

        body.emit(emitter);

        if (emit) {
            emitter.getTryCatchFinallyStack().endBlock();
            emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
        }
    }

    /**
     * Reloads the local saved by ASTORE and passes it to popSystemModeInherit on each exit that
     * the finally block covers.
     */
    private Emit getFinallyEmitter(int originalValuePosition) {
        return emitter -> {
            emitter.emitVar(Loc._SyntheticLoc(), ALOAD, originalValuePosition);
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.popSystemModeInherit());
        };
    }

    public static class Builder {
        private SharingType type;
        private boolean emit;

        private Emit body;

        private boolean setupTestLimits = false;

        private Builder() {
        }

        /**
         * Assertions require both a type and a body; setupTestLimits defaults to false when never
         * set.
         */
        public SystemModeEmit build() {
            assert type != null;
            assert body != null;
            return new SystemModeEmit(this);
        }

        /**
         * An explicit SharingType always turns emission on, INHERIT included; each setter asserts
         * it is called only once per builder.
         */
        public Builder setType(SharingType type) {
            assert this.type == null;
            this.emit = true;
            this.type = type;
            return this;
        }

        public Builder setType(TypeInfo type) {
            assert this.type == null;
            // Emission is enabled only when the resolved sharing type is not INHERIT.
            this.type = SharingTypeCalculator.get().resolve(type);
            this.emit = this.type != SharingType.INHERIT;
            return this;
        }

        public Builder setBody(Emit body) {
            assert this.body == null;
            this.body = body;
            return this;
        }


        /**
         * Adapts a Statement through a method reference to its emit method.
         */
        public Builder setBody(Statement body) {
            return setBody(body::emit);
        }

        public Builder setSetupTestLimits(boolean setupTestLimits) {
            this.setupTestLimits = setupTestLimits;
            return this;
        }
    }
}
