package app.drawing.chart.model;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * The legend of a chart: where it stands (0 none, 1 right, 2 top, 3 bottom, 4 left, 5 top right),
 * its manual place, its text size and colour and its entries.
 */
public class LegendModel {
    public int textColor = Color.BLACK;
    private final int placement;
    private final ManualLayout manualLayout;
    private int textSize = 16;
    private final ArrayList<LegendEntry> entries = new ArrayList<>();

    public LegendModel(int placement, ManualLayout manualLayout) {
        this.placement = placement;
        this.manualLayout = manualLayout;
    }

    /** The placement code of a c:legendPos value (right when not given). */
    public static int placementOf(String legendPos) {
        if (legendPos == null) {
            return 1;
        }
        switch (legendPos) {
            case "t":
                return 2;
            case "b":
                return 3;
            case "l":
                return 4;
            case "tr":
                return 5;
            // Any other code, "r" included, falls back to right. This never returns 0, so a legend
            // placed from c:legendPos is always enabled.
            default:
                return 1;
        }
    }

    public void addEntry(LegendEntry entry) {
        entries.add(entry);
    }

    /**
     * Only placement 0 turns the legend off, and that value has to be passed in directly.
     */
    public boolean isEnabled() {
        return placement != 0;
    }

    public int getPlacement() {
        return placement;
    }

    public ManualLayout getManualLayout() {
        return manualLayout;
    }

    public int getItemCount() {
        return entries.size();
    }

    /**
     * Returns the live list, so changes made through it change the legend.
     */
    public ArrayList<LegendEntry> getEntries() {
        return entries;
    }

    /**
     * An index past the end gives null rather than throwing. A negative index still throws.
     */
    public LegendEntry getEntry(int i) {
        return i < entries.size() ? entries.get(i) : null;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
