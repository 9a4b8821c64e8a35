package org.apache.poi.hwpf.model.shape;

/**
 * The anchor of a floating drawing (POI's FSPA: its bounds in twips, its text wrapping and its
 * shape id) with its size and the kind of wrapping that the shapes work out from it.
 */
public class FSPA {
    /** How text flows around a shape: inline, above and below, around its box, in front or behind, ... */
    public enum WrapTextTypesetting {
        EMBED, TOPANDBOT, SQUARE, FLOAT_BELOW, FLOAT_ABOVE, TIGHTLY, THROUGH
    }

    /**
     * Every getter reads through to this record; the class stores nothing of its own.
     */
    private final org.apache.poi.hwpf.model.FSPA fspa;

    public FSPA(org.apache.poi.hwpf.model.FSPA fspa) {
        this.fspa = fspa;
    }

    public int getSpid() {
        return fspa.getSpid();
    }

    public int getXaLeft() {
        return fspa.getXaLeft();
    }

    public int getYaTop() {
        return fspa.getYaTop();
    }

    public int getXaRight() {
        return fspa.getXaRight();
    }

    public int getYaBottom() {
        return fspa.getYaBottom();
    }

    public int getWidth() {
        // In twips, like the bounds: left 1440 and right 4320 give 2880, two inches.
        return fspa.getXaRight() - fspa.getXaLeft();
    }

    public int getHeight() {
        // Top 720 and bottom 2160 give 1440 twips, one inch.
        return fspa.getYaBottom() - fspa.getYaTop();
    }

    /** The wrapping mode wr (0 or 2 around, 1 top and bottom, 3 none, 4 tight, 5 through). */
    public int getWr() {
        return fspa.getWr();
    }

    /** What the horizontal position is relative to (0 margin, 1 page, 2 column). */
    public int getBx() {
        return fspa.getBx();
    }

    /** What the vertical position is relative to (0 margin, 1 page, 2 paragraph). */
    public int getBy() {
        return fspa.getBy();
    }

    public boolean isFAnchorLock() {
        return fspa.isFAnchorLock();
    }

    /**
     * True when the shape is drawn behind the text rather than in front of it.
     */
    public boolean isFBelowText() {
        return fspa.isFBelowText();
    }
}
