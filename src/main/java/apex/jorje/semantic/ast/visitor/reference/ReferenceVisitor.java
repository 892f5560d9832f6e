/*
 * Walks the AST of one code unit and collects, for each referring type, the external types it
 * depends on. Each visit picks a referring type and a referred type, then hands them to
 * checkAndAddReferenceRelationship. The referring type is the unit's own type, or the defining
 * type of a field, method, local variable, catch variable, method call or referenced field.
 * checkAndAddReferenceRelationship expands the referred type with ReferencedTypeVisitor, skips
 * types inside the referring type's own top-level unit and dependencies already recorded, and
 * stores the rest. For each stored dependency it also copies into the current unit the first error
 * of the depended-on unit. DML statements and static Database calls tag their dependency as a LOAD
 * with the matching DmlOperation.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.Loc;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewNameValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Visits AST to pull out reference dependencies for a CodeUnit
 */
public class ReferenceVisitor extends AstVisitor<SymbolScope> {

    /**
     * A single instance shared by all ReferenceVisitors. It turns a type into the list of types
     * that get recorded for it, and an empty list for the referring type means nothing is
     * recorded.
     */
    private static final TypeInfoVisitor<List<TypeInfo>> GET_EXTERNAL_TYPE_VISITOR =
            new ReferencedTypeVisitor();

    /**
     * Keyed by referring type. An ArrayListMultimap keeps insertion order and lets one referring
     * type hold many dependencies.
     */
    private final ListMultimap<TypeInfo, ExternalDependency> referenceDependencyMap;

    /**
     * Type of the code unit being visited. It is the referring type for expressions and DML, and
     * the key used to find the current CodeUnit.
     */
    private final TypeInfo type;
    /**
     * Must map type to its CodeUnit. That unit is used whenever a dependency's own unit has a
     * recorded error.
     */
    private final Map<TypeInfo, CodeUnit> typeInfoToCodeUnit;

    public ReferenceVisitor(TypeInfo type,
                            Map<TypeInfo, CodeUnit> typeInfoToCodeUnit) {
        this.type = type;
        this.typeInfoToCodeUnit = typeInfoToCodeUnit;
        this.referenceDependencyMap = ArrayListMultimap.create();
    }

    /**
     * Node kinds without their own visit method still have their children walked.
     */
    @Override
    public boolean defaultVisit() {
        return true;
    }

    /**
     * Only standard, SObject and dynamic fields produce a dependency; every other kind of variable
     * falls to _default and adds nothing. The referred type is the field's defining type, not its
     * value type. The location comes from the variable rather than from the enclosing expression.
     */
    private void variableVisit(ReferenceType referenceType, Variable variable) {
        variable.accept(new VariableVisitor.Default<Void>() {
            @Override
            public Void _default(Variable info, VariableVisitor.Context context) {
                return null;
            }

            @Override
            public Void visit(StandardFieldInfo info, VariableVisitor.Context context) {
                checkAndAddReferenceRelationship(info);
                return null;
            }

            @Override
            public Void visit(SObjectFieldInfo info, VariableVisitor.Context context) {
                checkAndAddReferenceRelationship(info);
                return null;
            }

            @Override
            public Void visit(DynamicFieldInfo info, VariableVisitor.Context context) {
                checkAndAddReferenceRelationship(info);
                return null;
            }

            // Always uses the visited unit's type as the referring type, and carries the variable
            // and the caller's reference type in the ReferenceInfo.
            private void checkAndAddReferenceRelationship(Variable variable) {
                ReferenceVisitor.this.checkAndAddReferenceRelationship(ReferenceVisitor.this.type, variable.getDefiningType(), variable.getLoc(),
                        ReferenceInfo.builder()
                                .setVariable(variable)
                                .setReferenceType(referenceType)
                                .build());
            }
        }, null);
    }

    public ListMultimap<TypeInfo, ExternalDependency> getReferenceDependencyMap() {
        return referenceDependencyMap;
    }

