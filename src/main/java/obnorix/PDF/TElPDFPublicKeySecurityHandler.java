/*
 * Implements a PDF security handler that encrypts documents for certificate holders and also
 * creates and checks public-key signatures. For encryption, initializeEncryption builds one
 * recipient blob per recipient group from a random seed plus permission bytes.
 * saveCustomEncryptionProps and saveCustomCipherInfo write those blobs out, and
 * loadCustomEncryptionProps, loadCustomCipherInfo and extractRecipients read them back.
 * produceStreamKey then hashes the seed with the concatenated blobs to get the key that
 * generateEncryptionKey returns. For signatures, FCalcHash (set only by initializeSigning and
 * initializeVerifying) decides whether hashBlock feeds a digest or collects raw bytes, and
 * signHash and validateHash dispatch by FSignatureType or FSubfilter over shared state such as
 * FSignature, FCertificates, FHashAlgorithm and FRevocationInfo.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.IntMath;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBRDN;
import obnorix.Base.SBRSA;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;

public class TElPDFPublicKeySecurityHandler extends TElPDFSecurityHandler
{
	/**
	 * Turned into four bytes and added to the stream-key hash input only when metadata stays
	 * unencrypted, so the same seed and recipients give a different key in that mode.
	 */
	static int streamKeyTrailer = -1;
	/**
	 * Extra output space, 131072 bytes, that signHashPKCS7 asks the signer to reserve on every
	 * call except an asynchronous one whose method ordinal is 1.
	 */
	static int SB_PDF_DEF_TELSIGNER_EXTRA_SPACE = 131072;
	protected int FAlgorithm;
	protected TElDCAsyncState FAsyncState;
	protected boolean FCalcHash;
	protected ArrayList FCertIDs;
	/**
	 * Supplied through setCertStorage. Signing uses the first certificate here that has a private
	 * key, and decryptSessionKey offers these certificates to each recipient group.
	 */
	protected TElCustomCertStorage FCertStorage;
	/**
	 * Certificates taken from a loaded signature's Cert entry or its PKCS#7 data. PKCS#1
	 * verification and hash extraction use entry 0 as the signer key.
	 */
	protected TElMemoryCertStorage FCertificates;
	protected boolean FDetached;
	/**
	 * Set by initializeEncryption. It makes produceStreamKey skip decryptSessionKey and use FSeed
	 * instead of a seed recovered from a recipient group.
	 */
	protected boolean FGenerating;
	protected int FHashAlgorithm;
	protected TElHashFunction FHashFunction;
	/**
	 * Raw signed bytes that hashBlock gathers while FCalcHash is false. signHashPKCS7 then signs
	 * these bytes itself instead of a precomputed digest.
	 */
	protected byte[] FHashInput;
	protected boolean FIgnoreTimestampFailure;
	/**
	 * Caches the stream key. Once true, produceStreamKey returns at once and generateEncryptionKey
	 * only copies FStreamKey.
	 */
	protected boolean FKeyCalculated;
	protected boolean FKeyDecrypted;
	protected int FLastValidationResult;
	/**
	 * Key length in bits. produceStreamKey sizes the key as FLength >>> 3 bytes, so 128 gives 16
	 * bytes and 256 gives 32.
	 */
	protected int FLength;
	protected TElPDFFile FPDFFile;
	/**
	 * Concatenation of every recipient string in array order. It is part of the stream-key hash
	 * input, so the writer and the reader must see the same strings in the same order.
	 */
	protected byte[] FRecipientBlob;
	protected ArrayList FRecipientGroups;
	protected TElPDFPublicKeyRevocationInfo FRevocationInfo;
	protected byte[] FSeed;
	/**
	 * The Contents value read from a signature dictionary. addSignatureTimestamp,
	 * validateHashPKCS1 and the PKCS#7 checks all parse it.
	 */
	protected byte[] FSignature;
	protected TSBPDFPublicKeySignatureType FSignatureType;
	protected byte[] FStreamKey;
	protected String FSubfilter;
	/**
	 * 3, 4 or 5 for the s3, s4 and s5 subfilters. With 5 the recipients sit in a crypt filter
	 * dictionary rather than in the encryption dictionary itself.
	 */
	protected int FSubfilterInt;
	protected TElCustomTSPClient FTSPClient;
	protected ArrayList FTimestamps;
	protected boolean FUsePSS;
	
	/**
	 * Accepts exactly the three s3, s4 and s5 subfilter names. Matching is case-sensitive, and a
	 * null argument throws NullPointerException from equals.
	 */
	@Override
	public boolean isEncryptionFormatSupported(String subfilter)
	{
		return !!subfilter.equals("adbe.pkcs7.s3") || !!subfilter.equals("adbe.pkcs7.s4") || !!subfilter.equals("adbe.pkcs7.s5");
	}

	/**
	 * Recognises the three signature subfilters on which loadCustomSignatureProps and validateHash
	 * branch. Any other name is reported as unsupported.
	 */
	@Override
	public boolean isSignatureFormatSupported(String filter)
	{
		return !!filter.equals("adbe.x509.rsa_sha1") || !!filter.equals("adbe.pkcs7.detached") || !!filter.equals("adbe.pkcs7.sha1");
	}

	/**
	 * Reads SubFilter, V and Length, with Length defaulting to 40 bits, and maps the subfilter to
	 * FSubfilterInt. For s3 and s4 the recipients come from this dictionary's Recipients array.
	 * For s5 the CF dictionary is only fetched and discarded, because loadCustomCipherInfo reads
	 * the recipients from the named filter. Every exception, including the unsupported-subfilter
	 * one, passes through defaultExceptionHandler: when it returns true the original exception
	 * escapes, otherwise the generic invalid-information error replaces it.
	 */
	@Override
	public void loadCustomEncryptionProps(TElPDFDictionary dict)
	{
		try
		{
			FSubfilter = SBPDFCore.getNameObjectFromDictionary(dict, "SubFilter", "", false);
			FAlgorithm = SBPDFCore.getIntObjectFromDictionary(dict, "V", 0, false);
			FLength = SBPDFCore.getIntObjectFromDictionary(dict, "Length", 40, false);
			if (FSubfilter.equals("adbe.pkcs7.s3"))
			{
				FSubfilterInt = 3;
			}
			else
			{
				if (FSubfilter.equals("adbe.pkcs7.s4"))
				{
					FSubfilterInt = 4;
				}
				else
				{
					if (FSubfilter.equals("adbe.pkcs7.s5"))
					{
						FSubfilterInt = 5;
					}
					else
					{
						throw new EElPDFPublicKeySecurityHandlerError(721197, "Unsupported security handler subfilter (%s)", FSubfilter);
					}
				}
			}
			if (FSubfilterInt >= 5)
			{
				SBPDFCore.getDictionaryObjectFromDictionary(dict, "CF", true);
			}
			else
			{
				TElPDFObject recipientsObject;
				recipientsObject = dict.getItemByName("Recipients");
				if (!(recipientsObject instanceof TElPDFArray))
				{
					throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
				}
				extractRecipients((TElPDFArray)(recipientsObject));
			}
		}
		catch (Exception __e)
		{
			if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID()))
			{
				throw __e;
			}
			else
			{
				throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
			}

		}
	}

	/**
	 * Derives the stream key as digest(seed || FRecipientBlob || optional trailer), cut to FLength
	 * >>> 3 bytes. When reading, decryptSessionKey runs first, even if the key is already cached,
	 * and throws when no recipient group can be opened. For example, FLength 128 gives a 16-byte
	 * key taken from the start of the 28929 digest. FLength 256 switches to the 28932 digest and a
	 * 32-byte key.
	 */
	public static void produceStreamKey(SecurityPublicKeyGenerateEncryptionKeyFrame __ctx) 
	{
		byte[] seed;
		TElHashFunction hash;
		if (!__ctx.owner.FKeyDecrypted && ! __ctx.owner.FGenerating)
		{
			__ctx.owner.decryptSessionKey();
		}
		seed = SBUtils.emptyArray();
		if (__ctx.owner.FKeyCalculated)
		{
			return ;
		}
		__ctx.owner.FStreamKey = new byte[0];
		if (! __ctx.owner.FGenerating)
		{
			// When reading, the seed is the decryption seed of the first group that has a
			// non-empty one. If no group has one, the seed stays empty and only the blob and
			// trailer are hashed.
			for (int __stop2 = __ctx.owner.getRecipientGroupCount() - 1, i = 0; i <= __stop2; ++i)
			{
				byte[] decryptionSeed = __ctx.owner.getRecipientGroup(i).getDecryptionSeed();
				if ((decryptionSeed != null) && decryptionSeed.length > 0)
				{
					seed = __ctx.owner.getRecipientGroup(i).getDecryptionSeed();
					break;
				}
			}
		}
		else
		{
			seed = __ctx.owner.FSeed;
		}
		// The key buffer is resized and then zero-filled, so any bytes the digest does not cover
		// are zero.
		__ctx.owner.FStreamKey = (byte[])(ArrayHelper.resize(__ctx.owner.FStreamKey, new byte[__ctx.owner.FLength >>> 3], false, true));
		SBBufferUtils.fillChar(__ctx.owner.FStreamKey, (__ctx.owner.FStreamKey != null) ? __ctx.owner.FStreamKey.length: 0, (byte)(0), 0);
		byte[] hashResult;
		// The digest follows the key length: only a 256-bit key uses 28932, and every other
		// length, including the default 40, uses 28929.
		if (__ctx.owner.FLength != 256)
		{
			hash = new TElHashFunction(28929, (TElCustomCryptoProvider)(null));
		}
		else
		{
			hash = new TElHashFunction(28932, (TElCustomCryptoProvider)(null));
		}
		try
		{
			hash.update(seed);
			hash.update(__ctx.owner.FRecipientBlob);
			// The trailer is hashed only when FEncryptMetadata is false, so changing
			// EncryptMetadata changes the derived key.
			if (!__ctx.owner.FEncryptMetadata)
			{
				hash.update(SBPDFUtils.uIntToByteArray(streamKeyTrailer, true), 0, 4);
			}
			hashResult = hash.finish();
		}
		finally
		{
			Object[] __o_hash = {hash};
			SBUtils.freeAndNil(__o_hash);
			hash = (TElHashFunction)(__o_hash[0]);
		}
		// Copies min(key length, digest length) bytes. A 16-byte key takes the first 16 digest
		// bytes and ignores the rest.
		SBBufferUtils.sbMove(hashResult, 0, __ctx.owner.FStreamKey, 0, (int)(SBUtils.min((long)((__ctx.owner.FStreamKey != null) ? __ctx.owner.FStreamKey.length: 0), (long)((hashResult != null) ? hashResult.length: 0))));
		byte[][] _Temp = new byte[1][];
		ArrayHelper.initByteArrays(_Temp, 0);
		_Temp[0] = hashResult;
		SBUtils.releaseArray(_Temp);
		// Set only after the copy, so an exception above leaves the flag false and the next call
		// derives the key again.
		__ctx.owner.FKeyCalculated = true;
	}

	/**
	 * Estimates the bytes the revocation-info attribute will add and stores them in size[0]. Each
	 * CRL counts its encoded size plus 8, each OCSP response its length plus 8, and each
	 * other-info entry its OID and value lengths plus 8. When anything is present, 32 more are
	 * added for the enclosing structure; with nothing present the result is 0. Example: one
	 * 1000-byte CRL and one 500-byte OCSP response give 1008 + 508 + 32 = 1548.
	 */
	public static void addRevocationInfoSize(SecurityGetEstimatedSignatureSizeFrame __ctx,int[] size)
	{
		int total;
		byte[] buf;
		buf = new byte[0];
		if ((__ctx.owner.FRevocationInfo.getCRLCount() > 0) || ( __ctx.owner.FRevocationInfo.getOCSPResponseCount() > 0) || ( __ctx.owner.FRevocationInfo.getOtherInfo().getCount() > 0))
		{
			total = 0;
			for (int __stop1 = __ctx.owner.FRevocationInfo.getCRLCount() - 1, i = 0; i <= __stop1; ++i)
			{
				TElAbstractCRL __obj_crl;
				__obj_crl = __ctx.owner.FRevocationInfo.getCRL(i);
				int[] _Temp = new int[1];
				_Temp[0] = 0;
				// The save call gets an empty buffer and a zero size only so that _Temp[0] reports
				// the length the CRL needs; nothing is encoded here.
				__obj_crl.saveToBuffer(buf, _Temp);
				total += _Temp[0] + 8;
			}
			for (int __stop2 = __ctx.owner.FRevocationInfo.getOCSPResponseCount() - 1, i = 0; i <= __stop2; ++i)
			{
				byte[] response = __ctx.owner.FRevocationInfo.getOCSPResponse(i);
				total += ((response != null) ? response.length: 0) + 8;
			}
			for (int __stop3 = __ctx.owner.FRevocationInfo.getOtherInfo().getCount() - 1, i = 0; i <= __stop3; ++i)
			{
				byte[] value = __ctx.owner.FRevocationInfo.getOtherInfo().getValue(i);
				int valueLength = (value != null) ? value.length: 0;
				byte[] oid = __ctx.owner.FRevocationInfo.getOtherInfo().getOID(i);
				// sumFour adds the OID length, the value length, 8 and the running total.
				total = IntMath.sumFour((oid != null) ? oid.length: 0, valueLength, 8, total);
			}
			total += 32;
		}
		else
		{
			total = 0;
		}
		size[0] = total;
	}

	/**
	 * Decodes one certificate from the binary value of a PDF string and adds it to FCertificates.
	 * The temporary buffer is released even when decoding throws, and the local certificate object
	 * is freed afterwards in every case.
	 */
	public static void loadSingleCertificate(SecurityLoadCustomSignaturePropsFrame __ctx, TElPDFString s) 
	{
		byte[] buf;
		TElX509Certificate cert;
		cert = new TElX509Certificate(null);
		try
		{
			buf = s.getBinaryValue();
			try
			{
				cert.loadFromBuffer(buf);
			}
			finally
			{
				byte[][] _Temp = new byte[1][];
				ArrayHelper.initByteArrays(_Temp, 0);
				_Temp[0] = buf;
				SBUtils.releaseArray(_Temp);
			}
			__ctx.owner.FCertificates.add(cert, true);
		}
		finally
		{
			Object[] __o_cert = {cert};
			SBUtils.freeAndNil(__o_cert);
			cert = (TElX509Certificate)(__o_cert[0]);
		}
	}

	/**
	 * Adds a signed attribute under the revocation-info archival OID when FRevocationInfo holds
	 * any CRL, OCSP response or other entry; with none it returns without touching the signer. The
	 * value is a DER SEQUENCE (tag 48) of up to three context-tagged parts: [0] (160) holds a
	 * SEQUENCE of CRLs, [1] (161) holds OCSP responses, and [2] (162) holds OID/OCTET STRING
	 * pairs. decodeRevocationInfo reads exactly this layout back, so the two must change together.
	 */
	public static void addRevocationInfoAttributes(SecuritySignHashPKCS7Frame __ctx) 
	{
		byte[] encoded;
		byte[] out;
		byte[] buf;
		TElASN1ConstrainedTag ci;
		buf = new byte[0];
		if ((__ctx.owner.FRevocationInfo.getCRLCount() <= 0) && ( __ctx.owner.FRevocationInfo.getOCSPResponseCount() <= 0) && ( __ctx.owner.FRevocationInfo.getOtherInfo().getCount() <= 0))
		{
			return ;
		}
		encoded = new byte[0];
		try
		{
			ci = TElASN1ConstrainedTag.createInstance();
			try
			{
				TElASN1ConstrainedTag tbs;
				TElASN1ConstrainedTag ati;
				TElASN1ConstrainedTag attr;
				TElASN1SimpleTag val;
				ci.setTagId((byte)(48));
				if (__ctx.owner.FRevocationInfo.getCRLCount() > 0)
				{
					ati = (TElASN1ConstrainedTag)(ci.getField(ci.addField(true)));
					ati.setTagId((byte)(160));
					tbs = (TElASN1ConstrainedTag)(ati.getField(ati.addField(true)));
					tbs.setTagId((byte)(48));
					for (int __stop1 = __ctx.owner.FRevocationInfo.getCRLCount() - 1, i = 0; i <= __stop1; ++i)
					{
						TElAbstractCRL __obj_crl;
						__obj_crl = __ctx.owner.FRevocationInfo.getCRL(i);
						int[] _Temp = new int[1];
						_Temp[0] = 0;
						// Two-pass encoding: the first call with size 0 reports the needed length,
						// the buffer grows to it, and the second call writes the CRL. A CRL whose
						// second save returns non-zero is left out of the list.
						__obj_crl.saveToBuffer(buf, _Temp);
						int crlSize = _Temp[0];
						buf = (byte[])(ArrayHelper.resize(buf, new byte[crlSize], false, true));
						__obj_crl = __ctx.owner.FRevocationInfo.getCRL(i);
						int[] _Temp3 = new int[1];
						_Temp3[0] = crlSize;
						int saveResult = __obj_crl.saveToBuffer(buf, _Temp3);
						if (saveResult != 0)
						{
							continue;
						}
						buf = (byte[])(ArrayHelper.resize(buf, new byte[_Temp3[0]], false, true));
						val = (TElASN1SimpleTag)(tbs.getField(tbs.addField(false)));
						// Header writing is turned off, so the stored bytes, which are already a
						// complete encoding, go into the sequence as they are.
						val.setWriteHeader(false);
						val.setContent(SBBufferUtils.cloneArray(buf));
					}
				}
				if (__ctx.owner.FRevocationInfo.getOCSPResponseCount() > 0)
				{
					ati = (TElASN1ConstrainedTag)(ci.getField(ci.addField(true)));
					ati.setTagId((byte)(161));
					tbs = (TElASN1ConstrainedTag)(ati.getField(ati.addField(true)));
					tbs.setTagId((byte)(48));
					for (int __stop2 = __ctx.owner.FRevocationInfo.getOCSPResponseCount() - 1, i = 0; i <= __stop2; ++i)
					{
						val = (TElASN1SimpleTag)(tbs.getField(tbs.addField(false)));
						val.setWriteHeader(false);
						val.setContent(__ctx.owner.FRevocationInfo.getOCSPResponse(i));
					}
				}
				if (__ctx.owner.FRevocationInfo.getOtherInfo().getCount() > 0)
				{
					ati = (TElASN1ConstrainedTag)(ci.getField(ci.addField(true)));
					ati.setTagId((byte)(162));
					tbs = (TElASN1ConstrainedTag)(ati.getField(ati.addField(true)));
					tbs.setTagId((byte)(48));
					for (int __stop3 = __ctx.owner.FRevocationInfo.getOtherInfo().getCount() - 1, i = 0; i <= __stop3; ++i)
					{
						attr = (TElASN1ConstrainedTag)(tbs.getField(tbs.addField(true)));
						attr.setTagId((byte)(48));
						val = (TElASN1SimpleTag)(attr.getField(attr.addField(false)));
						val.setTagId((byte)(6));
						val.setContent(__ctx.owner.FRevocationInfo.getOtherInfo().getOID(i));
						val = (TElASN1SimpleTag)(attr.getField(attr.addField(false)));
						val.setTagId((byte)(4));
						val.setContent(__ctx.owner.FRevocationInfo.getOtherInfo().getValue(i));
					}
				}
				byte[][] _Temp5 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp5, 0);
				_Temp5[0] = buf;
				int[] _Temp6 = new int[1];
				_Temp6[0] = 0;
				// The whole structure is also encoded in two passes. The first pass gives the size
				// in _Temp6[0], and the second writes into a buffer of that size, which becomes
				// encoded.
				ci.saveToBuffer(_Temp5, _Temp6);
				out = (byte[])(ArrayHelper.resize(_Temp5[0], new byte[_Temp6[0]], false, true));
				byte[][] _Temp8 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp8, 0);
				_Temp8[0] = out;
				int[] _Temp10 = new int[1];
				_Temp10[0] = _Temp6[0];
				ci.saveToBuffer(_Temp8, _Temp10);
				encoded = (byte[])(ArrayHelper.resize(_Temp8[0], new byte[_Temp10[0]], false, true));
			}
			finally
			{
				Object[] __o_ci = {ci};
				SBUtils.freeAndNil(__o_ci);
				ci = (TElASN1ConstrainedTag)(__o_ci[0]);
			}
			// The attribute is appended after any attributes signHashPKCS7 set up earlier, so it
			// does not overwrite the message-digest or content-type entries.
			__ctx.Signer.getAuthenticatedAttributes().setCount(__ctx.Signer.getAuthenticatedAttributes().getCount() + 1);
			__ctx.Signer.getAuthenticatedAttributes().setAttribute(__ctx.Signer.getAuthenticatedAttributes().getCount() - 1, TByteArrayConst.assign_2(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL));
			__ctx.Signer.getAuthenticatedAttributes().getValue(__ctx.Signer.getAuthenticatedAttributes().getCount() - 1).add(encoded);
		}
		finally
		{
			byte[][] _Temp11 = new byte[1][];
			ArrayHelper.initByteArrays(_Temp11, 0);
			_Temp11[0] = encoded;
			SBUtils.releaseArray(_Temp11);
		}
	}

	/**
	 * Verifies an x509.rsa_sha1 signature. FSignature must start with an OCTET STRING holding the
	 * raw RSA signature; if parsing the full Contents yields nothing, the parse is retried with
	 * the last byte dropped. The public key comes from FCertificates entry 0, so an empty list
	 * throws instead of returning false. The input is treated as a finished hash of
	 * FHashAlgorithm, and the result is true only when verifyDetached reports ordinal 0.
	 */
	public static boolean validateHashPKCS1(SecurityValidateHashFrame __ctx, byte[] hash, int dataOffset, int dataSize) 
	{
		boolean result;
		byte[] ap;

		result = false;
		ap = __ctx.owner.extractPKCS1PlainSignature(__ctx.owner.FSignature, 0, (__ctx.owner.FSignature != null) ? __ctx.owner.FSignature.length: 0);
		try
		{
			if ((ap == null) || ap.length == 0)
			{
				ap = __ctx.owner.extractPKCS1PlainSignature(__ctx.owner.FSignature, 0, ((__ctx.owner.FSignature != null) ? __ctx.owner.FSignature.length: 0) - 1);
			}
			if ((ap == null) || ap.length == 0)
			{
				return result;
			}
			if (__ctx.owner.FCertificates.getCount() <= 0)
			{
				throw new EElPDFPublicKeySecurityHandlerError(721202, "Signer certificate not found");
			}
			TElRSAKeyMaterial keyMaterial;
			keyMaterial = new TElRSAKeyMaterial(__ctx.owner.FCryptoProviderManager, null);
			try
			{
				TElRSAPublicKeyCrypto crypto;
				int algo;
				keyMaterial.assign(__ctx.owner.FCertificates.getCertificate(0).getKeyMaterial());
				algo = 3;
				// Maps FHashAlgorithm to the RSA crypto's algorithm id by its offset from 28929.
				// Offsets 0 to 5 and 8 are accepted; for example, 28932 is offset 3 and gives 8.
				// Offsets 6 and 7, anything above 28937 and anything below 28929 throw.
				// signHashPKCS1 uses the same table.
				if (__ctx.owner.FHashAlgorithm >= 28929)
					switch(__ctx.owner.FHashAlgorithm-28929)
					{
					case 0:
						algo = 3;
						break;
					case 1:
						algo = 2;
						break;
					case 2:
						algo = 1;
						break;
					case 3:
						algo = 8;
						break;
					case 4:
						algo = 9;
						break;
					case 5:
						algo = 10;
						break;
					case 8:
						algo = 13;
						break;
					default:
						throw new EElPDFPublicKeySecurityHandlerError(721158, "Hash algorithm not supported");
					}
				else
					throw new EElPDFPublicKeySecurityHandlerError(721158, "Hash algorithm not supported");
				crypto = new TElRSAPublicKeyCrypto(algo, __ctx.owner.FCryptoProviderManager, null);
				try
				{
					crypto.setKeyMaterial(keyMaterial);
					crypto.setInputIsHash(true);
					crypto.setHashAlgorithm(__ctx.owner.FHashAlgorithm);
					crypto.setUseAlgorithmPrefix(true);
					result = (crypto.verifyDetached(hash, dataOffset, dataSize, ap, 0, (ap != null) ? ap.length: 0).fpcOrdinal() == 0);
				}
				finally
				{
					Object[] __o_crypto = {crypto};
					SBUtils.freeAndNil(__o_crypto);
					crypto = (TElRSAPublicKeyCrypto)(__o_crypto[0]);
				}
			}
			finally
			{
				Object[] __o_keyMaterial = {keyMaterial};
				SBUtils.freeAndNil(__o_keyMaterial);
				keyMaterial = (TElRSAKeyMaterial)(__o_keyMaterial[0]);
			}
		}
		finally
		{
			byte[][] _Temp = new byte[1][];
			ArrayHelper.initByteArrays(_Temp, 0);
			_Temp[0] = ap;
			SBUtils.releaseArray(_Temp);
		}
		return result;
	}

	/**
	 * Finds the first revocation-info archival attribute that has at least one value and decodes
	 * only that value into FRevocationInfo. Later matches are ignored.
	 */
	public static void extractRevocationInfo(SecurityValidateHashFrame __ctx) 
	{
		byte[] info;

		SBUtils.emptyArray();
		for (int __stop1 = __ctx.Verifier.getAttributes().getCount() - 1, i = 0; i <= __stop1; ++i)
		{
			if (SBBufferUtils.compareContent(__ctx.Verifier.getAttributes().getAttribute(i), SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL) && (__ctx.Verifier.getAttributes().getValue(i).getCount() > 0))
			{
				info = __ctx.Verifier.getAttributes().getValue(i).getItem(0);
				__ctx.owner.decodeRevocationInfo(info);
				return;
			}
		}
	}

	/**
	 * Replaces FCertIDs with copies of the verifier's signer IDs, which getSignerCertificate later
	 * matches against FCertificates. If assign throws and defaultExceptionHandler returns false,
	 * the half-built copy is freed and the loop moves on to the next ID.
	 */
	public static void extractSigningCertsInfo(SecurityValidateHashFrame __ctx) 
	{
		TElPKCS7Issuer ci;
		__ctx.owner.clearCertIDs();
		for (int __stop1 = __ctx.Verifier.getCertIDCount() - 1, i = 0; i <= __stop1; ++i)
		{
			ci = new TElPKCS7Issuer();
			try
			{
				ci.assign(__ctx.Verifier.getCertID(i));
				__ctx.owner.FCertIDs.add_2(ci);
			}
			catch (Exception __e)
			{
				if (SBBaseClasses.defaultExceptionHandler(__e, __ctx.owner.getInternalObjectID()))
				{
					throw __e;
				}
				else
				{
					Object[] __o_ci = {ci};
					SBUtils.freeAndNil(__o_ci);
					ci = (TElPKCS7Issuer)(__o_ci[0]);
				}

			}
		}
	}

	/**
	 * Resolves the method of the given name against cls through VirtualClassMethodInvoker, copies
	 * that prepared invoker into the local one, and returns what it yields.
	 */
	public static TElPDFPublicKeySecurityHandler create(Class cls) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	/**
	 * Default target for create; it builds a plain instance of this class.
	 */
	public static TElPDFPublicKeySecurityHandler create__fpcvirtualclassmethod__(Class cls) {
		return new TElPDFPublicKeySecurityHandler();
	}

	/**
	 * Throws any Throwable without a checked-exception declaration. The cast to the type variable
	 * T is unchecked, and the declared RuntimeException return type lets callers write throw
	 * rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable tv) throws T {
		throw (T)tv;
	}

	/**
	 * Typed wrapper whose invoke calls the resolved method with no arguments and casts the result
	 * to this handler type.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord rec) {
			super(rec);
		}

		public CreateInvoker(Object obj, String method, Class[] paramTypes) {
			super(obj, method, paramTypes);
		}

		public CreateInvoker() {
		}

		public final TElPDFPublicKeySecurityHandler invoke() {
			return (TElPDFPublicKeySecurityHandler)invokeObjectFunc(new Object[] {});
		}
	}

	/**
	 * Has an empty body; the static initializer below calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Appends an empty recipient group and returns the index the list reports for it.
	 * initializeEncryption later throws unless at least one group has a recipient.
	 */
	public final int addRecipientGroup()
	{
		TElPDFPublicKeyRecipientGroup group = new TElPDFPublicKeyRecipientGroup();

		return FRecipientGroups.add_2(group);
	}

	/**
	 * Adds a timestamp to the existing signature. FSignature is cut to its first encoded element,
	 * then TElMessageSigner.timestamp runs twice: first with an empty output to learn the size in
	 * sz, then into a buffer of that size. A missing TSP client, unparsable Contents or a non-zero
	 * second result throws. The returned array is trimmed to the final sz.
	 */
	@Override
	public byte[] addSignatureTimestamp() {
		try {
			TSBInteger sz = new TSBInteger();
			byte[] res;
			byte[] actual;
			byte[] empty;
			TElASN1ConstrainedTag ci;
			res = new byte[0];
			empty = new byte[0];
			if (FTSPClient == null) {
				throw new EElPDFPublicKeySecurityHandlerError(721205, "TSP client component not found");
			}
			try {
				TElMessageSigner signer;
				int sz_size;
				ci = TElASN1ConstrainedTag.createInstance();
				try {
					// loadFromBufferSingle gives the length of the first element, or -1 when none
					// parses. Copying only that many bytes drops any padding that follows in
					// Contents.
					sz_size = ci.loadFromBufferSingle(FSignature);
					if (sz_size == -1)
						throw new EElPDFPublicKeySecurityHandlerError(721199, "Invalid PKCS#7 data");
					res = (byte[])(ArrayHelper.resize(res, new byte[sz_size], false, true));
					SBBufferUtils.sbMove(FSignature,0,res,0,sz_size);
				} finally {
					Object[] __o_ci = {ci};
					SBUtils.freeAndNil(__o_ci);
					ci = (TElASN1ConstrainedTag)(__o_ci[0]);
				}
				signer = new TElMessageSigner(null);
				try {
					signer.setTSPClient(FTSPClient);
					TSBInteger.assign(0).fpcDeepCopy(sz);
					signer.timestamp(res, 0, (res != null) ? res.length : 0, empty, 0, sz);
					actual = (byte[])(ArrayHelper.resize(empty, new byte[TSBInteger.assign(sz)], false, true));
					sz_size = signer.timestamp(res, 0, (res != null) ? res.length : 0, actual, 0, sz);
					if (sz_size != 0) {
						throw new EElPDFPublicKeySecurityHandlerPKCS7Error("Signing failed (error %d %s)", sz_size, signer.getErrorInfo());
					}
					empty = (byte[])(ArrayHelper.resize(actual, new byte[TSBInteger.assign(sz)], false, true));
				} finally {
					Object[] __o_signer = {signer};
					SBUtils.freeAndNil(__o_signer);
					signer = (TElMessageSigner)(__o_signer[0]);
				}
				return empty;
			} finally {
				byte[][] _Temp = new byte[1][];
				ArrayHelper.initByteArrays(_Temp, 0);
				_Temp[0] = res;
				SBUtils.releaseArray(_Temp);
				byte[][] _Temp1 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp1, 0);
				_Temp1[0] = empty;
				SBUtils.releaseArray(_Temp1);
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Ensures a recipient group has been opened before objects are decrypted. The block methods of
	 * this handler produce nothing themselves.
	 */
	@Override
	public void beginDecryption(TElPDFObject pObj) 
	{
		if (!FKeyDecrypted)
		{
			decryptSessionKey();
		}
	}

	@Override
	public void beginEncryption(TElPDFObject pObj) 
	{
		/* do nothing */
	}

	/**
	 * With FCalcHash false, this only resets FHashInput so that hashBlock can collect raw bytes.
	 * Otherwise it frees any previous hash function and creates a new one. For a loaded PKCS#1
	 * signature whose FHashAlgorithm is still 32767, the value extractPKCS1HashAlgorithm returns
	 * when it cannot tell, extraction is retried and 28929 is the fallback. Non-detached PKCS#7
	 * always hashes with 28929; every other case uses FHashAlgorithm.
	 */
	@Override
	public void beginHashCalculation() 
	{
		if (!FCalcHash)
		{
			FHashInput = new byte[0];
			return ;
		}
		Object[] __o_FHashFunction = {FHashFunction};
		SBUtils.freeAndNil(__o_FHashFunction);
		FHashFunction = (TElHashFunction)(__o_FHashFunction[0]);
		if (FSignature != null && FSignature.length > 0 && (FHashAlgorithm == 32767 && getSignatureType().fpcOrdinal() == 0))
		{
			FHashAlgorithm = extractPKCS1HashAlgorithm();
			if (FHashAlgorithm == 32767)
			{
				FHashAlgorithm = 28929;
			}
		}
		if (getSignatureType().fpcOrdinal() != 1 || getDetached())
		{
			FHashFunction = new TElHashFunction(FHashAlgorithm, (TElCPParameters)(null), FCryptoProviderManager, (TElCustomCryptoProvider)(null));
		}
		else
		{
			FHashFunction = new TElHashFunction(28929, (TElCPParameters)(null), FCryptoProviderManager, (TElCustomCryptoProvider)(null));
		}
	}

	/**
	 * Each entry is freed and nulled before the list is cleared, so issuer objects obtained
	 * earlier from getCertIDs must not be used afterwards. The two clear methods below follow the
	 * same pattern.
	 */
	public final void clearCertIDs() 
	{
		for (int __stop1 = FCertIDs.getCount() - 1, i = 0; i <= __stop1; ++i)
		{
			((TElPKCS7Issuer)(FCertIDs.getItem(i))).Free();
			FCertIDs.setItem(i, null);
		}
		FCertIDs.clear();
	}

	public final void clearRecipientGroups() 
	{
		for (int __stop1 = FRecipientGroups.getCount() - 1, i = 0; i <= __stop1; ++i)
		{
			((TElPDFPublicKeyRecipientGroup)(FRecipientGroups.getItem(i))).Free();
			FRecipientGroups.setItem(i, null);
		}
		FRecipientGroups.clear();
	}

	public final void clearTimestamps() 
	{
		for (int __stop1 = FTimestamps.getCount() - 1, i = 0; i <= __stop1; ++i)
		{
			((TElClientTSPInfo)(FTimestamps.getItem(i))).Free();
			FTimestamps.setItem(i, null);
		}
		FTimestamps.clear();
	}

	/**
	 * Finishes an asynchronous signature. For PKCS#1 it ignores inbuf, takes the result from the
	 * TElDCOperationResponseMessage in state, and wraps it in an OCTET STRING (tag 4), the same
	 * form signHashPKCS1 returns when signing synchronously. A state without that message throws.
	 * For PKCS#7, TElMessageSigner completes the signature in two passes, and any other type
	 * throws.
	 */
	@Override
	public byte[] completeAsyncSign(byte[] inbuf, TElDCAsyncState state) 
	{
		if (FSignatureType.fpcOrdinal() == 0)
		{
			byte[] result;
			byte[] empty;
			TElDCBaseMessage msg;
			byte[] res;
			TElASN1SimpleTag os;
			empty = new byte[0];
			msg = state.findMessageByType(TElDCOperationResponseMessage.class);
			if (msg == null)
			{
				throw new EElPDFPublicKeySecurityHandlerError(721211, "Bad asynchronous operation state");
			}
			res = ((TElDCOperationResponseMessage)(msg)).getOperationResult();
			os = TElASN1SimpleTag.createInstance();
			try
			{
				int[] _Temp2 = new int[1];
				os.setTagId((byte)(4));
				os.setContent(res);
				byte[][] _Temp = new byte[1][];
				ArrayHelper.initByteArrays(_Temp, 0);
				_Temp[0] = empty;
				int[] _Temp3 = new int[1];
				_Temp3[0] = 0;
				os.saveToBuffer(_Temp, _Temp3);
				_Temp2[0] = _Temp3[0];
				result = (byte[])(ArrayHelper.resize(_Temp[0], new byte[_Temp3[0]], false, true));
				byte[][] _Temp6 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp6, 0);
				_Temp6[0] = result;
				os.saveToBuffer(_Temp6, _Temp2);
				result = (byte[])(ArrayHelper.resize(_Temp6[0], new byte[_Temp2[0]], false, true));
			}
			finally
			{
				Object[] __o_os = {os};
				SBUtils.freeAndNil(__o_os);
				os = (TElASN1SimpleTag)(__o_os[0]);
				byte[][] _Temp7 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp7, 0);
				_Temp7[0] = res;
				SBUtils.releaseArray(_Temp7);
			}
			return result;
		}
		else
		{
			if (FSignatureType.fpcOrdinal() == 1)
			{
				TSBInteger sz = new TSBInteger();
				byte[] res;
				TElMessageSigner signer;
				byte[] empty;
				empty = new byte[0];
				signer = new TElMessageSigner(null);
				try
				{
					signer.setTSPClient(getTSPClient());
					TSBInteger.assign(0).fpcDeepCopy(sz);
					// The first call, with an empty output, only fills sz with the required size.
					// The second call writes into res, and its result code decides success.
					signer.completeAsyncSign(inbuf, 0, (inbuf != null) ? inbuf.length: 0, empty, 0, sz, state);
					res = (byte[])(ArrayHelper.resize(empty, new byte[TSBInteger.assign(sz)], false, true));
					int sz_size = signer.completeAsyncSign(inbuf, 0, (inbuf != null) ? inbuf.length: 0, res, 0, sz, state);
					int sz_size_total = TSBInteger.assign(sz);
					if (sz_size != 0)
					{
						throw new EElPDFPublicKeySecurityHandlerPKCS7Error("Signing failed (error %d %s)", sz_size, signer.getErrorInfo());
					}
					return (byte[])(ArrayHelper.resize(res, new byte[sz_size_total], false, true));
				}
				finally
				{
					Object[] __o_signer = {signer};
					SBUtils.freeAndNil(__o_signer);
					signer = (TElMessageSigner)(__o_signer[0]);
				}
			}
			else
			{
				throw new EElPDFSecurityHandlerError(721204, "Unsupported signature type");
			}

		}
	}

	/**
	 * Parses the layout that addRevocationInfoAttributes writes into FRevocationInfo: a SEQUENCE
	 * whose [0], [1] and [2] children each hold exactly one SEQUENCE of CRLs, OCSP responses or
	 * OID/value pairs. Input that does not parse or does not start with a SEQUENCE is ignored
	 * silently. Any child with an unexpected shape is skipped rather than rejected.
	 */
	public final void decodeRevocationInfo(byte[] info) 
	{
		try
		{
			byte[] buf;
			TElASN1ConstrainedTag seq;
			buf = new byte[0];
			seq = TElASN1ConstrainedTag.createInstance();
			try
			{
				TElASN1ConstrainedTag attr;
				if (! seq.loadFromBuffer(info, 0, (info != null) ? info.length: 0) || ! seq.getField(0).checkType((byte)(48), true))
				{
					return ;
				}
				for (int __stop1 = ((TElASN1ConstrainedTag)(seq.getField(0))).getCount() - 1, i = 0; i <= __stop1; ++i)
				{
					if (((TElASN1ConstrainedTag)(seq.getField(0))).getField(i).checkType((byte)(160), true))
					{
						attr = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(seq.getField(0))).getField(i)));
						if (!(attr.getCount() == 1) || !(attr.getField(0).checkType((byte)(48), true)))
						{
							continue;
						}
						for (int __stop2 = ((TElASN1ConstrainedTag)(attr.getField(0))).getCount() - 1, j = 0; j <= __stop2; ++j)
						{
							TElASN1CustomTag ati = ((TElASN1ConstrainedTag)(attr.getField(0))).getField(j);
							byte[][] _Temp = new byte[1][];
							ArrayHelper.initByteArrays(_Temp, 0);
							_Temp[0] = buf;
							int[] _Temp2 = new int[1];
							_Temp2[0] = 0;
							// Each entry is re-encoded to bytes in two passes, a size query and
							// then a write, so it can be loaded as a CRL.
							ati.saveToBuffer(_Temp, _Temp2);
							buf = _Temp[0];
							int tagSize = _Temp2[0];
							buf = (byte[])(ArrayHelper.resize(buf, new byte[tagSize], false, true));
							byte[][] _Temp1 = new byte[1][];
							ArrayHelper.initByteArrays(_Temp1, 0);
							_Temp1[0] = buf;
							int[] _Temp4 = new int[1];
							_Temp4[0] = tagSize;
							ati.saveToBuffer(_Temp1, _Temp4);
							buf = _Temp1[0];
							buf = (byte[])(ArrayHelper.resize(buf, new byte[_Temp4[0]], false, true));
							// A CRL slot is added first and removed again unless loadFromBuffer
							// returns 0. An exception that defaultExceptionHandler does not
							// rethrow also ends in removal, so a CRL that fails to load does not
							// stay in the list.
							int idx = FRevocationInfo.addCRL();
							try
							{
								if (FRevocationInfo.getCRL(idx).loadFromBuffer(buf, 0, (buf != null) ? buf.length: 0) == 0)
								{
									continue;
								}
							}
							catch (Exception __e)
							{
								if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID()))
								{
									throw __e;
								}

							}
							FRevocationInfo.removeCRL(idx);
						}
					}
					else
					{
						if (((TElASN1ConstrainedTag)(seq.getField(0))).getField(i).checkType((byte)(161), true))
						{
							int tmp;
							attr = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(seq.getField(0))).getField(i)));
							if (!(attr.getCount() == 1) || !(attr.getField(0).checkType((byte)(48), true)))
							{
								continue;
							}
							tmp = ((TElASN1ConstrainedTag)(attr.getField(0))).getCount() - 1;
							for (int j = 0; j <= tmp; ++j)
							{
								TElASN1CustomTag ati = ((TElASN1ConstrainedTag)(attr.getField(0))).getField(j);
								byte[][] _Temp = new byte[1][];
								ArrayHelper.initByteArrays(_Temp, 0);
								_Temp[0] = buf;
								int[] _Temp2 = new int[1];
								_Temp2[0] = 0;
								ati.saveToBuffer(_Temp, _Temp2);
								buf = _Temp[0];
								int tagSize = _Temp2[0];
								buf = (byte[])(ArrayHelper.resize(buf, new byte[tagSize], false, true));
								byte[][] _Temp1 = new byte[1][];
								ArrayHelper.initByteArrays(_Temp1, 0);
								_Temp1[0] = buf;
								int[] _Temp4 = new int[1];
								_Temp4[0] = tagSize;
								ati.saveToBuffer(_Temp1, _Temp4);
								buf = _Temp1[0];
								buf = (byte[])(ArrayHelper.resize(buf, new byte[_Temp4[0]], false, true));
								int idx = FRevocationInfo.addOCSPResponse();
								// OCSP responses are stored as the re-encoded raw bytes, without
								// parsing.
								FRevocationInfo.setOCSPResponse(idx, buf);
							}
						}
						else
						{
							if (((TElASN1ConstrainedTag)(seq.getField(0))).getField(i).checkType((byte)(162), true))
							{
								int tmp;
								attr = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(seq.getField(0))).getField(i)));
								if (!(attr.getCount() == 1) || !(attr.getField(0).checkType((byte)(48), true)))
								{
									continue;
								}
								tmp = ((TElASN1ConstrainedTag)(attr.getField(0))).getCount() - 1;
								for (int j = 0; j <= tmp; ++j)
								{
									TElASN1CustomTag ati = ((TElASN1ConstrainedTag)(attr.getField(0))).getField(j);
									// Other-info entries must be a SEQUENCE of exactly two fields,
									// an OID (tag 6) and then an OCTET STRING (tag 4); any other
									// shape is skipped.
									if (!ati.checkType((byte)(48), true))
									{
										continue;
									}
									TElASN1ConstrainedTag _temp_CT_1 = (TElASN1ConstrainedTag)(ati);
									if (_temp_CT_1.getCount() != 2) continue;
									if (! _temp_CT_1.getField(0).checkType((byte)(6), false) || ! _temp_CT_1.getField(1).checkType((byte)(4), false))
									{
										continue;
									}
									FRevocationInfo.getOtherInfo().add(((TElASN1SimpleTag)(_temp_CT_1.getField(0))).getContent(), ((TElASN1SimpleTag)(_temp_CT_1.getField(1))).getContent(), (byte)(0));
								}
							}
						}
					}
				}
			}
			finally
			{
				Object[] __o_seq = {seq};
				SBUtils.freeAndNil(__o_seq);
				seq = (TElASN1ConstrainedTag)(__o_seq[0]);
				byte[][] _Temp5 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp5, 0);
				_Temp5[0] = buf;
				SBUtils.releaseArray(_Temp5);
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Produces no output and returns false. encryptBlock, endDecryption and endEncryption below do
	 * the same.
	 */
	@Override
	public boolean decryptBlock(byte[] sourceBuf, int srcOffset, int srcSize, byte[][] decryptedOutput, int pDestSize, int[] size) 
	{
		/* do nothing */
		return false;
	}

	/**
	 * Does its work only once per handler. A group that already has a decryption seed is taken
	 * first; otherwise it takes the first group that has a recipient certificate in FCertStorage
	 * and can decrypt its session key with it. Finding no such group throws. Success sets
	 * FKeyDecrypted, which beginDecryption and produceStreamKey check.
	 */
	public final void decryptSessionKey() 
	{
		TElPDFPublicKeyRecipientGroup rwgroup;
		if (FKeyDecrypted)
		{
			return ;
		}
		rwgroup = null;
		for (int __stop1 = getRecipientGroupCount() - 1, i = 0; i <= __stop1; ++i)
		{
			byte[] decryptionSeed = getRecipientGroup(i).getDecryptionSeed();
			if (decryptionSeed != null && decryptionSeed.length > 0)
			{
				rwgroup = getRecipientGroup(i);
				break;
			}
		}
		if (rwgroup == null)
		{
			for (int __stop2 = getRecipientGroupCount() - 1, i = 0; i <= __stop2; ++i)
			{
				if (getRecipientGroup(i).recipientCertificatePresent(FCertStorage))
				{
					if (getRecipientGroup(i).decryptSessionKey(FCertStorage))
					{
						rwgroup = getRecipientGroup(i);
						break;
					}
				}
			}
		}
		if (rwgroup == null)
		{
			throw new EElPDFPublicKeySecurityHandlerError(721210, "No decryption key found");
		}
		FKeyDecrypted = true;
	}

	@Override
	public boolean encryptBlock(byte[] sourceBuf, int srcOffset, int srcSize, byte[][] encryptedOutput, int pDestSize, int[] size) 
	{
		/* do nothing */
		return false;
	}

	@Override
	public boolean endDecryption(byte[][] resultBuf, int pDestSize, int[] rSize) 
	{
		/* do nothing */
		return false;
	}

	@Override
	public boolean endEncryption(byte[][] resultBuf, int pDestSize, int[] rSize) 
	{
		/* do nothing */
		return false;
	}

	/**
	 * Returns the digest and frees the hash function, so beginHashCalculation must run again
	 * before more hashing. With FCalcHash false it returns an empty array and leaves the collected
	 * FHashInput for signHashPKCS7.
	 */
	@Override
	public byte[] endHashCalculation() 
	{
		byte[] result;
		if (!FCalcHash)
		{
			result = SBUtils.emptyArray();
		}
		else {
			result = FHashFunction.finish();
			Object[] __o_FHashFunction = {FHashFunction};
			SBUtils.freeAndNil(__o_FHashFunction);
			FHashFunction = (TElHashFunction)(__o_FHashFunction[0]);
		}
		return  result;
	}

	@Override
	public byte[] extractAsyncData(TElDCAsyncState state) 
	{
		// Delegates to TElMessageSigner to read the additional data held in the async state.
		return TElMessageSigner.extractAdditionalDataFromAsyncState(TElMessageSigner.class, state);
	}

	/**
	 * Recovers the hash algorithm from an x509.rsa_sha1 signature. It applies the public key of
	 * FCertificates entry 0 to the signature and reads the digest OID from the recovered
	 * DigestInfo. It returns 32767 whenever the signature, the certificate or the expected
	 * structure is missing.
	 */
	public final int extractPKCS1HashAlgorithm() 
	{
		int result;
		byte[] ap;
		byte[] buf;

		buf = new byte[0];
		ap = extractPKCS1PlainSignature(FSignature, 0, (FSignature != null) ? FSignature.length: 0);
		try
		{
			if ((ap == null) || ap.length == 0)
			{
				ap = extractPKCS1PlainSignature(FSignature, 0, ((FSignature != null) ? FSignature.length: 0) - 1);
			}
			result = 32767;
			if ((ap == null) || ap.length == 0)
			{
				return result;
			}
			if (FCertificates.getCount() <= 0)
			{
				return result;
			}
			TElRSAKeyMaterial keyMaterial;
			keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
			try
			{
				keyMaterial.assign(FCertificates.getCertificate(0).getKeyMaterial());
				buf = SBRSA.extractSignedData(keyMaterial.getPublicModulus(), keyMaterial.getPublicExponent(), ap);
				// The checks follow DigestInfo with one-byte lengths: SEQUENCE (48) over the rest,
				// an inner SEQUENCE, an OID tag (6), an inner length equal to the OID length + 4
				// (OID header plus two parameter bytes), and room for the OID. Example: a 9-byte
				// OID needs buf[3] = 13 and buf[5] = 9, and the OID is bytes 6 to 14.
				if ((buf != null) && (buf.length > 5))
				{
					if ((buf[0] & 0xff) == 48)
					{
						if ((buf[1] & 0xff) == buf.length - 2)
						{
							if ((buf[2] & 0xff) == 48)
							{
								if ((buf[4] & 0xff) == 6)
								{
									if ((buf[3] & 0xff) == (buf[5] & 0xff) + 4)
									{
										if (buf.length >= (buf[5] & 0xff) + 6)
										{
											result = SBConstants.getHashAlgorithmByOID(SBBufferUtils.cloneArray(buf, 6, buf[5] & 0xff));
										}
									}
								}
							}
						}
					}
				}
			}
			finally
			{
				Object[] __o_keyMaterial = {keyMaterial};
				SBUtils.freeAndNil(__o_keyMaterial);
				keyMaterial = (TElRSAKeyMaterial)(__o_keyMaterial[0]);
			}
		}
		finally
		{
			byte[][] _Temp = new byte[1][];
			ArrayHelper.initByteArrays(_Temp, 0);
			_Temp[0] = ap;
			SBUtils.releaseArray(_Temp);
			byte[][] _Temp1 = new byte[1][];
			ArrayHelper.initByteArrays(_Temp1, 0);
			_Temp1[0] = buf;
			SBUtils.releaseArray(_Temp1);
		}
		return result;
	}

	/**
	 * Returns the content of the OCTET STRING (tag 4) at the start of input[inOffset, inOffset +
	 * size). It returns an empty array when the first field is constructed or carries another tag.
	 */
	public final byte[] extractPKCS1PlainSignature(byte[] input, int inOffset, int size) 
	{
		byte[] result;
		TElASN1ConstrainedTag ci;
		byte[] coldbuf;
		result = new byte[0];
		coldbuf = new byte[0];
		ci = TElASN1ConstrainedTag.createInstance();
		try
		{
			// A partial range is copied into a new buffer; when the range is the whole array it is
			// cloned instead. validateHashPKCS1 and extractPKCS1HashAlgorithm use the partial form
			// to retry without the final byte.
			if ((inOffset != 0) || ((input != null) ? input.length: 0) != size)
			{
				coldbuf = (byte[])(ArrayHelper.resize(coldbuf, new byte[size], false, true));
				SBBufferUtils.sbMove(input, inOffset, coldbuf, 0, size);
			}
			else
			{
				coldbuf = SBBufferUtils.cloneArray(input);
			}
			if ((ci.loadFromBufferSingle(coldbuf) <= 0) || ! (ci.getCount() >= 1))
			{
				if (!(ci.getCount() > 1))
				{
					return result;
				}
			}
			if (ci.getField(0).getIsConstrained())
			{
				return result;
			}
			if ((ci.getField(0).getTagId() & 0xff) != 4)
			{
				return result;
			}
			TElASN1SimpleTag _temp_ST = (TElASN1SimpleTag)(ci.getField(0));
			byte[] content = _temp_ST.getContent();
			ArrayHelper.resize(result, new byte[((content != null) ? content.length: 0)], false, true);
			result = _temp_ST.getContent();
		}
		finally
		{
			Object[] __o_ci = {ci};
			SBUtils.freeAndNil(__o_ci);
			ci = (TElASN1ConstrainedTag)(__o_ci[0]);
		}
		return result;
	}

	/**
	 * Rebuilds the recipient groups from a PDF array of binary strings. Every string is appended
	 * to FRecipientBlob before its type is checked, so the key hash covers all entries. A group is
	 * created only for messages whose content type ordinal is 2. A non-string entry or a message
	 * that fails to load throws.
	 */
	public final void extractRecipients(TElPDFArray recipientsArray) 
	{
		byte[] encoded;
		byte[] buf;
		TElPKCS7Message env;
		encoded = new byte[0];
		clearRecipientGroups();
		FRecipientBlob = new byte[0];
		try
		{
			for (int __stop1 = (int)(recipientsArray.getCount() - 1), i = 0; i <= __stop1; ++i)
			{
				if (!(recipientsArray.getItem((long)(i)) instanceof TElPDFString))
				{
					throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
				}
				encoded = ((TElPDFString)(recipientsArray.getItem((long)(i)))).getBinaryValue();
				buf = FRecipientBlob;
				FRecipientBlob = (byte[])(ArrayHelper.resize(buf, new byte[((encoded != null) ? encoded.length: 0) + ((buf != null) ? buf.length: 0)], false, true));
				SBBufferUtils.sbMove(encoded, 0, FRecipientBlob, ((buf != null) ? buf.length: 0), (encoded != null) ? encoded.length: 0);
				env = new TElPKCS7Message();
				if (env.loadFromBuffer(encoded) != 0)
				{
					throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
				}
				if (env.getContentType().fpcOrdinal() != 2)
				{
					Object[] __o_env = {env};
					SBUtils.freeAndNil(__o_env);
					env = (TElPKCS7Message)(__o_env[0]);
					continue;
				}
				TElPDFPublicKeyRecipientGroup group;
				group = new TElPDFPublicKeyRecipientGroup(env, this);
				FRecipientGroups.add_2(group);
			}
		}
		finally
		{
			byte[][] _Temp = new byte[1][];
			ArrayHelper.initByteArrays(_Temp, 0);
			_Temp[0] = encoded;
			SBUtils.releaseArray(_Temp);
		}
	}

	/**
	 * Frees the owned lists, received certificates, revocation info and hash function, and
	 * releases the byte arrays and the subfilter string. It drops references to the file, the
	 * async state and the TSP client before the base class finalizes. FCertStorage is left
	 * untouched.
	 */
	@Override
	public void finalizeHandler() 
	{
		clearTimestamps();
		clearRecipientGroups();
		clearCertIDs();
		Object[] __o_FRecipientGroups = {FRecipientGroups};
		SBUtils.freeAndNil(__o_FRecipientGroups);
		FRecipientGroups = (ArrayList)(__o_FRecipientGroups[0]);
		Object[] __o_FCertificates = {FCertificates};
		SBUtils.freeAndNil(__o_FCertificates);
		FCertificates = (TElMemoryCertStorage)(__o_FCertificates[0]);
		Object[] __o_FCertIDs = {FCertIDs};
		SBUtils.freeAndNil(__o_FCertIDs);
		FCertIDs = (ArrayList)(__o_FCertIDs[0]);
		Object[] __o_FTimestamps = {FTimestamps};
		SBUtils.freeAndNil(__o_FTimestamps);
		FTimestamps = (ArrayList)(__o_FTimestamps[0]);
		Object[] __o_FRevocationInfo = {FRevocationInfo};
		SBUtils.freeAndNil(__o_FRevocationInfo);
		FRevocationInfo = (TElPDFPublicKeyRevocationInfo)(__o_FRevocationInfo[0]);
		Object[] __o_FHashFunction = {FHashFunction};
		SBUtils.freeAndNil(__o_FHashFunction);
		FHashFunction = (TElHashFunction)(__o_FHashFunction[0]);
		byte[][] _Temp = new byte[1][];
		ArrayHelper.initByteArrays(_Temp, 0);
		_Temp[0] = FRecipientBlob;
		SBUtils.releaseArray(_Temp);
		FRecipientBlob = _Temp[0];
		byte[][] _Temp2 = new byte[1][];
		ArrayHelper.initByteArrays(_Temp2, 0);
		_Temp2[0] = FStreamKey;
		SBUtils.releaseArray(_Temp2);
		FStreamKey = _Temp2[0];
		byte[][] _Temp4 = new byte[1][];
		ArrayHelper.initByteArrays(_Temp4, 0);
		_Temp4[0] = FSeed;
		SBUtils.releaseArray(_Temp4);
		FSeed = _Temp4[0];
		byte[][] _Temp6 = new byte[1][];
		ArrayHelper.initByteArrays(_Temp6, 0);
		_Temp6[0] = FSignature;
		SBUtils.releaseArray(_Temp6);
		FSignature = _Temp6[0];
		byte[][] _Temp8 = new byte[1][];
		ArrayHelper.initByteArrays(_Temp8, 0);
		_Temp8[0] = FHashInput;
		SBUtils.releaseArray(_Temp8);
		FHashInput = _Temp8[0];
		String[] _Temp10 = new String[1];
		ArrayHelper.initStrings(_Temp10, 0);
		_Temp10[0] = FSubfilter;
		SBUtils.releaseString(_Temp10);
		FSubfilter = _Temp10[0];
		FPDFFile = (TElPDFFile)(null);
		FAsyncState = (TElDCAsyncState)(null);
		setTSPClient((TElCustomTSPClient)(null));
		super.finalizeHandler();
	}

	/**
	 * Returns a new copy of the stream key, deriving it first when it is not yet cached, so
	 * callers may change the array without affecting FStreamKey.
	 */
	@Override
	public byte[] generateEncryptionKey() 
	{
		SecurityPublicKeyGenerateEncryptionKeyFrame __ctx = new SecurityPublicKeyGenerateEncryptionKeyFrame();
		byte[] res;
		res = new byte[0];
		__ctx.owner = this;
		if (!FKeyCalculated)
		{
			produceStreamKey(__ctx);
		}
		if (!__ctx.owner.FKeyCalculated)
		{
			throw new EElPDFPublicKeySecurityHandlerError(721209, "Failed to generate encryption key");
		}
		res = (byte[])(ArrayHelper.resize(res, new byte[((__ctx.owner.FStreamKey != null) ? __ctx.owner.FStreamKey.length: 0)], false, true));
		SBBufferUtils.sbMove(__ctx.owner.FStreamKey, 0, res, 0, (res != null) ? res.length: 0);
		return res;
	}

	public final int getCertIDCount() 
	{
		return FCertIDs.getCount();
	}

	public final TElPKCS7Issuer getCertIDs(int Index) 
	{
		return (TElPKCS7Issuer)(FCertIDs.getItem(Index));
	}

	public TElCustomCertStorage getCertStorage() 
	{
		return FCertStorage; 
	}

	public TElMemoryCertStorage getCertificates() 
	{
		return FCertificates; 
	}

	@Override
	public String getDescription() 
	{
		return "Adobe PKCS#7 encryption";
	}

	public boolean getDetached() 
	{
		return FDetached; 
	}

	/**
	 * Estimates the space to reserve for a signature. Unless called for encryption, FCertStorage
	 * needs a certificate with a private key. PKCS#1 gives the encoded size of a single tag whose
	 * content is a zero buffer of public key bits >>> 3 + 1 bytes, or 257 bytes for encryption.
	 * PKCS#7 gives the size of a trial signature with a 64-byte dummy message digest, plus 256
	 * spare bytes and addRevocationInfoSize. Other types give 0.
	 */
	@Override
	public int getEstimatedSignatureSize(boolean forEncryption) 
	{
		try
		{
			SecurityGetEstimatedSignatureSizeFrame __ctx = new SecurityGetEstimatedSignatureSizeFrame();
			TSBObject ao = new TSBObject();
			TSBInteger sz = new TSBInteger();
			byte[] actual;
			byte[] res;
			int result;
			actual = new byte[0];
			res = new byte[0];
			__ctx.owner = this;
			if (!forEncryption)
			{
				if ((FCertStorage == null) || FCertStorage.getCount() == 0)
				{
					throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
				}
			}
			TSBObject.assign((Object)(null)).fpcDeepCopy(ao);
			int selIndex;
			selIndex = -1;
			if (!forEncryption)
			{
				outerloop:
				for (int __stop1 = __ctx.owner.FCertStorage.getCount() - 1, i = 0; i <= __stop1; ++i)
				{
					if (__ctx.owner.FCertStorage.getCertificate(i).getPrivateKeyExists())
					{
						selIndex = i;
						break outerloop;
					}
				}
				if (selIndex == -1)
				{
					throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
				}
			}
			try
			{
				if (__ctx.owner.getSignatureType().fpcOrdinal() == 0)
				{
					if (!forEncryption)
					{
						// Example: a 2048-bit key gives 2048 >>> 3 + 1 = 257 content bytes.
						actual = (byte[])(ArrayHelper.resize(actual, new byte[(__ctx.owner.FCertStorage.getCertificate(selIndex).getPublicKeySize() >>> 3) + 1], false, true));
					}
					else
					{
						actual = (byte[])(ArrayHelper.resize(actual, new byte[257], false, true));
					}
					TElASN1SimpleTag ci;
					ci = TElASN1SimpleTag.createInstance();
					try
					{
						ci.setContent(actual);
						byte[][] _Temp = new byte[1][];
						ArrayHelper.initByteArrays(_Temp, 0);
						_Temp[0] = actual;
						int[] _Temp3 = new int[1];
						_Temp3[0] = 0;
						ci.saveToBuffer(_Temp, _Temp3);
						actual = _Temp[0];
						result = _Temp3[0];
					}
					finally
					{
						Object[] __o_ci = {ci};
						SBUtils.freeAndNil(__o_ci);
						ci = (TElASN1SimpleTag)(__o_ci[0]);
					}
				}
				else if (__ctx.owner.getSignatureType().fpcOrdinal() == 1)
				{
					TElMessageSigner signer;
					signer = new TElMessageSigner(null);
					try
					{
						signer.setCryptoProviderManager(__ctx.owner.FCryptoProviderManager);
						signer.setCertStorage(__ctx.owner.FCertStorage);
						signer.setIncludeCertificates(true);
						signer.setHashAlgorithm(__ctx.owner.FHashAlgorithm);
						signer.setUsePSS(__ctx.owner.FUsePSS);
						signer.setTSPClient(__ctx.owner.FTSPClient);
						signer.getAuthenticatedAttributes().setCount(1);
						signer.getAuthenticatedAttributes().setAttribute(0, TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST));
						res = (byte[])(ArrayHelper.resize(res, new byte[64], false, true));
						TElByteArrayList _temp_BL_1 = signer.getAuthenticatedAttributes().getValue(0);
						_temp_BL_1.add(SBASN1Tree.formatAttributeValue(4, res));
						TSBInteger.assign(0).fpcDeepCopy(sz);
						if (forEncryption)
						{
							// With forEncryption set, the size comes from initiateAsyncSign
							// without a chosen certificate. Otherwise it comes from a real sign
							// call over empty data.
							signer.initiateAsyncSign(actual, 0, 0, actual, 0, sz, __ctx.owner.getDetached(), ao);
						}
						else
						{
							actual = new byte[0];
							signer.sign(actual, actual, sz, __ctx.owner.getDetached());
						}
						int sizeWithReserve = TSBInteger.assign(TSBInteger.plus(sz, 256));
						int[] revocationSize = new int[1];
						revocationSize[0] = 0;
						addRevocationInfoSize(__ctx, revocationSize);
						result = sizeWithReserve + revocationSize[0];
					}
					finally
					{
						Object[] __o_signer = {signer};
						SBUtils.freeAndNil(__o_signer);
						signer = (TElMessageSigner)(__o_signer[0]);
					}
				}
				else
				{
					result = 0;
				}
			}
			finally
			{
				byte[][] _Temp4 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp4, 0);
				_Temp4[0] = actual;
				SBUtils.releaseArray(_Temp4);
				byte[][] _Temp5 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp5, 0);
				_Temp5[0] = res;
				SBUtils.releaseArray(_Temp5);
			}
			return  result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	public int getHashAlgorithm() 
	{
		return FHashAlgorithm; 
	}

	public boolean getIgnoreTimestampFailure() 
	{
		return FIgnoreTimestampFailure; 
	}

	public int getLastValidationResult() 
	{
		return FLastValidationResult; 
	}

	@Override
	public String getName() 
	{
		return "EldoS.ObnoRix";
	}

	public final TElPDFPublicKeyRecipientGroup getRecipientGroup(int Index) 
	{
		return (TElPDFPublicKeyRecipientGroup)(FRecipientGroups.getItem(Index));
	}

	public final int getRecipientGroupCount() 
	{
		return FRecipientGroups.getCount();
	}

	public TElPDFPublicKeyRevocationInfo getRevocationInfo() 
	{
		return FRevocationInfo; 
	}

	public byte[] getSignatureContents() 
	{
		return FSignature; 
	}

	/**
	 * Fills display strings from the first certificate in FCertStorage with a private key, or else
	 * from the first certificate. s gets the subject CN, else O, else the e-mail address, and
	 * stays unchanged when all three are empty. signer lists CN, C, O and E as CRLF-joined lines
	 * followed by further subject RDNs as "OID=value". alg becomes "RSA/<key bits> bits". Without
	 * any certificate all three get "Unknown" texts. It always returns true.
	 */
	@Override
	public boolean getSignatureInfo(String[] s, String[] signer, String[] alg) 
	{
		TElX509Certificate cert;
		cert = null;
		if (FCertStorage != null)
		{
			for (int __stop1 = FCertStorage.getCount() - 1, i = 0; i <= __stop1; ++i)
			{
				if (FCertStorage.getCertificate(i).getPrivateKeyExists())
				{
					cert = FCertStorage.getCertificate(i);
					break;
				}
			}
		}
		if (cert == null)
		{
			if ((FCertStorage != null) && FCertStorage.getCount() > 0)
			{
				cert = FCertStorage.getCertificate(0);
			}
		}
		if (cert != null)
		{
			TName _temp_name_1 = new TName();
			cert.getSubjectName().fpcDeepCopy(_temp_name_1);
			if ((_temp_name_1.CommonName == null) || _temp_name_1.CommonName.length() <= 0)
			{
				TName _temp_name_2 = new TName();
				cert.getSubjectName().fpcDeepCopy(_temp_name_2);
				if ((_temp_name_2.Organization == null) || _temp_name_2.Organization.length() <= 0)
				{
					TName _temp_name_3 = new TName();
					cert.getSubjectName().fpcDeepCopy(_temp_name_3);
					if ((_temp_name_3.EMailAddress != null) && _temp_name_3.EMailAddress.length() > 0)
					{
						TName _temp_name_4 = new TName();
						cert.getSubjectName().fpcDeepCopy(_temp_name_4);
						s[0] = _temp_name_4.EMailAddress;
					}
				}
				else
				{
					TName _temp_name_4 = new TName();
					cert.getSubjectName().fpcDeepCopy(_temp_name_4);
					s[0] = _temp_name_4.Organization;
				}

			}
			else
			{
				TName _temp_name_4 = new TName();
				cert.getSubjectName().fpcDeepCopy(_temp_name_4);
				s[0] = _temp_name_4.CommonName;
			}

			int cnt;
			signer[0] = "";
			TName _temp_name_5 = new TName();
			cert.getSubjectName().fpcDeepCopy(_temp_name_5);
			if ((_temp_name_5.CommonName == null) || _temp_name_5.CommonName.length() <= 0)
			{
				cnt = 0;
			}
			else
			{
				String[] _Temp = new String[1];
				ArrayHelper.initStrings(_Temp, 0);
				_Temp[0] = signer[0];
				String[] _Temp1 = new String[3];
				ArrayHelper.initStrings(_Temp1, 0);
				_Temp1[0] = signer[0];
				_Temp1[1] = "CN=";
				TName _temp_name_6 = new TName();
				cert.getSubjectName().fpcDeepCopy(_temp_name_6);
				_Temp1[2] = _temp_name_6.CommonName;
				ArrayHelper.concatStrings(_Temp, _Temp1);
				signer[0] = _Temp[0];
				cnt = 1;
			}
			TName _temp_name_7 = new TName();
			cert.getSubjectName().fpcDeepCopy(_temp_name_7);
			if ((_temp_name_7.Country != null) && _temp_name_7.Country.length() > 0)
			{
				if ((signer[0] != null) && signer[0].length() > 0)
				{
					String[] _Temp2 = new String[1];
					ArrayHelper.initStrings(_Temp2, 0);
					_Temp2[0] = signer[0];
					ArrayHelper.concatPair(signer[0], "\r\n", _Temp2);
					signer[0] = _Temp2[0];
				}
				String[] _Temp3 = new String[1];
				ArrayHelper.initStrings(_Temp3, 0);
				_Temp3[0] = signer[0];
				String[] _Temp4 = new String[3];
				ArrayHelper.initStrings(_Temp4, 0);
				_Temp4[0] = signer[0];
				_Temp4[1] = "C=";
				TName _temp_name_8 = new TName();
				cert.getSubjectName().fpcDeepCopy(_temp_name_8);
				_Temp4[2] = _temp_name_8.Country;
				ArrayHelper.concatStrings(_Temp3, _Temp4);
				signer[0] = _Temp3[0];
				cnt++;
			}
			TName _temp_name_9 = new TName();
			cert.getSubjectName().fpcDeepCopy(_temp_name_9);
			if ((_temp_name_9.Organization != null) && _temp_name_9.Organization.length() > 0)
			{
				if ((signer[0] != null) && signer[0].length() > 0)
				{
					String[] _Temp5 = new String[1];
					ArrayHelper.initStrings(_Temp5, 0);
					_Temp5[0] = signer[0];
					ArrayHelper.concatPair(signer[0], "\r\n", _Temp5);
					signer[0] = _Temp5[0];
				}
				String[] _Temp6 = new String[1];
				ArrayHelper.initStrings(_Temp6, 0);
				_Temp6[0] = signer[0];
				String[] _Temp7 = new String[3];
				ArrayHelper.initStrings(_Temp7, 0);
				_Temp7[0] = signer[0];
				_Temp7[1] = "O=";
				TName _temp_name_10 = new TName();
				cert.getSubjectName().fpcDeepCopy(_temp_name_10);
				_Temp7[2] = _temp_name_10.Organization;
				ArrayHelper.concatStrings(_Temp6, _Temp7);
				signer[0] = _Temp6[0];
				cnt++;
			}
			TName _temp_name_11 = new TName();
			cert.getSubjectName().fpcDeepCopy(_temp_name_11);
			if ((_temp_name_11.EMailAddress != null) && _temp_name_11.EMailAddress.length() > 0)
			{
				if ((signer[0] != null) && signer[0].length() > 0)
				{
					String[] _Temp8 = new String[1];
					ArrayHelper.initStrings(_Temp8, 0);
					_Temp8[0] = signer[0];
					ArrayHelper.concatPair(signer[0], "\r\n", _Temp8);
					signer[0] = _Temp8[0];
				}
				String[] _Temp9 = new String[1];
				ArrayHelper.initStrings(_Temp9, 0);
				_Temp9[0] = signer[0];
				String[] _Temp10 = new String[3];
				ArrayHelper.initStrings(_Temp10, 0);
				_Temp10[0] = signer[0];
				_Temp10[1] = "E=";
				TName _temp_name_12 = new TName();
				cert.getSubjectName().fpcDeepCopy(_temp_name_12);
				_Temp10[2] = _temp_name_12.EMailAddress;
				ArrayHelper.concatStrings(_Temp9, _Temp10);
				signer[0] = _Temp9[0];
				cnt++;
			}
			// cnt counts the entries already written. With CN and C present, cnt is 2, so at most
			// two further RDN entries are added. The four handled OIDs and empty values are
			// skipped.
			for (int __stop2 = cert.getSubjectRDN().getCount() - 1, i = 0; i <= __stop2; ++i)
			{
				if (cnt >= 4)
				{
					break;
				}
				if (SBBufferUtils.compareContent(cert.getSubjectRDN().getOID(i), SBConstants.SB_CERT_OID_COMMON_NAME) || SBBufferUtils.compareContent(cert.getSubjectRDN().getOID(i), SBConstants.SB_CERT_OID_COUNTRY) || SBBufferUtils.compareContent(cert.getSubjectRDN().getOID(i), SBConstants.SB_CERT_OID_ORGANIZATION) || SBBufferUtils.compareContent(cert.getSubjectRDN().getOID(i), SBConstants.SB_CERT_OID_EMAIL))
				{
					continue;
				}
				String s2;
				s2 = SBRDN.getRDNStringValue(cert.getSubjectRDN(), i);
				if ((s2 == null) || s2.length() == 0)
				{
					continue;
				}
				if (signer[0] != null && signer[0].length() > 0)
				{
					String[] _Temp11 = new String[1];
					ArrayHelper.initStrings(_Temp11, 0);
					_Temp11[0] = signer[0];
					ArrayHelper.concatPair(signer[0], "\r\n", _Temp11);
					signer[0] = _Temp11[0];
				}
				String[] _Temp12 = new String[1];
				ArrayHelper.initStrings(_Temp12, 0);
				_Temp12[0] = signer[0];
				String[] _Temp13 = new String[3];
				ArrayHelper.initStrings(_Temp13, 0);
				_Temp13[0] = signer[0];
				_Temp13[1] = SBStrUtils.oidToStr(cert.getSubjectRDN().getOID(i));
				_Temp13[2] = "=";
				ArrayHelper.concatStrings(_Temp12, _Temp13);
				signer[0] = _Temp12[0];
				String[] _Temp14 = new String[1];
				ArrayHelper.initStrings(_Temp14, 0);
				_Temp14[0] = signer[0];
				ArrayHelper.concatPair(signer[0], s2, _Temp14);
				signer[0] = _Temp14[0];
				cnt++;
			}
			String[] _Temp17 = new String[1];
			ArrayHelper.initStrings(_Temp17, 0);
			_Temp17[0] = alg[0];
			String[] _Temp18 = new String[3];
			ArrayHelper.initStrings(_Temp18, 0);
			_Temp18[0] = "RSA/";
			_Temp18[1] = SBStrUtils.intToStr(cert.getPublicKeySize());
			_Temp18[2] = " bits";
			ArrayHelper.concatStrings(_Temp17, _Temp18);
			alg[0] = _Temp17[0];
		}
		else
		{
			s[0] = "Unknown Signer";
			signer[0] = "Unknown Signer";
			alg[0] = "Unknown Algorithm";
		}
		return true;
	}

	public TSBPDFPublicKeySignatureType getSignatureType() 
	{
		return FSignatureType;
	}

	/**
	 * For PKCS#1 the signer is FCertificates entry 0. For PKCS#7 each ID in FCertIDs is looked up
	 * in FCertificates, by issuer and serial number (criteria 1025) or, when the issuer type
	 * ordinal is 1, by subject key identifier (criteria 128). The first hit wins; null means no ID
	 * matched.
	 */
	public TElX509Certificate getSignerCertificate() 
	{
		TElX509Certificate result = null;
		TElPKCS7Issuer iss;
		TElCertificateLookup lookup;
		if (getSignatureType().fpcOrdinal() == 0)
		{
			if (FCertificates.getCount() > 0)
			{
				result = FCertificates.getCertificate(0);
			}
		}
		else
		{
			lookup = new TElCertificateLookup(null);
			try
			{
				for (int __stop2 = FCertIDs.getCount() - 1, i = 0; i <= __stop2; ++i)
				{
					iss = (TElPKCS7Issuer)(FCertIDs.getItem(i));
					lookup.setOptions((short)(3));
					if (iss.getIssuerType().fpcOrdinal() != 1)
					{
						lookup.getIssuerRDN().assign(iss.getIssuer());
						lookup.setSerialNumber(iss.getSerialNumber());
						lookup.setCriteria(1025);
					}
					else
					{
						lookup.setSubjectKeyIdentifier(iss.getSubjectKeyIdentifier());
						lookup.setCriteria(128);
					}
					int index = FCertificates.findFirst(lookup);
					if (index >= 0)
					{
						result = FCertificates.getCertificate(index);
						break;
					}
				}
			}
			finally
			{
				Object[] __o_lookup = {lookup};
				SBUtils.freeAndNil(__o_lookup);
				lookup = (TElCertificateLookup)(__o_lookup[0]);
			}
		}
		return result;
	}

	public TElCustomTSPClient getTSPClient() 
	{
		return FTSPClient; 
	}

	public final TElClientTSPInfo getTimestamp(int Index) 
	{
		return (TElClientTSPInfo)(FTimestamps.getItem(Index));
	}

	public final int getTimestampCount() 
	{
		return FTimestamps.getCount();
	}

	public boolean getUsePSS() 
	{
		return FUsePSS; 
	}

	/**
	 * With FCalcHash false the block is appended to FHashInput, growing it on each call (100 then
	 * 50 bytes give 150). Otherwise the block updates the digest, which requires
	 * beginHashCalculation to have run first. It always returns true.
	 */
	@Override
	public boolean hashBlock(byte[] block, int blockOffset, int blockSize) 
	{
		if (!FCalcHash)
		{
			byte[] oldInput = FHashInput;
			int oldLength = (oldInput != null) ? oldInput.length: 0;
			FHashInput = (byte[])(ArrayHelper.resize(oldInput, new byte[oldLength + blockSize], false, true));
			SBBufferUtils.sbMove(block, blockOffset, FHashInput, oldLength, blockSize);
		}
		else
		{
			FHashFunction.update(block, blockOffset, blockSize);
		}
		return  true;
	}

	/**
	 * Sets the defaults: PKCS#1 signature type, detached PKCS#7, hash 28929, no TSP client or
	 * certificate storage, and empty buffers. FCalcHash starts false, so hashing collects raw
	 * bytes until initializeSigning or initializeVerifying turns digest mode on.
	 */
	@Override
	public void initialize() 
	{
		super.initialize();
		FRecipientGroups = new ArrayList();
		FCertificates = new TElMemoryCertStorage(null);
		FKeyDecrypted = false;
		FKeyCalculated = false;
		FRecipientBlob = new byte[0];
		FStreamKey = new byte[0];
		FSeed = new byte[0];
		FSignature = new byte[0];
		FHashInput = new byte[0];
		FSignatureType = TSBPDFPublicKeySignatureType.pstX509RSASHA1;
		FGenerating = false;
		FHashAlgorithm = 28929;
		setTSPClient((TElCustomTSPClient)(null));
		FTimestamps = new ArrayList();
		FIgnoreTimestampFailure = false;
		FDetached = true;
		FRevocationInfo = new TElPDFPublicKeyRevocationInfo();
		FCertIDs = new ArrayList();
		FLastValidationResult = 0;
		FAsyncState = (TElDCAsyncState)(null);
		FCertStorage = (TElCustomCertStorage)(null);
		FHashFunction = (TElHashFunction)(null);
		FPDFFile = (TElPDFFile)(null);
		FSubfilter = SBStrUtils.EmptyString;
		FAlgorithm = 0;
		FLength = 0;
		FSubfilterInt = 0;
		FCalcHash = false;
	}

	/**
	 * Prepares encryption for writing: it chooses the subfilter, creates a 20-byte random seed,
	 * and, for each recipient group, encrypts the seed plus four permission bytes to that group's
	 * certificates. Each result becomes the group's blob and is appended to FRecipientBlob in
	 * group order. The string and stream algorithms must then match and be 28673, 28677 or 28679.
	 */
	@Override
	public void initializeEncryption(TElPDFFile pFile) 
	{
		try
		{
			TSBInteger sz = new TSBInteger();
			byte[] actual, empty;
			empty = new byte[0];
			super.initializeEncryption(pFile);
			FPDFFile = pFile;
			FGenerating = true;
			// Example: stream algorithm 28673 with encrypted metadata gives s4, while 28679 always
			// gives s5.
			if ((getStreamEncryptionAlgorithm() != 28673) || (!FEncryptMetadata && (FMetadata != null)))
			{
				FSubfilterInt = 5;
			}
			else
			{
				FSubfilterInt = 4;
			}
			FSeed = (byte[])(ArrayHelper.resize(FSeed, new byte[20], false, true));
			try
			{
				SBRandom.sbRndGenerate(FSeed, 0, (FSeed != null) ? FSeed.length: 0);
				int mcount = 0;
				// Only proves that some group has a recipient; the loop stops at the first
				// non-zero running count.
				for (int __stop2 = getRecipientGroupCount() - 1, i = 0; i <= __stop2; ++i)
				{
					mcount = mcount + getRecipientGroup(i).getRecipientCount();
					if (mcount > 0)
					{
						break;
					}
				}
				if (mcount == 0)
				{
					throw new EElPDFPublicKeySecurityHandlerError(721206, "No proper certificate for encryption found");
				}
				int sz_size;
				int oldLength;
				FRecipientBlob = new byte[0];
				TElMessageEncryptor enc;
				TElMemoryCertStorage mcs;
				enc = new TElMessageEncryptor(null);
				mcs = new TElMemoryCertStorage(null);
				try
				{
					enc.setCryptoProviderManager(FCryptoProviderManager);
					for (int __stop1 = getRecipientGroupCount() - 1, i = 0; i <= __stop1; ++i)
					{
						mcs.clear();
						for (int __stop3 = getRecipientGroup(i).getRecipientCount() - 1, j = 0; j <= __stop3; ++j)
						{
							mcs.add(getRecipientGroup(i).getRecipient(j), true);
						}
						enc.setCertStorage(mcs);
						enc.setAlgorithm(getRecipientGroup(i).getKeyEncryptionAlgorithm());
						// Only these seven values are accepted as a group's key encryption
						// algorithm; any other value throws before anything is encrypted for that
						// group.
						if (enc.getAlgorithm() != 28676 && enc.getAlgorithm() != 28673 && enc.getAlgorithm() != 28674 && enc.getAlgorithm() != 28675 && enc.getAlgorithm() != 28677 && enc.getAlgorithm() != 28678 && enc.getAlgorithm() != 28679)
						{
							throw new EElPDFPublicKeySecurityHandlerError(721207, "Unsupported key encryption algorithm: %d", enc.getAlgorithm());
						}
						enc.setUseUndefSize(false);
						// The 20-byte seed is extended to 24 bytes, and the group's saved
						// permissions fill the last four.
						actual = (byte[])(ArrayHelper.resize(FSeed, new byte[((FSeed != null) ? FSeed.length: 0) + 4], false, true));
						SBBufferUtils.sbMove(SBPDFUtils.intToByteArray(getRecipientGroup(i).getPermissions().save(3, true), true), 0, actual, ((actual != null) ? actual.length: 0) - 4, 4);
						// s5 uses implicit content encoding and s4 does not.
						if (FSubfilterInt != 5)
						{
							enc.setUseImplicitContentEncoding(false);
						}
						else
						{
							enc.setUseImplicitContentEncoding(true);
						}
						TSBInteger.assign(0).fpcDeepCopy(sz);
						// Size query first with an empty output, then the real encryption into a
						// buffer of size sz.
						enc.encrypt(actual, empty, sz);
						empty = (byte[])(ArrayHelper.resize(empty, new byte[TSBInteger.assign(sz)], false, true));
						sz_size = enc.encrypt(actual, empty, sz);
						if (sz_size != 0)
						{
							throw new EElPDFPublicKeySecurityHandlerError(721208, sz_size, "Encryption failed (error %d)", sz_size);
						}
						empty = (byte[])(ArrayHelper.resize(empty, new byte[TSBInteger.assign(sz)], false, true));
						((TElPDFPublicKeyRecipientGroup)(FRecipientGroups.getItem(i))).setRecipientBlob(empty);
						oldLength = ((FRecipientBlob != null) ? FRecipientBlob.length: 0);
						FRecipientBlob = (byte[])(ArrayHelper.resize(FRecipientBlob, new byte[TSBInteger.assign(TSBInteger.plus(oldLength, sz))], false, true));
						SBBufferUtils.sbMove(empty, 0, FRecipientBlob, oldLength, TSBInteger.assign(sz));
					}
				}
				finally
				{
					Object[] __o_enc = {enc};
					SBUtils.freeAndNil(__o_enc);
					enc = (TElMessageEncryptor)(__o_enc[0]);
					Object[] __o_mcs = {mcs};
					SBUtils.freeAndNil(__o_mcs);
					mcs = (TElMemoryCertStorage)(__o_mcs[0]);
				}
			}
			finally
			{
				byte[][] _Temp = new byte[1][];
				ArrayHelper.initByteArrays(_Temp, 0);
				_Temp[0] = empty;
				SBUtils.releaseArray(_Temp);
			}
			// Checked only after all blobs are built, so a mismatch throws with the groups' blobs
			// and FRecipientBlob already set.
			if (getStringEncryptionAlgorithm() != getStreamEncryptionAlgorithm())
			{
				throw new EElPDFPublicKeySecurityHandlerError(721203, "Unsupported feature");
			}
			// 28673 and 28677 give a 128-bit key and 28679 gives 256 bits, which produceStreamKey
			// then uses to pick the digest.
			if (getStreamEncryptionAlgorithm() == 28673 || getStreamEncryptionAlgorithm() == 28677 || getStreamEncryptionAlgorithm() == 28679)
			{
				if (getStreamEncryptionAlgorithm() != 28679)
				{
					FLength = 128;
				}
				else
				{
					FLength = 256;
				}
			}
			else
			{
				throw new EElPDFPublicKeySecurityHandlerError(721159, "Unsupported algorithm: %d", getStreamEncryptionAlgorithm());
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Switches hashing to digest mode. Unlike initializeVerifying, it leaves FTimestamps as it is.
	 */
	@Override
	public void initializeSigning(TElPDFFile pFile) 
	{
		FCalcHash = true;
	}

	/**
	 * Switches to digest mode and clears FTimestamps, because validateHashPKCS7Detached appends to
	 * that list.
	 */
	@Override
	public void initializeVerifying(TElPDFFile pFile) 
	{
		FCalcHash = true;
		clearTimestamps();
	}

	/**
	 * Starts an asynchronous signature through the same PKCS#1 or PKCS#7 code with the async flag
	 * set, and returns its placeholder or partial output. The state that code stores in
	 * FAsyncState comes back through state[0].
	 */
	@Override
	public byte[] initiateAsyncSign(byte[] inbuf, int inOffset, int inSize, TSBDCAsyncSignMethod asyncSignMethod, TElDCParameters extraParams, byte[] AdditionalData, TElDCAsyncState[] state) 
	{
		byte[] res;
		if (FSignatureType.fpcOrdinal() == 0)
		{
			res = signHashPKCS1(inbuf, inOffset, inSize, true, extraParams, AdditionalData);
		}
		else if (FSignatureType.fpcOrdinal() == 1)
		{
			res = signHashPKCS7(inbuf, inOffset, inSize, true, asyncSignMethod, extraParams, AdditionalData);
		}
		else
		{
			throw new EElPDFSecurityHandlerError(721204, "Unsupported signature type");
		}

		state[0] = FAsyncState;
		return res;
	}

	@Override
	public boolean isEncryptionHandler() 
	{
		return true;
	}

	@Override
	public boolean isPublicKeyHandler() 
	{
		return true;
	}

	@Override
	public boolean isSignatureHandler() 
	{
		return true;
	}

	/**
	 * Reads the crypt filter named objName; the string and stream filters must name the same
	 * filter, or the call throws. Recipients come from that filter's own Recipients array. CFM
	 * values AESV2 and V2 set 128 bits, AESV3 sets 256, and any other value keeps the Length read
	 * earlier.
	 */
	@Override
	public void loadCustomCipherInfo(TElPDFDictionary dict, String objName, String filterName) 
	{
		if (SBStrUtils.compareStr(objName, filterName) != 0)
		{
			throw new EElPDFPublicKeySecurityHandlerError(721203, "Unsupported feature");
		}
		try
		{
			TElPDFObject recipientsArray;
			TElPDFDictionary stmf;
			String cfm;
			stmf = SBPDFCore.getDictionaryObjectFromDictionary(dict, objName, true);

			recipientsArray = stmf.getItemByName("Recipients");
			if (!(recipientsArray instanceof TElPDFArray))
			{
				throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
			}
			extractRecipients((TElPDFArray)(recipientsArray));
			cfm = SBPDFCore.getNameObjectFromDictionary(stmf, "CFM", "None", false);
			if (SBStrUtils.compareStr(cfm, "AESV2") == 0)
			{
				FLength = 128;
			}
			else
			{
				if (SBStrUtils.compareStr(cfm, "AESV3") == 0)
				{
					FLength = 256;
				}
				else if (SBStrUtils.compareStr(cfm, "V2") == 0)
				{
					FLength = 128;
				}
			}
			String[] _Temp = new String[1];
			ArrayHelper.initStrings(_Temp, 0);
			_Temp[0] = cfm;
			SBUtils.releaseString(_Temp);
			// EncryptMetadata is read only when V is 4 or 5; for other versions FEncryptMetadata
			// keeps its value, which then decides produceStreamKey's trailer.
			if (FAlgorithm == 4 || FAlgorithm == 5)
			{
				FEncryptMetadata = SBPDFCore.getBooleanObjectFromDictionary(stmf, "EncryptMetadata", true, false);
			}
		}
		catch (Exception __e)
		{
			if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID()))
			{
				throw __e;
			}
			else
			{
				throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
			}

		}
	}

	/**
	 * Only remembers the file; the save methods use FPDFFile as the owner of the PDF arrays and
	 * strings they create. preInitializeSigning below does the same.
	 */
	@Override
	public void loadCustomDocumentInfo(TElPDFFile pFile) 
	{
		FPDFFile = pFile;
	}

	/**
	 * Loads a signature dictionary: Contents into FSignature, SubFilter, and certificates from
	 * Cert, which may be one string or an array in which non-strings are skipped. Cert is read
	 * first because extractPKCS1HashAlgorithm needs FCertificates entry 0. PKCS#7 subfilters set
	 * the type, detached mode, embedded certificates and FHashAlgorithm from the first signer's
	 * digest OID, with 28929 for unknown OIDs or no signer.
	 */
	@Override
	public void loadCustomSignatureProps(TElPDFDictionary sig, short fieldFlags) 
	{
		TElPDFObject co;
		SecurityLoadCustomSignaturePropsFrame __ctx = new SecurityLoadCustomSignaturePropsFrame();
		__ctx.owner = this;
		try
		{
			FSignature = SBPDFCore.getStringObjectFromDictionary(sig, "Contents", true);
			FSubfilter = SBPDFCore.getNameObjectFromDictionary(sig, "SubFilter", "", false);
			co = sig.getItemByName("Cert");
			FCertificates.clear();
			if (co != null)
			{
				if (!(co instanceof TElPDFString))
				{
					if ((co instanceof TElPDFArray))
					{
						int tmp;
						tmp = (int)(((TElPDFArray)(co)).getCount() - 1);
						for (int i = 0; i <= tmp; ++i)
						{
							TElPDFObject o1;
							o1 = ((TElPDFArray)(co)).getItem(i);
							if (o1 instanceof TElPDFString)
							{
								loadSingleCertificate(__ctx, (TElPDFString)(o1));
							}
						}
					}
				}
				else
				{
					loadSingleCertificate(__ctx, (TElPDFString)(co));
				}
			}
			if (SBStrUtils.compareStr(__ctx.owner.FSubfilter, "adbe.pkcs7.detached") == 0 || SBStrUtils.compareStr(__ctx.owner.FSubfilter, "adbe.pkcs7.sha1") == 0)
			{
				__ctx.owner.FSignatureType = TSBPDFPublicKeySignatureType.pstPKCS7SHA1;
				if (SBStrUtils.compareStr(__ctx.owner.FSubfilter, "adbe.pkcs7.detached") != 0)
				{
					__ctx.owner.FDetached = false;
				}
				else
				{
					__ctx.owner.FDetached = true;
				}
				int data_size;
				TElASN1ConstrainedTag ci;
				ci = TElASN1ConstrainedTag.createInstance();
				try
				{
					// The message is parsed from only the first data_size bytes, which drops
					// padding after it; content type ordinal 1 is required.
					data_size = ci.loadFromBufferSingle(__ctx.owner.FSignature);
					if (data_size == -1)
					{
						throw new EElPDFPublicKeySecurityHandlerError(721199, "Invalid PKCS#7 data");
					}
				}
				finally
				{
					Object[] __o_ci = {ci};
					SBUtils.freeAndNil(__o_ci);
					ci = (TElASN1ConstrainedTag)(__o_ci[0]);
				}
				TElPKCS7Message msg;
				msg = new TElPKCS7Message();
				try
				{
					int sz;
					sz = msg.loadFromBuffer(SBBufferUtils.cloneArray(__ctx.owner.FSignature, 0, data_size));
					if (sz != 0 || msg.getContentType().fpcOrdinal() != 1)
					{
						throw new EElPDFPublicKeySecurityHandlerError(721199, sz, "Invalid PKCS#7 data (error %d)", sz);
					}
					for (int __stop1 = msg.getSignedData().getCertificates().getCount() - 1, i = 0; i <= __stop1; ++i)
					{
						__ctx.owner.FCertificates.add(msg.getSignedData().getCertificates().getCertificate(i), true);
					}
					if (msg.getSignedData().getSignerCount() > 0)
					{
						if (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA1) || SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA1_RSAENCRYPTION) || SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA1_RSAENCRYPTION2))
						{
							__ctx.owner.FHashAlgorithm = 28929;
						}
						else
						{
							if (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA256) || SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA256_RSAENCRYPTION))
							{
								__ctx.owner.FHashAlgorithm = 28932;
							}
							else
							{
								if (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA384) || SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA384_RSAENCRYPTION))
								{
									__ctx.owner.FHashAlgorithm = 28933;
								}
								else
								{
									if (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA512) || SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA512_RSAENCRYPTION))
									{
										__ctx.owner.FHashAlgorithm = 28934;
									}
									else
									{
										if (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_MD5))
										{
											__ctx.owner.FHashAlgorithm = 28930;
										}
										else
										{
											if (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_MD2))
											{
												__ctx.owner.FHashAlgorithm = 28931;
											}
											else
											{
												if (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_RIPEMD160))
												{
													__ctx.owner.FHashAlgorithm = 28937;
												}
												else
												{
													__ctx.owner.FHashAlgorithm = 28929;
												}
											}
										}
									}
								}
							}
						}
					}
					else
					{
						__ctx.owner.FHashAlgorithm = 28929;
					}
				}
				finally
				{
					Object[] __o_msg = {msg};
					SBUtils.freeAndNil(__o_msg);
					msg = (TElPKCS7Message)(__o_msg[0]);
				}
			}
			else if (SBStrUtils.compareStr(__ctx.owner.FSubfilter, "adbe.x509.rsa_sha1") == 0)
			{
				// For x509.rsa_sha1 the hash is recovered from the signature and may stay 32767,
				// which beginHashCalculation retries later. Any other subfilter leaves type and
				// hash unchanged.
				__ctx.owner.FSignatureType = TSBPDFPublicKeySignatureType.pstX509RSASHA1;
				int xlatTmp_1;
				xlatTmp_1 = __ctx.owner.extractPKCS1HashAlgorithm();
				__ctx.owner.FHashAlgorithm = xlatTmp_1;
			}
		}
		catch (Exception __e)
		{
			if (SBBaseClasses.defaultExceptionHandler(__e, __ctx.owner.getInternalObjectID()))
			{
				throw __e;
			}
			else
			{
				throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
			}

		}
	}

	@Override
	public void preInitializeSigning(TElPDFFile pFile) 
	{
		FPDFFile = pFile;
	}

	/**
	 * An index outside 0..count-1 throws before anything is freed; otherwise the group is freed
	 * and then removed.
	 */
	public final void removeRecipientGroup(int Index) 
	{
		if (Index < 0 || FRecipientGroups.getCount() <= Index)
		{
			throw new EElPDFPublicKeySecurityHandlerError(720899, "Index out of bounds (%d)", Index);
		}
		((TElPDFPublicKeyRecipientGroup)(FRecipientGroups.getItem(Index))).Free();
		FRecipientGroups.removeAt(Index);
	}

	/**
	 * Clears per-document data back to the initialize values. It keeps FCertStorage, FTSPClient,
	 * FDetached, FUsePSS, FCalcHash, FRevocationInfo, FLength and FSubfilter as they are.
	 */
	@Override
	public void reset() 
	{
		super.reset();
		clearTimestamps();
		clearRecipientGroups();
		clearCertIDs();
		FKeyDecrypted = false;
		FKeyCalculated = false;
		FRecipientBlob = new byte[0];
		FStreamKey = new byte[0];
		FSeed = new byte[0];
		FSignature = new byte[0];
		FHashInput = new byte[0];
		FSignatureType = TSBPDFPublicKeySignatureType.pstX509RSASHA1;
		FGenerating = false;
		FHashAlgorithm = 28929;
		Object[] __o_FHashFunction = {FHashFunction};
		SBUtils.freeAndNil(__o_FHashFunction);
		FHashFunction = (TElHashFunction)(__o_FHashFunction[0]);
		FLastValidationResult = 0;
	}

	/**
	 * Writes the crypt filter named DefaultCryptFilter: one binary string per recipient group in
	 * group order, then the EncryptMetadata flag. Length is written only when it is not 128 bits.
	 */
	@Override
	public void saveCustomCipherInfo(TElPDFDictionary stmf, TSBPDFEncryptionSubject subject, String[] objName) 
	{
		objName[0] = "DefaultCryptFilter";
		TElPDFArray recids;
		recids = new TElPDFArray(FPDFFile);
		recids.setRender(true);
		for (int __stop1 = getRecipientGroupCount() - 1, i = 0; i <= __stop1; ++i)
		{
			TElPDFString s;
			s = new TElPDFString(FPDFFile);
			s.setBinaryValue(getRecipientGroup(i).FRecipientBlob);
			recids.add(s);
		}
		stmf.add(SBUtils.bytesOfString("Recipients"), recids);
		TElPDFBoolean eplb;
		eplb = new TElPDFBoolean(FPDFFile);
		eplb.setBool(FEncryptMetadata);
		stmf.add(SBUtils.bytesOfString("EncryptMetadata"), eplb);
		if (FLength != 128)
		{
			int msize;
			msize = FLength;
			SBPDFCore.addIntObjectToDictionary(stmf, "Length", msize, true);
		}
	}

	/**
	 * Writes SubFilter, V and Length. s4 gets V 2, and s5 gets V 4, or 5 with stream algorithm
	 * 28679. Filter is the custom name if set, else getName(). Recipients go into this dictionary
	 * only for s4; for s5 saveCustomCipherInfo writes them. Other FSubfilterInt values, such as 3
	 * after reading an s3 file, throw.
	 */
	@Override
	public void saveCustomEncryptionProps(TElPDFDictionary dict) 
	{
		String subfilter;
		int ver;
		switch(FSubfilterInt)
		{
		case 4:
			subfilter = "adbe.pkcs7.s4";
			ver = 2;
			break;
		case 5:
			subfilter = "adbe.pkcs7.s5";
			if (FStreamEncryptionAlgorithm != 28679)
			{
				ver = 4;
			}
			else
			{
				ver = 5;
			}
			break;
		default:
			throw new EElPDFPublicKeySecurityHandlerError(720897, "Internal error %s", "ElPDFPublicKeySecurityHandler.SaveCustomEncryptionProps.1");
		}
		try
		{
			SBPDFCore.addNameObjectToDictionary(dict, "SubFilter", subfilter);
		}
		finally
		{
			String[] _Temp = new String[1];
			ArrayHelper.initStrings(_Temp, 0);
			_Temp[0] = subfilter;
			SBUtils.releaseString(_Temp);
		}
		SBPDFCore.addIntObjectToDictionary(dict, "V", ver);
		SBPDFCore.addIntObjectToDictionary(dict, "Length", FLength);
		String customName = getCustomName();
		SBPDFCore.addNameObjectToDictionary(dict, "Filter", (customName == null) || (customName.length() == 0) ? getName() : getCustomName());
		if (FSubfilterInt == 4)
		{
			TElPDFArray recids;
			recids = new TElPDFArray(FPDFFile);
			recids.setRender(true);
			for (int __stop1 = getRecipientGroupCount() - 1, i = 0; i <= __stop1; ++i)
			{
				TElPDFString s;
				s = new TElPDFString(FPDFFile);
				s.setBinaryValue(getRecipientGroup(i).FRecipientBlob);
				recids.add(s);
			}
			dict.add(SBUtils.bytesOfString("Recipients"), recids);
		}
	}

	/**
	 * Writes SubFilter from the signature type; non-detached PKCS#7 uses the sha1 name, and
	 * unknown types write an empty name. Only PKCS#1 also writes Cert. A single stored certificate
	 * goes out as one string. With several, a chain array starts at the first with a private key
	 * and follows getIssuerCertificate until it returns a negative index. If none has a private
	 * key, Cert is omitted.
	 */
	@Override
	public void saveCustomSignatureProps(TElPDFDictionary sig) 
	{
		byte[] buf;
		String subfilter;
		buf = new byte[0];
		switch(FSignatureType.fpcOrdinal())
		{
		case 0:
			subfilter = "adbe.x509.rsa_sha1";
			break;
		case 1:
			if (!getDetached())
			{
				subfilter = "adbe.pkcs7.sha1";
			}
			else
			{
				subfilter = "adbe.pkcs7.detached";
			}
			break;
		default:
			subfilter = "";
		}
		try
		{
			SBPDFCore.addNameObjectToDictionary(sig, "SubFilter", subfilter);
		}
		finally
		{
			String[] _Temp = new String[1];
			ArrayHelper.initStrings(_Temp, 0);
			_Temp[0] = subfilter;
			SBUtils.releaseString(_Temp);
		}
		if (FSignatureType.fpcOrdinal() == 0)
		{
			if (FCertStorage == null || FCertStorage.getCount() == 0)
			{
				throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
			}
			if (FCertStorage.getCount() != 1)
			{
				int sel = -1;
				outerloop:
				for (int __stop1 = FCertStorage.getCount() - 1, i = 0; i <= __stop1; ++i)
					if (FCertStorage.getCertificate(i).getPrivateKeyExists())
					{
						sel = i;
						break outerloop;
					}
				if (sel >= 0)
				{
					TElPDFArray cchain;
					TElX509Certificate cert;
					cchain = new TElPDFArray(FPDFFile);
					ArrayList __obj_certs;
					__obj_certs = new ArrayList();
					try
					{
						// Example: a signer at index 2 whose issuer is at 0, and whose issuer
						// lookup for index 0 gives -1, yields [cert 2, cert 0]. Meeting the same
						// certificate twice means a loop and throws.
						while ((sel >= 0))
						{
							cert = FCertStorage.getCertificate(sel);
							if (__obj_certs.indexOf(cert) >= 0)
							{
								throw new EElPDFPublicKeySecurityHandlerError(721198, "Invalid signing certificate chain");
							}
							__obj_certs.add_2(cert);
							byte[][] _Temp2 = new byte[1][];
							ArrayHelper.initByteArrays(_Temp2, 0);
							_Temp2[0] = buf;
							int[] _Temp5 = new int[1];
							_Temp5[0] = 0;
							cert.saveToBuffer(_Temp2, _Temp5);
							buf = _Temp2[0];
							int certSize = _Temp5[0];
							buf = (byte[])(ArrayHelper.resize(buf, new byte[certSize], false, true));
							byte[][] _Temp3 = new byte[1][];
							ArrayHelper.initByteArrays(_Temp3, 0);
							_Temp3[0] = buf;
							int[] _Temp6 = new int[1];
							_Temp6[0] = certSize;
							cert.saveToBuffer(_Temp3, _Temp6);
							buf = _Temp3[0];
							buf = (byte[])(ArrayHelper.resize(buf, new byte[_Temp6[0]], false, true));
							SBPDFCore.addStringObjectToArray(cchain, buf, TPDFStringEncoding.seBinary);
							sel = FCertStorage.getIssuerCertificate(cert);
						}
					}
					finally
					{
						Object[] __o___obj_certs = {__obj_certs};
						SBUtils.freeAndNil(__o___obj_certs);
						__obj_certs = (ArrayList)(__o___obj_certs[0]);
						byte[][] _Temp7 = new byte[1][];
						ArrayHelper.initByteArrays(_Temp7, 0);
						_Temp7[0] = buf;
						SBUtils.releaseArray(_Temp7);
					}
					cchain.setRender(true);
					sig.add(SBUtils.bytesOfString("Cert"), cchain);
				}
			}
			else
			{
				try
				{
					TElX509Certificate cert;
					cert = FCertStorage.getCertificate(0);
					byte[][] _Temp6 = new byte[1][];
					ArrayHelper.initByteArrays(_Temp6, 0);
					_Temp6[0] = buf;
					int[] _Temp9 = new int[1];
					_Temp9[0] = 0;
					cert.saveToBuffer(_Temp6, _Temp9);
					buf = _Temp6[0];
					int certSize = _Temp9[0];
					buf = (byte[])(ArrayHelper.resize(buf, new byte[certSize], false, true));
					cert = FCertStorage.getCertificate(0);
					byte[][] _Temp10 = new byte[1][];
					ArrayHelper.initByteArrays(_Temp10, 0);
					_Temp10[0] = buf;
					int[] _Temp12 = new int[1];
					_Temp12[0] = certSize;
					cert.saveToBuffer(_Temp10, _Temp12);
					buf = _Temp10[0];
					buf = (byte[])(ArrayHelper.resize(buf, new byte[_Temp12[0]], false, true));
					SBPDFCore.addStringObjectToDictionary(sig, "Cert", buf, TPDFStringEncoding.seBinary);
				}
				finally
				{
					byte[][] _Temp13 = new byte[1][];
					ArrayHelper.initByteArrays(_Temp13, 0);
					_Temp13[0] = buf;
					SBUtils.releaseArray(_Temp13);
				}
			}
		}
	}

	public void setCertStorage(TElCustomCertStorage value) 
	{
		FCertStorage = value;
	}

	public void setDetached(boolean value) 
	{
		FDetached = value;
	}

	public void setHashAlgorithm(int value) 
	{
		FHashAlgorithm = value;
	}

	public void setIgnoreTimestampFailure(boolean value) 
	{
		FIgnoreTimestampFailure = value;
	}

	public void setSignatureType(TSBPDFPublicKeySignatureType value) 
	{
		FSignatureType = value;
	}

	public final void setTSPClient(TElCustomTSPClient value) 
	{
		FTSPClient = value;
	}

	public void setUsePSS(boolean value) 
	{
		FUsePSS = value;
	}

	/**
	 * After the license check, dispatches by signature type to the synchronous PKCS#1 or PKCS#7
	 * path. asmPKCS1 is passed along but only matters for asynchronous calls.
	 */
	@Override
	public byte[] signHash(byte[] hash, int dataOffset, int dataSize) 
	{
		byte[] result;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		if (FSignatureType.fpcOrdinal() == 0)
		{
			result = signHashPKCS1(hash, dataOffset, dataSize, false, (TElDCParameters)(null), SBUtils.emptyArray());
		}
		else if (FSignatureType.fpcOrdinal() == 1)
		{
			result = signHashPKCS7(hash, dataOffset, dataSize, false, TSBDCAsyncSignMethod.asmPKCS1, (TElDCParameters)(null), SBUtils.emptyArray());
		}
		else
		{
			throw new EElPDFSecurityHandlerError(721204, "Unsupported signature type");
		}

		return result;
	}

	/**
	 * Synchronous mode signs the given hash using PKCS#1 with the algorithm prefix and the first
	 * FCertStorage certificate that has a private key, and returns the signature inside an OCTET
	 * STRING. Asynchronous mode stores a PKCS#1 sign request in FAsyncState and returns a
	 * placeholder; completeAsyncSign later builds the real value from the response.
	 */
	public final byte[] signHashPKCS1(byte[] hash, int dataOffset, int dataSize, boolean useAsyncOperation, TElDCParameters DCParms, byte[] AdditionalData) 
	{
		try
		{
			byte[] result;
			int sz;
			byte[] actual, empty, acold;
			TSBString _temp_Str_1 = new TSBString();
			empty = new byte[0];
			actual = new byte[0];
			if (!useAsyncOperation)
			{
				if ((FCertStorage == null) || FCertStorage.getCount() == 0)
				{
					throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
				}
				int selIndex;
				selIndex = -1;
				outerloop:
				for (int __stop1 = FCertStorage.getCount() - 1, i = 0; i <= __stop1; ++i)
					if (FCertStorage.getCertificate(i).getPrivateKeyExists())
					{
						selIndex = i;
						break outerloop;
					}
				if (selIndex == -1)
				{
					throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
				}

				try
				{
					TElX509Certificate cert;
					cert = FCertStorage.getCertificate(selIndex);
					TElRSAKeyMaterial keyMaterial;
					keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
					try
					{
						TElRSAPublicKeyCrypto crypto;
						int algo;
						keyMaterial.assign(cert.getKeyMaterial());
						algo = 3;
						if (FHashAlgorithm >= 28929)
							switch(FHashAlgorithm-28929)
							{
							case 0:
								algo = 3;
								break;
							case 1:
								algo = 2;
								break;
							case 2:
								algo = 1;
								break;
							case 3:
								algo = 8;
								break;
							case 4:
								algo = 9;
								break;
							case 5:
								algo = 10;
								break;
							case 8:
								algo = 13;
								break;
							default:
								throw new EElPDFPublicKeySecurityHandlerError(721158, "Hash algorithm not supported");
							}
						else
							throw new EElPDFPublicKeySecurityHandlerError(721158, "Hash algorithm not supported");
						crypto = new TElRSAPublicKeyCrypto(algo, FCryptoProviderManager, null);
						try
						{
							crypto.setKeyMaterial(keyMaterial);
							crypto.setInputIsHash(true);
							crypto.setHashAlgorithm(FHashAlgorithm);
							crypto.setUseAlgorithmPrefix(true);
							crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
							// signDetached with a zero-length output returns the needed size. The
							// second call returns the size actually written, which trims the
							// buffer.
							sz = crypto.signDetached(hash, dataOffset, dataSize, actual, 0, 0);
							acold = (byte[])(ArrayHelper.resize(actual, new byte[sz], false, true));
							actual = (byte[])(ArrayHelper.resize(acold, new byte[crypto.signDetached(hash, dataOffset, dataSize, acold, 0, sz)], false, true));
						}
						finally
						{
							Object[] __o_crypto = {crypto};
							SBUtils.freeAndNil(__o_crypto);
							crypto = (TElRSAPublicKeyCrypto)(__o_crypto[0]);
						}
					}
					finally
					{
						Object[] __o_keyMaterial = {keyMaterial};
						SBUtils.freeAndNil(__o_keyMaterial);
						keyMaterial = (TElRSAKeyMaterial)(__o_keyMaterial[0]);
					}
					TElASN1SimpleTag os;
					os = TElASN1SimpleTag.createInstance();
					try
					{
						os.setTagId((byte)(4));
						os.setContent(actual);
						byte[][] _Temp = new byte[1][];
						ArrayHelper.initByteArrays(_Temp, 0);
						_Temp[0] = empty;
						int[] _Temp2 = new int[1];
						int[] _Temp3 = new int[1];
						_Temp3[0] = 0;
						os.saveToBuffer(_Temp, _Temp3);
						_Temp2[0] = _Temp3[0];
						result = (byte[])(ArrayHelper.resize(_Temp[0], new byte[_Temp3[0]], false, true));
						byte[][] _Temp4 = new byte[1][];
						ArrayHelper.initByteArrays(_Temp4, 0);
						_Temp4[0] = result;
						os.saveToBuffer(_Temp4, _Temp2);
						result = (byte[])(ArrayHelper.resize(_Temp4[0], new byte[_Temp2[0]], false, true));
					}
					finally
					{
						Object[] __o_os = {os};
						SBUtils.freeAndNil(__o_os);
						os = (TElASN1SimpleTag)(__o_os[0]);
					}
				}
				finally
				{
					byte[][] _Temp5 = new byte[1][];
					ArrayHelper.initByteArrays(_Temp5, 0);
					_Temp5[0] = actual;
					SBUtils.releaseArray(_Temp5);
				}
			}
			else
			{
				// The certificate checks above apply only to synchronous calls. The request
				// carries the hash bytes, FHashAlgorithm and AdditionalData.
				FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", SBBufferUtils.cloneArray(hash, dataOffset, dataSize), FHashAlgorithm, false, AdditionalData, DCParms, _temp_Str_1);
				result = (byte[])(ArrayHelper.resize(empty, new byte[261], false, true));
				// The placeholder has 261 bytes, each set to 261 & 0xFF = 5.
				SBBufferUtils.fillChar(result, 0, (byte)(((result != null) ? result.length: 0) & 0xFF), 0);
			}
			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Builds a PKCS#7 signature with TElMessageSigner. FHashAlgorithm must be one of eight listed
	 * values. With FCalcHash false, the raw FHashInput is signed, always as detached when
	 * asynchronous. Otherwise the caller's hash is the input: non-detached adds only a
	 * content-type attribute, and detached adds a message-digest attribute holding the hash plus
	 * the content type. Revocation attributes follow, then the signer runs twice, a size query and
	 * then the output.
	 */
	public final byte[] signHashPKCS7(byte[] hash, int dataOffset, int dataSize, boolean useAsyncOperation, TSBDCAsyncSignMethod asyncMethod, TElDCParameters DCParms, byte[] AdditionalData) 
	{
		try
		{
			byte[] result;
			SecuritySignHashPKCS7Frame __ctx = new SecuritySignHashPKCS7Frame();
			TSBObject ao = new TSBObject();
			TSBInteger sz = new TSBInteger();
			byte[] res, actual, empty;
			empty = new byte[0];
			actual = new byte[0];
			res = new byte[0];
			__ctx.hiddenSigner = null;
			__ctx.owner = this;
			if (!useAsyncOperation)
			{
				if ((FCertStorage == null) || (FCertStorage.getCount() == 0))
				{
					throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
				}
				int selIndex;
				selIndex = -1;
				outerloop:
				for (int __stop1 = FCertStorage.getCount() - 1, i = 0; i <= __stop1; ++i)
					if (FCertStorage.getCertificate(i).getPrivateKeyExists())
					{
						selIndex = i;
						break outerloop;
					}
				if (selIndex == -1)
				{
					throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
				}

			}
			if ((FHashAlgorithm == 28931) || (FHashAlgorithm == 28930) || (FHashAlgorithm == 28929) || (FHashAlgorithm == 28932) || (FHashAlgorithm == 28933) || (FHashAlgorithm == 28934) || (FHashAlgorithm == 28937) || (FHashAlgorithm == 28940))
			{

			}
			else
			{
				throw new EElPDFPublicKeySecurityHandlerError(721158, "Hash algorithm not supported");
			}
			__ctx.Signer = new TElMessageSigner(null);
			try
			{
				int sz_size;
				byte[] signed;
				__ctx.Signer.setCryptoProviderManager(__ctx.owner.FCryptoProviderManager);
				__ctx.Signer.setUseUndefSize(false);
				__ctx.Signer.setCertStorage(__ctx.owner.FCertStorage);
				__ctx.Signer.setIncludeCertificates(true);
				__ctx.Signer.setHashAlgorithm(__ctx.owner.FHashAlgorithm);
				__ctx.Signer.setUsePSS(__ctx.owner.FUsePSS);
				__ctx.Signer.setSigningOptions((short)(0));
				// Reserves the extra space except for an asynchronous call whose method ordinal is
				// 1.
				if (!useAsyncOperation || asyncMethod.fpcOrdinal() != 1)
				{
					__ctx.Signer.setExtraSpace(SB_PDF_DEF_TELSIGNER_EXTRA_SPACE);
				}
				else
				{
					__ctx.Signer.setExtraSpace(0);
				}
				if (__ctx.owner.FIgnoreTimestampFailure)
				{
					// Sets the options to 2, replacing the 0 above; the non-detached branch later
					// ORs in 1.
					__ctx.Signer.setSigningOptions((short)(2));
				}
				__ctx.Signer.setTSPClient(__ctx.owner.FTSPClient);
				TSBInteger.assign(0).fpcDeepCopy(sz);
				if (!__ctx.owner.FCalcHash)
				{
					addRevocationInfoAttributes(__ctx);
					if (!useAsyncOperation)
					{
						__ctx.Signer.sign(__ctx.owner.FHashInput, empty, sz, __ctx.owner.getDetached());
						signed = (byte[])(ArrayHelper.resize(empty, new byte[TSBInteger.assign(sz)], false, true));
						sz_size = __ctx.Signer.sign(__ctx.owner.FHashInput, signed, sz, __ctx.owner.getDetached());
					}
					else
					{
						// ao carries FAsyncState into each initiateAsyncSign call and carries the
						// updated state back, so the second pass continues the state of the first.
						ao.value = __ctx.owner.FAsyncState;
						__ctx.Signer.initiateAsyncSign(__ctx.owner.FHashInput, 0, (__ctx.owner.FHashInput != null) ? __ctx.owner.FHashInput.length: 0, empty, 0, sz, true, DCParms, asyncMethod, AdditionalData, ao);
						__ctx.owner.FAsyncState = (TElDCAsyncState)(ao.value);
						signed = (byte[])(ArrayHelper.resize(empty, new byte[TSBInteger.assign(sz)], false, true));
						ao.value = __ctx.owner.FAsyncState;
						sz_size = __ctx.Signer.initiateAsyncSign(__ctx.owner.FHashInput, 0, (__ctx.owner.FHashInput != null) ? __ctx.owner.FHashInput.length: 0, signed, 0, sz, true, DCParms, asyncMethod, AdditionalData, ao);
						__ctx.owner.FAsyncState = (TElDCAsyncState)(ao.value);
					}
				}
				else
				{
					if (!__ctx.owner.getDetached())
					{
						__ctx.Signer.setSigningOptions((short)(__ctx.Signer.getSigningOptions() | 1));
						__ctx.Signer.getAuthenticatedAttributes().setCount(1);
						__ctx.Signer.getAuthenticatedAttributes().setAttribute(0, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TYPE));
						actual = TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA);
						__ctx.Signer.getAuthenticatedAttributes().getValue(0).add(SBASN1Tree.formatAttributeValue(6, actual));
					}
					else
					{
						__ctx.Signer.getAuthenticatedAttributes().setCount(2);
						__ctx.Signer.getAuthenticatedAttributes().setAttribute(0, TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST));
						actual = (byte[])(ArrayHelper.resize(actual, new byte[dataSize], false, true));
						SBBufferUtils.sbMove(hash, dataOffset, actual, 0, dataSize);
						__ctx.Signer.getAuthenticatedAttributes().getValue(0).add(SBASN1Tree.formatAttributeValue(4, actual));
						__ctx.Signer.getAuthenticatedAttributes().setAttribute(1, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TYPE));
						actual = TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA);
						__ctx.Signer.getAuthenticatedAttributes().getValue(1).add(SBASN1Tree.formatAttributeValue(6, actual));
					}
					addRevocationInfoAttributes(__ctx);
					if (useAsyncOperation)
					{
						ao.value = __ctx.owner.FAsyncState;
						__ctx.Signer.initiateAsyncSign(hash, dataOffset, dataSize, empty, 0, sz, __ctx.owner.getDetached(), DCParms, asyncMethod, AdditionalData, ao);
						__ctx.owner.FAsyncState = (TElDCAsyncState)(ao.value);
						signed = (byte[])(ArrayHelper.resize(empty, new byte[TSBInteger.assign(sz)], false, true));
						ao.value = __ctx.owner.FAsyncState;
						sz_size = __ctx.Signer.initiateAsyncSign(hash, dataOffset, dataSize, signed, 0, sz, __ctx.owner.getDetached(), DCParms, asyncMethod, AdditionalData, ao);
						__ctx.owner.FAsyncState = (TElDCAsyncState)(ao.value);
					}
					else
					{
						res = (byte[])(ArrayHelper.resize(res, new byte[dataSize], false, true));
						SBBufferUtils.sbMove(hash, dataOffset, res, 0, dataSize);
						__ctx.Signer.sign(res, empty, sz, __ctx.owner.getDetached());
						signed = (byte[])(ArrayHelper.resize(empty, new byte[TSBInteger.assign(sz)], false, true));
						sz_size = __ctx.Signer.sign(res, signed, sz, __ctx.owner.getDetached());
					}
				}
				if (sz_size != 0)
				{
					throw new EElPDFPublicKeySecurityHandlerPKCS7Error("Signing failed (error %d %s)", sz_size, __ctx.Signer.getErrorInfo());
				}
				result = (byte[])(ArrayHelper.resize(signed, new byte[TSBInteger.assign(sz)], false, true));
			}
			finally
			{
				Object[] __o_Signer = {__ctx.Signer};
				SBUtils.freeAndNil(__o_Signer);
				__ctx.Signer = (TElMessageSigner)(__o_Signer[0]);
				byte[][] _Temp = new byte[1][];
				ArrayHelper.initByteArrays(_Temp, 0);
				_Temp[0] = actual;
				SBUtils.releaseArray(_Temp);
				byte[][] _Temp1 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp1, 0);
				_Temp1[0] = res;
				SBUtils.releaseArray(_Temp1);
			}
			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Not supported by this handler; it always throws.
	 */
	@Override
	public byte[] updateSignature(TSBBoolean isComplete, TSBBoolean hasAsyncData) 
	{
		throw new EElPDFPublicKeySecurityHandlerError(721203, "Unsupported feature");
	}

	/**
	 * Dispatches on the SubFilter loaded from the signature dictionary. An unknown subfilter
	 * returns false without any check.
	 */
	@Override
	public boolean validateHash(byte[] hash, int dataOffset, int dataSize) 
	{
		boolean result;
		SecurityValidateHashFrame __ctx = new SecurityValidateHashFrame();
		__ctx.owner = this;
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		result = false;
		if (SBBufferUtils.compareContent(__ctx.owner.FSubfilter, "adbe.x509.rsa_sha1"))
		{
			result = validateHashPKCS1(__ctx, hash, dataOffset, dataSize);
		}
		else if (SBBufferUtils.compareContent(__ctx.owner.FSubfilter, "adbe.pkcs7.detached"))
		{
			result = __ctx.owner.validateHashPKCS7Detached(hash, dataOffset, dataSize, true);
		}
		else if (SBBufferUtils.compareContent(__ctx.owner.FSubfilter, "adbe.pkcs7.sha1"))
		{
			result = __ctx.owner.validateHashPKCS7Detached(hash, dataOffset, dataSize, false);
		}
		return result;
	}

	/**
	 * Verifies a PKCS#7 signature against the caller's digest and then collects timestamps,
	 * revocation info and signer IDs. detachedMode is stored in FDetached, and FRevocationInfo is
	 * cleared first. FLastValidationResult keeps the verifier's code, or 8205 when the signature
	 * verifies but no matching message digest is found.
	 */
	public final boolean validateHashPKCS7Detached(byte[] hash, int dataOffset, int dataSize, boolean detachedMode) 
	{
		try
		{
			boolean result;
			SecurityValidateHashFrame __ctx = new SecurityValidateHashFrame();
			TSBInteger sz = new TSBInteger();
			byte[] actual, empty, res, ahash;
			actual = new byte[0];
			res = new byte[0];
			empty = new byte[0];
			ahash = new byte[0];
			__ctx.hiddenVerifier = null;
			__ctx.owner = this;
			FRevocationInfo.clear();
			__ctx.owner.FDetached = detachedMode;
			try
			{
				TElASN1ConstrainedTag ci;
				ci = TElASN1ConstrainedTag.createInstance();
				try
				{
					int data_size;
					// Only the first encoded element of Contents is verified, which drops the
					// padding after it.
					data_size = ci.loadFromBufferSingle(__ctx.owner.FSignature);
					if (data_size == -1)
					{
						throw new EElPDFPublicKeySecurityHandlerError(721199, "Invalid PKCS#7 data");
					}
					ahash = (byte[])(ArrayHelper.resize(ahash, new byte[data_size], false, true));
					SBBufferUtils.sbMove(__ctx.owner.FSignature, 0, ahash, 0, data_size);
				}
				finally
				{
					Object[] __o_ci = {ci};
					SBUtils.freeAndNil(__o_ci);
					ci = (TElASN1ConstrainedTag)(__o_ci[0]);
				}
				int sz_size;
				int sz_size_2;
				__ctx.Verifier = new TElMessageVerifier(null);
				__ctx.Verifier.setVerificationOptions((short)(__ctx.Verifier.getVerificationOptions() | 32));
				try
				{
					__ctx.Verifier.setCryptoProviderManager(__ctx.owner.FCryptoProviderManager);

					if (detachedMode)
					{
						__ctx.Verifier.setInputIsDigest(true);
						res = SBBufferUtils.cloneArray(hash, dataOffset, dataSize);
						sz_size = __ctx.Verifier.verifyDetached(res, ahash);
						__ctx.owner.FLastValidationResult = sz_size;
						__ctx.owner.FUsePSS = __ctx.Verifier.getUsePSS();
						if (sz_size != 0)
						{
							result = false;
						}
						else
						{
							boolean digestFound = false;
							result = false;
							for (int __stop1 = __ctx.Verifier.getAttributes().getCount() - 1, i = 0; i <= __stop1; ++i)
							{
								if (SBBufferUtils.compareContent(__ctx.Verifier.getAttributes().getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST))
								{
									digestFound = true;
									if (__ctx.Verifier.getAttributes().getValue(i).getCount() <= 0)
									{
										actual = SBUtils.emptyArray();
									}
									else
									{
										actual = __ctx.Verifier.getAttributes().getValue(i).getItem(0);
									}
									// The attribute value must be a short-form OCTET STRING. A
									// 32-byte digest arrives as 34 bytes starting 04 20, and the
									// 32 bytes after the header are compared with hash from
									// dataOffset.
									if ((actual != null) && actual.length >= 2 && ((actual[0] & 0xff) == 4) && (actual[1] & 0xff) == actual.length - 2)
									{
										actual = SBBufferUtils.cloneArray(actual, 2, actual.length - 2);
										if (((actual != null) ? actual.length : 0) == dataSize && SBBufferUtils.compareMem(actual, 0, hash, dataOffset, dataSize))
										{
											result = true;
											break;
										}
									}
								}
							}
							// without authenticated attributes the signature itself covers the digest
							if (!digestFound && __ctx.Verifier.getAttributes().getCount() == 0)
							{
								result = true;
							}
							else if (!result)
							{
								__ctx.owner.FLastValidationResult = 8205;
							}
						}
					}
					else
					{
						__ctx.Verifier.setInputIsDigest(false);
						TSBInteger.assign(0).fpcDeepCopy(sz);
						__ctx.Verifier.verify(ahash, empty, sz);
						empty = (byte[])(ArrayHelper.resize(empty, new byte[TSBInteger.assign(sz)], false, true));
						sz_size_2 = __ctx.Verifier.verify(ahash, empty, sz);
						__ctx.owner.FUsePSS = __ctx.Verifier.getUsePSS();
						__ctx.owner.FLastValidationResult = sz_size_2;
						// Non-detached: the verifier returns the embedded content, which must
						// equal the given digest. A length mismatch in sz fails before the byte
						// comparison.
						result = (sz_size_2 == 0) && TSBInteger.equal(sz, dataSize);
						result = result && SBBufferUtils.compareMem(hash, dataOffset, empty, 0, TSBInteger.assign(sz));
					}
					// Timestamps, revocation info and signer IDs are gathered whatever the
					// validation outcome, and timestamps are appended to the existing list.
					for (int __stop2 = __ctx.Verifier.getTimestampCount() - 1, i = 0; i <= __stop2; ++i)
					{
						TElClientTSPInfo ts;
						ts = new TElClientTSPInfo();
						ts.parseCMS(__ctx.Verifier.getTimestamps(i).getCMS());
						__ctx.owner.FTimestamps.add_2(ts);
					}
					extractRevocationInfo(__ctx);
					extractSigningCertsInfo(__ctx);
				}
				finally
				{
					Object[] __o_Verifier = {__ctx.Verifier};
					SBUtils.freeAndNil(__o_Verifier);
					__ctx.Verifier = (TElMessageVerifier)(__o_Verifier[0]);
				}
			}
			finally
			{
				byte[][] _Temp = new byte[1][];
				ArrayHelper.initByteArrays(_Temp, 0);
				_Temp[0] = empty;
				SBUtils.releaseArray(_Temp);
				byte[][] _Temp1 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp1, 0);
				_Temp1[0] = ahash;
				SBUtils.releaseArray(_Temp1);
				byte[][] _Temp2 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp2, 0);
				_Temp2[0] = actual;
				SBUtils.releaseArray(_Temp2);
				byte[][] _Temp3 = new byte[1][];
				ArrayHelper.initByteArrays(_Temp3, 0);
				_Temp3[0] = res;
				SBUtils.releaseArray(_Temp3);
			}
			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
}
