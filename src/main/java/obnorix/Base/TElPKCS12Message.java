package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Holds helpers that build a DER-encoded DSA private key and decrypt buffers with 3DES, RC2 or
 * RC4.
 *
 * Holds the MAC parameters read from PKCS#12 MacData (digest, algorithm, salt and iterations),
 * along with the password used to check them.
 */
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
		FIterations = 2048;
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
	

	// Encodes a DSA private key as a DER sequence of version, p, q, g, y and x.
	// The domain parameters and the public value come from the certificate, x from
	// the given ASN.1 integer. Returns false if the key data or the certificate
	// parameters are not usable.
	public final boolean composeDSAPrivateKey(byte[] _certData, 
		TElX509Certificate _certificate, byte[][] result, int[] resultLen)
	{
		byte[] p = new byte[0];
		byte[] q = new byte[0];
		byte[] g = new byte[0];
		byte[] y = new byte[0];
		byte[] x = new byte[0];
		int pLen = 0, qLen = 0, gLen = 0, yLen = 0;
		// Any public key algorithm other than 4 returns false before the key data is parsed.
		if(_certificate.getPublicKeyAlgorithm() != 4)
			return false;
		try
		{
			boolean result1 = false;
			int r = 0;
			{
				TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					tag.loadFromBuffer(_certData);
					// The key data must hold exactly one primitive field with tag id 2 (ASN.1
					// INTEGER); anything else sets r and leads to a false return.
					if(!((tag.getCount() == 1) && !tag.getField(0).getIsConstrained() && ((tag.getField(0).getTagId() & 0xff) == 2)))
						r = 2;
					else
						x = SBBufferUtils.cloneArray(((TElASN1SimpleTag)(Object)(tag.getField(0))).getContent());
				}
				finally
				{
					Object[] tempVar = new Object[]{tag};
					SBUtils.freeAndNil(tempVar);
					tag = (TElASN1ConstrainedTag)tempVar[0];
				}

			}

			if(r != 0)
				return false;
			// First call only queries the parameter lengths
			{
				p = (byte[])ArrayHelper.adjustArray(p, new byte[0], false, true);
				q = (byte[])ArrayHelper.adjustArray(q, new byte[0], false, true);
				g = (byte[])ArrayHelper.adjustArray(g, new byte[0], false, true);
				y = (byte[])ArrayHelper.adjustArray(y, new byte[0], false, true);
				byte[][] pHolder = new byte[1][];
				ArrayHelper.initHolder(pHolder, 0);
				pHolder[0] = p;
				int[] pLenHolder = new int[]{pLen};
				byte[][] qHolder = new byte[1][];
				ArrayHelper.initHolder(qHolder, 0);
				qHolder[0] = q;
				int[] qLenHolder = new int[]{qLen};
				byte[][] gHolder = new byte[1][];
				ArrayHelper.initHolder(gHolder, 0);
				gHolder[0] = g;
				int[] gLenHolder = new int[]{gLen};
				byte[][] yHolder = new byte[1][];
				ArrayHelper.initHolder(yHolder, 0);
				yHolder[0] = y;
				int[] yLenHolder = new int[]{yLen};
				_certificate.getDSSParams(pHolder, pLenHolder, qHolder, qLenHolder, gHolder, gLenHolder, yHolder, yLenHolder);
				p = pHolder[0];
				pLen = pLenHolder[0];
				q = qHolder[0];
				qLen = qLenHolder[0];
				g = gHolder[0];
				gLen = gLenHolder[0];
				y = yHolder[0];
				yLen = yLenHolder[0];
			}

			// A non-positive length means the certificate gave no usable parameters. This check
			// also keeps p[0], q[0], g[0] and y[0] below in range.
			if ((pLen <= 0) || (qLen <= 0) || (gLen <= 0) || (yLen <= 0))
				return false;
			p = (byte[])ArrayHelper.adjustArray(p, new byte[pLen], false, true);
			q = (byte[])ArrayHelper.adjustArray(q, new byte[qLen], false, true);
			g = (byte[])ArrayHelper.adjustArray(g, new byte[gLen], false, true);
			y = (byte[])ArrayHelper.adjustArray(y, new byte[yLen], false, true);
			byte[][] pHolder = new byte[1][];
			ArrayHelper.initHolder(pHolder, 0);
			pHolder[0] = p;
			int[] pLenHolder = new int[]{pLen};
			byte[][] qHolder = new byte[1][];
			ArrayHelper.initHolder(qHolder, 0);
			qHolder[0] = q;
			int[] qLenHolder = new int[]{qLen};
			byte[][] gHolder = new byte[1][];
			ArrayHelper.initHolder(gHolder, 0);
			gHolder[0] = g;
			int[] gLenHolder = new int[]{gLen};
			byte[][] yHolder = new byte[1][];
			ArrayHelper.initHolder(yHolder, 0);
			yHolder[0] = y;
			int[] yLenHolder = new int[]{yLen};
			_certificate.getDSSParams(pHolder, pLenHolder, qHolder, qLenHolder, gHolder, gLenHolder, yHolder, yLenHolder);
			p = pHolder[0];
			pLen = pLenHolder[0];
			q = qHolder[0];
			qLen = qLenHolder[0];
			g = gHolder[0];
			gLen = gLenHolder[0];
			y = yHolder[0];
			yLen = yLenHolder[0];
			// Trim each array to the length reported by the second call, so that no bytes beyond
			// the real value end up in the encoding.
			p = (byte[])ArrayHelper.adjustArray(p, new byte[pLen], false, true);
			q = (byte[])ArrayHelper.adjustArray(q, new byte[qLen], false, true);
			g = (byte[])ArrayHelper.adjustArray(g, new byte[gLen], false, true);
			y = (byte[])ArrayHelper.adjustArray(y, new byte[yLen], false, true);
			
			TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
			// Tag 48 (0x30) is a constructed SEQUENCE; its fields must be added in the order
			// version, p, q, g, y, x.
			tag.setTagId((byte)48);
			TElASN1SimpleTag simpTag = (TElASN1SimpleTag)(Object)tag.getField(tag.addField(false));
			simpTag.setTagId((byte)2);
			// The version integer is always 0.
			simpTag.setContent(SBBufferUtils.getByteArrayFromByte((byte)0));
			simpTag = (TElASN1SimpleTag)(Object)tag.getField(tag.addField(false));
			simpTag.setTagId((byte)2);
			// A leading zero byte keeps each integer positive
			if((p[0] & 0xff) >= 128)
			{
				p = (byte[])ArrayHelper.adjustArray(p, new byte[p.length + 1], false, true);
				// The array is grown first and then shifted one byte to the right, freeing index
				// 0. For example, a 128-byte p starting with 0x80 becomes 129 bytes starting 0x00
				// 0x80.
				SBBufferUtils.sbMove(p, 0, p, 1, (p != null ? p.length : 0) - 1);
				p[0] = 0;
			}
			simpTag.setContent(SBBufferUtils.cloneArray(p));
			simpTag = (TElASN1SimpleTag)(Object)tag.getField(tag.addField(false));
			simpTag.setTagId((byte)2);
			
			if((q[0] & 0xff) >= 128)
			{
				q = (byte[])ArrayHelper.adjustArray(q, new byte[q.length + 1], false, true);
				SBBufferUtils.sbMove(q, 0, q, 1, (q != null ? q.length : 0) - 1);
				q[0] = 0;
			}
			simpTag.setContent(SBBufferUtils.cloneArray(q));
			simpTag = (TElASN1SimpleTag)(Object)tag.getField(tag.addField(false));
			simpTag.setTagId((byte)2);
			
			if((g[0] & 0xff) >= 128)
			{
				g = (byte[])ArrayHelper.adjustArray(g, new byte[g.length + 1], false, true);
				SBBufferUtils.sbMove(g, 0, g, 1, (g != null ? g.length : 0) - 1);
				g[0] = 0;
			}
			simpTag.setContent(SBBufferUtils.cloneArray(g));
			simpTag = (TElASN1SimpleTag)(Object)tag.getField(tag.addField(false));
			simpTag.setTagId((byte)2);
			
			if((y[0] & 0xff) >= 128)
			{
				byte[] tmp = (byte[])ArrayHelper.adjustArray(y, new byte[y.length + 1], false, true);
				SBBufferUtils.sbMove(tmp, 0, tmp, 1, (tmp != null ? tmp.length : 0) - 1);
				tmp[0] = 0;
				y = tmp;
			}
			simpTag.setContent(SBBufferUtils.cloneArray(y));
			simpTag = (TElASN1SimpleTag)(Object)tag.getField(tag.addField(false));
			simpTag.setTagId((byte)2);
			
			if((x[0] & 0xff) >= 128)
			{
				x = (byte[])ArrayHelper.adjustArray(x, new byte[x.length + 1], false, true);
				SBBufferUtils.sbMove(x, 0, x, 1, (x != null ? x.length : 0) - 1);
				x[0] = 0;
			}
			simpTag.setContent(SBBufferUtils.cloneArray(x));
			byte[][] resultHolder = new byte[1][];
			ArrayHelper.initHolder(resultHolder, 0);
			resultHolder[0] = result[0];
			int[] resultLenHolder = new int[]{resultLen[0]};
			// The incoming result and resultLen values are passed to saveToBuffer, and its outputs
			// replace them.
			result1 = tag.saveToBuffer(resultHolder, resultLenHolder);
			result[0] = resultHolder[0];
			resultLen[0] = resultLenHolder[0];
			Object[] tempVar = new Object[]{tag};
			SBUtils.freeAndNil(tempVar);
			tag = (TElASN1ConstrainedTag)tempVar[0];

			return result1;
		}
		finally
		{
			// This runs on every exit, including the early false returns, so all five arrays
			// (among them the private value x) are released.
			byte[][] pHolder = new byte[1][];
			ArrayHelper.initHolder(pHolder, 0);
			pHolder[0] = p;
			byte[][] qHolder = new byte[1][];
			ArrayHelper.initHolder(qHolder, 0);
			qHolder[0] = q;
			byte[][] gHolder = new byte[1][];
			ArrayHelper.initHolder(gHolder, 0);
			gHolder[0] = g;
			byte[][] yHolder = new byte[1][];
			ArrayHelper.initHolder(yHolder, 0);
			yHolder[0] = y;
			byte[][] xHolder = new byte[1][];
			ArrayHelper.initHolder(xHolder, 0);
			xHolder[0] = x;
			SBUtils.releaseArrays(pHolder, qHolder, gHolder, yHolder, xHolder);
		}
	}

	// Attepts to decrypt the data with using 3DES key and IV.
	public final boolean decrypt3DES(byte[] _inBuf, byte[][] outBuf, int[] outBufLen, byte[] _key, byte[] _iv)
	{
		boolean result = false;
		TElSymmetricCrypto crypto = new obnorix.Base.TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
		TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			// With PKCS5 padding, decrypt strips the padding, so the returned length can be
			// shorter than the input.
			crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			keyMaterial.setKey(_key);
			keyMaterial.setIV(_iv);
			crypto.setKeyMaterial(keyMaterial);
			// A null input is treated as zero length.
			int length = (_inBuf != null ? _inBuf.length : 0);
			byte[][] outBufHolder = new byte[1][];
			ArrayHelper.initHolder(outBufHolder, 0);
			outBufHolder[0] = outBuf[0];
			// The incoming outBufLen[0] is passed to decrypt and then replaced by the count it
			// returns.
			int outBufLenHolder = crypto.decrypt(_inBuf, 0, length, outBufHolder, 0, outBufLen[0]);
			outBuf[0] = outBufHolder[0];
			outBufLen[0] = outBufLenHolder;
			result = true;
		}
		catch (Exception ex)
		{
			// The exception is rethrown only when the default handler returns true. Otherwise the
			// method reports failure by returning false.
			if (SBBaseClasses.defaultExceptionHandler(ex, ""))
				throw ex;

			result = false;
		}

		Object[] tempVar = new Object[]{crypto};
		SBUtils.freeAndNil(tempVar);
		crypto = (TEl3DESSymmetricCrypto)tempVar[0];
		Object[] tempVar2 = new Object[]{keyMaterial};
		SBUtils.freeAndNil(tempVar2);
		keyMaterial = (TElSymmetricKeyMaterial)tempVar2[0];

		return result;
	}

	// Attepts to decrypt the data using RC2 key and IV.
	public final boolean decryptRC2(byte[] _inBuf, byte[][] outBuf, int[] outBufLen, 
		byte[] _key, byte[] _iv)
	{
		boolean result = false;
		TElSymmetricCrypto crypto = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
		TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			keyMaterial.setKey(_key);
			keyMaterial.setIV(_iv);
			crypto.setKeyMaterial(keyMaterial);
			int length = (_inBuf != null ? _inBuf.length : 0);
			byte[][] outBufHolder = new byte[1][];
			ArrayHelper.initHolder(outBufHolder, 0);
			outBufHolder[0] = outBuf[0];
			int outBufLenHolder = crypto.decrypt(_inBuf, 0, length, outBufHolder, 0, outBufLen[0]);
			outBuf[0] = outBufHolder[0];
			outBufLen[0] = outBufLenHolder;
			result = true;
		}
		catch (Exception ex)
		{
			if (SBBaseClasses.defaultExceptionHandler(ex, ""))
				throw ex;

			result = false;
		}

		Object[] tempVar = new Object[]{crypto};
		SBUtils.freeAndNil(tempVar);
		crypto = (TElRC2SymmetricCrypto)tempVar[0];
		Object[] tempVar2 = new Object[]{keyMaterial};
		SBUtils.freeAndNil(tempVar2);
		keyMaterial = (TElSymmetricKeyMaterial)tempVar2[0];

		return result;
	}

	// Attepts to decrypt the data using RC4 key.
	public final boolean decryptRC4(byte[] _inBuf, byte[][] outBuf, int[] outBufLen, 
		byte[] _key)
	{
		boolean result = false;
		// RC4 runs with no padding and no IV, unlike the CBC methods above.
		TElSymmetricCrypto crypto = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
		TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
		try
		{
			crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
			keyMaterial.setKey(_key);
			crypto.setKeyMaterial(keyMaterial);
			int length = (_inBuf != null ? _inBuf.length : 0);
			byte[][] outBufHolder = new byte[1][];
			ArrayHelper.initHolder(outBufHolder, 0);
			outBufHolder[0] = outBuf[0];
			int outBufLenHolder = crypto.decrypt(_inBuf, 0, length, outBufHolder, 0, outBufLen[0]);
			outBuf[0] = outBufHolder[0];
			outBufLen[0] = outBufLenHolder;
			result = true;
		}
		catch (Exception ex)
		{
			if (SBBaseClasses.defaultExceptionHandler(ex, ""))
				throw ex;

			result = false;
		}

		Object[] tempVar = new Object[]{crypto};
		SBUtils.freeAndNil(tempVar);
		crypto = (TElRC4SymmetricCrypto)tempVar[0];
		Object[] tempVar2 = new Object[]{keyMaterial};
		SBUtils.freeAndNil(tempVar2);
		keyMaterial = (TElSymmetricKeyMaterial)tempVar2[0];

		return result;
	}

    /**
     * Derives NeededKeySize bytes from a password, salt and IDByte through repeated hashing. When
     * es is true, an empty password still contributes its two-byte terminator to P.
     */
    public final byte[] deriveKeyFromPassword(String password, byte[] Salt, byte IDByte,
                            int Algorithm, int NumIterations,
                            int NeededKeySize, boolean es) {
      try {

       TMessageDigest128 dig128 = new TMessageDigest128();
       TMessageDigest160 dig160 = new TMessageDigest160();
       byte[] buffer6d = new byte[0];
       byte[] B = new byte[0];
       byte[] P = new byte[0];
       byte[] D = new byte[0];
       byte[] S = new byte[0];
       byte[] passw = new byte[0];
       byte[] LastBuf = new byte[0];
       byte[] I = SBUtils.emptyArray();
       int jj;
       int u1;
       int PassLen;
       int HashSize;
       int i;
       int j;
       int k;
       int c;

       try {

           passw = SBStrUtils.unicodeChangeEndianness(SBStrUtils.strToWideStr(password));

           if (passw != null) PassLen = passw.length; else PassLen = 0;

           passw = (byte[])ArrayHelper.resize(passw, new byte[PassLen + 2], false, true);
           // two-byte null terminator of the big-endian UTF-16 password
           passw[PassLen] = 0;
           passw[PassLen + 1] = 0;

           if (SBUtils.getDigestSizeBits(Algorithm) > 256) c = 128; else c = 64;

           switch (Algorithm) {

               case 28929: HashSize = 20; break; // SHA-1
               case 28930: HashSize = 16; break; // MD5
               // Returns before any block is built; the finally block still releases the working
               // buffers.
               case 32767: return new byte[0]; // unknown algorithm
               default:
                   HashSize = SBUtils.getDigestSizeBits(Algorithm) >>> 3;

           }

           // Step 1
           D = (byte[])ArrayHelper.resize(D, new byte[c], false, true);
           for (i = 0; i <= ((D != null? D.length : 0)-1); i++)
             D[i] = (byte)IDByte;

           if (Salt != null) u1 = Salt.length; else u1 = 0;

           // Step 2
           if ((Salt != null) && (Salt.length > 0)) {

             // S is the salt repeated up to the next multiple of c. For example, a 20-byte salt
             // with c = 64 gives three full copies plus a 4-byte tail.
             S = (byte[])ArrayHelper.resize(S, new byte[(((u1 % c)) == 0? (u1/c) : (u1/c)+1)*c], false, true);
             for (i = 0; i < (S != null? S.length : 0); i += (Salt != null? Salt.length : 0))
             {

          	   if (i + (Salt != null? Salt.length : 0) > (S != null? S.length : 0))
          		   SBBufferUtils.sbMove(Salt, 0, S, i, (S != null? S.length : 0) - i);
          	   else
          		   SBBufferUtils.sbMove(Salt, 0, S, i, Salt != null? Salt.length : 0);

             }

           }
           else
            S = SBUtils.emptyArray();

           // Step 3
           if (((password != null? password.length() : 0) > 0)||(es && (passw.length > 0))){

	          // passw always holds at least the terminator, so P is never sized from a zero length
	          // here. Its length is a multiple of c.
	          P = (byte[])ArrayHelper.resize(P, new byte[(((passw.length % c)) == 0? (passw.length/c) : (passw.length/c)+1)*c], false, true);

	          for (i = 0; i < (P != null? P.length : 0); i += passw.length)
	          {

	         	 if (i + passw.length > (P != null? P.length : 0))
	         		 SBBufferUtils.sbMove(passw, 0, P, i, (P != null? P.length : 0) - i);
	         	 else
	         		 SBBufferUtils.sbMove(passw, 0, P, i, passw.length);

	          }

           }
           else
            P = SBUtils.emptyArray();

           // Step 4
           I = SBBufferUtils.sbConcatArrays(S, P);
           // Step 5
           jj = ((NeededKeySize / HashSize) + (((NeededKeySize % HashSize) != 0)? 1 : 0));

           byte[] result = new byte[0];

           TLInt[] tmp = new TLInt[1];
           SBMath.lCreate(tmp);
           TLInt a = tmp[0];
           tmp = new TLInt[1];
           SBMath.lCreate(tmp);
           TLInt b = tmp[0];
           tmp = new TLInt[1];
           SBMath.lCreate(tmp);
           TLInt cc = tmp[0];
           tmp = new TLInt[1];
           SBMath.lCreate(tmp);
           TLInt one = tmp[0];
           tmp = new TLInt[1];
           SBMath.lCreate(tmp);
           TLInt modulus = tmp[0];

           // the shift counts 32-bit digits, giving 2^(8*c)
           tmp = new TLInt[]{modulus};
           SBMath.lShiftLeft(tmp, c >>> 2);
           modulus = tmp[0];

           // Step 6
           for (i = 1; i <= jj; i += 1)
           {

             // Step 6a: hash D || I
             B = SBBufferUtils.sbConcatArrays(D, I);

             if (Algorithm == 28929) { // SHA-1
                 calculateHashSHA1(B, (B != null ? B.length : 0), NumIterations).fpcDeepCopy(dig160);
                 LastBuf = SBBufferUtils.digestToByteArray160(dig160);
             } else if (Algorithm == 28930) { // MD5
                 calculateHashMD5(B, (B != null ? B.length : 0), NumIterations).fpcDeepCopy(dig128);
                 LastBuf = SBBufferUtils.digestToByteArray128(dig128);
             } else if (Algorithm == 32767) {
            	 LastBuf = new byte[0];
             } else LastBuf = calculateHashOth(Algorithm, B, (B != null ? B.length : 0), NumIterations);

             // Step 6b: B = hash repeated to c bytes
             B = (byte[])ArrayHelper.resize(B, new byte[c], false, true);

             // Whole copies of the digest come first. With c = 64 and SHA-1, three copies fill 60
             // bytes.
             for (j = 0; j <= c / HashSize - 1; j += 1 )
                SBBufferUtils.sbMove(LastBuf, 0, B, j * HashSize, HashSize);

             // The tail takes the rest of the block, which is 4 bytes in the SHA-1 case.
             SBBufferUtils.sbMove(LastBuf, 0, B, (c / HashSize) * HashSize, c % HashSize);

             // Step 6c: I_k = (I_k + B + 1) mod 2^(8*c)
             for (k = 0; k <= (((S != null? S.length : 0) + (P != null? P.length : 0)) / c - 1); k += 1){

               buffer6d = (byte[])ArrayHelper.resize(buffer6d, new byte[c], false, true);
               SBBufferUtils.sbMove(I, (k * c), buffer6d, 0, c);

               tmp = new TLInt[]{a};
               SBMath.pointerToLInt(tmp, buffer6d, c);
               a = tmp[0];
               tmp = new TLInt[]{b};
               SBMath.pointerToLInt(tmp, B, (B != null? B.length : 0));
               b = tmp[0];
               tmp = new TLInt[]{cc};
               SBMath.lAdd(a, b, tmp);
               cc = tmp[0];
               tmp = new TLInt[]{a};
               SBMath.lAdd(cc, one, tmp);
               a = tmp[0];
               tmp = new TLInt[]{b};
               SBMath.lModEx(a, modulus, tmp);
               b = tmp[0];
               byte[][] buffer6dout = new byte[1][];
               ArrayHelper.initArray(buffer6dout, 0);
               buffer6dout[0] = buffer6d;
               int[] outLen = {c};

               SBMath.lIntToPointer(b, buffer6dout, outLen);
               buffer6d = buffer6dout[0];
               // Only outLen[0] bytes are copied back into block k of I.
               SBBufferUtils.sbMove(buffer6d, 0, I, (k * c), outLen[0]);

             }

             // Step 7
             result = (byte[])ArrayHelper.resize(result, new byte[result.length + HashSize], false, true);
             // Each round appends its whole digest. Only Step 8 trims the result to the requested
             // size.
             SBBufferUtils.sbMove(LastBuf, 0, result, result.length - HashSize, HashSize);

           }

           // Step 8
           result = (byte[])ArrayHelper.resize(result, new byte[NeededKeySize], false, true);
           SBMath.lDestroy(new TLInt[]{a});
           SBMath.lDestroy(new TLInt[]{b});
           SBMath.lDestroy(new TLInt[]{cc});
           SBMath.lDestroy(new TLInt[]{one});
           SBMath.lDestroy(new TLInt[]{modulus});

           return result;

       } finally {

    	   // The finally block runs on both return and exception, so every working buffer,
    	   // including the password bytes, is released either way.
    	   byte[][] trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = buffer6d;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = B;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = P;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = D;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = S;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = I;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = passw;
    	   SBUtils.releaseArray(trToArr);

    	   trToArr = new byte[1][];
    	   ArrayHelper.initArray(trToArr, 0);
    	   trToArr[0] = LastBuf;
    	   SBUtils.releaseArray(trToArr);
       }

      } catch (Throwable thrown) {
          // Every throwable, checked or not, leaves through rethrow$.
          throw rethrow(thrown);
      }
     }


	/**
	 * Two-call size protocol: if outputLength[0] is too small, it is set to the needed size and
	 * false is returned with nothing written. Call again with a buffer that large. On success
	 * outputLength[0] holds the bytes written. Password is used directly as the key bytes.
	 */
	public final boolean encryptContent(byte[] Input, byte[][] Output, int[] outputLength, int Algorithm,
			byte[] Password, byte[] IV) {
		boolean result;
		int inputLength;
		int blockLength; 
		byte[][] buffer;
		TElSymmetricKeyMaterial keymat;
		TElSymmetricCrypto cipher; 
		int cnt;

		result = false;

		if (Input != null)
			inputLength = Input.length;
		else
			inputLength = 0;
		// The IV length serves as the block length. With no IV there is no padding, so the output
		// is as long as the input.
		if (IV != null)
			blockLength = IV.length;
		else
			blockLength = 0;
		// padded output needs room for one more block than the whole blocks of input
		if (blockLength != 0) {
			// E.g. 20 input bytes with an 8-byte IV: (20/8+1)*8 = 24. 16 bytes also gives 24,
			// since a full padding block is added.
			cnt = ((inputLength) / (blockLength) + 1) * blockLength;

			if (cnt > outputLength[0]) {
				outputLength[0] = cnt;
				return result;
			}
		}
		else
			if (outputLength[0] < inputLength) {
				outputLength[0] = inputLength;
				return result;
			}

		// Codes below 29185 and codes not listed in the switch both return false.
		if (Algorithm < 29185) {
			// unsupported algorithm 
			return result;
		}

		cipher = null;

		switch (Algorithm) {
			case 29187 :
				cipher = new TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
				break;
			case 29188 :
				cipher = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
				break;
			case 29189 :
				cipher = new TElRC2SymmetricCrypto(TSBSymmetricCryptoMode.cmCBC, null);
				break;
			case 29185 :
				cipher = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
				break;
			case 29186 :
				cipher = new TElRC4SymmetricCrypto(TSBSymmetricCryptoMode.cmDefault, null);
				break;
		}
		if (cipher == null)
			// unsupported algorithm 
			return result;

		keymat = new TElSymmetricKeyMaterial(null);
		try {
			keymat.setKey(Password);
			keymat.setIV(IV);
			cipher.setKeyMaterial(keymat);
			cipher.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			// The wrapper lets the cipher hand back a different array, which is then copied to
			// Output[0].
			buffer = new byte[1][];
			ArrayHelper.initialize(buffer,0);
			buffer[0] = Output[0];
			cnt = cipher.encrypt(Input, 0, inputLength, buffer, 0, outputLength[0]);
			Output[0] = buffer[0];
			outputLength[0] = cnt;
			result = true;
		} catch (Exception e) {
			// The exception is rethrown only when the default handler asks; otherwise it is
			// reported as false.
			if (SBBaseClasses.defaultExceptionHandler(e, "")) {
				throw e;
			} else {
				result = false;
			}

		}

		SBUtils.freeAndNil(new Object[] {cipher});

		SBUtils.freeAndNil(new Object[] {keymat});
		return result;
	}


	public int getCRLEncryptionAlgorithm() {
		return FCRLEncryptionAlgorithm;
	}

	public TElMemoryCRLStorage getCRLs() {
		return FCRLs;
	}

	public int getCertEncryptionAlgorithm() {
		return FCertEncryptionAlgorithm;
	}

	public TElMemoryCertStorage getCertificates() {
		return FCertificates;
	}

	public boolean getCheckFormatOnly() {
		return FCheckFormatOnly;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}

	public int getIterations() {
		return FIterations;
	}

	/**
	 * Returns false and leaves both outputs untouched for unlisted codes. An IV length of 0 means
	 * no IV, so encryptContent skips padding.
	 */
	public final boolean getKeyAndIVLengths(int Algorithm, int[] keyLength, int[] IVLength) {
		boolean result;

		result = false;
		if (Algorithm < 29185)
			return result;

		switch (Algorithm) {
			case 29187 :
				keyLength[0] = 24;
				IVLength[0] = 8;
				result = true;
				break;
			case 29188 :
				keyLength[0] = 16;
				IVLength[0] = 8;
				result = true;
				break;
			case 29189 :
				keyLength[0] = 5;
				IVLength[0] = 8;
				result = true;
				break;
			case 29185 :
				keyLength[0] = 16;
				IVLength[0] = 0;
				result = true;
				break;
			case 29186 :
				keyLength[0] = 5;
				IVLength[0] = 0;
				result = true;
				break;
			case 29250 :
				keyLength[0] = 16;
				IVLength[0] = 16;
				result = true;
				break;
		}
		return result;
	}

	public int getKeyEncryptionAlgorithm() {
		return FKeyEncryptionAlgorithm;
	}

	public int getPBES2EncryptionAlgorithm() {
		return FPBES2EncryptionAlgorithm;
	}

	public int getPBES2HashAlgorithm() {
		return FPBES2HashAlgorithm;
	}

	public final String getPassword() {
		return FPassword;
	}

	public boolean getUseEmptyPasswordWorkaround() {
		return FUseEmptyPasswordWorkaround;
	}
  /**
   * Reports whether privateKey is the private half of the certificate's public key, picking a
   * check by the certificate's public key algorithm code. RSA-family and DSA keys are decoded and
   * their public parts compared with the certificate. Codes 21 load the key into EC key material
   * and compare. For codes 88/90 and 89/91 only the key length is tested (32 and 57 bytes; null
   * gives false). Codes 23/24 always give true, and any other code gives false.
   */
  public final boolean keyCorresponds(TElX509Certificate certificate, byte[] privateKey)
  {
    try
    {
    // The RSA branch uses the first five buffers, the DSA branch all nine.
    byte[] certModulusOrP, certExponentOrQ, keyModulusOrCertG, keyExponentOrCertY;
    byte[] keyPrivExpOrP, keyQ, keyG, keyY, keyX;
    boolean decoded;
    boolean decodeOk;

    // All nine buffers start empty so the finally block can release them whichever branch ran,
    // including when a decode throws.
    certModulusOrP = new byte[0]; certExponentOrQ = new byte[0]; keyModulusOrCertG = new byte[0]; keyExponentOrCertY = new byte[0];
    keyPrivExpOrP = new byte[0]; keyQ = new byte[0]; keyG = new byte[0]; keyY = new byte[0]; keyX = new byte[0];

    try
    {

      if ((certificate.getPublicKeyAlgorithm() == 0) ||
        ((certificate.getPublicKeyAlgorithm() == 11) ||
          (certificate.getPublicKeyAlgorithm() == 12)))
      {
        int modulusSize, exponentSize, keyModulusSize, keyExponentSize, privExpSize;
        byte[][] modulusRef, exponentRef, keyModulusRef, keyExponentRef, privExpRef;
        int[] modulusSizeRef, exponentSizeRef, keyModulusSizeRef, keyExponentSizeRef, privExpSizeRef;

        // Empty buffers make the first getRSAParams call a pure size query.
        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[0], false, true);
        certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[0], false, true);

        // The first call with empty buffers only reports the required sizes.
        modulusRef = new byte[][] {certModulusOrP}; modulusSizeRef = new int[] {0};
        exponentRef = new byte[][] {certExponentOrQ}; exponentSizeRef = new int[] {0};
        certificate.getRSAParams(modulusRef, modulusSizeRef, exponentRef, exponentSizeRef);
        certModulusOrP = modulusRef[0]; modulusSize = modulusSizeRef[0];
        certExponentOrQ = exponentRef[0]; exponentSize = exponentSizeRef[0];
        // Grows the buffers to the reported sizes, so the second call has room to write the
        // values.
        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[modulusSize], false, true); certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[exponentSize], false, true); 

        modulusRef = new byte[][] {certModulusOrP}; modulusSizeRef = new int[] {modulusSize};
        exponentRef = new byte[][] {certExponentOrQ}; exponentSizeRef = new int[] {exponentSize};
        certificate.getRSAParams(modulusRef, modulusSizeRef, exponentRef, exponentSizeRef);
        certModulusOrP = modulusRef[0]; modulusSize = modulusSizeRef[0];
        certExponentOrQ = exponentRef[0]; exponentSize = exponentSizeRef[0];
        // Trims each buffer to the size reported by the filling call, so the comparison sees only
        // the bytes written.
        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[modulusSize], false, true); certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[exponentSize], false, true); 

        keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[0], false, true);
        keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[0], false, true);
        keyPrivExpOrP =(byte[]) ArrayHelper.resizeArray(keyPrivExpOrP, new byte[0], false, true);

        keyModulusRef = new byte[][] {keyModulusOrCertG}; keyModulusSizeRef = new int[] {0};
        keyExponentRef = new byte[][] {keyExponentOrCertY}; keyExponentSizeRef = new int[] {0};
        privExpRef = new byte[][] {keyPrivExpOrP}; privExpSizeRef = new int[] {0};
        // Same two-pass pattern: this call only fills the size slots, and its result is ignored.
        SBRSA.decodePrivateKey(privateKey, keyModulusRef, keyModulusSizeRef, keyExponentRef, keyExponentSizeRef, privExpRef, privExpSizeRef);
        keyModulusOrCertG = keyModulusRef[0]; keyModulusSize = keyModulusSizeRef[0];
        keyExponentOrCertY = keyExponentRef[0]; keyExponentSize = keyExponentSizeRef[0];
        keyPrivExpOrP = privExpRef[0]; privExpSize = privExpSizeRef[0];
        keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[keyModulusSize], false, true); keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[keyExponentSize], false, true); keyPrivExpOrP =(byte[]) ArrayHelper.resizeArray(keyPrivExpOrP, new byte[privExpSize], false, true); 

        keyModulusRef = new byte[][] {keyModulusOrCertG}; keyModulusSizeRef = new int[] {keyModulusSize};
        keyExponentRef = new byte[][] {keyExponentOrCertY}; keyExponentSizeRef = new int[] {keyExponentSize};
        privExpRef = new byte[][] {keyPrivExpOrP}; privExpSizeRef = new int[] {privExpSize};
        // Only this second decode's result decides whether the key is compared at all. A failed
        // decode yields false, not an exception.
        decodeOk = SBRSA.decodePrivateKey(privateKey, keyModulusRef, keyModulusSizeRef, keyExponentRef, keyExponentSizeRef, privExpRef, privExpSizeRef);
        keyModulusOrCertG = keyModulusRef[0]; keyModulusSize = keyModulusSizeRef[0];
        keyExponentOrCertY = keyExponentRef[0]; keyExponentSize = keyExponentSizeRef[0];
        keyPrivExpOrP = privExpRef[0];

        if (decodeOk)
        {
          keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[keyModulusSize], false, true); keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[keyExponentSize], false, true); 
          // A match needs the key's modulus and public exponent to equal the certificate's. The
          // private exponent takes no part in it.
          decoded = SBPKCS12.compareInt32Mem(keyModulusOrCertG, certModulusOrP) &&
            SBPKCS12.compareInt32Mem(certExponentOrQ, keyExponentOrCertY);
        }
        else
          decoded = false;
      }
      else if (certificate.getPublicKeyAlgorithm() == 4)
      {
        // This branch reuses the RSA buffers for the certificate's p, q, g and y, in that order.
        // keyPrivExpOrP holds the key's p.
        int pSize, qSize, gSize, ySize, keyPSize, keyQSize, keyGSize, keyYSize, keyXSize;
        byte[][] pRef, qRef, gRef, yRef, keyPRef, keyQRef, keyGRef, keyYRef, keyXRef;
        int[] pSizeRef, qSizeRef, gSizeRef, ySizeRef, keyPSizeRef, keyQSizeRef, keyGSizeRef, keyYSizeRef, keyXSizeRef;

        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[0], false, true);
        certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[0], false, true);
        keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[0], false, true);
        keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[0], false, true);

        // The first call with empty buffers only reports the required sizes.
        pRef = new byte[][] {certModulusOrP}; pSizeRef = new int[] {0};
        qRef = new byte[][] {certExponentOrQ}; qSizeRef = new int[] {0};
        gRef = new byte[][] {keyModulusOrCertG}; gSizeRef = new int[] {0};
        yRef = new byte[][] {keyExponentOrCertY}; ySizeRef = new int[] {0};
        certificate.getDSSParams(pRef, pSizeRef, qRef, qSizeRef, gRef, gSizeRef, yRef, ySizeRef);
        certModulusOrP = pRef[0]; pSize = pSizeRef[0];
        certExponentOrQ = qRef[0]; qSize = qSizeRef[0];
        keyModulusOrCertG = gRef[0]; gSize = gSizeRef[0];
        keyExponentOrCertY = yRef[0]; ySize = ySizeRef[0];
        // Sizes come from the query call above. After the next call the buffers are trimmed again
        // to the sizes it reports.
        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[pSize], false, true); certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[qSize], false, true); keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[gSize], false, true); keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[ySize], false, true); 

        pRef = new byte[][] {certModulusOrP}; pSizeRef = new int[] {pSize};
        qRef = new byte[][] {certExponentOrQ}; qSizeRef = new int[] {qSize};
        gRef = new byte[][] {keyModulusOrCertG}; gSizeRef = new int[] {gSize};
        yRef = new byte[][] {keyExponentOrCertY}; ySizeRef = new int[] {ySize};
        certificate.getDSSParams(pRef, pSizeRef, qRef, qSizeRef, gRef, gSizeRef, yRef, ySizeRef);
        certModulusOrP = pRef[0]; pSize = pSizeRef[0];
        certExponentOrQ = qRef[0]; qSize = qSizeRef[0];
        keyModulusOrCertG = gRef[0]; gSize = gSizeRef[0];
        keyExponentOrCertY = yRef[0]; ySize = ySizeRef[0];
        certModulusOrP =(byte[]) ArrayHelper.resizeArray(certModulusOrP, new byte[pSize], false, true); certExponentOrQ =(byte[]) ArrayHelper.resizeArray(certExponentOrQ, new byte[qSize], false, true); keyModulusOrCertG =(byte[]) ArrayHelper.resizeArray(keyModulusOrCertG, new byte[gSize], false, true); keyExponentOrCertY =(byte[]) ArrayHelper.resizeArray(keyExponentOrCertY, new byte[ySize], false, true); 

        // The key's own parameters go into separate buffers, so certificate and key values can be
        // compared pairwise.
        keyPrivExpOrP =(byte[]) ArrayHelper.resizeArray(keyPrivExpOrP, new byte[0], false, true);
        keyQ =(byte[]) ArrayHelper.resizeArray(keyQ, new byte[0], false, true);
        keyG =(byte[]) ArrayHelper.resizeArray(keyG, new byte[0], false, true);
        keyY =(byte[]) ArrayHelper.resizeArray(keyY, new byte[0], false, true);
        keyX =(byte[]) ArrayHelper.resizeArray(keyX, new byte[0], false, true);

        keyPRef = new byte[][] {keyPrivExpOrP}; keyPSizeRef = new int[] {0};
        keyQRef = new byte[][] {keyQ}; keyQSizeRef = new int[] {0};
        keyGRef = new byte[][] {keyG}; keyGSizeRef = new int[] {0};
        keyYRef = new byte[][] {keyY}; keyYSizeRef = new int[] {0};
        keyXRef = new byte[][] {keyX}; keyXSizeRef = new int[] {0};
        SBDSA.decodePrivateKey(privateKey,
          keyPRef, keyPSizeRef, keyQRef, keyQSizeRef, keyGRef, keyGSizeRef, keyYRef, keyYSizeRef, keyXRef, keyXSizeRef);
        keyPrivExpOrP = keyPRef[0]; keyPSize = keyPSizeRef[0];
        keyQ = keyQRef[0]; keyQSize = keyQSizeRef[0];
        keyG = keyGRef[0]; keyGSize = keyGSizeRef[0];
        keyY = keyYRef[0]; keyYSize = keyYSizeRef[0];
        keyX = keyXRef[0]; keyXSize = keyXSizeRef[0];
        keyPrivExpOrP =(byte[]) ArrayHelper.resizeArray(keyPrivExpOrP, new byte[keyPSize], false, true); keyQ =(byte[]) ArrayHelper.resizeArray(keyQ, new byte[keyQSize], false, true); keyG =(byte[]) ArrayHelper.resizeArray(keyG, new byte[keyGSize], false, true); keyY =(byte[]) ArrayHelper.resizeArray(keyY, new byte[keyYSize], false, true); keyX =(byte[]) ArrayHelper.resizeArray(keyX, new byte[keyXSize], false, true); 

        keyPRef = new byte[][] {keyPrivExpOrP}; keyPSizeRef = new int[] {keyPSize};
        keyQRef = new byte[][] {keyQ}; keyQSizeRef = new int[] {keyQSize};
        keyGRef = new byte[][] {keyG}; keyGSizeRef = new int[] {keyGSize};
        keyYRef = new byte[][] {keyY}; keyYSizeRef = new int[] {keyYSize};
        keyXRef = new byte[][] {keyX}; keyXSizeRef = new int[] {keyXSize};
        decodeOk = SBDSA.decodePrivateKey(privateKey,
          keyPRef, keyPSizeRef, keyQRef, keyQSizeRef, keyGRef, keyGSizeRef, keyYRef, keyYSizeRef, keyXRef, keyXSizeRef);
        keyPrivExpOrP = keyPRef[0]; keyPSize = keyPSizeRef[0];
        keyQ = keyQRef[0]; keyQSize = keyQSizeRef[0];
        keyG = keyGRef[0]; keyGSize = keyGSizeRef[0];
        keyY = keyYRef[0]; keyYSize = keyYSizeRef[0];
        keyX = keyXRef[0];

        if (decodeOk)
        {
          keyPrivExpOrP =(byte[]) ArrayHelper.resizeArray(keyPrivExpOrP, new byte[keyPSize], false, true); keyQ =(byte[]) ArrayHelper.resizeArray(keyQ, new byte[keyQSize], false, true); keyG =(byte[]) ArrayHelper.resizeArray(keyG, new byte[keyGSize], false, true); keyY =(byte[]) ArrayHelper.resizeArray(keyY, new byte[keyYSize], false, true); 
          // Domain parameters p, q, g and the public value y must all equal the certificate's for
          // a match.
          decoded = SBPKCS12.compareInt32Mem(certModulusOrP, keyPrivExpOrP) &&
            SBPKCS12.compareInt32Mem(certExponentOrQ, keyQ) &&
            SBPKCS12.compareInt32Mem(keyModulusOrCertG, keyG) &&
            SBPKCS12.compareInt32Mem(keyExponentOrCertY, keyY);
        }
        else
          decoded = false;
      }
      else if (certificate.getPublicKeyAlgorithm() == 21)
      {
        // Stays false if the default handler swallows an exception below.
        decoded = false;
        TElECKeyMaterial ekm;
        try
        {
            ekm = new TElECKeyMaterial();
            try
            {
                // Copying the certificate's key material first gives the loaded secret the
                // certificate's parameters to be compared against.
                ekm.assign(certificate.getKeyMaterial());
                // A null key is passed on with length 0 rather than dereferenced.
                ekm.loadSecret(privateKey, 0, (privateKey != null) ? privateKey.length : 0);
                // The comparison is made against the certificate's key material, not against the
                // copy.
                decoded = ekm.equals(certificate.getKeyMaterial(), true);
            }
            finally
            {
                // freeAndNil takes its reference through a one-element array, so the field is read
                // back after the call.
                Object[] freeAndNilTemp = {ekm};
                SBUtils.freeAndNil(freeAndNilTemp);
                ekm = (TElECKeyMaterial)freeAndNilTemp[0];
            }
        }
        catch(Exception E)
        {
            // The exception propagates only when the default handler returns true. Otherwise it is
            // dropped and the method returns false.
            if (SBBaseClasses.defaultExceptionHandler(E, ""))
              throw E;
        }
      }
      else if ((certificate.getPublicKeyAlgorithm() == 88) ||
               (certificate.getPublicKeyAlgorithm() == 90))
        decoded = (privateKey != null) && (privateKey.length == 32);
      else if ((certificate.getPublicKeyAlgorithm() == 89) ||
               (certificate.getPublicKeyAlgorithm() == 91))
        decoded = (privateKey != null) && (privateKey.length == 57);
      else if ((certificate.getPublicKeyAlgorithm() == 23) ||
               (certificate.getPublicKeyAlgorithm() == 24))
        decoded = true;
      else
        decoded = false;
    }
    finally
    {
      // Runs on every path, so the decoded key bytes are handed back even when decoding throws.
      SBUtils.releaseArrays(new byte[][] {certModulusOrP}, new byte[][] {certExponentOrQ}, new byte[][] {keyModulusOrCertG},
        new byte[][] {keyExponentOrCertY}, new byte[][] {keyPrivExpOrP}, new byte[][] {keyQ}, new byte[][] {keyG},
        new byte[][] {keyY}, new byte[][] {keyX});
    }
    return decoded;
    }
    catch (Throwable e)
    {
      // Rethrows any Throwable, checked exceptions from the EC branch included, without a throws
      // clause on the method.
      throw rethrow(e);
    }
  }

	public final int loadFromBuffer(byte[] input)
	{
		int result;
		byte[]  oid = new byte[0], dsaPrivKey = new byte[0],
				authSafe = new byte[0];

		// All previous certificates, CRLs and keys are dropped before parsing. A failed load
		// therefore leaves the message empty or partly filled, never with the old contents.
		while (FCertificates.getCount() > 0)
		{
			FCertificates.remove(0);
		}
		FCRLs.clear();
		FPrivateKeys.clear();
		FPrivateKeyParams.clear();
		FPrivateKeyAlgorithms.clear();
		
		TElASN1ConstrainedTag  tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (tag.loadFromBufferSingle(input) == -1)
			{
				result = 7937;
				return result;
			}

			if (tag.getCount() != 1)
			{
				result = 7938;
				return result;
			}
			
			// The tag ID is masked because 160 (0xA0) would read as -96 as a signed byte; 48 is
			// SEQUENCE, 2 INTEGER, 6 OID, 4 OCTET STRING and 160 the constructed [0] wrapper.
			if (!(tag.getField(0).getIsConstrained() && (tag.getField(0).getTagId() & 0xFF) == 48))
			{
				result = 7939;
				return result;
			}
			
			TElASN1ConstrainedTag  containers = (TElASN1ConstrainedTag)tag.getField(0);
			// The PFX holds a version INTEGER, the authSafe ContentInfo and an optional macData,
			// so only 2 or 3 elements are valid.
			if (!((containers.getCount() <= 3) && (containers.getCount() >= 2) && 
					(!containers.getField(0).getIsConstrained() && (containers.getField(0).getTagId() & 0xFF) == 2)) )
			{
				result = 7939;
				return result;
			}

			byte[]  versionContent = ((TElASN1SimpleTag)containers.getField(0)).getContent();
			// The version content must be the single byte 3.
			if (!SBBufferUtils.compareContent(versionContent, SBBufferUtils.getByteArrayFromByte((byte)3)))
			{
				result = 7940;
				return result;
			}

			if (!(containers.getField(1).getIsConstrained() && (containers.getField(1).getTagId() & 0xFF) == 48))
			{
				result = 7939;
				return result;
			}

			// first call reports the required size, second call fills the buffer
			authSafe = (byte[]) ArrayHelper.resize(authSafe, new byte[0], false, true);
			byte[][] info = new byte[1][];
			ArrayHelper.fillEmpty(info, 0);
			info[0] = authSafe;
			int[] size = {0};
			byte[][] oidRef = new byte[1][];
			ArrayHelper.fillEmpty(oidRef, 0);
			oidRef[0] = oid;
			SBPKCS7.processContentInfo((TElASN1ConstrainedTag)containers.getField(1), info, size, oidRef);
			oid = oidRef[0];
			authSafe = (byte[]) ArrayHelper.resize(info[0], new byte[size[0]], false, true);

			info = new byte[1][];
			ArrayHelper.fillEmpty(info, 0);
			info[0] = authSafe;
			oidRef = new byte[1][];
			ArrayHelper.fillEmpty(oidRef, 0);
			oidRef[0] = oid;
			boolean processed = SBPKCS7.processContentInfo((TElASN1ConstrainedTag)containers.getField(1), info, size, oidRef);
			// Only plain PKCS#7 data content is accepted as the authenticated safe. Any other
			// content type, or a failed second pass, returns 7941 before any bag is read.
			if (!processed || !SBBufferUtils.compareContent(oidRef[0], SBConstants.SB_OID_PKCS7_DATA))
			{
				result = 7941;
				return result;
			}
			authSafe = (byte[]) ArrayHelper.resize(info[0], new byte[size[0]], false, true);

			result = processAuthenticatedSafe(authSafe);
			if (result != 0)
			{
				return result;
			}

			if (containers.getCount() == 3)
			{
				if (!containers.getField(2).getIsConstrained())
				{
					result = 7939;
					return result;
				}
                
				// The MAC is checked over the authSafe bytes only after the bags have been parsed.
				// On a MAC error the collections still hold whatever the bags added.
				result = processMACData((TElASN1ConstrainedTag)containers.getField(2), authSafe);
				if (result != 0)
				{
					return result;
				}
			}

			int certCount = FCertificates.getCount();
			// Each certificate takes the first key that matches it, and a key may be loaded into
			// several certificates.
			for (int i = 0; i < certCount; i++)
			{
				int keyCount = FPrivateKeys.getCount();
				for (int j = 0; j < keyCount; j++)
				{
					boolean matches = keyCorresponds(FCertificates.getCertificate(i), (byte[])FPrivateKeys.getItem(j));
					if (matches)
					{
						FCertificates.getCertificate(i).loadKeyFromBuffer(FPrivateKeys.getArrays(j));
						break;
					}
					else if (!matches && (FCertificates.getCertificate(i).getPublicKeyAlgorithm() == 4))
					{
						// PKCS#12 does not hold the public part of DSA keys, so the key is composed with the certificate
						byte[] sizingBuffer = (byte[]) ArrayHelper.resize(dsaPrivKey, new byte[0], false, true);
						byte[][] keyRef = new byte[1][];
						ArrayHelper.fillEmpty(keyRef, 0);
						keyRef[0] = sizingBuffer;
						int[] keySize = {0};
						composeDSAPrivateKey((byte[])FPrivateKeys.getItem(j), FCertificates.getCertificate(i), keyRef, keySize);
						byte[] keyBuffer = (byte[]) ArrayHelper.resize(keyRef[0], new byte[keySize[0]], false, true);
						keyRef = new byte[1][];
						ArrayHelper.fillEmpty(keyRef, 0);
						keyRef[0] = keyBuffer;
						boolean composed = composeDSAPrivateKey((byte[])FPrivateKeys.getItem(j), FCertificates.getCertificate(i), keyRef, keySize);
						dsaPrivKey = keyRef[0];
						if (composed)
						{
							dsaPrivKey = (byte[]) ArrayHelper.resize(dsaPrivKey, new byte[keySize[0]], false, true);
							FCertificates.getCertificate(i).loadKeyFromBuffer(dsaPrivKey);
							break;
						}
					}
				}
			}
			result = 0;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{tag});
		}

		return result;
	}
    
	public final int processAuthenticatedSafe(byte[] input)
    {
        int result = 0;
        byte[]  safeContents = new byte[0];
        TElASN1ConstrainedTag  asnTag = TElASN1ConstrainedTag.createInstance();
        
        try
        {
            if (!asnTag.loadFromBuffer(input) || asnTag.getCount() != 1)
            {
                result = 7937;
                return result;
            }

            if (!asnTag.getField(0).getIsConstrained() || ((asnTag.getField(0).getTagId() & 0xFF) != 48))
            {
                result = 7942;
                return result;
            }

            TElASN1ConstrainedTag  safes = (TElASN1ConstrainedTag)asnTag.getField(0);
            // An empty safe sequence gives lastIndex -1, skips the loop and returns 0.
            int lastIndex = safes.getCount() - 1;
            for (int i = 0; i <= lastIndex; i++) {
            	
                if (!safes.getField(i).getIsConstrained() || ((safes.getField(i).getTagId() & 0xFF) != 48))
                {
                    result = 7942;
                    break;
                }

                TElPKCS7Message  safeContentsMsg = new TElPKCS7Message();
                try
                {
                    safeContents = (byte[]) ArrayHelper.resize(safeContents, new byte[0], false, true);
                    
                    // first call reports the required size, second call fills the buffer
                    TElASN1CustomTag t = safes.getField(i); 
                    byte[][] buffer = new byte[1][];
                    ArrayHelper.fillEmpty(buffer, 0);
                    buffer[0] = safeContents;
                    int[] size = {0};
                    // Each SafeContents element is re-encoded so that it can be parsed as a
                    // separate PKCS#7 message.
                    t.saveToBuffer(buffer, size);
                    byte[] sized = (byte[]) ArrayHelper.resize(buffer[0], new byte[size[0]], false, true);
                    
                    t = safes.getField(i);
                    buffer = new byte[1][];
                    ArrayHelper.fillEmpty(buffer, 0);
                    buffer[0] = sized;
                    t.saveToBuffer(buffer, size);
                    safeContents = (byte[]) ArrayHelper.resize(buffer[0], new byte[size[0]], false, true);
                    
                    int resLoad = safeContentsMsg.loadFromBuffer(safeContents);
                    if (resLoad == 0)
                    {
                    	// In check-format-only mode, the first safe that loads returns 7959 and no
                    	// bags are processed.
                    	int resProcessing = !getCheckFormatOnly() ? processSafeContents(safeContentsMsg) : 7959; 
                    	
                        // The loop stops at the first processing error or after the last safe. A
                        // result of 0 therefore means every safe was processed.
                        if (resProcessing != 0 || i == lastIndex)
                        {
                        	result = resProcessing;
                            break;
                        }
                    }
                    else
                    {
                        result = 7942;
                        break;
                    }
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{safeContentsMsg});
                }                
            }
            
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{asnTag});
            byte[][] released = new byte[1][];
            ArrayHelper.fillEmpty(released, 0);
            released[0] = safeContents;
            // The serialized safe buffer is released on every exit path, including early breaks.
            SBUtils.releaseArray(released);
        }

        return result;
    }
    
	public final int processCRLBag(TElASN1ConstrainedTag crlsForOid)
	{
	    byte[] crlContent = SBUtils.emptyArray();
	    TElCertificateRevocationList crl = null;
	    
	    // A CRL bag is a SEQUENCE of exactly two elements: the CRL type OID and an explicit [0]
	    // holding one OCTET STRING.
	    if (!crlsForOid.checkType((byte)48, true) || crlsForOid.getCount() != 2) {
	        return 7957;
	    }
	    
	    if (!((!crlsForOid.getField(0).getIsConstrained()) && 
	    		((crlsForOid.getField(0).getTagId() & 0xFF) == 6) &&
	    		(crlsForOid.getField(1).getIsConstrained()) &&
	    		((crlsForOid.getField(1).getTagId() & 0xFF) == 160))) {
	        return 7957;
	    }
	    
	    if (!SBBufferUtils.compareContent(
	    		((TElASN1SimpleTag)crlsForOid.getField(0)).getContent(), 
	    		SBPKCS12.SB_OID_CRL_TYPE_X509)) {
	        
	        // unsupported type of CRLs
	        return 7958;
	    }
	    
	    if (!(((TElASN1ConstrainedTag)crlsForOid.getField(1)).getCount() == 1 && 
	    	(!((TElASN1ConstrainedTag)crlsForOid.getField(1)).getField(0).getIsConstrained()) && 
	    	(((TElASN1ConstrainedTag)crlsForOid.getField(1)).getField(0).getTagId() & 0xFF) == 4))
	    {
	        return 7957;
	    }  	
	    
	    crlContent = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)crlsForOid.getField(1)).getField(0)).getContent();
	    crl = new TElCertificateRevocationList(null);
	    
	    try
	    {
	        // A CRL that fails to load is skipped, and the bag still returns 0.
	        if (crl.loadFromBuffer(crlContent, 0, crlContent != null ? crlContent.length : 0) == 0)
	        {
	            FCRLs.add(crl);
	        }  	    	
	    }
	    finally
	    {
	    	SBUtils.freeAndNil(new Object[]{crl});
	    }
	    return 0;
	}

	public final int processCertBag(TElASN1ConstrainedTag certBag, String friendlyName)
	{
	    int result = 0;

	    // A certificate bag has the same shape as a CRL bag: a type OID, then [0] wrapping one
	    // OCTET STRING with the DER certificate.
	    if (!(((certBag.getTagId() & 0xFF) == 48) && (certBag.getCount() == 2))) {
	        
	        result = 7950;
	        return result;
	    }
	    
	    if (!((!certBag.getField(0).getIsConstrained() && (certBag.getField(0).getTagId() & 0xFF) == 6) && 
	    		certBag.getField(1).getIsConstrained() && (certBag.getField(1).getTagId() & 0xFF) == 160)) {
	        
	        result = 7950;
	        return result;
	    }
	    
	    if (!SBBufferUtils.compareContent(
	    		((TElASN1SimpleTag)certBag.getField(0)).getContent(), 
	    		SBPKCS12.SB_OID_CERT_TYPE_X509)) {
	        
	        // unsupported type of certificate
	        result = 7951;
	        return result;
	    }
	    
	    if (!(((TElASN1ConstrainedTag)certBag.getField(1)).getCount() == 1 && 
	    	(!((TElASN1ConstrainedTag)certBag.getField(1)).getField(0).getIsConstrained()) && 
	    	(((TElASN1ConstrainedTag)certBag.getField(1)).getField(0).getTagId() & 0xFF) == 4))
	    {

	    	result = 7950;
	        return result;
	    } 

	    TElX509Certificate cert = new TElX509Certificate(null);
	    // The provider manager is set before loading so that key handling in the certificate uses
	    // the message's providers.
	    cert.setCryptoProviderManager(FCryptoProviderManager);
	    
	    byte[] buf = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)certBag.getField(1)).getField(0)).getContent();
	    cert.loadFromBuffer(buf);
	    cert.setFriendlyName(friendlyName);
	    FCertificates.add(cert, true);
	    SBUtils.freeAndNil(new Object[]{cert});

	    return result;
	}


	/**
	 * Decrypts the message's encrypted content with FPassword and passes the plaintext to
	 * processSafeBags. Returns 0 on success or an error code; no exception from the non-29250 path
	 * is caught here.
	 */
	public final int processEncryptedSafeBags( TElPKCS7Message message)
	{
			int result = 0;
			int[] aKeyLength = new int[1];
			int[] aIVLength = new int[1];
			boolean[] aPasswordingVariants = new boolean[0];
			byte[] aBuf = new byte[0];
			byte[] IV = SBUtils.emptyArray();
			byte[] aKey = SBUtils.emptyArray();
			byte[] aSalt = SBUtils.emptyArray();
			boolean decrypted = false;
			int decryptedLen = 0;

			aKeyLength[0] = 0;
			aIVLength[0] = 0;

		try
		{
	  int alg = SBConstants.getPBEAlgorithmByOID(message.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithm());
			// This code sets 7947 and skips decryption; salt, key and IV stay empty for the
			// finally block.
			if (alg == 32767) 
				result = 7947;
			else
			{
				if (alg != 29250) 
				{
					byte[] aParams = message.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithmParams();
					byte[][] saltRef = new byte[1][];
					ArrayHelper.initElements(saltRef, 0);
					saltRef[0] = aSalt;
					int[] iterCountRef = new int[] {0};
					// Salt and iteration count come back through one-element arrays. A false
					// result leaves them unused and sets 7949.
					boolean processPBEAlgorithmParamsResult = SBPKCS12.processPBEAlgorithmParams(aParams, saltRef, iterCountRef);
					aSalt = saltRef[0];
					int aIterCount = iterCountRef[0];
					if (processPBEAlgorithmParamsResult) 
					{
						if (getKeyAndIVLengths(alg, aKeyLength, aIVLength)) 
						{
							// with an empty password, also try the alternative password form
							if ((FPassword == null || FPassword.length() == 0) && FUseEmptyPasswordWorkaround) 
							{
								// Two variants are tried only for a null or empty password with
								// FUseEmptyPasswordWorkaround set, and false always comes first.
								// Otherwise the single variant false is tried.
								aPasswordingVariants = (boolean[]) ArrayHelper.resizeArray(aPasswordingVariants, new boolean[2], false, true);
								aPasswordingVariants[0] = false;
								aPasswordingVariants[1] = true;
							} 
							else 
							{
								aPasswordingVariants = (boolean[]) ArrayHelper.resizeArray(aPasswordingVariants, new boolean[1], false, true);
								aPasswordingVariants[0] = false;
							}
							// j is the last variant index. Failing at i == j ends the loop with
							// 7955.
							int j = aPasswordingVariants.length - 1;
							for (int i = 0; i <= j; i++) 
							{
								// diversifier 1 derives the key, 2 derives the IV
								aKey = deriveKeyFromPassword(FPassword, aSalt, (byte) 1, 28929, aIterCount, aKeyLength[0], aPasswordingVariants[i]);
								IV = deriveKeyFromPassword(FPassword, aSalt, (byte) 2, 28929, aIterCount, aIVLength[0], aPasswordingVariants[i]);

								byte[] encContent = message.getEncryptedData().getEncryptedContent().getEncryptedContent();
								int encContentLen = (encContent == null) ? 0 : encContent.length;
								// aBuf starts at the ciphertext length. Each decrypt call writes
								// the real output length back through tlen.
								aBuf = (byte[]) ArrayHelper.resizeArray(aBuf, new byte[encContentLen], false, true);
								boolean processResult = false;
								// Codes below 29185, or codes not listed in the switch, leave
								// processResult false. Every variant then fails and the result is
								// 7955.
								if (alg >= 29185) 
								{
									switch (alg) 
									{
										case 29185:
										case 29186: 
																				{
																						byte[] buf1 = message.getEncryptedData().getEncryptedContent().getEncryptedContent();
                                                                                         byte[][] refbuf = new byte[1][];
                                                                                         ArrayHelper.initElements(refbuf, 0);
                                                                                        refbuf[0] = aBuf;
                                                                                         int[] tlen = new int[] {encContentLen};
                                                                                         // RC4 is given only the key, so the derived IV goes
                                                                                         // unused on this path.
                                                                                         processResult = decryptRC4(buf1, refbuf, tlen, aKey);
                                                                                         aBuf = refbuf[0];
                                                                                        encContentLen = tlen[0];
                                                                                 }
										break;
										case 29188: 
										case 29189: 
																		{
                                                                        byte[] buf1 = message.getEncryptedData().getEncryptedContent().getEncryptedContent();
                                                                        byte[][] refbuf = new byte[1][];
                                                                        ArrayHelper.initElements(refbuf, 0);
                                                                        refbuf[0] = aBuf;
                                                                        int[] tlen = new int[] {encContentLen};
                                                                        processResult = decryptRC2(buf1, refbuf, tlen, aKey, IV);
                                                                        aBuf = refbuf[0];
                                                                        encContentLen = tlen[0];
                                                                }
										break;
										case 29187: 
																															{
                                                                        byte[] buf1 = message.getEncryptedData().getEncryptedContent().getEncryptedContent();
                                                                        byte[][] refbuf = new byte[1][];
                                                                        ArrayHelper.initElements(refbuf, 0);
                                                                        refbuf[0] = aBuf;
                                                                        int[] tlen = new int[] {encContentLen};
                                                                        processResult = decrypt3DES(buf1, refbuf, tlen, aKey, IV);
                                                                        aBuf = refbuf[0];
                                                                        encContentLen = tlen[0];
                                                                }
										break;
									}
								}
								// non-empty plaintext has to start with an ASN.1 SEQUENCE tag
								if (processResult && (encContentLen <= 0 || (aBuf[0] & 0xff) == 0x30))
								{
									// A zero-length output counts as success without reading
									// aBuf[0].
									decrypted = true;
									decryptedLen = encContentLen;
									break;
								} 
								else if (j <= i) 
								{
									result = 7955;
									break;
								}
							} 
						} 
						else
							result = 7948;
					} 
					else
						result = 7949;
				} 
				else
				{
					// this algorithm is decrypted through TElPKCS5PBE
					try
					{
						TElPKCS5PBE pbe = new TElPKCS5PBE(message.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithm(),
								message.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithmParams());
						try
						{
							byte[] encContent = message.getEncryptedData().getEncryptedContent().getEncryptedContent();
							int encContentLen = (encContent == null) ? 0 : encContent.length;
							// Leaves 32 spare bytes past the ciphertext. For example, 1000 bytes
							// of ciphertext give a 1032-byte buffer, and decrypt reports the bytes
							// it used through outLenRef.
							int outLen = encContentLen + 32;
							aBuf = (byte[]) ArrayHelper.resizeArray(aBuf, new byte[outLen], false, true);
							int[] outLenRef = new int[] {outLen};
							pbe.decrypt(encContent, 0, encContentLen, aBuf, 0, outLenRef, FPassword);
							decryptedLen = outLenRef[0];
						}
						finally
						{
							// pbe is freed even when decrypt throws.
							Object[] pbeRef = new Object[] {pbe};
							SBUtils.freeAndNil(pbeRef);
						}
						// Reached only if construction and decrypt both returned normally.
						decrypted = true;
					}
					catch (EElPKCS5InvalidParameterError | EElPKCS5UnsupportedError e)
					{
						result = 7949;
					}
					catch (Exception e)
					{
						result = 7955;
					}
				}
			} 

			if (decrypted)
			{
				// Trims the spare capacity so processSafeBags sees only decryptedLen bytes. For
				// example, a 1032-byte buffer with 992 bytes decrypted becomes 992.
				aBuf = (byte[]) ArrayHelper.resizeArray(aBuf, new byte[decryptedLen], false, true);
				result = processSafeBags(aBuf);
				// Any nonzero code from processSafeBags is reported as 7955.
				if (result != 0)
					result = 7955;
			}
		}
		finally
		{
			// Runs on every path, including exceptions and early error codes.
			byte[][] saltRef = new byte[1][];
			ArrayHelper.initElements(saltRef, 0);
			saltRef[0] = aSalt;
			SBUtils.releaseArray(saltRef);
			byte[][] keyRef = new byte[1][];
			ArrayHelper.initElements(keyRef, 0);
			keyRef[0] = aKey;
			SBUtils.releaseArray(keyRef);
			byte[][] ivRef = new byte[1][];
			ArrayHelper.initElements(ivRef, 0);
			ivRef[0] = IV;
			SBUtils.releaseArray(ivRef);
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initElements(bufRef, 0);
			bufRef[0] = aBuf;
			SBUtils.releaseArray(bufRef);
			boolean[][] variantsRef = new boolean[1][];
			ArrayHelper.initElements(variantsRef, 0);
			variantsRef[0] = aPasswordingVariants;
			SBUtils.releaseArray(variantsRef);
		}
	  return result;
	}

	/**
	 * Serializes the bag, parses it with processPrivateKeyInfo, and on success appends algorithm,
	 * key and params. Returns that call's result, where 0 means success.
	 */
	public final int processKeyBag(TElASN1ConstrainedTag bag)
	{
		int result;
		byte[] aPrivateKeyParams = new byte[0];
		byte[] aPrivateKey = new byte[0];
		byte[] aPrivateKeyAlgorithm = new byte[0];

		byte[] b1 = new byte[0];

		try 
		{
            byte[][] b1ref = new byte[1][];
            ArrayHelper.initElements(b1ref, 0);
            b1ref[0] = b1;
			int[] b1Len = new int[] {0};
			// The first call starts from an empty buffer and length 0. The length written back
			// sizes b1 for the second call.
			bag.saveToBuffer(b1ref, b1Len);
            b1 = b1ref[0];
			b1 = (byte[]) ArrayHelper.resizeArray(b1, new byte[b1Len[0]], false, true);
            byte[][] bufref = new byte[1][];
            ArrayHelper.initElements(bufref, 0);
            bufref[0] = b1;
			b1Len = new int[] {b1Len[0]};
			bag.saveToBuffer(bufref, b1Len);
            b1 = bufref[0];
			// Trims b1 to the length the second call reports.
			b1 = (byte[]) ArrayHelper.resizeArray(b1, new byte[b1Len[0]], false, true);

            byte[][] s1ref = new byte[1][];
            ArrayHelper.initElements(s1ref, 0);
            s1ref[0] = aPrivateKeyAlgorithm;
            byte[][] s2ref = new byte[1][];
            ArrayHelper.initElements(s2ref, 0);
            s2ref[0] = aPrivateKey;
            byte[][] s3ref = new byte[1][];
            ArrayHelper.initElements(s3ref, 0);
            s3ref[0] = aPrivateKeyParams;
			result = processPrivateKeyInfo(b1, s1ref, s2ref, s3ref);
            aPrivateKeyAlgorithm = s1ref[0];
            aPrivateKey = s2ref[0];
            aPrivateKeyParams = s3ref[0];
			if (result == 0)
			{
				// The three lists stay parallel. Either all get an entry at the same index or none
				// do.
				this.FPrivateKeys.add(aPrivateKey);
				this.FPrivateKeyParams.add(aPrivateKeyParams);
				this.FPrivateKeyAlgorithms.add(aPrivateKeyAlgorithm);
			}
		} 
		finally 
		{

            byte[][] b1ref = new byte[1][];
            ArrayHelper.initElements(b1ref, 0);
            b1ref[0] = b1;
			SBUtils.releaseArray(b1ref);

            byte[][] all = new byte[1][];
            ArrayHelper.initElements(all, 0);
            all[0] = aPrivateKeyAlgorithm;
			SBUtils.releaseArray(all);

            byte[][] alk = new byte[1][];
            ArrayHelper.initElements(alk, 0);
            alk[0] = aPrivateKey;
			SBUtils.releaseArray(alk);

            byte[][] alr = new byte[1][];
            ArrayHelper.initElements(alr, 0);
            alr[0] = aPrivateKeyParams;
			SBUtils.releaseArray(alr);
		}
		return result;
	}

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

	public final int processShroudedKeyBag(TElASN1ConstrainedTag bagContent)
    {
        try
        {
            byte[] algorithm = new byte[0];
            byte[] key = new byte[0];
            byte[] pbeParams = new byte[0];
            byte[] keyParams = new byte[0];
            byte[] buf = new byte[0];
            boolean[] UseEmptyPasswordWorkaroundEx = new boolean[0];
            byte[] _iv = SBUtils.emptyArray();
            byte[] salt = SBUtils.emptyArray();
            try
            {
                // The bag must be a SEQUENCE of exactly two fields, an algorithm identifier and
                // the encrypted key.
                if ((bagContent.getTagId() & 0xFF) != SBASN1Tree.SB_ASN1_SEQUENCE || bagContent.getCount() != 2)
                    return 7946;
                byte[][] algorithmOut = new byte[1][];
                ArrayHelper.initArray(algorithmOut, 0);
                algorithmOut[0] = algorithm;
                byte[][] pbeParamsOut = new byte[1][];
                ArrayHelper.initArray(pbeParamsOut, 0);
                pbeParamsOut[0] = pbeParams;
                int algIdResult = SBPKCS7Utils.processAlgorithmIdentifier(bagContent.getField(0), algorithmOut, pbeParamsOut, false);
                algorithm = algorithmOut[0];
                pbeParams = pbeParamsOut[0];
                if (algIdResult != 0)
                    return 7946;

                int pbeAlg = SBConstants.getPBEAlgorithmByOID(algorithm);
                // 32767 means the OID maps to no known PBE algorithm.
                if (pbeAlg == 32767) return 7947;
                int[] keyLengthRef = new int[] { 0 };
                int[] ivLengthRef = new int[] { 0 };
                boolean lengthsFound = getKeyAndIVLengths(pbeAlg, keyLengthRef, ivLengthRef);
                int keyLength = keyLengthRef[0], ivLength = ivLengthRef[0];
                if (!lengthsFound)
                    return 7948;
                // The encrypted key must be a primitive OCTET STRING.
                if (bagContent.getField(1).getIsConstrained() || (bagContent.getField(1).getTagId() & 0xFF) != SBASN1Tree.SB_ASN1_OCTETSTRING)
                    return 7946;

                TElASN1ConstrainedTag pbeParamsTag = TElASN1ConstrainedTag.createInstance();
                try
                {
                    // The PBE parameters must parse to a single constrained SEQUENCE. This check
                    // runs for every algorithm, including 29250.
                    if (!pbeParamsTag.loadFromBuffer(pbeParams) ||
                        pbeParamsTag.getCount() != 1 ||
                        !pbeParamsTag.getField(0).getIsConstrained() ||
                        (pbeParamsTag.getField(0).getTagId() & 0xFF) != SBASN1Tree.SB_ASN1_SEQUENCE)
                    {
                        return 7946;
                    }

                    // Algorithm 29250 is handled wholly by the PKCS#5 object from the raw
                    // parameters. The salt and iteration checks below apply only to the other
                    // algorithms.
                    if (pbeAlg == 29250)
                    {
                        // Decryption through the PKCS#5 PBE object
                        int decryptedLen;
                        try
                        {
                            TElPKCS5PBE pbe = new TElPKCS5PBE(algorithm, pbeParams);
                            try
                            {
                                byte[] content = ((TElASN1SimpleTag)bagContent.getField(1)).getContent();
                                // The buffer leaves 32 bytes beyond the ciphertext length, so 1200
                                // bytes of content get a 1232-byte buffer. bufLen carries the
                                // capacity in and the decrypted length out.
                                int bufSize = (content != null ? content.length : 0) + 32;
                                buf = (byte[]) ArrayHelper.resize(buf, new byte[bufSize], false, true);
                                // A null content is treated as zero-length input.
                                int len = content != null ? content.length : 0;
                                int[] bufLen = new int[] { bufSize };
                                pbe.decrypt(content, 0, len, buf, 0, bufLen, FPassword);
                                decryptedLen = bufLen[0];
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] { pbe });
                            }
                        }
                        catch (EElPKCS5InvalidParameterError | EElPKCS5UnsupportedError exc5)
                        {
                            return 7949;
                        }
                        catch (Exception e)
                        {
                            return 7955;
                        }

                        // The buffer is cut to the decrypted length so that the spare bytes are
                        // not parsed as part of the key info.
                        buf = (byte[]) ArrayHelper.resize(buf, new byte[decryptedLen], false, true);
                        byte[][] keyAlgorithmRef = new byte[1][];
                        ArrayHelper.initArray(keyAlgorithmRef, 0);
                        keyAlgorithmRef[0] = algorithm;
                        byte[][] privateKeyRef = new byte[1][];
                        ArrayHelper.initArray(privateKeyRef, 0);
                        privateKeyRef[0] = key;
                        byte[][] privateKeyParamsRef = new byte[1][];
                        ArrayHelper.initArray(privateKeyParamsRef, 0);
                        privateKeyParamsRef[0] = keyParams;
                        // On return, algorithm holds the key's own algorithm, not the PBE
                        // algorithm it held before. That is the value stored alongside the key.
                        int result = processPrivateKeyInfo(buf, keyAlgorithmRef, privateKeyRef, privateKeyParamsRef);
                        algorithm = keyAlgorithmRef[0];
                        key = privateKeyRef[0];
                        keyParams = privateKeyParamsRef[0];
                        if (result == 0)
                        {
                            // All three lists grow together and only on success, so one index
                            // addresses the same key, parameters and algorithm in each.
                            FPrivateKeys.add(key);
                            FPrivateKeyParams.add(keyParams);
                            FPrivateKeyAlgorithms.add(algorithm);
                        }
                        return result;
                    }

                    // For the remaining algorithms the parameters must be a SEQUENCE of exactly a
                    // primitive OCTET STRING salt and a primitive INTEGER iteration count.
                    boolean condition = ((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getCount() == 2 &&
                        !((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(0).getIsConstrained() &&
                        (((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(0).getTagId() & 0xFF) == SBASN1Tree.SB_ASN1_OCTETSTRING &&
                        !((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(1).getIsConstrained() &&
                        (((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(1).getTagId() & 0xFF) == SBASN1Tree.SB_ASN1_INTEGER;

                    if (condition) {
                        salt = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(0)).getContent();
                    } else {
                        return 7946;
                    }

                    int iterCount = SBPKCS12.bufToInt(((TElASN1SimpleTag)((TElASN1ConstrainedTag)pbeParamsTag.getField(0)).getField(1)).getContent());
                    // The empty-password workaround applies only when the flag is set and the
                    // password is null or empty. The plain derivation is tried first and the
                    // workaround derivation second.
                    if (FUseEmptyPasswordWorkaround && (FPassword == null || FPassword.length() == 0))
                    {
                        // An empty password is tried both ways
                        UseEmptyPasswordWorkaroundEx = (boolean[]) ArrayHelper.resize(UseEmptyPasswordWorkaroundEx, new boolean[2], false, true);
                        UseEmptyPasswordWorkaroundEx[0] = false;
                        UseEmptyPasswordWorkaroundEx[1] = true;
                    }
                    else
                    {
                        UseEmptyPasswordWorkaroundEx = (boolean[]) ArrayHelper.resize(UseEmptyPasswordWorkaroundEx, new boolean[1], false, true);
                        UseEmptyPasswordWorkaroundEx[0] = false;
                    }

                    // Starts at 7955 so that 7955 is returned when no pass decrypts. When a pass
                    // decrypts but the key info is rejected, a later pass may still run, and the
                    // last pass's result is the one returned.
                    int result = 7955;

                    for (int wks = 0, stop_wks = UseEmptyPasswordWorkaroundEx.length-1 ; wks <= stop_wks ; wks++)
                    {
                        // Key material (1) and IV material (2) derived from the password
                        key = deriveKeyFromPassword(FPassword, salt, (byte)1,
                            28929, iterCount, keyLength, UseEmptyPasswordWorkaroundEx[wks]);
                        _iv = deriveKeyFromPassword(FPassword, salt, (byte)2,
                            28929, iterCount, ivLength, UseEmptyPasswordWorkaroundEx[wks]);

                        byte[] content = ((TElASN1SimpleTag)bagContent.getField(1)).getContent();
                        int len = content != null ? content.length : 0;
                        // The output buffer starts as long as the ciphertext. destLen carries that
                        // capacity in and the plaintext length out.
                        buf = (byte[]) ArrayHelper.resize(buf, new byte[len], false, true);

                        byte[][] destBytes = new byte[1][];
                        ArrayHelper.initArray(destBytes, 0);
                        destBytes[0] = buf;
                        int[] destLen = new int[] { len };

                        boolean dr;

                        // An algorithm that has key and IV lengths but no decryptor here still
                        // ends with 7948, even on a later pass.
                        if (pbeAlg == 29185 || pbeAlg == 29186)
                        {
                            dr = decryptRC4(((TElASN1SimpleTag)bagContent.getField(1)).getContent(), destBytes, destLen, key);
                        }
                        else if (pbeAlg == 29187)
                        {
                            dr = decrypt3DES(((TElASN1SimpleTag)bagContent.getField(1)).getContent(), destBytes, destLen, key, _iv);
                        }
                        else if (pbeAlg == 29188 || pbeAlg == 29189)
                        {
                            dr = decryptRC2(((TElASN1SimpleTag)bagContent.getField(1)).getContent(), destBytes, destLen, key, _iv);
                        }
                        else
                        {
                            return 7948;
                        }
                        // The decrypt call may replace the array, so buf is taken back from the
                        // holder.
                        buf = destBytes[0];

                        if (dr)
                        {
                            buf = (byte[]) ArrayHelper.resize(buf, new byte[destLen[0]], false, true);

                            byte[][] keyAlgorithmRef = new byte[1][];
                            ArrayHelper.initArray(keyAlgorithmRef, 0);
                            keyAlgorithmRef[0] = algorithm;
                            byte[][] privateKeyRef = new byte[1][];
                            ArrayHelper.initArray(privateKeyRef, 0);
                            privateKeyRef[0] = key;
                            byte[][] privateKeyParamsRef = new byte[1][];
                            ArrayHelper.initArray(privateKeyParamsRef, 0);
                            privateKeyParamsRef[0] = keyParams;

                            result = processPrivateKeyInfo(buf, keyAlgorithmRef, privateKeyRef, privateKeyParamsRef);
                            algorithm = keyAlgorithmRef[0];
                            key = privateKeyRef[0];
                            keyParams = privateKeyParamsRef[0];

                            if (result == 0)
                            {
                                FPrivateKeys.add(key);
                                FPrivateKeyParams.add(keyParams);
                                FPrivateKeyAlgorithms.add(algorithm);
                                // The first pass that yields a valid key ends the loop, so at most
                                // one key is added per bag.
                                return result;
                            }
                        }
                    }
                    return result;
                }
                finally
                {
                    // pbeParamsTag is freed on every exit from this block, including the early
                    // returns.
                    SBUtils.freeAndNil(new Object[] { pbeParamsTag });
                }
            }
            finally
            {
                // The working arrays are released on every exit
                byte[][] algorithmHolder = new byte[1][];
                ArrayHelper.initArray(algorithmHolder, 0);
                algorithmHolder[0] = algorithm;
                SBUtils.releaseArray(algorithmHolder);
                byte[][] keyHolder = new byte[1][];
                ArrayHelper.initArray(keyHolder, 0);
                keyHolder[0] = key;
                SBUtils.releaseArray(keyHolder);
                byte[][] pbeParamsHolder = new byte[1][];
                ArrayHelper.initArray(pbeParamsHolder, 0);
                pbeParamsHolder[0] = pbeParams;
                SBUtils.releaseArray(pbeParamsHolder);
                byte[][] saltHolder = new byte[1][];
                ArrayHelper.initArray(saltHolder, 0);
                saltHolder[0] = salt;
                SBUtils.releaseArray(saltHolder);
                byte[][] ivHolder = new byte[1][];
                ArrayHelper.initArray(ivHolder, 0);
                ivHolder[0] = _iv;
                SBUtils.releaseArray(ivHolder);
                byte[][] keyParamsHolder = new byte[1][];
                ArrayHelper.initArray(keyParamsHolder, 0);
                keyParamsHolder[0] = keyParams;
                SBUtils.releaseArray(keyParamsHolder);
                byte[][] bufHolder = new byte[1][];
                ArrayHelper.initArray(bufHolder, 0);
                bufHolder[0] = buf;
                SBUtils.releaseArray(bufHolder);
                boolean[][] workaroundHolder = new boolean[1][];
                ArrayHelper.initArray(workaroundHolder, 0);
                workaroundHolder[0] = UseEmptyPasswordWorkaroundEx;
                SBUtils.releaseArray(workaroundHolder);
            }
        }
        catch (Throwable thrown)
        {
            // Any throwable, including one raised while releasing arrays, is passed on through
            // rethrow$.
            throw rethrow(thrown);
        }
    }
  public final int saveAuthenticatedSafe(TElASN1ConstrainedTag ContentInfo,
      TElASN1ConstrainedTag MacData) {
    
    int error;
    byte[] enc=new byte[(0)];
    byte[] str=new byte[(0)];
    int i;
    TElASN1ConstrainedTag tmp;
    TElASN1ConstrainedTag authSafe;
    TElASN1ConstrainedTag subCI;
    TElASN1SimpleTag stag, ctag;
    int[] size=new int[]{0};
		byte[][] tmp1 = new byte[1][];
		ArrayHelper.fillWithEmpty(tmp1, 0);
		byte[][] tmp2 = new byte[1][];
		ArrayHelper.fillWithEmpty(tmp2, 0);
    try {
      // save the AuthenticatedSafe
      ContentInfo.setTagId((byte) 48);
      ctag = (TElASN1SimpleTag)ContentInfo.getField(ContentInfo.addField(false));
      ctag.setTagId((byte) 6);
      ctag.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA));
      authSafe = (TElASN1ConstrainedTag)ContentInfo.getField(ContentInfo.addField(true));
      authSafe.setTagId((byte)0xA0);
      stag = (TElASN1SimpleTag)authSafe.getField(authSafe.addField(false));
      stag.setTagId((byte) 4);
      subCI = TElASN1ConstrainedTag.createInstance();
      try {
		      tmp = subCI;
		      tmp.setTagId((byte) 48);
		      // prepare shrouded items ...
		      for (i = 0; i <= FCertificates.getCount() - 1; i++) {
		        //first, store the key
		        if (FCertificates.getCertificate(i).getPrivateKeyExists() &&
		            FCertificates.getCertificate(i).getPrivateKeyExtractable() &&
		            (FCertificates.getCertificate(i).getPublicKeyAlgorithm() != 6)) {
		          // A shrouded key bag is only written for a private key that exists and can be
		          // extracted. It is placed before its certificate bag.
		          enc = (byte[])ArrayHelper.setLength(enc, new byte[]{}, false, true);
		          // save the key
						  tmp1[0] = enc;
		          size[0] = 0;
		          // First pass with size 0 only asks for the needed length in size[0]. Its result
		          // is ignored; the second call fills the resized buffer, and only its error is
		          // checked.
		          saveShroudedKeyBag(tmp1, size, FCertificates.getCertificate(i));
		          enc = tmp1[0];
		          
		          //resize
		          enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		          // save the key
						  tmp1[0] = enc;
		          error = saveShroudedKeyBag(tmp1, size, FCertificates.getCertificate(i));
		          enc = tmp1[0];
		          
		          if (error != 0) {
		            return error;
		          }
		          enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		          // add the key to the list
		          ctag = (TElASN1SimpleTag)tmp.getField(tmp.addField(false));
		          // The bag bytes already carry their own encoding, so this child writes them
		          // without adding another header.
		          ctag.setWriteHeader(false);
		          ctag.setContent(SBBufferUtils.cloneArray(enc));
		        }
		        
		        //second, store the certificate
		        enc = (byte[])ArrayHelper.setLength(enc, new byte[]{}, false, true);
		        // save the cert
						tmp1[0] = enc;
		        size[0] = 0;
		        saveCertBag(FCertificates.getCertificate(i).getCertificateBinary(),
		            tmp1, size);
		        enc = tmp1[0];
		        
		        //resize
		        enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		        // save the cert
						tmp1[0] = enc;
		        error = saveCertBag(FCertificates.getCertificate(i).getCertificateBinary(), tmp1,
		            size);
		        enc = tmp1[0];
		        
		        if (error != 0) {
		          return error;
		        }
		        enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		        // add the cert to the list
		        ctag = (TElASN1SimpleTag)tmp.getField(tmp.addField(false));
		        ctag.setWriteHeader(false);
		        ctag.setContent(SBBufferUtils.cloneArray(enc));
		        // Counts every certificate, whether or not its key was stored; CRLs below also
		        // count.
		        FLastKeyId++;
		      }
		      
		      //save the CRLs
		      for (i = 0; i <= FCRLs.getCount() - 1; i++) {
		        size[0] = 0;
		        // Sizes the CRL the same way as the bags: query the length, resize, then save.
		        FCRLs.getCRL(i).saveToBuffer(str, size);
		        
		        //resize
		        str = (byte[])ArrayHelper.setLength(str, new byte[size[0]], false, true);
		        
		        FCRLs.getCRL(i).saveToBuffer(str, size);
		        
		        //resize
		        str = (byte[])ArrayHelper.setLength(str, new byte[size[0]], false, true);
		        
		        enc = (byte[])ArrayHelper.setLength(enc, new byte[]{}, false, true);
		        // save the crl
						tmp1[0] = enc;
		        size[0] = 0;
		        saveCRLBag(str, tmp1, size);
		        enc = tmp1[0];
		        
			      //resize
			      enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		        // save the crl
						tmp1[0] = enc;
		        error = saveCRLBag(str, tmp1, size);
		        enc = tmp1[0];
		        
		        if (error != 0) {
		          return error;
		        }
		        enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		        // add the CRL to the list
		        ctag = (TElASN1SimpleTag)tmp.getField(tmp.addField(false));
		        ctag.setWriteHeader(false);
		        ctag.setContent(SBBufferUtils.cloneArray(enc));
		        FLastKeyId++;
		      }
		
		      // write authenticated safe to buffer
		      enc = (byte[])ArrayHelper.setLength(enc, new byte[]{}, false, true);
		      // save all the keys and certificates
		
					tmp1[0] = enc;
		      size[0] = 0;
		      subCI.saveToBuffer(tmp1, size);
		      enc = tmp1[0];
		      
		      //resize
		      enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
		
		      // save all the keys and certificates
					tmp1[0] = enc;
		      subCI.saveToBuffer(tmp1, size);
		      enc = tmp1[0];
		      
		      enc = (byte[])ArrayHelper.setLength(enc, new byte[size[0]], false, true);
      } finally {
      	// subCI is freed here even on an early return. Its encoded bytes were copied into enc, so
      	// they stay usable afterwards.
      	Object[] tmp3 = new Object[] { subCI };
      	SBUtils.freeAndNil(tmp3);
      	subCI = (TElASN1ConstrainedTag) tmp3[0];
      }
      stag.setContent(SBBufferUtils.cloneArray(enc));
      
      // The MAC is computed over the same encoded bytes stored in the octet string.
      saveMACData(enc, MacData);
    } finally {
    	// Hands the working buffers back through the holders so they are released even after an
    	// early error return.
    	tmp1[0] = str;
    	tmp2[0] = enc;
			SBUtils.releaseArrays(tmp1, tmp2);
    }
    return 0;
  }

    // Builds a CRL bag, encrypts it with the configured PBE algorithm and writes the
    // resulting PKCS#7 EncryptedData into the output buffer. Returns 0 on success.
    public final int saveCRLBag(byte[] content, byte[][] outputBuffer, int[] outputLen) {
        try {
            byte[] oid = new byte[0];
            byte[] salt = new byte[0];
            byte[] outer = new byte[0];
            byte[] buffer = new byte[0];
            byte[] encryptedContent = new byte[0];
            TElPKCS5PBE pbeAlg = null;
            int result;
            byte[] key = SBUtils.emptyArray();
            byte[] iv = SBUtils.emptyArray();
            try {
                // In size-estimation mode the CRL is not copied, no key is derived and nothing is
                // encrypted; only the lengths of the parts matter.
                boolean estimatingSize = outputBuffer[0] == null || outputBuffer[0].length == 0 || this.FEstimatingSize;
                oid = SBConstants.getOIDByPBEAlgorithm(this.FCRLEncryptionAlgorithm);
                if ((oid == null) || (oid.length == 0)) {
                    // no OID known for the configured encryption algorithm
                    result = 7947;
                    return result;
                }
                byte[][] bufArr;
                int[] lenArr;
                int size;
                // The bag is encoded as SEQUENCE { SEQUENCE { OID crlBag, [0] { SEQUENCE { OID
                // x509CRL, [0] { OCTET STRING content } } } } }.
                TElASN1ConstrainedTag bagTag = TElASN1ConstrainedTag.createInstance();
                try {
                    TElASN1SimpleTag valueOctetString;
                    bagTag.setTagId((byte) 48); // SEQUENCE
                    int index = bagTag.addField(true);
                    TElASN1ConstrainedTag crlBag = (TElASN1ConstrainedTag) bagTag.getField(index);
                    crlBag.setTagId((byte) 48); // SEQUENCE
                    int bagTypeIndex = crlBag.addField(false);
                    TElASN1SimpleTag bagType = (TElASN1SimpleTag) crlBag.getField(bagTypeIndex);
                    bagType.setTagId((byte) 6); // OBJECT IDENTIFIER
                    bagType.setContent(TByteArrayConst.assign_2(SBPKCS12.SB_OID_CRL_BAG));
                    int bagContentIndex = crlBag.addField(true);
                    TElASN1ConstrainedTag bagContent = (TElASN1ConstrainedTag) crlBag.getField(bagContentIndex);
                    bagContent.setTagId((byte) -96); // [0] constructed
                    index = bagContent.addField(true);
                    TElASN1ConstrainedTag typeTag = (TElASN1ConstrainedTag) bagContent.getField(index);
                    typeTag.setTagId((byte) 48); // SEQUENCE
                    int typeObjIndex = typeTag.addField(false);
                    TElASN1SimpleTag crlTypeTag = (TElASN1SimpleTag) typeTag.getField(typeObjIndex);
                    crlTypeTag.setTagId((byte) 6); // OBJECT IDENTIFIER
                    crlTypeTag.setContent(TByteArrayConst.assign_2(SBPKCS12.SB_OID_CRL_TYPE_X509));
                    index = typeTag.addField(true);
                    // The variable is repointed at the inner [0] tag; the outer SEQUENCE is
                    // reached only through the tree after this.
                    typeTag = (TElASN1ConstrainedTag) typeTag.getField(index);
                    typeTag.setTagId((byte) -96); // [0] constructed
                    index = typeTag.addField(false);
                    valueOctetString = (TElASN1SimpleTag) typeTag.getField(index);
                    valueOctetString.setTagId((byte) 4); // OCTET STRING
                    // The array is sized to the content length even when estimating, so the
                    // encoded length is right though the bytes stay zero.
                    outer = (byte[]) ArrayHelper.setLength(outer, new byte[((content != null) ? content.length : 0)], false, true);
                    if (!estimatingSize) {
                        SBBufferUtils.sbMove(content, 0, outer, 0, ((content != null) ? content.length : 0));
                    }
                    valueOctetString.setContent(SBBufferUtils.cloneArray(outer));
                    buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[0], false, true);
                    bufArr = new byte[][]{buffer};
                    lenArr = new int[]{0};
                    // The first save with an empty buffer only reports the needed size; the second
                    // writes into a buffer of that size, and the result is then trimmed to the
                    // length actually written.
                    bagTag.saveToBuffer(bufArr, lenArr);
                    size = lenArr[0];
                    buffer = (byte[]) ArrayHelper.setLength(bufArr[0], new byte[size], false, true);
                    bufArr = new byte[][]{buffer};
                    lenArr = new int[]{size};
                    bagTag.saveToBuffer(bufArr, lenArr);
                    buffer = (byte[]) ArrayHelper.setLength(bufArr[0], new byte[lenArr[0]], false, true);
                } finally {
                    Object[] tagRef = {bagTag};
                    SBUtils.freeAndNil(tagRef);
                    bagTag = (TElASN1ConstrainedTag) tagRef[0];
                }
                TElASN1ConstrainedTag paramsTag = TElASN1ConstrainedTag.createInstance();
                try {
                    // A fresh 8-byte random salt is generated on every call, including estimation.
                    salt = (byte[]) ArrayHelper.setLength(salt, new byte[8], false, true);
                    SBRandom.sbRndGenerate(salt, 0, ((salt != null) ? salt.length : 0));
                    // 29250 selects PBES2
                    if (this.FCRLEncryptionAlgorithm == 29250) {
                        // The PBE object is only created for PBES2, and it is only used in the
                        // PBES2 encryption branch below.
                        pbeAlg = new TElPKCS5PBE(this.FPBES2EncryptionAlgorithm, this.FPBES2HashAlgorithm, true);
                        SBPKCS12.savePBEAlgorithmParams(salt, this.FIterations, paramsTag, pbeAlg);
                    } else {
                        SBPKCS12.savePBEAlgorithmParams(salt, this.FIterations, paramsTag, null);
                    }
                    // The array that held the CRL copy is reused here for the encoded algorithm
                    // parameters.
                    outer = (byte[]) ArrayHelper.setLength(outer, new byte[0], false, true);
                    bufArr = new byte[][]{outer};
                    lenArr = new int[]{0};
                    paramsTag.saveToBuffer(bufArr, lenArr);
                    size = lenArr[0];
                    outer = (byte[]) ArrayHelper.setLength(bufArr[0], new byte[size], false, true);
                    bufArr = new byte[][]{outer};
                    lenArr = new int[]{size};
                    paramsTag.saveToBuffer(bufArr, lenArr);
                    outer = (byte[]) ArrayHelper.setLength(bufArr[0], new byte[lenArr[0]], false, true);
                } finally {
                    Object[] tagRef = {paramsTag};
                    SBUtils.freeAndNil(tagRef);
                    paramsTag = (TElASN1ConstrainedTag) tagRef[0];
                }
                // This is the error code returned by any early exit from here on, unless the final
                // save succeeds.
                result = 7948;
                int encryptionKeyLength = 0;
                int encryptionIVLength = 0;
                // PBES2 leaves both lengths at zero, because that object handles its own key and
                // IV.
                if (this.FCRLEncryptionAlgorithm != 29250) {
                    int[] keyLenRef = new int[]{encryptionKeyLength};
                    int[] ivLenRef = new int[]{encryptionIVLength};
                    if (!getKeyAndIVLengths(this.FCRLEncryptionAlgorithm, keyLenRef, ivLenRef)) {
                        return result;
                    }
                    encryptionKeyLength = keyLenRef[0];
                    encryptionIVLength = ivLenRef[0];
                }
                if (this.FCRLEncryptionAlgorithm != 29250) {
                    if (!estimatingSize) {
                        // purpose 1 derives the key, purpose 2 the IV
                        key = deriveKeyFromPassword(this.FPassword, salt, (byte) 1, 28929, this.FIterations,
                                encryptionKeyLength, false);
                        iv = deriveKeyFromPassword(this.FPassword, salt, (byte) 2, 28929, this.FIterations,
                                encryptionIVLength, false);
                    }
                }
                int encryptedSize;
                if (this.FCRLEncryptionAlgorithm != 29250) {
                    // This is the capacity given to the encryptor, for example a 100-byte bag with
                    // an 8-byte IV gets 108 bytes. It is trimmed to the real output length below.
                    encryptedSize = ((buffer != null) ? buffer.length : 0) + encryptionIVLength;
                } else {
                    // PBES2 gets a fixed 32 bytes on top of the plaintext length, for example 132
                    // bytes for a 100-byte bag.
                    encryptedSize = ((buffer != null) ? buffer.length : 0) + 32;
                }
                encryptedContent = (byte[]) ArrayHelper.setLength(encryptedContent, new byte[encryptedSize], false, true);
                if (!estimatingSize) {
                    int encryptedLength;
                    if (this.FCRLEncryptionAlgorithm != 29250) {
                        bufArr = new byte[][]{encryptedContent};
                        lenArr = new int[]{encryptedSize};
                        boolean encryptionResult = encryptContent(buffer, bufArr, lenArr, this.FCRLEncryptionAlgorithm, key, iv);
                        encryptedContent = bufArr[0];
                        encryptedLength = lenArr[0];
                        if (!encryptionResult) {
                            return result;
                        }
                    } else {
                        try {
                            int[] lenRef = new int[]{encryptedSize};
                            // The length holder goes in as the capacity and comes back as the
                            // number of bytes written.
                            pbeAlg.encrypt(buffer, 0, ((buffer != null) ? buffer.length : 0), encryptedContent, 0, lenRef, this.FPassword);
                            encryptedLength = lenRef[0];
                        } catch (Throwable e) {
                            // an encryption failure is reported through the error code
                            return result;
                        }
                    }
                    // When estimating, no trim happens, so the zero-filled buffer keeps its full
                    // capacity and the estimate covers the largest output.
                    encryptedContent = (byte[]) ArrayHelper.setLength(encryptedContent, new byte[encryptedLength], false, true);
                }
                TElPKCS7Message pkcs7 = new TElPKCS7Message();
                try {
                    pkcs7.setContentType(TSBPKCS7ContentType.ctEncryptedData);
                    pkcs7.getEncryptedData().getEncryptedContent().setContentType(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA));
                    pkcs7.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(oid);
                    pkcs7.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(outer);
                    pkcs7.getEncryptedData().getEncryptedContent().setEncryptedContent(encryptedContent);
                    pkcs7.getEncryptedData().getEncryptedContent().setUseImplicitContentEncoding(true);
                    pkcs7.setUseUndefSize(false);
                    // The caller's buffer and length are passed through, and whatever the save
                    // reports is written back whether or not it succeeded.
                    bufArr = new byte[][]{outputBuffer[0]};
                    lenArr = new int[]{outputLen[0]};
                    if (pkcs7.saveToBuffer(bufArr, lenArr)) {
                        result = 0;
                    } else {
                        result = 7948;
                    }
                    outputBuffer[0] = bufArr[0];
                    outputLen[0] = lenArr[0];
                } finally {
                    Object[] messageRef = {pkcs7};
                    SBUtils.freeAndNil(messageRef);
                    pkcs7 = (TElPKCS7Message) messageRef[0];
                }
                if (estimatingSize) {
                    // The estimate is padded by 64 bytes on top of what the PKCS#7 encoder
                    // reported.
                    outputLen[0] += 16 * 4;
                }
            } finally {
                // This runs on every exit path, including the early error returns.
                byte[][] bufferCleanup = new byte[][]{oid};
                byte[][] saltCleanup = new byte[][]{salt};
                byte[][] outerCleanup = new byte[][]{outer};
                byte[][] cleanupArrays = new byte[][]{buffer};
                byte[][] encryptedCleanup = new byte[][]{encryptedContent};
                SBUtils.releaseArrays(bufferCleanup, saltCleanup, outerCleanup, cleanupArrays, encryptedCleanup);
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }
    public final int saveCertBag(byte[] Certificate, byte[][] Buffer, int[] Size)
    {
        int result = 0;
        byte[] oid = new byte[0];
        TElPKCS5PBE alg = null;
        byte[] salt = SBUtils.emptyArray();

        byte[] plaintext = new byte[0];

        byte[] ciphertext = new byte[0];
        byte[] AS = new byte[0];
        byte[] KS = SBUtils.emptyArray();
        byte[] IV = SBUtils.emptyArray();
        boolean EstimatingSize = (!(Buffer[0] != null && Buffer[0].length != 0)) || FEstimatingSize;
        try
        {
            oid = SBConstants.getOIDByPBEAlgorithm(FCertEncryptionAlgorithm);

            if ((oid != null) && (oid.length != 0))
            {
                TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                try
                {
                    // building the certificate bag: SEQUENCE { bagId, [0] bagValue, SET bagAttributes }
                    Tag.setTagId((byte) 0x30);
                    TElASN1ConstrainedTag SubTag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
                    SubTag.setTagId((byte) 0x30);
                    TElASN1SimpleTag SimpleTag = (TElASN1SimpleTag) (SubTag.getField(SubTag.addField(false)));
                    SimpleTag.setTagId((byte) 0x06);
                    SimpleTag.setContent(TByteArrayConst.assign_2(SBPKCS12.SB_OID_CERT_BAG));
                    TElASN1ConstrainedTag BagAttrs = (TElASN1ConstrainedTag) (SubTag.getField(SubTag.addField(true)));
                    BagAttrs.setTagId((byte) 0xA0);
                    TElASN1ConstrainedTag AttrSet = (TElASN1ConstrainedTag) (SubTag.getField(SubTag.addField(true)));
                    {
                        TElPKCS7Attributes LocalKeyAttributes = new TElPKCS7Attributes();
                        try
                        {
                            LocalKeyAttributes.setCount(1);
                            LocalKeyAttributes.setAttribute(0, TByteArrayConst.assign_2(SBPKCS12.SB_OID_LOCAL_KEY_ID));

                            plaintext = SBBufferUtils.getByteArrayFromDWordBE(FLastKeyId);
                            LocalKeyAttributes.getValue(0).add(SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\u0004"), plaintext));
                            SBPKCS7Utils.saveAttributes(AttrSet, LocalKeyAttributes, (byte) 0x31);
                        } finally {
                            do {
                                Object[] o = new Object[]{LocalKeyAttributes};
                                SBUtils.freeAndNil(o);
                                LocalKeyAttributes = (TElPKCS7Attributes)o[0];
                            } while(false);
                        }
                    }
                    AttrSet.setTagId((byte) 0x31);

                    TElASN1ConstrainedTag SubTag2 = (TElASN1ConstrainedTag) (BagAttrs.getField(BagAttrs.addField(true)));
                    SubTag2.setTagId((byte) 0x30);
                    TElASN1SimpleTag SimpleTag2 = (TElASN1SimpleTag) (SubTag2.getField(SubTag2.addField(false)));
                    SimpleTag2.setTagId((byte) 0x06);
                    SimpleTag2.setContent(TByteArrayConst.assign_2(SBPKCS12.SB_OID_CERT_TYPE_X509));
                    TElASN1ConstrainedTag BagAttrs2 = (TElASN1ConstrainedTag) (SubTag2.getField(SubTag2.addField(true)));
                    BagAttrs2.setTagId((byte) 0xA0);
                    TElASN1SimpleTag SimpleTag3 = (TElASN1SimpleTag) (BagAttrs2.getField(BagAttrs2.addField(false)));
                    SimpleTag3.setTagId((byte) 0x04);
                    plaintext = (byte[]) ArrayHelper.resizeArray(plaintext, new byte[(Certificate != null ? Certificate.length : 0)], false, true);
                    if (!EstimatingSize)
                        SBBufferUtils.sbMove(Certificate, 0, plaintext, 0, Certificate != null ? Certificate.length : 0);
                    SimpleTag3.setContent(SBBufferUtils.cloneArray(plaintext));
                    // encoding the bag: first call gets the size, second one writes the data

                    ciphertext = (byte[]) ArrayHelper.resizeArray(ciphertext, new byte[0], false, true);
                    {
                        byte[][] buf = new byte[1][];
                        ArrayHelper.initElement(buf, 0);
                        buf[0] = ciphertext;
                        int[] len = new int[]{0};
                        Tag.saveToBuffer(buf, len);
                        ciphertext = buf[0];
                        int size = len[0];
                        ciphertext = (byte[]) ArrayHelper.resizeArray(ciphertext, new byte[size], false, true);
                    }
                    {
                        byte[][] buf = new byte[1][];
                        ArrayHelper.initElement(buf, 0);
                        buf[0] = ciphertext;
                        int[] len = new int[]{ciphertext.length};
                        Tag.saveToBuffer(buf, len);
                        ciphertext = buf[0];
                        ciphertext = (byte[]) ArrayHelper.resizeArray(ciphertext, new byte[len[0]], false, true);
                    }
                    alg = null;
                } finally {
                    do {
                        Object[] o = new Object[]{Tag};
                        SBUtils.freeAndNil(o);
                        Tag = (TElASN1ConstrainedTag)o[0];
                    } while(false);
                }
            }
            else
            {
                result = 7947;
                return result;
            }
            TElASN1ConstrainedTag CertVault = TElASN1ConstrainedTag.createInstance();
            try
            {
                // Saving encryption algorithm parameters.

                salt = (byte[]) ArrayHelper.resizeArray(salt, new byte[8], false, true);
                SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);

                // 29250 selects PBES2
                if (FCertEncryptionAlgorithm == 29250)
                {
                    alg = new TElPKCS5PBE(FPBES2EncryptionAlgorithm, FPBES2HashAlgorithm, true);
                    SBPKCS12.savePBEAlgorithmParams(salt, FIterations, CertVault, alg);
                }
                else
                    SBPKCS12.savePBEAlgorithmParams(salt, FIterations, CertVault, null);

                plaintext = (byte[]) ArrayHelper.resizeArray(plaintext, new byte[0], false, true);
                {
                    byte[][] buf = new byte[1][];
                    ArrayHelper.initElement(buf, 0);
                    buf[0] = plaintext;
                    int[] len = new int[]{0};
                    CertVault.saveToBuffer(buf, len);
                    plaintext = buf[0];
                    int size = len[0];
                    plaintext = (byte[]) ArrayHelper.resizeArray(plaintext, new byte[size], false, true);
                }
                {
                    byte[][] buf = new byte[1][];
                    ArrayHelper.initElement(buf, 0);
                    buf[0] = plaintext;
                    int[] len = new int[]{plaintext.length};
                    CertVault.saveToBuffer(buf, len);
                    plaintext = buf[0];
                    plaintext = (byte[]) ArrayHelper.resizeArray(plaintext, new byte[len[0]], false, true);
                }
            } finally {
                do {
                    Object[] o = new Object[]{CertVault};
                    SBUtils.freeAndNil(o);
                    CertVault = (TElASN1ConstrainedTag)o[0];
                } while(false);
            }

            // Deriving the key and IV and encrypting the bag
            result = 7948;
            int i;
            int j;
            int iv_length = 0;
            int key_length = 0;
            if (FCertEncryptionAlgorithm != 29250)
            {
                int[] keyLen = new int[]{0};
                int[] ivLen = new int[]{0};
                boolean lengthsKnown = getKeyAndIVLengths(FCertEncryptionAlgorithm, keyLen, ivLen);
                key_length = keyLen[0];
                iv_length = ivLen[0];
                if (!lengthsKnown)
                    return result;
            }

            if (!EstimatingSize)
            {
                if (FCertEncryptionAlgorithm != 29250)
                {
                    KS = deriveKeyFromPassword(FPassword, salt, (byte) 1,
                        28929, FIterations, key_length, false);
                    IV = deriveKeyFromPassword(FPassword, salt, (byte) 2,
                        28929, FIterations, iv_length, false);
                }
            }
            if (FCertEncryptionAlgorithm != 29250)
            {
                j = iv_length + ((ciphertext != null) ? ciphertext.length : 0);
                AS = (byte[]) ArrayHelper.resizeArray(AS, new byte[j], false, true);
                if (!EstimatingSize)
                {
                    byte[][] buf = new byte[1][];
                    ArrayHelper.initElement(buf, 0);
                    buf[0] = AS;
                    int[] len = new int[]{j};
                    boolean encrypted = encryptContent(ciphertext, buf, len, FCertEncryptionAlgorithm, KS, IV);
                    AS = buf[0];
                    j = len[0];
                    if (!encrypted)
                        return result;
                }
            }
            else
            // PBES2
            {
                try
                {
                    i = 0;
                    if (ciphertext != null)
                        i = ciphertext.length;
                    j = 32 + i;
                    AS = (byte[]) ArrayHelper.resizeArray(AS, new byte[j], false, true);
                    if (!EstimatingSize)
                    {
                        int[] len = new int[]{j};
                        alg.encrypt(ciphertext, 0, i, AS, 0, len, FPassword);
                        j = len[0];
                    }
                } catch (Throwable ex) {
                    // a failed PBES2 encryption is reported with the current error code
                    return result;
                }
            }
            AS = (byte[]) ArrayHelper.resizeArray(AS, new byte[j], false, true);

            {
                TElPKCS7Message message = new TElPKCS7Message();
                try
                {
                    message.setContentType(TSBPKCS7ContentType.ctEncryptedData);
                    message.getEncryptedData().getEncryptedContent().setContentType(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS7_DATA));
                    message.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(oid);
                    message.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(plaintext);
                    message.getEncryptedData().getEncryptedContent().setEncryptedContent(AS);
                    message.getEncryptedData().getEncryptedContent().setUseImplicitContentEncoding(true);
                    message.setUseUndefSize(false);
                    {
                        byte[][] buf = new byte[1][];
                        ArrayHelper.initElement(buf, 0);
                        buf[0] = Buffer[0];
                        int[] len = new int[]{Size[0]};
                        if (message.saveToBuffer(buf, len))
                            result = 0;
    Buffer[0] = buf[0];
    Size[0] = len[0];
                    }
                } finally {
                    do {
                        Object[] o = new Object[]{message};
                        SBUtils.freeAndNil(o);
                        message = (TElPKCS7Message)o[0];
                    } while(false);
                }
            }

            // when only estimating, reserve extra room in the reported size
            if (EstimatingSize)
                Size[0] += 64;
        } finally {
            do {
                Object[] o = new Object[]{alg};
                SBUtils.freeAndNil(o);
                alg = (TElPKCS5PBE)o[0];
            } while(false);

            byte[][] oidRef = new byte[1][];
            ArrayHelper.initElement(oidRef, 0);
            oidRef[0] = oid;
            byte[][] saltRef = new byte[1][];
            ArrayHelper.initElement(saltRef, 0);
            saltRef[0] = salt;
            byte[][] plaintextRef = new byte[1][];
            ArrayHelper.initElement(plaintextRef, 0);
            plaintextRef[0] = plaintext;
            byte[][] ciphertextRef = new byte[1][];
            ArrayHelper.initElement(ciphertextRef, 0);
            ciphertextRef[0] = ciphertext;
            byte[][] encryptedRef = new byte[1][];
            ArrayHelper.initElement(encryptedRef, 0);
            encryptedRef[0] = AS;
            SBUtils.releaseArrays(oidRef, saltRef, plaintextRef, ciphertextRef, encryptedRef);
        }

        return result;
    }

    /**
     * Writes PKCS#12 MacData into macDataTag and returns 0 when it succeeds.
     */
    public final int saveMACData(byte[] macData, TElASN1ConstrainedTag macDataTag) {
        try {
            byte[] salt = new byte[0];
            byte[] intKey = new byte[0];
            byte[] digest = new byte[0];
            byte[] algorithmParameters = new byte[0];
            try {
                macDataTag.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);

                final TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag) macDataTag.getField(macDataTag.addField(true));
                tag1.setTagId((byte) SBASN1Tree.SB_ASN1_SEQUENCE);

                final TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag)tag1.getField(tag1.addField(true));
                tag2.setTagId((byte)SBASN1Tree.SB_ASN1_SEQUENCE);

                algorithmParameters = new byte[(0)];

                SBPKCS7Utils.saveAlgorithmIdentifier(tag2, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1), algorithmParameters, (byte)0, true);

                // The digest octet string is added now so it sits inside the DigestInfo ahead of
                // salt and iterations, but it stays empty until the HMAC has been computed.
                final TElASN1SimpleTag tag3 = (TElASN1SimpleTag)tag1.getField(tag1.addField(false));
                tag3.setTagId((byte)SBASN1Tree.SB_ASN1_OCTETSTRING);
                // Draws a fresh 20-byte random salt on every call, so saving the same data twice
                // yields different MacData.
                salt = (byte[]) ArrayHelper.resize(salt, new byte[20], false, true);
                SBRandom.sbRndGenerate(salt, 0, salt != null ? salt.length : 0);

                final TElASN1SimpleTag tag4 = (TElASN1SimpleTag)macDataTag.getField(macDataTag.addField(false));
                tag4.setTagId((byte)SBASN1Tree.SB_ASN1_OCTETSTRING);
                // Stores a copy, so releasing salt in the finally block leaves the tag content
                // intact.
                tag4.setContent(SBBufferUtils.cloneArray(salt));

                final TElASN1SimpleTag tag5 = (TElASN1SimpleTag)macDataTag.getField(macDataTag.addField(false));
                tag5.setTagId((byte)SBASN1Tree.SB_ASN1_INTEGER);
                tag5.setContent(SBPKCS12.intToBuf(FIterations));

                // Purpose ID 3 asks the PKCS#12 derivation for MAC key material. It must use the
                // same salt and iteration count written above, or readers cannot verify the MAC.
                intKey = deriveKeyFromPassword(FPassword, salt, (byte)3,
                                               28929,
                                               FIterations, 20, false);
                final TElHMACKeyMaterial keyMat = new TElHMACKeyMaterial(null);
                keyMat.setKey(intKey);
                final TElHashFunction H = new TElHashFunction(29441, keyMat);

                H.update(macData, 0, macData != null ? macData.length : 0);
                digest = H.finish();

                Object[] hashRef = {H};
                SBUtils.freeAndNil(hashRef);
                Object[] keyMatRef = {keyMat};
                SBUtils.freeAndNil(keyMatRef);

                tag3.setContent(SBBufferUtils.cloneArray(digest)); // Set HMAC value.
            } finally {
                // Releases the buffers even when encoding or hashing throws.
                byte[][] saltRef = new byte[1][];
                ArrayHelper.initElements(saltRef, 0);
                saltRef[0] = salt;
                byte[][] intKeyRef = new byte[1][];
                ArrayHelper.initElements(intKeyRef, 0);
                intKeyRef[0] = intKey;
                byte[][] digestRef = new byte[1][];
                ArrayHelper.initElements(digestRef, 0);
                digestRef[0] = digest;
                byte[][] algorithmParametersRef = new byte[1][];
                ArrayHelper.initElements(algorithmParametersRef, 0);
                algorithmParametersRef[0] = algorithmParameters;
                SBUtils.releaseArrays(saltRef, intKeyRef, digestRef, algorithmParametersRef);
            }

            return 0;
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

	public final int saveShroudedKeyBag(byte[][] buffer, int[] bufferSize, 
		TElX509Certificate certificate)  
	{
		int result;
		byte[] oid = new byte[0];
		byte[] shroudedBag = new byte[0];
		TElASN1ConstrainedTag pkcsSafeContent;
		TElASN1ConstrainedTag safeBag;
		TElASN1ConstrainedTag encryptedKeyInfo;
		TElASN1ConstrainedTag algorithmTag;
		TElASN1SimpleTag tmpTag;
		TElASN1ConstrainedTag tmpTag2;
		int initVectorSize;
		int keySize;
		byte[] initVector = SBUtils.emptyArray();
		byte[] privKey = SBUtils.emptyArray();
		byte[] privKeyInfo = new byte[0];
		byte[] salt = SBUtils.emptyArray();
		TElPKCS5PBE pbeParams = null;
		TElPKCS7Attributes attributes;
		TElPKCS7Message pkcsMessage;
		boolean emptyPwd = (buffer[0] == null || buffer[0].length == 0 || FEstimatingSize);
		TSBInteger key_tmp_len = new TSBInteger();
		int encPrivKeyLen;

		TSBInteger.assign(0).fpcDeepCopy(key_tmp_len);
		try
		{
			result = 7947;
			oid = SBConstants.getOIDByPBEAlgorithm(FKeyEncryptionAlgorithm);
			if ((oid == null) || (oid.length == 0))
			{
				return result;
			}
			pkcsSafeContent = TElASN1ConstrainedTag.createInstance();
			try
			{
				pkcsSafeContent.setTagId((byte) 48);
				safeBag = (TElASN1ConstrainedTag)pkcsSafeContent.getField(
					pkcsSafeContent.addField(true));
				safeBag.setTagId((byte) 48);
				tmpTag = (TElASN1SimpleTag)safeBag.getField(safeBag.
					addField(false));
				tmpTag.setTagId((byte) 6);
				tmpTag.setContent(TByteArrayConst.assign_2(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG));
				tmpTag2 = (TElASN1ConstrainedTag)safeBag.getField(safeBag.
					addField(true));
				tmpTag2.setTagId((byte) -96);
				//  bagValue [0] EXPLICIT EncryptedPrivateKeyInfo
				encryptedKeyInfo = (TElASN1ConstrainedTag)tmpTag2.getField(tmpTag2.addField
					(true));
				encryptedKeyInfo.setTagId((byte) 48);
				// EncryptionAlgorithm
				algorithmTag = (TElASN1ConstrainedTag)encryptedKeyInfo.getField(encryptedKeyInfo.addField
					(true));
				algorithmTag.setTagId((byte) 48);
				tmpTag = (TElASN1SimpleTag)algorithmTag.getField(algorithmTag.addField
					(false));
				tmpTag.setTagId((byte) 6);
				tmpTag.setContent(oid);
				// parameters
				tmpTag2 = (TElASN1ConstrainedTag)algorithmTag.getField(algorithmTag.addField
					(true));
				salt = (byte[])ArrayHelper.a(salt, new byte[8], false, true);
				SBRandom.sbRndGenerate(salt, 0, (salt != null) ?
					salt.length : 0);

				// PBES2
				if (FKeyEncryptionAlgorithm == 29250)
				{
					pbeParams = new TElPKCS5PBE(FPBES2EncryptionAlgorithm, 
						FPBES2HashAlgorithm, true);
					SBPKCS12.savePBEAlgorithmParams(salt, FIterations, tmpTag2, 
						pbeParams);
				}
				else
				{
					SBPKCS12.savePBEAlgorithmParams(salt, FIterations, tmpTag2,
						null);
				}
				result = 7948;
				// getting key and initial vector
				initVectorSize = 0;
				keySize = 0;
				if (FKeyEncryptionAlgorithm != 29250)
				{
					int[] ttlen = {0};
					int[] iv_len = {0};
					if (!getKeyAndIVLengths(FKeyEncryptionAlgorithm, ttlen, iv_len))
					{
						result = 7948;
						return result;
					}
					keySize = ttlen[0];
					initVectorSize = iv_len[0];
				}
				if ((FKeyEncryptionAlgorithm != 29250) &&
					!emptyPwd)
				{
					privKey = deriveKeyFromPassword(FPassword, salt, (byte) 1, 
						28929, FIterations, keySize, false);
					initVector = deriveKeyFromPassword(FPassword, salt, (byte) 2, 
						28929, FIterations, initVectorSize, false);
				}

				// encrypting PrivateKeyInfo (PKCS #8 structure)
				TElASN1ConstrainedTag pkcs8Tag = TElASN1ConstrainedTag.createInstance();
				pkcs8Tag.setTagId((byte) 48); // PrivateKeyInfo
				tmpTag = (TElASN1SimpleTag)pkcs8Tag.getField(pkcs8Tag.addField(false)); // version
				tmpTag.setTagId((byte) 2);
				tmpTag.setContent(SBBufferUtils.getByteArrayFromByte((byte)0));
				tmpTag2 = (TElASN1ConstrainedTag)pkcs8Tag.getField(pkcs8Tag.addField(true)); // privateKeyAlgorithm
				tmpTag2.setTagId((byte) 48);
				// PrivateKeyAlgorithm
				certificate.getPublicKeyAlgorithmIdentifier().saveToTag(tmpTag2);
				if (certificate.getKeyMaterial() instanceof TElDSAKeyMaterial) 
				{
					privKeyInfo = SBASN1.writeInteger(((TElDSAKeyMaterial)certificate.getKeyMaterial()).getX(), 
						(byte) 2);
				}
				else if (certificate.getKeyMaterial() instanceof TElDHKeyMaterial) 
				{
					result = 7951;
					return result;
				}
				else 
				{
					TSBInteger.assign(0).fpcDeepCopy(key_tmp_len);
					certificate.getKeyMaterial().saveSecret(privKeyInfo, 0, key_tmp_len);
					privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo,
                                        new byte[TSBInteger.assign(key_tmp_len)], false, true);
					certificate.getKeyMaterial().saveSecret(privKeyInfo, 0, key_tmp_len);
					privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo,
                                        new byte[TSBInteger.assign(key_tmp_len)], false, true);
				}
				tmpTag = (TElASN1SimpleTag)pkcs8Tag.getField(pkcs8Tag.addField(false)); // privateKey
				tmpTag.setTagId((byte) 4);
				tmpTag.setContent(SBBufferUtils.cloneArray(privKeyInfo));

				tmpTag2 = (TElASN1ConstrainedTag)pkcs8Tag.getField(pkcs8Tag.addField(true)); // attributes
				attributes = new TElPKCS7Attributes();
				try
				{
					attributes.setCount(1);
					attributes.setAttribute(0, TByteArrayConst.assign_2(SBPKCS12.SB_OID_LOCAL_KEY_ID));
					privKeyInfo = SBBufferUtils.getByteArrayFromDWordBE(FLastKeyId);
					attributes.getValue(0).add(SBBufferUtils.sbConcatArrays(SBUtils.
						bytesOfString("\u0004\u0004"), privKeyInfo));
					SBPKCS7Utils.saveAttributes(tmpTag2, attributes, (byte) 49);

					// saving PrivateKeyInfo (#8)
					
					tmpTag2.setTagId((byte) -96);

					privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo,
                                    new byte[0], false, true);
					byte[][] localBuf = new byte[1][];
					ArrayHelper.b(localBuf, 0);
					localBuf[0] = privKeyInfo;
					int[] localPkiLen = { 0 };
					pkcs8Tag.saveToBuffer(localBuf, localPkiLen);
					privKeyInfo = localBuf[0];
					privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo, new byte[localPkiLen[
						0]], false, true);
					localBuf[0] = privKeyInfo;
					pkcs8Tag.saveToBuffer(localBuf, localPkiLen);
					privKeyInfo = localBuf[0];
					privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo, new byte[localPkiLen[
						0]], false, true);
					SBUtils.freeAndNil(new Object[] {pkcs8Tag});

					// encrypting the key
					if (FKeyEncryptionAlgorithm == 29250)
					{
						encPrivKeyLen = ((privKeyInfo != null) ? privKeyInfo.length : 0) + 32;
						shroudedBag = (byte[])ArrayHelper.a(shroudedBag,
                                            new byte[encPrivKeyLen], false, true);
					}
					else
					{
						shroudedBag = (byte[])ArrayHelper.a(shroudedBag,
                                            new byte[localPkiLen[0] + initVectorSize], false, true);
						encPrivKeyLen = (shroudedBag != null) ? shroudedBag.length : 0;
					}
					// with no output buffer or when only estimating the size, the key is not encrypted
					if (!emptyPwd)
					{
						if (FKeyEncryptionAlgorithm != 29250)
						{
							byte[][] tmpshroudedBGBuffer = new byte[1][]; 
							tmpshroudedBGBuffer[0] = shroudedBag;
							int[] aKeyLen = new int[] {encPrivKeyLen};
							boolean encrypted = encryptContent(privKeyInfo, tmpshroudedBGBuffer, 
								aKeyLen, 
								FKeyEncryptionAlgorithm, privKey, initVector);
							shroudedBag = tmpshroudedBGBuffer[0];
							encPrivKeyLen = aKeyLen[0];
							if (!encrypted) 
							{
								result = 7948;
								return result;
							}
						}
						else
						{
							try
							{
								int[] aKeyLen = new int[] {encPrivKeyLen};
								pbeParams.encrypt(privKeyInfo, 0, (privKeyInfo != null) ? privKeyInfo.length : 0, 
									shroudedBag, 0, aKeyLen, FPassword);
								encPrivKeyLen = aKeyLen[0];
							}
							catch (Throwable e)
							{
								result = 7948;
								return result;
							}
						}
					}
					shroudedBag = (byte[])ArrayHelper.a(shroudedBag,
                                        new byte[encPrivKeyLen], false, true);
					// saving EncryptedData
					
					tmpTag = (TElASN1SimpleTag)encryptedKeyInfo.getField(encryptedKeyInfo.addField(false));
					tmpTag.setTagId((byte) 4);
					tmpTag.setContent(SBBufferUtils.cloneArray(shroudedBag));
					SBPKCS7Utils.saveAttributes((TElASN1ConstrainedTag)safeBag.
						getField(safeBag.addField(true)), attributes, (byte) 49);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {attributes});
				}
				// finalizing
				privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo,
                                new byte[0], false, true);
				byte[][] contentBuf = new byte[1][];
				ArrayHelper.b(contentBuf, 0);
				contentBuf[0] = privKeyInfo;
				int[] contentLen = { 0 };
				pkcsSafeContent.saveToBuffer(contentBuf, contentLen);
				privKeyInfo = contentBuf[0];
				privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo, new byte[contentLen[
					0]], false, true);
				contentBuf[0] = privKeyInfo;
				pkcsSafeContent.saveToBuffer(contentBuf, contentLen);
				privKeyInfo = contentBuf[0];
				privKeyInfo = (byte[])ArrayHelper.a(privKeyInfo, new byte[contentLen[
					0]], false, true);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {pbeParams});
				SBUtils.freeAndNil(new Object[] {pkcsSafeContent});
			}
			pkcsMessage = new TElPKCS7Message();
			try
			{
				pkcsMessage.setContentType(TSBPKCS7ContentType.ctData);
				pkcsMessage.setData(privKeyInfo);
				pkcsMessage.setUseUndefSize(false);
				if (pkcsMessage.saveToBuffer(buffer, bufferSize)) 
				{
					result = 0;
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {pkcsMessage});
			}
			if (emptyPwd)
			{
				bufferSize[0] = bufferSize[0] + 64;
			}
		}
		finally
		{
			SBUtils.releaseArrays(new byte[][] {oid}, new byte[][] {shroudedBag}, 
				new byte[][] {salt}, new byte[][] {privKey}, new byte[][] {initVector}, 
				new byte[][] {privKeyInfo});
		}
		return result;

	}

	public void setCRLEncryptionAlgorithm(int algorithm)  
	{
		FCRLEncryptionAlgorithm = algorithm;
	}

	public void setCertEncryptionAlgorithm(int algorithm)  
	{
		FCertEncryptionAlgorithm = algorithm;
	}

	public void setCheckFormatOnly(boolean value)  
	{
		FCheckFormatOnly = value;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager 
		value)  
	{
		FCryptoProviderManager = value;
	}

	public void setIterations(int value)  
	{
		FIterations = value;
	}

	public void setKeyEncryptionAlgorithm(int algorithm)  
	{
		FKeyEncryptionAlgorithm = algorithm;
	}

	public void setPBES2EncryptionAlgorithm(int value)  
	{
		FPBES2EncryptionAlgorithm = value;
	}

	public void setPBES2HashAlgorithm(int value)  
	{
		FPBES2HashAlgorithm = value;
	}

	public final void setPassword(String value)  
	{
		FPassword = value;
	}

	public void setUseEmptyPasswordWorkaround(boolean workaround)  
	{
		FUseEmptyPasswordWorkaround = workaround;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
