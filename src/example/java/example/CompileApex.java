package example;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.ReferenceInfo;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compiles Apex files: {@code .cls} as named types, {@code .trigger} as triggers and {@code .apex}
 * as anonymous blocks. Prints each error with its file, line and column; for each unit without
 * errors, writes its class files to the output folder and prints the types it references.
 *
 * <pre>CompileApex OUTPUT_DIR FILE...</pre>
 */
public final class CompileApex {

    private CompileApex() {
    }

    public static void main(String[] args) throws IOException {
        // Needs the output folder and at least one file. Exit code 2 means bad arguments; exit
        // code 1 means the compile found errors.
        if (args.length < 2) {
            System.err.println("usage: CompileApex OUTPUT_DIR FILE.cls|FILE.trigger|FILE.apex...");
            System.exit(2);
        }
        final Path outDir = Paths.get(args[0]);
        // Keyed by object identity, so two files with the same name and body still map to their
        // own paths.
        final Map<SourceFile, Path> files = new IdentityHashMap<>();
        final List<SourceFile> named = new ArrayList<>();
        final List<SourceFile> anonymous = new ArrayList<>();
        final Map<String, SourceFile> namedByName = Maps.newHashMap();
        for (int i = 1; i < args.length; i++) {
            final Path path = Paths.get(args[i]);
            final String fileName = path.getFileName().toString();
            // Drops the last extension: "Foo.trigger" gives "Foo". Without a dot, lastIndexOf
            // gives -1, and max turns that into 0 so substring does not throw.
            final String name = fileName.substring(0, Math.max(0, fileName.lastIndexOf('.')));
            final SourceFile source = SourceFile.builder()
                    .setBody(Files.readString(path))
                    .setKnownName(name)
                    .build();
            files.put(source, path);
            if (fileName.endsWith(".apex")) {
                anonymous.add(source);
            } else if (fileName.endsWith(".cls") || fileName.endsWith(".trigger")) {
                named.add(source);
                // A later file whose name differs only in case replaces the earlier one here,
                // though both are still compiled.
                namedByName.put(name.toLowerCase(), source);
            } else {
                System.err.println(path + ": not a .cls, .trigger or .apex file");
                System.exit(2);
            }
        }

        // All named files go into one input and can see each other, so nothing needs serving on
        // request.
        int errors = compile(named, ParserWrapper.Type.NAMED, Map.of(), files, outDir);
        if (!anonymous.isEmpty()) {
            // Anonymous blocks need their own parser; the classes they use are compiled again
            // alongside them, served on request by the symbol provider.
            errors += compile(anonymous, ParserWrapper.Type.ANONYMOUS, namedByName, files, outDir);
        }
        if (errors > 0) {
            System.exit(1);
        }
    }

    /**
     * Returns the number of errors found in the given sources.
     */
    private static int compile(List<SourceFile> sources, ParserWrapper.Type parserType,
            Map<String, SourceFile> namedSources, Map<SourceFile, Path> files, Path outDir) throws IOException {
        if (sources.isEmpty()) {
            return 0;
        }
        // The map is copied because Symbols removes each source as it serves it. The caller's map
        // stays whole.
        final CompilationInput input = new CompilationInput(sources,
                new ExampleHost.Symbols(Maps.newHashMap(namedSources)),
                new ExampleHost.Access(),
                new ExampleHost.Queries(),
                null);
        final List<CodeUnit> units = ApexCompiler.builder().setInput(input).setParserType(parserType).build().compile();

        int errors = 0;
        for (CodeUnit unit : units) {
            // Only the units whose own sources were passed in are reported or written. This keeps
            // an attached named class from being printed twice.
            if (!sources.contains(unit.getSourceFile())) {
                continue; // a named source pulled in by an anonymous block, reported on its own
            }
            final Path path = files.get(unit.getSourceFile());
            if (!unit.getErrors().isEmpty()) {
                for (CompilationException error : unit.getErrors().get()) {
                    final String position = position(error.getLoc());
                    // Synthetic locations have no position, so those errors show just the path.
                    System.out.println(path + (position == null ? "" : ":" + position) + ": error: " + error.getError());
                    errors++;
                }
                // A unit with errors writes no class files and lists no references.
                continue;
            }
            System.out.println(path + ": compiled " + unit.getType().getApexName());
            final CompilationOutput output = unit.getOutput();
            write(outDir, output);
            // Each inner class has its own output and becomes its own class file.
            for (CompilationOutput inner : output.getInnerOutputs().values()) {
                write(outDir, inner);
            }
            for (Map.Entry<TypeInfo, ExternalDependency> entry : unit.getReferences().entries()) {
                System.out.println("  " + entry.getKey().getApexName() + " references " + describe(entry.getValue()));
            }
        }
        return errors;
    }

    private static void write(Path outDir, CompilationOutput output) throws IOException {
        // The parent folder is created first, in case the bytecode name places the file below a
        // subfolder of outDir.
        final Path file = outDir.resolve(output.getType().getBytecodeName() + ".class");
        Files.createDirectories(file.getParent());
        Files.write(file, output.getBytes());
        System.out.println("  wrote " + file);
    }

    /**
     * The referenced type, the field or variable used on it if any, and where.
     */
    private static String describe(ExternalDependency reference) {
        final ReferenceInfo info = reference.getReferenceInfo();
        return reference.getTypeInfo().getApexName()
                + (info.getVariable() != null ? "." + info.getVariable().getName() : "")
                + (info.getReferenceType() != null ? " (" + info.getReferenceType().name().toLowerCase() + ")" : "")
                + (position(reference.getLoc()) == null ? "" : " at " + position(reference.getLoc()));
    }

    /**
     * Line and column, or null for a place the compiler made up.
     */
    private static String position(Loc loc) {
        return loc.match(new Loc.MatchBlock<String>() {
            @Override
            public String _case(Loc.RealLoc x) {
                // Prints as "line:column", for example "12:5".
                return x.line + ":" + x.column;
            }

            @Override
            public String _case(Loc.SyntheticLoc x) {
                return null;
            }
        });
    }
}
