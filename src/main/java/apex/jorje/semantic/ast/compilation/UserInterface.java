/*
 * Turns a parsed interface declaration into a compilation node. The constructor works out the
 * interface type, which is generic when the declaration has type arguments. It then makes each
 * method member an abstract method and sets up an empty AdditionalInfo and a ModifierNode.
 * validate checks the modifiers, the top-level annotation rules, each method and the additional
 * info, unless the node is already marked invalid. emit pushes a type context, writes the
 * modifiers as class annotations and then the methods and the additional info into that context's
 * class writer, and stores the resulting bytes and code locations as the output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleUtil;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * Compiled form of an interface. It holds only method declarations, each abstract and as visible
 * as the interface: global in a global interface, public otherwise.
 */
public class UserInterface extends Compilation {
    private final TypeInfo interfaceType;
    private final Loc loc;
    private final ModifierNode modifiers;
    private final List<Method> methods;
    private final AdditionalInfo additionalInfo;

    /**
     * definingNode is null for a top-level interface, and then the type has no enclosing type.
     */
    public UserInterface(Errors errors, SourceFile source, AstNode definingNode, CompilationUnit.InterfaceDeclUnit unit) {
        final InterfaceDecl decl = unit.body;
        this.loc = decl.loc;

        final TypeInfo enclosingType = definingNode == null ? null : definingNode.getDefiningType();
        final List<TypeInfo> typeArguments =
                ArgumentTypeCalculator.get().toArgumentTypes(errors, this, decl.typeArguments);
        // With no type arguments the type is a plain StandardTypeInfo, otherwise a GenericTypeInfo
        // carrying those arguments.
        this.interfaceType = typeArguments.isEmpty()
                ? StandardTypeInfoImpl.builder().setFileBase(source, enclosingType, unit).build()
                : GenericTypeInfo.builder()
                        .setFileBase(source, enclosingType, unit)
                        .setTypeArguments(typeArguments)
                        .build();

        // interfaceType must already be set here, because MethodBuilder reads its modifiers to
        // choose global or public.
        final MethodBuilder builder = new MethodBuilder();
        // Null members are skipped. Every other member goes to the matching _case of the builder,
        // and any member that is not a method throws.
        for (BlockMember member : AstNodeFactory.filterNotNull(decl.members.values)) {
            member._switch(builder);
        }
        // The methods are kept in declaration order, and that order is used by traverse, validate
        // and emit.
        this.methods = builder.methods.build();
        // An interface contributes no inner types and no properties, so both lists are empty.
        this.additionalInfo = AdditionalInfo.builder()
                .setDefiningType(interfaceType)
                .setInnerTypes(Collections.emptyList())
                .setProperties(Collections.emptyList())
                .build();
        this.modifiers = new ModifierNode(this, interfaceType.getModifiers());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            // When visit returns false the children are skipped, but visitEnd still runs.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                for (Method method : methods) {
                    method.traverse(visitor, scope);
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
            // An interface already recorded as invalid is not checked further; the finally block
            // still pops the scope.
            if (scope.getErrors().isInvalid(this)) {
                return;
            }
            modifiers.validate(symbols, scope);
            // Records an error only when the top-level modifier check returns one.
            scope.getErrors().addIfError(this, AnnotationRuleUtil.validateHasTopLevelModifiers(this));
            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final CompilationOutput.Builder output = CompilationOutput.builder(interfaceType);

        final TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(interfaceType).build();
        // While this context is on top of the type stack, each method emitted below writes into
        // its class writer.
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor points at the class writer only while the modifiers emit, so
            // their annotations attach to the class and not to the methods that follow.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            for (Method method : methods) {
                method.emit(emitter);
            }
            additionalInfo.emit(emitter);
        } finally {
            // The pop and setOutput are in finally, so the output is set from whatever the class
            // writer holds even when emission throws partway.
            emitter.getTypeStack().pop();
            setOutput(output
                    .setBytes(clazz.getClassWriter().toByteArray())
                    .setLines(clazz.getKnownCodeLocations())
                    .build());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return interfaceType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * The parser gives an interface only method members; any other member is an internal error.
     */
    private class MethodBuilder implements BlockMember.SwitchBlock {
        private final ImmutableList.Builder<Method> methods = ImmutableList.builder();

        @Override
        public void _case(BlockMember.MethodMember x) {
            // Every method gets ABSTRACT plus GLOBAL or PUBLIC taken from the interface, then its
            // own declared modifiers, located at the method's name.
            final ModifierGroup methodModifiers = ModifierGroup.builder()
                    .setLoc(x.methodDecl.name.loc)
                    .addModifiers(ModifierTypeInfos.ABSTRACT,
                            interfaceType.getModifiers().has(ModifierTypeInfos.GLOBAL)
                                    ? ModifierTypeInfos.GLOBAL
                                    : ModifierTypeInfos.PUBLIC)
                    .addAstModifiers(x.methodDecl.modifiers)
                    .build();
            methods.add(MethodFactory.createUserMethod(UserInterface.this, methodModifiers, x.methodDecl));
        }

        @Override
        public void _case(BlockMember.StmntBlockMember x) {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void _case(BlockMember.StaticStmntBlockMember x) {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void _case(BlockMember.FieldMember x) {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void _case(BlockMember.PropertyMember x) {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void _case(BlockMember.InnerClassMember x) {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void _case(BlockMember.InnerInterfaceMember x) {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void _case(BlockMember.InnerEnumMember x) {
            throw new UnexpectedCodePathException();
        }
    }
}
