package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ShortString;

public final class SBCryptoProvBuiltInPKI
{
	static TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = new TByteArrayConst();

    static TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_OAEP = new TByteArrayConst();

    static TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PSS = new TByteArrayConst();

	static 
	{
		internalInitialize();
    }

    public static final void internalInitialize()
	{
		ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(TByteArrayConst.assign(SBUtils.bytesOfString("")), 
		SB_KEYPROP_RSA_KEYFORMAT_PKCS1, ""), SB_KEYPROP_RSA_KEYFORMAT_OAEP, "").fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PSS);
	}
	
    private static void finalizeImplicit()
	{	
	}
    
    // Wraps the algorithm identifier and the data into a DER DigestInfo: SEQUENCE { SEQUENCE { OID,
    // NULL }, OCTET STRING }
    public static final byte[] addAlgorithmPrefix(byte[] data, byte[] algID)
    {
        ShortString algIDHeader = ShortString.withCapacity((byte) -1);
        ArrayHelper.concat(algIDHeader, ShortString.fromString("\u0006"), ArrayHelper.fromByte((byte) ((algID != null ? algID.length : 0) & 0xff)));
        byte[] algIDContent = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(ArrayHelper.asString(algIDHeader)), algID),
                SBUtils.bytesOfString("\u0005\u0000"));
        ShortString algIDSeqHeader = ShortString.withCapacity((byte) -1);
        ArrayHelper.concat(algIDSeqHeader, ShortString.fromString("0"), ArrayHelper.fromByte((byte) ((algIDContent != null ? algIDContent.length : 0) & 0xff)));
        byte[] algIDSeq = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(ArrayHelper.asString(algIDSeqHeader)), algIDContent);
        ShortString dataHeader = ShortString.withCapacity((byte) -1);
        ArrayHelper.concat(dataHeader, ShortString.fromString("\u0004"), ArrayHelper.fromByte((byte) ((data != null ? data.length : 0) & 0xff)));
        byte[] content = SBBufferUtils.sbConcatArrays(algIDSeq,
                SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(ArrayHelper.asString(dataHeader)), data));
        ShortString outerHeader = ShortString.withCapacity((byte) -1);
        ArrayHelper.concat(outerHeader, ShortString.fromString("0"), ArrayHelper.fromByte((byte) ((content != null ? content.length : 0) & 0xff)));
        return SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(ArrayHelper.asString(outerHeader)), content);
    }

    public static final boolean algorithmPrefixNeeded()
	{
		return true;
    }
    
    public static final void internalFinalize()
	{
		TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_OAEP);
        TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PSS);
    }
	
    // Checks that the MGF algorithm matches the given hash algorithm
    public static final boolean isConsistentMGF(int algID, int mgf1AlgID)
	{
		boolean result;

		result = false;

		if (algID == 513)
		{
			result = true;
		}
		else if ((algID == 514 && mgf1AlgID == 28929))
		{
			result = true;
		}
		else if ((algID == 515 && mgf1AlgID == 28935))
		{
			result = true;
		}
		else if ((algID == 516 && mgf1AlgID == 28932))
		{
			result = true;
		}
		else if ((algID == 517 && mgf1AlgID == 28933))
		{
			result = true;
		}
		else if ((algID == 518 && mgf1AlgID == 28934))
		{
			result = true;
		}
		else if ((algID == 519 && mgf1AlgID == 28937))
		{
			result = true;
		}
		else if ((algID == 520 && mgf1AlgID == 28941))
		{
			result = true;
		}

		return result;
	}

    public static final void lIntToByteArray(TLInt li, byte[][] buffer)
	{
		byte[][] temB = new byte[1][];
		
		ArrayHelper.setLength(temB, 0);
		temB[0] = buffer[0];
		
		SBMath.lIntToPointer(li, temB);
		
		buffer[0] = temB[0];
	}

    public static final byte[] trimParam(byte[] param)
	{
        byte[] result;
        int i;

        for (i = 0; (param!=null?param.length:0) > i; i++)
		{
			if ((param[i] & 0xFF) != 0)
			{
			    break;
			}
        }

        result = SBBufferUtils.cloneArray(param, i);
        if ((result == null || result.length == 0))
		{
            result = (byte[]) ArrayHelper.resizeArray(result, new byte[1], false, true);
            result[0] = 0;
		}
        return result;
	}
}
