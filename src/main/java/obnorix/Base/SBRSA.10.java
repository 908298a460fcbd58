package obnorix.Base;

import support.ArrayHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

public final class SBRSA
{

	/**
	 * Raises the signature to the public exponent modulo the modulus and returns the data inside
	 * block type 1 padding. It returns an empty array whenever the padding does not match.
	 */
	public static final byte[] extractSignedData(byte[] aModulus, byte[] aPublicExponent, byte[] aSignature)
	{
		byte[] result;
		TLInt[] signature = new TLInt[1];
		SBMath.lCreate(signature);
		TLInt intSignature = signature[0];
		TLInt[] publicExponent = new TLInt[1];
		SBMath.lCreate(publicExponent);
		TLInt intPublicExponent = publicExponent[0];
		TLInt[] modulus = new TLInt[1];
		SBMath.lCreate(modulus);
		TLInt intModulus = modulus[0];
		TLInt[] padded = new TLInt[1];
		SBMath.lCreate(padded);
		TLInt intPadded = padded[0];
		TLInt[] tlint1 = {intSignature};
		SBMath.pointerToLInt(tlint1, aSignature, (aSignature != null) ? aSignature.length : 0);
		intSignature = tlint1[0];
		TLInt[] tlint2 = {intPublicExponent};
		SBMath.pointerToLInt(tlint2, aPublicExponent, (aPublicExponent != null) ? aPublicExponent.length : 0);
		intPublicExponent = tlint2[0];
		TLInt[] tlint3 = {intModulus};
		SBMath.pointerToLInt(tlint3, aModulus, (aModulus != null) ? aModulus.length : 0);
		intModulus = tlint3[0];

		int[] lSize = new int[1];

		TLInt[] tlint4 = {intPadded};
		SBMath.lmModPower(intSignature, intPublicExponent, intModulus, tlint4, new TSBMathProgressFunc(), null, false);
		intPadded = tlint4[0];
		int tmpSize = SBMath.lLength(intPadded);
		// The buffer is four bytes per lLength unit. For example, 32 units give 128 bytes.
		lSize[0] = (int)tmpSize << 2;
		int padSize;
		byte[] pad;

		byte[][] tlByte = new byte[1][];
		ArrayHelper.initialize(tlByte, 0);
		tlByte[0] = SBBufferUtils.newByteArray(lSize[0]);
		SBMath.lIntToPointer(intPadded, tlByte, lSize);
		pad = tlByte[0];
		padSize = lSize[0];

		SBMath.lDestroy(new TLInt[]{intSignature});
		SBMath.lDestroy(new TLInt[]{intPublicExponent});
		SBMath.lDestroy(new TLInt[]{intModulus});
		SBMath.lDestroy(new TLInt[]{intPadded});
		pad = (byte[])ArrayHelper.resize(pad, new byte[padSize], false, true);
		int modulusLen = (aModulus != null) ? aModulus.length : 0;
		// The result can be wider than the modulus bytes given. In that case only its last
		// modulusLen bytes are kept.
		if (modulusLen < padSize)
		{

			SBBufferUtils.sbMove(pad, padSize - modulusLen, pad, 0, modulusLen);
			pad = (byte[])ArrayHelper.resize(pad, new byte[modulusLen], false, true);
		}

		result = (byte[])SBUtils.emptyArray();
		int modulusStart = 0;
		// Leading zero bytes are skipped on both sides, so the lengths are compared by significant
		// bytes only.
		while ((modulusStart < modulusLen) && ((aModulus[modulusStart] & 0xff) == 0))
			modulusStart++;
		int start = 0;
		if (pad != null)
		{
			while ((start < pad.length) && ((pad[start] & 0xff) == 0))
				start++;
		}
		// block type 1 padding: [00] 01 FF .. FF 00 data, spanning the whole modulus
		if ((pad != null) && (start < pad.length) && ((pad[start] & 0xff) == 1) && (pad.length - start == modulusLen - modulusStart - 1))
		{

			int pos = start + 1;
			while ((pad.length > pos) && ((pad[pos] & 0xff) == 255))
				pos++;
			// At least eight FF bytes must come before the 00 separator. A run of FF bytes that
			// reaches the end yields no data.
			if ((pos - start - 1 >= 8) && (pad.length > pos) && ((0xff & pad[pos + 0]) == 0))
				result = (byte[])SBBufferUtils.cloneArray(pad, pos + 1, pad.length - pos - 1);
		}
		return (byte[])result;
	}

