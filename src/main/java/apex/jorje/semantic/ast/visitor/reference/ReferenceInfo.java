/*
 * Immutable description of how a type is referenced: the variable touched, the DML operation, and
 * the ReferenceType, any of which may be null. Instances come only from the nested Builder, and
 * empty() returns one shared instance with all three fields null. Equality and hashing cover all
 * three fields, so two separately built descriptions with the same contents count as the same
 * reference.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.Variable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class ReferenceInfo {

    /**
     * Built when the class is initialised. Because all its fields are null, it equals any
     * builder().build() that had no setter called.
     */
    private static final ReferenceInfo EMPTY = builder().build();

    private final Variable variable;
    private final DmlOperation dmlOperation;
    private final ReferenceType referenceType;

    private ReferenceInfo(Builder builder) {
        this.variable = builder.variable;
        this.referenceType = builder.referenceType;
        this.dmlOperation = builder.dmlOperation;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static ReferenceInfo empty() {
        return EMPTY;
    }

    public Variable getVariable() {
        return variable;
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(variable, dmlOperation, referenceType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ReferenceInfo that = (ReferenceInfo) o;
        return Objects.equal(variable, that.variable) &&
                Objects.equal(dmlOperation, that.dmlOperation) &&
                Objects.equal(referenceType, that.referenceType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("variable", variable)
                .add("dmlOperation", dmlOperation)
                .add("referenceType", referenceType)
                .toString();
    }

    public DmlOperation getDmlOperation() {
        return dmlOperation;
    }

    /**
     * Every field starts as null and each setter overwrites the previous value and returns the
     * builder for chaining. build copies the current field values into a new instance, so setter
     * calls made after build do not change instances already built.
     */
    public static class Builder {
        private Variable variable = null;
        private DmlOperation dmlOperation = null;
        private ReferenceType referenceType = null;

        private Builder() {
        }

        public ReferenceInfo build() {
            return new ReferenceInfo(this);
        }

        public Builder setReferenceType(ReferenceType referenceType) {
            this.referenceType = referenceType;
            return this;
        }

        public Builder setDmlOperation(DmlOperation dmlOperation) {
            this.dmlOperation = dmlOperation;
            return this;
        }

        public Builder setVariable(Variable variable) {
            this.variable = variable;
            return this;
        }
    }
}
