/*
 * Validates and emits bytecode for a `new` expression whose arguments are name/value pairs. The
 * constructor turns each parsed pair into a NameValueParameter that holds a child expression.
 * validate resolves the type and runs a Validator visitor. For SObject types that visitor stores
 * each parameter's SObjectFieldInfo and a shared VariableVisitor.Context on the parameter, and
 * emit later reads those fields, so emit depends on a successful validate. For SObject types, emit
 * sets each field and then calls initializationCompleted. For every other type, emit packs the
 * pairs into a String-to-Object map and passes it to a one-argument constructor.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

public class NewNameValueObjectExpression extends Expression {
    private final Loc loc;
    private final TypeRef typeRef;
    private final List<NameValueParameter> parameters;

    public NewNameValueObjectExpression(AstNode definingNode, Expr.NewExpr expr,
                                        ObjectCreator.NameValueCreator x) {
        super(definingNode);
        loc = expr.loc;
        typeRef = x.type;

        // The immutable list keeps source order, which fixes both evaluation order at emit time
        // and which occurrence of a repeated name counts as the duplicate.
        ImmutableList.Builder<NameValueParameter> builder = ImmutableList.builder();
        for (apex.jorje.data.ast.NameValueParameter parameter : x.keyValues.values) {
            Expression expression = AstNodeFactory.create(this, parameter.value);
            builder.add(new NameValueParameter(parameter.name, expression));
        }
        parameters = builder.build();
    }

    public List<NameValueParameter> getParameters() {
        return parameters;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are traversed only when visit returns true, but visitEnd runs in either case.
        if (visitor.visit(this, scope)) {
            for (NameValueParameter parameter : parameters) {
                parameter.expression.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        // On an unresolved type the error is recorded and setType is skipped, so the Validator
        // never runs for this node.
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // The Validator reports problems only through scope errors, so setType runs even when it
        // has marked this node invalid.
        type.accept(new Validator(symbols, scope, this));
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        getType().accept(new TypeInfoVisitor.Default<Void>() {
            @Override
            protected Void _default(TypeInfo type) {
                // Collects the name/value pairs into a String-to-Object map and passes it to the type's constructor.
                emitter.emitType(loc, NEW, type);
                // Stack after this DUP is [obj, obj]; the map is built on top and the final
                // two-argument constructor consumes one obj plus the map, leaving one reference.
                emitter.emit(loc, DUP);

                emitter.emitType(loc, NEW, ReifiedTypeInfos.STRING_TO_OBJECT_MAP);
                emitter.emit(loc, DUP);
                emitter.emit(loc, ObjectMethods.constructor(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
                for (NameValueParameter parameter : parameters) {
                    // Each put consumes map, key and value, so the map is duplicated first to keep
                    // it for the next pair and for the final constructor call.
                    emitter.emit(loc, DUP);
                    // The key is the name exactly as written in source, and the value is emitted
                    // with no TypeConversion, unlike the SObject branch.
                    emitter.push(loc, parameter.name.value);
                    parameter.expression.emit(emitter);
                    emitter.emit(loc, MapMethods.put(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
                    // Discards the value returned by put so only the map stays on the stack.
                    emitter.emit(loc, POP);
                }

                emitter.emit(loc, ObjectMethods.constructor(type, ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
                return null;
            }

            @Override
            public Void visit(SObjectTypeInfo type) {
                // The SObject is built with its no-argument constructor, and fields are then set
                // one by one through the type's setValue method.
                emitter.emitType(loc, NEW, type);
                emitter.emit(loc, DUP);
                emitter.emit(loc, ObjectMethods.constructor(type));

                for (NameValueParameter parameter : parameters) {
                    // The setter consumes the receiver, the converted value and the field name, so
                    // the SObject is duplicated each time to survive the call.
                    emitter.emit(loc, DUP);
                    parameter.expression.emit(emitter);
                    TypeConversion.emit(loc, emitter, parameter.expression.getType(),
                                        parameter.fieldInfo.getType());
                    // fieldInfo is set only by SObject validation, so this line needs validate to
                    // have resolved every field.
                    emitter.push(loc, parameter.fieldInfo.getBytecodeName());
                    emitter.emit(loc, SObjectTypeInfoUtil.getMethodsForEmit(type).setValueMethod());
                }

                // initializationCompleted consumes a copy, which leaves the single SObject
                // reference as the expression's value.
                emitter.emit(loc, DUP);
                emitter.emit(loc, SObjectMethods.initializationCompleted(type));

                return null;
            }
        });

        // Both branches leave exactly one object reference, which is dropped when the expression
        // stands alone as a statement.
        if (isTopLevel()) {
            emitter.emit(loc, POP);
        }
    }

    /**
     * Reads the enclosing node's parameters and loc and reports every problem against the node
     * given here.
     */
    private class Validator extends TypeInfoVisitor.Default<Void> {
        private final SymbolResolver symbols;
        private final ValidationScope scope;
        private final AstNode node;

        private Validator(SymbolResolver symbols, ValidationScope scope, AstNode node) {
            this.symbols = symbols;
            this.scope = scope;
            this.node = node;
        }

        @Override
        protected Void _default(TypeInfo type) {
            scope.getErrors().markInvalid(node,
                                          I18nSupport.getLabel("invalid.name.value.pair.constructor",
                                                               type));
            return null;
        }

        @Override
        public Void visit(VfComponentTypeInfo type) {
            // Names are compared case-insensitively here, so initializing "Label" and "label"
            // counts as a duplicate.
            Set<String> duplicateParameters = new CaseInsensitiveSet();
            for (NameValueParameter parameter : parameters) {
                FieldInfo field =
                        type.fields().get(symbols, getDefiningType(), parameter.name.value, false);
                if (field == null) {
                    scope.getErrors().markInvalid(node,
                                                  I18nSupport.getLabel("field.does.not.exist",
                                                                       parameter.name.value, type));
                    // An unknown name skips the duplicate check and value validation for that
                    // pair.
                    continue;
                }

                // Unlike the SObject path, a duplicate is reported but its value is still
                // validated.
                if (!duplicateParameters.add(field.getName())) {
                    scope.getErrors().markInvalid(node,
                                                  I18nSupport.getLabel("duplicate.field.init",
                                                                       field.getName()));
                }

                parameter.expression.validate(symbols, scope);
                // An invalid value expression makes the whole construction invalid.
                if (scope.getErrors().isInvalid(parameter.expression)) {
                    scope.getErrors().markInvalid(node);
                }
            }
            return null;
        }

        @Override
        public Void visit(SObjectTypeInfo type) {
            VariableValidateStoreVisitor visitor =
                    VariableValidateStoreVisitor.create(symbols, scope, node);
            // One context is shared by every parameter, and the first loop completes its
            // primary-key flag before any field is checked against it.
            VariableVisitor.Context context = new VariableVisitor.Context(loc);
            context.isSObjectConstruction = true;

            for (NameValueParameter parameter : parameters) {
                // This stores the lookup result on the parameter, so an unknown name leaves
                // fieldInfo null, and emit and the second loop rely on that.
                parameter.fieldInfo =
                        (SObjectFieldInfo) type.fields().get(symbols, getDefiningType(),
                                                             parameter.name.value, false);
                if (parameter.fieldInfo == null) {
                    scope.getErrors().markInvalid(node,
                                                  I18nSupport.getLabel("field.does.not.exist",
                                                                       parameter.name.value, type));
                    continue;
                }

                // With |= the flag becomes true once any initialized field is a primary key, for
                // example one primary key among three fields.
                context.hasSObjectPrimaryKeyInit |= parameter.fieldInfo.isPrimaryKey();
            }

            // A plain HashSet is keyed on the resolved field name, unlike the case-insensitive set
            // in the VfComponent path.
            Set<String> duplicateParameters = new HashSet<>();
            // Pairs with unknown fields were already reported, so they are left out here.
            for (NameValueParameter parameter : parameters.stream()
                                                          .filter(p -> p.fieldInfo != null)
                                                          .collect(Collectors.toList())) {
                // Check for duplicates early.
                if (!duplicateParameters.add(parameter.fieldInfo.getName())) {
                    scope.getErrors().markInvalid(node,
                                                  I18nSupport.getLabel("duplicate.field.init",
                                                                       parameter.fieldInfo.getName()));
                    // A later duplicate gets no context and its value is never validated; only the
                    // first occurrence is checked.
                    continue;
                }

                parameter.context = context;
                // The store visitor decides whether this field may be written while constructing
                // the SObject; when it returns false the value is not validated.
                if (!parameter.fieldInfo.accept(visitor, parameter.context)) {
                    continue;
                }

                parameter.expression.validate(symbols, scope);
                if (scope.getErrors().isInvalid(parameter.expression)) {
                    scope.getErrors().markInvalid(node);
                    continue;
                }

                // A foreign-key field given a concrete SObject list is checked against the list's
                // element type, so a List<Account> value is compared as Account to the field type.
                TypeInfo expressionType =
                        parameter.fieldInfo.getCategory() == SObjectFieldInfo.Category.FOREIGN_KEY &&
                        SObjectTypeInfoUtil.isConcreteSObjectList(parameter.expression.getType()) ?
                        CollectionTypeInfoUtil.getElementType(parameter.expression.getType()) :
                        parameter.expression.getType();
                assert parameter.fieldInfo.getCategory() != SObjectFieldInfo.Category.AGGREGATE :
                        "cannot use aggregate path for new sobject";

                // Assignability is judged from the defining type's point of view.
                if (!Distance.get()
                             .canAssign(getDefiningType(), expressionType,
                                        parameter.fieldInfo.getType())) {
                    scope.getErrors().markInvalid(node,
                                                  I18nSupport.getLabel("illegal.assignment",
                                                                       expressionType,
                                                                       parameter.fieldInfo.getType()));
                }
            }
            return null;
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * name and expression are fixed at construction, while fieldInfo and context are filled only
     * by SObject validation and stay null otherwise.
     */
    public static class NameValueParameter {
        final Identifier name;
        final Expression expression;

        SObjectFieldInfo fieldInfo;
        VariableVisitor.Context context;

        NameValueParameter(Identifier name, Expression expression) {
            this.name = name;
            this.expression = expression;
        }

        public SObjectFieldInfo getFieldInfo() {
            return fieldInfo;
        }
    }
}
