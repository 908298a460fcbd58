/*
 * Holds the shares of a file service data storage in an ordered list: addShare builds each share
 * bound to the storage given to the constructor and appends it, getCount and getItem read them
 * back by position, and Destroy empties and releases the list.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElAzureFileServiceDataStorageShareList extends TSBBaseObject {
    public TElAzureFileServiceDataStorageShareList(TElAzureFileServiceDataStorage ADataStorage) {
        super();
        FItems = new ArrayList();
        FStorage = ADataStorage;
    }
    public TElAzureFileServiceDataStorageShareList() {
        super();
    }
    /**
     * Each new share gets the list's storage, and its metadata is filled by assign, so it holds
     * its own copy of the entries rather than sharing AMetadata.
     */
    public final void addShare(String AName, Date ALastModified, String AETag, int AQuota, TElAzureFileServiceMetadata AMetadata) {
        TElAzureFileServiceDataStorageShare Container = new TElAzureFileServiceDataStorageShare(FStorage);
        Container.FName = AName;
        Container.FLastModified = ALastModified;
        Container.FETag = AETag;
        Container.FQuota = AQuota;
        Container.FMetadata.assign(AMetadata);
        FItems.add_2(Container);
    }
    public final void clear() {
        FItems.clear();
    }
    public final int getCount() {
        return FItems.getCount();
    }
    public final TElAzureFileServiceDataStorageShare getItem(int AIndex) {
        return (TElAzureFileServiceDataStorageShare) FItems.getItem(AIndex);
    }
    @Override
    public void Destroy() {
        clear();
        {
            // The one-element array lets freeAndNil replace the reference, and whatever it leaves
            // in the slot is written back to FItems.
            Object[] temp_object__1 = {FItems};
            SBUtils.freeAndNil(temp_object__1);
            FItems = (ArrayList) (temp_object__1[0]);
        }
        super.Destroy();
    }
    protected ArrayList FItems;
    protected TElAzureFileServiceDataStorage FStorage;
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
