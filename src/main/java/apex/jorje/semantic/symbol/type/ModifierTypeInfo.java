/*
 * Describes a modifier as an annotation-like type. The builder fixes most fields itself: the Apex
 * name copies the bytecode name, the basic type is MODIFIER, the unit type is ANNOTATION, and
 * parents, fields, methods, namespace and modifiers are all empty. Callers therefore supply only
 * the bytecode name, opcode, visibility and rule group. The type joins both visitor hierarchies
 * through two accept overloads.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Collections;
import java.util.Map;

public class ModifierTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {
    private final boolean isBytecodeVisible;
    /**
     * Defaults to 0 when the builder never sets it.
     */
    private final int opcode; // not part of the interface
    /**
     * Stays null unless a setRuleGroup overload was called, so one must be called before
     * getRuleGroup is used.
     */
    private final Supplier<AnnotationRuleGroup> ruleGroup;

    private ModifierTypeInfo(Builder builder) {
        super(builder);
        this.opcode = builder.opcode;
        this.isBytecodeVisible = builder.isBytecodeVisible;
        this.ruleGroup = builder.ruleGroup;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getOpcode() {
        return opcode;
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        return Collections.emptyMap();
    }

    @Override
    public AnnotationRuleGroup getRuleGroup() {
        // The first call runs the memoized supplier; later calls return the same cached group.
        return ruleGroup.get();
    }

    @Override
    public boolean isBytecodeVisible() {
        return isBytecodeVisible;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public ModifierGroup getModifiers() {
        // Always throws, even though build stores an empty modifier group.
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return getBytecodeName();
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, ModifierTypeInfo> {
        private int opcode = 0;
        private boolean isBytecodeVisible = false;
        private Supplier<AnnotationRuleGroup> ruleGroup;

        private Builder() {
        }

        @Override
        public ModifierTypeInfo build() {
            // These setters overwrite any values the caller gave for the same fields. The Apex
            // name is copied from the bytecode name, so the bytecode name must be set before
            // build.
            setApexName(getBytecodeName());
            setBasicType(BasicType.MODIFIER);
            setUnitType(UnitType.ANNOTATION);

            setParents(ParentTable.EMPTY);
            setFields(FieldTable.EMPTY);
            setMethods(MethodTable.EMPTY);

            setNamespace(Namespaces.EMPTY);
            setModifiers(ModifierGroup.builder().build());

            return new ModifierTypeInfo(this);
        }

        public Builder setOpcode(int opcode) {
            this.opcode = opcode;
            return this;
        }

        public Builder setBytecodeVisible(boolean bytecodeVisible) {
            isBytecodeVisible = bytecodeVisible;
            return this;
        }

        public Builder setRuleGroup(Supplier<AnnotationRuleGroup> ruleGroup) {
            // With memoize, the wrapped supplier runs at most once, on the first getRuleGroup
            // call.
            this.ruleGroup = Suppliers.memoize(ruleGroup);
            return this;
        }

        public Builder setRuleGroup(AnnotationRuleGroup ruleGroup) {
            // Wraps a ready value so both overloads store the same kind of supplier.
            return setRuleGroup(Suppliers.ofInstance(ruleGroup));
        }
    }
}
