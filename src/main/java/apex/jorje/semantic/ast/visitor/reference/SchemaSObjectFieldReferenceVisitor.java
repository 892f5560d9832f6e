/*
 * The visitor writes into the ValueScope it was built with. Only an SObjectFieldInfo whose type is
 * equivalent to the internal SObjectField type sets a value. Every other variable goes to _default
 * and leaves the scope as it was.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

/**
 * Reads the external ID argument of Database.upsert: when the variable is an SObject field token
 * (a Schema.SObjectField), the scope gets an upsert reference that carries the field.
 */
public class SchemaSObjectFieldReferenceVisitor extends VariableVisitor.Default<Void> {
    private final ValueScope<ReferenceInfo> scope;

    public SchemaSObjectFieldReferenceVisitor(ValueScope<ReferenceInfo> scope) {
        this.scope = scope;
    }

    @Override
    protected Void _default(Variable info, VariableVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, VariableVisitor.Context context) {
        if (TypeInfoEquivalence.isEquivalent(info.getType(), InternalTypeInfos.SCHEMA_SOBJECT_FIELD)) {
            // setValue replaces whatever the scope held, so with several matches the last one
            // visited wins; the reference is marked as a LOAD.
            scope.setValue(ReferenceInfo.builder()
                    .setVariable(info)
                    .setReferenceType(ReferenceType.LOAD)
                    .setDmlOperation(DmlOperation.UPSERT)
                    .build());
        }
        return null;
    }
}
