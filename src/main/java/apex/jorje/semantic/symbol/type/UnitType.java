package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;

/**
 * The kind of unit a type is declared as. Names print as the constant name, as element names do
 * in modifier messages.
 */
public enum UnitType {
    /**
     * ANNOTATION has no case in TO_UNIT_TYPE, so no compilation unit is ever mapped to it.
     */
    CLASS, INTERFACE, ENUM, TRIGGER, ANONYMOUS, ANNOTATION;

    /**
     * An invalid declaration counts as a class.
     */
    public static final CompilationUnit.MatchBlock<UnitType> TO_UNIT_TYPE = new CompilationUnit.MatchBlock<UnitType>() {
        @Override
        public UnitType _case(CompilationUnit.TriggerDeclUnit x) {
            return TRIGGER;
        }

        @Override
        public UnitType _case(CompilationUnit.AnonymousBlockUnit x) {
            return ANONYMOUS;
        }

        @Override
        public UnitType _case(CompilationUnit.EnumDeclUnit x) {
            return ENUM;
        }

        @Override
        public UnitType _case(CompilationUnit.ClassDeclUnit x) {
            return CLASS;
        }

        @Override
        public UnitType _case(CompilationUnit.InterfaceDeclUnit x) {
            return INTERFACE;
        }

        @Override
        public UnitType _case(CompilationUnit.InvalidDeclUnit x) {
            // An invalid unit maps to CLASS, never to a kind of its own.
            return CLASS;
        }
    };
}
