/*
 * Represents one declarator of a field declaration statement, holding a store node that writes the
 * field by name, the initializer expression (Expression.NOOP when absent) and a constant value
 * taken from the raw initializer. The enclosing FieldDeclarationStatements supplies the type name
 * and modifiers and calls validate and emit on each declarator in source order. Validation
 * resolves the field on the defining type, validates the initializer while that field is
 * registered as the one being declared, then validates the store and checks assignability.
 * Emission writes the initializer's value into the field, with separate paths for static final
 * constants in the static initializer and for declarations without an initializer.
 */
package apex.jorje.semantic.ast.statement;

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
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.ConstantValue;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;
import org.objectweb.asm.Opcodes;

import java.util.Optional;

public class FieldDeclaration extends Statement {
    private final FieldDeclarationStatements declarations;
    private final Identifier name;
    private final Expression store;
    private final Expression assignment;
    private final Object constant;
    /**
     * Assigned only by validate, and only after the field lookup succeeds. Emit and getLoc
     * dereference it, so both depend on that successful validate.
     */
    private FieldInfo fieldInfo;

    public FieldDeclaration(FieldDeclarationStatements declarations, VariableDecl variableDecl) {
        super(declarations);
        this.declarations = declarations;
        this.name = variableDecl.name;

        // The store target is an unqualified variable expression built from the declared name, so
        // the write goes through the ordinary store path.
        Expr expr = JadtFactory.variableExpr(Optional.empty(), variableDecl.name);
        this.store = AstNodeFactory.createStore(this, expr);
        // A missing initializer becomes the shared Expression.NOOP sentinel, which validate and
        // emit test by identity.
        this.assignment = variableDecl.assignment.map(value -> AstNodeFactory.create(this, value)).orElse(Expression.NOOP);
        this.constant = ConstantValue.get(variableDecl.assignment);
    }

    public TypeRef getTypeNameUsed() {
        return declarations.getTypeName();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // The initializer is visited before the store, matching emission, where the value is
            // produced before it is written.
            assignment.traverse(visitor, scope);
            store.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // this is a store to a field initializer
        // Ensure that the type field that we are under is aware of the declaration
        store.getOptions().isInitialStore = true;
        // Resolved in object context on the defining type. A null result marks this declaration
        // invalid without a message and leaves fieldInfo null.
        Variable variable = symbols.lookupVariableInfo(getDefiningType(), IdentifierContext.OBJECT, getDefiningType(), name);
        if (variable == null) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // We should always be a field type...
        assert variable instanceof FieldInfo;
        fieldInfo = (FieldInfo) variable;
        // setDeclaration and clearDeclaration bracket only the initializer's validation, so the
        // store below is validated with no declaration registered.
        symbols.fields().setDeclaration(fieldInfo);
        assignment.validate(symbols, scope);
        symbols.fields().clearDeclaration();

        store.validate(symbols, scope);

        // A naming error is recorded here but does not stop the remaining checks.
        scope.getErrors().addIfError(this, name.loc,
                IdentifierValidator.get().validate(getDefiningType(), name, IdentifierValidator.Type.VARIABLE, false));

        // Either child being invalid marks the declaration invalid and skips the assignability
        // check, which needs both types.
        if (scope.getErrors().isInvalid(assignment, store)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Checked only when an initializer exists. The initializer's static type must be
        // assignable to the field's declared type from the defining type.
        if (assignment != Expression.NOOP &&
                !Distance.get().canAssign(getDefiningType(), assignment.getType(), fieldInfo.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.assignment", assignment.getType(), fieldInfo.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Peeks the current method on the emitter's stack to tell whether this code lands in
        // static initialization.
        boolean isClinit = emitter.getMethodStack().peek().getMethodInfo().isStaticInitialization();
        if (assignment != Expression.NOOP) {
            // If we are a static final variable with a constant value we don't
            // assign the value in <clinit>.
            if (isClinit && fieldInfo.getModifiers().has(ModifierTypeInfos.FINAL) && constant != null) {
                return;
            }

            emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);

            // If we are static, a trigger or anonymous there is no 'this' to load.
            if (!declarations.getModifiers().has(ModifierTypeInfos.STATIC) &&
                    (fieldInfo.getDefiningType().getUnitType() != UnitType.TRIGGER &&
                     fieldInfo.getDefiningType().getUnitType() != UnitType.ANONYMOUS) ) {
                // Slot 0 holds the receiver in an instance method, and it is pushed before the
                // value so the store can write into that instance.
                emitter.emitVar(fieldInfo.getLoc(), Opcodes.ALOAD, 0);
            }

            assignment.emit(emitter);
            // Converts or casts the value on the stack from the initializer's type to the field's
            // type before the store consumes it.
            TypeConversion.emitOrCheckCast(fieldInfo.getLoc(), emitter, assignment.getType(), fieldInfo.getType());
            store.emit(emitter);
        } else {
            // Don't generate code for empty field declarations in clinit
            if (isClinit) {
                return;
            }

            // However we do in triggers & anons - essentially just set to null and do the
            // bookkeeping.
            emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);
            UnitType unitType = getDefiningType().getUnitType();
            // Only trigger and anonymous units get an explicit null store. Other units emit just
            // the statement-executed marker on this path.
            if (unitType == UnitType.ANONYMOUS || unitType == UnitType.TRIGGER) {
                emitter.emit(fieldInfo.getLoc(), Opcodes.ACONST_NULL);
                // Pops the aconst_null
                store.emit(emitter);
            }
        }
    }

    @Override
    public Loc getLoc() {
        return fieldInfo.getLoc();
    }

    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }
}
