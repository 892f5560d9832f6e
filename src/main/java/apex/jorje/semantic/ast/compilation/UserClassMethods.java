/*
 * Builds the full method list of a class from its raw declarations and runs traverse, validate and
 * emit over it in one fixed order: declared methods in source order, then the generated default
 * constructor if there is one, then the generated static initializer if there is one. UserClass
 * creates it with the static statements its Builder sorted out. traverse and validate push this
 * node onto the scope around the methods, but traverse never offers the node itself to the
 * visitor.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The methods of a class: those declared in source, a no-argument constructor when the
 * source declares no constructor, and the static initializer when the class has static fields,
 * properties or blocks.
 */
public class UserClassMethods implements AstNode {
    private final TypeInfo definingType;
    private final Loc loc;
    /**
     * Immutable once built; its order is the order of walking, validation and emission.
     */
    private final List<Method> methods;

    UserClassMethods(AstNode definingNode, Identifier name, List<MethodDecl> declarations, List<AstNode> staticStatements) {
        this.definingType = definingNode.getDefiningType();
        this.loc = name.loc;

        final ImmutableList.Builder<Method> builder = ImmutableList.builder();
        boolean hasConstructor = false;
        for (MethodDecl declaration : declarations) {
            // A declaration with no return type is a constructor: given "void run()" and "Foo()",
            // the second sets the flag, so no default constructor is added.
            hasConstructor |= !declaration.type.isPresent();
            builder.add(MethodFactory.createUserMethod(definingNode, declaration));
        }
        if (!hasConstructor) {
            builder.add(defaultConstructor(definingNode, name));
        }
        // An empty list yields no static initializer at all.
        if (!staticStatements.isEmpty()) {
            builder.add(staticInitializer(definingNode, staticStatements));
        }
        this.methods = builder.build();
    }

    /**
     * Written as the user would write it, with an empty body, so that it gets the constructor
     * preamble: the instance initializers and the parent's no-argument constructor. It is global
     * in a global class, so other namespaces can create instances, and public otherwise.
     */
    private static Method defaultConstructor(AstNode definingNode, Identifier name) {
        final boolean isGlobal = definingNode.getDefiningType().getModifiers().has(ModifierTypeInfos.GLOBAL);
        // Located at the class name, like the rest of the synthetic declaration.
        final ModifierGroup modifiers = ModifierGroup.builder()
                .setLoc(name.loc)
                .addModifiers(isGlobal ? ModifierTypeInfos.GLOBAL : ModifierTypeInfos.PUBLIC)
                .build();
        // An empty return type makes this a constructor by the same test the class constructor
        // applies, with empty parameter and body lists.
        return MethodFactory.createUserMethod(
                definingNode,
                modifiers,
                MethodDecl._MethodDecl(
                        Collections.emptyList(),
                        Optional.empty(),
                        name,
                        GroupedList._GroupedList(name.loc, Collections.emptyList()),
                        Optional.of(Stmnt._BlockStmnt(GroupedList._GroupedList(name.loc, Collections.emptyList())))));
    }

    /**
     * Wraps the collected static statements in an internal static void method under the
     * static-init name, at a synthetic location.
     */
    private static Method staticInitializer(AstNode definingNode, List<AstNode> statements) {
        final TypeInfo type = definingNode.getDefiningType();
        return MethodFactory.create(
                definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(type)
                        .setName(AsmMethod.STATIC_INIT)
                        .setReturnType(TypeInfos.VOID)
                        .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.STATIC).build())
                        .setGenerated(Generated.INTERNAL),
                new MultiStatement(definingNode, Loc._SyntheticLoc(), statements, emitter -> {
                    // Emitting in list order keeps the source order of static initializers and
                    // static blocks at run time.
                    for (AstNode statement : statements) {
                        statement.emit(emitter);
                    }
                }));
    }

    public List<Method> getMethods() {
        return methods;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            for (Method method : methods) {
                method.traverse(visitor, scope);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            for (Method method : methods) {
                method.validate(symbols, scope);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // No scope or type stack push here; the methods emit inside the type context that
        // UserClass pushed.
        for (Method method : methods) {
            method.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
