/*
 * Holds the border and fill parts of a cell format as value objects whose equals and hashCode
 * compare their contents, so that equal parts can be found in hash maps and shared. clone gives
 * each object its own color objects, so a copy can be edited without changing the part it came
 * from. CellColors compares only its flag when unset, while CellBorders and CellPatterns build a
 * key from their numbers and their colors' hash codes.
 */
package app.office.excel.biff;

import java.util.Arrays;

/**
 * The border, pattern and color parts of an XF record, kept apart so that equal parts can be
 * shared by several XFs (see SheetTable.registerBorders/registerPatterns).
 */
public class CellFormat {

    /** An RGB color with tint; set tells whether it was given at all. */
    public static class CellColors implements Cloneable {
        /**
         * When false, key ignores the components, so two unset colors are equal whatever they
         * hold.
         */
        public boolean set;
        public int red;
        public int green;
        public int blue;
        public int tint;

        @Override
        public CellColors clone() {
            // Every field is a primitive, so the shallow copy is complete; the catch cannot be
            // reached while the class implements Cloneable.
            try {
                return (CellColors) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        int[] key() {
            // A set red of 255 gives [1, 255, 0, 0, 0]; the leading 1 or 0 keeps a set black, [1,
            // 0, 0, 0, 0], apart from an unset color, [0].
            return set ? new int[]{1, red, green, blue, tint} : new int[]{0};
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CellColors && Arrays.equals(key(), ((CellColors) o).key());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(key());
        }
    }

    /** Line style and palette color index of each side, and the diagonal. */
    public static class CellBorders implements Cloneable {
        public CellColors leftColor = new CellColors();
        public CellColors rightColor = new CellColors();
        public CellColors topColor = new CellColors();
        public CellColors bottomColor = new CellColors();
        /**
         * isEmpty counts a side with style 0 as having no line.
         */
        public int leftStyle;
        public int rightStyle;
        public int topStyle;
        public int bottomStyle;
        public int diagStyle;
        public int leftColorIdx;
        public int rightColorIdx;
        public int topColorIdx;
        public int bottomColorIdx;
        public int diagColorIdx;
        public int diagDirection;

        @Override
        public CellBorders clone() {
            try {
                CellBorders b = (CellBorders) super.clone();
                // The colors are copied too, since super.clone alone would leave both borders
                // pointing at the same CellColors objects.
                b.leftColor = leftColor.clone();
                b.rightColor = rightColor.clone();
                b.topColor = topColor.clone();
                b.bottomColor = bottomColor.clone();
                return b;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public boolean isEmpty() {
            // Colors and color indexes are not looked at: a border with colors but every style 0
            // is empty.
            return leftStyle == 0 && rightStyle == 0 && topStyle == 0 && bottomStyle == 0 && diagStyle == 0;
        }

        private String key() {
            // The colors enter by hash code, which CellColors derives from its own key.
            return Arrays.toString(new int[]{leftStyle, rightStyle, topStyle, bottomStyle, diagStyle, leftColorIdx,
                    rightColorIdx, topColorIdx, bottomColorIdx, diagColorIdx, diagDirection, leftColor.hashCode(),
                    rightColor.hashCode(), topColor.hashCode(), bottomColor.hashCode()});
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CellBorders && key().equals(((CellBorders) o).key());
        }

        @Override
        public int hashCode() {
            return key().hashCode();
        }
    }

    /** Fill pattern with its foreground and background colors. */
    public static class CellPatterns implements Cloneable {
        public CellColors fgColor = new CellColors();
        public CellColors bgColor = new CellColors();
        public int pattern;
        public int fgColorIdx;
        public int bgColorIdx;

        @Override
        public CellPatterns clone() {
            try {
                // As in CellBorders.clone, the colors are copied so that the two patterns do not
                // share them.
                CellPatterns p = (CellPatterns) super.clone();
                p.fgColor = fgColor.clone();
                p.bgColor = bgColor.clone();
                return p;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        private String key() {
            return Arrays.toString(new int[]{pattern, fgColorIdx, bgColorIdx, fgColor.hashCode(), bgColor.hashCode()});
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CellPatterns && key().equals(((CellPatterns) o).key());
        }

        @Override
        public int hashCode() {
            return key().hashCode();
        }
    }
}
