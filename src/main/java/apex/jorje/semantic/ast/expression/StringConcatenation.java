/*
 * Emits bytecode that joins a list of expressions into one string. Adjacent string literals are
 * first merged into larger literals whose size is capped. Up to 36 pieces are combined with nested
 * multi-argument append calls in groups of six. Longer lists are added one by one to a new string
 * list that is then joined. Non-string pieces are turned into strings with valueOf. emitLiteral
 * splits an oversized literal into chunks and routes them through the same path, so that no single
 * constant reaches 65,536 UTF-8 bytes.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.nio.charset.Charset;
import java.util.List;

import shaded.org.objectweb.asm.Opcodes;

class StringConcatenation {
    /**
     * Most arguments a single append call takes; its square, 36, is the largest count handled by
     * the nested-append path.
     */
    private static final int BIGGEST_APPEND_SIZE = 6;

    /**
     * Conservative estimate of the number of characters a single constant string chunk may hold.
     */
    private static final int ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED = 21_800;

    private final AstNode definingNode;
    private final Emitter emitter;

    public StringConcatenation(AstNode definingNode, Emitter emitter) {
        this.definingNode = definingNode;
        this.emitter = emitter;
    }

    public static void emitLiteral(LiteralExpression definingNode, Emitter emitter, final String value) {
        // Checking the length first avoids encoding short strings: under 21,800 chars, at most 3
        // UTF-8 bytes per char gives at most 65,400 bytes. Example: 30,000 ASCII chars encode to
        // 30,000 bytes and are pushed directly.
        if (value.length() >= ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED
            && value.getBytes(Charset.forName("UTF-8")).length
            >= 65536) { // the UTF-8 encoded constant must stay below 64K bytes
            ImmutableList.Builder<Expression> builder = ImmutableList.builder();

            // Cuts the value into 21,800-char pieces, so a 50,000-char value gives chunks of
            // 21,800, 21,800 and 6,400 chars.
            for (int startIdx = 0; startIdx < value.length(); startIdx += ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED) {
                int endIdx = Math.min(startIdx + ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED, value.length());
                Expression newExpression = new LiteralExpression(
                        definingNode, new Expr.LiteralExpr(Literal._StringLiteral(definingNode.getLoc(), value.substring(startIdx, endIdx)))
                );
                // Typing the chunk as String lets join treat it as a literal and lets emitToString
                // skip conversion. Full chunks stay separate in join, because adding one to a
                // non-empty run exceeds the cap.
                newExpression.setType(TypeInfos.STRING);

                builder.add(newExpression);
            }
            StringConcatenation concatenation = new StringConcatenation(definingNode, emitter);
            concatenation.emit(builder.build());
        } else {
            emitter.push(definingNode.getLoc(), value);
        }
    }

    /**
     * Example with 14 pieces: outerAppends is 13 / 6 + 1 = 3, and the groups cover indexes 0–5,
     * 6–11 and 12–13. These take append(6), append(6) and append(2), and append(3) then combines
     * the three results.
     */
    public void emit(List<Expression> allExpressions) {
        List<Expression> expressions = join(allExpressions);
        if (expressions.size() <= BIGGEST_APPEND_SIZE * BIGGEST_APPEND_SIZE) {
            final int outerAppends = (expressions.size() - 1) / BIGGEST_APPEND_SIZE + 1;
            for (int i = 0; i < outerAppends; i++) {
                int last = Math.min(expressions.size(), (i + 1) * BIGGEST_APPEND_SIZE);
                int innerAppends = last - i * BIGGEST_APPEND_SIZE;
                for (int j = i * BIGGEST_APPEND_SIZE; j < last; j++) {
                    expressions.get(j).emit(emitter);
                    emitToString(expressions.get(j));
                }
                // A group holding a single piece needs no append call, because its string value is
                // already on the stack.
                if (innerAppends > 1) {
                    emitter.emit(expressions.get(0).getLoc(), StringMethods.append(innerAppends));
                }
            }
            if (outerAppends > 1) {
                emitter.emit(expressions.get(0).getLoc(), StringMethods.append(outerAppends));
            }
        } else {
            // For more than 36 pieces, a new string list is created and constructed, with one
            // reference left on the stack for the adds and the final join.
            emitter.emitType(expressions.get(0).getLoc(), Opcodes.NEW, ReifiedTypeInfos.STRING_LIST.getBytecodeName());
            emitter.emit(expressions.get(0).getLoc(), Opcodes.DUP);
            emitter.emit(expressions.get(0).getLoc(), ObjectMethods.constructor(ReifiedTypeInfos.STRING_LIST));

            for (Expression expression : expressions) {
                // The list reference is duplicated for each element because addNoReturn consumes
                // it together with the value.
                emitter.emit(expression.getLoc(), Opcodes.DUP);
                expression.emit(emitter);
                emitToString(expression);
                emitter.emit(expression.getLoc(), ListMethods.addNoReturn(TypeInfos.LIST));
            }
            emitter.emit(expressions.get(0).getLoc(), StringMethods.join());
        }
    }

    /**
     * Strings pass through untouched; any other type is converted with valueOf.
     */
    private void emitToString(final Expression expression) {
        if (!expression.getType().equals(TypeInfos.STRING)) {
            // The visitor walks the expression's tree. For a prefix or postfix ++ or --, the value
            // is first converted from the expression's type to Integer; other operators do
            // nothing.
            expression.traverse(new AstVisitor<Scope>() {
                private void convertToInteger() {
                    TypeConversion.emit(
                            expression.getLoc(), emitter, expression.getType(), TypeInfos.INTEGER);
                }

                @Override
                public void visitEnd(PrefixExpression node, Scope scope) {
                    node.getOp()
                            ._switch(
                                    new PrefixOp.SwitchBlockWithDefault() {
                                        @Override
                                        public void _case(PrefixOp.PrefixInc x) {
                                            convertToInteger();
                                        }

                                        @Override
                                        public void _case(PrefixOp.PrefixDec x) {
                                            convertToInteger();
                                        }

                                        @Override
                                        protected void _default(PrefixOp x) {}
                                    });
                }

                @Override
                public void visitEnd(PostfixExpression node, Scope scope) {
                    node.getOp()
                            ._switch(
                                    new PostfixOp.SwitchBlockWithDefault() {
                                        @Override
                                        public void _case(PostfixOp.PostfixInc x) {
                                            convertToInteger();
                                        }

                                        @Override
                                        public void _case(PostfixOp.PostfixDec x) {
                                            convertToInteger();
                                        }

                                        @Override
                                        protected void _default(PostfixOp x) {}
                                    });
                }
            }, NoopScope.get());
            emitter.emit(expression.getLoc(), StringMethods.valueOf());
        }
    }

    private boolean isStringLiteral(Expression expression) {
        // The result is false unless the visitor reaches a literal node typed as String, so
        // non-literal expressions are never merged.
        return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
            @Override
            public void visitEnd(LiteralExpression node, ValueScope<Boolean> s) {
                s.setValue(node.getType().equals(TypeInfos.STRING));
            }
        }, false);
    }

    /**
     * Merges runs of string literals, so "a", "b", x, "c" becomes "ab", x, "c". A run stops before
     * a literal that would push a non-empty buffer past 21,800 chars. A lone literal longer than
     * that is still taken whole, because the buffer is empty.
     */
    private List<Expression> join(List<Expression> expressions) {
        ImmutableList.Builder<Expression> builder = ImmutableList.builder();
        int i = 0;
        while (i < expressions.size()) {

            if (isStringLiteral(expressions.get(i))) {
                StringBuilder sb = new StringBuilder();
                int firstExpressionIndex = i;
                while (i < expressions.size() && isStringLiteral(expressions.get(i))) {
                    final String value = (String) ExpressionUtil.getLiteralExpression(expressions.get(i)).getLiteral();
                    // We do not want to get so big as to just fail, split into two strings
                    if (sb.length() > 0 && value.length() + sb.length() > ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED) {
                        break;
                    }
                    sb.append(value);
                    i++;
                }
                // The merged literal takes the location of the first literal in its run.
                Expression newExpression = new LiteralExpression(
                        definingNode, new Expr.LiteralExpr(Literal._StringLiteral(expressions.get(firstExpressionIndex).getLoc(), sb.toString()))
                );
                newExpression.setType(TypeInfos.STRING);

                builder.add(newExpression);
            } else {
                builder.add(expressions.get(i++));
            }
        }
        return builder.build();
    }
}
