package apex.jorje.semantic.compiler;

import java.util.Objects;

/**
 * A line and column in a source file, both starting at 1 as in a source location. Keys the
 * package versions a source exports per declaration.
 */
public final class Position {
    private final int line;
    private final int column;

    public Position(int line, int column) {
        this.line = line;
        this.column = column;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal positions work as one map key.
        return Objects.hash(line, column);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Position other = (Position) obj;
        return line == other.line && column == other.column;
    }
}
