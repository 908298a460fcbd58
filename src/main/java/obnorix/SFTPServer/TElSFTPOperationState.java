/*
 * A mutable record for one SFTP operation: its path, handle, modes, action and an optional user
 * object. Fields are read and written only through plain getters and setters, and nothing here
 * checks their values.
 */
package obnorix.SFTPServer;

import app.crypto.support.EventSender;

public class TElSFTPOperationState extends EventSender
{
	protected String FPath;
	protected String FHandle;
	protected int FModes;
	protected int FAction;
	/**
	 * An extra reference kept for the caller; Destroy does not free it.
	 */
	protected EventSender FUserData;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public int getAction()
	{
		return FAction;
	}

	public String getHandle()
	{
		return FHandle;
	}

	public int getModes()
	{
		return FModes;
	}

	public String getPath()
	{
		return FPath;
	}

	public EventSender getUserData()
	{
		return FUserData;
	}

	public void setAction(int Value)
	{
		FAction = Value;
	}

	public void setHandle(String Value)
	{
		FHandle = Value;
	}

	public void setModes(int Value)
	{
		FModes = Value;
	}

	public void setPath(String Value)
	{
		FPath = Value;
	}

	public void setUserData(EventSender Value)
	{
		FUserData = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Paths and handles start as empty strings rather than null, modes as 0 and the action as 1.
	 */
	public TElSFTPOperationState()
	{
		FPath = "";
		FHandle = "";
		FModes = 0;
		FAction = 1;
		FUserData = null;
	}
}
