/*
 * One table-of-contents entry: its label, the target href, the manifest resource found for it, and
 * whether it heads nested entries; it keeps the book it belongs to.
 */
package epub.model;

public final class NavPoint {
    public String title;
    public String href;
    public Resource resource;
    public boolean collapsed;
    final Book book;

    public NavPoint(Book b) {
        book = b;
        this.title = null;
        this.href = null;
        this.resource = null;
        this.collapsed = false;
    }

    public NavPoint(Book b, String t, Resource r) {
        book = b;
        this.title = t;
        this.href = null;
        this.resource = r;
        this.collapsed = false;
    }
}
