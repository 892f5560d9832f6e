/*
 * Sorts the members of an anonymous block into fields, methods, properties and inner types, and
 * gathers its runnable statements into one generated static method named "execute". create runs a
 * Builder visitor over every non-null block member. Statements, field declarations and property
 * declarations all append to one shared statement list in source order, while the other members go
 * to their own lists. After the walk, execute wraps that statement list in a synthetic Statement
 * and appends the resulting method, so it comes after every user method. The private constructor
 * then turns each Guava builder into an immutable list.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Holds the four member lists, fixed at construction; the getters hand back these same lists.
 */
public class AnonymousClassMembers {
    private final List<Field> fields;
    private final List<Method> methods;
    private final List<Property> properties;
    private final List<Compilation> innerTypes;

    /**
     * Runs only from create, after the generated execute method has been added, so the methods
     * list already includes it.
     */
    private AnonymousClassMembers(final Builder builder) {
        fields = builder.fieldBuilder.build();
        methods = builder.methodBuilder.build();
        properties = builder.propertyBuilder.build();
        innerTypes = builder.innerTypesBuilder.build();
    }

    /**
     * Builds a void method named "execute" whose body replays executeStatements in order for
     * traversal, validation and emission. The method is marked Generated.INTERNAL.
     */
    private static Method execute(
            final AnonymousClass node,
            final TypeInfo classType,
            final Loc loc,
            final List<AstNode> executeStatements
    ) {
        // Synthetic root with node as its parent; it has no statements of its own and only
        // delegates to executeStatements.
        final Statement root = new Statement(node) {
            @Override
            public <T extends Scope> void traverse(final AstVisitor<T> visitor, final T scope) {
                for (final AstNode statement : executeStatements) {
                    statement.traverse(visitor, scope);
                }
            }

            @Override
            public void validate(final SymbolResolver symbols, final ValidationScope scope) {
                // The statements validate inside a pushed anonymous pseudo block; the finally pops
                // it even if a statement's validation throws, keeping pushes and pops balanced on
                // the scope.
                scope.pushAnonymousPseudoBlock();
                try {
                    for (final AstNode statement : executeStatements) {
                        statement.validate(symbols, scope);
                        // One invalid statement marks the whole root invalid, but the loop goes
                        // on, so errors in later statements are still reported.
                        if (scope.getErrors().isInvalid(statement)) {
                            scope.getErrors().markInvalid(this);
                        }
                    }
                } finally {
                    scope.popAnonymousPseudoBlock();
                }
            }

            @Override
            public void emit(final Emitter emitter) {
                // A single statement-executed marker is emitted at the block's location before any
                // statement is emitted, with both flags false.
                emitter.emitStatementExecuted(loc, false, false);

                // The proxy flag of the method table is on only while these statements emit, and
                // is switched off right after.
                emitter.getProxyMethodTable().setProxy(true);
                for (final AstNode statement : executeStatements) {
                    statement.emit(emitter);
                }
                emitter.getProxyMethodTable().setProxy(false);
            }

            @Override
            public Loc getLoc() {
                return loc;
            }
        };

        // Starts from the class type's modifiers and adds EXPLICIT_STATEMENT_EXECUTED and STATIC,
        // so execute carries the class modifiers plus these two.
        final ModifierGroup newModifiers = classType.getModifiers().copy()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC)
                .build();

