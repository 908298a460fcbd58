/*
 * Holds one recipient's data: its version, the issuer identifying its certificate, the encrypted
 * key, and the key-encryption algorithm. The algorithm is stored as raw bytes with parameters and,
 * separately, as an optional identifier object. The issuer is created in the constructor and
 * owned. The identifier starts null, and Destroy frees it only if one was set.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS7Recipient extends DestructibleObject
{
	int FVersion;
	TElPKCS7Issuer FIssuer;
	byte[] FEncryptedKey;
	byte[] FKeyEncryptionAlgorithm;
	byte[] FKeyEncryptionAlgorithmParams;
	TElAlgorithmIdentifier FKeyEncryptionAlgorithmIdentifier;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElPKCS7Recipient()
	{
		FIssuer = new TElPKCS7Issuer();
		// Stays null until setKeyEncryptionAlgorithmIdentifier is called; getters may therefore
		// return null.
		FKeyEncryptionAlgorithmIdentifier = (TElAlgorithmIdentifier)(null);
	}

	@Override
	public void Destroy()
	{
		{
			Object[] releaseVar0 = { FIssuer };
			SBUtils.freeAndNil(releaseVar0);
			FIssuer = (TElPKCS7Issuer)(releaseVar0[0]);
		}
		// The guard is needed because the identifier is optional and may never have been assigned.
		if (FKeyEncryptionAlgorithmIdentifier != null)
		{
			{
				Object[] releaseVar1 = { FKeyEncryptionAlgorithmIdentifier };
				SBUtils.freeAndNil(releaseVar1);
				FKeyEncryptionAlgorithmIdentifier = (TElAlgorithmIdentifier)(releaseVar1[0]);
			}
		}
		{
			byte[][] vKeyEncryptionAlgorithm = new byte[1][];
			ArrayHelper.initElement(vKeyEncryptionAlgorithm, 0);
			vKeyEncryptionAlgorithm[0] = FKeyEncryptionAlgorithm;
			byte[][] vKeyEncryptionAlgorithmParams = new byte[1][];
			ArrayHelper.initElement(vKeyEncryptionAlgorithmParams, 0);
			vKeyEncryptionAlgorithmParams[0] = FKeyEncryptionAlgorithmParams;
			byte[][] vEncryptedKey = new byte[1][];
			ArrayHelper.initElement(vEncryptedKey, 0);
			vEncryptedKey[0] = FEncryptedKey;
			// All three byte arrays are released in one call, and the fields take back whatever
			// the helper leaves in the holders.
			SBUtils.releaseArrays(vKeyEncryptionAlgorithm, vKeyEncryptionAlgorithmParams, vEncryptedKey);
			FKeyEncryptionAlgorithm = vKeyEncryptionAlgorithm[0];
			FKeyEncryptionAlgorithmParams = vKeyEncryptionAlgorithmParams[0];
			FEncryptedKey = vEncryptedKey[0];
		}
		super.Destroy();
	}

	public byte[] getEncryptedKey()
	{
		return FEncryptedKey;
	}

	public TElPKCS7Issuer getIssuer()
	{
		return FIssuer;
	}

	public byte[] getKeyEncryptionAlgorithm()
	{
		return FKeyEncryptionAlgorithm;
	}

	public TElAlgorithmIdentifier getKeyEncryptionAlgorithmIdentifier()
	{
		return FKeyEncryptionAlgorithmIdentifier;
	}

	public byte[] getKeyEncryptionAlgorithmParams()
	{
		return FKeyEncryptionAlgorithmParams;
	}

	public int getVersion()
	{
		return FVersion;
	}

	/**
	 * Byte-array setters go through SBBufferUtils.cloneArray instead of keeping the caller's
	 * reference.
	 */
	public final void setEncryptedKey(byte[] value)
	{
		FEncryptedKey = SBBufferUtils.cloneArray(value);
	}

	public final void setKeyEncryptionAlgorithm(byte[] value)
	{
		FKeyEncryptionAlgorithm = SBBufferUtils.cloneArray(value);
	}

	/**
	 * The object is stored as given, and Destroy later frees it, so passing one hands its lifetime
	 * to this recipient.
	 */
	public void setKeyEncryptionAlgorithmIdentifier(TElAlgorithmIdentifier value)
	{
		FKeyEncryptionAlgorithmIdentifier = value;
	}

	public final void setKeyEncryptionAlgorithmParams(byte[] value)
	{
		FKeyEncryptionAlgorithmParams = SBBufferUtils.cloneArray(value);
	}

	public void setVersion(int value)
	{
		FVersion = value;
	}
}
