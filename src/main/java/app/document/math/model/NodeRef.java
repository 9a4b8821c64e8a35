package app.document.math.model;

/** A node that stands for an argument of another node (a base, a script, a limit, a cell). */
public abstract class NodeRef extends NamespaceConstants {
    @Override
    public int getKind() {
        return 23;
    }
}
