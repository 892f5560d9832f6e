package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A variable of an SObject reached through a list of SObjects, as in [SELECT Name FROM Account].Name:
 * the list is peeled to its first record, then the wrapped variable is read from it.
 */
public class SObjectListPeelInfo implements Variable {
    private final Variable variable;

    public SObjectListPeelInfo(Variable variable) {
        this.variable = variable;
    }

    public Variable getVariable() {
        return variable;
    }

    @Override
    public TypeInfo getType() {
        // The wrapped variable's type, not a list type, because peeling yields a single record.
        return variable.getType();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        // Visited as the peel itself, so the visitor handles the list step before the wrapped
        // variable.
        return visitor.visit(this, context);
    }

    @Override
    public String getName() {
        return variable.getName();
    }

    @Override
    public TypeInfo getDefiningType() {
        return variable.getDefiningType();
    }

    @Override
    public Member.Type getMemberType() {
        // Reports the wrapped variable's member type, so the peel counts as whatever field or
        // property it wraps.
        return variable.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return variable.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Loc getLoc() {
        return variable.getLoc();
    }

    @Override
    public String toString() {
        return "SObjectListPeelInfo(" + variable + ")";
    }
}
