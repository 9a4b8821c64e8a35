/*
 * Fits a least-squares polynomial once at construction and then evaluates it with fixed
 * coefficients.
 */
package office.chart.util;

/**
 * The least-squares polynomial with the given number of terms (degree terms - 1) through points.
 */
public class Interpolator {
    private final double[] coefficients;

    public Interpolator(double[] x, double[] y, int terms) {
        // A terms value below 1 becomes 1, which gives a constant fit.
        int n = Math.max(1, terms);
        // Normal equations A c = b, solved by Gaussian elimination with partial pivoting.
        double[][] a = new double[n][n + 1];
        // Builds the normal-equation sums over the points, read pairwise up to the length of x.
        // For x {0,1,2}, y {1,3,5} and 2 terms, the rows are [3,3|9] and [3,5|13].
        for (int i = 0; i < x.length; i++) {
            for (int r = 0; r < n; r++) {
                for (int c = 0; c < n; c++) {
                    a[r][c] += Math.pow(x[i], r + c);
                }
                a[r][n] += y[i] * Math.pow(x[i], r);
            }
        }
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int r = col + 1; r < n; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
                    pivot = r;
                }
            }
            double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            // A pivot that is exactly zero skips the column and leaves its coefficient at 0. With
            // no points, every coefficient is 0.
            if (a[col][col] == 0) {
                continue;
            }
            for (int r = 0; r < n; r++) {
                if (r != col) {
                    double factor = a[r][col] / a[col][col];
                    for (int c = col; c <= n; c++) {
                        a[r][c] -= factor * a[col][c];
                    }
                }
            }
        }
        coefficients = new double[n];
        for (int r = 0; r < n; r++) {
            coefficients[r] = a[r][r] == 0 ? 0 : a[r][n] / a[r][r];
        }
    }

    /**
     * Uses Horner's rule. In the example the fit is 1 + 2x, so evaluate(3) returns 7.
     */
    public double evaluate(double x) {
        double result = 0;
        for (int i = coefficients.length - 1; i >= 0; i--) {
            result = result * x + coefficients[i];
        }
        return result;
    }
}
