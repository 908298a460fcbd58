/*
 * Builds the cipher and key material for ZIP strong encryption and supplies the password it needs.
 * zipCipherInstance turns a ZIP algorithm id into a symmetric cipher through a short-lived factory
 * tied to the inherited crypto provider manager. deriveKey uses the same manager to stretch a
 * digest of a secret into a key of the requested bit length. doPasswordNeeded looks for the
 * password first in the stored field, then through the OnPasswordNeeded handler, and otherwise
 * uses an empty one.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCryptoMode;

class TElZipStrongEncryptionBaseUnit extends TElZipProcessingUnit
{
	/**
	 * When non-empty, this password is used without raising OnPasswordNeeded.
	 */
	protected String FPassword;
	protected TSBZipPasswordNeededEvent FOnPasswordNeeded;
	static
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Any id not listed below leaves the result null, so callers must check it. The factory is
	 * freed in finally, but the returned cipher is left to the caller.
	 */
	public final TElSymmetricCrypto zipCipherInstance(int encryptionAlgorithm)
	{   
		TElSymmetricCrypto result;
		TElSymmetricCryptoFactory factory;
		result = null;
		factory = new TElSymmetricCryptoFactory();
		factory.setCryptoProviderManager(FCryptoProviderManager);
		try
		{
			{
				// maps the ZIP encryption algorithm id to the crypto factory algorithm id
				switch (encryptionAlgorithm)
				{
				case 26113: 
				{
				
					result = factory.createInstance(28674, 
						TSBSymmetricCryptoMode.cmCBC);
					break;
				}
				// Ids 26114 and 26370 give the same factory algorithm, in default mode rather than
				// CBC.
				case 26114: 
				{
				
					result = factory.createInstance(28676, 
						TSBSymmetricCryptoMode.cmDefault);
					break;
				}
				case 26115: 
				{
				
					result = factory.createInstance(28675, 
						TSBSymmetricCryptoMode.cmCBC);
					break;
				}
				case 26126: 
				{
				
					result = factory.createInstance(28677, TSBSymmetricCryptoMode.cmCBC);
					break;
				}
				case 26127: 
				{
				
					result = factory.createInstance(28678, 
						TSBSymmetricCryptoMode.cmCBC);
					break;
				}
				case 26128: 
				{
				
					result = factory.createInstance(28679, 
						TSBSymmetricCryptoMode.cmCBC);
					break;
				}
				case 26370: 
				{
				
					result = factory.createInstance(28676, 
						TSBSymmetricCryptoMode.cmDefault);
					break;
				}
				case 26400: 
				{
				
					result = factory.createInstance(28688, 
						TSBSymmetricCryptoMode.cmCBC);
					break;
				}
				case 26401: 
				{
				
					result = factory.createInstance(28689, TSBSymmetricCryptoMode.cmCBC);
					break;
				}
				case 26625: 
				{
				
					result = factory.createInstance(28673, TSBSymmetricCryptoMode.cmDefault);
					break;
				}
				}
			}
		}
		finally
		{
			Object factoryHolder[] = {factory};
			SBUtils.freeAndNil(factoryHolder);
			factory = (TElSymmetricCryptoFactory)(factoryHolder[0]);
		}
		return result;
	}

	/**
	 * keySize is in bits. The value is hashed, and the digest is XORed into two 64-byte pad
	 * blocks. Each block is hashed separately, and the key is the leading keySize/8 bytes of the
	 * two digests joined. For keySize 128, the key is the first 16 bytes of that join.
	 */
	public final byte[] deriveKey(byte[] value, int keySize)
	{   
		byte[] result;
		result = new byte[0];
		byte[] buf = new byte[0];
		byte[] hash = new byte[0];
		byte[] hash1 = new byte[0];
		// Only whole bytes, up to 40 of them, are accepted. keySize 0 passes and yields an empty
		// key.
		if (keySize > 40*8 || (keySize & 7) != 0)
		{
			throw new EElZipError(124944,
				"Invalid key size");
		}
		TElHashFunction hf;
		hf = new TElHashFunction(28929, (TElCPParameters)(null),
			FCryptoProviderManager, (TElCustomCryptoProvider)(null));
		try
		{
			hf.update(value);
			hash = hf.finish();
			// first 64 bytes hold the inner pad, the next 64 bytes the outer pad
			buf = (byte[])ArrayHelper.resize(buf, new byte[64 * 2], false, true);
			for (int i = 0; i < 64; i++)
			{
				buf[i] = (byte)(54);
				buf[i + 64] = (byte)(92);
			}
			// The XOR covers only the digest's length, so the rest of each pad block keeps its
			// fill byte.
			for (int i = 0; i <= ((hash != null ? hash.length : 0)
				) - 1; i++)
			{
				buf[i] = (byte)((buf[i] & 0xFF) ^ 
					(hash[i] & 0xFF));
				buf[i + 64] = (byte)((buf[i + 64] & 0xFF) ^ 
					(hash[i] & 0xFF));
			}
			hf.reset();
			hf.update(buf, 0, 64);
			hash = hf.finish();
			hf.reset();
			hf.update(buf, 64, 64);
			hash1 = hf.finish();
			int hashLength;
			hashLength = (hash != null ? hash.length : 0);
			// buf is reused to hold both digests back to back, so it is twice hashLength long.
			buf = (byte[])ArrayHelper.resize(buf, new byte[hashLength << 1], false, true);
			result = (byte[])ArrayHelper.resize(result, new byte[keySize >>> 3], false, true);
			SBBufferUtils.sbMove(hash, 0, buf, 0, hashLength);
			SBBufferUtils.sbMove(hash1, 0, buf, hashLength, hashLength);
			SBBufferUtils.sbMove(buf, 0, result, 0, (result != null ? result.length : 0));
		}
		finally
		{
			// Frees the hash object and releases the work buffers even when hashing throws. The
			// result is left for the caller.
			Object hashFunctionHolder[] = {hf};
			SBUtils.freeAndNil(hashFunctionHolder);
			hf = (TElHashFunction)(hashFunctionHolder[0]);
			byte hashHolder[][] = {(byte[])(null)};
			ArrayHelper.initByteArrays(hashHolder, 0);
			hashHolder[0] = hash;
			SBUtils.releaseArray(hashHolder, true);
			byte hash1Holder[][] = {(byte[])(null)};
			ArrayHelper.initByteArrays(hash1Holder, 0);
			hash1Holder[0] = hash1;
			SBUtils.releaseArray(hash1Holder, true);
			byte bufHolder[][] = {(byte[])(null)};
			ArrayHelper.initByteArrays(bufHolder, 0);
			bufHolder[0] = buf;
			SBUtils.releaseArray(bufHolder, true);
		}
		return result;
	}


	/**
	 * Writes the outcome into the caller's password and provided holders rather than returning it.
	 */
	public final void doPasswordNeeded(DestructibleObject sender, TSBString password,
		TSBBoolean provided)
	{
		if (FPassword != null && FPassword.length() > 0)
		{
			TSBString.assign(FPassword).fpcDeepCopy(password);
			TSBBoolean.assign(true).fpcDeepCopy(provided);
		}
		else
		{
			// With no handler attached, provided is still set true with an empty password, so the
			// caller proceeds rather than stopping.
			if (FOnPasswordNeeded.method.method == null)
			{
				TSBString.assign("").fpcDeepCopy(password);
				TSBBoolean.assign(true).fpcDeepCopy(provided);
			}
			else
			{
				FOnPasswordNeeded.invoke(this, sender, password, provided);
			}
		}
	}


	public TElZipStrongEncryptionBaseUnit()
	{
		FOnPasswordNeeded = new TSBZipPasswordNeededEvent();
	}

	@Override
	public void Destroy()
	{
		// The password goes through a one-element holder so releaseString can clear it. The field
		// then takes back what the holder ends with.
		String passwordHolder[] = new String[1];
		ArrayHelper.initStrings(passwordHolder, 0);
		passwordHolder[0] = FPassword;
		SBUtils.releaseString(passwordHolder);
		FPassword = passwordHolder[0];
		super.Destroy();
	}

	/**
	 * Returns a deep copy, so changing the result does not change the attached handler.
	 */
	public TSBZipPasswordNeededEvent getOnPasswordNeeded()
	{
		TSBZipPasswordNeededEvent result = new TSBZipPasswordNeededEvent();
		FOnPasswordNeeded.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Copies value into the existing event object, so a null value throws.
	 */
	public void setOnPasswordNeeded(TSBZipPasswordNeededEvent value)
	{
		value.fpcDeepCopy(FOnPasswordNeeded);
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

}
