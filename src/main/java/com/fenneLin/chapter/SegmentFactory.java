/*
 * Lazily created shared factory that builds Segment objects linked back to itself, either with
 * text and a start and end or empty.
 */
package com.fenneLin.chapter;

public final class SegmentFactory
{
    private static SegmentFactory instance = null;

    public static SegmentFactory getInstance()
    {
        if (instance == null)
        {
            instance = new SegmentFactory();
        }
        return instance;
    }

    public final Segment create(String text, int start, int end)
    {
        return new Segment(this, text, start, end);
    }

    public final Segment createEmpty()
    {
        return new Segment(this);
    }
}
