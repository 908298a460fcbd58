package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * The session ticket extension.
 */
public class TElSessionTicketSSLExtension extends TElCustomSSLExtension
{


	byte[] FTicket;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the TLS 1.3 messages this extension is supported in.
	 */
	@Override
	public EnumSet getTLS13SupportedDispositions() 
	{
		EnumSet set1 = EnumSet.noneOf(TSBSSLExtensionDisposition.class), set2 = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		int state = ArrayHelper.state;
		set1.clear();
		set1.addAll(set2);
		return set1;
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void Destroy() 
	{
		// holder array passes FTicket by reference
		byte[][] tmpHolder = new byte[1][];
		ArrayHelper.initHolder(tmpHolder, 0);
		tmpHolder[0] = FTicket;
		SBUtils.releaseArray(tmpHolder);
		FTicket = tmpHolder[0];
		super.Destroy();
	}

	@Override
	public void assign(TElCustomSSLExtension extension) throws EConvertError
	{
		if (!(extension instanceof TElSessionTicketSSLExtension))
		{
			throw new EConvertError("Invalid object type");
		}
		
		super.assign(extension);
		TElSessionTicketSSLExtension ext = (TElSessionTicketSSLExtension)extension;
		FTicket = SBBufferUtils.cloneArray(ext.FTicket);
	}

	@Override
	public void clear() 
	{
		FTicket = new byte[0];
	}

	@Override
	public byte[] getExtensionData() 
	{
		byte[] emptyArray = new byte[0];

		int dlen =  FTicket != null ? FTicket.length : 0;
		byte[] result;
		if (dlen <= 0)
			result = new byte[0];
		else
		{
			result =  (byte[]) ArrayHelper.resize(emptyArray, new byte[dlen + 2], false, true);
			result[0] = (byte)((dlen >>> 8) & 0xff);
			result[1] = (byte)(dlen & 0xff);
			SBBufferUtils.sbMove(FTicket, 0, result, 2, dlen);
		}
		return result;
	}



	@Override
	public int getExtensionType() 
	{
		return 35;
	}



	/**
	 * Indicates if this extension is supported by TLS 1.0
	 */
	@Override
	public boolean getSupportedByTLS10()  {
		return true;
	}


	/**
	 * Indicates if this extension is supported by TLS 1.3
	 */
	@Override
	public boolean getSupportedByTLS13()  {
		return false;
	}


	/**
	 * Indicates if this extension is allowed to be used in the Hello Retry Request handshake in TLS 1.3.
	 */
	@Override
	public boolean getTLS13AllowedInHelloRetryRequest()  {
		return false;
	}


	/**
	 * Specifies what TLS 1.3 messages the extension can be present in
	 */
	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition()  {
		return TSBSSLExtensionDisposition.tedUnknown;
	}


	/**
	 * Contains the session ticket.
	 */
	public byte[] getTicket()  {
		return FTicket;
	}

	public final void setTicket(byte[] value) 
	{
		FTicket = SBBufferUtils.cloneArray(value);
	}


	@Override
	public void setExtensionData(byte[] Value) 
	{
		super.setExtensionData(Value);
		int dlen = 0;
		if (Value == null || Value.length < 2) 
			FTicket = new byte[0];
		else
		{
			dlen = ((Value[0] & 0xff) << 8) | (Value[1] & 0xff);
			if ((Value.length - 2) != dlen)
				FTicket = new byte[0];
			else 
			{
				FTicket = (byte[]) ArrayHelper.resize(FTicket, new byte[dlen], false, true);
				SBBufferUtils.sbMove(Value, 2, FTicket, 0, dlen);
			}
		}
	}

	@Override
	public void setExtensionType(int value) 
	{

	}
}
