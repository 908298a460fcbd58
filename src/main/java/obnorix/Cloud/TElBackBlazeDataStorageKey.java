/*
 * Holds one application key's record as read from JSON: key id, key string, name, capability set,
 * expiration timestamp, bucket restriction and name prefix. The storage constructor and
 * loadFromJSON both start from clear, so a key absent from the JSON leaves an empty string or 0
 * behind. Capabilities move in and out only through fpcDeepCopy into a target set, which means
 * getCapabilities hands back a separate set. copy builds a new key on the same storage and then
 * assigns into it.
 */
package obnorix.Cloud;


import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElSet;
import obnorix.Base.TSBBaseObject;

public class TElBackBlazeDataStorageKey extends TSBBaseObject 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	protected String FApplicationKeyId;
	protected String FApplicationKey;
	protected String FKeyName;
	/**
	 * Created at declaration, so even the no-arg constructor has a set; clear, assign and
	 * loadFromJSON refill this same instance.
	 */
	protected TElSet FCapabilities = new TElSet();
	protected long FExpirationTimestamp;
	protected String FBucketId;
	protected String FNamePrefix;
	/**
	 * assign leaves it unchanged; copy passes it to the new key.
	 */
	protected TElBackBlazeDataStorage FStorage;
	public TElBackBlazeDataStorageKey(TElBackBlazeDataStorage aStorage) 
	{
		super();
		FStorage = aStorage;
		clear();
	}

	public final void assign(TElBackBlazeDataStorageKey key)
	{
		FApplicationKeyId = key.getApplicationKeyId();
		FApplicationKey = key.getApplicationKey();
		FKeyName = key.getKeyName();
		// fpcDeepCopy copies the receiver into its argument, so the source's capabilities land in
		// this key's own set.
		key.getCapabilities().fpcDeepCopy(FCapabilities);
		FExpirationTimestamp = key.getExpirationTimestamp();
		FBucketId = key.getBucketId();
		FNamePrefix = key.getNamePrefix();
	}

	public final void clear()
	{
		String EmptyString = SBStrUtils.EmptyString;
		FApplicationKeyId = EmptyString;
		FApplicationKey = EmptyString;
		FKeyName = EmptyString;
		// Empties the set by copying a fresh empty set over it.
		new TElSet().fpcDeepCopy(FCapabilities);
		FExpirationTimestamp = 0;
		FNamePrefix = FBucketId = SBStrUtils.EmptyString;
	}

	public final TElBackBlazeDataStorageKey copy()
	{
		TElBackBlazeDataStorageKey ms_result = new TElBackBlazeDataStorageKey(FStorage);
		ms_result.assign(this);
		return ms_result;
	}

	public String getApplicationKey()
	{
		return FApplicationKey;
	}

	public String getApplicationKeyId()
	{
		return FApplicationKeyId;
	}

	public String getBucketId()
	{
		return FBucketId;
	}

	/**
	 * Callers get a copy, so changing the returned set does not change this key.
	 */
	public TElSet getCapabilities()
	{
		TElSet ms_result = new TElSet();
		FCapabilities.fpcDeepCopy(ms_result);
		return ms_result;
	}

	public long getExpirationTimestamp()
	{
		return FExpirationTimestamp;
	}

	public String getKeyName()
	{
		return FKeyName;
	}

	public String getNamePrefix()
	{
		return FNamePrefix;
	}

	/**
	 * Throws with error code 129043 when the key was made without a storage.
	 */
	public final TElBackBlazeDataStorage getStorage()
	{
		if (FStorage == null)
			throw new EElBackBlazeDataStorageError(129043, "BackBlaze B2 data storage component not found");
		
		return FStorage;
	}

	public final void loadFromJSON(TElJsonObject sourceObject)
	{
		clear();
		FApplicationKeyId = sourceObject.getStringValue("applicationKeyId", SBStrUtils.EmptyString);
		FApplicationKey = sourceObject.getStringValue("applicationKey", SBStrUtils.EmptyString);
		FKeyName = sourceObject.getStringValue("keyName", SBStrUtils.EmptyString);
		// The "capabilities" array is converted by
		// SBBackBlazeDataStorage.capabilitiesFromJsonArray and then copied into the existing set.
		SBBackBlazeDataStorage.capabilitiesFromJsonArray(sourceObject.getArrayIfExists("capabilities")).fpcDeepCopy(FCapabilities);
		// Kept as a long, unlike the bucket revision; it is 0 when the key is absent.
		FExpirationTimestamp = sourceObject.getIntegerValue("expirationTimestamp", 0L);
		FBucketId = sourceObject.getStringValue("bucketId", SBStrUtils.EmptyString);
		FNamePrefix = sourceObject.getStringValue("namePrefix", SBStrUtils.EmptyString);
	}

	public TElBackBlazeDataStorageKey() 
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void Destroy()
	{
		super.Destroy();
	}

}
