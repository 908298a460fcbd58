/*
 * Gives lazy, cached access to one data object held in a crypto key container and named by
 * FObjectID. Each access acquires the object by that ID and releases it in a finally block. The
 * object's ID property and its data bytes are cached, while attribute reads and writes go to the
 * container on every call. invalidate resets both caches to their constructor state so the next
 * getters fetch again.
 */
package obnorix.Base;

class TElUniversalObjectStorageContext extends TSBBaseObject
{
	protected TElUniversalKeyStorage FOwner;
	protected TElCustomCryptoKeyContainer FContainer;
	protected String FObjectID;
	protected byte[] FObjectKeyID;
	protected boolean FObjectKeyIDRetrieved;
	protected byte[] FObject;

	public final byte[] getObjectKeyID()
	{
		if (!FObjectKeyIDRetrieved)
		{
			TElCustomCryptoObject obj = FContainer.acquireObject(FObjectID, null);
			if (obj == null)
				throw new EElUniversalKeyStorageError(151555, "Object not found");

			try
			{
				FObjectKeyID = obj.getObjectProp(TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
			}
			finally
			{
				// Setting the flag in the finally block means a failed read is not retried until
				// invalidate runs.
				FObjectKeyIDRetrieved = true;
				FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
			}

		}

		return FObjectKeyID;
	}

	public final byte[] getObjectValue()
	{
		// Returns the same cached bytes as getObject.
		return getObject();
	}

	public final byte[] getAttribute(byte[] AttrID, TSBBoolean IsString, byte[] Attribute)
	{
		TElCustomCryptoObject obj = FContainer.acquireObject(FObjectID, null);
		if (obj == null)
			throw new EElUniversalKeyStorageError(151555, "Object not found");

		try
		{
			return obj.getObjectAttribute(AttrID, IsString, Attribute);
		}
		finally
		{
			FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
		}
	}

	public final void setAttribute(byte[] AttrID, byte[] Attribute, boolean IsString)
	{
		TElCustomCryptoObject obj = FContainer.acquireObject(FObjectID, null);
		if (obj == null)
			throw new EElUniversalKeyStorageError(151555, "Object not found");

		try
		{
			obj.setObjectAttribute(AttrID, Attribute, IsString);
		}
		finally
		{
			FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
		}
	}

	public final byte[] getObject()
	{
		// Null and empty both count as not loaded, so an object whose data is zero bytes is
		// fetched again on every call.
		if (FObject == null || FObject.length == 0)
		{
			TElCustomCryptoObject obj = FContainer.acquireObject(FObjectID, null);
			if (obj == null)
				throw new EElUniversalKeyStorageError(151555, "Object not found");

			try
			{
                FObject = obj.getData();
			}
			finally
			{
				FContainer.releaseObject(new TElCustomCryptoObject[]{obj});
			}
		}

		return FObject;
	}

	public TElUniversalObjectStorageContext(TElUniversalKeyStorage storage, TElCustomCryptoKeyContainer container, String object_id)
	{
		super();
		FOwner = storage;
		FContainer = container;
		FObjectID = object_id;
		FObjectKeyID = SBUtils.emptyArray();
		FObjectKeyIDRetrieved = false;
		// An empty array marks the data as not yet loaded, which the check in getObject relies on.
		FObject = SBUtils.emptyArray();
	}

	public TElUniversalObjectStorageContext()
	{
		super();
	}

	@Override  
	public void Destroy()
	{
		// The cached bytes go through the same one-element-array freeAndNil pattern before the
		// base object is destroyed.
		Object[] tempVar = {FObject};
		SBUtils.freeAndNil(tempVar);
		FObject = (byte[]) tempVar[0];
		super.Destroy();
	}

	public String getObjectID()
	{
		return FObjectID;
	}

	public final void invalidate()
	{
		// Empty arrays rather than null are used, matching the constructor, so both lazy getters
		// reload on their next call.
		FObject = SBUtils.emptyArray();
		FObjectKeyID = SBUtils.emptyArray();
		FObjectKeyIDRetrieved = false;
	}

}
