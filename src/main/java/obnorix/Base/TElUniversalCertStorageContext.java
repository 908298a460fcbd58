/*
 * Wraps one certificate object held in a key container under an object ID; each access acquires
 * that object from the container and releases it in a finally block, even when the access throws.
 * The parsed certificate and its key ID are read lazily and cached on the context, and invalidate
 * resets that cache. When the certificate is first loaded, key material is attached by matching
 * the certificate's linked keys against the owning storage's key list.
 */
package obnorix.Base;

/**
 * <p>Contains information about certificate placed somewhere in
 * secured key storage.</p>
 */
class TElUniversalCertStorageContext extends TSBBaseObject {
	
	static {
		TElUniversalCertStorageContext.fpc_init_typed_consts_helper();
	}
	
	/**
	 * Its key list (getKeyCount, getKeyID, getKey) is searched by getCertificate to attach key
	 * material.
	 */
	protected TElUniversalCertStorage FOwner;
	protected TElCustomCryptoKeyContainer FContainer;
	protected String FObjectID;
	/**
	 * Holds a meaningful value only once FCertKeyIDRetrieved is true; until then it is an empty
	 * array.
	 */
	protected byte[] FCertKeyID;
	protected boolean FCertKeyIDRetrieved;
	/**
	 * Null until the first getCertificate call succeeds, then cached and returned by later calls;
	 * Destroy frees it.
	 */
	protected TElX509Certificate FCert;
	
	
	
	@Override
	public void Destroy()
	{
		{ Object[] ap = {this.FCert}; obnorix.Base.SBUtils.freeAndNil(ap); this.FCert = (TElX509Certificate)ap[0]; }
		super.Destroy();
	}
	
	public TElUniversalCertStorageContext(TElUniversalCertStorage owner, TElCustomCryptoKeyContainer aContainer, String objectID)
	
	{
		super();
		this.FOwner = owner;
		this.FContainer = aContainer;
		this.FObjectID = objectID;
		this.FCertKeyID = obnorix.Base.SBUtils.emptyArray();
		this.FCertKeyIDRetrieved = false;
		this.FCert = null;
	}
	
	public TElUniversalCertStorageContext()
	{
		super();
	}
	
	/**
	 * Throws error 152065 if the container no longer has an object with FObjectID.
	 */
	public final byte[] getAttribute(byte[] key, TSBBoolean extracted, byte[] defaultValue)
	{
		TElCustomCryptoObject obj = this.FContainer.acquireObject(this.FObjectID, null);
		if (obj == null)
			throw new EElUniversalCertStorageError(152065, "Certificate with the provided ID not found in the storage");
		try
		{
			return obj.getObjectAttribute(key, extracted, defaultValue);
		}
		finally
		{
			this.FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
		}
	}
	
