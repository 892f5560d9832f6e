package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.SymbolVisitor;
import apex.jorje.semantic.ast.visitor.reference.ReferenceVisitor;

/**
 * Declaration order is the pipeline order; getNext and getPrevious rely on ordinals, so reordering
 * these constants changes how compilation proceeds.
 */
public enum CompilerStage {
    /** A code unit will sit here if there is nothing else to do with it. */
    WAITING,

    /** Parse, and provide the parse errors. */
    PARSE((context, codeUnit) -> codeUnit.parse()),

    /** Replace the code unit in place if the ast node needs to be reparsed for API versioning. */
    REPARSE((context, codeUnit) -> {
        // A reparse happens only when the version differs, and the provider is told about the unit
        // in both cases.
        if (codeUnit.updateVersion()) {
            codeUnit.reparse();
        }
        context.getSymbolResolver().getSymbolProvider().reportParsed(codeUnit);
    }),

    /** Declare symbol bindings in concrete types. */
    SYMBOLS(new CompilerOperation() {
        private final SymbolVisitor symbolVisitor = new SymbolVisitor();
        @Override
        public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(symbolVisitor, SymbolScope.create(context, codeUnit));
            // Only error-free units are registered, so references never point to broken units.
            if (codeUnit.getErrors().isEmpty()) {
                context.addTypeInfoCodeUnit(codeUnit.getType(), codeUnit);
            }
        }
    }),

    /** Declare parent class and interface bindings in concrete types. */
    PARENT((context, codeUnit) ->
        codeUnit.traverse(context.getParentVisitor(), SymbolScope.create(context, codeUnit))
    ),

    /** Declare member symbol bindings in concrete types. */
    MEMBER_RESOLVE((context, codeUnit) ->
        codeUnit.traverse(context.getMemberResolveVisitor(), SymbolScope.create(context, codeUnit))
    ),

    /** Provide symbol information that depended on symbol and member resolution. */
    POST_TYPE_RESOLVE((context, codeUnit) ->
        codeUnit.traverse(context.getPostTypeResolveVisitor(), SymbolScope.create(context, codeUnit))
    ),

    /** Validate code units. */
    VALIDATE((context, codeUnit) -> codeUnit.validate(context.getSymbolResolver())),

    /** Additional pass validation. This is a noop unless an additional pass visitor is given. */
    ADDITIONAL_VALIDATE((context, codeUnit) -> {
        if (context.getAdditionalPassVisitor() != null) {
            codeUnit.additionalValidate(context.getAdditionalPassVisitor());
        }
    }),

    /** Collect external class references for code units without errors. */
    REFERENCES((context, codeUnit) -> {
        // Units with errors never get references set, so getReferences throws for them.
        if (codeUnit.getErrors().isEmpty()) {
            final ReferenceVisitor referenceVisitor = new ReferenceVisitor(codeUnit.getType(), context.getTypeInfoToCodeUnit());
            codeUnit.traverse(referenceVisitor, SymbolScope.create(context, codeUnit));
            codeUnit.setReferences(referenceVisitor.getReferenceDependencyMap());
        }
    }),

    /** Emit code units that have no errors. */
    EMIT((context, codeUnit) -> {
        final Emitter emitter = context.getEmitter();
        // Binds the unit only while it is being emitted; compile checks afterwards that nothing is
        // still bound.
        emitter.setCodeUnit(codeUnit);
        codeUnit.emit(context.getEmitter());
        emitter.setCodeUnit(null);
    });

    private final CompilerOperation operation;

    CompilerStage() { this(null); }

    CompilerStage(CompilerOperation operation) { this.operation = operation; }

    CompilerOperation getOperation() {
        assert operation != null : "trying to operate a stage with no operation: " + this;
        return operation;
    }

    CompilerStage getPrevious() {
        final int targetOrdinal = ordinal() - 1;
        // Invalid for WAITING, which has no earlier stage.
        assert targetOrdinal >= 0;
        return values()[targetOrdinal];
    }

    CompilerStage getNext() {
        final int targetOrdinal = ordinal() + 1;
        if (targetOrdinal >= values().length) {
            return null;
        }
        return values()[targetOrdinal];
    }
}
