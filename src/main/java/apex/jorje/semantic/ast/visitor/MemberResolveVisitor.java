/*
 * Each member node resolves its own symbols and adds its info to the defining type's field or
 * method table. Any error from the add is recorded on that node at its location. The tables are
 * resolved only in visitEnd of the enclosing type, after every member has been added. The
 * properties stack is the one piece of state shared across visits: while a property is open,
 * fields met below it are resolved but not added.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Resolves the fields, methods and properties of each type and adds them to the type's tables,
 * which are resolved once the type is walked. Method bodies are walked to declare their locals and
 * catch variables in the scopes that validation pushes again. The backing field of a property
 * stays out of the field table: the property stands for it there.
 */
public class MemberResolveVisitor extends AstVisitor<SymbolScope> {
    /**
     * Pushed in visit(Property) and popped in visitEnd(Property), so it stays balanced and is
     * empty outside every property.
     */
    private final Deque<Property> properties = new ArrayDeque<>();

    @Override
    public void visitEnd(AnonymousClass node, SymbolScope scope) {
        // Runs at visitEnd, so every member below the type has already been added before its
        // tables are resolved.
        resolveTables(node);
    }

    @Override
    public void visitEnd(UserClass node, SymbolScope scope) {
        resolveTables(node);
    }

    @Override
    public void visitEnd(UserInterface node, SymbolScope scope) {
        resolveTables(node);
    }

    @Override
    public void visitEnd(UserEnum node, SymbolScope scope) {
        resolveTables(node);
    }

    @Override
    public void visitEnd(UserTrigger node, SymbolScope scope) {
        resolveTables(node);
    }

    @Override
    public boolean visit(Field node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        if (properties.isEmpty()) {
            scope.getErrors().addIfError(node, node.getLoc(),
                    node.getDefiningType().fields().add(node.getFieldInfo()));
        }
        return false;
    }

    @Override
    public boolean visit(Property node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        scope.getErrors().addIfError(node, node.getLoc(),
                node.getDefiningType().fields().add(node.getFieldInfo()));
        // Pushed after the property's own add and before returning true, so every node walked
        // below the property, its backing field included, sees a non-empty stack.
        properties.push(node);
        return true;
    }

    @Override
    public void visitEnd(Property node, SymbolScope scope) {
        properties.pop();
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        // The result of the add goes to addIfError, which records it against the method node only
        // when it is an error; the method's body is still walked afterwards.
        scope.getErrors().addIfError(node, node.getLoc(),
                node.getDefiningType().methods().addNoDuplicatesAllowed(node.getMethodInfo()));
        return true;
    }

    @Override
    public boolean visit(VariableDeclarationStatements node, SymbolScope scope) {
        // The declared type is resolved here, before the walk reaches the VariableDeclaration
        // children whose createLocal runs after it.
        node.resolveType(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(VariableDeclaration node, SymbolScope scope) {
        // Returning false stops the walk below a declaration once its local has been created.
        node.createLocal(scope);
        return false;
    }

    @Override
    public boolean visit(CatchBlockStatement node, SymbolScope scope) {
        // The catch variable is created before the catch block's children are walked, since this
        // returns true only after creating it.
        node.createLocal(scope);
        return true;
    }

    private static void resolveTables(Compilation node) {
        node.getDefiningType().fields().resolve();
        node.getDefiningType().methods().resolve();
    }
}
