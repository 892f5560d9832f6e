package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.compiler.parser.ParserWrappers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Queues;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.stream.Collectors;

/**
 * Drives each code unit through the stages in enum order, one unit per step, and serves additional
 * source requested during resolution by compiling it re-entrantly.
 */
public class ApexCompiler implements Compiler, CompilerService {

    private final CompilationInput input;
    private final ParserWrapper originalParser;
    private final ParserWrapper additionalParser;
    /**
     * One queue per stage; a unit sits in the queue of the last stage it completed, and stages
     * with no operation simply hold units.
     */
    private final EnumMap<CompilerStage, Queue<CodeUnit>> stagesToUnits;
    private final CompilerContext compilerContext;
    /**
     * Null until compile runs; compile asserts this, so an instance compiles only once.
     */
    private List<CodeUnit> allUnits;

    private ApexCompiler(Builder builder) {
        this.input = builder.input;
        this.originalParser = builder.parser;
        additionalParser = builder.additionalParser;
        stagesToUnits = new EnumMap<>(CompilerStage.class);
        for (CompilerStage stage : CompilerStage.values()) {
            stagesToUnits.put(stage, Queues.newLinkedBlockingQueue());
        }
        this.compilerContext = new CompilerContext(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public CompilationInput getInput() {
        return input;
    }

    public CompilerContext getCompilerContext() {
        return compilerContext;
    }

    @Override
    public List<CodeUnit> compile() {
        return compile(CompilerStage.EMIT);
    }

    /**
     * Normally, the {@link ApexCompiler} waits until all source codes have been visited through the entire compilation
     * cycle before returning a result. A very rare case may call for finer-grained control over the different phases of
     * compiler execution. The passed in stage represents the stage where processing will complete. Attaching additional
     * source at a later stage during callbacks may not react as expected based on invocation order; the user is
     * cautioned to study the listed stages to ensure proper behavior for their purposes.
     *
     * @param ensureCompletedStage Processing will stop here. Setting to {@link CompilerStage#WAITING} does no
     * processing.
     */
    public List<CodeUnit> compile(CompilerStage ensureCompletedStage) {
        // A second call would rebuild the unit list and lose units added by
        // attachAdditionalSource.
        assert allUnits == null;
        allUnits = input.getSourceFiles().stream().map(source -> new CodeUnit(originalParser, source)).collect(Collectors.toList());
        stagesToUnits.get(CompilerStage.WAITING).addAll(allUnits);
        compileInternal(ensureCompletedStage);
        // Every emit stage resets the emitter's code unit to null, so anything left behind means
        // emitting went wrong.
        compilerContext.getEmitter().assertEmpty();
        return allUnits;
    }

    private void compileInternal(CompilerStage ensureCompletedStage) {
        // Each nested run, including one started from attachAdditionalSource, gets its own
        // variable, static and field contexts, so the outer run's state is not disturbed.
        compilerContext.getLocalContexts().push(new CompilerContext.LocalContext());
        try {
            while (processNext(ensureCompletedStage)) {
            }
        } finally {
            compilerContext.getLocalContexts().pop();
        }
    }

    @Override
    public TypeInfo attachAdditionalSource(SymbolResolver symbolResolver, SourceFile sourceFile, String fullNameLower) {
        // Create a new code unit mapped to the additional source file added.
        final CodeUnit newCodeUnit = new CodeUnit(additionalParser, sourceFile);
        // Depends on allUnits being set, so this is only valid while compile is running.
        allUnits.add(newCodeUnit);
        stagesToUnits.get(CompilerStage.WAITING).add(newCodeUnit);

        // Compile only to the point in the current stage.
        final Optional<CompilerStage> current = Optional.ofNullable(compilerContext.getCurrentStages().peek());
        // Stops one stage short of the running one, so the new unit catches up to the units still
        // in that stage without doing its work early.
        compileInternal(current.map(CompilerStage::getPrevious).orElse(CompilerStage.EMIT));

        // If the user requests the outer type, then simply give them the code unit's type. If this is an inner type,
        // attempt to return its corresponding type info.
        return fullNameLower.lastIndexOf('$') == -1
            ? newCodeUnit.getType()
            : symbolResolver.get(fullNameLower);
    }

    /**
     * Runs one unit through one stage and returns false once every queue before the target is
     * empty.
     */
    private boolean processNext(CompilerStage ensureCompletedStage) {
        if (ensureCompletedStage == CompilerStage.WAITING) {
            return false; // short circuit.
        }

        // The earliest stage that has work goes first, so lagging units, such as newly attached
        // ones, catch up before others move on.
        for (CompilerStage stage : CompilerStage.values()) {
            // Queues at or after the target stage are never drained, so units stop there.
            if (stage == ensureCompletedStage) {
                return false; // nothing to do
            }
            if (!stagesToUnits.get(stage).isEmpty()) {
                final CodeUnit unitToProcess = stagesToUnits.get(stage).poll();
                final CompilerStage nextStage = stage.getNext();
                assert nextStage != null;
                // Pushed so that attachAdditionalSource called from inside the operation can see
                // which stage is running.
                compilerContext.getCurrentStages().push(nextStage);
                try {
                    nextStage.getOperation().invoke(compilerContext, unitToProcess);
                } finally {
                    compilerContext.getCurrentStages().pop();
                }
                // If the operation throws, the unit has already left its queue and is not
                // re-queued.
                stagesToUnits.get(nextStage).add(unitToProcess);
                return true;
            }
        }
        // This is reached only if the target stage is never found, which cannot happen because
        // every stage is in values().
        assert false : "We should never get here.";
        return false;
    }

    public List<CompilationOutput> compileThrowErrors() {
        final List<CodeUnit> units = compile();
        // Runs before the outputs are mapped, so an error-free compile is the only way to get
        // outputs.
        throwErrorsIfAny();
        return units.stream().map(CodeUnit::getOutput).collect(MoreIterables.toUnmodifiableList(units.size()));
    }

    public List<CompilationException> getErrors() {
        // The total is computed first so the result list can be sized exactly.
        final int size = allUnits.stream().mapToInt(unit -> unit.getErrors().get().size()).sum();
        return allUnits.stream().map(unit -> unit.getErrors().get()).flatMap(Collection::stream)
            .collect(MoreIterables.toUnmodifiableList(size));
    }

    public void throwErrorsIfAny() {
        final List<CompilationException> errors = getErrors();
        if (!errors.isEmpty()) {
            // Only the first error is thrown; use getErrors to see all of them.
            throw errors.get(0);
        }
    }

    public List<ListMultimap<TypeInfo, ExternalDependency>> getReferences() {
        // Calls getReferences on every unit, which throws for a unit whose references were never
        // set; units with errors skip the reference stage.
        return allUnits.stream()
            .filter(unit -> !unit.getReferences().isEmpty())
            .map(CodeUnit::getReferences)
            .collect(MoreIterables.toUnmodifiableList());
    }

    public static class Builder {

        private CompilationInput input;
        private ParserWrapper parser;
        private final ParserWrapper additionalParser;

        {
            // Both parsers default to the named parser type; only the main parser can be changed
            // later.
            parser = additionalParser = ParserWrappers.get(ParserWrapper.Type.NAMED);
        }

        private Builder() {
        }

        public ApexCompiler build() {
            // Input is required, since the compiler context reads the additional pass visitor from
            // it.
            assert input != null;
            return new ApexCompiler(this);
        }

        public Builder setInput(CompilationInput input) {
            this.input = input;
            return this;
        }

        public Builder setParserType(ParserWrapper.Type parserType) {
            this.parser = ParserWrappers.get(parserType);
            return this;
        }
    }
}
