/*
 * Value object for one use of a type: the referenced type, the location of the use, and the
 * ReferenceInfo saying how it was used. ReferenceVisitor creates one per recorded dependency and
 * uses equals, through the multimap's containsEntry, to skip a dependency it has already recorded.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Locatable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Instances are created only through create, and all three fields are final.
 */
public class ExternalDependency implements Locatable {
    private final TypeInfo type;
    private final Loc loc;
    private final ReferenceInfo referenceInfo;

    private ExternalDependency(TypeInfo type, Loc loc, ReferenceInfo referenceInfo) {
        this.type = type;
        this.loc = loc;
        this.referenceInfo = referenceInfo;
    }

    public static ExternalDependency create(TypeInfo type, Loc loc, ReferenceInfo referenceInfo) {
        return new ExternalDependency(type, loc, referenceInfo);
    }

    public TypeInfo getTypeInfo() {
        return type;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public ReferenceInfo getReferenceInfo() {
        return referenceInfo;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, loc, referenceInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExternalDependency that = (ExternalDependency) o;
        // The types are compared with TypeInfoEquivalence rather than TypeInfo.equals. Two
        // dependencies are equal when their types are equivalent and their location and reference
        // info are equal.
        return TypeInfoEquivalence.isEquivalent(type, that.type)
                && Objects.equal(loc, that.loc)
                && Objects.equal(referenceInfo, that.referenceInfo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("loc", loc)
                .add("referenceInfo", referenceInfo)
                .toString();
    }
}
