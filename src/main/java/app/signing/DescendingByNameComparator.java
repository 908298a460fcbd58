/*
 * Orders ArchiveEntry objects by name in reverse lexicographic order, comparing the right entry's
 * name against the left one's.
 */
package app.signing;

import java.util.Comparator;

public final class DescendingByNameComparator implements Comparator {

    @Override
    public final int compare(Object left, Object right) {
        ArchiveEntry a = left instanceof ArchiveEntry ? (ArchiveEntry) left : null;
        ArchiveEntry b = right instanceof ArchiveEntry ? (ArchiveEntry) right : null;
        return b.name.compareTo(a.name);
    }
}
