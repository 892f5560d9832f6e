package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.context.AnnotationVisitor;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

/**
 * The modifiers and annotations of a declaration as a node: it validates the annotations, runs the
 * modifier rules of a type it belongs to, and writes the modifiers annotation of the class, field
 * or method being emitted.
 */
public class ModifierNode implements AstNode {
    /**
     * More than one of these in a group is an error.
     */
    private static final ModifierTypeInfo[] VISIBILITIES = {
            ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.PROTECTED, ModifierTypeInfos.PRIVATE
    };

    /**
     * Null when the node was made for a type alone.
     */
    private final AstNode definingNode;
    private final TypeInfo definingType;
    private final ModifierGroup modifiers;

    public ModifierNode(AstNode definingNode, ModifierGroup modifiers) {
        this.definingNode = definingNode;
        this.definingType = null;
        this.modifiers = modifiers;
    }

    public ModifierNode(TypeInfo definingType, ModifierGroup modifiers) {
        this.definingNode = null;
        this.definingType = definingType;
        this.modifiers = modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Annotation annotation : modifiers.getAnnotations()) {
                annotation.traverse(visitor, scope);
            }
        }
        // Runs even when visit returns false; then only the annotations are skipped.
        visitor.visitEnd(this, scope);
    }

    /**
     * Only one visibility may be written. The rules of each modifier and annotation run here for a
     * type; members run theirs with their own context.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Resolved before the annotations are validated. The version is only asked for when there
        // are annotations.
        Annotations.resolve(modifiers, () -> VersionUtil.get(this));

        for (Annotation annotation : modifiers.getAnnotations()) {
            annotation.validate(symbols, scope);
        }

        int visibilities = 0;
        for (ModifierTypeInfo visibility : VISIBILITIES) {
            if (modifiers.has(visibility)) {
                visibilities++;
            }
        }
        // public private gives 2 and is reported; no visibility gives 0 and passes.
        if (visibilities > 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("declarations.single.scope"));
        }

        // instanceof is false for null, so a node made for a type alone never runs these type
        // rules.
        if (definingNode instanceof Compilation) {
            new TypeContext(definingNode.getDefiningType(), definingNode, scope).validate();
        }

        // A visibility error has already marked this node; here, an invalid annotation also marks
        // it.
        if (scope.getErrors().isInvalid(modifiers.getAnnotations())) {
            scope.getErrors().markInvalid(this);
        }
    }

    /**
     * Writes each bytecode-visible modifier and annotation, then the source position when there is
     * one, then the developer name of a method when it has one.
     */
    @Override
    public void emit(Emitter emitter) {
        for (ModifierOrAnnotation modifier : modifiers.allNodes()) {
            modifier.emit(emitter);
        }

        // The owning field or method must have set the annotation visitor before calling emit.
        final AnnotationVisitor.VisitorContext context = emitter.getAnnotationVisitor().get();
        modifiers.getLoc()._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                context.getAnnotationVisitor().visit("line", x.line);
                context.getAnnotationVisitor().visit("column", x.column);
            }

            // A synthetic location writes no line or column.
            @Override
            public void _case(Loc.SyntheticLoc x) {
            }
        });

        if (context.getDeveloperName() != null) {
            context.getAnnotationVisitor().visit("developerName", context.getDeveloperName());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingNode != null ? definingNode.getDefiningType() : definingType;
    }

    /**
     * Where the modifiers are written, or else where the declaration is.
     */
    @Override
    public Loc getLoc() {
        // Synthetic modifiers on a member report the member's location. A node made for a type
        // alone always reports the modifiers' location.
        return Location.isReal(modifiers.getLoc()) || definingNode == null ? modifiers.getLoc() : definingNode.getLoc();
    }
}
