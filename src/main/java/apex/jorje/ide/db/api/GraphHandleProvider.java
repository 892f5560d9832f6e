package apex.jorje.ide.db.api;

/**
 * Names the graph that a service opens: the handle is appended to the service's storage prefix.
 */
public interface GraphHandleProvider {
    /**
     * Forms the graph's name after the service's storage prefix.
     */
    String getHandle();
}
