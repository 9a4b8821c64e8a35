package com.quaviza.cchart.component;

/**
 * The steps of a chart part: build (prepare), place (layout), update (refresh) and release
 * (destroy). Each part does only the steps it overrides.
 */
public interface ChartComponent {
    /**
     * PlotAreaLayout calls prepare on each axis and on the plot area before adding it.
     */
    default void prepare() {
    }

    default void layout() {
    }

    default void refresh() {
    }

    /**
     * Empty by default, so a part that holds nothing releases nothing.
     */
    default void destroy() {
    }
}
