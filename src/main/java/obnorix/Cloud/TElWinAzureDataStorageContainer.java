/*
 * Wraps one named blob container so callers can work on its objects without passing the container
 * name each time. Nearly every operation forwards to the TElWinAzureDataStorage held in FStorage
 * and adds FName as the container argument. The overloads differ only in which optional settings
 * they forward and in whether FCustomHeaders, null or fixed values fill the remaining arguments.
 * Name, address, timestamp, ETag and metadata are written directly into the protected fields by
 * TElWinAzureDataStorageContainerList.addContainer. Destroy frees the two lists this object
 * creates, but not the storage it points to.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

public class TElWinAzureDataStorageContainer extends TSBBaseObject
{
  /**
   * Container name passed as the first argument of almost every storage call. It starts empty and
   * stays empty unless code in the same package, such as addContainer, assigns it.
   */
  protected String FName = ""; //String
  protected String FAddress = ""; //String
  /**
   * Defaults to the moment of construction until addContainer overwrites it with the listed value.
   */
  protected Date FLastModified = new Date(); //TDateTime
  protected String FETag = ""; //String
  /**
   * Owned by this container and freed in Destroy. addContainer fills it with assign, so it holds
   * its own entries rather than the caller's list.
   */
  protected TElStringList FMetadata = new TElStringList(); //TElStringList
  /**
   * Owned by this container and freed in Destroy. Callers fill it through getCustomHeaders.
   * Several write, copy, create, read and readBlock overloads forward this list, while their
   * sibling overloads pass null in the same slot.
   */
  protected TElStringList FCustomHeaders = new TElStringList(); //TElStringList
  /**
   * Borrowed, not owned: Destroy does not free it. It stays null after the no-argument
   * constructor, so every delegating method then fails with a NullPointerException on
   * getStorage().
   */
  protected TElWinAzureDataStorage FStorage = null; //TElWinAzureDataStorage

/**
 * Runs the helper once at class load. The helper's body is empty, so no state is set here.
 */
static
{
  fpc_init_typed_consts_helper();
}

/**
 * Leaves FStorage null. A usable container needs the one-argument constructor or must be built by
 * TElWinAzureDataStorageContainerList.
 */
public TElWinAzureDataStorageContainer()
{
  super();

}

public final TElWinAzureDataStorageObject acquireObject(String objectName)
{
  // Delegation pattern shared by the methods below: getStorage() supplies the service, FName the
  // container, and the caller's arguments follow unchanged.
  return getStorage().acquireObject(FName, objectName);
}

public final TElCustomDataStorageObject copyObject(String sourceObjectName, String targetContainer, String targetObjectName, String objectCacheControl, 
	String objectContentEncoding, TElCustomDataStorageSecurityHandler securityHandler)
{
  // The source object is always looked up in this container (FName). The target container is a
  // separate argument, so a copy can land in another container.
  return getStorage().copyObject(FName, sourceObjectName, targetContainer, targetObjectName, objectCacheControl, objectContentEncoding, securityHandler);
}

public final TElWinAzureDataStorageObject createObject(String objectName) throws ClassNotFoundException
{
  return getStorage().createObject(FName, objectName);
}

public final void delete()
{
  // Deletes this container by name on the storage side. The local fields and lists are left
  // untouched.
  getStorage().deleteContainer(FName);
}

public final void deleteObject(String objectName)
{
  getStorage().deleteObject(FName, objectName);
}

public final boolean exists()
{
  return getStorage().containerExists(FName);
}

public final TSBWinAzureContainerAccessLevel getACL(String accessToken, TElWinAzureAccessPolicy accessPolicy)
{
  TSBWinAzureContainerAccessLevel calUnknown = TSBWinAzureContainerAccessLevel.calUnknown;
  // The returned level comes straight from the storage call. The local calUnknown is not used in
  // computing it.
  return getStorage().getContainerACL(FName, accessToken, accessPolicy);
}

public final void list(String prefix, TElDataStorageObjectList objects)
{
  // Passes null as the final argument, the only value this shortest overload supplies beyond the
  // caller's prefix and target list.
  getStorage().list(FName, prefix, objects, null);
}

