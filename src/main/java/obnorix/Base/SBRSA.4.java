package obnorix.Base;

import support.ArrayHelper;

public final class SBRSA
{

public static final boolean decryptOAEP(byte[] n, int nOff, int nLen, byte[] enc, int encOff, int encLen, byte[] e, int eOff, int eLen, byte[] label, int labelOff, int labelLen, int hashAlgorithm, byte[] data, int dataOff, int[] dataLen, TElRSAAntiTimingParams antiTimingParams)
{
	boolean Result = false;

	int HashLen = SBUtils.getDigestSizeBits(hashAlgorithm);
	if (-1 == HashLen)
		return Result;
	HashLen = HashLen >>> 3;

	if (encLen - (HashLen << 1) - 2 > dataLen[0])
	{
		dataLen[0] = encLen - (HashLen << 1) - 2;
		return Result;
	}

	int cLen;

	while ((encLen > 0) && ((enc[encOff] & 0xff) == (byte)0))
	{
		++encOff;
		--encLen;
	}

	while ((nLen > 0) && ((n[nOff] & 0xff) == (byte)0))
	{
		++nOff;
		--nLen;
	}

	if ((encLen < nLen) || ((HashLen << 1) + 2 > encLen))
		return Result;

	int[] _cLen = new int[1];
	cLen = (encLen - 1);
	_cLen[0] = (((cLen>>>2) + 1)<<2);
	byte[] c = SBBufferUtils.newByteArray(_cLen[0]);
	performExponentiation(enc, encOff, encLen, e, eOff, eLen, n, nOff, nLen, c, 0, _cLen, antiTimingParams);
	cLen = _cLen[0];

	// skip a single leading zero byte of the decrypted block
	int ctroffset = 0;
	if (cLen > 0 && ((c[0] & 0xff) == (byte)0))
	{
		ctroffset = 1;
		cLen--;
	}

	if (encLen - 1 < cLen)
		return Result;

	TElHashFunction hf = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider)null);
	hf.update(label, labelOff, labelLen);
	byte[] labelHash = hf.finish();
	{
		Object[] guard = {hf};
		SBUtils.freeAndNil(guard);
		hf = (TElHashFunction)guard[0];
	}

	byte[] maskedSeed = SBBufferUtils.newByteArray(HashLen);
	SBBufferUtils.sbMove(c, ctroffset, maskedSeed, 0, HashLen);

	byte[] maskedDB = SBBufferUtils.newByteArray(encLen - HashLen - 1);
	SBBufferUtils.sbMove(c, ctroffset + HashLen, maskedDB, 0, maskedDB != null ? maskedDB.length : 0);

	byte[] mask = mgf1(maskedDB, 0, maskedDB != null ? maskedDB.length : 0, HashLen, hashAlgorithm);

	for (int i = 0; i <= HashLen - 1; i++)
		maskedSeed[i] = (byte)(((int)(maskedSeed[i]) ^ (int)(mask[i])) & 0xff);

	mask = mgf1(maskedSeed, 0, HashLen, maskedDB != null ? maskedDB.length : 0, hashAlgorithm);

	for (int i = 0; i <= (maskedDB != null ? maskedDB.length : 0) - 1; i++)
		maskedDB[i] = (byte)(((int)(maskedDB[i]) ^ (int)(mask[i])) & 0xff);

	byte[] lHash2 = SBBufferUtils.newByteArray(HashLen);
	SBBufferUtils.sbMove(maskedDB, 0, lHash2, 0, HashLen);

	if (!SBBufferUtils.compareMem(lHash2, 0, labelHash, 0, HashLen))
		return Result;

	int j = (maskedDB != null ? maskedDB.length : 0) - HashLen;

	int pos = HashLen;

	// skip the zero padding that precedes the 0x01 separator
	while (j > 0 && ((maskedDB[pos] & 0xff) == 0))
	{
		pos++;
		j--;
	}

	if (j == 0)
		return Result;

	if (((maskedDB[pos] & 0xff) == 1))
	{
		SBBufferUtils.sbMove(maskedDB, pos + 1, data, dataOff, j - 1);
		dataLen[0] = j - 1;
		Result = true;
	}

	return Result;
}

