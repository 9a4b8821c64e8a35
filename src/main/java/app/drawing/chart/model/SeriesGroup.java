package app.drawing.chart.model;

import app.office.chart.model.SeriesStyle;

import java.util.ArrayList;

/**
 * The chart groups drawn in one plot layer, with the style they share and the layer's index.
 */
public class SeriesGroup {
    private final ArrayList<ChartModel> items = new ArrayList<>();
    /**
     * One style per layer, made here and shared by all of its groups. Callers change it through
     * getStyle.
     */
    private final SeriesStyle style = new SeriesStyle();
    private final int index;

    public SeriesGroup(int index) {
        this.index = index;
    }

    public void addItem(ChartModel item) {
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Throws for an index outside 0 to getItemCount() - 1.
     */
    public ChartModel getItem(int i) {
        return items.get(i);
    }

    public SeriesStyle getStyle() {
        return style;
    }

    public int getIndex() {
        return index;
    }
}
