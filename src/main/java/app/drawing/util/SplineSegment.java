package app.drawing.util;

import java.util.ArrayList;

/**
 * One segment of a cubic spline, a + b t + c t^2 + d t^3 for t from 0 to 1.
 */
public class SplineSegment {
    private final float a;
    private final float b;
    private final float c;
    private final float d;

    public SplineSegment(float a, float b, float c, float d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public float evaluate(float t) {
        // Horner form of a + b t + c t^2 + d t^3. With a 0, b 1, c 0 and d 1, t 0.5 gives 0.625.
        return ((d * t + c) * t + b) * t + a;
    }

    /** Splits ascending keys into runs of consecutive keys: 0, 1, 2, 5, 6 gives [0, 1, 2] and [5, 6]. */
    public static ArrayList<ArrayList<Integer>> groupKeys(ArrayList<Integer> keys) {
        ArrayList<ArrayList<Integer>> groups = new ArrayList<>();
        ArrayList<Integer> run = null;
        for (Integer key : keys) {
            // Keys must ascend, and a repeated key starts a new run: 2, 2 gives [2] and [2]. No
            // keys give no runs, and a null key throws.
            if (run == null || key != run.get(run.size() - 1) + 1) {
                run = new ArrayList<>();
                groups.add(run);
            }
            run.add(key);
        }
        return groups;
    }
}
