package obnorix.XMLSecurity;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTSPClient;
import obnorix.XML.EElXMLAdESError;

/**
 * Represents a list of TElCustomTSPClient objects.
 */
public class TElCustomTSPClientList extends EventSender
{
    protected ArrayList FTSPClients;
    protected boolean FOwnItems;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * This constructor does not create FTSPClients. Only the boolean constructor creates the
     * backing list.
     */
    public TElCustomTSPClientList() {}

    /**
     * @param aOwnItems Specifies whether timestamping client objects stored in the list are
     *                  disposed of together with list object destruction.
     */
    public TElCustomTSPClientList(boolean aOwnItems)
    {
        super();
        FTSPClients = new ArrayList();
        FOwnItems = aOwnItems;
    }

    /**
     * Destroys an TElCustomTSPClientList. All the timestamping client objects referred to
     * from this list are removed from it. If the list was created with the ownItems flag
     * set to true, they will be also freed with the list.
     */
    @Override
    public void Destroy()
    {
        // clear runs first, so owned clients are freed before the backing list itself is released.
        clear();
        Object[] clientsHolder = {FTSPClients};
        // freeAndNil works on a one-element holder. Copying holder[0] back stores the outcome in
        // the field.
        SBUtils.freeAndNil(clientsHolder);
        FTSPClients = (ArrayList) clientsHolder[0];
        super.Destroy();
    }

    /**
     * Removes all the timestamping client objects from the list. If FOwnItems flag has been set to True,
     all the objects will be freed.
     */
    public final void clear()
    {
        int i;

        if (FOwnItems)
        {
            // Each owned client is freed and its slot nulled before the whole list is emptied.
            for (i = 0; i <= (getCount() -1); i++)
            {
                ((TElCustomTSPClient) FTSPClients.getItem(i)).Free();
                FTSPClients.setItem(i, null);
            }
        }
        FTSPClients.clear();
    }

    /**
     * Adds a timestamping client object to the list. If FOwnItems flag has been set
     * to True, the object will be freed with the list.
     *
     * @param client The timestamping client object to be added.
     * @return The index of the added object, or -1 if client is null.
     */
    public final int add(TElCustomTSPClient client)
    {
        int Result;
        Result = -1;
        if (client == null)
            return Result;
        // The result is the index reported by the backing list. A null client is ignored and
        // yields -1.
        Result = FTSPClients.add_2(client);
        return Result;
    }

    /**
     * Deletes the timestamping client object at a specified index in the list.
     *
     * @param index Zero-based index of the object to delete. Must be a value
     *              between 0 and count - 1.
     */
    public final void delete(int index)
    {
        // Valid indices are 0 to count - 1. Anything else raises error 724995 carrying the index.
        if ((index < 0) || (getCount() <= index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);

        // With owned items the client is freed before it is removed, so references to it held
        // elsewhere must not be used afterwards.
        if (FOwnItems)
            ((TElCustomTSPClient) FTSPClients.getItem(index)).Free();

        FTSPClients.removeAt(index);
    }

    /**
     * Retrieves the number of items in the list.
     */
    public final int getCount()
    {
        return FTSPClients.getCount();
    }

    /**
     * Specifies whether timestamping client objects in this list are to be disposed of together
     * with list object disposal. Destructor sets off deletion of timestamping client objects if this flag
     * is set to true.
     */
    public boolean getOwnItems()
    {
        return FOwnItems;
    }

    /**
     * Retrieves a timestamping client object at a specified index within this list.
     *
     * @param index Zero-based index of the requested object within this list.
     *              Must be a value between 0 and count - 1.
     */
    public final TElCustomTSPClient getTSPClient(int index)
    {
        TElCustomTSPClient Result;

        if ((index < 0) || (getCount() <= index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);

        Result = ((TElCustomTSPClient) FTSPClients.getItem(index));
        return Result;
    }

    /**
     * Inserts the timestamping client object at the specified position in the list. If FOwnItems
     * flag has been set to True, the object will be freed with the list.
     *
     * @param index      The location in the list where the object will be inserted. It is treated in the
     *                   same way as an index of object.
     * @param customTSPClient The object to insert into the list.
     */
    public final void insert(int index, TElCustomTSPClient customTSPClient)
    {
        // Unlike add and delete, there is no null or index check here, so bounds are left to the
        // backing list. If FOwnItems is set, clear and delete will later free an inserted client.
        FTSPClients.insert(index, customTSPClient);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