public final TElWinAzureDataStorageListState listInit()
{
  // Starts an incremental listing of this container. The returned state object is what the
  // listNext overloads and listFinal take.
  return getStorage().listInit(FName);
}

public final void listNext(TElWinAzureDataStorageListState listState, TElDataStorageObjectList objects)
{
  // Takes no container name because the list state already comes from listInit on this container.
  getStorage().listNext(listState, objects);
}

public final boolean objectExists(String objectName)
{
  return getStorage().objectExists(FName, objectName);
}

public final void readBlock(String objectName, String targetVersionId, TElStream stream, long objectOffset, long objectLength, TSBLong result)
{
  // The count is reported through the TSBLong holder rather than a return value. objectOffset and
  // objectLength choose the byte range.
  getStorage().readBlock(FName, objectName, targetVersionId, stream, objectOffset, objectLength, result);
}

public final void readObject(String objectName, String targetVersionId, TElStream stream) throws ClassNotFoundException
{
  getStorage().readObject(FName, objectName, targetVersionId, stream);
}

public final void setACL(String accessToken, TSBWinAzureContainerAccessLevel containerAcl, TElWinAzureAccessPolicy accessPolicy)
{
  getStorage().setContainerACL(FName, accessToken, containerAcl, accessPolicy);
}

public final void writeObject(String objectName, String targetVersionId, TElStream stream, String contentType, 
	String contentEncoding, String contentLanguage, String cacheControl, TElStringList metadata) throws ClassNotFoundException
{
  // Passes null after metadata. The security-handler overload of writeObject passes its handler in
  // that last slot instead.
  getStorage().writeObject(FName, objectName, targetVersionId, stream, contentType, contentEncoding, contentLanguage, cacheControl, metadata, null);
}

/**
 * Stores the given storage reference without copying it. All delegating calls on this instance go
 * to that object.
 */
public TElWinAzureDataStorageContainer(TElWinAzureDataStorage storage)
{
  this();
  FStorage = storage;
}

public final TElWinAzureDataStorageObject acquireObject(String objectName, String version)
{
  return getStorage().acquireObject(FName, objectName, version);
}

public final TElCustomDataStorageObject copyObject(String sourceObjectName, String targetContainer, String targetObjectName, 
	String objectCacheControl, String objectContentEncoding, TSBWinAzureObjectAccessCondition sourceObjectAccessCondition, 
	Date sourceObjectModifiedSince, String sourceObjectETag, TSBWinAzureObjectAccessCondition targetObjectAccessCondition, Date targetObjectModifiedSince, String targetObjectETag, 
	boolean bASync, TElStringList metadata)
{
  // Forwards the source and target conditional-copy settings in order and appends null as the last
  // argument. The overload at 300 passes FCustomHeaders in that slot instead.
  return getStorage().copyObject(FName, sourceObjectName, targetContainer, targetObjectName, objectCacheControl, objectContentEncoding, sourceObjectAccessCondition, sourceObjectModifiedSince, sourceObjectETag, targetObjectAccessCondition, targetObjectModifiedSince, targetObjectETag, bASync, metadata, null);
}

public final TElWinAzureDataStorageObject createObject(String objectName, long size) throws ClassNotFoundException
{
  return getStorage().createObject(FName, objectName, size);
}

public final void delete(String accessToken)
{
  getStorage().deleteContainer(FName, accessToken);
}

public final void deleteObject(String objectName, String version)
{
  getStorage().deleteObject(FName, objectName, version);
}

public final boolean exists(String accessToken)
{
  return getStorage().containerExists(FName, accessToken);
}

public final TSBWinAzureContainerAccessLevel getACL(TElWinAzureAccessPolicy accessPolicy)
{
  // As in the other getACL overload, the result comes only from getContainerACL. The access-token
  // parameter is omitted here.
  TSBWinAzureContainerAccessLevel calUnknown = TSBWinAzureContainerAccessLevel.calUnknown;
  return getStorage().getContainerACL(FName, accessPolicy);
}

public final void list(String accessToken, TElDataStorageObjectList objects, String marker, String separator, 
	int itemCount, TElStringList itemPrefixes, TElStringList itemNames)
{
  // The marker lets the storage resume a listing after an earlier page. itemPrefixes and itemNames
  // are passed in for the storage call to fill.
  getStorage().list(FName, accessToken, objects, marker, separator, itemCount, itemPrefixes, itemNames);
}

