package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A statement declaring one or more names that share a type and modifiers, which each declarator
 * reads back from it.
 */
public interface DeclarationStatement {
    TypeInfo getType();

    /**
     * One group shared by every declarator of the statement.
     */
    ModifierGroup getModifiers();
}
