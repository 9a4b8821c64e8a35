package app.document.math.model;

/** A node that carries an accent node and draws as that accent. */
public class ContainerNode extends NamespaceConstants {
    public MotionState base;

    public ContainerNode(MotionState base) {
        this.base = base;
    }

    @Override
    public int getKind() {
        return 4;
    }
}
