/*
 * Holds a long array named Memory and integer layout settings, and replaces the array on Destroy.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

class TSBArgon2Instance extends DestructibleObject
{
	public long[] Memory;
	public int Version;
	public int Passes;
	public int Threads;
	public int Lanes;
	public int MemoryBlocks;
	public int SegmentLength;
	public int LaneLength;
	public int Argon2Type;

	public TSBArgon2Instance()
	{
	}

	@Override
	public void Destroy()
	{
		// An empty array takes the place of Memory before the base teardown, dropping the
		// reference to the previous block.
		Memory = new long[0];
		super.Destroy();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
