package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.security.AlgorithmParameterGenerator;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAGenParameterSpec;
import java.security.spec.DSAParameterSpec;

import obnorix.Base.TaggedFields;

/**
 * The unit handles digital signatures produced using DSA algorithm.
 */
public final class SBDSA {

/**
 * The function calculates the DSA signature in raw format from the signature
 * in DER encoding.
 * @param signature The signature in DER-encoded format.
 * @param size Size of value r in bits.
 * @param raw Raw signature.
 * @param rawLen Length of the signature.
 */
public static final boolean convertDSASignatureToRaw(byte[] signature, int size, byte[][] raw, int[] rawLen) {
	boolean result = false;
	byte[] r = new byte[0];
	byte[] s = new byte[0];
	int rLen = 0;
	int sLen = 0;
	int rOff = 0;
	int sOff = 0;
	int sz = 0;

	if (size <= 0) {
		return result;
	}

	sz = ((size) + 7) >>> 3;

	/* make sure we have enough storage to receive the signature */
	if (((int)2 * sz) > rawLen[0]) {
		rawLen[0] =(int)2 * sz;
		return result;
	}

	/* query the lengths of r and s */
	byte[][] rRef = new byte[][] { r };
	int[] rLenRef = new int[] { rLen };
	byte[][] sRef = new byte[][] { s };
	int[] sLenRef = new int[] { sLen };
	decodeDSASignature(signature, rRef, rLenRef, sRef, sLenRef);
	r = rRef[0];
	rLen = rLenRef[0];
	s = sRef[0];
	sLen = sLenRef[0];

	r = (byte[])ArrayHelper.setLength(r, new byte[rLen], false, true);
	s = (byte[])ArrayHelper.setLength(s, new byte[sLen], false, true);

	/* decode the signature again */
	rRef = new byte[][] { r };
	rLenRef = new int[] { rLen };
	sRef = new byte[][] { s };
	sLenRef = new int[] { sLen };
	boolean decoded = decodeDSASignature(signature, rRef, rLenRef, sRef, sLenRef);
	r = rRef[0];
	rLen = rLenRef[0];
	s = sRef[0];
	sLen = sLenRef[0];

	if (decoded && (rLen > 0) && (sLen > 0)) {
		/* strip leading zeros */
		for(rOff = 0; rOff < rLen; rOff++) {
			if ((((int)r[rOff] & 0xff)) != 0) {
				break;
			}
		}
		for(sOff = 0; sOff < sLen; sOff++) {
			if ((((int)s[sOff] & 0xff)) != 0) {
				break;
			}
		}
		rLen -= rOff;
		sLen -= sOff;

		if ((sz >= rLen) && (sz >= sLen)) {
			/* (1) first fill the output with zeros, this is a simple padding method */
			ArrayHelper.fill(raw[0], (int)2 * sz,  (byte)0);

			/* (2) now emplace both r and s into the buffer aligned with the boundary */
			SBBufferUtils.sbMove(r, rOff, raw[0], (int)(sz - rLen), rLen);
			SBBufferUtils.sbMove(s, sOff, raw[0], (int)(((int)2 * sz) - sLen), sLen);

			result = true;
		}
	}
	return result;
}

/**
 * The function encodes the DSA signature into ASN1 format.
 * @param r Signature R.
 * @param s Signature S.
 * @param out Encoded signature.
 * @param outLen Length of the signature.
 */
public static final boolean encodeDSASignature(byte[] r, byte[] s, byte[][] out, int[] outLen) {
	boolean result = false;
	TElASN1ConstrainedTag tag = null;

	int inLen_1 = 0;
	if (s != null) {
		inLen_1 = s.length;
	}

	int inLen_0 = 0;
	if (r != null) {
		inLen_0 = r.length;
	}

	if ((inLen_1 < 1) || (inLen_0 < 1)) {
		outLen[0] = 0;
		return result;
	}

	/* DER integers have no leading zero bytes */
	while ((inLen_0 > 1) && (r[0] == 0)) r = SBBufferUtils.cloneArray(r, 1, --inLen_0);
	while ((inLen_1 > 1) && (s[0] == 0)) s = SBBufferUtils.cloneArray(s, 1, --inLen_1);

	int reqLen = ((inLen_0 + inLen_1) + 16);
	if (outLen[0] < reqLen) {
		outLen[0] = reqLen;
		return result;
	}

	byte[] buf_0 = null;
	byte[] buf_1 = null;

	/* extra bytes, if needed to handle signedness of an integer value */
	if ((((int)r[0] & 0xff)) < 128) {
		buf_0 = SBBufferUtils.newByteArray(inLen_0);
		SBBufferUtils.sbMove(r, 0,  buf_0, 0, inLen_0);
	}
	else {
		buf_0 = SBBufferUtils.newByteArray(inLen_0 + 1);
		SBBufferUtils.sbMove(r, 0,  buf_0, 1, inLen_0);
		buf_0[0] = 0;
	}

	if ((((int)s[0] & 0xff)) < 128) {
		buf_1 = SBBufferUtils.newByteArray(inLen_1);
		SBBufferUtils.sbMove(s, 0,  buf_1, 0, inLen_1);
	}
	else {
		buf_1 = SBBufferUtils.newByteArray(inLen_1 + 1);
		SBBufferUtils.sbMove(s, 0,  buf_1, 1, inLen_1);
		buf_1[0] = 0;
	}

	/* compose the message */
	tag = TElASN1ConstrainedTag.createInstance();
	TElASN1SimpleTag asnField = null;
	asnField = ((TElASN1SimpleTag)(TaggedFields.addTaggedField(tag,(byte)0x30,false)));
	asnField.setTagId((byte)2);
	asnField.setContent(buf_0);

	asnField = ((TElASN1SimpleTag)(tag.getField(tag.addField(false))));
	asnField.setTagId((byte)2);
	asnField.setContent(buf_1);
	try {
		result = tag.saveToBuffer(out, outLen);
	}
	finally {
		SBUtils.freeAndNil(new Object[] { tag });
	}

	return result;
}

/**
 * The function encodes the DSA private key information into ASN1 format.
 * @param p Prime number.
 * @param q Prime number.
 * @param g Generator.
 * @param y Public value.
 * @param x Private value.
 * @param out Encoded private key.
 * @param outLen DSA key length.
 */
public static final boolean encodePrivateKey(byte[] p, byte[] q, byte[] g, byte[] y, byte[] x, byte[][] out, int[] outLen) {
	boolean result = false;
	TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
	/* setup the root element and the leading zero version field */
	TElASN1SimpleTag version = ((TElASN1SimpleTag)(TaggedFields.addTaggedField(tag,(byte)0x30,false)));
	version.setTagId((byte)2);
	version.setContent(SBBufferUtils.getByteArrayFromByte((byte)0));
	try {
		/* encode all integer values */
		SBASN1Tree.asymWriteInteger(( (TElASN1SimpleTag)(tag.getField(tag.addField(false)))), p);
		SBASN1Tree.asymWriteInteger(( (TElASN1SimpleTag)(tag.getField(tag.addField(false)))), q);
		SBASN1Tree.asymWriteInteger(( (TElASN1SimpleTag)(tag.getField(tag.addField(false)))), g);
		SBASN1Tree.asymWriteInteger(( (TElASN1SimpleTag)(tag.getField(tag.addField(false)))), y);
		SBASN1Tree.asymWriteInteger(( (TElASN1SimpleTag)(tag.getField(tag.addField(false)))), x);

		/* save the object into the buffer */
		result = tag.saveToBuffer(out, outLen);
	}
	finally {
		SBUtils.freeAndNil(new Object[] { tag });
	}
	return result;
}

/**
 * The function performs fast generation of public and private keys.
 * @param bits Bit length of prime number.
 * @param p Prime number.
 * @param pLen Length of generated p.
 * @param q Prime number.
 * @param qLen Length of generated q.
 * @param g Generator.
 * @param gLen Length of generated g.
 * @param y Public key.
 * @param yLen Length of generated y.
 * @param x Private key.
 * @param xLen Length of generated x.
 */
public static final boolean externalGenerate(int bits, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen, byte[][] x, int[] xLen) {
	boolean result = false;
	byte[] p1 = new byte[0];
	byte[] q1 = new byte[0];
	byte[] g1 = new byte[0];
	byte[] y1 = new byte[0];
	byte[] x1 = new byte[0];
	int len = bits >>> 3;
	if ((len > pLen[0]) || (len > yLen[0]) || (len > gLen[0]) || (len > xLen[0]) || (qLen[0] < 20)) {
		pLen[0] = len;
		yLen[0] = len;
		gLen[0] = pLen[0];
		xLen[0] = pLen[0];
		qLen[0] = 20;
		return result;
	}
	try {
		try {
			byte[][] p1Ref = new byte[][] { p1 };
			byte[][] q1Ref = new byte[][] { q1 };
			byte[][] g1Ref = new byte[][] { g1 };
			byte[][] y1Ref = new byte[][] { y1 };
			byte[][] x1Ref = new byte[][] { x1 };
			intExternalGenerate(bits, 160, p1Ref, q1Ref, g1Ref, y1Ref, x1Ref);
			p1 = p1Ref[0];
			q1 = q1Ref[0];
			g1 = g1Ref[0];
			y1 = y1Ref[0];
			x1 = x1Ref[0];

			pLen[0] = p1 != null ? p1.length : 0;
			qLen[0] = q1 != null ? q1.length : 0;
			gLen[0] = g1 != null ? g1.length : 0;
			yLen[0] = y1 != null ? y1.length : 0;
			xLen[0] = x1 != null ? x1.length : 0;
			byte[][] outRef = new byte[][] { p[0] };
			SBBufferUtils.copyOrCloneArray(p1, 0, p1 != null ? p1.length : 0, outRef);
			p[0] = outRef[0];
			outRef = new byte[][] { q[0] };
			SBBufferUtils.copyOrCloneArray(q1, 0, q1 != null ? q1.length : 0, outRef);
			q[0] = outRef[0];
			outRef = new byte[][] { g[0] };
			SBBufferUtils.copyOrCloneArray(g1, 0, g1 != null ? g1.length : 0, outRef);
			g[0] = outRef[0];
			outRef = new byte[][] { y[0] };
			SBBufferUtils.copyOrCloneArray(y1, 0, y1 != null ? y1.length : 0, outRef);
			y[0] = outRef[0];
			outRef = new byte[][] { x[0] };
			SBBufferUtils.copyOrCloneArray(x1, 0, x1 != null ? x1.length : 0, outRef);
			x[0] = outRef[0];
		}
		catch (Throwable e) {
			SBUtils.releaseArrays(new byte[][] { p1 }, new byte[][] { q1 }, new byte[][] { g1 }, new byte[][] { y1 }, new byte[][] { x1 });
			throw e;
		}
		SBUtils.releaseArrays(new byte[][] { p1 }, new byte[][] { q1 }, new byte[][] { g1 }, new byte[][] { y1 }, new byte[][] { x1 });
		return true;
	}
	catch (Exception e) {
		if (SBBaseClasses.defaultExceptionHandler(e, "")) {
			throw e;
		}
	}
	return result;
}

/**
 * The function performs extended generation of public and private keys.
 * @param bits Bit length of prime number p.
 * @param qBits Bit length of prime number q.
 * @param p Prime number.
 * @param pLen Length of generated p.
 * @param q Prime number.
 * @param qLen Length of generated q.
 * @param g Generator.
 * @param gLen Length of generated g.
 * @param y Public key.
 * @param yLen Length of generated y.
 * @param x Private key.
 * @param xLen Length of generated x.
 * @param progress Progress callback function.
 * @param owner Owner passed to the progress callback.
 */
public static final boolean externalGenerateEx(int bits, int qBits, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen, byte[][] x, int[] xLen, TSBMathProgressFunc progress, DestructibleObject owner) {
	progress.fpcDeepCopy(new TSBMathProgressFunc());
	boolean result = false;
	byte[] p1 = new byte[0];
	byte[] q1 = new byte[0];
	byte[] g1 = new byte[0];
	byte[] y1 = new byte[0];
	byte[] x1 = new byte[0];
	if ((qBits > 512) || (qBits < 160) || ((bits & 31) != 0) || ((qBits & 7) != 0)) {
		return result;
	}
	int len = bits >>> 3;
	if ((len > pLen[0]) || (len > yLen[0]) || (len > gLen[0]) || ((qBits >>> 3) > xLen[0]) || ((qBits >>> 3) > qLen[0])) {
		pLen[0] = len;
		qLen[0] = qBits >>> 3;
		yLen[0] = pLen[0];
		gLen[0] = pLen[0];
		xLen[0] = qLen[0];
		return result;
	}
	try {
		try {
			byte[][] p1Ref = new byte[][] { p1 };
			byte[][] q1Ref = new byte[][] { q1 };
			byte[][] g1Ref = new byte[][] { g1 };
			byte[][] y1Ref = new byte[][] { y1 };
			byte[][] x1Ref = new byte[][] { x1 };
			intExternalGenerate(bits, qBits, p1Ref, q1Ref, g1Ref, y1Ref, x1Ref);
			p1 = p1Ref[0];
			q1 = q1Ref[0];
			g1 = g1Ref[0];
			y1 = y1Ref[0];
			x1 = x1Ref[0];

			pLen[0] = p1 != null ? p1.length : 0;
			qLen[0] = q1 != null ? q1.length : 0;
			gLen[0] = g1 != null ? g1.length : 0;
			yLen[0] = y1 != null ? y1.length : 0;
			xLen[0] = x1 != null ? x1.length : 0;
			byte[][] outRef = new byte[][] { p[0] };
			SBBufferUtils.copyOrCloneArray(p1, 0, p1 != null ? p1.length : 0, outRef);
			p[0] = outRef[0];
			outRef = new byte[][] { q[0] };
			SBBufferUtils.copyOrCloneArray(q1, 0, q1 != null ? q1.length : 0, outRef);
			q[0] = outRef[0];
			outRef = new byte[][] { g[0] };
			SBBufferUtils.copyOrCloneArray(g1, 0, g1 != null ? g1.length : 0, outRef);
			g[0] = outRef[0];
			outRef = new byte[][] { y[0] };
			SBBufferUtils.copyOrCloneArray(y1, 0, y1 != null ? y1.length : 0, outRef);
			y[0] = outRef[0];
			outRef = new byte[][] { x[0] };
			SBBufferUtils.copyOrCloneArray(x1, 0, x1 != null ? x1.length : 0, outRef);
			x[0] = outRef[0];
		}
		catch (Throwable e) {
			SBUtils.releaseArrays(new byte[][] { p1 }, new byte[][] { q1 }, new byte[][] { g1 }, new byte[][] { y1 }, new byte[][] { x1 });
			throw e;
		}
		SBUtils.releaseArrays(new byte[][] { p1 }, new byte[][] { q1 }, new byte[][] { g1 }, new byte[][] { y1 }, new byte[][] { x1 });
		return true;
	}
	catch (Exception e) {
		if (SBBaseClasses.defaultExceptionHandler(e, "")) {
			throw e;
		}
	}
	return result;
}

/**
 * The function performs key generation.
 * @param bits Bit length of prime number p.
 * @param pPtr Prime number.
 * @param pLen Length of generated p.
 * @param qPtr Prime number.
 * @param qLen Length of generated q.
 * @param gPtr Generator.
 * @param gLen Length of generated g.
 * @param yPtr Public key.
 * @param yLen Length of generated y.
 * @param xPtr Private key.
 * @param xLen Length of generated x.
 */
public static final boolean generate(int bits, byte[][] pPtr, int[] pLen, byte[][] qPtr, int[] qLen, byte[][] gPtr, int[] gLen, byte[][] yPtr, int[] yLen, byte[][] xPtr, int[] xLen) {
	TLInt q = null;
	TLInt p = null;
	TLInt g = null;
	TLInt y = null;
	TLInt x = null;
	TLInt k = null;
	TLInt h = null;
	TLInt w = null;
	byte[] buf = SBBufferUtils.newByteArray(25);
	int len = 0;

	boolean result = false;
	len = bits >>> 3;
	if ((len > pLen[0]) || (len > yLen[0]) || (len > gLen[0]) || (len > xLen[0]) || (qLen[0] < 20)) {
		pLen[0] = len;
		yLen[0] = len;
		gLen[0] = pLen[0];
		xLen[0] = pLen[0];
		qLen[0] = 20;
		return result;
	}

	TLInt[] ref = new TLInt[1];
	SBMath.lCreate(ref);
	q = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	p = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	g = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	x = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	y = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	k = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	h = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	w = ref[0];

	ref = new TLInt[] { w };
	SBMath.lShlNum(h, ref, (int)bits - 1);
	w = ref[0];

	do {
		ref = new TLInt[] { q };
		byte[][] bufRef = new byte[][] { buf };
		generateDSAQ(ref, bufRef);
		q = ref[0];
		buf = bufRef[0];
	} while (!(SBMath.lIsPrime(q, new TSBMathProgressFunc(), null, false)));

	do {
		ref = new TLInt[] { p };
		TLInt[] hRef = new TLInt[] { h };
		generateDSAP(ref, q, hRef, bits);
		p = ref[0];
		h = hRef[0];
	} while (!(SBMath.lGreater(p, w) && SBMath.lIsPrime(p, new TSBMathProgressFunc(), null, false)));

	ref = new TLInt[] { k };
	int randomShift = SBRandom.sbRndGenerate((int)2 * SBMath.lLength(p));
	SBRandom.sbRndGenerateLInt(ref[0], (int)(((int)4 * SBMath.lLength(p)) - randomShift - 1));
	k = ref[0];
	ref = new TLInt[] { g };
	SBMath.lmModPower(k, h, p, ref, new TSBMathProgressFunc(), null, false);
	g = ref[0];
	generateBelowQ(q, x, h, w);
	ref = new TLInt[] { y };
	SBMath.lmModPower(g, x, p, ref, new TSBMathProgressFunc(), null, false);
	y = ref[0];

	/* save data to buffers */
	byte[][] outRef = new byte[][] { pPtr[0] };
	int[] outLenRef = new int[] { pLen[0] };
	SBMath.lIntToPointer(p, outRef, outLenRef);
	pPtr[0] = outRef[0];
	pLen[0] = outLenRef[0];
	outRef = new byte[][] { gPtr[0] };
	outLenRef = new int[] { gLen[0] };
	SBMath.lIntToPointer(g, outRef, outLenRef);
	gPtr[0] = outRef[0];
	gLen[0] = outLenRef[0];
	outRef = new byte[][] { qPtr[0] };
	outLenRef = new int[] { qLen[0] };
	SBMath.lIntToPointer(q, outRef, outLenRef);
	qPtr[0] = outRef[0];
	qLen[0] = outLenRef[0];
	outRef = new byte[][] { yPtr[0] };
	outLenRef = new int[] { yLen[0] };
	SBMath.lIntToPointer(y, outRef, outLenRef);
	yPtr[0] = outRef[0];
	yLen[0] = outLenRef[0];
	outRef = new byte[][] { xPtr[0] };
	outLenRef = new int[] { xLen[0] };
	SBMath.lIntToPointer(x, outRef, outLenRef);
	xPtr[0] = outRef[0];
	xLen[0] = outLenRef[0];

	SBMath.lDestroy(new TLInt[] { h });
	SBMath.lDestroy(new TLInt[] { w });
	SBMath.lDestroy(new TLInt[] { k });
	SBMath.lDestroy(new TLInt[] { p });
	SBMath.lDestroy(new TLInt[] { q });
	SBMath.lDestroy(new TLInt[] { g });
	SBMath.lDestroy(new TLInt[] { x });
	SBMath.lDestroy(new TLInt[] { y });

	return true;
}

/**
 * The function performs extended key generation.
 * @param bits Bit length of prime number p.
 * @param qBits Bit length of prime number q.
 * @param pPtr Prime number.
 * @param pLen Length of generated p.
 * @param qPtr Prime number.
 * @param qLen Length of generated q.
 * @param gPtr Generator.
 * @param gLen Length of generated g.
 * @param yPtr Public key.
 * @param yLen Length of generated y.
 * @param xPtr Private key.
 * @param xLen Length of generated x.
 * @param progress Progress callback function.
 * @param owner Owner passed to the cancellation check.
 */
public static final boolean generateEx(int bits, int qBits, byte[][] pPtr, int[] pLen, byte[][] qPtr, int[] qLen, byte[][] gPtr, int[] gLen, byte[][] yPtr, int[] yLen, byte[][] xPtr, int[] xLen, TSBMathProgressFunc progress, DestructibleObject owner) {
	TSBMathProgressFunc progressCopy = new TSBMathProgressFunc();
	progress.fpcDeepCopy(progressCopy);

	TLInt q = null;
	TLInt p = null;
	TLInt g = null;
	TLInt y = null;
	TLInt x = null;
	TLInt k = null;
	TLInt h = null;
	TLInt w = null;
	TLInt t = null;
	TLInt u = null;
	int qHatBits = 0;
	TElHashFunction func = null;
	byte[] seed = new byte[0];
	SBUtils.emptyArray();
	int outLen = 0;

	boolean result = false;
	if ((qBits > 512) || (qBits < 160) || ((bits & 31) != 0) || ((qBits & 7) != 0)) {
		return result;
	}

	int len = bits >>> 3;
	if ((len > pLen[0]) || (len > yLen[0]) || (len > gLen[0]) || ((qBits >>> 3) > xLen[0]) || ((qBits >>> 3) > qLen[0])) {
		pLen[0] = len;
		qLen[0] = qBits >>> 3;
		yLen[0] = pLen[0];
		gLen[0] = pLen[0];
		xLen[0] = qLen[0];
		return result;
	}

	TLInt[] ref = new TLInt[1];
	SBMath.lCreate(ref);
	q = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	p = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	g = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	x = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	y = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	k = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	h = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	w = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	u = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	t = ref[0];

	ref = new TLInt[] { w };
	SBMath.lShlNum(h, ref, bits - 1);
	w = ref[0];

	/* determine the hash algorithm given target q bit length */
	if (qBits == 160) {
		func = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
		outLen = 20;
	}
	else if (qBits <= 224) {
		func = new TElHashFunction(28935, (TElCustomCryptoProvider)null);
		outLen = 28;
	}
	else if (qBits <= 256) {
		func = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
		outLen = 32;
	}
	else if (qBits <= 384) {
		func = new TElHashFunction(28933, (TElCustomCryptoProvider)null);
		outLen = 48;
	}
	else {
		func = new TElHashFunction(28934, (TElCustomCryptoProvider)null);
		outLen = 64;
	}

	seed = (byte[])ArrayHelper.setLength(seed, new byte[outLen], false, true);

	/* generation of q and p */
	boolean found = false;
	while (!found) {
		/* generate q */
		do {
			func.reset();
			SBRandom.sbRndGenerate(seed, 0, outLen);
			func.update(seed, 0, outLen);
			byte[] digest = func.finish();

			qHatBits = (int)outLen << 3;
			TLInt candidate;
			if (qHatBits != qBits) {
				/* the hash is longer than q, drop the extra low bits */
				ref = new TLInt[] { h };
				SBMath.pointerToLInt(ref, digest, 0, (int)outLen);
				h = ref[0];
				ref = new TLInt[] { q };
				SBMath.lShrNum(h, ref, (int)qHatBits - qBits);
				candidate = ref[0];
			}
			else {
				ref = new TLInt[] { q };
				SBMath.pointerToLInt(ref, digest, 0, (int)outLen);
				candidate = ref[0];
			}

			/* force the first bit and bit (qBits - 1) of the candidate */
			ref = new TLInt[] { candidate };
			SBMath.lEnableFirstBit(ref);
			ref = new TLInt[] { ref[0] };
			SBMath.lSetBit(ref, (int)qBits - 1, true);
			q = ref[0];
			if (SBMath.mathOperationCanceled(progressCopy, owner)) {
				return result;
			}

			/* check on primality, repeat if needed */
		} while (!(SBMath.lIsPrime(q, new TSBMathProgressFunc(), null, false)));

		ref = new TLInt[] { k };
		SBMath.pointerToLInt(ref, seed, 0, (int)outLen);
		k = ref[0];

		/* number of hash outputs needed to cover the bit length of p */
		int offset = IntMath.blockCount(bits, qHatBits, 1, qHatBits);
		byte[] factor = SBBufferUtils.newByteArray(outLen * offset);

		int counter = -1;
		do {
			counter++;

			/* fill the factor buffer with hashes of consecutive seed values */
			for(int j =0; j < offset; j++) {
				ref = new TLInt[] { k };
				SBMath.lInc(ref);
				k = ref[0];
				int limit = outLen >>> 2;
				if (limit < SBMath.lLength(k)) {
					k.Length = limit;
					k.Digits[limit] = 0;
				}

				byte[][] seedRef = new byte[][] { seed };
				int[] seedLenRef = new int[] { outLen };
				SBMath.lIntToPointer(k, seedRef, 0, seedLenRef);
				seed = seedRef[0];
				outLen = seedLenRef[0];
				func.reset();
				func.update(seed, 0, outLen);
				SBBufferUtils.sbMove(func.finish(), 0, factor, j * outLen, outLen);
			}

			ref = new TLInt[] { h };
			int factorLen = offset * outLen;
			SBMath.pointerToLInt(ref, factor, 0, factorLen);
			TLInt factorInt = ref[0];
			ref = new TLInt[] { p };
			SBMath.lShrNum(factorInt, ref, (int)(factorLen << 3) - bits + 1);
			TLInt shifted = ref[0];
			ref = new TLInt[] { factorInt };
			SBMath.lAdd(shifted, w, ref);
			h = ref[0];

			/* p = h - ((h mod 2q) - 1) */
			ref = new TLInt[] { t };
			SBMath.lCopy(ref, q);
			ref = new TLInt[] { ref[0] };
			SBMath.lShl(ref);
			t = ref[0];
			ref = new TLInt[] { u };
			SBMath.lModEx(h, t, ref);
			ref = new TLInt[] { ref[0] };
			SBMath.lDec(ref);
			u = ref[0];
			ref = new TLInt[] { shifted };
			SBMath.lSub(h, u, ref);
			p = ref[0];

			/* make sure p has the requested bit length */
			if ((int)bits - 1 <= SBMath.lBitCount(p)) {
				if ((SBMath.lIsPrime(p, new TSBMathProgressFunc(), null, false))) {
					found = true;
					break;
				}

				if (SBMath.mathOperationCanceled(progressCopy, owner)) {
					return result;
				}
			}

			/* start over with a new q if the repetitions' limit is reached */
		} while (counter < 4095);
	}

	/* generate g */
	TLInt[] quotientRef = new TLInt[] { t };
	TLInt[] remainderRef = new TLInt[] { w };
	SBMath.lDivMod(p, q, quotientRef, remainderRef);
	t = quotientRef[0];
	w = remainderRef[0];
	boolean gFound = false;
	do {
		ref = new TLInt[] { w };
		SBRandom.sbRndGenerateLInt(ref[0], len);
		w = ref[0];
		ref = new TLInt[] { h };
		SBMath.lModEx(w, p, ref);
		h = ref[0];
		ref = new TLInt[] { g };
		SBMath.lmModPower(h, t, p, ref, new TSBMathProgressFunc(), null, false);
		g = ref[0];
		if ((int)(SBMath.lBitCount(g) ^ 0x80000000) > (int)(0x80000000 ^ 1)) {
			gFound = true;
		}
	} while (!gFound);

	/* generate x (private) and y = g^x mod p (public) */
	ref = new TLInt[] { h };
	len += 8;
	SBRandom.sbRndGenerateLInt(ref[0], len);
	h = ref[0];
	ref = new TLInt[] { t };
	SBMath.lCopy(ref, q);
	ref = new TLInt[] { ref[0] };
	SBMath.lDec(ref);
	t = ref[0];
	ref = new TLInt[] { x };
	SBMath.lModEx(h, t, ref);
	ref = new TLInt[] { ref[0] };
	SBMath.lInc(ref);
	x = ref[0];
	ref = new TLInt[] { y };
	SBMath.lmModPower(g, x, p, ref, new TSBMathProgressFunc(), null, false);
	y = ref[0];

	/* save data to buffers */
	byte[][] outRef = new byte[][] { pPtr[0] };
	int[] outLenRef = new int[] { pLen[0] };
	SBMath.lIntToPointer(p, outRef, outLenRef);
	pPtr[0] = outRef[0];
	pLen[0] = outLenRef[0];
	outRef = new byte[][] { gPtr[0] };
	outLenRef = new int[] { gLen[0] };
	SBMath.lIntToPointer(g, outRef, outLenRef);
	gPtr[0] = outRef[0];
	gLen[0] = outLenRef[0];
	outRef = new byte[][] { qPtr[0] };
	outLenRef = new int[] { qLen[0] };
	SBMath.lIntToPointer(q, outRef, outLenRef);
	qPtr[0] = outRef[0];
	qLen[0] = outLenRef[0];
	outRef = new byte[][] { yPtr[0] };
	outLenRef = new int[] { yLen[0] };
	SBMath.lIntToPointer(y, outRef, outLenRef);
	yPtr[0] = outRef[0];
	yLen[0] = outLenRef[0];
	outRef = new byte[][] { xPtr[0] };
	outLenRef = new int[] { xLen[0] };
	SBMath.lIntToPointer(x, outRef, outLenRef);
	xPtr[0] = outRef[0];
	xLen[0] = outLenRef[0];

	SBUtils.freeAndNil(new Object[] { func });

	SBMath.lDestroy(new TLInt[] { h });
	SBMath.lDestroy(new TLInt[] { w });
	SBMath.lDestroy(new TLInt[] { t });
	SBMath.lDestroy(new TLInt[] { u });
	SBMath.lDestroy(new TLInt[] { p });
	SBMath.lDestroy(new TLInt[] { q });
	SBMath.lDestroy(new TLInt[] { g });
	SBMath.lDestroy(new TLInt[] { x });
	SBMath.lDestroy(new TLInt[] { y });
	SBMath.lDestroy(new TLInt[] { k });

	return true;
}

/**
 * The function calculates the DSA signature from a message digest.
 * @param hash Message digest.
 * @param p Prime number.
 * @param pLen Length of p.
 * @param q Prime number.
 * @param qLen Length of q.
 * @param g Generator.
 * @param gLen Length of g.
 * @param x Private key.
 * @param xLen Length of x.
 * @param r Signature R.
 * @param rLen Length of signature.
 * @param s Signature S.
 * @param sLen Length of signature.
 */
public static final boolean sign(byte[] hash, byte[] p, int pLen, byte[] q, int qLen, byte[] g, int gLen, byte[] x, int xLen, byte[][] r, int[] rLen, byte[][] s, int[] sLen) {
	TLInt tk = null;
	TLInt tr = null;
	TLInt ts = null;
	TLInt t1 = null;
	TLInt t2 = null;
	TLInt t3 = null;
	TLInt tp = null;
	TLInt tq = null;
	TLInt tg = null;
	TLInt tx = null;

	boolean result = false;

	if ((rLen[0] < 20) || (sLen[0] < 20)) {
		rLen[0] = 20;
		sLen[0] = 20;
		return result;
	}

	TLInt[] ref = new TLInt[1];
	SBMath.lCreate(ref);
	tk = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tr = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	ts = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	t1 = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	t2 = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	t3 = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tp = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tq = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tg = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tx = ref[0];

	try {
		ref = new TLInt[] { tp };
		SBMath.pointerToLInt(ref, p, p != null ? p.length : 0);
		tp = ref[0];

		ref = new TLInt[] { tg };
		SBMath.pointerToLInt(ref, g, g != null ? g.length : 0);
		tg = ref[0];

		ref = new TLInt[] { tq };
		SBMath.pointerToLInt(ref, q, q != null ? q.length : 0);
		tq = ref[0];

		ref = new TLInt[] { tx };
		SBMath.pointerToLInt(ref, x, x != null ? x.length : 0);
		tx = ref[0];

		if ((SBMath.lGreater(tg, tp)) || (SBMath.lGreater(tq, tp)) || (SBMath.lGreater(tx, tp))) {
			return result;
		}

		/* k <- random */
		generateBelowQ(tq, tk, t1, t2);

		/* r = (g^k mod p) mod q */
		ref = new TLInt[] { t1 };
		SBMath.lmModPower(tg, tk, tp, ref, new TSBMathProgressFunc(), null, false);
		t1 = ref[0];
		ref = new TLInt[] { tr };
		SBMath.lModEx(t1, tq, ref);
		tr = ref[0];

		/* s = k^-1 * (hash + x * r) mod q */
		ref = new TLInt[] { t1 };
		SBMath.lMult(tx, tr, ref);
		t1 = ref[0];
		ref = new TLInt[] { t2 };
		SBMath.pointerToLInt(ref, hash, hash != null ? hash.length : 0);
		t2 = ref[0];
		ref = new TLInt[] { t3 };
		SBMath.lAdd(t1, t2, ref);
		t3 = ref[0];
		ref = new TLInt[] { t1 };
		TLInt[] ref2 = new TLInt[] { t2 };
		SBMath.lgcd(tk, tq, ref, ref2);
		t1 = ref[0];
		t2 = ref2[0];
		ref = new TLInt[] { t1 };
		SBMath.lMult(t2, t3, ref);
		t1 = ref[0];
		ref = new TLInt[] { ts };
		SBMath.lModEx(t1, tq, ref);
		ts = ref[0];

		rLen[0] = 20;
		sLen[0] = 20;

		byte[][] outRef = new byte[][] { r[0] };
		int[] outLenRef = new int[] { rLen[0] };
		SBMath.lIntToPointer(tr, outRef, outLenRef);
		r[0] = outRef[0];
		rLen[0] = outLenRef[0];

		outRef = new byte[][] { s[0] };
		outLenRef = new int[] { sLen[0] };
		SBMath.lIntToPointer(ts, outRef, outLenRef);
		s[0] = outRef[0];
		sLen[0] = outLenRef[0];

		result = true;
	}
	finally {
		SBMath.lDestroy(new TLInt[] { t3 });
		SBMath.lDestroy(new TLInt[] { t2 });
		SBMath.lDestroy(new TLInt[] { t1 });
		SBMath.lDestroy(new TLInt[] { tk });
		SBMath.lDestroy(new TLInt[] { tr });
		SBMath.lDestroy(new TLInt[] { ts });
		SBMath.lDestroy(new TLInt[] { tp });
		SBMath.lDestroy(new TLInt[] { tq });
		SBMath.lDestroy(new TLInt[] { tg });
		SBMath.lDestroy(new TLInt[] { tx });
	}

	return result;
}

/**
 * The function returns the DSA signature in raw format from the signature
 * in DER encoding.
 * @param signature The signature in DER format.
 * @param signatureLen Size of value r in bits.
 */
public static final byte[] convertDSASignatureToRaw(byte[] signature, int signatureLen) {
	byte[] r = new byte[0];

	if (signatureLen <= 0) {
		throw new EElBasicCryptoError("Unknown size");
	}

	byte[][] rawRef = new byte[][] { r };
	int[] rawLen = new int[] { 0 };
	convertDSASignatureToRaw(signature, signatureLen, rawRef, rawLen);
	r = (byte[])ArrayHelper.setLength(rawRef[0], new byte[rawLen[0]], false, true);
	rawRef = new byte[][] { r };
	boolean bRes = convertDSASignatureToRaw(signature, signatureLen, rawRef, rawLen);
	return (bRes ? (byte[])ArrayHelper.setLength(rawRef[0], new byte[rawLen[0]], false, true) : signature);
}

/**
 * The function performs generation of public and private keys and encodes the private key.
 * @param bits Bit length of prime number p.
 * @param p Prime number.
 * @param pLen Length of generated p.
 * @param q Prime number.
 * @param qLen Length of generated q.
 * @param g Generator.
 * @param gLen Length of generated g.
 * @param y Public key.
 * @param yLen Length of generated y.
 * @param x Private key.
 * @param xLen Length of generated x.
 * @param encodedKey Encoded DSA private key.
 * @param encodedKeyLen DSA key length.
 * @param progress Progress callback function.
 * @param owner Owner passed to the progress callback.
 */
public static final boolean externalGenerate(int bits, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen, byte[][] x, int[] xLen, byte[][] encodedKey, int[] encodedKeyLen, TSBMathProgressFunc progress, DestructibleObject owner) {
	progress.fpcDeepCopy(new TSBMathProgressFunc());
	boolean result = false;
	byte[] tmpP = new byte[0];
	byte[] tmpQ = new byte[0];
	byte[] tmpG = new byte[0];
	byte[] tmpY = new byte[0];
	byte[] tmpX = new byte[0];
	int len = bits >>> 3;
	int keyLen = ((int)len << 2) + 85;
	if ((len > pLen[0]) || (len > yLen[0]) || (len > gLen[0]) || (len > xLen[0]) || (qLen[0] < 20) || (encodedKeyLen[0] < keyLen)) {
		pLen[0] = len;
		yLen[0] = len;
		gLen[0] = pLen[0];
		xLen[0] = pLen[0];
		qLen[0] = 20;
		encodedKeyLen[0] = keyLen;
		return result;
	}
	try {
		try {
			byte[][] pRef = new byte[][] { tmpP };
			byte[][] qRef = new byte[][] { tmpQ };
			byte[][] gRef = new byte[][] { tmpG };
			byte[][] yRef = new byte[][] { tmpY };
			byte[][] xRef = new byte[][] { tmpX };
			intExternalGenerate(bits, 160, pRef, qRef, gRef, yRef, xRef);
			tmpP = pRef[0];
			tmpQ = qRef[0];
			tmpG = gRef[0];
			tmpY = yRef[0];
			tmpX = xRef[0];
			pLen[0] = tmpP != null ? tmpP.length : 0;
			qLen[0] = tmpQ != null ? tmpQ.length : 0;
			gLen[0] = tmpG != null ? tmpG.length : 0;
			yLen[0] = tmpY != null ? tmpY.length : 0;
			xLen[0] = tmpX != null ? tmpX.length : 0;
			byte[][] outRef = new byte[][] { p[0] };
			SBBufferUtils.copyOrCloneArray(tmpP, 0, tmpP != null ? tmpP.length : 0, outRef);
			p[0] = outRef[0];
			outRef = new byte[][] { q[0] };
			SBBufferUtils.copyOrCloneArray(tmpQ, 0, tmpQ != null ? tmpQ.length : 0, outRef);
			q[0] = outRef[0];
			outRef = new byte[][] { g[0] };
			SBBufferUtils.copyOrCloneArray(tmpG, 0, tmpG != null ? tmpG.length : 0, outRef);
			g[0] = outRef[0];
			outRef = new byte[][] { y[0] };
			SBBufferUtils.copyOrCloneArray(tmpY, 0, tmpY != null ? tmpY.length : 0, outRef);
			y[0] = outRef[0];
			outRef = new byte[][] { x[0] };
			SBBufferUtils.copyOrCloneArray(tmpX, 0, tmpX != null ? tmpX.length : 0, outRef);
			x[0] = outRef[0];
			byte[][] keyRef = new byte[][] { encodedKey[0] };
			int[] keyLenRef = new int[] { encodedKeyLen[0] };
			encodePrivateKey(tmpP, tmpQ, tmpG, tmpY, tmpX, keyRef, keyLenRef);
			encodedKey[0] = keyRef[0];
			encodedKeyLen[0] = keyLenRef[0];
		}
		catch (Throwable e) {
			SBUtils.releaseArrays(new byte[][] { tmpP }, new byte[][] { tmpQ }, new byte[][] { tmpG }, new byte[][] { tmpY }, new byte[][] { tmpX });
			throw e;
		}
		SBUtils.releaseArrays(new byte[][] { tmpP }, new byte[][] { tmpQ }, new byte[][] { tmpG }, new byte[][] { tmpY }, new byte[][] { tmpX });
		return true;
	}
	catch (Exception e) {
		if (SBBaseClasses.defaultExceptionHandler(e, "")) {
			throw e;
		}
	}
	return result;
}

/**
 * The function performs key generation and encodes the private key.
 * @param bits Bit length of prime number p.
 * @param pPtr Prime number.
 * @param pLen Length of generated p.
 * @param qPtr Prime number.
 * @param qLen Length of generated q.
 * @param gPtr Generator.
 * @param gLen Length of generated g.
 * @param yPtr Public key.
 * @param yLen Length of generated y.
 * @param xPtr Private key.
 * @param xLen Length of generated x.
 * @param encodedKey Encoded DSA private key.
 * @param encodedKeyLen DSA key length.
 * @param progress Progress callback function.
 * @param owner Owner passed to the cancellation check.
 */
public static final boolean generate(int bits, byte[][] pPtr, int[] pLen, byte[][] qPtr, int[] qLen, byte[][] gPtr, int[] gLen, byte[][] yPtr, int[] yLen, byte[][] xPtr, int[] xLen, byte[][] encodedKey, int[] encodedKeyLen, TSBMathProgressFunc progress, DestructibleObject owner) {
	TSBMathProgressFunc progressCopy = new TSBMathProgressFunc();
	progress.fpcDeepCopy(progressCopy);

	boolean result = false;
	byte[] buf = new byte[0];
	byte[] content = new byte[0];
	buf = (byte[])ArrayHelper.setLength(buf, new byte[25], false, true);

	int len = bits >>> 3;
	int keyLen = ((int)len << 2) + 85;
	if ((len > pLen[0]) || (len > yLen[0]) || (len > gLen[0]) || (len > xLen[0]) || (qLen[0] < 20) || (encodedKeyLen[0] < keyLen)) {
		pLen[0] = len;
		yLen[0] = len;
		gLen[0] = pLen[0];
		xLen[0] = pLen[0];
		qLen[0] = 20;
		encodedKeyLen[0] = keyLen;
		return result;
	}

	TLInt[] ref = new TLInt[1];
	SBMath.lCreate(ref);
	TLInt q = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	TLInt p = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	TLInt g = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	TLInt x = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	TLInt y = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	TLInt k = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	TLInt h = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	TLInt t = ref[0];
	try {
		ref = new TLInt[] { t };
		SBMath.lShlNum(h, ref, (int)bits - 1);
		t = ref[0];

		search:
		while (true) {
			ref = new TLInt[] { q };
			byte[][] bufRef = new byte[][] { buf };
			generateDSAQ(ref, bufRef);
			q = ref[0];
			buf = bufRef[0];
			if (!SBMath.mathOperationCanceled(progressCopy, owner)) {
				if (!(SBMath.lIsPrime(q, new TSBMathProgressFunc(), null, false))) {
					continue;
				}

				while (!SBMath.mathOperationCanceled(progressCopy, owner)) {
					ref = new TLInt[] { p };
					TLInt[] hRef = new TLInt[] { h };
					generateDSAP(ref, q, hRef, bits);
					p = ref[0];
					h = hRef[0];
					if (SBMath.lGreater(p, t) && SBMath.lIsPrime(p, new TSBMathProgressFunc(), null, false)) {
						ref = new TLInt[] { k };
						int randomShift = SBRandom.sbRndGenerate((int)2 * SBMath.lLength(p));
						SBRandom.sbRndGenerateLInt(ref[0], (int)(((int)4 * SBMath.lLength(p)) - randomShift - 1));
						k = ref[0];

						try {
							ref = new TLInt[] { g };
							SBMath.lmModPower(k, h, p, ref, progressCopy, owner, true);
							g = ref[0];
							generateBelowQ(q, x, k, t);
							ref = new TLInt[] { y };
							SBMath.lmModPower(g, x, p, ref, progressCopy, owner, true);
							y = ref[0];
						}
						catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e, "")) {
								throw e;
							}
							result = false;
							break search;
						}

						/* save data to buffers */
						byte[][] outRef = new byte[][] { pPtr[0] };
						int[] outLenRef = new int[] { pLen[0] };
						SBMath.lIntToPointer(p, outRef, outLenRef);
						pPtr[0] = outRef[0];
						pLen[0] = outLenRef[0];
						outRef = new byte[][] { gPtr[0] };
						outLenRef = new int[] { gLen[0] };
						SBMath.lIntToPointer(g, outRef, outLenRef);
						gPtr[0] = outRef[0];
						gLen[0] = outLenRef[0];
						outRef = new byte[][] { qPtr[0] };
						outLenRef = new int[] { qLen[0] };
						SBMath.lIntToPointer(q, outRef, outLenRef);
						qPtr[0] = outRef[0];
						qLen[0] = outLenRef[0];
						outRef = new byte[][] { yPtr[0] };
						outLenRef = new int[] { yLen[0] };
						SBMath.lIntToPointer(y, outRef, outLenRef);
						yPtr[0] = outRef[0];
						yLen[0] = outLenRef[0];
						outRef = new byte[][] { xPtr[0] };
						outLenRef = new int[] { xLen[0] };
						SBMath.lIntToPointer(x, outRef, outLenRef);
						xPtr[0] = outRef[0];
						xLen[0] = outLenRef[0];

						TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
						try {
							tag.setTagId((byte)0x30);

							TElASN1SimpleTag field = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
							field.setTagId((byte)2);

							/* leading zero version field */
							content = (byte[])ArrayHelper.setLength(content, new byte[1], false, true);
							content[0] = 0;
							field.setContent(content);
							byte[][] contentRef = new byte[][] { content };
							SBUtils.releaseArray(contentRef);
							content = contentRef[0];

							field = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
							field.setTagId((byte)2);

							/* extra bytes, if needed to handle signedness of an integer value */
							byte[] value = pPtr[0];
							if ((((int)value[0] & 0xff)) < 128) {
								content = (byte[])ArrayHelper.setLength(content, new byte[value != null ? value.length : 0], false, true);
								SBBufferUtils.sbMove(pPtr[0], 0, content, 0, pPtr[0] != null ? pPtr[0].length : 0);
							}
							else {
								content = (byte[])ArrayHelper.setLength(content, new byte[(value != null ? value.length : 0) + 1], false, true);
								content[0] = 0;
								SBBufferUtils.sbMove(pPtr[0], 0, content, 1, pPtr[0] != null ? pPtr[0].length : 0);
							}
							field.setContent(content);
							SBUtils.releaseArray(new byte[][] { content });

							field = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
							field.setTagId((byte)2);
							content = new byte[0];
							value = qPtr[0];
							if ((((int)value[0] & 0xff)) < 128) {
								content = (byte[])ArrayHelper.setLength(content, new byte[value != null ? value.length : 0], false, true);
								SBBufferUtils.sbMove(qPtr[0], 0, content, 0, qPtr[0] != null ? qPtr[0].length : 0);
							}
							else {
								content = (byte[])ArrayHelper.setLength(content, new byte[(value != null ? value.length : 0) + 1], false, true);
								content[0] = 0;
								SBBufferUtils.sbMove(qPtr[0], 0, content, 1, qPtr[0] != null ? qPtr[0].length : 0);
							}
							field.setContent(content);
							SBUtils.releaseArray(new byte[][] { content });

							field = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
							field.setTagId((byte)2);
							content = new byte[0];
							value = gPtr[0];
							if ((((int)value[0] & 0xff)) < 128) {
								content = (byte[])ArrayHelper.setLength(content, new byte[value != null ? value.length : 0], false, true);
								SBBufferUtils.sbMove(gPtr[0], 0, content, 0, gPtr[0] != null ? gPtr[0].length : 0);
							}
							else {
								content = (byte[])ArrayHelper.setLength(content, new byte[(value != null ? value.length : 0) + 1], false, true);
								content[0] = 0;
								SBBufferUtils.sbMove(gPtr[0], 0, content, 1, gPtr[0] != null ? gPtr[0].length : 0);
							}
							field.setContent(content);
							SBUtils.releaseArray(new byte[][] { content });

							field = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
							field.setTagId((byte)2);
							content = new byte[0];
							value = yPtr[0];
							if ((((int)value[0] & 0xff)) < 128) {
								content = (byte[])ArrayHelper.setLength(content, new byte[value != null ? value.length : 0], false, true);
								SBBufferUtils.sbMove(yPtr[0], 0, content, 0, yPtr[0] != null ? yPtr[0].length : 0);
							}
							else {
								content = (byte[])ArrayHelper.setLength(content, new byte[(value != null ? value.length : 0) + 1], false, true);
								content[0] = 0;
								SBBufferUtils.sbMove(yPtr[0], 0, content, 1, yPtr[0] != null ? yPtr[0].length : 0);
							}
							field.setContent(content);
							SBUtils.releaseArray(new byte[][] { content });

							field = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
							field.setTagId((byte)2);
							content = new byte[0];
							value = xPtr[0];
							if ((((int)value[0] & 0xff)) < 128) {
								content = (byte[])ArrayHelper.setLength(content, new byte[value != null ? value.length : 0], false, true);
								SBBufferUtils.sbMove(xPtr[0], 0, content, 0, xPtr[0] != null ? xPtr[0].length : 0);
							}
							else {
								content = (byte[])ArrayHelper.setLength(content, new byte[(value != null ? value.length : 0) + 1], false, true);
								content[0] = 0;
								SBBufferUtils.sbMove(xPtr[0], 0, content, 1, xPtr[0] != null ? xPtr[0].length : 0);
							}
							field.setContent(content);
							SBUtils.releaseArray(new byte[][] { content });

							result = tag.saveToBuffer(encodedKey, encodedKeyLen);
						}
						catch (Throwable e) {
							SBUtils.freeAndNil(new Object[] { tag });
							throw e;
						}
						SBUtils.freeAndNil(new Object[] { tag });
						break search;
					}
				}
			}
			result = false;
			break;
		}
	}
	finally {
		SBMath.lDestroy(new TLInt[] { h });
		SBMath.lDestroy(new TLInt[] { t });
		SBMath.lDestroy(new TLInt[] { k });
		SBMath.lDestroy(new TLInt[] { p });
		SBMath.lDestroy(new TLInt[] { q });
		SBMath.lDestroy(new TLInt[] { g });
		SBMath.lDestroy(new TLInt[] { x });
		SBMath.lDestroy(new TLInt[] { y });
	}

	return result;
}

