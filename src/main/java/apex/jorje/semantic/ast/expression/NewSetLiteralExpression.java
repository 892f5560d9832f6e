/*
 * Builds a set from a brace-enclosed list of element expressions, as in `new Set<T>{a, b}`.
 * `validate` requires exactly one type argument and resolves it to the element type. It then
 * validates every element and checks that each can be assigned to that type, reporting every
 * failing element instead of stopping at the first. `emit` depends on the `type` field set by
 * `validate`. The emitted code creates the set with the element count, then adds each converted
 * element in source order.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Lists;

import java.util.List;

import shaded.org.objectweb.asm.Opcodes;

public class NewSetLiteralExpression extends Expression {

    private final Loc loc;
    private final List<TypeRef> types;
    private final List<Expression> elements;

    /**
     * Set at the end of `validate` even when some element was marked invalid; it is null if the
     * type-argument checks returned early.
     */
    private GenericTypeInfo type;

    public NewSetLiteralExpression(AstNode definingNode, Expr.NewExpr expr, ObjectCreator.SetLiteralCreator creator) {
        super(definingNode);
        this.loc = expr.loc;
        this.types = creator.types;
        this.elements = AstNodeFactory.createExpressions(this, creator.values);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression expr : elements) {
                expr.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // For example `new Set<String, Integer>{}` reports an expected count of 1 against an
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

        final TypeInfo elementType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));

        if (!CollectionExpressionUtils.validateCollection(
            getDefiningType(),
            Lists.newArrayList(elementType),
            scope,
            this
        )) {
            return;
        }

        // There is no early return, so a literal with three bad elements records all three errors.
        for (Expression expression : elements) {
            expression.validate(symbols, scope);
            if (scope.getErrors().isInvalid(expression)) {
                scope.getErrors().markInvalid(this);
            } else if (!Distance.get().canAssign(getDefiningType(), expression.getType(), elementType)) {
                scope.getErrors().markInvalid(
                    this, I18nSupport.getLabel("invalid.set.initial.expression.type", elementType, expression.getType())
                );
            }
        }

        type = GenericTypeInfoFactory.createSet(elementType);
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        // The element count is boxed and passed to the `Integer` constructor; a literal with 3
        // elements pushes 3.
        emitter.push(loc, elements.size());
        emitter.box(TypeInfos.INTEGER);
        emitter.emit(loc, ObjectMethods.constructor(type, TypeInfos.INTEGER));

        for (Expression expression : elements) {
            // Each `add` call consumes one set reference, so duplicating first keeps a reference
            // for the next element and for the final result.
            emitter.emit(loc, Opcodes.DUP);
            expression.emit(emitter);
            // Converts each value from its own static type to the set's element type, which covers
            // elements that are assignable but not of the same type.
            TypeConversion.emit(loc, emitter, expression.getType(), CollectionTypeInfoUtil.getElementType(type));
            emitter.emit(loc, SetMethods.add(type));
            // Discards the value returned by `add`, leaving only the set reference on the stack.
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
