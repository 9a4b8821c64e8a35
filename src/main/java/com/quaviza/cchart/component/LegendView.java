/*
 * Fills a legend container with one LegendItem per model entry, in a row or a column depending on
 * the placement. Nothing is added when the model is missing, disabled or has placement 0.
 */
package com.quaviza.cchart.component;

import app.drawing.chart.model.LegendEntry;
import app.drawing.chart.model.LegendModel;
import app.drawing.view.ChartView;
import app.drawing.view.TextComponent;

import java.util.ArrayList;
import java.util.Iterator;

public class LegendView extends TextComponent implements ChartComponent {
    private LegendModel chartModel = null;

    public LegendView(LegendModel chartModel) {
        setChartModel(chartModel);
    }

    public void setChartModel(LegendModel chartModel) {
        this.chartModel = chartModel;
    }

    @Override
    public void prepare() {
        ChartView item;
        LayoutParams params = null;
        if (chartModel == null || !chartModel.isEnabled() || chartModel.getPlacement() == 0)
            return;
        boolean weightedLayout = false, highlighted = false;
        // Placements 1, 4 and 5 stack items with direction 1 and all others use direction 0; these
        // are the same placements for which LegendItem does not cap its width.
        if (chartModel.getPlacement() != 4 && chartModel.getPlacement() != 1 && chartModel.getPlacement() != 5)
            setDirection(0);
        else
            setDirection(1);

        // Without a manual layout, weight-1 spacers before and after the items centre them, and
        // the same params object serves both spacers.
        weightedLayout = (chartModel.getManualLayout() == null);
        params = new LayoutParams(-1, -1);
        if (weightedLayout) {
            item = new ChartView();
            params.weight = 1;
            item.setLayoutParams(params);
            addChild(item);
        }
        int count = chartModel.getItemCount();
        LegendItem legendItem = null;
        LegendEntry entry;
        ArrayList<LegendEntry> entries = chartModel.getEntries();
        if (entries != null && entries.size() > 0) {
            Iterator<LegendEntry> i = entries.iterator();
            // A single entry that shows a line is enough to highlight every item, so all marker
            // areas take the same wider size.
            while (i.hasNext()) {
                entry = i.next();
                if (entry.showLine) {
                    highlighted = true;
                    break;
                }
            }

            // Items are made by index up to the item count, and only when the entry list is
            // non-empty.
            for (int j = 0; j < count; j++) {
                legendItem = new LegendItem(j);
                legendItem.setModel(chartModel);
                if (highlighted)
                    legendItem.setHighlighted(true);
                legendItem.setLayoutParams(new LayoutParams(-2, -2));
                addChild(legendItem);
            }
        }
        if (weightedLayout) {
            item = new ChartView();
            item.setLayoutParams(params);
            addChild(item);
        }
    }

    @Override
    public void destroy() {

    }

}
