package app.document.convert;

import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.LabelPosition;
import app.drawing.chart.model.LegendModel;
import app.ooxml.charting.model.MarkerOptions;

/** The codes of a chart part's enumerated values (c:legendPos, c:grouping, c:dLblPos, c:symbol ...). */
public class ChartFormats {

    public static int parseLegendPos(String pos) {
        return LegendModel.placementOf(pos);
    }

    /** A ChartModel grouping: stacked, percentStacked, or side by side for the others. */
    public static int parseGrouping(String grouping) {
        // Unknown or null groupings fall back to clustered. Calling equals on the literal never
        // throws for null.
        if ("stacked".equals(grouping)) {
            return ChartModel.GROUPING_STACKED;
        } else if ("percentStacked".equals(grouping)) {
            return ChartModel.GROUPING_PERCENT;
        }
        return ChartModel.GROUPING_CLUSTERED;
    }

    /** Radar styles draw as the radar kind draws; the style is the side-by-side grouping. */
    public static int parseRadarStyle(String style) {
        // The style is not read: every radar style gives clustered.
        return ChartModel.GROUPING_CLUSTERED;
    }

    public static int parseLabelPos(String pos) {
        // A switch on a null String throws NullPointerException, so pos must not be null. Unknown
        // codes give DEFAULT.
        switch (pos) {
            case "bestFit": return LabelPosition.BEST_FIT;
            case "b": return LabelPosition.BOTTOM;
            case "ctr": return LabelPosition.CENTER;
            case "inBase": return LabelPosition.INSIDE_BASE;
            case "inEnd": return LabelPosition.INSIDE_END;
            case "l": return LabelPosition.LEFT;
            case "outEnd": return LabelPosition.OUTSIDE_END;
            case "r": return LabelPosition.RIGHT;
            case "t": return LabelPosition.TOP;
            default: return LabelPosition.DEFAULT;
        }
    }

    /** The marker of a c:symbol value, null when the series names none. */
    public static MarkerOptions parseMarker(String symbol) {
        // Callers get null here, not a MarkerOptions with no symbol.
        if (symbol == null) {
            return null;
        }
        MarkerOptions marker = new MarkerOptions();
        marker.symbol = symbol;
        return marker;
    }
}
