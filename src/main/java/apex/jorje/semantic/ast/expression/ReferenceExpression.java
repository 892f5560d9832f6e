package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.VariableResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

/**
 * A dotted chain of names such as a.b.c, optionally after a leading expression. In validate, each
 * name is resolved to a Variable, and names is trimmed when a static lookup consumes a type
 * prefix.
 */
public class ReferenceExpression extends Expression {
    private final DottedExpression dottedExpression;
    private final Expression expression;
    private final ReferenceType reference;

    private List<Identifier> names;
    // The list of "variables" actually loaded at runtime
    private List<Variable> variables;
    private List<VariableVisitor.Context> contexts;
    private IdentifierContext previousContext;
    private TypeInfo firstSObjectTypeInfo;


    public ReferenceExpression(Expression expression, ReferenceType reference, Optional<DottedExpr> dottedExpr, List<Identifier> names) {
        super(expression);
        this.expression = expression;
        this.dottedExpression = new DottedExpression(this, dottedExpr);
        this.names = names;
        this.reference = reference;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            dottedExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        dottedExpression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(dottedExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // With no leading expression, the names are resolved from the current scope. Otherwise
        // they are fields of the leading expression's value.
        previousContext = dottedExpression.isNoop() ? IdentifierContext.NONE : IdentifierContext.OBJECT;
        // Special case where we have something like foo.widget.name
        // where widget is not set to null. There shouldn't be any
        // look up performed at all at this point. We immediately
        // set the type to the last dottedExpression and emit
        if (names.isEmpty()) {
            setType(dottedExpression.getType());
            variables = Collections.emptyList();
            contexts = Collections.emptyList();
            return;
        }

        variables = symbols.lookupVariableInfo(getDefiningType(), previousContext, dottedExpression.getType(), names);

        TypeInfo type = UnresolvedTypeInfoFactory.get();
        // When nothing resolves as instance or local variables, the code tries a static path such
        // as Type.field. result.position tells how many leading names formed the type, and those
        // names are dropped so names matches variables index by index.
        if (variables.isEmpty() && dottedExpression.isNoop()) {
            VariableResolver.StaticResult result = symbols.lookupStaticVariableInfo(getDefiningType(), names, reference);
            variables = result.variables;

            if (!variables.isEmpty()) {
                previousContext = IdentifierContext.STATIC;
                names = names.subList(result.position, names.size());
            } else {
                // It might be a qualified enum access.
                type = symbols.lookupTypeInfoIdentifiers(getDefiningType(), names, reference);
                previousContext = IdentifierContext.STATIC;
            }
        }

        if (!variables.isEmpty()) {
            type = variables.get(variables.size() - 1).getType();
        }

        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("variable.does.not.exist", PrinterUtil.get().getFactory().dottedIdentifier().print(names, new PrintContext())));
            return;
        } else if (previousContext == IdentifierContext.STATIC &&
                !Visibility.isTypeVisibleInImplicitReference(symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        } else if (!variables.isEmpty() && variables.size() != names.size()) {
            Identifier name = names.get(variables.size());
            scope.getErrors().markInvalid(this, name.loc, I18nSupport.getLabel("variable.does.not.exist", name.value));
            return;
        }

        ImmutableList.Builder<VariableVisitor.Context> builder = ImmutableList.builder();
        VariableValidateLoadVisitor visitor = VariableValidateLoadVisitor.create(symbols, scope, this);

        setFirstSObjectTypeInfo(dottedExpression.getType());
        for (int i = 0; i < variables.size(); i++) {
            VariableVisitor.Context context = new VariableVisitor.Context(names.get(i).loc);
            builder.add(context);

            Variable variable = variables.get(i);

            // On the store side the final value is not loaded, because the caller writes into it.
            context.emitLast = reference != ReferenceType.STORE;
            context.previous = previousContext;
            context.isLast = i+1 == variables.size() && reference == ReferenceType.METHOD;

            setFirstSObjectTypeInfo(variable.getType());
            context.firstSObjectTypeInfo = firstSObjectTypeInfo;

            // A false result from the visitor stops the chain. contexts can then be shorter than
            // variables.
            if (!variable.accept(visitor, context)) {
               break;
            }

            // Every name after the first is read as a member of the value before it.
            previousContext = IdentifierContext.OBJECT;
        }
        contexts = builder.build();
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        dottedExpression.emit(emitter);

        // If the first identifier is of type sObject then we need an xstore instead of an ldc.
        int index = 0;
        boolean emitThrowNpe;
        // A leading sObject expression, or a first variable that is an sObject, gets a null check.
        // The check must come after that first value is on the stack.
        if (!dottedExpression.isNoop() && dottedExpression.getType().getBasicType() == BasicType.SOBJECT) {
            // If the dotted expression was input, it must be an sobject.
            emitThrowNpe = true;
        } else if (!variables.isEmpty() && dottedExpression.isNoop() && variables.get(0).getType().getBasicType() == BasicType.SOBJECT) {
            // If it's not input, then the first variable must be an sobject.
            // emit a static xstore/xload
            emitVariable(emitter, index++);
            emitThrowNpe = true;
        } else {
            emitThrowNpe = false;
        }

        // Special case where we have null and the reference is X.y
        // When this occurs, there is a null and since there are no "variables"
        // to load any load, throw an NPE if the reference isn't on the lhs of a store
        // THROW_NPE only works if we loaded something from the stack slot of a sobject, so
        // we need to throw the NPE after we access index 0
        if (reference != ReferenceType.STORE && emitThrowNpe && (variables.size() > index || reference == ReferenceType.LOAD)) {
            emitThrowNpe(emitter);
        }

        // Hardcoded index so that we truncate the data we care about for emit as well.
        for(; index < variables.size(); index++) {
            emitVariable(emitter, index);
        }
    }

    @Override
    public Loc getLoc() {
        // The span runs from the first name to the last. This throws on an empty names list.
        return Location.from(names.get(0).loc, names.get(names.size() - 1).loc);
    }

    /**
     * This duplicates the top value so the null test does not use it up. If the value is null, it
     * throws; otherwise the original is left on the stack.
     */
    private void emitThrowNpe(Emitter emitter) {
        emitter.emit(expression.getLoc(), Opcodes.DUP);
        Label branch = new Label();
        emitter.emitJump(expression.getLoc(), Opcodes.IFNONNULL, branch);
        emitter.emit(expression.getLoc(), SystemMethods.throwNPE());
        emitter.emit(branch);
    }

    private void emitVariable(Emitter emitter, int index) {
        VariableVisitor.Context context = contexts.get(index);
        Variable variable = variables.get(index);
        variable.accept(emitter.getVariableVisitor(), context);
    }

    public List<Variable> getVariables() {
        return variables;
    }

    public List<VariableVisitor.Context> getContexts() {
        return contexts;
    }

    public IdentifierContext getContext() {
        return previousContext;
    }

    public DottedExpression getDottedExpression() {
        return dottedExpression;
    }

    public TypeInfo getFirstSObjectTypeInfo() {
        return firstSObjectTypeInfo;
    }

    private void setFirstSObjectTypeInfo(TypeInfo type) {
        // Only the first sObject type seen along the chain is kept, and later ones are ignored.
        if (null == firstSObjectTypeInfo && type.getBasicType() == BasicType.SOBJECT) {
            firstSObjectTypeInfo = type;
        }
    }

    public ReferenceType getReferenceType() {
        return reference;
    }

    public List<Identifier> getJadtIdentifiers() { return names; }
}
