package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

/*
 *
 * CLASS FOR INTERNAL NEEDS IN FINDMEMORYLOCK FUNCTION TO KEEP ADDITIONAL INFORMATION
 *
 */

public class TElWebDAVFindMemoryLockHandle extends DestructibleObject
{
	/**
	 Current search position
	*/
	public int LastIndex;
	
	/**
	 URL being searched for
	*/
	public String URL;
	
	/**
	 * LastIndex starts at 0 and URL at null. The lock search sets them.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