public final TElWinAzureDataStorageListState listInit(String prefix, String separator, String marker, TElStringList itemList, 
	boolean getItemVersions, boolean getItemMetadata, boolean getItemDataSize, TElStringList metadataItems)
{
  // Unlike the short listInit, this passes the caller's prefix, separator, marker and the version,
  // metadata and size flags into the listing state.
  return getStorage().listInit(FName, prefix, separator, marker, itemList, getItemVersions, getItemMetadata, getItemDataSize, metadataItems);
}

public final void listNext(TElWinAzureDataStorageListState nextListState, TElDataStorageObjectList objects, int itemCount)
{
  // itemCount is forwarded to the storage's listNext to limit how much of the listing this call
  // fetches.
  getStorage().listNext(nextListState, objects, itemCount);
}

public final boolean objectExists(String objectName, String version)
{
  return getStorage().objectExists(FName, objectName, version);
}

public final void readBlock(String objectName, String targetVersionId, TElStream stream, long objectOffset, long objectLength, 
	TSBLong blockReadLater, TSBWinAzureObjectAccessCondition accessCondition, Date ifModifiedSince, String ifMatch, 
	long timeoutSeconds)
{
  // Adds a conditional read, with an access condition, if-modified-since date, ETag match and
  // timeout, to the plain block read. Storage signals the count through blockReadLater.
  getStorage().readBlock(FName, objectName, targetVersionId, stream, objectOffset, objectLength, blockReadLater, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds);
}

public final void readObject(String objectName, String targetVersionId, TElStream stream, TSBWinAzureObjectAccessCondition accessCondition, 
	Date ifModifiedSince, String ifMatch, long timeoutSeconds) throws ClassNotFoundException
{
  getStorage().readObject(FName, objectName, targetVersionId, stream, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds);
}

public final void setACL(TSBWinAzureContainerAccessLevel containerAcl, TElWinAzureAccessPolicy accessPolicy)
{
  getStorage().setContainerACL(FName, containerAcl, accessPolicy);
}

public final void writeObject(String objectName, String targetVersionId, TElStream stream, String contentType, 
	String contentEncoding, String contentLanguage, TElStringList metadata, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
  // Here null sits in the slot before securityHandler. Compare the writeObject at 111, which puts
  // null last.
  getStorage().writeObject(FName, objectName, targetVersionId, stream, contentType, contentEncoding, contentLanguage, metadata, null, securityHandler);
}

public final TElCustomDataStorageObject copyObject(String sourceObjectName, String targetContainer, String targetObjectName, String objectCacheControl, 
	String objectContentEncoding, boolean bASync, TElStringList metadata)
{
  // Copy without conditional headers. The async flag and the metadata list are forwarded as given.
  return getStorage().copyObject(FName, sourceObjectName, targetContainer, targetObjectName, objectCacheControl, objectContentEncoding, bASync, metadata);
}

public final TElWinAzureDataStorageObject createObject(String objectName, String targetVersionId) throws ClassNotFoundException
{
  // The second string is forwarded as a version id, distinguishing this overload from
  // createObject(objectName) only by that argument.
  return getStorage().createObject(FName, objectName, targetVersionId);
}

public final void list(String accessToken, TElDataStorageObjectList objects, String marker, String delimiter, 
	int itemCount, TElStringList itemPrefixes, boolean deleted, boolean bACLs, boolean bCopyStatus, 
	TElStringList itemNames)
{
  getStorage().list(FName, accessToken, objects, marker, delimiter, itemCount, itemPrefixes, deleted, bACLs, bCopyStatus, itemNames);
}

public final TElWinAzureDataStorageListState listInit(String prefix, String delimiter, TElStringList itemList, TElStringList metadataItems)
{
  return getStorage().listInit(FName, prefix, delimiter, itemList, metadataItems);
}

public final String[] listNext(TElWinAzureDataStorageListState nextListState)
{
  // The value returned is whatever array the storage's listNext produces.
  String[] result = {};
  ArrayHelper.initStrings(result, 0);
  result = getStorage().listNext(nextListState);
  return result;
}

