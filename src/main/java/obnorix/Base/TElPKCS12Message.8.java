package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Holds the MAC parameters read from PKCS#12 MacData (digest, algorithm, salt and iterations),
 * along with the password used to check them.
 */
public class TElPKCS12Message extends DestructibleObject
{

	String FPassword;
	boolean FUseEmptyPasswordWorkaround;
	byte[] FDigest;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	byte[] FSalt;
	int FIterations;

	public final int processMACData(obnorix.Base.TElASN1ConstrainedTag macData, byte[] data)
	{
		int result = 0;
		boolean[] attempts = new boolean[0];
		byte[] hash = SBUtils.emptyArray();
		byte[] key = SBUtils.emptyArray();
		expr: {
			try
			{
				obnorix.Base.TElHashFunction hf;
				obnorix.Base.TElHMACKeyMaterial hmk;
				obnorix.Base.TElASN1ConstrainedTag digestInfo;
				int hashAlgorithm, hmacAlgorithm, keyLen, i;

				// MacData must be a SEQUENCE of 2 or 3 items whose first item is a constructed
				// SEQUENCE (the digest info). Any shape error returns 7943.
				if (((macData.getTagId() & 0xFF) != 0x30) || (macData.getCount() < 2) || (macData.getCount() > 3) || !(macData.getField(0).getIsConstrained()) || ((macData.getField(0).getTagId() & 0xFF) != 0x30))
				{
					result = 7943;
					break expr;
				}
				digestInfo = (obnorix.Base.TElASN1ConstrainedTag)macData.getField(0);
				if (digestInfo.getCount() != 2)
				{
					result = 7943;
					break expr;
				}
				byte[][] digestAlgorithm = new byte[1][];
				ArrayHelper.initElement(digestAlgorithm, 0);
				digestAlgorithm[0] = FDigestAlgorithm;
				byte[][] digestAlgorithmParams = new byte[1][];
				ArrayHelper.initElement(digestAlgorithmParams, 0);
				digestAlgorithmParams[0] = FDigestAlgorithmParams;
				int algorithmResult = SBPKCS7Utils.processAlgorithmIdentifier(digestInfo.getField(0), digestAlgorithm, digestAlgorithmParams, false);
				// These fields are written back before the result is checked, so a failed
				// algorithm parse still replaces the stored digest algorithm and parameters.
				FDigestAlgorithm = digestAlgorithm[0];
				FDigestAlgorithmParams = digestAlgorithmParams[0];
				if (algorithmResult != 0)
				{
					result = 7943;
					break expr;
				}
				hashAlgorithm = SBConstants.getHashAlgorithmByOID(FDigestAlgorithm);
				// hash algorithm code 32767 is replaced by code 28929
				if (hashAlgorithm == 32767)
					hashAlgorithm = 28929;
				// The digest size in bits is turned into bytes for the HMAC key length, so 256
				// bits gives 32.
				keyLen = SBUtils.getDigestSizeBits(hashAlgorithm) >>> 3;
				hmacAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(hashAlgorithm);
				if (digestInfo.getField(1).getIsConstrained() || ((digestInfo.getField(1).getTagId() & 0xFF) != 4))
				{
					result = 7943;
					break expr;
				}
				FDigest = ((obnorix.Base.TElASN1SimpleTag)digestInfo.getField(1)).getContent();
				if (macData.getField(1).getIsConstrained() || ((macData.getField(1).getTagId() & 0xFF) != 4))
				{
					result = 7943;
					break expr;
				}
				FSalt = ((obnorix.Base.TElASN1SimpleTag)macData.getField(1)).getContent();
				// Without the optional third field the iteration count defaults to 1. Otherwise
				// the INTEGER content is decoded by bufToInt.
				if (macData.getCount() != 3)
					FIterations = 1;
				else
				{
					if (macData.getField(2).getIsConstrained() || ((macData.getField(2).getTagId() & 0xFF) != 2))
					{
						result = 7943;
						break expr;
					}
					FIterations = SBPKCS12.bufToInt(((obnorix.Base.TElASN1SimpleTag)macData.getField(2)).getContent());
				}
				if ((FPassword == null || FPassword.length() == 0) && FUseEmptyPasswordWorkaround)
				{
					attempts = (boolean[])ArrayHelper.resizeArray(attempts, new boolean[2], false, true);
					attempts[0] = false;
					attempts[1] = true;
				}
				else
				{
					attempts = (boolean[])ArrayHelper.resizeArray(attempts, new boolean[1], false, true);
					attempts[0] = false;
				}

				result = 7953;

				for (i = 0; i < attempts.length; i++)
				{
					// When the password is empty and the workaround is on, the key is derived
					// twice, first with the flag false and then true. The first attempt whose HMAC
					// matches wins, and 7953 remains the result if none match.
					key = deriveKeyFromPassword(FPassword, FSalt, (byte)3, hashAlgorithm, FIterations, keyLen, attempts[i]);
					hmk = new obnorix.Base.TElHMACKeyMaterial(null);
					hmk.setKey(key);
					hf = new obnorix.Base.TElHashFunction(hmacAlgorithm, hmk);
					hf.update(data, 0, (data != null ? data.length : 0));
					hash = hf.finish();
					SBUtils.freeAndNil(new Object[] { hf });
					SBUtils.freeAndNil(new Object[] { hmk });
					// A length mismatch fails before any byte comparison. A stored digest of null
					// or empty only matches an empty computed hash.
					if (((hash != null ? hash.length : 0) == (FDigest != null ? FDigest.length : 0)) && SBBufferUtils.compareMem(hash, FDigest))
					{
						result = 0;
						break;
					}
				}
			}
			finally
			{
				// The key, the hash and the attempts array are released on every exit path,
				// including the early breaks out of the block.
				byte[][] keyHolder = new byte[1][];
				ArrayHelper.initElement(keyHolder, 0);
				keyHolder[0] = key;
				SBUtils.releaseArray(keyHolder);
				byte[][] hashHolder = new byte[1][];
				ArrayHelper.initElement(hashHolder, 0);
				hashHolder[0] = hash;
				SBUtils.releaseArray(hashHolder);
				boolean[][] attemptsHolder = new boolean[1][];
				ArrayHelper.initElement(attemptsHolder, 0);
				attemptsHolder[0] = attempts;
				SBUtils.releaseArray(attemptsHolder);
			}
		}
		return result;
	}