/**
 * The function calculates the DSA signature from a message digest.
 * @param digest Message digest.
 * @param p Prime number.
 * @param q Prime number.
 * @param g Generator.
 * @param x Private key.
 * @param r Signature R.
 * @param rLen Length of signature.
 * @param s Signature S.
 * @param sLen Length of signature.
 */
public static final boolean sign(byte[] digest, byte[] p, byte[] q, byte[] g, byte[] x, byte[][] r, int[] rLen, byte[][] s, int[] sLen) {
	int pLen = p != null ? p.length : 0;
	int qLen = q != null ? q.length : 0;
	int gLen = g != null ? g.length : 0;
	int xLen = x != null ? x.length : 0;
	byte[][] rRef = new byte[][] { r[0] };
	int[] rLenRef = new int[] { rLen[0] };
	byte[][] sRef = new byte[][] { s[0] };
	int[] sLenRef = new int[] { sLen[0] };
	boolean result = sign(digest, p, pLen, q, qLen, g, gLen, x, xLen, rRef, rLenRef, sRef, sLenRef);
	r[0] = rRef[0];
	rLen[0] = rLenRef[0];
	s[0] = sRef[0];
	sLen[0] = sLenRef[0];
	return result;
}

/**
 * The function returns the DSA signature in DER encoding from the signature
 * in raw format.
 * @param raw Signature in raw format.
 * @param size Length of value r in bits.
 */