public final void readBlock(String objectName, String targetVersionId, TElStream stream, long objectOffset, long objectLength, 
	TSBLong blockReadLater, TSBWinAzureObjectAccessCondition accessCondition, Date ifModifiedSince, String ifMatch, 
	long timeoutSeconds, TElStringList returnedMetadata, TSBString clientUserName, TSBString clientPassword, TSBString ifModifiedRemote, 
	TSBString ifETagRemote)
{
  // Passes null in the slot between returnedMetadata and clientUserName. The versionless overload
  // at 382 passes FCustomHeaders there instead. The TSBString holders receive values from the
  // storage call.
  getStorage().readBlock(FName, objectName, targetVersionId, stream, objectOffset, objectLength, blockReadLater, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds, returnedMetadata, null, clientUserName, clientPassword, ifModifiedRemote, ifETagRemote);
}

public final void readObject(String objectName, String targetVersionId, TElStream stream, TSBWinAzureObjectAccessCondition accessCondition, 
	Date ifModifiedSince, String ifMatch, long timeoutSeconds, TElStringList returnedMetadata, TSBString clientUserName, TSBString clientPassword,
	TSBString ifModifiedRemote, TSBString ifETagRemote) throws ClassNotFoundException
{
  // Same argument layout as the readBlock above: null replaces FCustomHeaders for this versioned
  // form.
  getStorage().readObject(FName, objectName, targetVersionId, stream, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds, returnedMetadata, null, clientUserName, clientPassword, ifModifiedRemote, ifETagRemote);
}

public final void writeObject(String objectName, String targetVersionId, TElStream stream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
  // Minimal versioned write: only the stream and the security handler go with the name and
  // version.
  getStorage().writeObject(FName, objectName, targetVersionId, stream, securityHandler);
}

public final TElCustomDataStorageObject copyObject(String sourceObjectName, String targetContainer, String targetObjectName, TElCustomDataStorageSecurityHandler securityHandler)
{
  return getStorage().copyObject(FName, sourceObjectName, targetContainer, targetObjectName, securityHandler);
}

public final TElWinAzureDataStorageObject createObject(String objectName, String targetVersionId, long size) throws ClassNotFoundException
{
  // The argument order changes here: size is passed before targetVersionId, although the caller
  // supplies them the other way round.
  return getStorage().createObject(FName, objectName, size, targetVersionId);
}

public final void list(TElDataStorageObjectList objects)
{
  // The simplest listing. It fills the caller's list with whatever the storage's list returns for
  // this container.
  getStorage().list(FName, objects);
}

public final String[] listNext(TElWinAzureDataStorageListState nextListState, int maxItemCount)
{
  String[] result = {};
  ArrayHelper.initStrings(result, 0);
  // maxItemCount is forwarded unchanged. Any limit or paging comes from the storage call.
  result = getStorage().listNext(nextListState, maxItemCount);
  return result;
}

public final void readBlock(String objectName, String targetVersionId, TElStream stream, long objectOffset, long objectLength, 
	TSBLong blockReadLater, TSBWinAzureObjectAccessCondition accessCondition, Date ifModifiedSince, String ifMatch, 
	long timeoutSeconds, TElStringList returnedMetadata, TSBString clientUserName, TSBString clientPassword, TSBString ifModifiedRemote, 
	TSBString ifETagRemote, TSBString leaseId)
{
  // Same as the readBlock at 241 plus a lease id holder, still with null in the custom-headers
  // slot.
  getStorage().readBlock(FName, objectName, targetVersionId, stream, objectOffset, objectLength, blockReadLater, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds, returnedMetadata, null, clientUserName, clientPassword, ifModifiedRemote, ifETagRemote, leaseId);
}

public final void readObject(String objectName, String targetVersionId, TElStream stream, TSBWinAzureObjectAccessCondition accessCondition, 
	Date ifModifiedSince, String ifMatch, long timeoutSeconds, TElStringList returnedMetadata, TSBString clientUserName, TSBString clientPassword,
	TSBString ifModifiedRemote, TSBString ifETagRemote, TSBString leaseId) throws ClassNotFoundException
{
  // Versioned read with lease: null in the custom-headers slot, as in the other versioned reads.
  getStorage().readObject(FName, objectName, targetVersionId, stream, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds, returnedMetadata, null, clientUserName, clientPassword, ifModifiedRemote, ifETagRemote, leaseId);
}

