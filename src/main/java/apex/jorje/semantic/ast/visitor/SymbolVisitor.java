/*
 * Records the defining type of each class, anonymous class, enum, interface and trigger in the
 * scope's symbol set while walking the AST, and marks a node invalid with a duplicate.type.name
 * error when its type is already there. Visits of classes, anonymous classes and triggers return
 * true, so their bodies are walked; visits of enums and interfaces return false, so their bodies
 * are not.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.services.I18nSupport;

public class SymbolVisitor extends AstVisitor<SymbolScope> {

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        visitCompilation(node, scope);
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        visitCompilation(node, scope);
        return true;
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        visitCompilation(node, scope);
        return false;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        visitCompilation(node, scope);
        return false;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        visitCompilation(node, scope);
        return true;
    }

    /**
     * The first node seen with a given defining type keeps the name; each later node with that
     * type gets an error and is not added again.
     */
    private void visitCompilation(Compilation node, SymbolScope scope) {
        if (scope.getSymbols().contains(node.getDefiningType())) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("duplicate.type.name", node.getDefiningType()));
        } else {
            scope.getSymbols().add(node.getDefiningType());
        }
    }
}
