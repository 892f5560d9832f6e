/*
 * Checks at runtime whether a value is an instance of a named type, and yields a Boolean.
 * Validation first validates the operand, then resolves the target type and checks its visibility.
 * It then rejects tests that are always true or always false, and operands whose basic type cannot
 * be used with instanceof. Emission pushes the operand and calls a runtime helper, with a
 * dedicated helper for a String tested against Id.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

public class InstanceOfExpression extends Expression {
    private final TypeRef typeRef;
    private final Expression expression;
    private final Loc loc;

    /**
     * Holds the resolved target type. The expression's own result type is set separately, to
     * Boolean, through setType.
     */
    private TypeInfo type;

    public InstanceOfExpression(AstNode definingNode, Expr.InstanceOf expr) {
        super(definingNode);
        this.typeRef = expr.type;
        this.loc = expr.loc;
        this.expression = AstNodeFactory.create(this, expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        } else if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // isAssignable is true only when the operand's type can be assigned to the target and both
        // sides agree on whether they are SObject lists.
        boolean isAssignable = Distance.get().canAssign(getDefiningType(), expression.getType(), type);
        isAssignable = isAssignable
                && SObjectTypeInfoUtil.isSObjectList(expression.getType()) == SObjectTypeInfoUtil.isSObjectList(type);
        // Two assignable cases escape this always-true rejection. The first is a String tested
        // against Id: the second condition is then false, and emit handles this pair with its own
        // helper. The second is two SObject lists where the target's element type can be assigned
        // to the operand's element type.
        if (isAssignable
                && (!TypeInfoEquivalence.isEquivalent(expression.getType(), TypeInfos.STRING)
                        || !type.equals(TypeInfos.ID))
                && (!SObjectTypeInfoUtil.isSObjectList(expression.getType())
                        || !SObjectTypeInfoUtil.isSObjectList(type) || !Distance.get().canAssign(getDefiningType(),
                        CollectionTypeInfoUtil.getElementType(type),
                        CollectionTypeInfoUtil.getElementType(expression.getType())))) {
            // The expression's type is assignable to the target type, so the check always holds.
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.instanceof.always.true", expression.getType(), type));
            return;
        } else if (!expression.getType().getBasicType().canBeCastOrInstanceOf()) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.instanceof.invalid.type", expression.getType()));
        } else if (!isAssignable && !Distance.get().canAssign(getDefiningType(), type, expression.getType())) {
            if (expression.getType().getUnitType() != UnitType.INTERFACE
                    && type.getUnitType() != UnitType.INTERFACE) {
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("invalid.instanceof.always.false", expression.getType(), type));
                return;
            }
        }

        setType(TypeInfos.BOOLEAN);
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);

        // Mirrors the exemption in validate. A String operand tested against Id calls
        // stringInstanceOfId; every other case pushes the target's bytecode name for
        // SystemMethods.instanceOf to check against the operand.
        if (TypeInfoEquivalence.isEquivalent(expression.getType(), TypeInfos.STRING) && type.equals(TypeInfos.ID)) {
            emitter.emit(loc, SystemMethods.stringInstanceOfId());
        } else {
            emitter.push(loc, type.getBytecodeName());
            emitter.emit(loc, SystemMethods.instanceOf());
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
