/*
 * Represents a list creation with an optional initializer, either a capacity or a collection; it
 * checks the initializer during validation and emits JVM bytecode that builds the list. The
 * constructor wraps the initializer as a child node, or as NOOP when there is none. validate must
 * run before emit, because validate sets the type field that emit uses to name the class and
 * choose a constructor. Validation stops at the first failure and leaves type unset. An Integer
 * initializer goes to the constructor taking an Integer. A list or set initializer is copied in
 * with addAll after an empty construction, and a null value is skipped at run time.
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
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import java.util.List;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

public class NewListInitExpression extends Expression {
    private final Loc loc;
    private final List<TypeRef> types;
    private final Expression init;

    /**
     * Set only when validate succeeds and null before that; emit relies on it.
     */
    private TypeInfo type;

    public NewListInitExpression(AstNode definingNode, Expr.NewExpr expr, ObjectCreator.ListInitCreator x) {
        super(definingNode);
        this.loc = expr.loc;
        this.types = x.types;
        // An absent initializer becomes NOOP rather than null, so traverse, validate and emit can
        // call init without a check and detect the empty case by identity.
        this.init = x.expr.map(value -> AstNodeFactory.<Expression>create(this, value)).orElse(NOOP);
    }

    /**
     * Accepts an Integer for any element type, or a list or set whose element type is equivalent
     * to elementType (equivalence, not assignability); e.g. Set<String> with element String
     * passes, List<SObject> with element String fails.
     */
    static boolean isValidInit(TypeInfo initType, TypeInfo elementType) {
        return TypeInfoEquivalence.isEquivalent(initType, TypeInfos.INTEGER) ||
                TypeInfoEquivalence.isEquivalent(initType, GenericTypeInfoFactory.createList(elementType)) ||
                TypeInfoEquivalence.isEquivalent(initType, GenericTypeInfoFactory.createSet(elementType));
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
        init.validate(symbols, scope);
        // The initializer already reported its own error, so this node is only marked invalid,
        // without a second message.
        if (scope.getErrors().isInvalid(init)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // List takes exactly one type argument; e.g. two arguments give the count error with
        // expected 1 and actual 2.
        if (types.size() != 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.parameterized.type.count", "List", 1, types.size()));
            return;
        }

        TypeInfo elementType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));

        boolean valid = CollectionExpressionUtils.validateList(getDefiningType(), elementType, scope, this);
        if (!valid) {
            return;
        }
        // NOOP is exempt because it carries no initializer type to compare.
        if (init != Expression.NOOP && !isValidInit(init.getType(), elementType)) {
            scope.getErrors().markInvalid(
                    this,
                    I18nSupport.getLabel("invalid.list.initializer", init.getType(), elementType));
            return;
        }

        this.type = GenericTypeInfoFactory.createList(elementType);
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // NEW followed by DUP leaves two references: one is consumed by the constructor call, the
        // other stays as the expression's value.
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);

        if (init == Expression.NOOP) {
            emitter.emit(loc, ObjectMethods.constructor(type));
        } else if (TypeInfoEquivalence.isEquivalent(init.getType(), TypeInfos.INTEGER)) {
            init.emit(emitter);
            emitter.emit(loc, ObjectMethods.constructor(type, TypeInfos.INTEGER));
        } else {
            // Collection case: construct empty, DUP the list as the addAll receiver, push the
            // initializer, then DUP it so IFNULL can test one copy and keep the other as the
            // argument.
            emitter.emit(loc, ObjectMethods.constructor(type));
            emitter.emit(loc, Opcodes.DUP);
            init.emit(emitter);
            emitter.emit(loc, Opcodes.DUP);
            Label ifNull = new Label();
            emitter.emitJump(loc, Opcodes.IFNULL, ifNull);

            emitter.emit(loc, ListMethods.addAll(type));
            Label ifNonNull = new Label();
            emitter.emitJump(loc, Opcodes.GOTO, ifNonNull);
            // The null path discards only the null argument before joining the non-null path, so
            // addAll is never called with null.
            emitter.emit(ifNull);
            emitter.emit(loc, Opcodes.POP);
            emitter.emit(ifNonNull);

        }

        // As a statement the result is unused, so the remaining list reference is dropped to keep
        // the stack balanced.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
