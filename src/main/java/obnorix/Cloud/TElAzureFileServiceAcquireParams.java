package obnorix.Cloud;

/**
 * Names one object of an Azure file share to acquire or delete: share, path, shared access
 * signature and the kind of object, when known.
 */
class TElAzureFileServiceAcquireParams extends TElAzureFileServiceBaseParams
{
	protected TSBAzureFileServiceDataStorageObjectType FObjectType;

	public TElAzureFileServiceAcquireParams(String ShareName, String APath, String ASharedAccessSignature, TSBAzureFileServiceDataStorageObjectType AObjectType)
	{
		super(ShareName, APath, ASharedAccessSignature);
		FObjectType = AObjectType;
	}

	public TSBAzureFileServiceDataStorageObjectType getObjectType()
	{
		return FObjectType;
	}
}
