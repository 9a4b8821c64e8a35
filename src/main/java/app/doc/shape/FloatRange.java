/*
 * Holds an interval from min to max with an index and a length, and tests where a value falls
 * against its two ends.
 */
package app.doc.shape;

public class FloatRange
{
    int index = -1;

    float min = 0f;
    float max = 0f;
    float length = 0f;

    public FloatRange(int index, float min, float max)
    {
        this.index = index;
        this.min = min;
        this.max = max;

        this.length = this.max - this.min;
    }

    /**
     * Takes length as given, so it need not equal max minus min as it does in the other
     * constructor.
     */
    public FloatRange(int index, float min, float max, float length)
    {
        this.index = index;
        this.min = min;
        this.max = max;

        this.length = length;
    }

    public float getMin()
    {
        return min;
    }

    public float getMax()
    {
        return max;
    }

    public float getLength()
    {
        return length;
    }

    /**
     * Holds for min < v <= max; for 0..10, 0 is excluded and 10 is included, the reverse of
     * containsInclusiveMin.
     */
    public boolean containsExclusiveMin(float v)
    {
        return
                Float.compare(v, min) > 0 &&
                        Float.compare(v, max) <= 0;
    }

    public boolean isBelow(float v)
    {
        return
                Float.compare(v, min) < 0;
    }

    public boolean isAbove(float v)
    {
        return Float.compare(v, max) > 0;
    }

    public boolean containsInclusiveMin(float v)
    {
        return
                Float.compare(v, min) >= 0 &&
                        Float.compare(v, max) < 0;
    }
}
