package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

/**
 * Pairs a container with the name of the object to read. FContentDisposition is never given a
 * value by either constructor.
 */
class TElOpenStackSwiftObjectReadParams extends DestructibleObject
{
	protected String FContentDisposition;
	protected TElOpenStackSwiftDataStorageContainer FContainer;
	protected String FObjectName;

	public TElOpenStackSwiftObjectReadParams(TElOpenStackSwiftDataStorageContainer container, String objectName)
	{
		FContainer = container;
		FObjectName = objectName;
	}

	public TElOpenStackSwiftObjectReadParams()
	{
	}

	public TElOpenStackSwiftDataStorageContainer getContainer()
	{
		return FContainer;
	}

	public String getObjectName()
	{
		return FObjectName;
	}
}
