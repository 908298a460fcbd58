/*
 * Keeps an ordered list of property entries that it owns, so Destroy frees every entry before
 * freeing the list itself. Entries are added at the end, read by zero-based index and found by
 * exact namespace and name.
 */
package obnorix.DAV;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElWebDAVPropertyInfoList extends DestructibleObject {
    protected ArrayList FList;

    public final void add(TElWebDAVPropertyInfo pi) {
        FList.add_2(pi);
    }

    public final void clear() {
        // Empties the list without freeing the entries.
        FList.clear();
    }

    public TElWebDAVPropertyInfoList() {
        FList = new ArrayList();
    }

    /**
     * Returns the number of the property elements in the list.
     */
    public final int getCount() {
        return FList.getCount();
    }

    /**
     * Provides access to the individual elements.
     */
    public final TElWebDAVPropertyInfo getItem(int index) {
        return (TElWebDAVPropertyInfo) FList.getItem(index);
    }

    @Override
    public void Destroy() {
        // Walks indices 0 to count-1 and frees each entry; an empty list skips the loop.
        int tempVar0 = FList.getCount() - 1;
        int i = -1;
        if (tempVar0 >= 0) {
            do
                ((TElWebDAVPropertyInfo) FList.getItem(++i)).Free();
            while (!(tempVar0 <= i));
        }
        Object[] tempVar1 = {FList};
        SBUtils.freeAndNil(tempVar1);
        FList = (ArrayList) tempVar1[0];
        super.Destroy();
    }

    /**
     * Locates a value in the list.
     */
    public final TElWebDAVPropertyInfo find(String ns, String name) {
        TElWebDAVPropertyInfo result = null;
        // Linear scan from index 0: the first entry whose namespace and name both equal the
        // arguments, case-sensitively, is returned, and null when none match.
        int tempVar0 = getCount() - 1;
        int i = -1;

        if (tempVar0 >= 0) {
            do {
                if (!(getItem(++i).getNS().equals(ns) && getItem(i).getName().equals(name)))
                    continue;
                result = getItem(i);
                break;
            }
            while (!(tempVar0 <= i));
        }
        return result;
    }

    ;

    public final void remove(TElWebDAVPropertyInfo pi) {
        // Removes the entry without freeing it, so Destroy will no longer free it.
        FList.remove(pi);
    }


    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
