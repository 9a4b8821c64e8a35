/*
 * Runs the semantic action for each reduction of a java_cup LR parse. The parser passes an action
 * number, its symbol stack and the index of the top entry. reduce reads the right-hand-side
 * Symbols from stack.elementAt(top - k), builds an expression, path, context or step object from
 * their values, and returns a new Symbol carrying a symbol id, the source span and that object.
 * Many actions only re-tag the value of a single symbol; the rest build BinaryExpr, FunctionCall,
 * PathExpr, ParseContext, Step or XPathContext trees. Several actions read or overwrite fields of
 * the owning XPathParser2 and use its char stream, so the table only makes sense while that parser
 * is running.
 */
package app.xpath;

import app.delta.BinaryExpr;
import app.delta.Expr;
import app.delta.FilterExpr;
import app.delta.FunctionCall;
import app.delta.PathExpr;
import app.delta.WrappedExpr;
import app.delta.XPathContext;
import com.ximpleware.XPathParseException;
import app.delta.XPathVariables;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

import java.util.Stack;

/**
 * Holds the owning parser so reduction actions can reach its shared state. The table has no state
 * of its own beyond that reference.
 */
class ActionTable {
    /**
     * Owning parser whose fields (variables, parseContext, contextData, cache, symbolTable) and
     * char stream the actions read and overwrite. The same instance serves every reduction, so a
     * value one action stores, such as contextData, stays visible to later actions until it is
     * replaced.
     */
    private final XPathParser2 parser;

    ActionTable(XPathParser2 parser) {
        this.parser = parser;
    }

