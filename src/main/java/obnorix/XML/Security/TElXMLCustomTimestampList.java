/*
 * Owning list of TElXMLCustomTimestamp objects: add and insert put items in, and clear, delete and
 * Destroy Free them, so an item still in the list must not be freed elsewhere. The backing
 * ArrayList is created by an instance initializer before any constructor body runs, and it is
 * freed in Destroy after its items.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLCustomTimestampList extends DestructibleObject
{
    protected obnorix.Base.ArrayList FTimestamps;

    /**
     * Null is rejected with -1; otherwise the new item's index is returned.
     */
    public int add(TElXMLCustomTimestamp Item)
    {
        int Result = 0;
        Result = -1;
        if (Item == null)
            return Result;
        Result = FTimestamps.add_2(Item);
        return Result;
    }

    public final void clear()
    {
        for (int i = 0, stop = FTimestamps.getCount() - 1; i <= stop; i++)
        {
            ((obnorix.XML.Security.TElXMLCustomTimestamp)FTimestamps.getItem(i)).Free();
            // Each slot is nulled after Free, and then the list is emptied.
            FTimestamps.setItem(i, null);
        }
        FTimestamps.clear();
    }

    public final void delete(int Index)
    {
        // Indices run from 0 to getCount()-1; an index out of that range raises error 724995.
        if ((Index < 0) || (getCount() <= Index))
            throw new EElXMLAdESError(724995,
                "Index out of bounds (%d).", Index);
        ((obnorix.XML.Security.TElXMLCustomTimestamp)FTimestamps.getItem(Index)).Free();
        FTimestamps.removeAt(Index);
    }

    public final int getCount()
    {
        return FTimestamps.getCount();
    }

    public TElXMLCustomTimestamp getTimestamp(int Index)
    {
        TElXMLCustomTimestamp Result = null;
        if ((Index < 0) || (getCount() <= Index))
            throw new EElXMLAdESError(724995,
                "Index out of bounds (%d).", Index);
        Result = (obnorix.XML.Security.TElXMLCustomTimestamp)FTimestamps.getItem(Index);
        return Result;
    }

    public void insert(int Index, TElXMLCustomTimestamp Item)
    {
        FTimestamps.insert(Index, Item);
    }

	@Override
	public void Destroy()
    {
    	// Items are freed first, while the list exists; then the list is freed and its field set
    	// from the nil written back.
    	clear();
    	Object[] os = new Object[]{FTimestamps};
    	SBUtils.freeAndNil(os);
    	FTimestamps = (ArrayList)os[0];
    	super.Destroy();
    }
	 static 
	 {
		 fpc_init_typed_consts_helper();
	 }
	    
	 public static void fpc_init_typed_consts_helper()
	 {
		 
	 }

	{
	    // Runs for every constructor, so the list exists from construction until Destroy.
	    FTimestamps = new obnorix.Base.ArrayList();
	}
}
