/*
 * A mutable text span with start and end positions and a ratio that starts at 0, linked to the
 * SegmentFactory passed in.
 */
package com.fenneLin.chapter;

public final class Segment
{
    public String text;
    public int start;
    public int end;
    public double ratio;
    final SegmentFactory factory;

    public Segment(SegmentFactory factory)
    {
        this(factory, null, 0, 0);
    }

    public Segment(SegmentFactory factory, String text, int start, int end)
    {
        this.factory = factory;
        this.text = text;
        this.start = start;
        this.end = end;
        this.ratio = 0.0D;
    }
}