    /**
     * Runs the semantic action of the given production and returns the reduced symbol.
     */
    public final Symbol reduce(
            int actionNumber,
            lr_parser pb,
            Stack stack,
            int top)
            throws Exception {
        // Within a case, stack.elementAt(top - 0) is the rightmost symbol of the production being
        // reduced and top - n is the symbol n places to its left. The returned Symbol takes its
        // left position from the leftmost symbol used and its right position from the rightmost,
        // so its span covers the whole production.
        switch (actionNumber) {
            case 0:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through: the value of the single symbol is reused as is under symbol id 3,
                // with its span unchanged; no new object is made.
                return new Symbol(3, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 1:
            {
                int left$ = ((Symbol) stack.elementAt(top - 1)).left;
                int right$ = ((Symbol) stack.elementAt(top - 1)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 1)).value;
                // The first of the two symbols carries the finished expression; the second only
                // supplies the right edge of the span.
                Symbol result = new Symbol(0, ((Symbol) stack.elementAt(top - 1)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
                // done_parsing tells the lr_parser to stop its loop, so the Symbol built just
                // above is the final one. It is created before this call and returned after it.
                pb.done_parsing();
                return result;
            }

            case 2:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through to symbol id 4; the same id is what case 3 produces, so either form
                // can appear where id 4 is expected.
                return new Symbol(4, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 3:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Three-symbol binary form: the middle symbol at top - 1 is never read, only
                // skipped over. Operator code 5 is handed to BinaryExpr as it stands, with the
                // outer symbols' values as operands.
                BinaryExpr expr = new BinaryExpr(left, 5, right);
                return new Symbol(4, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 4:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through to symbol id 6, the id case 5 also produces.
                return new Symbol(6, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 5:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Same shape as case 3, with operator code 6 and result id 6.
                BinaryExpr exp = new BinaryExpr(left, 6, right);
                return new Symbol(6, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, exp);
            }

            case 6:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through to symbol id 5, shared with cases 7 and 8.
                return new Symbol(5, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 7:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // exp starts as null, but every branch below assigns it, so the returned Symbol
                // never carries null here.
                Expr exp = null;
                // a constant operand is folded into an existing function call where possible
                if (right.isConstant() && right.isNodeSet()) {
                    // Operands of type 5 or 3 are cast to FunctionCall. The call object itself is
                    // changed in place (its op and argument list) and returned as the result
                    // rather than a new node.
                    if (left.getType() == 5) {
                        FunctionCall f = (FunctionCall) left;
                        // Example: left.getType() is 5 and right is a constant node-set, so f.op
                        // becomes 42, right is added as another argument, and f is the reduced
                        // value.
                        f.op = 42;
                        f.addArgument(right);
                        exp = f;
                    } else if (left.getType() != 3) {
                        // Any left type other than 3 or 5 keeps the plain binary form with
                        // operator code 7.
                        exp = new BinaryExpr(left, 7, right);
                    } else {
                        FunctionCall f = (FunctionCall) left;
                        f.op = 43;
                        f.addArgument(right);
                        exp = f;
                    }
                } else if (left.isConstant() && left.isNodeSet()) {
                    if (right.getType() == 5) {
                        FunctionCall f = (FunctionCall) right;
                        f.op = 42;
                        f.addArgument(left);
                        exp = f;
                    } else if (right.getType() != 3) {
                        exp = new BinaryExpr(left, 7, right);
                    } else {
                        FunctionCall f = (FunctionCall) right;
                        f.op = 43;
                        f.addArgument(left);
                        exp = f;
                    }
                } else {
                    // Neither side is a constant node-set, so no folding is attempted.
                    exp = new BinaryExpr(left, 7, right);
                }
                return new Symbol(5, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, exp);
            }

            case 8:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // exp is assigned on every path below before the return.
                Expr exp = null;
                // Same folding as the previous case but with ops 44 and 45; every non-folded
                // fallback builds operator 8.
                if (right.isConstant() && right.isNodeSet()) {
                    if (left.getType() == 5) {
                        FunctionCall f = (FunctionCall) left;
                        f.op = 44;
                        f.addArgument(right);
                        exp = f;
                    } else if (left.getType() != 3) {
                        exp = new BinaryExpr(left, 8, right);
                    } else {
                        FunctionCall f = (FunctionCall) left;
                        f.op = 45;
                        f.addArgument(right);
                        exp = f;
                    }
                } else if (left.isConstant() && left.isNodeSet()) {
                    if (right.getType() == 5) {
                        FunctionCall f = (FunctionCall) right;
                        f.op = 44;
                        f.addArgument(left);
                        exp = f;
                    } else if (right.getType() == 3) {
                        FunctionCall f = (FunctionCall) right;
                        f.op = 45;
                        f.addArgument(left);
                        exp = f;
                    } else {
                        exp = new BinaryExpr(left, 8, right);
                    }
                } else {
                    // Neither operand is a constant node-set, so operator 8 is used directly.
                    exp = new BinaryExpr(left, 8, right);
                }
                return new Symbol(5, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, exp);
            }

            case 9:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through to symbol id 7, the id shared by cases 10 to 13.
                return new Symbol(7, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 10:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Cases 10 to 13 differ only in the operator code handed to BinaryExpr (11, 12, 9
                // and 10); all reduce to symbol id 7 spanning both operands.
                BinaryExpr expr = new BinaryExpr(left, 11, right);
                return new Symbol(7, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 11:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                BinaryExpr expr = new BinaryExpr(left, 12, right);
                return new Symbol(7, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 12:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                BinaryExpr expr = new BinaryExpr(left, 9, right);
                return new Symbol(7, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 13:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                BinaryExpr expr = new BinaryExpr(left, 10, right);
                return new Symbol(7, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 14:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through to symbol id 8, shared with cases 15 and 16.
                return new Symbol(8, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 15:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Cases 15 and 16 build BinaryExpr with operator codes 0 and 1 and reduce to
                // symbol id 8.
                BinaryExpr expr = new BinaryExpr(left, 0, right);
                return new Symbol(8, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 16:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                BinaryExpr expr = new BinaryExpr(left, 1, right);
                return new Symbol(8, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 17:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through to symbol id 9, shared with cases 18 to 20.
                return new Symbol(9, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 18:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Cases 18 to 20 build BinaryExpr with operator codes 2, 3 and 4 and reduce to
                // symbol id 9.
                BinaryExpr expr = new BinaryExpr(left, 2, right);
                return new Symbol(9, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 19:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                BinaryExpr expr = new BinaryExpr(left, 3, right);
                return new Symbol(9, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 20:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Expr right = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                BinaryExpr expr = new BinaryExpr(left, 4, right);
                return new Symbol(9, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 21:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                // The value is the head of a WrappedExpr chain of the kind cases 23 and 24 build,
                // linked through next.
                WrappedExpr s = (WrappedExpr) ((Symbol) stack.elementAt(top - 0)).value;
                // a single wrapped expression is unwrapped
                Expr expr = s.next == null ? s.expr : s;
                // When two or more expressions are chained, the head is kept so that every element
                // stays reachable through next.
                return new Symbol(10, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 22:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Wraps the operand in a UnaryExpr with code 1.
                UnaryExpr expr = new UnaryExpr(1, s);
                // The span starts at top - 1, the symbol in front of the operand, whose value is
                // not read.
                return new Symbol(10, ((Symbol) stack.elementAt(top - 1)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 23:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Starts a chain with a single element; next is not set here.
                WrappedExpr expr = new WrappedExpr(s);
                return new Symbol(14, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 24:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                WrappedExpr right = (WrappedExpr) ((Symbol) stack.elementAt(top - 0)).value;
                WrappedExpr expr = new WrappedExpr(left);
                // Puts left in front of the chain already reduced on the right. For three items A,
                // B and C, C is wrapped first (case 23), then B is put in front, then A, so
                // walking next gives A, B, C.
                expr.next = right;
                return new Symbol(14, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 25:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                XPathVariables s = (XPathVariables) ((Symbol) stack.elementAt(top - 0)).value;
                // The value is an XPathVariables rather than a plain Expr, but it reaches the same
                // symbol id 11 as cases 26 to 28.
                return new Symbol(11, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 26:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through of an expression to symbol id 11.
                return new Symbol(11, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 27:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext right = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // Replaces parser.variables with a fresh XPathVariables holding only the
                // right-hand context. Any set left there by an earlier reduction is dropped, and
                // the PathExpr below holds this same object.
                parser.variables = new XPathVariables();
                parser.variables.add(right);
                PathExpr expr = new PathExpr(left, parser.variables);
                return new Symbol(11, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 28:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext right = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // Builds a new head context with axis code 6 whose test holds the single code 1,
                // then hangs right below it. Both new objects are also stored in
                // parser.parseContext and parser.contextData, replacing earlier values.
                parser.parseContext = new ParseContext();
                parser.parseContext.setAxis(6);
                parser.contextData = new XPathContext();
                parser.contextData.add(1);
                parser.parseContext.add(parser.contextData);
                parser.parseContext.add(right);
                // link gives right a reference back to its new parent. Cases 47, 61 and 62 use the
                // same add-then-link pairing.
                right.link(parser.parseContext);
                // As in case 27, parser.variables is replaced, but here it holds the new head
                // context rather than right itself.
                parser.variables = new XPathVariables();
                parser.variables.add(parser.parseContext);
                PathExpr expr = new PathExpr(left, parser.variables);
                return new Symbol(11, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 29:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through to symbol id 12, the id case 30 also produces.
                return new Symbol(12, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 30:
            {
                int left$J = ((Symbol) stack.elementAt(top - 1)).left;
                int right$J = ((Symbol) stack.elementAt(top - 1)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 1)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Step right = (Step) ((Symbol) stack.elementAt(top - 0)).value;
                // Pairs the expression at top - 1 with the Step at top - 0 in a FilterExpr.
                FilterExpr expr = new FilterExpr(left, right);
                return new Symbol(12, ((Symbol) stack.elementAt(top - 1)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 31:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through to symbol id 16, shared with cases 32 to 35.
                return new Symbol(16, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 32:
            {
                int left$ = ((Symbol) stack.elementAt(top - 1)).left;
                int right$ = ((Symbol) stack.elementAt(top - 1)).right;
                // Only the middle symbol carries a value; the outer two only set the edges of the
                // span.
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 1)).value;
                return new Symbol(16, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 33:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                String s = (String) ((Symbol) stack.elementAt(top - 0)).value;
                // Wraps the token's String value in a LiteralString.
                Expr expr = new LiteralString(s);
                return new Symbol(16, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 34:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Double s = (Double) ((Symbol) stack.elementAt(top - 0)).value;
                // Wraps the token's Double value in a NumberLiteral.
                Expr expr = new NumberLiteral(s);
                return new Symbol(16, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 35:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                FunctionCall s = (FunctionCall) ((Symbol) stack.elementAt(top - 0)).value;
                // An already built FunctionCall is re-tagged as symbol id 16, without being
                // checked again.
                return new Symbol(16, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 36:
            {
                int left$J = ((Symbol) stack.elementAt(top - 3)).left;
                int right$J = ((Symbol) stack.elementAt(top - 3)).right;
                // Four symbols: the function name sits at top - 3 and the argument list at top -
                // 1; those at top - 2 and top - 0 only provide positions.
                FunctionName left = (FunctionName) ((Symbol) stack.elementAt(top - 3)).value;
                int left$A = ((Symbol) stack.elementAt(top - 1)).left;
                int right$A = ((Symbol) stack.elementAt(top - 1)).right;
                // The argument list can be null when it came from the value-less reduction in case
                // 37, which also yields symbol id 15.
                MotionState right = (MotionState) ((Symbol) stack.elementAt(top - 1)).value;
                FunctionCall func = new FunctionCall(left.name, right);
                // Validity is checked right after construction, so a call whose arguments don't
                // fit the named function fails the parse here with an XPathParseException.
                if (!func.isValid()) {
                    throw new XPathParseException(" argument input for function " + func.getName() + " incorrect");
                }
                return new Symbol(1, ((Symbol) stack.elementAt(top - 3)).left, ((Symbol) stack.elementAt(top - 0)).right, func);
            }

            case 37:
            {
                // No value is read from the stack. Both span ends are set to the right position of
                // the top symbol, giving a zero-width span, and the value is null.
                return new Symbol(15, ((Symbol) stack.elementAt(top + 0)).right, ((Symbol) stack.elementAt(top + 0)).right, null);
            }

            case 38:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // One-element argument list: first holds the expression and rest is not set.
                MotionState motionState = new MotionState();
                motionState.first = s;
                return new Symbol(15, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, motionState);
            }

            case 39:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                Expr left = (Expr) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                MotionState right = (MotionState) ((Symbol) stack.elementAt(top - 0)).value;
                MotionState motionState = new MotionState();
                // first takes the element at top - 2 and rest the list already reduced at top - 0.
                // Walking rest from the head therefore gives the arguments in source order.
                motionState.first = left;
                motionState.rest = right;
                return new Symbol(15, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, motionState);
            }

            case 40:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through to symbol id 17.
                return new Symbol(17, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 41:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext s = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // Wraps a single context in a fresh XPathVariables and runs normalize before
                // returning it.
                XPathVariables variables = new XPathVariables();
                variables.add(s);
                variables.normalize();
                return new Symbol(18, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, variables);
            }

            case 42:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext s = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                XPathVariables variables = new XPathVariables();
                // Differs from case 41 only in that the document order is set to 0 before the
                // context is added and normalize runs.
                variables.setDocumentOrder(0);
                variables.add(s);
                variables.normalize();
                return new Symbol(18, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, variables);
            }

            case 43:
            {
                // Yields symbol id 25 with a null value without reading any value from the stack;
                // the span is copied from both ends of the top symbol.
                return new Symbol(25, ((Symbol) stack.elementAt(top + 0)).left, ((Symbol) stack.elementAt(top + 0)).right, null);
            }

            case 44:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext s = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // The symbol at top - 1 only widens the span to the left; the value is the context
                // at top - 0.
                return new Symbol(25, ((Symbol) stack.elementAt(top - 1)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 45:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext s = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through of a context to symbol id 25.
                return new Symbol(25, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 46:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext s = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through of a context to symbol id 24, the id case 47 also produces.
                return new Symbol(24, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 47:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                ParseContext left = (ParseContext) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext right = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // Adds right to left, links right back to left, and returns left. For steps A, B
                // and C, A first receives B and then C, and both are linked back to A.
                left.add(right);
                right.link(left);
                return new Symbol(24, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, left);
            }

            case 48:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext s = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through of a context to symbol id 24.
                return new Symbol(24, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 49:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                // Three values: a NodeTest giving the axis code, an XPathContext holding the test,
                // and a Step chain taken from the rightmost symbol.
                NodeTest left = (NodeTest) ((Symbol) stack.elementAt(top - 2)).value;
                int left$D = ((Symbol) stack.elementAt(top - 1)).left;
                int right$D = ((Symbol) stack.elementAt(top - 1)).right;
                XPathContext delta = (XPathContext) ((Symbol) stack.elementAt(top - 1)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                Step right = (Step) ((Symbol) stack.elementAt(top - 0)).value;
                ParseContext expr = new ParseContext();
                // The axis code is copied straight from the NodeTest, for example 1 from case 57
                // or 18 from case 58.
                expr.setAxis(left.type);
                // Axis codes 18 and 19 only accept a test of size 1 or less. A larger test fails
                // with the char stream's current position, which lets the error point into the
                // input.
                if (left.type == 18 || left.type == 19) {
                    if (delta.size > 1) {
                        var stream = (XPathCharStream) parser.getCharStream();
                        throw new XPathParseException(left.getName() + " axis can't operate on comment(), pi(), or text()", stream.getPosition());
                    }
                }
                // The test is added first and the Step second.
                expr.add(delta);
                expr.add(right);
                return new Symbol(22, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 50:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext s = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through of a context to symbol id 22.
                return new Symbol(22, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 51:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                QName s = (QName) ((Symbol) stack.elementAt(top - 0)).value;
                XPathContext context = new XPathContext();
                // A name test begins with code 0 followed by the local name.
                context.add(0);
                context.add(s.name);
                // A name with a uri also needs its prefix bound in parser.cache. A null cache or a
                // missing entry fails the parse; otherwise namespaceUri is taken from the cache,
                // not from s.uri.
                if (s.uri != null) {
                    context.add(s.prefix, s.uri);
                    if (parser.cache == null || parser.cache.get(s.prefix) == null) {
                        throw new XPathParseException("No URL found for prefix:" + s.prefix);
                    }
                    context.namespaceUri = (String) parser.cache.get(s.prefix);
                }
                return new Symbol(21, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, context);
            }

            case 52:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                NodeTypeTest typeTest = (NodeTypeTest) ((Symbol) stack.elementAt(top - 0)).value;
                XPathContext context = new XPathContext();
                // Example: type 3 with name x gives the entries 4 then x; type 3 with no name
                // gives just 3; any other type t gives just t.
                if (typeTest.type != 3) {
                    context.add(typeTest.type);
                } else {
                    if (typeTest.name == null) {
                        context.add(typeTest.type);
                    } else {
                        context.add(4);
                        context.add(typeTest.name);
                    }
                }
                return new Symbol(21, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, context);
            }

            case 53:
            {
                // Value-less reduction to symbol id 29 with a zero-width span at the right of the
                // top symbol.
                return new Symbol(29, ((Symbol) stack.elementAt(top + 0)).right, ((Symbol) stack.elementAt(top + 0)).right, null);
            }

            case 54:
            {
                int left$J = ((Symbol) stack.elementAt(top - 1)).left;
                int right$J = ((Symbol) stack.elementAt(top - 1)).right;
                Step left = (Step) ((Symbol) stack.elementAt(top - 1)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                // The Step at top - 1 gets the value at top - 0 as next and is returned, so chains
                // are linked right to left. A null value, as case 53 yields, ends a chain.
                left.next = (Step) ((Symbol) stack.elementAt(top - 0)).value;
                return new Symbol(29, ((Symbol) stack.elementAt(top - 1)).left, ((Symbol) stack.elementAt(top - 0)).right, left);
            }

            case 55:
            {
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                NodeTest s = (NodeTest) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through of a NodeTest to symbol id 19.
                return new Symbol(19, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 56:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                NodeTest s = (NodeTest) ((Symbol) stack.elementAt(top - 0)).value;
                // Same pass-through to symbol id 19 for the second NodeTest form.
                return new Symbol(19, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, s);
            }

            case 57:
            {
                // Builds a fresh NodeTest with axis code 1. Its zero-width span at the right of
                // the top symbol shows that no input is consumed.
                NodeTest expr = new NodeTest();
                expr.type = 1;
                return new Symbol(20, ((Symbol) stack.elementAt(top + 0)).right, ((Symbol) stack.elementAt(top + 0)).right, expr);
            }

            case 58:
            {
                // Builds a fresh NodeTest with axis code 18, spanning the top symbol; 18 is one of
                // the two codes case 49 checks.
                NodeTest expr = new NodeTest();
                expr.type = 18;
                return new Symbol(20, ((Symbol) stack.elementAt(top + 0)).left, ((Symbol) stack.elementAt(top + 0)).right, expr);
            }

            case 59:
            {
                // Builds a standalone context with axis code 13 and a one-entry test of code 1.
                // The test object is also stored in parser.contextData, replacing the previous
                // one.
                var delta = new ParseContext();
                parser.contextData = new XPathContext();
                parser.contextData.add(1);
                delta.setAxis(13);
                delta.add(parser.contextData);
                return new Symbol(23, ((Symbol) stack.elementAt(top + 0)).left, ((Symbol) stack.elementAt(top + 0)).right, delta);
            }

            case 60:
            {
                var delta = new ParseContext();
                parser.contextData = new XPathContext();
                parser.contextData.add(1);
                // Same as case 59 except for axis code 10.
                delta.setAxis(10);
                delta.add(parser.contextData);
                return new Symbol(23, ((Symbol) stack.elementAt(top + 0)).left, ((Symbol) stack.elementAt(top + 0)).right, delta);
            }

            case 61:
            {
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext right = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // Puts a new axis-6 context with a code-1 test in front of right, the same shape
                // case 28 builds. Here the head stays local, and only the test is stored in
                // parser.contextData.
                ParseContext expr = new ParseContext();
                expr.setAxis(6);
                parser.contextData = new XPathContext();
                parser.contextData.add(1);
                expr.add(parser.contextData);
                expr.add(right);
                right.link(expr);
                // The span starts at top - 1, the symbol before the context, whose value is not
                // read.
                return new Symbol(26, ((Symbol) stack.elementAt(top - 1)).left, ((Symbol) stack.elementAt(top - 0)).right, expr);
            }

            case 62:
            {
                int left$J = ((Symbol) stack.elementAt(top - 2)).left;
                int right$J = ((Symbol) stack.elementAt(top - 2)).right;
                ParseContext left = (ParseContext) ((Symbol) stack.elementAt(top - 2)).value;
                int left$A = ((Symbol) stack.elementAt(top - 0)).left;
                int right$A = ((Symbol) stack.elementAt(top - 0)).right;
                ParseContext right = (ParseContext) ((Symbol) stack.elementAt(top - 0)).value;
                // Inserts a new axis-6 context between left and right. left gets it as a child and
                // it gets right, with link calls back up at each level.
                ParseContext parseContext = new ParseContext();
                parseContext.setAxis(6);
                parser.contextData = new XPathContext();
                parser.contextData.add(1);
                parseContext.add(parser.contextData);
                left.add(parseContext);
                parseContext.link(left);
                parseContext.add(right);
                right.link(parseContext);
                // left is returned, so later reductions keep extending the same head context.
                return new Symbol(27, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, left);
            }

            case 63:
            {
                int left$ = ((Symbol) stack.elementAt(top - 1)).left;
                int right$ = ((Symbol) stack.elementAt(top - 1)).right;
                // The predicate expression is the middle of three symbols; the outer two only set
                // the span.
                Expr s = (Expr) ((Symbol) stack.elementAt(top - 1)).value;
                Step step = new Step();
                // Only a constant numeric predicate is evaluated now, with null as its context.
                // Example: a constant 2 sets position 2 and mode 0; a constant 0 or -1 fails
                // because the position is below 1.
                if (s.isConstant() && s.isNumeric()) {
                    step.position = s.evaluate(null);
                    var stream = (XPathCharStream) parser.getCharStream();
                    if (step.position < 1) {
                        throw new XPathParseException("invalid index number for predicate", stream.getPosition());
                    }
                    step.mode = 0;
                }
                // expr and priority are set for every predicate, whether or not a position was
                // fixed above.
                step.expr = s;
                step.priority = s.getPriority();
                return new Symbol(28, ((Symbol) stack.elementAt(top - 2)).left, ((Symbol) stack.elementAt(top - 0)).right, step);
            }

            case 64:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                QName s = (QName) ((Symbol) stack.elementAt(top - 0)).value;
                // The variable must already be in parser.symbolTable when this reduction runs;
                // otherwise the parse fails naming the variable.
                if (parser.symbolTable.get(s.name) == null) {
                    throw new XPathParseException("variableExpression not declared ==> $" + s.name);
                }
                // The reference holds both the name and the expression bound to it in the symbol
                // table.
                Expr variRef = new VariableReference(s.name, (Expr) parser.symbolTable.get(s.name));
                // The span starts at top - 1, the symbol before the name.
                return new Symbol(13, ((Symbol) stack.elementAt(top - 1)).left, ((Symbol) stack.elementAt(top - 0)).right, variRef);
            }

            case 65:
            {
                int left$ = ((Symbol) stack.elementAt(top - 0)).left;
                int right$ = ((Symbol) stack.elementAt(top - 0)).right;
                FunctionName function = (FunctionName) ((Symbol) stack.elementAt(top - 0)).value;
                // Pass-through of a FunctionName to symbol id 2.
                return new Symbol(2, ((Symbol) stack.elementAt(top - 0)).left, ((Symbol) stack.elementAt(top - 0)).right, function);
            }

            default:
                // Any action number outside 0 to 65 reaches here and ends the parse with a plain
                // Exception.
                throw new Exception(
                        "Invalid action number found in internal parse table");

        }
    }

}
