package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Set;

/**
 * The super type and interfaces of one type. A table is filled once, by resolve, after which its
 * parents can be read.
 */
public interface ParentTable {

    /**
     * Shared table with no super type and no interfaces, already resolved.
     */
    Initializer<ParentTable, TypeInfo> EMPTY = Initializers.ofInstance(StandardParentTable.empty());

    /**
     * Null when the type has no super type.
     */
    TypeInfo superType();

    /**
     * The interfaces declared on the type itself.
     */
    Set<TypeInfo> immediateInterfaces();

    /**
     * The declared interfaces, the interfaces they extend and those of the super type, each once.
     */
    Set<TypeInfo> allInterfaces();

    /**
     * Whether the visibility of every parent, not only the immediate interfaces, is checked.
     */
    boolean checkSuperVisibility();

    /**
     * Stays false until resolve is called; parents are meant to be read only once it is true.
     */
    boolean isResolved();

    /**
     * Every parent passed in must have its own parent table resolved already.
     */
    void resolve(TypeInfo superType, Set<TypeInfo> interfaces, boolean checkSuperVisibility);
}
