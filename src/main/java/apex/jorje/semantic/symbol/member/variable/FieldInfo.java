package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A variable stored in a type rather than in a method frame.
 */
public interface FieldInfo extends Variable {
    /**
     * The type the field is declared with in bytecode.
     */
    TypeInfo getEmitType();

    /**
     * The name the field has in emitted bytecode, which need not equal getName.
     */
    String getBytecodeName();

    /**
     * The constant the field is initialized with, or null.
     */
    Object getValue();
}
