package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Resolves the super type and interfaces of each user type into its parent table. A parent
 * declared in source whose own table is still empty, in this unit or another one, is resolved
 * first, since a table may only name parents that are resolved themselves.
 */
public class ParentVisitor extends AstVisitor<SymbolScope> {
    /**
     * The types whose tables are being resolved, to stop on a type that extends itself.
     */
    private final Set<TypeInfo> inProgress = Sets.newIdentityHashSet();
    /**
     * Errors of a parent whose table was resolved for a type that extends it, kept until the
     * parent's own node is visited.
     */
    private final Map<TypeInfo, List<String>> pendingErrors = Maps.newIdentityHashMap();

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        resolve(node, node.getDefiningType(), scope);
        return true;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        resolve(node, node.getDefiningType(), scope);
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        resolve(node, node.getDefiningType(), scope);
        return true;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        resolve(node, node.getDefiningType(), scope);
        return true;
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        resolve(node, node.getDefiningType(), scope);
        return false;
    }

    /**
     * Classes without an extends clause get the internal object type as super type; interfaces
     * have no super type and list what they extend as interfaces; enums extend the internal enum
     * type; triggers and anonymous blocks have no parents. Unresolved parents are reported on the
     * node and left out; with no node, they wait for the type's own node.
     */
    private void resolve(AstNode node, TypeInfo type, SymbolScope scope) {
        if (node != null && pendingErrors.containsKey(type)) {
            scope.getErrors().markInvalid(node, pendingErrors.remove(type));
        }
        if (type.parents().isResolved()) {
            return;
        }
        if (!inProgress.add(type)) {
            // The type extends itself through its parents: the outer call resolves it.
            return;
        }
        try {
            final CodeUnitDetails details = type.getCodeUnitDetails();
            switch (type.getUnitType()) {
                case CLASS: {
                    final Optional<TypeRef> superRef = details.getSuperTypeRef();
                    TypeInfo superType = superRef
                            .map(ref -> lookup(node, type, ref, scope))
                            .orElse(null);
                    if (superType == null || superType == type) {
                        superType = scope.getSymbols().lookupTypeInfo(type, InternalTypeInfos.APEX_OBJECT);
                    }
                    final Set<TypeInfo> interfaces = lookupAll(node, type, details, scope, false);
                    finish(type, superType, interfaces, superRef.isPresent());
                    break;
                }
                case INTERFACE:
                    finish(type, null, lookupAll(node, type, details, scope, true), false);
                    break;
                case ENUM:
                    finish(type, InternalTypeInfos.ENUM, Collections.emptySet(), false);
                    break;
                default:
                    finish(type, null, Collections.emptySet(), false);
            }
        } finally {
            inProgress.remove(type);
        }
    }

    private void finish(TypeInfo type, TypeInfo superType, Set<TypeInfo> interfaces, boolean checkSuperVisibility) {
        // A cycle may have resolved the table while its parents were looked at.
        if (!type.parents().isResolved()) {
            type.parents().resolve(superType, interfaces, checkSuperVisibility);
        }
    }

    private Set<TypeInfo> lookupAll(
            AstNode node, TypeInfo type, CodeUnitDetails details, SymbolScope scope, boolean withSuper) {
        final Set<TypeInfo> interfaces = new LinkedHashSet<>();
        if (withSuper) {
            details.getSuperTypeRef().ifPresent(ref -> addIfFound(interfaces, type, lookup(node, type, ref, scope)));
        }
        for (TypeRef ref : details.getInterfaceTypeRefs()) {
            addIfFound(interfaces, type, lookup(node, type, ref, scope));
        }
        return interfaces;
    }

    private static void addIfFound(Set<TypeInfo> interfaces, TypeInfo type, TypeInfo found) {
        if (found != null && found != type) {
            interfaces.add(found);
        }
    }

    /**
     * The parent named by the reference with its own parent table resolved, or null when it does
     * not resolve or its table cannot be resolved.
     */
    private TypeInfo lookup(AstNode node, TypeInfo type, TypeRef ref, SymbolScope scope) {
        final TypeInfo parent = scope.getSymbols().lookupTypeInfo(type, ref);
        if (!parent.isResolved()) {
            if (node == null) {
                pendingErrors.computeIfAbsent(type, key -> new ArrayList<>())
                        .addAll(UnresolvedErrorCalculator.getErrors(parent));
            } else {
                scope.getErrors().markInvalid(node, UnresolvedErrorCalculator.getErrors(parent));
            }
            return null;
        }
        if (!parent.parents().isResolved()) {
            resolve(null, parent, scope);
        }
        return parent.parents().isResolved() ? parent : null;
    }
}
