package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

/**
 * Groups the inputs for writing one object: the container, its name, the content type, the content
 * disposition and the name and value info. FInfo keeps the caller's instance rather than a copy,
 * so later changes to it are visible here.
 */
class TElOpenStackSwiftObjectWriteParams extends DestructibleObject
{
	protected TElOpenStackSwiftDataStorageContainer FContainer;
	protected String FObjName;
	protected String FContentType;
	protected String FContentDisposition;
	protected TElOpenStackSwiftInfo FInfo;

	public TElOpenStackSwiftObjectWriteParams(TElOpenStackSwiftDataStorageContainer container, String objName, String contentType, String contentDisposition, TElOpenStackSwiftInfo info)
	{
		FContainer = container;
		FObjName = objName;
		FContentType = contentType;
		FContentDisposition = contentDisposition;
		FInfo = info;
	}

	public TElOpenStackSwiftObjectWriteParams()
	{
	}

	public TElOpenStackSwiftDataStorageContainer getContainer()
	{
		return FContainer;
	}

	public String getContentDisposition()
	{
		return FContentDisposition;
	}

	public String getContentType()
	{
		return FContentType;
	}

	public TElOpenStackSwiftInfo getInfo()
	{
		return FInfo;
	}

	public String getObjName()
	{
		return FObjName;
	}
}
