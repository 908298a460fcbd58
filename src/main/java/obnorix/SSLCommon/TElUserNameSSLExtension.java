/*
 * Keeps a user name and converts it to and from an extension body: one length byte followed by
 * that many UTF-8 bytes. FUserName holds the name. getExtensionData encodes it afresh on each
 * call. setExtensionData hands raw bytes to the base class and decodes them into FUserName only
 * when the length byte matches. getName and fGetUserName decode from a fresh encoding, so they
 * reflect FUserName.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EConvertError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElUserNameSSLExtension extends TElCustomSSLExtension 
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Decoded name, set to empty by Destroy.
	 */
	String FUserName;
	@Override
	public EnumSet getTLS13SupportedDispositions()
	{
		// Always yields an empty set.
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		EnumSet localRes = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		localRes.clear();
		result = localRes;
		return result;
	}
	
	@Override
	public void Destroy()
	{
		FUserName = "";
		this.clear();
		super.Destroy();
	}
	
	@Override
	public void assign(TElCustomSSLExtension ASource) throws EConvertError
	{
		if (!(ASource instanceof TElUserNameSSLExtension))
			throw new EConvertError("Invalid object type");
		super.assign(ASource);
		FUserName = ((TElUserNameSSLExtension) (ASource)).FUserName;
	}
	
	public final String fGetUserName()
	{
		String result = "";
		byte[] bts = this.getExtensionData();
		if ((bts == null ? 0 : bts.length) != 0)
			result = SBStrUtils.utf8ToStr(SBUtils.cloneArray(bts, 1, Math.min(bts[0] & 0xff, bts.length - 1)));
		return result;
	}
	
	public final void fSetUserName(String AValue)
	{
		FUserName = AValue;
		// Encodes the new name and passes it through setExtensionData, so the base class holds the
		// same bytes that FUserName describes.
		this.setExtensionData(this.getExtensionData());
	}
	
	@Override
	public byte[] getExtensionData()
	{
		byte[] result = new byte[0];;
		byte[] name;
		byte[] bts = (byte[]) ArrayHelper.pickArray(result, new byte[1], false, true);
		byte[] bts2 = SBStrUtils.strToUTF8(FUserName);
		int len = 0;
		len = (bts2 != null ? bts2.length : 0);
		name = new byte[0];
		name = (byte[]) ArrayHelper.pickArray(bts, new byte[1 + len], false, true);
		// The prefix is one byte, so at most 255 name bytes are stated and copied.
		if (len > 255)
			len = 255;
		name[0] = (byte) (((int) len) & 0xff);
		SBUtils.sbMove(bts2, 0, name, 1, len); 
		byte[][] tmpObject2 = new byte[1][];
		ArrayHelper.setLength(tmpObject2, 0);
		tmpObject2[0] = bts2;
		SBUtils.releaseArray(tmpObject2);
		result = name;
		return result;
	}
	
	@Override
	public int getExtensionType()
	{
		return (int) 6;
	}
	
	public final String getName()
	{
		return fGetUserName();
	}
	
	@Override
	public boolean getSupportedByTLS10()
	{
		return true;
	}
	
	@Override
	public boolean getSupportedByTLS13()
	{
		return false;
	}
	
	@Override
	public boolean getTLS13AllowedInHelloRetryRequest()
	{
		return false;
	}
	
	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		TSBSSLExtensionDisposition result = TSBSSLExtensionDisposition.tedUnknown;
		return result;
	}
	
	@Override
	public void setExtensionData(byte[] AValue)
	{
		super.setExtensionData(AValue);
		int len;
		len = (AValue != null ? AValue.length : 0);
		if (len >= 1)
		{
			int l = 0;
			l = ((int) ((AValue[0] & 0xff) & 0xff));
			// Only an exact match updates FUserName. [2,'h','i'] gives "hi", while [5,'h','i'], an
			// empty array or null leaves the old name in place.
			if (len - 1 == l)
			{
				byte[] bts = SBUtils.cloneArray(AValue, 1, l);
				FUserName = SBStrUtils.utf8ToStr(bts);
				byte[][] tmpObject = new byte[1][];
				ArrayHelper.setLength(tmpObject, 0);
				tmpObject[0] = bts;
				SBUtils.releaseArray(tmpObject);
			}
		}
	}
	
	@Override
	public void setExtensionType(int AValue)
	{
		//do nothing 
	}
	
	public final void setName(String AValue)
	{
		this.fSetUserName(AValue);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
