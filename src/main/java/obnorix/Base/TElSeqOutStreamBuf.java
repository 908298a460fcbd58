/*
 * Plain holder for an output buffer; the constructor sets nothing, so fields start as null, 0 and
 * false.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

class TElSeqOutStreamBuf extends DestructibleObject
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public byte[] data;
	public int dataPos;
	public boolean overflow;
	public int rem;
	public ISeqOutStream funcTable;
	
	public TElSeqOutStreamBuf()
	{
		super();
	}
	
	public static void fpc_init_typed_consts_helper() {}
}
