/*
 * Owns a list of storage objects. add stores references, clear frees each stored object and
 * empties the list, and Destroy calls clear before freeing the backing list. getObject returns the
 * stored reference, not a copy.
 */
package obnorix.DAV.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebDAVObjectList extends DestructibleObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
	
    protected ArrayList FList;

    public TElWebDAVObjectList()
    {
        super();
        FList = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        clear();
        Object[] os = {FList};
        SBUtils.freeAndNil(os);
        FList = (ArrayList)os[0];
        super.Destroy();
    }

    public final void add(TElWebDAVStorageObject obj)
    {
        FList.add_2(obj);
    }

    public final void clear()
    {
        int i = 0;
        int stop = 0;        
        
        i = 0;      
        stop = FList.getCount() - 1;

        if (stop >= i)
        {
            do
            {
                // For an empty list stop is -1 and the guard skips the loop; otherwise indices 0
                // to Count-1 are each freed once.
                SBUtils.freeAndNil(new Object[] {(TElWebDAVStorageObject)FList.getItem(i)});
            } 
            while (i++ != stop);
        }

        // Emptying the list after freeing removes the freed references, so getObject cannot return
        // them.
        FList.clear();        
    }

    public final int getCount()
    {
        return FList.getCount();
    }

    public final TElWebDAVStorageObject getObject(int index)
    {
        return (TElWebDAVStorageObject)FList.getItem(index);
    }
}
