/*
 * Holds the byte buffers and integer settings for one Argon2 computation as a plain record.
 * fpcInitializeRec gives each buffer an empty array, and fpcDeepCopy writes these fields into
 * another record.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TSBArgon2Context extends Copyable
{
	public byte[] OutputBuffer;
	public byte[] PasswordBuffer;
	public byte[] SaltBuffer;
	public byte[] SecretBuffer;
	public byte[] AssocData;
	public int OutputLength;
	public int TimeCost;
	public int MemoryCost;
	public int Lanes;
	public int Threads;
	public int Version;

	@Override
	public final void fpcDeepCopy(Copyable aSource)
	{
		// aSource receives the values from this record. Arrays are assigned by reference, so
		// afterwards both records share the same buffers.
		TSBArgon2Context rec = ((TSBArgon2Context)aSource);
		rec.OutputBuffer = OutputBuffer;
		rec.PasswordBuffer = PasswordBuffer;
		rec.SaltBuffer = SaltBuffer;
		rec.SecretBuffer = SecretBuffer;
		rec.AssocData = AssocData;
		rec.OutputLength = OutputLength;
		rec.TimeCost = TimeCost;
		rec.MemoryCost = MemoryCost;
		rec.Lanes = Lanes;
		rec.Threads = Threads;
		rec.Version = Version;
	}

	/**
	 * Only the five arrays are reset here; the integer settings keep their current values.
	 */
	public final void fpcInitializeRec()
	{
		OutputBuffer = new byte[0];
		PasswordBuffer = new byte[0];
		SaltBuffer = new byte[0];
		SecretBuffer = new byte[0];
		AssocData = new byte[0];
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
