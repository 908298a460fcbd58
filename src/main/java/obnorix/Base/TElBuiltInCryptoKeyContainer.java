/*
 * Keeps keys, X.509 certificates and data objects in an in-memory container file model
 * (FContainerFile) and exposes each stored element to callers through a numeric handle passed
 * around as a string. Every element is paired with an object context in FObjectList that holds its
 * handle and the key or object instances currently acquired from it; handles come from a counter
 * that starts at 1 and is put back to 1 by reset(). Callers must open or create the container
 * before most operations, and every mutating call also refuses a read-only container. Changes stay
 * in memory until commit or persistentiate writes the whole model through the file system adapter,
 * while open and update read the file back and rebuild the handle list. Password requests raised
 * by the container file while protecting or unprotecting elements are forwarded to the owning
 * built-in provider's handlers.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * State is the file model, the list of handle contexts, the open and read-only flags and the
 * container ID. Only the provider constructor builds these; an instance made with the no-argument
 * constructor has null lock, file and list fields.
 */
class TElBuiltInCryptoKeyContainer extends TElCustomCryptoKeyContainer
{

	/**
	 * Runs the class's constant-initialisation helper once when the class is loaded; the helper
	 * body is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Builds a fresh, closed container: the lock, the file model for the same provider, the empty
	 * context list and the handle counter. A container made here must still be opened or created
	 * before use.
	 */
	public TElBuiltInCryptoKeyContainer(TElCustomCryptoProvider CryptoProvider)
	{
		super(CryptoProvider);
		FOpened = false;
		FReadOnly = false;
		FLock = new TElSharedResource();
		FContainerFile = new TElBuiltInCryptoKeyContainerFile(CryptoProvider);
		// The three event bindings name the handler methods below together with their exact
		// parameter types, so those handlers must keep these names and signatures for the
		// container file to reach them.
		FContainerFile.setOnProtectionPasswordNeeded(new TSBCKSFProtectionPasswordNeededEvent(this, "handleContainerFileProtPasswordNeeded",new Class[]{DestructibleObject.class, TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class, TElBuiltInCryptoKeyContainerFileProtectionInfo.class, TSBString.class, TSBString.class, TSBBoolean.class}));
		FContainerFile.setOnUnprotectionPasswordNeeded(new TSBCKSFUnprotectionPasswordNeededEvent(this, "handleContainerFileUnprotPasswordNeeded",new Class[]{DestructibleObject.class, TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class, TElBuiltInCryptoKeyContainerFileProtectionInfo.class, String.class, TSBString.class, TSBBoolean.class}));
		FContainerFile.setOnUnprotectionPasswordInvalid(new TSBCKSFUnprotectionPasswordInvalidEvent(this, "handleContainerFileUnprotPasswordInvalid",new Class[]{DestructibleObject.class, TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class, TElBuiltInCryptoKeyContainerFileProtectionInfo.class, TSBBoolean.class}));
		FObjectList = new ArrayList();
		// Handles start at 1, so the first stored element gets handle "1" and a parsed handle of 0
		// never matches a context.
		FNextAvailableHandle = 1L;
	}

	/**
	 * Leaves every field at its Java default, so FObjectList and FContainerFile are null; methods
	 * that touch them cannot be used on such an instance.
	 */
	public TElBuiltInCryptoKeyContainer()
	{
	}
	
