/*
 * Compiles an enum declaration into a class: one static final field per value, a private
 * two-argument constructor, and a static initializer that creates the values. The constructor
 * builds the type first, then the value fields, then both generated methods, whose emission
 * lambdas read the type and the value list when they run. traverse and emit walk modifiers,
 * values, methods and additional info in that order, while validate skips the values. emit wraps
 * everything in this type's context on the type stack and records the class bytes with setOutput
 * even when emission throws.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleUtil;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.EnumMethods;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * Compiled form of an enum: a class extending the runtime enum, with one static final field per
 * value, set by the static initializer to an instance made with the value's name and ordinal.
 */
public class UserEnum extends Compilation {
    private final TypeInfo enumType;
    private final Loc loc;
    private final ModifierNode modifiers;
    private final List<Field> values;
    private final List<Method> methods;
    private final AdditionalInfo additionalInfo;

    public UserEnum(SourceFile source, AstNode definingNode, CompilationUnit.EnumDeclUnit unit) {
        final EnumDecl decl = unit.body;
        this.loc = decl.loc;
        // No type arguments are read, so the enum type is always a standard, non-generic type; a
        // null defining node leaves it without an enclosing type.
        this.enumType = StandardTypeInfoImpl.builder()
                .setFileBase(source, definingNode == null ? null : definingNode.getDefiningType(), unit)
                .build();

        // Shared by all value fields: global when the enum is global, public otherwise, plus
        // static and final.
        final ModifierGroup valueModifiers = ModifierGroup.builder()
                .addModifiers(
                        enumType.getModifiers().has(ModifierTypeInfos.GLOBAL)
                                ? ModifierTypeInfos.GLOBAL
                                : ModifierTypeInfos.PUBLIC,
                        ModifierTypeInfos.STATIC,
                        ModifierTypeInfos.FINAL)
                .build();
        final ImmutableList.Builder<Field> valuesBuilder = ImmutableList.builder();
        // Null identifiers are dropped; each remaining name becomes a field typed as the enum
        // itself, in declaration order, and that order later fixes the ordinals.
        for (Identifier value : AstNodeFactory.filterNotNull(decl.members.values)) {
            valuesBuilder.add(new Field(this, StandardFieldInfo.builder()
                    .setName(value)
                    .setDefiningType(enumType)
                    .setType(enumType)
                    .setModifiers(valueModifiers)));
        }
        this.values = valuesBuilder.build();
        // The constructor comes before the static initializer in traversal, validation and
        // emission.
        this.methods = ImmutableList.of(constructor(), staticInitializer());
        // An enum has no inner types or properties here, so additional info gets empty lists.
        this.additionalInfo = AdditionalInfo.builder()
                .setDefiningType(enumType)
                .setInnerTypes(Collections.emptyList())
                .setProperties(Collections.emptyList())
                .build();
        this.modifiers = new ModifierNode(this, enumType.getModifiers());
    }

    /**
     * Private constructor taking the name and ordinal, passed on to the runtime enum.
     */
    private Method constructor() {
        // The name and ordinal are hidden parameters, never written in source, which is why the
        // body reads them from slots 1 and 2.
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setConstructor()
                        .setHiddenParameterTypes(TypeInfos.STRING, InternalTypeInfos.PRIMITIVE_INTEGER)
                        .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.PRIVATE).build())
                        .setGenerated(Generated.INTERNAL),
                new MultiStatement(this, Loc._SyntheticLoc(), ImmutableList.of(), emitter -> {
                    // Slot 0 holds this, slot 1 the name string and slot 2 the int ordinal, hence
                    // ILOAD for the last; all three go to the runtime enum constructor.
                    emitter.emitVar(loc, Opcodes.ALOAD, 0);
                    emitter.emitVar(loc, Opcodes.ALOAD, 1);
                    emitter.emitVar(loc, Opcodes.ILOAD, 2);
                    emitter.emit(loc, EnumMethods.constructor());
                }));
    }

    private Method staticInitializer() {
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setName(AsmMethod.STATIC_INIT)
                        .setReturnType(TypeInfos.VOID)
                        .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.STATIC).build())
                        .setGenerated(Generated.INTERNAL),
                new MultiStatement(this, Loc._SyntheticLoc(), ImmutableList.of(), emitter -> {
                    // The counter restarts at zero on each emission, so ordinals follow the value
                    // list: for "enum Season { WINTER, SUMMER }", WINTER gets ("WINTER", 0) and
                    // SUMMER gets ("SUMMER", 1).
                    int ordinal = 0;
                    for (Field value : values) {
                        final Loc valueLoc = value.getLoc();
                        // NEW and DUP leave two references: the constructor call consumes one
                        // along with the name and ordinal, and PUTSTATIC stores the other in the
                        // value's field.
                        emitter.emitType(valueLoc, Opcodes.NEW, enumType);
                        emitter.emit(valueLoc, Opcodes.DUP);
                        emitter.push(valueLoc, value.getFieldInfo().getName());
                        emitter.push(valueLoc, ordinal++);
                        // Calls this enum's own constructor, matching its String and int
                        // parameters.
                        emitter.emit(valueLoc, EnumMethods.constructor(enumType));
                        emitter.emitField(valueLoc, Opcodes.PUTSTATIC, value.getFieldInfo());
                    }
                }));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                for (Field value : values) {
                    value.traverse(visitor, scope);
                }
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // An enum already marked invalid is skipped, while the finally block still pops it.
            if (scope.getErrors().isInvalid(this)) {
                return;
            }
            modifiers.validate(symbols, scope);
            scope.getErrors().addIfError(this, AnnotationRuleUtil.validateHasTopLevelModifiers(this));
            // The values carry only the implied public static final, so no modifier rule runs
            // on them: static would be refused on the values of an inner enum.
            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final CompilationOutput.Builder output = CompilationOutput.builder(enumType);

        final TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(enumType).build();
        // Pushed so the fields and methods emit within this enum's context; popped in finally.
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor targets the class writer only while the enum's own modifiers
            // emit.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            for (Field value : values) {
                value.emit(emitter);
            }
            for (Method method : methods) {
                method.emit(emitter);
            }
            additionalInfo.emit(emitter);
        } finally {
            emitter.getTypeStack().pop();
            // Runs in finally, so the output is set even if emission throws, with whatever the
            // class writer holds.
            setOutput(output
                    .setBytes(clazz.getClassWriter().toByteArray())
                    .setLines(clazz.getKnownCodeLocations())
                    .build());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return enumType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
