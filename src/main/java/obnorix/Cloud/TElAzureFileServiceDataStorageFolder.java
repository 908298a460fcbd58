/*
 * Represents a folder in an Azure file share and forwards its listing calls to the owning storage,
 * passing itself as the folder to list. Paged listing runs in order: listInit returns a state,
 * listNext is called with that state for each batch, and listFinal is given the state at the end.
 * The one-shot list overloads either fill an object list or return names in a single call.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TSBObject;

public class TElAzureFileServiceDataStorageFolder extends TElAzureFileServiceDataStorageObject
{
    /**
     * Only the object type differs from the base constructor, which sets the storage, the share
     * and the empty names.
     */
    public TElAzureFileServiceDataStorageFolder(TElAzureFileServiceDataStorage AStorage, String shareName)
    {
        super(AStorage, shareName);
        FObjectType = TSBAzureFileServiceDataStorageObjectType.otFolder;
    }

    public TElAzureFileServiceDataStorageFolder()
    {
    }

    /**
     * Takes a plain TSBObject, so the state returned by listInit can be handed back here when
     * listing ends.
     */
    public final void listFinal(TSBObject AListState)
    {
        getStorage().listFinal(AListState);
    }

    public final TElAzureFileServiceDataStorageListState listInit()
    {
        return getStorage().listInit(this);
    }

    public final TElAzureFileServiceDataStorageListState listInit(String filter)
    {
        return getStorage().listInit(this, filter);
    }

    public final TElAzureFileServiceDataStorageListState listInit(String filter, String prevMarker)
    {
        return getStorage().listInit(this, filter, prevMarker);
    }

    public final void listNext(TElAzureFileServiceDataStorageListState AListState, TElDataStorageObjectList AObjectList)
    {
        getStorage().listNext(AListState, AObjectList);
    }

    public final void listNext(TElAzureFileServiceDataStorageListState AListState, TElDataStorageObjectList AObjectList, int AMaxResults)
    {
        getStorage().listNext(AListState, AObjectList, AMaxResults);
    }

    /**
     * The empty array made first is always replaced by the storage result, so the caller sees
     * exactly what the storage returns, including null.
     */
    public final String[] listNext(TElAzureFileServiceDataStorageListState AListState, int AMaxResults)
    {
        String[] result = new String[0];
        ArrayHelper.initStrings(result, 0);
        result = getStorage().listNext(AListState, AMaxResults);
        return result;
    }

    public final String[] listNext(TElAzureFileServiceDataStorageListState AListState)
    {
        String[] result = new String[0];
        ArrayHelper.initStrings(result, 0);
        result = getStorage().listNext(AListState);
        return result;
    }

    public final void list(TElDataStorageObjectList AObjectList)
    {
        getStorage().list(this, AObjectList);
    }

    /**
     * filter and maxResults go straight to the storage; this method adds no limit or check of its
     * own.
     */
    public final void list(TElDataStorageObjectList AObjectList, String filter, int maxResults)
    {
        getStorage().list(this, AObjectList, filter, maxResults);
    }

    public final void list(TElDataStorageObjectList AObjectList, String filter, int maxResults, String prevMarker)
    {
        getStorage().list(this, AObjectList, filter, maxResults, prevMarker);
    }

    public final String[] list()
    {
        String[] result = new String[0];
        ArrayHelper.initStrings(result, 0);
        result = getStorage().list(this);
        return result;
    }

    public final String[] list(String filter, int maxResults)
    {
        String[] result = new String[0];
        ArrayHelper.initStrings(result, 0);
        result = getStorage().list(this, filter, maxResults);
        return result;
    }

    public final String[] list(String filter, int maxResults, String prevMarker)
    {
        String[] result = new String[0];
        ArrayHelper.initStrings(result, 0);
        result = getStorage().list(this, filter, maxResults, prevMarker);
        return result;
    }

    /**
     * A fresh folder on the same storage and share receives every other field through assign.
     */
    @Override
    public TElCustomDataStorageObject clone()
    {
        TElAzureFileServiceDataStorageObject result = new TElAzureFileServiceDataStorageFolder(FStorage, FShareName);
        result.assign(this);
        return result;
    }


    static {
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}
}
