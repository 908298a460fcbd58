/*
 * Record of a tail buffer with a byte count, line counters, end-of-line bytes with their size, an
 * output buffer, a count and mode flags. The constructor allocates each of the three arrays with
 * four bytes. Both fpcDeepCopy and clone pass those arrays to ArrayHelper.copy and assign the
 * other fields directly.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSBBase64Context extends Copyable
{
	public byte[] Tail;
	public int TailBytes;
	public int LineWritten;
	public int LineSize;
	public boolean TrailingEol;
	public boolean PutFirstEol;
	public boolean LiberalMode;
	public byte[] EOL;
	public int EOLSize;
	public byte[] OutBuf;
	public int EQUCount;
	public boolean UseUrlAlphabet;

	@Override
	public final void fpcDeepCopy(Copyable aSource)
	{
		// aSource receives the values. The arrays go through ArrayHelper.copy instead of being
		// assigned, so each record keeps its own array objects.
		TSBBase64Context rec = ((TSBBase64Context)aSource);
		ArrayHelper.copy(Tail, rec.Tail);
		rec.TailBytes = TailBytes;
		rec.LineWritten = LineWritten;
		rec.LineSize = LineSize;
		rec.TrailingEol = TrailingEol;
		rec.PutFirstEol = PutFirstEol;
		rec.LiberalMode = LiberalMode;
		ArrayHelper.copy(EOL, rec.EOL);
		rec.EOLSize = EOLSize;
		ArrayHelper.copy(OutBuf, rec.OutBuf);
		rec.EQUCount = EQUCount;
		rec.UseUrlAlphabet = UseUrlAlphabet;
	}

	public TSBBase64Context()
	{
		super();
		Tail = new byte[4];
		EOL = new byte[4];
		OutBuf = new byte[4];
	}

	@Override
	public final Object clone()
	{
		// The new instance's constructor has already created its arrays. Any field added to the
		// class must be copied here and in fpcDeepCopy alike.
		TSBBase64Context result = new TSBBase64Context();
		ArrayHelper.copy(Tail, result.Tail);
		result.TailBytes = TailBytes;
		result.LineWritten = LineWritten;
		result.LineSize = LineSize;
		result.TrailingEol = TrailingEol;
		result.PutFirstEol = PutFirstEol;
		result.LiberalMode = LiberalMode;
		ArrayHelper.copy(EOL, result.EOL);
		result.EOLSize = EOLSize;
		ArrayHelper.copy(OutBuf, result.OutBuf);
		result.EQUCount = EQUCount;
		result.UseUrlAlphabet = UseUrlAlphabet;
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