    /**
     * Returns true only for a static method defined on Database whose canonical name is one of the
     * six DML names and that has at least one argument. The first argument's type, after
     * TypeInfoUtil.peelType, becomes the referred type. The return value is not used by
     * visit(MethodCallExpression).
     */
    private boolean validateDatabaseMethods(MethodInfo methodInfo, List<Expression> inputParameters, Loc loc) {
        if (TypeInfoEquivalence.isEquivalent(methodInfo.getDefiningType(), InternalTypeInfos.DATABASE) && methodInfo.getInvocationType() == InvocationType.STATIC) {
            // With no argument there is no entity type to depend on, so nothing is recorded.
            if (inputParameters.isEmpty()) {
                return false;
            }

            final TypeInfo type = TypeInfoUtil.peelType(inputParameters.get(0).getType());
            ReferenceInfo referenceInfo = null;
            // Any other static Database method leaves referenceInfo null and records nothing here.
            switch (methodInfo.getCanonicalName()) {
                case "insert":
                    referenceInfo = ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.INSERT).build();
                    break;
                case "merge":
                    referenceInfo = ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.MERGE).build();
                    break;
                case "update":
                    referenceInfo = ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.UPDATE).build();
                    break;
                case "delete":
                    referenceInfo = ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.DELETE).build();
                    break;
                case "upsert":
                    // A second argument may name the upsert field, so it is resolved. A
                    // single-argument upsert gets plain LOAD/UPSERT info.
                    referenceInfo =
                            inputParameters.size() > 1
                                    ? getReferenceInfoForSchemaSObjectFieldUpsert(inputParameters)
                                    : ReferenceInfo
                                    .builder()
                                    .setReferenceType(ReferenceType.LOAD)
                                    .setDmlOperation(DmlOperation.UPSERT)
                                    .build();
                    break;
                case "undelete":
                    referenceInfo = ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.UNDELETE).build();
                    break;
            }

            if (referenceInfo != null) {
                checkAndAddReferenceRelationship(this.type, type, loc, referenceInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Evaluates the second argument with a visitor that handles only variable expressions, letting
     * SchemaSObjectFieldReferenceVisitor place a ReferenceInfo into the value scope. If evaluation
     * yields null, the method falls back to LOAD/UPSERT with no variable.
     */
    private ReferenceInfo getReferenceInfoForSchemaSObjectFieldUpsert(List<Expression> inputParameters) {
        final Expression fieldParameter = inputParameters.get(1);

        final ReferenceInfo evaluatedReferenceInfo = ValueScope.evaluate(fieldParameter, new AstVisitor<ValueScope<ReferenceInfo>>() {
            @Override
            protected boolean defaultVisit() {
                // Returning false stops the evaluation from descending into any other kind of
                // expression.
                return false;
            }

            @Override
            public boolean visit(VariableExpression node, ValueScope<ReferenceInfo> scope) {
                node.getVariable().accept(new SchemaSObjectFieldReferenceVisitor(scope), null);
                return true;
            }
        }, null);

        final ReferenceInfo referenceInfo = evaluatedReferenceInfo != null
                ? evaluatedReferenceInfo
                : ReferenceInfo
                .builder()
                .setReferenceType(ReferenceType.LOAD)
                .setDmlOperation(DmlOperation.UPSERT)
                .build();

        return referenceInfo;
    }

    /**
     * Compares the top-level type of referredType with referringType. For example, referring type
     * Outer and referred type Outer.Inner give true, so the inner class is never recorded as an
     * external dependency of Outer.
     */
    private boolean isMyCodeUnit(TypeInfo referringType, TypeInfo referredType) {
        return TypeInfoEquivalence.isEquivalent(TypeInfoUtil.getTopLevel(referredType), referringType);
    }

    /**
     * Used where a reference carries no variable, DML operation or reference type.
     */
    private void checkAndAddReferenceRelationship(TypeInfo referringType, TypeInfo referredType, Loc loc) {
        checkAndAddReferenceRelationship(referringType, referredType, loc, ReferenceInfo.empty());
    }

    /**
     * The expanded list can contain types from the referring unit even when the original referred
     * type was not one of them, so each expanded type is checked again. Each stored entry is a new
     * ExternalDependency with the expanded type but the caller's location and ReferenceInfo.
     */
    private void checkAndAddReferenceRelationship(TypeInfo referringType, TypeInfo referredType, Loc loc, ReferenceInfo referenceInfo) {
        List<TypeInfo> typeInfos = findApexDependencies(referringType, ExternalDependency.create(referredType, loc, referenceInfo));

        // Always the visited unit, even when referringType is another type such as a field's or a
        // method's defining type.
        CodeUnit currentCodeUnit = typeInfoToCodeUnit.get(type);

        for (TypeInfo typeInfo : typeInfos) {
            if (isMyCodeUnit(referringType, typeInfo)) {
                continue;
            }
            referenceDependencyMap.put(referringType, ExternalDependency.create(typeInfo, loc, referenceInfo));

            // Codeunits containing invalid dependencies are marked as invalid; only the first error is forwarded
            propagateInvalidDependencyErrors(loc, currentCodeUnit, typeInfo);
        }
    }

    /**
     * Adds at most one error per call, taken from the first of the other unit's errors. For an
     * anonymous unit the message is copied as is; for any other unit it is wrapped in the
     * dependent.class.invalid label with the dependency's Apex name. The method is called once for
     * each stored dependency, so every stored reference to an invalid unit adds another error.
     */
    private void propagateInvalidDependencyErrors(Loc loc, CodeUnit currentCodeUnit, TypeInfo typeInfo) {
        CodeUnit otherCodeUnit = typeInfoToCodeUnit.get(typeInfo);

        // A type with no CodeUnit in the map, or whose unit has no errors, adds nothing.
        if (otherCodeUnit != null && !otherCodeUnit.getErrors().isEmpty()) {
            CompilationException exception = Iterables.getFirst(otherCodeUnit.getErrors().get(), null);

            if (exception != null) {
                String errorMessage = currentCodeUnit.getType().getUnitType() == UnitType.ANONYMOUS
                        ? exception.getError()
                        : I18nSupport.getLabel("dependent.class.invalid", typeInfo.getApexName(), exception.getError());

                currentCodeUnit.getErrors().get().add(new SemanticException(loc, errorMessage));
            }
        }
    }

    /**
     * Returns an empty list in three cases: the referred type lies in the referring unit, this
     * exact dependency is already recorded for the referring type, or the referring type expands
     * to nothing. Otherwise it returns the expansion of the referred type. The referring type's
     * expansion is only tested for emptiness.
     */
    private List<TypeInfo> findApexDependencies(TypeInfo referringType, ExternalDependency dependency) {
        if (!isMyCodeUnit(referringType, dependency.getTypeInfo())
                && !referenceDependencyMap.containsEntry(referringType, dependency)) {

            final List<TypeInfo> referredTypes = dependency.getTypeInfo().accept(GET_EXTERNAL_TYPE_VISITOR);
            final List<TypeInfo> referringTypes = referringType.accept(GET_EXTERNAL_TYPE_VISITOR);

            //Need at least one apex class
            if (!referringTypes.isEmpty()) {
                return referredTypes;
            }
        }

        return Collections.emptyList();
    }

    /**
     * Each type from MoreIterables.parentTypes becomes a dependency of the class, at the class's
     * location.
     */
    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        for (TypeInfo type : MoreIterables.parentTypes(node.getDefiningType())) {
            checkAndAddReferenceRelationship(node.getDefiningType(), type, node.getLoc());
        }
        return true;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        TypeInfo triggerTypeInfo = node.getDefiningType();
        TypeInfo sobjectTypeInfo = node.getTargetType();
        // A trigger depends on the SObject type it targets.
        checkAndAddReferenceRelationship(triggerTypeInfo, sobjectTypeInfo, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(ReferenceExpression node, SymbolScope scope) {
        // The node's single reference type is applied to every variable in its chain.
        for (Variable variable : node.getVariables()) {
            variableVisit(node.getReferenceType(), variable);
        }
        return true;
    }

    @Override
    public boolean visit(MethodCallExpression node, SymbolScope scope) {
        MethodInfo methodInfo = node.getMethod();
        TypeInfo definingType = methodInfo.getDefiningType();

        // This runs for every call and may record a DML dependency; the static-call and signature
        // dependencies below are still added afterwards.
        validateDatabaseMethods(methodInfo, node.getInputParameters(), node.getLoc());

        // Only static calls make the visited unit depend on the method's defining type.
        if (methodInfo.getInvocationType() == InvocationType.STATIC) {
            checkAndAddReferenceRelationship(type, definingType, node.getLoc());
        }

        // This loop variable shadows the type field. Types from the method's signature are
        // recorded against the method's defining type, not against the visited unit.
        for (TypeInfo type : MoreIterables.methodTypes(methodInfo)) {
            checkAndAddReferenceRelationship(definingType, type, node.getLoc());
        }
        return true;
    }

    @Override
    public boolean visit(NewObjectExpression node, SymbolScope scope) {
        TypeInfo varType = node.getType();
        checkAndAddReferenceRelationship(type, varType, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(NewNameValueObjectExpression node, SymbolScope scope) {
        checkAndAddReferenceRelationship(type, node.getType(), node.getLoc());
        // Each parameter with resolved field info adds a dependency on that field's defining type,
        // with the field as the variable and no reference type. Parameters whose field info is
        // null are skipped.
        for (NewNameValueObjectExpression.NameValueParameter parameter : node.getParameters()) {
            SObjectFieldInfo info = parameter.getFieldInfo();
            if (info != null) {
                checkAndAddReferenceRelationship(type, info.getDefiningType(), node.getLoc(), ReferenceInfo.builder().setVariable(info).build());
            }
        }

        return true;
    }

    @Override
    public boolean visit(VariableExpression node, SymbolScope scope) {
        variableVisit(node.getReferenceType(), node.getVariable());
        return true;
    }

    @Override
    public boolean visit(DmlDeleteStatement node, SymbolScope scope) {
        // Unlike Database calls, DML statements use the expression's type without peeling. Each
        // statement records it as a LOAD tagged with its own operation.
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(), ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.DELETE).build());
        return true;
    }

    @Override
    public boolean visit(DmlInsertStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(), ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.INSERT).build());
        return true;
    }

    @Override
    public boolean visit(DmlMergeStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(), ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.MERGE).build());
        return true;
    }

    @Override
    public boolean visit(DmlUndeleteStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(), ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.UNDELETE).build());
        return true;
    }

    @Override
    public boolean visit(DmlUpdateStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(), ReferenceInfo.builder().setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.UPDATE).build());
        return true;
    }

    @Override
    public boolean visit(DmlUpsertStatement node, SymbolScope scope) {
        final TypeInfo entityType = node.getExpression().getType();

        // With an explicit upsert field, a SObjectFieldInfo typed SCHEMA_SOBJECT_FIELD is built on
        // the entity type so that the field travels as the reference's variable. Without a field,
        // the variable stays null.
        final FieldInfo fieldInfo = node.getFieldIdentifier().isPresent()
                ? SObjectFieldInfo.builder()
                .setDefiningType(entityType)
                .setType(InternalTypeInfos.SCHEMA_SOBJECT_FIELD)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .setName(node.getFieldIdentifier().get().field.value)
                .build()
                : null;

        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(), ReferenceInfo.builder().setVariable(fieldInfo).setReferenceType(ReferenceType.LOAD).setDmlOperation(DmlOperation.UPSERT).build());
        return true;
    }

    @Override
    public boolean visit(VariableDeclaration node, SymbolScope scope) {
        TypeInfo definingType = node.getLocalInfo().getDefiningType();
        TypeInfo varType = node.getLocalInfo().getType();
        checkAndAddReferenceRelationship(definingType, varType, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(CatchBlockStatement node, SymbolScope scope) {
        TypeInfo definingType = node.getVariable().getDefiningType();
        TypeInfo varType = node.getVariable().getType();
        checkAndAddReferenceRelationship(definingType, varType, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(Field node, SymbolScope scope) {
        TypeInfo definingType = node.getFieldInfo().getDefiningType();
        TypeInfo fieldType = node.getFieldInfo().getType();

        checkAndAddReferenceRelationship(definingType, fieldType, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        TypeInfo definingType = node.getMethodInfo().getDefiningType();

        for (TypeInfo type : MoreIterables.methodTypes(node.getMethodInfo())) {
            checkAndAddReferenceRelationship(definingType, type, node.getLoc());
        }
        return true;
    }
}
