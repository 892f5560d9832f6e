package apex.jorje.data;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/**
 * Builds data AST nodes that have no source position, for code that synthesizes nodes and for
 * tests. Every node gets a synthetic location.
 */
public final class JadtFactory {

    private JadtFactory() {}

    public static Identifier identifier(String name) {
        return Identifier._Identifier(Loc._SyntheticLoc(), name);
    }

    public static List<Identifier> identifiers(String... names) {
        // Keeps the order of the names given.
        ImmutableList.Builder<Identifier> builder = ImmutableList.builder();
        for (String name : names) {
            builder.add(identifier(name));
        }
        return builder.build();
    }

    /**
     * A variable reference made of the single given name, read from the dotted expression when
     * one is present.
     */
    public static Expr.VariableExpr variableExpr(Optional<DottedExpr> dottedExpr, Identifier name) {
        // The name list always holds exactly this one identifier.
        return new Expr.VariableExpr(dottedExpr, ImmutableList.of(name));
    }

    /**
     * An annotation with the given name and key/value parameters, given in pairs after the name:
     * {@code annotationKeyValues("IsTest", "SeeAllData", "true")}. Values are kept as strings.
     */
    public static Modifier.Annotation annotationKeyValues(String name, String... keyValues) {
        // An odd count throws IllegalArgumentException before anything is built.
        Preconditions.checkArgument(keyValues.length % 2 == 0, "keys and values must come in pairs");
        ImmutableList.Builder<AnnotationParameter> parameters = ImmutableList.builder();
        // Pairs are read two at a time: ("a", "1", "b", "2") gives a=1 and b=2.
        for (int i = 0; i < keyValues.length; i += 2) {
            parameters.add(AnnotationParameter._AnnotationKeyValue(
                    Loc._SyntheticLoc(),
                    identifier(keyValues[i]),
                    AnnotationValue._StringAnnotationValue(Loc._SyntheticLoc(), keyValues[i + 1])));
        }
        return new Modifier.Annotation(Loc._SyntheticLoc(), identifier(name), parameters.build());
    }
}