public static final byte[] convertDSASignatureFromRaw(byte[] raw, int size) {
	byte[] encoded = new byte[0];

	int end = size + 7 >>> 3;
	if ((int)end << 1 != ((raw != null ? raw.length : 0))) {
		return raw;
	}
	byte[] r = SBBufferUtils.cloneArray(raw, 0, end);
	byte[] s = SBBufferUtils.cloneArray(raw, end, end);
	byte[][] encodedRef = new byte[][] { encoded };
	int[] destLen = new int[] { 0 };
	encodeDSASignature(r, s, encodedRef, destLen);
	encoded = (byte[])ArrayHelper.setLength(encodedRef[0], new byte[destLen[0]], false, true);
	encodedRef = new byte[][] { encoded };
	encodeDSASignature(r, s, encodedRef, destLen);
	return (byte[])ArrayHelper.setLength(encodedRef[0], new byte[destLen[0]], false, true);
}

/**
 * The function decodes the signature in ASN.1 encoding.
 * @param signature The signature data in ASN.1 format.
 * @param r Signature R.
 * @param rLen Length of r.
 * @param s Signature S.
 * @param sLen Length of s.
 */
public static final boolean decodeDSASignature(byte[] signature, byte[][] r, int[] rLen, byte[][] s, int[] sLen) {
	boolean result = false;
	TElASN1ConstrainedTag tag = null;

	SBUtils.emptyArray();
	SBUtils.emptyArray();
	int trimOffset = 0;
	int trimAmount = 0;

	/* accept a signature with a leading zero byte */
	if ((signature != null) && (signature.length > 0) && (((int)signature[0] & 0xff)) == 0) {
		trimOffset = 1;
		trimAmount = (signature != null ? signature.length : 0) - trimOffset;
	}
	else {
		trimOffset = 0;
		trimAmount = (signature != null ? signature.length : 0) - trimOffset;
	}
	tag = TElASN1ConstrainedTag.createInstance();
	try {
		if ((tag.loadFromBufferSingle(signature, trimOffset, trimAmount, true) > 0) && (tag.getIsConstrained()) && (tag.getCount() == 1)) {
			TElASN1ConstrainedTag signTag = ((TElASN1ConstrainedTag)(tag.getField(0)));
			if ((((int)signTag.getTagId() & 0xff)) != 0x30) {
				return result;
			}
			if ((signTag.getCount() != 2) || (signTag.getField(0).getIsConstrained()) || (signTag.getField(1).getIsConstrained()) || ((((int)signTag.getField(0).getTagId() & 0xff)) != 2) || ((((int)signTag.getField(1).getTagId() & 0xff)) != 2)) {
				return result;
			}

			/* prepare our input */
			byte[] r1 = ((TElASN1SimpleTag)(signTag.getField(0))).getContent();
			byte[] s1 = ((TElASN1SimpleTag)(signTag.getField(1))).getContent();

			/* check if rLen and sLen are enough to receive signature values. If not, set
			   them to proper values and return false */
			if (((r1 != null ? r1.length : 0) > rLen[0]) || ((s1 != null ? s1.length : 0) > sLen[0])) {
				rLen[0] = r1 != null ? r1.length : 0;
				sLen[0] = s1 != null ? s1.length : 0;
				return result;
			}

			/* copy the data into output */
			SBBufferUtils.sbMove(r1, 0, r[0], 0, r1 != null ? r1.length : 0);

			rLen[0] = r1 != null ? r1.length : 0;

			SBBufferUtils.sbMove(s1, 0, s[0], 0, s1 != null ? s1.length : 0);

			sLen[0] = s1 != null ? s1.length : 0;
			result = true;
		}
	}
	finally {
		SBUtils.freeAndNil(new Object[] { tag });
	}

	return result;
}

