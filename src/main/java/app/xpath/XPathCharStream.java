/*
 * Turns an XPath expression into CUP symbols. The first next_token call reads the whole input into
 * text; each call then skips whitespace, marks start and scans one token forward from pos. The
 * kind handed out is kept in last, which the next scan reads to decide whether a star or a name is
 * an operator. Each Symbol carries its start and end offsets and a value such as a literal string,
 * a Double, a QName, a NodeTest, a FunctionName or a NodeTypeTest.
 */
package app.xpath;

import com.ximpleware.XPathParseException;
import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The lexer of XPathParser2: reads an XPath 1.0 expression and hands out XPathSym tokens. Names
 * are told apart as XPath 1.0's lexical rules say: after a token that ends an operand, "*" and
 * and/or/div/mod are operators; a name before "::" is an axis, and before "(" a node type or a
 * function name.
 */
public class XPathCharStream implements Scanner {
    /** Node type names by XPathContext kind. */
    private static final List<String> NODE_TYPES = Arrays.asList(null, "node", "text", "processing-instruction", null, "comment");
    /**
     * Parallel to OPERATOR_NAME_SYMS: the index found for a name picks its symbol.
     */
    private static final List<String> OPERATOR_NAMES = List.of("or", "and", "div", "mod");
    private static final int[] OPERATOR_NAME_SYMS = {XPathSym.OR, XPathSym.AND, XPathSym.DIV, XPathSym.MOD};
    /** Two-character operators first. */
    private static final String[] OPERATORS =
            {"//", "..", "!=", "<=", ">=", "/", "@", ".", "(", ")", "[", "]", ",", "$", "|", "=", "<", ">", "+", "-"};
    /**
     * Parallel to OPERATORS by index; with the two-character entries first, "//" is never read as
     * two "/" tokens, nor "<=" as "<" then "=".
     */
    private static final int[] OPERATOR_SYMS = {XPathSym.DSLASH, XPathSym.DDOT, XPathSym.NE, XPathSym.LE,
            XPathSym.GE, XPathSym.SLASH, XPathSym.AT, XPathSym.DOT, XPathSym.LP, XPathSym.RP, XPathSym.LB,
            XPathSym.RB, XPathSym.COMMA, XPathSym.DOLLAR, XPathSym.UNION, XPathSym.EQ, XPathSym.LT, XPathSym.GT,
            XPathSym.PLUS, XPathSym.MINUS};

    private final Reader reader;
    /**
     * The whole expression, read once; pos is the scan offset and start the first character of the
     * token being read.
     */
    private String text;
    private int pos;
    private int start;
    /** The last token handed out, or -1 before the first. */
    private int last = -1;

    public XPathCharStream(Reader reader) {
        this.reader = reader;
    }