	/**
	 * Prefixes a zero byte when the top bit is set, so a two's-complement reader sees the value as
	 * non-negative. For example, 80 01 becomes 00 80 01. Null or empty input gives a single zero
	 * byte.
	 */
	public static final byte[] formatIntegerValue(byte[] aInt)
	{
		byte[] result;
		byte[] buf = new byte[0];
		int intLen = 0;
		if (aInt != null)
			intLen = aInt.length;
		if (intLen != 0)
		{

			if ((aInt[0] & 0xff) < 128)
			{

				buf = (byte[])ArrayHelper.resize(buf, new byte[intLen], false, true);
				SBBufferUtils.sbMove(aInt, 0, buf, 0, intLen);
			}
			else
			{

				buf = (byte[])ArrayHelper.resize(buf, new byte[intLen + 1], false, true);
				SBBufferUtils.sbMove(aInt, 0, buf, 1, intLen);
				buf[0] = 0;
			}
			result = (byte[])buf;
		}
		else
		{

			result = (byte[])SBBufferUtils.getByteArrayFromByte((byte)0);
		}
		return (byte[])result;
	}

	/**
	 * Computes dP and dQ from e against p-1 and q-1 and writes them into the first slots of aDP
	 * and aDQ. It always returns true, and failures surface only as exceptions.
	 */
	public static final boolean generateFactors(byte[] aP, byte[] aQ, byte[] aE, byte[][] aDP, byte[][] aDQ)
	{
		boolean result;
		TLInt[] p = new TLInt[1];
		SBMath.lCreate(p);
		TLInt intP = p[0];
		TLInt[] q = new TLInt[1];
		SBMath.lCreate(q);
		TLInt intQ = q[0];
		TLInt[] e = new TLInt[1];
		SBMath.lCreate(e);
		TLInt intE = e[0];
		TLInt[] dP = new TLInt[1];
		SBMath.lCreate(dP);
		TLInt intDP = dP[0];
		TLInt[] dQ = new TLInt[1];
		SBMath.lCreate(dQ);
		TLInt intDQ = dQ[0];
		TLInt[] intPh = new TLInt[1];
		SBMath.lCreate(intPh);
		TLInt intIntPh = intPh[0];
		TLInt[] intQh = new TLInt[1];
		SBMath.lCreate(intQh);
		TLInt intIntQh = intQh[0];
		try
		{
			TLInt[] tlint5 = {intP};
			SBMath.pointerToLInt(tlint5, aP, (aP != null) ? aP.length : 0);
			intP = tlint5[0];
			TLInt[] tlint6 = {intQ};
			SBMath.pointerToLInt(tlint6, aQ, (aQ != null) ? aQ.length : 0);
			intQ = tlint6[0];
			TLInt[] tlint7 = {intE};
			SBMath.pointerToLInt(tlint7, aE, (aE != null) ? aE.length : 0);
			intE = tlint7[0];
			TLInt[] tlint8 = {intIntPh};
			SBMath.lSub(intP, 1, tlint8);
			intIntPh = tlint8[0];
			TLInt[] tlint9 = {intIntQh};
			SBMath.lSub(intQ, 1, tlint9);
			intIntQh = tlint9[0];

			int[] lSize = new int[1];

			TLInt[] tlint10 = {intDP};
			SBMath.lModEx(intE, intIntPh, tlint10);
			intDP = tlint10[0];
			TLInt[] tlint11 = {intDQ};
			SBMath.lModEx(intE, intIntQh, tlint11);
			intDQ = tlint11[0];
			// These are upper bounds in bytes. The outputs are trimmed afterwards to the lengths
			// lIntToPointerTrunc reports.
			int sizeDP = SBMath.lLength(intDP) << 2;
			int sizeDQ = SBMath.lLength(intDQ) << 2;

			byte[] tmp = aDP[0];

			byte[] tlByte = new byte[sizeDP];
			lSize[0] = sizeDP;
			aDP[0] = (byte[])ArrayHelper.resize(tmp, tlByte, false, true);
			aDQ[0] = (byte[])ArrayHelper.resize(aDQ[0], new byte[sizeDQ], false, true);

			byte[][] tlByteArr = new byte[1][];
			ArrayHelper.initialize(tlByteArr, 0);
			tlByteArr[0] = aDP[0];
			SBMath.lIntToPointerTrunc(intDP, tlByteArr, lSize);
			aDP[0] = tlByteArr[0];

			int lenDP = lSize[0];

			byte[][] tlByteArr1 = new byte[1][];
			ArrayHelper.initialize(tlByteArr1, 0);
			tlByteArr1[0] = aDQ[0];
			// dQ gets its own size holder so its written length is not taken from dP's.
			int[] tlInt = {sizeDQ};
			SBMath.lIntToPointerTrunc(intDQ, tlByteArr1, tlInt);
			aDQ[0] = tlByteArr1[0];

			int lenDQ = tlInt[0];

			aDP[0] = (byte[])ArrayHelper.resize(aDP[0], new byte[lenDP], false, true);
			aDQ[0] = (byte[])ArrayHelper.resize(aDQ[0], new byte[lenDQ], false, true);
		}
		finally
		{
			SBMath.lDestroy(new TLInt[]{intP});
			SBMath.lDestroy(new TLInt[]{intQ});
			SBMath.lDestroy(new TLInt[]{intE});
			SBMath.lDestroy(new TLInt[]{intDP});
			SBMath.lDestroy(new TLInt[]{intDQ});
			SBMath.lDestroy(new TLInt[]{intIntPh});
			SBMath.lDestroy(new TLInt[]{intIntQh});
		}
		result = true;
		return result;
	}

