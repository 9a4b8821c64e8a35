/*
 * Splits a length into consecutive per-page ranges, each a FloatRange holding its page index and
 * its start and end offsets, and finds which page an offset falls in. loadSegments builds the
 * ranges from the tree nodes' "w" attributes, laying them end to end from 0. The two indexOf
 * methods are binary searches that depend on the list staying in ascending order. totalLength
 * caches the sum of all range lengths.
 */
package app.doc.shape;

import android.text.TextUtils;

import app.ooxml.names.TreeNode;
import app.reader.Layouts;

import java.util.ArrayList;
import java.util.List;

public class PageRanges {

    /**
     * Range length used for nodes until one of them supplies a readable width.
     */
    final float defaultSize = 50;
    ArrayList<FloatRange> segments = new ArrayList<>();
    float totalLength = 0;

    public void loadSegments(List<TreeNode> nlNodes) {
        if (nlNodes != null && !nlNodes.isEmpty()) {
            float pos = 0;
            float pageSize = defaultSize;
            
            int index = 0;
            for (TreeNode nlNode : nlNodes) {
                String sWidth = nlNode.getAttribute("w");
                // A missing or unparsable width keeps the previous node's size, not the default;
                // for example, if no node has a width, two nodes give 0..50 and 50..100.
                if (!TextUtils.isEmpty(sWidth)) {
                    try {
                        pageSize = Layouts.toPixels((long) Integer.parseInt(sWidth));
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                // The start argument is read before pos += pageSize runs, so each range begins
                // where the previous one ended.
                segments.add(new FloatRange(index, pos, pos+= pageSize));
                ++index;
            }
        }
    }

    public int getSegmentCount() {
        return segments.size();
    }

    public float getTotalLength() {
        // The sum is computed once and reused while it is positive; addSegment, clear and
        // loadSegments do not reset it, and copyFrom overwrites it.
        if (Float.compare(totalLength, 0) > 0) {
            return totalLength;
        }

        for (FloatRange  length: segments) {
            totalLength += length.getLength();
        }
        return totalLength;
    }

    public boolean hasSegments() {
        return !segments.isEmpty();
    }

    public float getSegmentLength(int pageIndex) {
        try {
            // An index outside the list yields 0 after the stack trace is printed.
            return segments.get(pageIndex).length;
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public int indexOfOffset(float offset) {
        if (segments.isEmpty()) {
            return -1;
        }
        
        int lowIndex = 0;
        int  highIndex = segments.size() - 1;
        while (lowIndex <= highIndex) {
            // pick the middle index
            int index = lowIndex + (highIndex - lowIndex) / 2; 
            FloatRange item = segments.get(index);

            if (item.containsInclusiveMin(offset)) {
                // Returns the range's own index field, which matches its list position for ranges
                // built by loadSegments.
                return item.index;
            } else if (item.isBelow(offset)) {
                // so we need to set the highIndex to index - 1
                // and repeat binary search with the new list.
                highIndex = index - 1;
            } else {
                lowIndex = index + 1;
            }
        }

        return -1;
    }

    public void addSegment(FloatRange float2) {
        segments.add(float2);
    }

    public void clear() {
        segments.clear();
    }

    public void copyFrom(PageRanges other) {
        if (other != null) {
            this.totalLength = other.totalLength;
            clear();
            // Shares the other object's FloatRange instances instead of copying them.
            segments.addAll(other.segments);
        }
    }

    public FloatRange getSegment(int index) {
        try {
            return segments.get(index);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public float sumLength(int start, int count) {
        float sum = 0;

        // Both bounds are clamped to the list size; for example, with three ranges, start 2 and
        // count 5 sums only range 2.
        start = Math.min(start, segments.size());
        int end = Math.min(start+count, segments.size());

        while (start < end) {
            sum += segments.get(start).length;
            ++start;
        }
        return sum;
    }

    public int indexOfOffsetDesc(float offset) {
        if (segments.isEmpty()) {
            return -1;
        }
        
        int lowIndex = 0;
        int  highIndex = segments.size() - 1;
        while (lowIndex <= highIndex) {
            // pick the middle index
            int index = lowIndex + (highIndex - lowIndex) / 2; 
            FloatRange item = segments.get(index);

            // Differs from indexOfOffset only in the containment test and in steering by isAbove
            // instead of isBelow.
            if (item.containsExclusiveMin(offset)) {
                return item.index;
            } else if (item.isAbove(offset)) {
                lowIndex = index + 1;
            } else {
                // so we need to set the highIndex to index - 1
                // and repeat binary search with the new list.
                highIndex = index - 1;
            }
        }

        return -1;
    }
}