	/**
	 * Adds new object to the key storage.
	 * 
	 * @param LObjectType [IN] Type of the object to add. Matches key storage parameters <b>SB_OBJTYPE_XXX</b>.
	 * @param LObjectData [IN] Object data.
	 * @param LObjectDataOffset [IN] Object data offset in the <i>LObjectData</i> array.
	 * @param LObjectDataSize [IN] Object data size.
	 * @param LObjectProps [IN] Additional object properties/parameters. Depending on the object type, this array may be label, subject, and so on.
	 * @return a String(Handle)
	 */
	@Override
	public String addObject(byte[] LObjectType, byte[] LObjectData, int LObjectDataOffset, int LObjectDataSize, TElCPParameters LObjectProps)
	{
		// Chooses the storage routine by comparing the type buffer's content: the certificate type
		// goes to createCertificateObject, the data type to createDataObject, and any other type,
		// including an empty one, throws 88123. The result is the string form of the new handle.
		String result = "";
		checkOpened();
		checkNotReadOnly();
		if (SBBufferUtils.compareContent(LObjectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
			result = createCertificateObject(LObjectData, LObjectDataOffset, LObjectDataSize, LObjectProps);
		else
			if (SBBufferUtils.compareContent(LObjectType, SBCryptoProv.SB_OBJTYPE_DATA))
				result = createDataObject(LObjectData, LObjectDataOffset, LObjectDataSize, LObjectProps);
			else
				throw new EElBuiltInCryptoProviderError(88123, "Unsupported object type");
	
		return result;
	}
	
	/**
	 * Adds new object to the key storage.
	 * 
	 * @param LObjectType [IN] Type of the object to add. Matches key storage parameters <b>SB_OBJTYPE_XXX</b>.
	 * @param LObjectProps [IN] Additional object properties/parameters. Depending on the object type, this array may be label, subject, and so on.
	 * @return a String(Handle)
	 */
	@Override
	public String addObject(byte[] LObjectType, TElCPParameters LObjectProps)
	{
		// Delegates with an empty array and zero size, so the stored object carries no data but
		// still receives the ID and label attributes taken from LObjectProps.
		checkOpened();
		checkNotReadOnly();
		byte[] LObjectData;
		LObjectData = SBUtils.emptyArray();
		return addObject(LObjectType, LObjectData, 0, 0, LObjectProps);
	}
	
	/**
	 * Adds a key pair to the container.
	 */
	@Override
	public void addKeyPair(TElCustomCryptoKey LPublicKey, TElCustomCryptoKey LKey, TSBString LPublicKeyHandle, TSBString LKeyHandle, TElCPParameters LKeyProps)
	{
		// LPublicKey may be null, in which case addPublicKeyPair exports the public part from
		// LKey; the two new handles are written into the TSBString outputs.
		checkOpened();
		checkNotReadOnly();
		addPublicKeyPair(LPublicKey, LKey, LPublicKeyHandle, LKeyHandle, LKeyProps);
	}
	
	/**
	 * Obtains a persistent key by its string(Handle).
	 * @param LKeyHandle [IN] Key Handle used by user to refer to the key.
	 * @param LParameters [IN] Container-specific access mode parameters.
	 * @return a TElCustomCryptoKey(Key)
	 */
	@Override
	public TElCustomCryptoKey acquireKey(String LKeyHandle, TElCPParameters LParameters)
	{
		// Scans the context list for the handle, unprotects the stored key element if needed,
		// creates a provider key of the stored algorithm and imports the stored value into it. The
		// new key is linked to this container and its context and recorded in the context's
		// acquired list, which blocks removal and update until releaseKey or removeKey is called.
		TElCustomCryptoKey result = null;
		checkOpened();
		// Handles are only ever issued from 1 upward, so a handle string that parses to 0 falls
		// through to the not-found error below.
		long LHandle = SBCryptoProvUtils.getInt64PropFromString(LKeyHandle, 0);
		
		// The scan starts at -1 and pre-increments; with 3 contexts LLast is 2, indexes 0, 1 and 2
		// are visited and the check at the bottom stops after 2. An empty list skips the loop.
		int LLast = FObjectList.getCount() - 1;
		int LIndex = -1;
		if (LLast >= 0)
		{do
		{
			LIndex++;
			if (((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).FHandle == LHandle)
			{
				// A handle that names a certificate or data object throws 88085 here rather than
				// reaching the not-found error.
				if (!(((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).FObject instanceof TElBuiltInCryptoKeyContainerFileKeyInfo))
					throw new EElBuiltInCryptoProviderError(88085, "Unsupported key format");
				// The innermost element of a key-info chain is the encapsulated key holding type,
				// algorithm and value.
				TElBuiltInCryptoKeyContainerFileEncapsulatedKey LEncapsulatedKey = (TElBuiltInCryptoKeyContainerFileEncapsulatedKey)((TElBuiltInCryptoKeyContainerFileKeyInfo)((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).FObject).getInnermostElement();
				if (!(LEncapsulatedKey.getIsUnprotected()))
				{
					// Unprotecting may fire the password events handled further down; afterwards
					// the walk down getInnerElement reaches the element that now carries the plain
					// key value.
					FContainerFile.unprotectElementChain(LEncapsulatedKey);
					
					while (LEncapsulatedKey.getInnerElement() != null)
					LEncapsulatedKey = (TElBuiltInCryptoKeyContainerFileEncapsulatedKey)LEncapsulatedKey.getInnerElement();
				}
	
				// key types as stored by this container: 1 - public, 2 - private, 4 - symmetric
				if (LEncapsulatedKey.getKeyType() != 1 && LEncapsulatedKey.getKeyType() != 2 && LEncapsulatedKey.getKeyType() != 3 && LEncapsulatedKey.getKeyType() != 4)
					throw new EElBuiltInCryptoProviderError(88146, "Unsupported key type");
				// The provider key is created only after the stored key type has passed the check
				// above, using the algorithm recorded in the container.
				result = FCryptoProvider.createKey(LEncapsulatedKey.getAlgorithm(), 0, null);
				// If linking or importing fails, the half-built key is handed back to the provider
				// and the error rethrown, so no partly initialised key escapes.
				try
				{
					((TElBuiltInCryptoKey)result).FHandle = LHandle;
					((TElBuiltInCryptoKey)result).FKeyContainer = this;
					((TElBuiltInCryptoKey)result).FContext = (TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex);
					// The raw stored bytes; a null value is imported with length 0.
					byte[] LKeyValue = LEncapsulatedKey.FValue;
					TElCPParameters LImportParams = new TElCPParameters();
					try
					{
						// Requests standard-format import, matching the standard-format export
						// used by addPublicKey, addSymmetricKey and addPublicKeyPair when the
						// value was stored.
						LImportParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
						int LDummy;
						// Stored symmetric (4) and private (2) values are imported as secret
						// material and public (1) values as public material.
						if (LEncapsulatedKey.getKeyType() == 4)
						{
							LDummy = (LKeyValue != null) ? LKeyValue.length : 0;
							result.importSecret(LKeyValue, 0, LDummy, LImportParams);
						}
						else
							if (LEncapsulatedKey.getKeyType() == 1)
							{
								LDummy = (LKeyValue != null) ? LKeyValue.length : 0;
								result.importPublic(LKeyValue, 0, LDummy, LImportParams);
							}
							else
								if (LEncapsulatedKey.getKeyType() == 2)
								{
									LDummy = (LKeyValue != null) ? LKeyValue.length : 0;
									result.importSecret(LKeyValue, 0, LDummy, LImportParams);
								}
					}
					finally
					{
						// The import parameters are freed whether or not the import succeeded.
						Object[] LImportParamsRef = {LImportParams};
						SBUtils.freeAndNil(LImportParamsRef);
					}
	
					((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).FAcquiredObjects.add_2(result);
					// Ends the scan at the first match; handles are unique because every one comes
					// from the ever-increasing counter.
					break;
				}
				catch (Throwable e)
				{
					FCryptoProvider.releaseKey(new TElCustomCryptoKey[]{result});
					throw e;
				}
				
			}
			
			// Stops after the last context has been checked.
			if (LLast <= LIndex)
			break;
		}while(true);}

		// A null result means no context carried the requested handle.
		if (result == null)
			throw new EElBuiltInCryptoProviderError(88117, "No key with the provided handle found");
		return result;
	}
	
	/**
	 * Obtains persistent object by its string(Handle).
	 * 
	 * @param LObjectHandle [IN] Object string(Handle) to refer in the container.
	 * @param LProps [IN] Container-specific access mode parameters.
	 * @return a TElCustomCryptoObject(Object)
	 */
	@Override
	public TElCustomCryptoObject acquireObject(String LObjectHandle, TElCPParameters LProps)
	{
		// Resolves the handle, refuses key contexts with the same not-found error as unknown
		// handles, unprotects the stored object if needed and returns a provider object linked to
		// this container and the context. The object is added to the context's acquired list,
		// blocking removal until it is released.
		TElCustomCryptoObject result = null;
		checkOpened();
		long LObjectID = SBCryptoProvUtils.getInt64PropFromString(LObjectHandle, 0);
		TElBuiltInCryptoKeyContainerObjectContext LObjectContext = getObjectByHandle(LObjectID);
		if (LObjectContext == null || LObjectContext.isKeyObject())
			throw new EElBuiltInCryptoProviderError(88119, "Object with the provided handle was not found");
		// For non-key contexts the innermost element is an encapsulated object.
		TElBuiltInCryptoKeyContainerFileEncapsulatedObject LEncapsulatedObject = (TElBuiltInCryptoKeyContainerFileEncapsulatedObject)LObjectContext.FObject.getInnermostElement();
		if (!(LEncapsulatedObject.getIsUnprotected()))
		{
			// May fire the unprotection password events; the loop then descends to the innermost
			// element.
			FContainerFile.unprotectElementChain(LEncapsulatedObject);
			
			while (LEncapsulatedObject.getInnerElement() != null)
			LEncapsulatedObject = (TElBuiltInCryptoKeyContainerFileEncapsulatedObject)LEncapsulatedObject.getInnerElement();
		}
	
		// On failure while linking, the new object is returned to the provider before the error is
		// rethrown.
		result = FCryptoProvider.createObject(null);
		try
		{
			((TElBuiltInCryptoObject)result).FHandle = LObjectID;
			((TElBuiltInCryptoObject)result).FKeyContainer = this;
			((TElBuiltInCryptoObject)result).FContext = LObjectContext;
			LObjectContext.FAcquiredObjects.add_2(result);
		}
		catch (Throwable e)
		{
			FCryptoProvider.releaseObject(new TElCustomCryptoObject[]{result});
			throw e;
		}
		
		return result;
	}
	
	/**
	 * Closes access to the container.
	 */
	@Override
	public void close(TElCPParameters LParameters)
	{
		// Requires an open container; reset frees every context and clears the flags and ID
		// without writing anything, so unsaved changes must be committed before closing.
		checkOpened();
		reset();
	}
	
	/**
	 * Commits container data to the storage.
	 */
	@Override
	public void commit(TElCPParameters LParameters)
	{
		// Rewrites the whole container file named by FContainerID from the in-memory model. It
		// checks the read-only flag but not the open flag, and needs an attached file system
		// adapter.
		if (FReadOnly)
			throw new EElBuiltInCryptoProviderError(88148, "Container is read-only");
		TElCustomFileSystemAdapter LFS = FContainerFile.currentFSAdapter();
		if (LFS == null)
			throw new EElBuiltInCryptoProviderError(88140, "No file system adapter attached");
		// Out-parameter holder whose Stream field is filled by getFileStream; a non-zero return
		// code from getFileStream is treated as failure.
		TElVFSOutputFileStream LFileStream = new TElVFSOutputFileStream();
		LFileStream.Stream = null;
		// 4: opened for writing
		if (LFS.getFileStream(FContainerID, 4, TSBFileShareMode.ssmExclusive, LFileStream) != 0)
			throw new EElBuiltInCryptoProviderError(88143, "Cannot access container file");
		TElStream LStream = LFileStream.Stream;
		try
		{
			saveContainerToStream(LStream);
		}
		finally
		{
			// The stream and its holder are freed even when saving throws.
			Object[] LStreamRef = {LStream};
			SBUtils.freeAndNil(LStreamRef);
			Object[] LFileStreamRef = {LFileStream};
			SBUtils.freeAndNil(LFileStreamRef);
		}
	}
	
	/**
	 * Creates new container with specified ID.
	 */
	@Override
	public void createNew(boolean LFlag, String LID, TSBKeyContainerAccessMode LAccessMode, TElCPParameters LProps)
	{
		// Discards the current state first. With a non-empty ID it refuses an existing file and
		// immediately writes the empty container to a new file; with an empty or null ID nothing
		// is written and the container is transient until persistentiate saves it.
		reset();
		if (LID != null && LID.length() > 0)
		{
			TElCustomFileSystemAdapter LFS = FContainerFile.currentFSAdapter();
			if (LFS == null)
				throw new EElBuiltInCryptoProviderError(88140, "No file system adapter attached");
			// Existing files are never overwritten here; 88141 is raised instead.
			if (LFS.fileExists(LID))
				throw new EElBuiltInCryptoProviderError(88141, "Container file already exists");
			TElVFSOutputFileStream LFileStream = new TElVFSOutputFileStream();
			LFileStream.Stream = null;
			// 4: opened for writing
			if (LFS.getFileStream(LID, 4, TSBFileShareMode.ssmExclusive, LFileStream) != 0)
				throw new EElBuiltInCryptoProviderError(88142, "Cannot create container file");
			TElStream LStream = LFileStream.Stream;
			try
			{
				// Writing the freshly reset model makes the file exist on disk at once.
				saveContainerToStream(LStream);
			}
			finally
			{
				Object[] LStreamRef = {LStream};
				SBUtils.freeAndNil(LStreamRef);
				Object[] LFileStreamRef = {LFileStream};
				SBUtils.freeAndNil(LFileStreamRef);
			}
		}
		// Flags are set only after the file was written, so a failure above leaves the container
		// closed.
		FContainerID = LID;
		FOpened = true;
		FReadOnly = false;
	}
	
	/**
	 * Closes the container and deletes its file.
	 */
	@Override
	public void delete(TElCPParameters LParameters)
	{
		// Needs an open, writable container; the file is deleted after the in-memory state has
		// been reset.
		checkOpened();
		checkNotReadOnly();
		// The ID is saved first because close calls reset, which sets FContainerID to an empty
		// string.
		String LID = FContainerID;
		close(null);
		TElCustomFileSystemAdapter LFS = FContainerFile.currentFSAdapter();
		if (LFS == null)
			throw new EElBuiltInCryptoProviderError(88140, "No file system adapter attached");
		// Deletion goes through the same adapter used for reading and writing.
		LFS.fileDelete(LID);
	}
	
	/**
	 * Adds provided object to the persistent storage.
	 * 
	 * @param LObject [IN] Object to add.
	 * @return a String(ObjectHandle)
	 */
	@Override
	public String addObject(TElCustomCryptoObject LObject, TElCPParameters LObjectProps)
	{
		// Serialises the object into a memory stream and stores those bytes under the object's own
		// type, so only certificate and data types are accepted downstream.
		checkOpened();
		checkNotReadOnly();
		TElStream LStream = new TElMemoryStream();
		try
		{
			LObject.getData(LStream);
			// The stream overload reads from the current position, so the stream is rewound to
			// read back what getData just wrote.
			LStream.setPosition(0);
			return addObject(LObject.getObjectType(), LStream, SBStreams.streamSize(LStream), LObjectProps);
		}
		finally
		{
			Object[] LStreamRef = {LStream};
			SBUtils.freeAndNil(LStreamRef);
		}
	}
	
	@Override
	public String addObject(byte[] LObjectType, TElStream LObjectData, long LObjectDataSize, TElCPParameters LObjectProps)
	{
		// Copies the requested bytes from the stream and stores them through the byte-array
		// overload.
		byte[] LData = new byte[0];
		checkOpened();
		checkNotReadOnly();
		// A negative size means everything remaining; otherwise the smaller of the remaining bytes
		// and the requested size. Example: 100 bytes remaining gives 40 for a size of 40, 100 for
		// a size of 500 and 100 for a size of -1.
		LData = (byte[]) ArrayHelper.assignArray(LData, new byte[(int) ((LObjectDataSize >= 0) ? SBUtils.min(SBStreams.streamBytesRemaining(LObjectData), LObjectDataSize) : SBStreams.streamBytesRemaining(LObjectData))] , false, true);
		try
		{
			byte[][] LDataRef = new byte[1][];
			ArrayHelper.initArray(LDataRef, 0);
			LDataRef[0] = LData;
			// The read goes through a one-element holder because streamRead may hand back a
			// different array, which is copied back into LData.
			SBStreams.streamRead(LObjectData, LDataRef, 0, (LData != null) ? LData.length : 0);
			LData = LDataRef[0];
			return addObject(LObjectType, LData, 0, (LData != null) ? LData.length : 0, LObjectProps);
		}
		finally
		{
			// The stored data is a clone made when the object is created, so releasing this buffer
			// afterwards does not touch the container.
			byte[][] LDataRef = new byte[1][];
			ArrayHelper.initArray(LDataRef, 0);
			LDataRef[0] = LData;
			SBUtils.releaseArray(LDataRef);
		}
	}
	
	/**
	 * Adds new key to the key storage.
	 * 
	 * @param LKey [IN] Key to add. Can be symmetric or public.
	 * @param LKeyProps [IN] Key properties/parameters. Includes key label, subject, Handle, and so on.
	 * @return a String(KeyHandle)
	 */
	@Override
	public String addKey(TElCustomCryptoKey LKey, TElCPParameters LKeyProps)
	{
		// Symmetric algorithms are stored through addSymmetricKey, public-key algorithms through
		// addPublicKey, and any other algorithm throws 88103.
		String result = "";
		checkOpened();
		checkNotReadOnly();
		if (SBConstants.isSymmetricKeyAlgorithm(LKey.getAlgorithm()))
			result = addSymmetricKey(LKey, LKeyProps);
		else
			if (SBConstants.isPublicKeyAlgorithm(LKey.getAlgorithm()))
				result = addPublicKey(LKey, LKeyProps);
			else
				throw new EElBuiltInCryptoProviderError(88103, "Wrong key type");
	
		return result;
	}
	
	/**
	 * Releases key obtained form acquireKey. The object must not be destroyed or used after this operation.
	 * @param LKeys [IN] key object to release, in the first element.
	 */
	@Override
	public void releaseKey(TElCustomCryptoKey[] LKeys)
	{
		// Accepts only built-in keys whose container is this one, otherwise 88118. When the key
		// has a context it is removed from that context's acquired list, unlinked and handed to
		// the provider; a key without a context is left as it is.
		checkOpened();
		TElCustomCryptoKey LKey = LKeys[0];
		if (LKey instanceof TElBuiltInCryptoKey && ((TElBuiltInCryptoKey)LKey).FKeyContainer == this)
		{
			if (((TElBuiltInCryptoKey)LKey).FContext != null)
			{
				((TElBuiltInCryptoKeyContainerObjectContext)((TElBuiltInCryptoKey)LKey).FContext).FAcquiredObjects.remove(LKey);
				TElBuiltInCryptoKey LBuiltInKey = (TElBuiltInCryptoKey)LKeys[0];
				// The key is unlinked from the container and context before the provider releases
				// it.
				LBuiltInKey.FKeyContainer = null;
				LBuiltInKey.FContext = null;
				// The provider receives a holder and may change the reference, and the caller's
				// array gets whatever it leaves there.
				TElCustomCryptoKey[] LKeyRef = {LKeys[0]};
				FCryptoProvider.releaseKey(LKeyRef);
				LKeys[0] = LKeyRef[0];
			}
			return;
		}
		throw new EElBuiltInCryptoProviderError(88118, "Key does not originate from this key container object");
	}
	
	/**
	 * Releases object obtained form acquireObject. The object must not be destroyed or used after this operation.
	 * @param LObjects [IN] Object to release, in the first element.
	 */
	@Override
	public void releaseObject(TElCustomCryptoObject[] LObjects)
	{
		// Accepts only built-in objects whose container is this one, otherwise 88121; the object
		// is unlinked, its handle cleared to 0 and it is handed to the provider.
		checkOpened();
		TElCustomCryptoObject LObject = LObjects[0];
		if (!(LObject instanceof TElBuiltInCryptoObject) || ((TElBuiltInCryptoObject)LObject).getKeyContainer() != this)
			throw new EElBuiltInCryptoProviderError(88121, "Object was not acquired from this container");
		((TElBuiltInCryptoObject)LObjects[0]).setKeyContainer(null);
		((TElBuiltInCryptoKeyContainerObjectContext)((TElBuiltInCryptoObject)LObjects[0]).FContext).FAcquiredObjects.remove(LObjects[0]);
		TElBuiltInCryptoObject LBuiltInObject = (TElBuiltInCryptoObject)LObjects[0];
		LBuiltInObject.FContext = null;
		LBuiltInObject.FHandle = 0L;
		TElCustomCryptoObject[] LObjectRef = {LObjects[0]};
		FCryptoProvider.releaseObject(LObjectRef);
		LObjects[0] = LObjectRef[0];
	}
	
	/**
	 * Destroys this instance of the object.
	 */
	@Override
	public void Destroy()
	{
		// reset runs first because it uses the container file and the context list, which are
		// freed next.
		reset();
		Object[] LLockRef = {FLock};
		SBUtils.freeAndNil(LLockRef);
		FLock = (TElSharedResource) LLockRef[0];
		Object[] LContainerFileRef = {FContainerFile};
		SBUtils.freeAndNil(LContainerFileRef);
		FContainerFile = (TElBuiltInCryptoKeyContainerFile) LContainerFileRef[0];
		Object[] LObjectListRef = {FObjectList};
		SBUtils.freeAndNil(LObjectListRef);
		FObjectList = (ArrayList) LObjectListRef[0];
		super.Destroy();
	}
	
	/**
	 * Cloning is not supported by this container; always throws.
	 * 
	 * @param CloneParameters [IN] Reserved.
	 * @return a TElCustomCryptoKeyContainer
	 */
	@Override
	public TElCustomCryptoKeyContainer clone(TElCPParameters CloneParameters)
	{
		// Always throws 88122.
		throw new EElBuiltInCryptoProviderError(88122, "Cannot clone this container");
	}
	
	/**
	 * Clears all objects stored in the key container object.
	 */
	@Override
	public void clearObjects()
	{
		// Lists every non-key handle and removes each one; a removal that throws, for example for
		// an object still acquired (88147), is skipped and the object stays.
		checkOpened();
		checkNotReadOnly();
		TElStringList LObjectList = new TElStringList();
		try
		{
			// An empty type, an empty context handle and null parameters mean no filter beyond
			// excluding keys.
			listObjects(LObjectList, SBUtils.emptyArray(), "", null);
			for (int i = 0, stop = LObjectList.getCount() - 1; i <= stop; i++)
			{
				try
				{
					removeObject(LObjectList.getString(i), null);
				}
				catch (Throwable E)
				{
					;
				}
				
			}
		}
		finally
		{
			Object[] LObjectListRef = {LObjectList};
			SBUtils.freeAndNil(LObjectListRef);
		}
	}
	
	/**
	 * Clears all keys stored in the key container object.
	 */
	@Override
	public void clearKeys()
	{
		// Same pattern for keys: handles of acquired keys fail removal and are kept.
		checkOpened();
		checkNotReadOnly();
		TElStringList LKeyList = new TElStringList();
		try
		{
			listKeys(LKeyList, "", null);
			for (int i = 0, stop = LKeyList.getCount() - 1; i <= stop; i++)
			{
				try
				{
					removeKey(LKeyList.getString(i), null);
				}
				catch (Throwable E)
				{
					;
				}
				
			}
		}
		finally
		{
			Object[] LKeyListRef = {LKeyList};
			SBUtils.freeAndNil(LKeyListRef);
		}
	}
	
	/**
	 * Obtains the container property by ID.
	 * @param LParamID [IN] Property ID.
	 * @param LBuffer [IN] Value returned for properties other than the container ID.
	 * @return a byte[](Buffer)
	 */
	@Override
	public byte[] getContainerProp(byte[] LParamID, byte[] LBuffer)
	{
		// Only the container ID property is answered, as the UTF-8 bytes of FContainerID; any
		// other ID returns LBuffer unchanged.
		return SBBufferUtils.compareContent(LParamID, SBCryptoProv.SB_CONTAINERPROP_ID) ? SBStrUtils.strToUTF8(FContainerID) : LBuffer;
	}
	
	/**
	 * The container ID property is read-only; other properties are ignored.
	 * @param LParamID [IN] Property ID.
	 * @param LBuffer [IN] Property buffer.
	 */
	@Override
	public void setContainerProp(byte[] LParamID, byte[] LBuffer)
	{
		// Setting the ID throws 88091; any other property is silently accepted and ignored.
		if (SBBufferUtils.compareContent(LParamID, SBCryptoProv.SB_CONTAINERPROP_ID))
			throw new EElBuiltInCryptoKeyContainerFileError(88091, "Cannot change read-only property");
	}
	
	/**
	 * Returns list of reference elements
	 * 
	 * @param LObjectList [OUT] String list to get array of the objects string(Handle)s. String(Handle) is a stringified integer.
	 * @param LObjectType [IN] Filter to return only objects of this type. Matches SB_OBJTYPE_XXX constants.
	 * @param LContextObjectHandle [IN] String(Handle) of the object to get all the references to.
	 * @return a Integer(Count)
	 */
	@Override
	public int listObjects(TElStringList LObjectList, byte[] LObjectType, String LContextObjectHandle, int LStartIndex, int LCount, TElCPParameters LProps)
	{
		// The filter is bound by method name and parameter types, so nonKeyObjectConditionFunc
		// must keep that name and signature.
		return conditionallyListObjects(LObjectList, LObjectType, LContextObjectHandle, LStartIndex, LCount, new TSBBuiltInConditionalListFunc(this, "nonKeyObjectConditionFunc", new Class[]{DestructibleObject.class, TElBuiltInCryptoKeyContainerObjectContext.class, byte[].class, TElBuiltInCryptoKeyContainerObjectContext.class, TSBObject.class, TElCPParameters.class}), LProps);
	}
	
	@Override
	public int listObjects(TElStringList LObjectList, byte[] LObjectType, String LContextObjectHandle, TElCPParameters LProps)
	{
		// A count of -1 means no upper limit on the listed handles.
		return listObjects(LObjectList, LObjectType, LContextObjectHandle, 0, -1, LProps);
	}
	
	/**
	 * Returns list of reference elements
	 * 
	 * @param LKeyList [OUT] String list to get array of the keys string(Handle)s. Strings are returned as numbers.
	 * @param LContextKeyHandle [IN] String(Handle) of the key to get all the references to.
	 * @return a Integer(Count)
	 */
	@Override
	public int listKeys(TElStringList LKeyList, String LContextKeyHandle, int LStartIndex, int LCount, TElCPParameters LProps)
	{
		// Passes an empty type because keyObjectConditionFunc rejects any non-empty type filter.
		return conditionallyListObjects(LKeyList, SBUtils.emptyArray(), LContextKeyHandle, LStartIndex, LCount, new TSBBuiltInConditionalListFunc(this, "keyObjectConditionFunc", new Class[]{DestructibleObject.class, TElBuiltInCryptoKeyContainerObjectContext.class, byte[].class, TElBuiltInCryptoKeyContainerObjectContext.class, TSBObject.class, TElCPParameters.class}), LProps);
	}
	
	@Override
	public int listKeys(TElStringList LKeyList, String LContextKeyHandle, TElCPParameters LProps)
	{
		// Starts at the first match and lists all of them.
		return listKeys(LKeyList, LContextKeyHandle, 0, -1, LProps);
	}
	
	/**
	 * Removes persistent key with specified Handle from the storage.
	 * 
	 * @param LKeyHandle [IN] Handle of the key to delete.
	 */
	@Override
	public void removeKey(String LKeyHandle, TElCPParameters LProps)
	{
		// Removes the stored element and its context by handle. The context must exist (88118) and
		// have no acquired instances (88147); the element is then located in the file's key list
		// by reference and removed, and the context is freed.
		checkOpened();
		checkNotReadOnly();
		long LKeyHandleInt64 = SBCryptoProvUtils.getInt64PropFromString(LKeyHandle, 0);
		TElBuiltInCryptoKeyContainerObjectContext LContext = null;
		
		int LLast = FObjectList.getCount() - 1;
		int LIndex = -1;
		if (LLast >= 0)
		{do
		{
			LIndex++;
			if (((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).FHandle == LKeyHandleInt64)
			{
				LContext = (TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex);
				break;
			}
			
			if (LLast <= LIndex)
			break;
		}while(true);}

		if (LContext == null)
			throw new EElBuiltInCryptoProviderError(88118, "Key does not originate from this key container object");
		// Any outstanding acquired key blocks removal; release it first or use the key-taking
		// overload.
		if (LContext.FAcquiredObjects.getCount() > 0)
			throw new EElBuiltInCryptoProviderError(88147, "There exist unreleased references to the object");
		
		int LKeyLast = FContainerFile.getKeyCount() - 1;
		int LKeyIndex = -1;
		int LDummy = -1;
		if (LKeyLast >= 0)
		{do
		{
			LKeyIndex++;
			// Matching is by object identity, since the context holds the very element object from
			// the file model.
			if (FContainerFile.getKeys(LKeyIndex) == LContext.FObject)
			{
				LDummy = LKeyIndex;
				break;
			}
			
			if (LKeyLast <= LKeyIndex)
			break;
		}while(true);}

		// LDummy stays -1 when the element is not among the file keys, and the file is then left
		// untouched.
		if (LDummy >= 0)
			FContainerFile.removeKey(LDummy);

		// The context is taken out of the list before it is freed.
		FObjectList.remove(LContext);
		Object[] LContextRef = {LContext};
		SBUtils.freeAndNil(LContextRef);
	}
	
	/**
	 * Removes persistent object with specified string(Handle) from the storage.
	 * 
	 * @param LObjectHandle [IN] String(Handle) of the object to delete.
	 */
	@Override
	public void removeObject(String LObjectHandle, TElCPParameters LProps)
	{
		// Same steps as removeKey by handle, but searching the file's object list and reporting
		// 88121 for an unknown handle.
		checkOpened();
		checkNotReadOnly();
		long LObjectHandleInt64 = SBCryptoProvUtils.getInt64PropFromString(LObjectHandle, 0);
		TElBuiltInCryptoKeyContainerObjectContext LContext = null;
		
		int LLast = FObjectList.getCount() - 1;
		int LIndex = -1;
		if (LLast >= 0)
		{do
		{
			LIndex++;
			if (((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).FHandle == LObjectHandleInt64)
			{
				LContext = (TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex);
				break;
			}
			
			if (LLast <= LIndex)
			break;
		}while(true);}

		if (LContext == null)
			throw new EElBuiltInCryptoProviderError(88121, "Object was not acquired from this container");
		// Acquired objects block removal with 88147.
		if (LContext.FAcquiredObjects.getCount() > 0)
			throw new EElBuiltInCryptoProviderError(88147, "There exist unreleased references to the object");
		
		int LObjectLast = FContainerFile.getObjectCount() - 1;
		int LObjectIndex = -1;
		int LDummy = -1;
		if (LObjectLast >= 0)
		{do
		{
			LObjectIndex++;
			if (FContainerFile.getObjects(LObjectIndex) == LContext.FObject)
			{
				LDummy = LObjectIndex;
				break;
			}
			
			if (LObjectLast <= LObjectIndex)
			break;
		}while(true);}

		// Only an element found in the object list is removed from the file.
		if (LDummy >= 0)
			FContainerFile.removeObject(LDummy);

		FObjectList.remove(LContext);
		Object[] LContextRef = {LContext};
		SBUtils.freeAndNil(LContextRef);
	}
	
	/**
	 * Removes an acquired key from the storage and releases it.
	 */
	@Override
	public void removeKey(TElCustomCryptoKey LKey, TElCPParameters LProps)
	{
		// Removes the element behind an acquired key and then releases that key. The context may
		// hold no acquired instances or exactly this key: [LKey] and [] pass, while [LKey,
		// another] throws 88147.
		checkOpened();
		checkNotReadOnly();
		if (LKey instanceof TElBuiltInCryptoKey && ((TElBuiltInCryptoKey)LKey).FKeyContainer == this)
		{
			DestructibleObject LContextObject = ((TElBuiltInCryptoKey)LKey).FContext;
			if (LContextObject != null)
			{
				TElBuiltInCryptoKeyContainerObjectContext LContext = (TElBuiltInCryptoKeyContainerObjectContext)LContextObject;
				// The check allows the caller's own acquired reference, which is dropped below.
				if (LContext.FAcquiredObjects.getCount() != 0 && (LContext.FAcquiredObjects.getCount() != 1 || LContext.FAcquiredObjects.getItem(0) != LKey))
					throw new EElBuiltInCryptoProviderError(88147, "There exist unreleased references to the object");
				
				int LKeyLast = FContainerFile.getKeyCount() - 1;
				int LKeyIndex = -1;
				int LDummy = -1;
				if (LKeyLast >= 0)
				{do
				{
					LKeyIndex++;
					if (FContainerFile.getKeys(LKeyIndex) == LContext.FObject)
					{
						LDummy = LKeyIndex;
						break;
					}
					
					if (LKeyLast <= LKeyIndex)
					break;
				}while(true);}

				if (LDummy >= 0)
					FContainerFile.removeKey(LDummy);

				FObjectList.remove(LContext);
				// The key leaves the acquired list before its context is freed and is then
				// released through the provider, so the caller must not use it afterwards.
				LContext.FAcquiredObjects.remove(LKey);
				Object[] LContextRef = {LContext};
				SBUtils.freeAndNil(LContextRef);
				FCryptoProvider.releaseKey(new TElCustomCryptoKey[]{LKey});
			}
			return;
		}
		throw new EElBuiltInCryptoProviderError(88118, "Key does not originate from this key container object");
	}
	
	/**
	 * Removes an acquired object from the storage and releases it.
	 */
	@Override
	public void removeObject(TElCustomCryptoObject LObject, TElCPParameters LProps)
	{
		// Object counterpart of removeKey by key, with the same rule that only the caller's own
		// acquired reference may remain.
		checkOpened();
		checkNotReadOnly();
		if (LObject instanceof TElBuiltInCryptoObject && ((TElBuiltInCryptoObject)LObject).FKeyContainer == this)
		{
			DestructibleObject LContextObject = ((TElBuiltInCryptoObject)LObject).FContext;
			if (LContextObject != null)
			{
				TElBuiltInCryptoKeyContainerObjectContext LContext = (TElBuiltInCryptoKeyContainerObjectContext)LContextObject;
				// Passes when nothing or only LObject is acquired from the context.
				if (LContext.FAcquiredObjects.getCount() != 0 && (LContext.FAcquiredObjects.getCount() != 1 || LContext.FAcquiredObjects.getItem(0) != LObject))
					throw new EElBuiltInCryptoProviderError(88147, "There exist unreleased references to the object");
				
				int LObjectLast = FContainerFile.getObjectCount() - 1;
				int LObjectIndex = -1;
				int LDummy = -1;
				if (LObjectLast >= 0)
				{do
				{
					LObjectIndex++;
					if (FContainerFile.getObjects(LObjectIndex) == LContext.FObject)
					{
						LDummy = LObjectIndex;
						break;
					}
					
					if (LObjectLast <= LObjectIndex)
					break;
				}while(true);}

				if (LDummy >= 0)
					FContainerFile.removeObject(LDummy);

				FObjectList.remove(LContext);
				// The object is dropped from the acquired list, its context freed and the object
				// released, so it must not be used afterwards.
				LContext.FAcquiredObjects.remove(LObject);
				Object[] LContextRef = {LContext};
				SBUtils.freeAndNil(LContextRef);
				FCryptoProvider.releaseObject(new TElCustomCryptoObject[]{LObject});
			}
			return;
		}
		throw new EElBuiltInCryptoProviderError(88121, "Object was not acquired from this container");
	}
	
	/**
	 * Returns an initialized class instance.
	 * 
	 * @param Self The class to instantiate.
	 * @param CryptoProvider The associated crypto provider, if any.
	 * @return An initialized object instance.
	 */
	public static TElBuiltInCryptoKeyContainer create(Class Self, TElCustomCryptoProvider CryptoProvider)
	{
		// Builds a CreateInvoker for the static method create__fpcvirtualclassmethod__ on Self
		// with these parameter types and invokes it with the provider.
		return new TElBuiltInCryptoKeyContainer.CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class}).invoke(CryptoProvider);
	}
	
	/**
	 * Returns an initialized class instance.
	 * 
	 * @param Self The class to instantiate.
	 * @param CryptoProvider The associated crypto provider, if any.
	 * @return An initialized object instance.
	 */
	public static TElBuiltInCryptoKeyContainer create__fpcvirtualclassmethod__(Class Self, TElCustomCryptoProvider CryptoProvider)
	{
		// Target of create: builds a container for the provider.
		return new TElBuiltInCryptoKeyContainer(CryptoProvider);
	}
	
	/**
	 * Typed wrapper over VirtualClassMethodInvoker whose invoke passes the provider as the only
	 * argument and casts the result to this container type.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
	
		public CreateInvoker(MethodRecord info)
		{
			super(info);
		}
	
		public CreateInvoker(Object instance, String name, Class[] params)
		{
			super(instance, name, params);
		}
		
		public CreateInvoker()
		{
		}
	
		public final TElBuiltInCryptoKeyContainer invoke(TElCustomCryptoProvider CryptoProvider)
		{
			// The single provider argument is packed into the argument array expected by
			// invokeObjectFunc.
			return (TElBuiltInCryptoKeyContainer)invokeObjectFunc(new Object[] { CryptoProvider });
		}
		
	}

	/**
	 * Empty helper run from the static initialiser.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * File name passed to the adapter; empty means a transient container, and reset sets it to an
	 * empty string.
	 */
	protected String FContainerID;
	/**
	 * Set by open, createNew and update, cleared by reset; checkOpened tests it.
	 */
	protected boolean FOpened;
	/**
	 * Set by open and kept by update; checkNotReadOnly, commit and persistentiate test it.
	 */
	protected boolean FReadOnly;
	/**
	 * Taken by lock and released by unlock; no other method here uses it.
	 */
	protected TElSharedResource FLock;
	/**
	 * In-memory model of the container file, owned by this container and freed in Destroy.
	 */
	protected TElBuiltInCryptoKeyContainerFile FContainerFile;
	/**
	 * Holds one object context per stored key or object, each mapping a handle to its file element
	 * and its acquired instances.
	 */
	protected ArrayList FObjectList;
	/**
	 * Next handle to issue; grows by one per issued handle and returns to 1 on reset.
	 */
	protected long FNextAvailableHandle;
	
	/**
	 * Opens existing container.
	 * 
	 * @param LID [IN] Container identifier.
	 * @param LAccessMode [IN] Access mode.
	 * @param LReadOnly [IN] a Boolean
	 * @param LProps [IN] Container-specific access mode parameters.
	 */
	@Override
	public void open(String LID, TSBKeyContainerAccessMode LAccessMode, boolean LReadOnly, TElCPParameters LProps)
	{
		// unsigned comparison: only the first two access modes are supported
		if ((LAccessMode.fpcOrdinal() ^ 0x80000000) >= -2147483646)
			throw new EElBuiltInCryptoProviderError(88115, "Unsupported key container access mode");
		// Argument and adapter checks run before reset, so a rejected call leaves the current
		// container untouched.
		if (LID == null || LID.length() == 0)
			throw new EElBuiltInCryptoProviderError(88114, "Key container not found");
		TElCustomFileSystemAdapter LFS = FContainerFile.currentFSAdapter();
		if (LFS == null)
			throw new EElBuiltInCryptoProviderError(88140, "No file system adapter attached");
		// From here on a failure leaves the container reset and closed, since the flags are set
		// only at the end.
		reset();
		TElVFSOutputFileStream LFileStream = new TElVFSOutputFileStream();
		LFileStream.Stream = null;
		// 1: opened for reading
		if (LFS.getFileStream(LID, 1, TSBFileShareMode.ssmDenyWrite, LFileStream) != 0)
			throw new EElBuiltInCryptoProviderError(88143, "Cannot access container file");
		TElStream LStream = LFileStream.Stream;
		try
		{
			loadContainerFromStream(LStream);
			// The clearing rebuild gives fresh handles, keys first and then objects: with two keys
			// and one certificate they become 1, 2 and 3, so handles from an earlier session do
			// not carry over.
			updateObjectList(true);
		}
		finally
		{
			Object[] LStreamRef = {LStream};
			SBUtils.freeAndNil(LStreamRef);
			Object[] LFileStreamRef = {LFileStream};
			SBUtils.freeAndNil(LFileStreamRef);
		}

		// Read-only comes from the caller; the ID is the file name just read.
		FOpened = true;
		FReadOnly = LReadOnly;
		FContainerID = LID;
	}
	
	/**
	 * Saves a transient container to the file named by the SB_CONTAINERPROP_ID parameter.
	 */
	@Override
	public void persistentiate(TElCPParameters LProps)
	{
		// Saves a transient container under the ID given in LProps. The open flag is not checked,
		// and the container must not already have an ID.
		if (getIsPersistent())
			throw new EElBuiltInCryptoKeyContainerFileError(88149, "Container is persistent");
		if (FReadOnly)
			throw new EElBuiltInCryptoProviderError(88148, "Container is read-only");
		if (LProps == null)
			throw new EElBuiltInCryptoKeyContainerFileError(88150, "Bad parameter");
		int LIndex = LProps.indexOf(TByteArrayConst.assign_2(SBCryptoProv.SB_CONTAINERPROP_ID));
		if (LIndex < 0)
			throw new EElBuiltInCryptoKeyContainerFileError(88150, "Bad parameter");
		// FContainerID is assigned before the adapter and file checks, so after a failure below
		// getIsPersistent already reports true.
		FContainerID = SBStrUtils.utf8ToStr(LProps.getValue(LIndex));
		TElCustomFileSystemAdapter LFS = FContainerFile.currentFSAdapter();
		if (LFS == null)
			throw new EElBuiltInCryptoProviderError(88140, "No file system adapter attached");
		TElVFSOutputFileStream LFileStream = new TElVFSOutputFileStream();
		LFileStream.Stream = null;
		// 4: opened for writing
		if (LFS.getFileStream(FContainerID, 4, TSBFileShareMode.ssmExclusive, LFileStream) != 0)
			throw new EElBuiltInCryptoProviderError(88143, "Cannot access container file");
		TElStream LStream = LFileStream.Stream;
		try
		{
			// The container stays open and writable; later commit calls write to the same file.
			saveContainerToStream(LStream);
		}
		finally
		{
			Object[] LStreamRef = {LStream};
			SBUtils.freeAndNil(LStreamRef);
			Object[] LFileStreamRef = {LFileStream};
			SBUtils.freeAndNil(LFileStreamRef);
		}
	}
	
	/**
	 * Reloads the container from its file.
	 */
	@Override
	public void update(TElCPParameters LProps)
	{
		// Reloads the model from the file, refusing while any key or object is still acquired.
		checkOpened();
		
		int LLast = FObjectList.getCount() - 1;
		int LIndex = -1;
		if (LLast >= 0)
		{do
		{
			LIndex++;
			if (((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).FAcquiredObjects.getCount() > 0)
				throw new EElBuiltInCryptoKeyContainerFileError(88147, "There exist unreleased references to the object");
			if (LLast <= LIndex)
			break;
		}while(true);}

		// ID and read-only flag are saved because reset clears both.
		String LID = FContainerID;
		boolean LReadOnly = FReadOnly;
		if (LID == null || LID.length() == 0)
			throw new EElBuiltInCryptoProviderError(88114, "Key container not found");
		TElCustomFileSystemAdapter LFS = FContainerFile.currentFSAdapter();
		if (LFS == null)
			throw new EElBuiltInCryptoProviderError(88140, "No file system adapter attached");
		// After reset the counter is 1 again, so reloaded elements get new handles from 1.
		reset();
		TElVFSOutputFileStream LFileStream = new TElVFSOutputFileStream();
		LFileStream.Stream = null;
		// 1: opened for reading
		if (LFS.getFileStream(LID, 1, TSBFileShareMode.ssmDenyWrite, LFileStream) != 0)
			throw new EElBuiltInCryptoProviderError(88143, "Cannot access container file");
		TElStream LStream = LFileStream.Stream;
		try
		{
			loadContainerFromStream(LStream);
			updateObjectList(true);
		}
		finally
		{
			Object[] LStreamRef = {LStream};
			SBUtils.freeAndNil(LStreamRef);
			Object[] LFileStreamRef = {LFileStream};
			SBUtils.freeAndNil(LFileStreamRef);
		}

		// State is restored only after a successful load; a failure leaves the container closed.
		FContainerID = LID;
		FReadOnly = LReadOnly;
		FOpened = true;
	}
	
	/**
	 * Checks if the mode is supported by this container.
	 * 
	 * @param LMode [IN] Mode to test for.
	 * @return a Boolean(Supported)
	 */
	@Override
	public boolean supportsAccessMode(TSBKeyContainerAccessMode LMode)
	{
		// XOR with the sign bit turns the signed test into an unsigned one: ordinal 0 gives
		// -2147483648 and 1 gives -2147483647, both supported, while 2 gives -2147483646 and a
		// negative ordinal gives a large positive value, both unsupported.
		return (LMode.fpcOrdinal() ^ 0x80000000) < -2147483646;
	}
	
	/**
	 * Returns the key container access mode.
	 * 
	 * @return the access mode
	 */
	@Override
	public TSBKeyContainerAccessMode getAccessMode()
	{
		// Always reports the transactional mode, matching the explicit commit step.
		return TSBKeyContainerAccessMode.kcamTransactional;
	}
	
	@Override
	public String getID()
	{
		return FContainerID;
	}
	
	@Override
	public boolean getIsPersistent()
	{
		// Persistent means a non-empty ID, which holds after open, createNew with an ID, or
		// persistentiate.
		String LID = FContainerID;
		return LID != null && LID.length() != 0;
	}
	
	@Override
	public boolean getIsReadOnly()
	{
		return FReadOnly;
	}
	
	@Override
	public String generateKey(int LAlgorithm, int LKeySize, TElCPParameters LKeyProps)
	{
		// Only symmetric algorithms are generated here; public-key algorithms go through
		// generateKeyPair, and others throw 88103.
		checkOpened();
		checkNotReadOnly();
		if (!SBConstants.isSymmetricKeyAlgorithm(LAlgorithm))
			throw new EElBuiltInCryptoProviderError(88103, "Wrong key type");
		return generateSymmetricKey(LAlgorithm, LKeySize, LKeyProps);
	}
	
	@Override
	public void generateKeyPair(int LAlgorithm, int LKeySize, TSBString LPublicKeyHandle, TSBString LKeyHandle, TElCPParameters LKeyProps)
	{
		// Only public-key algorithms are accepted; the handles of the private and public parts
		// come back through the TSBString outputs.
		checkOpened();
		checkNotReadOnly();
		if (!SBConstants.isPublicKeyAlgorithm(LAlgorithm))
			throw new EElBuiltInCryptoProviderError(88103, "Wrong key type");
		generatePublicKeyPair(LAlgorithm, LKeySize, LPublicKeyHandle, LKeyHandle, LKeyProps);
	}
	
	/**
	 * Acquires lock for the container.
	 */
	@Override
	public void lock()
	{
		// Exclusive lock for callers; the other methods do not take it, so callers bracket their
		// own work with lock and unlock.
		checkOpened();
		FLock.waitToWrite();
	}
	
	/**
	 * Unlocks the container.
	 */
	@Override
	public void unlock()
	{
		checkOpened();
		// Each unlock must pair with an earlier lock.
		FLock.done();
	}
	
	/**
	 * Obtains the container attribute by ID.
	 * @param LPropID [IN] Attribute ID.
	 * @param LFound [OUT] True if the attribute is found, false otherwise.
	 * @param Result [IN] Value returned when the attribute is not found.
	 * @return a byte[](Result)
	 */
	@Override
	public byte[] getContainerAttribute(byte[] LPropID, TSBBoolean LFound, byte[] Result)
	{
		// Searches the attribute elements for the first attribute whose OID equals LPropID. It
		// does not require an open container, and elements still protected are skipped rather than
		// unprotected.
		boolean LDone = false;
		// LFound is cleared first, so callers see false whenever no match is found and Result is
		// returned as given.
		TSBBoolean.assign(false).fpcDeepCopy(LFound);
		
		int LLast = FContainerFile.getAttributeCount() - 1;
		int LIndex = -1;
		if (LLast >= 0)
		{do
		{
			LIndex++;
			TElBuiltInCryptoKeyContainerFileEncapsulatedElement LEncapsulatedElement = FContainerFile.getAttributes(LIndex).getInnermostElement();
			// Protected attribute elements are skipped without prompting for a password.
			if (LEncapsulatedElement != null && LEncapsulatedElement.getIsUnprotected())
			{
				
				int LAttrLast = LEncapsulatedElement.getAttributes().getCount() - 1;
				int LAttrIndex = -1;
				if (LAttrLast >= 0)
				{do
				{
					LAttrIndex++;
					if (SBBufferUtils.compareContent(LEncapsulatedElement.getAttributes().getOID(LAttrIndex), LPropID))
					{
						Result = LEncapsulatedElement.getAttributes().getValue(LAttrIndex);
						TSBBoolean.assign(true).fpcDeepCopy(LFound);
						LDone = true;
						break;
					}
					
					if (LAttrLast <= LAttrIndex)
					break;
				}while(true);}
	
			}
			
			// LDone ends the outer scan once the inner scan found a match.
			if (LDone || LLast <= LIndex)
			break;
		}while(true);}

		return Result;
	}
	
	/**
	 * Sets attribute to container. An existing attribute with the same ID is overwritten.
	 * @param LPropID [IN] Attribute ID.
	 * @param LBuffer [IN] Attribute value.
	 * @param LReplace [IN] a Boolean
	 */
	@Override
	public void setContainerAttribute(byte[] LPropID, byte[] LBuffer, boolean LReplace)
	{
		// Overwrites the value of the first matching attribute in any unprotected attribute
		// element; otherwise the attribute is added as a new one.
		checkOpened();
		checkNotReadOnly();
		boolean LFound = false;
		
		int LLast = FContainerFile.getAttributeCount() - 1;
		int LIndex = -1;
		if (LLast >= 0)
		{do
		{
			LIndex++;
			TElBuiltInCryptoKeyContainerFileEncapsulatedElement LEncapsulatedElement = FContainerFile.getAttributes(LIndex).getInnermostElement();
			if (LEncapsulatedElement != null && LEncapsulatedElement.getIsUnprotected())
			{
				
				int LAttrLast = LEncapsulatedElement.getAttributes().getCount() - 1;
				int LAttrIndex = -1;
				if (LAttrLast >= 0)
				{do
				{
					LAttrIndex++;
					if (SBBufferUtils.compareContent(LEncapsulatedElement.getAttributes().getOID(LAttrIndex), LPropID))
					{
						LEncapsulatedElement.getAttributes().setValue(LAttrIndex, LBuffer);
						LFound = true;
						break;
					}
					
					if (LAttrLast <= LAttrIndex)
					break;
				}while(true);}
	
			}
			
			if (LFound || LLast <= LIndex)
			break;
		}while(true);}

		// A replaced value needs no new attribute.
		if (LFound)
			return;
		int i;
		// With no attribute element yet, one is created, filled and given default protection;
		// otherwise the attribute goes into the innermost element of the first existing attribute
		// element.
		if (FContainerFile.getAttributeCount() == 0)
		{
			i = FContainerFile.addAttribute();
			// The attribute is added before addDefaultProtection is applied to the new element.
			FContainerFile.getAttributes(i).getEncapsulatedAttribute().getAttributes().add(LPropID, LBuffer, (byte)0);
			FContainerFile.getAttributes(i).getEncapsulatedAttribute().addDefaultProtection();
		}
		else
			FContainerFile.getAttributes(0).getInnermostElement().getAttributes().add(LPropID, LBuffer, (byte)0);
	}
	
	/**
	 * The adapter must be set before open, createNew with an ID, commit, update, delete or
	 * persistentiate, all of which throw 88140 without it.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter Value)
	{
		FContainerFile.setFileSystemAdapter(Value);
	}
	
	public final TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FContainerFile.getFileSystemAdapter();
	}
	
	/**
	 * Raises 88116 when the container was never opened or was closed.
	 */
	public final void checkOpened()
	{
		if (!(FOpened))
			throw new EElBuiltInCryptoProviderError(88116, "Container not opened");
	}
	
	/**
	 * Raises 88148 for containers opened read-only.
	 */
	public final void checkNotReadOnly()
	{
		if (FReadOnly)
			throw new EElBuiltInCryptoProviderError(88148, "Container is read-only");
	}
	
	/**
	 * Resets the file model, clears flags and ID, restarts handles at 1 and frees every context.
	 */
	public final void reset()
	{
		FContainerFile.reset();
		FOpened = false;
		FReadOnly = false;
		FContainerID = "";
		FNextAvailableHandle = 1;
		
		int LLast = FObjectList.getCount() - 1;
		int LIndex = -1;
		if (LLast >= 0)
		{do
		{
			LIndex++;
			((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).Free();
			if (LLast <= LIndex)
			break;
		}while(true);}

		FObjectList.clear();
	}
	
	/**
	 * Replaces the model's contents with what the stream holds.
	 */
	public final void loadContainerFromStream(TElStream LStream)
	{
		FContainerFile.loadFromStream(LStream);
	}
	
	/**
	 * Writes the whole model into the stream.
	 */
	public final void saveContainerToStream(TElStream LStream)
	{
		FContainerFile.saveToStream(LStream);
	}
	
	/**
	 * Walks the contexts in list order and passes each through the condition with the type filter,
	 * the resolved context object and the parameters. The first LStartIndex matches are skipped
	 * and at most LCount are listed, all when LCount is negative. Example: five matches, start 1,
	 * count 2 lists the second and third and returns 2. A null LList only counts.
	 */
	public final int conditionallyListObjects(TElStringList LList, byte[] LObjectType, String LContextObjectHandle, int LStartIndex, int LCount, TSBBuiltInConditionalListFunc LFunc, TElCPParameters LProps)
	{
		TSBBuiltInConditionalListFunc LCondition = new TSBBuiltInConditionalListFunc();
		// The condition is copied into a local holder before it is invoked.
		LFunc.fpcDeepCopy(LCondition);
		checkOpened();
		// An empty handle means no context filter, and an unknown handle also resolves to null and
		// so filters nothing.
		TElBuiltInCryptoKeyContainerObjectContext LContextObject = (LContextObjectHandle == null || LContextObjectHandle.length() <= 0) ? null : getObjectByHandle(SBCryptoProvUtils.getInt64PropFromString(LContextObjectHandle, 0));
		int LLast = FObjectList.getCount() - 1;
		int LListed = 0;
		if (LLast >= 0)
		{
			int LIndex = -1;
			int LMatched = 0;
			do
			{
				LIndex++;
				// An unbound condition matches nothing, so the result is 0.
				if (LCondition.method.method != null && LCondition.invoke(this, (TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex), LObjectType, LContextObject, TSBObject.assign((Object) null), LProps))
				{
					// skip the first LStartIndex matches, then list at most LCount (all if negative)
					if (LStartIndex <= LMatched && (LCount > LListed || LCount < 0))
					{
						// Listed handles are the string form of each context's numeric handle.
						if (LList != null)
							LList.add(SBCryptoProvUtils.getStringFromInt64(((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).FHandle));
						LListed++;
					}
					LMatched++;
				}
			} while (LLast > LIndex);
		}
		return LListed;
	}
	
	/**
	 * Appends a data object to the model holding a copy of the given byte range, adds ID and label
	 * attributes from the properties, applies default protection and registers a context with a
	 * new handle.
	 */
	public final String createDataObject(byte[] LObjectData, int LObjectDataOffset, int LObjectDataSize, TElCPParameters LObjectProps)
	{
		checkOpened();
		checkNotReadOnly();
		TElBuiltInCryptoProvider p = (TElBuiltInCryptoProvider)FCryptoProvider;
		int i = FContainerFile.addObject();
		FContainerFile.getObjects(i).getEncapsulatedObject().setObjectType(TByteArrayConst.assign_2(SBCryptoProv.SB_OBJTYPE_DATA));
		FContainerFile.getObjects(i).getEncapsulatedObject().setObjectData(SBBufferUtils.cloneArray(LObjectData, LObjectDataOffset, LObjectDataSize));
		// The ID comes from the key ID property; when absent or empty it is generated only if the
		// provider's options ask for automatic key IDs.
		byte[] LObjectID = SBCryptoProvUtils.getBufferTypeParameter(LObjectProps, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
		if (LObjectID == null || LObjectID.length == 0)
			if (p.getOptions().getAutoGenerateKeyIDs())
				LObjectID = p.generateKeyID();

		if (LObjectID != null && LObjectID.length > 0)
			FContainerFile.getObjects(i).getEncapsulatedObject().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID), LObjectID, (byte)4);
		byte[] LLabel = SBCryptoProvUtils.getBufferTypeParameter(LObjectProps, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_LABEL), SBUtils.emptyArray());
		if (LLabel != null && LLabel.length > 0)
			FContainerFile.getObjects(i).getEncapsulatedObject().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL), LLabel, (byte)4);
		// Protection is added after all attributes are set.
		FContainerFile.getObjects(i).getEncapsulatedObject().addDefaultProtection();
		// The new context is registered under the next handle, which is returned as a string.
		long LNewHandle = getNextAvailableHandle();
		FObjectList.add_2(new TElBuiltInCryptoKeyContainerObjectContext(LNewHandle, FContainerFile.getObjects(i), true));
		return SBCryptoProvUtils.getStringFromInt64(LNewHandle);
	}
	
	/**
	 * Same as createDataObject but under the certificate type, with subject, issuer and serial
	 * number attributes copied only from the properties; the certificate bytes themselves are not
	 * read here.
	 */
	public final String createCertificateObject(byte[] LObjectData, int LObjectDataOffset, int LObjectDataSize, TElCPParameters LObjectProps)
	{
		checkOpened();
		checkNotReadOnly();
		TElBuiltInCryptoProvider p = (TElBuiltInCryptoProvider)FCryptoProvider;
		int i = FContainerFile.addObject();
		FContainerFile.getObjects(i).getEncapsulatedObject().setObjectType(TByteArrayConst.assign_2(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE));
		FContainerFile.getObjects(i).getEncapsulatedObject().setObjectData(SBBufferUtils.cloneArray(LObjectData, LObjectDataOffset, LObjectDataSize));
		byte[] LObjectID = SBCryptoProvUtils.getBufferTypeParameter(LObjectProps, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
		if (LObjectID == null || LObjectID.length == 0)
			if (p.getOptions().getAutoGenerateKeyIDs())
				LObjectID = p.generateKeyID();

		if (LObjectID != null && LObjectID.length > 0)
			FContainerFile.getObjects(i).getEncapsulatedObject().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID), LObjectID, (byte)4);
		byte[] LDummy = SBCryptoProvUtils.getBufferTypeParameter(LObjectProps, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_LABEL), SBUtils.emptyArray());
		if (LDummy != null && LDummy.length > 0)
			FContainerFile.getObjects(i).getEncapsulatedObject().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL), LDummy, (byte)4);
		LDummy = SBCryptoProvUtils.getBufferTypeParameter(LObjectProps, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_SUBJECT), SBUtils.emptyArray());
		if (LDummy != null && LDummy.length > 0)
			FContainerFile.getObjects(i).getEncapsulatedObject().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT), LDummy, (byte)4);
		LDummy = SBCryptoProvUtils.getBufferTypeParameter(LObjectProps, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ISSUER), SBUtils.emptyArray());
		if (LDummy != null && LDummy.length > 0)
			FContainerFile.getObjects(i).getEncapsulatedObject().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ISSUER), LDummy, (byte)4);
		LDummy = SBCryptoProvUtils.getBufferTypeParameter(LObjectProps, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_SERIAL_NUMBER), SBUtils.emptyArray());
		if (LDummy != null && LDummy.length > 0)
			FContainerFile.getObjects(i).getEncapsulatedObject().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SERIAL_NUMBER), LDummy, (byte)4);
		FContainerFile.getObjects(i).getEncapsulatedObject().addDefaultProtection();
		long LNewHandle = getNextAvailableHandle();
		FObjectList.add_2(new TElBuiltInCryptoKeyContainerObjectContext(LNewHandle, FContainerFile.getObjects(i), true));
		return SBCryptoProvUtils.getStringFromInt64(LNewHandle);
	}
	
	/**
	 * Exports the private and public key material in standard format and stores them as two
	 * elements, private type 2 and public type 1, with the same label, ID and subject. The private
	 * part gets the first new handle and the public part the next: with the counter at 5, private
	 * is "5" and public "6".
	 */
	public final void addPublicKeyPair(TElCustomCryptoKey LPublicKey, TElCustomCryptoKey LPrivateKey, TSBString LPublicKeyHandle, TSBString LPrivateKeyHandle, TElCPParameters LKeyProps)
	{
		byte[] LPublicData = new byte[0];
		byte[] LPrivateData = new byte[0];
		checkOpened();
		checkNotReadOnly();
		// Outputs are cleared first, so a failing call leaves both handles empty.
		TSBString.assign("").fpcDeepCopy(LPublicKeyHandle);
		TSBString.assign("").fpcDeepCopy(LPrivateKeyHandle);
		TElBuiltInCryptoProvider La = (TElBuiltInCryptoProvider)FCryptoProvider;
		// A null private key throws 88070; a null public key reuses the private key for the public
		// export.
		if (LPrivateKey == null)
			throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
		if (LPublicKey == null)
			LPublicKey = LPrivateKey;

		TElCPParameters LExportParams = new TElCPParameters();
		try
		{
			LExportParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
			// the first export call only queries the size
			int[] LPrivateDataSize = {0};
			byte[][] LPrivateDataRef = new byte[1][];
			ArrayHelper.initArray(LPrivateDataRef, 0);
			LPrivateDataRef[0] = LPrivateData;
			// First call: the size comes back in LPrivateDataSize.
			LPrivateKey.exportSecret(LPrivateDataRef, 0, LPrivateDataSize, LExportParams);
			// The buffer is resized to the reported size before the second call fills it.
			LPrivateData = (byte[]) ArrayHelper.assignArray(LPrivateDataRef[0], new byte[LPrivateDataSize[0]] , false, true);
			LPrivateDataRef = new byte[1][];
			ArrayHelper.initArray(LPrivateDataRef, 0);
			LPrivateDataRef[0] = LPrivateData;
			// Second call writes the material; the buffer is then trimmed to the size reported.
			LPrivateKey.exportSecret(LPrivateDataRef, 0, LPrivateDataSize, LExportParams);
			LPrivateData = (byte[]) ArrayHelper.assignArray(LPrivateDataRef[0], new byte[LPrivateDataSize[0]] , false, true);
			int[] LPublicDataSize = {0};
			byte[][] LPublicDataRef = new byte[1][];
			ArrayHelper.initArray(LPublicDataRef, 0);
			LPublicDataRef[0] = LPublicData;
			// Public export follows the same query-then-fill pattern.
			LPublicKey.exportPublic(LPublicDataRef, 0, LPublicDataSize, LExportParams);
			LPublicData = (byte[]) ArrayHelper.assignArray(LPublicDataRef[0], new byte[LPublicDataSize[0]] , false, true);
			LPublicDataRef = new byte[1][];
			ArrayHelper.initArray(LPublicDataRef, 0);
			LPublicDataRef[0] = LPublicData;
			LPublicKey.exportPublic(LPublicDataRef, 0, LPublicDataSize, LExportParams);
			LPublicData = (byte[]) ArrayHelper.assignArray(LPublicDataRef[0], new byte[LPublicDataSize[0]] , false, true);
		}
		finally
		{
			Object[] LExportParamsRef = {LExportParams};
			SBUtils.freeAndNil(LExportParamsRef);
		}
	
		// With null properties all three values are empty and no attributes are added unless an ID
		// is generated.
		byte[] LID = null;
		byte[] LSubject = null;
		byte[] LLabel = null;
		if (LKeyProps == null)
		{
			LID = SBUtils.emptyArray();
			LLabel = SBUtils.emptyArray();
			LSubject = SBUtils.emptyArray();
		}
		else
		{
			LLabel = LKeyProps.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL));
			LSubject = LKeyProps.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT));
			LID = LKeyProps.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));
		}
		// Generates an ID only when none was given and automatic key IDs are enabled.
		if ((LID == null || LID.length == 0) && FCryptoProvider.getOptions().getAutoGenerateKeyIDs())
			LID = ((TElBuiltInCryptoProvider)FCryptoProvider).generateKeyID();

		// The private element is filled and protected before the public one is added.
		int i = FContainerFile.addKey();
		// 2: private key
		FContainerFile.getKeys(i).getEncapsulatedKey().setKeyType(2);
		FContainerFile.getKeys(i).getEncapsulatedKey().setAlgorithm(LPrivateKey.getAlgorithm());
		FContainerFile.getKeys(i).getEncapsulatedKey().setValue(LPrivateData);
		if (LLabel != null && LLabel.length > 0)
			FContainerFile.getKeys(i).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL), LLabel, (byte)4);
		if (LID != null && LID.length > 0)
			FContainerFile.getKeys(i).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID), LID, (byte)4);
		if (LSubject != null && LSubject.length > 0)
			FContainerFile.getKeys(i).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT), LSubject, (byte)4);
		// Default protection is applied once the value and attributes are set.
		FContainerFile.getKeys(i).getEncapsulatedKey().addDefaultProtection();
		int j = FContainerFile.addKey();
		// 1: public key
		FContainerFile.getKeys(j).getEncapsulatedKey().setKeyType(1);
		FContainerFile.getKeys(j).getEncapsulatedKey().setAlgorithm(LPublicKey.getAlgorithm());
		FContainerFile.getKeys(j).getEncapsulatedKey().setValue(LPublicData);
		if (LLabel != null && LLabel.length > 0)
			FContainerFile.getKeys(j).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL), LLabel, (byte)4);
		if (LID != null && LID.length > 0)
			FContainerFile.getKeys(j).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID), LID, (byte)4);
		if (LSubject != null && LSubject.length > 0)
			FContainerFile.getKeys(j).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT), LSubject, (byte)4);
		FContainerFile.getKeys(j).getEncapsulatedKey().addDefaultProtection();
		// Both handles are taken before any context is added, so the pair gets consecutive
		// numbers.
		long LNewHandle = getNextAvailableHandle();
		long LNewPublicHandle = getNextAvailableHandle();
		FObjectList.add_2(new TElBuiltInCryptoKeyContainerObjectContext(LNewHandle, FContainerFile.getKeys(i), true));
		FObjectList.add_2(new TElBuiltInCryptoKeyContainerObjectContext(LNewPublicHandle, FContainerFile.getKeys(j), true));
		TSBString.assign(SBCryptoProvUtils.getStringFromInt64(LNewHandle)).fpcDeepCopy(LPrivateKeyHandle);
		TSBString.assign(SBCryptoProvUtils.getStringFromInt64(LNewPublicHandle)).fpcDeepCopy(LPublicKeyHandle);
	}
	
	/**
	 * Exports the key's public part in standard format, stores it as one public element (type 1)
	 * with label, ID and subject attributes, and returns its new handle.
	 */
	public final String addPublicKey(TElCustomCryptoKey LKey, TElCPParameters LKeyProps)
	{
		String result = "";
		byte[] LKeyData = new byte[0];
		checkOpened();
		checkNotReadOnly();
		
		TElBuiltInCryptoProvider LProvider_ = (TElBuiltInCryptoProvider)FCryptoProvider;
		TElCPParameters LExportParams = new TElCPParameters();
		try
		{
			LExportParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
			// the first export call only queries the size
			int[] LKeyDataSize = {0};
			byte[][] LKeyDataRef = new byte[1][];
			ArrayHelper.initArray(LKeyDataRef, 0);
			LKeyDataRef[0] = LKeyData;
			// First export only reports the size; the second fills the resized buffer.
			LKey.exportPublic(LKeyDataRef, 0, LKeyDataSize, LExportParams);
			LKeyData = (byte[]) ArrayHelper.assignArray(LKeyDataRef[0], new byte[LKeyDataSize[0]] , false, true);
			LKeyDataRef = new byte[1][];
			ArrayHelper.initArray(LKeyDataRef, 0);
			LKeyDataRef[0] = LKeyData;
			LKey.exportPublic(LKeyDataRef, 0, LKeyDataSize, LExportParams);
			LKeyData = (byte[]) ArrayHelper.assignArray(LKeyDataRef[0], new byte[LKeyDataSize[0]] , false, true);
		}
		finally
		{
			Object[] LExportParamsRef = {LExportParams};
			SBUtils.freeAndNil(LExportParamsRef);
		}
	
		byte[] LLabel = null;
		byte[] LSubject = null;
		byte[] LID = null;
		if (LKeyProps == null)
		{
			LLabel = SBUtils.emptyArray();
			LSubject = SBUtils.emptyArray();
			LID = SBUtils.emptyArray();
		}
		else
		{
			LLabel = LKeyProps.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL));
			LSubject = LKeyProps.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT));
			LID = LKeyProps.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));
		}
		// Same ID rule as for key pairs.
		if ((LID == null || LID.length == 0) && FCryptoProvider.getOptions().getAutoGenerateKeyIDs())
			LID = ((TElBuiltInCryptoProvider)FCryptoProvider).generateKeyID();

		int i = FContainerFile.addKey();
		// 1: public key
		FContainerFile.getKeys(i).getEncapsulatedKey().setKeyType(1);
		FContainerFile.getKeys(i).getEncapsulatedKey().setAlgorithm(LKey.getAlgorithm());
		FContainerFile.getKeys(i).getEncapsulatedKey().setValue(LKeyData);
		if (LLabel != null && LLabel.length > 0)
			FContainerFile.getKeys(i).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL), LLabel, (byte)4);
		if (LID != null && LID.length > 0)
			FContainerFile.getKeys(i).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID), LID, (byte)4);
		if (LSubject != null && LSubject.length > 0)
			FContainerFile.getKeys(i).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT), LSubject, (byte)4);
		// Protection follows value and attributes.
		FContainerFile.getKeys(i).getEncapsulatedKey().addDefaultProtection();
		long LNewHandle = getNextAvailableHandle();
		FObjectList.add_2(new TElBuiltInCryptoKeyContainerObjectContext(LNewHandle, FContainerFile.getKeys(i), true));
		result = SBCryptoProvUtils.getStringFromInt64(LNewHandle);
		return result;
	}
	
	/**
	 * Exports the key's secret material in standard format, stores it as one symmetric element
	 * (type 4) with label, ID and subject attributes, and returns its new handle.
	 */
	public final String addSymmetricKey(TElCustomCryptoKey LKey, TElCPParameters LKeyProps)
	{
		String result = "";
		byte[] LKeyData = new byte[0];
		checkOpened();
		checkNotReadOnly();
		
		TElCPParameters LExportParams = new TElCPParameters();
		try
		{
			LExportParams.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
			// the first export call only queries the size
			int[] LKeyDataSize = {0};
			byte[][] LKeyDataRef = new byte[1][];
			ArrayHelper.initArray(LKeyDataRef, 0);
			LKeyDataRef[0] = LKeyData;
			// Size query first, then the filling export into a buffer of that size.
			LKey.exportSecret(LKeyDataRef, 0, LKeyDataSize, LExportParams);
			LKeyData = (byte[]) ArrayHelper.assignArray(LKeyDataRef[0], new byte[LKeyDataSize[0]] , false, true);
			LKeyDataRef = new byte[1][];
			ArrayHelper.initArray(LKeyDataRef, 0);
			LKeyDataRef[0] = LKeyData;
			LKey.exportSecret(LKeyDataRef, 0, LKeyDataSize, LExportParams);
			LKeyData = (byte[]) ArrayHelper.assignArray(LKeyDataRef[0], new byte[LKeyDataSize[0]] , false, true);
		}
		finally
		{
			Object[] LExportParamsRef = {LExportParams};
			SBUtils.freeAndNil(LExportParamsRef);
		}
	
		byte[] LLabel = null;
		byte[] LSubject = null;
		byte[] LID = null;
		if (LKeyProps == null)
		{
			LLabel = SBUtils.emptyArray();
			LSubject = SBUtils.emptyArray();
			LID = SBUtils.emptyArray();
		}
		else
		{
			LLabel = LKeyProps.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL));
			LSubject = LKeyProps.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT));
			LID = LKeyProps.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));
		}
		if ((LID == null || LID.length == 0) && FCryptoProvider.getOptions().getAutoGenerateKeyIDs())
			LID = ((TElBuiltInCryptoProvider)FCryptoProvider).generateKeyID();

		// Stored type 4 is imported back as secret material by acquireKey.
		int i = FContainerFile.addKey();
		// 4: symmetric key
		FContainerFile.getKeys(i).getEncapsulatedKey().setKeyType(4);
		FContainerFile.getKeys(i).getEncapsulatedKey().setAlgorithm(LKey.getAlgorithm());
		FContainerFile.getKeys(i).getEncapsulatedKey().setValue(LKeyData);
		if (LLabel != null && LLabel.length > 0)
			FContainerFile.getKeys(i).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_LABEL), LLabel, (byte)4);
		if (LID != null && LID.length > 0)
		{
			FContainerFile.getKeys(i).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_ID), LID, (byte)4);
		}
		if (LSubject != null && LSubject.length > 0)
			FContainerFile.getKeys(i).getEncapsulatedKey().getAttributes().add(TByteArrayConst.assign_2(SBCryptoProvBuiltIn.SB_OID_ELDOS_KS_OBJPROP_SUBJECT), LSubject, (byte)4);
		// Protection follows value and attributes.
		FContainerFile.getKeys(i).getEncapsulatedKey().addDefaultProtection();
		long LNewHandle = getNextAvailableHandle();
		FObjectList.add_2(new TElBuiltInCryptoKeyContainerObjectContext(LNewHandle, FContainerFile.getKeys(i), true));
		result = SBCryptoProvUtils.getStringFromInt64(LNewHandle);
		return result;
	}
	
	/**
	 * Generates a temporary provider key, stores its exported material through addPublicKeyPair
	 * and always releases the temporary key; the container keeps only the exported copies.
	 * LKeyProps is passed both to generation and as attribute source.
	 */
	public final void generatePublicKeyPair(int LAlgorithm, int LKeySize, TSBString LPublicKeyHandle, TSBString LKeyHandle, TElCPParameters LKeyProps)
	{
		checkOpened();
		checkNotReadOnly();
		TElBuiltInCryptoProvider LProvider_ = (TElBuiltInCryptoProvider)FCryptoProvider;
		TElCustomCryptoKey LKey = LProvider_.createKey(LAlgorithm, 0, null);
		try
		{
			LKey.generate(LKeySize, LKeyProps, new TSBProgressFunc(), null);
			// Passing null for the public key makes addPublicKeyPair export the public part from
			// the generated key.
			addPublicKeyPair(null, LKey, LPublicKeyHandle, LKeyHandle, LKeyProps);
		}
		finally
		{
			// The temporary key is released even if storing fails.
			LProvider_.releaseKey(new TElCustomCryptoKey[]{LKey});
		}
	}
	
	/**
	 * Symmetric counterpart: the generated key is stored through addSymmetricKey and then
	 * released, and its handle string is returned.
	 */
	public final String generateSymmetricKey(int LAlgorithm, int LKeySize, TElCPParameters LKeyProps)
	{
		String result = "";
		checkOpened();
		checkNotReadOnly();
		result = "";
		TElBuiltInCryptoProvider LProvider_ = (TElBuiltInCryptoProvider)FCryptoProvider;
		TElCustomCryptoKey LKey = LProvider_.createKey(LAlgorithm, 0, null);
		try
		{
			LKey.generate(LKeySize, LKeyProps, new TSBProgressFunc(), null);
			result = addSymmetricKey(LKey, LKeyProps);
		}
		finally
		{
			LProvider_.releaseKey(new TElCustomCryptoKey[]{LKey});
		}
	
		return result;
	}
	
	/**
	 * Linear search by handle; null when no context matches.
	 */
	public final TElBuiltInCryptoKeyContainerObjectContext getObjectByHandle(long LID)
	{
		TElBuiltInCryptoKeyContainerObjectContext result = null;
		
		int LLast = FObjectList.getCount() - 1;
		int LIndex = -1;
		if (LLast >= 0)
		{do
		{
			LIndex++;
			if (((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).FHandle == LID)
			{
				result = (TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex);
				break;
			}
			
			if (LLast <= LIndex)
			break;
		}while(true);}

		return result;
	}
	
	/**
	 * Returns the current value and then advances: with the counter at 3 it returns 3 and leaves
	 * 4.
	 */
	public final long getNextAvailableHandle()
	{
		long LHandle = FNextAvailableHandle;
		FNextAvailableHandle++;
		return LHandle;
	}
	
	/**
	 * Rebuilds the handle contexts from the file model. With LClear every existing context is
	 * freed first, so each stored key and object receives a new context and handle, keys before
	 * objects.
	 */
	public final void updateObjectList(boolean LClear)
	{
		int i;
		if (LClear)
		{
			
			int LLast = FObjectList.getCount() - 1;
			int LIndex = -1;
			if (LLast >= 0)
			{do
			{
				LIndex++;
				((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LIndex)).Free();
				if (LLast <= LIndex)
				break;
			}while(true);}

			FObjectList.clear();
		}
		
		// All remaining contexts are marked untouched before the scan below.
		int LListLast = FObjectList.getCount() - 1;
		int LListIndex = -1;
		if (LListLast >= 0)
		{do
		{
			LListIndex++;
			((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LListIndex)).FTouched = false;
			if (LListLast <= LListIndex)
			break;
		}while(true);}

		
		// Each file key without a matching list entry gets a new context with the next handle.
		int LKeyLast = FContainerFile.getKeyCount() - 1;
		int LKeyIndex = -1;
		if (LKeyLast >= 0)
		{do
		{
			LKeyIndex++;
			boolean LFound = false;
			
			int LItemLast = FObjectList.getCount() - 1;
			int LItemIndex = -1;
			if (LItemLast >= 0)
			{do
			{
				LItemIndex++;
				if (FObjectList.getItem(LItemIndex) == FContainerFile.getKeys(LKeyIndex))
				{
					((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LItemIndex)).FTouched = true;
					LFound = true;
					break;
				}
				
				if (LItemLast <= LItemIndex)
				break;
			}while(true);}

			if (!LFound)
				FObjectList.add_2(new TElBuiltInCryptoKeyContainerObjectContext(getNextAvailableHandle(), FContainerFile.getKeys(LKeyIndex), true));
			if (LKeyLast <= LKeyIndex)
			break;
		}while(true);}

		
		// Objects are registered after keys, so their handles follow the key handles.
		int LObjectLast = FContainerFile.getObjectCount() - 1;
		int LObjectIndex = -1;
		if (LObjectLast >= 0)
		{do
		{
			LObjectIndex++;
			boolean LFound = false;
			
			int LItemLast = FObjectList.getCount() - 1;
			int LItemIndex = -1;
			if (LItemLast >= 0)
			{do
			{
				LItemIndex++;
				if (FObjectList.getItem(LItemIndex) == FContainerFile.getObjects(LObjectIndex))
				{
					((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(LItemIndex)).FTouched = true;
					LFound = true;
					break;
				}
				
				if (LItemLast <= LItemIndex)
				break;
			}while(true);}

			if (!LFound)
				FObjectList.add_2(new TElBuiltInCryptoKeyContainerObjectContext(getNextAvailableHandle(), FContainerFile.getObjects(LObjectIndex), true));
			if (LObjectLast <= LObjectIndex)
			break;
		}while(true);}

		
		// Untouched contexts are freed and removed; the index advances only when an entry is kept,
		// because removeAt shifts later entries down.
		i = 0;
		while (FObjectList.getCount() > i)
		{
			if (!(((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(i)).FTouched))
			{
				((TElBuiltInCryptoKeyContainerObjectContext)FObjectList.getItem(i)).Free();
				FObjectList.removeAt(i);
			}
			else
				i = i + 1;
		}
	}
	
	/**
	 * Forwards a protection password request to the provider's handler, wrapping the element and
	 * its protection data in a temporary info object that is freed afterwards. Without a built-in
	 * provider or a bound handler it answers an empty password, an empty hint and no retry.
	 */
	public final void handleContainerFileProtPasswordNeeded(DestructibleObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement ContainerFileElement, TElBuiltInCryptoKeyContainerFileProtectionInfo ProtectionInfo, TSBString UserPassword, TSBString HintString, TSBBoolean RetryBox)
	{
		if (!(getCryptoProvider() instanceof TElBuiltInCryptoProvider) || ((TElBuiltInCryptoProvider)getCryptoProvider()).FOnProtectionPasswordNeeded.method.method == null)
		{
			TSBString.assign("").fpcDeepCopy(UserPassword);
			TSBString.assign("").fpcDeepCopy(HintString);
			TSBBoolean.assign(false).fpcDeepCopy(RetryBox);
			return;
		}
		
		TElBuiltInProtectedObjectInfo LPOI = new TElBuiltInProtectedObjectInfo(ProtectionInfo, ContainerFileElement);
		try
		{
			((TElBuiltInCryptoProvider)getCryptoProvider()).FOnProtectionPasswordNeeded.invoke(this, LPOI, UserPassword, HintString, RetryBox);
		}
		finally
		{
			Object[] LPOIRef = {LPOI};
			SBUtils.freeAndNil(LPOIRef);
		}
	}
	
	/**
	 * Forwards an unprotection password request; note the handler receives the hint before the
	 * password output. Without a bound handler the password is empty and retry false.
	 */
	public final void handleContainerFileUnprotPasswordNeeded(DestructibleObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement ContainerFileElement, TElBuiltInCryptoKeyContainerFileProtectionInfo ProtectionInfo, String HintString, TSBString UserPassword, TSBBoolean RetryBox)
	{
		if (!(getCryptoProvider() instanceof TElBuiltInCryptoProvider) || ((TElBuiltInCryptoProvider)getCryptoProvider()).FOnUnprotectionPasswordNeeded.method.method == null)
		{
			TSBString.assign("").fpcDeepCopy(UserPassword);
			TSBBoolean.assign(false).fpcDeepCopy(RetryBox);
			return;
		}
		
		TElBuiltInProtectedObjectInfo LPOI = new TElBuiltInProtectedObjectInfo(ProtectionInfo, ContainerFileElement);
		try
		{
			((TElBuiltInCryptoProvider)getCryptoProvider()).FOnUnprotectionPasswordNeeded.invoke(this, LPOI, HintString, UserPassword, RetryBox);
		}
		finally
		{
			Object[] LPOIRef = {LPOI};
			SBUtils.freeAndNil(LPOIRef);
		}
	}
	
	/**
	 * Asks the provider's handler whether to retry after a wrong password; without one retry is
	 * false.
	 */
	public final void handleContainerFileUnprotPasswordInvalid(DestructibleObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement ContainerFileElement, TElBuiltInCryptoKeyContainerFileProtectionInfo ProtectionInfo, TSBBoolean RetryBox)
	{
		if (!(getCryptoProvider() instanceof TElBuiltInCryptoProvider) || ((TElBuiltInCryptoProvider)getCryptoProvider()).FOnUnprotectionPasswordInvalid.method.method == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(RetryBox);
			return;
		}
		
		TElBuiltInProtectedObjectInfo LPOI = new TElBuiltInProtectedObjectInfo(ProtectionInfo, ContainerFileElement);
		try
		{
			((TElBuiltInCryptoProvider)getCryptoProvider()).FOnUnprotectionPasswordInvalid.invoke(this, LPOI, RetryBox);
		}
		finally
		{
			Object[] LPOIRef = {LPOI};
			SBUtils.freeAndNil(LPOIRef);
		}
	}
	
	/**
	 * Filter for listKeys. It rejects any non-empty type filter and accepts only key contexts,
	 * optionally narrowed by the ID and subject key properties. With a context, the context itself
	 * matches, and other keys match when their key ID equals that of an asymmetric key or
	 * certificate context; for example, a certificate handle as context lists the keys sharing its
	 * key ID.
	 */
	public final boolean keyObjectConditionFunc(DestructibleObject sender, TElBuiltInCryptoKeyContainerObjectContext objectContext, byte[] objectType, TElBuiltInCryptoKeyContainerObjectContext contextObjectContext, TSBObject reserved, TElCPParameters parameters)
	{
		boolean result = false;
		// The reserved output is reset to an empty object.
		reserved.fpcDeepCopy(new TSBObject());
		result = false;
		if ((objectType == null || objectType.length <= 0))
		{
			result = objectContext.isKeyObject();
			if (result && (parameters != null))
			{
				// obtain properties of the key
				byte[] LObjectKeyID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
				if (LObjectKeyID != null && LObjectKeyID.length > 0)
					result = SBBufferUtils.compareContent(objectContext.keyID(), LObjectKeyID);
				if (result)
				{
					byte[] LObjectSubject = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
					if (LObjectSubject != null && LObjectSubject.length > 0)
						result = SBBufferUtils.compareContent(objectContext.subject(), LObjectSubject);
				}
			}
			
			if (result && contextObjectContext != null)
			{
				// The context element always matches itself.
				if (contextObjectContext.FHandle == objectContext.FHandle)
					result = true;
				else
					if ((objectContext.FObject instanceof TElBuiltInCryptoKeyContainerFileKeyInfo))
					{
						if (contextObjectContext.isKeyObject() && contextObjectContext.isAsymmetricKeyObject())
							result = SBBufferUtils.compareContent(objectContext.keyID(), contextObjectContext.keyID());
						else
							if (contextObjectContext.isCertificateObject())
								result = SBBufferUtils.compareContent(objectContext.keyID(), contextObjectContext.keyID());
							else
								result = false;
							
					}
					else
						result = false;
					
			}
			
		}
		else
			result = false;
		
		return result;
	}
	
	/**
	 * Filter for listObjects. It rejects key elements, applies the certificate or data type filter
	 * when given (any other type matches nothing), and for certificates applies the ID, subject
	 * and issuer properties. With a context, the context itself matches, data objects do not, and
	 * certificates match by key ID against an asymmetric key or certificate context; with any
	 * other context a certificate keeps its earlier result.
	 */
	public final boolean nonKeyObjectConditionFunc(DestructibleObject sender, TElBuiltInCryptoKeyContainerObjectContext objectContext, byte[] objectType, TElBuiltInCryptoKeyContainerObjectContext contextObjectContext, TSBObject reserved, TElCPParameters parameters)
	{
		boolean result = false;

		reserved.fpcDeepCopy(new TSBObject());
		result = false;
		// Key-info elements never pass this filter.
		if ((objectContext.FObject instanceof TElBuiltInCryptoKeyContainerFileKeyInfo))
			result = false;
		else
			result = true;
		if (result && (objectType != null && objectType.length > 0))
		{
			if (SBBufferUtils.compareContent(objectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
				result = objectContext.isCertificateObject();
			else
				if (SBBufferUtils.compareContent(objectType, SBCryptoProv.SB_OBJTYPE_DATA))
					result = objectContext.isDataObject();
				else
					result = false;
				
		}
		
		// The ID, subject and issuer checks narrow only certificate objects; data objects ignore
		// these properties.
		if (result && objectContext.isCertificateObject() && (parameters != null))
		{
			byte[] LObjectID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
			if (LObjectID != null && LObjectID.length > 0)
				result = SBBufferUtils.compareContent(objectContext.keyID(), LObjectID);
			if (result)
			{
				byte[] LObjectSubject = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
				if (LObjectSubject != null && LObjectSubject.length > 0)
					result = SBBufferUtils.compareContent(objectContext.subject(), LObjectSubject);
				if (result)
				{
					byte[] LObjectIssuer = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ISSUER), SBUtils.emptyArray());
					if (LObjectIssuer != null && LObjectIssuer.length > 0)
						result = SBBufferUtils.compareContent(objectContext.issuer(), LObjectIssuer);
				}
	
			}
		}
		
		// Context matching runs only for elements that passed every earlier test.
		if (result && contextObjectContext != null)
		{
			if (contextObjectContext.FHandle == objectContext.FHandle)
				result = true;
			else
				if (!objectContext.isCertificateObject())
					result = false;
				else
					if (contextObjectContext.isAsymmetricKeyObject())
						result = SBBufferUtils.compareContent(objectContext.keyID(), contextObjectContext.keyID());
					else
						if (contextObjectContext.isCertificateObject())
							result = SBBufferUtils.compareContent(objectContext.keyID(), contextObjectContext.keyID());
						
		}
		
		return result;
	}
	
}