public final void writeObject(String objectName, TElStream stream, String measureExistingBytesOffset, String contentEncoding, 
	String contentLanguage, String contentMD5, TElStringList releasedObjectIds) throws ClassNotFoundException
{
  // Appends this container's FCustomHeaders after releasedObjectIds. The string passed as
  // measureExistingBytesOffset is forwarded as text, not parsed here.
  getStorage().writeObject(FName, objectName, stream, measureExistingBytesOffset, contentEncoding, contentLanguage, contentMD5, releasedObjectIds, FCustomHeaders);
}

public final TElCustomDataStorageObject copyObject(String sourceObjectName, String targetContainer, String targetObjectName, TSBWinAzureObjectAccessCondition sourceAccessCondition, 
	Date sourceModifiedSince, String sourceETag, TSBWinAzureObjectAccessCondition targetAccessCondition, Date targetModifiedSince, String targetETag, 
	boolean bASync, TElStringList metadata)
{
  // Conditional copy that sends FCustomHeaders as its last argument, unlike the overload at 130
  // which sends null.
  return getStorage().copyObject(FName, sourceObjectName, targetContainer, targetObjectName, sourceAccessCondition, sourceModifiedSince, sourceETag, targetAccessCondition, targetModifiedSince, targetETag, bASync, metadata, FCustomHeaders);
}

public final TElWinAzureDataStorageObject createObject(String objectName, String contentType, String cacheControl, String contentDisposition, 
	String operationTimeout, TElStringList contentLanguageItems) throws ClassNotFoundException
{
  // Passes FCustomHeaders and the fixed lease value -1L. The overload at 342 is identical except
  // that it forwards the caller's leaseDuration.
  return getStorage().createObject(FName, objectName, contentType, cacheControl, contentDisposition, operationTimeout, contentLanguageItems, FCustomHeaders, -1L);
}

public final void list(TElDataStorageObjectList objects, String prefix, String delimiter, int itemCount, TElStringList itemNames, TElStringList itemPrefixes)
{
  // The caller supplies itemNames and itemPrefixes for the storage to fill. The prefix and
  // delimiter narrow the listing.
  getStorage().list(FName, objects, prefix, delimiter, itemCount, itemNames, itemPrefixes);
}

public final void readBlock(String objectName, TElStream stream, long objectOffset, long objectLength, TSBLong blockReadLater)
{
  // Versionless block read: no version id is sent and the count comes back through blockReadLater.
  getStorage().readBlock(FName, objectName, stream, objectOffset, objectLength, blockReadLater);
}

public final void readObject(String objectName, TElStream stream) throws ClassNotFoundException
{
  // Reads the whole object into the stream with no version, conditions or headers.
  getStorage().readObject(FName, objectName, stream);
}

public final void writeObject(String objectName, TElStream stream, String measureExistingBytesOffset, String contentEncoding, 
	String contentLanguage, TElStringList releasedObjectIds, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
  // Same as the writeObject at 297 but with no MD5 string and with a security handler after
  // FCustomHeaders.
  getStorage().writeObject(FName, objectName, stream, measureExistingBytesOffset, contentEncoding, contentLanguage, releasedObjectIds, FCustomHeaders, securityHandler);
}

public final TElCustomDataStorageObject copyObject(String sourceObjectName, String targetContainer, String targetObjectName, boolean bASync, TElStringList metadata)
{
  // Copy with only the async flag and metadata, and no conditions or custom headers.
  return getStorage().copyObject(FName, sourceObjectName, targetContainer, targetObjectName, bASync, metadata);
}

public final TElWinAzureDataStorageObject createObject(String objectName, String contentType, String cacheControl, String contentDisposition, 
	String operationTimeout, TElStringList contentLanguageItems, long leaseDuration) throws ClassNotFoundException
{
  // The caller's leaseDuration replaces the -1L used by the overload at 310.
  return getStorage().createObject(FName, objectName, contentType, cacheControl, contentDisposition, operationTimeout, contentLanguageItems, FCustomHeaders, leaseDuration);
}

