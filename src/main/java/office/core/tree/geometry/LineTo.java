package office.core.tree.geometry;

/** A lnTo command of a path: a straight line to its point (x, y). */
public class LineTo extends MoveTo {
}
