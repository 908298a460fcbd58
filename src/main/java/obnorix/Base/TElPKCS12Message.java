package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElPKCS12Message extends DestructibleObject {
	byte[] FDigest;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	boolean FEstimatingSize;
	int FIterations;
	int FLastKeyId;
	String FPassword;
	byte[] FSalt;
	ArrayList FPrivateKeys;
	ArrayList FPrivateKeyParams;
	ArrayList FPrivateKeyAlgorithms;
	TElMemoryCertStorage FCertificates;
	TElMemoryCRLStorage FCRLs;
	boolean FUseEmptyPasswordWorkaround;
	int FCertEncryptionAlgorithm;
	int FCRLEncryptionAlgorithm;
	int FKeyEncryptionAlgorithm;
	int FPBES2EncryptionAlgorithm;
	int FPBES2HashAlgorithm;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	boolean FCheckFormatOnly;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public final int saveToBuffer(byte[] buffer, TSBInteger count) {
		byte[][] buf_ref = new byte[1][];
		ArrayHelper.initArray(buf_ref, 0);
		buf_ref[0] = buffer;
		// The count goes in as the buffer capacity and comes back as the written or required
		// length.
		int[] ct_ref = {count.value};
		int result = saveToBuffer(buf_ref, ct_ref);
		count.value = ct_ref[0];
		return result;
	}
	
	public final int saveToBuffer(byte[][] buffer) {
		int result;
		// The first pass starts with a null buffer and count 0, so it runs in estimate mode and
		// only reports the size.
		buffer[0] = null;
		byte[][] buf_ref = new byte[1][];
		ArrayHelper.initArray(buf_ref, 0);
		buf_ref[0] = buffer[0];
		int[] ct = {0};
		result = saveToBuffer(buf_ref, ct);
		byte[] buf = buf_ref[0];
		buffer[0] = buf;
		int count = ct[0];
		// 7956: the buffer was too small; retry with the reported size
		if (result == 7956) {
			buffer[0] = (byte[]) ArrayHelper.resizeArray(buf, new byte[count], false, true);
			byte[][] buf2_ref = new byte[1][];
			ArrayHelper.initArray(buf2_ref, 0);
			buf2_ref[0] = buffer[0];
			int[] ct2_ref = {count};
			result = saveToBuffer(buf2_ref, ct2_ref);
			buf = buf2_ref[0];
			buffer[0] = buf;
			int count2 = ct2_ref[0];
			// The buffer is trimmed to the length the second pass actually wrote.
			buffer[0] = (byte[]) ArrayHelper.resizeArray(buf, new byte[count2], false, true);
		}
		return result;
	}
	
	public final int saveToBuffer(byte[][] buffer, int[] count) {
		byte[] tmp;
		TElASN1ConstrainedTag ci;
		tmp = buffer[0];
		// Estimate mode is on when there is no buffer or count is 0. ci.saveToBuffer then only
		// reports the needed size in count.
		FEstimatingSize = !((tmp != null) && (tmp.length != 0) && (count[0] != 0));
		// Reset on every save, so repeated saves start key ids from the same value.
		FLastKeyId = 0x1000001;
		int result;
		ci = TElASN1ConstrainedTag.createInstance();
		try {
			ci.setTagId((byte) 48);
			// The outer SEQUENCE (tag 48) opens with an INTEGER (tag 2) holding version 3, ahead
			// of the authenticated safe and the MAC data.
			TElASN1SimpleTag s = (TElASN1SimpleTag) ci.getField(ci.addField(false));
			s.setContent(SBBufferUtils.getByteArrayFromByte((byte) 3));
			s.setTagId((byte) 2);
			TElASN1ConstrainedTag authenticated_safe = (TElASN1ConstrainedTag) ci.getField(ci.addField(true));
			TElASN1ConstrainedTag mac_data = (TElASN1ConstrainedTag) ci.getField(ci.addField(true));
			result = saveAuthenticatedSafe(authenticated_safe, mac_data);
			// The message is only serialized when the authenticated safe and MAC data were built
			// without error.
			if (result == 0) {
				byte[][] buf_ref = new byte[1][];
				ArrayHelper.initArray(buf_ref, 0);
				buf_ref[0] = buffer[0];
				int count_ref = count[0];
				{
					int[] count_ref_tempr = {count_ref};
					boolean tempb_result = ci.saveToBuffer(buf_ref, count_ref_tempr);
					buffer[0] = buf_ref[0];
					count[0] = count_ref_tempr[0];
					// A false result means the buffer was too small or absent. It becomes 7956,
					// the code the one-argument overload retries on, with count holding the size
					// needed.
					if (!(tempb_result)) {
						result = 7956;
					} else {
						result = 0;
					}
				}
			}
		} finally {
			// ci is released even when building the safe throws.
			Object[] ci_ref = {ci};
			SBUtils.freeAndNil(ci_ref);
		}
		return result;
	}
	
	public TElPKCS12Message() {
		super();
		byte[] tmp;
		long tc64;
		long it64;
		tmp = new byte[0];
		// This is the 16-byte RNG seed: 4 bytes of tick count, 8 bytes of current time, then the
		// same 4 tick-count bytes again. All are little-endian.
		tmp = (byte[]) ArrayHelper.resizeArray(tmp, new byte[16], false, true);
		FPrivateKeys = new ArrayList();
		FPrivateKeyParams = new ArrayList();
		FPrivateKeyAlgorithms = new ArrayList();
		FCertificates = new TElMemoryCertStorage(null);
		FCRLs = new TElMemoryCRLStorage();
		tc64 = SBDateUtils.getTickCount();
		it64 = SBDateUtils.now().getTime();
		SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(tc64), 0, tmp, 0, 4);
		SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(it64), 0, tmp, 4, 8);
		SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(tc64), 0, tmp, 12, 4);
		SBRandom.sbRndSeed(tmp);
		FUseEmptyPasswordWorkaround = true;
		FCertEncryptionAlgorithm = 29189;
		FCRLEncryptionAlgorithm = 29189;
		FKeyEncryptionAlgorithm = 29187;
		FPBES2EncryptionAlgorithm = 28679;
		FPBES2HashAlgorithm = 28929;
		FCryptoProviderManager = null;
		FCheckFormatOnly = false;
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public void Destroy() {
		Object[] certificates_ref = {FCertificates};
		SBUtils.freeAndNil(certificates_ref);
		FCertificates = (TElMemoryCertStorage) certificates_ref[0];
		Object[] crls_ref = {FCRLs};
		SBUtils.freeAndNil(crls_ref);
		FCRLs = (TElMemoryCRLStorage) crls_ref[0];
		Object[] keys_ref = {FPrivateKeys};
		SBUtils.freeAndNil(keys_ref);
		FPrivateKeys = (ArrayList) keys_ref[0];
		Object[] key_params_ref = {FPrivateKeyParams};
		SBUtils.freeAndNil(key_params_ref);
		FPrivateKeyParams = (ArrayList) key_params_ref[0];
		Object[] key_algs_ref = {FPrivateKeyAlgorithms};
		SBUtils.freeAndNil(key_algs_ref);
		FPrivateKeyAlgorithms = (ArrayList) key_algs_ref[0];
		// The password and the digest, salt and parameter arrays are cleared on destroy.
		FPassword = "";
		byte[][] tarr = new byte[1][];
		ArrayHelper.initArray(tarr, 0);
		tarr[0] = FDigestAlgorithm;
		byte[][] tarr1 = new byte[1][];
		ArrayHelper.initArray(tarr1, 0);
		tarr1[0] = FDigestAlgorithmParams;
		byte[][] tarr2 = new byte[1][];
		ArrayHelper.initArray(tarr2, 0);
		tarr2[0] = FDigest;
		byte[][] tarr3 = new byte[1][];
		ArrayHelper.initArray(tarr3, 0);
		tarr3[0] = FSalt;
		byte[][] tarr4 = new byte[1][];
		ArrayHelper.initArray(tarr4, 0);
		tarr4[0] = FDigestAlgorithm;
		byte[][] tarr5 = new byte[1][];
		ArrayHelper.initArray(tarr5, 0);
		tarr5[0] = FDigestAlgorithmParams;
		byte[][] tarr6 = new byte[1][];
		ArrayHelper.initArray(tarr6, 0);
		tarr6[0] = FDigest;
		byte[][] tarr7 = new byte[1][];
		ArrayHelper.initArray(tarr7, 0);
		tarr7[0] = FSalt;
		SBUtils.releaseArrays(tarr, tarr1, tarr2, tarr3, tarr4, tarr5, tarr6, tarr7);
		// Fields are reassigned from the slots so they hold whatever releaseArrays left there.
		FDigestAlgorithm = tarr4[0];
		FDigestAlgorithmParams = tarr5[0];
		FDigest = tarr6[0];
		FSalt = tarr7[0];
		FCryptoProviderManager = null;
		super.Destroy();
	}
	
	public final TMessageDigest128 calculateHashMD5(byte[] data, int size, int iterationCount) {
		TMessageDigest128 result = new TMessageDigest128();
		byte[] resarray = SBBufferUtils.digestToByteArray128(SBMD.hashMD5(data, size));
		// The initial hash plus iterationCount-1 rehashes gives iterationCount hashes in total.
		// For example, 3 gives the first hash and 2 more. A count of 1 or less gives a single
		// hash.
		int __tmp_to1 = iterationCount - 2;
		int i = 0;
		{
			int __tmp_to1_ = __tmp_to1;
			int tempInt1 = (__tmp_to1_ - i / 1);
			for (int __tmp_i1 = 0; __tmp_i1 <= tempInt1; __tmp_i1++) {
				i = __tmp_i1;
				resarray = SBBufferUtils.digestToByteArray128(SBMD.hashMD5(resarray, 16));
			}
		}
		SBBufferUtils.byteArrayToDigest128(resarray, 0, result);
		byte[][] resarray_ref = new byte[1][];
		ArrayHelper.initArray(resarray_ref, 0);
		resarray_ref[0] = resarray;
		// The working copy is released once it has been copied into the result.
		SBUtils.releaseArray(resarray_ref);
		return result;
	}
	
	public final byte[] calculateHashOth(int hashAlgorithm, byte[] data, int size, int iterationCount) {
		byte[] result = TElHashFunction.hash(TElHashFunction.class, hashAlgorithm, data, 0, size);
		int __tmp_to1 = iterationCount - 2;
		int i = 0;
		{
			int __tmp_to1_ = __tmp_to1;
			int tempInt2 = (__tmp_to1_ - i / 1);
			for (int __tmp_i1 = 0; __tmp_i1 <= tempInt2; __tmp_i1++) {
				i = __tmp_i1;
				// Each round rehashes the whole previous output. A null result is hashed as length
				// 0.
				int tempInt3 = (result != null) ? result.length : 0;
				result = TElHashFunction.hash(TElHashFunction.class, hashAlgorithm, result, 0, tempInt3);
			}
		}
		return result;
	}
	
	public final TMessageDigest160 calculateHashSHA1(byte[] data, int size, int iterationCount) {
		TMessageDigest160 result = new TMessageDigest160();
		byte[] resarray = SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(data, size));
		int __tmp_to1 = iterationCount - 2;
		int i = 0;
		{
			int __tmp_to1_ = __tmp_to1;
			int tempInt4 = (__tmp_to1_ - i / 1);
			for (int __tmp_i1 = 0; __tmp_i1 <= tempInt4; __tmp_i1++) {
				i = __tmp_i1;
				resarray = SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(resarray, 20));
			}
		}
		SBBufferUtils.byteArrayToDigest160(resarray, 0, result);
		byte[][] resarray_ref = new byte[1][];
		ArrayHelper.initArray(resarray_ref, 0);
		resarray_ref[0] = resarray;
		SBUtils.releaseArray(resarray_ref);
		return result;
	}
	
}
