/*
 * Records a type's super type and interfaces once resolve has run, and builds the full interface
 * set from its parents' tables, which must be resolved first. Before resolve, superType is null,
 * both interface sets are empty and isResolved is false. A second resolve call overwrites every
 * field.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Parent table filled by {@link #resolve}; before that it has no parents. Interfaces are kept in
 * the order they are reached: each declared interface followed by the interfaces it extends, then
 * the interfaces of the super type.
 */
public class StandardParentTable implements ParentTable {
    /**
     * Null both before resolve and after resolving with no super type; isResolved tells the two
     * apart.
     */
    private TypeInfo superType;
    private Set<TypeInfo> immediateInterfaces = Collections.emptySet();
    private Set<TypeInfo> allInterfaces = Collections.emptySet();
    private boolean checkSuperVisibility;
    private boolean resolved;

    public StandardParentTable() {
    }

    /**
     * Resolves at once with no super type and no interfaces, so both interface sets are empty and
     * super visibility is not checked.
     */
    static ParentTable empty() {
        final ParentTable table = new StandardParentTable();
        table.resolve(null, Collections.emptySet(), false);
        return table;
    }

    @Override
    public TypeInfo superType() {
        return superType;
    }

    @Override
    public Set<TypeInfo> immediateInterfaces() {
        return immediateInterfaces;
    }

    @Override
    public Set<TypeInfo> allInterfaces() {
        return allInterfaces;
    }

    @Override
    public boolean checkSuperVisibility() {
        return checkSuperVisibility;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public void resolve(TypeInfo superType, Set<TypeInfo> interfaces, boolean checkSuperVisibility) {
        // Parents must be resolved first, because their allInterfaces sets are copied in rather
        // than worked out again here.
        assert superType == null || superType.parents().isResolved() : "super type parents are not resolved: " + superType;

        final Set<TypeInfo> all = new LinkedHashSet<>();
        for (TypeInfo interfaceType : interfaces) {
            assert interfaceType.parents().isResolved() : "interface parents are not resolved: " + interfaceType;
            all.add(interfaceType);
            all.addAll(interfaceType.parents().allInterfaces());
        }
        if (superType != null) {
            all.addAll(superType.parents().allInterfaces());
        }

        this.superType = superType;
        // Copied into a new set, so later changes to the caller's set do not show up in this
        // table.
        this.immediateInterfaces = Collections.unmodifiableSet(new LinkedHashSet<>(interfaces));
        this.allInterfaces = Collections.unmodifiableSet(all);
        this.checkSuperVisibility = checkSuperVisibility;
        this.resolved = true;
    }
}
