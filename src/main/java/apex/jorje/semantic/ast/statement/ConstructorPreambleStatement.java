/*
 * A synthesized statement that opens a constructor: it runs the class-level statements and invokes
 * the parent constructor, or it emits the explicit constructor call found in root. validate must
 * run before emit because it captures the class statements from the validation scope. Unless root
 * delegates with THIS, emit wraps the class statements in SystemModeEmit. Then, when root is not
 * NOOP, it emits either an implicit parent constructor call or the first statement of root's
 * blocks.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

import shaded.org.objectweb.asm.Opcodes;

public class ConstructorPreambleStatement extends Statement {
    /**
     * Pops the transparent frame; registered as the finally action only when the preamble pushes
     * that frame.
     */
    private static final Emit FINALLY_EMIT = emitter ->
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.popTransparentFrame());

    private final Statement root;
    private final Loc loc;
    /**
     * Set by validate; emit passes it to createInitPreamble.
     */
    private List<Statement> classStatements;

    public ConstructorPreambleStatement(AstNode definingNode, Loc loc, Statement root) {
        super(definingNode);
        this.loc = loc;
        this.root = root;

        // The preamble is always treated as returnable, whatever root contains.
        setReturnable(true);
    }

    /**
     * Builds the preamble in this order: an optional frame push and try block, the
     * use-before-defined initialization pass, each class statement, a NOP when there are none, and
     * then closing the try block.
     */
    private static Emit createInitPreamble(List<Statement> classStatements) {
        return emitter -> {
            final TypeStack.TypeContext context = emitter.getTypeStack().peek();

            // The frame and its try/finally apply only to code units whose version is below V178.
            final boolean pushTransparentFrame =
                    context.getCodeUnitDetails().getVersion().isLessThan(Version.V178);

            if (pushTransparentFrame) {
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.pushTransparentFrame());
                emitter.getTryCatchFinallyStack().push(FINALLY_EMIT);
                emitter.getTryCatchFinallyStack().startTryBlock();
            }

            // The comparison is reversed: V174 >= version, so the initialization pass runs for
            // versions up to and including V174.
            if (Version.V174.isGreaterThanOrEqual(context.getCodeUnitDetails().getVersion())) {
                final InitializeUseBeforeDefinedVisitor visitor = new InitializeUseBeforeDefinedVisitor();
                final EmitScope emitContext = new EmitScope(emitter);
                for (Statement statement : classStatements) {
                    statement.traverse(visitor, emitContext);
                }
            }

            for (final Statement statement : classStatements) {
                statement.emit(emitter);
            }

            // With no class statements, the body still gets one instruction.
            if (classStatements.isEmpty()) {
                // 0 = NOP
                emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);
            }

            if (pushTransparentFrame) {
                emitter.getTryCatchFinallyStack().endBlock();
                emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
            }
        };
    }

    /**
     * Visitors see neither root nor the class statements through this node.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // NOOP
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.classStatements = scope.getClassStatements();

        // Any invalid class statement marks the preamble invalid as well.
        if (scope.getErrors().isInvalid(classStatements)) {
            scope.getErrors().markInvalid(this);
        }

        // With no explicit constructor call, the parent's no-argument constructor (<init>
        // returning VOID) must exist. When it is missing, invalid.default.constructor is reported
        // at loc. A null super type skips the check.
        if (root.getConstructorCall() == ConstructorCall.NONE) {
            final TypeInfo superType = getDefiningType().parents().superType();
            if (superType != null) {
                final MethodInfo defaultConstructor =
                        superType.methods()
                                .get(SignatureFactory.create("<init>", TypeInfos.VOID));

                if (defaultConstructor == null) {
                    scope.getErrors().markInvalid(this, loc, I18nSupport.getLabel("invalid.default.constructor", superType));
                }
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final TypeStack.TypeContext context = emitter.getTypeStack().peek();

        // When root delegates with THIS, the class statements are not emitted here.
        if (root.getConstructorCall() != ConstructorCall.THIS) {
            emitter.emitStatementExecuted(context.getLoc(), false, false);

            SystemModeEmit.builder()
                    .setType(context.getType())
                    .setBody(createInitPreamble(classStatements))
                    .build()
                    .emit(emitter);
        }

        // A NOOP root gets only the preamble and no constructor call.
        if (root == Statement.NOOP) {
            return;
        }

        // This is the current method's location; only the ordinary parent-constructor branch uses
        // it.
        final Loc loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();
        final TypeInfo parentType = context.getType().parents().superType();

        // 25 = ALOAD: load "this" before invoking the parent constructor
        if (root.getConstructorCall() == ConstructorCall.NONE) {
            // Exception types that are not file-based call the parent's String constructor with a
            // fixed message. An APEX_EXCEPTION parent is mapped to TypeInfos.EXCEPTION, and
            // PUT_DEFAULT_MESSAGE follows the call.
            if (ExceptionTypeInfoUtil.isException(emitter) && !emitter.getType().getCodeUnitDetails().isFileBased()) {
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.push(Loc._SyntheticLoc(), "Script-thrown exception");
                final TypeInfo parentTypeToEmit =
                        TypeInfoEquivalence.isEquivalent(parentType,
                                InternalTypeInfos.APEX_EXCEPTION)
                                ? TypeInfos.EXCEPTION
                                : parentType;

                emitter
                        .emit(Loc._SyntheticLoc(), ObjectMethods.constructor(parentTypeToEmit, TypeInfos.STRING));
                UserExceptionMethods.PUT_DEFAULT_MESSAGE.emit(emitter);
            } else if (!TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, parentType)) {
                emitter.emitVar(loc, Opcodes.ALOAD, 0);
                emitter.emit(loc, ObjectMethods.constructor(parentType));
            } else {
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(InternalTypeInfos.APEX_OBJECT));
            }

        } else {
            // For an explicit constructor call, every BlockStatement reached in root emits its
            // statement at index 0 in visitEnd. That is the statement BlockStatement.emit filters
            // out.
            root.traverse(
                    new AstVisitor<Scope>() {
                        @Override
                        public void visitEnd(BlockStatement node, Scope scope) {
                            node.emit(emitter, 0);
                        }
                    }, NoopScope.get());
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
