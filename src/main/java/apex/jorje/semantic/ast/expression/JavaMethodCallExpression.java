/*
 * Compiles a call to a static Java method written as a dotted name path with arguments, allowed
 * only inside code units whose details report isTrusted. validate must run first: it validates the
 * arguments, splits the names into a class part and a method name, and loads the class
 * reflectively. It then asks the symbol resolver for a matching method and stores it in the method
 * field, using its return type as the expression's type. emit reads that stored method to convert
 * each argument to the declared parameter type and invoke it. It then balances the operand stack
 * depending on whether the call is top level.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Java expression that calls a Java namespace's method.
 */
public class JavaMethodCallExpression extends Expression {
    /**
     * Source location attached to every instruction emit produces for this call.
     */
    private final Loc loc;
    /**
     * Dotted name path; every component but the last forms the class name and the last is the
     * method name, so at least two are required.
     */
    private final List<Identifier> names;
    private final PrintContext ctx;
    private final List<Expression> parameters;

    /**
     * Stays null until validate succeeds; emit dereferences it without a check.
     */
    private MethodInfo method;

    public JavaMethodCallExpression(AstNode definingNode, Expr.JavaMethodCallExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        this.names = expr.names;
        this.ctx = new PrintContext();
        this.parameters = AstNodeFactory.createExpressions(this, expr.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A false answer from visit skips the arguments, but visitEnd still runs for this node.
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // This method does not support built-in or user-supplied Apex code. It must be internal java code.
        if (!getDefiningType().getCodeUnitDetails().isTrusted()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.java.expression"));
            return;
        }

        // Argument types are collected in source order, because the method lookup matches the
        // signature against them.
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();

        for (Expression expression : parameters) {
            // Each argument is validated before its type is read, since validation is what assigns
            // that type.
            expression.validate(symbols, scope);
            builder.add(expression.getType());
        }

        List<TypeInfo> parameters = builder.build();

        // An invalid argument marks this call invalid without a message of its own and stops
        // before any class or method lookup.
        if (scope.getErrors().isInvalid(this.parameters)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // A single name such as [m] has no class part to resolve.
        if (names.size() <= 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression"));
            return;
        }

        // The Java class name is everything before the last component; the last one is the method name.
        String className = PrinterUtil.get().getFactory().dottedIdentifier()
                .print(names.subList(0, names.size() - 1), ctx);
        String methodName = PrinterUtil.get().getFactory().identifierPrinter()
                .print(names.get(names.size() - 1), ctx);

        // A null result means no class of that printed name could be found, reported with the
        // name.
        Class<?> clazz = JavaTypeInfoUtil.get().lookupClass(className);
        if (clazz == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression.class.not.found",
                    className));
            return;
        }

        TypeInfo definingType = JavaTypeInfoUtil.get().createJava(clazz);
        // The signature holds the method name and the argument types collected above, and it
        // drives the resolver's overload lookup.
        Signature signature = SignatureFactory.create(methodName, TypeInfos.VOID, parameters);

        // The lookup is made in a static identifier context, on the Java type built from the
        // loaded class, as seen from the calling type.
        Result<MethodInfo> result =
                symbols.lookupMethodInfo(getDefiningType(), IdentifierContext.STATIC, definingType, signature);

        // addIfError records the failure with the signature and class name and returns true,
        // ending validation.
        if (scope.getErrors().addIfError(this, result,
                I18nSupplier.create("invalid.java.expression.method.not.found", signature, className))) {
            return;
        }

        method = result.get();

        // Only static methods qualify, because emit pushes the arguments alone and never a
        // receiver object.
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression.method.not.static", methodName, className));
            return;
        }

        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // Index into the method's parameter types, advanced in step with the arguments.
        int i = 0;
        for (Expression expression : parameters) {
            expression.emit(emitter);
            // Converts each argument from its own type to the declared parameter type right after
            // pushing it, so the stack matches the method descriptor.
            TypeConversion.emit(loc, emitter, expression.getType(), method.getParameterTypes().get(i++));
        }

        emitter.emit(loc, method.getAsmMethod());

        // A top-level call's result is never used, so a returned value is popped to keep the stack
        // balanced.
        if (isTopLevel() && method.hasReturnValue()) {
            emitter.emit(loc, Opcodes.POP);
        }
        // A nested call must leave one value for its enclosing expression, so a method with no
        // return value is followed by a pushed null.
        if (!isTopLevel() && !method.hasReturnValue()) {
            emitter.emit(loc, Opcodes.ACONST_NULL);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
