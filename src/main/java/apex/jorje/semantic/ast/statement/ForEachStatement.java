/*
 * Builds, checks and compiles an Apex enhanced for loop (for element : source) into JVM bytecode
 * through ASM. The constructor creates the loop variable, the source expression and the body.
 * validate resolves their types and sorts the source into a ListCreator kind, storing listCreator,
 * listType, elementType and listElementType. emit reads those fields, so validate must have passed
 * the collection check first. emit pushes an iterable chosen by the source kind. For query-locator
 * sources it saves that iterable and wraps the loop in a try whose finally removes the keep-alive
 * cursor. It then gets a plain or chunk iterator and emits a hasNext/next loop that converts each
 * element, runs the body and finally nulls out the locals it used.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.data.Loc._SyntheticLoc;
import static apex.jorje.semantic.ast.expression.ExpressionUtil.getMethodCallExpression;
import static apex.jorje.semantic.ast.expression.ExpressionUtil.isSoqlDottedExpression;
import static apex.jorje.semantic.ast.expression.ExpressionUtil.isSoqlExpression;
import static apex.jorje.semantic.symbol.type.TypeInfoEquivalence.isEquivalent;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.isSet;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.IteratorMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

public class ForEachStatement extends Statement {
    /**
     * The source being iterated; the constructor flags its options as belonging to a for-each
     * statement before any validation runs.
     */
    private final Expression list;
    private final ForEachInitFactory.ForEachVariable variable;
    private final Loc loc;
    private final Statement bodyStatement;
    private final LocalVariableScope locals;
    /**
     * True only when the parsed loop has a body statement; validate rejects query-based loops
     * without one.
     */
    private final boolean hasBlock;

    /**
     * The next four fields stay null until validate gets past the collection check, and emit and
     * isChunkIterator read them without null checks.
     */
    private GenericTypeInfo listType;
    private TypeInfo elementType;
    private ListCreator listCreator;
    private TypeInfo listElementType;

    public ForEachStatement(AstNode definingNode, Stmnt.ForLoop stmnt, ForControl.EnhancedForControl forControl) {
        super(definingNode);
        this.variable = ForEachInitFactory.create(this, forControl);
        this.list = AstNodeFactory.create(this, forControl.init.expr);
        this.loc = stmnt.loc;
        this.bodyStatement = AstNodeFactory.createLoopStatement(this, stmnt.stmnt);
        this.locals = new LocalVariableScope();
        this.hasBlock = stmnt.stmnt.isPresent();
        // Marks the source expression so its own validation and emission know it feeds a for-each
        // loop.
        list.getOptions().isListForEachStatement = true;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited in the order declaration, assignment expression, source, body, and
        // only when visit returns true; visitEnd and the scope pop run either way.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            variable.declaration.traverse(visitor, scope);
            variable.expression.traverse(visitor, scope);
            list.traverse(visitor, scope);
            bodyStatement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // The source is validated before the variable so its type is available for the checks
            // that follow.
            list.validate(symbols, scope);
            variable.declaration.validate(symbols, scope);

            // If the declaration is invalid, don't validate the expression.
            if (!scope.getErrors().isInvalid(variable.declaration)) {
                variable.expression.validate(symbols, scope);
            }

            bodyStatement.validate(symbols, scope);

            // If any part failed, the whole loop is marked invalid and the type checks below are
            // skipped, since they would query types on failed nodes.
            if (scope.getErrors().isInvalid(variable.declaration, variable.expression, list, bodyStatement)) {
                scope.getErrors().markInvalid(this);
                return;
            }

            // only collections can be iterated over
            if (!CollectionTypeInfoUtil.isCollection(list.getType())) {
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("loop.must.iterate.over.collection", list.getType()));
                return;
            }

            // The kind of source decides both the checks below and the emit strategy, so it is
            // stored for emit.
            listCreator = ListCreator.get(list);
            listType = (GenericTypeInfo) list.getType(); // verified above
            elementType = variable.expression.getType();
            listElementType = CollectionTypeInfoUtil.getElementType(listType);

            // Query-based sources yield SObjects (or chunks of them), so the loop variable is
            // checked against SObject types rather than with plain assignability.
            if (listCreator.isQueryBased()) {
                if (!hasBlock) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("loop.with.query.requires.statement"));
                }

                // Example: the source is List<Account>. A variable of type Account, SObject or
                // List<Account> passes. A Contact variable unwraps to Contact, which is neither
                // SObject nor Account, so the concrete type mismatch error is raised.
                if (SObjectTypeInfoUtil.isConcreteSObjectList(listType)) {
                    // A list-typed variable receives whole chunks, so its element type is the one
                    // compared with the record type.
                    TypeInfo innerElementType = CollectionTypeInfoUtil.isList(elementType) ? CollectionTypeInfoUtil.getElementType(elementType) : elementType;
                    if (!TypeInfoEquivalence.isEquivalent(innerElementType, TypeInfos.SOBJECT) &&
                            !SObjectTypeInfoUtil.isGenericSObjectList(elementType) &&
                            !TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getElementType(listType), innerElementType)) {
                        scope.getErrors().markInvalid(this, I18nSupport.getLabel(
                                "loop.variable.mismatch.concrete.sobject.type", CollectionTypeInfoUtil.getElementType(listType)));
                    }
                } else if (elementType.getBasicType() != BasicType.SOBJECT && !SObjectTypeInfoUtil.isSObjectList(elementType)) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("loop.variable.mismatch.sobject.type"));
                }
            } else if (!Distance.get().canAssign(getDefiningType(), listElementType, elementType)) {
                scope.getErrors().markInvalid(
                        this, I18nSupport.getLabel("invalid.loop.type", listElementType, elementType));
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Decided from the validated types: true when the variable takes whole lists or sets of
        // the source's elements.
        boolean isChunkIterator = isChunkIterator(emitter.getVersion());
        LoopStack loopStack = emitter.getLoopStack();

        // new loop context for this for-each statement
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());
        // The iteration counter is set up before the source is built, and is zeroed again after
        // the loop ends.
        loop.emitIterationCounter();

        // construct the iterable and put it on the stack
        boolean isAggregateQuery = false;
        IteratorInfo iterator;
        switch (listCreator) {
            // A Set is copied into a new List whose type IteratorInfo derives from the Set's
            // element type. NEW/DUP/constructor leaves one list reference, and the second DUP
            // keeps a reference on the stack for the iterator call after addAll uses one.
            case SET:
                iterator = IteratorInfo.builder().setIsQueryResult(false).setIsChunkIterator(isChunkIterator)
                        .setListType(listType).build();
                emitter.emitType(getLoc(), Opcodes.NEW, iterator.iteratorDefiningType);
                emitter.emit(getLoc(), Opcodes.DUP);
                emitter.emit(getLoc(), ObjectMethods.constructor(iterator.iteratorDefiningType));
                emitter.emit(getLoc(), Opcodes.DUP);
                // allocate a new list as if by calling list.addAll(Set<T>)
                list.emit(emitter);
                emitter.emit(getLoc(), ListMethods.addAll(TypeInfos.LIST));
                break;
            // The stack is built as bind values, boxed true, boxed chunk flag, then the query, and
            // getQueryLocator takes these in that order.
            case SOQL_EXPRESSION:
                // emit this SOQL
                SoqlExpression soql = ExpressionUtil.getSoqlExpression(list);
                // Remembered so the chunk iterator can be told whether the query aggregates.
                isAggregateQuery = soql.isAggregateQuery();
                soql.getBindExpression().emit(emitter);
                emitter.push(_SyntheticLoc(), true);
                emitter.box(TypeInfos.BOOLEAN);
                emitter.push(_SyntheticLoc(), isChunkIterator);
                emitter.box(TypeInfos.BOOLEAN);
                ProfilingType.SOQL.emit(emitter, getLoc(), soql.getQuery());

                // Database.getQueryLocator step
                emitter.emit(_SyntheticLoc(), DatabaseMethods.getQueryLocator());
                iterator = IteratorInfo.builder().setIsQueryResult(true).setIsChunkIterator(isChunkIterator).build();
                break;
            // Dotted queries and aggregate fields evaluate to a value the iterator reads directly;
            // flagging them as dotted makes requiresSystemMode false, so no finally block or
            // cursor cleanup is emitted.
            case SOQL_DOTTED_EXPRESSION:
            case AGGREGATE_FIELD:
                list.emit(emitter);
                iterator = IteratorInfo.builder().setIsQueryResult(true).setIsDottedQueryResult(true)
                        .setIsChunkIterator(isChunkIterator).build();
                break;
            // Only the first argument of the Database.query call is emitted. ACONST_NULL then
            // takes the place the bind expression has in the SOQL case, so the same
            // getQueryLocator call applies.
            case DATABASE_QUERY:
                MethodCallExpression queryCall = getMethodCallExpression(list);
                queryCall.getInputParameters().get(0).emit(emitter);

                emitter.emit(_SyntheticLoc(), Opcodes.ACONST_NULL);
                emitter.push(_SyntheticLoc(), true);
                emitter.box(TypeInfos.BOOLEAN);
                emitter.push(_SyntheticLoc(), isChunkIterator);
                emitter.box(TypeInfos.BOOLEAN);
                ProfilingType.METHOD.emit(emitter, queryCall);

                // Database.getQueryLocator step
                emitter.emit(_SyntheticLoc(), DatabaseMethods.getQueryLocator());
                iterator = IteratorInfo.builder().setIsQueryResult(true).setIsChunkIterator(isChunkIterator).build();
                break;
            // getSObjects takes either a String or a Schema SObjectField argument, and the
            // overload of the select loop is picked from that parameter type.
            case GET_SOBJECTS:
                MethodCallExpression getSObjectsCall = getMethodCallExpression(list);
                MethodInfo method = getSObjectsCall.getMethod();
                assert method.getParameters().size() == 1;

                assert method.getParameters().get(0).getType().equals(TypeInfos.STRING)
                        || isEquivalent(InternalTypeInfos.SCHEMA_SOBJECT_FIELD, method.getParameters().get(0).getType());

                // The receiver is flagged like the top-level source, then the receiver and the
                // argument are pushed for the select-loop call.
                getSObjectsCall.getReferenceExpression().getOptions().isListForEachStatement = true;
                getSObjectsCall.emitReferenceExpression(emitter);
                getSObjectsCall.getInputParameters().get(0).emit(emitter);

                if (method.getParameters().get(0).getType().equals(TypeInfos.STRING)) {
                    emitter.emit(getLoc(), SObjectMethods.getSObjectsSelectLoop(TypeInfos.STRING));
                } else if (isEquivalent(InternalTypeInfos.SCHEMA_SOBJECT_FIELD,
                        method.getParameters().get(0).getType())) {
                    emitter.emit(getLoc(), SObjectMethods.getSObjectsSelectLoop(TypeInfos.OBJECT));
                } else {
                    // Any other parameter type is outside the two cases the asserts above allow.
                    throw new UnexpectedCodePathException();
                }
                iterator = IteratorInfo.builder().setIsQueryResult(true).setIsChunkIterator(isChunkIterator).build();
                break;
            // A List is iterated as it is, with its own type as the iterator's defining type.
            case LIST:
                list.emit(emitter);
                iterator = IteratorInfo.builder().setIsQueryResult(false).setIsChunkIterator(isChunkIterator)
                        .setListType(listType).build();
                break;
            default:
                throw new UnexpectedCodePathException();
        }

        // save the iterable so the finally block can remove its keep-alive cursor
        if (iterator.requiresSystemMode()) {
            int index = emitter.getMethodStack().peek().getLocalVariables().add();
            emitter.emit(_SyntheticLoc(), Opcodes.DUP);
            emitter.emitVar(getLoc(), Opcodes.ASTORE, index);
            emitter.getTryCatchFinallyStack().push(getFinallyEmitter(index));
            emitter.getTryCatchFinallyStack().startTryBlock();
        }
        // possibly use the chunked iterator
        if (isChunkIterator) {
            emitter.push(getLoc(), isAggregateQuery);
            emitter.box(TypeInfos.BOOLEAN);
            emitter.emit(list.getLoc(), 
                    ListMethods.chunkIterator(iterator.iteratorDefiningType, iterator.iteratorReturnType));
        } else {
            emitter.emit(list.getLoc(),
                    ListMethods.iterator(iterator.iteratorDefiningType, iterator.iteratorReturnType));
        }
        // save the iterator to a local variable
        int iteratorVariable = emitter.getMethodStack().peek().getLocalVariables().add();
        emitter.emitVar(list.getLoc(), Opcodes.ASTORE, iteratorVariable);

        // The try-stack depth is recorded after any system-mode try is opened, and the loop
        // context is pushed so the body's break and continue can find it.
        loop.setTryStackSize();
        loopStack.push(loop);

        // Control jumps back here after each iteration
        Label start = new Label();
        emitter.emit(start);
        // continue jumps back here, so it re-runs the hasNext test.
        loop.emitContinueLabel();
        emitter.emitVar(list.getLoc(), Opcodes.ALOAD, iteratorVariable); // reload the itr
        // hasNext returns a boxed Boolean; after unboxing, IFEQ leaves the loop when it is false.
        emitter.emit(_SyntheticLoc(), IteratorMethods.hasNext(iterator.iteratorReturnType));
        emitter.unbox(TypeInfos.BOOLEAN);
        Label exit = new Label();
        emitter.emitJump(_SyntheticLoc(), Opcodes.IFEQ, exit);

        // fetch the next element
        emitter.emitVar(list.getLoc(), Opcodes.ALOAD, iteratorVariable); // reload the itr
        // next returns Object for chunk and plain collection iterators, and SObject for a
        // record-by-record query iterator, as set in IteratorInfo.build.
        emitter.emit(_SyntheticLoc(), IteratorMethods.next(iterator.iteratorReturnType, iterator.elementType));

        // validate and convert to the variable's type unless it is Object
        if (!TypeInfoEquivalence.isEquivalent(elementType, TypeInfos.OBJECT)) {
            emitter.emit(_SyntheticLoc(), Opcodes.DUP);
            emitter.push(_SyntheticLoc(), elementType.getBytecodeName());
            emitter.emit(_SyntheticLoc(), SystemMethods.validateVariableTypeForSelectLoop());
            emitter.push(_SyntheticLoc(), elementType.getBytecodeName());
            emitter.emit(_SyntheticLoc(), SystemMethods.convert());
        }

        // emit assignment to variable
        variable.expression.emit(emitter);

        // emit - increment the iteration counter
        loop.emitIterationCounterIncrement();

        // emit while body code
        bodyStatement.emit(emitter);

        // emit jump back to while statement start
        emitter.emitJump(bodyStatement.getLoc(), Opcodes.GOTO, start);

        // emit the exit
        emitter.emit(exit);

        // The body's nested loops must have popped their own contexts, so the top of the stack has
        // to be this loop's context.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;
        // Overwriting the iterator local with null releases its
        // reference once the loop ends; the loop variable below is cleared the same way.
        emitter.emit(list.getLoc(), Opcodes.ACONST_NULL);
        emitter.emitVar(list.getLoc(), Opcodes.ASTORE, iteratorVariable);

        // null out the loop variable
        emitter.emit(list.getLoc(), Opcodes.ACONST_NULL);
        variable.expression.emit(emitter);

        // emit - zero out the iteration counter
        loop.emitZeroIterationCounter();

        // close the try block opened for system mode
        if (iterator.requiresSystemMode()) {
            emitter.getTryCatchFinallyStack().endBlock();
            emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Finally code: reload the saved locator, remove its keep-alive cursor, then overwrite the
     * local with null.
     */
    private Emit getFinallyEmitter(int index) {
        // The lambda captures the local slot chosen in emit, so every copy of the finally code
        // reloads and clears that same slot.
        return emitter -> {
            emitter.emitVar(getLoc(), Opcodes.ALOAD, index);
            emitter.emit(_SyntheticLoc(), SystemMethods.removeKeepAliveCursor());
            emitter.emit(getLoc(), Opcodes.ACONST_NULL);
            emitter.emitVar(getLoc(), Opcodes.ASTORE, index);
        };
    }

    /**
     * True only for a List source whose loop variable is a Set or List. Example: List<Account>
     * into a List<Account> variable compares Account with Account, which Distance accepts, so
     * chunks are used. A Set source always yields false because listType is not a List.
     */
    private boolean isChunkIterator(Version applicableVersion) {
        if (CollectionTypeInfoUtil.isList(listType) &&
                (CollectionTypeInfoUtil.isSet(elementType) || CollectionTypeInfoUtil.isList(elementType))) {
            TypeInfo elementElementType = CollectionTypeInfoUtil.getElementType(elementType);
            return Distance.get().canAssign(applicableVersion, elementElementType, listElementType) ||
                (elementType.getBasicType() == BasicType.SOBJECT && SObjectTypeInfoUtil.isGenericSObjectList(listType));
        }
        return false;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    /**
     * Classifies the loop source. The flag selects the SObject checks in validate, and emit
     * switches on the constant itself.
     */
    private enum ListCreator {
        // Values for a Set expression
        SET(false),

        // an inline soql query
        SOQL_EXPRESSION(true),

        // a dotted soql expression
        SOQL_DOTTED_EXPRESSION(true),

        DATABASE_QUERY(true),

        GET_SOBJECTS(true),

        AGGREGATE_FIELD(true),

        // Any generic List
        LIST(false),
        ;

        private final boolean isQueryBased;

        ListCreator(boolean isQueryBased) {
            this.isQueryBased = isQueryBased;
        }

        private static boolean isGetSObjects(Expression expression) {
            // Evaluates to FALSE unless a method call is visited. visitEnd sets the value for each
            // call it ends on, testing for an SObject defining type and the name getSObjects in
            // any letter case.
            Boolean result = ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(MethodCallExpression node, ValueScope<Boolean> scope) {
                    MethodInfo method = node.getMethod();
                    scope.setValue(
                            method.getDefiningType().getBasicType() == BasicType.SOBJECT &&
                            method.getName().equalsIgnoreCase("getSObjects"));

                }
            }, Boolean.FALSE);
            return result;
        }

        private static boolean isDatabaseQuery(Expression expression) {
            // Same pattern as isGetSObjects, but matches a method named query (in any letter case)
            // defined on the Database type.
            Boolean result = ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(MethodCallExpression node, ValueScope<Boolean> scope) {
                    MethodInfo method = node.getMethod();
                    scope.setValue(
                            isEquivalent(InternalTypeInfos.DATABASE, method.getDefiningType()) &&
                                    method.getName().equalsIgnoreCase("query")
                    );

                }
            }, Boolean.FALSE);

            return result;
        }

        private static boolean isAggregateField(Expression expression) {
            Boolean result = ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(VariableExpression node, ValueScope<Boolean> scope) {
                    // Only loads of a variable count. Any variable that is not an SObject field
                    // yields false, and an SObject field yields true only when its category is
                    // AGGREGATE.
                    if (node.getReferenceType() == ReferenceType.LOAD) {
                            scope.setValue(node.getVariable().accept(new VariableVisitor.Default<Boolean>() {
                                @Override
                                public Boolean _default(Variable info, VariableVisitor.Context context) {
                                    return false;
                                }

                                @Override
                                public Boolean visit(SObjectFieldInfo info, VariableVisitor.Context context) {
                                    return info.getCategory() == SObjectFieldInfo.Category.AGGREGATE;
                                }
                            }, null));
                        }
                    }
            }, false);
            return result;
        }

        /**
         * The order of the tests matters: a Set type wins over everything, inline SOQL is tested
         * before dotted SOQL, and LIST is the fallback. For example, a Database.query(...) call is
         * neither a Set nor SOQL, so it becomes DATABASE_QUERY.
         */
        private static ListCreator get(Expression expression) {
            if (isSet(expression.getType())) {
                return ListCreator.SET;
            } else if (isSoqlExpression(expression)) {
                return ListCreator.SOQL_EXPRESSION;
            } else if (isSoqlDottedExpression(expression)) {
                return ListCreator.SOQL_DOTTED_EXPRESSION;
            } else if (isDatabaseQuery(expression)) {
                return ListCreator.DATABASE_QUERY;
            } else if (isGetSObjects(expression)) {
                return ListCreator.GET_SOBJECTS;
            } else if (isAggregateField(expression)) {
                return ListCreator.AGGREGATE_FIELD;
            } else {
                return ListCreator.LIST;
            }
        }

        public boolean isQueryBased() {
            return isQueryBased;
        }
    }

    /**
     * Holds the types used for the iterator calls: the type that creates the iterator, the
     * iterator's own type and the element type that next returns.
     */
    private static class IteratorInfo {
        private final boolean isQueryResult;
        private final TypeInfo iteratorReturnType;
        private final TypeInfo elementType;
        private final TypeInfo iteratorDefiningType;
        private final boolean isDottedQueryResult;

        public IteratorInfo(Builder builder) {
            this.isQueryResult = builder.isQueryResult;
            this.iteratorReturnType = builder.iteratorReturnType;
            this.elementType = builder.elementType;
            this.iteratorDefiningType = builder.iteratorDefiningType;
            this.isDottedQueryResult = builder.isDottedQueryResult;
        }

        private static Builder builder() {
            return new Builder();
        }

        /**
         * True for query results other than dotted ones; emit then stores the locator and removes
         * its keep-alive cursor in a finally block.
         */
        public boolean requiresSystemMode() {
            return isQueryResult && !isDottedQueryResult;
        }

        private static class Builder {
            private boolean isQueryResult;
            private boolean isChunkIterator;
            private TypeInfo iteratorDefiningType;
            private TypeInfo elementType;
            private InternalTypeInfo iteratorReturnType;
            /**
             * Set only by the SET and LIST cases; query builders leave it null, and build reads it
             * only when isQueryResult is false.
             */
            private GenericTypeInfo oldListType;
            private boolean isDottedQueryResult;

            public IteratorInfo build() {
                // Query results use the chunk locator iterator with Object elements or the plain
                // locator iterator with SObject elements; every collection uses the system
                // iterator with Object elements.
                if (isQueryResult) {
                    if (isChunkIterator) {
                        this.iteratorReturnType = InternalTypeInfos.DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR;
                        this.elementType = TypeInfos.OBJECT;
                    } else {
                        this.iteratorReturnType = InternalTypeInfos.DATABASE_QUERY_LOCATOR_ITERATOR;
                        this.elementType = TypeInfos.SOBJECT;
                    }
                } else {
                    this.iteratorReturnType = InternalTypeInfos.SYSTEM_ITERATOR;
                    this.elementType = TypeInfos.OBJECT;
                }

                if (isQueryResult) {
                    this.iteratorDefiningType = InternalTypeInfos.DATABASE_QUERY_LOCATOR;
                } else if (CollectionTypeInfoUtil.isSet(oldListType)) {
                    this.iteratorDefiningType = GenericTypeInfoFactory.createList(
                            CollectionTypeInfoUtil.getElementType(oldListType));
                } else {
                    this.iteratorDefiningType = oldListType;
                }

                return new IteratorInfo(this);
            }

            public Builder setIsQueryResult(boolean isQueryResult) {
                this.isQueryResult = isQueryResult;
                return this;
            }

            public Builder setIsChunkIterator(boolean isChunkIterator) {
                this.isChunkIterator = isChunkIterator;
                return this;
            }

            public Builder setListType(GenericTypeInfo listType) {
                this.oldListType = listType;
                return this;
            }

            public Builder setIsDottedQueryResult(boolean isDottedQueryResult) {
                this.isDottedQueryResult = isDottedQueryResult;
                return this;
            }
        }
    }
}
