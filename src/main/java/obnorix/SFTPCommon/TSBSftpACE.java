/*
 * Holds one access control entry: type, flags and mask as ints plus the Who bytes. The plain
 * accessors store and return the given array reference itself.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public class TSBSftpACE extends EventSender
{
	int FACEType, FACEFlags, FACEMask;
	byte[] FWho;
	
	public TSBSftpACE()
	{
		super();
		
	}
	
	public void Destroy()
	{
		// Gives FWho to releaseArray through a one-element holder and keeps whatever the holder
		// contains afterwards, before the base Destroy runs.
		byte[][] WhoRef = new byte[1][];
		ArrayHelper.b(WhoRef, 0);
		WhoRef[0] = FWho;
		SBUtils.releaseArray(WhoRef);
		FWho = WhoRef[0];
		super.Destroy();
	}
	
	public int getACEFlags()
	{
		return FACEFlags;
	}
	
	public int getACEMask()
	{
		return FACEMask;
	}
	
	public int getACEType()
	{
		return FACEType;
	}
	
	public byte[] getWho()
	{
		return FWho;
	}
	
	public void setACEFlags(int Value)
	{
		FACEFlags = Value;
	}
	
	public void setACEMask(int Value)
	{
		FACEMask = Value;
	}
	
	public void setACEType(int Value)
	{
		FACEType = Value;
	}
	
	public void setWho(byte[] Value)
	{
		FWho = Value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
