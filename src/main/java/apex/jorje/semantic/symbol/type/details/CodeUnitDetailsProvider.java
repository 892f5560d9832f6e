/*
 * Supplies CodeUnitDetails in two forms. NoCodeUnitDetails, created for each type through the NONE
 * initializer, answers every query with fixed values taken from nothing but the type.
 * SourceCodeUnitDetails reads its answers from a SourceFile and the parsed CompilationUnit,
 * deriving the name, version, trust, location and the written super type and interface references.
 * Both forms share NO_TRIGGER_TYPE for units that are not triggers.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The {@link CodeUnitDetails} of types: those compiled from a source file, and those with no
 * source of their own.
 */
public final class CodeUnitDetailsProvider {
    /**
     * Details of built-in and host-provided types: trusted, not from a file, at the current
     * version, with no super type or interface references.
     */
    public static final Initializer<CodeUnitDetails, TypeInfo> NONE = NoCodeUnitDetails::new;

    /**
     * A reference built already resolved with a null type. It is shared by every unit that is not
     * a trigger.
     */
    private static final TypeReference NO_TRIGGER_TYPE = TypeReferences.createResolved(null);

    private CodeUnitDetailsProvider() {
    }

    /**
     * Holds only the type, so the name is the type's Apex name and all other answers are
     * constants.
     */
    private static class NoCodeUnitDetails implements CodeUnitDetails {
        private final TypeInfo type;

        NoCodeUnitDetails(TypeInfo type) {
            this.type = type;
        }

        @Override
        public boolean isApexSourceBased() {
            return false;
        }

        /**
         * Null, as there is no source.
         */
        @Override
        public SourceFile getSource() {
            // Callers must be ready for null here. isApexSourceBased and isFileBased are false for
            // these details.
            return null;
        }

        @Override
        public String getName() {
            return type.getApexName();
        }

        @Override
        public Version getVersion() {
            // Always the current version, whatever version is in force for the code that uses the
            // type.
            return Version.CURRENT;
        }

        @Override
        public TypeInfo getType() {
            return type;
        }

        @Override
        public TypeReference getTriggerType() {
            return NO_TRIGGER_TYPE;
        }

        @Override
        public Optional<TypeRef> getSuperTypeRef() {
            return Optional.empty();
        }

        @Override
        public List<TypeRef> getInterfaceTypeRefs() {
            return Collections.emptyList();
        }

        @Override
        public Loc getLoc() {
            // A synthetic location, as there is no source position to point to.
            return Loc._SyntheticLoc();
        }

        @Override
        public boolean isTrusted() {
            // Because these details report as trusted, GenericTypeInfoUtil.typeParametersAllowed
            // always lets such types declare type parameters.
            return true;
        }

        @Override
        public boolean isFileBased() {
            return false;
        }
    }

    /**
     * Details of a type compiled from a unit of a source file; trust, file base and version are
     * those of the source, and the super type and interfaces are the references written on the
     * declaration.
     */
    public static class SourceCodeUnitDetails implements CodeUnitDetails {
        private final TypeInfo type;
        private final SourceFile source;
        private final CompilationUnit compilationUnit;
        private final TypeReference triggerType;

        public SourceCodeUnitDetails(TypeInfo type, SourceFile source, CompilationUnit compilationUnit) {
            this.type = type;
            this.source = source;
            this.compilationUnit = compilationUnit;
            // Only a trigger unit gets a reference, built from its target as a one-element list.
            // The reference is created resolvable, not resolved.
            this.triggerType = compilationUnit instanceof CompilationUnit.TriggerDeclUnit
                    ? TypeReferences.createResolvable(
                            Collections.singletonList(((CompilationUnit.TriggerDeclUnit) compilationUnit).target))
                    : NO_TRIGGER_TYPE;
        }

        @Override
        public boolean isApexSourceBased() {
            return true;
        }

        @Override
        public SourceFile getSource() {
            return source;
        }

        @Override
        public String getName() {
            // Computed on each call by TypeNameFactory.getName, so it is the declared simple name
            // without namespace or enclosing type.
            return TypeNameFactory.getName(source, compilationUnit);
        }

        @Override
        public Version getVersion() {
            return source.getVersion();
        }

        @Override
        public TypeInfo getType() {
            return type;
        }

        /**
         * The object a trigger is declared on, resolved on first use; no type for other units.
         */
        @Override
        public TypeReference getTriggerType() {
            return triggerType;
        }

        @Override
        public Optional<TypeRef> getSuperTypeRef() {
            // Only class and interface units carry a super type reference. For an interface it is
            // the interface it extends. Enums, triggers, anonymous blocks and invalid units give
            // an empty result.
            return compilationUnit.match(new CompilationUnit.MatchBlockWithDefault<Optional<TypeRef>>() {
                @Override
                protected Optional<TypeRef> _default(CompilationUnit x) {
                    return Optional.empty();
                }

                @Override
                public Optional<TypeRef> _case(CompilationUnit.ClassDeclUnit x) {
                    return x.body.superClass;
                }

                @Override
                public Optional<TypeRef> _case(CompilationUnit.InterfaceDeclUnit x) {
                    return x.body.superInterface;
                }
            });
        }

        @Override
        public List<TypeRef> getInterfaceTypeRefs() {
            // Only class units list implemented interfaces, returned as an immutable list. Every
            // other kind of unit gives an empty list.
            return compilationUnit.match(new CompilationUnit.MatchBlockWithDefault<List<TypeRef>>() {
                @Override
                protected List<TypeRef> _default(CompilationUnit x) {
                    return Collections.emptyList();
                }

                @Override
                public List<TypeRef> _case(CompilationUnit.ClassDeclUnit x) {
                    return ImmutableList.copyOf(x.body.interfaces);
                }
            });
        }

        @Override
        public Loc getLoc() {
            // The location of the compilation unit in its source.
            return Location.from(compilationUnit);
        }

        @Override
        public boolean isTrusted() {
            // Trust and file base are delegated to the source, so every unit compiled from one
            // source file answers the same.
            return source.isTrusted();
        }

        @Override
        public boolean isFileBased() {
            return source.isFileBased();
        }
    }
}
