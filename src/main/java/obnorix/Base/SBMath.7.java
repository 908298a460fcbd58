package obnorix.Base;

import support.ArrayHelper;

public final class SBMath 
{

public static final void lbPowMod(TLInt A, TLInt B, TLInt C, TLInt[] nrLocal100, TLInt T1) throws EElMathException
{
	if ((A.Length > 0x300) || (C.Length > 0x300) || (B.Length > 0x300))
	{
		throw new EElMathException("Number too large");
	}

	TLInt[] nrLocal50 = new TLInt[1];
	lCreate(nrLocal50);
	TLInt nrLocal1 = nrLocal50[0];

	int nBits = lBitCount(B);
	if (nBits - 1 == 0)
	{
		TLInt nrLocal100Ptr = nrLocal100[0];
		nrLocal100Ptr.Digits[0] = 0x1;
		nrLocal100Ptr.Length = 1;
		return;
	}

	// The top bit of B is used up by starting from a copy of A, so the loop begins one bit lower.
	// For example, nBits 40 gives iBitPos 38, digit 1 and mask 1 << 6.
	int iBitPos = nBits - 2;
	int iDigitPos = iBitPos >>> 5;
	int nDigits = iDigitPos + 1;
	int iDigit = 1 << (iBitPos % 32);

	TLInt[] nrLocal100CopyBuff = new TLInt[1];
	nrLocal100CopyBuff[0] = nrLocal100[0];
	lCopy(nrLocal100CopyBuff, A);
	nrLocal100[0] = nrLocal100CopyBuff[0];

	nBits = lBitCount(C);
	// T1 is computed once from C's bit count and reused by every lbMod call.
	lbm(C, T1, nBits);
	// square-and-multiply over the bits of B, highest first
	for (int i = iBitPos; i >= 0; i--)
	{
		nrLocal50[0] = nrLocal1;
		lMult(nrLocal100[0], nrLocal100[0], nrLocal50);
		nrLocal1 = nrLocal50[0];

		nrLocal100CopyBuff[0] = nrLocal100[0];
		lbMod(nrLocal1, C, T1, nrLocal100CopyBuff, nBits);
		nrLocal100[0] = nrLocal100CopyBuff[0];
		
		if ((B.Digits[iDigitPos] & iDigit) != 0)
		{
			nrLocal50[0] = nrLocal1;
			lMult(nrLocal100[0], A, nrLocal50);
			nrLocal1 = nrLocal50[0];

			nrLocal100CopyBuff[0] = nrLocal100[0];
			lbMod(nrLocal1, C, T1, nrLocal100CopyBuff, nBits);
			nrLocal100[0] = nrLocal100CopyBuff[0];
		}

		// After bit 0 of a digit, the position moves to the top bit of the next lower digit.
		if (i % 32 == 0)
		{
			iDigitPos = nDigits - 2;
			iDigit = 0x80000000;
			nDigits = nDigits - 1;
		}
		else
		{
			iDigit = iDigit >>> 1;
		}
	}

	while (nrLocal100[0].Sign == false)
	{
		nrLocal50[0] = nrLocal1;
		lAdd(nrLocal100[0], C, nrLocal50);
		nrLocal1 = nrLocal50[0];

		TLInt[] nrLocal101CopyBuff = new TLInt[1];
		nrLocal50[0] = nrLocal1;
		nrLocal101CopyBuff[0] = nrLocal100[0];
		// The swap leaves the sum in the result slot and reuses the old result as scratch.
		lSwap(nrLocal50, nrLocal101CopyBuff);
		nrLocal1 = nrLocal50[0];
		nrLocal100[0] = nrLocal101CopyBuff[0];
	}

	lDestroy(new TLInt[]{ nrLocal1 });
}

/*
 * Divides a power of 2^32 derived from iPrecalc by A; the quotient goes to T1.
 */
public static final void lbm(TLInt A, TLInt T1, int iPrecalc) throws EElMathException
{
	TLInt[] nrLocal50 = new TLInt[1];
	lCreate(nrLocal50);
	TLInt nrLocal0 = nrLocal50[0];

	nrLocal50 = new TLInt[1];
	lCreate(nrLocal50);
	TLInt nrLocal01 = nrLocal50[0];

	nrLocal50[0] = nrLocal0;
	lZero(nrLocal50);
	nrLocal0 = nrLocal50[0];

	// Rounds the bit count up to whole 32-bit digits and doubles it, with the sum read as
	// unsigned. For example, iPrecalc 1024 gives (1055 >>> 5) << 1 = 64, so the dividend is
	// 2^(32*64).
	int i = (int)((((iPrecalc + 0x20) & 0xFFFFFFFFL) - 1L) >>> 5 << 1);
	lbAddPowB(nrLocal0, nrLocal0, i);

	TLInt[] nrLocal01Buff = new TLInt[1];
	TLInt[] T1Buff = new TLInt[1];
	T1Buff[0] = T1;
	nrLocal01Buff[0] = nrLocal01;
	lDivMod(nrLocal0, A, T1Buff, nrLocal01Buff);
	nrLocal01 = nrLocal01Buff[0];

	lDestroy(new TLInt[]{ nrLocal0 });
	lDestroy(new TLInt[]{ nrLocal01 });
}

/*
 * Binary extended gcd of A and C; the gcd goes to nrLocal100, the coefficient
 * reduced to a non-negative value goes to nrLocal101.
 */
public static final void lgcd(TLInt A, TLInt C, TLInt[] nrLocal100, TLInt[] nrLocal101)
{
	// Any failure, including EElMathException, is rethrown unchecked so that this method declares
	// no exception.
	try
	{
		if ((C.Length > 0x300) || (A.Length > 0x300))
		{
			throw new EElMathException("Number too large");
		}

		if (lNull(C) || lNull(A))
		{
			throw new EElMathException("Division by zero");
		}

		TLInt[] nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal1 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal2 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal01 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal02 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal3 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal03 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal04 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt tmpVal = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal0 = nrLocal50[0];

		nrLocal50 = new TLInt[1];
		lCreate(nrLocal50);
		TLInt nrLocal05 = nrLocal50[0];

		TLInt[] nrLocal51 = new TLInt[1];

		nrLocal50[0] = nrLocal1;
		lCopy(nrLocal50, C);
		nrLocal1 = nrLocal50[0];

		nrLocal50[0] = nrLocal2;
		lCopy(nrLocal50, A);
		nrLocal2 = nrLocal50[0];

		// nrLocal0 collects the common factor 2^k and doubles once for each shared halving.
		nrLocal0.Length = 1;
		nrLocal0.Digits[0] = 0x1;

		// strip the common power of two
		while (lIsEven(nrLocal1) && lIsEven(nrLocal2))
		{
			nrLocal50[0] = nrLocal1;
			lShr(nrLocal50);
			nrLocal1 = nrLocal50[0];

			nrLocal50[0] = nrLocal2;
			lShr(nrLocal50);
			nrLocal2 = nrLocal50[0];
			
			nrLocal50[0] = nrLocal0;
			lShl(nrLocal50);
			nrLocal0 = nrLocal50[0];
		}

		nrLocal50[0] = nrLocal01;
		lCopy(nrLocal50, nrLocal1);
		nrLocal01 = nrLocal50[0];

		nrLocal50[0] = nrLocal02;
		lCopy(nrLocal50, nrLocal2);
		nrLocal02 = nrLocal50[0];

		nrLocal50[0] = nrLocal03;
		lZero(nrLocal50);
		nrLocal03 = nrLocal50[0];

		nrLocal50[0] = nrLocal04;
		lZero(nrLocal50);
		nrLocal04 = nrLocal50[0];

		nrLocal05.Length = 1;
		nrLocal05.Digits[0] = 0x1;

		while (true)
		{
			if (lIsEven(nrLocal01))
			{
				nrLocal50[0] = nrLocal01;
				lShr(nrLocal50);
				nrLocal01 = nrLocal50[0];

				// Adding nrLocal2 to one coefficient and subtracting nrLocal1 from the other
				// leaves c1*nrLocal1 + c2*nrLocal2 unchanged, because (c1 + n2)*n1 + (c2 - n1)*n2
				// = c1*n1 + c2*n2. This makes both coefficients even before they are halved.
				if (lIsEven(nrLocal3) == false || lIsEven(nrLocal03) == false)
				{
					nrLocal50[0] = tmpVal;
					lAdd(nrLocal3, nrLocal2, nrLocal50);
					nrLocal51[0] = nrLocal50[0];
					nrLocal50[0] = nrLocal3;
					lSwap(nrLocal50, nrLocal51);
					nrLocal3 = nrLocal50[0];
					tmpVal = nrLocal51[0];

					nrLocal50[0] = nrLocal3;
					lShr(nrLocal50);
					nrLocal3 = nrLocal50[0];

					nrLocal50[0] = tmpVal;
					lSub(nrLocal03, nrLocal1, nrLocal50);
					nrLocal51[0] = nrLocal50[0];
					nrLocal50[0] = nrLocal03;
					lSwap(nrLocal50, nrLocal51);
					nrLocal03 = nrLocal50[0];
					tmpVal = nrLocal51[0];

					nrLocal50[0] = nrLocal03;
					lShr(nrLocal50);
					nrLocal03 = nrLocal50[0];
					// This returns to the top of the outer loop, so nrLocal01 is halved until it
					// is odd.
					continue;
				}

				nrLocal50[0] = nrLocal3;
				lShr(nrLocal50);
				nrLocal3 = nrLocal50[0];

				nrLocal50[0] = nrLocal03;
				lShr(nrLocal50);
				nrLocal03 = nrLocal50[0];
				continue;
			}

			while (lIsEven(nrLocal02))
			{
				nrLocal50[0] = nrLocal02;
				lShr(nrLocal50);
				nrLocal02 = nrLocal50[0];

				if (lIsEven(nrLocal04) == false || lIsEven(nrLocal05) == false)
				{
					nrLocal50[0] = tmpVal;
					lAdd(nrLocal04, nrLocal2, nrLocal50);
					nrLocal51[0] = nrLocal50[0];
					nrLocal50[0] = nrLocal04;
					lSwap(nrLocal50, nrLocal51);
					nrLocal04 = nrLocal50[0];
					tmpVal = nrLocal51[0];

					nrLocal50[0] = nrLocal04;
					lShr(nrLocal50);
					nrLocal04 = nrLocal50[0];

					nrLocal50[0] = tmpVal;
					lSub(nrLocal05, nrLocal1, nrLocal50);
					nrLocal51[0] = nrLocal50[0];
					nrLocal50[0] = nrLocal05;
					lSwap(nrLocal50, nrLocal51);
					nrLocal05 = nrLocal50[0];
					tmpVal = nrLocal51[0];

					nrLocal50[0] = nrLocal05;
					lShr(nrLocal50);
					nrLocal05 = nrLocal50[0];
					continue;
				}

				nrLocal50[0] = nrLocal04;
				lShr(nrLocal50);
				nrLocal04 = nrLocal50[0];

				nrLocal50[0] = nrLocal05;
				lShr(nrLocal50);
				nrLocal05 = nrLocal50[0];
			}

			// Both values are odd here, so their difference is even and the next pass halves it.
			if (lGreater(nrLocal02, nrLocal01) == false)
			{
				nrLocal50[0] = nrLocal01;
				lSub(nrLocal01, nrLocal02, nrLocal50);
				nrLocal01 = nrLocal50[0];

				nrLocal50[0] = tmpVal;
				lSub(nrLocal3, nrLocal04, nrLocal50);
				nrLocal51[0] = nrLocal50[0];
				nrLocal50[0] = nrLocal3;
				lSwap(nrLocal50, nrLocal51);
				nrLocal3 = nrLocal50[0];
				tmpVal = nrLocal51[0];

				nrLocal50[0] = tmpVal;
				lSub(nrLocal03, nrLocal05, nrLocal50);
				nrLocal51[0] = nrLocal50[0];
				nrLocal50[0] = nrLocal03;
				lSwap(nrLocal50, nrLocal51);
				nrLocal03 = nrLocal50[0];
				tmpVal = nrLocal51[0];
			}
			else
			{
				nrLocal50[0] = nrLocal02;
				lSub(nrLocal02, nrLocal01, nrLocal50);
				nrLocal02 = nrLocal50[0];

				nrLocal50[0] = tmpVal;
				lSub(nrLocal04, nrLocal3, nrLocal50);
				nrLocal51[0] = nrLocal50[0];
				nrLocal50[0] = nrLocal04;
				lSwap(nrLocal50, nrLocal51);
				nrLocal04 = nrLocal50[0];
				tmpVal = nrLocal51[0];

				nrLocal50[0] = tmpVal;
				lSub(nrLocal05, nrLocal03, nrLocal50);
				nrLocal51[0] = nrLocal50[0];
				nrLocal50[0] = nrLocal05;
				lSwap(nrLocal50, nrLocal51);
				nrLocal05 = nrLocal50[0];
				tmpVal = nrLocal51[0];
			}

			// The loop ends when nrLocal01 reaches zero. nrLocal02 then holds the odd part of the
			// gcd, which is multiplied back by the stripped power of two.
			if (lNull(nrLocal01))
			{
				break;
			}
		}

		nrLocal50[0] = tmpVal;
		lMult(nrLocal0, nrLocal02, nrLocal50);
		nrLocal51[0] = nrLocal50[0];
		nrLocal50[0] = nrLocal0;
		lSwap(nrLocal50, nrLocal51);
		nrLocal0 = nrLocal50[0];
		tmpVal = nrLocal51[0];

		// The coefficient is brought non-negative by adding the original C, not the value with its
		// factors of two removed.
		while (lIsNegative(nrLocal05))
		{
			nrLocal50[0] = tmpVal;
			lAdd(nrLocal05, C, nrLocal50);
			nrLocal51[0] = nrLocal05;
			lSwap(nrLocal50, nrLocal51);
			tmpVal = nrLocal50[0];
			nrLocal05 = nrLocal51[0];
		}

		nrLocal50[0] = nrLocal100[0];
		lCopy(nrLocal50, nrLocal0);
		nrLocal100[0] = nrLocal50[0];

		nrLocal50[0] = nrLocal101[0];
		lCopy(nrLocal50, nrLocal05);
		nrLocal101[0] = nrLocal50[0];
	}
	catch (Throwable thrown)
	{
		throw rethrowUnchecked(thrown);
	}
}

/**
 * nCalculatedBitsC is used as a digit count, not a bit count. The result needs room for
 * nCalculatedBitsC + 1 digits, and its Length is forced to nCalculatedBitsC on return.
 */
public static final void lmMontgomeryMul(TLInt A, TLInt B, TLInt C, TLInt[] nrLocal100, int nCalculatedInvC, int nCalculatedBitsC) throws EElMathException
{
	if ((A.Length > 0x300) || (B.Length > 0x300) || (C.Length > 0x300) || (nCalculatedBitsC >= 0x300))
	{
		throw new EElMathException("Number too large");
	}

	if (lNull(C))
	{
		throw new EElMathException("Division by zero");
	}

	// One extra top digit holds the carry out of each step.
	int schetchik = nCalculatedBitsC + 1;
	for (int i = 0; i < schetchik; i++)
	{
		nrLocal100[0].Digits[i] = 0;
	}

	int regA1 = B.Digits[0];
	for (int regA3 = 0; regA3 < nCalculatedBitsC; regA3++)
	{
		int nA = A.Digits[regA3];
		int num8 = nrLocal100[0].Digits[0];
		long digit = B.Digits[0] & 0xffffffffl;
		long nALong = nA & 0xffffffffl;
		long firstProduct = digit * nALong;
		int modDigit = C.Digits[0];
		// per-step Montgomery factor, taken modulo 2^32
		long s32 = (nA * regA1 + num8) * nCalculatedInvC & 0xffffffffl;
		long modProduct = (modDigit & 0xffffffffl) * s32;
		// carryHi is at most 1 here, because two high halves below 2^32 plus a low-sum carry of at
		// most 2 stay below 2^33 + 2.
		long carry = (modProduct >>> 32)
				+ (((firstProduct & 0xffffffffl) + (modProduct & 0xffffffffl) + (num8 & 0xffffffffl)) >>> 32)
				+ (firstProduct >>> 32);
		int carryLo = (int)carry;
		int carryHi = (int)(carry >>> 32);

		for (int nC = 1; nC < nCalculatedBitsC; nC++)
		{
			long secondProduct = (B.Digits[nC] & 0xffffffffl) * nALong;
			long thirdProduct = (C.Digits[nC] & 0xffffffffl) * s32;
			int[] digits = nrLocal100[0].Digits;
			long sum = (carryLo & 0xffffffffl)
					+ ((secondProduct & 0xffffffffl) + (thirdProduct & 0xffffffffl) + (digits[nC] & 0xffffffffl));
			// Each result digit is written one place lower, shifting the accumulator down one
			// digit per outer step. The lowest digit of the first product is never stored.
			digits[nC - 1] = (int)sum;
			long nextCarry = (carryHi & 0xffffffffl) + ((thirdProduct >>> 32) + ((sum >>> 32) + (secondProduct >>> 32)));
			carryLo = (int)nextCarry;
			carryHi = (int)(nextCarry >>> 32);
		}

		int[] digits = nrLocal100[0].Digits;
		long top = (carryLo & 0xffffffffl) + (digits[nCalculatedBitsC] & 0xffffffffl);
		digits[nCalculatedBitsC - 1] = (int)top;
		digits[nCalculatedBitsC] = (int)((top >>> 32) + (carryHi & 0xffffffffl));
	}

	TLInt nrLocal1 = nrLocal100[0];
	nrLocal1.Length = schetchik;

	TLInt[] nrLocalTL0 = new TLInt[1];
	nrLocalTL0[0] = nrLocal1;
	lTrim(nrLocalTL0);
	nrLocal100[0] = nrLocalTL0[0];

	// A single conditional subtraction of C is made, and a value equal to C is left as is.
	if (lGreater(nrLocal100[0], C))
	{
		nrLocalTL0[0] = nrLocal100[0];
		lSub(nrLocal100[0], C, nrLocalTL0);
		nrLocal100[0] = nrLocalTL0[0];
	}

	// The Length is reset to the full width after trimming, so any leading zero digits count
	// toward the length again.
	nrLocal100[0].Length = nCalculatedBitsC;
}

