/*
 * Record of eighteen int words, P0 to P17, and four int tables of 256 entries each. The
 * constructor allocates the tables. Both fpcDeepCopy and clone copy the words by assignment and
 * hand each table to ArrayHelper.copy, so a field added here must be added to both.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSBBlowfishContext extends Copyable
{
	public int P0;
	public int P1;
	public int P2;
	public int P3;
	public int P4;
	public int P5;
	public int P6;
	public int P7;
	public int P8;
	public int P9;
	public int P10;
	public int P11;
	public int P12;
	public int P13;
	public int P14;
	public int P15;
	public int P16;
	public int P17;
	public int[] S0;
	public int[] S1;
	public int[] S2;
	public int[] S3;

	@Override
	public final void fpcDeepCopy(Copyable aSource)
	{
		// aSource receives the values. Its own S0 to S3 arrays stay the same objects and are
		// passed to ArrayHelper.copy.
		TSBBlowfishContext rec = ((TSBBlowfishContext)aSource);
		rec.P0 = P0;
		rec.P1 = P1;
		rec.P2 = P2;
		rec.P3 = P3;
		rec.P4 = P4;
		rec.P5 = P5;
		rec.P6 = P6;
		rec.P7 = P7;
		rec.P8 = P8;
		rec.P9 = P9;
		rec.P10 = P10;
		rec.P11 = P11;
		rec.P12 = P12;
		rec.P13 = P13;
		rec.P14 = P14;
		rec.P15 = P15;
		rec.P16 = P16;
		rec.P17 = P17;
		ArrayHelper.copy(S0, rec.S0);
		ArrayHelper.copy(S1, rec.S1);
		ArrayHelper.copy(S2, rec.S2);
		ArrayHelper.copy(S3, rec.S3);
	}

	public TSBBlowfishContext()
	{
		super();
		S0 = new int[256];
		S1 = new int[256];
		S2 = new int[256];
		S3 = new int[256];
	}

	@Override
	public final Object clone()
	{
		// The fresh instance already has 256-entry tables from the constructor to receive the
		// data.
		TSBBlowfishContext result = new TSBBlowfishContext();
		result.P0 = P0;
		result.P1 = P1;
		result.P2 = P2;
		result.P3 = P3;
		result.P4 = P4;
		result.P5 = P5;
		result.P6 = P6;
		result.P7 = P7;
		result.P8 = P8;
		result.P9 = P9;
		result.P10 = P10;
		result.P11 = P11;
		result.P12 = P12;
		result.P13 = P13;
		result.P14 = P14;
		result.P15 = P15;
		result.P16 = P16;
		result.P17 = P17;
		ArrayHelper.copy(S0, result.S0);
		ArrayHelper.copy(S1, result.S1);
		ArrayHelper.copy(S2, result.S2);
		ArrayHelper.copy(S3, result.S3);
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