	public final int processPrivateKeyInfo(byte[] bag, byte[][] privateKeyAlgorithm, byte[][] pkey, byte[][] keyParams)
	{
		int result = 0;
		obnorix.Base.TElASN1ConstrainedTag tag;
		expr: {
			byte[] params = new byte[0];
			tag = obnorix.Base.TElASN1ConstrainedTag.createInstance();
			try
			{
				if (!(tag.loadFromBuffer(bag)))
				{
					result = 7955;
					break expr;
				}
				// The buffer must decode to exactly one top-level SEQUENCE. A load failure gives
				// 7955 and a wrong shape gives 7952.
				if (tag.getCount() != 1 || !(tag.getField(0).getIsConstrained()) || ((tag.getField(0).getTagId() & 0xFF) != 0x30))
				{
					result = 7952;
					break expr;
				}
				obnorix.Base.TElASN1ConstrainedTag seq;
				seq = (obnorix.Base.TElASN1ConstrainedTag)tag.getField(0);
				// PrivateKeyInfo must have 3 or 4 fields, and its version INTEGER must be exactly
				// 0. A fourth field is accepted but never read.
				if (((seq.getCount() < 3) || (seq.getCount() > 4)) || seq.getField(0).getIsConstrained() || ((seq.getField(0).getTagId() & 0xFF) != 2) || (!(SBBufferUtils.compareContent(((obnorix.Base.TElASN1SimpleTag)seq.getField(0)).getContent(), SBBufferUtils.getByteArrayFromByte((byte)0)))))
				{
					result = 7952;
					break expr;
				}
				byte[][] algorithm = new byte[1][];
				ArrayHelper.initElement(algorithm, 0);
				algorithm[0] = privateKeyAlgorithm[0];
				byte[][] paramsHolder = new byte[1][];
				ArrayHelper.initElement(paramsHolder, 0);
				paramsHolder[0] = params;
				// The result of parsing the algorithm identifier is returned unchanged, so its own
				// error codes reach the caller instead of 7952.
				result = SBPKCS7Utils.processAlgorithmIdentifier(seq.getField(1), algorithm, paramsHolder, false);
				privateKeyAlgorithm[0] = algorithm[0];
				params = paramsHolder[0];
				if (result != 0)
					break expr;
				if (seq.getField(2).getIsConstrained() || ((seq.getField(2).getTagId() & 0xFF) != 4))
				{
					result = 7952;
					break expr;
				}
				pkey[0] = ((obnorix.Base.TElASN1SimpleTag)seq.getField(2)).getContent();
				// keyParams gets a copy of the parsed parameters, while pkey gets the OCTET STRING
				// content as returned.
				keyParams[0] = SBBufferUtils.cloneArray(params);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] { tag });
			}
		}
		return result;
	}

	public final int processSafeBag(obnorix.Base.TElASN1ConstrainedTag safeBag)
	{
		int result = 0;
		byte[] bagType = SBUtils.emptyArray();
		String friendlyName = "";

		if ((safeBag.getTagId() & 0xFF) != 0x30)
		{
			result = 7945;
			return result;
		}
		if (safeBag.getCount() < 2 || safeBag.getCount() > 3)
		{
			result = 7945;
			return result;
		}
		if (safeBag.getField(0).getIsConstrained() || ((safeBag.getField(0).getTagId() & 0xFF) != 6) || !(safeBag.getField(1).getIsConstrained()) || ((safeBag.getField(1).getTagId() & 0xFF) != 0xA0))
		{
			result = 7945;
			return result;
		}
		if (safeBag.getCount() == 3 && safeBag.getField(2).checkType((byte)0x31, true))
		{
			obnorix.Base.TElASN1ConstrainedTag bagAttribs;
			bagAttribs = (obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(2);
			for (int i = 0, stop_i = bagAttribs.getCount() - 1; i <= stop_i; i++)
			{
				// Only the first friendlyName attribute is used. The scan stops there even if its
				// value turns out to be unusable.
				if (bagAttribs.getField(i).checkType((byte)0x30, true) && ((obnorix.Base.TElASN1ConstrainedTag)bagAttribs.getField(i)).getCount() == 2 && ((obnorix.Base.TElASN1ConstrainedTag)bagAttribs.getField(i)).getField(0).checkType((byte)6, false) && ((obnorix.Base.TElASN1ConstrainedTag)bagAttribs.getField(i)).getField(1).checkType((byte)0x31, true) && SBBufferUtils.compareContent(((obnorix.Base.TElASN1SimpleTag)((obnorix.Base.TElASN1ConstrainedTag)bagAttribs.getField(i)).getField(0)).getContent(), SBConstants.SB_OID_FRIENDLY_NAME))
				{
					obnorix.Base.TElASN1ConstrainedTag attrValues;
					attrValues = (obnorix.Base.TElASN1ConstrainedTag)((obnorix.Base.TElASN1ConstrainedTag)bagAttribs.getField(i)).getField(1);
					// a malformed friendly name value leaves the name empty
					if (attrValues.getCount() == 1 && !(attrValues.getField(0).getIsConstrained()))
						friendlyName = SBASN1Tree.asn1ReadString(((obnorix.Base.TElASN1SimpleTag)attrValues.getField(0)).getContent(), attrValues.getField(0).getTagId() & 0xFF);
					break;
				}
			}
		}
		bagType = ((obnorix.Base.TElASN1SimpleTag)safeBag.getField(0)).getContent();
		// A bag type other than these four is skipped, and the method returns 0. Only certificate
		// bags receive the friendly name.
		if (SBBufferUtils.compareContent(bagType, SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG))
		{
			// Each bag's [0] wrapper must hold exactly one constructed value, which is then passed
			// to the type-specific handler.
			if (((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getCount() != 1 || !(((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getField(0).getIsConstrained()))
			{
				result = 7945;
				return result;
			}
			result = processShroudedKeyBag((obnorix.Base.TElASN1ConstrainedTag)((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getField(0));
		}
		else if (SBBufferUtils.compareContent(bagType, SBPKCS12.SB_OID_CERT_BAG))
		{
			if (((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getCount() != 1 || !(((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getField(0).getIsConstrained()))
			{
				result = 7945;
				return result;
			}
			result = processCertBag((obnorix.Base.TElASN1ConstrainedTag)((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getField(0), friendlyName);
		}
		else if (SBBufferUtils.compareContent(bagType, SBPKCS12.SB_OID_KEY_BAG))
		{
			if (((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getCount() != 1 || !(((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getField(0).getIsConstrained()))
			{
				result = 7945;
				return result;
			}
			result = processKeyBag((obnorix.Base.TElASN1ConstrainedTag)((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getField(0));
		}
		else if (SBBufferUtils.compareContent(bagType, SBPKCS12.SB_OID_CRL_BAG))
		{
			if (((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getCount() != 1 || !(((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getField(0).getIsConstrained()))
			{
				result = 7945;
				return result;
			}
			result = processCRLBag((obnorix.Base.TElASN1ConstrainedTag)((obnorix.Base.TElASN1ConstrainedTag)safeBag.getField(1)).getField(0));
		}
		return result;
	}

	public final int processSafeBags(byte[] buffer)
	{
		int result = 0;
		obnorix.Base.TElASN1ConstrainedTag safeBags;

		safeBags = obnorix.Base.TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!(safeBags.loadFromBuffer(buffer)))
			{
				result = 7944;
				return result;
			}
			if (safeBags.getCount() != 1 || !(safeBags.getField(0).getIsConstrained()))
			{
				result = 7944;
				return result;
			}
			if ((safeBags.getField(0).getTagId() & 0xFF) != 0x30)
			{
				result = 7944;
				return result;
			}
			// Bags are handled in order, and the first nonzero result stops the loop and is
			// returned. An empty SEQUENCE gives 0.
			for (int i = 0, stop_i = ((obnorix.Base.TElASN1ConstrainedTag)safeBags.getField(0)).getCount() - 1; i <= stop_i; i++)
			{
				if (!(((obnorix.Base.TElASN1ConstrainedTag)safeBags.getField(0)).getField(i).getIsConstrained()) || ((((obnorix.Base.TElASN1ConstrainedTag)safeBags.getField(0)).getField(i).getTagId() & 0xFF) != 0x30))
				{
					result = 7944;
					return result;
				}
				result = processSafeBag((obnorix.Base.TElASN1ConstrainedTag)((obnorix.Base.TElASN1ConstrainedTag)safeBags.getField(0)).getField(i));
				if (result != 0)
					break;
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { safeBags });
		}
		return result;
	}

	public final int processSafeContents(obnorix.Base.TElPKCS7Message contentInfo)
	{
		int result;

		// Only two content types are handled: plain data goes straight to bag parsing, and the
		// other goes through decryption first. Every other type gives 7944.
		switch (contentInfo.getContentType().fpcOrdinal())
		{
			case 0:
			{
				result = processSafeBags(contentInfo.getData());
			}
			break;
			case 5:
			{
				result = processEncryptedSafeBags(contentInfo);
			}
			break;
			default:
				result = 7944;
				break;
		}
		return result;
	}

}
