package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.common.iterable.LinkedCaseInsensitiveMap;
import apex.jorje.services.Location;

import java.util.Collection;
import java.util.Map;

/**
 * The locals of one block, in declaration order, found by name without regard to case. A local
 * that has no name is kept under a generated name that no source name can match.
 */
public class LocalVariableScope {
    private static final String NULL_NAME_PREFIX = "++null++";

    private final Map<String, LocalInfo> locals = new LinkedCaseInsensitiveMap<>();
    private int nullNamed;
    private LocalInfo declaration;

    public void add(LocalInfo local) {
        // Unnamed locals become ++null++0, ++null++1 and so on, so each one is kept instead of
        // overwriting the last.
        String name = local.getName() != null ? local.getName() : NULL_NAME_PREFIX + nullNamed++;
        locals.put(name, local);
    }

    public LocalInfo get(String name) {
        // A null name finds nothing. Unnamed locals are reachable only through all().
        return name == null ? null : locals.get(name);
    }

    /**
     * Finds a local visible at loc. A local is hidden while its own declaration is being checked,
     * and before the place it is declared; with lazy declaration allowed it is found anyway and
     * marked as used before it was defined. A synthetic loc sees every local.
     */
    public LocalInfo lookup(String name, Loc loc, boolean allowLazyDeclaration) {
        LocalInfo local = get(name);
        if (local == null) {
            return null;
        }

        // The identity check keeps "Integer x = x;" from finding x. The location check allows a
        // use at or after the declaration.
        boolean isDefined = local != declaration && Location.lessThanOrEqual(local.getLoc(), loc);
        if (isDefined) {
            return local;
        } else if (allowLazyDeclaration) {
            // The flag is set on every such lookup and is never cleared here.
            local.setUsedBeforeDefined();
            return local;
        }
        return null;
    }

    /**
     * Marks the local whose declaration is being checked, until clearDeclaration.
     */
    public void setDeclaration(LocalInfo local) {
        this.declaration = local;
    }

    public void clearDeclaration() {
        this.declaration = null;
    }

    public Collection<LocalInfo> all() {
        // In declaration order, as kept by the linked map.
        return locals.values();
    }

    public int size() {
        return locals.size();
    }
}