	/**
	 * Fresh holders are passed down, and the caller's slots are updated only after generation
	 * returns normally. A failure leaves them untouched.
	 */
	public static final void intExternalGenerate(int aKeyLength, byte[][] aModulus, byte[][] aPublicExponent, byte[][] aPrivateExponent, byte[][] aPrime1, byte[][] aPrime2, byte[][] aExponent1, byte[][] aExponent2, byte[][] aCoefficient)
	{

		byte[][] tlByteArr = new byte[1][];
		ArrayHelper.initialize(tlByteArr, 0);
		tlByteArr[0] = aModulus[0];
		byte[][] tlByteArr1 = new byte[1][];
		ArrayHelper.initialize(tlByteArr1, 0);
		tlByteArr1[0] = aPublicExponent[0];
		byte[][] tlByteArr2 = new byte[1][];
		ArrayHelper.initialize(tlByteArr2, 0);
		tlByteArr2[0] = aPrivateExponent[0];
		byte[][] tlByteArr3 = new byte[1][];
		ArrayHelper.initialize(tlByteArr3, 0);
		tlByteArr3[0] = aPrime1[0];
		byte[][] tlByteArr4 = new byte[1][];
		ArrayHelper.initialize(tlByteArr4, 0);
		tlByteArr4[0] = aPrime2[0];
		byte[][] tlByteArr5 = new byte[1][];
		ArrayHelper.initialize(tlByteArr5, 0);
		tlByteArr5[0] = aExponent1[0];
		byte[][] tlByteArr6 = new byte[1][];
		ArrayHelper.initialize(tlByteArr6, 0);
		tlByteArr6[0] = aExponent2[0];
		byte[][] tlByteArr7 = new byte[1][];
		ArrayHelper.initialize(tlByteArr7, 0);
		tlByteArr7[0] = aCoefficient[0];
		intExternalGenerateJava(aKeyLength, tlByteArr, tlByteArr1, tlByteArr2, tlByteArr3, tlByteArr4, tlByteArr5, tlByteArr6, tlByteArr7);
		aModulus[0] = tlByteArr[0];
		aPublicExponent[0] = tlByteArr1[0];
		aPrivateExponent[0] = tlByteArr2[0];
		aPrime1[0] = tlByteArr3[0];
		aPrime2[0] = tlByteArr4[0];
		aExponent1[0] = tlByteArr5[0];
		aExponent2[0] = tlByteArr6[0];
		aCoefficient[0] = tlByteArr7[0];
	}

	public static final void intExternalGenerateJava(int aKeyLength, byte[][] aModulus, byte[][] aPublicExponent, byte[][] aPrivateExponent, byte[][] aPrime1, byte[][] aPrime2, byte[][] aExponent1, byte[][] aExponent2, byte[][] aCoefficient) {
		try {
			// The cast below requires the provider to return a CRT private key. Any failure leaves
			// through rethrow$, including that cast or an unsupported key length.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(aKeyLength);
			KeyPair kp = kpg.genKeyPair();
			RSAPublicKey publicKey = (RSAPublicKey) kp.getPublic();
			RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) kp.getPrivate();
			// BigInteger.toByteArray is big-endian two's complement and may carry a leading zero
			// sign byte before conversion.
			aModulus[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getModulus().toByteArray()));
			aPublicExponent[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPublicExponent().toByteArray()));
			aPrivateExponent[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPrivateExponent().toByteArray()));
			aPrime1[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPrimeP().toByteArray()));
			aPrime2[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPrimeQ().toByteArray()));
			aExponent1[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPrimeExponentP().toByteArray()));
			aExponent2[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getPrimeExponentQ().toByteArray()));
			aCoefficient[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privateKey.getCrtCoefficient().toByteArray()));
		} catch (Throwable e) {
			throw ((RuntimeException) rethrow$(e));
		}
	}
}
