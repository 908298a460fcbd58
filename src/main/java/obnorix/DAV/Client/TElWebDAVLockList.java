/*
 * Holds an ordered list of WebDAV lock objects that the list frees when it is destroyed. add and
 * remove store or drop a reference without copying it. clone_2 and merge add a clone_2 copy of
 * each source lock instead of sharing the source's references. getIfHeader joins each lock's
 * If-header fragment in index order.
 */
package obnorix.DAV.Client;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.DAV.TElWebDAVLock;

public class TElWebDAVLockList extends TSBBaseObject
{
    protected ArrayList FList;
    
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
    
    public TElWebDAVLockList()
    {
        super();
        FList = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        int i = 0;
        int stop = 0;        

        i = 0;
        stop = FList.getCount() - 1;
        
        if (stop >= i)
        {
            do
            {
                // The do-while covers indices 0 to Count-1 inclusive, and the stop >= i guard
                // skips it for an empty list, where stop is -1. Every stored lock is freed here,
                // so locks passed to add end up owned by this list.
                SBUtils.freeAndNil(new Object[] {(TElWebDAVLock)FList.getItem(i)});
            } 
            while (i++ != stop);
        }

        // freeAndNil receives the reference in an array so it can clear it
        Object[] os = {FList};
        SBUtils.freeAndNil(os);
        // Copying os[0] back keeps FList in step with what freeAndNil left in the array.
        FList = (ArrayList)os[0];

        super.Destroy();
    }

    public final void add(TElWebDAVLock lock)
    {
        // The reference itself is stored, not a copy, so Destroy later frees the caller's object.
        FList.add_2(lock);
    }

    public TElWebDAVLockList clone_2()
    {
        TElWebDAVLockList result = null;
        int I = 0;

        result = new TElWebDAVLockList();
        for (I = 0; I <= getCount() - 1; I++)
        {
            // The new list stores clones, so destroying either list does not free locks held by
            // the other.
            result.add((TElWebDAVLock)getLockByIndex(I).clone_2());
        }
        return result;
    }

    public final int getCount()
    {
        return getLockCount();
    }

    public final String getIfHeader()
    {
        String result = "";
        int I = 0;

        result = "";
        for (I = 0; I <= getCount() - 1; I++)
        {
            // Fragments are joined with no separator, and an empty list yields "". Two locks
            // giving "A" and "B" produce "AB".
            result = result + getLockByIndex(I).getToIfHeader();
        }
        return result;
    }

    public final TElWebDAVLock getLockByIndex(int Index)
    {
        return (TElWebDAVLock)FList.getItem(Index);
    }

    public final int getLockCount()
    {
        return FList.getCount();
    }

    public final String getToIfHeader()
    {
        return getIfHeader();
    }

    public final void merge(TElWebDAVLockList List)
    {
        int I = 0;
        int stop = List.getCount() - 1;

        for (I = 0; I <= stop; I++)
        {
            // Clones are appended after the existing entries, and List keeps its own locks
            // unchanged.
            add((TElWebDAVLock)List.getLockByIndex(I).clone_2());
        }
    }

    public final void remove(TElWebDAVLock lock)
    {
        // The reference is dropped without being freed, so the lock's lifetime passes back to the
        // caller.
        FList.remove(lock);
    }
}