public final void list(TElDataStorageObjectList objects, String prefix, String delimiter, int itemCount, TElStringList itemNames, 
	boolean deleted, boolean bACLs, boolean bCopyStatus, TElStringList metadataItems)
{
  // The three booleans select deleted items, ACLs and copy status, and metadataItems names the
  // metadata to request. All are forwarded in that order.
  getStorage().list(FName, objects, prefix, delimiter, itemCount, itemNames, deleted, bACLs, bCopyStatus, metadataItems);
}

public final void readBlock(String objectName, TElStream stream, long objectOffset, long objectLength, TSBLong blockReadLater, 
	TSBWinAzureObjectAccessCondition accessCondition, Date ifModifiedSince, String ifMatch, long timeoutSeconds)
{
  // Versionless conditional block read. The argument order matches the versioned form minus
  // targetVersionId.
  getStorage().readBlock(FName, objectName, stream, objectOffset, objectLength, blockReadLater, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds);
}

public final void readObject(String objectName, TElStream stream, TSBWinAzureObjectAccessCondition accessCondition, 
	Date ifModifiedSince, String ifMatch, long timeoutSeconds) throws ClassNotFoundException
{
  // Versionless conditional read of the whole object.
  getStorage().readObject(FName, objectName, stream, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds);
}

public final void writeObject(String objectName, TElStream stream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
  // Versionless write with only a security handler.
  getStorage().writeObject(FName, objectName, stream, securityHandler);
}

public final TElWinAzureDataStorageObject createObject(String objectName, String contentType, String cacheControl, String contentDisposition, 
	String operationTimeout, TElStringList contentLanguageItems, String accessCondition) throws ClassNotFoundException
{
  // Unlike the overload at 310, this sends null instead of FCustomHeaders, then the
  // accessCondition string and the fixed lease -1L.
  return getStorage().createObject(FName, objectName, contentType, cacheControl, contentDisposition, operationTimeout, contentLanguageItems, null, accessCondition, -1L);
}

public final String[] list()
{
  String[] result = {};
  ArrayHelper.initStrings(result, 0);
  // Returns the storage's array for this container. The caller's result is exactly that array.
  result = getStorage().list(FName);
  return result;
}

public final void readBlock(String objectName, TElStream stream, long objectOffset, long objectLength, TSBLong blockReadLater, 
	TSBWinAzureObjectAccessCondition accessCondition, Date ifModifiedSince, String ifMatch, long timeoutSeconds, 
	TElStringList returnedMetadata, TSBString clientUserName, TSBString clientPassword, TSBString ifModifiedRemote, TSBString ifETagRemote)
{
  // Versionless reads pass FCustomHeaders where the versioned readBlock at 241 passes null, so
  // headers set through getCustomHeaders apply only to this family.
  getStorage().readBlock(FName, objectName, stream, objectOffset, objectLength, blockReadLater, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds, returnedMetadata, FCustomHeaders, clientUserName, clientPassword, ifModifiedRemote, ifETagRemote);
}

public final void readObject(String objectName, TElStream stream, TSBWinAzureObjectAccessCondition accessCondition, 
	Date ifModifiedSince, String ifMatch, long timeoutSeconds, TElStringList returnedMetadata, TSBString clientUserName, TSBString clientPassword,
	TSBString ifModifiedRemote, TSBString ifETagRemote) throws ClassNotFoundException
{
  // Versionless full read that forwards FCustomHeaders, mirroring the readBlock above.
  getStorage().readObject(FName, objectName, stream, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds, returnedMetadata, FCustomHeaders, clientUserName, clientPassword, ifModifiedRemote, ifETagRemote);
}

public final TElWinAzureDataStorageObject createObject(String objectName, String contentType, String cacheControl, String contentDisposition, 
	String operationTimeout, TElStringList contentLanguageItems, String accessCondition, long leaseDuration) throws ClassNotFoundException
{
  // Same as the overload at 371 but forwards the caller's leaseDuration instead of -1L.
  return getStorage().createObject(FName, objectName, contentType, cacheControl, contentDisposition, operationTimeout, contentLanguageItems, null, accessCondition, leaseDuration);
}

public final String[] list(String prefix)
{
  String[] result = {};
  ArrayHelper.initStrings(result, 0);
  // Only names under the prefix are requested. The prefix text is passed as given.
  result = getStorage().list(FName, prefix);
  return result;
}

