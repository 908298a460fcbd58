/*
 * Builds, signs, parses and re-encodes PKCS#10 certificate requests, and exports the key that
 * signs them as raw, PEM or PVK data. generate creates or checks the key material,
 * writeCertificateRequest assembles the DER structure and signs the encoded
 * CertificationRequestInfo through sign, and loadFromBuffer then parses the result back so every
 * field matches the stored bytes. The request state lives in shared fields: FSource holds the full
 * encoding, FTBS the exact signed bytes, FSignature and FPublicKey the bit-string contents, and
 * the two algorithm identifiers plus FKeyMaterial describe the key. Many buffer methods use two
 * calls: the first, with size 0, reports the length needed, and the second fills a buffer of that
 * size.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMSKeyBlob;
import obnorix.Base.SBPEM;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBRC4;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAAlgorithmIdentifier;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDSAAlgorithmIdentifier;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAAlgorithmIdentifier;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElExtensionReader;
import obnorix.Base.TElExtensionWriter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST3410AlgorithmIdentifier;
import obnorix.Base.TElGOST3411WithGOST3410AlgorithmIdentifier;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAOAEPAlgorithmIdentifier;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElStream;
import obnorix.Base.TPVKHeader;
import obnorix.Base.TRC4Context;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElCertificateRequest extends TSBBaseObject
{
	/**
	 * Subject public key bits taken from the parsed SubjectPublicKeyInfo, with a leading zero
	 * unused-bits byte removed.
	 */
	byte[] FPublicKey;
	/**
	 * Signature bytes, set by writeCertificateRequest after signing or by parsing a request; a
	 * leading zero unused-bits byte is removed on load.
	 */
	byte[] FSignature;
	/**
	 * Complete DER encoding of the request as last generated or loaded; every save method
	 * serialises from these bytes, not from the other fields.
	 */
	byte[] FSource;
	/**
	 * Exact encoded CertificationRequestInfo bytes cut from the loaded buffer; validateSignature
	 * hashes these bytes, so they are never rebuilt from the parsed fields.
	 */
	byte[] FTBS;
	/**
	 * Request version; on load it is taken from the first content byte of the INTEGER, or 0 when
	 * that content is empty.
	 */
	int FVersion;

	/**
	 * Callback that produces the signature when remote signing is active; the getter and setter
	 * copy it with fpcDeepCopy instead of sharing the instance.
	 */
	TSBCSRRemoteSignEvent FOnRemoteSign = new TSBCSRRemoteSignEvent();
	TElRelativeDistinguishedName FName = new TElRelativeDistinguishedName();
	TElPKCS7Attributes FAttributes = new TElPKCS7Attributes();
	TElCertificateExtensions FExtensions = new TElCertificateExtensions();
	/**
	 * Key used for signing; null until a key is loaded, set or generated. After generate it holds
	 * the private key, while loadFromBuffer alone leaves a public-only key parsed from the
	 * request.
	 */
	TElPublicKeyMaterial FKeyMaterial = null;
	/**
	 * Signature algorithm that is written into and read from the request; sign refuses to run
	 * while it is null.
	 */
	TElAlgorithmIdentifier FSignatureAlgorithmIdentifier = null;
	/**
	 * Algorithm of the subject public key, filled from the key material's saveParameters during
	 * generation and rebuilt by adjustAlgorithmValues.
	 */
	TElAlgorithmIdentifier FAlgorithmIdentifier = null;
	/**
	 * Option bits: 1 adds a subject key identifier extension, 2 writes the extensions attribute
	 * under the SB_OID_CERT_EXTENSIONS_MS OID, and 4 forces fixed string tags on subject name
	 * entries. The default value of 4 sets only the last bit.
	 */
	short FOptions = 4;
	/**
	 * When true, generate keeps the existing FKeyMaterial and checks it against the requested
	 * algorithm instead of creating a new key.
	 */
	boolean FPreserveKeyMaterial = false;
	/**
	 * A certificate index of -1, set by both constructors, selects local signing; an index of 0 or
	 * more routes sign through FOnRemoteSign and lets generate accept a key without its secret
	 * part.
	 */
	TElRemoteSigningParams FRemoteSigningParams;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Starts in local-signing mode by setting the remote certificate index to -1.
	 */
	public TElCertificateRequest() {
		FRemoteSigningParams = new TElRemoteSigningParams();
		FRemoteSigningParams.setCertificateIndex(-1);
	}

	/**
	 * Reports the encoding of the stream contents: 1 when loadFromBuffer parses them (it also
	 * accepts bare base64), 2 when only the PEM loader succeeds, and 0 when both fail. The whole
	 * stream is read into memory before either attempt.
	 */
	public static int detectCertReqFileFormat(Class type, InputStream stream)
	{
		int Result = 0;
		byte[] Buf = SBUtils.streamToBuffer(stream, 0);
		TElCertificateRequest Req = new TElCertificateRequest(null);
		try
		{
			Req.loadFromBuffer(Buf);
			Result = 1;
		}
		catch (Exception e)
		{
			// Failures that the default handler marks for rethrowing propagate; any other failure
			// falls through to the PEM attempt.
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;

			try
			{
				Req.loadFromBufferPEM(Buf);
				Result = 2;
			}
			catch (Exception e1)
			{
				if (!SBBaseClasses.defaultExceptionHandler(e1, ""))
					Result = 0;
				else
					throw e1;
			}
		}
		finally
		{
			// The probe request is freed whether detection succeeded, failed or threw.
			Object[] tempObj = new Object[]{Req};
			SBUtils.freeAndNil(tempObj);
			Req = (TElCertificateRequest)tempObj[0];
		}

		return Result;
	}

	/**
	 * Creates a request from numeric algorithm codes. It frees the old identifiers, builds new
	 * ones, generates or validates the key, then writes, signs and reloads the request. The
	 * request is encoded and signed before it is parsed back, and the key is cloned before that
	 * parse replaces it.
	 */
	public final void generate(int algorithm, int keySize, int sigAlg)
	{
		byte[] SavedSource = new byte[0];
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}

		// Seeds the random generator before any key is generated.
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		try
		{
			if (FSignatureAlgorithmIdentifier != null)
			{
				Object[] tempObj = new Object[]{FSignatureAlgorithmIdentifier};
				SBUtils.freeAndNil(tempObj);
				FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
			}
			if (FAlgorithmIdentifier != null)
			{
				Object[] tempObj = new Object[]{FAlgorithmIdentifier};
				SBUtils.freeAndNil(tempObj);
				FAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
			}

			// For key code 4 (DSA material) the signature algorithm is first adjusted by SBPKCS10
			// to one that suits the key size.
			if (algorithm == 4)
			{
				int newSigAlg = SBPKCS10.adjustDSASignatureAlgorithm(keySize, sigAlg);
				sigAlg = newSigAlg;
			}

			FSignatureAlgorithmIdentifier = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, sigAlg);
			FAlgorithmIdentifier = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, algorithm);

			// Without preservation, any old key is discarded and fresh key material that matches
			// the code is created and generated with keySize.
			if (!FPreserveKeyMaterial)
			{
				if (FKeyMaterial != null)
				{
					Object[] tempObj = new Object[]{FKeyMaterial};
					SBUtils.freeAndNil(tempObj);
					FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
				}
				// Codes 0 and 11 both produce RSA material; the same pair is accepted for a
				// preserved RSA key further down.
				if ((algorithm == 0) || (algorithm == 11))
				{
					FKeyMaterial = new TElRSAKeyMaterial();
				}
				else if (algorithm == 4)
				{
					FKeyMaterial = new TElDSAKeyMaterial();
				}
				else if (algorithm == 21)
				{
					FKeyMaterial = new TElECKeyMaterial();
					// keySize picks the curve from the first bound it does not exceed: 192, 224,
					// 256, 384, and otherwise secp521r1. For example, 200 gives secp224r1, 300
					// gives secp384r1 and 1024 falls through to secp521r1.
					if (keySize <= 192)
					{
						((TElECKeyMaterial)FKeyMaterial).setCurveOID(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP192R1));
					}
					else
					{
						if (keySize <= 224)
						{
							((TElECKeyMaterial)FKeyMaterial).setCurveOID(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP224R1));
						}
						else
						{
							if (keySize <= 256)
							{
								((TElECKeyMaterial)FKeyMaterial).setCurveOID(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP256R1));
							}
							else
							{
								if (keySize <= 384)
								{
									((TElECKeyMaterial)FKeyMaterial).setCurveOID(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP384R1));
								}
								else
								{
									((TElECKeyMaterial)FKeyMaterial).setCurveOID(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP521R1));
								}
							}
						}
					}
				}
				else if (SBX509.isEDDSAPublicKeyAlgorithm(algorithm))
				{
					// EdDSA key codes accept only signature codes 93 or 88. The variant then
					// follows the key code, and any code outside 88 to 91 defaults to Ed25519.
					if (sigAlg != 93 && sigAlg != 88)
					{
						throw new EElCertificateRequestError("Invalid signature algorithm");
					}
					FKeyMaterial = new TElEdDSAKeyMaterial();
					switch (algorithm)
					{
						case 88:
							((TElEdDSAKeyMaterial)(FKeyMaterial)).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
							break;
						case 89:
							((TElEdDSAKeyMaterial)(FKeyMaterial)).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
							break;
						case 90:
							((TElEdDSAKeyMaterial)(FKeyMaterial)).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519ph);
							break;
						case 91:
							((TElEdDSAKeyMaterial)(FKeyMaterial)).setVariant(TSBEdDSAAlgorithmVariant.edvEd448ph);
							break;
						default:
							((TElEdDSAKeyMaterial)(FKeyMaterial)).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
							break;
					}
				}
				else
				{
					if (algorithm == 23)
					{
						FKeyMaterial = new TElGOST94KeyMaterial();
					}
					else
					{
						if (algorithm == 24)
						{
							FKeyMaterial = new TElGOST2001KeyMaterial();
						}
						else
						{
							// Any key code not handled above is rejected before key material is
							// used.
							throw new EElCertificateRequestError("Invalid public key algorithm");
						}
					}

				}
				// keySize is passed unchanged to whichever key class was chosen.
				FKeyMaterial.generate(keySize);
			}
			else
			{
				// A preserved key must exist and have its secret part, unless remote signing is
				// configured; in that case sign never uses the local private key.
				if (FKeyMaterial == null)
				{
					throw new EElCertificateRequestError("Private key is not available");
				}
				if ((FKeyMaterial instanceof TElPublicKeyMaterial) && (!((TElPublicKeyMaterial)FKeyMaterial).getSecretKey()) && FRemoteSigningParams.getCertificateIndex() < 0)
				{
					throw new EElCertificateRequestError("Private key is not available");
				}
				// Each key code must match the class of the preserved key, so, for example, a
				// preserved DSA key is refused under RSA code 0 or 11.
				if (((algorithm == 0) || (algorithm == 11)) && (!(FKeyMaterial instanceof TElRSAKeyMaterial)))
				{
					throw new EElCertificateRequestError("Invalid public key algorithm");
				}
				else
				{
					if ((algorithm == 4) && (!(FKeyMaterial instanceof TElDSAKeyMaterial)))
					{
						throw new EElCertificateRequestError("Invalid public key algorithm");
					}
					else
					{
						if ((algorithm == 21) && (!(FKeyMaterial instanceof TElECKeyMaterial)))
						{
							throw new EElCertificateRequestError("Invalid public key algorithm");
						}
						else
						{
							if (SBX509.isEDDSAPublicKeyAlgorithm(algorithm) && (!(FKeyMaterial instanceof TElEdDSAKeyMaterial)))
							{
								throw new EElCertificateRequestError("Invalid public key algorithm");
							}
							else
							{
								if ((algorithm == 23) && (!(FKeyMaterial instanceof TElGOST94KeyMaterial)))
								{
									throw new EElCertificateRequestError("Invalid public key algorithm");
								}
								else
								{
									if ((algorithm == 24) && (!(FKeyMaterial instanceof TElGOST2001KeyMaterial)))
									{
										throw new EElCertificateRequestError("Invalid public key algorithm");
									}
								}
							}
						}
					}
				}
			}

			// Copies the key's parameters into the new public key identifier, so the
			// SubjectPublicKeyInfo written next describes the actual key.
			FKeyMaterial.saveParameters(FAlgorithmIdentifier);

			// Extensions are set up before writing because writeAttributes decides from their
			// state whether to emit the extensions attribute.
			setupExtensions();
			SavedSource = writeCertificateRequest();

			// Stores the new encoding in FSource; loadFromBuffer below replaces it with the bytes
			// its ASN.1 reader consumed.
			FSource = (byte[])ArrayHelper.resize(FSource, new byte[SavedSource != null ? SavedSource.length : 0], false, true);
			SBBufferUtils.sbMove(SavedSource, 0, FSource, 0, FSource != null ? FSource.length : 0);
			// loadFromBuffer calls clearInfo and installs a public-only key parsed from the
			// request, so the full key is cloned first and put back afterwards, freeing the parsed
			// one.
			TElPublicKeyMaterial OldFKeyMaterial = (TElPublicKeyMaterial)FKeyMaterial.clone();
			loadFromBuffer(SavedSource);
			if (FKeyMaterial != null)
			{
				Object[] tempObj = new Object[]{FKeyMaterial};
				SBUtils.freeAndNil(tempObj);
				FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
			}
			FKeyMaterial = OldFKeyMaterial;

		}
		finally
		{
			// The temporary encoding is released even when a step above throws.
			SBUtils.releaseArray(new byte[][]{SavedSource});
		}
	}

	/**
	 * Writes the private key through saveSecret when the key has a secret part, and returns false
	 * otherwise. A bufferSize of -1 queries the size and fills an internally sized array. Any
	 * other size writes into Buffer, and the result is whether that size was above zero on entry,
	 * read before saveSecret updates it.
	 */
	public final boolean getPrivateKey(byte[] Buffer, TSBInteger bufferSize)
	{
		boolean Result = false;
		if ((FKeyMaterial != null) && FKeyMaterial.getSecretKey())
		{
			try
			{
				if (!TSBInteger.not_equal(bufferSize, -1))
				{
					TSBInteger.assign(0).fpcDeepCopy(bufferSize);
					FKeyMaterial.saveSecret(Buffer, 0, bufferSize);

					Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[TSBInteger.assign(bufferSize)], false, true);
					FKeyMaterial.saveSecret(Buffer, 0, bufferSize);

					Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[TSBInteger.assign(bufferSize)], false, true);
					Result = true;
				}
				else
				{
					boolean Greater = TSBInteger.greater(bufferSize, 0);
					FKeyMaterial.saveSecret(Buffer, 0, bufferSize);
					Result = Greater;
				}
			}
			catch (Exception e)
			{
				// Errors that the handler does not rethrow leave the result false.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				{
					throw e;
				}
			}
		}
		return Result;
	}

	/**
	 * Reads the stream into a temporary array, parses it as a request, then releases the array.
	 */
	public final void loadFromStream(InputStream stream, int size)
	{
		byte[] Buffer = SBUtils.streamToBuffer(stream, size);
		loadFromBuffer(Buffer);
		SBUtils.releaseArray(new byte[][]{Buffer});
	}

	public final void loadFromStreamPEM(InputStream stream, int size)
	{
		byte[] Buffer = SBUtils.streamToBuffer(stream, size);
		loadFromBufferPEM(Buffer);
		SBUtils.releaseArray(new byte[][]{Buffer});
	}

	/**
	 * Returns the status from loadKeyFromBuffer: 0 on success, or 20485 when the key factory
	 * rejects the data.
	 */
	public final int loadKeyFromStream(InputStream stream, int size)
	{
		byte[] Buffer = SBUtils.streamToBuffer(stream, size);
		int Result = loadKeyFromBuffer(Buffer, 0, Buffer != null ? Buffer.length : 0);
		SBUtils.releaseArray(new byte[][]{Buffer});
		return Result;
	}

	public final int loadKeyFromStreamPEM(InputStream stream, String password, int size)
	{
		byte[] Buffer = SBUtils.streamToBuffer(stream, size);
		int Result = loadKeyFromBufferPEM(Buffer, 0, Buffer != null ? Buffer.length : 0, password);
		SBUtils.releaseArray(new byte[][]{Buffer});
		return Result;
	}

	/**
	 * Same contract as getPrivateKey, including the -1 size mode.
	 */
	public final boolean saveKeyToBuffer(byte[] Buffer, TSBInteger bufferSize)
	{
		return getPrivateKey(Buffer, bufferSize);
	}

	/**
	 * Wraps the raw private key in PEM. A first saveKeyToBuffer call with size 0 gets the length,
	 * a second fills the buffer, the header label is chosen from the key class, and SBPEM.encodeEx
	 * writes into Buffer using format, mode and password. Returns false, leaving bufferSize
	 * unchanged, when no key bytes are produced.
	 */
	public final boolean saveKeyToBufferPEM(byte[] Buffer, int format, TSBSymmetricCryptoMode mode, TSBInteger bufferSize, String password)
	{
		TSBInteger SavedBufferSize = new TSBInteger();
		byte[] SavedBuffer = new byte[0];
		String Type = "";
		boolean Result = false;

		TSBInteger.assign(0).fpcDeepCopy(SavedBufferSize);
		saveKeyToBuffer(SavedBuffer, SavedBufferSize);

		if (!TSBInteger.equal(SavedBufferSize, 0))
		{
			try
			{
				SavedBuffer = (byte[])ArrayHelper.resize(SavedBuffer, new byte[TSBInteger.assign(SavedBufferSize)], false, true);
				saveKeyToBuffer(SavedBuffer, SavedBufferSize);
				SavedBuffer = (byte[])ArrayHelper.resize(SavedBuffer, new byte[TSBInteger.assign(SavedBufferSize)], false, true);
				// The label follows the class checks in order; any class not matched gets the
				// generic PRIVATE KEY label.
				if (FKeyMaterial instanceof TElRSAKeyMaterial)
				{
					Type = "RSA PRIVATE KEY";
				}
				else
				{
					if (FKeyMaterial instanceof TElDSAKeyMaterial)
					{
						Type = "DSA PRIVATE KEY";
					}
					else
					{
						if (FKeyMaterial instanceof TElECKeyMaterial)
						{
							Type = "EC PRIVATE KEY";
						}
						else
						{
							if (FKeyMaterial instanceof TElEdDSAKeyMaterial)
							{
								Type = "EDDSA PRIVATE KEY";
							}
							else
							{
								if ((FKeyMaterial instanceof TElGOST94KeyMaterial) || (FKeyMaterial instanceof TElGOST2001KeyMaterial))
								{
									Type = "GOST PRIVATE KEY";
								}
								else
								{
									Type = "PRIVATE KEY";
								}
							}
						}
					}
				}
				byte[][] TmpBuffer = new byte[][]{Buffer};
				// The size is passed through a one-element array so that encodeEx can report the
				// needed or written length back through bufferSize.
				int[] TmpBufferLen = new int[]{bufferSize.value};
				Result = SBPEM.encodeEx(SavedBuffer, TmpBuffer, TmpBufferLen, Type, format, mode, password);
				bufferSize.value = TmpBufferLen[0];
			}
			finally
			{
				SBUtils.releaseArray(new byte[][]{SavedBuffer});
			}
		}
		return Result;
	}

	/**
	 * Writes the private key in PVK layout: a 24-byte header, an optional 16-byte salt and a key
	 * blob that is partly encrypted when a password is given. Returns 0 on success, 20483 when no
	 * private key bytes are produced, 20484 for public key codes other than 0 and 4, 20485 when
	 * the blob cannot be written, 20486 for a blob shorter than 8 bytes, and 20487 when Buffer is
	 * too small, in which case bufferSize receives the needed length.
	 */
	public final int saveKeyToBufferPVK(byte[] Buffer, TSBInteger bufferSize, String password, boolean keyExchange)
	{
		TSBInteger SavedBufferSize = new TSBInteger();
		TPVKHeader header = new TPVKHeader();
		PKCS11ProviderScopeA SM_SKTBPP_ = new PKCS11ProviderScopeA();
		byte[] SavedBuffer = new byte[0];
		byte[] KeyData = new byte[0];
		byte[] Salt = new byte[0];
		byte[] EncryptionKey = new byte[0];
		byte[] EncryptedData = new byte[0];
		int Result = 0;

		try
		{
			TSBInteger.assign(0).fpcDeepCopy(SavedBufferSize);
			saveKeyToBuffer(SavedBuffer, SavedBufferSize);

			if (!TSBInteger.equal(SavedBufferSize, 0))
			{
				SavedBuffer = (byte[])ArrayHelper.resize(SavedBuffer, new byte[TSBInteger.assign(SavedBufferSize)], false, true);
				if (saveKeyToBuffer(SavedBuffer, SavedBufferSize))
				{
					SavedBuffer = (byte[])ArrayHelper.resize(SavedBuffer, new byte[TSBInteger.assign(SavedBufferSize)], false, true);
					int mskb_type;
					// Code 0 maps to blob type 1 and code 4 to blob type 2; the early return still
					// runs the finally block that releases the buffers.
					if (getPublicKeyAlgorithm() == 0)
						mskb_type = 1;
					else
					{
						if (getPublicKeyAlgorithm() == 4)
							mskb_type = 2;
						else
							return 20484;
					}

					// the first call only reports the blob size
					byte[][] TmpBlob = new byte[][]{KeyData};
					int[] TmpBlobSize = new int[]{0};
					// The blob writer works in two passes, like the other buffer helpers; BlobSize
					// 0 means no blob could be produced.
					SBMSKeyBlob.writeMSKeyBlob(SavedBuffer, TmpBlob, TmpBlobSize, (byte)mskb_type);
					KeyData = TmpBlob[0];
					int BlobSize = TmpBlobSize[0];

					if (BlobSize > 0)
					{
						KeyData = (byte[])ArrayHelper.resize(KeyData, new byte[BlobSize], false, true);
						TmpBlob = new byte[][]{KeyData};
						TmpBlobSize = new int[]{BlobSize};
						boolean BlobWritten = SBMSKeyBlob.writeMSKeyBlob(SavedBuffer, TmpBlob, TmpBlobSize, (byte)mskb_type);
						KeyData = TmpBlob[0];
						int KeySize = TmpBlobSize[0];
						if (BlobWritten)
						{
							if (KeySize < 8)
							{
								Result = 20486;
							}
							else
							{
								if ((password != null) && (password.length() > 0))
								{
									// Encrypted output needs KeySize + 40 bytes, the header plus
									// the salt; for example, a 596-byte blob needs 636 bytes.
									if (TSBInteger.lower(bufferSize, KeySize + 40))
									{
										TSBInteger.assign(KeySize + 40).fpcDeepCopy(bufferSize);
										Result = 20487;
									}
									else
									{
										// The key is derived from the password and a fresh 16-byte
										// salt, and keyExchange is passed negated to
										// pvk_DeriveKey.
										Salt = saveKeyToBufferPvkGenerateSalt(SM_SKTBPP_);
										EncryptionKey = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), Salt, !keyExchange);
										// the first 8 bytes of the blob stay unencrypted
										EncryptedData = (byte[])ArrayHelper.resize(EncryptedData, new byte[KeySize - 8], false, true);
										SBBufferUtils.sbMove(KeyData, 8, EncryptedData, 0, EncryptedData != null ? EncryptedData.length : 0);
										byte[][] TmpData = new byte[][]{EncryptedData};
										// The blob tail is copied out, encrypted in place, then
										// copied back over the same offsets.
										saveKeyToBufferPvkEncryptBlob(SM_SKTBPP_, EncryptionKey, TmpData);
										EncryptedData = TmpData[0];
										SBBufferUtils.sbMove(EncryptedData, 0, KeyData, 8, KeySize - 8);
										header.encrypted = 1;
										header.saltlen = 16;
									}
								}
								else
								{
									// Unencrypted output needs KeySize + 24 bytes, the header
									// alone.
									if (TSBInteger.lower(bufferSize, KeySize + 24))
									{
										TSBInteger.assign(KeySize + 24).fpcDeepCopy(bufferSize);
										Result = 20487;
									}
									else
									{
										header.encrypted = 0;
										header.saltlen = 0;
									}
								}
								if (Result == 0)
								{
									// PVK file magic
									header.magic = 0xB0B5F11E;
									header.reserved = 0;
									// The header key type mirrors the blob type: 1 for blob type
									// 1, otherwise 2.
									if (mskb_type != 1)
									{
										header.keytype = 2;
									}
									else
									{
										header.keytype = 1;
									}

									header.keylen = KeySize;

									// Layout: header at bytes 0 to 23, salt at 24 for saltlen
									// bytes, then the blob. With a password and a 596-byte blob,
									// the salt fills bytes 24 to 39, the blob fills 40 to 635, and
									// bufferSize becomes 636.
									SBBufferUtils.sbMove(SBX509.pvkHeaderToByteArray(header), 0, Buffer, 0, 24);
									SBBufferUtils.sbMove(Salt, 0, Buffer, 24, header.saltlen);
									SBBufferUtils.sbMove(KeyData, 0, Buffer, header.saltlen + 24, KeySize);
									TSBInteger.assign(header.saltlen + 24 + KeySize).fpcDeepCopy(bufferSize);
								}
							}
						}
						else
						{
							Result = 20485;
						}
					}
					else
					{
						Result = 20485;
					}
				}
				else
				{
					Result = 20483;
				}
			}
			else
			{
				Result = 20483;
			}
		}
		finally
		{
			// Key bytes, blob, salt and derived key are all released on every exit path.
			SBUtils.releaseArrays(new byte[][]{SavedBuffer}, new byte[][]{KeyData}, new byte[][]{EncryptedData}, new byte[][]{Salt}, new byte[][]{EncryptionKey});
		}
		return Result;
	}

	/**
	 * Writes the raw private key to the stream; when the key has no secret part the buffer is
	 * empty and no bytes are written.
	 */
	public final void saveKeyToStream(OutputStream stream) throws IOException
	{
		byte[][] Buffer = new byte[1][];
		getPrivateKey(Buffer);
		stream.write(SBUtils.byteArrayToJByteArray(Buffer[0]), 0, Buffer[0] != null ? Buffer[0].length : 0);
		SBUtils.releaseArray(Buffer);
	}

	/**
	 * Two-pass: the first call with size 0 reports the PEM length, the second fills a buffer of
	 * that size, and only BufSize bytes are written.
	 */
	public final void saveKeyToStreamPEM(OutputStream stream, int format, TSBSymmetricCryptoMode mode, String password)
		throws IOException
	{
		TSBInteger BufSize = new TSBInteger();
		byte[] Buf = new byte[0];

		TSBInteger.assign(0).fpcDeepCopy(BufSize);
		saveKeyToBufferPEM(Buf, format, mode, BufSize, password);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		saveKeyToBufferPEM(Buf, format, mode, BufSize, password);

		stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(BufSize));
		SBUtils.releaseArray(new byte[][]{Buf});
	}

	/**
	 * Uses the same two passes for PVK; data is written only when the second call returns 0, and
	 * that status is returned either way.
	 */
	public final int saveKeyToStreamPVK(OutputStream stream, String password, boolean keyExchange)
		throws IOException
	{
		TSBInteger BufSize = new TSBInteger();
		int Result = 0;
		byte[] Buf = new byte[0];

		TSBInteger.assign(0).fpcDeepCopy(BufSize);
		saveKeyToBufferPVK(Buf, BufSize, password, keyExchange);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		Result = saveKeyToBufferPVK(Buf, BufSize, password, keyExchange);
		if (Result == 0)
			stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(BufSize));
		SBUtils.releaseArray(new byte[][]{Buf});
		return Result;
	}

	/**
	 * Copies FSource into Buffer. A size below the encoding length, other than -1, only reports
	 * the needed length and returns false: with 512 bytes of source and bufferSize 100, bufferSize
	 * becomes 512. Otherwise bufferSize is set to the exact length and the bytes are copied; -1
	 * allocates a fitting array internally.
	 */
	public final boolean saveToBuffer(byte[] Buffer, TSBInteger bufferSize)
	{
		boolean Result;

		if (TSBInteger.lower(bufferSize, FSource != null ? FSource.length : 0) && TSBInteger.not_equal(bufferSize, -1))
		{
			TSBInteger.assign(FSource != null ? FSource.length : 0).fpcDeepCopy(bufferSize);
			Result = false;
		}
		else
		{
			if (!TSBInteger.equal(bufferSize, -1))
			{
				TSBInteger.assign(FSource != null ? FSource.length : 0).fpcDeepCopy(bufferSize);
			}
			else
			{
				TSBInteger.assign(FSource != null ? FSource.length : 0).fpcDeepCopy(bufferSize);
				Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[TSBInteger.assign(bufferSize)], false, true);
			}

			SBBufferUtils.sbMove(FSource, 0, Buffer, 0, TSBInteger.assign(bufferSize));
			Result = true;
		}
		return Result;
	}

	/**
	 * Encodes the stored DER request as PEM under the CERTIFICATE REQUEST label with no password;
	 * size reporting follows SBPEM.encode.
	 */
	public final boolean saveToBufferPEM(byte[] Buffer, TSBInteger bufferSize)
	{
		byte[][] SourceBuffer = new byte[1][];
		saveToBuffer(SourceBuffer);
		byte[][] tempBuffer = new byte[][]{Buffer};
		int[] tempBufferSize = new int[]{bufferSize.value};
		boolean Result = SBPEM.encode(SourceBuffer[0], tempBuffer, tempBufferSize, "CERTIFICATE REQUEST", false, "");
		bufferSize.value = tempBufferSize[0];
		SBUtils.releaseArray(SourceBuffer);
		return Result;
	}

	public final void saveToStream(OutputStream stream) throws IOException
	{
		byte[][] Buffer = new byte[1][];
		saveToBuffer(Buffer);
		stream.write(SBUtils.byteArrayToJByteArray(Buffer[0]), 0, Buffer[0] != null ? Buffer[0].length : 0);
		SBUtils.releaseArray(Buffer);
	}

	/**
	 * Two-pass PEM export of the request to the stream; only BufSize bytes are written.
	 */
	public final void saveToStreamPEM(OutputStream stream)
		throws IOException
	{
		TSBInteger BufSize = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(BufSize);
		saveToBufferPEM(Buf, BufSize);
		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		saveToBufferPEM(Buf, BufSize);
		stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(BufSize));
		SBUtils.releaseArray(new byte[][]{Buf});
	}

	/**
	 * The owner argument is not stored; only the remote-signing default is set.
	 */
	public TElCertificateRequest(TSBBaseObject owner)
	{
		FRemoteSigningParams = new TElRemoteSigningParams();
		FRemoteSigningParams.setCertificateIndex(-1);
	}

	/**
	 * Opens the named file, runs the stream overload and frees the stream; errors that the handler
	 * does not rethrow give 0.
	 */
	public static int detectCertReqFileFormat(Class type, String fileName)
	{
		int Result = 0;
		try
		{
			TElFileStream fs = new TElFileStream(fileName, 66);
			try
			{
				Result = detectCertReqFileFormat(type, fs);
			}
			finally
			{
				Object[] tempObject1 = new Object[]{fs};
				SBUtils.freeAndNil(tempObject1);
				fs = (TElFileStream)tempObject1[0];
			}
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;
		}
		return Result;
	}

	/**
	 * Same flow as the numeric overload, but the algorithms come as identifier objects. Clones of
	 * them become the request's identifiers, and the key class is chosen from the class of the
	 * public key identifier.
	 */
	public final void generate(TElAlgorithmIdentifier algorithmIdentifier, int keySize, TElAlgorithmIdentifier signatureAlgorithmIdentifier)
	{
		byte[] SavedSource = new byte[0];
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}

		SBRandom.sbRndSeed(SBUtils.emptyArray());
		try
		{
			if (FSignatureAlgorithmIdentifier != null)
			{
				Object[] tempObj = new Object[]{FSignatureAlgorithmIdentifier};
				SBUtils.freeAndNil(tempObj);
				FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
			}
			if (FAlgorithmIdentifier != null)
			{
				Object[] tempObj = new Object[]{FAlgorithmIdentifier};
				SBUtils.freeAndNil(tempObj);
				FAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
			}

			FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier)signatureAlgorithmIdentifier.clone();

			FAlgorithmIdentifier = (TElAlgorithmIdentifier)algorithmIdentifier.clone();

			if (FPreserveKeyMaterial == false)
			{
				if (FKeyMaterial != null)
				{
					Object[] tempObj = new Object[]{FKeyMaterial};
					SBUtils.freeAndNil(tempObj);
					FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
				}
				if ((algorithmIdentifier instanceof TElRSAAlgorithmIdentifier) || (algorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier))
				{
					FKeyMaterial = new TElRSAKeyMaterial();
					// For RSA-PSS the PSS parameters are loaded into the key before generation and
					// again after it, so the generated key carries them.
					if (algorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
					{
						FKeyMaterial.loadParameters(algorithmIdentifier);
					}
				}
				else if (algorithmIdentifier instanceof TElDSAAlgorithmIdentifier)
				{
					FKeyMaterial = new TElDSAKeyMaterial();
				}
				else if (algorithmIdentifier instanceof TElECAlgorithmIdentifier)
				{
					/* if no curve is defined, choose one by the key size */
					byte[] OID = ((TElECAlgorithmIdentifier)algorithmIdentifier).getCurve();
					// When no curve is given, the curve is written into the caller's identifier
					// object, which the EC key material then reads through loadParameters; the
					// size thresholds match the numeric overload.
					if ((OID == null) || (OID.length == 0))
					{
						if (keySize <= 192)
						{
							((TElECAlgorithmIdentifier)algorithmIdentifier).setCurve(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP192R1));
						}
						else
						{
							if (keySize <= 224)
							{
								((TElECAlgorithmIdentifier)algorithmIdentifier).setCurve(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP224R1));
							}
							else
							{
								if (keySize <= 256)
								{
									((TElECAlgorithmIdentifier)algorithmIdentifier).setCurve(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP256R1));
								}
								else
								{
									if (keySize <= 384)
									{
										((TElECAlgorithmIdentifier)algorithmIdentifier).setCurve(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP384R1));
									}
									else
									{
										((TElECAlgorithmIdentifier)algorithmIdentifier).setCurve(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP521R1));
									}
								}
							}
						}
					}
					FKeyMaterial = new TElECKeyMaterial();
					FKeyMaterial.loadParameters(algorithmIdentifier);
				}
				else if (algorithmIdentifier instanceof TElEdDSAAlgorithmIdentifier)
				{
					FKeyMaterial = new TElEdDSAKeyMaterial();
					FKeyMaterial.loadParameters(algorithmIdentifier);
				}
				else
				{
					if (algorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier)
					{
						// GOST 3410 identifiers choose GOST 94 material for algorithm 29700 and
						// GOST 2001 material for any other value.
						if (algorithmIdentifier.getAlgorithm() != 29700)
						{
							FKeyMaterial = new TElGOST2001KeyMaterial();
						}
						else
						{
							FKeyMaterial = new TElGOST94KeyMaterial();
						}
						FKeyMaterial.loadParameters(algorithmIdentifier);
					}
					else
					{
						throw new EElCertificateRequestError("Invalid public key algorithm");
					}
				}

				FKeyMaterial.generate(keySize);

				if (algorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
				{
					FKeyMaterial.loadParameters(algorithmIdentifier);
				}
			}
			else
			{
				if (FKeyMaterial == null)
				{
					throw new EElCertificateRequestError("Private key is not available");
				}
				if ((FKeyMaterial instanceof TElPublicKeyMaterial) && (!((TElPublicKeyMaterial)FKeyMaterial).getSecretKey()) && FRemoteSigningParams.getCertificateIndex() < 0)
				{
					throw new EElCertificateRequestError("Private key is not available");
				}
				// The preserved key must match the identifier class. The RSA check covers plain
				// RSA and RSA-OAEP identifiers, while GOST keys are checked through algorithm
				// codes 23 and 24.
				if (((algorithmIdentifier instanceof TElRSAAlgorithmIdentifier) || (algorithmIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)) && (!(FKeyMaterial instanceof TElRSAKeyMaterial)))
				{
					throw new EElCertificateRequestError("Invalid public key algorithm");
				}
				else
				{
					if ((algorithmIdentifier instanceof TElDSAAlgorithmIdentifier) && (!(FKeyMaterial instanceof TElDSAKeyMaterial)))
					{
						throw new EElCertificateRequestError("Invalid public key algorithm");
					}
					else
					{
						if ((algorithmIdentifier instanceof TElECAlgorithmIdentifier) && (!(FKeyMaterial instanceof TElECKeyMaterial)))
						{
							throw new EElCertificateRequestError("Invalid public key algorithm");
						}
						else
						{
							if ((algorithmIdentifier instanceof TElEdDSAAlgorithmIdentifier) && (!(FKeyMaterial instanceof TElEdDSAKeyMaterial)))
							{
								throw new EElCertificateRequestError("Invalid public key algorithm");
							}
							else
							{
								if ((algorithmIdentifier.getAlgorithm() == 23) && (!(FKeyMaterial instanceof TElGOST94KeyMaterial)))
								{
									throw new EElCertificateRequestError("Invalid public key algorithm");
								}
								else
								{
									if ((algorithmIdentifier.getAlgorithm() == 24) && (!(FKeyMaterial instanceof TElGOST2001KeyMaterial)))
									{
										throw new EElCertificateRequestError("Invalid public key algorithm");
									}
								}
							}
						}
					}
				}
			}

			FKeyMaterial.saveParameters(FAlgorithmIdentifier);

			setupExtensions();
			SavedSource = writeCertificateRequest();

			FSource = (byte[])ArrayHelper.resize(FSource, new byte[SavedSource != null ? SavedSource.length : 0], false, true);
			SBBufferUtils.sbMove(SavedSource, 0, FSource, 0, FSource != null ? FSource.length : 0);
			TElPublicKeyMaterial OldFKeyMaterial = (TElPublicKeyMaterial)FKeyMaterial.clone();
			loadFromBuffer(SavedSource);
			if (FKeyMaterial != null)
			{
				Object[] tempObj = new Object[]{FKeyMaterial};
				SBUtils.freeAndNil(tempObj);
				FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
			}
			FKeyMaterial = OldFKeyMaterial;

		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{SavedSource});
		}
	}

	/**
	 * Two-pass helper: it queries the size with 0, allocates, then fetches the private key;
	 * Buffer[0] ends up empty when there is no secret part.
	 */
	public final boolean getPrivateKey(byte[][] Buffer)
	{
		TSBInteger BufferSize = new TSBInteger();
		Buffer[0] = null;
		TSBInteger.assign(0).fpcDeepCopy(BufferSize);
		getPrivateKey(Buffer[0], BufferSize);
		Buffer[0] = (byte[])ArrayHelper.resize(Buffer[0], new byte[TSBInteger.assign(BufferSize)], false, true);
		boolean Result = getPrivateKey(Buffer[0], BufferSize);
		return Result;
	}

	/**
	 * A size of 0 reads everything from the current position to the end of the stream.
	 */
	public final void loadFromStream(TElStream stream, int size)
	{
		byte[] Buffer = new byte[0];

		int pSize = size;
		if (pSize == 0)
			pSize = (int)(stream.getLength() - stream.getPosition());
		Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[pSize], false, true);
		stream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);

		loadFromBuffer(Buffer);
	}

	public final void loadFromStreamPEM(TElStream stream, int size)
	{
		byte[] Buffer = new byte[0];

		int pSize = size;
		if (pSize == 0)
			pSize = (int)(stream.getLength() - stream.getPosition());
		Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[pSize], false, true);
		stream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);

		loadFromBufferPEM(Buffer);
	}

	/**
	 * A non-zero size is clipped to the bytes remaining; for example, size 4096 with 1000 bytes
	 * left reads 1000.
	 */
	public final int loadKeyFromStream(TElStream stream, int size)
	{
		byte[] Buffer = new byte[0];

		int pSize = size;
		if (pSize != 0)
			pSize = (int)(SBUtils.min(size, stream.getLength() - stream.getPosition()));
		else
			pSize = (int)(stream.getLength() - stream.getPosition());
		Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[pSize], false, true);
		stream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);

		return loadKeyFromBuffer(Buffer, 0, Buffer != null ? Buffer.length : 0);
	}

	public final int loadKeyFromStreamPEM(TElStream stream, String password, int size)
	{
		byte[] Buffer = new byte[0];

		int pSize = size;
		if (pSize != 0)
			pSize = (int)(SBUtils.min(size, stream.getLength() - stream.getPosition()));
		else
			pSize = (int)(stream.getLength() - stream.getPosition());
		Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[pSize], false, true);
		stream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);

		return loadKeyFromBufferPEM(Buffer, 0, Buffer != null ? Buffer.length : 0, password);
	}

	/**
	 * Returns the raw private key in Buffer[0] by way of getPrivateKey.
	 */
	public final boolean saveKeyToBuffer(byte[][] Buffer)
	{
		Buffer[0] = null;
		byte[][] TmpBuffer = new byte[1][];
		boolean Result = getPrivateKey(TmpBuffer);
		Buffer[0] = TmpBuffer[0];
		return Result;
	}

	/**
	 * A non-empty password selects PEM format 28677 and any other password 28682; the mode is CBC
	 * in both branches.
	 */
	public final boolean saveKeyToBufferPEM(byte[] Buffer, TSBInteger bufferSize, String password)
	{
		int format;
		TSBSymmetricCryptoMode mode;

		if ((password != null) && (password.length() > 0))
		{
			format = 28677;
			mode = TSBSymmetricCryptoMode.cmCBC;
		}
		else
		{
			format = 28682;
			mode = TSBSymmetricCryptoMode.cmCBC;
		}

		boolean Result = saveKeyToBufferPEM(Buffer, format, mode, bufferSize, password);
		return Result;
	}

	/**
	 * Two-pass PVK export into Buffer[0], trimmed to the final size; the status of the second call
	 * is returned.
	 */
	public final int saveKeyToBufferPVK(byte[][] Buffer, String password, boolean keyExchange)
	{
		TSBInteger BufferSize = new TSBInteger();
		Buffer[0] = null;
		TSBInteger.assign(0).fpcDeepCopy(BufferSize);
		saveKeyToBufferPVK(Buffer[0], BufferSize, password, keyExchange);
		Buffer[0] = (byte[])ArrayHelper.resize(Buffer[0], new byte[TSBInteger.assign(BufferSize)], false, true);
		int Result = saveKeyToBufferPVK(Buffer[0], BufferSize, password, keyExchange);
		Buffer[0] = (byte[])ArrayHelper.resize(Buffer[0], new byte[TSBInteger.assign(BufferSize)], false, true);
		return Result;
	}

	public final void saveKeyToStream(TElStream stream)
	{
		byte[][] Buffer = new byte[1][];
		getPrivateKey(Buffer);
		stream.write(Buffer[0], 0, Buffer[0] != null ? Buffer[0].length : 0);
	}

	/**
	 * A null or empty password selects format 28682 with the default mode; otherwise format 28677
	 * with CBC is used.
	 */
	public final void saveKeyToStreamPEM(OutputStream stream, String password)
		throws IOException
	{
		int format;
		TSBSymmetricCryptoMode mode;

		if ((password != null) && (password.length() > 0))
		{
			format = 28677;
			mode = TSBSymmetricCryptoMode.cmCBC;
		}
		else
		{
			format = 28682;
			mode = TSBSymmetricCryptoMode.cmDefault;
		}
		saveKeyToStreamPEM(stream, format, mode, password);
	}

	public final int saveKeyToStreamPVK(TElStream stream, String password, boolean keyExchange)
	{
		TSBInteger BufSize = new TSBInteger();
		int Result = 0;
		byte[] Buf = new byte[0];

		TSBInteger.assign(0).fpcDeepCopy(BufSize);
		saveKeyToBufferPVK(Buf, BufSize, password, keyExchange);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		Result = saveKeyToBufferPVK(Buf, BufSize, password, keyExchange);
		if (Result == 0)
			stream.write(Buf, 0, TSBInteger.assign(BufSize));
		return Result;
	}

	/**
	 * Two-pass: size 0 reports the DER length, then a fitting array receives FSource.
	 */
	public final boolean saveToBuffer(byte[][] Buffer)
	{
		TSBInteger BufferSize = new TSBInteger();
		Buffer[0] = null;
		TSBInteger.assign(0).fpcDeepCopy(BufferSize);
		saveToBuffer(Buffer[0], BufferSize);
		Buffer[0] = (byte[])ArrayHelper.resize(Buffer[0], new byte[TSBInteger.assign(BufferSize)], false, true);
		boolean Result = saveToBuffer(Buffer[0], BufferSize);
		return Result;
	}

	/**
	 * Starts with size -1 and allocates and encodes only when that first call reports success;
	 * otherwise Buffer[0] stays null.
	 */
	public final boolean saveToBufferPEM(byte[][] Buffer)
	{
		TSBInteger BufferSize = new TSBInteger();
		Buffer[0] = null;
		TSBInteger.assign(-1).fpcDeepCopy(BufferSize);
		boolean Result = saveToBufferPEM(Buffer[0], BufferSize);
		if (Result)
		{
			Buffer[0] = (byte[])ArrayHelper.resize(Buffer[0], new byte[TSBInteger.assign(BufferSize)], false, true);
			Result = saveToBufferPEM(Buffer[0], BufferSize);
			Buffer[0] = (byte[])ArrayHelper.resize(Buffer[0], new byte[TSBInteger.assign(BufferSize)], false, true);
		}
		return Result;
	}

	public final void saveToStream(TElStream stream)
	{
		byte[][] Buffer = new byte[1][];
		saveToBuffer(Buffer);
		stream.write(Buffer[0], 0, Buffer[0] != null ? Buffer[0].length : 0);
	}

	public final void saveToStreamPEM(TElStream stream)
	{
		TSBInteger BufSize = new TSBInteger();
		byte[] Buf = new byte[0];

		TSBInteger.assign(0).fpcDeepCopy(BufSize);
		saveToBufferPEM(Buf, BufSize);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		saveToBufferPEM(Buf, BufSize);

		stream.write(Buf, 0, TSBInteger.assign(BufSize));
	}

	/**
	 * Copies everything from the current position into a memory stream and restores the caller's
	 * position, so the input stream is left where it was. Returns 1 for data that loadFromStream
	 * accepts, 2 for PEM, and 0 otherwise.
	 */
	public static int detectCertReqFileFormat(Class type, TElStream stream)
	{
		int Result = 0;
		TElStream OurStream = new TElMemoryStream();
		try
		{
			int position = (int)stream.getPosition();
			long temp = stream.getPosition();
			SBStreams.copyStream(stream, OurStream, stream.getLength() - temp);
			OurStream.setPosition(0L);
			stream.setPosition(position);
			TElCertificateRequest Req = new TElCertificateRequest(null);
			try
			{
				try
				{
					Req.loadFromStream(OurStream, 0);
					Result = 1;
				}
				catch (Exception e2)
				{
					if (SBBaseClasses.defaultExceptionHandler(e2, ""))
						throw e2;

					// The first attempt consumed the memory stream, so it is rewound before the
					// PEM attempt.
					OurStream.setPosition(0L);
					try
					{
						Req.loadFromStreamPEM(OurStream, 0);
						Result = 2;
					}
					catch (Exception e21)
					{
						if (!SBBaseClasses.defaultExceptionHandler(e21, ""))
							Result = 0;
						else
							throw e21;
					}
				}
			}
			finally
			{
				Object[] tempObj = new Object[]{Req};
				SBUtils.freeAndNil(tempObj);
				Req = (TElCertificateRequest)tempObj[0];
			}
		}
		finally
		{
			Object[] tempObj = new Object[]{OurStream};
			SBUtils.freeAndNil(tempObj);
			OurStream = (TElMemoryStream)tempObj[0];
		}
		return Result;
	}

	/**
	 * Returns the raw private key, or an empty array when none is available.
	 */
	public final byte[] saveKeyToBuffer()
	{
		byte[] Buf = new byte[0];
		TSBInteger BufSize = new TSBInteger();

		TSBInteger.assign(0).fpcDeepCopy(BufSize);
		saveKeyToBuffer(Buf, BufSize);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		saveKeyToBuffer(Buf, BufSize);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);

		return Buf;
	}

	/**
	 * Two-pass PEM export of the private key into Buffer[0], trimmed to the final reported size.
	 */
	public final boolean saveKeyToBufferPEM(byte[][] Buffer, int format, TSBSymmetricCryptoMode mode, String password)
	{
		TSBInteger BufferSize = new TSBInteger();
		Buffer[0] = null;
		Buffer[0] = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(BufferSize);
		saveKeyToBufferPEM(Buffer[0], format, mode, BufferSize, password);
		Buffer[0] = (byte[])ArrayHelper.resize(Buffer[0], new byte[TSBInteger.assign(BufferSize)], false, true);
		boolean Result = saveKeyToBufferPEM(Buffer[0], format, mode, BufferSize, password);
		Buffer[0] = (byte[])ArrayHelper.resize(Buffer[0], new byte[TSBInteger.assign(BufferSize)], false, true);
		return Result;
	}

	/**
	 * PVK export with keyExchange fixed to true; returns the buffer trimmed to the size the second
	 * call reports.
	 */
	public final byte[] saveKeyToBufferPVK(String password)
	{
		byte[] Buf = new byte[0];
		TSBInteger BufSize = new TSBInteger();

		TSBInteger.assign(0).fpcDeepCopy(BufSize);
		saveKeyToBufferPVK(Buf, BufSize, password, true);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		saveKeyToBufferPVK(Buf, BufSize, password, true);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);

		return Buf;
	}

	public final void saveKeyToStreamPEM(TElStream stream, int format, TSBSymmetricCryptoMode mode, String password)
	{
		TSBInteger BufSize = new TSBInteger();
		byte[] Buf = new byte[0];

		TSBInteger.assign(0).fpcDeepCopy(BufSize);
		saveKeyToBufferPEM(Buf, format, mode, BufSize, password);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		saveKeyToBufferPEM(Buf, format, mode, BufSize, password);

		stream.write(Buf, 0, TSBInteger.assign(BufSize));
	}

	/**
	 * Returns FSource passed through cloneArray.
	 */
	public final byte[] saveToBuffer()
	{
		byte[] TmpBytes = SBBufferUtils.cloneArray(FSource);
		return TmpBytes;
	}

	public final byte[] saveToBufferPEM()
	{
		byte[] Buf = new byte[0];
		TSBInteger BufSize = new TSBInteger();

		TSBInteger.assign(0).fpcDeepCopy(BufSize);
		saveToBufferPEM(Buf, BufSize);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		saveToBufferPEM(Buf, BufSize);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		return Buf;
	}

	/**
	 * A null or empty password gives format 28682 with the default mode; otherwise format 28677
	 * with CBC is used.
	 */
	public final boolean saveKeyToBufferPEM(byte[][] Buffer, String password)
	{
		boolean Result;
		Buffer[0] = null;
		if ((password == null) || (password.length() <= 0))
		{
			Result = saveKeyToBufferPEM(Buffer, 28682, TSBSymmetricCryptoMode.cmDefault, password);
		}
		else
		{
			Result = saveKeyToBufferPEM(Buffer, 28677, TSBSymmetricCryptoMode.cmCBC, password);
		}
		return Result;
	}

	public final void saveKeyToStreamPEM(TElStream stream, String password)
	{
		int format;
		TSBSymmetricCryptoMode mode;

		if ((password == null) || (password.length() <= 0))
		{
			format = 28682;
			mode = TSBSymmetricCryptoMode.cmDefault;
		}
		else
		{
			format = 28677;
			mode = TSBSymmetricCryptoMode.cmCBC;
		}
		saveKeyToStreamPEM(stream, format, mode, password);
	}

	public final byte[] saveKeyToBufferPEM(String password)
	{
		byte[] Buf = new byte[0];
		TSBInteger BufSize = new TSBInteger();

		TSBInteger.assign(0).fpcDeepCopy(BufSize);
		saveKeyToBufferPEM(Buf, BufSize, password);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);
		saveKeyToBufferPEM(Buf, BufSize, password);

		Buf = (byte[])ArrayHelper.resize(Buf, new byte[TSBInteger.assign(BufSize)], false, true);

		return Buf;
	}

	/**
	 * Shared failure point for every structural check in the parser; it always throws.
	 */
	public static final void loadFromBufferRaiseInvalidFormat(CertificateRequestScopeB SM_LFB_)
	{
		throw new EElCertificateRequestError("Invalid PKCS10 data");
	}

	/**
	 * Parses a CertificationRequest and fills the version, subject, public key identifier and key
	 * material, attributes and extensions, TBS bytes, signature algorithm and signature. Any shape
	 * mismatch throws through loadFromBufferRaiseInvalidFormat, and fields filled before that
	 * point stay set.
	 */
	public static final void loadFromBufferReadRequestFromAsn(CertificateRequestScopeB SM_LFB_, TElASN1ConstrainedTag tag, byte[] Buffer)
	{
		TElASN1ConstrainedTag RequestInfo,
			SubTag;
		byte[] Content = new byte[0];
		int pOffset;

		// SEQUENCE { CertificationRequestInfo, AlgorithmIdentifier, BIT STRING }
		if ((!tag.checkType((byte)48, true)) || (tag.getCount() != 3))
			loadFromBufferRaiseInvalidFormat(SM_LFB_);

		try
		{
			if (!tag.getField(0).checkType((byte)48, true))
				loadFromBufferRaiseInvalidFormat(SM_LFB_);

			RequestInfo = (TElASN1ConstrainedTag)tag.getField(0);
			// CertificationRequestInfo needs an INTEGER version, a Name SEQUENCE and a
			// SubjectPublicKeyInfo SEQUENCE. A fourth element is allowed only as the [0]
			// attributes tag, and more than four elements are rejected.
			if ((RequestInfo.getCount() < 3) || (!RequestInfo.getField(0).checkType((byte)2, false)) || (!RequestInfo.getField(1).checkType((byte)48, true)) || (!RequestInfo.getField(2).checkType((byte)48, true)))
				loadFromBufferRaiseInvalidFormat(SM_LFB_);
			if (((RequestInfo.getCount() == 4) && !RequestInfo.getField(3).checkType((byte)0xA0, true)) || (RequestInfo.getCount() > 4))
				loadFromBufferRaiseInvalidFormat(SM_LFB_);

			Content = ((TElASN1SimpleTag)RequestInfo.getField(0)).getContent();
			if (Content != null && Content.length > 0)
				SM_LFB_.owner.FVersion = Content[0] & 0xff;
			else
				SM_LFB_.owner.FVersion = 0;

			SM_LFB_.owner.FName.loadFromTag((TElASN1ConstrainedTag)RequestInfo.getField(1), false);

			SubTag = (TElASN1ConstrainedTag)RequestInfo.getField(2);

			// SubjectPublicKeyInfo must contain exactly an AlgorithmIdentifier SEQUENCE and a BIT
			// STRING.
			if (SubTag.getCount() != 2)
				loadFromBufferRaiseInvalidFormat(SM_LFB_);

			if (!SubTag.getField(0).checkType((byte)48, true))
				loadFromBufferRaiseInvalidFormat(SM_LFB_);
			if (!SubTag.getField(1).checkType((byte)3, false))
				loadFromBufferRaiseInvalidFormat(SM_LFB_);

			Content = ((TElASN1SimpleTag)SubTag.getField(1)).getContent();

			// skip the unused-bits byte of the BIT STRING
			if (Content != null && Content.length > 0 && (Content[0] & 0xff) == 0)
				Content = SBBufferUtils.cloneArray(Content, 1, Content.length - 1);

			// The old identifier is freed before it is replaced. createKeyMaterial then builds a
			// public-only key from the stripped bits and returns null for identifier classes it
			// does not handle.
			if (SM_LFB_.owner.FAlgorithmIdentifier != null)
			{
				Object[] tempObj = new Object[]{SM_LFB_.owner.FAlgorithmIdentifier};
				SBUtils.freeAndNil(tempObj);
				SM_LFB_.owner.FAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
			}
			SM_LFB_.owner.FAlgorithmIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)SubTag.getField(0));

			if (SM_LFB_.owner.FKeyMaterial != null)
			{
				Object[] tempObj = new Object[]{SM_LFB_.owner.FKeyMaterial};
				SBUtils.freeAndNil(tempObj);
				SM_LFB_.owner.FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
			}
			SM_LFB_.owner.FKeyMaterial = SM_LFB_.owner.createKeyMaterial(Content, SM_LFB_.owner.FAlgorithmIdentifier);

			SM_LFB_.owner.FPublicKey = SBBufferUtils.cloneArray(Content);

			// Attributes are parsed only when the [0] element is present; processAttributes then
			// copies extension requests into FExtensions.
			if (RequestInfo.getCount() == 4)
			{
				SBPKCS7Utils.processAttributes(RequestInfo.getField(3), SM_LFB_.owner.FAttributes);
				SM_LFB_.owner.processAttributes();
			}

			// The TBS is copied from the source buffer at the tag's offset and full size, header
			// included, so verification hashes the exact bytes received.
			SM_LFB_.owner.FTBS = (byte[])ArrayHelper.resize(SM_LFB_.owner.FTBS, new byte[(int)(tag.getField(0).getTagSize())], false, true);
			pOffset = (int)(tag.getField(0).getTagOffset());
			SBBufferUtils.sbMove(Buffer, pOffset, SM_LFB_.owner.FTBS, 0, SM_LFB_.owner.FTBS != null ? SM_LFB_.owner.FTBS.length : 0);

			// Second element: the signature AlgorithmIdentifier, which must be a SEQUENCE.
			if (!tag.getField(1).checkType((byte)48, true))
				loadFromBufferRaiseInvalidFormat(SM_LFB_);

			if (SM_LFB_.owner.FSignatureAlgorithmIdentifier != null)
			{
				Object[] tempObj = new Object[]{SM_LFB_.owner.FSignatureAlgorithmIdentifier};
				SBUtils.freeAndNil(tempObj);
				SM_LFB_.owner.FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
			}
			SM_LFB_.owner.FSignatureAlgorithmIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)tag.getField(1));

			if (!tag.getField(2).checkType((byte)3, false))
				loadFromBufferRaiseInvalidFormat(SM_LFB_);

			Content = ((TElASN1SimpleTag)tag.getField(2)).getContent();

			// The signature is stripped of its unused-bits byte the same way as the public key.
			if (Content != null && Content.length > 0 && (Content[0] & 0xff) == 0)
				Content = SBBufferUtils.cloneArray(Content, 1, Content.length - 1);

			SM_LFB_.owner.FSignature = SBBufferUtils.cloneArray(Content);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{Content});
		}
	}

	/**
	 * Encrypts Data[0] in place with RC4 under Key: the cipher output goes to a temporary array,
	 * which is copied back over the input and then released.
	 */
	public static final void saveKeyToBufferPvkEncryptBlob(PKCS11ProviderScopeA SM_SKTBPP_, byte[] Key, byte[][] Data)
	{
		TRC4Context ctx = new TRC4Context();
		byte[] Temp = new byte[0];

		SBRC4.initialize(ctx, Key);
		byte[][] temp2 = new byte[][]{Temp};
		SBRC4.encrypt(ctx, Data[0], temp2, Data[0] != null ? Data[0].length : 0);
		Temp = temp2[0];

		SBBufferUtils.sbMove(Temp, 0, Data[0], 0, Data[0] != null ? Data[0].length : 0);

		SBUtils.releaseArray(new byte[][]{Temp});
	}

	/**
	 * Returns 16 fresh random bytes.
	 */
	public static final byte[] saveKeyToBufferPvkGenerateSalt(PKCS11ProviderScopeA SM_SKTBPP_)
	{
		byte[] Result = (byte[])ArrayHelper.resize(new byte[0], new byte[16], false, true);
		SBRandom.sbRndGenerate(Result, Result != null ? Result.length : 0);
		return Result;
	}

	/**
	 * Fills the last slot of Lst with SEQUENCE { extensions OID, SET { encoded extensions } }, so
	 * the caller must have grown Lst by one beforehand. Option bit 2 selects the _MS OID, and
	 * TmpLst and SetLst are reused from the attribute loop.
	 */
	public static final void writeAttributesAddExtensionsAttribute(CertificateRequestListState SM_WA_)
	{
		TElExtensionWriter ExtWr = new TElExtensionWriter(SM_WA_.owner.FExtensions, false);
		try
		{
			if ((short)(SM_WA_.owner.getOptions() & 2) != 2)
			{
				SM_WA_.TmpLst[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_OID_CERT_EXTENSIONS));
			}
			else
				SM_WA_.TmpLst[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_OID_CERT_EXTENSIONS_MS));
			SM_WA_.SetLst = new byte[1][];
			SM_WA_.SetLst[0] = ExtWr.writeExtensions();
			SM_WA_.TmpLst[1] = SBASN1.writeSet(SM_WA_.SetLst);
			SM_WA_.Lst[(SM_WA_.Lst != null ? SM_WA_.Lst.length : 0) - 1] = SBASN1.writeArraySequence(SM_WA_.TmpLst);
		}
		finally
		{
			Object[] tempObj = new Object[]{ExtWr};
			SBUtils.freeAndNil(tempObj);
			ExtWr = (TElExtensionWriter)tempObj[0];
		}
	}

	/**
	 * Assembles CertificationRequestInfo as a SEQUENCE of version, subject name,
	 * SubjectPublicKeyInfo and the [0] attributes; writeCertificateRequest signs these bytes.
	 */
	public static final byte[] writeCertificateRequestWriteCertificationRequestInfo(CertificateRequestScopeB SM_WCR_)
	{
		byte[] Result = new byte[0];
		byte[][] Arr;

		Arr = new byte[0][];
		Arr = (byte[][])ArrayHelper.resize(Arr, new byte[4][], false, true);
		Arr[0] = SBASN1.writeInteger(SM_WCR_.owner.FVersion, (byte)2);
		Arr[1] = writeCertificateRequestWriteName(SM_WCR_, SM_WCR_.owner.FName);
		Arr[2] = writeCertificateRequestWriteSubjectPublicKeyInfo(SM_WCR_);
		Arr[3] = SM_WCR_.owner.writeAttributes();

		Result = SBASN1.writeArraySequence(Arr);
		return Result;
	}

	/**
	 * Encodes a name to DER in two passes and returns an empty array when saveToTag fails. With
	 * option bit 4 it first rewrites the string tags of the passed name object itself, so the
	 * change stays in FName.
	 */
	public static final byte[] writeCertificateRequestWriteName(CertificateRequestScopeB SM_WCR_, TElRelativeDistinguishedName rdn)
	{
		byte[] Result = new byte[0];
		int pResult = 0;

		int num;

		if ((short)(SM_WCR_.owner.FOptions & 4) != 0)
		{
			num = (rdn.getCount() - 1);
			if (num >= 0)
			{
				for (int i = 0; i <= num; i++)
				{
					// e-mail addresses as IA5String, everything else as PrintableString
					if (!SBBufferUtils.compareContent(rdn.getOID(i), SBConstants.SB_CERT_OID_EMAIL))
						rdn.setTag(i, (byte)19);
					else
						rdn.setTag(i, (byte)22);
				}
			}
		}

		Result = SBUtils.emptyArray();
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (rdn.saveToTag(tag))
			{
				byte[][] TmpBuffer = new byte[][]{Result};
				int[] TmpBufferSize = new int[]{0};
				tag.saveToBuffer(TmpBuffer, TmpBufferSize);
				pResult = TmpBufferSize[0];

				Result = (byte[])ArrayHelper.resize(TmpBuffer[0], new byte[pResult], false, true);
				TmpBuffer = new byte[][]{Result};
				TmpBufferSize = new int[]{pResult};
				tag.saveToBuffer(TmpBuffer, TmpBufferSize);
				Result = (byte[])ArrayHelper.resize(TmpBuffer[0], new byte[TmpBufferSize[0]], false, true);
			}
		}
		finally
		{
			Object[] tempObj = new Object[]{tag};
			SBUtils.freeAndNil(tempObj);
			tag = (TElASN1ConstrainedTag)tempObj[0];
		}
		return Result;
	}

	/**
	 * BIT STRING around FSignature; it must run after sign has set that field.
	 */
	public static final byte[] writeCertificateRequestWriteSignature(CertificateRequestScopeB SM_WCR_)
	{
		byte[] Result = SBASN1.writeBitString(SM_WCR_.owner.FSignature);
		return Result;
	}

	/**
	 * Two-pass DER encoding of the signature identifier; the result is empty when no identifier is
	 * set or its reported size is 0.
	 */
	public static final byte[] writeCertificateRequestWriteSignatureAlgorithm(CertificateRequestScopeB SM_WCR_)
	{
		byte[] Result = new byte[0];
		int pResult = 0;

		if (SM_WCR_.owner.FSignatureAlgorithmIdentifier != null)
		{
			byte[][] TmpBuffer = new byte[][]{Result};
			int[] TmpBufferSize = new int[]{0};
			SM_WCR_.owner.FSignatureAlgorithmIdentifier.saveToBuffer(TmpBuffer, TmpBufferSize);
			pResult = TmpBufferSize[0];
			Result = (byte[])ArrayHelper.resize(TmpBuffer[0], new byte[pResult], false, true);
			if (pResult > 0)
			{
				TmpBuffer = new byte[][]{Result};
				TmpBufferSize = new int[]{pResult};
				SM_WCR_.owner.FSignatureAlgorithmIdentifier.saveToBuffer(TmpBuffer, TmpBufferSize);
				Result = (byte[])ArrayHelper.resize(TmpBuffer[0], new byte[TmpBufferSize[0]], false, true);
			}
		}
		else
			Result = SBUtils.emptyArray();
		return Result;
	}

	/**
	 * Builds SEQUENCE { algorithm identifier, BIT STRING public key } from two-pass savePublic and
	 * saveToBuffer calls. RSA material is switched to raw public key output first, and the result
	 * is empty when there is no public key identifier.
	 */
	public static final byte[] writeCertificateRequestWriteSubjectPublicKeyInfo(CertificateRequestScopeB SM_WCR_)
	{
		byte[] Result = new byte[0];
		TSBInteger Len = new TSBInteger();
		byte[] Alg = new byte[0],
			Key = new byte[0];
		byte[][] Arr = new byte[0][];

		if (SM_WCR_.owner.FAlgorithmIdentifier != null)
		{
			try
			{
				if (SM_WCR_.owner.FKeyMaterial instanceof TElRSAKeyMaterial)
					((TElRSAKeyMaterial)SM_WCR_.owner.FKeyMaterial).setRawPublicKey(true);

				TSBInteger.assign(0).fpcDeepCopy(Len);
				SM_WCR_.owner.FKeyMaterial.savePublic(Key, 0, Len);

				Key = (byte[])ArrayHelper.resize(Key, new byte[TSBInteger.assign(Len)], false, true);
				SM_WCR_.owner.FKeyMaterial.savePublic(Key, 0, Len);

				Key = (byte[])ArrayHelper.resize(Key, new byte[TSBInteger.assign(Len)], false, true);

				Key = SBASN1.writeBitString(Key);

				TSBInteger.assign(0).fpcDeepCopy(Len);
				byte[][] TmpAlg = new byte[][]{Alg};
				int[] TmpLen = new int[]{Len.value};
				SM_WCR_.owner.FAlgorithmIdentifier.saveToBuffer(TmpAlg, TmpLen);
				Alg = TmpAlg[0];
				Len.value = TmpLen[0];

				Alg = (byte[])ArrayHelper.resize(Alg, new byte[TSBInteger.assign(Len)], false, true);
				TmpAlg = new byte[][]{Alg};
				TmpLen = new int[]{Len.value};
				SM_WCR_.owner.FAlgorithmIdentifier.saveToBuffer(TmpAlg, TmpLen);
				Alg = TmpAlg[0];
				Len.value = TmpLen[0];

				Alg = (byte[])ArrayHelper.resize(Alg, new byte[TSBInteger.assign(Len)], false, true);

				Arr = (byte[][])ArrayHelper.resize(Arr, new byte[2][], false, true);
				Arr[0] = Alg;
				Arr[1] = Key;

				Result = SBASN1.writeArraySequence(Arr);
			}
			finally
			{
				SBUtils.releaseArrays(new byte[][]{Key}, new byte[][]{Alg});
			}
		}
		else
			Result = SBUtils.emptyArray();
		return Result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Frees every owned object and releases the byte arrays before super.Destroy; each field is
	 * reassigned from freeAndNil's result.
	 */
	@Override
	public void Destroy()
	{
		if (FKeyMaterial != null)
		{
			Object[] tempObj = new Object[]{FKeyMaterial};
			SBUtils.freeAndNil(tempObj);
			FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
		}
		if (FSignatureAlgorithmIdentifier != null)
		{
			Object[] tempObj = new Object[]{FSignatureAlgorithmIdentifier};
			SBUtils.freeAndNil(tempObj);
			FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
		}
		if (FAlgorithmIdentifier != null)
		{
			Object[] tempObj = new Object[]{FAlgorithmIdentifier};
			SBUtils.freeAndNil(tempObj);
			FAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
		}
		Object[] tempObj = new Object[]{FExtensions};
		SBUtils.freeAndNil(tempObj);
		FExtensions = (TElCertificateExtensions)tempObj[0];
		Object[] tempObj1 = new Object[]{FName};
		SBUtils.freeAndNil(tempObj1);
		FName = (TElRelativeDistinguishedName)tempObj1[0];
		Object[] tempObj2 = new Object[]{FAttributes};
		SBUtils.freeAndNil(tempObj2);
		FAttributes = (TElPKCS7Attributes)tempObj2[0];
		Object[] tempObj3 = new Object[]{FRemoteSigningParams};
		SBUtils.freeAndNil(tempObj3);
		FRemoteSigningParams = (TElRemoteSigningParams)tempObj3[0];
		byte[][] tempSource = new byte[][]{FSource};
		byte[][] tempPublicKey = new byte[][]{FPublicKey};
		byte[][] tempSignature = new byte[][]{FSignature};
		byte[][] tempTBS = new byte[][]{FTBS};
		SBUtils.releaseArrays(tempSource, tempPublicKey, tempSignature, tempTBS);
		FSource = tempSource[0];
		FPublicKey = tempPublicKey[0];
		FSignature = tempSignature[0];
		FTBS = tempTBS[0];
		super.Destroy();
	}

	/**
	 * Rebuilds the public key identifier from the key class (RSA, DSA, EC or EdDSA) and fills it
	 * through saveParameters. The signature identifier is freed and not recreated, other key
	 * classes leave both identifiers null, and nothing changes when no key is set.
	 */
	public final void adjustAlgorithmValues()
	{
		if (FKeyMaterial == null)
		{
			return;
		}

		if (FAlgorithmIdentifier != null)
		{
			Object[] tempObj = new Object[]{FAlgorithmIdentifier};
			SBUtils.freeAndNil(tempObj);
			FAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
		}
		if (FSignatureAlgorithmIdentifier != null)
		{
			Object[] tempObj = new Object[]{FSignatureAlgorithmIdentifier};
			SBUtils.freeAndNil(tempObj);
			FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
		}

		if ((FKeyMaterial instanceof TElRSAKeyMaterial))
		{
			FAlgorithmIdentifier = new TElRSAAlgorithmIdentifier();
		}
		else
		{
			if ((FKeyMaterial instanceof TElDSAKeyMaterial))
			{
				FAlgorithmIdentifier = new TElDSAAlgorithmIdentifier();
			}
			else
			{
				if ((FKeyMaterial instanceof TElECKeyMaterial))
				{
					FAlgorithmIdentifier = new TElECAlgorithmIdentifier();
				}
				else
				{
					if ((FKeyMaterial instanceof TElEdDSAKeyMaterial))
					{
						FAlgorithmIdentifier = new TElEdDSAAlgorithmIdentifier();
					}
				}
			}
		}

		if (FAlgorithmIdentifier != null)
		{
			FKeyMaterial.saveParameters(FAlgorithmIdentifier);
		}
	}

	/**
	 * Copies another request into this one after clearInfo. Arrays go through cloneArray, key
	 * material and identifiers through clone, and options, preservation flag and remote signing
	 * settings are taken over too.
	 */
	public final void assign(TElCertificateRequest Source)
	{
		clearInfo();
		if (Source instanceof TElCertificateRequest)
		{
			FSource = SBBufferUtils.cloneArray(((TElCertificateRequest)Source).FSource);
			((TElCertificateRequest)Source).FName.copyTo(FName);
			((TElCertificateRequest)Source).FAttributes.copy(FAttributes);
			FVersion = ((TElCertificateRequest)Source).FVersion;
			FPublicKey = SBBufferUtils.cloneArray(((TElCertificateRequest)Source).FPublicKey, 0, ((TElCertificateRequest)Source).FPublicKey != null ? ((TElCertificateRequest)Source).FPublicKey.length : 0);
			FSignature = SBBufferUtils.cloneArray(((TElCertificateRequest)Source).FSignature, 0, ((TElCertificateRequest)Source).FSignature != null ? ((TElCertificateRequest)Source).FSignature.length : 0);
			FExtensions.assign(((TElCertificateRequest)Source).FExtensions);

			if (FKeyMaterial != null)
			{
				Object[] tempObj = new Object[]{FKeyMaterial};
				SBUtils.freeAndNil(tempObj);
				FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
			}
			if (((TElCertificateRequest)Source).getKeyMaterial() != null)
				FKeyMaterial = (TElPublicKeyMaterial)((TElCertificateRequest)Source).getKeyMaterial().clone();

			if (FSignatureAlgorithmIdentifier != null)
			{
				Object[] tempObj = new Object[]{FSignatureAlgorithmIdentifier};
				SBUtils.freeAndNil(tempObj);
				FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
			}
			if (((TElCertificateRequest)Source).getSignatureAlgorithmIdentifier() != null)
				FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier)((TElCertificateRequest)Source).getSignatureAlgorithmIdentifier().clone();

			if (((TElCertificateRequest)Source).getPublicKeyAlgorithmIdentifier() != null)
				FAlgorithmIdentifier = (TElAlgorithmIdentifier)((TElCertificateRequest)Source).getPublicKeyAlgorithmIdentifier().clone();

			FTBS = SBBufferUtils.cloneArray(((TElCertificateRequest)Source).FTBS, 0, (((TElCertificateRequest)Source).FTBS != null) ? ((TElCertificateRequest)Source).FTBS.length : 0);

			FOptions = ((TElCertificateRequest)Source).FOptions;
			FPreserveKeyMaterial = ((TElCertificateRequest)Source).FPreserveKeyMaterial;
			FRemoteSigningParams.assign(((TElCertificateRequest)Source).FRemoteSigningParams);
		}
	}

	/**
	 * Resets the request data and frees the identifiers and key material; options, the
	 * preservation flag, remote signing settings and the callback are kept.
	 */
	public final void clearInfo()
	{
		FName.setCount(0);
		FAttributes.setCount(0);
		FVersion = 0;
		FPublicKey = new byte[0];
		FSignature = new byte[0];
		if (FAlgorithmIdentifier != null)
		{
			Object[] tempObj = new Object[]{FAlgorithmIdentifier};
			SBUtils.freeAndNil(tempObj);
			FAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
		}
		if (FSignatureAlgorithmIdentifier != null)
		{
			Object[] tempObj = new Object[]{FSignatureAlgorithmIdentifier};
			SBUtils.freeAndNil(tempObj);
			FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier)tempObj[0];
		}
		if (FKeyMaterial != null)
		{
			Object[] tempObj = new Object[]{FKeyMaterial};
			SBUtils.freeAndNil(tempObj);
			FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
		}
		FSource = new byte[0];
		FExtensions.clearExtensions();
	}

	/**
	 * Maps the identifier class to key material: the RSA family, DSA, EC, EdDSA, then GOST through
	 * codes 23 and 24. It then loads the identifier parameters and the public key blob, and
	 * returns null without loading for any other algorithm.
	 */
	public final TElPublicKeyMaterial createKeyMaterial(byte[] keyBlob, TElAlgorithmIdentifier algorithmIdentifier)
	{
		TElPublicKeyMaterial result = null;
		if (((algorithmIdentifier instanceof TElRSAAlgorithmIdentifier) || (algorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier) || (algorithmIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)))
		{
			result = new TElRSAKeyMaterial();
			((TElRSAKeyMaterial)result).setRawPublicKey(true);
		}
		else if ((algorithmIdentifier instanceof TElDSAAlgorithmIdentifier))
		{
			result = new TElDSAKeyMaterial();
		}
		else
			if ((algorithmIdentifier instanceof TElECAlgorithmIdentifier))
			{
				result = new TElECKeyMaterial();
			}
			else
				if ((algorithmIdentifier instanceof TElEdDSAAlgorithmIdentifier))
				{
					result = new TElEdDSAKeyMaterial();
				}
				else
					if ((algorithmIdentifier.getAlgorithm() == 23))
					{
						result = new TElGOST94KeyMaterial();
					}
					else if ((algorithmIdentifier.getAlgorithm() == 24))
					{
						result = new TElGOST2001KeyMaterial();
					}
		if (result != null)
		{
			result.loadParameters(algorithmIdentifier);
			result.loadPublic(keyBlob, 0, keyBlob != null ? keyBlob.length : 0);
		}
		return result;
	}

	public TElPKCS7Attributes getAttributes()
	{
		return FAttributes;
	}

	/**
	 * Exports the DSA public values into the caller's arrays through exportPublicKey. The result
	 * is whether pSize[0] was non-zero on entry, so a size query with 0 returns false; non-DSA
	 * keys give false.
	 */
	public final boolean getDSAParams(byte[][] p, int[] pSize, byte[][] q, int[] qSize, byte[][] g, int[] gSize, byte[][] y, int[] ySize)
	{
		boolean Result = false;
		if (FKeyMaterial instanceof TElDSAKeyMaterial)
		{
			TElDSAKeyMaterial km = (TElDSAKeyMaterial)FKeyMaterial;
			try
			{
				boolean HasSize = pSize[0] != 0;
				km.exportPublicKey(p, 0, pSize, q, 0, qSize, g, 0, gSize, y, 0, ySize);
				Result = HasSize;
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				{
					throw e;
				}
			}
		}
		return Result;
	}

	public TElCertificateExtensions getExtensions()
	{
		return FExtensions;
	}

	public TElPublicKeyMaterial getKeyMaterial()
	{
		return FKeyMaterial;
	}

	/**
	 * Returns a copy of the handler made with fpcDeepCopy.
	 */
	public TSBCSRRemoteSignEvent getOnRemoteSign()
	{
		TSBCSRRemoteSignEvent Result = new TSBCSRRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(Result);
		return Result;
	}

	public short getOptions()
	{
		return FOptions;
	}

	public boolean getPreserveKeyMaterial()
	{
		return FPreserveKeyMaterial;
	}

	/**
	 * Returns 0xffff when no public key identifier is set.
	 */
	public final int getPublicKeyAlgorithm()
	{
		int result = 0xffff;
		if (FAlgorithmIdentifier != null)
			result = FAlgorithmIdentifier.getAlgorithm();
		return result;
	}

	public TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
	{
		return FAlgorithmIdentifier;
	}

	public byte[] getPublicKeyBlob()
	{
		return FPublicKey;
	}

	/**
	 * Key size in bits from the key material, or 0 when there is none.
	 */
	public final int getPublicKeySize()
	{
		int result = 0;
		if (FKeyMaterial != null)
			result = FKeyMaterial.getBits();
		return result;
	}

	/**
	 * Copies the RSA modulus and exponent and returns true when both capacities suffice; otherwise
	 * it reports the needed lengths and returns false. For example, a 256-byte modulus with
	 * modulusLen 128 returns false and sets modulusLen to 256; non-RSA keys return false and
	 * change nothing.
	 */
	public final boolean getRSAParams(byte[][] modulus, int[] modulusLen, byte[][] exponent, int[] exponentLen)
	{
		boolean Result = false;
		if ((FKeyMaterial instanceof TElRSAKeyMaterial))
		{
			TElRSAKeyMaterial km = (TElRSAKeyMaterial)FKeyMaterial;
			if (((km.getPublicModulus() != null ? km.getPublicModulus().length : 0) <= modulusLen[0]) && ((km.getPublicExponent() != null ? km.getPublicExponent().length : 0) <= exponentLen[0]))
			{
				modulusLen[0] = km.getPublicModulus() != null ? km.getPublicModulus().length : 0;
				exponentLen[0] = km.getPublicExponent() != null ? km.getPublicExponent().length : 0;
				SBBufferUtils.sbMove(km.getPublicModulus(), 0, modulus[0], 0, modulusLen[0]);
				SBBufferUtils.sbMove(km.getPublicExponent(), 0, exponent[0], 0, exponentLen[0]);
				return true;
			}
			modulusLen[0] = km.getPublicModulus() != null ? km.getPublicModulus().length : 0;
			exponentLen[0] = km.getPublicExponent() != null ? km.getPublicExponent().length : 0;
		}
		return Result;
	}

	public TElRemoteSigningParams getRemoteSigningParams()
	{
		return FRemoteSigningParams;
	}

	/**
	 * Length of FSource, or 0 when it is null.
	 */
	public final int getRequestSize()
	{
		int result = 0;
		if (FSource != null)
			result = FSource.length;
		return result;
	}

	/**
	 * Returns 0xffff when no signature identifier is set.
	 */
	public final int getSignatureAlgorithm()
	{
		int result = 0xffff;
		if (FSignatureAlgorithmIdentifier != null)
			result = FSignatureAlgorithmIdentifier.getAlgorithm();
		return result;
	}

	public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier()
	{
		return FSignatureAlgorithmIdentifier;
	}

	public TElRelativeDistinguishedName getSubject()
	{
		return FName;
	}

	public int getVersion()
	{
		return FVersion;
	}

	/**
	 * Parses a DER request and also accepts base64 text, ASCII or Unicode, which is decoded first.
	 * Only the pPos bytes the ASN.1 reader consumed become FSource, so trailing data is not kept.
	 */
	public final void loadFromBuffer(byte[] Source)
	{
		byte[] Buffer = new byte[0];
		int pSize,
			pPos;
		CertificateRequestScopeB SM_LFB_ = new CertificateRequestScopeB();

		SM_LFB_.owner = this;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		try
		{
			if (((SBPEM.isBase64UnicodeSequence(Source, 0, Source != null ? Source.length : 0)) || (SBPEM.isBase64Sequence(Source, 0, Source != null ? Source.length : 0))) != true)
			{
				Buffer = SBBufferUtils.cloneArray(Source);
				pSize = (int)(Source != null ? Source.length : 0);
			}
			else
			{
				pSize = (int)(Source != null ? Source.length : 0);
				Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[pSize], false, true);
				if (!SBPEM.isBase64UnicodeSequence(Source, 0, Source != null ? Source.length : 0))
				{
					byte[][] tempBuffer = new byte[1][];
					int[] tempSize = new int[1];
					tempBuffer[0] = Buffer;
					tempSize[0] = pSize;
					SBEncoding.base64Decode(Source, tempBuffer, tempSize);
					Buffer = tempBuffer[0];
					pSize = tempSize[0];
				}
				else
				{
					byte[][] tempBuffer = new byte[1][];
					int[] tempSize = new int[1];
					tempBuffer[0] = Buffer;
					tempSize[0] = pSize;
					SBEncoding.base64UnicodeDecode(Source, tempBuffer, tempSize);
					Buffer = tempBuffer[0];
					pSize = tempSize[0];
				}
			}
			// clearInfo runs before parsing so that no values from an earlier request survive; a
			// parse failure leaves the object cleared or partly filled.
			SM_LFB_.owner.clearInfo();
			TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				pPos = (int)(tag.loadFromBufferSingle(Buffer, 0, pSize));
				// The reader must consume some bytes and find exactly one top-level SEQUENCE.
				if ((pPos <= 0) || (tag.getCount() != 1) || (!tag.getField(0).checkType((byte)48, true)))
				{
					loadFromBufferRaiseInvalidFormat(SM_LFB_);
				}
				else
				{
					loadFromBufferReadRequestFromAsn(SM_LFB_, (TElASN1ConstrainedTag)tag.getField(0), Buffer);
				}
			}
			finally
			{
				Object[] tempObj = new Object[]{tag};
				SBUtils.freeAndNil(tempObj);
				tag = (TElASN1ConstrainedTag)tempObj[0];
			}
			SM_LFB_.owner.FSource = SBBufferUtils.cloneArray(Buffer, 0, pPos);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{Buffer});
		}
	}

	/**
	 * Decodes PEM with an empty password in two passes, then parses the DER; a non-zero decode
	 * status throws.
	 */
	public final void loadFromBufferPEM(byte[] Source)
	{
		int pSize;
		byte[] Buffer;
		String Type;

		// the first call only reports the decoded size
		byte[][] tempBuffer = new byte[][]{new byte[0]};
		int[] tempSize = new int[]{0};
		String[] tempType = new String[]{""};
		SBPEM.decode(Source, tempBuffer, "", tempSize, tempType);
		pSize = tempSize[0];
		Type = tempType[0];

		Buffer = (byte[])ArrayHelper.resize(tempBuffer[0], new byte[pSize], false, true);
		tempBuffer = new byte[][]{Buffer};
		tempSize = new int[]{pSize};
		tempType = new String[]{Type};
		int DecodeResult = SBPEM.decode(Source, tempBuffer, "", tempSize, tempType);
		Buffer = tempBuffer[0];
		if (DecodeResult != 0)
			throw new EElCertificateRequestError("Invalid PEM data");
		loadFromBuffer(Buffer);
		SBUtils.releaseArray(new byte[][]{Buffer});
	}

	/**
	 * Builds key material from the bytes through the factory with an empty password. On success it
	 * replaces FKeyMaterial, rebuilds the identifiers with adjustAlgorithmValues and returns 0;
	 * factory errors that the handler does not rethrow return 20485 and keep the old key.
	 */
	public final int loadKeyFromBuffer(byte[] buffer, int offset, int size)
	{
		int SK_;
		TElPublicKeyMaterial newKey = null;
		try
		{
			TElPublicKeyCryptoFactory pkcf = new TElPublicKeyCryptoFactory(null);
			try
			{
				newKey = pkcf.createKeyInstance(buffer, offset, size, "");
			}
			finally
			{
				Object[] tempObj = new Object[]{pkcf};
				SBUtils.freeAndNil(tempObj);
				pkcf = (TElPublicKeyCryptoFactory)tempObj[0];
			}
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
			{
				throw e;
			}
			SK_ = 20485;
			return SK_;
		}
		if (FKeyMaterial != null)
		{
			Object[] tempObj = new Object[]{FKeyMaterial};
			SBUtils.freeAndNil(tempObj);
			FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
		}
		FKeyMaterial = newKey;
		adjustAlgorithmValues();
		SK_ = 0;
		return SK_;
	}

	/**
	 * Same as loadKeyFromBuffer, but passes the password to the factory.
	 */
	public final int loadKeyFromBufferPEM(byte[] buffer, int offset, int size, String password)
	{
		int SK_KFB_P_;
		TElPublicKeyMaterial newKey = null;
		try
		{
			TElPublicKeyCryptoFactory pkcf = new TElPublicKeyCryptoFactory(null);
			try
			{
				newKey = pkcf.createKeyInstance(buffer, offset, size, password);
			}
			finally
			{
				Object[] tempObj = new Object[]{pkcf};
				SBUtils.freeAndNil(tempObj);
				pkcf = (TElPublicKeyCryptoFactory)tempObj[0];
			}
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
			{
				throw e;
			}
			SK_KFB_P_ = 20485;
			return SK_KFB_P_;
		}
		if (FKeyMaterial != null)
		{
			Object[] tempObj = new Object[]{FKeyMaterial};
			SBUtils.freeAndNil(tempObj);
			FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
		}
		FKeyMaterial = newKey;
		adjustAlgorithmValues();
		SK_KFB_P_ = 0;
		return SK_KFB_P_;
	}

	/**
	 * Copies extensions from extension-request attributes, under either OID, into FExtensions.
	 * Each such attribute's first value must hold one SEQUENCE of extensions; entries that are not
	 * SEQUENCEs or lack an OID are skipped, and an attribute with no values throws.
	 */
	public final void processAttributes()
	{
		int Cnt,
			Cnt1;
		boolean Critical;
		TElASN1ConstrainedTag CurTag = null;
		TElExtensionReader Reader = null;

		Cnt = (FAttributes.getCount() - 1);

		if (Cnt >= 0)
		{
			for (int i = 0; i <= Cnt; i++)
			{
				if (!SBBufferUtils.compareContent(FAttributes.getAttribute(i), SBConstants.SB_OID_CERT_EXTENSIONS) && !SBBufferUtils.compareContent(FAttributes.getAttribute(i), SBConstants.SB_OID_CERT_EXTENSIONS_MS))
				{
					continue;
				}
				CurTag = TElASN1ConstrainedTag.createInstance();
				Reader = new TElExtensionReader(FExtensions, false);
				try
				{
					if (FAttributes.getValue(i).getCount() == 0)
					{
						throw new EElCertificateRequestError("Invalid PKCS10 data");
					}
					if (CurTag.loadFromBuffer(FAttributes.getValue(i).getItem(0)) && (CurTag.getCount() == 1) && (CurTag.getField(0).checkType((byte)48, true)))
					{
						TElASN1ConstrainedTag ExtsTag = (TElASN1ConstrainedTag)CurTag.getField(0);
						Cnt1 = (ExtsTag.getCount() - 1);
						if (Cnt1 >= 0)
						{
							for (int j = 0; j <= Cnt1; j++)
							{
								if (!ExtsTag.getField(j).checkType((byte)48, true))
								{
									continue;
								}
								TElASN1ConstrainedTag ExtTag = (TElASN1ConstrainedTag)ExtsTag.getField(j);
								int k;
								// Extension ::= SEQUENCE { OID, critical BOOLEAN OPTIONAL, OCTET STRING }
								if ((ExtTag.getCount() > 0) && (ExtTag.getField(0).checkType((byte)6, false)))
								{
									byte[] ExtOID = ((TElASN1SimpleTag)ExtTag.getField(0)).getContent();
									// The critical flag is optional. When field 1 is not a
									// BOOLEAN, the extension is non-critical and its value is read
									// at index 1; otherwise it is read at index 2, and only a
									// single 0xFF byte counts as critical.
									if ((ExtTag.getCount() <= 1) || (!ExtTag.getField(1).checkType((byte)1, false)))
									{
										Critical = false;
										k = 1;
									}
									else
									{
										TElASN1SimpleTag CritTag = (TElASN1SimpleTag)ExtTag.getField(1);
										byte[] CritContent = CritTag.getContent();
										Critical = CritContent != null && CritContent.length == 1 && ((CritTag.getContent()[0] & 0xff) == 255);
										k = 2;
									}
									if ((ExtTag.getCount() > k) && (ExtTag.getField(k).checkType((byte)4, false)))
									{
										Reader.parseExtension(ExtOID, Critical, ((TElASN1SimpleTag)ExtTag.getField(k)).getContent());
									}
								}
							}
						}
					}
				}
				finally
				{
					Object[] tempObj = new Object[]{CurTag};
					SBUtils.freeAndNil(tempObj);
					CurTag = (TElASN1ConstrainedTag)tempObj[0];
					tempObj = new Object[]{Reader};
					SBUtils.freeAndNil(tempObj);
					Reader = (TElExtensionReader)tempObj[0];
				}
			}
		}
	}

	/**
	 * Frees the current key and stores a clone of Value; RSA clones get raw public key output, as
	 * createKeyMaterial sets on parsed RSA keys.
	 */
	public final void setKeyMaterial(TElPublicKeyMaterial Value)
	{
		if (FKeyMaterial != null)
		{
			Object[] tempObj = new Object[]{FKeyMaterial};
			SBUtils.freeAndNil(tempObj);
			FKeyMaterial = (TElPublicKeyMaterial)tempObj[0];
		}
		FKeyMaterial = (TElPublicKeyMaterial)Value.clone();
		if ((FKeyMaterial instanceof TElRSAKeyMaterial))
			((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);
	}

	public void setOnRemoteSign(TSBCSRRemoteSignEvent Value)
	{
		Value.fpcDeepCopy(FOnRemoteSign);
	}

	public void setOptions(short Value)
	{
		FOptions = Value;
	}

	public void setPreserveKeyMaterial(boolean Value)
	{
		FPreserveKeyMaterial = Value;
	}

	public void setVersion(int Value)
	{
		FVersion = Value;
	}

	/**
	 * With option bit 1 it marks the subject key identifier as included and sets it from a hash of
	 * the two-pass savePublic output; without that bit FExtensions is left as it is.
	 */
	public final void setupExtensions()
	{
		byte[] KeyData = new byte[0], Key;
		TSBInteger KeySize = new TSBInteger();
		TElHashFunction hf;

		if (((short)(FOptions & 1) == 1) && (FKeyMaterial instanceof TElPublicKeyMaterial))
		{
			FExtensions.setIncluded(FExtensions.getIncluded() | 2);
			TSBInteger.assign(0).fpcDeepCopy(KeySize);
			FKeyMaterial.savePublic(KeyData, 0, KeySize);
			KeyData = (byte[])ArrayHelper.resize(KeyData, new byte[TSBInteger.assign(KeySize)], false, true);
			FKeyMaterial.savePublic(KeyData, 0, KeySize);
			// the subject key identifier is the SHA-1 hash of the public key
			hf = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
			try
			{
				hf.update(KeyData, 0, TSBInteger.assign(KeySize));
				Key = hf.finish();
			}
			finally
			{
				Object[] tempObj = new Object[]{hf};
				SBUtils.freeAndNil(tempObj);
				hf = (TElHashFunction)tempObj[0];
			}
			FExtensions.getSubjectKeyIdentifier().setKeyIdentifier(Key);
		}
	}

	/**
	 * Signs data under the signature identifier. Remote signing hashes the data unless hashing is
	 * external, and returns what FOnRemoteSign gives, or an empty array when no handler is set.
	 * Local signing creates a crypto object for the identifier, sets the key, hash and RSA or PSS
	 * options, and signs detached in two passes.
	 */
	public final byte[] sign(byte[] data)
	{
		byte[] Buffer = new byte[0],
			sed = null;
		int pSedSize = 0;
		TElPublicKeyCryptoFactory pkcf;
		TElPublicKeyCrypto Crypto = null;

		byte[] Result = null;

		if ((FSignatureAlgorithmIdentifier == null) || (null == FKeyMaterial))
			throw new EElCertificateRequestError("Private key is not available");
		if (!FSignatureAlgorithmIdentifier.getIsSignatureAlgorithm())
			throw new EElCertificateRequestError("Invalid signature algorithm");
		if (FRemoteSigningParams.getCertificateIndex() >= 0)
		{
			if (!FRemoteSigningParams.getExternalHashCalculation())
			{
				sed = TElHashFunction.hash(TElHashFunction.class, FSignatureAlgorithmIdentifier.getSignatureHashAlgorithm(), data, 0, (int)(null != data ? data.length : 0));
			}
			else
			{
				sed = data;
			}
			byte[] Signed = new byte[0];
			if (FOnRemoteSign.method.method != null)
				Signed = FOnRemoteSign.invoke(this, sed);
			Result = SBBufferUtils.cloneArray(Signed);
		}
		else
		{
			pkcf = new TElPublicKeyCryptoFactory(null);
			try
			{
				Crypto = pkcf.createInstance(FSignatureAlgorithmIdentifier.getAlgorithm());
			}
			finally
			{
				Object[] tempObj = new Object[]{pkcf};
				SBUtils.freeAndNil(tempObj);
				pkcf = (TElPublicKeyCryptoFactory)tempObj[0];
			}

			if (Crypto == null)
			{
				throw new EElCertificateRequestError("Invalid public key algorithm");
			}

			try
			{
				Crypto.setKeyMaterial(FKeyMaterial);
				Crypto.setInputIsHash(false);
				Crypto.setHashAlgorithm(FSignatureAlgorithmIdentifier.getSignatureHashAlgorithm());
				if (FSignatureAlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier)
				{
					((TElRSAPublicKeyCrypto)Crypto).setUseAlgorithmPrefix(true);
				}
				if (FSignatureAlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
				{
					Crypto.loadParameters(FSignatureAlgorithmIdentifier);
				}
				// The first call with zero capacity returns the required size, the second fills
				// the buffer, and the result is trimmed to the size actually written.
				pSedSize = (int)(Crypto.signDetached(data, 0, (int)(null != data ? data.length : 0), Buffer, 0, 0));
				Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[pSedSize], false, true);
				pSedSize = (int)(Crypto.signDetached(data, 0, (int)(null != data ? data.length : 0), Buffer, 0, pSedSize));
				Result = (byte[])ArrayHelper.resize(Buffer, new byte[pSedSize], false, true);
			}
			finally
			{
				Object[] tempObj = new Object[]{Crypto};
				SBUtils.freeAndNil(tempObj);
				Crypto = (TElPublicKeyCrypto)tempObj[0];
			}
		}
		return Result;
	}

	/**
	 * Checks FSignature against FTBS using the key parsed from the request. Most identifier
	 * classes hash FTBS first with their hash algorithm, while EdDSA verifies FTBS directly.
	 * Returns false when there is no signature identifier, the hash is unsupported, no crypto
	 * object is available or verification throws.
	 */
	public final boolean validateSignature()
	{
		boolean Result = false;
		byte[] Dgst = new byte[0];
		boolean InputIsHash;
		int pHashAlgorithm;
		TElHashFunction hf;
		TElPublicKeyCrypto Crypto = null;
		TElPublicKeyCryptoFactory pkcf;

		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}

		if (FSignatureAlgorithmIdentifier != null)
		{
			try
			{
				if ((FSignatureAlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier))
				{
					InputIsHash = true;
					pHashAlgorithm = (int)(((TElRSAAlgorithmIdentifier)FSignatureAlgorithmIdentifier).getHashAlgorithm());
				}
				else if ((FSignatureAlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier))
				{
					InputIsHash = true;
					pHashAlgorithm = (int)(((TElRSAPSSAlgorithmIdentifier)FSignatureAlgorithmIdentifier).getHashAlgorithm());
				}
				else if ((FSignatureAlgorithmIdentifier instanceof TElDSAAlgorithmIdentifier))
				{
					InputIsHash = true;
					pHashAlgorithm = (int)(((TElDSAAlgorithmIdentifier)FSignatureAlgorithmIdentifier).getSignatureHashAlgorithm());
				}
				else if ((FSignatureAlgorithmIdentifier instanceof TElECDSAAlgorithmIdentifier))
				{
					InputIsHash = true;
					// For ECDSA code 16 the hash comes from the EC key's recommended hash instead
					// of the identifier, and this cast needs EC key material.
					if (FSignatureAlgorithmIdentifier.getAlgorithm() != 16)
					{
						pHashAlgorithm = ((TElECDSAAlgorithmIdentifier)FSignatureAlgorithmIdentifier).getHashAlgorithm();
					}
					else
					{
						pHashAlgorithm = ((TElECKeyMaterial)FKeyMaterial).getRecommendedHashAlgorithm();
					}
				}
				else if ((FSignatureAlgorithmIdentifier instanceof TElEdDSAAlgorithmIdentifier))
				{
					// EdDSA signs the data itself
					InputIsHash = false;
					pHashAlgorithm = 0;
				}
				else if ((FSignatureAlgorithmIdentifier instanceof TElGOST3411WithGOST3410AlgorithmIdentifier))
				{
					InputIsHash = true;
					pHashAlgorithm = (int)(((TElGOST3411WithGOST3410AlgorithmIdentifier)FSignatureAlgorithmIdentifier).getSignatureHashAlgorithm());
				}
				else
				{
					InputIsHash = true;
					// Unrecognised identifier classes use hash code 32767, which must pass
					// isAlgorithmSupported or the method returns false.
					pHashAlgorithm = 32767;
				}

				if (InputIsHash)
				{
					if (!TElHashFunction.isAlgorithmSupported(TElHashFunction.class, pHashAlgorithm, null))
						return false;
					hf = new TElHashFunction(pHashAlgorithm, (TElCustomCryptoProvider)null);
					try
					{
						hf.update(FTBS, 0, (int)(FTBS != null ? FTBS.length : 0));
						Dgst = hf.finish();
					}
					finally
					{
						Object[] tempObj = new Object[]{hf};
						SBUtils.freeAndNil(tempObj);
						hf = (TElHashFunction)tempObj[0];
					}
				}

				pkcf = new TElPublicKeyCryptoFactory(null);
				try
				{
					Crypto = pkcf.createInstance(FSignatureAlgorithmIdentifier.getAlgorithm());
				}
				finally
				{
					Object[] tempObj = new Object[]{pkcf};
					SBUtils.freeAndNil(tempObj);
					pkcf = (TElPublicKeyCryptoFactory)tempObj[0];
				}

				if (Crypto != null)
				{
					try
					{
						// Setup errors free the crypto object and propagate; only errors raised
						// during verification are turned into false.
						Crypto.setInputIsHash(InputIsHash);
						if (Crypto instanceof TElRSAPublicKeyCrypto)
						{
							((TElRSAPublicKeyCrypto)Crypto).setUseAlgorithmPrefix(true);
						}
						if (FSignatureAlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
						{
							Crypto.loadParameters(FSignatureAlgorithmIdentifier);
						}
						Crypto.setKeyMaterial(FKeyMaterial);
					}
					catch (Throwable e)
					{
						Object[] tempObj = new Object[]{Crypto};
						SBUtils.freeAndNil(tempObj);
						Crypto = (TElPublicKeyCrypto)tempObj[0];
						throw e;
					}

					try
					{
						// A verification result whose ordinal is 0 counts as a valid signature.
						if (!InputIsHash)
							Result = Crypto.verifyDetached(FTBS, 0, (int)(FTBS != null ? FTBS.length : 0), FSignature, 0, (int)(FSignature != null ? FSignature.length : 0)).fpcOrdinal() == 0;
						else
							Result = Crypto.verifyDetached(Dgst, 0, (int)(Dgst != null ? Dgst.length : 0), FSignature, 0, (int)(FSignature != null ? FSignature.length : 0)).fpcOrdinal() == 0;
					}
					catch (Throwable e)
					{
						Result = false;
					}
				}
				else
				{
					Result = false;
				}
				Object[] tempObj = new Object[]{Crypto};
				SBUtils.freeAndNil(tempObj);
				Crypto = (TElPublicKeyCrypto)tempObj[0];
			}
			finally
			{
				SBUtils.releaseArray(new byte[][]{Dgst});
			}
		}
		return Result;
	}

	/**
	 * Encodes the attributes as [0] holding SEQUENCE { OID, SET of values } entries, adding the
	 * extensions attribute as one more entry when any extension is included or other extensions
	 * exist. With no attributes and no extensions, Lst passed to writeA0 is empty.
	 */
	public final byte[] writeAttributes()
	{
		byte[] Result = new byte[0];
		CertificateRequestListState SM_WA_ = new CertificateRequestListState();

		SM_WA_.savedLst = new byte[0][];
		SM_WA_.savedTmpLst = new byte[0][];
		SM_WA_.savedSetLst = new byte[0][];
		SM_WA_.owner = this;
		try
		{
			// Lst starts with one slot per attribute; the extensions slot is added only below.
			SM_WA_.Lst = (byte[][])ArrayHelper.resize(SM_WA_.Lst, new byte[FAttributes.getCount()][], false, true);
			SM_WA_.SetLst = (byte[][])ArrayHelper.resize(SM_WA_.SetLst, new byte[1][], false, true);
			SM_WA_.TmpLst = (byte[][])ArrayHelper.resize(SM_WA_.TmpLst, new byte[2][], false, true);

			int num;
			num = (SM_WA_.owner.FAttributes.getCount() - 1);
			if (num >= 0)
			{
				for (int i = 0; i <= num; i++)
				{
					SM_WA_.TmpLst[0] = SBASN1.writeOID(SM_WA_.owner.FAttributes.getAttribute(i));
					SM_WA_.SetLst = (byte[][])ArrayHelper.resize(SM_WA_.SetLst, new byte[SM_WA_.owner.FAttributes.getValue(i).getCount()][], false, true);
					int num1;
					num1 = (SM_WA_.owner.FAttributes.getValue(i).getCount() - 1);
					if (num1 >= 0)
					{
						for (int j = 0; j <= num1; j++)
						{
							SM_WA_.SetLst[j] = SM_WA_.owner.FAttributes.getValue(i).getItem(j);
						}
					}
					SM_WA_.TmpLst[1] = SBASN1.writeSet(SM_WA_.SetLst);
					SM_WA_.Lst[i] = SBASN1.writeArraySequence(SM_WA_.TmpLst);
				}
			}
			if ((SM_WA_.owner.FExtensions.getIncluded() != 0) || (SM_WA_.owner.FExtensions.getOtherCount() > 0))
			{
				SM_WA_.Lst = (byte[][])ArrayHelper.resize(SM_WA_.Lst, new byte[(SM_WA_.Lst != null ? SM_WA_.Lst.length : 0) + 1][], false, true);
				writeAttributesAddExtensionsAttribute(SM_WA_);
			}
			Result = SBASN1.writeA0(SM_WA_.Lst);
		}
		finally
		{
			// The working lists are reset on every exit.
			SM_WA_.Lst = new byte[0][];
			SM_WA_.TmpLst = new byte[0][];
			SM_WA_.SetLst = new byte[0][];
		}
		return Result;
	}

	/**
	 * Writes SEQUENCE { info, signature algorithm, signature }. The info is written first because
	 * sign signs those bytes and stores FSignature, which the signature writer then reads.
	 */
	public final byte[] writeCertificateRequest()
	{
		byte[] Result = new byte[0];
		byte[][] Arr;
		CertificateRequestScopeB SM_WCR_ = new CertificateRequestScopeB();

		SM_WCR_.owner = this;
		Arr = new byte[0][];
		Arr = (byte[][])ArrayHelper.resize(Arr, new byte[3][], false, true);
		Arr[0] = writeCertificateRequestWriteCertificationRequestInfo(SM_WCR_);
		SM_WCR_.owner.FSignature = SM_WCR_.owner.sign(Arr[0]);
		Arr[1] = writeCertificateRequestWriteSignatureAlgorithm(SM_WCR_);
		Arr[2] = writeCertificateRequestWriteSignature(SM_WCR_);

		Result = SBASN1.writeArraySequence(Arr);
		return Result;
	}
}
