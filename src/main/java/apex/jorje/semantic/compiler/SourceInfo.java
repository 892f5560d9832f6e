/*
 * Declares the trusted and file-based flags that a compilation source reports.
 */
package apex.jorje.semantic.compiler;

public interface SourceInfo {
    boolean isTrusted();

    boolean isFileBased();
}
