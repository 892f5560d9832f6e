package apex.jorje.semantic.compiler;

/**
 * The work one compiler stage does on one code unit.
 */
@FunctionalInterface
public interface CompilerOperation {
    /**
     * Returns nothing, so the outcome has to be recorded on context or codeUnit.
     */
    void invoke(CompilerContext context, CodeUnit codeUnit);
}
