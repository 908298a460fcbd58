/*
 * Record of three counts plus an int array, with fpcInitializeRec setting the array to empty.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class TSBBarrettPrime extends Copyable
{
	public int WordsCount;
	public int PrimeShift;
	public int LowWordsCount;
	public int[] PrimeLow;

	@Override
	public final void fpcDeepCopy(Copyable aSource)
	{
		// aSource receives the values, and PrimeLow is shared by reference rather than duplicated.
		TSBBarrettPrime rec = ((TSBBarrettPrime)aSource);
		rec.WordsCount = WordsCount;
		rec.PrimeShift = PrimeShift;
		rec.LowWordsCount = LowWordsCount;
		rec.PrimeLow = PrimeLow;
	}

	public final void fpcInitializeRec()
	{
		PrimeLow = new int[0];
	}

	public TSBBarrettPrime()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
