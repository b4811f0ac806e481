/*
 * Breaks a body of text into width-limited TextLine rows for drawing with a TextPaint and places
 * each char of a row. measureGlyphs caches widths for chars 0 to 255, for the 23 chars U+2010 to
 * U+2026 and for one CJK sample; charWidth, measureWidth, wrapText and computePositions all read
 * those tables, so a text size must be set before any of them runs. layout splits text at
 * newlines, can join lines broken before 。, and sends each paragraph through layoutParagraph,
 * which may add an indent, to wrapText. wrapText appends rows to lines along with their offsets
 * into text. computePositions then gives per-char coordinates for one row and spreads small slack
 * across it.
 */
package com.fenneLin.chapter;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.fenneLin.importer.ReaderSettings;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class TextLayout
{
    public StringBuilder text;
    private int width;
    public TextPaint paint;
    /**
     * Rows from the last layout, in text order; null after clearLines.
     */
    public ArrayList<TextLine> lines;
    public int textSize;

    public Typeface typeface;
    /**
     * Width tables filled by measureGlyphs: asciiWidths is indexed by char code below charLimit,
     * cjkPunctWidths by code minus 8208 (U+2010), and cjkWidth covers every other char.
     */
    private float[] asciiWidths;
    private String asciiChars;
    private float[] cjkPunctWidths;
    private String punctChars;
    public float cjkWidth;
    /**
     * Output buffer of computePositions, reused across calls.
     */
    private float[] positions;
    /**
     * Margin on each side of a row, set by layout; wrapText subtracts it twice from the width.
     */
    public int indent;
    /**
     * Char offset in text where the paragraph being wrapped begins; each TextLine start is this
     * plus the row's index within the paragraph.
     */
    private int baseOffset;
    /**
     * Last gap stored by computePositions in its first justification case; all instances share it.
     */
    private static float justifySpacing = 0.0F;
    /**
     * Number of entries in the asciiWidths table; measureGlyphs sets it from the decoded string
     * length.
     */
    private static int charLimit = 256;

    /**
     * width is the full row width; no glyph widths exist until a text size is set.
     */
    public TextLayout(int width)
    {
        this.text = new StringBuilder();
        this.lines = new ArrayList();
        this.width = width;
        this.paint = new TextPaint();
    }

    /**
     * Greedy line breaker: it adds each char's width to lineWidth and, when the total passes maxW,
     * closes the row before that char and steps i back so that the char opens the next row.
     * segStart counts the chars of the open row, so a row is text[i - segStart, i). Runs of Latin
     * letters are measured whole and kept together unless a run is wider than maxW. A closing ” is
     * hung on the row it overflows, and punctuation is kept off the start of a row.
     */
    private void wrapText(String text, int width)
    {
        int len = text.length();
        if (len > 0)
        {
            float[] measuredWidth = new float[1];//宽度数组
            float lineWidth = 0.0F;
            // Each char's width includes a trailing charDistance, and adding one back lets the
            // last char's spacing overhang. Example: width 720, indent 12, spacing 2 gives 698.
            float maxW = width - this.indent * 2 + ReaderSettings.charDistance;
            int segStart = 0;
            int i;
            for (i = 0; i < len; ++i)
            {
                char ch = text.charAt(i);
                if (((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z')))
                {
                    lineWidth += charWidth(ch);
                    if (lineWidth > maxW)
                    {
                        // The quote stays on this row even though it overflows, because i moves
                        // past it before the row is cut.
                        if (ch == '”')
                        {
                            segStart++;
                            i++;
                        }
                        else if (ch != '“' && ((ch >= 65280 && ch <= 65519)
                                || (ch >= 12289 && ch <= 12351)
                                || (ch >= 8208 && ch <= 8230)
                                || (ch >= 33 && ch <= 47)))
                        {
                            // punctuation is moved to the next line together with the previous character,
                            // or with the whole Latin word before it unless that word starts the line
                            int wordStart = i;
                            while (wordStart > i - segStart && (((text.charAt(wordStart - 1) >= 'a') && (text.charAt(wordStart - 1) <= 'z'))
                                    || ((text.charAt(wordStart - 1) >= 'A') && (text.charAt(wordStart - 1) <= 'Z'))))
                            {
                                wordStart--;
                            }
                            // Example: with an open row 中文abc and a comma at i that overflows,
                            // wordStart goes back to a, segStart drops from 5 to 2, the row
                            // becomes 中文 and abc, starts the next row.
                            if (wordStart == i || wordStart == i - segStart)
                            {
                                wordStart = i - 1;
                            }
                            segStart -= i - wordStart;
                            i = wordStart;
                        }
                        // The row is cut at i; the TextLine gets its absolute start in text and
                        // its char count, segStart.
                        this.lines.add(new TextLine(this, text.substring(i - segStart, i),
                            this.baseOffset + i - segStart, segStart, false));
                        lineWidth = 0.0F;
                        segStart = 0;
                        // Together with the loop's ++i, this reads char i again as the first char
                        // of the next row.
                        i--;
                    }
                    else
                    {
                        segStart++;
                    }
                }
                else
                {
                    // ch is a Latin letter: k counts the run of letters that starts here, and
                    // measuredWidth[0] sums their widths.
                    measuredWidth[0] = 0.0F;
                    int snapshot = text.length();
                    int j = i;
                    int k = 0;
                    while (j + k <= snapshot - 1)
                    {
                        char next = text.charAt(j + k);
                        if (((next >= 'a') && (next <= 'z')) || ((next >= 'A') && (next <= 'Z')))
                        {
                            k++;
                            measuredWidth[0] = (measuredWidth[0] + (this.asciiWidths[next] + ReaderSettings.charDistance));
                        }
                        else
                        {
                            break;
                        }
                    }
                    // A run that fits in a row either joins this row or, when the row would
                    // overflow, moves whole to the next row. A run wider than a row is placed one
                    // char at a time, and the letters after that char are measured again as a run.
                    if (measuredWidth[0] <= maxW)
                    {
                        lineWidth += measuredWidth[0];
                        if (lineWidth > maxW)
                        {
                            this.lines.add(new TextLine(this, text.substring(i - segStart, i),
                                this.baseOffset + i - segStart, segStart, false));
                            lineWidth = 0.0F;
                            segStart = 0;
                            i--;
                        }
                        else
                        {
                            // Skips the rest of the run, which is already counted.
                            i += k - 1;
                            segStart += k;
                        }
                    }
                    else
                    {
                        lineWidth += charWidth(ch);
                        if (lineWidth > maxW)
                        {
                            this.lines.add(new TextLine(this, text.substring(i - segStart, i),
                                this.baseOffset + i - segStart, segStart, false));
                            lineWidth = 0.0F;
                            segStart = 0;
                            i--;
                        }
                        else
                        {
                            segStart++;
                        }
                    }
                }
            }

            // The open tail becomes the paragraph's last row and is marked lastLine.
            if (segStart > 0)
            {
                this.lines.add(new TextLine(this, text.substring(i - segStart, i),
                    this.baseOffset + i - segStart, segStart, true));
            }
        }
        else
        {
            // An empty paragraph still yields one empty row, so a blank line still takes a row.
            this.lines.add(new TextLine(this, text, this.baseOffset, 0, true));
        }
    }

    /**
     * Wraps one paragraph into rows. When paragraphIndent is on, its leading ideographic or ASCII
     * spaces are first replaced with two U+3000. paragraph is already a String, so output may be
     * the builder it was made from, and clearing output leaves the input unchanged.
     */
    private void layoutParagraph(String paragraph, StringBuilder output)
    {
        int len = paragraph.length();
        int i;
        for (i = 0; i < len; ++i)
        {
            char ch = paragraph.charAt(i);
            if ((ch != '\u3000') && (ch != ' '))
            {
                break;
            }
        }

        if (ReaderSettings.paragraphIndent && len > 0)
        {
            output.setLength(0);
            output.append("\u3000\u3000");
            if (i > 0)
            {
                output.append(paragraph.substring(i));
            }
            else
            {
                output.append(paragraph);
            }
            int first = this.lines.size();
            wrapText(output.toString(), this.width);
            // Lines after the first start where their text starts in paragraph, not in output.
            for (int k = first + 1; k < this.lines.size(); k++)
            {
                // Output index n maps to paragraph index n - 2 + i. Example: four leading spaces
                // give i = 4, so each later row's start moves forward by 2; with no leading spaces
                // it moves back by 2. The first row keeps its start because it opens with the
                // added indent.
                this.lines.get(k).start += i - 2;
            }
        }
        else
        {
            wrapText(paragraph, this.width);
        }
    }

    /**
     * Width of one char plus charDistance, read from the cached tables; any char above U+00FF
     * outside U+2010 to U+2026 counts as one CJK cell, cjkWidth.
     */
    public final float charWidth(char ch)
    {
        if ((ch >= 0) && (ch < charLimit))
        {
            return this.asciiWidths[ch] + ReaderSettings.charDistance;
        }
        if ((ch >= 8208) && (ch <= 8230))
        {
            return this.cjkPunctWidths[ch - 8208] + ReaderSettings.charDistance;
        }
        return this.cjkWidth + ReaderSettings.charDistance;
    }

    /**
     * Total width of text from the same three tables as charWidth, plus spacing after every char.
     * Example: two chars of width 10 and 11 with charDistance 2 and spacing 1 give 13 + 14 = 27.
     */
    public final float measureWidth(String text, float spacing)
    {
        float total = 0.0F;
        int len = text.length();
        for (int i = 0; i < len; ++i)
        {
            int ch = text.charAt(i);
            if ((ch >= 0) && (ch < charLimit))
            {
                total += this.asciiWidths[ch] + ReaderSettings.charDistance;
            }
            else if ((ch >= 8208) && (ch <= 8230))
            {
                total += this.cjkPunctWidths[ch - 8208] + ReaderSettings.charDistance;
            }
            else
            {
                total += this.cjkWidth + ReaderSettings.charDistance;
            }
            total += spacing;
        }
        return total;
    }

    /**
     * Empties the row list and drops it; layout dereferences lines, so call this only when the
     * layout is no longer needed.
     */
    public final void clearLines()
    {
        if (this.lines != null)
        {
            this.lines.clear();
            this.lines = null;
        }
    }

    public final void setText(String text)
    {
        this.text.setLength(0);
        this.text.append(text);
    }

    public final void setTypeface(Typeface typeface)
    {
        this.typeface = typeface;
    }

    public final void setWidth(int width)
    {
        this.width = width;
    }

    /**
     * Fills the width tables for the paint's current size and typeface. The decoded strings and
     * the arrays are built once, and the widths are measured again on every call. textSize must be
     * positive, which is checked only when assertions are enabled.
     */
    public final void measureGlyphs()
    {
        assert (this.textSize > 0);
        this.paint.setTextSize(this.textSize);
        this.paint.setTypeface(this.typeface);
        if (this.asciiChars == null)
        {
            // Bytes 0 to 255 are decoded as ISO-8859-1, so the i-th decoded char is U+0000 + i and
            // asciiWidths[i] is its width. charLimit takes the decoded length, 256.
            byte[] bytes = new byte[charLimit];
            for (int i = 0; i < charLimit; ++i)
            {
                bytes[i] = (byte)i;
            }
            this.asciiChars = new String(bytes, Charset.forName("ISO-8859-1"));
            charLimit = this.asciiChars.length();
        }

        if (this.punctChars == null)
        {
            // UTF-16LE bytes for the 23 code points U+2010 to U+2026, low byte first, decoded into
            // punctChars.
            byte[] punctBytes = new byte[46];
            char ch = 8208;
            for (int i = 0; i < 23; ++i)
            {
                punctBytes[(i * 2)] = (byte)ch;
                punctBytes[(i * 2 + 1)] = (byte)(ch >> 8);
                ch++;
            }
            try
            {
                this.punctChars = new String(punctBytes, "UTF-16LE");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        if (this.asciiWidths == null)
        {
            this.asciiWidths = new float[charLimit];
        }
        for (int i = 0; i < charLimit; ++i)
        {
            this.asciiWidths[i] = this.paint.measureText(this.asciiChars, i, i + 1);
        }
        if (this.cjkPunctWidths == null)
        {
            this.cjkPunctWidths = new float[23];
        }
        for (int i = 0; i < 23; ++i)
        {
            this.cjkPunctWidths[i] = this.paint.measureText(this.punctChars, i, i + 1);
        }
        // Measured width of 国, which charWidth uses for every char outside both tables.
        this.cjkWidth = this.paint.measureText("国");
    }

    public final void appendText(String text)
    {
        this.text.append(text);
    }

    /**
     * Returns x, y pairs per char, starting at indent. The last slot (254 while lines hold at
     * most 127 chars; the array grows for longer ones) holds the applied gap. The same array is
     * overwritten on every call.
     */
    public final float[] computePositions(String text, float baseline)
    {
        int count = text.length();
        if (this.positions == null || this.positions.length < count * 2 + 1)
        {
            // Room for an x and y per char plus the gap slot, and never fewer than 255 floats.
            this.positions = new float[Math.max(255, count * 2 + 1)];
        }
        float x = this.indent;
        for (int i = 0; i < count; ++i)
        {
            int ch = text.charAt(i);
            float width;
            if ((ch >= 0) && (ch < charLimit))
            {
                width = this.asciiWidths[ch] + ReaderSettings.charDistance;
            }
            else if ((ch >= 8208) && (ch <= 8230))
            {
                width = this.cjkPunctWidths[ch - 8208] + ReaderSettings.charDistance;
            }
            else
            {
                width = this.cjkWidth + ReaderSettings.charDistance;
            }
            this.positions[(i * 2)] = x;
            this.positions[(i * 2 + 1)] = baseline;
            x += width;
        }
        // The gap slot is reset on each call, so it reads 0 unless a gap is applied below.
        this.positions[this.positions.length - 1] = 0.0F;
        // Slack up to the right margin, with the last char's trailing charDistance added back; it
        // equals maxW in wrapText minus the row's width.
        float remain = this.width - this.indent - x + ReaderSettings.charDistance;
        float gap;
        // A row of one char has no gap to widen.
        if (count > 1)
        {
            float maxGap = (this.cjkWidth + ReaderSettings.charDistance) * 2.0F;
            // Slack above 2 and up to one CJK cell is spread evenly over the count - 1 gaps and is
            // also saved in justifySpacing. Example: slack 12 over 7 chars gives a gap of 2, so
            // char i moves right by 2i and the last char moves right by 12.
            if ((remain > 2.0F) && (remain <= this.cjkWidth + ReaderSettings.charDistance))
            {
                gap = remain / (count - 1);
                justifySpacing = gap;
                this.positions[this.positions.length - 1] = gap;
                for (int i = 1; i < count; i++)
                {
                    this.positions[(i * 2)] += i * gap;
                }
            }
            else if (remain > this.cjkWidth + ReaderSettings.charDistance)
            {
                // Slack of up to two cells is spread but not stored. Larger slack, or 2 or less,
                // stays ragged with the last slot at 0.
                if (remain <= maxGap)
                {
                    gap = remain / (count - 1);
                    this.positions[this.positions.length - 1] = gap;
                    for (int i = 1; i < count; i++)
                    {
                        this.positions[(i * 2)] += i * gap;
                    }
                }
                else
                {
                    return this.positions;
                }
            }
            else
            {
                return this.positions;
            }
        }
        return this.positions;
    }

    /**
     * Measures the glyphs again only when the size changes, so a typeface change alone needs a
     * direct call to measureGlyphs.
     */
    public final void setTextSize(int size)
    {
        if (size != this.textSize)
        {
            this.textSize = size;
            measureGlyphs();
        }
    }

    public final void layout()
    {
        // The indent is computed once and cached in horizontalMargin (-1 means unset): half of what
        // whole CJK cells leave over. Example: width 720, spacing 2, cjkWidth 30 gives 722 % 32 =
        // 18, so indent 9. The cache ignores later width or size changes.
        if (ReaderSettings.horizontalMargin == -1)
        {
            this.indent = (int)((this.width + ReaderSettings.charDistance) %
                    (this.cjkWidth + ReaderSettings.charDistance) / 2.0F);
            ReaderSettings.horizontalMargin = this.indent;
        }
        else
        {
            this.indent = ReaderSettings.horizontalMargin;
        }
        // Each layout rebuilds lines from the start of text; baseOffset tracks where the next
        // paragraph begins in text.
        this.lines.clear();
        this.baseOffset = 0;
        StringBuilder paragraphBuilder = new StringBuilder(1024);
        String remaining = this.text.toString();
        int paragraphPending = 0;
        int offset = 0;
        while (true)
        {
            int newlineIdx = remaining.indexOf('\n');
            if (newlineIdx == -1)
            {
                break; // no more newlines
            }

            String line;
            // A \r before the \n is dropped from the line but still counted in the offsets.
            if ((newlineIdx > 0) && (remaining.charAt(newlineIdx - 1) == '\r'))
            {
                line = remaining.substring(0, newlineIdx - 1);
            }
            else
            {
                line = remaining.substring(0, newlineIdx);
            }

            // Lines are joined until one ends with 。. An indented or empty line first flushes the
            // pending paragraph. paragraphPending is only a 0/1 flag.
            if (ReaderSettings.removeErrBreak)
            {
                int lineLen = line.length();
                if (lineLen > 0)
                {
                    boolean needContinue = line.charAt(lineLen - 1) != '。';
                    char first = line.charAt(0);
                    boolean startsIndented = (first == '\u3000') || (first == ' ');
                    if (startsIndented && paragraphPending > 0)
                    {
                        layoutParagraph(paragraphBuilder.toString(), paragraphBuilder);
                        this.baseOffset += offset;
                        paragraphBuilder.setLength(0);
                        offset = 0;
                        paragraphPending = 0;
                    }
                    if (needContinue)
                    {
                        paragraphBuilder.append(line);
                        paragraphPending = 1;
                    }
                    else if (paragraphPending != 0)
                    {
                        paragraphBuilder.append(line);
                        line = paragraphBuilder.toString();
                        paragraphPending = 0;
                    }
                }
                else if (paragraphPending != 0)
                {
                    layoutParagraph(paragraphBuilder.toString(), paragraphBuilder);
                    this.baseOffset += offset;
                    paragraphBuilder.setLength(0);
                    offset = 0;
                    paragraphPending = 0;
                }

                // While a paragraph is pending, the line is only buffered: offset grows by the
                // line and its newline, and baseOffset does not move until the paragraph is laid
                // out.
                if (paragraphPending != 0)
                {
                    remaining = remaining.substring(newlineIdx + 1);
                    offset += newlineIdx + 1;
                    continue;
                }
            }
            layoutParagraph(line, paragraphBuilder);

            // After the newline, control chars below space other than \n are skipped, so a blank
            // line still stops the scan. Example: in "ab\n\r\ncd" the \r is skipped and the next
            // line read is empty.
            int searchStart = newlineIdx + 1;
            int remainLen = remaining.length();
            while (searchStart < remainLen)
            {
                char ch = remaining.charAt(searchStart);
                if ((ch == '\n') || (ch >= ' '))
                {
                    break;
                }
                searchStart++;
            }
            remaining = remaining.substring(searchStart);
            // baseOffset moves past the line, its newline, the skipped chars and any buffered
            // lines. Example: "ab\ncd" with nothing buffered adds 3, so cd starts at offset 3.
            this.baseOffset += searchStart;
            this.baseOffset += offset;
            paragraphBuilder.setLength(0);
            paragraphPending = 0;
            offset = 0;
        }
        // Text after the last newline is laid out here, and a pending paragraph takes it as its
        // last piece. A trailing newline leaves nothing here, so no extra empty row is added.
        if (paragraphPending != 0)
        {
            paragraphBuilder.append(remaining);
            layoutParagraph(paragraphBuilder.toString(), paragraphBuilder);
        }
        else if (remaining.length() > 0)
        {
            layoutParagraph(remaining, paragraphBuilder);
        }
    }
}