	public static final void lmMul(TLInt A, TLInt B, TLInt C, TLInt[] nrLocal100) throws EElMathException
	{
		if ((A.Length > 0x300) || (B.Length > 0x300) || (C.Length > 0x300))
		{
			throw new EElMathException("Number too large");
		}

		TLInt[] nrLocalTL1 = new TLInt[1];
		lCreate(nrLocalTL1);
		TLInt nrLocal1 = nrLocalTL1[0];

		nrLocalTL1 = new TLInt[1];
		lCreate(nrLocalTL1);
		TLInt nrLocal2 = nrLocalTL1[0];

		nrLocalTL1 = new TLInt[1];
		lCreate(nrLocalTL1);
		TLInt nrLocal3 = nrLocalTL1[0];

		TLInt nrLocal0 = nrLocal100[0];
		nrLocal1.Digits[0] = C.Digits[0];

		nrLocalTL1[0] = nrLocal2;
		lInit(nrLocalTL1, "100000000");
		nrLocal2 = nrLocalTL1[0];

		TLInt[] nrLocalTL2 = new TLInt[1];
		nrLocalTL1[0] = nrLocal0;
		nrLocalTL2[0] = nrLocal3;
		lgcd(nrLocal1, nrLocal2, nrLocalTL1, nrLocalTL2);
		nrLocal0 = nrLocalTL1[0];
		nrLocal3 = nrLocalTL2[0];

		// This is the bitwise complement of the low coefficient digit, which equals -coef - 1 mod
		// 2^32. For example, 5 gives 0xFFFFFFFA.
		long nLongLo = (0xFFFFFFFFl - (nrLocal3.Digits[0] & 0xffffffffl));
		nrLocal0.Digits[0] = 0;
		nrLocal0.Length = 1;

		// unsigned comparison of the digit index against A.Length
		int nP1 = A.Length ^ 0x80000000;
		for (int nSchetchik = 0; (nSchetchik ^ 0x80000000) < nP1; nSchetchik++)
		{
			nrLocal1.Digits[0] = A.Digits[nSchetchik];
			nrLocal1.Length = 1;

			nrLocalTL1[0] = nrLocal2;
			// nrLocal2 is reused as scratch from here on, after its use as the second gcd
			// argument.
			lMultSh(nrLocal1, B.Digits[0], nrLocalTL1);
			TLInt nrProduct = nrLocalTL1[0];

			nrLocal1.Digits[0] = nrLocal0.Digits[0];
			nrLocalTL1[0] = nrLocal3;
			lAdd(nrProduct, nrLocal1, nrLocalTL1);
			TLInt nrSum = nrLocalTL1[0];

			nrLocalTL1[0] = nrLocal1;
			lMultSh(nrSum, (int)nLongLo, nrLocalTL1);
			TLInt nrFactor = nrLocalTL1[0];
			long ii1 = nrFactor.Digits[0] & 0xffffffffl;

			int nA = A.Digits[nSchetchik];
			nrLocalTL1[0] = nrFactor;
			lMultSh(B, nA, nrLocalTL1);
			TLInt nrMultB = nrLocalTL1[0];

			nrLocalTL1[0] = nrProduct;
			lMultSh(C, (int)ii1, nrLocalTL1);
			nrLocal2 = nrLocalTL1[0];

			nrLocalTL1[0] = nrSum;
			lAdd(nrLocal0, nrMultB, nrLocalTL1);
			nrLocal3 = nrLocalTL1[0];

			nrLocalTL1[0] = nrMultB;
			lAdd(nrLocal3, nrLocal2, nrLocalTL1);
			nrLocal1 = nrLocalTL1[0];

			nrLocalTL1[0] = nrLocal0;
			lShrNum(nrLocal1, nrLocalTL1, 32);
			nrLocal0 = nrLocalTL1[0];
		}

		// Subtracts C repeatedly while the result is greater than C, and swaps so that nrLocal0
		// keeps the difference.
		while (lGreater(nrLocal0, C))
		{
			nrLocalTL1[0] = nrLocal1;
			lSub(nrLocal0, C, nrLocalTL1);
			nrLocalTL2[0] = nrLocal0;
			lSwap(nrLocalTL1, nrLocalTL2);
			nrLocal1 = nrLocalTL1[0];
			nrLocal0 = nrLocalTL2[0];
		}

		nrLocal100[0] = nrLocal0;
		lDestroy(new TLInt[]{ nrLocal1 });
		lDestroy(new TLInt[]{ nrLocal2 });
		lDestroy(new TLInt[]{ nrLocal3 });
	}

/******************************************************************************
*
*  ProcedureName : sbbIntToJavaInt
*
*  Description : Converts a big-endian integer byte array to Java two's
*                complement form, prepending a zero byte when the first
*                byte is not zero
*  	in: big-endian integer byte array
* 	out: Java two's complement integer
******************************************************************************/
	
