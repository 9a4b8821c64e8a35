package app.document.math.model;

/**
 * A node of an equation model. getKind tells NodeConverter which layout to build; color is the
 * ARGB colour the node draws in and size its font size in half-points (22 = 11 pt).
 */
public abstract class NamespaceConstants {
    public int color = 0xFF000000;
    public int size = 22;

    public abstract int getKind();

    public int getSize() {
        return size;
    }
}
