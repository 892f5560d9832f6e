package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * Finds the variables that names refer to, seen from the referencing type. Visibility and the
 * static or instance kind of what is found are checked by the caller, so a name finds a hidden
 * field or an instance field reached through a type name, and the caller reports why it may not
 * be used.
 */
public class VariableResolver {
    private final SymbolResolver symbols;
    private final TypeInfo referencingType;

    public VariableResolver(SymbolResolver symbols, TypeInfo referencingType) {
        this.symbols = symbols;
        this.referencingType = referencingType;
    }

    /**
     * An unqualified name (NONE) is a local variable, a field of the type or its super types, or a
     * static field of an enclosing type. A qualified name is a field of the type or its super
     * types.
     *
     * @return the variable, or null if there is none.
     */
    public Variable lookup(IdentifierContext context, TypeInfo type, Identifier name) {
        switch (context) {
            case NONE:
                // Locals are tried first, so they shadow fields of the same name.
                final Variable local = symbols.variables().lookup(name.value, name.loc);
                if (local != null) {
                    return local;
                }
                final FieldInfo field = lookupField(type, name.value, false);
                // From enclosing types only fields declared static are taken, never instance
                // fields.
                return field != null ? field : lookupEnclosingStaticField(type, name.value);
            case STATIC:
                return lookupField(type, name.value, true);
            default:
                return lookupField(type, name.value, false);
        }
    }

    /**
     * Resolves each name after the first as a member of the variable before it. The result ends
     * before the first name that does not resolve.
     */
    public List<Variable> lookup(IdentifierContext context, TypeInfo type, List<Identifier> names) {
        final ImmutableList.Builder<Variable> variables = ImmutableList.builder();
        IdentifierContext currentContext = context;
        TypeInfo currentType = type;
        for (Identifier name : names) {
            final Variable variable = lookup(currentContext, currentType, name);
            if (variable == null) {
                break;
            }
            variables.add(variable);
            // After the first name, each name is a member of the previous variable's value, hence
            // OBJECT and that variable's type.
            currentContext = IdentifierContext.OBJECT;
            currentType = variable.getType();
        }
        return variables.build();
    }

    /**
     * Resolves names that start with a type name, such as Type.field or Namespace.Type.field. The
     * shortest leading run of names that is a type with fields for all the names after it wins, so
     * a field is preferred over an inner type of the same name; failing that, the shortest run with
     * a field after it. Label namespaces bind softly: before a field (a load or store), names that
     * form a label type, such as Label.ns, are left to the caller to bind as that type, since a
     * label's string value has no fields.
     */
    public StaticResult lookupStatic(List<Identifier> names, ReferenceType referenceType) {
        // A METHOD reference or a single name never takes this path. For [Label, ns], the whole
        // list names the label type, so no field binding is attempted.
        if (referenceType != ReferenceType.METHOD && names.size() > 1 && isLabelType(
                symbols.lookupTypeInfoIdentifiers(referencingType, names, referenceType))) {
            return StaticResult.NONE;
        }

        StaticResult partial = StaticResult.NONE;
        // position is how many leading names form the type. It runs from 1 and stops before the
        // last name, so at least one name is left for a field. For [ns, Type, field], [ns] is
        // tried with [Type, field], then [ns, Type] with [field].
        for (int position = 1; position < names.size(); position++) {
            final TypeInfo type = symbols.lookupTypeInfoIdentifiers(referencingType, names.subList(0, position), referenceType);
            if (type.isResolved()) {
                final List<Variable> variables = lookup(IdentifierContext.STATIC, type, names.subList(position, names.size()));
                // Every remaining name resolved, so the shortest such type wins and the search
                // ends.
                if (variables.size() == names.size() - position) {
                    return new StaticResult(variables, position);
                } else if (!variables.isEmpty() && partial == StaticResult.NONE) {
                    partial = new StaticResult(variables, position);
                }
            }
        }
        return partial;
    }

    private static boolean isLabelType(TypeInfo type) {
        return type.isResolved() && TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SYSTEM_LABEL);
    }

    private FieldInfo lookupField(TypeInfo type, String name, boolean isStatic) {
        for (TypeInfo current : new SuperTypeIterable(type)) {
            // Stops at the first type in the hierarchy that has the name, so a field of a subtype
            // hides an inherited one.
            final FieldInfo field = current.fields().get(symbols, referencingType, name, isStatic);
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    private FieldInfo lookupEnclosingStaticField(TypeInfo type, String name) {
        for (TypeInfo enclosing = type.getEnclosingType(); enclosing != null; enclosing = enclosing.getEnclosingType()) {
            final FieldInfo field = lookupField(enclosing, name, true);
            // The modifier test keeps only fields declared static, whatever the lookup with
            // isStatic returned.
            if (field != null && field.getModifiers().has(ModifierTypeInfos.STATIC)) {
                return field;
            }
        }
        return null;
    }

    /**
     * The variables a static reference resolved to, and how many leading names formed its type.
     */
    public static class StaticResult {
        /**
         * A shared empty result with position 0. lookupStatic tests against it by identity to tell
         * whether a partial match is recorded.
         */
        static final StaticResult NONE = new StaticResult(Collections.emptyList(), 0);

        public final List<Variable> variables;
        public final int position;

        StaticResult(List<Variable> variables, int position) {
            this.variables = variables;
            this.position = position;
        }
    }
}
