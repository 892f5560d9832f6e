package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.ast.Locatable;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A named symbol declared in a type: a method, a field, a property or a local.
 */
public interface Member extends Locatable {
    String getName();

    TypeInfo getDefiningType();

    Type getMemberType();

    ModifierGroup getModifiers();

    <T> T accept(MemberVisitor<T> visitor);

    enum Type {
        METHOD("method"),
        FIELD("field"),
        PROPERTY("property"),
        /**
         * In messages locals are called "variable", not "local".
         */
        LOCAL("variable"),
        /**
         * A member of no specific kind is called "member" in messages.
         */
        NONE("member");

        private final String nameForMessage;

        Type(String nameForMessage) {
            this.nameForMessage = nameForMessage;
        }

        /**
         * The word that names this kind of member in error messages.
         */
        public String getNameForMessage() {
            return nameForMessage;
        }
    }
}
