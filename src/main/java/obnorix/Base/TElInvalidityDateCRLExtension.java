/*
 * Holds one date for a CRL extension with a fixed OID. getValue writes it as an ASN.1
 * GeneralizedTime (tag 24) and setValue reads it back. Input that is too short or not tagged 24
 * resets the date to the empty value.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

public class TElInvalidityDateCRLExtension extends TElCustomExtension
{
	Date FDate;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void clear()
	{
		FDate = SBDateUtils.emptyDateTime();
	}

	public Date getInvalidityDate()
	{
		Date result;

		result = FDate;
		return result;
	}

	@Override
	public byte[] getOID()
	{
		byte[] result;

		result = TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_INVALIDITYDATE);
		return result;
	}

	@Override
	public byte[] getValue()
	{
		byte[] result;

		result = SBASN1.writeStringPrimitive((byte)24, SBDateUtils.dateTimeToGeneralizedTime(FDate));
		return result;
	}

	public void setInvalidityDate(Date value)
	{
		FDate = value;
	}

	/**
	 * The OID is fixed by getOID, so any value passed here is ignored.
	 */
	@Override
	public void setOID(byte[]  value)
	{

	}

	@Override
	public void setValue(byte[] Value)
	{
		String s;
		byte[] buf = new byte[0];

		s = "";

		super.setValue(Value);

		// The value must be longer than three bytes and start with tag 24. Byte 1 is read as a
		// single length byte, and that many content bytes are copied from offset 2.
		if ((Value != null ? Value.length : 0) > 3 && ((int)Value[0] & 0xFF) == 24)
		{
			int len = ((int)Value[1] & 0xFF);
			buf = (byte[]) ArrayHelper.resizeArray(buf, new byte[len], false, true);
			SBBufferUtils.sbMove(Value, 2, buf, 0, (buf != null ? buf.length : 0));

			try
			{
				s = SBUtils.stringOfBytes(buf);
				FDate = SBDateUtils.generalizedTimeToDateTime(s);
			}
			catch (Exception failed)
			{
				// When the default handler returns false, the same content is parsed again as
				// UTCTime instead of rethrowing.
				if (SBBaseClasses.defaultExceptionHandler(failed, ""))
					throw failed;
				else
					FDate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(buf), false);
			}

			byte[][] bufRef = new byte[1][];
			ArrayHelper.initByteArrays(bufRef, 0);
			bufRef[0] = buf;
			SBUtils.releaseArray(bufRef);

			String[] strRef = new String[1];
			ArrayHelper.initStrings(strRef, 0);
			strRef[0] = s;
			SBUtils.releaseString(strRef);
		}
		else FDate = SBDateUtils.emptyDateTime();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
