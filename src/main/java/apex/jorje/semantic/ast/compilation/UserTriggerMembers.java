/*
 * Splits a trigger body into fields, methods, properties and inner types, and gathers the
 * statements that form the body of a generated invoke method. create passes each non-null body
 * member to the private Builder, whose _case overloads sort it into immutable list builders. After
 * that loop, create adds the invoke method built from the gathered statements and a no-op
 * constructor, then freezes every list. Top-level statements, field declarations, property
 * null-initializers and inner-class markers all land in invoke in source order, so invoke runs the
 * trigger body top to bottom.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

public class UserTriggerMembers {

    /**
     * Each of the four lists is built from an ImmutableList.Builder in the private constructor and
     * is not changed afterwards.
     */
    private final List<Field> fields;
    private final List<Method> methods;
    private final List<Property> properties;
    private final List<Compilation> innerTypes;

    private UserTriggerMembers(Builder builder) {
        this.fields = builder.fieldBuilder.build();
        this.methods = builder.methodBuilder.build();
        this.properties = builder.propertyBuilder.build();
        this.innerTypes = builder.innerTypesBuilder.build();
    }

    /**
     * The emit lambda first records a statement-executed marker at loc, which is the trigger
     * name's location, then emits each collected statement in order.
     */
    private static Method invoke(UserTrigger node, TypeInfo triggerType, Loc loc, List<AstNode> invokeStatements) {
        Statement root = new MultiStatement(node, Loc._SyntheticLoc(), invokeStatements, (emitter) -> {
            emitter.emitStatementExecuted(loc, false, false);
            for (AstNode statement : invokeStatements) {
                statement.emit(emitter);
            }
        });
        // The result is a void method named invoke, with the trigger's modifiers, marked internal
        // and as the trigger's invoke entry point.
        return MethodFactory.create(
                node,
                StandardMethodInfo
                        .builder()
                        .setDefiningType(triggerType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("invoke")
                        .setModifiers(triggerType.getModifiers())
                        .setGenerated(Generated.INTERNAL)
                        .setTriggerInvoke(),
                root);
    }

    /**
     * The generated constructor has the "<init>" name and a NOOP body, because the trigger's real
     * work is in invoke.
     */
    private static Method emptyConstructor(UserTrigger node, TypeInfo triggerType) {
        return MethodFactory.create(
                node,
                StandardMethodInfo
                    .builder()
                    .setDefiningType(triggerType)
                    .setConstructor()
                    .setName("<init>")
                    .setModifiers(triggerType.getModifiers())
                    .setGenerated(Generated.INTERNAL),
                Statement.NOOP);
    }

    public static UserTriggerMembers create(UserTrigger node,
                                            Errors errors,
                                            SourceFile source,
                                            TypeInfo triggerType,
                                            CompilationUnit.TriggerDeclUnit body) {

        Builder builder = new Builder(errors, source, node);
        // Null members are dropped, and each remaining member dispatches to the matching _case
        // overload below.
        for (BlockMember member : AstNodeFactory.filterNotNull(body.members.values)) {
            member._switch(builder);
        }
        // invoke must be built after the loop so it sees every gathered statement. It and the
        // constructor are appended after the user methods, so they come last in getMethods.
        builder.methodBuilder
                .add(invoke(node, triggerType, body.name.loc, builder.invokeStatementsBuilder.build()))
                .add(emptyConstructor(node, triggerType));
        return new UserTriggerMembers(builder);
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<Method> getMethods() {
        return methods;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public List<Compilation> getInnerTypes() {
        return innerTypes;
    }

    /**
     * This visitor over body members holds one builder per output list, plus the statements that
     * invoke will run.
     */
    private static class Builder implements BlockMember.SwitchBlock {

        private final Errors errors;
        private final SourceFile source;
        private final UserTrigger node;
        private final ImmutableList.Builder<AstNode> invokeStatementsBuilder;
        private final ImmutableList.Builder<Field> fieldBuilder;
        private final ImmutableList.Builder<Method> methodBuilder;
        private final ImmutableList.Builder<Property> propertyBuilder;
        private final ImmutableList.Builder<Compilation> innerTypesBuilder;

        private Builder(Errors errors, SourceFile source, UserTrigger node) {
            this.errors = errors;
            this.source = source;
            this.node = node;
            this.invokeStatementsBuilder = ImmutableList.builder();
            this.fieldBuilder = ImmutableList.builder();
            this.methodBuilder = ImmutableList.builder();
            this.propertyBuilder = ImmutableList.builder();
            this.innerTypesBuilder = ImmutableList.builder();
        }

        @Override
        public void _case(BlockMember.StmntBlockMember x) {
            invokeStatementsBuilder.add(AstNodeFactory.create(node, x.stmnt));
        }

        @Override
        public void _case(BlockMember.StaticStmntBlockMember x) {
            // A static block is not expected in a trigger body, and reaching this case throws.
            throw new UnexpectedCodePathException();
        }

        @Override
        public void _case(BlockMember.FieldMember field) {
            // A field declaration feeds two lists: its declaration statement goes into invoke, and
            // Field members are created from the same declarations.
            FieldDeclarationStatements statement = AstNodeFactory.create(node, field.variableDecls);
            invokeStatementsBuilder.add(statement);
            fieldBuilder.addAll(FieldFactory.createFields(node, field.variableDecls));
        }

        @Override
        public void _case(BlockMember.MethodMember method) {
            methodBuilder.add(MethodFactory.createUserMethod(node, method.methodDecl));
        }

        @Override
        public void _case(BlockMember.PropertyMember property) {
            // A property member with a null declaration is skipped entirely.
            if (property.propertyDecl != null) {
                // Initialize the property's backing field to null in the invoke method.
                invokeStatementsBuilder.add(StatementExecuted.createSynthetic(node, property.propertyDecl.name.loc, true, false));
                // Together with the next statement, this pushes a null literal and stores it into
                // the property's name. For a property p, invoke gets a marker at p's location, a
                // null literal, and then a store to p.
                invokeStatementsBuilder.add(new LiteralExpression(
                        node,
                        new Expr.LiteralExpr(Literal._NullLiteral(property.propertyDecl.name.loc))));
                invokeStatementsBuilder.add(VariableExpression.createStore(
                        node,
                        JadtFactory.variableExpr(Optional.empty(), property.propertyDecl.name)));

                // The property node itself is created separately from the statements added to
                // invoke.
                propertyBuilder.add(AstNodeFactory.create(errors, node, property.propertyDecl));
            }
        }

        @Override
        public void _case(BlockMember.InnerClassMember innerClass) {
            // Mark the inner class declaration as executed in the invoke method.
            invokeStatementsBuilder.add(
                    StatementExecuted.createSynthetic(node, innerClass.body.loc, false, false));
            // The inner class body is wrapped as a class compilation unit so it builds like any
            // other class.
            innerTypesBuilder.add(
                    AstNodeFactory.create(errors, source, node, CompilationUnit._ClassDeclUnit(innerClass.body)));
        }

        @Override
        public void _case(BlockMember.InnerInterfaceMember innerInterface) {
            // Unlike inner classes, inner interfaces and enums add no marker to invoke.
            innerTypesBuilder.add(
                    AstNodeFactory.create(errors, source, node, CompilationUnit._InterfaceDeclUnit(innerInterface.body)));
        }

        @Override
        public void _case(BlockMember.InnerEnumMember innerEnum) {
            innerTypesBuilder.add(
                    AstNodeFactory.create(errors, source, node, CompilationUnit._EnumDeclUnit(innerEnum.body)));
        }
    }
}
