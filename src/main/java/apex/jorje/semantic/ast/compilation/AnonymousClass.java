/*
 * Turns an anonymous block of source into a compilation unit. The constructor builds a type from
 * the source file and block, groups the block's members under that type, and builds the extra
 * class metadata from the type and its properties. traverse, validate and emit each walk the
 * members in one fixed order: inner types, fields, properties, methods, then the additional info.
 * While they do, this class stays pushed on the scope or on the emitter's type stack. emit leaves
 * the finished class bytes and known code lines as this unit's output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

public class AnonymousClass extends Compilation {

    /**
     * Built from the source file and the block; it is the defining type, and its code unit details
     * supply the size limit checked in validate.
     */
    private final TypeInfo classType;
    private final Loc loc;

    // Groups the inner types, fields, properties and methods of the anonymous class
    private final AnonymousClassMembers members;
    /**
     * Built with the defining type and the property list only; no inner types are given to it
     * here.
     */
    private final AdditionalInfo additionalInfo;

    public AnonymousClass(Errors errors,
            SourceFile source,
            CompilationUnit.AnonymousBlockUnit anonymousBlock) {

        this.loc = Location.from(anonymousBlock);
        this.classType = StandardTypeInfoImpl.builder()
                .setFileBase(source, anonymousBlock)
                .build();
        // Created after classType because it is passed that type, and before additionalInfo, which
        // reads its properties.
        this.members = AnonymousClassMembers.create(this, errors, source, classType, anonymousBlock);

        this.additionalInfo = AdditionalInfo.builder()
                .setDefiningType(classType)
                .setProperties(members.getProperties())
                .build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The scope holds this class while the visitor and every child run; it is popped only
        // after visitEnd.
        scope.push(this);
        // When the visitor returns false, no member or additional info is visited, but visitEnd
        // and the pop still happen.
        boolean visitChildren = visitor.visit(this, scope);

        if (visitChildren) {
            for (Compilation innerType : members.getInnerTypes()) {
                innerType.traverse(visitor, scope);
            }

            for (Field field : members.getFields()) {
                field.traverse(visitor, scope);
            }

            for (Property property : members.getProperties()) {
                property.traverse(visitor, scope);
            }

            for (Method method : members.getMethods()) {
                method.traverse(visitor, scope);
            }

            additionalInfo.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // A class already marked invalid is not checked again, so none of its members are
            // validated; the finally block still pops the scope.
            if (scope.getErrors().isInvalid(this)) {
                return;
            }
            
            final CodeUnitDetails codeUnit = classType.getCodeUnitDetails();
            final int classSizeLimit = codeUnit.getSource().getSizeLimit();
            // Only the body's length is compared, so a body exactly at the limit passes.
            if (codeUnit.getSource().getBody().length() > classSizeLimit) {
                // The error quotes the first min(limit, 100) characters: a limit of 40 quotes 40,
                // a limit of 1000 quotes 100; the body is longer than the limit here, so the
                // substring stays in range.
                final String textBeyondLimit =
                        codeUnit.getSource().getBody().substring(0, Math.min(classSizeLimit, 100));
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("script.too.large", textBeyondLimit));
                return;
            }

            for (Compilation innerType : members.getInnerTypes()) {
                innerType.validate(symbols, scope);
            }

            for (Field field : members.getFields()) {
                field.validate(symbols, scope);
            }

            for (Property property : members.getProperties()) {
                property.validate(symbols, scope);
            }

            for (Method method : members.getMethods()) {
                method.validate(symbols, scope);
            }

            additionalInfo.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Turn everything into bytecode.
        final CompilationOutput.Builder output = CompilationOutput.builder(classType);

        // Inform the emitter that we are in the context of the class
        final TypeStack.TypeContext clazz = TypeStack.TypeContext.builder()
                .setType(classType)
                .build();
        // Members emit into this context, so it must be pushed before any of them and popped in
        // finally even when emitting fails.
        emitter.getTypeStack().push(clazz);

        try {
            for (Compilation innerType : members.getInnerTypes()) {
                innerType.emit(emitter);
                // Each inner type is added to this class's output only after it has emitted
                // itself.
                output.addInnerType(innerType);
            }

            for (Field field : members.getFields()) {
                field.emit(emitter);
            }

            for (Property property : members.getProperties()) {
                property.emit(emitter);
            }

            for (Method method : members.getMethods()) {
                method.emit(emitter);
            }

            // Emit methods for dynamic access
            emitter.getProxyMethodTable().emit();

            // Emitted last inside the try, while the class context is still on the type stack.
            additionalInfo.emit(emitter);
        } finally {
            emitter.getTypeStack().pop();
            
            // Because this runs in finally, the output is built from the class writer's bytes and
            // code locations even when an emit step threw; the context object is read after it has
            // been popped.
            setOutput(output.setBytes(clazz.getClassWriter().toByteArray())
                    .setLines(clazz.getKnownCodeLocations())
                    .build());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return classType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