public final void readBlock(String objectName, TElStream stream, long objectOffset, long objectLength, TSBLong blockReadLater, 
	TSBWinAzureObjectAccessCondition accessCondition, Date ifModifiedSince, String ifMatch, long timeoutSeconds, 
	TElStringList returnedMetadata, TSBString clientUserName, TSBString clientPassword, TSBString ifModifiedRemote, TSBString ifETagRemote, 
	TSBString leaseId)
{
  // Versionless block read with lease id. FCustomHeaders is forwarded as in the overload at 386.
  getStorage().readBlock(FName, objectName, stream, objectOffset, objectLength, blockReadLater, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds, returnedMetadata, FCustomHeaders, clientUserName, clientPassword, ifModifiedRemote, ifETagRemote, leaseId);
}

public final void readObject(String objectName, TElStream stream, TSBWinAzureObjectAccessCondition accessCondition, 
	Date ifModifiedSince, String ifMatch, long timeoutSeconds, TElStringList returnedMetadata, TSBString clientUserName, TSBString clientPassword,
	TSBString ifModifiedRemote, TSBString ifETagRemote, TSBString leaseId) throws ClassNotFoundException
{
  // Versionless full read with lease id, forwarding FCustomHeaders.
  getStorage().readObject(FName, objectName, stream, accessCondition, ifModifiedSince, ifMatch, timeoutSeconds, returnedMetadata, FCustomHeaders, clientUserName, clientPassword, ifModifiedRemote, ifETagRemote, leaseId);
}

public final TElWinAzureDataStorageObject createObject(String objectName, String contentType, String cacheControl, String contentDisposition, 
	TElStringList contentLanguageItems, String accessCondition, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
  // No operation timeout here. null fills the custom-headers slot and the lease is fixed at -1L.
  return getStorage().createObject(FName, objectName, contentType, cacheControl, contentDisposition, contentLanguageItems, null, accessCondition, securityHandler, -1L);
}

public final String[] list(String prefix, int maxItemCount)
{
  String[] result = {};
  ArrayHelper.initStrings(result, 0);
  // maxItemCount caps the names requested from storage for this prefix.
  result = getStorage().list(FName, prefix, maxItemCount);
  return result;
}

public final TElWinAzureDataStorageObject createObject(String objectName, String contentType, String cacheControl, String contentDisposition, 
	TElStringList contentLanguageItems, String accessCondition, TElCustomDataStorageSecurityHandler securityHandler, long leaseDuration) throws ClassNotFoundException
{
  // Same as the overload at 428 with the caller's leaseDuration.
  return getStorage().createObject(FName, objectName, contentType, cacheControl, contentDisposition, contentLanguageItems, null, accessCondition, securityHandler, leaseDuration);
}

public final String[] list(String prefix, int maxItemCount, boolean deleted, boolean bACLs, boolean bCopyStatus, TElStringList metadataItems)
{
  String[] result = {};
  ArrayHelper.initStrings(result, 0);
  // Forwards the listing flags, including deleted items, ACLs and copy status, and the metadata
  // names with the prefix and cap.
  result = getStorage().list(FName, prefix, maxItemCount, deleted, bACLs, bCopyStatus, metadataItems);
  return result;
}

public final TElWinAzureDataStorageObject createObject(String objectName, String contentType, String cacheControl, String contentDisposition, 
	TElStringList contentLanguageItems, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
  // Sends FCustomHeaders before the security handler, with lease -1L.
  return getStorage().createObject(FName, objectName, contentType, cacheControl, contentDisposition, contentLanguageItems, FCustomHeaders, securityHandler, -1L);
}

public final String[] list(String prefix, String delimiter, int maxItemCount)
{
  String[] result = {};
  ArrayHelper.initStrings(result, 0);
  // Fills in defaults for the longer overload at 473. For example, list("logs/", "/", 100) becomes
  // list(FName, "logs/", "/", 100, false, false, false, null), so no deleted items, ACLs, copy
  // status or metadata are requested.
  result = getStorage().list(FName, prefix, delimiter, maxItemCount, false, false, false, null);
  return result;
}

