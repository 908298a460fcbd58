/*
 * Represents one OpenStack Swift container tied to a storage, a service and an account, with its
 * name, last-modified time, info object and ACL strings. Object creation, reading, writing,
 * deletion, existence checks, metadata refresh and the listing forms are all passed to the owning
 * storage with this container as the first argument. Paged listing uses listInit to get a state
 * object, which is then passed to listNext and finally to listFinal. getStorage, getService and
 * getAccount throw when their link is null. loadFromJSON fills only the name and the last-modified
 * time.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;

public class TElOpenStackSwiftDataStorageContainer extends TSBBaseObject 
{
    /**
     * Builds an object handle in this container through the storage; the other overloads add
     * content type, metadata, info and a security handler.
     */
    public final TElOpenStackSwiftDataStorageObject createObject(String AObjectName) throws ClassNotFoundException 
    {
        return getStorage().createObject(this, AObjectName);
    }

    public final void list(TElDataStorageObjectList AList) 
    {
        getStorage().list(this, AList);
    }

    /**
     * Returns the state object that listNext and listFinal take.
     */
    public final TElOpenStackSwiftDataStorageListState listInit() 
    {
        return getStorage().listInit(this);
    }

    public final void listNext(TElOpenStackSwiftDataStorageListState AState, TElDataStorageObjectList AList) 
    {
        getStorage().listNext(AState, AList);
    }

    public final void writeObject(String AObjectName, TElStream AStream, String AContentType, String AObjectMetadata, TElOpenStackSwiftInfo AInfo, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException 
    {
        getStorage().writeObject(this, AObjectName, AStream, AContentType, AObjectMetadata, AInfo, ASecurityHandler);
    }

    public final TElOpenStackSwiftDataStorageObject createObject(String AObjectName, String AContentType, String AObjectMetadata, TElOpenStackSwiftInfo AInfo) throws ClassNotFoundException 
    {
        return getStorage().createObject(this, AObjectName, AContentType, AObjectMetadata, AInfo);
    }

    /**
     * Prefix, marker and maximum count go to the storage unchanged.
     */
    public final void list(TElDataStorageObjectList AList, String APrefix, String AMarker, int AMaxKeys) 
    {
        getStorage().list(this, AList, APrefix, AMarker, AMaxKeys);
    }

    public final TElOpenStackSwiftDataStorageListState listInit(String APrefix, String AMarker) 
    {
        return getStorage().listInit(this, APrefix, AMarker);
    }

    public final void listNext(TElOpenStackSwiftDataStorageListState AState, TElDataStorageObjectList AList, int AMaxKeys) 
    {
        getStorage().listNext(AState, AList, AMaxKeys);
    }

    public final void writeObject(String AObjectName, TElStream AStream, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException 
    {
        getStorage().writeObject(this, AObjectName, AStream, ASecurityHandler);
    }

    public final TElOpenStackSwiftDataStorageObject createObject(String AObjectName, String AContentType, String AObjectMetadata, TElOpenStackSwiftInfo AInfo, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException 
    {
        return getStorage().createObject(this, AObjectName, AContentType, AObjectMetadata, AInfo, ASecurityHandler);
    }

    public final String[] list() 
    {
        String[] ret = new String[0];
        ArrayHelper.initStrings(ret, 0);
        // Returns the array of names that the storage's list gives for this container.
        return getStorage().list(this);
    }

    public final String[] listNext(TElOpenStackSwiftDataStorageListState AState) 
    {
        String[] ret = new String[0];
        ArrayHelper.initStrings(ret, 0);
        return getStorage().listNext(AState);
    }

    public final TElOpenStackSwiftDataStorageObject createObject(String AObjectName, TElCustomDataStorageSecurityHandler ASecurityHandler) throws ClassNotFoundException 
    {
        // Passes an empty content type and empty metadata, with no info object, together with the
        // handler.
        return getStorage().createObject(this, AObjectName, "", "", null, ASecurityHandler);
    }

    public final String[] list(String APrefix, String AMarker, int AMaxKeys) 
    {
        String[] ret = new String[0];
        ArrayHelper.initStrings(ret, 0);
        return getStorage().list(this, APrefix, AMarker, AMaxKeys);
    }

    public final String[] listNext(TElOpenStackSwiftDataStorageListState AState, int AMaxKeys) 
    {
        String[] ret = new String[0];
        ArrayHelper.initStrings(ret, 0);
        return getStorage().listNext(AState, AMaxKeys);
    }

    /**
     * Read ACL string, exposed by getACLRead; assign does not copy it.
     */
    protected String FACLRead;

    /**
     * Write ACL string, exposed by getACLWrite; assign does not copy it either.
     */
    protected String FACLWrite;

    /**
     * Links to the owning storage, service and account; the matching getters throw when a link is
     * null.
     */
    protected TElOpenStackSwiftDataStorage FStorage;

    protected TElOpenStackSwiftDataStorageService FService;

    protected TElOpenStackSwiftDataStorageAccount FAccount;

    protected String FName;

    protected Date FLastModified;

    /**
     * Owned info object: the constructor creates it, Destroy frees it, and assign fills it in
     * place rather than replacing it.
     */
    protected TElOpenStackSwiftInfo FInfo;

    public TElOpenStackSwiftDataStorageContainer(TElOpenStackSwiftDataStorage AStorage, TElOpenStackSwiftDataStorageService AService, TElOpenStackSwiftDataStorageAccount AAccount)
    {
        FStorage = AStorage;
        FService = AService;
        FAccount = AAccount;
        // Name and time start empty until loadFromJSON or assign sets them.
        FName = SBStrUtils.EmptyString;
        FLastModified = SBDateUtils.emptyDateTime();
        FInfo = new TElOpenStackSwiftInfo();
    }

    public TElOpenStackSwiftDataStorageContainer()
    {
        
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

    @Override
    public void Destroy()
    {
        // Frees the info object made by the constructor and stores the slot's value back into the
        // field.
        Object[] infoRef = {FInfo};
        SBUtils.freeAndNil(infoRef);
        FInfo = (TElOpenStackSwiftInfo) infoRef[0];
        super.Destroy();
    }

    public final TElOpenStackSwiftDataStorageObject acquireObject(String AObjectName)
    {
        TElOpenStackSwiftDataStorageObject obj;
        obj = getStorage().acquireObject(this, AObjectName);
        return obj;
    }

    public final void assign(TElOpenStackSwiftDataStorageContainer ACont)
    {
        FName = ACont.getName();
        // The Date reference is shared with ACont.
        FLastModified = ACont.getLastModified();
        // FInfo.assign is called with the source's info, so this container keeps its own FInfo
        // instance instead of taking the source's.
        FInfo.assign(ACont.getInfo());
    }

    public final TElOpenStackSwiftDataStorageContainer clone_2()
    {
        // The clone shares the storage, service and account; assign then copies the name, time and
        // info, but the ACL strings are not copied.
        TElOpenStackSwiftDataStorageContainer cont = new TElOpenStackSwiftDataStorageContainer(FStorage, FService, FAccount);
        cont.assign(this);
        return cont;
    }

    public final void delete()
    {
        getStorage().deleteContainer(this);
    }

    public final void deleteObject(String AObjectName)
    {
        getStorage().deleteObject(this, AObjectName);
    }

    public final boolean exists()
    {
        boolean result;
        // Existence is decided by the storage for this container.
        result = getStorage().containerExists(this);
        return result;
    }

    public String getACLRead()
    {
        return FACLRead;
    }

    public String getACLWrite()
    {
        return FACLWrite;
    }

    public final TElOpenStackSwiftDataStorageAccount getAccount()
    {
        if (FAccount == null)
            throw new EElOpenStackSwiftDataStorageError(129095, "OpenStackSwift account component not found");
        return FAccount;
    }

    public TElOpenStackSwiftInfo getInfo()
    {
        return FInfo;
    }

    public Date getLastModified()
    {
        return FLastModified;
    }

    public String getName()
    {
        return FName;
    }

    public final TElOpenStackSwiftDataStorageService getService()
    {
        if (FService == null)
            throw new EElOpenStackSwiftDataStorageError(129094, "OpenStackSwift service component not found");
        return FService;
    }

    public final TElOpenStackSwiftDataStorage getStorage()
    {
        if (FStorage == null)
            throw new EElOpenStackSwiftDataStorageError(129043, "OpenStackSwift data storage component not found");
        return FStorage;
    }

    public final void listFinal(TSBObject AListState)
    {
        getStorage().listFinal(AListState);
    }

    public final void loadFromJSON(TElJsonObject AJSON)
    {
        // A missing name becomes an empty string.
        FName = AJSON.getStringValue("name", SBStrUtils.EmptyString);
        String s = AJSON.getStringValue("last_modified", SBStrUtils.EmptyString);
        // A missing last_modified gives an empty string, which is passed to parseOpenStackDateTime
        // like any other value.
        FLastModified = SBOpenStackSwiftDataStorage.parseOpenStackDateTime(s);
    }

    public final boolean objectExists(String AObjectName)
    {
        boolean result;
        result = getStorage().objectExists(this, AObjectName);
        return result;
    }

    /**
     * Length, offset and trailer go to the storage unchanged, together with this container and the
     * object name.
     */
    public final void readBlock(String AObjectName, TElStream AStream, long ALength, long AOffset, TSBLong trailer)
    {
        getStorage().readBlock(this, AObjectName, AStream, ALength, AOffset, trailer);
    }

    public final void readObject(String AObjectName, TElStream AStream) throws ClassNotFoundException 
    {
        getStorage().readObject(this, AObjectName, AStream);
    }

    public final void refreshMetadata()
    {
        // The storage refreshes this container's metadata; which fields change is decided there.
        getStorage().refreshContainerMetadata(this);
    }
}
