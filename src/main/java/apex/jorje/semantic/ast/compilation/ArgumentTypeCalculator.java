/*
 * Turns a declaration's optional list of type-parameter names into argument TypeInfos, reporting
 * each repeated name as an error on the node. The calculator keeps no state and is shared through
 * get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.common.iterable.CaseInsensitiveList;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.Optional;

public class ArgumentTypeCalculator {
    private static final ArgumentTypeCalculator INSTANCE = new ArgumentTypeCalculator();

    private ArgumentTypeCalculator() {}

    public static ArgumentTypeCalculator get() {
        return INSTANCE;
    }

    public List<TypeInfo> toArgumentTypes(
            final Errors errors,
            final AstNode node,
            final Optional<GroupedList<Identifier>> formalTypeArguments) {
        // Names collect in a CaseInsensitiveList, whose contains check decides what counts as a
        // duplicate.
        final List<String> names = new CaseInsensitiveList();
        formalTypeArguments.ifPresent(
                value -> value.values.forEach(
                        identifier -> {
                            // A repeat is reported at its own identifier location and dropped; the
                            // first occurrence stays. For example, T, T, U yields one error and
                            // the names T, U.
                            if (names.contains(identifier.value)) {
                                errors.markInvalid(node, identifier.loc, "Duplicate type parameter: " + identifier.value);
                            } else {
                                names.add(identifier.value);
                            }
                        }));

        // An empty Optional gives an empty list. The result keeps first-seen order and cannot be
        // modified.
        return names
                .stream()
                .map(ArgumentTypeInfo::create)
                .collect(MoreIterables.toUnmodifiableList(names.size()));
    }
}
