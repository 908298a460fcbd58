/*
 * Holds the running state of a byte-oriented hash in three 16-byte arrays (Checksum, Buffer,
 * State), plus a 64-bit Size and the buffer fill count. clone creates an instance and fills it
 * through fpcDeepCopy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TMD2Context extends Copyable
{
	public long Size;
	public byte[] Checksum = new byte[16];
	public byte[] Buffer = new byte[16];
	public int BufSize;
	public byte[] State = new byte[16];

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void fpcDeepCopy(Copyable __Dest)
	{
		TMD2Context result = (TMD2Context) __Dest;
		result.Size = this.Size;
		// The arrays go through ArrayHelper.copy instead of being reassigned, so the destination
		// keeps its own array objects and does not alias this one.
		ArrayHelper.copy(this.Checksum, result.Checksum);
		ArrayHelper.copy(this.Buffer, result.Buffer);
		result.BufSize = this.BufSize;
		ArrayHelper.copy(this.State, result.State);
	}

	@Override
	public Object clone()
	{
		TMD2Context copy = new TMD2Context();
		fpcDeepCopy(copy);
		return copy;
	}
}
