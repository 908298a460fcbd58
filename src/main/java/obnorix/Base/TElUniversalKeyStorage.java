/*
 * Wraps one key container from a crypto provider and presents its keys and data objects as two
 * indexed lists of context objects. The storage must be opened first with open or createNew. These
 * set FContainer through internalOpen or internalCreate, and refreshContent then builds the key
 * list from the container's key IDs. Object contexts come only from addObject. Add, generate and
 * remove calls change the container first and only then append or drop the matching context, so
 * list positions follow the container's contents. close frees every context and hands the
 * container back to the working provider, which leaves the storage ready to open again.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElUniversalKeyStorage extends TSBBaseObject 
{
	/**
	 * Provider chosen by the caller; when null, getWorkingCryptoProvider falls back to the
	 * manager's default provider.
	 */
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * Non-null exactly while the storage is open; the checkStorage methods and Destroy test this
	 * field to tell open from closed.
	 */
	protected TElCustomCryptoKeyContainer FContainer = null;
	/**
	 * One context per key; a position in this list is the key index that getKey, getKeyID,
	 * removeKey and the attribute accessors take.
	 */
	protected ArrayList FContexts = new ArrayList();
	/**
	 * One context per data object, indexed the same way for getObject, removeObject and the object
	 * attribute accessors.
	 */
	protected ArrayList FObjectContexts = new ArrayList();
	/**
	 * Contexts whose keys vanished from the container during refreshContent; they stay here until
	 * internalClose frees them.
	 */
	protected ArrayList FOrphanage = new ArrayList();
	/**
	 * The initial -1 lies outside the accepted 25088..25168 range, so the curve is picked from the
	 * key size until a value in range is set.
	 */
	protected int FDefaultECCurve = -1;
	/**
	 * Passed to openKeyContainer by internalOpen and checked by every add, create, remove and
	 * clear call, so it must be set before opening.
	 */
	protected boolean FReadOnly = false;
	
	
	/**
	 * Parallel 26-entry tables: knownCurves[i] is the curve used when the requested key size
	 * equals knownCurveBits[i].
	 */
	static int[] knownCurveBits;
	static int[] knownCurves;
	
	/**
	 * Adds the key together with its public part, with no explicit ID.
	 */
	public final int addKey(TElKeyMaterial AKey)
	{
		int result = 0;
		result = addKey(AKey, true);
		return result;
	}
	
	public final int addObject(byte[] AObject)
	{
		int result = 0;
		result = addObject(AObject, SBUtils.emptyArray());
		return result;
	}
	
	/**
	 * Generates a key with no explicit ID property.
	 */
	public final int createKey(int AKeyType, int AKeyBits)
	{
		int result = 0;
		result = createKey(AKeyType, AKeyBits, SBUtils.emptyArray());
		return result;
	}
	
	/**
	 * Creates a new container with an empty password; fails if a container is already open.
	 */
	public final void createNew(boolean AReadOnly)
	{
		checkStorageNotOpened();
			internalCreate(AReadOnly, "");
	}
	
	public final int findKey(byte[] ID)
	{
		int result = 0;
		result = findKey(ID, 0);
		return result;
	}
	
	public final int findObject(byte[] ID)
	{
		int result = 0;
		result = findObject(ID, 0);
		return result;
	}
	
	public final void open()
	{
		checkStorageNotOpened();
			internalOpen("");
	}
	
	public final int addKey(TElKeyMaterial AKey, boolean AAddPublicKey)
	{
		int result = 0;
		result = addKey(AKey, AAddPublicKey, SBUtils.emptyArray());
		return result;
	}
	
	/**
	 * The container assigns the object ID, and the returned value is the new object's index in
	 * FObjectContexts. A null or empty result from the container throws error 151556 and appends
	 * no context.
	 */
	public final int addObject(byte[] AObject, byte[] ID)
	{
		int result = 0;
		checkStorageOpened();
		checkStorageNotReadOnly();
		TElUniversalObjectStorageContext Context = null;
		TElCPParameters Parameters = null;
		String NewObjectID = null;
		Parameters = new TElCPParameters();
		try
		{
			// A null or zero-length ID adds no ID property to the parameters.
			if ((ID != null)) 
			{
				if (ID.length > 0) Parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), ID, (byte)(0));
				
			}
			// Passes the whole array (offset 0, full length); a null object is passed with length
			// 0.
			NewObjectID = FContainer.addObject(TByteArrayConst.assign_2(SBCryptoProv.SB_OBJTYPE_DATA), AObject, 0
				, (AObject != null) ? AObject.length : 0, Parameters);
			if ((NewObjectID != null) && (NewObjectID.length() > 0)) 
			{
				Context = new TElUniversalObjectStorageContext(this, FContainer, NewObjectID);
				result = FObjectContexts.add_2(Context);
				
			}
			else
			{
				throw new EElUniversalKeyStorageError(151556, "Failed to add object");
			}
		}
		finally
		{
			// Runs even when the add throws, so the parameter set is always freed.
			Object[] tempVar = new Object[]{Parameters};
			SBUtils.freeAndNil(tempVar);
			Parameters = (TElCPParameters)(tempVar[0]);
		}
		return result;
	}
	
	/**
	 * Symmetric types get one key ID from generateKey, public-key types get a private and a public
	 * ID from generateKeyPair, and any other type throws error 151554. The result is the private
	 * key's index, or -1 if no private ID came back. A separate public ID appends a second context
	 * and the result becomes its index: with an empty list and IDs "p" and "q", "p" lands at 0,
	 * "q" at 1, and 1 is returned.
	 */
	public final int createKey(int AKeyType, int AKeyBits, byte[] ID)
	{
		int result = 0;
		TSBString PrivateKeyID = new TSBString();
		TSBString PublicKeyID = new TSBString();
		TElUniversalKeyStorageContext Context = null;
		TElCPParameters Parameters = null;
		checkStorageOpened();
		checkStorageNotReadOnly();
		PrivateKeyID = TSBString.assign("");
		PublicKeyID = TSBString.assign("");
		Parameters = new TElCPParameters();
		try
		{
			if ((ID != null)) 
			{
				if (ID.length > 0) Parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), ID, (byte)(0));
				
			}
			// Adds a curve property only for key type 29701; other types leave the parameters
			// unchanged.
			setupOptionalGenerateParameters(AKeyType, AKeyBits, Parameters);
			if (SBConstants.isSymmetricKeyAlgorithm(AKeyType)) TSBString.assign(FContainer.generateKey(AKeyType, AKeyBits, Parameters)).fpcDeepCopy(PrivateKeyID);
			else
			{
				if (SBConstants.isPublicKeyAlgorithm(AKeyType)) FContainer.generateKeyPair(AKeyType, AKeyBits, PrivateKeyID, PublicKeyID, Parameters);
				else
				{
					throw new EElUniversalKeyStorageError(151554, "Unsupported key type");
				}
			}
			if ((PrivateKeyID.value != null) && (PrivateKeyID.value.length() > 0)) 
			{
				Context = new TElUniversalKeyStorageContext(FContainer, TSBString.assign(PrivateKeyID));
				result = FContexts.add_2(Context);
				
			}
			else result = -1;
			// Skipped when both IDs are equal, so one key never gets two contexts.
			if (((PublicKeyID.value != null) && (PublicKeyID.value.length() > 0)) && (!SBStrUtils.stringEquals(TSBString.assign(PrivateKeyID), TSBString.assign(PublicKeyID))) )
			{
				Context = new TElUniversalKeyStorageContext(FContainer, TSBString.assign(PublicKeyID));
				result = FContexts.add_2(Context);
				
			}
		}
		finally
		{
			Object[] tempVar = new Object[]{Parameters};
			SBUtils.freeAndNil(tempVar);
			Parameters = (TElCPParameters)(tempVar[0]);
		}
		return result;
	}
	
	public final void createNew(boolean AReadOnly, String APassword)
	{
		checkStorageNotOpened();
			internalCreate(AReadOnly, APassword);
	}
	
	/**
	 * The container lists the IDs of keys whose ID property matches. Contexts are then scanned
	 * from AStartIndex, and the first one whose FKeyID appears in that list wins. The result is -1
	 * when nothing matches or AStartIndex is past the last key.
	 */
	public final int findKey(byte[] ID, int AStartIndex)
	{
		int result = 0;
		TElStringList IDs = null;
		TElCPParameters Parameters = null;
		IDs = new TElStringList();
		try
		{
			Parameters = new TElCPParameters();
			try
			{
				Parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), ID, (byte)(0));
				FContainer.listKeys(IDs, "", Parameters);
				result = -1;
				// The inner break only leaves the ID loop; the result check below ends the outer
				// scan.
				for (int i = AStartIndex, stop = getKeyCount() - 1; i <= stop; i++) 
				{
					for (int k = 0, stop1 = IDs.getCount() - 1; k <= stop1; k++) 
					{
						if (SBStrUtils.stringEquals(((TElUniversalKeyStorageContext)(FContexts.getItem(i)))
								.FKeyID, IDs.getString(k)))
						{
							result = i;
							break;
						}
					}
					if (result >= 0) break;
				}
			}
			finally
			{
				Object[] tempVar = new Object[]{Parameters};
				SBUtils.freeAndNil(tempVar);
				Parameters = (TElCPParameters)(tempVar[0]);
			}
		}
		finally
		{
			Object[] tempVar = new Object[]{IDs};
			SBUtils.freeAndNil(tempVar);
			IDs = (TElStringList)(tempVar[0]);
		}
		return result;
	}
	
	/**
	 * Same search as findKey, but it lists only data-type objects and compares against
	 * FObjectContexts.
	 */
	public final int findObject(byte[] ID, int AStartIndex)
	{
		int result = 0;
		TElStringList IDs = null;
		TElCPParameters Parameters = null;
		IDs = new TElStringList();
		try
		{
			Parameters = new TElCPParameters();
			try
			{
				Parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), ID, (byte)(0));
				FContainer.listObjects(IDs, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJTYPE_DATA), "", Parameters);
				result = -1;
				for (int i = AStartIndex, stop = getObjectCount() - 1; i <= stop; i++) 
				{
					for (int k = 0, stop1 = IDs.getCount() - 1; k <= stop1; k++) 
					{
						if (SBStrUtils.stringEquals(((TElUniversalObjectStorageContext)(FObjectContexts.getItem(i)))
								.FObjectID, IDs.getString(k)))
						{
							result = i;
							break;
						}
					}
					if (result >= 0) break;
				}
			}
			finally
			{
				Object[] tempVar = new Object[]{Parameters};
				SBUtils.freeAndNil(tempVar);
				Parameters = (TElCPParameters)(tempVar[0]);
			}
		}
		finally
		{
			Object[] tempVar2 = new Object[]{IDs};
			SBUtils.freeAndNil(tempVar2);
			IDs = (TElStringList)(tempVar2[0]);
		}
		return result;
	}
	
	public final void open(String APassword)
	{
		checkStorageNotOpened();
			internalOpen(APassword);
	}
	
	/**
	 * Public key material is stored as a single key unless AAddPublicKey is set and the material
	 * holds a secret key; in that case addKeyPair stores both halves. Symmetric material is always
	 * stored as a single key, and other material throws 151554. The returned index follows the
	 * same private-then-public rule as createKey.
	 */
	public final int addKey(TElKeyMaterial AKey, boolean AAddPublicKey, byte[] ID)
	{
		int result = 0;
		TSBString PrivateKeyID = new TSBString();
		TSBString PublicKeyID = new TSBString();
		TElUniversalKeyStorageContext Context = null;
		TElCPParameters Parameters = null;
		checkStorageOpened();
		checkStorageNotReadOnly();
		PrivateKeyID = TSBString.assign("");
		PublicKeyID = TSBString.assign("");
		Parameters = new TElCPParameters();
		try
		{
			if ((ID != null)) 
			{
				if (ID.length > 0) Parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), ID, (byte)(0));
				
			}
			// The third branch below can only see public key material that has a secret key,
			// because this test already took every other public case.
			if ((AKey instanceof TElPublicKeyMaterial) && !(AAddPublicKey && ((TElPublicKeyMaterial)(AKey)).getSecretKey()))
			{
				TSBString.assign(FContainer.addKey(AKey.getCryptoKey(), Parameters)).fpcDeepCopy(PrivateKeyID);
				
			}
			else if (AKey instanceof TElSymmetricKeyMaterial) TSBString.assign(FContainer.addKey(AKey.getCryptoKey(), Parameters)).fpcDeepCopy(PrivateKeyID);
			else if ((AKey instanceof TElPublicKeyMaterial) && AAddPublicKey) FContainer.addKeyPair(null, AKey.getCryptoKey(), PrivateKeyID, PublicKeyID, Parameters);
			else
			{
				throw new EElUniversalKeyStorageError(151554, "Unsupported key type");
			}
			if ((PrivateKeyID.value != null) && (PrivateKeyID.value.length() > 0)) 
			{
				Context = new TElUniversalKeyStorageContext(FContainer, TSBString.assign(PrivateKeyID));
				result = FContexts.add_2(Context);
				
			}
			else result = -1;
			if (((PublicKeyID.value != null) && (PublicKeyID.value.length() > 0)) && (!SBStrUtils.stringEquals(TSBString.assign(PrivateKeyID), TSBString.assign(PublicKeyID))) )
			{
				Context = new TElUniversalKeyStorageContext(FContainer, TSBString.assign(PublicKeyID));
				result = FContexts.add_2(Context);
				
			}
		}
		finally
		{
			Object[] tempVar2 = new Object[]{Parameters};
			SBUtils.freeAndNil(tempVar2);
			Parameters = (TElCPParameters)(tempVar2[0]);
		}
		return result;
	}
	
	/**
	 * Builds a CreateInvoker for AClass and the method create__fpcvirtualclassmethod__ with a
	 * Class parameter, then returns what the invoker yields, cast to this type. The base version
	 * of that method just constructs a plain instance.
	 */
	public static TElUniversalKeyStorage create(Class AClass)
	{
		CreateInvoker Invoker = new CreateInvoker();
		Class[] Parameters = new Class[] { Class.class } ;
		(new CreateInvoker(AClass, "create__fpcvirtualclassmethod__", Parameters)).fpcDeepCopy(Invoker);
		return Invoker.invoke();
	}
	
	public static TElUniversalKeyStorage create__fpcvirtualclassmethod__(Class AClass)
	{
		return new TElUniversalKeyStorage();
	}
	
	/**
	 * Returns whatever the provider's listKeyContainers returns; the list is filled by the
	 * provider.
	 */
	public static int listStorages(Class AClass, 
			TElCustomCryptoProvider ACryptoProvider, TElStringList AList)
	{
		int result = 0;
		result = ACryptoProvider.listKeyContainers(AList, null);
		return result;
	}
	
	/**
	 * An open storage is closed first, so contexts and the container are released before the lists
	 * are freed; super.Destroy runs even if that fails.
	 */
	@Override
	public void Destroy()
	{
		try 
		{
			if (FContainer != null) close();
			{
				Object[] tempVar = new Object[]{FContexts};
				SBUtils.freeAndNil(tempVar);
				FContexts = (ArrayList)(tempVar[0]);
			}
			{
				Object[] tempVar2 = new Object[]{FObjectContexts};
				SBUtils.freeAndNil(tempVar2);
				FObjectContexts = (ArrayList)(tempVar2[0]);
			}
			{
				Object[] tempVar3 = new Object[]{FOrphanage};
				SBUtils.freeAndNil(tempVar3);
				FOrphanage = (ArrayList)(tempVar3[0]);
			}
		}
		finally { super.Destroy(); }
	}
	
	/**
	 * Guards open, createNew and, through FContainer, every call that must not replace a live
	 * container.
	 */
	public final void checkStorageNotOpened()
	{
		if (FContainer != null) throw new EElUniversalKeyStorageError("Storage is already open");
		
	}
	
	public final void checkStorageNotReadOnly()
	{
		if (FReadOnly) throw new EElUniversalKeyStorageError("Storage is read-only");
		
	}
	
	public final void checkStorageOpened()
	{
		if (FContainer == null) throw new EElUniversalKeyStorageError("Storage is not opened");
		
	}
	
	/**
	 * Removes index 0 until the list is empty, because each removeKey shifts the remaining
	 * contexts down. Each key is deleted from the container as well. An exception from the
	 * container stops the loop with the rest still listed.
	 */
	public final void clearKeys()
	{
		checkStorageOpened();
		checkStorageNotReadOnly();
		while (FContexts.getCount() > 0) {
			removeKey(0);
		}
	}
	
	public final void clearObjects()
	{
		checkStorageOpened();
		checkStorageNotReadOnly();
		while (FObjectContexts.getCount() > 0) {
			removeObject(0);
		}
	}
	
	public final void close()
	{
		checkStorageOpened();
		internalClose();
	}
	
	public final void commit()
	{
		checkStorageOpened();
		FContainer.commit(null);
	}
	
	/**
	 * Linear scan from AStartIndex that reads each key's attribute, with an empty array as the
	 * default, and returns the first index whose bytes match Data, or -1. The critical flag read
	 * here is discarded.
	 */
	public final int findKeyByAttribute(byte[] AttributeType, 
			byte[] Data, int AStartIndex)
	{
		int result = 0;
		TSBBoolean CriticalFlag = new TSBBoolean();
		byte[] AttributeData = null;
		result = -1;
		for (int i = AStartIndex, stop = getKeyCount() - 1; i <= stop; i++) 
		{
			AttributeData = ((TElUniversalKeyStorageContext)(FContexts.getItem(i)))
				.getAttribute(AttributeType, CriticalFlag, SBUtils.emptyArray());
			if (SBBufferUtils.compareContent(AttributeData, Data))
			{
				result = i;
				break;
			}
		}
		return result;
	}
	
	public final int findObjectByAttribute(byte[] AttributeType, 
			byte[] Data, int AStartIndex)
	{
		int result = 0;
		TSBBoolean CriticalFlag = new TSBBoolean();
		byte[] AttributeData = null;
		result = -1;
		for (int i = AStartIndex, stop = getObjectCount() - 1; i <= stop; i++) 
		{
			AttributeData = ((TElUniversalObjectStorageContext)(FObjectContexts.getItem(i)))
				.getAttribute(AttributeType, CriticalFlag, SBUtils.emptyArray());
			if (SBBufferUtils.compareContent(AttributeData, Data))
			{
				result = i;
				break;
			}
		}
		return result;
	}
	
	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}
	
	public int getDefaultECCurve()
	{
		return FDefaultECCurve;
	}
	
	/**
	 * Reads the ID straight from FContainer, so it works only while the storage is open.
	 */
	public String getID()
	{
		return FContainer.getID();
	}
	
	public final TElKeyMaterial getKey(int AIndex)
	{
		TElKeyMaterial result = null;
		result = ((TElUniversalKeyStorageContext)(FContexts.getItem(AIndex))).getKeyMaterial();
		return result;
	}
	
	public final byte[] getKeyAttribute(int AIndex, byte[] AttributeType, 
			TSBBoolean CriticalFlag, byte[] DefaultData)
	{
		byte[] result = null;
		result = ((TElUniversalKeyStorageContext)(FContexts.getItem(AIndex)))
			.getAttribute(AttributeType, CriticalFlag, DefaultData);
		return result;
	}
	
	public final int getKeyCount()
	{
		int result = 0;
		result = FContexts.getCount();
		return result;
	}
	
	public final String getKeyID(int AIndex)
	{
		String result = null;
		result = ((TElUniversalKeyStorageContext)(FContexts.getItem(AIndex))).getKeyID();
		return result;
	}
	
	/**
	 * Same value as getKeyKeyID.
	 */
	public final byte[] getKeyIDs(int AIndex)
	{
		byte[] result = null;
		result = getKeyKeyID(AIndex);
		return result;
	}
	
	public final byte[] getKeyKeyID(int AIndex)
	{
		byte[] result = null;
		result = ((TElUniversalKeyStorageContext)(FContexts.getItem(AIndex))).getKeyKeyID();
		return result;
	}
	
	/**
	 * Same as getKey.
	 */
	public final TElKeyMaterial getKeys(int AIndex)
	{
		TElKeyMaterial result = null;
		result = getKey(AIndex);
		return result;
	}
	
	public final byte[] getObject(int AIndex)
	{
		byte[] result = null;
		result = ((TElUniversalObjectStorageContext)(FObjectContexts.getItem(AIndex)))
			.getObjectValue();
		return result;
	}
	
	public final byte[] getObjectAttribute(int AIndex, byte[] AttributeType, 
			TSBBoolean CriticalFlag, byte[] DefaultData)
	{
		byte[] result = null;
		result = (
			(TElUniversalObjectStorageContext)(FObjectContexts.getItem(AIndex))).getAttribute(AttributeType, 
			CriticalFlag, DefaultData);
		return result;
	}
	
	public final int getObjectCount()
	{
		int result = 0;
		result = FObjectContexts.getCount();
		return result;
	}
	
	/**
	 * Same as getObject.
	 */
	public final byte[] getObjects(int AIndex)
	{
		byte[] result = null;
		result = getObject(AIndex);
		return result;
	}
	
	public boolean getReadOnly()
	{
		return FReadOnly;
	}
	
	/**
	 * An explicit provider wins, then the default manager's provider; if both are null the call
	 * throws.
	 */
	public final TElCustomCryptoProvider getWorkingCryptoProvider()
	{
		TElCustomCryptoProvider result = null;
		result = FCryptoProvider;
		if (result == null) result = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
		
		if (result == null) throw new EElUniversalKeyStorageError("Cryptoprovider not found");
		return result;
	}
	
	/**
	 * The provider is resolved first, and then contexts in all three lists are freed. The lists
	 * are cleared in a finally so no freed context stays listed even if a Free throws. The
	 * container is released in a further finally, and FContainer is nulled in the outermost one,
	 * so the storage counts as closed even when the release fails.
	 */
	public void internalClose()
	{
		try
		{
			int i = 0;
			int stop = 0;
			int stop2 = 0;
			TElCustomCryptoProvider WorkingCryptoProvider = null;
			
			WorkingCryptoProvider = getWorkingCryptoProvider();
			try
			{
				try
				{
					for (i = 0, stop = FContexts.getCount() - 1; i <= stop; i++) 
					{
						((TElUniversalKeyStorageContext)(FContexts.getItem(i))).Free();
					}
					for (i = 0, stop2 = FOrphanage.getCount() - 1; i <= stop2; i++) 
					{
						((TElUniversalKeyStorageContext)(FOrphanage.getItem(i))).Free();
					}
					for (i = 0, stop2 = FObjectContexts.getCount() - 1; i <= stop2; i++) 
					{
						((TElUniversalObjectStorageContext)(FObjectContexts.getItem(i))).Free();
					}
				}
				finally
				{
					FContexts.clear();
					FOrphanage.clear();
					FObjectContexts.clear();
				}
			}
			finally
			{
				// releaseKeyContainer receives the reference in a one-element array so it can
				// replace it; the copied-back value is then overwritten by null.
				TElCustomCryptoKeyContainer[] _temp = new TElCustomCryptoKeyContainer[]{FContainer};
				WorkingCryptoProvider.releaseKeyContainer(_temp);
				FContainer = _temp[0];
			}
		}
		finally
		{
			FContainer = null;
		}
	}
	
	/**
	 * FContainer must be assigned before refreshContent, which lists keys from it. The AReadOnly
	 * flag goes to the container and does not change FReadOnly.
	 */
	public void internalCreate(boolean AReadOnly, String APassword)
	{
		FContainer = getWorkingCryptoProvider().createKeyContainer(AReadOnly, APassword, TSBKeyContainerAccessMode.kcamDefault, 
			null);
		refreshContent();
	}
	
	/**
	 * FReadOnly is passed through, so setReadOnly must be called before opening to take effect.
	 */
	public void internalOpen(String APassword)
	{
		FContainer = getWorkingCryptoProvider().openKeyContainer(APassword, TSBKeyContainerAccessMode.kcamDefault, 
			FReadOnly, null);
		refreshContent();
	}
	
	public final boolean isTransactional()
	{
		boolean result = false;
		checkStorageOpened();
		// True only when the container's access mode has ordinal 1.
		result = FContainer.getAccessMode().fpcOrdinal() == 1;
		return result;
	}
	
	/**
	 * Only asks the container to update itself; FContexts is rebuilt by refreshContent, not here.
	 */
	public final void refresh()
	{
		checkStorageOpened();
		FContainer.update(null);
	}
	
	/**
	 * Reconciles FContexts with the container's key IDs. Each ID that matches a context is struck
	 * from the list, so the IDs left at the end are new keys. For example, with contexts [A, B]
	 * and container IDs [B, C], A is invalidated and orphaned, B is kept, and C is appended,
	 * giving [B, C].
	 */
	public void refreshContent()
	{
		TElStringList IDs = null;
		TElUniversalKeyStorageContext Context = null;
		int i = 0;
		int Index = 0;
	
	IDs = new TElStringList();
		try
		{
			FContainer.listKeys(IDs, "", null);
			i = 0;
			// i advances only when a context is kept, because removeAt shifts the next context
			// into position i.
			while (FContexts.getCount() > i) 
			{
				Context = ((TElUniversalKeyStorageContext)(FContexts.getItem(i)));
				Index = IDs.indexOf(Context.getKeyID());
				if (Index >= 0)
				{
					IDs.removeAt(Index);
					i++;
					
				}
				else
				{
					// The key is gone from the container: keep the context aside instead of freeing it
					Context.invalidate();
					FOrphanage.add_2(Context);
					FContexts.removeAt(i);
				}
			}
			// Each ID still in the list had no context, so a new one is appended for it.
			for (int k = 0, stop = IDs.getCount() - 1; k <= stop; k++) 
			{
				Context = new TElUniversalKeyStorageContext(FContainer, IDs.getString(k));
				FContexts.add_2(Context);
			}
		}
		finally
		{
			Object[] tempVar = new Object[]{IDs};
			SBUtils.freeAndNil(tempVar);
			IDs = (TElStringList)(tempVar[0]);
		}
	}
	
	/**
	 * A context with no key material object is removed from the container by ID. Otherwise the
	 * container removes its crypto key, and the material's key is then forgotten. The container
	 * call comes first, so a failure there leaves the context listed. Free runs in a try and the
	 * list removal in its finally, so the entry is dropped even if Free throws.
	 */
	public final void removeKey(int AIndex)
	{
		checkStorageOpened();
		checkStorageNotReadOnly();
		if (((TElUniversalKeyStorageContext)(FContexts.getItem(AIndex))).FKeyMaterial == null) 
			FContainer.removeKey(((TElUniversalKeyStorageContext)(FContexts.getItem(AIndex)))
			.FKeyID, null);
		else
		{
			FContainer.removeKey(((TElUniversalKeyStorageContext)(FContexts.getItem(AIndex)))
				.FKeyMaterial.getCryptoKey(), null);
			((TElUniversalKeyStorageContext)(FContexts.getItem(AIndex))).FKeyMaterial.forgetKey();
		}
		try
		{
			((TElUniversalKeyStorageContext)(FContexts.getItem(AIndex))).Free();
		}
		finally
		{
			FContexts.removeAt(AIndex);
		}
	}
	
	/**
	 * Deletes from the container first, then frees the context and always drops it from the list,
	 * as removeKey does.
	 */
	public final void removeObject(int AIndex)
	{
		checkStorageOpened();
		checkStorageNotReadOnly();
		FContainer.removeObject(((TElUniversalObjectStorageContext)(FObjectContexts.getItem(AIndex)))
			.FObjectID, null);
		try
		{
			((TElUniversalObjectStorageContext)(FObjectContexts.getItem(AIndex))).Free();
		}
		finally
		{
			FObjectContexts.removeAt(AIndex);
		}
	}
	
	/**
	 * Refused while open, because internalClose releases the container through the working
	 * provider and changing it would send the release elsewhere.
	 */
	public final void setCryptoProvider(TElCustomCryptoProvider Value)
	{
		if (FContainer != null) throw new EElUniversalKeyStorageError("Cannot change the cryptoprovider for an opened storage");
		
		FCryptoProvider = Value;
	}
	
	public void setDefaultECCurve(int Value)
	{
		FDefaultECCurve = Value;
	}
	
	/**
	 * Writes straight to the context, with no open or read-only check.
	 */
	public final void setKeyAttribute(int AIndex, byte[] AttributeType, 
			byte[] Data, boolean IsCritical)
	{
		((TElUniversalKeyStorageContext)(FContexts.getItem(AIndex)))
			.setAttribute(AttributeType, Data, IsCritical);
	}
	
	public final void setObjectAttribute(int AIndex, byte[] AttributeType, 
			byte[] Data, boolean IsCritical)
	{
		((TElUniversalObjectStorageContext)(FObjectContexts.getItem(AIndex)))
			.setAttribute(AttributeType, Data, IsCritical);
	}
	
	public void setReadOnly(boolean Value)
	{
		FReadOnly = Value;
	}
	
	/**
	 * For key type 29701, a default curve inside 25088..25168 is passed as-is. Otherwise the first
	 * table entry whose bit size equals AKeyBits supplies the curve, and with no match no curve
	 * property is added. For example, with FDefaultECCurve at -1 and AKeyBits equal to
	 * knownCurveBits[3], knownCurves[3] is added.
	 */
	public final void setupOptionalGenerateParameters(int AKeyType, int AKeyBits, 
			TElCPParameters AParameters)
	{
		if (AKeyType == 29701)
		{
			// A valid default curve wins; otherwise pick a known curve by key size
			if (((FDefaultECCurve >= 25088) && 
				(FDefaultECCurve <= 25168)) )
				AParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), 
					SBCryptoProvUtils.getBufferFromInteger(FDefaultECCurve), (byte)(0));
				
			else
			{
				// Covers all 26 table entries.
				for (int i = 0; i <= 25; i++) 
				{
					if (knownCurveBits[i] == AKeyBits)
					{
						AParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), 
							SBCryptoProvUtils.getBufferFromInteger(knownCurves[i]), (byte)(0));
						break;
					}
				}
			}
		}
	}
	
	static
	{
		// Both tables are filled before any instance can pick a curve.
		knownCurveBits = new int[26];
		knownCurves = new int[26];
		ArrayHelper.loadIntArray("", knownCurveBits, 26);
		ArrayHelper.loadIntArray("", knownCurves, 26);
	fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	/**
	 * Typed wrapper over the invoker base: invoke passes no arguments and casts the result to
	 * TElUniversalKeyStorage.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord record)
		{
			super(record);
		}
		
		public CreateInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}
		
		public CreateInvoker()
		{
		}
		
		public final TElUniversalKeyStorage invoke()
		{
			return (TElUniversalKeyStorage) invokeObjectFunc(new Object[0]);
		}
	}
}
