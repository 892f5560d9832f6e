/*
 * Represents one parsed literal value in an expression tree. The constructor decides nullability
 * from the literal's kind. validate maps each kind to a fixed type, and emit pushes the value,
 * using that type for boxing. So emit relies on validate having run first. The static getLiteral
 * gives the literal's plain Java value to callers that hold only a Literal. A node built with no
 * literal is marked invalid by validate.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Literal.DecimalLiteral;
import apex.jorje.data.ast.Literal.DoubleLiteral;
import apex.jorje.data.ast.Literal.FalseLiteral;
import apex.jorje.data.ast.Literal.IntegerLiteral;
import apex.jorje.data.ast.Literal.LongLiteral;
import apex.jorje.data.ast.Literal.MatchBlock;
import apex.jorje.data.ast.Literal.NullLiteral;
import apex.jorje.data.ast.Literal.StringLiteral;
import apex.jorje.data.ast.Literal.SwitchBlock;
import apex.jorje.data.ast.Literal.SwitchBlockWithDefault;
import apex.jorje.data.ast.Literal.TrueLiteral;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Location;

import org.objectweb.asm.Opcodes;

public class LiteralExpression extends Expression {

    /**
     * May be null; validate reports that case, and the constructor and getLiteral guard against
     * it.
     */
    private final Literal literal;
    /**
     * Derived from the literal through Location.from.
     */
    private final Loc loc;

    public LiteralExpression(AstNode definingNode, Expr.LiteralExpr expr) {
        super(definingNode);
        this.literal = expr.literal;
        this.loc = Location.from(literal);

        // With no literal the node stays nullable, and validate later marks it invalid.
        if (expr.literal != null) {
            // Only NullLiteral has its own case here; every other kind falls through to _default.
            expr.literal._switch(new SwitchBlockWithDefault() {
                @Override
                public void _case(NullLiteral x) {
                    // Only the null literal stays nullable.
                }

                @Override
                protected void _default(Literal x) {
                    // Any real value, including an empty string or false, can never be null.
                    setNotNullable();
                }
            });
        }
    }

    /**
     * Returns the literal's stored value as an Object, such as an Integer for an integer literal.
     * It returns null both for a missing literal and for the null literal, so a null result does
     * not tell the two apart.
     */
    public static Object getLiteral(Literal literal) {
        return literal == null ? null : literal.match(new MatchBlock<Object>() {
            @Override
            public Object _case(StringLiteral x) {
                return x.literal;
            }

            @Override
            public Object _case(IntegerLiteral x) {
                return x.literal;
            }

            @Override
            public Object _case(LongLiteral x) {
                return x.literal;
            }

            @Override
            public Object _case(DoubleLiteral x) {
                return x.literal;
            }

            @Override
            public Object _case(DecimalLiteral x) {
                return x.literal;
            }

            @Override
            public Object _case(NullLiteral x) {
                return null;
            }

            @Override
            public Object _case(TrueLiteral x) {
                // Booleans have no stored value field, so constants are returned, which autobox to
                // Boolean.
                return true;
            }

            @Override
            public Object _case(FalseLiteral x) {
                return false;
            }
        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        //Note that we don't traverse into node, since they don't have any
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // No message is added here; emit switches on literal directly and has no null case of its
        // own.
        if (literal == null) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Each kind maps to one fixed type, with true and false both giving BOOLEAN.
        TypeInfo type = literal.match(new MatchBlock<TypeInfo>() {
            @Override
            public TypeInfo _case(StringLiteral x) {
                return TypeInfos.STRING;
            }

            @Override
            public TypeInfo _case(IntegerLiteral x) {
                return TypeInfos.INTEGER;
            }

            @Override
            public TypeInfo _case(LongLiteral x) {
                return TypeInfos.LONG;
            }

            @Override
            public TypeInfo _case(DoubleLiteral x) {
                return TypeInfos.DOUBLE;
            }

            @Override
            public TypeInfo _case(DecimalLiteral x) {
                return TypeInfos.DECIMAL;
            }

            @Override
            public TypeInfo _case(NullLiteral x) {
                // The null literal gets the internal NULL type rather than any ordinary declared
                // type.
                return InternalTypeInfos.NULL;
            }

            @Override
            public TypeInfo _case(TrueLiteral x) {
                return TypeInfos.BOOLEAN;
            }

            @Override
            public TypeInfo _case(FalseLiteral x) {
                return TypeInfos.BOOLEAN;
            }
        });
        setType(type);
    }

    @Override
    public void emit(final Emitter emitter) {
        literal._switch(new SwitchBlock() {

            @Override
            public void _case(StringLiteral x) {
                // String constants are emitted through StringConcatenation rather than a plain
                // push.
                StringConcatenation.emitLiteral(LiteralExpression.this, emitter, x.literal);
            }

            @Override
            public void _case(IntegerLiteral x) {
                // The number is pushed as a primitive int and then boxed according to getType,
                // which validate set to INTEGER.
                emitter.push(x.loc, x.literal.intValue());
                emitter.box(getType());
            }

            @Override
            public void _case(LongLiteral x) {
                emitter.push(x.loc, x.literal.longValue());
                emitter.box(getType());
            }

            @Override
            public void _case(DoubleLiteral x) {
                emitter.push(x.loc, x.literal.doubleValue());
                emitter.box(getType());
            }

            @Override
            public void _case(DecimalLiteral x) {
                // The decimal is pushed as its string form, for example 17.29 as "17.29", and the
                // valueOf bytecode builds the value from that text. This way the digits never pass
                // through a double.
                emitter.push(x.loc, x.literal.toString());
                emitter.emit(x.loc, DecimalMethods.valueOfBytecode());
            }

            @Override
            public void _case(NullLiteral x) {
                // Null needs no boxing, so a single ACONST_NULL is enough.
                emitter.emit(x.loc, Opcodes.ACONST_NULL);
            }

            @Override
            public void _case(TrueLiteral x) {
                emitter.push(x.loc, true);
                emitter.box(getType());
            }

            @Override
            public void _case(FalseLiteral x) {
                emitter.push(x.loc, false);
                emitter.box(getType());
            }
        });
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Literal getLiteralExpr() {
        return literal;
    }

    /**
     * Instance form of the static getLiteral, applied to this node's own literal.
     */
    public Object getLiteral() {
        return getLiteral(literal);
    }
}