        return MethodFactory.create(
                node,
                StandardMethodInfo.builder()
                    .setDefiningType(classType)
                    .setReturnType(TypeInfos.VOID)
                    .setName("execute")
                    .setModifiers(newModifiers)
                    .setGenerated(Generated.INTERNAL),
                root
        );
    }

    /**
     * Null members are dropped by filterNotNull before dispatch; each remaining member is routed
     * to a Builder _case by its kind.
     */
    public static AnonymousClassMembers create(
        final AnonymousClass node,
        final Errors errors,
        final SourceFile source,
        final TypeInfo classType,
        final CompilationUnit.AnonymousBlockUnit body
    ) {
        final Builder builder = new Builder(errors, source, node);
        for (final BlockMember member : AstNodeFactory.filterNotNull(body.members)) {
            member._switch(builder);
        }

        // Added after the walk, so it always follows the user methods. It uses
        // Location.ANONYMOUS_BLOCK as its location. A block with no statements still gets an
        // execute method, with an empty body.
        builder.methodBuilder.add(execute(node, classType, Location.ANONYMOUS_BLOCK, builder.statementBuilder.build()));

        return new AnonymousClassMembers(builder);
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
     * Visitor over block member kinds; each _case appends to one or two of the lists. The lists
     * are read once by create and the constructor.
     */
    private static class Builder implements BlockMember.SwitchBlock {
        private final Errors errors;
        private final SourceFile source;
        private final AnonymousClass node;
        private final ImmutableList.Builder<AstNode> statementBuilder;
        private final ImmutableList.Builder<Field> fieldBuilder;
        private final ImmutableList.Builder<Method> methodBuilder;
        private final ImmutableList.Builder<Property> propertyBuilder;
        private final ImmutableList.Builder<Compilation> innerTypesBuilder;

        private Builder(final Errors errors, final SourceFile source, final AnonymousClass node) {
            this.errors = errors;
            this.source = source;
            this.node = node;
            statementBuilder = ImmutableList.builder();
            fieldBuilder = ImmutableList.builder();
            methodBuilder = ImmutableList.builder();
            propertyBuilder = ImmutableList.builder();
            innerTypesBuilder = ImmutableList.builder();
        }

        @Override
        public void _case(final BlockMember.StmntBlockMember x) {
            statementBuilder.add(AstNodeFactory.create(node, x.stmnt));
        }

        @Override
        public void _case(final BlockMember.StaticStmntBlockMember x) {
            // Static statement blocks are not an accepted member kind here; reaching this case
            // throws UnexpectedCodePathException.
            throw new UnexpectedCodePathException();
        }

        @Override
        public void _case(final BlockMember.FieldMember field) {
            // A field member counts twice: its declaration statement joins the execute body, in
            // order with the other statements, and Field objects built from the same declarations
            // join the field list.
            final FieldDeclarationStatements statement = AstNodeFactory.create(node, field.variableDecls);
            statementBuilder.add(statement);
            fieldBuilder.addAll(FieldFactory.createFields(node, field.variableDecls));
        }

        @Override
        public void _case(final BlockMember.MethodMember method) {
            // User methods go straight to the method list and are not part of the execute body.
            methodBuilder.add(MethodFactory.createUserMethod(node, method.methodDecl));
        }

        @Override
        public void _case(final BlockMember.PropertyMember property) {
            // A property member whose propertyDecl is null adds nothing to either list.
            if (property.propertyDecl != null) {
                final FieldDeclarationStatements statement = AstNodeFactory.create(node, property);
                statementBuilder.add(statement);
                propertyBuilder.add(AstNodeFactory.create(errors, node, property.propertyDecl));
            }
        }

        @Override
        public void _case(final BlockMember.InnerClassMember innerClass) {
            // Inner types are wrapped as class, interface or enum compilation units and built with
            // the same errors and source, so their problems are reported to the same Errors.
            innerTypesBuilder.add(AstNodeFactory.create(errors, source, node,
                    CompilationUnit._ClassDeclUnit(innerClass.body)));
        }

        @Override
        public void _case(final BlockMember.InnerInterfaceMember innerInterface) {
            innerTypesBuilder.add(
                    AstNodeFactory.create(errors, source, node, CompilationUnit._InterfaceDeclUnit(innerInterface.body)));
        }

        @Override
        public void _case(final BlockMember.InnerEnumMember innerEnum) {
            innerTypesBuilder.add(AstNodeFactory.create(errors, source, node,
                    CompilationUnit._EnumDeclUnit(innerEnum.body)));
        }
    }
}
