package obnorix.PKI;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;

/**
 * Unit-level helpers of the Key Vault crypto provider: its shared default instance and the
 * parameter helpers its keys and contexts use.
 */
public final class SBCryptoProvKeyVault
{
	static TElCustomCryptoProvider G_KeyVaultCryptoProv;

	private SBCryptoProvKeyVault()
	{
	}

	/**
	 * Created once under the global lock and registered as a global object, as the PKCS#11
	 * provider's default instance is.
	 */
	public static TElCustomCryptoProvider keyVaultCryptoProvider()
	{
		if (G_KeyVaultCryptoProv == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_KeyVaultCryptoProv == null)
				{
					G_KeyVaultCryptoProv = new TElKeyVaultCryptoProvider();
					SBUtils.registerGlobalObject(G_KeyVaultCryptoProv, 110, null);
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return G_KeyVaultCryptoProv;
	}

	/**
	 * The hash algorithm named by the hash-algorithm context property, or SB_ALGORITHM_UNKNOWN
	 * when parameters is null or does not name one.
	 */
	public static int getHashAlgorithmFromECParams(TElCPParameters parameters)
	{
		if (parameters == null)
			return SBConstants.SB_ALGORITHM_UNKNOWN;
		byte[] oid = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM));
		if ((oid == null) || (oid.length == 0))
			return SBConstants.SB_ALGORITHM_UNKNOWN;
		return SBConstants.getHashAlgorithmByOID(oid);
	}

	/**
	 * Left-pads a curve field element with zero bytes to len bytes, so that values of different
	 * encodings compare equal; a longer value is returned unchanged.
	 */
	public static byte[] extendECField(byte[] value, int len)
	{
		int size = (value != null) ? value.length : 0;
		if (size >= len)
			return SBBufferUtils.cloneArray(value);
		byte[] result = new byte[len];
		if (size > 0)
			System.arraycopy(value, 0, result, len - size, size);
		return result;
	}
}
