/*
 * Orders TAR directory entries for sorting: entries already compressed come before those that are
 * not, and among compressed entries a lower local header offset comes first. Two entries that are
 * both not compressed compare equal.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

/**
 Comparer for FDirectory entries
 */
public class TElTarArchiveDirectoryEntryComparer extends DestructibleObject implements Comparator
{

    // Already compressed entries go first; two compressed entries are ordered by local header offset.
    @Override
    public final int compare(Object x, Object y)
    {
        TElTarArchiveDirectoryEntry leftEntry = (TElTarArchiveDirectoryEntry)x;
        TElTarArchiveDirectoryEntry rightEntry = (TElTarArchiveDirectoryEntry)y;

        if ((leftEntry.FAlreadyCompressed) && (!rightEntry.FAlreadyCompressed))
            return -1;
        else if ((!leftEntry.FAlreadyCompressed) && (rightEntry.FAlreadyCompressed))
            return 1;
        else if ((leftEntry.FAlreadyCompressed) && (rightEntry.FAlreadyCompressed))
        {
            // A left offset of 100 and a right offset of 500 give -1, so the left entry sorts
            // first.
            if (rightEntry.getLocalHeaderOffset() > leftEntry.getLocalHeaderOffset())
                return -1;
            else if (rightEntry.getLocalHeaderOffset() < leftEntry.getLocalHeaderOffset())
                return 1;
            else
                return 0;
        }
        else
            return 0;

    }

    public static void fpc_init_typed_consts_helper(){}
    static
    {
        fpc_init_typed_consts_helper();
    }
}
