/*
 * Encrypts and decrypts a package stream with a symmetric cipher. The cipher uses a random content
 * key that one or more key encryptors wrap. The class also reads and writes the XML descriptor
 * that records the cipher, hash, salt and wrapped keys. The salt and content key are either
 * created together by generateEncryptionInfo or filled in by loadFromStream; encryptStream,
 * saveToStream and generateIV call generateEncryptionInfo when no salt exists yet. Once the salt
 * is non-empty, the setters and the key-encryptor list methods refuse changes. Data moves in
 * 4096-byte chunks, each with an IV from hashing the salt with a chunk counter, and an HMAC over
 * the size header and ciphertext is stored encrypted in the descriptor and checked on decryption.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLUTF8Codec;

public class TElOfficeOpenXMLAgileEncryptionHandler extends TElOfficeOpenXMLCustomEncryptionHandler 
{
	/**
	 * Owned list of key encryptors; reset, Destroy and deleteKeyEncryptor free its entries, and
	 * each entry wraps or unwraps FEncryptionKey.
	 */
	ArrayList FKeyEncryptors = new ArrayList();
	
	/**
	 * Cipher identifier; setCipherAlgorithm and loadFromStream derive FKeyBits and FBlockSize from
	 * it, and reset returns it to this value.
	 */
	int FCipherAlgorithm = 28677;
	
	TSBSymmetricCryptoMode FCipherChaining = TSBSymmetricCryptoMode.cmCBC;
	
	/**
	 * Key length in bits; the content key holds FKeyBits >>> 3 bytes, 16 for the default 128.
	 */
	int FKeyBits = 128;

	/**
	 * Cipher block length in bytes, used to round HMAC buffers up to whole blocks and to size
	 * every IV.
	 */
	int FBlockSize = 16;

	int FHashAlgorithm = 28929;
	
	/**
	 * Digest length in bytes of FHashAlgorithm; it sets the random HMAC key length and the HMAC
	 * length expected on decryption.
	 */
	int FHashSize = 20;
	
	int FSaltSize = 16;

	/**
	 * A non-empty salt marks the handler as holding encryption info, and from then on the setters
	 * and key-encryptor edits throw.
	 */
	byte[] FSaltValue = new byte[0];
	
	/**
	 * Wrapped HMAC key and value, filled by encryptStream or loadFromStream; saveToStream writes
	 * whatever these fields hold at that moment.
	 */
	byte[] FEncryptedHmacKey = new byte[0];
	
	byte[] FEncryptedHmacValue = new byte[0];
	
	/**
	 * Content key. It is random when generated for encryption, recovered from a key encryptor
	 * during decryption, and empty until either happens.
	 */
	byte[] FEncryptionKey = new byte[0];

	/**
	 * Fills the salt with FSaltSize random bytes and the content key with FKeyBits >>> 3 random
	 * bytes, then has each key encryptor in the list wrap that key. Encryptors must be added
	 * before this runs, because the non-empty salt afterwards blocks adding more.
	 */
	public final void generateEncryptionInfo() 
	{
		int lastIndex = 0;
		int i = 0;
		Object keyEncryptor;

		FSaltValue = (byte[]) ArrayHelper.resize(FSaltValue, new byte[FSaltSize], false, true);
		FEncryptionKey = (byte[]) ArrayHelper.resize(FEncryptionKey, new byte[FKeyBits >>> 3], false, true);

		SBRandom.sbRndGenerate(FSaltValue, FSaltValue !=null ? 
			FSaltValue.length : 
            0);
		SBRandom.sbRndGenerate(FEncryptionKey, FEncryptionKey !=null ? 
			FEncryptionKey.length : 
            0);
		lastIndex = FKeyEncryptors.getCount() - 1;
		for (i = 0; i <= lastIndex; i += 1)
		{
			keyEncryptor = (TElOfficeOpenXMLKeyEncryptor)FKeyEncryptors.getItem(i);
			((TElOfficeOpenXMLKeyEncryptor)(keyEncryptor)).encryptEncryptionKey(FEncryptionKey);
		}
	} 

    /**
     * Wraps a call to a static creator that is located by name and returns the result cast to this
     * handler type.
     */
    public static final class CreateInvocation extends VirtualClassMethodInvoker
	{
		public CreateInvocation()
		{
			super();
		}

		public CreateInvocation(MethodRecord mr)
		{
			super(mr);
		}

		public CreateInvocation(Object targetObject, String methodName, Class[] arguments)
		{
			super(targetObject, methodName, arguments);
		}

		public final TElOfficeOpenXMLAgileEncryptionHandler invoke()
		{
			return (TElOfficeOpenXMLAgileEncryptionHandler) invokeObjectFunc(new Object[0]);
		}
	};

	/**
	 * Builds an invoker for the method named create__fpcvirtualclassmethod__ on the supplied class
	 * and copies it into a fresh invoker with fpcDeepCopy before calling it, so the lookup is made
	 * on the class passed in rather than on this one.
	 */
	public static TElOfficeOpenXMLAgileEncryptionHandler create(Class _object_class)
	{
		CreateInvocation invocation;

		invocation = new CreateInvocation();
		(new CreateInvocation(_object_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invocation);
		return invocation.invoke();
	}

	/**
	 * Default creator; it returns a plain handler whatever class argument it receives.
	 */
	public static TElOfficeOpenXMLAgileEncryptionHandler create__fpcvirtualclassmethod__(Class _object_class)
	{
		return new TElOfficeOpenXMLAgileEncryptionHandler();
	}

	public TElOfficeOpenXMLAgileEncryptionHandler() {
		super();
	}

	public TElOfficeOpenXMLAgileEncryptionHandler(TSBBaseObject AOwner) {
		super(AOwner);
	}

	/**
	 * Frees the key encryptors through reset, then frees the list itself, then releases each byte
	 * array before the base class tears down. Each one-element holder lets the release helper
	 * replace the reference, which is then copied back into the field.
	 */
	@Override
	public void Destroy() 
	{
		reset();
		Object[] loc_KeyEncryptors = new Object[]{FKeyEncryptors};
		SBUtils.freeAndNil(loc_KeyEncryptors);
		FKeyEncryptors = (ArrayList) loc_KeyEncryptors[0];
	byte[][] loc_SaltValue = new byte[1][];
	ArrayHelper.initialize(loc_SaltValue, 0);
	loc_SaltValue[0] = FSaltValue;
	SBUtils.releaseArray(loc_SaltValue);
	FSaltValue = loc_SaltValue[0];
		byte[][] loc_EncryptedKey_HmacKey = new byte[1][];
	ArrayHelper.initialize(loc_EncryptedKey_HmacKey, 0);
	loc_EncryptedKey_HmacKey[0] = FEncryptedHmacKey;
	SBUtils.releaseArray(loc_EncryptedKey_HmacKey);
	FEncryptedHmacKey = loc_EncryptedKey_HmacKey[0];
		byte[][] loc_EncryptedKey_HmacValue = new byte[1][];
	ArrayHelper.initialize(loc_EncryptedKey_HmacValue, 0);
	loc_EncryptedKey_HmacValue[0] = FEncryptedHmacValue;
	SBUtils.releaseArray(loc_EncryptedKey_HmacValue);
	FEncryptedHmacValue = loc_EncryptedKey_HmacValue[0];
		byte[][] loc_key = new byte[1][];
	ArrayHelper.initialize(loc_key, 0);
	loc_key[0] = FEncryptionKey;
	SBUtils.releaseArray(loc_key);
	FEncryptionKey = loc_key[0];
		super.Destroy();
	}

	/**
	 * Takes ownership of an already built encryptor, points its FHandler back at this handler and
	 * returns its list index; throws once a salt exists.
	 */
	public final int addKeyEncryptor(TElOfficeOpenXMLKeyEncryptor keyEncryptor) 
	{
		int Result = 0;
		Result = 0;
		if ((FSaltValue !=null ? 
			FSaltValue.length : 
            0) > 0)
		{
			throw new EElOfficeSecurityError(733465, "Cannot modify key encryptors (document already encrypted)");
		}

		
		keyEncryptor.FHandler = this;
		Result = FKeyEncryptors.add_2(keyEncryptor);
		return Result;
	} 

	/**
	 * Creates a password encryptor bound to this handler and returns its list index. The password
	 * must be 1 to 255 characters, and a null or empty one is reported as too short.
	 */
	public final int addPasswordKeyEncryptor(String password) 
	{
		int Result = 0;
		TElOfficeOpenXMLPasswordKeyEncryptor PasswordKeyEncryptor;

		Result = 0;
		if ((FSaltValue !=null ? 
			FSaltValue.length : 
            0) > 0)
		{
			throw new EElOfficeSecurityError(733465, "Cannot modify key encryptors (document already encrypted)");
		}
		if (password == null || password.length() <= 0)
		{
			throw new EElOfficeSecurityError(733466, "Password is too short");
		}
		if (password != null && 255 < password.length())
		{
			throw new EElOfficeSecurityError(733467, "Password is too long");
		}
		PasswordKeyEncryptor = new TElOfficeOpenXMLPasswordKeyEncryptor(this);
		PasswordKeyEncryptor.setPassword(password);
		Result = FKeyEncryptors.add_2(PasswordKeyEncryptor);
		return Result;
	} 

	/**
	 * Recovers the content key if needed and reads the 8-byte plaintext size. It then unwraps the
	 * HMAC key and value and decrypts the rest of inStream chunk by chunk, feeding the ciphertext
	 * to the HMAC. Finally it checks the HMAC and cuts outStream to the stored size.
	 */
	@Override
	public void decryptStream(TElStream inStream, TElStream outStream) 
	{
		byte[] HmacKey = new byte[0];
		byte[] HmacValue = new byte[0];
		byte[] buf = new byte[0];
		byte[] rsp = new byte[0];
		byte[] counter = new byte[0];
		byte[] computedHmac = new byte[0];
		int lastIndex = 0;
		int i = 0;
		TElOfficeOpenXMLKeyEncryptor keyEncryptor;
		int lastIndex1 = 0;
		int position = 0;
		TElOfficeOpenXMLKeyEncryptor keyEncryptor1;
		long decSize = 0;
		TElSymmetricCrypto crypto;
		int ct = 0;
		int dl = 0;
		int fhl = 0;
		TElHashFunction hash;
		TElHMACKeyMaterial hmacMat;
		TElSymmetricKeyMaterial mat;
		long remaining = 0;
		int br = 0;
		int bw = 0;
		int cc = 0;
		int Result = 0;
		int dml = 0;

		try 
		{
			// An empty key means none has been recovered yet; a key that is already present, for
			// example from an earlier call, is reused without asking the encryptors.
			if ((FEncryptionKey !=null ? 
				FEncryptionKey.length : 
                0) == 0)
			{
				// First pass: take the key from the first encryptor whose user info was already
				// checked and found valid.
				lastIndex = FKeyEncryptors.getCount() - 1;
				for (i = 0; i <= lastIndex; i += 1)
				{
					keyEncryptor = (TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(i));
					if (keyEncryptor.FUserInfoChecked && keyEncryptor.FUserInfoValid)
					{
						FEncryptionKey = keyEncryptor.decryptEncryptionKey();
						break;
					}
				}
				if ((FEncryptionKey !=null ? 
					FEncryptionKey.length : 
	                0) == 0)
				{
					// Second pass: try each encryptor not yet checked. Failures are swallowed
					// unless the default exception handler asks for a rethrow, so one failing
					// encryptor does not end the search.
					lastIndex1 = FKeyEncryptors.getCount() - 1;
					for (position = 0; position <= lastIndex1; position += 1)
					{
						keyEncryptor1 = (TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(position));
						if (!keyEncryptor1.FUserInfoChecked)
						{
							try 
							{
								FEncryptionKey = keyEncryptor1.decryptEncryptionKey();
								if (FEncryptionKey !=null)
								{
									if (FEncryptionKey.length> 0)
									{
										break;
									}
								}
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								{
									throw e;
								}
							}
						}
					}
					if ((FEncryptionKey !=null ? 
						FEncryptionKey.length : 
		                0) == 0)
					{
						throw new EElOfficeSecurityError(733444, "Invalid password");
					}
				}
				// An unwrapped key longer than FKeyBits >>> 3 bytes is cut down; for example, 32
				// bytes become 16 for a 128-bit cipher.
				if ((FEncryptionKey !=null ? 
					FEncryptionKey.length : 
	                0) > (FKeyBits >>> 3))
				{
					FEncryptionKey = (byte[]) ArrayHelper.resize(FEncryptionKey, new byte[FKeyBits >>> 3], false, true);
				}
			}

			// Read decrypted data size
			buf = (byte[]) ArrayHelper.resize(buf, new byte[8], false, true);
			// The 8-byte header holds the plaintext length; it stays in buf so that it can be fed
			// to the HMAC before any ciphertext.
			if (inStream.read(buf, 0, 8) != 8)
			{
				throw new EElOfficeSecurityError(733461, "Failed to read data size from EncryptedPackage");
			}
			decSize = SBOfficeBinaryCore.bufferToInt64(buf, 0);
			// The stored size may not exceed what is left to read, since encryptStream writes the
			// ciphertext rounded up to whole blocks, which is at least that long.
			if (SBStreams.streamBytesRemaining(inStream) < decSize)
			{
				throw new EElOfficeSecurityError(733445, "Invalid EncryptedPackage stream size value");
			}

			// Decrypt HMAC key and value
			crypto = getSymmetricCrypto();
			mat = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			try 
			{
				mat.setKey(FEncryptionKey);
				// The HMAC key and value use IVs derived from fixed block keys rather than a chunk
				// counter, matching the IVs encryptStream used to wrap them.
				mat.setIV(generateIV(SBOfficeSecurity.AGILE_ENCRYPTED_HMAC_KEY_BLOCK_KEY));
				crypto.setKeyMaterial(mat);
				crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
				ct = (FEncryptedHmacKey !=null ? 
					FEncryptedHmacKey.length : 
                    0);
				byte[][] loc_buf = new byte[1][];
				ArrayHelper.initialize(loc_buf, 0);
				loc_buf[0] = HmacKey;
				// The first decrypt passes an output capacity of zero, and its return value sizes
				// HmacKey for the second call, which writes the result.
				dl = crypto.decrypt(FEncryptedHmacKey, 0, ct, loc_buf, 0, 0);
				HmacKey = loc_buf[0];
				HmacKey = (byte[]) ArrayHelper.resize(HmacKey, new byte[dl], false, true);
				ct = (FEncryptedHmacKey !=null ? 
					FEncryptedHmacKey.length : 
                    0);
				byte[][] loc_buf1 = new byte[1][];
				ArrayHelper.initialize(loc_buf1, 0);
				loc_buf1[0] = HmacKey;
				fhl = crypto.decrypt(FEncryptedHmacKey, 0, ct, loc_buf1, 0, dl);
				HmacKey = loc_buf1[0];
				// The unwrapped key was padded to whole blocks, so it must be at least FHashSize
				// bytes long; it is then cut to exactly FHashSize, for example 32 decrypted bytes
				// down to 20.
				if (FHashSize > fhl)
				{
					throw new EElOfficeSecurityError(733455, "Invalid HMAC key size");
				}
				HmacKey = (byte[]) ArrayHelper.resize(HmacKey, new byte[FHashSize], false, true);

				mat.setIV(generateIV(SBOfficeSecurity.AGILE_ENCRYPTED_HMAC_VALUE_BLOCK_KEY));
				ct = (FEncryptedHmacValue !=null ? 
					FEncryptedHmacValue.length : 
                    0);
				byte[][] loc_buf2 = new byte[1][];
				ArrayHelper.initialize(loc_buf2, 0);
				loc_buf2[0] = HmacValue;
				// Same two-step sizing as for the key; the value keeps its decrypted length here
				// and is measured against FHashSize during the final check.
				fhl = crypto.decrypt(FEncryptedHmacValue, 0, ct, loc_buf2, 0, 0);
				HmacValue = loc_buf2[0];
				HmacValue = (byte[]) ArrayHelper.resize(HmacValue, new byte[fhl], false, true);
				ct = (FEncryptedHmacValue !=null ? 
					FEncryptedHmacValue.length : 
                    0);
				byte[][] loc_buf3 = new byte[1][];
				ArrayHelper.initialize(loc_buf3, 0);
				loc_buf3[0] = HmacValue;
				fhl = crypto.decrypt(FEncryptedHmacValue, 0, ct, loc_buf3, 0, fhl);
				HmacValue = loc_buf3[0];
				HmacValue = (byte[]) ArrayHelper.resize(HmacValue, new byte[fhl], false, true);
			}
			finally 
			{
				SBUtils.freeAndNil(new Object[]{crypto});
				SBUtils.freeAndNil(new Object[]{mat});
			}

			// The HMAC uses the HMAC variant of FHashAlgorithm, keyed with the unwrapped HMAC key.
			hmacMat = new TElHMACKeyMaterial(FCryptoProviderManager, null);
			hmacMat.setKey(HmacKey);
			hash = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(FHashAlgorithm), 
				hmacMat, getCryptoProviderManager(), null);
			try 
			{
				ct = (buf !=null ? 
					buf.length : 
                    0);
				// The size header is hashed first, in the same order encryptStream hashes it.
				hash.update(buf, 0, ct);
				// A fresh cipher and key material are needed because the previous ones were freed
				// in the finally block above.
				crypto = getSymmetricCrypto();
				mat = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);

				try 
				{
					mat.setKey(FEncryptionKey);
					crypto.setKeyMaterial(mat);
					crypto.setPadding(TSBSymmetricCipherPadding.cpNone);

					remaining = SBStreams.streamBytesRemaining(inStream);
					buf = (byte[]) ArrayHelper.resize(buf, new byte[4096], false, true);
					rsp = (byte[]) ArrayHelper.resize(rsp, new byte[4096], false, true);
					counter = (byte[]) ArrayHelper.resize(counter, new byte[4], false, true);
					cc = 0;
					// Each chunk of up to 4096 bytes is hashed as ciphertext, then decrypted with
					// an IV made by generateIV from the 4-byte counter cc. Chunk 0 uses counter 0,
					// chunk 1 uses counter 1, and so on, so chunk boundaries must match those of
					// encryptStream.
					while (remaining > 0)
					{
						br = inStream.read(buf, 0, (remaining < 4096 ? 
							(int)remaining : 
							4096));
						ct = br;
						hash.update(buf, 0, ct);
						remaining -= br;
						byte[][] loc_counter = new byte[1][];
						ArrayHelper.initialize(loc_counter, 0);
						loc_counter[0] = counter;
						SBOfficeBinaryCore.uInt32ToBuffer(loc_counter, 0, cc);
						counter = loc_counter[0];
						mat.setIV(generateIV(counter));
						byte[][] loc_rsp = new byte[1][];
						ArrayHelper.initialize(loc_rsp, 0);
						loc_rsp[0] = rsp;
						// No padding is removed here; the block fill added during encryption is
						// dropped when outStream is cut to decSize.
						bw = crypto.decrypt(buf, 0, br, loc_rsp, 0, 4096);
						rsp = loc_rsp[0];
						outStream.write(rsp, 0, bw);
						cc += 1;
					}
				}
				finally 
				{
					SBUtils.freeAndNil(new Object[]{crypto});
					SBUtils.freeAndNil(new Object[]{mat});
				}

				// The HMAC is finished after the cipher has been freed but before the hash object
				// itself is freed.
				computedHmac = hash.finish();
			}
			finally 
			{
				SBUtils.freeAndNil(new Object[]{hash});
				SBUtils.freeAndNil(new Object[]{hmacMat});
			}

			Result = (computedHmac !=null ? 
				computedHmac.length : 
                0);
			dml = FHashSize;
			// The check fails unless the computed HMAC is exactly FHashSize bytes, the stored
			// value is at least that long, and the two match over the computed length.
			if (Result != dml || (HmacValue !=null ? 
				HmacValue.length : 
                0) < dml || !SBBufferUtils.compareMem(HmacValue, 0, computedHmac, 0, computedHmac !=null ? 
				computedHmac.length : 
                0))
			{
				throw new EElOfficeSecurityError(733468, "Data integrity error");
			}

			// Moving the position back first keeps it inside the stream when setLength shortens
			// it. For example, after 1008 bytes are written from position 0 with decSize 1000,
			// both the position and the length end at 1000.
			if (outStream.getPosition() > decSize)
			{
				outStream.setPosition(decSize);
			}
			outStream.setLength(decSize);
		}
		finally 
		{
			// Releases all six working buffers, including the unwrapped HMAC key, whether
			// decryption succeeded or threw.
			byte[][] loc_HmacKey = new byte[1][];
		ArrayHelper.initialize(loc_HmacKey, 0);
		loc_HmacKey[0] = HmacKey;
		SBUtils.releaseArray(loc_HmacKey);
			byte[][] loc_HmacValue = new byte[1][];
		ArrayHelper.initialize(loc_HmacValue, 0);
		loc_HmacValue[0] = HmacValue;
		SBUtils.releaseArray(loc_HmacValue);
			byte[][] loc_buf4 = new byte[1][];
		ArrayHelper.initialize(loc_buf4, 0);
		loc_buf4[0] = buf;
		SBUtils.releaseArray(loc_buf4);
			byte[][] loc_rsp1 = new byte[1][];
		ArrayHelper.initialize(loc_rsp1, 0);
		loc_rsp1[0] = rsp;
		SBUtils.releaseArray(loc_rsp1);
			byte[][] loc_counter1 = new byte[1][];
		ArrayHelper.initialize(loc_counter1, 0);
		loc_counter1[0] = counter;
		SBUtils.releaseArray(loc_counter1);
			byte[][] loc_computedHmac = new byte[1][];
		ArrayHelper.initialize(loc_computedHmac, 0);
		loc_computedHmac[0] = computedHmac;
		SBUtils.releaseArray(loc_computedHmac);
		}
	} 

	/**
	 * Frees the encryptor at index and removes it from the list; refused once a salt exists.
	 */
	public final void deleteKeyEncryptor(int index) 
	{
		if ((FSaltValue !=null ? 
			FSaltValue.length : 
            0) > 0)
		{
			throw new EElOfficeSecurityError(733465, "Cannot modify key encryptors (document already encrypted)");
		}

		
		((TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(index))).Free();
		FKeyEncryptors.removeAt(index);
	} 

	/**
	 * Writes an 8-byte header with the number of bytes left in inStream. It then encrypts those
	 * bytes in 4096-byte chunks while an HMAC with a fresh random key covers the header and the
	 * ciphertext. Afterwards the HMAC key and value are wrapped into the fields that saveToStream
	 * writes.
	 */
	@Override
	public void encryptStream(TElStream inStream, TElStream outStream) 
	{
		byte[] HmacKey = new byte[0];
		byte[] HmacValue = new byte[0];
		byte[] buf = new byte[0];
		byte[] rsp = new byte[0];
		byte[] counter = new byte[0];
		TElHashFunction hash;
		TElHMACKeyMaterial hmacMat;
		long remaining = 0;
		int cc = 0;
		TElSymmetricCrypto crypto;
		TElSymmetricKeyMaterial mat;
		int br = 0;
		int bw = 0;
		int pl = 0;

		try 
		{
			// When nothing has been generated or loaded yet, this creates the salt and content key
			// and wraps the key with the current encryptors.
			if ((FSaltValue !=null ? 
				FSaltValue.length : 
                0) == 0)
			{
				generateEncryptionInfo();
			}
			// remaining counts from the current position of inStream, so only the unread part is
			// encrypted and recorded in the header.
			remaining = SBStreams.streamBytesRemaining(inStream);
			buf = (byte[]) ArrayHelper.resize(buf, new byte[8], false, true);
			byte[][] loc_buf = new byte[1][];
			ArrayHelper.initialize(loc_buf, 0);
			loc_buf[0] = buf;
			SBOfficeBinaryCore.int64ToBuffer(loc_buf, 0, remaining);
			buf = loc_buf[0];
			outStream.write(buf, 0, 8);
			// Each call draws a new HMAC key of FHashSize random bytes.
			HmacKey = (byte[]) ArrayHelper.resize(HmacKey, new byte[FHashSize], false, true);
			SBRandom.sbRndGenerate(HmacKey, HmacKey !=null ? 
				HmacKey.length : 
                0);
			hmacMat = new TElHMACKeyMaterial(FCryptoProviderManager, null);
			hmacMat.setKey(HmacKey);
			hash = new TElHashFunction(SBConstants.getHMACAlgorithmByHashAlgorithm(FHashAlgorithm), 
				hmacMat, getCryptoProviderManager(), null);
			try 
			{
				hash.update(buf, 0, (buf !=null ? 
					buf.length : 
                    0));
				crypto = getSymmetricCrypto();
				mat = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
				try 
				{
					mat.setKey(FEncryptionKey);
					crypto.setKeyMaterial(mat);
					buf = (byte[]) ArrayHelper.resize(buf, new byte[4096], false, true);
					rsp = (byte[]) ArrayHelper.resize(rsp, new byte[4096], false, true);
					counter = (byte[]) ArrayHelper.resize(counter, new byte[4], false, true);
					cc = 0;
					while (remaining > 0)
					{
						br = inStream.read(buf, 0, (remaining < 4096 ? 
							(int)remaining : 
							4096));
						remaining -= br;
						byte[][] loc_counter = new byte[1][];
						ArrayHelper.initialize(loc_counter, 0);
						loc_counter[0] = counter;
						SBOfficeBinaryCore.uInt32ToBuffer(loc_counter, 0, cc);
						counter = loc_counter[0];
						mat.setIV(generateIV(counter));
						crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
						// The cipher runs without padding, so a short final chunk is rounded up to
						// whole blocks. For example, br = 1000 with 16-byte blocks gives ((1000 +
						// 15) / 16) * 16 = 1008. The extra bytes are whatever buf holds past the
						// read data, and decryption discards them using the stored size.
						if (crypto.getBlockSize() > 0 && br % crypto.getBlockSize() > 0)
						{
							br = ((br + crypto.getBlockSize() - 1) / crypto.getBlockSize()) * crypto.getBlockSize();
						}
						byte[][] loc_rsp = new byte[1][];
						ArrayHelper.initialize(loc_rsp, 0);
						loc_rsp[0] = rsp;
						bw = crypto.encrypt(buf, 0, br, loc_rsp, 0, 4096);
						rsp = loc_rsp[0];
						outStream.write(rsp, 0, bw);
						// Hashes the ciphertext just written, matching decryptStream, which hashes
						// each chunk before decrypting it.
						hash.update(rsp, 0, bw);
						cc += 1;
					}
				}
				finally 
				{
					SBUtils.freeAndNil(new Object[]{crypto});
					SBUtils.freeAndNil(new Object[]{mat});
				}

				HmacValue = hash.finish();
			}
			finally 
			{
				SBUtils.freeAndNil(new Object[]{hash});
				SBUtils.freeAndNil(new Object[]{hmacMat});
			}

			crypto = getSymmetricCrypto();
			mat = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			try 
			{
				mat.setKey(FEncryptionKey);
				// The HMAC key is encrypted with the content key and an IV derived from a fixed
				// block key, so decryptStream can rebuild the same IV.
				mat.setIV(generateIV(SBOfficeSecurity.AGILE_ENCRYPTED_HMAC_KEY_BLOCK_KEY));
				crypto.setKeyMaterial(mat);
				crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
				// Round up to a whole number of cipher blocks
				pl = FBlockSize * (((HmacKey !=null ? 
					HmacKey.length : 
                    0) + FBlockSize - 1) / FBlockSize);
				// For example, a 20-byte key with 16-byte blocks gives 16 * ((20 + 15) / 16) = 32
				// bytes, with the added tail supplied by the resize.
				HmacKey = (byte[]) ArrayHelper.resize(HmacKey, new byte[pl], false, true);
				byte[][] loc_FEncryptedHmacKey = new byte[1][];
				ArrayHelper.initialize(loc_FEncryptedHmacKey, 0);
				loc_FEncryptedHmacKey[0] = FEncryptedHmacKey;
				// Same size-then-encrypt pattern as in decryptStream: the first call gets capacity
				// zero, and its returned length sizes FEncryptedHmacKey for the call that writes
				// it.
				br = crypto.encrypt(HmacKey, 0, (HmacKey !=null ? 
					HmacKey.length : 
                    0), loc_FEncryptedHmacKey, 0, 0);
				FEncryptedHmacKey = loc_FEncryptedHmacKey[0];
				FEncryptedHmacKey = (byte[]) ArrayHelper.resize(FEncryptedHmacKey, new byte[br], false, true);
				byte[][] loc_FEncryptedHmacKey1 = new byte[1][];
				ArrayHelper.initialize(loc_FEncryptedHmacKey1, 0);
				loc_FEncryptedHmacKey1[0] = FEncryptedHmacKey;
				br = crypto.encrypt(HmacKey, 0, (HmacKey !=null ? 
					HmacKey.length : 
                    0), loc_FEncryptedHmacKey1, 0, br);
				FEncryptedHmacKey = loc_FEncryptedHmacKey1[0];
				FEncryptedHmacKey = (byte[]) ArrayHelper.resize(FEncryptedHmacKey, new byte[br], false, true);

				// The HMAC value gets its own IV from a second fixed block key and is rounded up
				// to whole blocks the same way.
				mat.setIV(generateIV(SBOfficeSecurity.AGILE_ENCRYPTED_HMAC_VALUE_BLOCK_KEY));
				pl = FBlockSize * (((HmacValue !=null ? 
					HmacValue.length : 
                    0) + FBlockSize - 1) / FBlockSize);
				HmacValue = (byte[]) ArrayHelper.resize(HmacValue, new byte[pl], false, true);
				byte[][] loc_FEncryptedHmacValue = new byte[1][];
				ArrayHelper.initialize(loc_FEncryptedHmacValue, 0);
				loc_FEncryptedHmacValue[0] = FEncryptedHmacValue;
				br = crypto.encrypt(HmacValue, 0, (HmacValue !=null ? 
					HmacValue.length : 
                    0), loc_FEncryptedHmacValue, 0, 0);
				FEncryptedHmacValue = loc_FEncryptedHmacValue[0];
				FEncryptedHmacValue = (byte[]) ArrayHelper.resize(FEncryptedHmacValue, new byte[br], false, true);
				byte[][] loc_FEncryptedHmacValue1 = new byte[1][];
				ArrayHelper.initialize(loc_FEncryptedHmacValue1, 0);
				loc_FEncryptedHmacValue1[0] = FEncryptedHmacValue;
				br = crypto.encrypt(HmacValue, 0, (HmacValue !=null ? 
					HmacValue.length : 
                    0), loc_FEncryptedHmacValue1, 0, br);
				FEncryptedHmacValue = loc_FEncryptedHmacValue1[0];
				FEncryptedHmacValue = (byte[]) ArrayHelper.resize(FEncryptedHmacValue, new byte[br], false, true);
			}
			finally 
			{
				SBUtils.freeAndNil(new Object[]{crypto});
				SBUtils.freeAndNil(new Object[]{mat});
			}
		}
		finally 
		{
			byte[][] loc_HmacKey1 = new byte[1][];
		ArrayHelper.initialize(loc_HmacKey1, 0);
		loc_HmacKey1[0] = HmacKey;
		SBUtils.releaseArray(loc_HmacKey1);
			byte[][] loc_HmacValue1 = new byte[1][];
		ArrayHelper.initialize(loc_HmacValue1, 0);
		loc_HmacValue1[0] = HmacValue;
		SBUtils.releaseArray(loc_HmacValue1);
			byte[][] loc_buf1 = new byte[1][];
		ArrayHelper.initialize(loc_buf1, 0);
		loc_buf1[0] = buf;
		SBUtils.releaseArray(loc_buf1);
			byte[][] loc_rsp2 = new byte[1][];
		ArrayHelper.initialize(loc_rsp2, 0);
		loc_rsp2[0] = rsp;
		SBUtils.releaseArray(loc_rsp2);
			byte[][] loc_counter2 = new byte[1][];
		ArrayHelper.initialize(loc_counter2, 0);
		loc_counter2[0] = counter;
		SBUtils.releaseArray(loc_counter2);
		}
	} 

	/**
	 * Hashes the salt followed by block with FHashAlgorithm, or copies the salt when block is
	 * empty, then fits the result to FBlockSize bytes. Calling it before any salt exists runs
	 * generateEncryptionInfo, which also creates and wraps a content key.
	 */
	public final byte[] generateIV(byte[] block) 
	{
		byte[] Result = new byte[0];
		TElHashFunction hash;
		int dl = 0;
		int i = 0;

		if ((FSaltValue !=null ? 
			FSaltValue.length : 
            0) == 0)
		{
			generateEncryptionInfo();
		}
		if ((block !=null ? 
			block.length : 
            0) == 0)
		{
			Result = SBBufferUtils.cloneArray(FSaltValue);
		}
		else
		{
			hash = new TElHashFunction( 
				FHashAlgorithm, (TElCPParameters) null, getCryptoProviderManager(), (TElCustomCryptoProvider) null);
			try 
			{
				hash.update(FSaltValue, 0, (FSaltValue !=null ? 
					FSaltValue.length : 
                    0));
				hash.update(block, 0, (block !=null ? 
					block.length : 
                    0));
				Result = hash.finish();
			}
			finally 
			{
				SBUtils.freeAndNil(new Object[]{hash});
			}
		}
		dl = (Result !=null ? 
			Result.length : 
            0);
		// A shorter result is extended, so a 20-byte digest with 32-byte blocks gets bytes 20
		// through 30 set to 54. A result at least FBlockSize long is truncated, for example 20
		// bytes to 16.
		if (dl < FBlockSize)
		{
			i = (Result !=null ? 
				Result.length : 
                0);
			Result = (byte[]) ArrayHelper.resize(Result, new byte[FBlockSize], false, true);
			// The final byte of the block is left unpadded
			for (; i < (Result !=null ? 
				Result.length : 
                0) - 1; i++)
			{
				Result[i] = 54;
			}
		}
		else
		{
			Result = (byte[]) ArrayHelper.resize(Result, new byte[FBlockSize], false, true);
		}

		return Result;
	} 

	public int getCipherAlgorithm() {
		return FCipherAlgorithm;
	}

	public TSBSymmetricCryptoMode getCipherChaining() {
		TSBSymmetricCryptoMode Result = TSBSymmetricCryptoMode.cmDefault;
		Result = FCipherChaining;
		return Result;
	}

	/**
	 * Reports version 4.4, the only version isEncryptionVersionSupported accepts.
	 */
	@Override
	public TSBOfficeVersion getEncryptionVersionInfo() 
	{
		TSBOfficeVersion Result = new TSBOfficeVersion();
		Result.Major = 4;
		Result.Minor = 4;
		return Result;
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	/**
	 * Checks the index against the list count and throws an error carrying the index when it is
	 * out of range.
	 */
	public final TElOfficeOpenXMLKeyEncryptor getKeyEncryptor(int index) 
	{
		TElOfficeOpenXMLKeyEncryptor Result;

		if (index < 0 || FKeyEncryptors.getCount() <= index)
		{
			throw new EElOfficeSecurityError(733187, "Index out of bounds (%d)", index);
		}

		Result = (TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(index));
		return Result;
	} 

	public final int getKeyEncryptorCount() {
		return FKeyEncryptors.getCount();
	}

	@Override
	public String getName() {
		return "Open XML Agile Encryption";
	}

	public int getSaltSize() {
		return FSaltSize;
	}

	/**
	 * Creates a new cipher for FCipherAlgorithm, using the default mode for 28673 and
	 * FCipherChaining otherwise. The caller owns the result, and each caller here frees it in a
	 * finally block.
	 */
	public final TElSymmetricCrypto getSymmetricCrypto() 
	{
		TElSymmetricCrypto Result = null;
		TElSymmetricCryptoFactory Factory;

		Factory = new TElSymmetricCryptoFactory();
		try 
		{
			Factory.setCryptoProviderManager(getCryptoProviderManager());
			Result = Factory.createInstance(FCipherAlgorithm, (FCipherAlgorithm == 28673) ? 
				TSBSymmetricCryptoMode.cmDefault : 
				FCipherChaining);
		}
		finally 
		{
			SBUtils.freeAndNil(new Object[]{Factory});
		}

		return Result;
	} 

	public final void insertKeyEncryptor(int index, TElOfficeOpenXMLKeyEncryptor keyEncryptor) 
	{
		if ((FSaltValue !=null ? 
			FSaltValue.length : 
            0) > 0)
		{
			throw new EElOfficeSecurityError(733465, "Cannot modify key encryptors (document already encrypted)");
		}

		
		keyEncryptor.FHandler = this;
		FKeyEncryptors.insert(index, keyEncryptor);
	} 

	/**
	 * True only for file format ordinal 2 with version 4.4; the masks compare just the low 16 bits
	 * of each version part.
	 */
	@Override
	public boolean isEncryptionVersionSupported(TSBOfficeVersion version, TSBOfficeDocumentFormat fileFormat) 
	{
		boolean Result = false;
		Result = false;
		if (fileFormat.fpcOrdinal() == 2 && (version.Major & 0xFFFF) == 4 && (version.Minor & 0xFFFF) == 4)
		{
			Result = true;
		}
		return Result;
	} 

	/**
	 * Reads the binary encryption info and parses its XML descriptor into a DOM. It copies salt,
	 * cipher, hash and wrapped HMAC data into the fields, checking each derived length against the
	 * value the descriptor states. Only password key encryptors become handler entries; other
	 * kinds are skipped.
	 */
	@Override
	public void loadFromStream(TElStream inStream) 
	{
		TElOfficeEncryptionInfoV4 Info;
		TElMemoryStream xmlStream;
		TElXMLDOMDocument doc;
		TElOfficeXMLEncryption encInfo;
		TElSymmetricCryptoFactory Factory;
		TElSymmetricKeyAndBlockLengths KABL;

		Info = new TElOfficeEncryptionInfoV4();
		try 
		{
			Info.loadFromStream(inStream);
			xmlStream = new TElMemoryStream();
			try 
			{
				doc = new TElXMLDOMDocument();
				try 
				{
					xmlStream.write(Info.getXmlEncryptionDescriptor(), 0, Info.getXmlEncryptionDescriptor() !=null ? 
						Info.getXmlEncryptionDescriptor().length : 
                        0);
					xmlStream.setPosition(0);
					doc.loadFromStream(xmlStream);
					encInfo = new TElOfficeXMLEncryption();
					try 
					{
						encInfo.loadFromXML(doc.getDocumentElement());
						FSaltSize = encInfo.getKeyData().getSaltSize();
						FSaltValue = encInfo.getKeyData().getSaltValue();
						// The salt size must lie in 1..65536 and equal the length of the salt
						// actually stored.
						if (FSaltSize < 1 || FSaltSize > 65536 || (FSaltValue !=null ? 
							FSaltValue.length : 
                            0) != FSaltSize)
						{
							throw new EElOfficeSecurityError(733451, "Invalid salt size");
						}
						FCipherAlgorithm = SBOfficeSecurity.agileEncryptionStringToCipherAlgorithm(encInfo.getKeyData().getCipherAlgorithm());
						// The stated key bits refine 28677: 192 selects 28678, 256 selects 28679,
						// and any other value keeps 28677.
						if (FCipherAlgorithm == 28677)
						{
							if (encInfo.getKeyData().getKeyBits() == 192)
							{
								FCipherAlgorithm = 28678;
							}
							else if (encInfo.getKeyData().getKeyBits() == 256)
							{
								FCipherAlgorithm = 28679;
							}
						}
						Factory = new TElSymmetricCryptoFactory();
						try 
						{
							Factory.setCryptoProviderManager(getCryptoProviderManager());
							KABL = new TElSymmetricKeyAndBlockLengths();
							Factory.getDefaultKeyAndBlockLengths(FCipherAlgorithm, KABL);
							// Key bits and block size come from the factory defaults for the
							// chosen algorithm, with a block length of 1 or less taken as 2; the
							// descriptor's own values must then match them.
							FKeyBits = KABL.KeyLen << 3;
							FBlockSize = KABL.BlockLen > 1 ? 
								KABL.BlockLen : 
								2;
						}
						finally 
						{
							SBUtils.freeAndNil(new Object[]{Factory});
						}
						if (encInfo.getKeyData().getKeyBits() != FKeyBits)
						{
							throw new EElOfficeSecurityError(733449, "Invalid encryption algorithm key size");
						}
						if (encInfo.getKeyData().getBlockSize() != FBlockSize)
						{
							throw new EElOfficeSecurityError(733452, "Invalid block size");
						}
						FCipherChaining = SBOfficeSecurity.agileEncryptionStringToCipherChaining(encInfo.getKeyData().getCipherChaining());
						FHashAlgorithm = SBOfficeSecurity.agileEncryptionStringToHashAlgorithm(encInfo.getKeyData().getHashAlgorithm());
						// For example, a 160-bit digest gives FHashSize 20, which the descriptor's
						// hash size must equal.
						FHashSize = (SBUtils.getDigestSizeBits(FHashAlgorithm) >>> 3);
						if (encInfo.getKeyData().getHashSize() != FHashSize)
						{
							throw new EElOfficeSecurityError(733453, "Invalid hash size");
						}
						FEncryptedHmacKey = encInfo.getDataIntegrity().getEncryptedHmacKey();
						FEncryptedHmacValue = encInfo.getDataIntegrity().getEncryptedHmacValue();

						int lastIndex;
						int i;
						TElOfficeOpenXMLPasswordKeyEncryptor PKE;
						lastIndex = encInfo.getKeyEncryptors().getCount() - 1;
						for (i = 0; i <= lastIndex; i += 1)
						{
							if (encInfo.getKeyEncryptors().getKeyEncryptor(i) instanceof TElOfficeXMLPasswordKeyEncryptor)
							{
								// Each encryptor joins the list before it loads, so the list owns
								// it even if loadFromXMLKeyEncryptor throws.
								PKE = new TElOfficeOpenXMLPasswordKeyEncryptor(this);
								FKeyEncryptors.add_2(PKE);
								PKE.loadFromXMLKeyEncryptor(encInfo.getKeyEncryptors().getKeyEncryptor(i));
							}

						}
					}
					finally 
					{
						SBUtils.freeAndNil(new Object[]{encInfo});
					}

				}
				finally 
				{
					SBUtils.freeAndNil(new Object[]{doc});
				}

			}
			finally 
			{
				SBUtils.freeAndNil(new Object[]{xmlStream});
			}

		}
		finally 
		{
			SBUtils.freeAndNil(new Object[]{Info});
		}
	} 

	/**
	 * Frees each encryptor and clears its slot before emptying the list, then restores every
	 * setting to the field-initializer defaults. The emptied salt unlocks the setters and list
	 * edits again.
	 */
	@Override
	public void reset() 
	{
		int lastIndex = 0;
		int i = 0;

		lastIndex = FKeyEncryptors.getCount() - 1;
		for (i = 0; i <= lastIndex; i += 1)
		{
			((TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(i))).Free();
			FKeyEncryptors.setItem(i, null);
		}
		FKeyEncryptors.clear();
		FCipherAlgorithm = 28677;
		FCipherChaining = TSBSymmetricCryptoMode.cmCBC;
		FKeyBits = 128;
		FBlockSize = 16;
		FHashAlgorithm = 28929;
		FHashSize = 20;
		FSaltSize = 16;
		FSaltValue = new byte[0] ;
		FEncryptedHmacKey = new byte[0] ;
		FEncryptedHmacValue = new byte[0] ;
		FEncryptionKey = new byte[0] ;
	} 

	/**
	 * Builds the XML descriptor from the current settings, the wrapped HMAC data, the salt and
	 * each encryptor's XML. It encodes the descriptor as UTF-8 without a byte order mark and hands
	 * the bytes to the binary info writer. With no salt yet, it first generates the encryption
	 * info, so the encryptors must already be in place.
	 */
	@Override
	public void saveToStream(TElStream outStream) 
	{
		TElOfficeEncryptionInfoV4 Info;
		byte[] arr = new byte[0];
		TElXMLDOMDocument doc;
		TElMemoryStream xmlStream;
		TElOfficeXMLEncryption encryption;
		int lastIndex = 0;
		int i = 0;
		TElXMLCodec codec;

		if ((FSaltValue !=null ? 
			FSaltValue.length : 
            0) == 0)
		{
			generateEncryptionInfo();
		}
		Info = new TElOfficeEncryptionInfoV4();
		try 
		{
			arr = new byte[0];
			xmlStream = new TElMemoryStream();
			try 
			{
				doc = new TElXMLDOMDocument();
				try 
				{
					encryption = new TElOfficeXMLEncryption();
					try 
					{
						encryption.getDataIntegrity().setEncryptedHmacKey(FEncryptedHmacKey);
						encryption.getDataIntegrity().setEncryptedHmacValue(FEncryptedHmacValue);

						encryption.getKeyData().setSaltSize(FSaltSize);
						encryption.getKeyData().setBlockSize(FBlockSize);
						encryption.getKeyData().setKeyBits(FKeyBits);
						encryption.getKeyData().setHashSize(FHashSize);
						encryption.getKeyData().setCipherAlgorithm( 
							SBOfficeSecurity.agileEncryptionCipherAlgorithmToString(FCipherAlgorithm));
						encryption.getKeyData().setCipherChaining( 
							SBOfficeSecurity.agileEncryptionCipherChainingToString(FCipherChaining));
						encryption.getKeyData().setHashAlgorithm( 
							SBOfficeSecurity.agileEncryptionHashAlgorithmToString(FHashAlgorithm));
						encryption.getKeyData().setSaltValue(FSaltValue);

						lastIndex = FKeyEncryptors.getCount() - 1;
						for (i = 0; i <= lastIndex; i += 1)
						{
							encryption.getKeyEncryptors().add(((TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(i))).createXMLKeyEncryptor());

						}
						doc.appendChild(encryption.saveToXML(doc));
					}
					finally 
					{
						SBUtils.freeAndNil(new Object[]{encryption});
					}

					codec = new TElXMLUTF8Codec();
					try 
					{
						codec.setWriteBOM(false);
						doc.saveToStream(xmlStream, (short)0, codec);
					}
					finally 
					{
						SBUtils.freeAndNil(new Object[]{codec});
					}

					// The array is sized from the whole memory stream, which is read back from
					// position 0 after the document is written.
					arr = (byte[]) ArrayHelper.resize(arr, new byte[(int)SBStreams.streamSize(xmlStream)], false, true);
					xmlStream.setPosition(0);
					xmlStream.read(arr, 0, arr !=null ? 
						arr.length : 
                        0);
				}
				finally 
				{
					SBUtils.freeAndNil(new Object[]{doc});
				}

			}
			finally 
			{
				SBUtils.freeAndNil(new Object[]{xmlStream});
			}

			Info.setXmlEncryptionDescriptor(arr);
			Info.saveToStream(outStream);
		}
		finally 
		{
			SBUtils.freeAndNil(new Object[]{Info});
			byte[][] loc_arr = new byte[1][];
		ArrayHelper.initialize(loc_arr, 0);
		loc_arr[0] = arr;
		SBUtils.releaseArray(loc_arr);
		}
	} 

	/**
	 * Accepts only the seven listed identifiers, then takes key bits and block size from the
	 * factory defaults, storing a block length of 1 or less as 2. For example, a 16-byte default
	 * key gives FKeyBits 128.
	 */
	public final void setCipherAlgorithm(int value) 
	{
		TElSymmetricCryptoFactory Factory;
		TElSymmetricKeyAndBlockLengths KABL;

		if ((FSaltValue !=null ? 
			FSaltValue.length : 
            0) > 0)
		{
			throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");
		}
		if (value != 28677 && value != 28678 && value != 28676 && value != 28673 && value != 28674 && value != 28675 && value != 28679)
		{
			throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", value);
		}

		FCipherAlgorithm = value;
		Factory = new TElSymmetricCryptoFactory();
		try 
		{
			Factory.setCryptoProviderManager(getCryptoProviderManager());
			KABL = new TElSymmetricKeyAndBlockLengths();
			Factory.getDefaultKeyAndBlockLengths(FCipherAlgorithm, KABL);
			FKeyBits = KABL.KeyLen << 3;
			FBlockSize = KABL.BlockLen > 1 ? 
				KABL.BlockLen : 
				2;
		}
		finally 
		{
			SBUtils.freeAndNil(new Object[]{Factory});
		}
	} 

	public final void setCipherChaining(TSBSymmetricCryptoMode value) 
	{
		if ((FSaltValue !=null ? 
			FSaltValue.length : 
            0) > 0)
		{
			throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");
		}
		// Only modes with ordinal 2 or 4 are accepted.
		if (value.fpcOrdinal() != 2 && value.fpcOrdinal() != 4)
		{
			throw new EElOfficeSecurityError(733443, "Invalid cipher mode");
		}

		FCipherChaining = value;
	} 

	public final void setHashAlgorithm(int value) 
	{
		if ((FSaltValue !=null ? 
			FSaltValue.length : 
            0) > 0)
		{
			throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");
		}
		// Only the listed identifiers are accepted; FHashSize then follows from the digest size,
		// for example 256 bits gives 32 bytes.
		if (value != 28929 && value != 28932 && value != 28933 && value != 28934 && value != 28946 && value != 28944 && value != 28945 && value != 28947
				&& value != 28948 && value != 28949 && value != 28950 && value != 28951 && value != 28952 && value != 28953 && value != 28954
				&& value != 28930 && value != 28937)
		{
			throw new EElOfficeSecurityError(733442, "Unsupported hash algorithm (%d)", value);
		}

		FHashAlgorithm = value;
		FHashSize = SBUtils.getDigestSizeBits(FHashAlgorithm) >>> 3;
	} 

	public final void setSaltSize(int value) 
	{
		if ((FSaltValue !=null ? 
			FSaltValue.length : 
            0) > 0)
		{
			throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");
		}
		// The size takes effect when generateEncryptionInfo next fills the salt.
		if (value < 1 || value > 65536)
		{
			throw new EElOfficeSecurityError(733451, "Invalid salt size");
		}

		FSaltSize = value;
	} 

	/**
	 * Writes transform info with an empty name, a zero block size and a zero cipher mode; none of
	 * the handler's settings go into it.
	 */
	@Override
	public void writeEncryptionTransformInfo(TElStream outStream) 
	{
		TElOfficeEncryptionTransformInfo Info;

		Info = new TElOfficeEncryptionTransformInfo();
		try 
		{
			Info.setEncryptionName("");
			Info.setEncryptionBlockSize(0);
			Info.setCipherMode(0);
			Info.saveToStream(outStream);
		}
		finally 
		{
			SBUtils.freeAndNil(new Object[]{Info});
		}
	} 

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

}