/**
 * The function decodes the DSA private key information in ASN1 format.
 * @param encodedKey The encoded private key.
 * @param p Prime number.
 * @param pLen Length of p.
 * @param q Prime number.
 * @param qLen Length of q.
 * @param g Generator.
 * @param gLen Length of g.
 * @param y Public key.
 * @param yLen Public key length.
 * @param x Private key.
 * @param xLen Private key length.
 */
public static final boolean decodePrivateKey(byte[] encodedKey, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen, byte[][] x, int[] xLen) {
	boolean result = false;
	try {
		/* first attempt for the classic key structure */
		byte[][] pRef = new byte[][] { p[0] };
		int[] pLenRef = new int[] { pLen[0] };
		byte[][] qRef = new byte[][] { q[0] };
		int[] qLenRef = new int[] { qLen[0] };
		byte[][] gRef = new byte[][] { g[0] };
		int[] gLenRef = new int[] { gLen[0] };
		byte[][] yRef = new byte[][] { y[0] };
		int[] yLenRef = new int[] { yLen[0] };
		byte[][] xRef = new byte[][] { x[0] };
		int[] xLenRef = new int[] { xLen[0] };
		boolean decoded = decodePrivateKeyClassic(encodedKey, pRef, pLenRef, qRef, qLenRef, gRef, gLenRef, yRef, yLenRef, xRef, xLenRef);
		p[0] = pRef[0];
		pLen[0] = pLenRef[0];
		q[0] = qRef[0];
		qLen[0] = qLenRef[0];
		g[0] = gRef[0];
		gLen[0] = gLenRef[0];
		y[0] = yRef[0];
		yLen[0] = yLenRef[0];
		x[0] = xRef[0];
		xLen[0] = xLenRef[0];
		result = decoded;
	}
	catch (Exception e) {
		if (SBBaseClasses.defaultExceptionHandler(e, "")) {
			throw e;
		}
		/* then attempt for the JKS key structure and give up if fails again */
		try {
			byte[][] pRef = new byte[][] { p[0] };
			int[] pLenRef = new int[] { pLen[0] };
			byte[][] qRef = new byte[][] { q[0] };
			int[] qLenRef = new int[] { qLen[0] };
			byte[][] gRef = new byte[][] { g[0] };
			int[] gLenRef = new int[] { gLen[0] };
			byte[][] yRef = new byte[][] { y[0] };
			int[] yLenRef = new int[] { yLen[0] };
			byte[][] xRef = new byte[][] { x[0] };
			int[] xLenRef = new int[] { xLen[0] };
			boolean decoded = decodePrivateKeyJKS(encodedKey, pRef, pLenRef, qRef, qLenRef, gRef, gLenRef, yRef, yLenRef, xRef, xLenRef);
			p[0] = pRef[0];
			pLen[0] = pLenRef[0];
			q[0] = qRef[0];
			qLen[0] = qLenRef[0];
			g[0] = gRef[0];
			gLen[0] = gLenRef[0];
			y[0] = yRef[0];
			yLen[0] = yLenRef[0];
			x[0] = xRef[0];
			xLen[0] = xLenRef[0];
			result = decoded;
		}
		catch (Exception e1) {
			if (SBBaseClasses.defaultExceptionHandler(e1, "")) {
				throw e1;
			}
			pLen[0] = 0;
			qLen[0] = 0;
			gLen[0] = 0;
			yLen[0] = 0;
			xLen[0] = 0;
		}
	}
	return result;
}

