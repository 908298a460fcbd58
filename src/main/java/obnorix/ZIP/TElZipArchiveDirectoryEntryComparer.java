/*
 * Orders ZIP directory entries so that entries flagged already compressed come before unflagged
 * ones, and flagged entries follow each other by local header offset read as an unsigned number.
 * Any other pair compares equal.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

/**
 *
 * Class for directory entries comparison
 */
public class TElZipArchiveDirectoryEntryComparer extends DestructibleObject implements Comparator {

    /**
     * Both arguments are cast to TElZipArchiveDirectoryEntry, so any other type throws
     * ClassCastException.
     */
    @Override
    public final int compare(Object obj1, Object obj2) {
        TElZipArchiveDirectoryEntry zipArchiveDirectoryEntry1, zipArchiveDirectoryEntry2;
        zipArchiveDirectoryEntry1= (TElZipArchiveDirectoryEntry) obj1;
        zipArchiveDirectoryEntry2= (TElZipArchiveDirectoryEntry) obj2;

        if (zipArchiveDirectoryEntry1.FAlreadyCompressed && (!zipArchiveDirectoryEntry2.FAlreadyCompressed)) {
            return -1;
        } else if ((!zipArchiveDirectoryEntry1.FAlreadyCompressed) && zipArchiveDirectoryEntry2.FAlreadyCompressed) {
            return 1;
        } else if (zipArchiveDirectoryEntry1.FAlreadyCompressed && zipArchiveDirectoryEntry2.FAlreadyCompressed) {
            // both already compressed: order by unsigned local header offset
            if ((zipArchiveDirectoryEntry2.getLocalHeaderOffset() ^ 0x8000000000000000L) > (zipArchiveDirectoryEntry1.getLocalHeaderOffset() ^ 0x8000000000000000L)) {
                // Flipping the sign bit makes signed comparison follow unsigned order: offset
                // 0x8000000000000000 becomes 0 and offset 5 becomes negative, so the larger
                // unsigned offset sorts later.
                return -1;
            } else if ((zipArchiveDirectoryEntry2.getLocalHeaderOffset() ^ 0x8000000000000000L) < (zipArchiveDirectoryEntry1.getLocalHeaderOffset() ^ 0x8000000000000000L)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            // Two unflagged entries tie, so their relative order depends on the sort that uses
            // this comparer.
            return 0;
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

}
