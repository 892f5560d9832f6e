package apex.jorje.semantic.common.iterable;

import java.util.ArrayList;

/**
 * Keeps each string as added, but contains ignores case; non-String arguments never match.
 */
public class CaseInsensitiveList extends ArrayList<String> {
    @Override
    public boolean contains(Object o) {
        // Only contains folds case; indexOf, remove and equals still compare exactly.
        if (o instanceof String) {
            for (String element : this) {
                if (((String) o).equalsIgnoreCase(element)) {
                    return true;
                }
            }
        }
        return false;
    }
}
