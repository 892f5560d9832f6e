/*
 * Describes a compiled code unit: where its source came from and whether it is Apex source, its
 * name, version and resulting TypeInfo, a trigger type reference, and its supertype and interfaces
 * as written type references. Location and source details come from Locatable and SourceInfo.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.Locatable;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.SourceInfo;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.services.Version;

import java.util.List;
import java.util.Optional;

public interface CodeUnitDetails extends Locatable, SourceInfo {
    boolean isApexSourceBased();

    SourceFile getSource();

    String getName();

    Version getVersion();

    TypeInfo getType();

    TypeReference getTriggerType();

    Optional<TypeRef> getSuperTypeRef();

    List<TypeRef> getInterfaceTypeRefs();
}
