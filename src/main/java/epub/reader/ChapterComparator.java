/*
 * Orders resources by file name with a collator for the China locale instead of by raw character
 * codes; EpubReader uses it to sort XHTML chapters when the NCX yields none.
 */
package epub.reader;

import epub.model.Resource;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

final class ChapterComparator implements Comparator {
    private Collator collator;
    final EpubReader reader;

    ChapterComparator(EpubReader r) {
        super();
        reader = r;
        collator = Collator.getInstance(Locale.CHINA);
    }

    @Override
    public final int compare(Object o1, Object o2) {
        Resource r1 = (Resource) o1;
        Resource r2 = (Resource) o2;
        return collator.compare(r1.getFileName(), r2.getFileName());
    }
}
