package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A member that holds a value: a local, a field or a property.
 */
public interface Variable extends Member {
    /**
     * The declared type. A chain lookup resolves the next name against it.
     */
    TypeInfo getType();

    <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context);
}
