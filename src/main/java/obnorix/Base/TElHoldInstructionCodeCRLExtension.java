/*
 * Builds and reads the value of the CRL hold-instruction-code extension. The value is a single
 * OID, written as tag 6, one length byte and the OID bytes, and it is mapped to or from the FCode
 * enum. getValue encodes from FCode, and setValue parses the bytes back into FCode, falling back
 * to icNone.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElHoldInstructionCodeCRLExtension extends TElCustomExtension
{
	/**
	 * The current instruction; clear resets it to icNone.
	 */
	TElInstructionCode FCode;
	
	@Override
	public byte[] getOID()
	{
		return TByteArrayConst
			.assign_2(SBCRL.SB_OID_EXT_HOLDINSTRUCTIONCODE);
	}
	
	/**
	 * Ordinal 0 encodes the none OID and ordinal 1 the call-issuer OID; any other ordinal encodes
	 * the reject OID. The length byte is the low 8 bits of the OID constant's length.
	 */
	@Override
	public byte[] getValue()
	{
		byte[] result;
		// 6 is the ASN.1 OBJECT IDENTIFIER tag
		switch (FCode.fpcOrdinal())
		{
			case 0: result = 
					SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)6), SBBufferUtils.getByteArrayFromByte((byte)(SBCRL.SB_OID_EXT_HIC_NONE.length() & 
					0xFF)), TByteArrayConst
							.assign_2(SBCRL.SB_OID_EXT_HIC_NONE));
				break;
			case 1: result = 
					SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)6), SBBufferUtils.getByteArrayFromByte((byte)(SBCRL.SB_OID_EXT_HIC_CALLISSUER.length() & 
					0xFF)), TByteArrayConst
							.assign_2(SBCRL.SB_OID_EXT_HIC_CALLISSUER));
				break;
			default: result = 
					SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte)6), SBBufferUtils.getByteArrayFromByte((byte)(SBCRL.SB_OID_EXT_HIC_REJECT.length() & 
					0xFF)), TByteArrayConst
							.assign_2(SBCRL.SB_OID_EXT_HIC_REJECT));
				break;
		}
		return result;
	}
	
	@Override
	public void setValue(byte[] value)
	{
		byte[] code = new byte[0];
		super.setValue(value);
		TElInstructionCode instructionCode = TElInstructionCode.icNone;
		// A value of 3 bytes or fewer is left as icNone.
		if ((value !=  null) && (value.length > 3))
		{
			// The length byte must fit within the bytes after the two-byte header. For example,
			// {6, 3, a, b, c} passes, because 3 is at most 5 - 2.
			if ((((int)(value[0] & 0xFF)) == 6) && 
					(((int)(value[1] & 0xFF)) <= value.length - 2))
			{
				// Only the declared length is copied, so bytes after the OID are ignored.
				code = 
					(byte[])ArrayHelper.resizeArray(code, new byte[(int)(value[1] & 
					0xFF)], false, true);
				SBBufferUtils.sbMove(value, 2, code, 0, code.length);
				if (SBBufferUtils
						.compareContent(code, SBCRL.SB_OID_EXT_HIC_CALLISSUER))
				{
					instructionCode = TElInstructionCode.icCallIssuer;
				}
				else if (SBBufferUtils
						.compareContent(code, SBCRL.SB_OID_EXT_HIC_REJECT))
					{
						instructionCode = TElInstructionCode.icReject;
					}
			}
		}
		// A value that is malformed or names an unrecognised OID still ends up as icNone.
		FCode = instructionCode;
		byte[][] holder = new byte[1][];
		ArrayHelper.fillEmptyArrays(holder, 0);
		holder[0] = code;
		SBUtils.releaseArray(holder);
	}
	
	@Override
	public void setOID(byte[] value)
	{
		
	}
	
	@Override
	public void clear()
	{
		FCode =  TElInstructionCode.icNone;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	public TElInstructionCode getCode()
	{
		return FCode;
	}
	
	public void setCode(TElInstructionCode value)
	{
		FCode = value;
	}
}
