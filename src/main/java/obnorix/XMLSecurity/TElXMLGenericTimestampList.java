/*
 * Typed list of TElXMLGenericTimestamp objects kept in the inherited timestamp collection, adding
 * a null-rejecting add, a bounds-checked getter and an unchecked insert.
 */
package obnorix.XMLSecurity;

import obnorix.XML.EElXMLAdESError;

public class TElXMLGenericTimestampList extends TElXMLCustomTimestampList
{
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElXMLGenericTimestampList()
    {
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public final int add(TElXMLGenericTimestamp ATimestamp)
    {
        int result = 0;
        // A null timestamp is not stored and returns -1 instead of an index.
        if (ATimestamp == null)
            result = -1;
        else
            result = FTimestamps.add_2(ATimestamp);
        return result;
    }
    
    public final TElXMLGenericTimestamp getTimestamp_2(int Index)
    {
        // Valid indexes run from 0 to getCount() - 1; anything else throws an AdES error.
        if ((Index < 0) || (getCount() <= Index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        return (TElXMLGenericTimestamp)FTimestamps.getItem(Index);
    }
    
    public final void insert(int Index, TElXMLGenericTimestamp ATimestamp)
    {
        // No null or bounds check here, unlike add and getTimestamp_2.
        FTimestamps.insert(Index, ATimestamp);
    }
    
}
