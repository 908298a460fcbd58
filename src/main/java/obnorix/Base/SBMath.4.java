package obnorix.Base;

import support.ArrayHelper;

public final class SBMath
{
	/**
	 * Hex digits are read from the end, eight per 32-bit digit, least significant digit first. For
	 * example, "1A2B3C4D5" gives Digits[0] = 0xA2B3C4D5, Digits[1] = 1, and Length 2.
	 */
	public static final void lInit(TLInt[] I, String S)
	{
		try
		{
			TLInt A;
			short[] Dgs = new short[8];
			int Len;
			boolean Sign;
			int J;
			String S1;

			boolean TempBool;

			A = I[0];

			if (S != null && S.length() != 0)
			{
				if (((int)(S.charAt(0))) == 45)
				{
					TempBool = false;
					S1 = SBStrUtils.stringSubstring(S, 2);
				}
				else
				{
					TempBool = true;
					S1 = S;
				}

				Sign = TempBool;

				if (S1 != null)
					Len = S1.length();
				else
					Len = 0;

				J = 1;

				while (Len >= 1)
				{
					Dgs[0] = 0;
					Dgs[1] = 0;
					Dgs[2] = 0;
					Dgs[3] = 0;
					Dgs[4] = 0;
					Dgs[5] = 0;
					Dgs[6] = 0;
					Dgs[7] = 0;

					Dgs[0] = (short)((int)(hexToDecDigit(S1.charAt(Len - 1))) & 65535L);

					if (Len > 1)
						Dgs[1] = (short)((int)(hexToDecDigit(S1.charAt(Len - 2))) & 65535L);

					if (Len > 2)
						Dgs[2] = (short)((int)(hexToDecDigit(S1.charAt(Len - 3))) & 65535L);

					if (Len > 3)
						Dgs[3] = (short)((int)(hexToDecDigit(S1.charAt(Len - 4))) & 65535L);

					if (Len > 4)
						Dgs[4] = (short)((int)(hexToDecDigit(S1.charAt(Len - 5))) & 65535L);

					if (Len > 5)
						Dgs[5] = (short)((int)(hexToDecDigit(S1.charAt(Len - 6))) & 65535L);

					if (Len > 6)
						Dgs[6] = (short)((int)(hexToDecDigit(S1.charAt(Len - 7))) & 65535L);

					if (Len > 7)
						Dgs[7] = (short)((int)(hexToDecDigit(S1.charAt(Len - 8))) & 65535L);

					// At most 768 digits are accepted, i.e. 6144 hex characters.
					if (J > 768)
						throw new EElMathException("Number too large");

					A.Digits[J - 1] = (int)(((int)(Dgs[0]) & 65535L) + (((int)(Dgs[1]) & 65535L) << 4) + (((int)(Dgs[2]) & 65535L) << 8) + (((int)(Dgs[3]) & 65535L) << 12) + (((int)(Dgs[4]) & 65535L) << 16) + (((int)(Dgs[5]) & 65535L) << 20) + (((int)(Dgs[6]) & 65535L) << 24) + (((int)(Dgs[7]) & 65535L) << 28));

					++J;

					Len = Len - 8;
				}

				A.Length = J - 1;
				A.Sign = Sign;
			}
			else
			{
				// A null or empty string yields a positive zero of Length 1.
				A.Digits[0] = 0;
				A.Length = 1;
				A.Sign = true;
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}



	/**
	 * Len is in/out. If the buffer is too small, nothing is copied, false is returned, and Len
	 * gets the needed size.
	 */
	public static final boolean lIntToPointer(TLInt TLI, byte[][] Buf, int Start, int[] Len)
	{
		boolean Result;
		int BufLen;
		byte[] TempBuf;
		TempBuf = SBUtils.emptyArray();

		{
			byte[][] R = new byte[1][];
			ArrayHelper.initArray(R,0);
			R[0] = TempBuf;
			lIntToPointer(TLI, R);
			TempBuf = R[0];
		}

		if (TempBuf != null)
			BufLen = TempBuf.length;
		else
			BufLen = 0;

		if (BufLen <= Len[0])
		{
			if (TempBuf != null)
				BufLen = TempBuf.length;
			else
				BufLen = 0;

			Len[0] = BufLen;
			SBBufferUtils.sbMove(TempBuf, 0, Buf[0], Start, BufLen);
			Result = true;
		}
		else
		{
			if (TempBuf != null)
				BufLen = TempBuf.length;
			else
				BufLen = 0;

			Len[0] = BufLen;
			Result = false;
		}

		return Result;
	}



	public static final void pointerToLInt(TLInt[] TLI, byte[] Buf, int Start, int Len)
	{
		byte[] NewBuf;
		NewBuf = (byte[])ArrayHelper.setLength(new byte[0],new byte[Len],false,true);

		SBBufferUtils.sbMove(Buf, Start, NewBuf, 0, Len);

		{
			TLInt[] R = new TLInt[1];
			R[0] = TLI[0];
			pointerToLInt(R, NewBuf, NewBuf != null ? NewBuf.length : 0);
			TLI[0] = R[0];
		}
	}

	public static final char decToHexDigit(int Num)
	{
		char Result;
		byte BNum1;
		// Values 10 to 15 map to uppercase 'A' to 'F' (10 + 55 = 65). Num is not range-checked.
		if (Num >= 10)
			BNum1 = (byte)((byte)(Num + 55 & 255));
		else
			BNum1 = (byte)((byte)(Num + 48 & 255));

		Result = ArrayHelper.byteToChar(BNum1);

		return Result;
	}

	public static final int getHighInt(long X)
	{
		int Result;
        Result = (int)(X >>> 32);
		return Result;
	}

	public static final int getLowInt(long X)
	{
		int Result;
        Result = (int)X;
		return Result;
	}

	public static final byte[] javaIntToSBBInt(byte[] Buf)
	{
		byte[] Result;
		Result = new byte[0];

		byte[] TempBuf;

		if (Buf == null || Buf.length == 0)
			throw new IllegalArgumentException();

		// drop the leading zero byte that Java adds for the sign
		if((Buf == null || Buf.length != 1) && Buf [0] == 0)
		{
			TempBuf = Result;
			Result = (byte[])ArrayHelper.setLength(TempBuf, new byte[Buf.length - 1], false, true);
			SBBufferUtils.sbMove(Buf, 1, Result, 0, Result != null ? Result.length : 0);
		}
		else
			Result = SBBufferUtils.cloneArray(Buf);

		return Result;
	}

	public static final int lBitCount(TLInt TLI)
	{
		try
		{
			int Result;
			int Len;
			int T, Q;

			Len = TLI.Length;

			if (Len > 768)
				throw new EElMathException("Number too large");

			// unsigned comparison: skip leading zero digits while Len > 1
			while ((Len ^ 0x80000000) > -2147483647)
			{
				if (TLI.Digits[Len - 1] != 0)
					break;
				--Len;
			}

			T = TLI.Digits[Len - 1];
			// Full digits below the top one count 32 bits each. For example, Length 2 with
			// Digits[1] = 5 gives 32 + 3 = 35.
			Q = (int)(((long)Len & 4294967295L) - 1 << 5);

			// This shifts until T is zero. A zero value yields 0.
			while ((T ^ 0x80000000) > -2147483648)
			{
				T = T >>> 1;
				++Q;
			}

			Result = Q;
			return Result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * n counts from 0 here, and a negative n yields false.
	 */
	public static final boolean lBitIsSet(TLInt TLI, int n)
	{
		boolean Result;

		if (n < 0)
			Result = false;
		else
			Result = (TLI.Digits[n >>> 5] & 1 << (n & 31)) != 0;

		return Result;
	}

	public static final void lBitTruncate(TLInt[] TLI, int MaxBits)
	{
		TLInt A;
		int I, Q;

		A = TLI[0];
		// Q is the number of digits needed for MaxBits. For example, 40 bits gives Q = 2, and bits
		// 63 down to 40 are then cleared one by one.
		Q = (MaxBits + 31) >>> 5;

		if (Q <= A.Length)
		{
			if (A.Length >= (Q + 1))
			{
				for (I = Q; I <= A.Length - 1; ++I)
					TLI[0].Digits[I] = 0;
			}
			TLI[0].Length = Q;
			for (I = (Q << 5) - 1; I >= MaxBits; --I)
			{
				TLInt[] R = new TLInt[1];
				R[0] = TLI[0];
				lSetBit(R, I, false);
				TLI[0] = R[0];
			}
		}
	
	}

	/**
	 * This compares magnitudes only and ignores Sign. It assumes neither value carries leading
	 * zero digits.
	 */
	public static final int lCompare(TLInt A, TLInt B)
		throws EElMathException
	{
		int Result;
		int K;

		K = A.Length;
		if (K > 768 || B.Length > 768)
			throw new EElMathException("Number too large");
		if (B.Length == K)
			while (true)
			{
				if (B.Digits[K - 1] != A.Digits[K - 1])
					break;
				if (K > 1)
					--K;
				else
				{
					Result = 0;
					return Result;
				}
			}
		else
		{
			// Only the sign of this length difference is meaningful.
			Result = K - B.Length;
			return Result;
		}
		// XOR with the sign bit gives an unsigned digit comparison.
		if ((B.Digits[K - 1] ^ 0x80000000) >= (A.Digits[K - 1] ^ 0x80000000))
			Result = -1;
		else
			Result = 1;
		return Result;
	}

	public static final void lCopy(TLInt[] Dst, TLInt Src)
	{
		try
		{
			int I;

			if (Src.Length > 768)
				throw new EElMathException("Number too large");

			for (I = 0; I <= Src.Length - 1; ++I)
				Dst[0].Digits[I] = Src.Digits[I];
			
			Dst[0].Length = Src.Length;
			Dst[0].Sign = Src.Sign;

			// High digits are cleared so no stale digits of Dst survive past Src.Length.
			for (I = Src.Length; I <= 768 - 1; ++I)
				Dst[0].Digits[I] = 0;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	public static final void lCopy2(TLInt Dest, TLInt Src)
	{
		TLInt[] R = new TLInt[1];
		R[0] = Dest;
		lCopy(R, Src);
	}

	/**
	 * A new value is one, not zero, with Sign positive. lInc and lDec rely on this to get their
	 * constant one.
	 */
	public static final void lCreate(TLInt[] I)
	{
		int Index;

		I[0] = null;

		I[0] = new TLInt();
		I[0].Length = 1;
		I[0].Digits[0] = 1;

		for (Index = 1; Index <= 768 -1; ++Index)
			I[0].Digits[Index] = 0;

		I[0].Sign = true;
		I[0].Disposed = false;
	}

	public static final void lDec(TLInt[] TLI)
	{
		TLInt[] Temp = new TLInt[1];

		{
			TLInt[] R = new TLInt[1];
			lCreate(R);
			Temp[0] = R[0];
		}

		{
			TLInt R = TLI[0];
			TLInt[] R1 = new TLInt[1];
			R1[0] = R;
			// TLI is both operand and result.
			lSub(R, Temp[0], R1);
			TLI[0] = R1[0];
		}

		{
			TLInt[] R = new TLInt[1];
			R[0] = Temp[0];
			lDestroy(R);
		}
	}

	/**
	 * A null slot is a no-op, and disposing twice throws. Digits are wiped before the caller's
	 * slot is set to null.
	 */
	public static final void lDestroy(TLInt[] TLI)
	{
		try
		{
			int Index;

			if (TLI[0] == null)
				return;
			else if (TLI[0].Disposed)
				throw new EElMathException("Object already disposed of");
			else
			{
				TLI[0].Length = 0;

				for (Index = 0; Index <= 768 - 1; ++Index)
					TLI[0].Digits[Index] = 0;

				TLI[0].Disposed = true;
				TLI[0] = null;
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	public static final void lDisableFirstBit(TLInt[] TLI)
	{
		TLInt I;
		I = TLI[0];
		if (I.Length > 0)
			I.Digits[0] &= ~1;
	}

	/**
	 * Q[0] receives the quotient and R[0] the remainder, and both must hold existing objects. R[0]
	 * may come back as a different object.
	 */
	public static final void lDivMod(TLInt A, TLInt B, TLInt[] Q, TLInt[] R)
	{
		try
		{
			TLInt Q1, R1;
			TLInt D;
			TLInt T1;
			int T2;
			int I, J, K;
			int MaskBit;

			if (A.Length > 768 || B.Length > 768)
				throw new EElMathException("Number too large");

			if (lNull(B))
				throw new EElMathException("Division by zero");

			Q1 = Q[0];
			R1 = R[0];

			TLInt[] R2 = new TLInt[1];
			lCreate(R2);
			D = R2[0];

			TLInt[] R3 = new TLInt[1];
			lCreate(R3);
			T1 = R3[0];

			TLInt[] R4 = new TLInt[1];
			R4[0] = Q1;
			lZero(R4);
			Q1 = R4[0];

			TLInt R5 = R1;
			TLInt[] R6 = new TLInt[1];
			R6[0] = R5;
			lCopy(R6, A);
			R1 = R6[0];

			T2 = lBitCount(B);
			I = lBitCount(A) - T2;

			if (I < 0)
				I = 0;
			
			// The quotient gets just enough digits for its top bit. For example, a 40-bit A and a
			// 5-bit B give I = 35, K = 2, and MaskBit = 1 << 3 in digit 1.
			K = (I >>> 5) + 1;
			for (J = 0; J <= K - 1; ++J)
				Q1.Digits[J] = 0;
			Q1.Length = K;
			MaskBit = 1 << (I % 32);

			// shift-and-subtract long division, one quotient bit per step
			while (I >= 0)
			{
				TLInt[] R7 = new TLInt[1];
				R7[0] = D;
				lShlNum(B, R7, I);
				D = R7[0];

				if (!lGreater(D, R1))
				{
					Q1.Digits[K - 1] = Q1.Digits[K - 1] | MaskBit;

					TLInt[] R8 = new TLInt[1];
					R8[0] = T1;
					lSub(R1, D, R8);
					T1 = R8[0];

					TLInt[] R9 = new TLInt[1];
					R9[0] = T1;

					TLInt[] R10 = new TLInt[1];
					R10[0] = R1;
					lSwap(R9, R10);

					T1 = R9[0];
					R1 = R10[0];
				}
				MaskBit = MaskBit >>> 1;
				if (MaskBit == 0)
				{
					MaskBit = (int)0x80000000L;
					--K;
				}
				--I;

			}

			// The remainder may now sit in a different object than the caller passed, so the
			// caller's slot must be updated.
			if (R[0] != R1)
				R[0] = R1;

			lDestroy(new TLInt[]{D});
			lDestroy(new TLInt[]{T1});
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * An empty value becomes one.
	 */
	public static final void lEnableFirstBit(TLInt[] TLI)
	{
		TLInt I = TLI[0];
		if (I.Length != 0)
			I.Digits[0] = I.Digits[0] | 1;
		else
		{
			I.Digits[0] = 1;
			I.Length = 1;
		}
	}

	public static final boolean lEqual(TLInt A, TLInt B)
	{
		try
		{
			boolean Result;
			int K;

			if (A.Length > 768 || B.Length > 768)
				throw new EElMathException("Number too large");

			Result = false;

			// Values with different signs are still equal when both are zero.
			if (B.Length == A.Length && (((B.Sign ^ A.Sign ? 1 : 0) & 255) == 0 || lNull(A) && lNull(B)))
			{
				for (K = 0; K <= A.Length - 1; ++K)
				{
					if (B.Digits[K] != A.Digits[K])
						return Result;
				}
				Result = true;
			}
			return Result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * The top random digit may be zero, so Length can exceed the significant digits.
	 */
	public static final void lGenerate(TLInt[] TLI, int OutLen)
	{
		try
		{
			int I;

			if (OutLen > 768)
				throw new EElMathException("Number too large");
			
			for (I = 0; I <= OutLen - 1; ++I)
				TLI[0].Digits[I] = SBRandom.sbRndGenerate(0);
			
			TLI[0].Length = OutLen;
			TLI[0].Sign = true;

			for (I = OutLen; I <= 768 - 1; ++I)
				TLI[0].Digits[I] = 0;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * n counts from 1, so n = 1 is the lowest bit and n = 33 is bit 0 of Digits[1].
	 */
	public static final int lGetBit(TLInt TLI, int n)
	{
		int Result;
		Result = TLI.Digits[(int)((((long)n & 4294967295L) - 1 >>> 5) + 1) - 1] >>> ((n - 1) & 31) & 1;
		return Result;
	}

	/**
	 * This compares magnitudes, ignoring Sign. Equal values give false.
	 */
	public static final boolean lGreater(TLInt A, TLInt B)
	{
		try
		{
			boolean Result;
			int K;

			if (A.Length > 768 || B.Length > 768)
				throw new EElMathException("Number too large");

			Result = true;
			K = A.Length;
			
			if (B.Length == K)
			{
				while (true)
				{
					if (B.Digits[K - 1] != A.Digits[K - 1] || K <= 1)
					{
						if ((B.Digits[K - 1] ^ 0x80000000) < (A.Digits[K - 1] ^ 0x80000000))
							return Result;
						break;
					}
					--K;
				}
			}
			else if (B.Length < K)
				return Result;

			Result = false;

			return Result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	public static final void lInc(TLInt[] TLI)
	{
		TLInt[] Temp = new TLInt[1];

		{
			TLInt[] R = new TLInt[1];
			lCreate(R);
			Temp[0] = R[0];
		}

		{
			TLInt R = TLI[0];
			TLInt[] R1 = new TLInt[1];
			R1[0] = R;
			lAdd(R, Temp[0], R1);
			TLI[0] = R1[0];
		}

		{
			TLInt[] R = new TLInt[1];
			R[0] = Temp[0];
			lDestroy(R);
		}
	}

	public static final String lIntToHex(TLInt TLI)
	{
		String Result;
		byte[] Buf = new byte[0];
		int[] Len = new int[1];
		Buf = (byte[])ArrayHelper.setLength(Buf, new byte[lLength(TLI) << 2], false, true);
		Len[0] = Buf != null ? Buf.length : 0;

		{
			byte[][] R = new byte[1][];
			ArrayHelper.initArray(R,0);
			R[0] = Buf;
			lIntToPointer(TLI, R, Len);
			Buf = R[0];
		}

		Result = SBBufferUtils.binaryToString(Buf, 0, Len[0]);

		byte[][] R2 = new byte[1][];
		ArrayHelper.initArray(R2,0);
		R2[0] = Buf;

		SBUtils.releaseArray(R2);
		return Result;
	}

	public static final void lIntToPointerTrunc(TLInt TLI, byte[][] Buf, int[] Len)
	{
		try
			{
				byte[] TempBuf;
				int J;
				TempBuf = new byte[0];

				int[] XLen = new int[1];
				TempBuf = (byte[])ArrayHelper.setLength(TempBuf, new byte[lLength(TLI) << 2], false, true);
				XLen[0] = TempBuf != null ? TempBuf.length : 0;		

				{
					byte[][] R = new byte[1][];
					ArrayHelper.initArray(R,0);
					R[0] = TempBuf;
					lIntToPointer(TLI, R, XLen);
					TempBuf = R[0];
				}
					

				// skip leading zero bytes
				J = 0;

				while (J < XLen[0] && (TempBuf[J] & 255) == 0)
				{
					++J;
				}

				// A zero value yields Len 0 and copies nothing.
				if (XLen[0] <= J)
					Len[0] = 0;
				else
				{
					XLen[0] -= J;
					// Unlike lIntToPointer, a short buffer throws here instead of returning false.
					if (XLen[0] > Len[0])
						throw new EElMathException("Output buffer too small");

					Len[0] = XLen[0];
					SBBufferUtils.sbMove(TempBuf, J, Buf[0], 0, Len[0]);
				}
			}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Length 0 counts as even, while lIsOdd treats it as not odd.
	 */
	public static final boolean lIsEven(TLInt TLI)
	{
		boolean Result;
		Result = TLI.Length == 0 || (TLI.Digits[0] & 1) == 0;
		return Result;
	}

	public static final boolean lIsNegative(TLInt TLI)
	{
		boolean Result;
		Result = !TLI.Sign;
		return Result;
	}

	public static final boolean lIsOdd(TLInt TLI)
	{
		boolean Result;
		Result = TLI.Length > 0 && (TLI.Digits[0] & 1) == 1;
		return Result;
	}

	/**
	 * Sign is ignored, and leading zero digits above the first are accepted.
	 */
	public static final boolean lIsOne(TLInt TLI)
	{
		try
		{
			boolean Result;
			int I, Tmp1;

			Tmp1 = TLI.Length;
			Result = false;

			if (Tmp1 != 0 && Tmp1 != 1)
			{
				Result = TLI.Digits[0] == 1;

				if (Tmp1 > 768)
					throw new EElMathException("Number too large");

				for (I = 1; I <= Tmp1 - 1; ++I)
				{
					if (TLI.Digits[I] != 0)
						return false;
				}
			}
			else if (Tmp1 == 1)
				Result = TLI.Digits[0] == 1;

			return Result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	public static final int lLength(TLInt A)
	{
		int Result;
		Result = A.Length;
		return Result;
	}
}
