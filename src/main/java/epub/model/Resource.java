/*
 * Describes one archive file by its href, a media type guessed from that href, and the offset of
 * its zip entry, which EpubReader seeks to when opening the file. Equality and hash use the full
 * href, whereas Manifest keys by file name alone, so two unequal resources can replace each other
 * there.
 */
package epub.model;

import ebook.format.epub.media.ResourceTypes;

import java.io.Serializable;

public final class Resource implements Serializable {
    private String encoding = "UTF-8";
    private String id = null;
    private String title;
    private String href;
    private MediaType mediaType;
    private long offset;

    public Resource(long offset, String h) {
        href = h;
        mediaType = ResourceTypes.getMediaType(href);
        encoding = "UTF-8";
        this.offset = offset;
    }

    public final String getHref() {
        return href;
    }

    public final void setEncoding(String e) {
        encoding = e;
    }

    /**
     * Example: 'OEBPS/Text/ch1.xhtml' gives 'ch1.xhtml'; an href without '/' is returned whole,
     * and one ending in '/' gives an empty string.
     */
    public final String getFileName() {
        int i = href.lastIndexOf('/');
        return (i == -1) ? href : href.substring(i + 1);
    }

    public final MediaType getMediaType() {
        return mediaType;
    }

    public final long getOffset() {
        return offset;
    }

    /**
     * Only the href decides equality; encoding, offset and media type are ignored.
     */
    @Override
    public final boolean equals(Object o) {
        return !(o instanceof Resource) ? false : href.equals(((Resource) o).href);
    }

    @Override
    public final int hashCode() {
        return href.hashCode();
    }

    @Override
    public final String toString() {
        int i;
        // Names and values alternate, and the loop below steps by two, printing each value in
        // quotes or as <null>, e.g. [id: <null>, ..., encoding: 'UTF-8', ...].
        Object[] props = new Object[]{"id", id, "title", title, "encoding", encoding, "mediaType", mediaType, "href", href};
        StringBuilder result = new StringBuilder();
        result.append('[');
        for (i = 0; i < props.length; i += 2) {
            if (i > 0) {
                result.append(", ");
            }
            result.append(props[i]);
            result.append(": ");
            Object value = null;
            if (i + 1 < props.length) {
                value = props[i + 1];
            }
            if (value == null) {
                result.append("<null>");
            } else {
                result.append('\'');
                result.append(value);
                result.append('\'');
            }
        }
        result.append(']');
        return result.toString();
    }
}
