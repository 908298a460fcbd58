/*
 * Holds one data request's values as public fields with no logic of its own: ids, a file handle,
 * and the offsets and size as longs.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;

public class TSBSftpDataRequestInfo extends EventSender
{
	public int DataID;
	public byte[] FileHandle;
	public long FileOffset, Size, ChunkOffset;
	public int Id;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