/**
 * The function decodes the DSA private key information in ASN1 format, for the
 * classic key structure.
 * @param encodedKey The encoded private key.
 * @param p Prime number.
 * @param pLen Length of p.
 * @param q Prime number.
 * @param qLen Length of q.
 * @param g Generator.
 * @param gLen Length of g.
 * @param y Public key.
 * @param yLen Public key length.
 * @param x Private key.
 * @param xLen Private key length.
 */
public static final boolean decodePrivateKeyClassic(byte[] encodedKey, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen, byte[][] x, int[] xLen) {
	TElASN1ConstrainedTag tag = null;

	boolean checkLens = false;
	int i = 0;
	int offP = 0;
	int offQ = 0;
	int offG = 0;
	int offY = 0;
	int offX = 0;

	SBUtils.emptyArray();

	tag = TElASN1ConstrainedTag.createInstance();
	try {
		if (!(tag.loadFromBuffer(encodedKey))) {
			throw new EElBasicCryptoError(515, "");
		}

		if (( (tag.getCount() < 1) || (((int)tag.getField(0).getTagId() & 0xff)) != 0x30) || (!(tag.getField(0).getIsConstrained()))) {
			throw new EElBasicCryptoError(516, "");
		}

		TElASN1ConstrainedTag contentTag = ((TElASN1ConstrainedTag)(tag.getField(0)));
		if (contentTag.getCount() != 6) {
			throw new EElBasicCryptoError(516, "");
		}

		/* this part may fail due to type mismatch */
		do {
			if ((((int)contentTag.getField(i).getTagId() & 0xff)) != 2) {
				throw new EElBasicCryptoError(516, "");
			}

			if (contentTag.getField(i).getIsConstrained()) {
				throw new EElBasicCryptoError(516, "");
			}

			i++;
		} while (i < 6);

		/* check the leading zero version field */
		byte[] p1 =((TElASN1SimpleTag)(contentTag.getField(0))).getContent();
		if (((p1 == null) || (p1.length != 1)) || (((int)p1[0] & 0xff)) != 0) {
			throw new EElBasicCryptoError(516, "");
		}
		p1 = ((TElASN1SimpleTag)(contentTag.getField(1))).getContent();
		byte[] q1 = ((TElASN1SimpleTag)(contentTag.getField(2))).getContent();
		byte[] g1 = ((TElASN1SimpleTag)(contentTag.getField(3))).getContent();
		byte[] y1 = ((TElASN1SimpleTag)(contentTag.getField(4))).getContent();
		byte[] x1 = ((TElASN1SimpleTag)(contentTag.getField(5))).getContent();
		checkLens = (((p1 != null ? p1.length : 0) - 1) <= pLen[0]) && (((q1 != null ? q1.length : 0) - 1) <= qLen[0]) && (((g1 != null ? g1.length : 0) - 1) <= gLen[0]) && (((y1 != null ? y1.length : 0) - 1) <= yLen[0]) && (((x1 != null ? x1.length : 0) - 1) <= xLen[0]);

		pLen[0] = p1 != null ? p1.length : 0;
		qLen[0] = q1 != null ? q1.length : 0;
		gLen[0] = g1 != null ? g1.length : 0;
		yLen[0] = y1 != null ? y1.length : 0;
		xLen[0] = x1 != null ? x1.length : 0;

		/* skip a leading zero byte of each value */
		if ((((int)p1[0] & 0xff)) != 0) {
			offP = 0;
		}
		else {
			pLen[0]--;
			offP = 1;
		}

		if ((((int)q1[0] & 0xff)) != 0) {
			offQ = 0;
		}
		else {
			qLen[0]--;
			offQ = 1;
		}

		if ((((int)g1[0] & 0xff)) != 0) {
			offG = 0;
		}
		else {
			gLen[0]--;
			offG = 1;
		}

		if ((((int)y1[0] & 0xff)) != 0) {
			offY = 0;
		}
		else {
			yLen[0]--;
			offY = 1;
		}

		if ((((int)x1[0] & 0xff)) != 0) {
			offX = 0;
		}
		else {
			xLen[0]--;
			offX = 1;
		}

		if (checkLens) {
			SBBufferUtils.sbMove(p1, offP, p[0], 0, pLen[0]);
			SBBufferUtils.sbMove(q1, offQ, q[0], 0, qLen[0]);
			SBBufferUtils.sbMove(g1, offG, g[0], 0, gLen[0]);
			SBBufferUtils.sbMove(y1, offY, y[0], 0, yLen[0]);
			SBBufferUtils.sbMove(x1, offX, x[0], 0, xLen[0]);
		}
	}
	finally {
		SBUtils.freeAndNil(new Object[] { tag });
	}
	return checkLens;
}

