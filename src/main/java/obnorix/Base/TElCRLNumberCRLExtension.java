/*
 * Holds the CRL number as the big-endian content bytes of an ASN.1 INTEGER. setValue parses an
 * encoded INTEGER into those bytes and getValue re-encodes them, while getNumber and setNumber
 * convert them to and from an int. The OID is fixed: getOID returns the CRL number OID and setOID
 * ignores its argument.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElCRLNumberCRLExtension extends TElCustomExtension
{
	
	byte [] FBinaryNumber;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void clear()
	{
		FBinaryNumber = obnorix.Base.SBUtils.emptyArray();
	}
	
	public byte [] getBinaryNumber()
	{
		return FBinaryNumber;
	}
	
	/**
	 * Reads the bytes from last to first, shifting each by 8 more bits: {01 02} gives 2 | 1 << 8 =
	 * 258. Five or more bytes throw, and an empty number gives 0.
	 */
	public final int getNumber()
	{
		int result = 0;
		if (FBinaryNumber == null || FBinaryNumber.length == 0)
		{
			result = 0;
			return result;
		}
		
		int len = (FBinaryNumber == null ? 0 : FBinaryNumber.length);
		if (len >= 5)
			throw new obnorix.Base.EElCRLError("Number is too long to fit into 32 bit integer");
		
		if (len < 1)
		{
			result = 0;
			return result;
		}
		
		int shift = 0;
		{
			int stop1 = len;
			int i1 = 1;
			if (i1 <= stop1)
			{
				do
				{
					result = result | ((FBinaryNumber[len - i1] & 255) << shift);
					shift += 8;
					i1++;
				}
				while (!(i1 > stop1));
			}
		}
		
		return result;
	}
	
	@Override
	public byte [] getOID()
	{
		return TByteArrayConst.assign_2(obnorix.Base.SBCRL.SB_OID_EXT_CRLNUMBER);
	}
	
	/**
	 * Builds tag 2, one length byte and the content; an empty number is written as 02 01 00, which
	 * is INTEGER zero. For {01 02} the result is 02 02 01 02.
	 */
	@Override
	public byte [] getValue()
	{
		byte [] result = new byte[0];
		
		byte [] tag = new byte[0];
		if (FBinaryNumber != null && FBinaryNumber.length != 0)
		{
			tag = (byte[])ArrayHelper.resize(tag, new byte[(FBinaryNumber == null ? 0 : FBinaryNumber.length) + 2], false, true);
			tag[0] = 2;
			tag[1] = (byte)((FBinaryNumber == null ? 0 : FBinaryNumber.length) & 255);
			obnorix.Base.SBBufferUtils.sbMove(FBinaryNumber, 0, tag, 2, (FBinaryNumber == null ? 0 : FBinaryNumber.length));
		}
		else
		{
			tag = (byte[])ArrayHelper.resize(tag, new byte[3], false, true);
			tag[0] = 2;
			tag[1] = 1;
			tag[2] = 0;
		}
		result = tag;
		return result;
	}
	
	/**
	 * Stores a copy, so later changes to the caller's array do not alter the number.
	 */
	public final void setBinaryNumber(byte [] value)
	{
		FBinaryNumber = obnorix.Base.SBBufferUtils.cloneArray(value);
	}
	
	/**
	 * Strips leading zero bytes from the 4-byte big-endian form, keeping one when the next byte has
	 * its top bit set: 258 gives 00 00 01 02, so ofs is
	 * 2 and the result is {01 02}. Because value is non-zero, some byte is non-zero and ofs stays
	 * below 4. Zero gives an empty array.
	 */
	public final void setNumber(int value)
	{
		if (value != 0)
		{
			byte [] buf = obnorix.Base.SBBufferUtils.getByteArrayFromDWordBE(value);
			
			int ofs = 0;
			while ((buf[ofs] & 255) == 0 && ofs < 4)
				ofs++;
			if (ofs > 0 && (buf[ofs] & 128) != 0)
				ofs--;
			FBinaryNumber = (byte[])ArrayHelper.resize(FBinaryNumber, new byte[4 - ofs], false, true);
			obnorix.Base.SBBufferUtils.sbMove(buf, ofs, FBinaryNumber, 0, (FBinaryNumber == null ? 0 : FBinaryNumber.length));
			byte [][] bufHolder = new byte[1][];
			ArrayHelper.initArray(bufHolder, 0);
			bufHolder[0] = buf;
			obnorix.Base.SBUtils.releaseArray(bufHolder);
		}
		else
			FBinaryNumber = new byte[0];
	}
	
	// the OID of this extension is fixed, so assignments are ignored
	@Override
	public void setOID(byte [] value)
	{
	}
	
	/**
	 * The base class keeps the raw value first. Only input of at least two bytes that starts with
	 * tag 2 is decoded, with the second byte taken as a one-byte length. A length past the end of
	 * the input throws, and any other input leaves the number unchanged. For 02 02 01 02 the
	 * number becomes {01 02}.
	 */
	@Override
	public void setValue(byte [] value)
	{
		byte [] v = new byte[0];
		
		super.setValue(value);
		if (value != null && value.length >= 2 && (value[0] & 255) == 2)
		{
			int len = ((value[1] & 255));
			if (len > value.length - 2)
				throw new obnorix.Base.EElCRLError("Invalid CRL number extension value");
			
			byte [] val = (byte[])ArrayHelper.resize(v, new byte[len], false, true);
			obnorix.Base.SBBufferUtils.sbMove(value, 2, val, 0, len);
			FBinaryNumber = val;
		}
	}
	
}