public static final boolean encrypt(byte[] pText, byte[][] cText, int[] cTextLen, TLInt n, TLInt e)
{
	int len = (int)(((SBMath.lLength(n) & 0xffffffffL)<<2));
	boolean Result = false;
	if (cTextLen[0] < len)
	{
		cTextLen[0] = len;
		return Result;
	}

	int k = (int)((((SBMath.lBitCount(n) & 0xffffffffL) - 1) >>> 3) + 1);
	if ((pText != null ? pText.length : 0) > k - 11)
		return Result;

	byte[] EB = SBBufferUtils.newByteArray(k);
	EB[0] = 0;
	EB[1] = 2;

	// padding string of nonzero random bytes
	int len2 = EB.length - (pText != null ? pText.length : 0) - 2;
	if (len2 >= 2)
	{
		int i = 1;
		do
		{
			i++;
			for (;;)
			{
				int r = SBRandom.sbRndGenerate(256);
				byte temp = (byte)r;
				EB[i] = temp;
				if (!(((int)(temp) & 0xff) == 0))
					break;
			}
		} while (!(len2 <= i));

	}
	EB[EB.length - (pText != null ? pText.length : 0) - 1] = 0;
	SBBufferUtils.sbMove(pText, 0, EB, EB.length - (pText != null ? pText.length : 0), pText != null ? pText.length : 0);

	TLInt i;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		i = created[0];
	}
	TLInt x;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		x = created[0];
	}
	TLInt[] iRef = {i};
	SBMath.pointerToLInt(iRef, EB, EB.length);
	i = iRef[0];
	TLInt[] xRef = {x};
	SBMath.lmModPower(i, e, n, xRef, new TSBMathProgressFunc(), null, false);
	x = xRef[0];
	SBMath.lDestroy(new TLInt[]{i});

	int cTextLen1 = (int)((SBMath.lLength(x) & 0xffffffffL)<<2);
	if (cTextLen1 > cTextLen[0])
	{
		SBMath.lDestroy(new TLInt[]{x});
		return Result;
	}

	byte[][] cTextRef = new byte[1][];
	ArrayHelper.initElements(cTextRef,0);
	cTextRef[0] = cText[0];
	int[] cTextLenRef = {cTextLen[0]};
	SBMath.lIntToPointer(x, cTextRef, cTextLenRef);
	cText[0] = cTextRef[0];
	cTextLen[0] = cTextLenRef[0];
	SBMath.lDestroy(new TLInt[]{x});
	Result = true;
	return Result;
}

public static final boolean externalGenerate(int KeyBits, byte[][] n, int[] n_Len, byte[][] e, int[] e_Len, byte[][] d, int[] d_Len)
{
	boolean Result = false;
	byte[] TmpN = new byte[0];
	byte[] TmpE = new byte[0];
	byte[] TmpD = new byte[0];
	byte[] p = new byte[0];
	byte[] q = new byte[0];
	byte[] dp = new byte[0];
	byte[] dq = new byte[0];
	byte[] qinv = new byte[0];

	int nSize = (((KeyBits - 1) >>> 3) + 1);
	if ((nSize > n_Len[0]) || (nSize > d_Len[0]) || (e_Len[0] < 4))
	{
		n_Len[0] = nSize;
		d_Len[0] = nSize;
		e_Len[0] = nSize;
		return Result;
	}

	try
	{
		try
		{
			byte[][] nHolder = new byte[1][];
			ArrayHelper.initElements(nHolder,0);
			byte[][] eHolder = new byte[1][];
			ArrayHelper.initElements(eHolder,0);
			byte[][] dHolder = new byte[1][];
			ArrayHelper.initElements(dHolder,0);
			byte[][] pHolder = new byte[1][];
			ArrayHelper.initElements(pHolder,0);
			byte[][] qHolder = new byte[1][];
			ArrayHelper.initElements(qHolder,0);
			byte[][] dpHolder = new byte[1][];
			ArrayHelper.initElements(dpHolder,0);
			byte[][] dqHolder = new byte[1][];
			ArrayHelper.initElements(dqHolder,0);
			byte[][] qinvHolder = new byte[1][];
			ArrayHelper.initElements(qinvHolder,0);
			nHolder[0] = TmpN;
			eHolder[0] = TmpE;
			dHolder[0] = TmpD;
			pHolder[0] = p;
			qHolder[0] = q;
			dpHolder[0] = dp;
			dqHolder[0] = dq;
			qinvHolder[0] = qinv;
			intExternalGenerate(KeyBits, nHolder, eHolder, dHolder, pHolder, qHolder, dpHolder, dqHolder, qinvHolder);
			TmpN = nHolder[0];
			TmpE = eHolder[0];
			TmpD = dHolder[0];
			p = pHolder[0];
			q = qHolder[0];
			dp = dpHolder[0];
			dq = dqHolder[0];
			qinv = qinvHolder[0];
			n_Len[0] = TmpN != null ? TmpN.length : 0;
			e_Len[0] = TmpE != null ? TmpE.length : 0;
			d_Len[0] = TmpD != null ? TmpD.length : 0;
			byte[][] nOut = new byte[1][];
			ArrayHelper.initElements(nOut,0);
			nOut[0] = n[0];
			SBBufferUtils.copyOrCloneArray(TmpN, 0, TmpN != null ? TmpN.length : 0, nOut);
			n[0] = nOut[0];
			byte[][] eOut = new byte[1][];
			ArrayHelper.initElements(eOut,0);
			eOut[0] = e[0];
			SBBufferUtils.copyOrCloneArray(TmpE, 0, TmpE != null ? TmpE.length : 0, eOut);
			e[0] = eOut[0];
			byte[][] dOut = new byte[1][];
			ArrayHelper.initElements(dOut,0);
			dOut[0] = d[0];
			SBBufferUtils.copyOrCloneArray(TmpD, 0, TmpD != null ? TmpD.length : 0, dOut);
			d[0] = dOut[0];
		}
		finally
		{
			byte[][] nRelease = new byte[1][];
			ArrayHelper.initElements(nRelease,0);
			byte[][] eRelease = new byte[1][];
			ArrayHelper.initElements(eRelease,0);
			byte[][] dRelease = new byte[1][];
			ArrayHelper.initElements(dRelease,0);
			byte[][] pRelease = new byte[1][];
			ArrayHelper.initElements(pRelease,0);
			byte[][] qRelease = new byte[1][];
			ArrayHelper.initElements(qRelease,0);
			byte[][] dpRelease = new byte[1][];
			ArrayHelper.initElements(dpRelease,0);
			byte[][] dqRelease = new byte[1][];
			ArrayHelper.initElements(dqRelease,0);
			byte[][] qinvRelease = new byte[1][];
			ArrayHelper.initElements(qinvRelease,0);
			nRelease[0] = TmpN;
			eRelease[0] = TmpE;
			dRelease[0] = TmpD;
			pRelease[0] = p;
			qRelease[0] = q;
			dpRelease[0] = dp;
			dqRelease[0] = dq;
			qinvRelease[0] = qinv;
			SBUtils.releaseArrays(nRelease, eRelease, dRelease, pRelease, qRelease, dpRelease, dqRelease, qinvRelease);
		}
		Result = true;
	}
	catch (Exception ex)
	{
		if (SBBaseClasses.defaultExceptionHandler(ex, ""))
			throw ex;
	}
	return Result;
}

