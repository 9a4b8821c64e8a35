/*
 * One inclusive code point range, start to end, with the line break class assigned to it.
 */
package com.tencent.mttreader.linebreak;

public class ClassRange
{
    public ClassRange(int start, int end, byte breakClass)
    {
        this.start = start;
        this.end = end;
        this.breakClass = breakClass;
    }

    int start, end;
    byte breakClass;
}
