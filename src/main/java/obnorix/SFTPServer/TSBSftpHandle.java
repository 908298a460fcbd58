/*
 * Holds the state of one open SFTP handle: its name, whether it is allocated, whether it refers to
 * a directory, whether the end has been reached, an attached data object and a file-info object.
 * The constructor creates the file info and Destroy frees it, so the handle owns its current info
 * object. FData is not freed here.
 */
package obnorix.SFTPServer;

import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.SFTPCommon.TElSftpFileInfo;

public class TSBSftpHandle extends TSBBaseObject
{
	protected String FName;
	protected boolean FAllocated;
	protected boolean FInfoUsed;
	protected EventSender FData;
	protected TElSftpFileInfo FInfo;
	protected boolean FEof;
	protected boolean FDirectory;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		// Only FInfo is released; FData and FName are left as they are.
		Object[] holder = {FInfo};
		SBUtils.freeAndNil(holder);
		FInfo = (TElSftpFileInfo)holder[0];
		super.Destroy();
	}

	public String getName()
	{
		return FName;
	}

	public boolean getAllocated()
	{
		return FAllocated;
	}

	public boolean getInfoUsed()
	{
		return FInfoUsed;
	}

	public EventSender getData()
	{
		return FData;
	}

	public TElSftpFileInfo getInfo()
	{
		return FInfo;
	}

	public boolean getEof()
	{
		return FEof;
	}

	public boolean getDirectory()
	{
		return FDirectory;
	}

	public void setName(String Value)
	{
		FName = Value;
	}

	public void setAllocated(boolean Value)
	{
		FAllocated = Value;
	}

	public void setInfoUsed(boolean Value)
	{
		FInfoUsed = Value;
	}

	public void setData(EventSender Value)
	{
		FData = Value;
	}

	/**
	 * Replacing the info drops the previous object without freeing it, and Destroy will free the
	 * new one.
	 */
	public void setInfo(TElSftpFileInfo Value)
	{
		FInfo = Value;
	}

	public void setEof(boolean Value)
	{
		FEof = Value;
	}

	public void setDirectory(boolean Value)
	{
		FDirectory = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * A new handle starts unallocated, not a directory and not at the end, with a fresh file-info
	 * object already in place.
	 */
	public TSBSftpHandle()
	{
		FAllocated = false;
		FInfoUsed = false;
		FInfo = new TElSftpFileInfo();
		FEof = false;
		FDirectory = false;
	}
}
