/*
 * Represents one variable inside a local declaration statement. It builds a store to the
 * variable's name and an optional initializer, which is Expression.NOOP when absent. Its type and
 * modifiers come from the enclosing VariableDeclarationStatements. createLocal must run before
 * traverse with a symbol scope, validate, emit or getLoc, because it builds the LocalInfo they
 * read and registers it in the current variable scope. Emission pushes either the converted
 * initializer or null, then runs the store.
 */
package apex.jorje.semantic.ast.statement;

import static shaded.org.objectweb.asm.Opcodes.ACONST_NULL;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import java.util.Optional;

public class VariableDeclaration extends Statement {
    private final Identifier name;
    private final Expression store;
    private final Expression assignment;
    private final VariableDeclarationStatements declarations;

    private LocalInfo localInfo;

    public VariableDeclaration(VariableDeclarationStatements declarations, VariableDecl variable) {
        super(declarations);
        this.declarations = declarations;
        this.name = variable.name;
        // The store target is an unqualified variable expression made from the declared name.
        Expr expr = JadtFactory.variableExpr(Optional.empty(), variable.name);
        store = AstNodeFactory.createStore(this, expr);
        assignment = variable.assignment.map(value -> AstNodeFactory.create(this, value)).orElse(Expression.NOOP);
    }

    public TypeRef getTypeNameUsed() {
        return declarations.getTypeName();
    }

    @Override
    public <T extends Scope>void traverse(AstVisitor<T> visitor, T values) {
        if(visitor.visit(this, values)) {
            // The local is marked as being declared while its assignment is visited.
            if (values instanceof SymbolScope) {
                SymbolResolver symbols = ((SymbolScope) values).getSymbols();
                symbols.variables().peek().setDeclaration(localInfo);
                assignment.traverse(visitor, values);
                symbols.variables().peek().clearDeclaration();
            } else {
                assignment.traverse(visitor, values);
            }

            store.traverse(visitor, values);
        }

        visitor.visitEnd(this, values);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The store is flagged as the variable's first store before it is validated.
        store.getOptions().isInitialStore = true;

        // The local is marked as being declared while its assignment is validated.
        symbols.variables().peek().setDeclaration(localInfo);
        assignment.validate(symbols, scope);
        symbols.variables().peek().clearDeclaration();

        store.validate(symbols, scope);

        // The name is checked as a variable identifier even when the initializer or the store
        // failed. Any message is recorded at the name's location.
        scope.getErrors().addIfError(this, name.loc, IdentifierValidator.get()
            .validate(getDefiningType(), name, IdentifierValidator.Type.VARIABLE, false));

        if (scope.getErrors().isInvalid(assignment, store)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Type compatibility is checked only when an initializer exists and both children are
        // valid. An initializer whose type cannot be assigned to the declared type is reported as
        // an illegal assignment.
        if (assignment != Expression.NOOP
            && !Distance.get().canAssign(getDefiningType(), assignment.getType(), declarations.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel(
                "illegal.assignment", assignment.getType(), declarations.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(localInfo.getLoc(), true, false);

        if (assignment != Expression.NOOP) {
            assignment.emit(emitter);
            // The initializer's value is converted or cast from its static type to the local's
            // declared type before the store.
            TypeConversion.emitOrCheckCast(localInfo.getLoc(), emitter, assignment.getType(), localInfo.getType());
        } else {
            // With no initializer, the local is explicitly given null.
            emitter.emit(localInfo.getLoc(), ACONST_NULL);
        }

        store.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return localInfo.getLoc();
    }

    public void createLocal(SymbolScope scope) {
        // Each variable gets its own copy of the shared modifiers, placed at its name so that
        // errors point at this variable.
        ModifierGroup myModifiers = declarations.getModifiers().copy().setLoc(name.loc).build().resolve();
        localInfo = LocalInfo.builder()
            .setName(name).setDefiningType(getDefiningType())
            .setType(declarations.getType()).setModifiers(myModifiers).build();

        // If adding the local to the current variable scope reports an error, it is recorded
        // against this node at the name.
        scope.getErrors().addIfError(this, name.loc, scope.getSymbols().variables().add(localInfo));
    }

    public LocalInfo getLocalInfo() {
        return localInfo;
    }
}
