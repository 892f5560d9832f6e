/*
 * Works out which types a given TypeInfo refers to, by double dispatch through
 * TypeInfoVisitor.Default. Each overridden visit method handles one kind of type, and any kind
 * without an override falls to _default and yields an empty list. Generic types recurse into their
 * type arguments through this same visitor, so nested types such as a map of lists flatten into
 * one list.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * Gets any types REFERENCED by the provided TypeInfo.
 */
class ReferencedTypeVisitor extends TypeInfoVisitor.Default<List<TypeInfo>> {
    @Override
    protected List<TypeInfo> _default(TypeInfo t) {
        // Fallback for every type kind not overridden below; an empty result means the type
        // contributes no references.
        return Collections.emptyList();
    }

    @Override
    public List<TypeInfo> visit(StandardTypeInfo type) {
        // A standard type is reported only if it is equivalent to the internal page or label type,
        // or if its code unit comes from Apex source; any other standard type yields nothing.
        if (TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SYSTEM_PAGE) ||
                TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SYSTEM_LABEL) ||
                type.getCodeUnitDetails().isApexSourceBased()) {
            return Collections.singletonList(type);
        }
        return Collections.emptyList();
    }

    @Override
    public List<TypeInfo> visit(GenericTypeInfo t) {
        List<TypeInfo> referredTypes = Lists.newArrayList();

        // Collections report only what their type arguments reference, never the collection
        // itself: Map<Account, Contact> visits both arguments and returns [Account, Contact].
        switch (t.getBasicType()) {
            case LIST:
            case SET:
            case MAP:
                for (TypeInfo typeInfo : t.getTypeArguments()) {
                    referredTypes.addAll(typeInfo.accept(this));
                }
                break;

            case APEX_OBJECT:
                // The root unreified type, such as Foo<T>, is reported rather than the reified
                // Foo<String>, and then each type argument is visited in turn.
                TypeInfo rootUnreifiedType = t.getRootUnreifiedType();
                if (!rootUnreifiedType.getCodeUnitDetails().isFileBased()) {
                    referredTypes.add(rootUnreifiedType);
                    for (TypeInfo argumentTypeInfo : t.getTypeArguments()) {
                        referredTypes.addAll(argumentTypeInfo.accept(this));
                    }
                    break;
                }
                // A file-based root skips its type arguments as well, so nothing inside such a
                // generic is reported.
                return Collections.emptyList();
            default:
                //We do not care about the other types
                return Collections.emptyList();
        }

        return referredTypes;
    }

    @Override
    public List<TypeInfo> visit(SObjectTypeInfo type) {
        // Every SObject type is reported as itself, with no further check.
        return Collections.singletonList(type);
    }

    @Override
    public List<TypeInfo> visit(FlowInterviewTypeInfo type) {
        return Collections.singletonList(type);
    }
}
