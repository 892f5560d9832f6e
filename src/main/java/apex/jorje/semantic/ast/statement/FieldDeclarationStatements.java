/*
 * Represents one field declaration statement that may declare several fields of a single type,
 * owning the shared type reference, the modifiers and one FieldDeclaration per kept declarator.
 * Validation resolves the type first and returns at the first failing check (unresolved, void at a
 * checked version, not visible) before validating the modifiers and then each declarator in source
 * order. Emission emits each declarator in the same order. The resolved type is stored by validate
 * and returned by getType, so getType is only meaningful after validate has run.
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
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import java.util.List;

public class FieldDeclarationStatements extends Statement implements DeclarationStatement {
    private final TypeRef typeRef;
    private final Loc loc;
    private final List<FieldDeclaration> declarations;
    private final ModifierGroup modifiersInfo;
    private final ModifierNode modifiers;
    /**
     * Null until validate runs, and set even when the resolved type turns out to be unresolved.
     */
    private TypeInfo type;

    public FieldDeclarationStatements(AstNode definingNode, Stmnt.VariableDeclStmnt stmnt) {
        super(definingNode);
        this.typeRef = stmnt.variableDecls.type;
        this.loc = Location.from(stmnt);

        // Declarators rejected by VARIABLE_DECLS_FILTER are dropped. The list is sized to the raw
        // declarator count, is unmodifiable, and each kept declarator gets this node as its
        // parent, through which it reads the type name and modifiers.
        this.declarations = stmnt.variableDecls.decls.stream()
                .filter(AstNodeFactory.VARIABLE_DECLS_FILTER::apply)
                .map(variable -> new FieldDeclaration(this, variable))
                .collect(MoreIterables.toUnmodifiableList(stmnt.variableDecls.decls.size()));

        // The explicit-statement-executed modifier is always added alongside whatever modifiers
        // the source declares.
        this.modifiersInfo = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(stmnt.variableDecls.modifiers)
                .build();
        this.modifiers = new ModifierNode(this, modifiersInfo);
    }

    public TypeRef getTypeName() {
        return typeRef;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
            for (FieldDeclaration declaration : declarations) {
                declaration.traverse(visitor, scope);
            }
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // A void field type is rejected only when this node's version is V168 or later. Earlier
        // versions fall through to the visibility checks.
        if (TypeInfoEquivalence.isEquivalent(type, TypeInfos.VOID) &&
                Version.V168.isLessThanOrEqual(VersionUtil.get(this))) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.variable"));
            return;
        }

        // The type must pass both visibility checks. A failure in either gives the same
        // type.not.visible error.
        if (!Visibility.isTypeSfdcOnlyVisibleFromCurrentType(symbols, getDefiningType(), type) ||
                !Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, false)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // Reached only once the type has passed every check, so declarators are never validated
        // under an unresolved, rejected void, or invisible type.
        modifiers.validate(symbols, scope);
        for (FieldDeclaration declaration : declarations) {
            declaration.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (FieldDeclaration declaration : declarations) {
            declaration.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getType() {
        // Relies on validate having run, since type stays null until then.
        assert (type != null);
        return type;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiersInfo;
    }
}
