package biff.style;

import app.office.excel.io.RecordInput;

import java.util.LinkedList;
import java.util.Stack;

/**
 * A parsed formula (its token list, rgce) and its text. The tokens are read in stream order, then
 * rendered one by one onto a stack of formula text; what stays on top is the formula.
 */
public class FormulaTokens {
    private final CellRef base;
    private final LinkedList<Ptg> tokens = new LinkedList<Ptg>();
    private String text;
    private String genericText;

    /** Formulas whose relative tokens are resolved against base (the formula's cell). */
    public FormulaTokens(CellRef base) {
        this.base = base;
    }

    /**
     * Reads size bytes of tokens; an unknown token ends the list there and the rest is skipped.
     * The values of array constants follow the tokens (rgcb), one array for each array token in
     * order; each goes into the list right after its token, which renders it.
     */
    public void read(RecordInput in, int size) {
        // The end is fixed before reading, so the token loop cannot run past this formula's bytes.
        int end = in.getPosition() + size;
        while (in.getPosition() < end && !in.isEof()) {
            Ptg ptg = Ptg.parse(in, base);
            if (ptg == null) {
                break;
            }
            tokens.add(ptg);
        }
        if (in.getPosition() < end) {
            // Skips leftover token bytes, but never past the end of the stream.
            in.skip(Math.min(end, in.getLength()) - in.getPosition());
        }
        for (int i = 0; i < tokens.size(); i++) {
            // Array values follow all the tokens, so they are read only after the token loop is
            // done.
            if (tokens.get(i) instanceof Ptg.MissingPtg && !in.isEof()) {
                Ptg.ArrayPtg array = new Ptg.ArrayPtg();
                array.readFields(in);
                // ++i moves past the inserted array, so the loop does not visit it again.
                tokens.add(++i, array);
            }
        }
    }

    public int size() {
        return tokens.size();
    }

    /**
     * The formula text, without the leading "=". In generic mode a reference to a sheet that has
     * no name is written as #REF!. Rendering happens once per mode (some tokens move their
     * reference as they render).
     */
    public String toFormula(boolean generic) {
        if (generic ? genericText == null : text == null) {
            // Rendering works on a copy because a token may take the tokens that follow it from
            // rest.
            LinkedList<Ptg> rest = new LinkedList<Ptg>(tokens);
            Stack<String> stack = new Stack<String>();
            while (!rest.isEmpty()) {
                rest.pollFirst().render(stack, rest, generic);
            }
            // An empty token list gives an empty formula.
            String s = stack.isEmpty() ? "" : stack.peek();
            if (generic) {
                genericText = s;
            } else {
                text = s;
            }
        }
        return generic ? genericText : text;
    }

    public String toFormula() {
        return toFormula(false);
    }

    /** The text of a shared formula, its relative tokens resolved against the first cell. */
    public String toSharedFormula(boolean generic) {
        return toFormula(generic);
    }
}
