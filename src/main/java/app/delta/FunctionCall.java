package app.delta;

import app.xpath.MotionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** A call of one of XPath 1.0's core functions. */
public class FunctionCall extends Expr {
    public static final int LAST = 0;
    /** The functions by code, with their least and greatest argument counts (-1: any number). */
    private static final String[] NAMES = {"last", "position", "count", "local-name", "namespace-uri",
            "name", "string", "concat", "starts-with", "contains", "substring-before", "substring-after",
            "substring", "string-length", "normalize-space", "translate", "boolean", "not", "true", "false",
            "lang", "number", "sum", "floor", "ceiling", "round", "id"};
    /**
     * MIN and MAX run parallel to NAMES, index by index, so adding a function means adding to all
     * three. Example: substring (12) takes 2 to 3 arguments, concat (7) takes 2 or more.
     */
    private static final int[] MIN = {0, 0, 1, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 0, 3, 1, 1, 0, 0, 1, 0, 1, 1, 1, 1, 1};
    private static final int[] MAX = {0, 0, 1, 1, 1, 1, 1, -1, 2, 2, 2, 2, 3, 1, 1, 3, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1};
    /** The codes of the functions that give numbers. */
    private static final Set<Integer> NUMERIC = Set.of(0, 1, 2, 13, 21, 22, 23, 24, 25);

    /** The function code: its index in the table above, or -1 for an unknown name. */
    public int op;
    private final String name;
    private final List<Expr> arguments = new ArrayList<>();

    public FunctionCall(String name, MotionState args) {
        this.name = name;
        // indexOf gives -1 for a name not in the table, and isValid then returns false.
        this.op = Arrays.asList(NAMES).indexOf(name);
        // The argument list is walked through first and rest, which keeps the argument order.
        for (MotionState a = args; a != null; a = a.rest) {
            arguments.add(a.first);
        }
    }

    /**
     * The argument is added after those given to the constructor.
     */
    public void addArgument(Expr e) {
        arguments.add(e);
    }

    /** True when the function is known and takes this many arguments. */
    public boolean isValid() {
        int n = arguments.size();
        // op is public and not final, so it is bounds-checked on both sides before indexing MIN
        // and MAX.
        return op >= 0 && op < NAMES.length && n >= MIN[op] && (MAX[op] < 0 || n <= MAX[op]);
    }

    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return op;
    }

    @Override
    public boolean isNumeric() {
        return NUMERIC.contains(op);
    }

    @Override
    public int getPriority() {
        // last() itself needs the context size. Otherwise the greatest priority of the arguments
        // counts.
        int p = op == LAST ? 1 : 0;
        for (Expr e : arguments) {
            p = Math.max(p, e.getPriority());
        }
        return p;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(name).append('(');
        for (int i = 0; i < arguments.size(); i++) {
            b.append(i == 0 ? "" : ", ").append(arguments.get(i));
        }
        return b.append(')').toString();
    }
}
