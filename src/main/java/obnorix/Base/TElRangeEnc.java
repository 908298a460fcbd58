/*
 * Plain data holder: public fields for a low value and range, a cache byte and count, a buffer
 * with positions, an output stream and counters, with no logic of its own.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

class TElRangeEnc extends DestructibleObject
{
	public long low;
	public int range;
	public byte cache;
	public long cacheSize;
	public byte [] bufBase;
	public int buf, bufLim;
	public ISeqOutStream outStream;
	public long processed;
	public int res;

	public TElRangeEnc()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
