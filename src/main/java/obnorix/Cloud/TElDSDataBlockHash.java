/*
 * Records the hash of a data block at a given offset. The constructor stores the hash through
 * SBBufferUtils.cloneArray, getHash returns the stored array itself, and Destroy releases that
 * array through a one-element reference before base teardown.
 */
package obnorix.Cloud;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElDSDataBlockHash extends TSBBaseObject
{
	protected long FOffset;
	protected byte[] FHash;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElDSDataBlockHash()
	{
		super();
	}
	
	public TElDSDataBlockHash(long Offset, byte[] Hash)
	{
		super();
		FOffset = Offset;
		FHash = SBBufferUtils.cloneArray(Hash);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		byte[][] HashRef = new byte[][] { FHash };
		SBUtils.releaseArray(HashRef);
		FHash = HashRef[0];
		super.Destroy();
	}
	
	public byte[] getHash()
	{
		byte[] Result = null;
		Result = FHash;
		return Result;
	}
	
	public long getOffset()
	{
		long Result = 0L;
		Result = FOffset;
		return Result;
	}
	
}
