package app.office.view;

import app.drawing.view.ChartView;

/**
 * A chart view that measures, lays out and draws itself through the view hooks (onMeasure,
 * onLayout, onDraw).
 */
public class BaseView extends ChartView {
}
