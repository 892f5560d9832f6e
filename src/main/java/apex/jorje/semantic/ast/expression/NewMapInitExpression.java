/*
 * Represents a map creation with an optional initializer, which may be a map of the same type or a
 * list that can populate the map. The constructor wraps a missing initializer as NOOP. validate
 * resolves the key and value types, builds mapType and then checks the initializer. emit uses
 * mapType and the initializer's type to pick a constructor, so validate must run first. An
 * initializer type that emit does not handle throws.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.validators.MapPutAllValidator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.List;

import shaded.org.objectweb.asm.Opcodes;

public class NewMapInitExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final Expression init;

    /**
     * Assigned in validate after the key and value types pass but before the initializer check, so
     * it can be set on a node that ends up invalid.
     */
    private GenericTypeInfo mapType;

    public NewMapInitExpression(AstNode definingNode, Expr.NewExpr expr, ObjectCreator.MapInitCreator x) {
        super(definingNode);
        this.loc = expr.loc;
        this.types = x.types;
        this.init = x.expr.map(value -> AstNodeFactory.<Expression>create(this, value)).orElse(NOOP);
    }

    /**
     * Returns false for NOOP or for a map equivalent to the target type. Any other initializer,
     * including a map with different type arguments, is judged by MapPutAllValidator's list-to-map
     * rule.
     */
    private static boolean isInvalidInit(Expression init, TypeInfo type) {
        if (init == Expression.NOOP) {
            return false;
        } else if (CollectionTypeInfoUtil.isMap(init.getType()) && TypeInfoEquivalence.isEquivalent(init.getType(), type) ) {
            return false;
        }

        return MapPutAllValidator.isInvalidMapInitializationFromList(
                init.getDefiningType(),
                type,
                init.getType());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            init.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The initializer is validated first so its type is known before the map types are
        // checked.
        init.validate(symbols, scope);
        if (scope.getErrors().isInvalid(init)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Map requires exactly two type arguments; e.g. one argument gives the count error with
        // expected 2 and actual 1.
        if (types.size() != 2) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.parameterized.type.count", "Map", 2, types.size()));
            return;
        }

        TypeInfo keyType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));
        TypeInfo valueType = symbols.lookupTypeInfo(getDefiningType(), types.get(1));

        boolean valid = CollectionExpressionUtils.validateMap(getDefiningType(), keyType, valueType, scope, this);
        if (!valid) {
            return;
        }
        mapType = GenericTypeInfoFactory.createMap(keyType, valueType);
        if (isInvalidInit(init, mapType)) {
            scope.getErrors().markInvalid(
                    this,
                    I18nSupport.getLabel(
                            "invalid.map.initializer", init.getType(), keyType, valueType));
            return;
        }

        setType(mapType);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, mapType);
        emitter.emit(loc, Opcodes.DUP);
        // The initializer value is pushed as the constructor argument; in the NOOP case the
        // no-argument constructor is chosen below.
        init.emit(emitter);
        final AsmMethod constructor;
        if (init == Expression.NOOP) {
            constructor = ObjectMethods.constructor(mapType);
        } else if (init.getType().getBasicType() == BasicType.MAP) {
            constructor = ObjectMethods.constructor(mapType, TypeInfos.MAP);
        } else if (CollectionTypeInfoUtil.isList(init.getType())) {
            constructor = ObjectMethods.constructor(mapType, TypeInfos.LIST);
        } else {
            throw new UnexpectedCodePathException();
        }

        emitter.emit(loc, constructor);

        // A statement-level use discards the new map reference.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
