/*
 * Wraps an existing field and presents it with a substituted declared type and defining type,
 * forwarding every other query to the wrapped field. Name, location, modifiers, value, member
 * type, emit type and bytecode name all come from the wrapped field unchanged.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class ReifiedFieldInfo implements FieldInfo {
    private final FieldInfo field;
    private final TypeInfo reifiedDefiningType;
    private final TypeInfo reifiedType;

    /**
     * Only getType and getDefiningType answer from the two type arguments; everything else reads
     * the wrapped field.
     */
    public ReifiedFieldInfo(TypeInfo reifiedDefiningType, TypeInfo reifiedType, FieldInfo field) {
        this.field = field;
        this.reifiedDefiningType = reifiedDefiningType;
        this.reifiedType = reifiedType;
    }

    @Override
    public TypeInfo getType() {
        return reifiedType;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        // Dispatch is handed to the wrapped field, so a visitor receives whatever that field
        // passes to it rather than this wrapper with its substituted types.
        return field.accept(visitor, context);
    }

    @Override
    public String getName() {
        return field.getName();
    }

    @Override
    public Loc getLoc() {
        return field.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return reifiedDefiningType;
    }

    @Override
    public Member.Type getMemberType() {
        return field.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return field.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        return field.accept(visitor);
    }

    @Override
    public TypeInfo getEmitType() {
        // Emission data is not reified: it stays that of the wrapped field even when getType
        // returns a different type.
        return field.getEmitType();
    }

    @Override
    public String getBytecodeName() {
        return field.getBytecodeName();
    }

    @Override
    public Object getValue() {
        return field.getValue();
    }
}