public static final boolean generate(int KeyBits, byte[][] n, int[] n_Len, byte[][] e, int[] e_Len, byte[][] d, int[] d_Len)
{
	if ((KeyBits >>> 3 > n_Len[0]) || (KeyBits >>> 3 > d_Len[0]) || (e_Len[0] < 4))
	{
		n_Len[0] = KeyBits >>> 3;
		d_Len[0] = KeyBits >>> 3;
		e_Len[0] = KeyBits >>> 3;
		return false;
	}
	boolean Result = false;
	TLInt p;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		p = created[0];
	}
	TLInt q;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		q = created[0];
	}
	TLInt modnum;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		modnum = created[0];
	}
	TLInt phi;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		phi = created[0];
	}
	TLInt p_min_1;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		p_min_1 = created[0];
	}
	TLInt q_min_1;
	{
		TLInt[] created = new TLInt[1];
		SBMath.lCreate(created);
		q_min_1 = created[0];
	}
	SBMath.lGenPrime(p, KeyBits>>>6, true, new TSBMathProgressFunc(), null, false);
	SBMath.lGenPrime(q, KeyBits>>>6, true, new TSBMathProgressFunc(), null, false);
	TLInt[] modnumRef = {modnum};
	SBMath.lMult(p, q, modnumRef);
	modnum = modnumRef[0];
	TLInt[] pMin1Ref = {p_min_1};
	SBMath.lSub(p, phi, pMin1Ref);
	p_min_1 = pMin1Ref[0];
	TLInt[] qMin1Ref = {q_min_1};
	SBMath.lSub(q, phi, qMin1Ref);
	q_min_1 = qMin1Ref[0];
	TLInt[] phiRef = {phi};
	SBMath.lMult(p_min_1, q_min_1, phiRef);
	phi = phiRef[0];
	// p_min_1 now holds the public exponent; q_min_1 receives the private exponent
	TLInt[] exponentRef = {p_min_1};
	SBMath.lInit(exponentRef, "00010001");
	p_min_1 = exponentRef[0];
	TLInt[] gcdRef = {p};
	TLInt[] inverseRef = {q_min_1};
	SBMath.lgcd(p_min_1, phi, gcdRef, inverseRef);
	p = gcdRef[0];
	q_min_1 = inverseRef[0];
	byte[][] nRef = new byte[1][];
	ArrayHelper.initElements(nRef,0);
	nRef[0] = n[0];
	int[] nLenRef = {n_Len[0]};
	SBMath.lIntToPointer(modnum, nRef, nLenRef);
	n[0] = nRef[0];
	n_Len[0] = nLenRef[0];
	byte[][] eRef = new byte[1][];
	ArrayHelper.initElements(eRef,0);
	eRef[0] = e[0];
	int[] eLenRef = {e_Len[0]};
	SBMath.lIntToPointer(p_min_1, eRef, eLenRef);
	e[0] = eRef[0];
	e_Len[0] = eLenRef[0];
	byte[][] dRef = new byte[1][];
	ArrayHelper.initElements(dRef,0);
	dRef[0] = d[0];
	int[] dLenRef = {d_Len[0]};
	SBMath.lIntToPointer(q_min_1, dRef, dLenRef);
	d[0] = dRef[0];
	d_Len[0] = dLenRef[0];
	SBMath.lDestroy(new TLInt[]{p});
	SBMath.lDestroy(new TLInt[]{q});
	SBMath.lDestroy(new TLInt[]{modnum});
	SBMath.lDestroy(new TLInt[]{phi});
	SBMath.lDestroy(new TLInt[]{p_min_1});
	SBMath.lDestroy(new TLInt[]{q_min_1});
	Result = true;
	return Result;
}

}
