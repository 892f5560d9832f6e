/*
 * A local variable declaration statement with one declared type, shared modifiers, and one
 * VariableDeclaration per declared variable. The children read the type, type name and modifiers
 * back from this node, so type must be set by validate or resolveType before getType is called.
 * Validation resolves the type, then stops at the first failure: unresolved, void at version V168
 * or later, or not visible. Only after that are the modifiers and each declaration validated.
 * Emission emits the declarations in order.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import java.util.List;

public class VariableDeclarationStatements extends Statement implements DeclarationStatement {
    private final TypeRef typeRef;
    private final Loc loc;
    private final List<VariableDeclaration> declarations;
    private final ModifierGroup modifierInfo;
    private final ModifierNode modifiers;
    private TypeInfo type;

    public VariableDeclarationStatements(AstNode definingNode, Stmnt.VariableDeclStmnt stmnt) {
        super(definingNode);
        typeRef = stmnt.variableDecls.type;
        loc = Location.from(stmnt);
        // The modifiers always include EXPLICIT_STATEMENT_EXECUTED in addition to the parsed ones.
        modifierInfo = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
            .addAstModifiers(stmnt.variableDecls.modifiers).build();

        // Parsed declarators rejected by VARIABLE_DECLS_FILTER are dropped. The result is an
        // unmodifiable list sized for the parsed count.
        declarations = stmnt.variableDecls.decls.stream()
            .filter(AstNodeFactory.VARIABLE_DECLS_FILTER::apply)
            .map(variable -> new VariableDeclaration(this, variable))
            .collect(MoreIterables.toUnmodifiableList(stmnt.variableDecls.decls.size()));

        modifiers = new ModifierNode(this, modifierInfo);
    }

    public TypeRef getTypeName() {
        return typeRef;
    }

    @Override
    public <T extends Scope>void traverse(AstVisitor<T> visitor, T values) {
        if(visitor.visit(this, values)) {
            modifiers.traverse(visitor, values);
            for (VariableDeclaration declaration : declarations) {
                declaration.traverse(visitor, values);
            }
        }

        visitor.visitEnd(this, values);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // type is stored before any check, so getType returns it even when validation then fails.
        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);

        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // void is rejected only when this node's version is V168 or later. Earlier versions accept
        // a void variable.
        if (type.equals(TypeInfos.VOID) && Version.V168.isLessThanOrEqual(VersionUtil.get(this))) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.variable"));
            return;
        }

        // Either visibility check failing rejects the type. Whether the scope is a test method is
        // passed to the second check.
        if (!Visibility.isTypeSfdcOnlyVisibleFromCurrentType(symbols, getDefiningType(), type) ||
            !Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type,
                scope.isTestMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        modifiers.validate(symbols, scope);

        // Declarations are validated only after the type has passed, because they compare their
        // initializers against getType.
        for (VariableDeclaration declaration : declarations) {
            declaration.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (VariableDeclaration declaration : declarations) {
            declaration.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getType() {
        // Set by validate or resolveType.
        assert type != null;
        return type;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifierInfo;
    }

    /**
     * Sets type with no checks and no errors, so getType can be used without running validate.
     */
    public void resolveType(SymbolResolver symbols) {
        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
    }
}
