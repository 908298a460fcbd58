package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Holds helpers that build a DER-encoded DSA private key and decrypt buffers with 3DES, RC2 or
 * RC4.
 */
public class TElPKCS12Message extends DestructibleObject {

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

}
