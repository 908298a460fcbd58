/*
 * Encrypts plaintext into JSON Web Encryption output, either the compact dot-separated form or
 * JSON with one or many recipients, and decrypts both forms back into the plaintext held by the
 * base class. Encryption runs encryptInitHeaders, then encryptPrepareCEK to get a content key,
 * then encryptRecipient and encryptCEK to wrap that key for each recipient, and last encryptData
 * to serialize the protected header and encrypt the content. Decryption parses the input and reads
 * enc and zip into the FActual* fields; decryptParsed then tries candidate keys through decryptCEK
 * and decryptData. The content key and the encoded header, key, IV, ciphertext and tag strings sit
 * in fields shared by these steps and are released after each run. FDecryptExceptions decides
 * whether a decryption failure throws or comes back as a result code.
 */
package obnorix.Base;

import java.security.MessageDigest;

import app.crypto.support.ArrayHelper;

/**
 * Holds both the encryption settings (algorithms, compression, AAD, ECDH party info, PBES2
 * parameters) and the scratch state of each run. Every encrypt or decrypt overwrites FCEK, the
 * encoded segment fields and the FActual* fields, so two operations running at once on one
 * instance would overwrite each other.
 */
public class TElJWEncryption extends TElJWCryptoBase
{
	/**
	 * Results of the most recent tryDecrypt call, one entry per recipient, or a single entry for
	 * compact input and for JSON without recipients. The plain decrypt overloads do not store
	 * their results here.
	 */
	protected TSBJWDecryptionResult[] FResults ;

	/**
	 * Content encryption key shared by the steps of one run. encryptPrepareCEK or decryptCEK sets
	 * it, encryptCEK wraps it once per recipient, and encryptData or decryptData consumes it
	 * before it is released. Its length must equal the enc algorithm's EncAlgBits divided by 8.
	 */
	protected byte[] FCEK;

	/**
	 * Base64url segments of the message in compact order: header, encrypted key, IV, ciphertext,
	 * tag. Encryption fills them and the output builders join or copy them; decryption loads them
	 * from the input. Both paths release them afterwards, so no segment outlives a call.
	 */
	protected String FEncodedHeader;
	protected String FEncodedEncryptedKey;
	protected String FEncodedIV;
	protected String FEncodedCipherText;
	protected String FEncodedAuthTag;

	/**
	 * Algorithms and compression requested for encryption. When FKeyAlgorithm has ordinal 0,
	 * encryptGetAlgorithm takes the algorithm from each key instead.
	 */
	protected TSBJWEncAlgorithm FEncAlgorithm;
	protected TSBJWKeyAlgorithm FKeyAlgorithm;
	protected TSBJWCompression FCompression;

	// Actual values, taken from the headers when decrypting
	protected TSBJWEncAlgorithm FActualEncAlgorithm;
	protected TSBJWKeyAlgorithm FActualKeyAlgorithm;
	protected TSBJWCompression FActualCompression;

	/**
	 * Additional authenticated data used by JSON output and JSON input. Compact encryption ignores
	 * it and passes an empty array instead.
	 */
	protected byte[] FAddAuthData;
	/**
	 * Per-recipient header objects, indexed by recipient. encryptToJSON seeds recipient i's header
	 * from entry i, and decryptJSON refills the array from the headers it read, so a decrypt
	 * followed by an encrypt keeps them.
	 */
	protected TElJsonArray FPerRecipientHeaders;

	// ECDH party info (apu/apv header values)
	protected byte[] FECDH_PartyUInfo;
	protected byte[] FECDH_PartyVInfo;

	// PBES2
	protected int FPBES2_IterationCount;
	/**
	 * Salt length in bytes for new PBES2 encryptions. Its setter raises values below 8 to 8, and
	 * the iteration count setter likewise raises values below 1000 to 1000. Decryption ignores
	 * both and takes p2s and p2c from the headers.
	 */
	protected int FPBES2_SaltSize;


	/**
	 * When true, decryption errors propagate as exceptions. Each tryDecrypt sets it to false for
	 * its own call and restores true in a finally block, so failures during that call become
	 * TSBJWDecryptionResult codes.
	 */
	protected boolean FDecryptExceptions;
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	 {
	}

	/**
	 * The key algorithm starts as jwkalUnknown and the FActual* fields mirror the settings until a
	 * decryption replaces them. The per-recipient parameter list goes through
	 * setPerRecipientHeaderParams, so it is checked and its parsed list is built. PBES2 defaults
	 * to 4096 iterations and a 16-byte salt.
	 */
	public TElJWEncryption()
	{
		FEncAlgorithm = TSBJWEncAlgorithm.jwealA128CBC_HS256;
		FKeyAlgorithm = TSBJWKeyAlgorithm.jwkalUnknown;
		FCompression = TSBJWCompression.jwcNone;

		FActualEncAlgorithm = FEncAlgorithm;
		FActualKeyAlgorithm = FKeyAlgorithm;
		FActualCompression = FCompression;

		FAddAuthData = SBUtils.emptyArray();
		FPerRecipientHeaders = new TElJsonArray();
		setPerRecipientHeaderParams("alg,kid,epk,apu,apv,tag,iv,p2s,p2c");

		FECDH_PartyUInfo = SBUtils.emptyArray();
		FECDH_PartyVInfo = SBUtils.emptyArray();

		FPBES2_IterationCount = 4096;
		FPBES2_SaltSize = 16;

		FDecryptExceptions = true;
	}

	/**
	 * Configures padding for the RSA key algorithms by ordinal. Ordinal 2 selects PKCS#1, ordinal
	 * 3 selects OAEP with MGF setting 0, and ordinal 4 selects OAEP with MGF setting 516 and salt
	 * size 32; any other ordinal leaves rsa as it was created. Both RSA paths call this before
	 * copying the MGF and salt settings into their key material, so the crypto object and its
	 * material agree.
	 */
	public static void setupRSA(Class ctx, TElRSAPublicKeyCrypto rsa, TSBJWKeyAlgorithm algorithm)
	{
		switch(algorithm.fpcOrdinal())
		{
			case 2:
				rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
				rsa.setMGFAlgorithm(0);
				break;

			case 3:
				rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
				rsa.setMGFAlgorithm(0);
				break;

			case 4:
				rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
				rsa.setMGFAlgorithm(516);
				rsa.setSaltSize(32);
				break;

			default:
				break;
		}
	}

	/**
	 * Releases the AAD, the per-recipient headers, the parameter string and the ECDH party info,
	 * then lets the base class tear down its own state. Each helper takes a one-element array so
	 * that it can replace the field's value, and that value is then written back to the field.
	 */
	@Override
	public void Destroy()
	{
		byte[][] addAuthDataRef = {FAddAuthData};
		SBUtils.releaseArray(addAuthDataRef);
		FAddAuthData = addAuthDataRef[0];
		Object[] headersRef = {FPerRecipientHeaders};
		SBUtils.freeAndNil(headersRef);
		FPerRecipientHeaders = (TElJsonArray)headersRef[0];

		String[] paramsRef = {FPerRecipientHeaderParams};
		SBUtils.releaseString(paramsRef);
		FPerRecipientHeaderParams = paramsRef[0];
		byte[][] partyURef = {FECDH_PartyUInfo};
		SBUtils.releaseArray(partyURef);
		FECDH_PartyUInfo = partyURef[0];
		byte[][] partyVRef = {FECDH_PartyVInfo};
		SBUtils.releaseArray(partyVRef);
		FECDH_PartyVInfo = partyVRef[0];

		super.Destroy();
	}

	/**
	 * Throwing variant. FDecryptExceptions is true outside tryDecrypt, so any failure raises an
	 * exception, and the returned result array is discarded.
	 */
	public final void decrypt(String input, TElJWKey key)
	{
		decryptString(input, key, null);
	}

