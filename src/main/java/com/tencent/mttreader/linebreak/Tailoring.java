/*
 * Pairs a language code with the class ranges that LineBreaker.findTailorings returns when the
 * code matches ignoring case.
 */
package com.tencent.mttreader.linebreak;

public class Tailoring
{
    public Tailoring(String language, int mask, ClassRange[] ranges)
    {
        this.language = language;
        this.ruleId = mask;
        this.ranges  = ranges;
    }

    String language;
    int ruleId;
    ClassRange [] ranges;
}
