/*
 * Owning list of error responses: add appends a response, and clear and Destroy free every stored
 * response before emptying or releasing the list. Callers therefore must not free an added
 * response themselves or use it after clear. Count and index access read the underlying list
 * directly.
 */
package obnorix.DAV.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebDAVErrorList extends DestructibleObject {
    protected ArrayList FList;

    public TElWebDAVErrorList() {
        super();
        FList = new ArrayList();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Indexes 0 through count-1 are freed in order; an empty list skips the loop. The freed
        // reference is only taken out of a temporary box, so the list slots are not updated before
        // the list itself is freed.
        int i = FList.getCount() - 1;
        if (i >= 0) {
            int j = -1;
            do {
            	j++;
            	Object[] t1 = {(TElWebDAVErrorResponse)(FList.getItem(j))};
            	SBUtils.freeAndNil(t1);
            	TElWebDAVErrorResponse err = (TElWebDAVErrorResponse)(t1[0]);            	
            }
            while (!(i <= j));
        }
        Object[] t1 = {FList};
        SBUtils.freeAndNil(t1);
        FList = (ArrayList) (t1[0]);
        super.Destroy();
    }

    public final void add(TElWebDAVErrorResponse respS) {
        FList.add_2(respS);
    }

    /**
     * The list object survives and stays usable for add; only its entries are freed and removed.
     */
    public final void clear() {
        int i = FList.getCount() - 1;
        if (i >= 0) {
            int j = -1;
            do {
                j++;
                Object[] t1 = {(TElWebDAVErrorResponse)(FList.getItem(j))};
                SBUtils.freeAndNil(t1);
                TElWebDAVErrorResponse err = (TElWebDAVErrorResponse)(t1[0]);               
            }
            while (!(i <= j));
        }
        FList.clear();
    }

    public final int getCount() {
        return FList.getCount();
    }

    /**
     * No range check here: index must lie in 0..count-1.
     */
    public final TElWebDAVErrorResponse getObject(int index) {
        return (TElWebDAVErrorResponse) FList.getItem(index);
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
