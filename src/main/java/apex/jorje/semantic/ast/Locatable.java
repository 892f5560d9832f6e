package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;

/**
 * Anything that can report where in the source it comes from.
 */
public interface Locatable {
    /**
     * Emitted instructions and reported errors are tied to the source through this location.
     */
    Loc getLoc();
}
