package apex.jorje.data;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Data AST values for tests. Nodes that need no position get a synthetic location.
 */
public final class JadtTester {
    /**
     * Nodes built here with no source position share this synthetic location.
     */
    public static final Loc NO_LOC = Loc._SyntheticLoc();

    public static final Identifier FOO_ID = JadtFactory.identifier("Foo");
    public static final Identifier BAR_ID = JadtFactory.identifier("Bar");

    public static final TypeRef FOO_CLASS_TYPE = type("Foo");
    public static final TypeRef INTEGER_TYPE = type("Integer");

    public static final List<Modifier> EMPTY_MODIFIERS = ImmutableList.of();
    public static final GroupedList<FormalParameter> EMPTY_PARAMETER =
            GroupedList._GroupedList(NO_LOC, ImmutableList.<FormalParameter>of());

    private JadtTester() {
    }

    /**
     * A real location at the given line and column.
     */
    public static Loc pos(int line, int column) {
        // Start and end index are both 0, so a location made this way carries only a line and a
        // column.
        return loc(0, 0, line, column);
    }

    public static Loc loc(int line, int column) {
        // This is the same as pos; both give a real location with zero indexes.
        return pos(line, column);
    }

    public static Loc loc(int startIndex, int endIndex, int line, int column) {
        return Loc._RealLoc(startIndex, endIndex, line, column);
    }

    /**
     * A class type reference: the first name is the type, any further names are its type
     * arguments, so {@code type("Map", "String", "Integer")} stands for Map<String, Integer>.
     */
    public static TypeRef type(String name, String... typeArguments) {
        // With no arguments the type gets Optional.empty and not an empty list. Arguments are
        // built recursively with none of their own, so type("List", "Map") gives a bare Map as the
        // argument.
        final Optional<List<TypeRef>> arguments = typeArguments.length == 0
                ? Optional.empty()
                : Optional.of(Arrays.stream(typeArguments).map(JadtTester::type).collect(Collectors.toList()));
        return TypeRef._ClassTypeRef(Optional.empty(), JadtFactory.identifiers(name), arguments);
    }

    public static Expr exprString(String value) {
        return Expr._LiteralExpr(Literal._StringLiteral(NO_LOC, value));
    }
}
