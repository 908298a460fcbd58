/*
 * Derives per-epoch keys and uses them to build and check message detection codes, which are keyed
 * digests over a message's serialized form tagged with an epoch, a format version and a random
 * salt. calculateMDC gets a key for the epoch from generateMDCKey, draws a fresh salt, and has
 * generateMessageMDCRecord hash the ASN.1-encoded message; the record is packed into a
 * TElDCMessageMDCMessage that points at the message's ID. verifyMDC unpacks such a record, checks
 * the target ID, the epoch window and the version, derives the key again from the record's own
 * epoch, and compares a recomputed digest. The static constants are shared by all instances and
 * only read after initialization, and SBDumper output never changes a result.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCMessageMDCMessage;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBDCMDCVerificationResult;

public class TElDCMDC extends DestructibleObject 
{
	public TElDCMDC()
	{
	}

	/**
	 * Both arrays are filled once in the static block: the 8-byte magic goes into every
	 * key-derivation hash, and the 8-byte seed is the starting HMAC key of every output block.
	 */
	static byte[] mdcKeyMagic;
	static byte[] mdcKeySeed;
	/**
	 * Number of chained HMAC rounds per block in generateMDCKey; changing it changes every derived
	 * key, so records made with the old count stop verifying.
	 */
	static int mdcKeyIterCount;
	/**
	 * Algorithm identifier passed to TElHashFunction for key derivation; its digest size also sets
	 * the block length that generateMDCKey produces per pass.
	 */
	static int mdcKeyHashAlg;

	static
	{
	    mdcKeyMagic = new byte[8];
	    mdcKeySeed = new byte[8];
	    ArrayHelper.fillBytes(8, "\u0108\ue884\u893a\u77b1", mdcKeyMagic);
	    ArrayHelper.fillBytes(8, "\uf047\u0238\u1daa\u845c", mdcKeySeed);
	    mdcKeyIterCount = 1024;
	    mdcKeyHashAlg = 28932;
	    fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Builds keyLen bytes by running one chain of mdcKeyIterCount HMAC rounds per digest-sized
	 * block, joining the blocks and cutting the join to keyLen; the same epoch and key always give
	 * the same bytes, which verifyMDC depends on.
	 */
	public final byte[] generateMDCKey(int epoch, byte[] key, int keyLen)
	{
		byte[] result;
		byte[] tmpResult;
		TElHMACKeyMaterial km;
		int grLen;
		int i;
		int j;
		TElHashFunction hf;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMDCKey", "Epoch: " + SBStrUtils.intToStr(epoch & 0xffffffffL));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMDCKey", "Len: " + SBStrUtils.intToStr(keyLen));
		}

		tmpResult = new byte[0];
		// Ceiling of keyLen over the digest size in bytes: with a 32-byte digest, keyLen 40 gives
		// 39/32+1 = 2 blocks (64 bytes, cut to 40); keyLen 0 gives 0+1 = 1 block, cut to nothing.
		grLen = ((keyLen - 1) / (int)(TElHashFunction.getDigestSizeBits(TElHashFunction.class, mdcKeyHashAlg, null) >>> 3)) + 1;

		km = new TElHMACKeyMaterial(null);
		try
		{
			result = SBUtils.emptyArray();

			for (i = 0; i <= grLen - 1; i++)
			{
				// Every block restarts from the seed, so blocks differ only through the index i
				// hashed below.
				tmpResult = SBBufferUtils.cloneArray(mdcKeySeed, 0, 8);

				for (j = 0; j <= mdcKeyIterCount - 1; j++)
				{
					// Each round's digest becomes the next round's HMAC key, chaining all rounds
					// of the block; the message data is the same in every round.
					km.setKey(SBBufferUtils.cloneArray(tmpResult));

					hf = new TElHashFunction(mdcKeyHashAlg, (TElCustomCryptoProvider) null);
					try
					{
						hf.setKey(km);
						hf.update(SBBufferUtils.cloneArray(mdcKeyMagic, 0, 8));
						// The epoch is widened as unsigned before the 8-byte big-endian encoding,
						// so a negative int epoch is hashed as a large positive value.
						hf.update(SBBufferUtils.getByteArrayFromInt64BE(epoch & 0xffffffffL));
						hf.update(SBUtils.getC7());

						// A null or empty key falls back to getComputerUID.
						if (key != null && key.length > 0)
							hf.update(key);
						else
							hf.update(getComputerUID());

						hf.update(SBBufferUtils.getByteArrayFromDWordBE(i));
						tmpResult = hf.finish();
					}
					finally
					{
						Object[] os = { hf };
						SBUtils.freeAndNil(os);
						hf = (TElHashFunction) os[0];
					}
				}

				result = SBBufferUtils.sbConcatArrays(result, SBBufferUtils.cloneArray(tmpResult));
			}

			// the generated blocks are joined in order, sized to keyLen
			result = (byte[])ArrayHelper.resizeArray(result, new byte[keyLen], false, true);
		}
		finally
		{
			Object[] os = { km };
			SBUtils.freeAndNil(os);
			km = (TElHMACKeyMaterial) os[0];
		}

		return result;
	}

	/**
	 * Serializes the message, then computes an HMAC over salt followed by the encoding; with
	 * hmacOnly set only the digest is returned, otherwise a version word and the salt are put in
	 * front of it.
	 */
	public final byte[] generateMessageMDCRecord(TElDCBaseMessage message, byte[] key, byte[] salt, boolean hmacOnly)
	{
		byte[] result;
		byte[] dg;
		TElStream ms;
		TElHMACKeyMaterial km;
		TElHashFunction hf;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (message != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", "Msg ID: " + message.getID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", "Msg Name: " + message.getName());
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", "Salt:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", salt, 0, (salt != null ? salt.length : 0));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", "HmacOnly: " + SBUtils.sbBoolToStr(hmacOnly));
		}

		result = SBUtils.emptyArray();
		ms = new TElMemoryStream();
		try
		{
			// The whole message is encoded with the DC ASN.1 encoding and then read back in full
			// into result; message must not be null here.
			message.saveToStream(ms, SBDCASN1Enc.dcasn1Encoding(), "");
			result = (byte[])ArrayHelper.resizeArray(result, new byte[(int) SBStreams.streamSize(ms)], false, true);
			ms.setPosition(0L);

			byte[][] result_ref = new byte[1][];
			ArrayHelper.initArray(result_ref, 0);
			result_ref[0] = result;
			SBStreams.streamRead(ms, result_ref);
			result = result_ref[0];
		}
		finally
		{
			Object[] os = { ms };
			SBUtils.freeAndNil(os);
			ms = (TElStream) os[0];
		}

		km = new TElHMACKeyMaterial(null);
		try
		{
			km.setKey(key);
			// Uses a fixed algorithm identifier that differs from mdcKeyHashAlg; salt is hashed
			// before the encoding, and verification must keep this order.
			hf = new TElHashFunction(29443, km);
			try
			{
				hf.update(salt);
				hf.update(result);
				dg = hf.finish();
			}
			finally
			{
				Object[] os = { hf };
				SBUtils.freeAndNil(os);
				hf = (TElHashFunction) os[0];
			}
		}
		finally
		{
			Object[] os = { km };
			SBUtils.freeAndNil(os);
			km = (TElHMACKeyMaterial) os[0];
		}

		// Full record layout: 2-byte big-endian version, the salt, then the digest; verifyMDC
		// parses exactly this layout.
		if (!hmacOnly)
			dg = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromWordBE((short)(SBDCSec.SB_DC_MDC_VER & 0xffff)), salt, dg);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "DC", "SBDCSec", "TElDCMDC", "GenerateMessageMDCRecord", dg, 0, (dg != null ? dg.length : 0));
		}
		return dg;
	}

	/**
	 * Returns a new zero-length array on every call, and generateMDCKey hashes it in place of a
	 * missing key.
	 */
	public final byte[] getComputerUID()
	{
		byte[] result;

		result = new byte[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GetComputerUID", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "GetComputerUID", result, 0, 0);
		}
		return result;
	}

	/**
	 * Produces the MDC message for one message and epoch; the MDC field is the 8-byte epoch
	 * followed by the record from generateMessageMDCRecord.
	 */
	public final TElDCMessageMDCMessage calculateMDC(TElDCBaseMessage message, int epoch, byte[] key)
	{
		TElDCMessageMDCMessage result;
		byte[] mdcKey;
		byte[] salt;
		byte[] mdc;

		byte[] emptySalt = {};
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (message != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", "Msg ID: " + message.getID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", "Msg Name: " + message.getName());
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", "Epoch: " + SBStrUtils.intToStr(epoch & 0xffffffffL));
		}

		mdcKey = generateMDCKey(epoch, key, SBDCSec.SB_DC_MDC_KEY_LEN);

		// A fresh random salt of SB_DC_MDC_SALT_LEN bytes per call, so two MDCs for the same
		// message and epoch differ.
		salt = (byte[])ArrayHelper.resizeArray(emptySalt, new byte[SBDCSec.SB_DC_MDC_SALT_LEN], false, true);
		SBRandom.sbRndGenerate(salt, 0, (salt != null ? salt.length : 0));

		mdc = generateMessageMDCRecord(message, mdcKey, salt, false);

		result = new TElDCMessageMDCMessage();
		result.setTargetID(message.getID());
		// The epoch goes first as 8 bytes, which verifyMDC reads back to find the key it must
		// derive.
		result.setMDC(SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromInt64BE(epoch & 0xffffffffL), mdc));

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", "Result TargetID: " + result.getTargetID());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", "Result MDC:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "CalculateMDC", result.getMDC(), 0, (result.getMDC() != null ? result.getMDC().length : 0));
		}

		return result;
	}

	/**
	 * Returns mdcFailure unless the IDs match, the record is well formed, the epoch is in range,
	 * the version matches and the digest agrees; both messages must be non-null.
	 */
	public final TSBDCMDCVerificationResult verifyMDC(TElDCBaseMessage message, TElDCMessageMDCMessage mdcMessage, int epoch, 
		int expirationTime, byte[] key)
	{
		TSBDCMDCVerificationResult result;
		int msgEpoch;
		byte[] bm;
		byte[] mdcKey;
		byte[] salt;
		byte[] hmac;

		result = TSBDCMDCVerificationResult.mdcSuccess;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (message != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", "Msg ID: " + message.getID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", "Msg Name: " + message.getName());
			}

			if (mdcMessage != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", "MDCMsg TargetID: " + mdcMessage.getTargetID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", "MDCMsg MDC:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", mdcMessage.getMDC(), 0, (mdcMessage.getMDC() != null ? mdcMessage.getMDC().length : 0));
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", "Epoch: " + SBStrUtils.intToStr(epoch & 0xffffffffL));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", "ExpirationTime: " + SBStrUtils.intToStr(expirationTime & 0xffffffffL));
		}

		// Replaces the initial success, so every path that does not reach a matching digest
		// reports failure.
		result = TSBDCMDCVerificationResult.mdcFailure;

		if (message.getID().equals(mdcMessage.getTargetID()))
		{
			if ((mdcMessage.getMDC() != null) && (mdcMessage.getMDC().length >= 8))
			{
				// Only the low 32 bits of the 8-byte epoch field are kept.
				msgEpoch = (int) SBBufferUtils.getInt64FromByteArrayBE(mdcMessage.getMDC(), 0);
				bm = SBBufferUtils.cloneArrayPtr(mdcMessage.getMDC(), 8, (mdcMessage.getMDC() != null ? mdcMessage.getMDC().length : 0) - 8);

				// epochs are compared as unsigned 32-bit values
				if (expirationTime != 0)
					if ((msgEpoch & 0xffffffffL) > (epoch & 0xffffffffL) || ((msgEpoch + expirationTime) & 0xffffffffL) < (epoch & 0xffffffffL))
					{
						// Reached when the record's epoch is later than epoch or older than the
						// window; with expirationTime 100 and msgEpoch 1000, epoch 1050 passes
						// while 999 and 1101 end here. The sum is taken in 32-bit arithmetic. An
						// expirationTime of 0 skips this check.
						result = TSBDCMDCVerificationResult.mdcExpired;
						return result;
					}

				// Bytes beyond version, salt and digest are ignored; a shorter record or another
				// version leaves mdcFailure.
				if ((bm != null ? bm.length : 0) >= 2 + SBDCSec.SB_DC_MDC_SALT_LEN + SBDCSec.SB_DC_MDC_MAG_DIGEST_LEN)
					if ((SBBufferUtils.getWordFromByteArrayBE(bm, 0) & 0xffff) == (SBDCSec.SB_DC_MDC_VER & 0xffff))
					{
						// The key is derived from the record's epoch, not the caller's, so it
						// matches the key used when the record was made.
						mdcKey = generateMDCKey(msgEpoch, key, SBDCSec.SB_DC_MDC_KEY_LEN);
						salt = SBBufferUtils.cloneArray(bm, 2, SBDCSec.SB_DC_MDC_SALT_LEN);
						hmac = SBBufferUtils.cloneArray(bm, 2 + SBDCSec.SB_DC_MDC_SALT_LEN, SBDCSec.SB_DC_MDC_MAG_DIGEST_LEN);

						// Recomputes only the digest, using the salt taken from the record, and
						// compares it with the stored digest.
						if (SBBufferUtils.compareMem(generateMessageMDCRecord(message, mdcKey, salt, true), hmac))
							result = TSBDCMDCVerificationResult.mdcSuccess;

						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "DC", "SBDCSec", "TElDCMDC", "VerifyMDC", "Result: " + SBStrUtils.intToStr(result.fpcOrdinal()));
					}
			}
		}

		return result;
	}

}
;
