/*
 * Holds a book's title, author, table-of-contents entries in the order added, and the manifest of
 * its archive files; readers set the public fields directly.
 */
package epub.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Book implements Serializable {
    public String title;
    public String author;
    public List chapters = new ArrayList();
    private Manifest manifest;

    public final Manifest getManifest() {
        return manifest;
    }

    public final void addChapter(NavPoint e) {
        chapters.add(e);
    }

    public final void setManifest(Manifest m) {
        manifest = m;
    }
}
