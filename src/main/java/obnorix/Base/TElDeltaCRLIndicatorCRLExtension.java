/*
 * Stores a delta CRL indicator, a base CRL number, as big-endian bytes. getValue encodes it as a
 * DER INTEGER: tag 2, one length byte, then the content. setValue parses the same layout, and
 * setNumber and getNumber convert between an int and the shortest byte form. The OID is fixed, and
 * setOID does nothing.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElDeltaCRLIndicatorCRLExtension extends TElCustomExtension {
	byte[] FBinaryNumber;

	@Override
	public void clear() {
		FBinaryNumber = SBUtils.emptyArray();
	}

	public byte[] getBinaryNumber() {
		return FBinaryNumber;
	}

	public final int getNumber() {
		int Result = 0;
		int k = 0;
		int b = 0;
		if (FBinaryNumber != null && FBinaryNumber.length != 0)
		{
			int binLen = 0;
			if (FBinaryNumber != null)
			{
				binLen = FBinaryNumber.length;
			}
			// At most four bytes fit into an int; five or more throw.
			if (binLen >= 5)
			{
				throw new EElCRLError("Number is too long to fit into 32 bit integer");
			}

			binLen = 0;
			if (FBinaryNumber != null)
		{
			binLen = FBinaryNumber.length;
		}
			if (binLen >= 1)
			{
				// big-endian: the last byte is the least significant
				for (k = binLen, b = 0; k-->=1;)
				{
					Result = Result | (FBinaryNumber[k] & 0xFF) << b;
					b = b + 8;
				}
			}

		}
		return Result;
	}

	@Override
	public byte[] getOID() {
		return TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_DELTACRLINDICATOR);
	}

	@Override
	public byte[] getValue() {
		byte[] Result = new byte[0];
		int binLen = 0;
		if (FBinaryNumber == null || FBinaryNumber.length == 0)
		{
			// An empty number is encoded as 02 01 00, the INTEGER zero.
			binLen = 1;
			Result = (byte[]) ArrayHelper.copy(Result, new byte[binLen + 2], false, true);
			Result[0] = (byte)2;
			Result[1] = 1;
			Result[2] = (byte)(0 & 0xFF);
		}
		else
		{
			binLen = 0;
			if (FBinaryNumber != null)
			{
				binLen = FBinaryNumber.length;
			}
			Result = (byte[]) ArrayHelper.copy(Result, new byte[binLen + 2], false, true);
			Result[0] = (byte)2;
			binLen = 0;
			if (FBinaryNumber != null)
			{
				binLen = FBinaryNumber.length;
			}
			// The length is written as a single short-form byte.
			Result[1] = (byte)(binLen & 0xFF);
			binLen = 0;
			if (FBinaryNumber != null)
			{
				binLen = FBinaryNumber.length;
			}
			SBBufferUtils.sbMove(FBinaryNumber, 0, Result, 2, binLen);
		}
		return Result;
	}

	public final void setBinaryNumber(byte[] Value) {
		FBinaryNumber = SBBufferUtils.cloneArray(Value);
	}

	public final void setNumber(int Value) {
		int k;
		if (Value != 0)
		{
			byte[] buf = new byte[0];
			byte[] copier_1;
			byte[][] j = new byte[1][];
			buf = SBBufferUtils.getByteArrayFromDWordBE(Value);
			// Leading zero bytes are skipped, but the scan stops at index 3, so at least one byte
			// is kept. Example: 258 gives 00 00 01 02, k = 2, stored as 01 02.
			for (k = 0; k < 3; k++)
			{
				if ((buf[k] & 0xFF) != 0)
				{
					break;
				}

			}
			// One zero byte stays when the next byte has its top bit set, so the INTEGER is not
			// read as negative.
			if (k > 0 && (buf[k] & 0x80) != 0)
			{
				// Example: 128 gives 00 00 00 80; k moves from 3 to 2, so 00 80 is stored.
				k--;
			}
			copier_1 = FBinaryNumber;
			FBinaryNumber = (byte[]) ArrayHelper.copy(copier_1, new byte[4 - k], false, true);
			SBBufferUtils.sbMove(buf, k, FBinaryNumber, 0, FBinaryNumber != null ? FBinaryNumber.length : 0);
			{ArrayHelper.clearSlot(j, 0); j[0] = buf; SBUtils.releaseArray(j); buf = j[0];}
		}

		else
		{
			// Zero is stored as empty, which getValue encodes as INTEGER zero and getNumber reads
			// as 0.
			FBinaryNumber = new byte[0];
		}

	}

	@Override
	public void setOID(byte[] value) {
	}

	@Override
	public void setValue(byte[] value) {
		byte[] b = new byte[0];
		super.setValue(value);
		// The number is updated only when the value has at least two bytes and starts with tag 2.
		// Otherwise the previous number is kept, and any bytes after the stated length are
		// ignored.
		if (value != null && value.length >= 2 && (value[0] & 0xFF) == 2)
		{
			int len = value[1] & 0xFF;
			if (len > value.length - 2)
			{
				throw new EElCRLError("Invalid delta CRL indicator extension value");
			}
			byte[] copier_2 = b;
			b = (byte[]) ArrayHelper.copy(copier_2, new byte[len], false, true);
			SBBufferUtils.sbMove(value, 2, b, 0, len);
			FBinaryNumber = b;
		}

	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElDeltaCRLIndicatorCRLExtension() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
