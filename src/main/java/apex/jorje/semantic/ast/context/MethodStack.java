package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Queues;

import java.util.Deque;

import shaded.org.objectweb.asm.MethodVisitor;
import shaded.org.objectweb.asm.Opcodes;

/**
 * A stack of the methods whose bytecode is being generated; the innermost one is on top.
 */
public class MethodStack {

    /**
     * The innermost method is on top.
     */
    private final Deque<MethodContext> quack;

    public MethodStack() {
        this.quack = Queues.newArrayDeque();
    }

    public void push(MethodContext method) {
        quack.push(method);
    }

    /**
     * Popping ends the method's code, so nothing may be written to its visitor afterwards.
     */
    public MethodContext pop() {
        final MethodContext method = quack.pop();
        // The ASM visitor order requires visitMaxs to come before visitEnd.
        method.generatorAdapter.visitMaxs(0, 0);
        method.generatorAdapter.visitEnd();
        return method;
    }

    public MethodContext peek() {
        return quack.peek();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    /**
     * The state of one method being emitted: its code writer, its local slots and the box or
     * unbox that the emitter holds back until the next instruction.
     */
    public static class MethodContext {
        private final MethodInfo methodInfo;
        private final GeneratorAdapter generatorAdapter;
        private final LocalVariables localVariables;
        private final boolean suppressCodeLocations;
        /**
         * These are null when no box or unbox is pending.
         */
        private TypeInfo pendingBox;
        private TypeInfo pendingUnbox;

        private MethodContext(Builder builder) {
            this.methodInfo = builder.methodInfo;
            // setMethodVisitor must be called before build, because the constructor starts the
            // code at once.
            this.generatorAdapter = new GeneratorAdapter(builder.methodVisitor);
            this.localVariables = new LocalVariables();
            this.suppressCodeLocations = builder.suppressCodeLocations;
            // Starts the code attribute, so instructions may follow.
            generatorAdapter.visitCode();
        }

        public static Builder builder() {
            return new Builder();
        }

        public MethodInfo getMethodInfo() {
            return methodInfo;
        }

        public GeneratorAdapter getGeneratorAdapter() {
            return generatorAdapter;
        }

        public LocalVariables getLocalVariables() {
            return localVariables;
        }

        /**
         * True when the lines of this method are generated code that must not count as code
         * locations of the type.
         */
        public boolean shouldSuppressCodeLocations() {
            return suppressCodeLocations;
        }

        public TypeInfo getPendingBox() {
            return pendingBox;
        }

        public void setPendingBox(TypeInfo pendingBox) {
            this.pendingBox = pendingBox;
        }

        public TypeInfo getPendingUnbox() {
            return pendingUnbox;
        }

        public void setPendingUnbox(TypeInfo pendingUnbox) {
            this.pendingUnbox = pendingUnbox;
        }

        public static class Builder {
            private MethodInfo methodInfo;
            private MethodVisitor methodVisitor;
            private boolean suppressCodeLocations;

            private Builder() {
            }

            public Builder setMethodInfo(MethodInfo methodInfo) {
                this.methodInfo = methodInfo;
                return this;
            }

            /**
             * The visitor the method's code is written to, usually from ClassWriter.visitMethod.
             */
            public Builder setMethodVisitor(MethodVisitor methodVisitor) {
                this.methodVisitor = methodVisitor;
                return this;
            }

            public Builder setSuppressCodeLocations(boolean suppressCodeLocations) {
                this.suppressCodeLocations = suppressCodeLocations;
                return this;
            }

            public MethodContext build() {
                return new MethodContext(this);
            }
        }
    }

    /**
     * A method visitor that can also push constants with the shortest instruction for each value.
     */
    public static class GeneratorAdapter extends MethodVisitor {

        GeneratorAdapter(MethodVisitor methodVisitor) {
            // Uses the ASM9 API level.
            super(Opcodes.ASM9, methodVisitor);
        }

        /**
         * A null string pushes null.
         */
        public void push(String value) {
            if (value == null) {
                visitInsn(Opcodes.ACONST_NULL);
            } else {
                visitLdcInsn(value);
            }
        }

        public void push(int value) {
            // ICONST_M1 through ICONST_5 are consecutive opcodes, so -1 gives ICONST_M1 and 5
            // gives ICONST_5. Then 100 uses BIPUSH, 1000 uses SIPUSH and 100000 uses LDC.
            if (value >= -1 && value <= 5) {
                visitInsn(Opcodes.ICONST_0 + value);
            } else if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
                visitIntInsn(Opcodes.BIPUSH, value);
            } else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
                visitIntInsn(Opcodes.SIPUSH, value);
            } else {
                visitLdcInsn(value);
            }
        }

        public void push(long value) {
            if (value == 0L || value == 1L) {
                // LCONST_0 and LCONST_1 are consecutive, so the cast selects between them.
                visitInsn(Opcodes.LCONST_0 + (int) value);
            } else {
                visitLdcInsn(value);
            }
        }

        /**
         * Only positive zero has a constant instruction; -0.0 is loaded like any other value.
         */
        public void push(double value) {
            final long bits = Double.doubleToLongBits(value);
            // The second pattern is 1.0, so the cast gives 1 and DCONST_1. Comparing bits keeps
            // -0.0 out of the zero case.
            if (bits == 0L || bits == 0x3FF0000000000000L) {
                visitInsn(Opcodes.DCONST_0 + (int) value);
            } else {
                visitLdcInsn(value);
            }
        }

        public void push(boolean value) {
            // true pushes ICONST_1 and false pushes ICONST_0.
            push(value ? 1 : 0);
        }
    }
}
