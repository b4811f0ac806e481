/*
 * Opens an EPUB through EpubReader and serves chapter text one chapter at a time, keeping a window
 * of loaded chapter indices in positions with lowIndex and highIndex as its ends. After open,
 * jumpTo clears the window and sets one end just past the target so that turnPage loads that
 * chapter; later turnPage calls grow the window forward or backward. Once requestCompact has been
 * called, a window of three or more drops its far end instead of growing. The progress and
 * position getters read that window, saveState and restoreState snapshot it, and buildChapterList
 * and extractCover serve the chapter list and cover image. One shared instance lives until
 * release.
 */
package com.fenneLin.chapter;

import com.fenneLin.application.StorageManager;
import com.fenneLin.importer.PathConstants;
import com.fenneLin.util.IntStack;
import com.fenneLin.util.LogWriter;
import com.fenneLin.util.PathParts;
import com.fenneLin.zip.ZipEntryStream;

import ebook.format.epub.media.ResourceTypes;
import epub.model.Book;
import epub.model.MediaType;
import epub.model.NavPoint;
import epub.model.Resource;
import epub.reader.EpubReader;
import text.html.HtmlTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PageNavigator
{
    private EpubReader bookParser;
    private Book book;
    private StringBuilder textBuilder = new StringBuilder();
    /**
     * Chapter indices of the loaded window, read from low to high: get(0) is used as the low end
     * and peek as the high end.
     */
    private IntStack positions;
    /**
     * Both ends are -1 on a fresh instance, so a first forward turn there loads chapter 0.
     */
    int highIndex = -1;
    int lowIndex = -1;
    private String filePath;
    private static PageNavigator instance;
    /**
     * NavPoint entries of the opened book; every index in the window and every pos handed out
     * indexes this list.
     */
    private List chapters;
    /**
     * Copies of positions and both ends, taken by saveState; savedPositions stays null until the
     * first saveState.
     */
    private IntStack savedPositions;
    int savedHighIndex;
    int savedLowIndex;
    /**
     * Set by requestCompact and cleared by jumpTo; while it is set, turnPage keeps a window of
     * three or more at its size by dropping the end opposite the turn.
     */
    private boolean compactPending = false;

    /**
     * Creates the shared instance on first use; after release, the next call builds a new one with
     * no book open.
     */
    public static PageNavigator getInstance()
    {
        if (instance == null)
        {
            instance = new PageNavigator();
        }
        return instance;
    }

    /**
     * Closes the zip stream of the current parser, if there is one, then drops the shared
     * instance.
     */
    public static void release()
    {
        PageNavigator local = instance;

        try
        {
            // a file that is not a zip left no stream open, and no parser when no book was open
            if (local.bookParser != null && local.bookParser.zip != null)
                local.bookParser.zip.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        instance = null;
    }

    /**
     * Maps a chapter index to its slot in the loaded window, or to -1 outside it. Example: with
     * window 4..6, pos 5 gives 1 and pos 7 gives -1.
     */
    public final int toWindowOffset(int pos)
    {
        if (pos > this.highIndex || pos < this.lowIndex)
        {
            return -1;
        }
        return pos - this.lowIndex;
    }

    /**
     * Turns a book-wide fraction into a chapter index and rewrites ratio[0] in place as the
     * fraction within that chapter. The loop stops at the first boundary i/size above the ratio
     * and steps back one chapter; with no such boundary it ends on the last chapter. Example: with
     * 4 chapters, 0.6 stops at 0.75, so threshold is 0.5, ratio becomes (0.6 - 0.5) / 0.25 = 0.4
     * and the index is 2; 0.9 gives index 3 and ratio 0.6.
     */
    public final int indexForProgress(double[] ratio)
    {
        double threshold = 0.0D;
        int size = this.chapters.size();
        int i;
        for (i = 0; i < size; i++)
        {
            threshold = i * 1.0D / size;
            if (ratio[0] < threshold)
            {
                threshold = (i - 1) * 1.0D / size;
                break;
            }
        }
        ratio[0] -= threshold;
        ratio[0] /= 1.0D / size;
        return i - 1;
    }

    /**
     * Loads the chapter just past one end of the window and returns its plain text, or null at the
     * first or last chapter or when extraction fails. Forward moves highIndex up and pushes it;
     * backward moves lowIndex down and puts it first. The opposite end is then read back from
     * positions, so it follows any entry dropped by compaction.
     */
    public final String turnPage(boolean forward)
    {
        if (forward)
        {
            if (this.highIndex >= this.chapters.size() - 1)
            {
                return null;
            }
        }
        else if (this.lowIndex <= 0)
        {
            return null;
        }

        HtmlTextExtractor extractor;
        if (forward)
        {
            ++this.highIndex;
            extractor = new HtmlTextExtractor();
            if (!extractor.extractText(this.bookParser.openResource((
                (NavPoint)this.chapters.get(this.highIndex)).resource)))
            {
                return null;
            }

            String text = extractor.getText();
            // With compaction requested, a window of three or more drops its lowest entry before
            // the push, so its size stays the same and lowIndex becomes the new first entry.
            if (this.positions.size() >= 3 && this.compactPending)
            {
                this.positions.removeAt(0);
            }
            this.positions.push(this.highIndex);
            this.lowIndex = this.positions.get(0);
            return text;
        }

        --this.lowIndex;
        extractor = new HtmlTextExtractor();
        if (!extractor.extractText(this.bookParser.openResource((
                (NavPoint)this.chapters.get(this.lowIndex)).resource)))
        {
            return null;
        }

        String text = extractor.getText();
        int size = this.positions.size();
        // Mirror of the forward case: the highest entry is dropped, and highIndex is read back
        // from the top afterwards.
        if (size >= 3 && this.compactPending)
        {
            size--;
            this.positions.removeAt(size);
        }
        this.positions.addFirst(this.lowIndex);
        this.highIndex = this.positions.peek();
        return text;
    }

    /**
     * Builds one map per chapter for a list view and reports the focused row through
     * markerHolder[0]. On input it holds the chapter to mark; on output it holds that index when
     * it is in range, else the last chapter. Example: 5 chapters and 7 give focus 4. Returns null,
     * leaving markerHolder untouched, for a book with no chapters.
     */
    public final List buildChapterList(int[] markerHolder)
    {
        int count = this.chapters.size();
        if (count > 0)
        {
            ArrayList result = new ArrayList(count);
            int focusIndex = -1;
            int i = 0;
            for (i = 0; i < count; i++)
            {
                NavPoint nav = (NavPoint)this.chapters.get(i);
                HashMap entry = new HashMap();
                // Every row starts with percent "0", offset 0 and focus false; only the chosen row
                // has focus set true after the loop.
                entry.put("percent", "0");
                entry.put("name", nav.title);
                entry.put("parenttitle", nav.collapsed);
                if (focusIndex == -1 && markerHolder[0] == i)
                {
                    focusIndex = i;
                }
                entry.put("focus", false);
                entry.put("pos", i);
                entry.put("offset", 0);
                result.add(entry);
            }
            // After the loop i equals count, so i - 1 is the last chapter.
            if (focusIndex == -1) 
            	focusIndex = i-1;
            markerHolder[0] = focusIndex;
            ((Map)result.get(markerHolder[0])).put("focus", true);
            return result;
        }

        return null;
    }

    /**
     * Any exception while opening or parsing returns false, and the book, its parser, path,
     * positions and chapters stay as they were.
     */
    public final boolean open(String path)
    {
        EpubReader parser = new EpubReader();
        try
        {
            this.book = parser.readBook(new FileInputStream(path));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        this.filePath = path;
        this.bookParser = parser;

        // A successful open starts with an empty window; lowIndex and highIndex keep their values
        // until the next jumpTo or turnPage sets them.
        this.positions = new IntStack();
        this.chapters = this.book.chapters;
        return true;
    }

    /**
     * Loads the chapter at pos as a fresh one-chapter window: it clears positions and compaction,
     * then sets one end just past pos so that a single turnPage steps onto it. Example: with
     * window 3..5, pos 8 sets highIndex to 7 and the forward turn loads 8, while pos 4 or pos 1
     * set lowIndex to pos + 1 and turn back. A pos below 0, or at or above the chapter count, gets
     * null from the turn's bounds check.
     */
    public final String jumpTo(int pos)
    {
        if (pos <= this.highIndex && pos >= this.lowIndex)
        {
            this.compactPending = false;
            this.positions.clear();
            this.lowIndex = pos + 1;
            return turnPage(false);
        }

        if (pos > this.highIndex)
        {
            this.compactPending = false;
            this.positions.clear();
            this.highIndex = pos - 1;
            return turnPage(true);
        }

        this.compactPending = false;
        this.positions.clear();
        this.lowIndex = pos + 1;
        return turnPage(false);
    }

    /**
     * Chapter index in a slot of the window; slot 0 is the low end.
     */
    public final int positionAt(int index)
    {
        return this.positions.get(index);
    }

    /**
     * Copies the book's cover image out of the EPUB into a cache file and returns that file's
     * path, or null when there is no image or the copy fails. The cover is the first JPG, PNG or
     * GIF whose href contains cover in any case, and otherwise the first image of those types. An
     * existing cache file is reused without copying.
     */
    public final String extractCover()
    {
        StringBuilder result = new StringBuilder();
        MediaType[] imageTypes = new MediaType[3];
        imageTypes[0] = ResourceTypes.JPG;
        imageTypes[1] = ResourceTypes.PNG;
        imageTypes[2] = ResourceTypes.GIF;

        // a book that did not open has no images
        List resources = this.book == null ? null : this.book.getManifest().findByMediaTypes(imageTypes);
        if ((resources == null) || (resources.size() <= 0))
        {
            LogWriter.logDebug("found no cover resource");
            return null;
        }

        Resource cover = null;
        for (Resource r : (List<Resource>) resources) {
            if (r.getHref().toLowerCase().contains( "cover"))
            {
                cover = r;
                break;
            }
        }


        if (cover == null)
        {
            cover = (Resource)resources.get(0);
        }

        File coverFile = null;
        FileOutputStream output = null;
        ZipEntryStream entryStream = null;
        try
        {
            String href = cover.getHref();

            PathParts pathParts = new PathParts(this.filePath);
            // Cache path: storage path, cache directory, /bookcover/, then the book file's base
            // name, _cover_, the book file's extension, a dot and the image's extension.
            result.append(StorageManager.getInstance().storagePath).append(PathConstants.cacheDirName).append("/bookcover").append('/').append(pathParts.getBaseName()).append("_cover_").append(pathParts.getExtension()).append('.').append(PathParts.extensionOf(href));
            coverFile = new File(result.toString());
            if (coverFile.exists())
            {
                LogWriter.logDebug("book cover is existed");
            }
            else
            {
                File parentDir = new File(coverFile.getParent());
                parentDir.mkdirs();
                coverFile.createNewFile();

                entryStream = this.bookParser.openZipResource(cover);
                output = new FileOutputStream(coverFile);
                // Copies in 5120-byte chunks until read returns -1.
                byte[] buffer = new byte[5120];
                while (true)
                {
                    int bytesRead = entryStream.read(buffer);
                    if (bytesRead == -1)
                    {
                        break;
                    }
                    output.write(buffer, 0, bytesRead);
                }
                output.flush();
                output.close();
                entryStream.release();
            }
        }
        catch (Exception e)
        {
        	// Clearing result turns any failure into a null return. A cover file copied only in part
        	// is deleted, or it would be reused as is.
        	result.setLength(0);
            try
            {
                if (output != null)
                    output.close();
                if (entryStream != null)
                    entryStream.release();
            }
            catch (IOException ignored)
            {
            }
            if (coverFile != null)
                coverFile.delete();
            e.printStackTrace();
        }

        return result.length() > 0 ? result.toString() : null;
    }

    /**
     * Fraction of the book that comes before the chapter in window slot index. Example: with 4
     * chapters, chapter 1 gives 0.25.
     */
    public final double progressAt(int index)
    {
        return this.positions.get(index) * 1.0D / this.chapters.size();
    }

    /**
     * Chapter index in slot 0, the low end of the window.
     */
    public final int startPosition()
    {
        return this.positions.get(0);
    }

    /**
     * Fraction of the book up to the end of the chapter in window slot index, and 1.0 when index
     * is at least the last chapter index. Example: with 4 chapters and chapter 1 in slot 0, the
     * result is (1 + 1) / 4 = 0.5.
     */
    public final double progressAfter(int index)
    {
        if (index < this.chapters.size() - 1)
        {
            return 1.0D * (this.positions.get(index) + 1) / this.chapters.size();
        }
        return 1.0D;
    }

    /**
     * Chapter index on top of positions, the high end of the window.
     */
    public final int topPosition()
    {
        return this.positions.peek();
    }

    /**
     * Copies both ends and every slot of the window so that restoreState can return to them;
     * compactPending is not part of the snapshot.
     */
    public final void saveState()
    {
        this.savedHighIndex = this.highIndex;
        this.savedLowIndex = this.lowIndex;
        int size = this.positions.size();
        if (this.savedPositions == null)
        {
            this.savedPositions = new IntStack(size);
        }
        this.savedPositions.clear();
        for (int i = 0; i < size; i++)
        {
            this.savedPositions.push(this.positions.get(i));
        }
    }

    /**
     * Puts back the window saved by saveState. saveState must have run first, because
     * savedPositions is created there.
     */
    public final void restoreState()
    {
        this.highIndex = this.savedHighIndex;
        this.lowIndex = this.savedLowIndex;
        int size = this.savedPositions.size();
        this.positions.clear();
        for (int i = 0; i < size; i++)
        {
            this.positions.push(this.savedPositions.get(i));
        }
    }

    /**
     * Lets turnPage cap the window size; jumpTo turns this off again.
     */
    public final void requestCompact()
    {
        this.compactPending = true;
    }

    /**
     * Chapter count followed by the character 章.
     */
    public final String chapterCountLabel()
    {
        return this.chapters.size() + "章";
    }
}
