/*
 * Compiles a read of a Java class's field, written as a dotted name path, allowed only inside code
 * units whose details report isTrusted. validate splits the names into a class name and a field
 * name and loads the class. It finds the field through reflection and sets the expression's type
 * from the field's Java type. emit depends on the field stored by validate: it pushes the field
 * name and makes a static call to __sfdc_getStaticField on the field's declaring class.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Java expression that gets a Java namespace's member variable.
 */
public class JavaVariableExpression extends Expression {
    private final Loc loc;
    private final List<Identifier> names;
    private final PrintContext ctx;

    /**
     * Set only when validate succeeds; emit dereferences it without a check.
     */
    private Field field;

    public JavaVariableExpression(AstNode definingNode, Expr.JavaVariableExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        this.names = expr.names;
        this.ctx = new PrintContext();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        //Note that we don't traverse into node, since they don't have any.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // This method does not support built-in or user-supplied Apex code. It must be internal java code.
        if (!getDefiningType().getCodeUnitDetails().isTrusted()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.java.expression"));
            return;
        }

        // At least a class part and a field name are needed, so a single name is rejected.
        if (names.size() <= 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression"));
            return;
        }

        // The Java class name is everything before the last component; the last one is the field name.
        String className = PrinterUtil.get().getFactory().dottedIdentifier()
                .print(names.subList(0, names.size() - 1), ctx);
        String fieldName = PrinterUtil.get().getFactory().identifierPrinter()
                .print(names.get(names.size() - 1), ctx);

        // A null result means the printed class name did not resolve to a class.
        Class<?> clazz = JavaTypeInfoUtil.get().lookupClass(className);
        if (clazz == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression.class.not.found",
                    className));
            return;
        }

        try {
            // getDeclaredField looks only at fields declared on this class itself, at any access
            // level, and never at inherited ones. A missing name throws NoSuchFieldException,
            // which becomes a field-not-found error.
            field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException x) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression.field.not.found",
                    fieldName, className));
            return;
        }

        // The expression's type is the type info for the field's declared Java class.
        setType(JavaTypeInfoUtil.get().getOrCreate(field.getType()));
    }

    @Override
    public void emit(Emitter emitter) {
        // Determine the bytecode name.
        TypeInfo definingType = JavaTypeInfoUtil.get().getOrCreate(field.getDeclaringClass());

        // The field name string is the only argument passed to the helper call.
        emitter.push(loc, field.getName());
        // Static call to __sfdc_getStaticField on the declaring type, with a signature built from
        // OBJECT and STRING.
        AsmMethod asmMethod = AsmMethod.builder()
                .setDefiningTypeAsBytecodeName(definingType)
                .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
                .setFunction("__sfdc_getStaticField")
                .invokeStatic()
                .build();

        emitter.emit(loc, asmMethod);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