    public XPathCharStream(InputStream in) {
        this(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /** The offset in the expression of the last token read. */
    public int getPosition() {
        return start;
    }

    @Override
    public Symbol next_token() throws IOException, XPathParseException {
        if (text == null) {
            StringBuilder b = new StringBuilder();
            char[] buf = new char[1024];
            // Reads to the end of the input before any token is scanned, so every later call works
            // only on text.
            for (int n; (n = reader.read(buf)) > 0; ) {
                b.append(buf, 0, n);
            }
            text = b.toString();
        }
        skipSpace();
        // Set after whitespace, so error offsets and the Symbol's left offset point at the token's
        // first character.
        start = pos;
        Symbol s = token();
        last = s.sym;
        return s;
    }

    private Symbol token() throws XPathParseException {
        if (pos >= text.length()) {
            return symbol(XPathSym.EOF, null);
        }
        char c = text.charAt(pos);
        // True when the previous token ends an operand; "@", "$", "(", axes and operators are not
        // listed, so in "@*" the star is a name test while in "2*3" it is MULT.
        boolean operand = last == XPathSym.RP || last == XPathSym.RB || last == XPathSym.NAME
                || last == XPathSym.NTEST || last == XPathSym.LITERAL || last == XPathSym.NUMBER
                || last == XPathSym.DOT || last == XPathSym.DDOT;
        if (c == '"' || c == '\'') {
            // There are no escapes: the literal ends at the next quote of the same kind, so 'a"b'
            // gives the text a"b, without the outer quotes.
            int end = text.indexOf(c, pos + 1);
            if (end < 0) {
                throw new XPathParseException("unterminated literal", start);
            }
            pos = end + 1;
            return symbol(XPathSym.LITERAL, text.substring(start + 1, end));
        }
        if (Character.isDigit(c) || c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
            // Digits and dots are taken as one run, so "1.2.3" reaches Double.valueOf whole and
            // fails as a bad number; a "." not followed by a digit falls through to DOT or DDOT.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            try {
                return symbol(XPathSym.NUMBER, Double.valueOf(text.substring(start, pos)));
            } catch (NumberFormatException e) {
                throw new XPathParseException("bad number " + text.substring(start, pos), start);
            }
        }
        if (c == '*' && operand) {
            pos++;
            return symbol(XPathSym.MULT, null);
        }
        if (c == '*' || isNameStart(c)) {
            // After an operand a name must be or, and, div or mod, so "a b" fails with "operator
            // expected".
            return name(operand);
        }
        for (int i = 0; i < OPERATORS.length; i++) {
            if (text.startsWith(OPERATORS[i], pos)) {
                pos += OPERATORS[i].length();
                return symbol(OPERATOR_SYMS[i], null);
            }
        }
        throw new XPathParseException("illegal character '" + c + "'", start);
    }

    /** A name, "*" or prefix:*; an operator name where an operator must stand. */
    private Symbol name(boolean operator) throws XPathParseException {
        String n = ncName();
        if (operator) {
            int i = OPERATOR_NAMES.indexOf(n);
            if (i < 0) {
                throw new XPathParseException("operator expected at " + n, start);
            }
            return symbol(OPERATOR_NAME_SYMS[i], null);
        }
        QName q = new QName();
        q.name = n;
        // A single colon joins a prefix to a local part, as in x:y or x:*, while "::" is left for
        // the axis check.
        if (!n.equals("*") && text.startsWith(":", pos) && !text.startsWith("::", pos)) {
            pos++;
            q.prefix = n;
            q.uri = ncName();
            if (q.uri.isEmpty()) {
                throw new XPathParseException("name expected after " + n + ":", start);
            }
            q.name = n + ":" + q.uri;
        }
        // After "$" the name is a variable, so no axis or function lookahead applies.
        if (last == XPathSym.DOLLAR) {
            return symbol(XPathSym.NAME, q);
        }
        // Whitespace is skipped only to look ahead; a plain name restores pos to after, keeping
        // the symbol's end at the name.
        int after = pos;
        skipSpace();
        if (q.prefix == null && text.startsWith("::", pos)) {
            NodeTest axis = new NodeTest();
            axis.type = Arrays.asList(NodeTest.NAMES).indexOf(n);
            if (axis.type < 0) {
                throw new XPathParseException("unknown axis " + n, start);
            }
            pos += 2;
            return symbol(XPathSym.AXISNAME, axis);
        }
        if (text.startsWith("(", pos) && !n.equals("*")) {
            // Only an unprefixed node, text, comment or processing-instruction is a node test; any
            // other name is a function, whose "(" stays for the next token.
            int type = NODE_TYPES.indexOf(q.name);
            if (type < 0) {
                FunctionName f = new FunctionName();
                f.name = q.name;
                return symbol(XPathSym.FNAME, f);
            }
            NodeTypeTest t = new NodeTypeTest();
            t.type = type;
            pos++;
            skipSpace();
            // Type 3 is processing-instruction, the only node test that takes a literal, as in
            // processing-instruction('x').
            if (type == 3 && pos < text.length() && (text.charAt(pos) == '\'' || text.charAt(pos) == '"')) {
                int end = text.indexOf(text.charAt(pos), pos + 1);
                if (end < 0) {
                    throw new XPathParseException("unterminated literal", pos);
                }
                t.name = text.substring(pos + 1, end);
                pos = end + 1;
                skipSpace();
            }
            // Any other content between the parentheses, as in text(1), is rejected.
            if (!text.startsWith(")", pos)) {
                throw new XPathParseException(") expected after " + q.name + "(", start);
            }
            pos++;
            return symbol(XPathSym.NTEST, t);
        }
        pos = after;
        return symbol(XPathSym.NAME, q);
    }

    private String ncName() {
        int from = pos;
        // A star is a name on its own; otherwise letters, digits, '_', '-' and '.' run on, so
        // "a-b" is one name and subtraction needs spaces.
        if (pos < text.length() && text.charAt(pos) == '*') {
            pos++;
        } else {
            while (pos < text.length() && (isNameStart(text.charAt(pos)) || Character.isDigit(text.charAt(pos))
                    || text.charAt(pos) == '-' || text.charAt(pos) == '.')) {
                pos++;
            }
        }
        return text.substring(from, pos);
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private void skipSpace() {
        while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
    }

    private Symbol symbol(int sym, Object value) {
        return new Symbol(sym, start, pos, value);
    }
}
