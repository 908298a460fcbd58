/*
 * Holds five on/off flags, one per certificate hash type, and converts them to and from extension
 * bytes. getExtensionData writes a count byte and then the code of each enabled flag in fixed
 * order, MD5 as 0 up to SHA-512 as 4. setExtensionData turns every flag off and then turns on each
 * flag whose code it reads. clear and switchAll turn every flag on again.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

/**
 * SSL extension carrying the set of allowed certificate hash types
 * (MD5, SHA-1, SHA-256, SHA-384, SHA-512).
 * Wire format: a count byte followed by one code byte (0..4) per enabled hash type.
 */
public class TElCertHashTypesSSLExtension extends TElCustomSSLExtension
{

	
	/**
	 * Every flag starts enabled, so a new extension lists all five hash types.
	 */
	boolean FMD5 = true;
	boolean FSHA1 = true;
	boolean FSHA256 = true;
	boolean FSHA384 = true;
	boolean FSHA512 = true;

	


	public final void switchAll(boolean Value)
	{
		FMD5 = Value;
		FSHA1 = Value;
		FSHA256 = Value;
		FSHA384 = Value;
		FSHA512 = Value;
	}

	@Override
	public EnumSet getTLS13SupportedDispositions()
	{
		EnumSet RetVal;

		RetVal = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		RetVal   = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
	int flags = ArrayHelper.flags;
		RetVal.clear();
		RetVal.addAll(RetVal);
		return RetVal;
	}

	@Override
	public void assign(TElCustomSSLExtension source) throws EConvertError
	{
		// Any source that is not this class raises EConvertError before anything is copied.
		if (!(source instanceof TElCertHashTypesSSLExtension))
        {
		throw new EConvertError("Invalid object type");
        }

		super.assign(source);
		FMD5 = ((TElCertHashTypesSSLExtension)source).FMD5;
		FSHA1 = ((TElCertHashTypesSSLExtension)source).FSHA1;
		FSHA256 = ((TElCertHashTypesSSLExtension)source).FSHA256;
		FSHA384 = ((TElCertHashTypesSSLExtension)source).FSHA384;
		FSHA512 = ((TElCertHashTypesSSLExtension)source).FSHA512;
	}

	@Override
	public void clear()
	{
		super.clear();
		switchAll(true);
	}

	@Override
	public byte[] getExtensionData()
	{
		byte [] RetVal;
		int Cnt;
		byte [] b = new byte[0];

	
// Six bytes hold the count plus at most five codes; Cnt starts at 1 because slot 0 is kept for the
// count.
b = (byte[]) ArrayHelper.resize(b, new byte[6], false, true);
		Cnt = 1;
		if (FMD5)
		{
			b[Cnt] = 0;
			Cnt ++;
		}
		if (FSHA1)
		{
			b[Cnt] = 1;
			Cnt ++;
		}
		if (FSHA256)
		{
			b[Cnt] = 2;
			Cnt ++;
		}
		if (FSHA384)
		{
			b[Cnt] = 3;
			Cnt ++;
		}
		if (FSHA512)
		{
			b[Cnt] = 4;
			Cnt ++;
		}
		// The count is Cnt - 1. With only MD5 and SHA-256 enabled the result is 2, 0, 2; with
		// every flag off it is the single byte 0.
		b[0] = (byte)((int)(byte)((Cnt - 1))&0xFF);
		RetVal = b;
		RetVal = (byte[]) ArrayHelper.resize(RetVal, new byte[Cnt], false, true);
		return RetVal;
	}

	@Override
	public int getExtensionType()
	{
		return 1000;
	}

	public boolean getMD5()
	{
		return FMD5;
	}

	public boolean getSHA1()
	{
		return FSHA1;
	}

	public boolean getSHA256()
	{
		return FSHA256;
	}

	public boolean getSHA384()
	{
		return FSHA384;
	}

	public boolean getSHA512()
	{
		return FSHA512;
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
		return TSBSSLExtensionDisposition.tedUnknown;
	}

	@Override
	public void setExtensionData(byte[] Data)
	{
		super.setExtensionData(Data);
		// All flags are cleared first, so only codes present in Data stay enabled, and null or
		// empty data leaves all five off.
		FMD5 = false;
		FSHA1 = false;
		FSHA256 = false;
		FSHA384 = false;
		FSHA512 = false;
		int Mask, Cnt, Idx ;
		if ((Data != null) && (Data.length >= 1))
		{
			Idx = 1;
			// The declared count is capped by the bytes after it, so an overstated count cannot
			// read past the end.
			Cnt = (int) SBUtils.min((long) (Data.length - 1), (long) (Data[0] & 0xFF));
			if (Cnt >= 1)
				do
				{
					// For Data 2, 0, 4, Cnt is 2: the first pass reads 0 and sets MD5, the second
					// reads 4 and sets SHA-512, then Idx - 1 reaches Cnt and the loop ends.
					Mask = (int)(byte)((Data[Idx] & 0xFF & 0xFF))&0xFF;
					Idx++;
					// Codes above 4 are ignored, and a repeated code sets the same flag again.
					switch (Mask & 0xFF)
					{
						case 0:
							FMD5 = true;
							break;
						case 1:
							FSHA1 = true;
							break;
						case 2:
							FSHA256 = true;
							break;
						case 3:
							FSHA384 = true;
							break;
						case 4:
							FSHA512 = true;
							break;
					}
				}
				while (!(Cnt <= Idx - 1));
		}
	}

	/**
	 * Left empty, so the type stays the value from getExtensionType.
	 */
	@Override
	public void setExtensionType(int Value)
	{
	}

	public void setMD5(boolean Value)
	{
		FMD5 = Value;
	}

	public void setSHA1(boolean Value)
	{
		FSHA1 = Value;
	}

	public void setSHA256(boolean Value)
	{
		FSHA256 = Value;
	}

	public void setSHA384(boolean Value)
	{
		FSHA384 = Value;
	}

	public void setSHA512(boolean Value)
	{
		FSHA512 = Value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}


}
