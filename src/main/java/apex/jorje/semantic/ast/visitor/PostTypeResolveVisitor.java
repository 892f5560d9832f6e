package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.compilation.VirtualMethodsCreator;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

/**
 * Builds each type's virtual method table, now that every type's members are resolved, and runs
 * the checks of a class that need its members and parents resolved: single-use annotations, test
 * setup with SeeAllData, instance methods clashing with inherited static ones, and interface
 * implementations, which it also links to the interface methods.
 */
public class PostTypeResolveVisitor extends AstVisitor<SymbolScope> {
    /**
     * Building a table builds its super types' tables first, which may belong to other units; their
     * errors wait here until their own unit is walked.
     */
    private final Multimap<TypeInfo, CompilationException> virtualMethodErrors = LinkedListMultimap.create();

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        createVirtualMethods(node, scope);
        return true;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        createVirtualMethods(node, scope);
        return true;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        createVirtualMethods(node, scope);
        return true;
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        createVirtualMethods(node, scope);
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        createVirtualMethods(node, scope);
        // These checks run only for classes. Interfaces, enums, triggers and anonymous classes
        // only get their method table built.
        PostTypeResolveVisitorUtil.validateOneAnnotationPerType(node, scope);
        PostTypeResolveVisitorUtil.validateTestSetupClass(new TypeContext(node.getDefiningType(), node, scope), node);
        PostTypeResolveVisitorUtil.validateNoStaticMethodClashes(node, scope);
        PostTypeResolveVisitorUtil.validateInterfaceImplementations(node, scope);
        return true;
    }

    private void createVirtualMethods(Compilation node, SymbolScope scope) {
        // Building this table may also record errors for other types, such as super types in other
        // units.
        VirtualMethodsCreator.create(virtualMethodErrors, node.getDefiningType());
        // removeAll returns this type's errors and drops them, so each is reported once, on its
        // own type's node. It returns an empty collection when there are none.
        scope.getErrors().markInvalid(node, virtualMethodErrors.removeAll(node.getDefiningType()));
    }
}
