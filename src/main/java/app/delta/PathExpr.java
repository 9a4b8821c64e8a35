package app.delta;

/** A filter expression followed by a relative location path: expr/path. */
public class PathExpr extends Expr {
    public final Expr filter;
    public final XPathVariables path;

    public PathExpr(Expr filter, XPathVariables path) {
        this.filter = filter;
        this.path = path;
    }

    @Override
    public boolean isNodeSet() {
        // Always a node set, whatever the filter gives, because the path's steps select nodes.
        return true;
    }

    @Override
    public String toString() {
        return filter + "/" + path;
    }
}
