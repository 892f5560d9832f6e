package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.base.Strings;

/**
 * Names of types compiled from source. A top-level type "Foo" in namespace "ns" is ns.Foo in Apex
 * and ns/Foo in bytecode; without a namespace both are Foo. An inner type "Bar" of it is
 * ns.Foo.Bar and ns/Foo$Bar. An inner type of an anonymous block is named in Apex as it is
 * declared, since the block itself has no name in source.
 */
public final class TypeNameFactory {
    private static final String ANONYMOUS_NAME = "anonymous";
    private static final String INVALID_NAME = "!Invalid!";

    private TypeNameFactory() {
    }

    /**
     * @return the Apex name on the left and the bytecode name on the right
     */
    public static Pair<String, String> create(SourceFile source, TypeInfo enclosingType, CompilationUnit compilationUnit) {
        final String name = getName(source, compilationUnit);
        if (enclosingType != null) {
            // The bytecode name always appends $name to the enclosing bytecode name. The Apex name
            // drops an anonymous enclosing block, e.g. Bar inside an anonymous block is Apex Bar
            // and bytecode anonymous$Bar.
            return new Pair<>(
                    enclosingType.getUnitType() == UnitType.ANONYMOUS ? name : enclosingType.getApexName() + "." + name,
                    enclosingType.getBytecodeName() + "$" + name);
        }

        final Namespace namespace = source.getNamespace();
        // An empty or null namespace gives the same bare name for both forms.
        return Namespace.isEmptyOrNull(namespace)
                ? new Pair<>(name, name)
                : new Pair<>(namespace + "." + name, namespace + "/" + name);
    }

    /**
     * The declared name; an anonymous block takes the source's known name when it has one.
     */
    public static String getName(SourceFile source, CompilationUnit compilationUnit) {
        return compilationUnit.match(new CompilationUnit.MatchBlock<String>() {
            @Override
            public String _case(CompilationUnit.TriggerDeclUnit x) {
                return x.name.value;
            }

            @Override
            public String _case(CompilationUnit.AnonymousBlockUnit x) {
                // A null or empty known name falls back to "anonymous", so every such block shares
                // that name.
                return Strings.isNullOrEmpty(source.getKnownName()) ? ANONYMOUS_NAME : source.getKnownName();
            }

            @Override
            public String _case(CompilationUnit.EnumDeclUnit x) {
                return x.body.name.value;
            }

            @Override
            public String _case(CompilationUnit.ClassDeclUnit x) {
                return x.body.name.value;
            }

            @Override
            public String _case(CompilationUnit.InterfaceDeclUnit x) {
                return x.body.name.value;
            }

            @Override
            public String _case(CompilationUnit.InvalidDeclUnit x) {
                // Every invalid unit gets this same fixed name.
                return INVALID_NAME;
            }
        });
    }
}
