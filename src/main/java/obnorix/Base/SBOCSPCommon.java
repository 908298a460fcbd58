/*
 * Holds the constants that OCSP code shares: certificate and responder statuses, error codes with
 * their texts, ResponseID kinds and byte constants for OCSP object identifiers. Loading the class
 * fills the error descriptions and then calls internalInitialize, which registers the errors with
 * SBErrors and builds the identifier constants; internalFinalize clears those constants again.
 * Helper methods convert between reason codes and reason flag bits, turn responder statuses into
 * text and drop a leading zero byte from ASN.1 integers.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

public final class SBOCSPCommon
{
	public static final int ERROR_FACILITY_OCSP = 77824;
	public static final short ERROR_OCSP_PROTOCOL_ERROR_FLAG = 2048;
	// OCSP certificate status values
	public static final short csGood = 0;
	public static final short csRevoked = 1;
	public static final short csUnknown = 2;
	// OCSP responder status values
	public static final short oseSuccessful = (short)0;
	public static final short oseMalformedRequest = (short)1;
	public static final short oseInternalError = (short)2;
	public static final short oseTryLater = (short)3;
	public static final short oseUnused1 = (short)4;
	public static final short oseSigRequired = (short)5;
	public static final short oseUnauthorized = (short)6;
	/**
	 * The ten codes from SB_OCSP_ERROR_FIRST to SB_OCSP_ERROR_LAST line up in order with the ten
	 * ErrorDescriptions entries. For example, 79875 is the third code, and entry 2 reads Invalid
	 * data.
	 */
	public static final int SB_OCSP_ERROR_NO_CERTIFICATES = 79873;
	public static final int SB_OCSP_ERROR_NO_ISSUER_CERTIFICATES = 79874;
	public static final int SB_OCSP_ERROR_WRONG_DATA = 79875;
	public static final int SB_OCSP_ERROR_NO_EVENT_HANDLER = 79876;
	public static final int SB_OCSP_ERROR_NO_PARAMETERS = 79877;
	public static final int SB_OCSP_ERROR_NO_REPLY = 79878;
	public static final int SB_OCSP_ERROR_WRONG_SIGNATURE = 79879;
	public static final int SB_OCSP_ERROR_UNSUPPORTED_ALGORITHM = 79880;
	public static final int SB_OCSP_ERROR_INVALID_RESPONSE = 79881;
	public static final int SB_OCSP_ERROR_WRONG_HTTP_REPLY = 79882;
	/**
	 * The range and the description array are sized separately, so adding a code means raising
	 * SB_OCSP_ERROR_LAST and adding a matching description.
	 */
	public static final int SB_OCSP_ERROR_FIRST = 79873;
	public static final int SB_OCSP_ERROR_LAST = 79882;
	
	/**
	 * Hold no value until internalInitialize builds them from the _STR strings below.
	 */
	public static TByteArrayConst SB_OCSP_OID_BASIC_RESPONSE = new TByteArrayConst();
	public static TByteArrayConst SB_OCSP_OID_NONCE = new TByteArrayConst();
	public static TByteArrayConst SB_OCSP_OID_OCSP_RESPONSE = new TByteArrayConst();
	static final String SB_OCSP_OID_BASIC_RESPONSE_STR = "\053\006\001\005\005\007\060\001\001";
	static final String SB_OCSP_OID_NONCE_STR = "\053\006\001\005\005\007\060\001\002";
	static final String SB_OCSP_OID_OCSP_RESPONSE_STR = "\053\006\001\005\005\007\060\001\004";
	/**
	 * Filled in the static initializer before internalInitialize runs, because registerErrors
	 * reads these texts through getErrorDescriptions.
	 */
	static AnsiString[] ErrorDescriptions;
	// ResponseID types
	public static final short ritName = 0;
	public static final short ritKeyHash = 1;
	public static TByteArrayConst SB_OID_OCSP_RESPONSE = new TByteArrayConst();
	static final String SB_OID_OCSP_RESPONSE_STR = "\053\006\001\005\005\007\020\002";
	
	static
	{
		AnsiString[] descriptions = new AnsiString[10];
		ArrayHelper.initObjectArray((Object[]) descriptions, 0);
		ErrorDescriptions = descriptions;
		ErrorDescriptions[0] = AnsiString.fromString("No certificates");
		ErrorDescriptions[1] = AnsiString.fromString("No issuer certificates");
		ErrorDescriptions[2] = AnsiString.fromString("Invalid data");
		ErrorDescriptions[3] = AnsiString.fromString("No event handler");
		ErrorDescriptions[4] = AnsiString.fromString("No parameters");
		ErrorDescriptions[5] = AnsiString.fromString("No reply");
		ErrorDescriptions[6] = AnsiString.fromString("Invalid signature");
		ErrorDescriptions[7] = AnsiString.fromString("Unsupported algorithm");
		ErrorDescriptions[8] = AnsiString.fromString("Invalid response");
		ErrorDescriptions[9] = AnsiString.fromString("Invalid HTTP reply");
		// Must come after the ten descriptions are set, since it registers them.
		internalInitialize();
	}
	
	private static final void finalizeOCSPCommon()
	{
	}
	
	/**
	 * Maps reason code n to the flag 1 << n for codes 0 to 6 and 8 to 10; for example, 3 gives 8.
	 * Code 7 and every other value fall back to 1, the same result as code 0.
	 */
	public static final int enumToReasonFlag(int ReasonCode)
	{
		int result;
		result = 1;
		int localVar0 = ReasonCode;
		if (localVar0 == 0) result = 1;
		else if (localVar0 == 1) result = 2;
		else if (localVar0 == 2) result = 4;
		else if (localVar0 == 3) result = 8;
		else if (localVar0 == 4) result = 16;
		else if (localVar0 == 5) result = 32;
		else if (localVar0 == 6) result = 64;
		else if (localVar0 == 8) result = 256;
		else if (localVar0 == 9) result = 512;
		else if (localVar0 == 10) result = 1024;
		return result;
	}
	
	/**
	 * Example: input 0x06 gives 0x60, since bit 0x04 maps to 0x20 and bit 0x02 maps to 0x40. Bit
	 * 0x01 and any bit above 0x400 are dropped.
	 */
	public static final int enumToReasonFlags(int ReasonCode)
	{
		int result;
		result = 0;
		// the upper bits are copied as is, bits 0x02..0x40 are mapped in reverse order
		if ((ReasonCode & 0x400) == 0x400) result |= 0x400;
		if ((ReasonCode & 0x200) == 0x200) result |= 0x200;
		if ((ReasonCode & 0x100) == 0x100) result |= 0x100;
		if ((ReasonCode & 0x80) == 0x80) result |= 0x80;
		if ((ReasonCode & 0x40) == 0x40) result |= 0x02;
		if ((ReasonCode & 0x20) == 0x20) result |= 0x04;
		if ((ReasonCode & 0x10) == 0x10) result |= 0x08;
		if ((ReasonCode & 0x08) == 0x08) result |= 0x10;
		if ((ReasonCode & 0x04) == 0x04) result |= 0x20;
		if ((ReasonCode & 0x02) == 0x02) result |= 0x40;
		return result;
	}
	
	public static final String[] getErrorDescriptions()
	{
		String[] result;
		int i;
		result = new String[0];
		ArrayHelper.initStringArray(result, 0);
		String[] localBuf0 = new String[10];
		ArrayHelper.initStringArray(localBuf0, 0);
		result = (String[]) ArrayHelper.copyArray(result, localBuf0, false, true);
		// The bound is the new array's length, ten, which matches the number of ErrorDescriptions
		// entries.
		for (i = 0; i <= ((result != null) ? result.length : 0) - 1; i++)
		{
			result[i] = ArrayHelper.toStringValue(ErrorDescriptions[i]);
		}
		
		return result;
	}
	
	/**
	 * Any value outside 0 to 6 gives unknown.
	 */
	public static final String getOCSPServerErrorStr(short OCSPServerError)
	{
		String result;
		short localVar0 = OCSPServerError;
		if ((localVar0 == SBOCSPCommon.oseSuccessful)) result = "success";
		else if ((localVar0 == SBOCSPCommon.oseMalformedRequest)) result = "malformed request";
		else if ((localVar0 == SBOCSPCommon.oseInternalError)) result = "internal error";
		else if ((localVar0 == SBOCSPCommon.oseTryLater)) result = "try later";
		else if ((localVar0 == SBOCSPCommon.oseUnused1)) result = "unused";
		else if ((localVar0 == SBOCSPCommon.oseSigRequired)) result = "signature required";
		else if ((localVar0 == SBOCSPCommon.oseUnauthorized)) result = "unauthorized";
		else result = "unknown";
		return result;
	}
	
	public static final void internalInitialize()
	{
		registerErrors();
		// Read from the inside out: a constant is built from the basic-response string and then
		// passed along with each field and the next string in turn. The last result is deep-copied
		// into SB_OID_OCSP_RESPONSE.
		ByteArrayConstCopier.copyAndCreateConst(
			ByteArrayConstCopier.copyAndCreateConst(
				ByteArrayConstCopier.copyAndCreateConst(
					SBUtils.createByteArrayConst(AnsiString.fromString(SB_OCSP_OID_BASIC_RESPONSE_STR)),
					SB_OCSP_OID_BASIC_RESPONSE, SB_OCSP_OID_NONCE_STR),
				SB_OCSP_OID_NONCE, SB_OCSP_OID_OCSP_RESPONSE_STR),
			SB_OCSP_OID_OCSP_RESPONSE, SB_OID_OCSP_RESPONSE_STR).fpcDeepCopy(SB_OID_OCSP_RESPONSE);
	}
	
	public static final void internalFinalize()
	{
		// Each of the four identifier constants is overwritten by deep-copying a constant built
		// from null.
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OCSP_OID_BASIC_RESPONSE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OCSP_OID_NONCE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OCSP_OID_OCSP_RESPONSE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_OCSP_RESPONSE);
	}
	
	public static final byte[] readAsnInteger(byte[] Data)
	{
		byte[] result;
		result = new byte[0];
		// Drops one leading zero byte: {0x00, 0x81} gives {0x81}. Any other input, including empty
		// or null, is passed to SBBufferUtils.cloneArray.
		if ((Data != null && Data.length > 0) && (Data[0] & 0xFF) == 0)
		{
			result = (byte[]) ArrayHelper.copyArray(result, new byte[Data.length - 1], false, true);
			// A lone zero byte yields an empty result, with nothing to move.
			if (Data.length > 1)
			{
				SBBufferUtils.sbMove(Data, 1, result, 0, (result != null) ? result.length : 0);
			}
			
		}
		else
		{
			result = SBBufferUtils.cloneArray(Data);
		}
		
		return result;
	}
	
	/**
	 * Reverses enumToReasonFlag for single flags only; any other value, including combined flags
	 * such as 3, gives 0.
	 */
	public static final int reasonFlagToEnum(int ReasonFlag)
	{
		int result;
		result = 0;
		int localVar0 = ReasonFlag;
		if (localVar0 == 1) result = 0;
		else if (localVar0 == 2) result = 1;
		else if (localVar0 == 4) result = 2;
		else if (localVar0 == 8) result = 3;
		else if (localVar0 == 16) result = 4;
		else if (localVar0 == 32) result = 5;
		else if (localVar0 == 64) result = 6;
		else if (localVar0 == 256) result = 8;
		else if (localVar0 == 512) result = 9;
		else if (localVar0 == 1024) result = 10;
		return result;
	}
	
	public static final void registerErrors()
	{
		String[] strs;
		strs = new String[0];
		ArrayHelper.initStringArray(strs, 0);
		strs = SBOCSPCommon.getErrorDescriptions();
		// The full code range goes to SBErrors together with the ten texts, in the same order.
		SBErrors.registerErrors(strs, SB_OCSP_ERROR_FIRST, SB_OCSP_ERROR_LAST);
		String[][] localBuf1 = new String[1][];
		ArrayHelper.prepareArray(localBuf1, 0);
		localBuf1[0] = strs;
		// The temporary copy of the descriptions is released once it is registered.
		SBUtils.releaseArray(localBuf1);
	}
	
}    //SBOCSPCommon