public final TElWinAzureDataStorageObject createObject(String objectName, String contentType, String cacheControl, String contentDisposition, 
	TElStringList contentLanguageItems, TElCustomDataStorageSecurityHandler securityHandler, long leaseDuration) throws ClassNotFoundException
{
  // Same as the overload at 456 with the caller's leaseDuration.
  return getStorage().createObject(FName, objectName, contentType, cacheControl, contentDisposition, contentLanguageItems, FCustomHeaders, securityHandler, leaseDuration);
}

public final String[] list(String prefix, String delimiter, int maxItemCount, boolean deleted, boolean bACLs, boolean bCopyStatus, TElStringList metadataItems)
{
  String[] result = {};
  ArrayHelper.initStrings(result, 0);
  // Full form of the delimited listing. Every option is forwarded as given.
  result = getStorage().list(FName, prefix, delimiter, maxItemCount, deleted, bACLs, bCopyStatus, metadataItems);
  return result;
}

public final TElWinAzureDataStorageObject createObject(String objectName, String accessCondition, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
  // Forwards only the access condition and security handler. The storage chooses everything else.
  return getStorage().createObject(FName, objectName, accessCondition, securityHandler);
}

public final TElWinAzureDataStorageObject createObject(String objectName, String accessCondition, TElCustomDataStorageSecurityHandler securityHandler, long leaseDuration) throws ClassNotFoundException
{
  // Spells out the defaults instead: three empty strings for content type, cache control and
  // disposition, and null for both the language list and the custom headers.
  return getStorage().createObject(FName, objectName, "", "", "", null, null, accessCondition, securityHandler, leaseDuration);
}

public final TElWinAzureDataStorageObject createObject(String objectName, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException
{
  // Shortest secured create: the name and handler only.
  return getStorage().createObject(FName, objectName, securityHandler);
}

public final TElWinAzureDataStorageObject createObject(String objectName, TElCustomDataStorageSecurityHandler securityHandler, long leaseDuration) throws ClassNotFoundException
{
  // As above, adding the caller's lease duration.
  return getStorage().createObject(FName, objectName, securityHandler, leaseDuration);
}

/**
 * Called from the static block. Its body is empty, so it has no effect.
 */
static public void fpc_init_typed_consts_helper()
{
	
}

@Override
public void Destroy()
{
  // The one-element array lets SBUtils.freeAndNil replace the reference it frees. Each field is
  // then reloaded from the array. Metadata is handled first, custom headers second, and the base
  // Destroy runs last.
  Object[] o = new Object[1];
  o[0] = FMetadata;
  SBUtils.freeAndNil(o);
  FMetadata = (TElStringList)o[0];
  o[0] = FCustomHeaders;
  SBUtils.freeAndNil(o);
  FCustomHeaders = (TElStringList)o[0];
  super.Destroy();
}

public final String createSharedAccessSignature(TElWinAzureSingleAccessPolicy acl)
{
  // Passes the whole container, not just FName, so the storage can read any of its fields when
  // building the signature.
  return getStorage().createSharedAccessSignature(this, acl);
}

public String getAddress()
{
  return FAddress;
}

public TElStringList getCustomHeaders()
{
  // Returns the live list rather than a copy. Headers added to it reach the overloads that forward
  // FCustomHeaders.
  return FCustomHeaders;
}

public String getETag()
{
  return FETag;
}

public Date getLastModified()
{
  return FLastModified;
}

public TElStringList getMetadata()
{
  // Returns the live list that addContainer filled with assign.
  return FMetadata;
}

public String getName()
{
  return FName;
}

public final String getObjectACL(String objectName)
{
  return getStorage().getObjectACL(FName, objectName);
}

public final String getRemoteETag(String objectName)
{
  return getStorage().getRemoteETag(FName, objectName);
}

public final TElWinAzureDataStorage getStorage()
{
  // Every delegating method goes through this getter, so replacing FStorage redirects them all.
  return FStorage;
}

public final void listFinal(TElWinAzureDataStorageListState listState)
{
  // Takes the state object returned by listInit, the same one the listNext overloads use.
  getStorage().listFinal(listState);
}

public final void setObjectACL(String objectName, String objectAcl)
{
  // The ACL is passed as a plain string, unlike the container-level setACL which uses
  // TSBWinAzureContainerAccessLevel.
  getStorage().setObjectACL(FName, objectName, objectAcl);
}

}