	/**
	 * Builds a key from the password with createPasswordKey and encrypts in compact form. The
	 * temporary key is freed even if encryption throws.
	 */
	public final String encryptToCompact(String password)
	{
		TElJWKey key = createPasswordKey(password);
		try
		{
			return encryptToCompact(key);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{key});
		}
	}

	/**
	 * Flattened JSON output for one recipient. It runs the whole single-recipient encryption, then
	 * copies the encoded segments into members, leaving out protected, unprotected, encrypted_key,
	 * aad and iv when they are empty. The segments and FCEK are released only after they have been
	 * copied out. If anything throws, the partly filled result object is freed before the
	 * exception is rethrown, so the caller owns the returned object only on success.
	 */
	public final TElJsonObject encryptToJSON(TElJWKey key)
	{
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonObject protectedHeader = new TElJsonObject();
			try
			{
				TElJsonObject unprotectedHeader = new TElJsonObject();
				try
				{
					// Obtaining recipient JSON object
					encryptSingleRecipient(protectedHeader, unprotectedHeader, FAddAuthData, key);

					// Storing the encoded protected header
					if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
					{
						json.setStringValue("protected", FEncodedHeader);
					}

					if (unprotectedHeader.getCount() > 0)
					{
						json.setObject("unprotected", unprotectedHeader);
					}

					if (!SBStrUtils.stringIsEmpty(FEncodedEncryptedKey))
					{
						json.setStringValue("encrypted_key", FEncodedEncryptedKey);
					}

					if ((FAddAuthData != null) && (FAddAuthData.length > 0))
					{
						// The aad member carries the raw AAD bytes as unpadded-or-padded base64
						// converted to base64url, matching what decryptJSON reads back through
						// getJSONByteArrayUrl.
						json.setStringValue("aad", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(FAddAuthData, true)));
					}

					if (!SBStrUtils.stringIsEmpty(FEncodedIV))
					{
						json.setStringValue("iv", FEncodedIV);
					}

					// Written unconditionally. decryptJSON reads this member through getJSONValue,
					// rather than the IfExists variant it uses for the optional members.
					json.setStringValue("ciphertext", FEncodedCipherText);

					if (!SBStrUtils.stringIsEmpty(FEncodedIV))
					{
						json.setStringValue("tag", FEncodedAuthTag);
					}

					// Clearing the encoded segments and the content key here leaves nothing from
					// this run in the instance once the output has been built.
					String[] authTagRef = {FEncodedAuthTag};
					SBUtils.releaseString(authTagRef);
					FEncodedAuthTag = authTagRef[0];
					String[] cipherTextRef = {FEncodedCipherText};
					SBUtils.releaseString(cipherTextRef);
					FEncodedCipherText = cipherTextRef[0];
					String[] encryptedKeyRef = {FEncodedEncryptedKey};
					SBUtils.releaseString(encryptedKeyRef);
					FEncodedEncryptedKey = encryptedKeyRef[0];
					String[] headerRef = {FEncodedHeader};
					SBUtils.releaseString(headerRef);
					FEncodedHeader = headerRef[0];
					String[] ivRef = {FEncodedIV};
					SBUtils.releaseString(ivRef);
					FEncodedIV = ivRef[0];
					byte[][] cekRef = {FCEK};
					SBUtils.releaseArray(cekRef);
					FCEK = cekRef[0];
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{unprotectedHeader});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{protectedHeader});
			}
		}
		catch (Throwable ex)
		{
			SBUtils.freeAndNil(new Object[]{json});
			throw ex;
		}

		return json;
	}

	/**
	 * Only ordinal 0 counts as success. Every other result value, including key-not-found, counts
	 * as failure.
	 */
	public final boolean isDecryptionSuccess(TSBJWDecryptionResult res)
	{
		return (res.fpcOrdinal() == 0);
	}

	/**
	 * Non-throwing variant. It returns true when at least one recipient decrypted, and leaves the
	 * outcome for each recipient in FResults for getResults. FDecryptExceptions is set back to
	 * true in the finally block even when an exception escapes.
	 */
	public final boolean tryDecrypt(String input, TElJWKey key)
	{
		FDecryptExceptions = false;
		try
		{
			FResults = decryptString(input, key, null);
			return isDecryptionSuccess(FResults);
		}
		finally
		{
			FDecryptExceptions = true;
		}
	}

	/**
	 * Same as the single-key overload, except that decryptParsed searches the key set for a key
	 * that works.
	 */
	public final void decrypt(String input, TElJWKeySet keys)
	{
		decryptString(input, null, keys);
	}

	/**
	 * Compact output: the five encoded segments joined by dots. Compact serialization has no AAD
	 * member, so an empty array is passed and FAddAuthData is ignored.
	 */
	public final String encryptToCompact(TElJWKey key)
	{
		String result;
		TElJsonObject protectedHeader = new TElJsonObject();
		try
		{
			TElJsonObject unprotectedHeader = new TElJsonObject();
			try
			{
				encryptSingleRecipient(protectedHeader, unprotectedHeader, SBUtils.emptyArray(), key);
				String[] resultRef = {""};
				// Example: header H, an empty encrypted key (direct key or direct ECDH), IV I,
				// ciphertext C and tag T give "H..I.C.T".
				ArrayHelper.concat(resultRef, new String[]{FEncodedHeader, ".", FEncodedEncryptedKey, ".", FEncodedIV, ".", FEncodedCipherText, ".", FEncodedAuthTag});
				result = resultRef[0];

				String[] authTagRef = {FEncodedAuthTag};
				SBUtils.releaseString(authTagRef);
				FEncodedAuthTag = authTagRef[0];
				String[] cipherTextRef = {FEncodedCipherText};
				SBUtils.releaseString(cipherTextRef);
				FEncodedCipherText = cipherTextRef[0];
				String[] encryptedKeyRef = {FEncodedEncryptedKey};
				SBUtils.releaseString(encryptedKeyRef);
				FEncodedEncryptedKey = encryptedKeyRef[0];
				String[] headerRef = {FEncodedHeader};
				SBUtils.releaseString(headerRef);
				FEncodedHeader = headerRef[0];
				String[] ivRef = {FEncodedIV};
				SBUtils.releaseString(ivRef);
				FEncodedIV = ivRef[0];
				byte[][] cekRef = {FCEK};
				SBUtils.releaseArray(cekRef);
				FCEK = cekRef[0];
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{unprotectedHeader});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{protectedHeader});
		}

		return result;
	}

	/**
	 * Passes an empty algorithm array, so the algorithm for every recipient comes from
	 * encryptGetAlgorithm.
	 */
	public final TElJsonObject encryptToJSON(TElJWKeySet keys)
	{
		TSBJWKeyAlgorithm[] algorithms = new TSBJWKeyAlgorithm[0]; ArrayHelper.fill(algorithms, 0, TSBJWKeyAlgorithm.jwkalUnknown);
		TSBJWKeyAlgorithm[] algorithms1 = new TSBJWKeyAlgorithm[0]; ArrayHelper.fill(algorithms1, 0, TSBJWKeyAlgorithm.jwkalUnknown);
		return encryptToJSON(keys, algorithms1);
	}

	/**
	 * True when any entry succeeds; a null or empty array gives false. Example: results {failure,
	 * success} give true because the second recipient decrypted.
	 */
	public final boolean isDecryptionSuccess(TSBJWDecryptionResult[] res)
	{
		if ((res != null) && (res.length > 0))
		{
			for (int i = 0, stop = (res != null ? res.length : 0) - 1; i <= stop; i++)
			{
				if (isDecryptionSuccess(res[i]))
				{
					return true;
				}
			}
		}

		return false;
	}

	public final boolean tryDecrypt(String input, TElJWKeySet keys)
	{
		FDecryptExceptions = false;
		try
		{
			FResults = decryptString(input, null, keys);
			return isDecryptionSuccess(FResults);
		}
		finally
		{
			FDecryptExceptions = true;
		}
	}

	/**
	 * Decrypts an already parsed JSON object. The input object is not freed here.
	 */
	public final void decrypt(TElJsonObject input, TElJWKey key)
	{
		decryptJSON(input, key, null);
	}

	/**
	 * General JSON output with a recipients array, one entry per key in key-set order. When
	 * algorithms[i] exists it overrides the algorithm for recipient i; a shorter or null array
	 * leaves the remaining recipients to encryptGetAlgorithm. With three keys and a one-element
	 * array, only recipient 0 is overridden. All recipients share one content key, created when i
	 * is 0, and the content is encrypted once after the loop.
	 */
	public final TElJsonObject encryptToJSON(TElJWKeySet keys, TSBJWKeyAlgorithm[] algorithms)
	{
		TElJsonObject json = new TElJsonObject();
		try
		{
			TElJsonArray recipients = new TElJsonArray();
			try
			{
				TElJsonObject protectedHeader = new TElJsonObject();
				try
				{
					TElJsonObject unprotectedHeader = new TElJsonObject();
					try
					{
						// Fails before any recipient is processed if there is no plaintext.
						encryptInitHeaders(protectedHeader, unprotectedHeader);

						// Processing recipients
						for (int i = 0, stop = keys.getCount() - 1; i <= stop; i++)
						{
							TElJsonObject recipient = new TElJsonObject();
							try
							{
								TElJsonObject recipientHeader = new TElJsonObject();
								try
								{
									// Processing of single recipient
									if (FPerRecipientHeaders.getLength() > i)
									{
										// Entry i of FPerRecipientHeaders seeds this recipient's
										// header. An index past the end of the array, or an entry
										// that yields no object, starts from an empty header.
										TElJsonObject recipientHeaderTmp = FPerRecipientHeaders.getObjectIfExists(i);
										if (recipientHeaderTmp != null)
										{
											recipientHeader.assign(recipientHeaderTmp);
										}
									}

									TElJWKey key = keys.getKey(i);

									// Deducing actual key algorithm
									TSBJWKeyAlgorithm keyAlgorithm;
									if ((algorithms != null ? algorithms.length : 0) <= i) // no algorithm in array
									{
										keyAlgorithm = encryptGetAlgorithm(key);
									}
									else // algorithm provided
									{
										keyAlgorithm = algorithms[i];
									}

									// FActualKeyAlgorithm is per-recipient scratch here.
									// encryptPrepareCEK, encryptCEK and the key derivations all
									// switch on it, so it must be set before those calls;
									// afterwards it holds the last recipient's algorithm.
									FActualKeyAlgorithm = keyAlgorithm;
									setStringValueInHeaders(protectedHeader, unprotectedHeader, recipientHeader, "alg", SBJWCrypto.SKeyAlgorithmValues[FActualKeyAlgorithm.fpcOrdinal()]);

									// Handling content encryption key for the first recipient only
									if (i != 0)
									{
										// Later recipients reuse the FCEK made for recipient 0 and
										// only wrap it. They pass null for the shared headers, so
										// recipientHeader is the only header object these calls
										// receive.
										encryptRecipient(key, null, null, recipientHeader);
									}
									else
									{
										// The content key must exist before the first wrap. For
										// direct key or direct ECDH, encryptPrepareCEK itself sets
										// the content key, and encryptCEK then produces no
										// encrypted key.
										encryptPrepareCEK(key, protectedHeader, unprotectedHeader, recipientHeader);
										encryptRecipient(key, protectedHeader, unprotectedHeader, recipientHeader);
									}

									if (!SBStrUtils.stringIsEmpty(FEncodedEncryptedKey))
									{
										recipient.setStringValue("encrypted_key", FEncodedEncryptedKey);
									}
									if (recipientHeader.getCount() > 0)
									{
										recipient.setObject("header", recipientHeader);
									}

									// Released for each recipient. encryptCEK sets this field
									// afresh on every call, to either the encoded key or the empty
									// string.
									String[] encryptedKeyRef = {FEncodedEncryptedKey};
									SBUtils.releaseString(encryptedKeyRef);
									FEncodedEncryptedKey = encryptedKeyRef[0];
								}
								finally
								{
									SBUtils.freeAndNil(new Object[]{recipientHeader});
								}
							}
							catch (Throwable ex)
							{
								throw ex;
							}

							// Appended only when the recipient was built without an exception; any
							// throw skips this line and leaves the loop.
							recipients.append(recipient);
						}

						// Content is encrypted only after every recipient is done. Recipient 0 may
						// add parameters such as epk or p2s to the shared protected header, and
						// encryptData serializes that header into FEncodedHeader and the AAD.
						// encryptData also releases FCEK, which every wrap in the loop still
						// needs.
						json.setArray("recipients", recipients);

						// Encrypting data
						encryptData(FAddAuthData, protectedHeader, unprotectedHeader);

						// Storing the encoded protected header
						if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
						{
							json.setStringValue("protected", FEncodedHeader);
						}

						if (unprotectedHeader.getCount() > 0)
						{
							json.setObject("unprotected", unprotectedHeader);
						}

						if ((FAddAuthData != null) && (FAddAuthData.length > 0))
						{
							json.setStringValue("aad", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(FAddAuthData, true)));
						}

						if (!SBStrUtils.stringIsEmpty(FEncodedIV))
						{
							json.setStringValue("iv", FEncodedIV);
						}

						json.setStringValue("ciphertext", FEncodedCipherText);

						if (!SBStrUtils.stringIsEmpty(FEncodedAuthTag))
						{
							json.setStringValue("tag", FEncodedAuthTag);
						}

						String[] authTagRef = {FEncodedAuthTag};
						SBUtils.releaseString(authTagRef);
						FEncodedAuthTag = authTagRef[0];
						String[] cipherTextRef = {FEncodedCipherText};
						SBUtils.releaseString(cipherTextRef);
						FEncodedCipherText = cipherTextRef[0];
						String[] headerRef = {FEncodedHeader};
						SBUtils.releaseString(headerRef);
						FEncodedHeader = headerRef[0];
						String[] ivRef = {FEncodedIV};
						SBUtils.releaseString(ivRef);
						FEncodedIV = ivRef[0];
						byte[][] cekRef = {FCEK};
						SBUtils.releaseArray(cekRef);
						FCEK = cekRef[0];
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{unprotectedHeader});
					}
				}
				catch (Throwable ex)
				{
					SBUtils.freeAndNil(new Object[]{protectedHeader});
					throw ex;
				}

				SBUtils.freeAndNil(new Object[]{protectedHeader});
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{recipients});
			}
		}
		catch (Throwable ex)
		{
			SBUtils.freeAndNil(new Object[]{json});
			throw ex;
		}

		return json;
	}

	public final boolean tryDecrypt(TElJsonObject input, TElJWKey key)
	{
		FDecryptExceptions = false;
		try
		{
			FResults = decryptJSON(input, key, null);
			return isDecryptionSuccess(FResults);
		}
		finally
		{
			FDecryptExceptions = true;
		}
	}

	public final void decrypt(TElJsonObject input, TElJWKeySet keys)
	{
		decryptJSON(input, null, keys);
	}

	public final boolean tryDecrypt(TElJsonObject input, TElJWKeySet keys)
	{
		FDecryptExceptions = false;
		try
		{
			FResults = decryptJSON(input, null, keys);
			return isDecryptionSuccess(FResults);
		}
		finally
		{
			FDecryptExceptions = true;
		}
	}

	/**
	 * Unwraps the encrypted key into FCEK with AES key wrap. The wrap algorithm ID is chosen by
	 * key algorithm ordinal: 5 or 9, 6 or 10, or anything else. encryptCekAes uses the same
	 * grouping, so both sides pick the same ID; the ECDH wrap modes reach here with their derived
	 * key. An unwrap exception is logged through SBDumper when a dump level is set, then either
	 * rethrown or turned into jwdrFailure, depending on FDecryptExceptions.
	 */
	public static final TSBJWDecryptionResult decryptCekAes(JWCryptoDecryptCEKNestedVars ctx, byte[] key, byte[] encryptedKey)
	{
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;

		// Choosing the AES key wrap algorithm by the key algorithm
		int keyWrapAlgorithm;
		switch(ctx.owner.FActualKeyAlgorithm.fpcOrdinal())
		{
			case 5:
			case 9:
				keyWrapAlgorithm = 28677;
				break;

			case 6:
			case 10:
				keyWrapAlgorithm = 28678;
				break;

			default:
				keyWrapAlgorithm = 28679;
				break;
		}

		try
		{
			ctx.owner.FCEK = TElAESSymmetricCrypto.keyWrapDecrypt(TElAESSymmetricCrypto.class, keyWrapAlgorithm, encryptedKey, key, TElAESSymmetricCrypto.getDefaultKeyWrapIV(TElAESSymmetricCrypto.class), null);
		}
		catch (Exception ex)
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptCEK_AES", ex);
			}

			if (ctx.owner.FDecryptExceptions)
			{
				throw ex;
			}
			else
			{
				res = TSBJWDecryptionResult.jwdrFailure;
			}
		}

		return res;
	}

	/**
	 * AES-GCM key wrapping. The IV and tag come from the iv and tag header values; the encrypted
	 * key is decrypted with empty AAD, and the result goes into FCEK. The cipher ID is chosen from
	 * ordinals 12 and 13, with any other value taking the third ID, as ordinal 14 does in
	 * encryptCekAesGcm. With exceptions off, a header read error gives jwdrInvalidInput and a
	 * decryption error gives jwdrFailure.
	 */
	public static final TSBJWDecryptionResult decryptCekAesGcm(JWCryptoDecryptCEKNestedVars ctx, byte[] key, byte[] encryptedKey, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		byte[] tag = new byte[0];
		byte[] iv = new byte[0];
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;

		int encAlgorithm;
		switch(ctx.owner.FActualKeyAlgorithm.fpcOrdinal())
		{
			case 12:
				encAlgorithm = 28677;
				break;

			case 13:
				encAlgorithm = 28678;
				break;

			default:
				encAlgorithm = 28679;
				break;
		}

		try
		{
			// Both values are read before any decryption starts, so a header problem stops the
			// method before the key is used.
			tag = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(ctx.owner.getStringValueFromHeaders(protectedHeader, unprotectedHeader, recipientHeader, ctx.owner.FDecryptExceptions, "tag", SBStrUtils.EmptyString)));
			iv = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(ctx.owner.getStringValueFromHeaders(protectedHeader, unprotectedHeader, recipientHeader, ctx.owner.FDecryptExceptions, "iv", SBStrUtils.EmptyString)));
		}
		catch (Exception ex)
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptCEK_AES_GCM", ex);
			}

			if (ctx.owner.FDecryptExceptions)
			{
				throw ex;
			}
			else
			{
				res = TSBJWDecryptionResult.jwdrInvalidInput;
			}
		}

		// Skipped when the header values could not be read.
		if (ctx.owner.isDecryptionSuccess(res))
		{
			boolean decryptionResult;
			try
			{
				byte[][] cekRef = {ctx.owner.FCEK};
				decryptionResult = ctx.owner.decryptAES_GCM(encAlgorithm, encryptedKey, key, iv, SBUtils.emptyArray(), tag, cekRef);
				ctx.owner.FCEK = cekRef[0];
				if (!decryptionResult)
				{
					res = TSBJWDecryptionResult.jwdrFailure;
				}
			}
			catch (Exception ex)
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptCEK_AES_GCM", ex);
				}

				if (ctx.owner.FDecryptExceptions)
				{
					throw ex;
				}
				else
				{
					res = TSBJWDecryptionResult.jwdrFailure;
				}
			}
		}

		SBUtils.releaseArray(new byte[][]{tag});
		SBUtils.releaseArray(new byte[][]{iv});

		return res;
	}

	/**
	 * ECDH with key wrapping. A wrapping key of 16, 24 or 32 bytes (ordinal 9, 10, or anything
	 * else) is derived from the ephemeral key in the headers and this recipient's key, and
	 * decryptCekAes then unwraps the encrypted key with it. The sizes mirror encryptCekEcdh, and
	 * decryptCekAes chooses its wrap ID from the same ordinals, so key size and wrap ID stay in
	 * step. The derived key is released whether or not the unwrap succeeds.
	 */
	public static final TSBJWDecryptionResult decryptCekEcdh(JWCryptoDecryptCEKNestedVars ctx, TElJWKey key, byte[] encryptedKey, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;
		byte[] cek = new byte[0];

		// Size of the derived key wrapping key
		int keySize;
		switch(ctx.owner.FActualKeyAlgorithm.fpcOrdinal())
		{
			case 9:
				keySize = 16;
				break;

			case 10:
				keySize = 24;
				break;

			default:
				keySize = 32;
				break;
		}

		byte[][] cekRef = {cek};
		res = ctx.owner.decryptDeriveECDHKey(key, keySize, protectedHeader, unprotectedHeader, recipientHeader, cekRef);
		cek = cekRef[0];
		if (ctx.owner.isDecryptionSuccess(res))
		{
			res = decryptCekAes(ctx, cek, encryptedKey);
		}

		SBUtils.releaseArray(new byte[][]{cek});

		return res;
	}

	/**
	 * Password-based unwrap. The salt comes from p2s and the iteration count from p2c.
	 * derivePBES2Key builds the wrapping key and also picks the wrap algorithm ID, and the
	 * encrypted key is then unwrapped into FCEK.
	 */
	public static final TSBJWDecryptionResult decryptCekPbes2(JWCryptoDecryptCEKNestedVars ctx, byte[] password, byte[] encryptedKey, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		byte[] dk = new byte[0];
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;

		byte[] salt = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(ctx.owner.getStringValueFromHeaders(protectedHeader, unprotectedHeader, recipientHeader, ctx.owner.FDecryptExceptions, "p2s", SBStrUtils.EmptyString)));
		// p2c defaults to -1, so a missing count fails the check below, and a salt that decodes to
		// nothing is rejected there too; both cases give jwdrInvalidInput.
		int iterationCount = ctx.owner.getIntValueFromHeaders(protectedHeader, unprotectedHeader, recipientHeader, ctx.owner.FDecryptExceptions, "p2c", -1);
		if ((salt == null) || (salt.length == 0) || (iterationCount < 0))
		{
			res = TSBJWDecryptionResult.jwdrInvalidInput;
		}
		else
		{
			try
			{
				int[] keyWrapCryptoAlgorithm = new int[]{0};
				dk = ctx.owner.derivePBES2Key(password, salt, iterationCount, keyWrapCryptoAlgorithm);
				ctx.owner.FCEK = TElAESSymmetricCrypto.keyWrapDecrypt(TElAESSymmetricCrypto.class, keyWrapCryptoAlgorithm[0], encryptedKey, dk, TElAESSymmetricCrypto.getDefaultKeyWrapIV(TElAESSymmetricCrypto.class), null);
			}
			catch (Exception ex)
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptCEK_PBES2", ex);
				}

				if (ctx.owner.FDecryptExceptions)
				{
					throw ex;
				}
				else
				{
					res = TSBJWDecryptionResult.jwdrFailure;
				}
			}
		}

		SBUtils.releaseArray(new byte[][]{dk});
		SBUtils.releaseArray(new byte[][]{salt});

		return res;
	}

	/**
	 * RSA key transport. The recipient key is loaded into RSA key material, the padding is set by
	 * setupRSA, and the encrypted key is decrypted into FCEK with two calls. The first call, with
	 * output length 0, reports the size needed; the second fills a buffer of that size, and the
	 * result is trimmed to the bytes written. A non-positive length from either call gives
	 * jwdrFailure. Exceptions from the RSA objects are not caught here.
	 */
	public static final TSBJWDecryptionResult decryptCekRsa(JWCryptoDecryptCEKNestedVars ctx, TElJWKey key, byte[] encryptedKey)
	{
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;

		TElRSAKeyMaterial rsaKeyMaterial = new TElRSAKeyMaterial(ctx.owner.getCPM(), null);
		try
		{
			key.saveToKeyMaterial(rsaKeyMaterial, false);
			TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto(ctx.owner.getCPM(), null);
			try
			{
				setupRSA(ctx.owner.getClass(), rsa, ctx.owner.FActualKeyAlgorithm);
				rsaKeyMaterial.setMGFAlgorithm(rsa.getMGFAlgorithm());
				rsaKeyMaterial.setSaltSize(rsa.getSaltSize());
				rsa.setKeyMaterial(rsaKeyMaterial);
				ctx.owner.FCEK = new byte[0];
				int decLen = rsa.decrypt(encryptedKey, 0, (encryptedKey != null ? encryptedKey.length : 0), ctx.owner.FCEK, 0, 0);
				if (decLen > 0)
				{
					ctx.owner.FCEK = (byte[])ArrayHelper.resize(ctx.owner.FCEK, new byte[decLen], false, true);
					decLen = rsa.decrypt(encryptedKey, 0, (encryptedKey != null ? encryptedKey.length : 0), ctx.owner.FCEK, 0, decLen);
				}

				if (decLen <= 0)
				{
					res = TSBJWDecryptionResult.jwdrFailure;
				}
				else
				{
					ctx.owner.FCEK = (byte[])ArrayHelper.resize(ctx.owner.FCEK, new byte[decLen], false, true);
					res = TSBJWDecryptionResult.jwdrSuccess;
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{rsa});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{rsaKeyMaterial});
		}

		return res;
	}

	/**
	 * Checks the tag, then decrypts AES-CBC content authenticated by HMAC. keySize is EncAlgBits/8
	 * for the actual enc algorithm, and FCEK is split in half: the first half is the MAC key and
	 * the second half the AES key. For a table entry of 256, keySize is 32, so bytes 0 to 15 key
	 * the HMAC, bytes 16 to 31 key the cipher, and the tag is the HMAC cut to 16 bytes. Nothing is
	 * decrypted until the tag matches.
	 */
	public static final TSBJWDecryptionResult decryptDataCbc(JWCryptoDecryptDataNestedVars ctx, byte[] ciphertext, byte[] iv, byte[] aad, byte[] authTag, byte[][] outData)
	{
		byte[] encKey = new byte[0];
		byte[] authKey = new byte[0];
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;

		int keySize = SBJWCrypto.EncAlgBits[ctx.owner.FActualEncAlgorithm.fpcOrdinal()] / 8;
		int cryptoAlgorithm = SBJWCrypto.EncAlgID[ctx.owner.FActualEncAlgorithm.fpcOrdinal()];
		int hmshaAlgorithm = SBJWCrypto.EncHashAlgID[ctx.owner.FActualEncAlgorithm.fpcOrdinal()];

		// Obtaining authentication key
		int halfKeySize = keySize / 2;
		authKey = (byte[])ArrayHelper.resize(authKey, new byte[halfKeySize], false, true);
		SBBufferUtils.sbMove(ctx.owner.FCEK, 0, authKey, 0, halfKeySize);

		// Calculating authentication tag
		byte[] authData = SBBufferUtils.sbConcatArrays(aad, iv, ciphertext, SBBufferUtils.getByteArrayFromInt64BE((long)(aad != null ? aad.length : 0) << 3));
		// The MAC input above is AAD, IV and ciphertext, followed by the AAD length in bits as an
		// 8-byte big-endian value; for example, 20 bytes of AAD append the value 160.
		byte[] authDataHMAC = ctx.owner.calcHMACSHA(hmshaAlgorithm, authKey, authData);
		authDataHMAC = (byte[])ArrayHelper.resize(authDataHMAC, new byte[halfKeySize], false, true);

		// Comparing authentication tag
		if (!MessageDigest.isEqual(authTag, authDataHMAC))
		{
			// MessageDigest.isEqual does not stop at the first differing byte, and arrays of
			// different length compare unequal, so a tag of the wrong length fails here.
			res = TSBJWDecryptionResult.jwdrInvalidAuthTag;
		}
		else // Tag matches, proceeding with decryption
		{
			// Getting encryption key
			encKey = (byte[])ArrayHelper.resize(encKey, new byte[halfKeySize], false, true);
			SBBufferUtils.sbMove(ctx.owner.FCEK, halfKeySize, encKey, 0, halfKeySize);

			// Decrypting data
			TElSymmetricCrypto aes = new TElAESSymmetricCrypto(cryptoAlgorithm, TSBSymmetricCryptoMode.cmCBC, ctx.owner.getCPM(), null);
			try
			{
				aes.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
				TElSymmetricKeyMaterial aesKeyMaterial = new TElSymmetricKeyMaterial(ctx.owner.getCPM(), null);
				try
				{
					aesKeyMaterial.setKey(encKey);
					aesKeyMaterial.setIV(iv);
					aes.setKeyMaterial(aesKeyMaterial);

					// Decryption follows the same size-query-then-fill pattern. A zero-length call
					// returns the size needed, the buffer is grown, and the result is trimmed to
					// the bytes actually written, which can be fewer than the first estimate.
					outData[0] = new byte[0];
					// getting output buffer size
					int dataLen = aes.decrypt(ciphertext, 0, (ciphertext != null ? ciphertext.length : 0), outData, 0, 0);
					outData[0] = (byte[])ArrayHelper.resize(outData[0], new byte[dataLen], false, true);

					// decrypting
					dataLen = aes.decrypt(ciphertext, 0, (ciphertext != null ? ciphertext.length : 0), outData, 0, dataLen);
					outData[0] = (byte[])ArrayHelper.resize(outData[0], new byte[dataLen], false, true);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{aesKeyMaterial});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{aes});
			}

			res = TSBJWDecryptionResult.jwdrSuccess;
		}

		SBUtils.releaseArray(new byte[][]{encKey});
		SBUtils.releaseArray(new byte[][]{authKey});
		SBUtils.releaseArray(new byte[][]{authData});
		SBUtils.releaseArray(new byte[][]{authDataHMAC});

		return res;
	}

	/**
	 * AES-GCM content, keyed by FCEK and authenticated over the encoded-header AAD. Any false
	 * return from decryptAES_GCM, whether from a tag mismatch or an empty result, is reported as
	 * jwdrInvalidAuthTag.
	 */
	public static final TSBJWDecryptionResult decryptDataGcm(JWCryptoDecryptDataNestedVars ctx, byte[] ciphertext, byte[] iv, byte[] aad, byte[] authTag, byte[][] outData)
	{
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;

		int keyLen = SBJWCrypto.EncAlgBits[ctx.owner.FActualEncAlgorithm.fpcOrdinal()];
		int cryptoAlgorithm = SBJWCrypto.EncAlgID[ctx.owner.FActualEncAlgorithm.fpcOrdinal()];

		if (ctx.owner.decryptAES_GCM(cryptoAlgorithm, ciphertext, ctx.owner.FCEK, iv, aad, authTag, outData))
		{
			res = TSBJWDecryptionResult.jwdrSuccess;
		}
		else
		{
			res = TSBJWDecryptionResult.jwdrInvalidAuthTag;
		}

		return res;
	}

	/**
	 * Places the decrypted bytes in FData, inflating them first when the compression ordinal is 1.
	 * Ordinal 0 stores the input array as FData as it is, and any other ordinal leaves FData
	 * untouched.
	 */
	public static final TSBJWDecryptionResult decryptDataDecompress(JWCryptoDecryptDataNestedVars ctx, byte[] inData, TSBJWCompression compression)
	{
		TZlibContext zlibContext = new TZlibContext();
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;

		switch (compression.fpcOrdinal())
		{
			case 0:
				ctx.owner.FData = inData;
				break;

			case 1:
				// Example: 200 compressed bytes get a 10000-byte buffer. The finally block trims
				// FData to the size zlib reports, or to 0 after a failure, so a failed inflate
				// leaves FData empty.
				int size = (inData != null ? inData.length : 0) * 50; // assuming up to 50x compression ratio
				ctx.owner.FData = (byte[])ArrayHelper.resize(ctx.owner.FData, new byte[size], false, true);
				SBZlib.initializeDecompressionEx(zlibContext, false);
				try
				{
					try
					{
						byte[][] dataRef = {ctx.owner.FData};
						int[] decompressedSize = new int[]{size};
						SBZlib.decompress(zlibContext, inData, (inData != null ? inData.length : 0), dataRef, decompressedSize);
						ctx.owner.FData = dataRef[0];
						size = decompressedSize[0];
					}
					catch (Exception ex)
					{
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, ctx.owner.getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptDecompress", ex);
						}

						size = 0;
						if (ctx.owner.FDecryptExceptions)
						{
							throw ex;
						}
						else
						{
							res = TSBJWDecryptionResult.jwdrInvalidCompression;
						}
					}
				}
				finally
				{
					ctx.owner.FData = (byte[])ArrayHelper.resize(ctx.owner.FData, new byte[size], false, true);
					SBZlib.finalizeDecompressionEx(zlibContext);
				}

				break;

			default:
				break;
		}

		return res;
	}

	/**
	 * Size hint for the key lookup. It uses the KeyAlgBits table value when that is nonzero.
	 * Otherwise, ordinal 1 uses the enc algorithm's bit count, ordinals 8 to 11 use the bit size
	 * of the ephemeral key from epk, and any other ordinal stays 0. It returns -1 when epk cannot
	 * be loaded and exceptions are off.
	 */
	public static final int decryptGetKeyBits(JWCryptoDecryptParsedNestedVars ctx, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		int res = 0;

		res = SBJWCrypto.KeyAlgBits[ctx.owner.FActualKeyAlgorithm.fpcOrdinal()];
		if (res == 0)
		{
			switch (ctx.owner.FActualKeyAlgorithm.fpcOrdinal())
			{
				case 1:
					res = SBJWCrypto.EncAlgBits[ctx.owner.FActualEncAlgorithm.fpcOrdinal()];
					break;

				case 8:
				case 9:
				case 10:
				case 11:
					TElJWKey ephemeralKey = new TElJWKey(ctx.owner);
					try
					{
						if (!ctx.owner.isDecryptionSuccess(ctx.owner.decryptGetECDHEphemeralKey(protectedHeader, unprotectedHeader, recipientHeader, ephemeralKey)))
						{
							res = -1; // indicating that error has occured
						}
						else
						{
							res = ephemeralKey.getBits();
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{ephemeralKey});
					}

					break;

				default:
					break;
			}
		}

		return res;
	}

	/**
	 * Wraps FCEK under key with AES key wrap, using the same ordinal grouping as decryptCekAes to
	 * choose the wrap algorithm ID. Exceptions propagate to the caller.
	 */
	public static final byte[] encryptCekAes(JWCryptoEncryptCEKNestedVars ctx, byte[] key)
	{
		// Choosing the AES key wrap algorithm by the key algorithm
		int kwAlgId;

		switch (ctx.owner.FActualKeyAlgorithm.fpcOrdinal())
		{
			case 5:
			case 9:
				kwAlgId = 28677;
				break;

			case 6:
			case 10:
				kwAlgId = 28678;
				break;

			default:
				kwAlgId = 28679;
				break;
		}

		return TElAESSymmetricCrypto.keyWrapEncrypt(TElAESSymmetricCrypto.class, kwAlgId, ctx.owner.FCEK, key, TElAESSymmetricCrypto.getDefaultKeyWrapIV(TElAESSymmetricCrypto.class), null);
	}

	/**
	 * Encrypts FCEK under key with AES-GCM, using a fresh 12-byte random IV and empty AAD. The tag
	 * and IV are recorded as base64url header values so that decryptCekAesGcm can read them back.
	 * Ordinals other than 12 to 14 throw.
	 */
	public static final byte[] encryptCekAesGcm(JWCryptoEncryptCEKNestedVars ctx, byte[] key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		byte[] tag = new byte[0];
		byte[] iv = new byte[0];
		byte[] res = new byte[0];

		int gcmAlgorithm;
		switch (ctx.owner.FActualKeyAlgorithm.fpcOrdinal())
		{
			case 12:
				gcmAlgorithm = 28677;
				break;

			case 13:
				gcmAlgorithm = 28678;
				break;

			case 14:
				gcmAlgorithm = 28679;
				break;

			default:
				throw new EElJWCryptoError("Unknown encryption algorithm");
		}

		iv = ctx.owner.getRandom(12);
		byte[][] resRef = {res};
		byte[][] tagRef = {tag};
		ctx.owner.encryptAES_GCM(gcmAlgorithm, ctx.owner.FCEK, key, iv, SBUtils.emptyArray(), resRef, tagRef);
		res = resRef[0];
		tag = tagRef[0];
		ctx.owner.setStringValueInHeaders(protectedHeader, unprotectedHeader, recipientHeader, "tag", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(tag, true)));
		ctx.owner.setStringValueInHeaders(protectedHeader, unprotectedHeader, recipientHeader, "iv", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(iv, true)));

		SBUtils.releaseArray(new byte[][]{tag});
		SBUtils.releaseArray(new byte[][]{iv});

		return res;
	}

	/**
	 * Derives a wrapping key of 16, 24 or 32 bytes by ECDH against the recipient key, with ordinal
	 * 9, 10 or anything else choosing the size, then wraps FCEK with it through encryptCekAes.
	 * encryptDeriveECDHKey also writes epk, and apu or apv when they are set.
	 */
	public static final byte[] encryptCekEcdh(JWCryptoEncryptCEKNestedVars ctx, TElJWKey key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		int ecdhKeySize;
		switch (ctx.owner.FActualKeyAlgorithm.fpcOrdinal())
		{
			case 9:
				ecdhKeySize = 16;
				break;

			case 10:
				ecdhKeySize = 24;
				break;

			default:
				ecdhKeySize = 32;
				break;
		}

		byte[] cek = ctx.owner.encryptDeriveECDHKey(key, ecdhKeySize, protectedHeader, unprotectedHeader, recipientHeader);
		byte[] res = encryptCekAes(ctx, cek);

		SBUtils.releaseArray(new byte[][]{cek});

		return res;
	}

	/**
	 * Draws a random salt of FPBES2_SaltSize bytes and derives the wrapping key with
	 * FPBES2_IterationCount rounds, then wraps FCEK. The salt is stored as p2s and the count as
	 * p2c, from which decryptCekPbes2 rebuilds the same key together with the password.
	 */
	public static final byte[] encryptCekPbes2(JWCryptoEncryptCEKNestedVars ctx, byte[] key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		byte[] salt = ctx.owner.getRandom(ctx.owner.FPBES2_SaltSize);

		int[] keyWrapCryptoAlgorithm = new int[]{0};
		byte[] dk = ctx.owner.derivePBES2Key(key, salt, ctx.owner.FPBES2_IterationCount, keyWrapCryptoAlgorithm);

		byte[] res = TElAESSymmetricCrypto.keyWrapEncrypt(TElAESSymmetricCrypto.class, keyWrapCryptoAlgorithm[0], ctx.owner.FCEK, dk, TElAESSymmetricCrypto.getDefaultKeyWrapIV(TElAESSymmetricCrypto.class), null);

		// Setting header fields
		ctx.owner.setStringValueInHeaders(protectedHeader, unprotectedHeader, recipientHeader, "p2s", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(salt, true)));
		ctx.owner.setIntValueInHeaders(protectedHeader, unprotectedHeader, recipientHeader, "p2c", ctx.owner.FPBES2_IterationCount);

		SBUtils.releaseArray(new byte[][]{dk});
		SBUtils.releaseArray(new byte[][]{salt});

		return res;
	}

	/**
	 * Encrypts FCEK to the recipient's RSA key, using the padding chosen by setupRSA. The first
	 * encrypt call, with output length 0, returns the buffer size; the second fills the buffer,
	 * and the result is trimmed to the returned length.
	 */
	public static final byte[] encryptCekRsa(JWCryptoEncryptCEKNestedVars ctx, TElJWKey key)
	{
		byte[] res = new byte[0];

		TElRSAKeyMaterial rsaKeyMaterial = new TElRSAKeyMaterial(ctx.owner.getCPM(), null);
		try
		{
			key.saveToKeyMaterial(rsaKeyMaterial, true);
			TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto(ctx.owner.getCPM(), null);
			try
			{
				setupRSA(ctx.owner.getClass(), rsa, ctx.owner.FActualKeyAlgorithm);
				rsaKeyMaterial.setMGFAlgorithm(rsa.getMGFAlgorithm());
				rsaKeyMaterial.setSaltSize(rsa.getSaltSize());
				rsa.setKeyMaterial(rsaKeyMaterial);

				// Getting buffer size
				byte[] tmpRes = new byte[0];
				int encryptedSize = rsa.encrypt(ctx.owner.FCEK, 0, (ctx.owner.FCEK != null ? ctx.owner.FCEK.length : 0), tmpRes, 0, 0);
				tmpRes = (byte[])ArrayHelper.resize(tmpRes, new byte[encryptedSize], false, true);

				encryptedSize = rsa.encrypt(ctx.owner.FCEK, 0, (ctx.owner.FCEK != null ? ctx.owner.FCEK.length : 0), tmpRes, 0, encryptedSize);
				res = (byte[])ArrayHelper.resize(tmpRes, new byte[encryptedSize], false, true);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{rsa});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{rsaKeyMaterial});
		}

		return res;
	}

	/**
	 * Ordinal 0 returns the same data array. Ordinal 1 deflates the data at level 9, joining the
	 * main output and the bytes flushed at finalization into one result.
	 */
	public static final byte[] encryptDataCompress(JWCryptoEncryptDataNestedVars ctx, byte[] data, TSBJWCompression compression)
	{
		TZlibContext zlibContext = new TZlibContext();
		byte[] res = new byte[0];
		byte[] resTmp = new byte[0];

		switch (compression.fpcOrdinal())
		{
			case 0:
				res = data;
				break;

			case 1:
				int dataSize = (data != null ? data.length : 0);
				// Each output buffer holds the data plus a tenth of it plus 20 bytes; for 1000
				// bytes that is 1000 + 100 + 20 = 1120 bytes.
				int bufferSize = (int)((0xffffffffL & dataSize) / (0xffffffffL & 10)) + dataSize + 20;
				// Main output buffer and the buffer for the data flushed on finalization
				byte[][] compressedRef = {(byte[])ArrayHelper.resize(res, new byte[bufferSize], false, true)};
				byte[][] finalChunkRef = {(byte[])ArrayHelper.resize(resTmp, new byte[bufferSize], false, true)};
				int[] compressedSize = new int[]{bufferSize};
				SBZlib.initializeCompressionEx(zlibContext, 9); // level = best compression
				int[] finalSize = new int[]{bufferSize};
				// compressEx writes into compressedRef and finalizeCompressionEx writes the
				// remaining bytes into the second buffer. Both update their size slot to the bytes
				// written, and the result is the first part followed by the second.
				SBZlib.compressEx(zlibContext, data, dataSize, compressedRef, compressedSize, true);
				SBZlib.finalizeCompressionEx(zlibContext, finalChunkRef, finalSize);
				res = (byte[])ArrayHelper.resize(compressedRef[0], new byte[compressedSize[0] + finalSize[0]], false, true);
				if (finalSize[0] != 0)
				{
					SBBufferUtils.sbMove(finalChunkRef[0], 0, res, compressedSize[0], finalSize[0]);
				}

				break;

			default:
				break;
		}

		return res;
	}

	/**
	 * Encrypts with AES-CBC and PKCS#5 padding, then authenticates with HMAC, mirroring
	 * decryptDataCbc. FCEK must be exactly EncAlgBits/8 bytes; its first half keys the HMAC and
	 * its second half keys the cipher, and the tag is the HMAC cut to half the key size. The MAC
	 * covers the AAD, IV, ciphertext and AAD bit length, so encryption and decryption must build
	 * it in the same order.
	 */
	public static final void encryptDataCbc(JWCryptoEncryptDataNestedVars ctx, byte[] data, byte[] iv, byte[] aad)
	{
		byte[] encKey = new byte[0];
		byte[] authKey = new byte[0];
		byte[] encData = new byte[0];

		int keySize = SBJWCrypto.EncAlgBits[ctx.owner.FEncAlgorithm.fpcOrdinal()] / 8;
		int cryptoAlgorithm = SBJWCrypto.EncAlgID[ctx.owner.FEncAlgorithm.fpcOrdinal()];
		int hmshaAlgorithm = SBJWCrypto.EncHashAlgID[ctx.owner.FEncAlgorithm.fpcOrdinal()];

		if ((ctx.owner.FCEK != null ? ctx.owner.FCEK.length : 0) != keySize)
		{
			throw new EElJWCryptoError("Invalid key information");
		}

		// Getting key material
		int halfKeySize = keySize / 2;
		authKey = (byte[])ArrayHelper.resize(authKey, new byte[halfKeySize], false, true);
		SBBufferUtils.sbMove(ctx.owner.FCEK, 0, authKey, 0, halfKeySize);
		encKey = (byte[])ArrayHelper.resize(encKey, new byte[halfKeySize], false, true);
		SBBufferUtils.sbMove(ctx.owner.FCEK, halfKeySize, encKey, 0, halfKeySize);

		// Encrypting with CBC
		TElSymmetricCrypto aes = new TElAESSymmetricCrypto(cryptoAlgorithm, TSBSymmetricCryptoMode.cmCBC, ctx.owner.getCPM(), null);
		try
		{
			aes.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			TElSymmetricKeyMaterial aesKeyMaterial = new TElSymmetricKeyMaterial(ctx.owner.getCPM(), null);
			try
			{
				aesKeyMaterial.setKey(encKey);
				aesKeyMaterial.setIV(iv);
				aes.setKeyMaterial(aesKeyMaterial);

				byte[][] encDataRef = {new byte[0]};
				int encryptedSize = aes.encrypt(data, 0, (data != null ? data.length : 0), encDataRef, 0, 0);
				encDataRef[0] = (byte[])ArrayHelper.resize(encDataRef[0], new byte[encryptedSize], false, true);

				encryptedSize = aes.encrypt(data, 0, (data != null ? data.length : 0), encDataRef, 0, encryptedSize);
				encData = (byte[])ArrayHelper.resize(encDataRef[0], new byte[encryptedSize], false, true);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{aesKeyMaterial});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{aes});
		}

		// Generating HMAC
		byte[] hmacData = SBBufferUtils.sbConcatArrays(aad, iv, encData, SBBufferUtils.getByteArrayFromInt64BE((long)(aad != null ? aad.length : 0) << 3));
		byte[] dataHMAC = ctx.owner.calcHMACSHA(hmshaAlgorithm, authKey, hmacData);
		dataHMAC = (byte[])ArrayHelper.resize(dataHMAC, new byte[halfKeySize], false, true);

		// Generating auth tag
		ctx.owner.encryptSetCiphertext(encData, dataHMAC);

		// Cleaning up
		SBUtils.releaseArray(new byte[][]{encKey});
		SBUtils.releaseArray(new byte[][]{authKey});
		SBUtils.releaseArray(new byte[][]{encData});
		SBUtils.releaseArray(new byte[][]{hmacData});
		SBUtils.releaseArray(new byte[][]{dataHMAC});
	}

	/**
	 * AES-GCM content. It checks that FCEK is EncAlgBits/8 bytes, then encrypts with the IV and
	 * AAD from encryptData. encryptAES_GCM returns the tag separately, and the tag becomes the
	 * fifth segment.
	 */
	public static final void encryptDataGcm(JWCryptoEncryptDataNestedVars ctx, byte[] data, byte[] iv, byte[] aad)
	{
		byte[] encrypted = new byte[0];
		byte[] tag = new byte[0];

		int keyLen = SBJWCrypto.EncAlgBits[ctx.owner.FEncAlgorithm.fpcOrdinal()] / 8;
		int cryptoAlgorithm = SBJWCrypto.EncAlgID[ctx.owner.FEncAlgorithm.fpcOrdinal()];

		if ((ctx.owner.FCEK != null ? ctx.owner.FCEK.length : 0) != keyLen)
		{
			throw new EElJWCryptoError("Invalid key information");
		}

		byte[][] encryptedRef = {encrypted};
		byte[][] tagRef = {tag};
		ctx.owner.encryptAES_GCM(cryptoAlgorithm, data, ctx.owner.FCEK, iv, aad, encryptedRef, tagRef);
		encrypted = encryptedRef[0];
		tag = tagRef[0];
		ctx.owner.encryptSetCiphertext(encrypted, tag);
	}

	/**
	 * Random nonce of the length the EncIVSize table gives for the configured enc algorithm. Its
	 * encoded form goes straight into FEncodedIV, and the raw bytes go back to encryptData, which
	 * releases them.
	 */
	public static final byte[] encryptDataPrepareIv(JWCryptoEncryptDataNestedVars ctx)
	{
		int nonceLength = SBJWCrypto.EncIVSize[ctx.owner.FEncAlgorithm.fpcOrdinal()];
		byte[] nonce = ctx.owner.getRandom(nonceLength);
		ctx.owner.FEncodedIV = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(nonce, false));
		return nonce;
	}

	/**
	 * Decrypts GCM data whose 16-byte tag arrives separately. The tag is appended after the
	 * ciphertext, because decryptAEAD takes ciphertext and tag as one buffer with a tag size of
	 * 16, so tag must hold at least 16 bytes. It returns true only when decryption yields at least
	 * one byte, and trims outData to that length.
	 */
	public final boolean decryptAES_GCM(int algorithm, byte[] ciphertext, byte[] key, byte[] iv, byte[] aad, byte[] tag, byte[][] outData)
	{
		boolean res = false;

		// Preparing input
		byte[] gcmCiphertext = (byte[])ArrayHelper.resize(ciphertext, new byte[(ciphertext != null ? ciphertext.length : 0) + 16], false, true);
		SBBufferUtils.sbMove(tag, 0, gcmCiphertext, (ciphertext != null ? ciphertext.length : 0), 16);

		TElSymmetricCrypto aes = new TElAESSymmetricCrypto(algorithm, TSBSymmetricCryptoMode.cmGCM, getCPM(), null);
		try
		{
			aes.setPadding(TSBSymmetricCipherPadding.cpNone);
			aes.setTagSize(16);
			TElSymmetricKeyMaterial aesKeyMaterial = new TElSymmetricKeyMaterial(getCPM(), null);
			try
			{
				aesKeyMaterial.setKey(key);
				aes.setKeyMaterial(aesKeyMaterial);

				aes.setNonce(iv);
				outData[0] = new byte[0];
				int decryptedSize = aes.decryptAEAD(aad, 0, (aad != null ? aad.length : 0), gcmCiphertext, 0, (gcmCiphertext != null ? gcmCiphertext.length : 0), outData, 0, 0);
				if (decryptedSize > 0)
				{
					outData[0] = (byte[])ArrayHelper.resize(outData[0], new byte[decryptedSize], false, true);
					decryptedSize = aes.decryptAEAD(aad, 0, (aad != null ? aad.length : 0), gcmCiphertext, 0, (gcmCiphertext != null ? gcmCiphertext.length : 0), outData, 0, decryptedSize);
				}

				if (decryptedSize <= 0)
				{
					res = false;
				}
				else
				{
					outData[0] = (byte[])ArrayHelper.resize(outData[0], new byte[decryptedSize], false, true);
					res = true;
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{aesKeyMaterial});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{aes});
		}

		return res;
	}

	/**
	 * Produces this recipient's encrypted key from FCEK and stores it in FEncodedEncryptedKey as
	 * base64url. Ordinals 1 and 8 match no case and leave the key empty, so the field becomes the
	 * empty string. The compact output then has an empty second segment, and the JSON outputs
	 * leave out encrypted_key.
	 */
	public final void encryptCEK(TElJWKey key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		JWCryptoEncryptCEKNestedVars ctx = new JWCryptoEncryptCEKNestedVars();
		ctx.owner = this;
		byte[] cek = SBUtils.emptyArray();

		// Base algorithms
		switch (ctx.owner.FActualKeyAlgorithm.fpcOrdinal())
		{
			case 2:
			case 3:
			case 4:
				cek = encryptCekRsa(ctx, key);
				break;

			case 5:
			case 6:
			case 7:
				cek = encryptCekAes(ctx, key.getKeyValue());
				break;

			case 9:
			case 10:
			case 11:
				cek = encryptCekEcdh(ctx, key, protectedHeader, unprotectedHeader, recipientHeader);
				break;

			case 12:
			case 13:
			case 14:
				cek = encryptCekAesGcm(ctx, key.getKeyValue(), protectedHeader, unprotectedHeader, recipientHeader);
				break;

			case 15:
			case 16:
			case 17:
				cek = encryptCekPbes2(ctx, key.getKeyValue(), protectedHeader, unprotectedHeader, recipientHeader);
				break;

			default:
				break;
		}

		if ((cek != null) && (cek.length > 0))
		{
			ctx.owner.FEncodedEncryptedKey = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(cek, false));
			SBUtils.releaseArray(new byte[][]{cek});
		}
		else
		{
			ctx.owner.FEncodedEncryptedKey = SBStrUtils.EmptyString;
		}
	}

	/**
	 * Final encryption step. It writes enc, plus zip when compression is on, serializes the
	 * protected header into FEncodedHeader, draws the IV, builds the AAD and compresses FData. It
	 * then encrypts with CBC-HMAC for enc ordinals 0 to 2 or with GCM for 3 to 5. The protected
	 * header must be complete before this call, since later changes reach neither FEncodedHeader
	 * nor the authenticated data. FCEK is released at the end, so every recipient wrap must
	 * already be done.
	 */
	public final void encryptData(byte[] addAuthData, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader)
	{
		JWCryptoEncryptDataNestedVars ctx = new JWCryptoEncryptDataNestedVars();
		ctx.owner = this;

		// Preparing protected header
		setStringValueInHeaders(protectedHeader, unprotectedHeader, null, "enc", SBJWCrypto.SEncAlgorithmValues[FEncAlgorithm.fpcOrdinal()]);
		if (ctx.owner.FCompression.fpcOrdinal() != 0)
		{
			ctx.owner.setStringValueInHeaders(protectedHeader, unprotectedHeader, null, "zip", SBJWCrypto.SCompressionValues[ctx.owner.FCompression.fpcOrdinal()]);
		}

		protectedHeader.write();
		String encodedHeaderSrc = SBJWCrypto.base64UrlEncode(protectedHeader.write());
		ctx.owner.FEncodedHeader = encodedHeaderSrc;

		// Generating IV
		byte[] iv = encryptDataPrepareIv(ctx);

		// Additional authenticated data: encoded header, followed by the user's data if there is any
		String authDataHeader;
		if ((addAuthData != null) && (addAuthData.length > 0))
		{
			String[] authDataHeaderRef = {""};
			ArrayHelper.concat(authDataHeaderRef, new String[]{ctx.owner.FEncodedHeader, ".", SBStrUtils.utf8ToStr(addAuthData)});
			authDataHeader = authDataHeaderRef[0];
		}
		else
		{
			authDataHeader = ctx.owner.FEncodedHeader;
		}
		// The AAD is the text of the encoded header, or the header, a dot and the AAD bytes read
		// as UTF-8 text. decryptData builds the identical string, so changing one side breaks
		// every tag check.
		byte[] authData = SBStrUtils.strToUTF8(authDataHeader);

		// Compressing data if needed
		byte[] dataCompressed = encryptDataCompress(ctx, ctx.owner.FData, ctx.owner.FCompression);

		// Any other enc ordinal throws.
		switch (ctx.owner.FEncAlgorithm.fpcOrdinal())
		{
			case 0:
			case 1:
			case 2:
				encryptDataCbc(ctx, dataCompressed, iv, authData);
				break;

			case 3:
			case 4:
			case 5:
				encryptDataGcm(ctx, dataCompressed, iv, authData);
				break;

			default:
				throw new EElJWCryptoError("Unknown encryption algorithm");
		}

		SBUtils.releaseArray(new byte[][]{iv});
		SBUtils.releaseArray(new byte[][]{authData});
		byte[][] cekRef = {ctx.owner.FCEK};
		SBUtils.releaseArray(cekRef);
		ctx.owner.FCEK = cekRef[0];
		SBUtils.releaseArray(new byte[][]{dataCompressed});
	}

	/**
	 * Sender side of ECDH. It generates an ephemeral key with the recipient key's type and size,
	 * then derives keySize bytes from the recipient key, the ephemeral key and the configured
	 * party info. The ephemeral public key is published as epk, with apu and apv added when they
	 * are non-empty. decryptDeriveECDHKey repeats the derivation from epk using the recipient's
	 * private key.
	 */
	public final byte[] encryptDeriveECDHKey(TElJWKey key, int keySize, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		byte[] kek = new byte[0];

		TElJWKey ephemeralKey = new TElJWKey(this);
		try
		{
			ephemeralKey.generate(key.getKeyType(), key.getBits());
			kek = deriveECDHKey(key, ephemeralKey, FECDH_PartyUInfo, FECDH_PartyVInfo, keySize);

			if ((FECDH_PartyUInfo != null) && (FECDH_PartyUInfo.length > 0))
			{
				setStringValueInHeaders(protectedHeader, unprotectedHeader, recipientHeader, "apu", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(FECDH_PartyUInfo, true)));
			}

			if ((FECDH_PartyVInfo != null) && (FECDH_PartyVInfo.length > 0))
			{
				setStringValueInHeaders(protectedHeader, unprotectedHeader, recipientHeader, "apv", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(FECDH_PartyVInfo, true)));
			}

			setObjectValueInHeaders(protectedHeader, unprotectedHeader, recipientHeader, "epk", ephemeralKey.saveToJSON(true, true));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{ephemeralKey});
		}

		return kek;
	}

	/**
	 * A configured FKeyAlgorithm wins; otherwise the key's own algorithm is used. If both have
	 * ordinal 0, encryption stops with an error.
	 */
	public final TSBJWKeyAlgorithm encryptGetAlgorithm(TElJWKey key)
	{
		TSBJWKeyAlgorithm res = TSBJWKeyAlgorithm.jwkalUnknown;

		res = FKeyAlgorithm;
		if (res.fpcOrdinal() == 0)
		{
			res = key.getKeyAlgorithm();
		}

		if (res.fpcOrdinal() == 0)
		{
			throw new EElJWCryptoError("Invalid key type");
		}

		return res;
	}

	/**
	 * Rejects null or empty plaintext, then assigns the configured header templates from the base
	 * class into the working header objects, so later header writes go to the working objects.
	 */
	public final void encryptInitHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader)
	{
		// Checking whether we actually have any data to encrypt
		if ((FData == null) || (FData.length == 0))
		{
			throw new EElJWCryptoError("Cannot perform the operation on empty plaintext");
		}

		// Headers
		protectedHeader.assign(FProtectedHeader);
		unprotectedHeader.assign(FUnprotectedHeader);
	}

	/**
	 * Chooses the content key by key algorithm ordinal. Ordinal 1 uses the key value as it is and
	 * requires it to be exactly EncAlgBits/8 bytes. Ordinal 8 derives that many bytes by ECDH,
	 * first setting FActualEncAlgorithm because deriveECDHKey takes its algorithm ID from the enc
	 * value in that case. Every other ordinal draws random bytes.
	 */
	public final void encryptPrepareCEK(TElJWKey key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		int algBytes = SBJWCrypto.EncAlgBits[FEncAlgorithm.fpcOrdinal()] / 8;
		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 1:
				if ((key.getKeyValue() != null ? key.getKeyValue().length : 0) != algBytes)
				{
					throw new EElJWCryptoError("Invalid key information");
				}

				FCEK = key.getKeyValue();
				break;

			case 8:
				// Content encryption key is derived by ECDH, for the content algorithm that the
				// Concat KDF names
				FActualEncAlgorithm = FEncAlgorithm;
				FCEK = encryptDeriveECDHKey(key, algBytes, protectedHeader, unprotectedHeader, recipientHeader);
				break;

			default:
				// Generating content encryption key from scratch
				FCEK = getRandom(algBytes);
				break;
		}
	}

	/**
	 * Writes the header values derived from the key, and alg, before encryptCEK runs, since
	 * encryptCEK may add more values such as epk, p2s, tag or iv to the same headers.
	 */
	public final void encryptRecipient(TElJWKey key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		// Setting key-related header fields
		updateHeadersFromKey(protectedHeader, unprotectedHeader, recipientHeader, key);
		setStringValueInHeaders(protectedHeader, unprotectedHeader, recipientHeader, "alg", SBJWCrypto.SKeyAlgorithmValues[FActualKeyAlgorithm.fpcOrdinal()]);

		encryptCEK(key, protectedHeader, unprotectedHeader, recipientHeader);
	}

	/**
	 * Stores the ciphertext and tag as the last two encoded segments.
	 */
	public final void encryptSetCiphertext(byte[] ciphertext, byte[] tag)
	{
		FEncodedCipherText = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(ciphertext, false));
		FEncodedAuthTag = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(tag, false));
	}

	/**
	 * The single-recipient pipeline, in the order its steps depend on: headers, then the key
	 * algorithm, then content key, key wrap and content encryption. FActualKeyAlgorithm must be
	 * set before encryptPrepareCEK switches on it. Null is passed in place of a recipient header.
	 */
	public final void encryptSingleRecipient(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, byte[] addAuthData, TElJWKey key)
	{
		// Checking whether we have no key
		if (key == null)
		{
			throw new EElJWCryptoError("Key must be provided");
		}

		encryptInitHeaders(protectedHeader, unprotectedHeader);

		// Deducing actual key algorithm
		FActualKeyAlgorithm = encryptGetAlgorithm(key);
		encryptPrepareCEK(key, protectedHeader, unprotectedHeader, null);
		encryptRecipient(key, protectedHeader, unprotectedHeader, null);
		encryptData(addAuthData, protectedHeader, unprotectedHeader);
	}

	public byte[] getAddAuthData()
	{
		return FAddAuthData;
	}

	/**
	 * Parses the stored AAD bytes as JSON through TElJsonEntity.read and getJSONObject.
	 */
	public final TElJsonObject getAddAuthDataAsJSON()
	{
		return SBJWCrypto.getJSONObject(TElJsonEntity.read(FAddAuthData), true);
	}

	public final String getAddAuthDataAsString()
	{
		return SBStrUtils.utf8ToStr(FAddAuthData);
	}

	public TSBJWCompression getCompression()
	{
		return FCompression;
	}

	public byte[] getECDH_PartyUInfo()
	{
		return FECDH_PartyUInfo;
	}

	public final String getECDH_PartyUInfoAsString()
	{
		return SBStrUtils.utf8ToStr(FECDH_PartyUInfo);
	}

	public byte[] getECDH_PartyVInfo()
	{
		return FECDH_PartyVInfo;
	}

	public final String getECDH_PartyVInfoAsString()
	{
		return SBStrUtils.utf8ToStr(FECDH_PartyVInfo);
	}

	public void setAddAuthData(byte[] value)
	{
		FAddAuthData = value;
	}

	public final void setAddAuthDataAsJSON(TElJsonObject value)
	{
		FAddAuthData = SBStrUtils.strToUTF8(value.write());
	}

	public final void setAddAuthDataAsString(String value)
	{
		FAddAuthData = SBStrUtils.strToUTF8(value);
	}

	public void setCompression(TSBJWCompression value)
	{
		FCompression = value;
	}

	public void setECDH_PartyUInfo(byte[] value)
	{
		FECDH_PartyUInfo = value;
	}

	public final void setECDH_PartyUInfoAsString(String value)
	{
		FECDH_PartyUInfo = SBStrUtils.strToUTF8(value);
	}

	public void setECDH_PartyVInfo(byte[] value)
	{
		FECDH_PartyVInfo = value;
	}

	public final void setECDH_PartyVInfoAsString(String value)
	{
		FECDH_PartyVInfo = SBStrUtils.strToUTF8(value);
	}

	public TElJsonArray getPerRecipientHeaders()
	{
		return FPerRecipientHeaders;
	}

	/**
	 * Keeps the same array object and assigns the contents of value into it, so the field still
	 * refers to the array that Destroy frees.
	 */
	public final void setPerRecipientHeaders(TElJsonArray value)
	{
		FPerRecipientHeaders.assign(value);
	}

	public TSBJWEncAlgorithm getActualEncAlgorithm()
	{
		return FActualEncAlgorithm;
	}

	public TSBJWKeyAlgorithm getActualKeyAlgorithm()
	{
		return FActualKeyAlgorithm;
	}

	public TSBJWCompression getActualCompression()
	{
		return FActualCompression;
	}

	/**
	 * Returns FResults from the last tryDecrypt, which is null before any tryDecrypt has run.
	 */
	public TSBJWDecryptionResult[] getResults()
	{
		ArrayHelper.fill(new TSBJWDecryptionResult[0], 0, TSBJWDecryptionResult.jwdrSuccess);
		return FResults;
	}

	public TSBJWEncAlgorithm getEncAlgorithm()
	{
		return FEncAlgorithm;
	}

	public TSBJWKeyAlgorithm getKeyAlgorithm()
	{
		return FKeyAlgorithm;
	}

	public void setEncAlgorithm(TSBJWEncAlgorithm value)
	{
		FEncAlgorithm = value;
	}

	public void setKeyAlgorithm(TSBJWKeyAlgorithm value)
	{
		FKeyAlgorithm = value;
	}

	/**
	 * Recovers FCEK for one candidate key, by key algorithm ordinal: 1 uses the key value as the
	 * content key, 2 to 4 use RSA, 5 to 7 AES key wrap, 8 direct ECDH yielding the content key, 9
	 * to 11 ECDH plus wrap, 12 to 14 AES-GCM wrap and 15 to 17 PBES2. Any reported success is then
	 * checked against the enc algorithm: FCEK must be EncAlgBits/8 bytes, so a direct key of the
	 * wrong size or a mismatched unwrap becomes jwdrFailure.
	 */
	public final TSBJWDecryptionResult decryptCEK(TElJWKey key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		JWCryptoDecryptCEKNestedVars ctx = new JWCryptoDecryptCEKNestedVars();
		ctx.owner = this;

		TSBJWDecryptionResult decResult = TSBJWDecryptionResult.jwdrSuccess;
		// Decoded once from the segment the parser set. Algorithms that carry no encrypted key
		// never use it.
		byte[] encryptedKey = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(FEncodedEncryptedKey));
		try
		{
			int cekSize = SBJWCrypto.EncAlgBits[ctx.owner.FActualEncAlgorithm.fpcOrdinal()] / 8;

			switch (ctx.owner.FActualKeyAlgorithm.fpcOrdinal())
			{
				case 1:
					byte[] keyValue = key.getKeyValue();
					ctx.owner.FCEK = keyValue;
					break;

				case 2:
				case 3:
				case 4:
					decResult = decryptCekRsa(ctx, key, encryptedKey);
					break;

				case 5:
				case 6:
				case 7:
					decResult = decryptCekAes(ctx, key.getKeyValue(), encryptedKey);
					break;

				case 8:
					byte[][] cekRef = {ctx.owner.FCEK};
					decResult = ctx.owner.decryptDeriveECDHKey(key, cekSize, protectedHeader, unprotectedHeader, recipientHeader, cekRef);
					ctx.owner.FCEK = cekRef[0];
					break;

				case 9:
				case 10:
				case 11:
					decResult = decryptCekEcdh(ctx, key, encryptedKey, protectedHeader, unprotectedHeader, recipientHeader);
					break;

				case 12:
				case 13:
				case 14:
					decResult = decryptCekAesGcm(ctx, key.getKeyValue(), encryptedKey, protectedHeader, unprotectedHeader, recipientHeader);
					break;

				case 15:
				case 16:
				case 17:
					decResult = decryptCekPbes2(ctx, key.getKeyValue(), encryptedKey, protectedHeader, unprotectedHeader, recipientHeader);
					break;

				default:
					break;
			}

			if (ctx.owner.isDecryptionSuccess(decResult))
			{
				if (!((ctx.owner.FCEK != null ? ctx.owner.FCEK.length : 0) == cekSize))
				{
					decResult = TSBJWDecryptionResult.jwdrFailure;
				}
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{encryptedKey});
		}

		return decResult;
	}

	/**
	 * Splits compact input on dots into header, encrypted key, IV, ciphertext and tag. Empty
	 * tokens are kept, so an empty encrypted-key segment still counts as a token; fewer than five
	 * tokens is invalid. The result array holds exactly one entry. The protected header is parsed
	 * and enc and zip are read, then decryptParsed runs with no AAD and no unprotected or
	 * recipient header.
	 */
	public final TSBJWDecryptionResult[] decryptCompact(String input, TElJWKey key, TElJWKeySet keys)
	{
		TSBJWDecryptionResult[] res = new TSBJWDecryptionResult[0]; ArrayHelper.fill(res, 0, TSBJWDecryptionResult.jwdrSuccess);
		res = (TSBJWDecryptionResult[])ArrayHelper.resize(res, new TSBJWDecryptionResult[1], false, true);
		res[0] = TSBJWDecryptionResult.jwdrSuccess;

		TElStringTokenizer fieldsSet = new TElStringTokenizer();
		try
		{
			fieldsSet.setDelimiters(".");
			fieldsSet.setTrimSpaces(true);
			fieldsSet.setReturnEmptyTokens(true);
			fieldsSet.setSourceString(input);

			String[] headerToken = {FEncodedHeader};
			boolean valid = fieldsSet.getNext(headerToken);
			FEncodedHeader = headerToken[0];
			if (valid)
			{
				String[] encryptedKeyToken = {FEncodedEncryptedKey};
				valid = fieldsSet.getNext(encryptedKeyToken);
				FEncodedEncryptedKey = encryptedKeyToken[0];
			}
			if (valid)
			{
				String[] ivToken = {FEncodedIV};
				valid = fieldsSet.getNext(ivToken);
				FEncodedIV = ivToken[0];
			}
			if (valid)
			{
				String[] cipherTextToken = {FEncodedCipherText};
				valid = fieldsSet.getNext(cipherTextToken);
				FEncodedCipherText = cipherTextToken[0];
				// Empty ciphertext is rejected even though its token is present; for example,
				// "a.b.c..e" fails here.
				valid = valid && !SBStrUtils.stringIsEmpty(FEncodedCipherText);
			}
			if (valid)
			{
				String[] authTagToken = {FEncodedAuthTag};
				valid = fieldsSet.getNext(authTagToken);
				FEncodedAuthTag = authTagToken[0];
			}

			if (!valid)
			{
				if (FDecryptExceptions)
				{
					throw new EElJWCryptoError("Invalid compact encoded encrypted JSON");
				}

				res[0] = TSBJWDecryptionResult.jwdrInvalidInput;
			}

			if (isDecryptionSuccess(res[0]))
			{
				TElJsonObject[] protectedHeaderRef = {null};
				res[0] = decryptGetProtectedHeader(protectedHeaderRef);
				TElJsonObject protectedHeader = protectedHeaderRef[0];
				try
				{
					if (isDecryptionSuccess(res[0]))
					{
						res[0] = decryptGetHeadersValues(protectedHeader, null);
					}

					if (isDecryptionSuccess(res[0]))
					{
						res[0] = decryptParsed(key, keys, SBUtils.emptyArray(), protectedHeader, null, null);
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{protectedHeader});
				}
			}

			// The encoded segments are cleared whether or not decryption succeeded.
			String[] authTagRef = {FEncodedAuthTag};
			SBUtils.releaseString(authTagRef);
			FEncodedAuthTag = authTagRef[0];
			String[] cipherTextRef = {FEncodedCipherText};
			SBUtils.releaseString(cipherTextRef);
			FEncodedCipherText = cipherTextRef[0];
			String[] encryptedKeyRef = {FEncodedEncryptedKey};
			SBUtils.releaseString(encryptedKeyRef);
			FEncodedEncryptedKey = encryptedKeyRef[0];
			String[] headerRef = {FEncodedHeader};
			SBUtils.releaseString(headerRef);
			FEncodedHeader = headerRef[0];
			String[] ivRef = {FEncodedIV};
			SBUtils.releaseString(ivRef);
			FEncodedIV = ivRef[0];
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{fieldsSet});
		}

		return res;
	}

	/**
	 * Decodes the IV, ciphertext and tag from the encoded segments and rebuilds the AAD exactly as
	 * encryptData does. It decrypts with CBC-HMAC for enc ordinals 0 to 2 and with GCM for any
	 * other, and on success inflates the result into FData according to FActualCompression.
	 */
	public final TSBJWDecryptionResult decryptData(byte[] authData)
	{
		JWCryptoDecryptDataNestedVars ctx = new JWCryptoDecryptDataNestedVars();
		byte[] plaintextCompressed = new byte[0];

		TSBJWDecryptionResult decResult = TSBJWDecryptionResult.jwdrSuccess;
		ctx.owner = this;
		byte[] iv = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(FEncodedIV));
		String authDataHeader;
		if ((authData != null) && (authData.length > 0))
		{
			String[] authDataHeaderRef = {""};
			ArrayHelper.concat(authDataHeaderRef, new String[]{ctx.owner.FEncodedHeader, ".", SBStrUtils.utf8ToStr(authData)});
			authDataHeader = authDataHeaderRef[0];
		}
		else
		{
			authDataHeader = ctx.owner.FEncodedHeader;
		}
		byte[] authDataFinal = SBStrUtils.strToUTF8(authDataHeader);
		byte[] encData = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(ctx.owner.FEncodedCipherText));
		byte[] authTag = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(ctx.owner.FEncodedAuthTag));

		byte[][] plaintextRef = {plaintextCompressed};
		switch (ctx.owner.FActualEncAlgorithm.fpcOrdinal())
		{
			case 0:
			case 1:
			case 2:
				decResult = decryptDataCbc(ctx, encData, iv, authDataFinal, authTag, plaintextRef);
				break;

			default:
				decResult = decryptDataGcm(ctx, encData, iv, authDataFinal, authTag, plaintextRef);
				break;
		}
		plaintextCompressed = plaintextRef[0];

		if (ctx.owner.isDecryptionSuccess(decResult))
		{
			decResult = decryptDataDecompress(ctx, plaintextCompressed, ctx.owner.FActualCompression);
		}

		SBUtils.releaseArray(new byte[][]{encData});
		SBUtils.releaseArray(new byte[][]{iv});
		SBUtils.releaseArray(new byte[][]{authDataFinal});
		SBUtils.releaseArray(new byte[][]{authTag});
		SBUtils.releaseArray(new byte[][]{plaintextCompressed});

		return decResult;
	}

	/**
	 * Recipient side of ECDH. It loads the sender's ephemeral key from epk and reads apu and apv
	 * without requiring them. It then derives keySize bytes into kek[0], with the ephemeral key as
	 * the public side and key as the private side. With exceptions off, a header problem gives
	 * jwdrInvalidInput and a derivation error gives jwdrFailure.
	 */
	public final TSBJWDecryptionResult decryptDeriveECDHKey(TElJWKey key, int keySize, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader, byte[][] kek)
	{
		byte[] partyUInfo = new byte[0];
		byte[] partyVInfo = new byte[0];
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;

		TElJWKey ephemeralPublicKey = new TElJWKey(this);
		try
		{
			// Obtaining ephemeral public key
			res = decryptGetECDHEphemeralKey(protectedHeader, unprotectedHeader, recipientHeader, ephemeralPublicKey);

			// Obtaining ECDH parameters
			if (isDecryptionSuccess(res))
			{
				try
				{
					partyUInfo = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(getStringValueFromHeaders(protectedHeader, unprotectedHeader, recipientHeader, false, "apu", SBStrUtils.EmptyString)));
					partyVInfo = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(getStringValueFromHeaders(protectedHeader, unprotectedHeader, recipientHeader, false, "apv", SBStrUtils.EmptyString)));
				}
				catch (Exception ex)
				{
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					{
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptDeriveECDHKey", ex);
					}

					if (FDecryptExceptions)
					{
						throw ex;
					}
					else
					{
						res = TSBJWDecryptionResult.jwdrInvalidInput;
					}
				}
			}

			// Deriving ECDH key
			if (isDecryptionSuccess(res))
			{
				try
				{
					kek[0] = deriveECDHKey(ephemeralPublicKey, key, partyUInfo, partyVInfo, keySize);
				}
				catch (Exception ex)
				{
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					{
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptDeriveECDHKey", ex);
					}

					if (FDecryptExceptions)
					{
						throw ex;
					}
					else
					{
						res = TSBJWDecryptionResult.jwdrFailure;
					}
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{ephemeralPublicKey});
			SBUtils.releaseArray(new byte[][]{partyUInfo});
			SBUtils.releaseArray(new byte[][]{partyVInfo});
		}

		return res;
	}

	/**
	 * Loads epk into key as an elliptic-curve key. The result stays jwdrInvalidInput unless
	 * loading succeeds, so a missing epk, or a load error with exceptions off, reports invalid
	 * input. With exceptions on, a load error is logged by the inner handler and again by the
	 * outer one before it propagates.
	 */
	public final TSBJWDecryptionResult decryptGetECDHEphemeralKey(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader, TElJWKey key)
	{
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrInvalidInput;

		try
		{
			TElJsonObject epk = getObjectValueFromHeaders(protectedHeader, unprotectedHeader, recipientHeader, FDecryptExceptions, "epk");
			if (epk != null)
			{
				try
				{
					key.loadFromJSON(epk, TSBJWKeyUse.jwuseUnknown, TSBJWKeyType.jwkEllipticCurve);
					res = TSBJWDecryptionResult.jwdrSuccess;
				}
				catch (Exception ex)
				{
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					{
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptGetECDHEphemeralKey", ex);
					}

					if (FDecryptExceptions)
					{
						throw ex;
					}
				}
			}
		}
		catch (Exception ex)
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptGetECDHEphemeralKey", ex);
			}

			if (FDecryptExceptions)
			{
				throw ex;
			}
		}

		return res;
	}

	/**
	 * Reads enc as required and zip as optional, from the protected and unprotected headers only,
	 * into FActualEncAlgorithm and FActualCompression.
	 */
	public final TSBJWDecryptionResult decryptGetHeadersValues(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader)
	{
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;

		try
		{
			FActualEncAlgorithm = SBJWCrypto.parseEncAlgorithm(getStringValueFromHeaders(protectedHeader, unprotectedHeader, null, true, "enc", SBStrUtils.EmptyString));
			FActualCompression = SBJWCrypto.parseCompression(getStringValueFromHeaders(protectedHeader, unprotectedHeader, null, false, "zip", SBStrUtils.EmptyString));
		}
		catch (Exception ex)
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptGetHeadersValues", ex);
			}

			if (FDecryptExceptions)
			{
				throw ex;
			}
			else
			{
				res = TSBJWDecryptionResult.jwdrInvalidInput;
			}
		}

		return res;
	}

	/**
	 * Decodes FEncodedHeader into a new JSON object owned by the caller, or supplies an empty
	 * object when there is no encoded header. On a parse failure it throws a generic header error
	 * when exceptions are on; otherwise it leaves protectedHeader[0] unset and returns
	 * jwdrInvalidInput.
	 */
	public final TSBJWDecryptionResult decryptGetProtectedHeader(TElJsonObject[] protectedHeader)
	{
		TSBJWDecryptionResult decResult = TSBJWDecryptionResult.jwdrSuccess;

		if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
		{
			try
			{
				protectedHeader[0] = SBJWCrypto.getJSONObject(TElJsonEntity.read(SBJWCrypto.base64UrlDecode(FEncodedHeader)), true);
			}
			catch (Exception ex)
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptGetProtectedHeader", ex);
				}

				if (FDecryptExceptions)
				{
					throw new EElJWCryptoError("Invalid encoded JSON signing/encryption header");
				}

				decResult = TSBJWDecryptionResult.jwdrInvalidInput;
			}
		}
		else
		{
			protectedHeader[0] = new TElJsonObject();
		}

		return decResult;
	}

	/**
	 * Decrypts JSON input. Top-level members are loaded into the encoded fields. Then either the
	 * input itself is treated as the only recipient, or each element of recipients is tried in
	 * turn, giving one result per element. Every recipient runs decryptParsed again, so FData and
	 * the FActual* fields reflect the later recipients.
	 */
	public final TSBJWDecryptionResult[] decryptJSON(TElJsonObject input, TElJWKey key, TElJWKeySet keys)
	{
		TSBJWDecryptionResult[] res = new TSBJWDecryptionResult[0]; ArrayHelper.fill(res, 0, TSBJWDecryptionResult.jwdrSuccess);
		byte[] authData = new byte[0];
		TSBJWKeyAlgorithm[] keyAlgorithms = new TSBJWKeyAlgorithm[0]; ArrayHelper.fill(keyAlgorithms, 0, TSBJWKeyAlgorithm.jwkalUnknown);

		res = (TSBJWDecryptionResult[])ArrayHelper.resize(res, new TSBJWDecryptionResult[1], false, true);
		res[0] = TSBJWDecryptionResult.jwdrSuccess;

		TElJsonObject protectedHeader = null;
		TElJsonObject unprotectedHeader = null;

		try
		{
			FEncodedHeader = SBJWCrypto.getJSONValueIfExists(input, "protected", SBStrUtils.EmptyString);
			unprotectedHeader = input.getObjectIfExists("unprotected");
			authData = SBJWCrypto.getJSONByteArrayUrl(input, "aad", false);
			FEncodedIV = SBJWCrypto.getJSONValueIfExists(input, "iv", SBStrUtils.EmptyString);
			// ciphertext is read with getJSONValue, unlike the optional members, which use the
			// IfExists variant.
			FEncodedCipherText = SBJWCrypto.getJSONValue(input, "ciphertext");
			FEncodedAuthTag = SBJWCrypto.getJSONValueIfExists(input, "tag", SBStrUtils.EmptyString);
			TElJsonObject[] protectedHeaderRef = {null};
			res[0] = decryptGetProtectedHeader(protectedHeaderRef);
			protectedHeader = protectedHeaderRef[0];
		}
		catch (Exception ex)
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptJSON", ex);
			}

			if (FDecryptExceptions)
			{
				throw ex;
			}
			else
			{
				res[0] = TSBJWDecryptionResult.jwdrInvalidInput;
			}
		}

		try
		{
			if (isDecryptionSuccess(res[0]))
			{
				decryptGetHeadersValues(protectedHeader, unprotectedHeader);

				// Checking whether there is more than one recipient
				TElJsonArray recipients = input.getArrayIfExists("recipients");
				// Without a recipients array the input is itself the recipient object, so
				// encrypted_key is read from the top level; in this form a top-level header member
				// is rejected.
				if (recipients == null)
				{
					if (!input.valueExists("header"))
					{
						res[0] = decryptParsedJSON(input, key, keys, authData, protectedHeader, unprotectedHeader, null);
					}
					else
					{
						if (FDecryptExceptions)
						{
							throw new EElJWCryptoError(SBStrUtils.format("Header \"%s\" must not exists", new Object[]{"header"}));
						}
						else
						{
							res[0] = TSBJWDecryptionResult.jwdrInvalidInput;
						}
					}
				}
				else // multiple recipients
				{
					TElJsonArray perRecipientHeaders = new TElJsonArray();
					try
					{
						// res grows to one entry per recipient. For example, three recipients give
						// three results, each filled by its own decryptParsedJSON call.
						res = (TSBJWDecryptionResult[])ArrayHelper.resize(res, new TSBJWDecryptionResult[recipients.getLength()], false, true);
						ArrayHelper.fill(res, 0, TSBJWDecryptionResult.jwdrSuccess);
						keyAlgorithms = (TSBJWKeyAlgorithm[])ArrayHelper.resize(keyAlgorithms, new TSBJWKeyAlgorithm[recipients.getLength()], false, true);
						ArrayHelper.fill(keyAlgorithms, 0, TSBJWKeyAlgorithm.jwkalUnknown);

						for (int i = 0, stop = recipients.getLength() - 1; i <= stop; i++)
						{
							res[i] = decryptParsedJSON(recipients.getObject(i), key, keys, authData, protectedHeader, unprotectedHeader, perRecipientHeaders);
							keyAlgorithms[i] = FActualKeyAlgorithm;
						}

						// The collected per-recipient headers replace FPerRecipientHeaders, so a
						// following encryptToJSON writes the same header parameters at each index.
						FPerRecipientHeaders.clear();
						FPerRecipientHeaders.assign(perRecipientHeaders);
					}
					finally
					{
						SBUtils.freeAndNil(new Object[]{perRecipientHeaders});
					}

					// Checking whether all of the recipients applied the same key algorithm
					for (int i = 0, stop = recipients.getLength() - 1; i <= stop; i++)
					{
						// After the recipient loop, FActualKeyAlgorithm holds the last recipient's
						// algorithm; if any recipient used a different one it becomes
						// jwkalUnknown. Example: algorithms [A, B] leave B, index 0 differs, so
						// the result is unknown, while [A, A] keep A.
						if (FActualKeyAlgorithm.fpcOrdinal() != keyAlgorithms[i].fpcOrdinal())
						{
							FActualKeyAlgorithm = TSBJWKeyAlgorithm.jwkalUnknown;
							break;
						}
					}
				}
			}
		}
		finally
		{
			// Only the protected header is freed here; unprotectedHeader was taken from input and
			// is left to it.
			SBUtils.freeAndNil(new Object[]{protectedHeader});
		}

		// Cleaning up
		SBUtils.releaseArray(new byte[][]{authData});
		String[] headerRef = {FEncodedHeader};
		SBUtils.releaseString(headerRef);
		FEncodedHeader = headerRef[0];
		String[] ivRef = {FEncodedIV};
		SBUtils.releaseString(ivRef);
		FEncodedIV = ivRef[0];
		String[] cipherTextRef = {FEncodedCipherText};
		SBUtils.releaseString(cipherTextRef);
		FEncodedCipherText = cipherTextRef[0];
		String[] authTagRef = {FEncodedAuthTag};
		SBUtils.releaseString(authTagRef);
		FEncodedAuthTag = authTagRef[0];

		return res;
	}

	/**
	 * Decryption for one recipient. It parses alg from the headers and rejects ordinal 0, then
	 * tries candidate keys from getKey, matched by kid, by the key type the algorithm needs and by
	 * the size from decryptGetKeyBits. Each candidate runs decryptCEK and then decryptData, and
	 * the first success ends the search.
	 */
	public final TSBJWDecryptionResult decryptParsed(TElJWKey key, TElJWKeySet keys, byte[] authData, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject recipientHeader)
	{
		JWCryptoDecryptParsedNestedVars ctx = new JWCryptoDecryptParsedNestedVars();
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;
		ctx.owner = this;

		res = TSBJWDecryptionResult.jwdrSuccess;
		ctx.owner.FActualKeyAlgorithm = SBJWCrypto.parseKeyAlgorithm(ctx.owner.getStringValueFromHeaders(protectedHeader, unprotectedHeader, recipientHeader, true, "alg", SBStrUtils.EmptyString));
		if (ctx.owner.FActualKeyAlgorithm.fpcOrdinal() == 0)
		{
			if (ctx.owner.FDecryptExceptions)
			{
				throw new EElJWCryptoError("Unknown key encrypt/agreement algorithm");
			}

			res = TSBJWDecryptionResult.jwdrInvalidInput;
		}

		if (isDecryptionSuccess(res))
		{
			String keyId = ctx.owner.getStringValueFromHeaders(protectedHeader, unprotectedHeader, recipientHeader, false, "kid", SBStrUtils.EmptyString);

			int skipCount = 0;
			TElJWKey candidateKey;
			do
			{
				// skipCount tells getKey how many matching keys to pass over, so each round
				// returns the next candidate. If no key is found in the first round the result is
				// jwdrKeyNotFound; running out later keeps the last candidate's failure. The loop
				// goes on only while keys is non-null and skipCount is below its count, so a lone
				// key gets one attempt. Example: with three keys where the second works, rounds 0
				// and 1 run and the loop ends with success.
				candidateKey = ctx.owner.getKey(keyId, SBJWCrypto.KeyAlgKeys[ctx.owner.FActualKeyAlgorithm.fpcOrdinal()], decryptGetKeyBits(ctx, protectedHeader, unprotectedHeader, recipientHeader), skipCount, key, keys);
				if (candidateKey == null)
				{
					if (skipCount != 0)
					{
						break;
					}
					else
					{
						return TSBJWDecryptionResult.jwdrKeyNotFound;
					}
				}

				res = ctx.owner.decryptCEK(candidateKey, protectedHeader, unprotectedHeader, recipientHeader);
				if (isDecryptionSuccess(res))
				{
					res = ctx.owner.decryptData(authData);
				}

				if (isDecryptionSuccess(res))
				{
					break;
				}

				skipCount++;
			} while (!(keys == null) && !(keys.getCount() <= skipCount));
		}

		return res;
	}

	/**
	 * Reads encrypted_key and the optional header from one recipient object and runs
	 * decryptParsed. When perRecipientHeaders is given, it appends a clone of the header, or an
	 * empty object, even if decryption failed, so entries stay aligned with recipient indexes.
	 */
	public final TSBJWDecryptionResult decryptParsedJSON(TElJsonObject recipient, TElJWKey key, TElJWKeySet keys, byte[] authData, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonArray perRecipientHeaders)
	{
		TSBJWDecryptionResult res = TSBJWDecryptionResult.jwdrSuccess;
		TElJsonObject recipientHeader = null;

		try
		{
			FEncodedEncryptedKey = SBJWCrypto.getJSONValueIfExists(recipient, "encrypted_key", SBStrUtils.EmptyString);
			recipientHeader = recipient.getObjectIfExists("header");
		}
		catch (Exception ex)
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptParsedJSON", ex);
			}

			if (FDecryptExceptions)
			{
				throw ex;
			}
			else
			{
				res = TSBJWDecryptionResult.jwdrInvalidInput;
			}
		}

		if (isDecryptionSuccess(res))
		{
			res = decryptParsed(key, keys, authData, protectedHeader, unprotectedHeader, recipientHeader);
		}

		if (perRecipientHeaders != null)
		{
			perRecipientHeaders.append(recipientHeader == null ? new TElJsonObject() : recipientHeader.clone_2());
		}

		String[] encryptedKeyRef = {FEncodedEncryptedKey};
		SBUtils.releaseString(encryptedKeyRef);
		FEncodedEncryptedKey = encryptedKeyRef[0];

		return res;
	}

	/**
	 * Chooses the parser from where the first '{' appears. An index below 1 sends the input to
	 * decryptCompact; anything else parses it as JSON for decryptJSON and frees the parsed object
	 * afterwards.
	 */
	public final TSBJWDecryptionResult[] decryptString(String input, TElJWKey key, TElJWKeySet keys)
	{
		TSBJWDecryptionResult[] res = new TSBJWDecryptionResult[0]; ArrayHelper.fill(res, 0, TSBJWDecryptionResult.jwdrSuccess);

		if ((SBStrUtils.stringIndexOf(input, '{') < 1))
		{
			res = decryptCompact(input, key, keys);
		}
		else
		{
			TElJsonObject json = SBJWCrypto.getJSONObject(TElJsonEntity.read(input), true);
			try
			{
				res = decryptJSON(json, key, keys);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{json});
			}
		}

		return res;
	}

	/**
	 * Concat KDF over an ECDH shared secret. The secret comes from the ECDH provider, given
	 * publicKey's point Q and privateKey's material. otherInfo holds the algorithm ID, apu and
	 * apv, each preceded by a 4-byte big-endian length, and ends with keySize in bits as 4 bytes.
	 * Each round hashes a 4-byte counter starting at 1, then the secret, then otherInfo, and
	 * copies 32 bytes of the digest out; the buffer is finally cut to keySize.
	 */
	public final byte[] deriveECDHKey(TElJWKey publicKey, TElJWKey privateKey, byte[] partyUInfo, byte[] partyVInfo, int keySize)
	{
		final int hashAlgorithm = 28932;

		byte[] res = new byte[0];
		byte[] sharedSecret = new byte[0];
		byte[] otherInfo = new byte[0];
		byte[] outputBuf = new byte[0];

		// Creating extra data
		String AlgortihmIDStr;

		// Obtaining ECDH provider
		TElECDHPublicKeyCrypto ecdh = new TElECDHPublicKeyCrypto(getCPM(), null);
		try
		{
			ecdh.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			ecdh.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);

			TElECKeyMaterial ecMaterial = new TElECKeyMaterial(getCPM(), null);
			try
			{
				// Q is read out before the private key is saved into the same material object,
				// which is reused for both keys.
				publicKey.saveToKeyMaterial(ecMaterial, true);
				byte[] publicKeyValue = SBStrUtils.sbCopy(ecMaterial.getQ());
				privateKey.saveToKeyMaterial(ecMaterial, false);
				ecdh.setKeyMaterial(ecMaterial);

				// Calculating shared secret
				sharedSecret = new byte[0];
				// Size query, then fill: the first call, with length 0, returns the size of the
				// secret.
				int ssl = ecdh.decrypt(publicKeyValue, 0, (publicKeyValue != null ? publicKeyValue.length : 0), sharedSecret, 0, 0);
				sharedSecret = (byte[])ArrayHelper.resize(sharedSecret, new byte[ssl], false, true);
				ssl = ecdh.decrypt(publicKeyValue, 0, (publicKeyValue != null ? publicKeyValue.length : 0), sharedSecret, 0, ssl);
				sharedSecret = (byte[])ArrayHelper.resize(sharedSecret, new byte[ssl], false, true);
				SBUtils.releaseArray(new byte[][]{publicKeyValue});
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{ecMaterial});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{ecdh});
		}

		// Direct ECDH (ordinal 8) uses the enc algorithm name as the algorithm ID, because its
		// derived bytes are the content key; the other modes use the key algorithm name. For
		// keySize 16, otherInfo ends with the value 128.
		AlgortihmIDStr = (FActualKeyAlgorithm.fpcOrdinal() != 8) ? SBJWCrypto.SKeyAlgorithmValues[FActualKeyAlgorithm.fpcOrdinal()] : SBJWCrypto.SEncAlgorithmValues[FActualEncAlgorithm.fpcOrdinal()];

		// Creating otherInfo
		otherInfo = SBBufferUtils.sbConcatMultipleArrays(new byte[][]{SBBufferUtils.getByteArrayFromDWordBE(AlgortihmIDStr == null ? 0 : AlgortihmIDStr.length()), SBStrUtils.strToUTF8(AlgortihmIDStr), SBBufferUtils.getByteArrayFromDWordBE(partyUInfo != null ? partyUInfo.length : 0), partyUInfo, SBBufferUtils.getByteArrayFromDWordBE(partyVInfo != null ? partyVInfo.length : 0), partyVInfo, SBBufferUtils.getByteArrayFromDWordBE(keySize << 3)});

		// Deriving the key by hashing counter, shared secret and otherInfo
		int iterations = (keySize + 31) / 32;

		// Example: keySize 16 gives (16 + 31) / 32 = 1 round and a 32-byte buffer cut to 16 bytes,
		// while keySize 64 gives 2 rounds. The floor of 1 takes effect only when keySize is 0 or
		// below.
		if (iterations < 1)
		{
			iterations = 1;
		}

		outputBuf = (byte[])ArrayHelper.resize(outputBuf, new byte[iterations << 5], false, true);
		for (int i = 0; i <= iterations - 1; i++)
		{
			TElHashFunction hash = new TElHashFunction(hashAlgorithm, (TElCPParameters)null, getCPM(), (TElCustomCryptoProvider)null);
			try
			{
				hash.update(SBBufferUtils.getByteArrayFromDWordBE(i + 1));
				hash.update(sharedSecret);
				hash.update(otherInfo);
				byte[] val = hash.finish();

				SBBufferUtils.sbMove(val, 0, outputBuf, i << 5, 32);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{hash});
			}
		}

		res = (byte[])ArrayHelper.resize(outputBuf, new byte[keySize], false, true);

		return res;
	}

	/**
	 * Derives the PBES2 wrapping key through TElPKCS5PBE. Ordinal 15 gives a 128-bit key, 16 a
	 * 192-bit key and anything else 256 bits, each with its own wrap algorithm ID in
	 * keyWrapCryptoAlgorithm[0] and its own pseudo-random function ID. The salt given to the PBE
	 * object is the UTF-8 algorithm name, a zero byte and then the header salt, so the same salt
	 * under a different alg value yields a different key.
	 */
	public final byte[] derivePBES2Key(byte[] key, byte[] salt, int iterationCount, int[] keyWrapCryptoAlgorithm)
	{
		byte[] res = new byte[0];

		int keyLen = 0;
		int pbeCryptoAlg = 0;

		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 15:
				keyLen = 128;
				keyWrapCryptoAlgorithm[0] = 28677;
				pbeCryptoAlg = 29443;
				break;

			case 16:
				keyLen = 192;
				keyWrapCryptoAlgorithm[0] = 28678;
				pbeCryptoAlg = 29444;
				break;

			default:
				keyLen = 256;
				keyWrapCryptoAlgorithm[0] = 28679;
				pbeCryptoAlg = 29445;
				break;
		}

		TElPKCS5PBE pbe = new TElPKCS5PBE(28677, pbeCryptoAlg, true);
		try
		{
			pbe.setPseudoRandomFunction(pbeCryptoAlg);
			pbe.setIterationCount(iterationCount);

			String[] saltTmp = {""};
			ArrayHelper.concatPair(SBJWCrypto.SKeyAlgorithmValues[FActualKeyAlgorithm.fpcOrdinal()], "\0", saltTmp);
			salt = SBBufferUtils.sbConcatArrays(SBStrUtils.strToUTF8(saltTmp[0]), salt);

			pbe.setSalt(salt);
			// The password bytes are turned into a string for deriveKey, so they are read as UTF-8
			// text.
			String keyTmp = SBStrUtils.utf8ToStr(key);
			res = pbe.deriveKey(keyTmp, keyLen);
			SBUtils.releaseString(new String[]{keyTmp});
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{pbe});
		}

		return res;
	}

	/**
	 * GCM encryption with a 16-byte tag and no padding. encryptAEAD returns the ciphertext with
	 * the tag appended, and the tag is split off. Example: 100 plaintext bytes give 116 output
	 * bytes; the last 16 go to tagOut and ciphertextOut is cut back to 100.
	 */
	public final void encryptAES_GCM(int algorithm, byte[] data, byte[] key, byte[] iv, byte[] aad, byte[][] ciphertextOut, byte[][] tagOut)
	{
		TElSymmetricCrypto aes = new TElAESSymmetricCrypto(algorithm, TSBSymmetricCryptoMode.cmGCM, getCPM(), null);
		try
		{
			aes.setPadding(TSBSymmetricCipherPadding.cpNone);
			aes.setTagSize(16);
			TElSymmetricKeyMaterial aesKeyMaterial = new TElSymmetricKeyMaterial(getCPM(), null);
			try
			{
				aesKeyMaterial.setKey(key);
				aes.setKeyMaterial(aesKeyMaterial);

				aes.setNonce(iv);
				ciphertextOut[0] = new byte[0];
				int encDataSize = aes.encryptAEAD(aad, 0, (aad != null ? aad.length : 0), data, 0, (data != null ? data.length : 0), ciphertextOut, 0, 0);
				ciphertextOut[0] = (byte[])ArrayHelper.resize(ciphertextOut[0], new byte[encDataSize], false, true);
				encDataSize = aes.encryptAEAD(aad, 0, (aad != null ? aad.length : 0), data, 0, (data != null ? data.length : 0), ciphertextOut, 0, encDataSize);
				ciphertextOut[0] = (byte[])ArrayHelper.resize(ciphertextOut[0], new byte[encDataSize], false, true);

				// The last 16 bytes are the authentication tag
				tagOut[0] = (byte[])ArrayHelper.resize(tagOut[0], new byte[16], false, true);
				SBBufferUtils.sbMove(ciphertextOut[0], encDataSize - 16, tagOut[0], 0, 16);
				ciphertextOut[0] = (byte[])ArrayHelper.resize(ciphertextOut[0], new byte[encDataSize - 16], false, true);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{aesKeyMaterial});
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{aes});
		}
	}

	/**
	 * Aliases for the base class data accessors. Encryption reads FData and decryption fills it.
	 */
	public final byte[] getPlaintext()
	{
		return getData();
	}

	public final TElJsonObject getPlaintextAsJSON()
	{
		return getDataAsJSON();
	}

	public final String getPlaintextAsString()
	{
		return getDataAsString();
	}

	public final void setPlaintext(byte[] value)
	{
		setData(value);
	}

	public final void setPlaintextAsJSON(TElJsonObject value)
	{
		setDataAsJSON(value);
	}

	public final void setPlaintextAsString(String value)
	{
		setDataAsString(value);
	}

	public int getPBES2_IterationCount()
	{
		return FPBES2_IterationCount;
	}

	/**
	 * Raises values below 1000 to 1000: 500 stores 1000, while 5000 stores 5000. Only encryption
	 * uses this count; decryption takes p2c from the header.
	 */
	public final void setPBES2_IterationCount(int value)
	{
		if (value >= 1000)
		{
			FPBES2_IterationCount = value;
		}
		else
		{
			FPBES2_IterationCount = 1000;
		}
	}

	public int getPBES2_SaltSize()
	{
		return FPBES2_SaltSize;
	}

	/**
	 * Raises salt sizes below 8 bytes to 8, so 4 stores 8.
	 */
	public final void setPBES2_SaltSize(int value)
	{
		if (value >= 8)
		{
			FPBES2_SaltSize = value;
		}
		else
		{
			FPBES2_SaltSize = 8;
		}
	}

	public String getPerRecipientHeaderParams()
	{
		return FPerRecipientHeaderParams;
	}

	/**
	 * Passes the comma-separated parameter names to checkHeaderParams before storing them, then
	 * rebuilds FPerRecipientHeaderParamsList from the same string.
	 */
	public final void setPerRecipientHeaderParams(String value)
	{
		TElJWCryptoBase.checkHeaderParams(this.getClass(), value);
		FPerRecipientHeaderParams = value;
		TElJWCryptoBase.setParamsList(this.getClass(), FPerRecipientHeaderParamsList, value);
	}

}
