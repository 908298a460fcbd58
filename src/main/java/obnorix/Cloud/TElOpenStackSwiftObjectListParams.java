/*
 * Groups the inputs for listing a container's objects: a prefix, a delimiter, an object count and
 * the last object name. The four-argument constructor starts the last name empty. The
 * five-argument one takes it from the caller.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;

class TElOpenStackSwiftObjectListParams extends DestructibleObject
{
	protected TElOpenStackSwiftDataStorageContainer FContainer;
	protected String FPrefix;
	protected String FDelimiter;
	protected int FMaxObjectCount;
	protected String FLastObjectName;

	public TElOpenStackSwiftObjectListParams(TElOpenStackSwiftDataStorageContainer container, String prefix, String delimiter, int maxObjectCount)
	{
		FContainer = container;
		FPrefix = prefix;
		FDelimiter = delimiter;
		FMaxObjectCount = maxObjectCount;
		// An empty last name is the starting value used by the four-argument constructor.
		FLastObjectName = SBStrUtils.EmptyString;
	}

	public TElOpenStackSwiftObjectListParams(TElOpenStackSwiftDataStorageContainer container, String prefix, String delimiter, int maxObjectCount, String lastObjectName)
	{
		FContainer = container;
		FPrefix = prefix;
		FDelimiter = delimiter;
		FMaxObjectCount = maxObjectCount;
		FLastObjectName = lastObjectName;
	}

	public TElOpenStackSwiftObjectListParams()
	{
	}

	public TElOpenStackSwiftDataStorageContainer getContainer()
	{
		return FContainer;
	}

	public String getDelimiter()
	{
		return FDelimiter;
	}

	public int getMaxObjectCount()
	{
		return FMaxObjectCount;
	}

	public String getPrefix()
	{
		return FPrefix;
	}
}
