/*
 * Pairs an index with a priority in package-private fields with no accessors; the no-argument
 * constructor leaves both at zero.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;

class TElSSHCipherSortHelper extends DestructibleObject
{
 	
	int FIndex;
	int FPriority;

	static 
	{
		fpc_init_typed_consts_helper();
	}
	public TElSSHCipherSortHelper(int AIndex, int APriority)
	{
		super();
		FIndex = AIndex;
		FPriority = APriority;
	}
	public TElSSHCipherSortHelper()
	{
		super();
	}
	public static void fpc_init_typed_consts_helper()
	{
		// nothing to init so far
	}
}
