package obnorix.Base;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import support.ObjectHolder;

public final class SBMath
{
	/**
	 * Indexed by a nibble 0..15 to build the text that pointerToLInt passes to lInit.
	 */
	static byte[] HexSyms;
	static ObjectHolder Q1;
	static ObjectHolder R1;
	static ObjectHolder R2;

	/**
	 * Subtracts a machine word from a big number.
	 * @param A The first argument
	 * @param B The second argument
	 * @param Res The difference
	 * <h1>Description</h1>
	 * This method performs the subtraction operation (A-B) and assigns the result to a Result
	 * parameter. Both A and Res are assumed to be initialized beforehand using the {@link #lCreate(TLInt[]) lCreate}
	 * method. B is treated as an unsigned value.
	 */
	public static final void lSub(TLInt A, int B, TLInt[] Res)
	{
		try
		{
			int i = A.Length;
			if (i > 768) throw new EElMathException("Number too large");

			TLInt result = Res[0];
			result.Length = i;
			// A zero-length A leaves Res with Length 0 and no words written.
			if (A.Length != 0)
			{
				int k = A.Digits[0];
				int n = 2;
				// Unsigned compare of the low word with B by flipping both sign bits.
				if ((k ^ 0x80000000) < (B ^ 0x80000000))
				{    // k<B
					result.Digits[0] = 0xFFFFFFFF - B + k + 1;
					// Zero words turn to 0xFFFFFFFF while the borrow passes through them; e.g. A =
					// [3, 0, 1], B = 5 gives [0xFFFFFFFE, 0xFFFFFFFF, 0] and Length 2.
					while (A.Length >= n && A.Digits[n - 1] == 0)
					{
						Res[0].Digits[n - 1] = 0xFFFFFFFF;
						n++;
					}
					if (A.Length >= n)
					{
						int S = A.Digits[n - 1];
						TLInt _r = Res[0];
						_r.Digits[n - 1] = S - 1;
						// The first non-zero word absorbs the borrow; if it was the top word and
						// becomes zero the length shrinks by one.
						if (n == A.Length && _r.Digits[n - 1] == 0)
							_r.Length--;
						n++;
					}
				}
				else
					result.Digits[0] = k - B;

				// Words above the borrow are copied at the same index, which also works when Res
				// is A.
				for (int z = n - 1; i > z; )
				{
					Res[0].Digits[z] = A.Digits[z];
					z++;
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Reduces a big number modulo another big number.
	 * @param A The number to reduce
	 * @param B The modulus
	 * @param D The precomputed reduction constant
	 * @param Res The remainder
	 * @param DivBits The bit size of the modulus
	 * <h1>Description</h1>
	 * This method performs the modulus operation (A%B) and assigns the result to a Result
	 * parameter. A B are assumed to be initialized beforehand using the {@link #lCreate(TLInt[]) lCreate}
	 * method. The method uses Barrett's algorithm to perform the reduction.
	 */
	public static final void lbMod(TLInt A, TLInt B, TLInt D, TLInt[] Res, int DivBits)
		throws EElMathException
	{                        // Barrett reduction

		TLInt M;
		TLInt R;
		TLInt T;

		if (A.Length > 768 || B.Length > 768 || D.Length > 768)
			throw new EElMathException("Number too large");

		// Word count of the modulus, rounded up: (DivBits + 31) / 32, so 1024 bits gives 32 words
		// and 1025 bits gives 33.
		int Length = (int) ((((DivBits + 32) & 0xFFFFFFFFL) - 1) >>> 5);

		// The three scratch numbers are created on first use and kept in their holders; later
		// calls only zero and reuse them.
		if (((Object[]) Q1.get())[0] == null)
		{
			Object[] _ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			((Object[]) Q1.get())[0] = (TLInt)_ref[0];
		}

		if (((Object[]) R1.get())[0] == null)
		{
			Object[] _ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			((Object[]) R1.get())[0] = (TLInt)_ref[0];
		}

		if (((Object[]) R2.get())[0] == null)
		{
			Object[] _ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			((Object[]) R2.get())[0] = (TLInt)_ref[0];
		}

		M = (TLInt)((Object[]) SBMath.R1.get())[0];
		Object[] _ref = new TLInt[1];
		_ref[0] = (TLInt)M;
		SBMath.lZero((TLInt[])_ref);
		((Object[]) SBMath.R1.get())[0] = (TLInt)_ref[0];

		T = (TLInt)((Object[]) SBMath.R2.get())[0];
		_ref = new TLInt[1];
		_ref[0] = (TLInt)T;
		SBMath.lZero((TLInt[])_ref);
		((Object[]) SBMath.R2.get())[0] = (TLInt)_ref[0];

		R = (TLInt)((Object[]) SBMath.Q1.get())[0];
		_ref = new TLInt[1];
		_ref[0] = (TLInt)R;
		SBMath.lZero((TLInt[])_ref);
		((Object[]) SBMath.Q1.get())[0] = (TLInt)_ref[0];

		// Barrett quotient estimate: R1 = A shifted down by Length-1 words, Q1 = R1*D, then Q1
		// shifted down by Length+1 words.
		lbDivPowB(A, (TLInt)((Object[])SBMath.R1.get())[0], Length - 1);
		lbMul((TLInt)((Object[])SBMath.R1.get())[0], D, (TLInt)((Object[])SBMath.Q1.get())[0], Length + 1, 768);
		lbDivPowB((TLInt)((Object[])SBMath.Q1.get())[0], (TLInt)((Object[])SBMath.Q1.get())[0], Length + 1);
		// R1 is reused here for A mod base^(Length+1), so this must come after the product at 137
		// has consumed the shifted value.
		lbModPowB(A, (TLInt)((Object[])SBMath.R1.get())[0], Length + 1);
		// R2 is the estimated quotient times B, also cut to Length+1 words, so the difference with
		// R1 needs only Length+1 words.
		lbMul((TLInt)((Object[])SBMath.Q1.get())[0], B, (TLInt)((Object[])SBMath.R2.get())[0], 0, Length + 1);
		lbModPowB((TLInt)((Object[])SBMath.R2.get())[0], (TLInt)((Object[])SBMath.R2.get())[0], Length + 1);

		TLInt[] __ = {Res[0]};
		lSub((TLInt)((Object[]) SBMath.R1.get())[0], (TLInt)((Object[]) SBMath.R2.get())[0], __);
		Res[0] = __[0];
		if (Res[0].Sign != true)
		{
			Res[0].Sign = true;
			lbAddPowB(Res[0], Res[0], Length + 1);
		}

		// Q1 is reused as scratch for Res - B; its Sign, true for non-negative, drives the swaps
		// below.
		Object x2 = Res[0];
		Object[] _r2 = new TLInt[1];
		_r2[0] = (TLInt)((Object[]) SBMath.Q1.get())[0];
		SBMath.lSub((TLInt)x2, B, (TLInt[])_r2);
		((Object[]) SBMath.Q1.get())[0] = (TLInt)_r2[0];

		if (((TLInt)((Object[]) SBMath.Q1.get())[0]).Sign == true)
		{
			Object xAp1 = Res[0];
			Object xAp2 = ((Object[]) SBMath.Q1.get())[0];
			Object[] _r1 = new TLInt[1];
			_r1[0] = (TLInt)xAp1;
			TLInt[] _r3 = new TLInt[1];
			_r3[0] = (TLInt)xAp2;
			SBMath.lSwap((TLInt[])_r1, (TLInt[])_r3);
			Res[0] = (TLInt)_r1[0];
			((Object[]) SBMath.Q1.get())[0] = (TLInt)_r3[0];
			TLInt _q = (TLInt)((Object[]) SBMath.Q1.get())[0];
			_q.Sign = true;
		}

		while (((TLInt)((Object[]) SBMath.Q1.get())[0]).Sign == true)
		{
			Object xAp1 = Res[0];
			Object[] _r1 = new TLInt[1];
			_r1[0] = (TLInt)((Object[]) SBMath.Q1.get())[0];
			SBMath.lSub((TLInt)xAp1, B, (TLInt[])_r1);
			((Object[]) SBMath.Q1.get())[0] = (TLInt)_r1[0];
			Object xBp1 = Res[0];
			Object xBp2 = ((Object[]) SBMath.Q1.get())[0];
			Object[] _r2b = new TLInt[1];
			_r2b[0] = (TLInt)xBp1;
			TLInt[] _r3 = new TLInt[1];
			_r3[0] = (TLInt)xBp2;
			SBMath.lSwap((TLInt[])_r2b, (TLInt[])_r3);
			Res[0] = (TLInt)_r2b[0];
			((Object[]) SBMath.Q1.get())[0] = (TLInt)_r3[0];
		}
	}

	// Returns true when the progress callback is set and asks to stop.
	public static final boolean mathOperationCanceled(TSBMathProgressFunc OnProgress, DestructibleObject ProgressObj)
	{
		// The callback runs on a copy and returns false to ask to stop; with no delegate nothing
		// is ever canceled.
		TSBMathProgressFunc __funcVar = new TSBMathProgressFunc();
		OnProgress.fpcDeepCopy(__funcVar);
		if (__funcVar.method.delegate != null)
			return !__funcVar.invoke(ProgressObj);
		else
			return false;
	}

	/**
	 * Performs modulus exponentiation (pow(A,B)%D).
	 * @param A The integer to exponentiate
	 * @param B The power to raise to
	 * @param D The modulus
	 * @param Res The remainder
	 * <h1>Description</h1>
	 * This method performs the modulus exponentiation operation (pow(A,B)%D) and assigns the result to a Result
	 * parameter. A, B and D are assumed to be initialized beforehand using the {@link #lCreate(TLInt[]) lCreate}
	 * method. The method uses Montgomery's algorithm to perform modular exponentiation, so nothing is
	 * computed when D is even.
	 */
	public static final void lmModPower(TLInt A, TLInt B, TLInt D, TLInt[] Res,
			TSBMathProgressFunc OnProgress, DestructibleObject ProgressObj, boolean RaiseException)
	{
		try
		{
			TSBMathProgressFunc __funcVar = new TSBMathProgressFunc();
			OnProgress.fpcDeepCopy(__funcVar);
			if (A.Length > 768 || B.Length > 768 || D.Length > 768)
				throw new EElMathException("Number too large");

			if (lNull(D))
				throw new EElMathException("Division by zero");

			Object[] _ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			TLInt Q = (TLInt)_ref[0];

			_ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			TLInt P = (TLInt)_ref[0];

			_ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			TLInt U = (TLInt)_ref[0];

			_ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			TLInt V = (TLInt)_ref[0];

			// Montgomery reduction needs D odd so that D has an inverse mod 2^32; for even D the
			// method returns with Res untouched.
			if (lIsEven(D) != true)
			{
				// building 2^32
				Q.Length = 2;
				Q.Digits[0] = 0;
				Q.Digits[1] = 0x1;
				P.Digits[0] = D.Digits[0];

				TLInt[] __ = {U};
				TLInt[] __1 = {V};
				lgcd(P, Q, __, __1);
				U = __[0];
				V = __1[0];
				// s is the negated low word of the coefficient returned in V, the per-word
				// constant passed to every Montgomery multiply.
				int s = 0 - V.Digits[0];

				/**
				 * Calculation of r
				 * r = 2^(32 * D.Length)
				 */

				int rnew = D.Length;
				Q.Length = rnew + 1;
				Q.Digits[rnew] = 0x1;

				if (rnew >= 1)
				{
					int n = 1;
					while (true)
					{
						Q.Digits[n - 1] = 0;
						if (rnew <= n)
							break;
						n++;
					}
				}

				// end calculation of r

				if (rnew - 1 >= A.Length + 1 - 1)
				{
					int n = A.Length + 1;
					while (true)
					{
						A.Digits[n - 1] = 0;
						if (rnew <= n)
							break;
						n++;
					}
				}

				/**
				 * calculation of the Montgomery form of A
				 * (A * r) % D
				 */
				TLInt[] __2 = {P};
				lModEx(Q, D, __2);  // r % D
				P = __2[0];

				TLInt[] __3 = {V};
				lMult(P, A, __3);  // A * (r % D)
				V = __3[0];

				TLInt[] __4 = {U};
				lModEx(V, D, __4);  // (A * r) % D
				U = __4[0];

				// end calculation of the Montgomery form of A

				if (rnew - 1 >= U.Length + 1 - 1)
				{
					int n = U.Length + 1;
					while (true)
					{
						U.Digits[n - 1] = 0;
						if (rnew <= n)
							break;
						n++;
					}
				}
				U.Length = rnew;
				TLInt[] __5 = {P};
				// P is the accumulator, starting as the Montgomery form of A, which accounts for
				// the top bit of B; U keeps that form of the base for the multiply steps.
				lCopy(__5, U);
				P = __5[0];

				int nn = lBitCount(B);

				// nn runs from lBitCount(B)-1 down to 1: each pass squares P into V, then keeps
				// the square for a 0 bit or multiplies it by U for a 1 bit.
				if (nn > 1)
				{
					while (true)
					{
						nn--;
						// Checked once per exponent bit; when canceled without RaiseException the
						// method returns and Res keeps its old value.
						if (mathOperationCanceled(__funcVar, ProgressObj))
						{
							if (RaiseException)
								throw new EElMathException("Mathematical operation canceled");
							else
								return;
						}

						TLInt[] __6 = {V};
						lmMontgomeryMul(P, P, D, __6, s, rnew);
						V = __6[0];

						if (lGetBit(B, nn) != 1)
						{      // if n-th bit == 0
							TLInt[] __7 = {P};
							TLInt[] __8 = {V};
							lSwap(__7, __8);
							P = __7[0];
							V = __8[0];
						}
						else
						{
							TLInt[] __9 = {P};
							lmMontgomeryMul(V, U, D, __9, s, rnew);
							P = __9[0];
						}

						if (nn <= 1)
							break;
					}
				}
				// V becomes 1 padded to rnew words; a Montgomery multiply by 1 brings P out of
				// Montgomery form.
				V.Length = 1;
				V.Digits[0] = 0x1;

				if (rnew - 1 >= 2 - 1)
				{
					int n = 2;
					while (true)
					{
						V.Digits[n - 1] = 0;
						if (rnew <= n)
							break;
						n++;
					}
				}

				TLInt[] __0 = {Res[0]};
				lmMontgomeryMul(P, V, D, __0, s, rnew);
				Res[0] = __0[0];
				TLInt[] _Res = {Res[0]};
				// Drops the high zero words left by the rnew-word width.
				lTrim(_Res);
				Res[0] = _Res[0];
				TLInt[] __10 = {Q};
				lDestroy(__10);
				Q = __10[0];
				TLInt[] __11 = {P};
				lDestroy(__11);
				P = __11[0];
				TLInt[] __12 = {V};
				lDestroy(__12);
				V = __12[0];
				TLInt[] __13 = {U};
				lDestroy(__13);
				U = __13[0];
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Adds two big numbers.
	 * @param A The first argument
	 * @param B The second argument
	 * @param Res The sum
	 * <h1>Description</h1>
	 * This method performs the addition operation (A+B) and assigns the result to a Result
	 * parameter. A, B and Res are assumed to be initialized beforehand using the {@link #lCreate(TLInt[]) lCreate}
	 * method.
	 */
	public static final void lAdd(TLInt A, TLInt B, TLInt[] Res)
	{
		try
		{
			if (A.Length > 768 || B.Length > 768)
				throw new EElMathException("Number too large");

			// Mixed signs go to lSub with B's sign made positive for the call; if Res is B itself
			// its sign now belongs to the result, so it is not restored.
			if (!B.Sign && A.Sign)
			{
				B.Sign = true;
				TLInt[] __ = {Res[0]};
				lSub(A, B, __);
				Res[0] = __[0];
				if (Res[0] != B)
					B.Sign = false;
			}
			else if (!A.Sign && B.Sign)
			{
				A.Sign = true;
				TLInt[] __ = {Res[0]};
				lSub(B, A, __);
				Res[0] = __[0];
				if (Res[0] != A)
					A.Sign = false;
			}
			else
			{
				TLInt S = Res[0];
				// With equal signs the loops below need A to be the longer operand, so the call is
				// repeated with the arguments swapped.
				if (B.Length > A.Length)
				{
					TLInt[] __ = {S};
					lAdd(B, A, __);
					S = __[0];
				}
				else
				{
					S.Sign = true;
					int T = 0;
					if (B.Length >= 1)
					{
						int n = 1;
						while (true)
						{
							long _r1 = T;
							long _r2 = B.Digits[n - 1];
							long _r3 = A.Digits[n - 1];
							// The sum is at most 2*(2^32-1)+1, so anything above 0xFFFFFFFF is a
							// carry of exactly one.
							long _accum = (_r3 & 0xffffffffL) + (_r2 & 0xffffffffL) + _r1;
							if ((_accum ^ 0x8000000000000000L) > (((long) 0xffffffffL) ^ 0x8000000000000000L))
							{
								_accum -= 0x100000000L;
								T = 1;
							}
							else
								T = 0;
							S.Digits[n - 1] = (int) _accum;

							if (B.Length <= n)
								break;
							n++;
						}
					}

					if (A.Length >= B.Length + 1)
					{
						int n = B.Length + 1;
						while (true)
						{
							long _r2 = T + (A.Digits[n - 1] & 0xffffffffL);
							if ((_r2 ^ 0x8000000000000000L) > (((long) 0xffffffffL) ^ 0x8000000000000000L))
							{
								_r2 -= 0x100000000L;
								T = 1;
							}
							else
								T = 0;
							S.Digits[n - 1] = (int) _r2;

							if (A.Length <= n)
								break;
							n++;
						}
					}

					// A final carry adds a new top word, e.g. 0xFFFFFFFF + 1 gives words [0, 1]
					// and Length 2; the result cannot grow past 768 words.
					if (T > 0)
					{
						if (A.Length >= 768)
							throw new EElMathException("Number too large");
						S.Digits[A.Length] = 0x1;
						S.Length = A.Length + 1;
					}
					else
						S.Length = A.Length;

					if (!A.Sign && !B.Sign)
						S.Sign = false;
				}
				Res[0] = S;
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Initializes a big number with some value.
	 * @param Num The number to initialize
	 * @param Source The value to assign
	 * <h1>Description</h1>
	 * This method performs the initialization operation of the big integer via assignment
	 * a user-defined value that is passed in the 'Source' parameter. 'Num' is assumed to
	 * be created using the {@link #lCreate(TLInt[]) lCreate} method.
	 */
	public static final void lInit(TLInt[] Num, long Source)
	{
		// Numbers are sign and magnitude; Sign true covers zero and positive values.
		TLInt result = Num[0];
		if (Source < 0)
			result.Sign = false;
		else
			result.Sign = true;

		if (Source < 0)
			Source = -Source;

		// 0x100000002 is stored as Length 2, words [2, 1]; -5 as Sign false, Length 1, word 5.
		if (Source > 0xffffffffL)
		{
			result.Length = 2;
			result.Digits[0] = (int)Source;
			result.Digits[1] = (int)(Source >>> 32);
		}
		else
		{
			result.Length = 1;
			result.Digits[0] = (int)Source;
		}

		int i = result.Length;
		if (i + 1 > 768)
			return;

		// Clears every word above the value up to 768, so Digits must hold at least 768 words.
		do
			Num[0].Digits[i++] = 0;
		while (i < 768);
	}

	/**
	 * Converts a whole array of bytes into a big number.
	 * @param Num The big number to store the outcome
	 * @param Data An array containing data bytes
	 */
	public static final void pointerToLInt(TLInt[] Num, byte[] Data)
	{
		TLInt[] _ref = {Num[0]};
		// A null array is handled as zero bytes.
		pointerToLInt(_ref, Data, 0, Data != null ? Data.length : 0);
		Num[0] = _ref[0];
	}

	/**
	 * Converts an array of bytes into a big number.
	 * @param Num The big number to store the outcome
	 * @param Data An array containing data bytes
	 * @param DataLength The number of bytes to process
	 * <h1>Description</h1>
	 * This method reads a sequence of bytes stored in the 'Data' array, creates a new big
	 * number and assigns the value to it in 'Num'.
	 */

	public static final void pointerToLInt(TLInt[] Num, byte[] Data, int DataLength)
	{
		try
		{
			char[] Buf = new char[0];

			// The word count is DataLength / 4, with DataLength read as unsigned.
			int i = (int)((DataLength & 0xFFFFFFFFL) >>> 2);
			if (i > 768)
			{
				throw new EElMathException("Number too large");
			}

			Object[] _ref = new TLInt[1];
			lCreate((TLInt[])_ref);
			// A new number is created and stored in Num[0], replacing the reference passed in.
			Num[0] = (TLInt) _ref[0];
			Num[0].Length = i;

			int j;
			// Leading zero bytes are skipped so they add no characters.
			for (j = 0; j < DataLength && (Data[j] & 0xFF) == 0; j++)
				;

			Buf = (char[]) ArrayHelper.resize(Buf, new char[(DataLength - j) << 1],
				false, true);
			// Each byte becomes two HexSyms characters, high nibble first, and the text is parsed
			// by lInit.
			for(int z = j; DataLength > z; z++)
			{
				Buf[((z - j) << 1)] = (char)(HexSyms[((Data[z] & 0xFF) >>> 4)] & 0xFF);
				Buf[((z - j) << 1) + 1] = (char)(HexSyms[((short)(Data[z] & 0x0F) & 0xFFFF)] & 0xFF);
			}
			_ref = new TLInt[1];
			_ref[0] = (TLInt) Num[0];
			lInit((TLInt[])_ref, new String(Buf));
			Num[0] = (TLInt) _ref[0];
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Converts a big integer into an array of bytes.
	 * @param Num The source big number to process
	 * @param Data An array to store resulting bytes
	 * @param DataLength Receives the length of the resulting array
	 */
	public static final void lIntToPointer(TLInt Num, byte[][] Data, int[] DataLength)
	{
		byte[][] _ref = new byte[1][];
		ArrayHelper.setLength(_ref, 0);
		_ref[0] = Data[0];
		lIntToPointer(Num, _ref);
		byte[] result = _ref[0];
		Data[0] = result;
		DataLength[0] = result != null ? result.length : 0;
	}

	/**
	 * Subtracts a big number from another big one.
	 * @param A The first argument
	 * @param B The second argument
	 * @param Res The difference
	 * <h1>Description</h1>
	 * This method performs the subtraction operation (A-B) and assigns the result to a Result
	 * parameter. A, B and Res are assumed to be initialized beforehand using the {@link #lCreate(TLInt[]) lCreate}
	 * method.
	 */
	public static final void lSub(TLInt A, TLInt B, TLInt[] Res)
	{
		try
		{
			if (A.Length > 768 || B.Length > 768)
				throw new EElMathException("Number too large");

			// (-A) - B is -(A + B): A is made positive for the add and restored, and the result is
			// set negative.
			if (!A.Sign && B.Sign)
			{
				A.Sign = true;
				Object[] _ref = new TLInt[1];
				_ref[0] = (TLInt) Res[0];
				lAdd(A, B, (TLInt[])_ref);
				Res[0] = (TLInt) _ref[0];
				A.Sign = false;
				Res[0].Sign = false;
			}
			else if (A.Sign == true && B.Sign == false)
			{
				B.Sign = true;
				Object[] _ref = new TLInt[1];
				_ref[0] = (TLInt) Res[0];
				lAdd(A, B, (TLInt[])_ref);
				Res[0] = (TLInt) _ref[0];
				B.Sign = false;
				Res[0].Sign = true;
			}
			else if (A.Sign == false && B.Sign == false)
			{
				A.Sign = true;
				B.Sign = true;
				Object[] _ref = new TLInt[1];
				_ref[0] = (TLInt) Res[0];
				lSub(B, A, (TLInt[])_ref);
				Res[0] = (TLInt) _ref[0];
				if (Res[0] != B)
					B.Sign = false;
				if (Res[0] != A)
					A.Sign = false;
			}
			else
			{
				TLInt S;
				// When B is larger the result is -(B - A), so the loop below always has A at least
				// B and ends without a borrow.
				if (lGreater(B, A))
				{
					Object[] _ref = new TLInt[1];
					_ref[0] = (TLInt) Res[0];
					lSub(B, A, (TLInt[])_ref);
					Res[0] = (TLInt) _ref[0];
					S = Res[0];
					S.Sign = false;
				}
				else
				{
					S = Res[0];
					long T = 0;
					if (A.Length >= 1)
					{
						int n = 1;
						while (true)
						{
							int _res = n;
							long _r1 = T;
							long _r2 = -1;
							if (B.Length >= _res)
								_r2 = B.Digits[_res - 1] & 0xffffffffL;
							else
								_r2 = 0;

							long _r3 = A.Digits[_res - 1] & 0xffffffffL;
							long _R = _r3 - _r2 - _r1;
							// Borrow when A's word is below B's word plus the incoming borrow;
							// e.g. A = [0, 1], B = [1] gives 0xFFFFFFFF with a borrow, then 0,
							// trimmed to Length 1.
							if ((_r3 ^ 0x8000000000000000L) < ((_r2 + _r1) ^ 0x8000000000000000L))
							{
								S.Digits[_res - 1] = (int)(_R + 0x100000000L);
								T = 1;
							}
							else
							{
								S.Digits[_res - 1] = (int)_R;
								T = 0;
							}

							if (A.Length <= _res)
								break;
							n++;
						}
					}
					S.Length = A.Length;
					// Trims leading zero words but keeps one, so zero is Length 1 with Sign true.
					while (S.Digits[S.Length - 1] == 0 && S.Length > 1)
						S.Length--;
					S.Sign = true;
				}

				if (!A.Sign && !B.Sign)
				{
					if (!S.Sign)
						S.Sign = true;
					else
						S.Sign = false;
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}
}
