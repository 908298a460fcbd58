/*
 * Gives lazy, cached access to one key held in a crypto key container and named by FKeyID. Each
 * access acquires the key from the container by that ID and releases it in a finally block, except
 * in getKeyMaterial. Attribute reads and writes go to the container on every call. The key's ID
 * property and a key-material object built from the key are cached. invalidate clears the cached
 * ID and invalidates the material, and Destroy frees the material.
 */
package obnorix.Base;

class TElUniversalKeyStorageContext extends TSBBaseObject
{
	protected TElCustomCryptoKeyContainer FContainer;
	protected String FKeyID;
	protected TElKeyMaterial FKeyMaterial;
	protected byte[] FKeyKeyID;
	protected boolean FKeyKeyIDRetrieved;

	public final byte[] getKeyKeyID()
	{
		// The flag is set in the finally block, so after a failed property read later calls return
		// the current FKeyKeyID without reading again, until invalidate resets the flag.
		if (!FKeyKeyIDRetrieved)
		{
			TElCustomCryptoKey key = FContainer.acquireKey(FKeyID, null);
			if (key == null)
				throw new EElUniversalKeyStorageError(151553, "Key not found");

			try
			{
				FKeyKeyID = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
			}
			finally
			{
				FKeyKeyIDRetrieved = true;
				FContainer.releaseKey(new TElCustomCryptoKey[]{key});
			}

		}

		return FKeyKeyID;
	}

	public final byte[] getAttribute(byte[] AttrID, TSBBoolean IsString, byte[] Attribute)
	{
		// Nothing is cached here: every call acquires the key, and IsString and Attribute pass
		// straight to getKeyAttribute.
		TElCustomCryptoKey key = FContainer.acquireKey(FKeyID, null);
		if (key == null)
			throw new EElUniversalKeyStorageError(151553, "Key not found");

		try
		{
			return key.getKeyAttribute(AttrID, IsString, Attribute);
		}
		finally
		{
			FContainer.releaseKey(new TElCustomCryptoKey[]{key});
		}
	}

	public final void setAttribute(byte[] AttrID, byte[] Attribute, boolean IsString)
	{
		TElCustomCryptoKey key = FContainer.acquireKey(FKeyID, null);
		if (key == null)
			throw new EElUniversalKeyStorageError(151553, "Key not found");

		try
		{
			key.setKeyAttribute(AttrID, Attribute, IsString);
		}
		finally
		{
			FContainer.releaseKey(new TElCustomCryptoKey[]{key});
		}
	}

	public final TElKeyMaterial getKeyMaterial()
	{
		if (FKeyMaterial == null)
		{
			TElCustomCryptoKey key = FContainer.acquireKey(FKeyID, null);
			if (key == null)
				throw new EElUniversalKeyStorageError(151553, "Key not found");

			// the key stays acquired by the created material; it is released only on failure
			try
			{

				// The key's algorithm picks the material class: symmetric algorithms get
				// TElSymmetricKeyMaterial, public-key algorithms get a factory-made instance, and
				// any other algorithm gets a plain TElKeyMaterial.
				if (!SBConstants.isSymmetricKeyAlgorithm(key.getAlgorithm()))
				{
					if (SBConstants.isPublicKeyAlgorithm(key.getAlgorithm()))
					{
						TElPublicKeyCryptoFactory factory;
						factory = new TElPublicKeyCryptoFactory(FContainer.getCryptoProvider());
						try
						{
							FKeyMaterial = factory.createKeyInstance(key);
						}
						finally
						{
							// freeAndNil takes a one-element array so it can clear the slot, and
							// the result is copied back into the local.
							Object[] tempVar = {factory};
							SBUtils.freeAndNil(tempVar);
							factory =  (TElPublicKeyCryptoFactory) tempVar[0];
						}

					}
					else
						FKeyMaterial = new TElKeyMaterial(key, FContainer.getCryptoProvider());
				}
				else
					FKeyMaterial = new TElSymmetricKeyMaterial(key, FContainer.getCryptoProvider());
			}
			catch (Throwable e)
			{
				FContainer.releaseKey(new TElCustomCryptoKey[]{key});
				throw e;
			}
		}

		return FKeyMaterial;
	}

	public TElUniversalKeyStorageContext(TElCustomCryptoKeyContainer container, String key_id)
	{
		super();
		FContainer = container;
		FKeyID = key_id;
		FKeyMaterial = null;
		// An empty ID with the flag false makes the first getKeyKeyID call read the property from
		// the key.
		FKeyKeyID = SBUtils.emptyArray();
		FKeyKeyIDRetrieved = false;
	}

	/**
	 * Every field keeps its Java default here, so FContainer is null and any getter that acquires
	 * the key throws NullPointerException until the fields are set.
	 */
	public TElUniversalKeyStorageContext()
	{
		super();
	}

	@Override  
	public void Destroy()
	{
		// The cached material is freed before the base object is destroyed.
		Object[] tempVar = {FKeyMaterial};
		SBUtils.freeAndNil(tempVar);
		FKeyMaterial =  (TElKeyMaterial) tempVar[0];
		super.Destroy();
	}

	public String getKeyID()
	{
		return FKeyID;
	}

	public final void invalidate()
	{
		// The material object is kept and only invalidated, so getKeyMaterial returns the same
		// instance afterwards.
		if (FKeyMaterial != null)
			FKeyMaterial.invalidate();

		FKeyKeyID = SBUtils.emptyArray();
		FKeyKeyIDRetrieved = false;
	}

}
