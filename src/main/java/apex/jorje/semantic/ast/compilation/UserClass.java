/*
 * Turns a parsed class declaration into its compiled node and then its class bytes. The
 * constructor fixes the class type first, then lets the private Builder sort each member:
 * statements go to an instance list for the ConstructorPreamble or a static list for
 * UserClassMethods, alongside fields, properties, inner types and raw method declarations.
 * traverse, validate and emit then walk the same parts in a fixed order, each pushing this class
 * onto the scope or type stack and popping it in a finally block. emit records the class bytes and
 * known code locations with setOutput, and lists each inner type in the output after that type has
 * emitted.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleUtil;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Compiled form of a class, top-level or inner. Instance initializers go into the constructor
 * preamble, static ones into the static initializer; exception classes get the generated
 * exception constructors.
 */
public class UserClass extends Compilation {
    /**
     * Compared against the lowercased class name, so any capitalisation counts: "MyException" and
     * "MYEXCEPTION" both end with it and get exception constructors, while "ExceptionHandler" does
     * not.
     */
    private static final String EXCEPTION_SUFFIX = "exception";

    /**
     * The class's own type, returned as this node's defining type and used as the key of the
     * compilation output.
     */
    private final TypeInfo classType;
    private final Loc loc;
    private final ModifierNode modifiers;
    /**
     * Inner classes, interfaces and enums in source order, each built with this class as its
     * defining node.
     */
    private final List<Compilation> innerTypes;
    /**
     * Field nodes for every variable of every field declaration; their initializers live
     * separately, in the preamble or the static statements.
     */
    private final List<Field> fields;
    private final List<Property> properties;
    private final ConstructorPreamble constructorPreamble;
    /**
     * Declared methods plus any generated default constructor and static initializer.
     */
    private final UserClassMethods methods;
    private final BridgeMethodCreator bridgeMethods;
    /**
     * Null unless the class name ends with the exception suffix; traverse, validate and emit each
     * check for null before using it.
     */
    private final UserExceptionMethods exceptionMethods;
    private final AdditionalInfo additionalInfo;

    public UserClass(Errors errors, SourceFile source, AstNode definingNode, CompilationUnit.ClassDeclUnit unit) {
        final ClassDecl decl = unit.body;
        this.loc = decl.loc;

        // A null defining node, as for a top-level class, leaves the type with no enclosing type.
        final TypeInfo enclosingType = definingNode == null ? null : definingNode.getDefiningType();
        final List<TypeInfo> typeArguments =
                ArgumentTypeCalculator.get().toArgumentTypes(errors, this, decl.typeArguments);
        // An empty argument list selects the standard type; any type argument makes it a
        // GenericTypeInfo carrying the arguments.
        this.classType = typeArguments.isEmpty()
                ? StandardTypeInfoImpl.builder().setFileBase(source, enclosingType, unit).build()
                : GenericTypeInfo.builder()
                        .setFileBase(source, enclosingType, unit)
                        .setTypeArguments(typeArguments)
                        .build();

        // Members are built once the type is set, since each reads its defining type from here.
        final Builder builder = new Builder(errors, source);
        // Null entries in the member list are dropped before dispatch; _switch calls the Builder
        // case matching the member's kind, and source order is kept within each list.
        for (BlockMember member : AstNodeFactory.filterNotNull(decl.members.values)) {
            member._switch(builder);
        }

        this.innerTypes = builder.innerTypes.build();
        this.fields = builder.fields.build();
        this.properties = builder.properties.build();
        // The preamble gets only the instance statements; the static ones go to UserClassMethods,
        // which turns them into the static initializer.
        this.constructorPreamble = new ConstructorPreamble(classType, loc, builder.instanceStatements.build());
        // Method declarations are passed unbuilt, so UserClassMethods can tell whether any
        // constructor was declared.
        this.methods = new UserClassMethods(this, decl.name, builder.methods, builder.staticStatements.build());
        this.bridgeMethods = new BridgeMethodCreator(this);
        this.exceptionMethods = decl.name.value.toLowerCase().endsWith(EXCEPTION_SUFFIX)
                ? new UserExceptionMethods(this, decl.name.loc)
                : null;
        this.additionalInfo = AdditionalInfo.builder()
                .setDefiningType(classType)
                .setInnerTypes(innerTypes)
                .setProperties(properties)
                .build();
        // Built from the modifiers recorded on the class type.
        this.modifiers = new ModifierNode(this, classType.getModifiers());
    }

    public ConstructorPreamble getConstructorPreamble() {
        return constructorPreamble;
    }

