/*
 * Gathers a query's named bind expressions, building an AST child for each bind from the printer's
 * list. It then emits bytecode that pushes the query text, followed by a new string-to-object map
 * holding each bind's name and value. Traversal and validation pass through to each child
 * expression. setQuery must be called once before emit, which asserts that the query has been set.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.printers.PrintContext;

import java.util.List;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

public class BindExpressions implements AstNode {
    /**
     * Virtual call on the map type that takes a name and a value as objects and returns an object;
     * emit discards that result.
     */
    private static final AsmMethod PUT_BYTECODE = AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsBytecodeMethodName(ReifiedTypeInfos.STRING_TO_OBJECT_MAP)
            .setFunction("putBytecode")
            .setSignature(TypeInfos.OBJECT, TypeInfos.OBJECT, TypeInfos.OBJECT)
            .build();

    private final TypeInfo definingType;
    private final Loc loc;
    private final List<BindExpression> bindExpressions;

    /**
     * Stays null until setQuery assigns it, which is allowed only once.
     */
    private String query;

    public BindExpressions(AstNode definingNode, List<PrintContext.BindExpr> bindExprs) {
        this.definingType = definingNode.getDefiningType();
        this.loc = definingNode.getLoc();
        // Each child node is created with this node as its parent; the result list is unmodifiable
        // and presized to the input count.
        this.bindExpressions = bindExprs.stream().map(bindExpr -> new BindExpression(bindExpr.name, AstNodeFactory.create(this, bindExpr.expr))).collect(MoreIterables.toUnmodifiableList(bindExprs.size()));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (BindExpression bindExpression : bindExpressions) {
                bindExpression.getExpression().traverse(visitor, scope);
            }
        }

        // visitEnd runs even when visit returns false and the children are skipped.
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (BindExpression bindExpression : bindExpressions) {
            bindExpression.getExpression().validate(symbols, scope);

            // One invalid bind marks the whole node invalid, but the loop still validates the
            // remaining binds.
            if (scope.getErrors().isInvalid(bindExpression.getExpression())) {
                scope.getErrors().markInvalid(this);
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        assert query != null : "query never set";

        // When this method finishes, the stack holds the query string with the filled map above
        // it.
        emitter.push(loc, query);
        emitter.emitType(loc, NEW, ReifiedTypeInfos.STRING_TO_OBJECT_MAP);
        // The constructor call consumes one map reference, so DUP keeps another on the stack.
        emitter.emit(loc, DUP);
        emitter.emit(loc, ObjectMethods.constructor(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
        for (BindExpression bindExpression : bindExpressions) {
            // Each pass duplicates the map for putBytecode to consume, then POP drops its return
            // value, leaving query and map on the stack.
            emitter.emit(loc, DUP);
            emitter.push(loc, bindExpression.getName());
            bindExpression.getExpression().emit(emitter);
            emitter.emit(loc, PUT_BYTECODE);
            emitter.emit(loc, POP);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        // Returns the stored loc, taken from the defining node.
        return loc;
    }

    public void setQuery(String query) {
        // With assertions enabled, a second call fails here instead of replacing the query.
        assert this.query == null : "query already set";

        this.query = query;
    }

    public List<BindExpression> getBindExpressions() {
        return bindExpressions;
    }
}
