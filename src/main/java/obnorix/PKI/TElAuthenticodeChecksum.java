/*
 * Adds bytes as little-endian 16-bit words into a 16-bit sum with end-around carry. An odd
 * trailing byte is kept until the next update, which supplies its high byte; finish folds in any
 * pending byte.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

public class TElAuthenticodeChecksum extends DestructibleObject
{
	short FBuffer;
	boolean FBufferUsed;
	int FCurrent;

	public final void update(byte[] data)
	{
		int len = 0;
		if (data != null)
			len = data.length;
		update(data, 0, len);
	}

	public final void update(byte[] data, int offset, int len)
	{
		int Temp;
		if ((data == null) || (data.length == 0) || (len == 0))
			return;
		if (FBufferUsed)
		{
			// Complete the odd byte left over from the previous call
			Temp = (int)((data[ offset] & 255) << 8 | FBuffer & 65535);
			Temp &= 65535;
			offset++;
			len--;
			// Zero words are skipped because they do not change the sum.
			if (Temp != 0)
			{
				FCurrent += Temp;
				// Carry bits above 16 are folded back in; for example 0xFFFF plus 0x0002 gives
				// 0x10001, which becomes 0x0001 plus 1, or 0x0002.
				Temp = FCurrent & ~65535;
				if (Temp != 0)
					FCurrent = (FCurrent & 65535) + (Temp >>> 16);
			}
			FBuffer = 0;
			FBufferUsed = false;
		}
		while (len > 1)
		{
			Temp = (int)(data[ offset] & 255 | ((data[ offset + 1] & 255) << 8));
			Temp &= 65535;
			offset += 2;
			len -= 2;
			if (Temp == 0)
				continue;
			FCurrent += Temp;
			Temp = FCurrent & ~65535;
			if (Temp == 0)
				continue;
			FCurrent = (FCurrent & 65535) + (Temp >>> 16);
		}
		if (len == 0)
			return;
		// The odd last byte becomes the low byte of the next call's first word.
		FBuffer = (short)(data[offset] & 255);
		FBufferUsed = true;
	}

	public TElAuthenticodeChecksum()
	{
		super();
		clear();
	}

	public final void clear()
	{
		FBuffer = 0;
		FBufferUsed = false;
		FCurrent = 0;
	}

	public final TElAuthenticodeChecksum clone_2()
	{
		TElAuthenticodeChecksum Result = new TElAuthenticodeChecksum();
		Result.FBuffer = (short)(FBuffer & 65535);
		Result.FBufferUsed = FBufferUsed;
		Result.FCurrent = FCurrent;
		return Result;
	}

	/**
	 * Leaves the state untouched, treats a pending byte as a word with high byte 0, and adds
	 * addConst after folding.
	 */
	public final int finish(int addConst)
	{
		int Temp;
		int Result;
		Result = FCurrent;
		if (FBuffer != 0)
		{
			Result += FBuffer & 65535;
			Temp = Result & ~65535;
			if (Temp != 0)
				Result = (Result & 65535) + (Temp >>> 16);
		}
		return Result + addConst;
	}
}
