/*
 * Groups the source and destination of a copy, each given as a container and an object name. All
 * four values are fixed in the constructor and read only through getters. The no-argument
 * constructor leaves every field unset.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

class TElOpenStackSwiftObjectCopyParams extends DestructibleObject
{
	protected TElOpenStackSwiftDataStorageContainer FSrcContainer;
	protected String FSrcObjName;
	protected TElOpenStackSwiftDataStorageContainer FDestContainer;
	protected String FDestObjName;

	public TElOpenStackSwiftObjectCopyParams(TElOpenStackSwiftDataStorageContainer srcContainer, String srcObjName, TElOpenStackSwiftDataStorageContainer destContainer, String destObjName)
	{
		this.FSrcContainer = srcContainer;
		this.FSrcObjName = srcObjName;
		this.FDestContainer = destContainer;
		this.FDestObjName = destObjName;
	}

	public TElOpenStackSwiftObjectCopyParams()
	{
	}

	public TElOpenStackSwiftDataStorageContainer getDestContainer()
	{
		return FDestContainer;
	}

	public String getDestObjName()
	{
		return FDestObjName;
	}

	public TElOpenStackSwiftDataStorageContainer getSrcContainer()
	{
		return FSrcContainer;
	}

	public String getSrcObjName()
	{
		return FSrcObjName;
	}
}
