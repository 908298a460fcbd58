/*
 * Holds process-wide PKCS#11 state and two helpers that strip leading zero bytes. The provider and
 * the EC parameter directory are both created on first request. The four byte-array constants are
 * filled at class load by internalInitialize and emptied again by internalFinalize.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.ByteArrayHelper;

final public class SBCryptoProvPKCS11 
{

static TElCustomCryptoProvider G_PKCS11CryptoProv;
static TElPKCS11ECParamsDirectory G_PKCS11ECParamsDirectory;

final static String SModuleNotFound = "PKCS#11 module not found";
final static String SSessionNotFound = "PKCS#11 session not found";
final static String SProviderRequiresElevatedPermissions = "TElPKCS11CryptoProvider requires elevated permissions";
public    static TByteArrayConst SB_ALGSCHEME_PKCS1 = new TByteArrayConst();
public    static TByteArrayConst SB_ALGSCHEME_OAEP = new TByteArrayConst();
public    static TByteArrayConst SB_ALGSCHEME_PSS = new TByteArrayConst();
public    static TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = new TByteArrayConst();

static
{
	// Runs once when the class is first loaded, so the four constants are assigned before any
	// caller reads them.
	internalInitialize();
}

private static final void SBCRYPTOPROVPKCS11_$$_finalize()
	{
	}

public final static void internalInitialize()
{
	// Each deepCopyAndAssign call returns the value passed to the next one, so one chained
	// expression fills all four constants and ends in fpcDeepCopy.
	ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(TByteArrayConst.assign(SBUtils.bytesOfString("")), SB_ALGSCHEME_PKCS1, ""),
		SB_ALGSCHEME_OAEP, ""), SB_ALGSCHEME_PSS, "").fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
}

public final static void internalFinalize()
{
	TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ALGSCHEME_PKCS1);
	TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ALGSCHEME_OAEP);
	TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_ALGSCHEME_PSS);
	TByteArrayConst.assign((byte[]) null).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
}

public final static TElCustomCryptoProvider pkcs11CryptoProvider()
{
	TElCustomCryptoProvider result = null;
	
	// The unlocked check skips the lock once the provider exists. The repeat check inside the lock
	// stops two threads that both saw null from each creating and registering a provider.
	if (G_PKCS11CryptoProv == null)
	{
		SBUtils.acquireGlobalLock();
		try
		{
			if (G_PKCS11CryptoProv == null)
			{
				G_PKCS11CryptoProv = new TElPKCS11CryptoProvider();
				SBUtils.registerGlobalObject(G_PKCS11CryptoProv, 110, null);
			}
		}
		finally
		{
			SBUtils.releaseGlobalLock();
		}
	}
	
	result = G_PKCS11CryptoProv;
	return result;
}

public final static TElPKCS11ECParamsDirectory pkcs11ECParamsDirectory()
{
	TElPKCS11ECParamsDirectory result;
	
	if (G_PKCS11ECParamsDirectory == null)
		G_PKCS11ECParamsDirectory = new TElPKCS11ECParamsDirectory();

	result = G_PKCS11ECParamsDirectory;
	return result;
}

public final static byte[] trimParam(byte[] param)
{
	byte[] result;
	int i = 0;
	
	// Skips leading zero bytes, treating a null array as length 0; for example, {0,0,5,7} stops at
	// i=2 and copies {5,7}.
	while (((param != null ? param.length : 0) > i) && (0xFF & param[i]) == 0)
	{
		++i;
	}
	
	result = SBStrUtils.copy(param, i, (param != null ? param.length : 0) - i);
	// Null, empty or all-zero input leaves nothing after trimming and becomes a single zero byte;
	// for example, {0,0} gives {0}.
	if ((result == null) || ((result != null ? result.length : 0) == 0))
	{
		result = (byte[]) ArrayHelper.copyArray(result, new byte[1], false, true);
		result[0] = 0;
	}
	
return result;
}

public final static byte[] truncateZeros(byte[] data, int dataLen)
{
	byte[] result;
	int leadingZeroCount = 0;
	
	leadingZeroCount = 0;
	// Counts zeros only within the first dataLen bytes, so data must hold at least that many; for
	// example, {0,0,9,1,2} with dataLen 4 gives 2 and copies {9,1}. An all-zero prefix requests a
	// zero-length copy rather than a single zero byte.
	while ((leadingZeroCount <= dataLen - 1) && (0xFF & data[leadingZeroCount]) == 0)
	{
		++leadingZeroCount;
	}
	
	result = SBBufferUtils.cloneArray(data, leadingZeroCount,
		dataLen - leadingZeroCount);
	
return result;
}

}
