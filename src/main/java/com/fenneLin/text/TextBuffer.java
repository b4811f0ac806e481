/*
 * Holds a reusable char array with a logical length, count, that may be smaller than the array.
 * Reads are bounded by count, and prepend grows the array when needed and shifts the old text
 * right.
 */
package com.fenneLin.text;

/**
 * 一个可复用的字符缓冲区
 * */
public final class TextBuffer {
    /**
     * The caller's array itself until prepend has to grow it; slots from count onward are spare.
     */
    char[] chars;
    int count;

    public TextBuffer(char[] chars, int count) {
        this.chars = chars;
        this.count = count;
    }

    public final char charAt(int index) {
        // Bounds use count rather than chars.length, so spare capacity reads as out of range.
        if (index < 0 || index >= this.count) {
            throw new StringIndexOutOfBoundsException(index);
        }
        return this.chars[index];
    }

    public final String substring(int start, int end) {
        if (start < 0) {
            throw new StringIndexOutOfBoundsException(start);
        } else if (end > this.count) {
            throw new StringIndexOutOfBoundsException(end);
        } else if (start > end) {
            throw new StringIndexOutOfBoundsException(end - start);
        } else {
            return new String(this.chars, start, end - start);
        }
    }

    public final boolean endsWith(String suffix) {
        boolean result = false;
        // The suffix must match the last suffix.length() chars: for "hello" and "llo", toffset is
        // 2 and chars 2 to 4 are compared, while a suffix longer than the text gives a negative
        // offset and false.
        int toffset = this.count - suffix.length();
        char ta[] = this.chars;
        char pa[] = suffix.toCharArray();
        int po = 0;
        int pc = suffix.length();
        if (toffset >= 0 && toffset <= this.count - pc) {
            // 比较
            while (--pc >= 0)
                if (ta[toffset++] != pa[po++]) {
                    return result;
                }
            return true;
        } else {
            return result;
        }
    }

    public final int indexOfLineEnd(int start) {
        char ta[] = this.chars;
        // A negative start counts as 0 and a start at or past count finds nothing; for example,
        // "ab\ncd" from 0 returns 2.
        if (start < 0) {
            start = 0;
        } else if (start >= this.count) {
            return -1;
        }
        for (int i = start; i < this.count; i++)
            if (ta[i] == '\n')
                return i;
        return -1;
    }

    /** 将字符串插入到缓冲区开头 */
    public final void prepend(String str) {
        if (this.count < 0) {
            throw new StringIndexOutOfBoundsException(0);
        }
        if (str != null) {
            int newcount = str.length() + this.count;
            if (newcount > this.chars.length) { // enlarge the buffer
                // Capacity doubles plus two: with 4 slots and count 3, prepending six chars needs
                // 9 and gets 10. Overflow caps at Integer.MAX_VALUE, and a need beyond the doubled
                // size is used as it is.
                int newlen = (this.chars.length + 1) * 2;
                if (newlen < 0) {
                    newlen = Integer.MAX_VALUE;
                } else if (newcount > newlen) {
                    newlen = newcount;
                }
                char newbuf[] = new char[newlen];
                System.arraycopy(this.chars, 0, newbuf, 0, this.count);
                this.chars = newbuf;
            }
            // System.arraycopy handles the overlapping move, shifting the old text right by the
            // prefix length before the prefix is written at 0.
            System.arraycopy(this.chars, 0, this.chars, str.length(),
                    this.count);
            str.getChars(0, str.length(), this.chars, 0);
            this.count = newcount;
        }
    }

    public final String substringFrom(int start) {
        return this.substring(start, this.count);
    }

    public final String toString() {
        return new String(this.chars, 0, this.count);
    }

}
