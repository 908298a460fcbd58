/*
 * Typed list of generic timestamps over the inherited FTimestamps. add ignores null and returns
 * -1, getTimestamp_2 rejects indexes outside 0 to count minus one with an AdES error, and insert
 * passes straight through without checks.
 */
package obnorix.XML.Security;

import obnorix.XML.EElXMLAdESError;

public class TElXMLGenericTimestampList extends TElXMLCustomTimestampList
{
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final int add(TElXMLGenericTimestamp elem) {
        int Result;
        Result = -1;
        if (elem != null) Result = FTimestamps.add_2(elem);
        return Result;
    }

    public final TElXMLGenericTimestamp getTimestamp_2(int index) {
        TElXMLGenericTimestamp Result;
        Result = null;
        if (index < 0 || getCount() <= index) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
        }
        Result = (TElXMLGenericTimestamp)FTimestamps.getItem(index);
        return Result;
    }

    public final void insert(int index, TElXMLGenericTimestamp elem) {
        FTimestamps.insert(index, elem);
    }
}
