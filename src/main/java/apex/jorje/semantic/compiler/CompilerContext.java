/*
 * Holds the state that every compiler stage shares for one ApexCompiler: the symbol resolver built
 * over that compiler, one emitter, visitors reused for every unit, the optional additional-pass
 * visitor from the input, and a two-way map between defined types and their code units. Two stacks
 * carry nested state. One holds the stages now running, pushed and popped around each operation.
 * The other holds local contexts, pushed for each compile run, so a source attached mid-run works
 * in its own variable, static and field context. Most accessors are package-private, so the
 * mutable stacks are reachable only from the compiler package.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.MemberResolveVisitor;
import apex.jorje.semantic.ast.visitor.ParentVisitor;
import apex.jorje.semantic.ast.visitor.PostTypeResolveVisitor;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.StandardLocalVariableTable;
import apex.jorje.semantic.symbol.resolver.FieldContext;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.resolver.StaticContext;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Queues;

import java.util.Deque;

public final class CompilerContext {

    // High-level.
    private final SymbolResolver symbols;

    // Internal.
    private final Emitter emitter;
    /**
     * One instance each, reused for every code unit in the PARENT, MEMBER_RESOLVE and
     * POST_TYPE_RESOLVE stages.
     */
    private final ParentVisitor parentVisitor;
    private final MemberResolveVisitor memberResolveVisitor;
    private final PostTypeResolveVisitor postTypeResolveVisitor;

    // State.
    private final Deque<CompilerStage> currentStages;
    /**
     * The top entry is the context that variables, staticContext and fieldContext return.
     */
    private final Deque<LocalContext> localContexts;

    // Input
    private final AstVisitor<AdditionalPassScope> additionalPassVisitor;

    // Contexts
    private final BiMap<TypeInfo, CodeUnit> typeInfoToCodeUnit;

    CompilerContext(ApexCompiler compiler) {
        this.symbols = new StandardSymbolResolver(compiler);
        this.emitter = new Emitter();
        this.parentVisitor = new ParentVisitor();
        this.memberResolveVisitor = new MemberResolveVisitor();
        this.postTypeResolveVisitor = new PostTypeResolveVisitor();
        this.currentStages = Queues.newArrayDeque();
        this.localContexts = Queues.newArrayDeque();
        // Comes from the input and can be null, in which case the ADDITIONAL_VALIDATE stage does
        // nothing.
        this.additionalPassVisitor = compiler.getInput().getAdditionalPassVisitor();
        this.typeInfoToCodeUnit = HashBiMap.create();
    }

    public SymbolResolver getSymbolResolver() {
        return symbols;
    }

    Emitter getEmitter() {
        return emitter;
    }

    ParentVisitor getParentVisitor() {
        return parentVisitor;
    }

    MemberResolveVisitor getMemberResolveVisitor() {
        return memberResolveVisitor;
    }

    PostTypeResolveVisitor getPostTypeResolveVisitor() {
        return postTypeResolveVisitor;
    }

    Deque<CompilerStage> getCurrentStages() {
        return currentStages;
    }

    Deque<LocalContext> getLocalContexts() {
        return localContexts;
    }

    public AstVisitor<AdditionalPassScope> getAdditionalPassVisitor() {
        return additionalPassVisitor;
    }

    public LocalVariableTable variables() {
        ensureLocalContext();
        return localContexts.peek().variables;
    }

    public StaticContext staticContext() {
        ensureLocalContext();
        return localContexts.peek().staticContext;
    }

    public FieldContext fieldContext() {
        ensureLocalContext();
        return localContexts.peek().fieldContext;
    }

    /**
     * Lets the context accessors work outside a compile run by pushing a fresh context when none
     * is active. That context is never popped here.
     */
    private void ensureLocalContext() {
        if (localContexts.isEmpty()) {
            localContexts.push(new LocalContext());
        }
    }

    public BiMap<TypeInfo, CodeUnit> getTypeInfoToCodeUnit() {
        return typeInfoToCodeUnit;
    }

    /**
     * This is a HashBiMap: putting a type again replaces its unit, but putting a unit already held
     * under a different type throws IllegalArgumentException.
     */
    public void addTypeInfoCodeUnit(TypeInfo typeInfo, CodeUnit codeUnit) {
        typeInfoToCodeUnit.put(typeInfo, codeUnit);
    }

    /**
     * Each instance gets new, empty tables from the initializer. The package-private constructor
     * limits creation to this package.
     */
    public static class LocalContext {

        private final LocalVariableTable variables;
        private final StaticContext staticContext;
        private final FieldContext fieldContext;

        {
            variables = new StandardLocalVariableTable();
            staticContext = new StaticContext();
            fieldContext = new FieldContext();
        }

        LocalContext() {
        }
    }
}
