/*
 * Owns a list of TElXMLHashDataInfo objects: clear, delete and Destroy free the items, so callers
 * must not free an item once it has been added. Reads and deletes check the index, while insert
 * does not.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLHashDataInfoList extends EventSender
{
    protected ArrayList FHashes;
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElXMLHashDataInfoList()
    {
        FHashes = new ArrayList();
    }
    
    @Override
    public void Destroy()
    {
        // Items are freed before the list object itself is released.
        clear();
        {
            Object [] __o = { FHashes };
            SBUtils.freeAndNil(__o);
            FHashes = (ArrayList)__o[0];
        }
        super.Destroy();
    }
    
    public final void clear()
    {
        TElXMLHashDataInfo tempVar = null;
        int i = 0;
        // Frees each item and clears its slot before emptying the list, so no freed object stays
        // reachable through the list.
        for (i = 0; i <= (FHashes.getCount() - 1); i++)
        {
            tempVar = (TElXMLHashDataInfo)FHashes.getItem(i);
            tempVar.Free();
            FHashes.setItem(i, null);
        }
        FHashes.clear();
    }
    
    public final int add(TElXMLHashDataInfo AHashInfo)
    {
        int result = 0;
        // A null item is not stored and returns -1 instead of an index.
        if (AHashInfo == null)
            result = -1;
        else
            result = FHashes.add_2(AHashInfo);
        return result;
    }
    
    public final void delete(int Index)
    {
        // Valid indexes run from 0 to getCount() - 1; the item at the index is freed before its
        // slot is removed.
        if ((Index < 0) || (getCount() <= Index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        ((TElXMLHashDataInfo)FHashes.getItem(Index)).Free();
        FHashes.removeAt(Index);
    }
    
    public final TElXMLHashDataInfo getHashDataInfo(int Index)
    {
        if ((Index < 0) || (getCount() <= Index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        return (TElXMLHashDataInfo)FHashes.getItem(Index);
    }
    
    public final int getCount()
    {
        return FHashes.getCount();
    }
    
    public final void insert(int Index, TElXMLHashDataInfo AHashInfo)
    {
        // No null or bounds check here, unlike add; an inserted item is still freed later by clear
        // or delete.
        FHashes.insert(Index, AHashInfo);
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
