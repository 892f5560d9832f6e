package apex.jorje.semantic.symbol.visibility;

import apex.jorje.data.Loc;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Position;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.StructuredVersionRange;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Hides what a package deprecated from code that references the package at a version where it
 * was not yet added or was already deprecated. The referencing source names the package version
 * it uses per namespace; the target source names, per declaration position, the range of package
 * versions in which the declaration exists.
 */
final class PackagingVersionVisibility {

    private PackagingVersionVisibility() {
    }

    /**
     * @param targetLoc the location of the target's declaration in its source.
     * @return false only when both sources carry version information for the target and the
     * referenced package version is below the range's minimum or at or above its deprecation
     * version.
     */
    static boolean isPackagingVersionVisible(TypeInfo referencingType, TypeInfo targetType, Loc targetLoc) {
        // Version ranges apply only across namespaces, so code in the target's own namespace
        // always sees it.
        if (Namespace.equals(referencingType, targetType)) {
            return true;
        }

        final SourceFile referencingSource = getSource(referencingType);
        final SourceFile targetSource = getSource(targetType);
        // Only types built from Apex source carry version maps; without one on either side nothing
        // is hidden.
        if (referencingSource == null || targetSource == null) {
            return true;
        }

        final StructuredVersion referencedVersion =
                referencingSource.getReferencedPackageVersions().get(targetType.getNamespace());
        // The referencing source names no version for the target's namespace, so there is nothing
        // to compare.
        if (referencedVersion == null) {
            return true;
        }

        // A synthetic location has no line and column, so no range is found and the target stays
        // visible.
        final Position position = getPosition(targetLoc);
        final StructuredVersionRange range =
                position == null ? null : targetSource.getExportedPackageVersions().get(position);
        if (range == null) {
            return true;
        }

        // The minimum is inclusive and the deprecation version exclusive. With a range from 1.0 to
        // 2.0, references at 1.0 and 1.5 see the target and one at 2.0 does not.
        return referencedVersion.compareTo(range.getMinVersion()) >= 0
                && referencedVersion.compareTo(range.getMaxVersion()) < 0;
    }

    private static SourceFile getSource(TypeInfo type) {
        final CodeUnitDetails details = type.getCodeUnitDetails();
        return details.isApexSourceBased() ? details.getSource() : null;
    }

    private static Position getPosition(Loc loc) {
        return loc.match(new Loc.MatchBlock<Position>() {
            @Override
            public Position _case(Loc.RealLoc x) {
                return new Position(x.line, x.column);
            }

            @Override
            public Position _case(Loc.SyntheticLoc x) {
                return null;
            }
        });
    }
}
