/*
 * Models TLS extension type 44, whose body is a two-byte big-endian length followed by that many
 * cookie bytes. getExtensionData builds this body from FCookie, and setExtensionData stores the
 * raw body through the base class before parsing the cookie out of it. A body that is malformed
 * leaves the cookie empty. The class reports that the extension is valid in TLS 1.3 ClientHello
 * and HelloRetryRequest messages, and its type cannot be changed.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
* Implements the cookie TLS extension (type 44).
*/
public class TElCookieSSLExtension extends TElCustomSSLExtension {

	/**
	* Holds the value stored in the cookie extension.
	*/
	protected byte[] FCookie;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Each call returns a new set, so a caller can modify the result without affecting later
	 * calls.
	 */
	@Override
	public EnumSet getTLS13SupportedDispositions()
	{
		EnumSet result;
		result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		EnumSet val; 
		val = ArrayHelper.enumSetOf(TSBSSLExtensionDisposition.tedClientHello, "\u8400");
		result.clear();
		result.addAll(val);	
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElCookieSSLExtension()
	{
		FCookie = SBUtils.emptyArray();

	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public void assign(TElCustomSSLExtension source) throws EConvertError
	{
		// Any source that is not a cookie extension is rejected before the base fields are copied.
		if (!(source instanceof TElCookieSSLExtension))
			throw new EConvertError("Invalid object type");
		
		super.assign(source);
		FCookie = SBBufferUtils.cloneArray(
			((TElCookieSSLExtension) source).FCookie);
		
	}

	/**
	 * Returns the stored array itself, and setCookie keeps the caller's array, so later changes to
	 * that array alter the extension.
	 */
	public byte[] getCookie()
	{
		return FCookie;
		
	}

	@Override
	public byte[] getExtensionData()
	{
		byte[] result;
		int len;
		if (FCookie != null)
			len = FCookie.length;
		else
			len = 0;
		// The length is split into its high byte and its low byte. For example, a 300-byte cookie
		// gives a header of 1, 44.
		result = SBBufferUtils.sbConcatArrays((byte) (len >>> 8 & 255), (byte)( len & 255), FCookie);
		return result;
	}

	@Override
	public int getExtensionType()
	{
		return 44;
		
	}
	@Override
	public boolean getSupportedByTLS10()
	{
		return false;
	}

	@Override
	public boolean getSupportedByTLS13()
	{
		return true;
	}

	@Override
	public boolean getTLS13AllowedInHelloRetryRequest()
	{
		return true;
	}

	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		return TSBSSLExtensionDisposition.tedClientHello;
		
	}

	public void setCookie(byte[] AValue)
	{
		FCookie = AValue;
	}

	@Override
	public void setExtensionData(byte[] AValue)
	{
		int len;
		int cookieLen;
		super.setExtensionData(AValue);
		// The cookie is reset first, so any early return below leaves it empty.
		FCookie = SBUtils.emptyArray();
		if (AValue != null)
			len = AValue.length;
		else
			len = 0;
		if (len < 2)
			return;
		// The mask 255 turns signed bytes into the range 0-255. Input bytes 0x00 0x05 plus five
		// bytes give cookieLen 5, and len - 2 = 5 matches. A single extra or missing byte fails
		// the check.
		cookieLen = (AValue[0] & 255) << 8 | AValue[1] & 255;
		if (len - 2 != cookieLen)
			return;
		FCookie = SBBufferUtils.cloneArray(AValue, 2, cookieLen);
	}

	@Override
	public void setExtensionType(int AValue)
	{
		//Read Only property
	}

}