    /**
     * Visits modifiers, inner types, fields, properties, the instance initializers, methods, the
     * exception constructors and then additional info.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            // When visit returns false the children are skipped, but visitEnd still runs and the
            // scope is still popped.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                for (Compilation innerType : innerTypes) {
                    innerType.traverse(visitor, scope);
                }
                for (Field field : fields) {
                    field.traverse(visitor, scope);
                }
                for (Property property : properties) {
                    property.traverse(visitor, scope);
                }
                constructorPreamble.traverse(visitor, scope);
                methods.traverse(visitor, scope);
                bridgeMethods.traverse(visitor, scope);
                if (exceptionMethods != null) {
                    exceptionMethods.traverse(visitor, scope);
                }
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // A class already marked invalid is not checked again; the finally block still pops it
            // from the scope.
            if (scope.getErrors().isInvalid(this)) {
                return;
            }
            modifiers.validate(symbols, scope);
            // Errors from the top-level modifier check are recorded against this class.
            scope.getErrors().addIfError(this, AnnotationRuleUtil.validateHasTopLevelModifiers(this));
            for (Compilation innerType : innerTypes) {
                innerType.validate(symbols, scope);
            }
            for (Field field : fields) {
                field.validate(symbols, scope);
            }
            for (Property property : properties) {
                property.validate(symbols, scope);
            }
            // The preamble statements are validated before the constructors, which read whether
            // they are valid.
            constructorPreamble.validate(symbols, scope);
            methods.validate(symbols, scope);
            if (exceptionMethods != null) {
                exceptionMethods.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Keyed by the class type and filled with inner types as they emit.
        final CompilationOutput.Builder output = CompilationOutput.builder(classType);

        final TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(classType).build();
        // Pushed so that members emit within this class's context; popped in finally so a failure
        // does not leave it on the stack.
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor targets the class writer only while the class's own modifiers
            // emit, so their annotations land on the class and member emission starts with it
            // unset.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            // Each inner type emits its own class before it is listed as an inner type of this
            // output.
            for (Compilation innerType : innerTypes) {
                innerType.emit(emitter);
                output.addInnerType(innerType);
            }
            for (Field field : fields) {
                field.emit(emitter);
            }
            for (Property property : properties) {
                property.emit(emitter);
            }
            // constructorPreamble gets no emit call here, since its emit does nothing.
            methods.emit(emitter);
            bridgeMethods.emit(emitter);
            if (exceptionMethods != null) {
                exceptionMethods.emit(emitter);
            }
            additionalInfo.emit(emitter);
        } finally {
            emitter.getTypeStack().pop();
            // Runs even when emission throws, so the output is set with whatever the class writer
            // holds at that point.
            setOutput(output
                    .setBytes(clazz.getClassWriter().toByteArray())
                    .setLines(clazz.getKnownCodeLocations())
                    .build());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return classType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Sorts the members: static fields, properties and blocks run in the static initializer, the
     * instance ones in the constructor preamble, both in source order.
     */
    private class Builder implements BlockMember.SwitchBlock {
        private final Errors errors;
        private final SourceFile source;
        /**
         * Statements for non-static fields, non-static properties and instance blocks, bound for
         * the constructor preamble.
         */
        private final ImmutableList.Builder<Statement> instanceStatements = ImmutableList.builder();
        /**
         * Static field and property initializers and static blocks, in source order; an empty list
         * leaves the class without a static initializer.
         */
        private final ImmutableList.Builder<AstNode> staticStatements = ImmutableList.builder();
        private final ImmutableList.Builder<Field> fields = ImmutableList.builder();
        private final ImmutableList.Builder<Property> properties = ImmutableList.builder();
        private final ImmutableList.Builder<Compilation> innerTypes = ImmutableList.builder();
        /**
         * Kept as raw declarations; UserClassMethods builds the method nodes from them.
         */
        private final List<MethodDecl> methods = new ArrayList<>();

        private Builder(Errors errors, SourceFile source) {
            this.errors = errors;
            this.source = source;
        }

        /**
         * Routes one initializer statement by its static modifier: "static Integer count = 0;"
         * goes to the static list, "Integer count = 0;" to the instance list.
         */
        private void addInitializer(FieldDeclarationStatements statement) {
            if (statement.getModifiers().has(ModifierTypeInfos.STATIC)) {
                staticStatements.add(statement);
            } else {
                instanceStatements.add(statement);
            }
        }

        @Override
        public void _case(BlockMember.StmntBlockMember x) {
            instanceStatements.add(AstNodeFactory.create(UserClass.this, x.stmnt));
        }

        @Override
        public void _case(BlockMember.StaticStmntBlockMember x) {
            staticStatements.add(AstNodeFactory.create(UserClass.this, x.stmnt));
        }

        @Override
        public void _case(BlockMember.FieldMember x) {
            // One declaration statement carries the initializers of all its variables, while
            // createFields yields the Field nodes for those variables.
            addInitializer(AstNodeFactory.create(UserClass.this, x.variableDecls));
            fields.addAll(FieldFactory.createFields(UserClass.this, x.variableDecls));
        }

        @Override
        public void _case(BlockMember.MethodMember x) {
            methods.add(x.methodDecl);
        }

        @Override
        public void _case(BlockMember.PropertyMember x) {
            // A property member without a declaration adds nothing, neither an initializer nor a
            // Property node.
            if (x.propertyDecl != null) {
                addInitializer(AstNodeFactory.create(UserClass.this, x));
                properties.add(AstNodeFactory.create(errors, UserClass.this, x.propertyDecl));
            }
        }

        @Override
        public void _case(BlockMember.InnerClassMember x) {
            // Inner declarations are wrapped in compilation units so they go through the same
            // factory path as top-level types, with this class as the defining node.
            innerTypes.add(AstNodeFactory.create(errors, source, UserClass.this,
                    CompilationUnit._ClassDeclUnit(x.body)));
        }

        @Override
        public void _case(BlockMember.InnerInterfaceMember x) {
            innerTypes.add(AstNodeFactory.create(errors, source, UserClass.this,
                    CompilationUnit._InterfaceDeclUnit(x.body)));
        }

        @Override
        public void _case(BlockMember.InnerEnumMember x) {
            innerTypes.add(AstNodeFactory.create(errors, source, UserClass.this,
                    CompilationUnit._EnumDeclUnit(x.body)));
        }
    }
}
