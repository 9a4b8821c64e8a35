package app.document.sheet.drawing.shape;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.chart.series.ChartModel;
import app.chart.series.ParseContext;
import app.drawing.chart.model.DataSource;
import app.drawing.shape.Shape2;
import app.drawing.view.ChartContainer;
import app.graphics.PageCanvas;
import com.quaviza.cchart.component.ChartLayout;
import com.quaviza.cchart.component.ChartNode;

/**
 * A chart of a drawing part as a shape: the parsed chart part laid out by ChartLayout in its
 * bounds (pixels) and drawn through ChartNode, over the chart area's fill and outline.
 */
public class ChartShape extends Shape2 {
    private final ChartModel chart;
    /** The document's theme and colour map that the chart's scheme colours resolve through. */
    private final ParseContext context;

    public ChartShape(ChartModel chart, ParseContext context, float width, float height) {
        this.chart = chart;
        this.context = context;
        getCurrentBounds().width = width;
        getCurrentBounds().height = height;
    }

    @Override
    public void draw(PageCanvas canvas) {
        // Rounded and kept at least 1 pixel, so a zero or sub-pixel box still lays out (0.4
        // becomes 1).
        int width = Math.max(1, Math.round(getCurrentBounds().width));
        int height = Math.max(1, Math.round(getCurrentBounds().height));
        draw(canvas, chart, context, width, height);
    }

    /** Lays a chart part out by ChartLayout at width x height pixels and draws it through ChartNode. */
    public static void draw(Canvas canvas, ChartModel chart, ParseContext context, int width, int height) {
        DataSource source = new DataSource(chart, context);
        ChartLayout layout = new ChartLayout(source);
        layout.backgroundDrawable = source.fill;
        layout.borderDrawable = source.line;
        ChartContainer root = new ChartContainer();
        root.addChild(layout);
        // The container lays the chart out at the full size before the node measures it.
        root.layout(0, 0, width, height);
        ChartNode node = new ChartNode();
        node.setView(layout);
        node.setBounds(new RectF(0, 0, width, height));
        node.detach();
        node.measure();
        node.applyBounds();
        // The chart area's own fill and outline under the chart
        RectF area = new RectF(0, 0, width, height);
        // The area's fill and outline are drawn first so the chart itself draws over them.
        if (node.getDrawable() != null) {
            // Here the canvas must be a PageCanvas, or the cast throws.
            node.getDrawable().draw((PageCanvas) canvas, area);
        }
        if (node.getDecoration() != null) {
            node.getDecoration().drawRect((PageCanvas) canvas, area);
        }
        node.draw(canvas);
    }
}
