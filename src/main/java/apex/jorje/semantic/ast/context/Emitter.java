/*
 * Central bytecode writer for code generation. Each emit or push call first handles source line
 * information and then forwards one instruction to the ASM generator of the method on top of the
 * method stack. It also owns the try/catch/finally, loop, type and method context stacks, the
 * annotation context and the proxy method table that AST nodes share while generating. Box and
 * unbox requests are not written at once but recorded as pending on the current method: an
 * adjacent box and unbox of the same type cancel out, and whatever remains is flushed before the
 * next instruction or label. Coverage calls into SystemMethods are emitted only for real source
 * locations.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Version;

import shaded.org.objectweb.asm.Label;

public class Emitter {
    private final TryCatchFinallyStack tryCatchFinallyStack;
    private final LoopStack loopStack;
    private final TypeStack typeStack;
    private final MethodStack methodStack;
    private final AnnotationVisitor annotationVisitor;
    private final ProxyMethodTable proxyMethodTable;
    private FieldInfo emitRawProperty;
    /**
     * At most one visitor is held at a time; see setVariableVisitor.
     */
    private VariableVisitor<?> variableVisitor;
    /**
     * When true, lines emitted now are recorded as suppressed code locations of the current type.
     */
    private boolean suppressLocation;
    private CodeUnit codeUnit;

    public Emitter() {
        this.tryCatchFinallyStack = new TryCatchFinallyStack(this);
        this.loopStack = new LoopStack(this);
        this.typeStack = new TypeStack();
        this.methodStack = new MethodStack();
        this.annotationVisitor = new AnnotationVisitor();
        this.proxyMethodTable = new ProxyMethodTable(this);
        this.emitRawProperty = null;
        this.variableVisitor = null;
        this.suppressLocation = false;
    }

    public TryCatchFinallyStack getTryCatchFinallyStack() {
        return tryCatchFinallyStack;
    }

    public LoopStack getLoopStack() {
        return loopStack;
    }
    
    public TypeStack getTypeStack() {
        return typeStack;
    }

    public MethodStack getMethodStack() {
        return methodStack;
    }
    
    public AnnotationVisitor getAnnotationVisitor() {
        return annotationVisitor;
    }

    /**
     * These checks run only with assertions enabled; they confirm that every context stack has
     * been popped back to empty and that the code unit was cleared.
     */
    public void assertEmpty() {
        assert this.tryCatchFinallyStack.isEmpty();
        assert this.loopStack.isEmpty();
        assert this.typeStack.isEmpty();
        assert this.methodStack.isEmpty();

        assert this.codeUnit == null;
    }

    public void setCodeUnit(CodeUnit codeUnit) {
        this.codeUnit = codeUnit;
    }

    public CodeUnit getCodeUnit() {
        return codeUnit;
    }

    public void setSuppressLocation(boolean suppressLocation) {
        this.suppressLocation = suppressLocation;
    }
    
    public boolean getSuppressLocation() {
        return suppressLocation;
    }
    
    public FieldInfo emitRawProperty() {
        return this.emitRawProperty;
    }

    public void setEmitRawProperty(FieldInfo emitRawProperty) {
        this.emitRawProperty = emitRawProperty;
    }

    /**
     * For a real location this flushes pending conversions, places a fresh label, ties the source
     * line to it and updates the type's coverage bookkeeping; a synthetic location only flushes.
     * Every instruction helper calls this first, so pending conversions always land before the
     * instruction that needs them.
     */
    private void emitLineNumber(Loc loc) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                emitPending();

                Label label = new Label();
                emit(label);
                methodStack.peek().getGeneratorAdapter().visitLineNumber(x.line, label);

                TypeStack.TypeContext typeContext = typeStack.peek();

                MethodStack.MethodContext methodContext = methodStack.peek();

                // A suppressed emission adds the line to the suppressed set only when this call
                // reports it as newly added, while any unsuppressed emission removes it, so a
                // single unsuppressed use keeps the line out of the suppressed set.
                boolean added = typeContext.setKnownCodeLocations(x.line);

                if (methodContext.shouldSuppressCodeLocations() || suppressLocation) {
                    if (added) {
                        typeContext.addSuppressedCodeLocation(x.line);
                    }
                } else {
                    typeContext.removeSuppressedCodeLocation(x.line);
                }
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
                emitPending();
            }
        });
    }

    private void emitPending() {
        MethodStack.MethodContext method = methodStack.peek();
        if (method.getPendingBox() != null) {
            // A box and an unbox are never both pending, because each request cancels the opposite
            // one instead of stacking with it.
            assert method.getPendingUnbox() == null;
            TypeInfo temp = method.getPendingBox();
            method.setPendingBox(null);
            emitBox(temp);
        } else if (method.getPendingUnbox() != null) {
            TypeInfo temp = method.getPendingUnbox();
            method.setPendingUnbox(null);
            emitUnbox(temp);
        }
    }

    /**
     * An unbox that follows a pending box of the same type cancels it: box(INTEGER) then
     * unbox(INTEGER) writes neither valueOf nor intValue. Otherwise the unbox waits until the next
     * instruction or label is written.
     */
    public void unbox(final TypeInfo type) {
        MethodStack.MethodContext method = methodStack.peek();
        if (method.getPendingBox() != null) {
            assert method.getPendingBox() == type;
            method.setPendingBox(null);
        } else {
            method.setPendingUnbox(type);
        }
    }

    /**
     * The mirror of unbox: a pending unbox of the same type is cancelled; otherwise the box waits
     * to be flushed.
     */
    public void box(final TypeInfo type) {
        MethodStack.MethodContext method = methodStack.peek();
        if (method.getPendingUnbox() != null) {
            assert method.getPendingUnbox() == type;
            method.setPendingUnbox(null);
        } else {
            method.setPendingBox(type);
        }
    }

    public void emitStatementExecuted(final Loc loc, final boolean zeroStatements, final boolean trackCodeCoverage) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                int value = zeroStatements ? x.line : -x.line;
                Loc nextLoc = trackCodeCoverage ? loc : Loc._SyntheticLoc();

                push(nextLoc, value);
                box(TypeInfos.INTEGER);
                emit(nextLoc, SystemMethods.statementExecuted());
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
            }
        });
    }

    /**
     * Records the line as an additional code location of the current type, then emits a call
     * taking the type name and the boxed line number; synthetic locations emit nothing.
     */
    public void emitAdditionalCodeLocation(Loc loc, final String typeName) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                typeStack.peek().addAdditionalCodeLocation(x.line);
                push(Loc._SyntheticLoc(), typeName);
                push(Loc._SyntheticLoc(), x.line);
                box(TypeInfos.INTEGER);
                emit(Loc._SyntheticLoc(), SystemMethods.additionalCodeLocationCovered());
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
            }
        });
    }

    public void emitField(Loc loc, int opcode, String className, String fieldName, String typeSignature) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitFieldInsn(opcode, className, fieldName, typeSignature);
    }

    public void emitField(Loc loc, int opcode, FieldInfo variable) {
        emitField(
                loc,
                opcode,
                variable.getDefiningType().getBytecodeName(),
                variable.getBytecodeName(),
                variable.getEmitType().getTypeSignature());
    }

    public void emitVar(Loc loc, int opcode, int position) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitVarInsn(opcode, position);
    }

    public void emitJump(Loc loc, int opcode, Label branch) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitJumpInsn(opcode, branch);
    }

    public void emitType(Loc loc, int opcode, TypeInfo type) {
        emitType(loc, opcode, type.getBytecodeName());
    }

    public void emitType(Loc loc, int opcode, String signature) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitTypeInsn(opcode, signature);
    }

    public void emitIinc(Loc loc, int position, int value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitIincInsn(position, value);
    }

    public void emit(Loc loc, int opcode) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitInsn(opcode);
    }

    public void emit(Loc loc, AsmMethod method) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitMethodInsn(method.opcode, method.definingType, method.function,
                method.signature.getValue(), method.definerInterface);
    }

    /**
     * Placing a label flushes pending conversions but writes no line number entry.
     */
    public void emit(Label branch) {
        emitPending();
        methodStack.peek().getGeneratorAdapter().visitLabel(branch);
    }

    public void push(Loc loc, String value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, int value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, long value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, double value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, boolean value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    /**
     * Only Integer, Long, Double and Boolean get a conversion call; any other basic type emits
     * nothing.
     */
    private void emitUnbox(TypeInfo pendingUnbox) {
        switch (pendingUnbox.getBasicType()) {
            case INTEGER:
                emit(Loc._SyntheticLoc(), IntegerMethods.intValue());
                break;
            case LONG:
                emit(Loc._SyntheticLoc(), LongMethods.longValue());
                break;
            case DOUBLE:
                emit(Loc._SyntheticLoc(), DoubleMethods.doubleValue());
                break;
            case BOOLEAN:
                emit(Loc._SyntheticLoc(), BooleanMethods.booleanValue());
                break;
            default:
        }
    }

    /**
     * Writes the valueOf call at once, bypassing the pending box mechanism used by box.
     */
    public void emitBox(TypeInfo pendingBox) {
        switch (pendingBox.getBasicType()) {
            case INTEGER:
                emit(Loc._SyntheticLoc(), IntegerMethods.valueOf());
                break;
            case LONG:
                emit(Loc._SyntheticLoc(), LongMethods.valueOf());
                break;
            case DOUBLE:
                emit(Loc._SyntheticLoc(), DoubleMethods.valueOf());
                break;
            case BOOLEAN:
                emit(Loc._SyntheticLoc(), BooleanMethods.valueOf());
                break;
            default:
        }
    }

    public void emitCatchBlock(Label tryStart, Label tryEnd, Label handlerStart, final TypeInfo type) {
        methodStack.peek().getGeneratorAdapter().visitTryCatchBlock(tryStart, tryEnd, handlerStart, type.getBytecodeName());
    }

    public void emitFinallyBlock(Label tryStart, Label tryEnd, Label handlerStart) {
        // A null exception type makes the handler cover every throwable, which is how ASM
        // registers a finally handler.
        methodStack.peek().getGeneratorAdapter().visitTryCatchBlock(tryStart, tryEnd, handlerStart, null);
    }

    public void emitLocalVariable(String name, TypeInfo type, int position) {
        // Unnamed variables get no debug entry; a named one gets a new label used as both the
        // start and the end of its range.
        if (name != null) {
            Label label = new Label();
            emit(label);
            methodStack.peek().getGeneratorAdapter().visitLocalVariable(name, type.getTypeSignature(), null, label, label, position);
        }
    }

    public ProxyMethodTable getProxyMethodTable() {
        return proxyMethodTable;
    }

    /**
     * Reads from the type context on top of the type stack, so a type must have been pushed first.
     */
    public Version getVersion() {
        return getTypeStack().peek().getCodeUnitDetails().getVersion();
    }

    public TypeInfo getType() {
        return getTypeStack().peek().getType();
    }

    public VariableVisitor<?> getVariableVisitor() {
        return variableVisitor;
    }

    /**
     * Null clears the visitor and returns false. A non-null visitor is stored only if none is
     * held, and true tells the caller it was installed; a nested attempt returns false and leaves
     * the outer visitor in place.
     */
    public boolean setVariableVisitor(VariableVisitor variableVisitor) {
        if (variableVisitor == null) {
            this.variableVisitor = null;
            return false;
        }
        if (this.variableVisitor == null) {
            this.variableVisitor = variableVisitor;
            return true;
        } else {
            return false;
        }
    }
}
