package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.XML.EElXMLAdESError;

/**
 * The TElCustomTSPClientList class is intended to keep registered TElCustomTSPClient client instances.<br>
 */

public class TElCustomTSPClientList extends DestructibleObject {
    /**
     * A reference to the internal ArrayList object that maintains a list of records.
     */
    protected ArrayList FTSPClients;
    /**
     * Owns items flag.
     */
    protected boolean FOwnItems;

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Internal constructor.
     */
    public TElCustomTSPClientList() {
    }

    /**
     * Create a new instance of the list.
     *
     * @param ownItems <b>True</b> if the list owns the items, <b>false</b> otherwise.
     */
    public TElCustomTSPClientList(boolean ownItems) {
        FTSPClients = new ArrayList();
        FOwnItems = ownItems;
    }

    @Override
    public void Destroy() {
        Object[] holder;
        // Owned items are freed before the backing list itself.
        clear();
        holder = new Object[]{FTSPClients};
        SBUtils.freeAndNil(holder);
        FTSPClients = (ArrayList) holder[0];
        holder = null;

        super.Destroy();
    }

    /******************************************************************
     * Adds the specified item to the list.
     *
     * @param item A reference to the item to be added to the list.
     */
    public final int add(TElCustomTSPClient item) {
        int result;
        // Null items are not stored; -1 is returned instead of an index.
        if (item == null) return -1;
        result = FTSPClients.add_2(item);
        return result;
    }

    /******************************************************************
     * Empties the list, freeing the items if the list owns them.
     */
    public final void clear() {
        int RecCount;
        // Owned items are freed and their slots nulled before the list is emptied. Items that are
        // not owned are just dropped.
        if (FOwnItems) {
            RecCount = FTSPClients.getCount() - 1;
            if (RecCount >= 0) {
                int i = -1;
                do {
                    i++;
                    ((TElCustomTSPClient) FTSPClients.getItem(i)).Free();
                    FTSPClients.setItem(i, null);
                } while (!(RecCount <= i));
            }
        }
        FTSPClients.clear();
    }

    /******************************************************************
     * Removes the item with the specified index from the list.
     *
     * @param index The zero-based index of the item to be removed.
     */
    public final void delete(int index) {
        // Valid indexes are 0 to getCount() - 1; others throw before anything changes.
        if ((index < 0) || (getCount() <= index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);

        // An owned item is freed before its slot is removed.
        if (FOwnItems)
            ((TElCustomTSPClient) (FTSPClients.getItem(index))).Free();
        FTSPClients.removeAt(index);
    }

    /******************************************************************
     * Returns the current number of items stored in the list.
     */
    public final int getCount() {
        return FTSPClients.getCount();
    }

    /******************************************************************
     * Returns the current list's "owning" state.
     */
    public boolean getOwnItems() {
        return FOwnItems;
    }

    /******************************************************************
     * Returns a reference to an item with the specified index.
     *
     * @param index The zero-based index of the item to be retrieved.
     */
    public final TElCustomTSPClient getTSPClient(int index) {
        if ((index < 0) || (getCount() <= index)) {
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
        }
        return (TElCustomTSPClient) (FTSPClients.getItem(index));
    }

    /******************************************************************
     * Inserts the specified item into the list at the specified position.
     *
     * @param index The zero-based position at which the item is inserted.
     * @param item  A reference to the item to be inserted.
     */
    public final void insert(int index, TElCustomTSPClient item) {
        FTSPClients.insert(index, item);
    }


}
