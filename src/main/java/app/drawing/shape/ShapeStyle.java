/*
 * Holds how one path item is drawn: its end points, whether it is filled or closed, a mode string,
 * and the parts its path is built from. The mode string is read case-insensitively into visibility
 * and an integer color mode. The path is built from the parts on first use and then reused.
 */
package app.drawing.shape;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class ShapeStyle {
    public static int MODE_NONE = 0;
    public static int MODE_NORM = 1;
    public static int MODE_LIGHTEN = 2;
    public static int MODE_LIGHTEN_LESS = 3;
    public static int MODE_DARKEN = 4;
    public static int MODE_DARKEN_LESS = 5;

    public Point startPoint = null;
    public float startX = 0;
    public Point endPoint = null;
    public float endX = 0;
    public String mode = null;
    public boolean filled = false;
    public boolean closed = false;
    public List<PathPart> pathParts = new ArrayList<PathPart>();
    public Path path = null;

    public boolean isVisible() {
        // Only the mode "none", in any case, hides the item; a null mode counts as visible.
        return (mode == null || !mode.equalsIgnoreCase("none"));
    }

    public int getColorMode() {
        if (mode != null) {
            if (mode.equalsIgnoreCase("none")) {
                return MODE_NONE;
            } else if (mode.equalsIgnoreCase("norm")) {
                return MODE_NORM;
            } else if (mode.equalsIgnoreCase("lighten")) {
                return MODE_LIGHTEN;
            } else if (mode.equalsIgnoreCase("lightenLess")) {
                return MODE_LIGHTEN_LESS;
            } else if (mode.equalsIgnoreCase("darken")) {
                return MODE_DARKEN;
            } else if (mode.equalsIgnoreCase("darkenLess")) {
                return MODE_DARKEN_LESS;
            }
        }
        // A null or unrecognized mode falls back to MODE_NORM.
        return MODE_NORM;
    }

    public Path getPath() {
        // The path is built once and cached, so parts added later are left out unless path is set
        // back to null. Even-odd filling makes overlapping subpaths leave holes.
        if (path == null) {
            path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            for (int i = 0; i < pathParts.size(); i++) {
                pathParts.get(i).addTo(path);
            }
        }
        return path;
    }
}