	public final TElX509Certificate getCertificate()
	{
		if (this.FCert == null)
		{
			// Reached only on the first call, or on any later call made while no certificate is
			// cached.
			TElCustomCryptoObject obj = this.FContainer.acquireObject(this.FObjectID, null);
			if (obj == null)
				throw new EElUniversalCertStorageError(152065, "Certificate with the provided ID not found in the storage");
			try
			{
				if (!obnorix.Base.SBBufferUtils.compareContent(obj.getObjectType(), obnorix.Base.SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
					throw new EElUniversalCertStorageError(152066, "Object is not a certificate");
				byte[] data = obj.getData();
				TElX509Certificate cert = new TElX509Certificate(null);
				try
				{
					cert.setCryptoProvider(this.FContainer.getCryptoProvider());
					cert.loadFromBuffer(data, 0, data != null ? data.length : 0);
					TElStringList items = new TElStringList();
					try
					{
						// Fills items with the IDs of keys linked to this certificate's handle;
						// each ID is then compared with every key ID in the owner.
						this.FContainer.listKeys(items, obj.getObjectHandle(), null);
						// Three candidates, in order of preference: a key with a secret part, a
						// public-only key, any public key. Example: if linked keys sit at owner
						// index 2 (public only) and 5 (public and secret), the indices become 5, 2
						// and 2, and index 5 is attached.
						int public_publicsecretkey = -1;
						int public_publickey = -1;
						int public_anyvalidkey = -1;
						for (int idxCrt = 0; idxCrt <= (items.getCount() - 1); idxCrt++)
						{
							for (int idx = 0; idx <= (this.FOwner.getKeyCount() - 1); idx++)
							{
								if (obnorix.Base.SBStrUtils.stringEquals(this.FOwner.getKeyID(idx), items.getString(idxCrt)))
								{
									TElKeyMaterial key = this.FOwner.getKey(idx);
									if (key instanceof TElPublicKeyMaterial)
									{
										if ((public_publicsecretkey < 0 && ((TElPublicKeyMaterial)(key)).getSecretKey()))
											public_publicsecretkey = idx;
										if ((public_publickey < 0 && (((TElPublicKeyMaterial)(key)).getPublicKey() && !((TElPublicKeyMaterial)(key)).getSecretKey())))
											public_publickey = idx;
										if ((public_anyvalidkey < 0 && ((TElPublicKeyMaterial)(key)).getPublicKey()))
											public_anyvalidkey = idx;
										// Leaves only the inner loop over owner keys; the outer
										// loop still visits the remaining linked IDs.
										if (public_publicsecretkey >= 0 && public_publickey >= 0 && public_anyvalidkey >= 0)
											break;
									}
								}
							}
						}
						if (public_publicsecretkey >= 0)
							cert.setKeyMaterial((TElPublicKeyMaterial)(this.FOwner.getKeys(public_publicsecretkey)));
						else 
							if (public_publickey >= 0)
								cert.setKeyMaterial((TElPublicKeyMaterial)(this.FOwner.getKeys(public_publickey)));
							else 
								if (public_anyvalidkey >= 0)
									cert.setKeyMaterial((TElPublicKeyMaterial)(this.FOwner.getKeys(public_anyvalidkey)));
					}
					finally
					{
						{ Object[] ap = {items}; obnorix.Base.SBUtils.freeAndNil(ap); items = (TElStringList)ap[0]; }
					}
				}
				catch (Throwable e)
				{
					// the certificate is released only when it could not be set up
					{ Object[] ap = {cert}; obnorix.Base.SBUtils.freeAndNil(ap); cert = (TElX509Certificate)ap[0]; }
					throw e;
				}
				// Cached only after loading succeeds; on failure the certificate is freed and the
				// exception rethrown, so a later call tries again.
				this.FCert = cert;
			}
			finally
			{
				this.FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
			}
		}
		return this.FCert;
	}
	
	public final byte[] getCertificateKeyID()
	{
		if (!this.FCertKeyIDRetrieved)
		{
			TElCustomCryptoObject obj = this.FContainer.acquireObject(this.FObjectID, null);
			if (obj == null)
				throw new EElUniversalCertStorageError(152065, "Certificate with the provided ID not found in the storage");
			try
			{
				try
				{
					this.FCertKeyID = obj.getObjectProp(TByteArrayConst.assign_2(obnorix.Base.SBCryptoProv.SB_OBJPROP_ID), obnorix.Base.SBUtils.emptyArray());
				}
				finally
				{
					// Set in finally, so a failing read still marks the ID as retrieved and later
					// calls return FCertKeyID without querying the container again.
					this.FCertKeyIDRetrieved = true;
				}
			}
			finally
			{
				this.FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
			}
		}
		return this.FCertKeyID;
	}
	
	/**
	 * <p>Returns the object identifier of the certificate in the key container.</p>
	 * @return 
	 */
	public String getObjectID()
	{
		return this.FObjectID;
	}
	
	public final void invalidate()
	{
		// Used by refreshContent before moving a context to the orphanage; resetting the flag
		// makes the next getCertificateKeyID read the container again.
		if (this.FCert != null)
			this.FCert.invalidate();
		this.FCertKeyID = obnorix.Base.SBUtils.emptyArray();
		this.FCertKeyIDRetrieved = false;
	}
	
	public final void setAttribute(byte[] key, byte[] val, boolean extracted)
	{
		TElCustomCryptoObject obj = this.FContainer.acquireObject(this.FObjectID, null);
		if (obj == null)
			throw new EElUniversalCertStorageError(152065, "Certificate with the provided ID not found in the storage");
		try
		{
			obj.setObjectAttribute(key, val, extracted);
		}
		finally
		{
			this.FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
