/*
 * Parses a Word EQ field code by recursive descent over one string and one cursor, then lays out
 * the result. convert strips the eq prefix and calls parseRow. parseRow gathers plain text into
 * TextRun nodes and hands each backslash-letter pair to parseSwitch. parseSwitch reads the
 * switch's options and its parenthesised arguments, each through a nested parseRow, and appends
 * one model node or the arguments' inlined children to the caller's row. The finished row goes
 * node by node through NodeConverter into a BubbleItem wrapped in an ImageSource.
 */
package app.office.math.convert;

import android.content.Context;

import app.document.math.box.node.BubbleItem;
import app.document.math.model.BigOperatorNode;
import app.document.math.model.BracketNode;
import app.document.math.model.FractionNode;
import app.document.math.model.LowerLimit;
import app.document.math.model.MathBlock;
import app.document.math.model.MatrixNode;
import app.document.math.model.MatrixRow;
import app.document.math.model.NamespaceConstants;
import app.document.math.model.RadicalNode;
import app.document.math.model.SubScripts;
import app.document.math.model.TextRun;
import app.document.math.model.UpperLimit;
import app.document.util.AndroidHost;
import app.math.convert.NodeConverter;
import app.office.graphics.image.source.ImageSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the code of a Word EQ field ("eq \f(1,2)", "eq \r(3,x)", "eq x\s\do8(2)") into an equation
 * model and its layout boxes. The switches read are \f (fraction), \r (root), \s with the up or do option
 * (superscript, subscript; two arguments give both), \b with \lc \rc \bc (brackets), \i with \su
 * \pr (integral, sum, product over lower and upper limits), \l (list) and \a with \co and \al \ac
 * \ar (array); \o and \x give their arguments in a row and \d is left out. In arguments, \, \(
 * \) \; and \\ stand for the character itself.
 */
public class MathConverter {
    /**
     * The code being parsed and pos, the index of its next unread character; convert resets both,
     * and every parse method reads and advances them.
     */
    private String code;
    private int pos;

    /** The formula's boxes, or null when the code holds nothing to draw. */
    public ImageSource convert(Context context, String fieldCode) {
        String body = fieldCode.trim();
        // regionMatches ignores case here, so "EQ" is stripped too; a body shorter than two
        // characters keeps its text.
        if (body.regionMatches(true, 0, "eq", 0, 2)) body = body.substring(2);
        code = body;
        pos = 0;
        List<NamespaceConstants> row = parseRow(false);
        if (pos < code.length()) throw new IllegalArgumentException("Unexpected '" + code.charAt(pos) + "' at " + pos);
        // A code with nothing to draw, such as "eq" alone or "eq \d(x)", yields an empty row and
        // so no image.
        if (row.isEmpty()) return null;
        AndroidHost host = new AndroidHost(context);
        BubbleItem line = new BubbleItem(host.getProcessor());
        for (NamespaceConstants node : row) line.add(NodeConverter.convertNode(node, host));
        return new ImageSource(host.getProcessor(), line);
    }

    /** Text and switches up to the end, or in an argument up to its , ; or ). */
    private List<NamespaceConstants> parseRow(boolean inArgument) {
        List<NamespaceConstants> row = new ArrayList<NamespaceConstants>();
        StringBuilder text = new StringBuilder();
        while (pos < code.length()) {
            char c = code.charAt(pos);
            // At an argument's , ; or ) the row ends without consuming that character, so
            // parseSwitch can tell a separator from the closing parenthesis; at top level these
            // characters are ordinary text.
            if (inArgument && (c == ',' || c == ';' || c == ')')) break;
            if (c == '\\' && pos + 1 < code.length() && Character.isLetter(code.charAt(pos + 1))) {
                // Text gathered so far is flushed first, so it keeps its place before the switch's
                // node.
                flush(text, row);
                parseSwitch(row);
            } else {
                // A backslash before a non-letter escapes it: "\," appends a literal comma that
                // does not split the argument; a lone trailing backslash stays as text.
                if (c == '\\' && pos + 1 < code.length()) c = code.charAt(++pos);
                text.append(c);
                pos++;
            }
        }
        flush(text, row);
        return row;
    }

    private static void flush(StringBuilder text, List<NamespaceConstants> row) {
        // Trimming drops the spaces around switches, and a whitespace-only run adds no node.
        String s = text.toString().trim();
        if (!s.isEmpty()) row.add(new TextRun(s, "p"));
        text.setLength(0);
    }

    private String letters() {
        int start = pos;
        while (pos < code.length() && Character.isLetter(code.charAt(pos))) pos++;
        return code.substring(start, pos).toLowerCase();
    }

    private void skipSpaces() {
        while (pos < code.length() && code.charAt(pos) == ' ') pos++;
    }

