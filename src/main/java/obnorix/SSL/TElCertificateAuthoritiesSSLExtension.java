/*
 * Keeps a list of relative distinguished names that it owns and converts it to and from the
 * extension payload. add creates an entry and returns its index, and entries are freed on remove,
 * clear, or Destroy. getExtensionData writes each name behind a two-byte big-endian length and
 * puts one more two-byte length in front of the whole list; setExtensionData parses that layout
 * and adds one entry per item.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * A class used to represent the "certificate_authorities" SSL/TLS 1.3 extension. 
 * 
 */
public class TElCertificateAuthoritiesSSLExtension extends TElCustomSSLExtension
{


	/**
	 * Elements are freed by clearAuthorities and remove, so callers must not free names they get
	 * from here.
	 */
	protected ArrayList FAuthorities;

	

	@Override
	public EnumSet getTLS13SupportedDispositions()
	{
		EnumSet Result;

		Result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		EnumSet tmpSet = EnumSet.of(TSBSSLExtensionDisposition.tedCertificateRequest);
	int flags = ArrayHelper.flags;
		Result.clear();
		Result.addAll(tmpSet);
		return Result;
	}

	@Override
	public void Destroy()
	{
		clearAuthorities();
		// The list goes in a one-element array so freeAndNil can replace the reference, which is
		// then read back into the field.
		Object[] tempObject_0 = new Object[1];
		tempObject_0[0] = FAuthorities;
		SBUtils.freeAndNil(tempObject_0);
		FAuthorities = (ArrayList)tempObject_0[0];
		super.Destroy();
	}

	public final int add()
	{
		return FAuthorities.add_2(new TElRelativeDistinguishedName());
	}

	@Override
	public void assign(TElCustomSSLExtension source) throws EConvertError
	{
		if (!(source instanceof TElCertificateAuthoritiesSSLExtension))
		{
		throw new EConvertError("Invalid object type");
		}

		super.assign(source);
		// Existing entries are freed first, so assign replaces the list; each source name is
		// copied into a new entry, not shared.
		clearAuthorities();
		int I1 = ((TElCertificateAuthoritiesSSLExtension)source).getCount() - 1;
		if (I1 >= 0)
			for (int I = 0; I <= I1; I++)
				getAuthority(add()).assign(((TElCertificateAuthoritiesSSLExtension)source).getAuthorities(I));
	}

	@Override
	public void clear()
	{
		super.clear();
		clearAuthorities();
	}

	public final void clearAuthorities()
	{
		int I1 = FAuthorities.getCount() - 1;
		if (I1 >= 0)
			for (int I = 0; I <= I1; I++)
				((TElRelativeDistinguishedName)FAuthorities.getItem(I)).Free();
		FAuthorities.clear();
	}

	public final TElRelativeDistinguishedName getAuthorities(int Index)
	{
		return getAuthority(Index);
	}

	public final TElRelativeDistinguishedName getAuthority(int Index)
	{
		return (TElRelativeDistinguishedName)FAuthorities.getItem(Index);
	}

	public final int getCount()
	{
		return FAuthorities.getCount();
	}

	@Override
	public byte[] getExtensionData()
	{
		byte [] Result;
		int I1 ;
		int L = 0;
		Result = new byte[0];
		I1 = FAuthorities.getCount() - 1;
		if (I1 >= 0)
			for (int I2 = 0; I2 <= I1; I2++)
			{
				byte [] N = (byte [])getAuthorities(I2).saveToBuffer();
				if (N != null)
				{
					L = N.length;
				}
				else
				{
					L = 0;
				}
				Result = SBBufferUtils.sbConcatArrays(Result, SBBufferUtils.sbConcatArrays((byte)(L >>> 8), (byte)(L & 0xFF),N));
		
			}
		if (Result != null)
		{
			L = Result.length;
		}
		else
		{
			L = 0;
		}
		// Names of 10 and 20 bytes give items of 12 and 22 bytes, then an outer prefix of 0, 34
		// and a 36-byte payload.
		Result = SBBufferUtils.sbConcatArrays((byte)(L >>> 8), (byte)(L & 0xFF),Result);
		
		return Result;
	}

	@Override
	public int getExtensionType()
	{
		return 47;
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
		return false;
	}

	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		return TSBSSLExtensionDisposition.tedCertificateRequest;
	}

	public final void remove(int Index)
	{
		try
		{
		((TElRelativeDistinguishedName)FAuthorities.getItem(Index)).Free();
		}
		finally
		{
		// The slot is removed even if freeing the name throws.
		FAuthorities.removeAt(Index);
		}
	}

	@Override
	public void setExtensionData(byte[] Data)
	{
		super.setExtensionData(Data);
		int pos, len, itemLen ;
		if (Data != null)
		{
			// Nothing is parsed unless the outer length exactly matches the bytes after it.
			if ((Data.length >= 2) && (((Data[0] & 0xFF) << 8 | Data[1] & 0xFF) + 2 == Data.length))
			{
				pos = 2;
				while (Data.length - pos > 0)
				{
					// A truncated item length or an item running past the end stops parsing,
					// keeping entries already added.
					if (pos + 1 >= Data.length)
					{
						break;
					}
					itemLen = (int)(((Data[pos] & 0xFF) << 8 | Data[pos + 1] & 0xFF))&0xFFFF;
					if (pos + 2 + itemLen > Data.length)
					{
						break;
					}
					SBBufferUtils.cloneArray(Data, pos + 2, itemLen);
					// The entry is added before loading, so if loadFromBuffer throws it stays in
					// the list; the error is only logged, and parsing continues.
					int I = add();
					try
					{
						getAuthorities(I).loadFromBuffer(Data, pos + 2, itemLen, false);
					}
					catch (Exception E)
					{
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSLCommon",
									"SBSSLCommon", "TElCertificateAuthoritiesSSLExtension", "SetExtensionData", E);
						}
					}
					pos += 2 + itemLen;
				}
			}
		}
	}

	@Override
	public void setExtensionType(int Value)
	{
	}

	public TElCertificateAuthoritiesSSLExtension()
	{
		super();
		FAuthorities = new ArrayList();
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}


}
