package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

/**
 * A field declared in a trigger body. It lives on the running trigger instance, so the trigger's
 * static methods reach it too.
 */
public class TriggerFieldInfo extends AbstractFieldInfo {
    private TriggerFieldInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        // Reaches the trigger-field visit. Emit code relies on this to treat it apart from a class
        // field, since both report FIELD.
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        // The same member type as standard fields.
        return Member.Type.FIELD;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, TriggerFieldInfo> {
        private Builder() {
        }

        @Override
        protected TriggerFieldInfo creator() {
            return new TriggerFieldInfo(this);
        }
    }
}
