/*
 * Emits the bytecode for a typed comparison as a conditional jump. The caller first unboxes each
 * operand through emitUnbox, and then emitComparison branches to falseLabel when the supplied
 * opcode's condition holds, or falls through otherwise. The implementations differ only in the
 * work done before that jump: nothing for a direct two-operand jump, one combining opcode, a
 * static call whose boxed Integer result is unboxed, an Id call with an extra boxed flag, or a
 * bare reference test. Instances are immutable and hold only opcodes, an operator or a method.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import shaded.org.objectweb.asm.Label;

public interface Comparison {
    /**
     * Called for each operand before the comparison; implementations that hand the operands to a
     * method leave this empty so the values stay boxed.
     */
    void emitUnbox(Emitter emitter, TypeInfo type);

    void emitComparison(Loc loc, Emitter emitter, Label falseLabel);

    /**
     * Compares two unboxed operands with one jump instruction that consumes both stack values.
     */
    public final class UnaryComparison implements Comparison {
        private final int unaryOpcode;

        public UnaryComparison(int unaryOpcode) {
            this.unaryOpcode = unaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
            emitter.unbox(type);
        }

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    /**
     * binaryOpcode first reduces the two values to an int: LCMP, for example, leaves 1, 0 or -1
     * for greater, equal or less. unaryOpcode then branches on that int against zero.
     */
    public final class BinaryComparison implements Comparison {
        private final int unaryOpcode;
        private final int binaryOpcode;

        public BinaryComparison(int unaryOpcode, int binaryOpcode) {
            this.unaryOpcode = unaryOpcode;
            this.binaryOpcode = binaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
            emitter.unbox(type);
        }

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            emitter.emit(loc, binaryOpcode);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    /**
     * Leaves the operands boxed because the static method takes the objects. The method's result
     * is unboxed as an Integer and tested against zero by unaryOpcode.
     */
    public final class StaticComparison implements Comparison {
        private final int unaryOpcode;
        private final AsmMethod method;

        public StaticComparison(int unaryOpcode, AsmMethod method) {
            this.unaryOpcode = unaryOpcode;
            this.method = method;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
        }

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            emitter.emit(loc, method);
            emitter.unbox(TypeInfos.INTEGER);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    public final class IdComparison implements Comparison {
        private final BooleanOp op;
        private final int unaryOpcode;

        public IdComparison(BooleanOp op, int unaryOpcode) {
            this.op = op;
            this.unaryOpcode = unaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
        }

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            // The flag is false for ==, != and <>, and true for every other operator. It is pushed
            // after the two operands and boxed, so IdMethods.compareTo receives it as a Boolean
            // argument.
            boolean value = op.match(new BooleanOp.MatchBlockWithDefault<Boolean>() {
                @Override
                protected Boolean _default(BooleanOp x) {
                    return true;
                }

                @Override
                public Boolean _case(BooleanOp.DoubleEqual x) {
                    return false;
                }

                @Override
                public Boolean _case(BooleanOp.NotEqual x) {
                    return false;
                }

                @Override
                public Boolean _case(BooleanOp.AltNotEqual x) {
                    return false;
                }
            });

            emitter.push(loc, value);
            emitter.box(TypeInfos.BOOLEAN);

            emitter.emit(loc, IdMethods.compareTo());
            emitter.unbox(TypeInfos.INTEGER);

            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    /**
     * Tests object identity on the two references directly, so nothing is unboxed and no method is
     * called.
     */
    public final class ReferenceComparison implements Comparison {
        private final int opcode;

        public ReferenceComparison(int opcode) {
            this.opcode = opcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
        }

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            emitter.emitJump(loc, opcode, falseLabel);
        }
    }
}
