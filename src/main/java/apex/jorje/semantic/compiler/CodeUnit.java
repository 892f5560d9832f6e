/*
 * Tracks one source file through compilation: it parses the source into a Compilation node, keeps
 * every parse, validation and additional-pass error in one Errors list, and holds the dependency
 * map once reference collection sets it. Parsing must come before the methods that use the node.
 * updateVersion reads the parsed tree, and when it yields a different API version, reparse builds
 * the node again from the re-versioned source. Traversal and validation do nothing while no node
 * exists, while getType reads the node directly.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.ApiVersionVisitor;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Preconditions;
import com.google.common.collect.ListMultimap;

public class CodeUnit {
    private final ParserWrapper parser;
    /**
     * Passed to the validation and additional-pass scopes below, so their findings land in the
     * same list that emit and the stages check for emptiness.
     */
    private final Errors errors;
    /**
     * Not final: updateVersion swaps in a copy carrying the version found in the tree.
     */
    private SourceFile source;
    private Compilation node;
    private ListMultimap<TypeInfo, ExternalDependency> references;

    public CodeUnit(ParserWrapper parser, SourceFile source) {
        this.parser = parser;
        this.source = source;
        this.errors = new Errors();
    }

    @SfdcCalled
    public SourceFile getSourceFile() {
        return source;
    }

    /**
     * Only file-based sources are re-versioned. The visitor's value defaults to Version.CURRENT,
     * so a tree that declares no other version leaves the source unchanged and returns false. A
     * true result tells the caller to reparse.
     */
    public boolean updateVersion() {
        if (source.isFileBased()) {
            final Version version = ValueScope.evaluate(node, ApiVersionVisitor.get(), Version.CURRENT);
            if (version != Version.CURRENT) {
                source = source.copy().setVersion(version).build();
                return true;
            }
        }
        return false;
    }

    public void reparse() {
        // Cleared first so errors from the previous parse do not carry into the new one.
        errors.clear();
        parse();
    }

    public void parse() {
        try {
            final ParserOutput output = parser.parse(source);
            node = AstNodeFactory.create(errors, source, null, output.getUnit());
            errors.addAll(output.getParseErrors());
            errors.addAll(output.getInternalErrors());
        } catch (StackOverflowError e) {
            errors.markInvalid(I18nSupport.getLabel("expression.too.long"));
            if(node == null) {
                node = Compilation.INVALID;
            }
        }
    }

    @SfdcCalled
    public CompilationOutput getOutput() {
        return node != null
            ? node.getOutput()
            : null;
    }

    @SfdcCalled
    public CompilationOutput getOutput(String bytecodeName) {
        // Inner outputs are keyed by bytecode name. A name not found there is taken to be the
        // outer type itself, which the assertion checks ignoring case.
        final CompilationOutput innerOutput = getOutput().getInnerOutputs().get(bytecodeName);
        if (innerOutput != null) {
            return innerOutput;
        }
        assert (getType().getBytecodeName().equalsIgnoreCase(bytecodeName))
            : "no such output on this node: " + bytecodeName;
        return getOutput();
    }

    public TypeInfo getType() {
        return node.getDefiningType();
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (node != null) {
            node.traverse(visitor, scope);
        }
    }

    public void validate(SymbolResolver symbols) {
        if (node != null) {
            node.validate(symbols, new ValidationScope(symbols, errors));
        }
    }

    public void additionalValidate(AstVisitor<AdditionalPassScope> visitor) {
        if (node != null) {
            node.traverse(visitor, new AdditionalPassScope(errors));
        }
    }

    public void emit(Emitter emitter) {
        if (errors.isEmpty()) {
            node.emit(emitter);
        }
    }

    public Errors getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return source.toString();
    }

    @SfdcCalled
    public ListMultimap<TypeInfo, ExternalDependency> getReferences() {
        // Fails with a NullPointerException until setReferences has run, which in the stage order
        // happens only for units with no errors.
        Preconditions.checkNotNull(references, "Code unit references not resolved yet!");
        return references;
    }

    public void setReferences(ListMultimap<TypeInfo, ExternalDependency> references) {
        this.references = references;
    }

    public Compilation getNode() {
        return node;
    }

    public String getName() {
        // Falls back to the source's known name when the node defines no type.
        return getType() != null
            ? getType().getCodeUnitDetails().getName()
            : source.getKnownName();
    }

    public Namespace getNamespace() {
        return source.getNamespace();
    }

}
