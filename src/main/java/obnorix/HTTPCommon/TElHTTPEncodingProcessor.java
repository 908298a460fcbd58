/*
 * Base for transfer-coding processors. Subclasses supply decode, encode and initialize, and they
 * update FBytesEncoded, which getBytesEncoded exposes; FIsEncoder records the mode passed to
 * initialize.
 */
package obnorix.HTTPCommon;

import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public abstract class TElHTTPEncodingProcessor extends EventSender
{
	protected boolean FIsEncoder;
	protected long FBytesEncoded;
	
	public TElHTTPEncodingProcessor()
	{
		super();
	}
	
	public abstract byte[] decodeData(byte[] aBuffer, int aOffset, int aLength, int[] aProcessed, TSBBoolean aEndReached);
	
	public abstract byte[] encodeData(byte[] aBuffer, int aOffset, int aLength);
	
	public long getBytesEncoded()
	{
		return FBytesEncoded;
	}
	
	public abstract void initialize(boolean aIsEncoder);
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
