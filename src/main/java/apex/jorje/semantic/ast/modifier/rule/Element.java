package apex.jorje.semantic.ast.modifier.rule;

/**
 * The kinds of declaration a modifier or annotation can be written on. Names print as the
 * constant name in messages, as unit types do.
 */
public enum Element {
    CLASS(true),
    INTERFACE(true),
    ENUM(true),
    TRIGGER(true),
    METHOD(false),
    CONSTRUCTOR(false),
    FIELD(false),
    PROPERTY(false);

    /**
     * True for the type kinds, TRIGGER included. False for members and constructors.
     */
    private final boolean isType;

    Element(boolean isType) {
        this.isType = isType;
    }

    /**
     * True for the elements that declare a type rather than a member.
     */
    public boolean isType() {
        return isType;
    }
}
