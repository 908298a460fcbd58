/*
 * Keeps an owning list of TElXMLObject entries backed by an ArrayList. Objects passed to add or
 * insert become owned by the list: delete and clear call Free on them, and Destroy clears the list
 * before freeing its storage. Null objects are ignored by both add and insert.
 */
package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;

public class TElXMLObjectList extends EventSender {
    protected ArrayList FObjects;
    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLObjectList() {
        super();
        FObjects = new ArrayList();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        clear();
        Object[] targetTempObj0 = new Object[1];
        targetTempObj0[0] = FObjects;
        SBUtils.freeAndNil(targetTempObj0);
        FObjects = (ArrayList) targetTempObj0[0];
        super.Destroy();
    }

    /**
     * Returns the index reported by add_2, or -1 with nothing stored when obj is null.
     */
    public final int add(TElXMLObject obj) {
        if (obj == null)
            return -1;
        else
            return FObjects.add_2(obj);
    }

    /**
     * Each entry is freed and its slot nulled before the backing list itself is emptied.
     */
    public final void clear() {
        {
            int _entryTempObj0 = (0);
            int _stopTempObj1 = getCount() - 1;
            if (_entryTempObj0 <= _stopTempObj1) {
                int i = _entryTempObj0 - 1;
                do {
                    ((TElXMLObject) (FObjects.getItem((i + 1)))).Free();
                    FObjects.setItem((i + 1), null);
                    i++;
                } while (!(i == _stopTempObj1));
            }
        }
        FObjects.clear();
    }

    /**
     * Valid indexes are 0 to count - 1; with 3 entries, idx 3 throws and nothing is freed.
     */
    public final void delete(int idx) {
        if ((idx < (0)) || (getCount() <= idx))
            throw new EElXMLSecurityError(724995, "Index out of bounds (%d).", idx);
        ((TElXMLObject) (FObjects.getItem(idx))).Free();
        FObjects.removeAt(idx);
    }

    public final int getCount() {
        return FObjects.getCount();
    }

    public final TElXMLObject getObject(int idx) {
        if ((idx < (0)) || (getCount() <= idx))
            throw new EElXMLSecurityError(724995, "Index out of bounds (%d).", idx);
        return ((TElXMLObject) (FObjects.getItem(idx)));
    }

    /**
     * No range check is made here, so out-of-range handling is left to ArrayList.insert.
     */
    public final void insert(int idx, TElXMLObject obj) {
        if (obj != null)
            FObjects.insert(idx, obj);
    }
}
