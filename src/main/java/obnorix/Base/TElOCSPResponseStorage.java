/*
 * Keeps a list of OCSP response objects that this storage owns: add stores a new response, remove,
 * clear and Destroy free what they drop, and purify and exportTo build on add, getResponse,
 * equalsTo and remove. Callers bracket reads with beginRead and endRead, while indexOf takes and
 * releases the read lock by itself.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElOCSPResponseStorage extends DestructibleObject
{

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    ArrayList FList;
    TElSharedResource FSharedResource;

    public TElOCSPResponseStorage()  {
        super();
        FList = new ArrayList();
        FSharedResource = new TElSharedResource();
    }

    public final int add() {
        return FList.add_2(new TElOCSPResponse());
    }

    /**
     * Copies value into a new response through assign, so the stored entry belongs to this storage
     * and is freed by it, not by the caller.
     */
    public final int add(TElOCSPResponse value) {
        TElOCSPResponse resp = new TElOCSPResponse();
        resp.assign(value);

        return FList.add_2(resp);
    }

    public void Destroy() {
        clear();

        Object temp0_[] = {FList};
        SBUtils.freeAndNil(temp0_);
        FList = (ArrayList)temp0_[0];
        
        Object temp1_[] = {FSharedResource};
        SBUtils.freeAndNil(temp1_);
        FSharedResource = (TElSharedResource)temp1_[0];
        
        super.Destroy();
    }

    public final void beginRead() {
        FSharedResource.waitToRead();
    }

    public final void clear() {
        try 
        {
            int i, temp0_ = FList.getCount() - 1;
            
            for (i = 0; i <= temp0_; i++)
            {
                Object temp2_[] = {((TElOCSPResponse)FList.getItem(i))};
                SBUtils.freeAndNil(temp2_);
                TElOCSPResponse o = (TElOCSPResponse)temp2_[0];
                
            }
        } 
        finally 
        {
            // Runs in finally so the list is emptied even if freeing one response throws, leaving
            // no references to freed objects.
            FList.clear();
        }
    }

    public final void endRead() {
        FSharedResource.done();
    }

    public final void exportTo(TElOCSPResponseStorage storage) {
        int i, temp0_ = FList.getCount() - 1;
        
        for (i = 0; i <= temp0_; i++)
        {
            // Goes through the target's add, so each response is copied and the target owns its
            // copies.
            storage.add(getResponse(i));
        }
    }

    public final int getCount() {
        return FList.getCount();
    }

    public final TElOCSPResponse getResponse(int index) {
        return (TElOCSPResponse)FList.getItem(index);
    }

    public final int indexOf(TElOCSPResponse response) {
        // Holds the read lock for the whole scan; returns the first index whose response equalsTo
        // the argument, or -1.
        FSharedResource.waitToRead();
        try 
        {
            int i, temp0_ = FList.getCount() - 1;
            
            for (i = 0; i <= temp0_; 
            i++)
            {
                if (((TElOCSPResponse)FList.getItem(i)).equalsTo(response))
                    return i;
                
            }
            
            return -1;
        } 
        finally 
        {
            FSharedResource.done();
        }
    } /*
	Purify: remove all responses that are equal to other responses
*/

    public final void purify() {
        // Keeps the first of each run of equal responses; j advances only when nothing was
        // removed, because remove shifts later items down. With A,B,A,A, i=0 removes index 2
        // twice, leaving A,B.
        int i, j;
        
        i = 0;
        {
            while (getCount() - 1 > i)
            {
                j = i + 1;
                while (getCount() > j)
                {
                    if (getResponse(j).equalsTo(getResponse(i)))
                        remove(j);
                    else 
                        j++;
                    
                }
                
                i++;
            }
            
        }
    }

    public final void remove(int index) {
        TElOCSPResponse resp = (TElOCSPResponse)FList.getItem(index);
        FList.removeAt(index);
        
        Object tempWildcard0_[] = {resp};
        SBUtils.freeAndNil(tempWildcard0_);
        resp = (TElOCSPResponse)tempWildcard0_[0];
    }
}
