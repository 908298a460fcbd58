/*
 * Holds one transfer block's offset, size, id, start index, byte cache and state. Destroy passes
 * the cache to releaseArray through a one-element array and keeps the reference it leaves before
 * the base teardown.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public class TElSftpTransferBlock extends EventSender
{
	// fields
	protected long FOffset;	
	
	protected long FSize;
	
	protected int FId;	
	protected int FStartIndex;	
	
	protected byte[]  FCache;
	
	protected TSBSftpTransferBlockState FState;
	
	
	@Override
	public void Destroy()
	{
		byte[][] local = new byte[1][];		
		ArrayHelper.init(local, 0);
		local[0] = FCache;
		SBUtils.releaseArray(local);
		FCache = local[0];
		
		super.Destroy();
	}
}
