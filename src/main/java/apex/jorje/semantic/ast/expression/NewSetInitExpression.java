/*
 * Builds a set from an optional initializer, as in `new Set<T>(source)`. `validate` checks the
 * initializer first, then requires exactly one type argument and resolves it to the element type.
 * It accepts the initializer only if it is a list or set of exactly that element type, and only
 * then records `Set<T>` as the result type. `emit` reads the `type` field that a successful
 * `validate` assigns, so validation must run before emission. The emitted code allocates the set
 * and calls a constructor that takes either a boxed zero or the initializer value.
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
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Lists;

import java.util.List;

import shaded.org.objectweb.asm.Opcodes;

public class NewSetInitExpression extends Expression {

    private final Loc loc;
    private final List<TypeRef> types;
    private final Expression init;

    /**
     * Assigned only on the last step of a fully successful `validate`; `emit` reads it to choose
     * both the class and the constructor.
     */
    private TypeInfo type;

    public NewSetInitExpression(AstNode definingNode, Expr.NewExpr expr, ObjectCreator.SetInitCreator creator) {
        super(definingNode);
        this.loc = expr.loc;
        this.types = creator.types;
        // With no source expression, `init` is the shared `NOOP` sentinel; `validate` and `emit`
        // detect that case by identity comparison.
        this.init = creator.expr.map(value -> AstNodeFactory.create(this, value)).orElse(NOOP);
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
        {
            init.validate(symbols, scope);
            // The initializer's own errors stop validation here, so none of the type-argument
            // checks below run for a broken initializer.
            if (scope.getErrors().isInvalid(init)) {
                scope.getErrors().markInvalid(this);
                return;
            }
        }

        // For example `new Set<String, Integer>(x)` reports an expected count of 1 against an
        // actual count of 2.
        if (types.size() != 1) {
            scope.getErrors().markInvalid(
                this,
                I18nSupport.getLabel(
                    "invalid.parameterized.type.count", "Set", 1, types.size()
                )
            );
            return;
        }

        // The single type reference is resolved in the context of the enclosing type, so names
        // visible there can be used.
        final TypeInfo elementType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));

        if (!CollectionExpressionUtils.validateCollection(
            getDefiningType(),
            Lists.newArrayList(elementType),
            scope,
            this
        )) {
            return;
        }

        // if there is an initializer expression, it must be a list or a set
        if (init != Expression.NOOP && !isValidInit(init.getType(), elementType)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.set.initializer", init.getType(), elementType));
            return;
        }

        type = GenericTypeInfoFactory.createSet(elementType);
        setType(type);
    }

    /**
     * Builds `List<elementType>` and `Set<elementType>` and tests the initializer type for
     * equivalence with either one. For example `List<SObject>` with element `SObject` passes, but
     * `Set<String>` with element `SObject` fails.
     */
    static boolean isValidInit(TypeInfo initType, TypeInfo elementType) {
        final TypeInfo listType = GenericTypeInfoFactory.createList(elementType);
        final TypeInfo setType = GenericTypeInfoFactory.createSet(elementType);
        return TypeInfoEquivalence.isEquivalent(initType, listType) || TypeInfoEquivalence.isEquivalent(initType, setType);
    }

    @Override
    public void emit(Emitter emitter) {
        // `NEW` followed by `DUP` leaves two references: the constructor consumes one and the
        // other becomes the expression's value.
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        init.emit(emitter);
        AsmMethod ctor = null;
        // Without an initializer, the constructor overload taking an `Integer` is called with a
        // boxed 0.
        if (init == Expression.NOOP) {
            emitter.push(loc, 0);
            emitter.box(TypeInfos.INTEGER);
            ctor = ObjectMethods.constructor(type, TypeInfos.INTEGER);
        } else {
            // With an initializer, its value, already pushed above, is passed to the constructor
            // overload taking an `Object`.
            ctor = ObjectMethods.constructor(type, TypeInfos.OBJECT);
        }
        emitter.emit(loc, ctor);
        // As a standalone statement, the new set is unused, so the remaining reference is popped.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

}
