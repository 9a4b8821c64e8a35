/*
 * Holds one binary operator applied to two operand expressions. The operator codes put ADD through
 * MOD first, so op <= MOD marks exactly the numeric operators. Only those can be evaluated here.
 */
package app.delta;

/** A binary operator applied to two expressions. */
public class BinaryExpr extends Expr {
    public static final int ADD = 0, SUB = 1, MULT = 2, DIV = 3, MOD = 4, OR = 5, AND = 6,
            EQ = 7, NE = 8, LE = 9, GE = 10, LT = 11, GT = 12;
    /**
     * Indexed by operator code, so its order must match the constants above.
     */
    private static final String[] SYMBOLS =
            {"+", "-", "*", "div", "mod", "or", "and", "=", "!=", "<=", ">=", "<", ">"};

    public final Expr left;
    public final int op;
    public final Expr right;

    public BinaryExpr(Expr left, int op, Expr right) {
        this.left = left;
        this.op = op;
        this.right = right;
    }

    @Override
    public boolean isConstant() {
        return left.isConstant() && right.isConstant();
    }

    @Override
    public boolean isNumeric() {
        return op <= MOD;
    }

    @Override
    public int getPriority() {
        return Math.max(left.getPriority(), right.getPriority());
    }

    @Override
    public double evaluate(Object context) {
        // Logical and comparison operators fall back to Expr.evaluate, which throws
        // UnsupportedOperationException.
        if (op > MOD) {
            return super.evaluate(context);
        }
        double a = left.evaluate(context);
        double b = right.evaluate(context);
        switch (op) {
            case ADD: return a + b;
            case SUB: return a - b;
            case MULT: return a * b;
            case DIV: return a / b;
            // Only MOD reaches here; Java's % keeps the dividend's sign, so -5 mod 3 gives -2.
            default: return a % b;
        }
    }

    @Override
    public String toString() {
        // Operands printing as a and 2 with DIV give "(a div 2)".
        return "(" + left + " " + SYMBOLS[op] + " " + right + ")";
    }
}
