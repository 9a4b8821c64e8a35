/*
 * Keeps, per page, the visible parts of one straight horizontal or vertical line as offset ranges
 * along that line, and draws them. addLine records the line's ends and stores its full length as a
 * single range. eraseRange cuts pieces out of the stored ranges, and drawSegments maps each
 * remaining range onto a start and end point that the caller supplies, then hands one Path to the
 * LineStyle. Ranges live in segmentsByPage, keyed by page index, so each page is edited and drawn
 * on its own, and removePage drops a page's ranges.
 */
package app.doc.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.SparseArray;

import app.drawing.shape.LineStyle;
import app.graphics.PageCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinePathCache {
    enum Orientation {
        HOR, VER
    }
    /**
     * An offset range measured from the line's start point, together with the axis it runs along.
     */
    private class DrawSegment {
        float start = 0;
        float end = 0;
        Orientation orientation;

        public DrawSegment(float start, float end, Orientation orientation) {
            this.start = start;
            this.end = end;
            this.orientation = orientation;
        }

        public float getStart() {
            return start;
        }

        public float getEnd() {
            return end;
        }

        /**
         * True when the given range lies wholly inside this one, ends included; a range that only
         * partly overlaps returns false, so eraseRange keeps that segment as it is.
         */
        public boolean covers(float start, float end) {
            return Float.compare(start,this.start) >= 0 && Float.compare(end,this.end) <= 0;
        }

        /**
         * Returns what is left after the given range is cut out: null when it equals this segment,
         * one piece when it shares an end, otherwise two. For example, 0..100 cut by 30..60 gives
         * 0..30 and 60..100, and cut by 0..40 gives 40..100.
         */
        public DrawSegment[] split(float start, float end, Orientation orientation) {
            if (Float.compare(start, this.start) == 0) {
                return Float.compare(end, this.end) == 0 ? null :
                    new DrawSegment[] {new DrawSegment(end, this.end, orientation)};
            }
            
            return Float.compare(end, this.end) == 0 ?
                new DrawSegment[] {new DrawSegment(this.start, start, orientation)} :
                new DrawSegment[] {new DrawSegment(this.start, start, orientation),
                    new DrawSegment(end, this.end, orientation)};
        }
    }

    /**
     * Style that paints the path; drawSegments does nothing while it is null.
     */
    public LineStyle view = null;

    public SparseArray<List<DrawSegment>> segmentsByPage = new SparseArray<>();

    /** Where the line runs on its page (addLine). */
    public final PointF from = new PointF();
    public final PointF to = new PointF();

    public LinePathCache(LineStyle v) {
        this.view = v;
    }

    /** A horizontal or vertical line from (x0, y0) to (x1, y1), drawn whole on the page. */
    public void addLine(float x0, float y0, float x1, float y1, int pageIndex) {
        from.set(x0, y0);
        to.set(x1, y1);
        // The length is the larger coordinate difference, so the ends must come in increasing
        // order; for example, (10, 20) to (10, 80) stores the range 0..60 as VER because x0 == x1.
        addSegment(0, Math.max(x1 - x0, y1 - y0), x0 == x1 ? Orientation.VER : Orientation.HOR, pageIndex);
    }

    public void addSegment(float start, float end, Orientation orientation, int pageIndex) {
        List<DrawSegment> segments = segmentsByPage.get(pageIndex);
        if (segments == null) {
            segmentsByPage.put(pageIndex, segments = new ArrayList<>());
        }

        // Sorting again after each add keeps the list ordered by start, and drawSegments relies on
        // that order to stop early.
        segments.add(new DrawSegment(start, end, orientation));
        // ascending by start, then by end
        Collections.sort(segments, new Comparator<DrawSegment>() {
            @Override
            public int compare(DrawSegment ds1, DrawSegment ds2) {
                if (Float.compare(ds1.start, ds2.start) == 0) {
                    return Float.compare(ds1.end, ds2.end);
                }
                return Float.compare(ds1.start, ds2.start);
            }
        });
    }

    public String describeSegments(int pageIndex) {
        List<DrawSegment> path = segmentsByPage.get(pageIndex);
        if (path == null || path.isEmpty()) {
            // An empty list, such as one left after every range was erased, gets the same message
            // as a page that was never added.
            return "Not found draw path for page id:" + pageIndex;
        }
        
        StringBuilder ret = new StringBuilder();
        for (DrawSegment seg: path) {
            // Entries are appended with no separator between them.
            ret.append("From:" + seg.start + " to:" + seg.end);
        }
        return ret.toString();
    }

    /**
     * Builds a new list for the page rather than editing the old one during iteration; the
     * orientation argument goes to the split pieces and is not compared with the segment's own. A
     * page with no list stays absent.
     */
    public void eraseRange(Orientation orientation, float start, float end, int pageIndex) {
        List<DrawSegment> segments = segmentsByPage.get(pageIndex);
        if (segments == null) {
            return;
        }

        List<DrawSegment> newList = new ArrayList<>();
        for (DrawSegment seg: segments) {
            boolean covers = seg.covers(start, end);
            if (!covers) {
                newList.add(seg);
            } else {
                DrawSegment[] segs = seg.split(start, end, orientation);
                if (segs != null && segs.length > 0){
                    for (int i = 0; i < segs.length; i++) {
                        newList.add(segs[i]);
                    }
                }
            }
        }
        segmentsByPage.put(pageIndex, newList);
    }

    public void removePage(int pageIndex) {
        segmentsByPage.delete(pageIndex);
    }

    /**
     * start and end are the line's endpoints on the page; each range is offset from start along
     * its axis and clamped so it never passes end.
     */
    public void drawSegments(PageCanvas canvas, PointF start, PointF end, int pageIndex) {
        List<DrawSegment> segments = segmentsByPage.get(pageIndex);
        if (view == null || segments == null) {
            return;
        }

        Path path = new Path();
        float startx = 0;
        float starty = 0;
        float endx = 0;
        float endy = 0;

        for (DrawSegment seg: segments) {
            if (seg.orientation == Orientation.HOR) {
                // For a horizontal range, the y values come from start and end unchanged; for
                // example, with start.x 10, end.x 70 and range 40..90, x runs from 50 to 70.
                startx = Math.min(start.x + seg.start, end.x);
                starty = start.y;
                endx = Math.min(start.x + seg.end, end.x);
                endy = end.y;
            } else {
                startx = start.x;
                starty = Math.min(start.y + seg.start, end.y);
                endx = end.x;
                endy = Math.min(start.y + seg.end, end.y);
            }

            path.moveTo(startx, starty);
            path.lineTo(endx, endy);

            // Ranges are sorted by start, so once one reaches end, every later one would also be
            // clamped onto end.
            if (endx == end.x && endy == end.y) {
                break; // No point to draw segments further
            }
        }
        
        // All ranges go into one Path, so the style draws them in a single call.
        view.drawPath(canvas, path);
    }

    public float getViewHeight() {
        return view != null ? view.getWidth() : 0;
    }
}
