package obnorix.Base;

import app.crypto.support.ArrayHelper;

/**
 * Opens PKCS#7 enveloped data, the counterpart of TElMessageEncryptor: a certificate of the
 * storage that holds its private key and matches a recipient info decrypts that recipient's
 * content key, and the key decrypts the content.
 */
public class TElMessageDecryptor extends TElMessageProcessor
{
	TElCustomCertStorage FCertStorage;

	public TElMessageDecryptor()
	{
		super();
		FErrorInfo = "";
	}

	public TElMessageDecryptor(TSBBaseObject AOwner)
	{
		super(AOwner);
		FErrorInfo = "";
	}

	public final void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}

	/**
	 * Decrypts size bytes of input from index into target at targetIndex, and sets targetSize to
	 * the content size. A target that is null or smaller than targetSize says only receives the
	 * size needed, with SB_MESSAGE_ERROR_BUFFER_TOO_SMALL. Input that is not enveloped data gives
	 * SB_MESSAGE_ERROR_NO_ENCRYPTED_DATA.
	 */
	public final int decrypt(byte[] input, int index, int size, byte[] target, int targetIndex, TSBInteger targetSize)
	{
		SBUtils.checkLicenseKey();
		FErrorInfo = "";
		TElPKCS7Message msg = new TElPKCS7Message();
		try
		{
			if (msg.loadFromBuffer(SBBufferUtils.cloneArray(input, index, size)) != 0
					|| msg.getContentType() != TSBPKCS7ContentType.ctEnvelopedData)
				return SBMessages.SB_MESSAGE_ERROR_NO_ENCRYPTED_DATA;
			TElPKCS7EnvelopedData env = msg.getEnvelopedData();
			rememberEnvelope(env);
			// with no target only the size is asked for: the encrypted content bounds the plain one
			if (target == null || target.length == 0)
			{
				TSBInteger.assign(env.getEncryptedContent().getEncryptedContent().length).fpcDeepCopy(targetSize);
				return SBMessages.SB_MESSAGE_ERROR_BUFFER_TOO_SMALL;
			}
			int result = SBMessages.SB_MESSAGE_ERROR_NO_CERTIFICATE;
			byte[] content = null;
			int certCount = FCertStorage == null ? 0 : FCertStorage.getCount();
			for (int i = 0; i < env.getRecipientCount() && content == null; i++)
			{
				TElPKCS7Recipient recipient = env.getRecipient(i);
				for (int j = 0; j < certCount && content == null; j++)
				{
					TElX509Certificate cert = FCertStorage.getCertificate(j);
					if (!cert.getPrivateKeyExists() || !SBMessages.certCorrespondsToIssuer(cert, recipient.getIssuer()))
						continue;
					byte[][] key = {new byte[0]};
					if (!decryptKey(cert, recipient, key))
					{
						result = SBMessages.SB_MESSAGE_ERROR_KEY_DECRYPTION_FAILED;
						continue;
					}
					content = decryptContent(env.getEncryptedContent(), key[0]);
					if (content == null)
						result = SBMessages.SB_MESSAGE_ERROR_CONTENT_DECRYPTION_FAILED;
					else
						FUsedCertificate = j;
				}
			}
			if (content == null)
				return result;
			boolean fits = (target != null) && (TSBInteger.assign(targetSize) >= content.length);
			TSBInteger.assign(content.length).fpcDeepCopy(targetSize);
			if (!fits)
				return SBMessages.SB_MESSAGE_ERROR_BUFFER_TOO_SMALL;
			SBBufferUtils.sbMove(content, 0, target, targetIndex, content.length);
			return 0;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{msg});
		}
	}

	/**
	 * Decrypts the content with the algorithm its identifier names, in CBC mode with PKCS#5 padding
	 * and the IV its parameters hold (RC4 takes none). Returns null when the algorithm is unknown
	 * or the key or padding is wrong.
	 */
	final byte[] decryptContent(TElPKCS7EncryptedContent encryptedContent, byte[] key)
	{
		int algorithm = SBConstants.getAlgorithmByOID(encryptedContent.getContentEncryptionAlgorithm(), false);
		byte[] params = encryptedContent.getContentEncryptionAlgorithmParams();
		byte[] iv = new byte[0];
		// the parameters of the CBC ciphers are an OCTET STRING holding the IV
		if (params != null && params.length >= 2 && params[0] == 4)
			iv = SBBufferUtils.cloneArray(params, 2, params[1] & 0xff);
		TSBSymmetricCryptoMode mode = (algorithm == 28673) ? TSBSymmetricCryptoMode.cmDefault : TSBSymmetricCryptoMode.cmCBC;
		TElSymmetricCryptoFactory fact = new TElSymmetricCryptoFactory();
		TElSymmetricCrypto crypt;
		try
		{
			fact.setCryptoProviderManager(FCryptoProviderManager);
			crypt = fact.createInstance(algorithm, mode);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{fact});
		}
		if (crypt == null)
			return null;
		TElSymmetricKeyMaterial material = new TElSymmetricKeyMaterial(null);
		try
		{
			material.setKey(key);
			material.setIV(iv);
			crypt.setKeyMaterial(material);
			if (mode == TSBSymmetricCryptoMode.cmCBC)
				crypt.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			byte[] data = encryptedContent.getEncryptedContent();
			int dataSize = data != null ? data.length : 0;
			byte[][] outRef = {new byte[0]};
			int outSize = crypt.decrypt(data, 0, dataSize, outRef, 0, 0);
			outRef[0] = new byte[outSize];
			int written = crypt.decrypt(data, 0, dataSize, outRef, 0, outSize);
			return (byte[]) ArrayHelper.setLength(outRef[0], new byte[written], false, true);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
			return null;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{material, crypt});
		}
	}

	// mime: what S/MIME reads back after decrypt (the certificate used, the content algorithm,
	// the recipients' issuers) and decrypt of a whole buffer

	int FUsedCertificate = -1;
	int FAlgorithm = SBConstants.SB_ALGORITHM_UNKNOWN;
	final java.util.ArrayList<TElPKCS7Issuer> FCertIDs = new java.util.ArrayList<TElPKCS7Issuer>();

	final void rememberEnvelope(TElPKCS7EnvelopedData env)
	{
		FUsedCertificate = -1;
		FAlgorithm = SBConstants.getAlgorithmByOID(env.getEncryptedContent().getContentEncryptionAlgorithm(), false);
		FCertIDs.clear();
		for (int i = 0; i < env.getRecipientCount(); i++)
			FCertIDs.add(env.getRecipient(i).getIssuer());
	}

	public final int decrypt(byte[] input, byte[] target, TSBInteger targetSize)
	{
		return decrypt(input, 0, input == null ? 0 : input.length, target, 0, targetSize);
	}

	public final TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	/** Index in the certificate storage of the certificate that opened the last message, or -1. */
	public final int getUsedCertificate()
	{
		return FUsedCertificate;
	}

	/** Content encryption algorithm of the last message. */
	public final int getAlgorithm()
	{
		return FAlgorithm;
	}

	public final int getCertIDCount()
	{
		return FCertIDs.size();
	}

	public final TElPKCS7Issuer getCertID(int index)
	{
		return FCertIDs.get(index);
	}

	// cloud: the data storage's key protection handlers set the options and open the encrypted-data
	// container TElMessageEncryptor makes with a content key

	short FDecryptionOptions;

	public final void setDecryptionOptions(short value)
	{
		FDecryptionOptions = value;
	}

	/**
	 * Opens PKCS#7 encrypted data with the content key. The algorithm is read before the key is
	 * tried, so an empty key still tells it.
	 */
	public final int decrypt(byte[] input, int index, int size, byte[] target, int targetIndex, TSBInteger targetSize, byte[] key)
	{
		FErrorInfo = "";
		TElPKCS7Message msg = new TElPKCS7Message();
		try
		{
			if (msg.loadFromBuffer(SBBufferUtils.cloneArray(input, index, size)) != 0
					|| msg.getContentType() != TSBPKCS7ContentType.ctEncryptedData)
				return SBMessages.SB_MESSAGE_ERROR_NO_ENCRYPTED_DATA;
			TElPKCS7EncryptedContent encrypted = msg.getEncryptedData().getEncryptedContent();
			FAlgorithm = SBConstants.getAlgorithmByOID(encrypted.getContentEncryptionAlgorithm(), false);
			byte[] content = (key == null || key.length == 0) ? null : decryptContent(encrypted, key);
			if (content == null)
				return SBMessages.SB_MESSAGE_ERROR_CONTENT_DECRYPTION_FAILED;
			boolean fits = (target != null) && (TSBInteger.assign(targetSize) >= content.length);
			TSBInteger.assign(content.length).fpcDeepCopy(targetSize);
			if (!fits)
				return SBMessages.SB_MESSAGE_ERROR_BUFFER_TOO_SMALL;
			SBBufferUtils.sbMove(content, 0, target, targetIndex, content.length);
			return 0;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{msg});
		}
	}
}