/**
 * The function decodes the DSA private key information in ASN1 format, for the
 * JKS key structure.
 * @param encodedKey The encoded private key.
 * @param p Prime number.
 * @param pLen Length of p.
 * @param q Prime number.
 * @param qLen Length of q.
 * @param g Generator.
 * @param gLen Length of g.
 * @param y Public key.
 * @param yLen Public key length.
 * @param x Private key.
 * @param xLen Private key length.
 */
public static final boolean decodePrivateKeyJKS(byte[] encodedKey, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen, byte[][] x, int[] xLen) {
	boolean Result = false;

	byte[] lY = new byte[0];
	byte[] BExp = null;
	byte[] BMod = null;
	byte[] P1 = null;
	byte[] Q1 = null;
	byte[] G1 = null;
	SBUtils.emptyArray();
	SBUtils.emptyArray();
	SBUtils.emptyArray();
	SBUtils.emptyArray();

	TElASN1ConstrainedTag myTag = TElASN1ConstrainedTag.createInstance();
	try {
		if (!myTag.loadFromBuffer(encodedKey)) {
			throw new EElBasicCryptoError(515, "");
		}
		if (myTag.getCount() < 1 || ((int)myTag.getField(0).getTagId() & 0xff) != 0x30 || !myTag.getField(0).getIsConstrained()) {
			throw new EElBasicCryptoError(516, "");
		}
		TElASN1ConstrainedTag mainSection = ((TElASN1ConstrainedTag)(myTag.getField(0)));
		if (mainSection.getCount() != 3 || !mainSection.getField(0).checkType((byte)2, false) || 
			!mainSection.getField(1).checkType((byte)0x30, true) || !mainSection.getField(2).checkType((byte)4, false)) {
			throw new EElBasicCryptoError(516, "");
		}
		TElASN1ConstrainedTag algSection = ((TElASN1ConstrainedTag)(mainSection.getField(1)));
		if (algSection.getCount() != 2 || !algSection.getField(0).checkType((byte)6, false) || 
			!algSection.getField(1).checkType((byte)0x30, true)) {
			throw new EElBasicCryptoError(516, "");
		}
		if (!SBBufferUtils.compareContent(((TElASN1SimpleTag)(algSection.getField(0))).getContent(), SBConstants.SB_OID_DSA)) {
			throw new EElBasicCryptoError(516, "");
		}
		TElASN1ConstrainedTag keySection = ((TElASN1ConstrainedTag)(algSection.getField(1)));
		if (keySection.getCount() != 3 || !keySection.getField(0).checkType((byte)2, false) || 
			!keySection.getField(1).checkType((byte)2, false) || !keySection.getField(2).checkType((byte)2, false)) {
			throw new EElBasicCryptoError("");
		}
		P1 = ((TElASN1SimpleTag)(keySection.getField(0))).getContent();
		Q1 = ((TElASN1SimpleTag)(keySection.getField(1))).getContent();
		G1 = ((TElASN1SimpleTag)(keySection.getField(2))).getContent();
		BExp = ((TElASN1SimpleTag)(mainSection.getField(2))).getContent();
		TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!tmpTag.loadFromBuffer(BExp, 0, (BExp != null ? BExp.length : 0))) {
				throw new EElBasicCryptoError(516, "");
			}
			if (tmpTag.getCount() != 1 || !tmpTag.getField(0).checkType((byte)2, false)) {
				throw new EElBasicCryptoError(516, "");
			}
			BMod = ((TElASN1SimpleTag)(tmpTag.getField(0))).getContent();
		}
		finally {
			SBUtils.freeAndNil(new Object[] { tmpTag });
		}

		/* y has the length of p */
		Result = ((P1 != null ? P1.length : 0) <= pLen[0]) && ((Q1 != null ? Q1.length : 0) <= qLen[0]) && 
			((G1 != null ? G1.length : 0) <= gLen[0]) && ((P1 != null ? P1.length : 0) <= yLen[0]) && 
			((BMod != null ? BMod.length : 0) <= xLen[0]);

		pLen[0] = (P1 != null ? P1.length : 0);
		qLen[0] = (Q1 != null ? Q1.length : 0);
		gLen[0] = (G1 != null ? G1.length : 0);
		yLen[0] = (P1 != null ? P1.length : 0);
		xLen[0] = (BMod != null ? BMod.length : 0);

		if (Result) {
			TLInt[] ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt tg = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt tx = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt tp = ref[0];
			ref = new TLInt[1];
			SBMath.lCreate(ref);
			TLInt ty = ref[0];
			try {
				/* the public value is computed as y = g^x mod p */
				ref = new TLInt[] { tg };
				SBMath.pointerToLInt(ref, G1, 0, gLen[0]);
				tg = ref[0];
				ref = new TLInt[] { tx };
				SBMath.pointerToLInt(ref, BMod, 0, xLen[0]);
				tx = ref[0];
				ref = new TLInt[] { tp };
				SBMath.pointerToLInt(ref, P1, 0, pLen[0]);
				tp = ref[0];
				ref = new TLInt[] { ty };
				SBMath.lmModPower(tg, tx, tp, ref, new TSBMathProgressFunc(), null, false);
				ty = ref[0];
				lY = (byte[])ArrayHelper.setLength(lY, new byte[yLen[0] = ((int)(SBMath.lLength(ty) << 2))], false, true);
				byte[][] yRef = new byte[][] { lY };
				int[] yLenRef = new int[] { yLen[0] };
				SBMath.lIntToPointer(ty, yRef, 0, yLenRef);
				lY = (byte[])ArrayHelper.setLength(yRef[0], new byte[yLen[0] = yLenRef[0]], false, true);
			}
			finally {
				SBMath.lDestroy(new TLInt[] { tg });
				SBMath.lDestroy(new TLInt[] { tx });
				SBMath.lDestroy(new TLInt[] { tp });
				SBMath.lDestroy(new TLInt[] { ty });
			}

			int w1 = 0; 
			int w2 = 0;
			int w3 = 0;
			int w4 = 0;
			int w5 = 0;

			/* skip a leading zero byte of each value */
			if ((((int)P1[0] & 0xff)) != 0) {
				w1 = 0;
			}
			else {
				pLen[0]--;
				w1 = 1; 
			}
			if ((((int)Q1[0] & 0xff)) != 0) {
				w2 = 0;
			}
			else {
				qLen[0]--;
				w2 = 1; 
			}
			if ((((int)G1[0] & 0xff)) != 0) {
				w3 = 0;
			}
			else {
				gLen[0]--;
				w3 = 1; 
			}
			if ((((int)lY[0] & 0xff)) != 0) {
				w4 = 0;
			}
			else {
				yLen[0]--;
				w4 = 1; 
			}
			if ((((int)BMod[0] & 0xff)) != 0) {
				w5 = 0;
			}
			else {
				xLen[0]--;
				w5 = 1; 
			}
			SBBufferUtils.sbMove(P1, w1, p[0], 0, pLen[0]);
			SBBufferUtils.sbMove(Q1, w2, q[0], 0, qLen[0]);
			SBBufferUtils.sbMove(G1, w3, g[0], 0, gLen[0]);
			SBBufferUtils.sbMove(lY, w4, y[0], 0, yLen[0]);
			SBBufferUtils.sbMove(BMod, w5, x[0], 0, xLen[0]);
		}
	}
	finally {
		SBUtils.freeAndNil(new Object[] { myTag });
	}
	return Result;
}

