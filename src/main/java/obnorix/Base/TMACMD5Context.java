/*
 * Holds the state of a keyed hash that runs on four 32-bit words, together with three key arrays,
 * a byte buffer, its fill count and a size. Call fpcInitializeRec to give every array length zero,
 * or call initialize to request arrays of 64, 64, 80 and 64 bytes. fpcDeepCopy writes this state
 * into another instance.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TMACMD5Context extends Copyable
{
	public byte[] NKey;
	public byte[] iKey;
	public byte[] oKey;
	public int Size;
	public byte[] Buffer;
	public int BufSize;
	// Hash state, four 32-bit words
	public int A;
	public int B;
	public int C;
	public int D;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void fpcInitializeRec()
	{
		NKey = new byte[0];
		iKey = new byte[0];
		oKey = new byte[0];
		Buffer = new byte[0];
	}

	public void initialize()
	{
		this.NKey = SBBufferUtils.newByteArray(64);
		this.iKey = SBBufferUtils.newByteArray(64);
		this.oKey = SBBufferUtils.newByteArray(80);
		this.Buffer = SBBufferUtils.newByteArray(64);
	}

	@Override
	public void fpcDeepCopy(Copyable __Dest)
	{
		// The cast throws ClassCastException for any other Copyable. NKey, iKey and oKey are
		// copied as references, so the two instances share them. Only Buffer is cloned into a
		// separate array.
		TMACMD5Context result = (TMACMD5Context) __Dest;
		result.NKey = this.NKey;
		result.iKey = this.iKey;
		result.oKey = this.oKey;
		result.Size = this.Size;
		result.Buffer = this.Buffer == null ? null : this.Buffer.clone();
		result.BufSize = this.BufSize;
		result.A = this.A;
		result.B = this.B;
		result.C = this.C;
		result.D = this.D;
	}
}
