/*
 * Keeps an ordered, owning list of time-stamp validation data items on top of an ArrayList. Items
 * are added, inserted, read and deleted by index, and delete, clear and Destroy free the items
 * they drop. Destroy empties the list through clear before freeing the ArrayList itself.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLTimeStampValidationDataList extends DestructibleObject {
    public TElXMLTimeStampValidationDataList() {
        super();
        this.FTSPValidationDataList = new ArrayList();
    }

    protected ArrayList FTSPValidationDataList;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public void Destroy() {
        // clear must run first so that every item is freed while the ArrayList still exists.
        this.clear();
        Object[] tmpArray1 = new Object[]{this.FTSPValidationDataList};
        SBUtils.freeAndNil(tmpArray1);
        this.FTSPValidationDataList = (ArrayList) tmpArray1[0];
        super.Destroy();
    }

    public final int add(TElXMLTimeStampValidationData Value) {
        int result;
        if (Value == null) {
            // A null item is rejected with -1 and the list stays unchanged; otherwise the caller
            // gets what add_2 returns.
            result = -1;
            return result;
        }
        result = FTSPValidationDataList.add_2(Value);
        return result;
    }

    public final void clear() {
        int index;
        // With 3 items, last is 2 and the loop frees indexes 0, 1 and 2, nulling each slot before
        // the ArrayList is emptied; with 0 items, last is -1 and the loop is skipped.
        int last = FTSPValidationDataList.getCount() - 1;
        if (last >= 0) {
            index = -1;
            do {
                index++;
                ((TElXMLTimeStampValidationData) FTSPValidationDataList.getItem(index)).Free();
                FTSPValidationDataList.setItem(index, null);
            } while (last > index);
        }
        FTSPValidationDataList.clear();
    }

    public final void delete(int Index) {
        // Valid indexes run from 0 to getCount() - 1, and the item is freed before its slot is
        // removed.
        if ((Index < 0) || (getCount() <= Index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        ((TElXMLTimeStampValidationData) FTSPValidationDataList.getItem(Index)).Free();
        FTSPValidationDataList.removeAt(Index);
    }

    public final int getCount() {
        int result;
        result = FTSPValidationDataList.getCount();
        return result;
    }

    public final TElXMLTimeStampValidationData getTimeStampValidationData(int Index) {
        TElXMLTimeStampValidationData result;
        if ((Index < 0) || (getCount() <= Index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Index);
        }
        result = (TElXMLTimeStampValidationData) FTSPValidationDataList.getItem(Index);
        return result;
    }

    public final void insert(int Index, TElXMLTimeStampValidationData Value) {
        // The item is handed to the list, which from then on frees it on delete, clear or Destroy.
        FTSPValidationDataList.insert(Index, Value);
    }
}
