/*
 * Holds what compiling one type yields: its TypeInfo, the bytes, an optional trigger description,
 * a BitSet of lines and the outputs of its inner types. A Builder takes the type up front and
 * gathers the other parts through setters and addInnerType. build() then turns the inner-type map
 * into the output, and any field never set stays null. Getters return the stored objects
 * themselves, so the byte array and BitSet are shared with whoever passed them in.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

public class CompilationOutput {
    private final TypeInfo type;
    private final ExtendedTriggerInfo triggerInfo;
    private final byte[] bytes;
    /**
     * Maps each inner type's bytecode name to that type's output. It is only one level deep, as
     * addInnerType asserts.
     */
    private final Map<String, CompilationOutput> innerOutputs;
    private final BitSet lines;

    private CompilationOutput(Builder builder) {
        this.type = builder.type;
        this.triggerInfo = builder.triggerInfo;
        this.bytes = builder.bytes;
        this.innerOutputs = builder.innerOutputs;
        this.lines = builder.lines;
    }

    public static Builder builder(TypeInfo type) {
        return new Builder(type);
    }

    public TypeInfo getType() {
        return type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @SfdcCalled
    public ExtendedTriggerInfo getTriggerInfo() {
        return triggerInfo;
    }

    @SfdcCalled
    public BitSet getLines() {
        return lines;
    }

    public Map<String, CompilationOutput> getInnerOutputs() {
        return innerOutputs;
    }

    /**
     * Pairs the sObject type a trigger is on with its list of usages. It is created only through
     * Builder.setTriggerInfo.
     */
    public static class ExtendedTriggerInfo {

        private final SObjectTypeInfo entityTypeInfo;
        private final List<TriggerUsage> usages;

        private ExtendedTriggerInfo(SObjectTypeInfo entityTypeInfo, List<TriggerUsage> usages) {
            this.entityTypeInfo = entityTypeInfo;
            this.usages = usages;
        }

        @SfdcCalled
        public SObjectTypeInfo getEntityTypeInfo() {
            return entityTypeInfo;
        }

        @SfdcCalled
        public List<TriggerUsage> getUsages() {
            return usages;
        }
    }

    public static class Builder {

        private final TypeInfo type;
        private final CaseInsensitiveMap.Builder<CompilationOutput> innerOutputsBuilder;
        private ExtendedTriggerInfo triggerInfo;
        private Map<String, CompilationOutput> innerOutputs;
        private byte[] bytes;
        private BitSet lines;

        private Builder(TypeInfo type) {
            this.type = type;
            this.innerOutputsBuilder = CaseInsensitiveMap.builder();
        }

        public CompilationOutput build() {
            // The map is built from the builder on each call, so inner types added after a build
            // do not reach outputs already built.
            this.innerOutputs = innerOutputsBuilder.build();
            return new CompilationOutput(this);
        }

        public Builder addInnerType(Compilation innerType) {
            // Reads the inner type's existing output, so the inner Compilation must already have
            // its output before it is added. Its own type supplies the key.
            innerOutputsBuilder.put(innerType.getOutput().getType().getBytecodeName(), innerType.getOutput());
            assert innerType.getOutput().getInnerOutputs().isEmpty() : "inner type cannot have inner types";
            return this;
        }

        public Builder setTriggerInfo(SObjectTypeInfo entityTypeInfo, List<TriggerUsage> usages) {
            this.triggerInfo = new ExtendedTriggerInfo(entityTypeInfo, usages);
            return this;
        }

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public Builder setLines(BitSet lines) {
            this.lines = lines;
            return this;
        }
    }
}
