/*
 * Renders a TypeInfo as newline-separated text: its Apex name, namespace, supertype and
 * interfaces, then its fields and methods. Field and method lines are sorted as whole strings, so
 * the output does not depend on the order in which the tables yield their members. Each line's
 * modifiers are printed in a fixed order for a known set of names, and any other names follow as a
 * set's text. A method line looks like "Method: public static String getName(Integer, Boolean)".
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.iterable.LessStrings;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

/** SymbolInfoSerializer takes a {@link apex.jorje.semantic.symbol.type.TypeInfo} and computes a string
 *  value to represent it. */
class SymbolInfoSerializer {
    /**
     * Renders a parameter by its type only and drops its name, so a parameter "Integer a"
     * contributes "Integer".
     */
    private static final Function<Parameter, String> TO_PARAM_STRING = param -> param.getType().toString();

    /**
     * The sections are concatenated in a fixed order, and each helper ends its own text with a
     * newline so the next section starts on a fresh line.
     */
    public static String serialize(TypeInfo type) {
        return new StringBuilder()
            .append("ApexName: ").append(type.getApexName()).append("\n")
            .append("Namespace: ").append(type.getNamespace().toString()).append("\n")
            .append(serialize(type.parents()))
            .append(serialize(type.methods()))
            .append(serialize(type.fields()))
            .toString();
    }

    private static String serialize(ParentTable parents) {
        StringBuilder builder = new StringBuilder();
        // StringBuilder.append(Object) prints "null" when there is no supertype, so a type without
        // one still produces this line.
        builder.append("SuperType: ").append(parents.superType());
        builder.append("\n");
        // Writes one "Interface:" line for each entry of allInterfaces, in the order the table
        // returns them.
        for (TypeInfo iface : parents.allInterfaces()) {
            builder.append("Interface: ").append(iface.toString());
            builder.append("\n");
        }
        return builder.toString();
    }

    /** The list of strings should be sorted. */
    private static String serialize(FieldTable fields) {
        List<String> fieldsStrings = new ArrayList<>();
        for(FieldInfo field : fields.all()) {
            fieldsStrings.add("Field: " + serialize(field));
        }
        // Sorting compares the whole line, including the prefix and modifiers, so "Field: private
        // ..." sorts before "Field: public ...".
        Collections.sort(fieldsStrings);
        // An empty field table still yields a single "\n", which leaves a blank line in the
        // output.
        return fieldsStrings.stream().collect(Collectors.joining("\n")) + "\n";
    }

    private static String serialize(FieldInfo field) {
        // The modifier text carries its own trailing space when known modifiers are present, as in
        // "public static Integer count".
        return serialize(field.getModifiers()) + field.getType() + " " + field.getName();
    }

    /** The list of strings should be sorted. */
    private static String serialize(MethodTable methods) {
        List<String> methodsStrings = new ArrayList<>();
        for (MethodInfo method : methods.all()) {
            methodsStrings.add("Method: " + serialize(method));
        }
        // Sorted like the fields, so methods are ordered by their full rendered line, modifiers
        // first.
        Collections.sort(methodsStrings);
        // At the end of this we have to add a new line!
        return LessStrings.toString(methodsStrings, new StringJoiner("\n")) + "\n";
    }

    private static String serialize(MethodInfo method) {
        // The return type and name are followed by the parenthesised parameter types, for example
        // "public Integer size()".
        return serialize(method.getModifiers())
            + method.getReturnType().toString() + " " + method.getName() + serialize(method.getParameters());
    }

    private static String serialize(List<Parameter> parameters) {
        // With no parameters, the prefix and suffix alone give "()"; two parameters give
        // "(Integer, Boolean)".
        return parameters.stream().map(TO_PARAM_STRING).collect(Collectors.joining(", ", "(", ")"));
    }

    private static String serialize(ModifierGroup modifiers) {
        // I'd like to order this in some consistent way.
        StringBuilder builder = new StringBuilder();
        // Is there any modifier we don't know about?
        // global, public, protected, private, static, testMethod, virtual
        Set<String> mods = new HashSet<>();
        // Collects each modifier's toString into a set, so two modifiers with the same text are
        // printed once.
        for (ModifierOrAnnotationTypeInfo mod : modifiers.all()) {
            mods.add(mod.toString());
        }

        // Each known name is emitted in the order global, public, protected, private, static,
        // testMethod, virtual, and is removed once written so that only unknown names remain.
        if (mods.contains("global")) {
            builder.append("global ");
            mods.remove("global");
        }

        if (mods.contains("public")) {
            builder.append("public ");
            mods.remove("public");
        }

        if (mods.contains("protected")) {
            builder.append("protected ");
            mods.remove("protected");
        }

        if (mods.contains("private")) {
            builder.append("private ");
            mods.remove("private");
        }

        if (mods.contains("static")) {
            builder.append("static ");
            mods.remove("static");
        }

        if (mods.contains("testMethod")) {
            builder.append("testMethod ");
            mods.remove("testMethod");
        }

        if (mods.contains("virtual")) {
            builder.append("virtual ");
            mods.remove("virtual");
        }

        // Leftover names are appended in HashSet iteration order as bracketed set text, such as
        // "[final]", with no trailing space after it.
        return (!mods.isEmpty()
                ? builder.toString() + mods.toString()
                : builder.toString());
    }
}
