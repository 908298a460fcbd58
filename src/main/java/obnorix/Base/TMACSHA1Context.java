/*
 * Holds the state of a keyed hash that runs on five 32-bit words, together with three key arrays,
 * a byte buffer, its fill count and a size. fpcInitializeRec gives every array length zero.
 * initialize requests 64, 64, 84 and 64 bytes, so oKey is four bytes longer than in the four-word
 * context.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TMACSHA1Context extends Copyable
{
	public byte[] NKey;
	public byte[] iKey;
	public byte[] oKey;
	public int Size;
	public byte[] Buffer;
	public int BufSize;
	// Hash state, five 32-bit words
	public int A;
	public int B;
	public int C;
	public int D;
	public int E;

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
		this.oKey = SBBufferUtils.newByteArray(84);
		this.Buffer = SBBufferUtils.newByteArray(64);
	}

	@Override
	public void fpcDeepCopy(Copyable __Dest)
	{
		// The cast throws ClassCastException for any other Copyable. NKey, iKey and oKey stay
		// shared between source and copy, while Buffer is cloned, so later writes to the key
		// arrays show in both instances.
		TMACSHA1Context result = (TMACSHA1Context) __Dest;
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
		result.E = this.E;
	}
}
