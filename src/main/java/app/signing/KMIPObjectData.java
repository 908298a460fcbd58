package app.signing;

/**
 * The fields of one KMIP object, read and written by obnorix.KMIPObject.
 */
public final class KMIPObjectData extends CloneableState
{
	public String objectId;
	public int objectType;
	public String objectGroup;
	public String keyAlgorithm;
	public int keyBits;
	public int size;
	public String subject;
	public byte[] fingerprint;
	public int keyUsage;
	public String timestamp;
	public boolean sensitive;
	public boolean extractable;
	public byte[] bytes;

	@Override
	public final CloneableState newInstance()
	{
		return new KMIPObjectData();
	}

	@Override
	public final void copyFrom(CloneableState x)
	{
		// Any argument that is not a KMIPObjectData is rejected through throwInvalidObjectType.
		KMIPObjectData so = x instanceof KMIPObjectData? (KMIPObjectData)x : null;
		if (so == null)
		{
			ValueUtils.throwInvalidObjectType();
		}
		objectId = so.objectId;
		objectType = so.objectType;
		objectGroup = so.objectGroup;
		keyAlgorithm = so.keyAlgorithm;
		keyBits = so.keyBits;
		size = so.size;
		subject = so.subject;
		fingerprint = ValueUtils.cloneBytes(so.fingerprint);
		keyUsage = so.keyUsage;
		timestamp = so.timestamp;
		sensitive = so.sensitive;
		extractable = so.extractable;
		bytes = so.bytes == null? null : ValueUtils.cloneBytes(so.bytes);
	}

	/**
	 * Defaults are empty strings and fingerprint, zero numbers, not sensitive and not extractable.
	 */
	public KMIPObjectData()
	{
		objectId = "";
		objectType = 0;
		objectGroup = "";
		keyAlgorithm = "";
		keyBits = 0;
		size = 0;
		subject = "";
		fingerprint = ValueUtils.emptyBytes();
		keyUsage = 0;
		timestamp = "";
		sensitive = false;
		extractable = false;
	}

	public KMIPObjectData(String objectId)
	{
		// Calls this() first so every other field gets its default before objectId is set.
		this();
		this.objectId = objectId;
	}
}
