/*
 * Keeps an ordered list of CRL reference objects that it owns, and loads or saves them as a JSON
 * array with one object per element. Items leave the list through clear, delete or Destroy, and
 * each of these frees the objects it removes.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESCRLReferences extends TElJAdESBaseArray {
    ArrayList FItems = new ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Every item is freed before the list that holds them.
        clear();
        {
            Object[] holder = new Object[1];
            holder[0] = FItems;
            SBUtils.freeAndNil(holder);
            FItems = (ArrayList) holder[0];
        }
        super.Destroy();
    }

    public final int add(TElJAdESCRLReference item) {
        int result = 0;
        // A null item is not stored and -1 is returned; otherwise the result is whatever the
        // list's add_2 reports.
        if (item == null)
            result = -1;
        else
            result = FItems.add_2((Object) item);
        return result;
    }

    @Override
    public void clear() {
        for (int i = 0, last = (int) (FItems.getCount() - 1); i <= last; i++) {
            Object item = FItems.getItem((int) i);
            // The slot is set to null before the item is freed, so the list never holds a freed
            // object.
            FItems.setItem((int) i, null);
            {
                Object[] holder = new Object[1];
                holder[0] = item;
                SBUtils.freeAndNil(holder);
                item = holder[0];
            }
        }
        FItems.clear();
    }

    public final void delete(int index) {
        // Valid indexes run from 0 to count minus 1; with 3 items, index 3 throws with the index
        // in the message.
        if ((index < 0) || (FItems.getCount() <= index))
            throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
        else {
            Object item = FItems.getItem((int) index);
            {
                Object[] holder = new Object[1];
                holder[0] = item;
                SBUtils.freeAndNil(holder);
                item = holder[0];
            }
            // The item is freed first, then its slot is removed, so later items shift down by one.
            FItems.removeAt((int) index);
        }
    }

    public final int getCount() {
        return FItems.getCount();
    }

    public final TElJAdESCRLReference getItem(int index) {
        TElJAdESCRLReference result = null;
        if ((index < 0) || (FItems.getCount() <= index))
            throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
        else
            result = (TElJAdESCRLReference) FItems.getItem((int) index);
        return result;
    }

    public final void insert(int index, TElJAdESCRLReference item) {
        // A null item is ignored without error, and this method does not check the index itself.
        if (item != null)
            FItems.insert((int) index, (Object) item);
    }

    @Override
    public boolean isEmpty() {
        return (FItems.getCount() == 0);
    }

    @Override
    public void loadFromJSON(TElJsonArray json, short version) {
        // A null argument still empties the list before the error is thrown.
        clear();
        if (json == null) {
            throw new EElJAdESError(738566, "No JSON array available.");
        }
        for (int i = 0, last = (int) (json.getLength() - 1); i <= last; i++) {
            TElJAdESCRLReference item = new TElJAdESCRLReference();
            try {
                item.loadFromJSON(json.getObject((int) i), version);
                FItems.add_2((Object) item);
            } catch (Throwable e) {
                {
                    Object[] holder = new Object[1];
                    holder[0] = item;
                    SBUtils.freeAndNil(holder);
                    item = (TElJAdESCRLReference) holder[0];
                }
                throw e;
            }
        }
    }

    @Override
    public TElJsonArray saveToJSON(short version) {
        TElJsonArray result = new TElJsonArray();
        // Elements are written in list order; an empty list gives an empty array.
        for (int i = 0, last = (int) (FItems.getCount() - 1); i <= last; i++)
            result.append(((TElJAdESCRLReference) FItems.getItem((int) i)).saveToJSON(version));
        return result;
    }
}