/**
 * The function decodes the signature in ASN.1 encoding.
 * @param data The signature data in ASN.1 format.
 * @param r Signature R.
 * @param rLen Length of r.
 * @param s Signature S.
 * @param sLen Length of s.
 */
public static final boolean decodeSignature(byte[] data, byte[][] r, int[] rLen, byte[][] s, int[] sLen) {
	byte[][] rRef = new byte[][] { r[0] };
	int[] rLenRef = new int[] { rLen[0] };
	byte[][] sRef = new byte[][] { s[0] };
	int[] sLenRef = new int[] { sLen[0] };
	boolean result = decodeDSASignature(data, rRef, rLenRef, sRef, sLenRef);
	r[0] = rRef[0];
	rLen[0] = rLenRef[0];
	s[0] = sRef[0];
	sLen[0] = sLenRef[0];
	return result;
}

/**
 * The function encodes the signature into ASN.1 format.
 * @param r Signature R.
 * @param s Signature S.
 * @param data Encoded signature.
 * @param dataLen Length of encoded signature.
 */
public static final boolean encodeSignature(byte[] r, byte[] s, byte[][] data, int[] dataLen) {
	byte[][] dataRef = new byte[][] { data[0] };
	int[] dataLenRef = new int[] { dataLen[0] };
	boolean result = encodeDSASignature(r, s, dataRef, dataLenRef);
	data[0] = dataRef[0];
	dataLen[0] = dataLenRef[0];
	return result;
}

public static final boolean externalGenerationSupported() {
	return true;
}

/**
 * Sets k to (random mod (q - 1)) + 1, a value in [1, q - 1]; the random number is 8 bytes longer
 * than q. rnd and qMinus1 are overwritten as scratch.
 */
static final void generateBelowQ(TLInt q, TLInt k, TLInt rnd, TLInt qMinus1) {
	SBRandom.sbRndGenerateLInt(rnd, ((SBMath.lBitCount(q) + 7) >>> 3) + 8);
	TLInt[] ref = new TLInt[] { qMinus1 };
	SBMath.lCopy(ref, q);
	SBMath.lDec(ref);
	ref = new TLInt[] { k };
	SBMath.lModEx(rnd, qMinus1, ref);
	SBMath.lInc(ref);
}

/**
 * This internal function is part of the Q parameter generation.
 * Generates a 160-bit Q candidate and returns it along with the seed value used.
 * @param q Prime number.
 * @param seed Seed.
 */
public static final void generateDSAQ(TLInt[] q, byte[][] seed) {
	TMessageDigest160 mdA = null;
	TMessageDigest160 mdB = null;

	mdA = new TMessageDigest160();
	mdB = new TMessageDigest160();

	/* get a 25-byte seed and a 20-byte candidate buffer */
	byte[] seedA = new byte[0];
	byte[] seedB = new byte[0];
	seedA = (byte[])ArrayHelper.setLength(seedA, new byte[25], false, true);
	seedB = (byte[])ArrayHelper.setLength(seedB, new byte[20], false, true);

	int i = 0;

	SBRandom.sbRndSeedTime();

	/* get 25 bytes of random data as the seed */
	do {
		seedA[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
		i++;
	} while ((int)i <= 24);

	/* do a double hashing of the random seed */
	SBSHA.hashSHA1(seedA, 25).fpcDeepCopy(mdA);
	seedA[24] = (byte)(((int)((((int)seed[0][24] & 0xff)) + 1) & 0xff));
	SBSHA.hashSHA1(seedA, 25).fpcDeepCopy(mdB);

	byte[] hashA = SBBufferUtils.digestToByteArray160(mdA);
	byte[] hashB = SBBufferUtils.digestToByteArray160(mdB);

	/* XOR the resulting pieces together */
	i = 0;
	do {
		seedB[i] = (byte)(((int)((int)(((int)hashB[i] & 0xff) ^ ((int)hashA[i] & 0xff)) & 0xff)));
		i++;
	} while ((int)i <= 19);

	try {
		/* set the 160-th bit and bit-0 of the candidate prime number to 1 */
		seedB[0] = (byte)(((int)(((int)seedB[0] & 0xff) | 0x80) & 0xff));
		seedB[19] = (byte)(((int)(((int)seedB[19] & 0xff) | 1) & 0xff));

		/* store the candidate prime as Q */
		TLInt[] qRef = new TLInt[] { q[0] };
		SBMath.pointerToLInt(qRef, seedB, 20);
		q[0] = qRef[0];

		/* store the real seed for further use */
		SBBufferUtils.sbMove(seedA, 0, seed[0], 0, 25);
	}
	finally {
		SBUtils.releaseArrays(new byte[][] { hashA }, new byte[][] { hashB });
	}
}

/**
 * This internal function is part of the P parameter generation.
 * Computes a P candidate as q * j + c for a random j.
 * @param p Prime number.
 * @param q Prime number.
 * @param j Random multiplier of q.
 * @param length Bit length.
 */
public static final void generateDSAP(TLInt[] p, TLInt q, TLInt[] j, int length) {
	TLInt[] ref = new TLInt[1];
	SBMath.lCreate(ref);
	TLInt n = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	TLInt c = ref[0];

	/* generate j of (length - 160) bits */
	ref = new TLInt[] { j[0] };
	SBRandom.sbRndGenerateLInt(ref[0], (int)(length - 160) >>> 3);
	j[0] = ref[0];
	ref = new TLInt[] { j[0] };
	SBMath.lDisableFirstBit(ref);
	j[0] = ref[0];

	/* calculate P = (q * j) + c */
	ref = new TLInt[] { n };
	SBMath.lMult(q, j[0], ref);
	n = ref[0];
	ref = new TLInt[] { p[0] };
	SBMath.lAdd(n, c, ref);
	p[0] = ref[0];

	SBMath.lDestroy(new TLInt[] { n });
	SBMath.lDestroy(new TLInt[] { c });
}

public static final void intExternalGenerate(int bits, int qBits, byte[][] p, byte[][] q, byte[][] g, byte[][] y, byte[][] x) {
	byte[][] pRef = new byte[1][];
	byte[][] qRef = new byte[1][];
	byte[][] gRef = new byte[1][];
	byte[][] yRef = new byte[1][];
	byte[][] xRef = new byte[1][];
	intExternalGenerateJava(bits, qBits, pRef, qRef, gRef, yRef, xRef);
	p[0] = pRef[0];
	q[0] = qRef[0];
	g[0] = gRef[0];
	y[0] = yRef[0];
	x[0] = xRef[0];
}

public static final void intExternalGenerateJava(int bits, int qBits, byte[][] p, byte[][] q, byte[][] g, byte[][] y, byte[][] x) {
	try {
		p[0] = null;
		q[0] = null;
		g[0] = null;
		y[0] = null;
		x[0] = null;

		KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");

		gen.initialize(bits);

		KeyPair dsaKeyPair = gen.genKeyPair();
		if (((DSAPublicKey)dsaKeyPair.getPublic()).getParams().getQ().bitLength() != qBits) {
			try {
				AlgorithmParameterGenerator paramGen = AlgorithmParameterGenerator.getInstance("DSA");
				paramGen.init(new DSAGenParameterSpec(bits, qBits));
				gen.initialize(paramGen.generateParameters().getParameterSpec(DSAParameterSpec.class));
				dsaKeyPair = gen.genKeyPair();
			} catch (IllegalArgumentException | GeneralSecurityException e) {
				// a p and q size pair the platform cannot make keeps the default q
			}
		}

		DSAPublicKey  dsaPub  = (DSAPublicKey)dsaKeyPair.getPublic();
		DSAPrivateKey dsaPriv = (DSAPrivateKey)dsaKeyPair.getPrivate();

		DSAParams dsaParams = dsaPub.getParams();

		p[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dsaParams.getP().toByteArray()));
		q[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dsaParams.getQ().toByteArray()));
		g[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dsaParams.getG().toByteArray()));
		y[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dsaPub.getY().toByteArray()));
		x[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dsaPriv.getX().toByteArray()));
	}
	catch (Throwable e) {
		throw rethrow(e);
	}
}

/**
 * The function checks the validity of the DSA key.
 * @param p Prime number.
 * @param q Prime number.
 * @param g Generator.
 * @param y Public key.
 * @param x Private key.
 * @param privateKeyValidation If true, private key is also checked.
 * @param checkPrimes1345 If true, p and q are checked for primality and the key values are verified by exponentiation.
 */
public static final boolean isValidKey(byte[] p, byte[] q, byte[] g, byte[] y, byte[] x, boolean privateKeyValidation, boolean checkPrimes1345) {
	boolean result = false;
	TLInt tp = null;
	TLInt tq = null;
	TLInt tg = null;
	TLInt ty = null;
	TLInt tx = null;
	TLInt t = null;

	TLInt[] ref = new TLInt[1];
	SBMath.lCreate(ref);
	tp = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tq = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tg = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	ty = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tx = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	t = ref[0];
	try {
		ref = new TLInt[] { tp };
		SBMath.pointerToLInt(ref, p);
		tp = ref[0];

		ref = new TLInt[] { tq };
		SBMath.pointerToLInt(ref, q);
		tq = ref[0];

		if (((checkPrimes1345) && (!(SBMath.lIsPrime(tp, new TSBMathProgressFunc(), null, false)) || !(SBMath.lIsPrime(tq, new TSBMathProgressFunc(), null, false))))) {
			return result;
		}

		if ((SBMath.lBitCount(tq) & 7) != 0) {
			return result;
		}

		int pBits = SBMath.lBitCount(tp);
		if (((int)(pBits ^ 0x80000000) < (int)(0x80000000 ^ 512)) || (pBits & 0x3f) != 0) {
			return result;
		}

		ref = new TLInt[] { t };
		SBMath.lModEx(tp, tq, ref);
		t = ref[0];

		if (!(SBMath.lIsOne(t))) {
			return result;
		}

		ref = new TLInt[] { tg };
		SBMath.pointerToLInt(ref, g);
		tg = ref[0];

		if (SBMath.lGreater(tp, tg)) {
			if (checkPrimes1345) {
				ref = new TLInt[] { t };
				SBMath.lmModPower(tg, tq, tp, ref, new TSBMathProgressFunc(), null, false);
				t = ref[0];
				if (!(SBMath.lIsOne(t))) {
					return result;
				}
			}
		}
		else {
			return result;
		}

		ref = new TLInt[] { ty };
		SBMath.pointerToLInt(ref, y);
		ty = ref[0];

		if (SBMath.lGreater(tp, ty)) {
			if (privateKeyValidation) {
				ref = new TLInt[] { tx };
				SBMath.pointerToLInt(ref, x);
				tx = ref[0];

				if (!(SBMath.lGreater(tq, tx))) {
					return result;
				}

				if (checkPrimes1345) {
					ref = new TLInt[] { t };
					SBMath.lmModPower(tg, tx, tp, ref, new TSBMathProgressFunc(), null, false);
					t = ref[0];
					return result = SBMath.lEqual(t, ty);
				}
			}
		}
		else {
			return result;
		}

		return true;
	}
	finally {
		SBMath.lDestroy(new TLInt[] { tp });
		SBMath.lDestroy(new TLInt[] { tq });
		SBMath.lDestroy(new TLInt[] { tg });
		SBMath.lDestroy(new TLInt[] { ty });
		SBMath.lDestroy(new TLInt[] { tx });
		SBMath.lDestroy(new TLInt[] { t });
	}
}

