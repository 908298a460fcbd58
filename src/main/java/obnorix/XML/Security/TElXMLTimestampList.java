/*
 * Gives typed add, read and insert access to the shared FTimestamps list of the base class for
 * TElXMLTimestamp items. add rejects null with -1, and getTimestamp_2 accepts indexes from 0 to
 * getCount() - 1, raising an out-of-bounds error with the index otherwise.
 */
package obnorix.XML.Security;

import obnorix.XML.EElXMLAdESError;

public class TElXMLTimestampList extends TElXMLCustomTimestampList {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final int add(TElXMLTimestamp Value) {
        int result;
        if (Value == null) {
            result = -1;
            return result;
        }
        result = FTimestamps.add_2(Value);
        return result;
    }

    public final TElXMLTimestamp getTimestamp_2(int Index) {
        TElXMLTimestamp result;
        if ((Index < 0) || (getCount() <= Index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        result = (TElXMLTimestamp) FTimestamps.getItem(Index);
        return result;
    }

    public final void insert(int Index, TElXMLTimestamp Value) {
        FTimestamps.insert(Index, Value);
    }

}
