/*
 * Models one local variable, including the implicit "this", as an immutable symbol built through
 * Builder, together with mutable code-emission state. getPosition gives the local a slot lazily
 * and caches it per method. The first call made while a given method is on top of the emitter's
 * method stack reserves a slot from that method's local variables and emits the local's
 * declaration. Later calls in the same method return the cached slot without emitting again. A
 * separate used-before-defined flag is set from outside, during scope lookup, and is only ever
 * turned on.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.base.MoreObjects;

public class LocalInfo implements Variable {
    private final TypeInfo type;
    /**
     * Optional override for the emitted type; when null, getPosition emits the declared type
     * instead.
     */
    private final TypeInfo emitType;
    private final Identifier name;
    private final ModifierGroup modifiers;
    private final TypeInfo definingType;

    // this changes whenever we build the position in order to find out if we are using a new method or not
    private int position;
    /**
     * One-way flag: nothing here ever resets it to false once setUsedBeforeDefined has run.
     */
    private boolean isUsedBeforeDefined;
    /**
     * The method the cached position belongs to; getPosition compares it by reference to decide
     * whether to reuse the slot.
     */
    private MethodInfo methodInfo;

    private LocalInfo(Builder builder) {
        this.type = builder.type;
        this.emitType = builder.emitType;
        this.name = builder.name;
        this.modifiers = builder.modifiers;
        this.definingType = builder.definingType;

        // -1 means no slot yet, so getPosition treats any value above -1 as already assigned.
        this.position = -1;
        this.isUsedBeforeDefined = false;
        this.methodInfo = null;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a final local whose name is "this" and whose type and defining type are both the
     * class. getPosition asserts that it lands in slot 0, so it must be the first local allocated
     * in each method.
     */
    public static LocalInfo buildThis(TypeInfo classType) {
        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.FINAL)
                .build();

        return builder()
                .setDefiningType(classType)
                .setType(classType)
                .setName("this")
                .setModifiers(modifiers)
                .build();
    }

    @Override
    public String getName() {
        return name.value;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.LOCAL;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Loc getLoc() {
        return name.loc;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    /** WARNING: the ordering of calling this is very important.
     * In particular, make sure LocalVariables.pop() is not called before calling this.  If you pop the LocalVariables
     * from it's stack, this method is going to go on as if nothing has happened and generate a local position, which
     * is not what you want... do not do it!
     */
    public int getPosition(Emitter emitter) {
        // Identity comparison: if a different MethodInfo object is on top, even one for the same
        // source method, a fresh slot is allocated. Example: the first call in method A allocates
        // slot 1 and emits; a second call in A returns 1; the first call in method B allocates a
        // new slot and emits again.
        MethodInfo newMethodInfo = emitter.getMethodStack().peek().getMethodInfo();
        if (position > -1 && newMethodInfo == methodInfo) {
            return position;
        }
        // The method is recorded before the slot is taken, so the next call within the same method
        // hits the cached branch above.
        methodInfo = newMethodInfo;

        // add() on the top frame's local variables yields the new slot index; this is why the
        // frame must still be on the stack when this runs.
        position = emitter.getMethodStack().peek().getLocalVariables().add();

        // Checked only when assertions are enabled; any other local may take slot 0 without
        // complaint.
        assert !StringUtil.isThis(getName()) || position == 0 : "'this' variable must be position 0";

        TypeInfo typeToEmit = MoreObjects.firstNonNull(emitType, type);

        // Emitted only on allocation, so each local is declared once per method no matter how
        // often its position is requested.
        emitter.emitLocalVariable(getName(), TypeInfoUtil.getEmitType(typeToEmit), position);
        return position;
    }

    public void setUsedBeforeDefined() {
        isUsedBeforeDefined = true;
    }

    public boolean isUsedBeforeDefined() {
        return isUsedBeforeDefined;
    }

    @Override
    public String toString() {
        // The reported position is the slot from the most recent method it was emitted in, or -1
        // if it was never emitted.
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("type", type)
                .add("modifiers", modifiers)
                .add("position", position)
                .toString();
    }

    /**
     * Setters only store their values and may be called repeatedly, with the last value winning;
     * nothing is checked until build.
     */
    public static class Builder {
        private Identifier name;
        private TypeInfo definingType;
        private TypeInfo type;
        private ModifierGroup modifiers;
        private TypeInfo emitType;

        public Builder setName(String name) {
            // Wraps the raw string in an Identifier; the tests pass a null string here to make a
            // null-named local.
            return setName(JadtFactory.identifier(name));
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder setType(TypeInfo type) {
            this.type = type;
            return this;
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        public Builder setEmitType(TypeInfo emitType) {
            this.emitType = emitType;
            return this;
        }

        /**
         * The checks below run only with assertions enabled; emitType is optional and is not
         * checked.
         */
        public LocalInfo build() {
            assert name != null : "name not set";
            assert type != null : "type not set";
            assert modifiers != null : "modifiers not set";
            assert definingType != null : "definingType not set";

            return new LocalInfo(this);
        }
    }
}
