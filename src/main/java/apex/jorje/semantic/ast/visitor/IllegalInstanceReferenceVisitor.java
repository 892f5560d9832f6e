/*
 * Each check runs in visitEnd, after the node's children are done, and reports through the scope's
 * error collector with a localized label that names the member and the node's defining type.
 * References and method calls are reported only when they are unqualified (context NONE) and aim
 * at a non-static member. This and super are reported wherever they appear. The shared
 * IS_INSTANCE_MEMBER visitor holds no state, so one constant serves every walk.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;

/**
 * Marks the instance references inside an already validated expression that runs before the
 * object exists, such as an argument of super(...): unqualified instance fields, properties and
 * methods, this and super.
 */
public class IllegalInstanceReferenceVisitor extends AstVisitor<ValidationScope> {

    /**
     * Dispatches on the variable's kind: only standard fields and properties can count as instance
     * members, and every other Variable falls to _default.
     */
    private static final VariableVisitor<Boolean> IS_INSTANCE_MEMBER = new VariableVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(Variable info, VariableVisitor.Context context) {
            // Any other kind of variable gives false, so a reference headed by it is never
            // reported here.
            return false;
        }

        @Override
        public Boolean visit(StandardFieldInfo info, VariableVisitor.Context context) {
            // A field declared without static yields true and is reported; with static it yields
            // false and the reference stands.
            return !info.getModifiers().has(ModifierTypeInfos.STATIC);
        }

        @Override
        public Boolean visit(StandardPropertyInfo info, VariableVisitor.Context context) {
            return !info.getModifiers().has(ModifierTypeInfos.STATIC);
        }
    };

    @Override
    public void visitEnd(ReferenceExpression node, ValidationScope scope) {
        // Only the head of an unqualified chain is read through this; later names hang off it.
        if (node.getContext() == IdentifierContext.NONE && !node.getVariables().isEmpty()) {
            final Variable head = node.getVariables().get(0);
            if (head.accept(IS_INSTANCE_MEMBER, VariableVisitor.Context.NONE)) {
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.non.static.variable.context",
                        head.getName(), node.getDefiningType()));
            }
        }
    }

    @Override
    public void visitEnd(MethodCallExpression node, ValidationScope scope) {
        // A static method may be called unqualified here, and a call whose reference context is
        // not NONE is never reported.
        if (node.getReferenceExpression().getContext() == IdentifierContext.NONE
                && !node.getMethod().getModifiers().has(ModifierTypeInfos.STATIC)) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.non.static.method.context",
                    node.getMethod().getName(), node.getDefiningType()));
        }
    }

    @Override
    public void visitEnd(ThisVariableExpression node, ValidationScope scope) {
        // No condition applies: the literal "this" fills the name slot of the same label used for
        // instance variables.
        scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.non.static.variable.context",
                "this", node.getDefiningType()));
    }

    @Override
    public void visitEnd(SuperVariableExpression node, ValidationScope scope) {
        // super gets a label of its own, with no arguments.
        scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.super.static.context"));
    }
}