	public static final byte[] sbbIntToJavaInt(byte[] in) 
	{
		
		byte[] out = new byte[0];
		
		if( in == null || in.length == 0 )
			throw new IllegalArgumentException();
		
		// A nonzero first byte always gets a zero prefix, even if it is below 0x80. For example,
		// {0x01} becomes {0x00, 0x01} and {0x80} becomes {0x00, 0x80}.
		if(( in[0] & 0xFF ) != 0x00 ) {
			out = (byte[])ArrayHelper.resize(out, new byte[in.length + 1], false, true);
			out[0] = 0x00;
			SBBufferUtils.sbMove(in, 0, out, 0 + 1, in.length);
		} else {
			out = SBBufferUtils.cloneArray(in);
		}
		
		return out;				
	} 		
		
/******************************************************************************
*
*  ProcedureName : setHighInt
*
*  Description : Sets the high 32 bit of 64 bit signed integer
******************************************************************************/
	
	public static final void setHighInt(long[] h, int high)
    {
		// Masking high prevents sign extension. For example, high -1 gives 0xFFFFFFFF00000000 with
		// the low half kept.
		h[0] = ((high & 0xffffffffl) << 32) | (h[0] & 0xffffffffl);
    }    
    
/******************************************************************************
*
*  ProcedureName : setLowInt
*
*  Description : Sets the low 32 bit of 64 bit signed integer
******************************************************************************/ 
    
    public static final void setLowInt(long[] l, int low)
    {
    	// Masking low stops a negative int from overwriting the high 32 bits through sign
    	// extension.
    	l[0] = (l[0] & 0xffffffff00000000l) | (low & 0xffffffffl);
    } 

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so the original throwable is thrown unchanged.
		throw (T) thrown;
	}
	
}