    /** A switch (\ then one letter), its options and its arguments in parentheses. */
    private void parseSwitch(List<NamespaceConstants> row) {
        pos++;
        // The switch name is exactly one letter; in "\sup" the letters "up" are not an option,
        // since options need their own backslash, and parseRow later reads them as text.
        char name = Character.toLowerCase(code.charAt(pos++));
        Map<String, String> options = new HashMap<String, String>();
        skipSpaces();
        while (pos + 1 < code.length() && code.charAt(pos) == '\\' && Character.isLetter(code.charAt(pos + 1))) {
            pos++;
            String option = letters();
            String value;
            if (option.endsWith("c") && !option.equals("ac") && pos < code.length()) {
                // \lc \rc \bc \fc \vc take the next character, written plain or escaped
                if (code.charAt(pos) == '\\' && pos + 1 < code.length()) pos++;
                value = String.valueOf(code.charAt(pos++));
            } else {
                int start = pos;
                while (pos < code.length() && Character.isDigit(code.charAt(pos))) pos++;
                value = code.substring(start, pos);
            }
            options.put(option, value);
            skipSpaces();
        }
        List<MathBlock> args = new ArrayList<MathBlock>();
        if (pos < code.length() && code.charAt(pos) == '(') {
            pos++;
            while (true) {
                List<NamespaceConstants> arg = parseRow(true);
                args.add(new MathBlock(arg.toArray(new NamespaceConstants[0])));
                // For example "\f(1,2" reaches the end inside its list and fails here.
                if (pos >= code.length()) throw new IllegalArgumentException("Missing ')' after \\" + name);
                // Consumes the , ; or ) that stopped parseRow; only ) ends the list, so both , and
                // ; separate arguments.
                if (code.charAt(pos++) == ')') break;
            }
        }
        switch (name) {
        case 'f':
            row.add(new FractionNode(arg(args, 0), arg(args, 1)));
            break;
        case 'r':
            // Two arguments mean degree, then radicand: "\r(3,x)" is the cube root of x, with the
            // degree reduced to its plain text.
            if (args.size() > 1) row.add(new RadicalNode(args.get(1), text(args.get(0))));
            else row.add(new RadicalNode(arg(args, 0), null));
            break;
        case 's':
            NamespaceConstants[] first = arg(args, 0).getChildren().toArray(new NamespaceConstants[0]);
            // With two arguments the first is the superscript and the second the subscript; the
            // base is always an empty block, so the x in "x\s\do8(2)" stays a separate TextRun and
            // the 8 is ignored.
            if (args.size() > 1)
                row.add(new SubScripts(new MathBlock(), new LowerLimit(arg(args, 1).getChildren().toArray(new NamespaceConstants[0])), new UpperLimit(first)));
            else if (options.containsKey("do"))
                row.add(new SubScripts(new MathBlock(), new LowerLimit(first), null));
            else
                row.add(new SubScripts(new MathBlock(), null, new UpperLimit(first)));
            break;
        case 'b':
            String open = options.containsKey("bc") ? options.get("bc") : options.containsKey("lc") ? options.get("lc") : "(";
            // \bc sets both sides, the closing one mirrored; otherwise \lc and \rc each default to
            // a parenthesis, so "\b\lc[(x)" closes with ).
            String close = options.containsKey("bc") ? mirror(open) : options.containsKey("rc") ? options.get("rc") : ")";
            row.add(new BracketNode(open, close, arg(args, 0).getChildren().toArray(new NamespaceConstants[0])));
            break;
        case 'i':
            // \su wins over \pr, and with neither the operator is an integral; the arguments are
            // lower limit, upper limit, then operand.
            String op = options.containsKey("su") ? "sum" : options.containsKey("pr") ? "prod" : "int";
            row.add(new BigOperatorNode(op, new LowerLimit(arg(args, 0).getChildren().toArray(new NamespaceConstants[0])),
                    new UpperLimit(arg(args, 1).getChildren().toArray(new NamespaceConstants[0])), arg(args, 2)));
            break;
        case 'l':
            for (int i = 0; i < args.size(); i++) {
                // A comma TextRun goes between arguments, so "\l(a,b,c)" gives a , b , c inline.
                if (i > 0) row.add(new TextRun(",", "p"));
                row.addAll(args.get(i).getChildren());
            }
            break;
        case 'a':
            // An empty or absent \co means one column, and \co0 is raised to 1, so the row loop
            // below always advances.
            int columns = options.containsKey("co") && !options.get("co").isEmpty() ? Math.max(1, Integer.parseInt(options.get("co"))) : 1;
            // \al gives 0 and wins over \ar (2); anything else, \ac included, gives 1.
            int align = options.containsKey("al") ? 0 : options.containsKey("ar") ? 2 : 1;
            MatrixNode matrix = new MatrixNode(align);
            // Arguments fill rows left to right, and a short last row is padded with empty cells:
            // "\a\co2(1,2,3)" gives rows [1,2] and [3, empty].
            for (int i = 0; i < args.size(); i += columns) {
                MatrixRow cells = new MatrixRow();
                for (int j = i; j < i + columns; j++) cells.cells.add(arg(args, j));
                matrix.rows.add(cells);
            }
            row.add(matrix);
            break;
        case 'd':
            break;
        default:
            // Any other letter, \o and \x among them, inlines its arguments' contents in order and
            // ignores its options.
            for (MathBlock a : args) row.addAll(a.getChildren());
            break;
        }
    }

    private static MathBlock arg(List<MathBlock> args, int index) {
        // A missing argument becomes an empty block, so "\f(1)" still builds a fraction with an
        // empty denominator.
        return index < args.size() ? args.get(index) : new MathBlock();
    }

    private static String text(MathBlock block) {
        StringBuilder b = new StringBuilder();
        // Only TextRun text counts; any other node in the block is dropped.
        for (NamespaceConstants n : block.getChildren()) if (n instanceof TextRun) b.append(((TextRun) n).getText());
        return b.toString();
    }

    private static String mirror(String open) {
        // The position of open in "([{<" picks its partner in ")]}>"; any other character, such as
        // |, closes with itself.
        int i = "([{<".indexOf(open);
        return i < 0 ? open : String.valueOf(")]}>".charAt(i));
    }
}
