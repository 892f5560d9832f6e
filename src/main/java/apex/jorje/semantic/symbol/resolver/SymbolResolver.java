package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameParser;

import java.util.List;

/**
 * Resolves the names used in code to types, methods and variables, seen from a referencing type,
 * and holds the state of the compilation the names live in: the compiled types, the local
 * variables, the static and field contexts, and the host's callbacks.
 */
public interface SymbolResolver {

    /**
     * Maps an internal type to the type it stands for as seen from the referencing type.
     */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, InternalTypeInfo type);

    /**
     * Resolves a fully qualified bytecode name, with type arguments if any. Never null: an
     * unresolved type is returned when the name is unknown.
     */
    TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, String bytecodeName);

    /**
     * The same as the String form, with the name already parsed.
     */
    TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, TypeNameParser.TypeName typeName);

    /**
     * Resolves a type reference written in code. Never null.
     */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef);

    /**
     * Resolves a dotted type name with the default resolution order. Never null.
     */
    TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names);

    /**
     * Resolves a dotted type name with the resolution order of the kind of reference. Never null.
     */
    TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names, ReferenceType reference);

    /**
     * Finds the method of the type that best matches the signature. The result is empty when no
     * method matches and an error when the match is ambiguous.
     */
    Result<MethodInfo> lookupMethodInfo(
            TypeInfo referencingType,
            IdentifierContext context,
            TypeInfo type,
            Signature signature);

    /**
     * Finds the variable a name refers to; null when there is none.
     */
    Variable lookupVariableInfo(TypeInfo referencingType, IdentifierContext context, TypeInfo type, Identifier name);

    /**
     * Resolves a chain of names, each after the first as a member of the one before it. The
     * result stops at the first name that does not resolve, so it may be shorter than the names.
     */
    List<Variable> lookupVariableInfo(
            TypeInfo referencingType,
            IdentifierContext context,
            TypeInfo type,
            List<Identifier> names);

    /**
     * Resolves names that start with a type name, such as Type.field.
     */
    VariableResolver.StaticResult lookupStaticVariableInfo(
            TypeInfo referencingType,
            List<Identifier> names,
            ReferenceType referenceType);

    /**
     * Registers a compiled type. Returns true if a type of the same bytecode name was already
     * registered; the first one is kept.
     */
    boolean add(TypeInfo type);

    /**
     * The registered type of the lower case bytecode name, or null.
     */
    TypeInfo get(String fullNameLower);

    /**
     * Whether a type of the same bytecode name is registered.
     */
    default boolean contains(TypeInfo type) {
        // get is keyed by the lower-case name, so this match ignores the case of the bytecode
        // name.
        return get(type.getBytecodeName().toLowerCase()) != null;
    }

    /**
     * The local variables of the code being resolved. VariableResolver tries an unqualified name
     * here before any field.
     */
    LocalVariableTable variables();

    /**
     * Set and cleared in pairs around static or instance code, so nested contexts restore the
     * outer one.
     */
    StaticContext staticContext();

    /**
     * Holds the field whose initializer is being validated, for the forward-reference check.
     */
    FieldContext fields();

    SymbolProvider getSymbolProvider();

    AccessEvaluator getAccessEvaluator();

    QueryValidator getQueryValidator();

    CompilerService getCompilerService();

    /**
     * The trigger variable of the name, for code inside a trigger; null elsewhere.
     */
    TriggerVariable getTriggerVariable(TypeInfo referencingType, String name);

    TypeInfo getLabelTypeInfo(Namespace namespace);

    TypeInfo getPageTypeInfo();
}
