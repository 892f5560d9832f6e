/*
 * Concrete field symbol for source-declared fields. It adds no state: building and stored values
 * come from AbstractFieldInfo. This class supplies only the visitor dispatch and the FIELD member
 * kind.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

/**
 * A field declared in the source of a class, interface, enum or anonymous block.
 */
public class StandardFieldInfo extends AbstractFieldInfo {
    /**
     * Reached only through Builder.creator, so instances are obtained via builder().
     */
    private StandardFieldInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        // Selects the StandardFieldInfo overload of the visitor.
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.FIELD;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, StandardFieldInfo> {
        private Builder() {
        }

        @Override
        protected StandardFieldInfo creator() {
            return new StandardFieldInfo(this);
        }
    }
}
