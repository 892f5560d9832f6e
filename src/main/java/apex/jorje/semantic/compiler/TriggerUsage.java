package apex.jorje.semantic.compiler;

/**
 * When a trigger runs: the timing and the DML action of one declared trigger usage.
 */
public enum TriggerUsage {
    /**
     * There is no BEFORE_UNDELETE; undelete exists only as an after usage.
     */
    BEFORE_INSERT,
    BEFORE_UPDATE,
    BEFORE_DELETE,
    AFTER_INSERT,
    AFTER_UPDATE,
    AFTER_DELETE,
    AFTER_UNDELETE
}
