/*
 * Maps a resource path's extension to one of five shared MediaType constants. getMediaType scans
 * TYPES in order and compares the extension with each type's aliases, so "a.HTM" and "b.xhtml"
 * both return the same XHTML instance.
 */
package ebook.format.epub.media;

import epub.model.MediaType;

import java.util.Iterator;

/**
 * The media types an EPUB reader tells apart, by file extension. They are singletons, so callers
 * compare them with ==.
 */
public final class ResourceTypes {
    public static final MediaType XHTML = new MediaType("application/xhtml+xml", ".xhtml", new String[]{"xhtml", "html", "htm"});
    public static final MediaType NCX = new MediaType("application/x-dtbncx+xml", ".ncx", new String[]{"ncx"});
    public static final MediaType JPG = new MediaType("image/jpeg", ".jpg", new String[]{"jpg", "jpeg"});
    public static final MediaType PNG = new MediaType("image/png", ".png", new String[]{"png"});
    public static final MediaType GIF = new MediaType("image/gif", ".gif", new String[]{"gif"});
    private static final MediaType[] TYPES = {XHTML, NCX, JPG, PNG, GIF};

    /**
     * Matches the text after the last dot of href, ignoring case; null for any other extension.
     */
    public static MediaType getMediaType(String href) {
        int dot = href.lastIndexOf('.');
        if (dot == -1) {
            return null;
        }
        // Only the text after the last dot counts: "ch1.tar.xhtml" gives "xhtml", and
        // "dir.v2/page" gives "v2/page", which matches no alias.
        String ext = href.substring(dot + 1);
        for (MediaType type : TYPES) {
            for (Iterator it = type.getAliases().iterator(); it.hasNext(); ) {
                if (ext.equalsIgnoreCase((String) it.next())) {
                    return type;
                }
            }
        }
        return null;
    }
}
