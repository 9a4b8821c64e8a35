package app.document.chart.model;

import android.graphics.Color;

import app.drawing.chart.model.ManualLayout;

/**
 * The title of a chart: its text (null for no title, empty for the automatic one), text size in
 * pixels, weight, colour and manual place (null when automatic).
 */
public class TitleConfig {
    /**
     * Public and read directly; black unless changed.
     */
    public int color = Color.BLACK;
    /**
     * Null means no title and empty means the automatic one, so test for null before isEmpty.
     */
    private String title;
    /**
     * Pixels. A title that sets neither size nor weight gets 18 and bold.
     */
    private int textSize = 18;
    private boolean bold = true;
    /**
     * Null when the title is placed automatically.
     */
    private ManualLayout bounds;
    private boolean overlay;
    private Object border;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public ManualLayout getBounds() {
        return bounds;
    }

    public void setBounds(ManualLayout bounds) {
        this.bounds = bounds;
    }

    /** The title's text (ChartParser's name for setTitle). */
    public void setText(String text) {
        setTitle(text);
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    public void setBorder(Object border) {
        this.border = border;
    }
}
