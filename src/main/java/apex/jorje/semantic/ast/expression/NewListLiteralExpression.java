/*
 * Represents a list built from a sequence of element expressions. It validates each element
 * against the declared element type and emits bytecode that constructs an empty list and adds the
 * elements in source order. validate must run before emit, since emit reads the type field that
 * validate sets. A bad element marks the node invalid but does not stop validation of the other
 * elements or the setting of the type.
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
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.List;

import shaded.org.objectweb.asm.Opcodes;

public class NewListLiteralExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final List<Expression> elements;

    /**
     * Assigned at the end of validate, even when some elements were marked invalid.
     */
    private GenericTypeInfo type;

    public NewListLiteralExpression(AstNode definingNode, Expr.NewExpr expr, ObjectCreator.ListLiteralCreator x) {
        super(definingNode);
        this.loc = expr.loc;
        this.types = x.types;
        this.elements = AstNodeFactory.createExpressions(this, x.values);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression element : elements) {
                element.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Any count of type arguments other than one is rejected with a generic message, before
        // any element is validated.
        if (types.size() != 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.list.init"));
            return;
        }


        TypeInfo elementType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));

        boolean valid = CollectionExpressionUtils.validateList(getDefiningType(), elementType, scope, this);
        if (!valid) {
            return;
        }
        // Every element is checked even after an earlier one fails, so all element errors are
        // reported in one pass.
        for (Expression element : elements) {
            element.validate(symbols, scope);
            if (scope.getErrors().isInvalid(element)) {
                scope.getErrors().markInvalid(this);
            } else if (!Distance.get().canAssign(getDefiningType(), element.getType(), elementType)) {
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("invalid.list.initial.expression.type",
                                elementType,
                                element.getType()
                        )
                );
            }
        }
        this.type = GenericTypeInfoFactory.createList(elementType);
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectMethods.constructor(type));
        // For each element, DUP supplies the receiver consumed by the add call, which keeps the
        // original list reference for later elements and as the result.
        for (Expression element : elements) {
            emitter.emit(loc, Opcodes.DUP);
            element.emit(emitter);
            // Converts from the element's own type to the list's element type, as validation
            // allowed any assignable type.
            TypeConversion.emit(loc, emitter, element.getType(), CollectionTypeInfoUtil.getElementType(type));
            emitter.emit(loc, ListMethods.addNoReturn(type));
        }

        // A statement-level use discards the built list.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
