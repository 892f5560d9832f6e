/*
 * Bundles what one compiler run works on: the source files, copied once into an immutable list,
 * and the host callbacks for symbol lookup, access checks and query validation, plus an optional
 * visitor for an extra pass. Every field is final and each getter returns the stored reference, so
 * the bundle does not change after construction.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

/**
 * What one compiler run works on: the sources, and the host's callbacks that find external types,
 * answer access questions and check queries.
 */
public class CompilationInput {
    private final List<SourceFile> sourceFiles;
    private final SymbolProvider symbolProvider;
    private final AccessEvaluator accessEvaluator;
    private final QueryValidator queryValidator;
    private final AstVisitor<AdditionalPassScope> additionalPassVisitor;

    /**
     * @param additionalPassVisitor run over each unit after validation; may be null for none.
     */
    public CompilationInput(
            Collection<SourceFile> sourceFiles,
            SymbolProvider symbolProvider,
            AccessEvaluator accessEvaluator,
            QueryValidator queryValidator,
            AstVisitor<AdditionalPassScope> additionalPassVisitor) {
        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's collection do
        // not reach the compiler; it throws on a null collection or a null element.
        this.sourceFiles = ImmutableList.copyOf(sourceFiles);
        this.symbolProvider = symbolProvider;
        this.accessEvaluator = accessEvaluator;
        this.queryValidator = queryValidator;
        // May be null, as the constructor documents, so code that reads getAdditionalPassVisitor
        // must handle a missing visitor.
        this.additionalPassVisitor = additionalPassVisitor;
    }

    public List<SourceFile> getSourceFiles() {
        return sourceFiles;
    }

    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    public AccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }

    public QueryValidator getQueryValidator() {
        return queryValidator;
    }

    public AstVisitor<AdditionalPassScope> getAdditionalPassVisitor() {
        return additionalPassVisitor;
    }
}