/**
 * The function calculates the DSA signature from a message digest.
 * @param hash Message digest.
 * @param hashLen Length of the message digest.
 * @param p Prime number.
 * @param pLen Length of p.
 * @param q Prime number.
 * @param qLen Length of q.
 * @param g Generator.
 * @param gLen Length of g.
 * @param x Private key.
 * @param xLen Length of x.
 * @param r Signature R.
 * @param rLen Length of signature.
 * @param s Signature S.
 * @param sLen Length of signature.
 */
public static final boolean signEx(byte[] hash, int hashLen, byte[] p, int pLen, byte[] q, int qLen, byte[] g, int gLen, byte[] x, int xLen, byte[][] r, int[] rLen, byte[][] s, int[] sLen) {
	TLInt tk = null;
	TLInt tr = null;
	TLInt ts = null;
	TLInt t1 = null;
	TLInt tp = null;
	TLInt tq = null;
	TLInt tg = null;
	TLInt tx = null;
	TLInt tq1 = null;
	TLInt tki = null;
	TLInt th = null;

	boolean result = false;

	if ((rLen[0] < qLen) || (sLen[0] < qLen)) {
		rLen[0] = qLen;
		sLen[0] = qLen;
		return result;
	}

	TLInt[] ref = new TLInt[1];
	SBMath.lCreate(ref);
	tk = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tr = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	ts = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	t1 = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tp = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tq = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tg = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tx = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tq1 = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tki = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	th = ref[0];

	try {
		ref = new TLInt[] { tp };
		SBMath.pointerToLInt(ref, p, pLen);
		tp = ref[0];

		ref = new TLInt[] { tg };
		SBMath.pointerToLInt(ref, g, gLen);
		tg = ref[0];

		ref = new TLInt[] { tq };
		SBMath.pointerToLInt(ref, q, qLen);
		tq = ref[0];

		ref = new TLInt[] { tx };
		SBMath.pointerToLInt(ref, x, xLen);
		tx = ref[0];

		ref = new TLInt[] { th };
		SBMath.pointerToLInt(ref, hash, hashLen);
		th = ref[0];

		if (!(SBMath.lGreater(tg, tp)) && !(SBMath.lGreater(tq, tp)) && !(SBMath.lGreater(tx, tp)) && !(SBMath.lGreater(th, tp))) {
			/* truncate the hash to the byte length of q */
			int qBytes = ((SBMath.lBitCount(tq) + 7) >>> 3);
			int diff = hashLen - qBytes;
			if (diff > 0) {
				ref = new TLInt[] { t1 };
				SBMath.lShrNum(th, ref, diff << 3);
				t1 = ref[0];
				ref = new TLInt[] { th };
				SBMath.lCopy(ref, t1);
				th = ref[0];
			}

			/* k = (random mod (q - 1)) + 1 */
			ref = new TLInt[] { tq1 };
			SBMath.lCopy(ref, tq);
			tq1 = ref[0];
			ref = new TLInt[] { tq1 };
			SBMath.lDec(ref);
			tq1 = ref[0];

			ref = new TLInt[] { t1 };
			SBRandom.sbRndGenerateLInt(ref[0], qLen + 8);
			t1 = ref[0];

			ref = new TLInt[] { tk };
			SBMath.lModEx(t1, tq1, ref);
			tk = ref[0];

			ref = new TLInt[] { tk };
			SBMath.lInc(ref);
			tk = ref[0];

			ref = new TLInt[] { t1 };
			TLInt[] ref2 = new TLInt[] { tki };
			SBMath.lgcd(tk, tq, ref, ref2);
			t1 = ref[0];
			tki = ref2[0];

			/* r = (g^k mod p) mod q */
			ref = new TLInt[] { t1 };
			SBMath.lmModPower(tg, tk, tp, ref, new TSBMathProgressFunc(), null, false);
			t1 = ref[0];

			ref = new TLInt[] { tr };
			SBMath.lModEx(t1, tq, ref);
			tr = ref[0];

			/* s = k^-1 * (hash + x * r) mod q */
			ref = new TLInt[] { t1 };
			SBMath.lMult(tx, tr, ref);
			t1 = ref[0];

			ref = new TLInt[] { ts };
			SBMath.lAdd(t1, th, ref);
			ts = ref[0];

			ref = new TLInt[] { t1 };
			SBMath.lMult(ts, tki, ref);
			t1 = ref[0];

			ref = new TLInt[] { ts };
			SBMath.lModEx(t1, tq, ref);
			ts = ref[0];

			rLen[0] = qLen;
			sLen[0] = qLen;
			byte[][] outRef = new byte[][] { r[0] };
			int[] outLenRef = new int[] { rLen[0] };
			SBMath.lIntToPointer(tr, outRef, outLenRef);
			r[0] = outRef[0];
			rLen[0] = outLenRef[0];

			outRef = new byte[][] { s[0] };
			outLenRef = new int[] { sLen[0] };
			SBMath.lIntToPointer(ts, outRef, outLenRef);
			s[0] = outRef[0];
			sLen[0] = outLenRef[0];

			result = true;
		}
		else {
			result = false;
		}
	}
	finally {
		SBMath.lDestroy(new TLInt[] { t1 });
		SBMath.lDestroy(new TLInt[] { tk });
		SBMath.lDestroy(new TLInt[] { tr });
		SBMath.lDestroy(new TLInt[] { ts });
		SBMath.lDestroy(new TLInt[] { tp });
		SBMath.lDestroy(new TLInt[] { tq });
		SBMath.lDestroy(new TLInt[] { tg });
		SBMath.lDestroy(new TLInt[] { tx });
		SBMath.lDestroy(new TLInt[] { tq1 });
		SBMath.lDestroy(new TLInt[] { tki });
		SBMath.lDestroy(new TLInt[] { th });
	}

	return result;
}

/**
 * The function validates the DSA signature of a message digest.
 * @param hash Message digest.
 * @param p Prime number.
 * @param q Prime number.
 * @param g Generator.
 * @param y Public key.
 * @param r Signature R.
 * @param s Signature S.
 */
public static final boolean validateSignature(byte[] hash, byte[] p, byte[] q, byte[] g, byte[] y, byte[] r, byte[] s) {
	TLInt tp = null;
	TLInt tr = null;
	TLInt ts = null;
	TLInt tq = null;
	TLInt tg = null;
	TLInt ty = null;
	TLInt t1 = null;
	TLInt t2 = null;
	TLInt th = null;

	boolean result = false;

	TLInt[] ref = new TLInt[1];
	SBMath.lCreate(ref);
	th = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tp = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tq = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tg = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	ty = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	tr = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	ts = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	t1 = ref[0];
	ref = new TLInt[1];
	SBMath.lCreate(ref);
	t2 = ref[0];

	try {
		ref = new TLInt[] { th };
		SBMath.pointerToLInt(ref, hash, hash != null ? hash.length : 0);
		th = ref[0];

		ref = new TLInt[] { tp };
		SBMath.pointerToLInt(ref, p, p != null ? p.length : 0);
		tp = ref[0];

		ref = new TLInt[] { tq };
		SBMath.pointerToLInt(ref, q, q != null ? q.length : 0);
		tq = ref[0];

		ref = new TLInt[] { tg };
		SBMath.pointerToLInt(ref, g, g != null ? g.length : 0);
		tg = ref[0];

		ref = new TLInt[] { ty };
		SBMath.pointerToLInt(ref, y, y != null ? y.length : 0);
		ty = ref[0];

		ref = new TLInt[] { tr };
		SBMath.pointerToLInt(ref, r, r != null ? r.length : 0);
		tr = ref[0];

		ref = new TLInt[] { ts };
		SBMath.pointerToLInt(ref, s, s != null ? s.length : 0);
		ts = ref[0];

		/* truncate the hash to the byte length of q */
		int hashLen = ((SBMath.lBitCount(tq) + 7) >>> 3);
		int diff = (hash != null ? hash.length : 0) - hashLen;
		if (diff > 0) {
			ref = new TLInt[] { t1 };
			SBMath.lShrNum(th, ref, diff << 3);
			t1 = ref[0];
			ref = new TLInt[] { th };
			SBMath.lCopy(ref, t1);
			th = ref[0];
		}

		/* r and s must both lie in the range 0 < value < q */
		boolean rsInRange = (SBMath.lBitCount(tr) > 0) && (SBMath.lBitCount(ts) > 0) && SBMath.lGreater(tq, tr) && SBMath.lGreater(tq, ts);

		if (rsInRange && !(SBMath.lGreater(tq, tp)) && !(SBMath.lGreater(tg, tp)) && !(SBMath.lGreater(ty, tp)) && !(SBMath.lGreater(ts, tp)) && !(SBMath.lGreater(tr, tp))) {
			/* w = s^-1 mod q */
			ref = new TLInt[] { t1 };
			TLInt[] ref2 = new TLInt[] { t2 };
			SBMath.lgcd(ts, tq, ref, ref2);
			t1 = ref[0];
			t2 = ref2[0];

			/* u1 = hash * w mod q */
			ref = new TLInt[] { t1 };
			SBMath.lMult(th, t2, ref);
			t1 = ref[0];

			ref = new TLInt[] { ts };
			SBMath.lModEx(t1, tq, ref);
			ts = ref[0];

			/* u2 = r * w mod q */
			ref = new TLInt[] { t1 };
			SBMath.lMult(tr, t2, ref);
			t1 = ref[0];

			ref = new TLInt[] { th };
			SBMath.lModEx(t1, tq, ref);
			th = ref[0];

			/* v = ((g^u1 * y^u2) mod p) mod q */
			ref = new TLInt[] { t1 };
			SBMath.lmModPower(tg, ts, tp, ref, new TSBMathProgressFunc(), null, false);
			t1 = ref[0];

			ref = new TLInt[] { tg };
			SBMath.lmModPower(ty, th, tp, ref, new TSBMathProgressFunc(), null, false);
			tg = ref[0];

			ref = new TLInt[] { ts };
			SBMath.lMult(tg, t1, ref);
			ts = ref[0];

			ref = new TLInt[] { t1 };
			SBMath.lModEx(ts, tp, ref);
			t1 = ref[0];

			ref = new TLInt[] { ts };
			SBMath.lModEx(t1, tq, ref);
			ts = ref[0];

			result = SBMath.lEqual(ts, tr);
		}
		else {
			result = false;
		}
	}
	finally {
		SBMath.lDestroy(new TLInt[] { th });
		SBMath.lDestroy(new TLInt[] { tp });
		SBMath.lDestroy(new TLInt[] { tq });
		SBMath.lDestroy(new TLInt[] { tg });
		SBMath.lDestroy(new TLInt[] { ty });
		SBMath.lDestroy(new TLInt[] { tr });
		SBMath.lDestroy(new TLInt[] { ts });
		SBMath.lDestroy(new TLInt[] { t1 });
		SBMath.lDestroy(new TLInt[] { t2 });
	}
	return result;

}

/* rethrows any throwable without declaring it */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
}
}
