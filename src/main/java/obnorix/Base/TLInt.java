/*
 * Holds a disposal flag, a length, a sign flag and a fixed int array, with no behavior of its own.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TLInt extends DestructibleObject
{
	public boolean Disposed;
	public int Length;
	public boolean Sign;
	/**
	 * Each instance allocates 768 ints on construction.
	 */
	public int[] Digits = new int[768];
	static{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
