/*
 * Runs XPathParser2.main with an expression fed on standard input. It compares the printed
 * expression tree, or the caught XPathParseException message, against the expected text. The cases
 * cover paths with predicates, operator precedence, function arity, syntax errors, names that look
 * like operators, the // shorthand, predicate index checks and undeclared variables.
 */
package app.xpath;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** XPathParser2.main: an XPath expression on standard input, its expression tree (or the error) out. */
public class XPathParser2Test {

    /**
     * Standard input and output are swapped for the call and restored in finally, even if main
     * throws. trim drops the trailing newline of the printed line.
     */
    private static String run(String expression) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(expression.getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
            XPathParser2.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8).trim();
    }

    @Test
    public void pathWithPredicate() {
        assertEquals("/child::a/child::b[(attribute::c = '1')]", run("/a/b[@c='1']\n"));
    }

    @Test
    public void multiplicationBindsTighterThanAddition() {
        // Multiplication groups first, and addition and subtraction group left to right.
        assertEquals("((1 + (2 * 3)) - 4)", run("1+2*3-4"));
    }

    @Test
    public void functionCallAndItsArgumentCount() {
        assertEquals("concat(name(), count(child::a))", run("concat(name(), count(a))"));
        assertEquals("caught: com.ximpleware.XPathParseException:  argument input for function count incorrect",
                run("count()"));
    }

    @Test
    public void syntaxError() {
        assertEquals("caught: com.ximpleware.XPathParseException: XPath Syntax error: #" + XPathSym.LB, run("/a/["));
        assertEquals("caught: com.ximpleware.XPathParseException: illegal character '!'", run("a!b"));
    }

    @Test
    public void starAndOperatorNamesAfterAnOperand() {
        // div after an operand is the operator, mod after an operator is a name, and the second *
        // after an operator is the name test *.
        assertEquals("((child::a div child::mod) * child::*)", run("a div mod * *"));
    }

    @Test
    public void doubleSlashBecomesDescendantUnlessTheStepHasAPredicate() {
        // The first // before a step without a predicate folds into a descendant axis. Before b[2]
        // it stays descendant-or-self::node() followed by child::b, so the index counts among each
        // parent's children.
        assertEquals("/descendant::a/descendant-or-self::node()/child::b[2]", run("//a//b[2]"));
    }

    @Test
    public void predicateChecks() {
        // An index of 1-1 = 0 is rejected, while a non-integer 2.5 is accepted.
        assertEquals("caught: com.ximpleware.XPathParseException: invalid index number for predicate", run("a[1-1]"));
        assertEquals("child::a[2.5]", run("a[2.5]"));
        assertEquals("caught: com.ximpleware.XPathParseException: attribute axis can't operate on comment(), pi(), or text()",
                run("@text()"));
    }

    @Test
    public void undeclaredVariable() {
        assertEquals("caught: com.ximpleware.XPathParseException: variableExpression not declared ==> $v", run("$v"));
    }
}
