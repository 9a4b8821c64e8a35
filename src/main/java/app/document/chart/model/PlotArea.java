package app.document.chart.model;

import app.drawing.chart.model.ChartModel;

import java.util.ArrayList;

/** The plot area of a chart part as ChartParser reads it: its chart groups and its axes, the primary ones first. */
public class PlotArea {
    private final ArrayList<ChartModel> charts = new ArrayList<>();
    private final ArrayList<ChartAxis> catAxes = new ArrayList<>();
    private final ArrayList<ChartAxis> valAxes = new ArrayList<>();

    public void setCatAxis(ChartAxis axis) {
        catAxes.add(0, axis);
    }

    public void addCatAxis(ChartAxis axis) {
        catAxes.add(axis);
    }

    public void setValAxis(ChartAxis axis) {
        valAxes.add(0, axis);
    }

    public void addValAxis(ChartAxis axis) {
        valAxes.add(axis);
    }

    /** A group, one for each chart element; a group handed in again is kept once. */
    public void addChart(ChartModel chart) {
        if (!charts.contains(chart)) {
            charts.add(chart);
        }
    }

    public ArrayList<ChartModel> getCharts() {
        return charts;
    }

    public ArrayList<ChartAxis> getCatAxes() {
        return catAxes;
    }

    public ArrayList<ChartAxis> getValAxes() {
        return valAxes;
    }
}
