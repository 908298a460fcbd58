/*
 * Gives typed add, read and insert access to the shared FTimestamps list of the base class for
 * TElXMLTimestamp_v1_2_2 items, in the same way as the TElXMLTimestamp list. add rejects null with
 * -1 and leaves the list unchanged; getTimestamp_2 raises an out-of-bounds error carrying the
 * index for anything outside 0 to getCount() - 1.
 */
package obnorix.XML.Security;

import obnorix.XML.EElXMLAdESError;

public class TElXMLTimestampList_v1_2_2 extends TElXMLCustomTimestampList
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElXMLTimestampList_v1_2_2()
    {
        super();
    }    

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final int add(TElXMLTimestamp_v1_2_2 Value)
    {
        int Result;
        if (Value == null)
        {
            Result = -1;
            return Result;
        }
        Result = FTimestamps.add_2(Value);
        return Result;
    }

    public final TElXMLTimestamp_v1_2_2 getTimestamp_2(int Index)
    {
        TElXMLTimestamp_v1_2_2 Result;
        if ((Index < 0) || (getCount() <= Index))
        {
            throw new EElXMLAdESError(724995,
                    "Index out of bounds (%d).", Index);
        }
        Result = (TElXMLTimestamp_v1_2_2)FTimestamps.getItem(Index);
        return Result;
    }

    public final void insert(int Index, TElXMLTimestamp_v1_2_2 Value)
    {
        FTimestamps.insert(Index, Value);
    }
}
