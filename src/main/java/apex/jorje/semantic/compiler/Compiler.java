package apex.jorje.semantic.compiler;

import java.util.List;

/**
 * Compiles the sources of its input into code units.
 */
public interface Compiler {
    /**
     * Runs every source through all stages and returns one code unit per source, including the
     * sources attached while compiling.
     */
    List<CodeUnit> compile();
}
