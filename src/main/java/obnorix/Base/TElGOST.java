/*
 * Implements an 8-byte block cipher with four chaining modes and a MAC, built on TElGOSTBase,
 * which supplies the round function f, the key words fKey, int_Encrypt/int_Decrypt, and the
 * convert_Data and process_Data helpers that drive the per-block methods. Callers set the mode and
 * IV, then reset() copies the IV into the running feedback block fWork_IV; for mode 1 it also
 * seeds the counters fN3/fN4. encrypt_Block and decrypt_Block pick a per-block method by
 * reflection and pass it to convert_Data. Those methods read and update fWork_IV, fGamma and the
 * counters, so state carries from block to block. The MAC path chains 8-byte blocks through
 * fWork_IV in mac_Block_proc, and mac_Finalize pads the tail and truncates the result.
 */
package obnorix.Base;

public class TElGOST extends obnorix.Base.TElGOSTBase
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Block length in bytes; every per-block method below reads and writes exactly 8 bytes at
	 * off/dstoff.
	 */
	public static int blockSize(Class _class)
	{
		return 8;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static int getBlockSize(Class _class)
	{
		return TElGOSTBase.getBlockSize(_class);
	}
	
	public static int getBlockSize__fpcvirtualclassmethod__(Class _class)
	{
		return 8;
	}
	
	public static int keySize(Class _class)
	{
		return 32;
	}
	
	/**
	 * One MAC half-round: N2 plus key word i (int addition wraps modulo 2^32) goes through f and
	 * is XORed into N1; macBlockProcSetN2 is the mirror image.
	 */
	public static final void macBlockProcSetN1(TElGOST.MacBlockVars v, int i)
	{
		v.N1 = (v.N1 ^ v.self.f(v.N2 + v.self.fKey[i]));
	}
	
	public static final void macBlockProcSetN2(TElGOST.MacBlockVars v, int i)
	{
		v.N2 = (v.N2 ^ v.self.f(v.N1 + v.self.fKey[i]));
	}
	
	/**
	 * Read by reset and get_Block_Convertor; values outside 0–3 get a default-constructed
	 * convertor and no extra reset work.
	 */
	protected int fMode;
	
	/**
	 * Set only by setIV; fWork_IV is the running feedback state, rebuilt from this on every reset.
	 */
	protected byte[] fIV;
	
	protected byte[] fWork_IV;
	
	/**
	 * Scratch block for keystream or single-block cipher output, sized to 8 bytes by reset.
	 */
	protected byte[] fGamma;
	
	protected byte[] fMAC;
	
	/**
	 * Counters for mode 1, seeded in reset from the encrypted IV and advanced before each block.
	 */
	protected int fN3;
	
	protected int fN4;
	
	/**
	 * Resets first, so each call starts a fresh chain from the IV; the finalize size goes to a
	 * throwaway array, so DestBufSize reflects decrypt_Block only.
	 */
	public final void decryptBuf(byte[] Buffer, int off, int BufSize, byte[][] DestBuffer, int[] DestBufSize, int Flags)
	{
		DestBufSize[0] = 0;
		this.reset();
		this.decrypt_Block(Buffer, off, BufSize, DestBuffer, DestBufSize, Flags);
		this.decrypt_Finalize(DestBuffer, new int[]{ 0 }, Flags);
	}
	
	public final void encryptBuf(byte[] Buffer, int off, int BufSize, byte[][] DestBuffer, int[] DestBufSize, int Flags)
	{
		DestBufSize[0] = 0;
		this.reset();
		this.encrypt_Block(Buffer, off, BufSize, DestBuffer, DestBufSize, Flags);
		this.encrypt_Finalize(DestBuffer, new int[]{ 0 }, Flags);
	}
	
	/**
	 * A null Buffer is treated as length 0, and the output size is discarded.
	 */
	public final void decryptBuf(byte[] Buffer, byte[][] DestBuffer)
	{
		int dummy_DstBufSize = 0;
		
		int BufSize = (Buffer != null)?Buffer.length:0;
		this.decryptBuf(Buffer, 0, BufSize, DestBuffer, new int[]{ dummy_DstBufSize }, 0);
	}
	
	public final void encryptBuf(byte[] Buffer, byte[][] DestBuffer)
	{
		int dummy_DstBufSize = 0;
		
		int BufSize = (Buffer != null)?Buffer.length:0;
		this.encryptBuf(Buffer, 0, BufSize, DestBuffer, new int[]{ dummy_DstBufSize }, 0);
	}
	
	public final void cfb_Block(byte[] Buffer, int off, byte[][] DestBuffer, int dstoff, boolean Encrypt)
	{
		// Holder arrays stand in for by-reference parameters: the callee may replace the array, so
		// the field is reassigned from the holder afterward.
		byte[][] gammaHolder = new byte[][]{this.fGamma};
		this.int_Encrypt(this.fWork_IV, 0, gammaHolder, 0);
		this.fGamma = gammaHolder[0];
		
		// Keystream is the encrypted previous feedback block, and the feedback is always the
		// ciphertext side: input when decrypting, output when encrypting.
		for (int i = 0; i < 8; i++)
		{
			if (!Encrypt)
			{
				this.fWork_IV[i] = (byte) ((byte) Buffer[off + i]);
				DestBuffer[0][dstoff + i] = (byte) ((byte) (Buffer[off + i] ^ this.fGamma[i]));
			}
			else
			{
				// the ciphertext becomes the next feedback block
				this.fWork_IV[i] = (byte) ((byte) (Buffer[off + i] ^ this.fGamma[i]));
				DestBuffer[0][dstoff + i] = this.fWork_IV[i];
			}
		}
	}
	
	public final void ecb_Block(byte[] Buffer, int off, byte[][] DestBuffer, int dstoff, boolean Encrypt)
	{
		if (Encrypt)
			this.int_Encrypt(Buffer, off, DestBuffer, dstoff);
		else
			this.int_Decrypt(Buffer, off, DestBuffer, dstoff);
	}
	
	/**
	 * Encrypt is ignored because XORing with the keystream is its own inverse; counters advance
	 * before use, so the first block never uses the raw seeded values.
	 */
	public final void ofb_Block(byte[] Buffer, int off, byte[][] DestBuffer, int dstoff, boolean Encrypt)
	{
		this.fN3 = this.fN3 + 0x01010104;
		this.fN4 = this.fN4 + 0x01010101;
		
		// an unsigned overflow of the counters carries one back in
		if (Integer.compareUnsigned(this.fN3, 0x01010104) < 0)
			this.fN3 = this.fN3 + 0x00000001;
		
		// Example: fN4 = 0xFF000000 plus 0x01010101 wraps to 0x00010101, which is below the
		// constant, so 1 is added giving 0x00010102, i.e. the sum modulo 2^32−1.
		if (Integer.compareUnsigned(this.fN4, 0x01010101) < 0)
			this.fN4 = this.fN4 + 0x00000001;
		
		// The two counters become the 4-byte halves of fWork_IV, which is then encrypted into
		// fGamma.
		byte[][] workIvHolder = new byte[][]{this.fWork_IV};
		TElGOST.uInt_To_Buf(this.getClass(), this.fN3, workIvHolder, 0);
		this.fWork_IV = workIvHolder[0];
		workIvHolder = new byte[][]{this.fWork_IV};
		TElGOST.uInt_To_Buf(this.getClass(), this.fN4, workIvHolder, 4);
		this.fWork_IV = workIvHolder[0];
		byte[][] gammaHolder = new byte[][]{this.fGamma};
		this.int_Encrypt(this.fWork_IV, 0, gammaHolder, 0);
		this.fGamma = gammaHolder[0];
		
		for (int i = 0; i < 8; i++)
			DestBuffer[0][dstoff + i] = (byte) ((byte) (Buffer[off + i] ^ this.fGamma[i]));
	}
	
	public final void cbc_Block(byte[] Buffer, int off, byte[][] DestBuffer, int dstoff, boolean Encrypt)
	{
		if (!Encrypt)
		{
			byte[][] gammaHolder = new byte[][]{this.fGamma};
			this.int_Decrypt(Buffer, off, gammaHolder, 0);
			this.fGamma = gammaHolder[0];
			
			for (int i = 0; i < 8; i++)
			{
				// Ciphertext is saved before the output byte is written, so the next feedback
				// stays correct even when Buffer and DestBuffer[0] are the same array at the same
				// offset.
				byte c = Buffer[off + i];
				DestBuffer[0][dstoff + i] = (byte) ((byte) (this.fWork_IV[i] ^ this.fGamma[i]));
				this.fWork_IV[i] = c;
			}
		}
		else
		{
			// Plaintext is XORed with the previous ciphertext and encrypted into fWork_IV, which
			// serves as both the output and the next feedback block.
			for (int i = 0; i < 8; i++)
				this.fGamma[i] = (byte) ((byte) (Buffer[off + i] ^ this.fWork_IV[i]));
			
			byte[][] workIvHolder = new byte[][]{this.fWork_IV};
			this.int_Encrypt(this.fGamma, 0, workIvHolder, 0);
			this.fWork_IV = workIvHolder[0];
			
			for (int i = 0; i < 8; i++)
				DestBuffer[0][dstoff + i] = (byte) ((byte) this.fWork_IV[i]);
		}
	}
	
	public final TElBlockConvert_proc get_Block_Convertor(int Mode)
	{
		try
		{
			// Methods are bound by name and signature (byte[], int, byte[][], int, boolean), so
			// renaming or changing a per-block method fails only at run time, as an unchecked
			// throw.
			TElBlockConvert_proc convert_proc = new TElBlockConvert_proc();
			(new TElBlockConvert_proc()).fpcDeepCopy(convert_proc);
			
			// modes: 0 = ECB, 1 = OFB, 2 = CFB, 3 = CBC
			switch (Mode)
			{
				case 0 :
					(new obnorix.Base.TElBlockConvert_proc(this, "ecb_Block", new Class[]{Class.forName("[B"), int.class, Class.forName("[[B"), int.class, boolean.class})).fpcDeepCopy(convert_proc);
					break;
				case 3 :
					(new obnorix.Base.TElBlockConvert_proc(this, "cbc_Block", new Class[]{Class.forName("[B"), int.class, Class.forName("[[B"), int.class, boolean.class})).fpcDeepCopy(convert_proc);
					break;
				case 2 :
					(new obnorix.Base.TElBlockConvert_proc(this, "cfb_Block", new Class[]{Class.forName("[B"), int.class, Class.forName("[[B"), int.class, boolean.class})).fpcDeepCopy(convert_proc);
					break;
				case 1 :
					(new obnorix.Base.TElBlockConvert_proc(this, "ofb_Block", new Class[]{Class.forName("[B"), int.class, Class.forName("[[B"), int.class, boolean.class})).fpcDeepCopy(convert_proc);
					break;
			}
			return convert_proc;
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	/**
	 * XORs the block into the running value, then runs 16 half-rounds with key words 0..7 twice,
	 * starting on N2; only fWork_IV carries state between blocks, so reset must come first.
	 */
	public final void mac_Block_proc(byte[] buffer, int off)
	{
		TElGOST.MacBlockVars v = new obnorix.Base.TElGOST.MacBlockVars();
		v.self = this;
		
		for (int i = 0; i < 8; i++)
			this.fWork_IV[i] = (byte) ((byte) (buffer[off + i] ^ this.fWork_IV[i]));
		
		v.N1 = TElGOST.buf_to_UInt(this.getClass(), this.fWork_IV, 0);
		v.N2 = TElGOST.buf_to_UInt(this.getClass(), this.fWork_IV, 4);
		obnorix.Base.TElGOST.macBlockProcSetN2(v, 0);
		obnorix.Base.TElGOST.macBlockProcSetN1(v, 1);
		obnorix.Base.TElGOST.macBlockProcSetN2(v, 2);
		obnorix.Base.TElGOST.macBlockProcSetN1(v, 3);
		obnorix.Base.TElGOST.macBlockProcSetN2(v, 4);
		obnorix.Base.TElGOST.macBlockProcSetN1(v, 5);
		obnorix.Base.TElGOST.macBlockProcSetN2(v, 6);
		obnorix.Base.TElGOST.macBlockProcSetN1(v, 7);
		obnorix.Base.TElGOST.macBlockProcSetN2(v, 0);
		obnorix.Base.TElGOST.macBlockProcSetN1(v, 1);
		obnorix.Base.TElGOST.macBlockProcSetN2(v, 2);
		obnorix.Base.TElGOST.macBlockProcSetN1(v, 3);
		obnorix.Base.TElGOST.macBlockProcSetN2(v, 4);
		obnorix.Base.TElGOST.macBlockProcSetN1(v, 5);
		obnorix.Base.TElGOST.macBlockProcSetN2(v, 6);
		obnorix.Base.TElGOST.macBlockProcSetN1(v, 7);
		byte[][] workIvHolder = new byte[][]{this.fWork_IV};
		TElGOST.uInt_To_Buf(this.getClass(), v.N1, workIvHolder, 0);
		this.fWork_IV = workIvHolder[0];
		workIvHolder = new byte[][]{this.fWork_IV};
		TElGOST.uInt_To_Buf(this.getClass(), v.N2, workIvHolder, 4);
		this.fWork_IV = workIvHolder[0];
	}
	
	/**
	 * Does not reset, so successive calls continue the current chain; reset must have sized fGamma
	 * and fWork_IV, because the block methods index them at 0..7.
	 */
	public final void encrypt_Block(byte[] Buffer, int off, int BufSize, byte[][] DestBuffer, int[] DestBufSize, int Flags)
	{
		DestBufSize[0] = 0;
		TElBlockConvert_proc convert_proc = this.get_Block_Convertor(this.getMode());
		this.convert_Data(Buffer, off, BufSize, DestBuffer, DestBufSize, Flags, true, convert_proc);
	}
	
	public final void decrypt_Block(byte[] Buffer, int off, int BufSize, byte[][] DestBuffer, int[] DestBufSize, int Flags)
	{
		DestBufSize[0] = 0;
		TElBlockConvert_proc convert_proc = this.get_Block_Convertor(this.getMode());
		this.convert_Data(Buffer, off, BufSize, DestBuffer, DestBufSize, Flags, false, convert_proc);
	}
	
	public final void mac_Block(byte[] buffer, int bufOff, int bufLen)
	{
		try
		{
			// The string must match mac_Block_proc's name and (byte[], int) signature.
			this.process_Data(buffer, bufOff, bufLen, new obnorix.Base.TElBlockProcess_proc(this, "mac_Block_proc", new Class[]{Class.forName("[B"), int.class}));
		}
		catch (Throwable undeclared)
		{
			throw rethrowUnchecked(undeclared);
		}
	}
	
	public final void mac_Finalize(int BitLen, byte[][] DestBuf_Addr)
	{
		int Bytes;
		int Bits;
		
		DestBuf_Addr[0] = null;
		
		// Zero-fills the rest of the 8-byte tail and feeds those padding bytes to mac_Block.
		if (this.fTailLen > 0)
		{
			if (this.fTailLen <= 7)
				for (int i = this.fTailLen; i <= 7; i++)
					this.fTail[i] = (byte) 0;
			
			this.mac_Block(this.fTail, this.fTailLen, 8 - this.fTailLen);
		}
		
		// Example: BitLen 12 gives Bytes 2 and Bits 4, so the second byte keeps only its high 4
		// bits; BitLen 0 gives an empty result; anything over 64 is capped at 8 full bytes.
		Bytes = ((BitLen + 7) >>> 3);
		Bits = BitLen & 7;
		
		if (Bytes > 8)
		{
			Bytes = 8;
			Bits = 0;
		}
		
		TElGOST.setLength_BA(this.getClass(), DestBuf_Addr, Bytes);
		
		for (int i = 0; i < Bytes; i++)
			DestBuf_Addr[0][i] = (byte) ((byte) this.fWork_IV[i]);
		
		if (Bits > 0)
		{
			int s = 8 - Bits;
			DestBuf_Addr[0][Bytes - 1] = (byte) ((byte) (((DestBuf_Addr[0][Bytes - 1] & 0xff) >>> s) << s));
		}
	}
	
	/**
	 * Nothing is buffered for output here; only the reported size is zeroed.
	 */
	public final void decrypt_Finalize(byte[][] DestBuffer, int[] DestBufSize, int Flags)
	{
		DestBufSize[0] = 0;
	}
	
	public final void encrypt_Finalize(byte[][] DestBuffer, int[] DestBufSize, int Flags)
	{
		DestBufSize[0] = 0;
	}
	
	public final byte[] getIV()
	{
		// Returns the field itself, so a caller changing the array changes fIV.
		return this.fIV;
	}
	
	@Override
	public byte[] getKey()
	{
		return super.getKey();
	}
	
	public int getMode()
	{
		return this.fMode;
	}
	
	/**
	 * Copies 8 bytes through copy_BA; the new IV takes effect only at the next reset.
	 */
	public final void setIV(byte[] value)
	{
		byte[][] ivHolder = new byte[][]{this.fIV};
		TElGOST.copy_BA(this.getClass(), value, ivHolder, 8);
		this.fIV = ivHolder[0];
	}
	
	@Override
	public void setKey(byte[] value)
	{
		super.setKey(value);
	}
	
	public void setMode(int value)
	{
		this.fMode = value;
	}
	
	/**
	 * Mode defaults to 0 and fMAC gets 8 bytes; the IV and working buffers stay null until setIV
	 * and reset.
	 */
	public TElGOST(byte[][] aKey)
	{
		super(aKey);
		this.fMode = 0;
		byte[][] macHolder = new byte[][]{this.fMAC};
		TElGOST.setLength_BA(this.getClass(), macHolder, 8);
		this.fMAC = macHolder[0];
	}
	
	public TElGOST()
	{
	}
	
	@Override
	public void Destroy()
	{
		byte[][] ivHolder = new byte[][]{this.fIV};
		byte[][] workIvHolder = new byte[][]{this.fWork_IV};
		byte[][] gammaHolder = new byte[][]{this.fGamma};
		byte[][] macHolder = new byte[][]{this.fMAC};
		// The fields take back whatever releaseArrays leaves in the holders before the base is
		// destroyed.
		SBUtils.releaseArrays(ivHolder, workIvHolder, gammaHolder, macHolder);
		this.fIV = ivHolder[0];
		this.fWork_IV = workIvHolder[0];
		this.fGamma = gammaHolder[0];
		this.fMAC = macHolder[0];
		super.Destroy();
	}
	
	@Override
	public void clone(obnorix.Base.TElGOSTBase Source)
	{
		// Base state comes first; mode, counters and buffers are copied only when Source is a
		// TElGOST.
		super.clone(Source);
		
		if (Source instanceof obnorix.Base.TElGOST)
		{
			obnorix.Base.TElGOST S = (obnorix.Base.TElGOST) Source;
			this.fMode = S.fMode;
			this.fIV = SBBufferUtils.cloneArray(S.fIV);
			this.fWork_IV = SBBufferUtils.cloneArray(S.fWork_IV);
			this.fGamma = SBBufferUtils.cloneArray(S.fGamma);
			this.fMAC = SBBufferUtils.cloneArray(S.fMAC);
			this.fN3 = S.fN3;
			this.fN4 = S.fN4;
		}
	}
	
	@Override
	public void reset()
	{
		super.reset();
		// fGamma is resized and fWork_IV rebuilt from getIV() on every reset, discarding any
		// chaining state.
		byte[][] gammaHolder = new byte[][]{this.fGamma};
		setLength_BA(this.getClass(), gammaHolder, 8);
		this.fGamma = gammaHolder[0];
		byte[][] workIvHolder = new byte[][]{this.fWork_IV};
		copy_BA(this.getClass(), this.getIV(), workIvHolder, 8);
		this.fWork_IV = workIvHolder[0];
		
		switch (this.getMode())
		{
			case 0 :
				break;
			case 3 :
				break;
			case 2 :
				break;
			case 1 :
				workIvHolder = new byte[][]{this.fWork_IV};
				// For mode 1, the encrypted IV replaces fWork_IV, and its two halves seed fN3 and
				// fN4.
				this.int_Encrypt(this.fIV, 0, workIvHolder, 0);
				this.fWork_IV = workIvHolder[0];
				this.fN3 = TElGOST.buf_to_UInt(this.getClass(), this.fWork_IV, 0);
				this.fN4 = TElGOST.buf_to_UInt(this.getClass(), this.fWork_IV, 4);
				break;
		}
	}
	
	/**
	 * T is inferred as RuntimeException at the call site, and the cast is erased, so checked
	 * throwables pass through unwrapped; the return type lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	/**
	 * Carries the two MAC halves and the cipher instance into the static half-round helpers.
	 */
	public static class MacBlockVars
	{
		
		public int hiddenN1;
		
		public int hiddenN2;
		
		public int N1;
		
		public int N2;
		
		public obnorix.Base.TElGOST self;
	}
}
