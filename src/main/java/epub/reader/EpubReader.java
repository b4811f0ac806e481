/*
 * Reads an EPUB through one zip stream: readBook walks the entries by offset to build the
 * manifest, then parses the first NCX for title, author and nested chapters, falling back to XHTML
 * files sorted by name. The stream stays in the zip field, and both open methods seek it to a
 * resource's stored offset and hand back that same stream. Since callers share it, opening one
 * resource repositions the stream given out for the previous one, and readBook must run first to
 * set it.
 */
package epub.reader;

import android.util.Xml;

import epub.model.Book;
import epub.model.Manifest;
import epub.model.NavPoint;
import epub.model.Resource;

import ebook.format.epub.media.ResourceTypes;

import com.fenneLin.util.PathParts;
import com.fenneLin.zip.ZipEntry;
import com.fenneLin.zip.ZipEntryStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class EpubReader {
    public ZipEntryStream zip;
    /**
     * Set to UTF-8 by readBook; used for the XHTML resources' encoding and as the NCX parser's
     * input encoding.
     */
    private String encoding;

    /**
     * Lists every non-directory zip entry into the manifest, then takes chapters from the first
     * NCX found, falling back to all XHTML files. A stream that is not a zip file throws
     * IOException; an IOException while listing is printed and a partly filled book is returned.
     */
    public final Book readBook(InputStream stream) throws IOException {
        Book book;
        ZipEntry entry;
        this.zip = new ZipEntryStream(stream);
        this.encoding = "UTF-8";
        book = new Book();
        try {
            ZipEntryStream zip = this.zip;
            String encoding = this.encoding;
            Manifest manifest = new Manifest();
            // Each entry reports where the next one begins, and a null entry ends the walk;
            // directories are skipped but still supply the next offset.
            for (long offset = 0; ; offset = entry.getNextOffset()) {
                entry = zip.getEntryAt(offset);
                if (entry == null) {
                    break;
                } else if (!entry.isDirectory()) {
                    // The entry offset goes into the offset field and is what the later seek calls
                    // use.
                    Resource resource = new Resource(entry.getOffset(), entry.getName());
                    if (resource.getMediaType() == ResourceTypes.XHTML) {
                        resource.setEncoding(encoding);
                    }
                    manifest.addResource(resource);
                }
            }
            book.setManifest(manifest);

            // If the NCX parse throws partway, entries added so far are kept and the exception is
            // swallowed; the XHTML fallback runs only when no chapter was added.
            Resource resource = manifest.findFirstByMediaType(ResourceTypes.NCX);
            if (resource != null) {
                try {
                    // Seeking to the entry's local header and reading it with getNextEntry leaves
                    // the stream at the NCX contents for the parser.
                    this.zip.seek(resource.getOffset());
                    ZipEntry ncxEntry = this.zip.getNextEntry();
                    assert (ncxEntry != null);

                    XmlPullParser parser;
                    parser = Xml.newPullParser();
                    parser.setInput(this.zip, this.encoding);
                    // 1 while point is an entry still being filled, 0 once it has been added or
                    // before any navPoint.
                    int navPointOpen = 0;

                    NavPoint point = null;
                    for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String tagName = parser.getName();
                                if (tagName.equalsIgnoreCase("docTitle")) {
                                    // Skips ahead to the next start tag, normally the NCX text
                                    // element, and takes its text as the title.
                                    while (parser.next() != XmlPullParser.START_TAG) {
                                        ;
                                    }
                                    book.title = parser.nextText();
                                } else if (tagName.equalsIgnoreCase("docAuthor")) {
                                    while (parser.next() != XmlPullParser.START_TAG) {
                                        ;
                                    }
                                    book.author = parser.nextText();
                                } else if (tagName.equalsIgnoreCase("navPoint")) {
                                    // a nested navPoint starts: the enclosing one is added as a parent entry
                                    if (navPointOpen != 0) {
                                        point.collapsed = true;
                                        // The ▽ prefix marks a parent, added before its children;
                                        // its own end tag is then ignored because navPointOpen is 0
                                        // after the child closes.
                                        point.title = "\u25bd" + point.title;
                                        // If no content tag came before the child, href is still
                                        // null, findByHref throws, and the catch below ends NCX
                                        // parsing with the entries added so far.
                                        point.resource = book.getManifest().findByHref(point.href);
                                        if (point.resource != null) {
                                            book.addChapter(point);
                                        }
                                    }
                                    point = new NavPoint(book);
                                    navPointOpen = 1;
                                } else if (tagName.equalsIgnoreCase("navLabel")) {
                                    if (navPointOpen != 0) {
                                        while (parser.next() != XmlPullParser.START_TAG) {
                                            ;
                                        }
                                        point.title = parser.nextText();
                                    }
                                } else if (tagName.equalsIgnoreCase("content") && navPointOpen != 0) {
                                    // a link to an anchor names the file before the '#'
                                    point.href = parser.getAttributeValue(null, "src").split("#")[0];
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                if (parser.getName().equalsIgnoreCase("navPoint") && navPointOpen != 0) {
                                    // An entry with no nested navPoint ends here and is kept only
                                    // if its file is in the manifest.
                                    point.collapsed = false;
                                    point.resource = book.getManifest().findByHref(point.href);
                                    if (point.resource != null) {
                                        book.addChapter(point);
                                    }
                                    navPointOpen = 0;
                                }
                                break;
                        }
                    }
                    // Reached only when parsing gets to the end of the document; an exception
                    // skips it.
                    this.zip.closeEntry();
                } catch (Exception ignored) {
                }
            }
            // no table of contents: use the XHTML files sorted by name
            if (book.chapters.size() <= 0) {
                List resources = book.getManifest().findAllByMediaType(ResourceTypes.XHTML);
                int size = resources.size();
                if (size > 0) {
                    // Sorting looks at file names only, so folders do not affect the order.
                    Collections.sort(resources, new ChapterComparator(this));
                }
                for (int j = 0; j < size; j++) {
                    Resource chapterResource = (Resource) resources.get(j);
                    book.addChapter(new NavPoint(book, PathParts.stripExtensionOf(chapterResource.getFileName()), chapterResource));
                }
            }
        } catch (IOException ex) {
            // The error is only printed; the book returned keeps what was set, and has no manifest
            // if the entry walk failed.
            ex.printStackTrace();
        }
        return book;
    }

    /**
     * Moves the shared stream to the resource's entry data and returns it, or null if the seek or
     * header read throws; the assert checks the entry only when assertions are enabled.
     */
    public final InputStream openResource(Resource resource) {
        ZipEntryStream zip = null;
        try {
            this.zip.seek(resource.getOffset());
            ZipEntry entry = this.zip.getNextEntry();
            assert (entry != null);
            zip = this.zip;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return zip;
    }

    /**
     * Same steps and result as openResource, returned with its ZipEntryStream type.
     */
    public final ZipEntryStream openZipResource(Resource resource) {
        ZipEntryStream zip = null;
        try {
            this.zip.seek(resource.getOffset());
            ZipEntry entry = this.zip.getNextEntry();
            assert (entry != null);
            zip = this.zip;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return zip;
    }
}
