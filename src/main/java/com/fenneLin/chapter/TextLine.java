/*
 * One wrapped row from TextLayout: its text, where it starts in the layout's text, its char count
 * as offset, and whether it ends a paragraph.
 */
package com.fenneLin.chapter;

public final class TextLine
{
    public String text;
    public int start;
    public int offset;
    public boolean lastLine;
    public float justifyAdjust;
    final TextLayout owner;

    public TextLine(TextLayout layout, String text, int start, int offset, boolean lastLine)
    {
        this.owner = layout;
        this.text = text;
        this.start = start;
        this.offset = offset;
        this.lastLine = lastLine;
        this.justifyAdjust = 0.0F;
    }
}
