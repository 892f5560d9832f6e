/*
 * Describes one JVM method call for bytecode emission: the invoke opcode, the owning class name,
 * the method name and its return and parameter types. Instances are immutable and are made only
 * through the nested Builder, whose setters chain and may be called in any order. There is one
 * catch: choosing the defining type from a TypeInfo can switch the opcode to INVOKEINTERFACE, and
 * a later invokeVirtual, invokeStatic or invokeSpecial replaces that choice. build uses assertions
 * to check that the opcode, owner, name and signature were all set.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.Arrays;
import java.util.List;

public class AsmMethod {
    /**
     * These are JVM reserved method names: "<clinit>" names a class's static initializer and
     * "<init>" names a constructor, so pass them as function when calling those.
     */
    public static final String STATIC_INIT = "<clinit>";
    public static final String INIT = "<init>";

    /**
     * Holds one of the ASM Opcodes invoke constants; zero means no opcode was chosen, which build
     * asserts against.
     */
    public final int opcode;
    public final String definingType;
    /**
     * The method name is kept here rather than in signature, because setSignature does not put the
     * method name into the Signature it creates.
     */
    public final String function;
    public final Signature signature;
    /**
     * Only invokeInterface sets this, and nothing clears it, so it stays true even if a later call
     * changes the opcode.
     */
    public final boolean definerInterface;

    private AsmMethod(Builder builder) {
        this.opcode = builder.opcode;
        this.definingType = builder.definingType;
        this.function = builder.function;
        this.signature = builder.signature;
        this.definerInterface = builder.definerInterface;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int opcode;
        private String definingType;
        private String function;
        private Signature signature;
        private boolean definerInterface = false;

        private Builder() {
        }

        /**
         * Uses the type's bytecode method name as the owner; for a non-Java interface type it also
         * switches the opcode to INVOKEINTERFACE.
         */
        public Builder setDefiningTypeAsBytecodeMethodName(TypeInfo definingType) {
            this.definingType = definingType.getBytecodeMethodName();
            updateInvocationIfInterface(definingType);
            return this;
        }

        public Builder setDefiningTypeAsBytecodeName(TypeInfo definingType) {
            this.definingType = definingType.getBytecodeName();
            updateInvocationIfInterface(definingType);
            return this;
        }

        /**
         * Takes the owner name verbatim and does no interface check, so the opcode stays whatever
         * was set before or after this call.
         */
        public Builder setDefiningTypeName(String definingType) {
            this.definingType = definingType;
            return this;
        }

        /**
         * Only interfaces whose basic type is not JAVA switch the opcode; a JAVA interface or any
         * class leaves both the opcode and definerInterface unchanged.
         */
        private void updateInvocationIfInterface(TypeInfo definingType) {
            if (definingType.getUnitType() == UnitType.INTERFACE && definingType.getBasicType() != BasicType.JAVA) {
                invokeInterface();
            }
        }

        public Builder setFunction(String function) {
            this.function = function;
            return this;
        }

        /**
         * Java prefers this fixed-arity overload over the varargs one when exactly two TypeInfos
         * are passed, so setSignature(BOOLEAN, PRIMITIVE_BOOLEAN) lands here and gives one
         * parameter. ImmutableList.of throws if paramTypes is null.
         */
        public Builder setSignature(TypeInfo returnType, TypeInfo paramTypes) {
            return setSignature(returnType, ImmutableList.of(paramTypes));
        }

        /**
         * If no parameter types are passed, as in setSignature(PRIMITIVE_BOOLEAN), the signature
         * has a return type and an empty parameter list.
         */
        public Builder setSignature(TypeInfo returnType, TypeInfo... paramTypes) {
            return setSignature(returnType, Arrays.asList(paramTypes));
        }

        /**
         * The return type first, then the parameter types.
         */
        public Builder setSignature(TypeInfo[] returnAndParamTypes) {
            // Element 0 is the return type and the rest are parameters. For example, {INTEGER,
            // STRING, MAP} gives return INTEGER and parameters [STRING, MAP]. An empty array fails
            // at get(0) with IndexOutOfBoundsException.
            final List<TypeInfo> types = Arrays.asList(returnAndParamTypes);
            return setSignature(types.get(0), types.subList(1, types.size()));
        }

        public Builder setSignature(TypeInfo returnType, List<TypeInfo> paramTypes) {
            // Every TypeInfo-based overload ends here.
            this.signature = SignatureFactory.create("", returnType, paramTypes);
            return this;
        }

        public Builder setSignature(Signature signature) {
            this.signature = signature;
            return this;
        }

        public Builder setOpcode(int opcode) {
            this.opcode = opcode;
            return this;
        }

        public Builder invoke(InvocationType invocationType) {
            AsmMethod.Builder builder = AsmMethod.builder();

            switch (invocationType) {
                case STATIC:
                    return builder.invokeStatic();
                case VIRTUAL:
                    return builder.invokeVirtual();
                case SPECIAL:
                    return builder.invokeSpecial();
                default:
                    throw new UnsupportedOperationException(Builder.class.getSimpleName() + " doesn't support these?");
            }
        }

        public Builder invokeVirtual() {
            return setOpcode(Opcodes.INVOKEVIRTUAL);
        }

        public Builder invokeStatic() {
            return setOpcode(Opcodes.INVOKESTATIC);
        }

        public Builder invokeSpecial() {
            return setOpcode(Opcodes.INVOKESPECIAL);
        }

        /**
         * Unlike the other invoke setters, this one also records definerInterface along with the
         * opcode.
         */
        public Builder invokeInterface() {
            this.definerInterface = true;
            return setOpcode(Opcodes.INVOKEINTERFACE);
        }

        public AsmMethod build() {
            // Assertions run only when enabled with -ea; otherwise an incomplete builder reaches
            // the constructor unchecked.
            assert (opcode != 0);
            assert (definingType != null);
            assert (function != null);
            assert (signature != null);
            return new AsmMethod(this);
        }
    }
}
