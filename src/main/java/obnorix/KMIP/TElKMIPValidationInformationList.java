/*
 * Owns an ordered list of validation information records and manages their lifetimes. add creates
 * each element; remove, clear and Destroy free elements before dropping them. assign rebuilds the
 * list from copies of another list's elements. Lookups past the end return null instead of
 * throwing.
 */
package obnorix.KMIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPValidationInformationList extends TSBBaseObject {
    protected ArrayList FItems = new ArrayList();

    @Override
    public void Destroy() {
        // Each element is freed through clear before the backing list itself is released.
        if ((FItems.getCount()) > (0)) {
            this.clear();
        }
        Object[] tempObject = {FItems};
        SBUtils.freeAndNil(tempObject);
        FItems = (obnorix.Base.ArrayList) tempObject[0];
        super.Destroy();
    }

    public final int add() {
        return FItems.add_2(new TElKMIPValidationInformation());
    }

    /**
     * The list is cleared even when aSrc is null, so a null source leaves it empty. For a source
     * with 2 items, add returns 0 and then 1, and each new record copies the source item at the
     * same index.
     */
    public final void assign(TElKMIPValidationInformationList aSrc) {
        int i;
        this.clear();
        if (aSrc != null) {
            i = aSrc.getCount()  - (1);
            if (i >= (0)) {
                int index = -1;
                do {
                    index++;
                    {
                        // add returns the index of the new empty record, which is looked up again
                        // so it can receive the copy.
                        this.getItems(this.add()).assign(aSrc.getItemAt(index) );
                    }
                }
                while (i > index);
            }
        }
    }

    /**
     * Each element is freed before the slots are emptied, so references obtained earlier from
     * getItems must not be used afterwards.
     */
    public final void clear() {
        int i;
        i = (FItems.getCount()) - (1);
        if (i >= (0)) {
            int index = -1;
            do {
                index++;
                {
                    ((DestructibleObject)(FItems.getItem(index))).Free();
                }
            }
            while (i > index);
        }
        FItems.clear();
    }

    public final int getCount() {
        return FItems.getCount();
    }

    public final TElKMIPValidationInformation getItem(int aIndex) {
        return getItems(aIndex);
    }

    /**
     * An index at or past the count gives null instead of an error.
     */
    public final TElKMIPValidationInformation getItems(int aIndex) {
        TElKMIPValidationInformation result;
        if ((FItems.getCount()) <= aIndex) {
            result = null;
        } else {
            result = (TElKMIPValidationInformation) FItems.getItem(aIndex);
        }
        return result;
    }

    /**
     * The element is freed before its slot is removed, so the list never holds a freed object.
     */
    public final void remove(int aIndex) {
        ((TElKMIPValidationInformation)(FItems.getItem(aIndex))).Free();
        FItems.removeAt(aIndex);
    }

    public final TElKMIPValidationInformation getItemAt(int index) {
        return getItems(index);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
