/*
 * Runs Diffie-Hellman modular exponentiation as a built-in public-key crypto engine. The caller
 * sets key material first, then calls encryptInit or decryptInit, which check the key and empty
 * the spool. Any update calls append bytes to FSpool, and the final call raises a base to an
 * exponent modulo p taken from the key properties, then writes the result through writeToOutput.
 * For decryption the base is the peer's Y; for encryption it is g. The static create overloads
 * pick their factory method through invoker objects bound to the given class.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInDHPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	// Buffered input; when not empty it is used as the exponent instead of the stored key value
	byte[] FSpool;
	
	static
	{
		// The helper body is empty, so loading the class has no further side effects.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Looks up the method named create__fpcvirtualclassmethod__ with a single Class parameter on
	 * aClass, so the factory that runs depends on aClass rather than on this class.
	 */
	public static TElBuiltInDHPublicKeyCrypto create(Class aClass)
	{
		TElBuiltInDHPublicKeyCrypto.CreateNoArgs invoker;
		invoker = new TElBuiltInDHPublicKeyCrypto.CreateNoArgs();
		// The lookup is done in a temporary invoker whose state is deep-copied into invoker; only
		// the copy is invoked.
		new TElBuiltInDHPublicKeyCrypto.CreateNoArgs(aClass, "create__fpcvirtualclassmethod__", (new Class[]{Class.class})).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TElBuiltInDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class aClass)
	{
		return new TElBuiltInDHPublicKeyCrypto();
	}
	
	public static boolean isAlgorithmSupported(Class aClass, int AAlgorithm)
	{
		boolean result = false;
		result = TElBuiltInPublicKeyCrypto.isAlgorithmSupported(aClass, AAlgorithm);
		return result;
	}
	
	public static TElBuiltInDHPublicKeyCrypto create(Class aClass, int AAlgorithm)
	{
		TElBuiltInDHPublicKeyCrypto.CreateWithInt invoker;
		invoker = new TElBuiltInDHPublicKeyCrypto.CreateWithInt();
		new TElBuiltInDHPublicKeyCrypto.CreateWithInt(aClass, "create__fpcvirtualclassmethod__", (new Class[]{Class.class, int.class})).fpcDeepCopy(invoker);
		return invoker.invoke(AAlgorithm);
	}
	
	public static TElBuiltInDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class aClass, int AAlgorithm)
	{
		return new TElBuiltInDHPublicKeyCrypto(AAlgorithm);
	}
	
	public static boolean isAlgorithmSupported(Class aClass, byte[] AOID)
	{
		boolean result = false;
		result = TElBuiltInPublicKeyCrypto.isAlgorithmSupported(aClass, AOID);
		return result;
	}
	
	public static TElBuiltInDHPublicKeyCrypto create(Class aClass, byte[] AOID) throws ClassNotFoundException
	{
		TElBuiltInDHPublicKeyCrypto.CreateWithBytes invoker;
		invoker = new TElBuiltInDHPublicKeyCrypto.CreateWithBytes();
		// Class.forName("[B") is the runtime class of byte[], which is why this overload declares
		// ClassNotFoundException.
		new TElBuiltInDHPublicKeyCrypto.CreateWithBytes(aClass, "create__fpcvirtualclassmethod__", (new Class[]{Class.class, Class.forName("[B")})).fpcDeepCopy(invoker);
		return invoker.invoke(AOID);
	}
	
	public static TElBuiltInDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class aClass, byte[] AOID)
	{
		return new TElBuiltInDHPublicKeyCrypto(AOID);
	}
	
	public static String getDescription__fpcvirtualclassmethod__(Class aClass)
	{
		String result = "";
		result = "Implements Diffie-Hellman key exchange algorithm";
		return result;
	}
	
	public static String getDescription(Class aClass)
	{
		String result = "";
		result = TElBuiltInPublicKeyCrypto.getDescription(aClass);
		return result;
	}
	
	public static String getName__fpcvirtualclassmethod__(Class aClass)
	{
		String result = "";
		result = "DH";
		return result;
	}
	
	public static String getName(Class aClass)
	{
		String result = "";
		result = TElBuiltInPublicKeyCrypto.getName(aClass);
		return result;
	}
	
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class aClass, int AAlgorithm)
	{
		boolean result = false;
		// Accepts only algorithm code 29703, the same code that setKeyMaterial and
		// estimateOutputSize require of the key.
		result = AAlgorithm == 29703;
		return result;
	}
	
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class aClass, byte[] AOID)
	{
		boolean result = false;
		// The OID form always answers false, so no OID is reported as supported here.
		result = false;
		return result;
	}
	
	public TElBuiltInDHPublicKeyCrypto()
	{
	}
	
	/**
	 * The algorithm argument is ignored and not stored; the OID constructor below does the same.
	 */
	public TElBuiltInDHPublicKeyCrypto(int AAlgorithm)
	{
	}
	
	public TElBuiltInDHPublicKeyCrypto(byte[] AOID)
	{
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	@Override
	public void decryptUpdate(byte[] buffer, int offset, int size)
	{
		// Grows FSpool by size while keeping the bytes already buffered; a null spool counts as
		// length 0. For example, a 3-byte spool plus a 5-byte chunk becomes 8 bytes.
		FSpool = (byte[])ArrayHelper.resize(FSpool, new byte[(FSpool != null ? FSpool.length : 0) + size], false, true);
		// The destination offset is computed from the new length, so the chunk lands at the tail:
		// 8 - 5 = 3 in the example above.
		SBBufferUtils.sbMove(buffer, offset, FSpool, (FSpool != null ? FSpool.length : 0) - size, size);
	}
	
	@Override
	public void decryptInit()
	{
		// Decryption needs a key that reports itself secret, since it may use the stored x; a
		// missing key and a wrong kind of key raise the same error.
		if (FKeyMaterial == null)
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		else if (!FKeyMaterial.getIsSecret())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		else
			FSpool = new byte[0];
	}
	
	@Override
	public void encryptUpdate(byte[] buffer, int offset, int size)
	{
		FSpool = (byte[])ArrayHelper.resize(FSpool, new byte[(FSpool != null ? FSpool.length : 0) + size], false, true);
		SBBufferUtils.sbMove(buffer, offset, FSpool, (FSpool != null ? FSpool.length : 0) - size, size);
	}
	
	@Override
	public void encryptInit()
	{
		// Encryption requires a key that reports itself public. On success the spool is emptied,
		// so leftover bytes from an earlier run are not used as the exponent.
		if (FKeyMaterial == null)
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		else if (!FKeyMaterial.getIsPublic())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		else
			FSpool = new byte[0];
	}
	
	@Override
	public void writeToOutput(byte[] buffer, int offset, int size)
	{
		super.writeToOutput(buffer, offset, size);
	}
	
	@Override
	public void setKeyMaterial(TElCustomCryptoKey value)
	{
		// Rejects keys of any other algorithm code and leaves the previous key in place. A null
		// value throws NullPointerException from getAlgorithm.
		if (value.getAlgorithm() != 29703)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		else
			FKeyMaterial = value;
	}
	
	@Override
	public long estimateOutputSize(byte[] data, long offset, long size, TSBBuiltInPublicKeyOperation AOperation)
	{
		long result = 0;
		int N_ = 0;
		// Reading the bit count first means this throws if no key material is set, even before the
		// operation is checked.
		N_ = getKeyMaterial().getBits();
		switch (AOperation.fpcOrdinal())
		{
			// Operation ordinals 2 and 4 are refused outright because the engine does not sign.
			case 2 : case 4 : 
				throw new EElBuiltInCryptoProviderError("Not a signing algorithm");
		
		}
		if (getKeyMaterial().getAlgorithm() != 29703)
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		switch (AOperation.fpcOrdinal())
		{
			case 0 : case 1 : 
				// For ordinals 0 and 1 the input may not exceed the key size in whole bytes. A
				// 2048-bit key allows 256 bytes, and a 1023-bit key allows 127, because the shift
				// truncates.
				if (size > ((N_) >>> (3)))
					throw new EElBuiltInCryptoProviderError("Input too long");
				break;
		
		}
		// The estimate is always the key size in whole bytes, whatever the input size.
		result = (N_) >>> (3);
		return result;
	}
	
	@Override
	public boolean getSupportsEncryption()
	{
		boolean result = false;
		result = true;
		return result;
	}
	
	@Override
	public boolean getSupportsSigning()
	{
		boolean result = false;
		result = false;
		return result;
	}
	
	// Computes peerY ^ x mod p and writes the result to the output
	@Override
	public void decryptFinal()
	{
		// Byte buffers are released in the outer finally and the big integers are destroyed in the
		// inner one, so both are freed even if the exponentiation throws.
		byte[] a = new byte[0];
		byte[] Z = new byte[0];
		byte[] y = new byte[0];
		byte[] x = new byte[0];
		byte[] p = new byte[0];
		TLInt za = null;
		TLInt xa = null;
		TLInt pa = null;
		TLInt ya = null;
		try
		{
			Z = new byte[0];
			// lCreate returns its new integer through the one-element array, which is read back
			// into za; the same out-parameter pattern is used for every TLInt below.
			TLInt[] ref = new TLInt[]{za};
			SBMath.lCreate(ref);
			za = ref[0];
			ref = new TLInt[]{xa};
			SBMath.lCreate(ref);
			xa = ref[0];
			ref = new TLInt[]{pa};
			SBMath.lCreate(ref);
			pa = ref[0];
			ref = new TLInt[]{ya};
			SBMath.lCreate(ref);
			ya = ref[0];
			try
			{
				// Missing properties fall back to an empty array, which pointerToLInt then reads
				// with length 0.
				p = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.emptyArray());
				y = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBUtils.emptyArray());
				ref = new TLInt[]{za};
				SBMath.pointerToLInt(ref, y, (y != null ? y.length : 0));
				za = ref[0];
				// A non-empty spool replaces the stored x as the exponent, so buffered update data
				// takes priority over the key.
				if ((FSpool != null ? FSpool.length : 0) == 0)
				{
					x = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_X), SBUtils.emptyArray());
					ref = new TLInt[]{xa};
					SBMath.pointerToLInt(ref, x, (x != null ? x.length : 0));
					xa = ref[0];
				}
				else
				{
					ref = new TLInt[]{xa};
					SBMath.pointerToLInt(ref, FSpool, (FSpool != null ? FSpool.length : 0));
					xa = ref[0];
				}
				ref = new TLInt[]{pa};
				SBMath.pointerToLInt(ref, p, (p != null ? p.length : 0));
				pa = ref[0];
				ref = new TLInt[]{ya};
				// Computes za ^ xa mod pa and delivers the result into ya through ref.
				SBMath.lmModPower(za, xa, pa, ref, new TSBMathProgressFunc(), null, false);
				ya = ref[0];
				int t = 0, t_ = 0;
				t_ = SBMath.lLength(ya);
				// Sizes the output buffer at four bytes per unit of lLength, so a length of 64
				// gives a 256-byte buffer.
				t = t_ << (2);
				a = (byte[])ArrayHelper.resize(a, new byte[t], false, true);
				byte[][] aRef = new byte[1][];
				ArrayHelper.initialize(aRef, 0);
				aRef[0] = a;
				int[] tRef = new int[]{t};
				// tRef[0] goes in as the buffer size, and its value after this call sets how many
				// bytes are written to the output.
				SBMath.lIntToPointer(ya, aRef, tRef);
				a = aRef[0];
				writeToOutput(a, 0, tRef[0]);
			}
			finally
			{
				// Each integer is passed in a fresh one-element array, so the local variables keep
				// their references after destruction.
				SBMath.lDestroy(new TLInt[]{za});
				SBMath.lDestroy(new TLInt[]{xa});
				SBMath.lDestroy(new TLInt[]{pa});
				SBMath.lDestroy(new TLInt[]{ya});
			}
		}
		finally
		{
			byte[][] refArray = new byte[1][];
			ArrayHelper.initialize(refArray, 0);
			refArray[0] = a;
			SBUtils.releaseArray(refArray);
			refArray = new byte[1][];
			ArrayHelper.initialize(refArray, 0);
			refArray[0] = Z;
			SBUtils.releaseArray(refArray);
			refArray = new byte[1][];
			ArrayHelper.initialize(refArray, 0);
			refArray[0] = p;
			SBUtils.releaseArray(refArray);
			refArray = new byte[1][];
			ArrayHelper.initialize(refArray, 0);
			refArray[0] = y;
			SBUtils.releaseArray(refArray);
			refArray = new byte[1][];
			ArrayHelper.initialize(refArray, 0);
			refArray[0] = x;
			SBUtils.releaseArray(refArray);
		}
	}
	
	// Computes g ^ x mod p and writes the result to the output
	@Override
	public void encryptFinal()
	{
		byte[] a = new byte[0];
		byte[] Z = new byte[0];
		byte[] y = new byte[0];
		byte[] x = new byte[0];
		byte[] p = new byte[0];
		TLInt za = null;
		TLInt xa = null;
		TLInt pa = null;
		TLInt ya = null;
		try
		{
			Z = new byte[0];
			TLInt[] ref = new TLInt[]{za};
			SBMath.lCreate(ref);
			za = ref[0];
			ref = new TLInt[]{xa};
			SBMath.lCreate(ref);
			xa = ref[0];
			ref = new TLInt[]{pa};
			SBMath.lCreate(ref);
			pa = ref[0];
			ref = new TLInt[]{ya};
			SBMath.lCreate(ref);
			ya = ref[0];
			try
			{
				// Here y holds the generator g, not a peer value, so the result is this side's
				// public value g ^ exponent mod p.
				y = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), SBUtils.emptyArray());
				// The stored x is fetched even when the spool will override it; it is released in
				// the finally block either way.
				x = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_X), SBUtils.emptyArray());
				p = getKeyMaterial().getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.emptyArray());
				ref = new TLInt[]{za};
				SBMath.pointerToLInt(ref, y, (y != null ? y.length : 0));
				za = ref[0];
				if ((FSpool != null ? FSpool.length : 0) == 0)
				{
					ref = new TLInt[]{xa};
					SBMath.pointerToLInt(ref, x, (x != null ? x.length : 0));
					xa = ref[0];
				}
				else
				{
					ref = new TLInt[]{xa};
					SBMath.pointerToLInt(ref, FSpool, (FSpool != null ? FSpool.length : 0));
					xa = ref[0];
				}
				ref = new TLInt[]{pa};
				SBMath.pointerToLInt(ref, p, (p != null ? p.length : 0));
				pa = ref[0];
				ref = new TLInt[]{ya};
				// The modulus and exponent work the same way as in decryptFinal; only the base
				// differs.
				SBMath.lmModPower(za, xa, pa, ref, new TSBMathProgressFunc(), null, false);
				ya = ref[0];
				int t = 0, t_ = 0;
				t_ = SBMath.lLength(ya);
				t = t_ << (2);
				a = (byte[])ArrayHelper.resize(a, new byte[t], false, true);
				byte[][] aRef = new byte[1][];
				ArrayHelper.initialize(aRef, 0);
				aRef[0] = a;
				int[] tRef = new int[]{t};
				SBMath.lIntToPointer(ya, aRef, tRef);
				a = aRef[0];
				// Only the byte count reported by lIntToPointer is written, so no unused tail of
				// the buffer reaches the output.
				writeToOutput(a, 0, tRef[0]);
			}
			finally
			{
				SBMath.lDestroy(new TLInt[]{za});
				SBMath.lDestroy(new TLInt[]{xa});
				SBMath.lDestroy(new TLInt[]{pa});
				SBMath.lDestroy(new TLInt[]{ya});
			}
		}
		finally
		{
			byte[][] refArray = new byte[1][];
			ArrayHelper.initialize(refArray, 0);
			refArray[0] = a;
			SBUtils.releaseArray(refArray);
			refArray = new byte[1][];
			ArrayHelper.initialize(refArray, 0);
			refArray[0] = Z;
			SBUtils.releaseArray(refArray);
			refArray = new byte[1][];
			ArrayHelper.initialize(refArray, 0);
			refArray[0] = y;
			SBUtils.releaseArray(refArray);
			refArray = new byte[1][];
			ArrayHelper.initialize(refArray, 0);
			refArray[0] = x;
			SBUtils.releaseArray(refArray);
			refArray = new byte[1][];
			ArrayHelper.initialize(refArray, 0);
			refArray[0] = p;
			SBUtils.releaseArray(refArray);
		}
	}
	
	@Override
	public void reset()
	{
		super.reset();
		// Emptying the spool after the base reset makes a following final call fall back to the
		// stored x.
		FSpool = new byte[0];
	}
	
	/**
	 * Each invoker class wraps invokeObjectFunc for one create overload, boxing its arguments in
	 * declaration order and casting the returned object.
	 */
	public static final class CreateNoArgs extends VirtualClassMethodInvoker
	{
		public CreateNoArgs(MethodRecord mi)
		{
			super(mi);
		}
		
		public CreateNoArgs(Object clazz, String methodName, Class[] prmTypes)
		{
			super(clazz, methodName, prmTypes);
		}
		
		public CreateNoArgs()
		{
		}
		
		public final TElBuiltInDHPublicKeyCrypto invoke()
		{
			return (TElBuiltInDHPublicKeyCrypto)invokeObjectFunc(new Object[]{});
		}
		
	}
	
	public static final class CreateWithInt extends VirtualClassMethodInvoker
	{
		public CreateWithInt(MethodRecord mi)
		{
			super(mi);
		}
		
		public CreateWithInt(Object clazz, String methodName, Class[] prmTypes)
		{
			super(clazz, methodName, prmTypes);
		}
		
		public CreateWithInt()
		{
		}
		
		public final TElBuiltInDHPublicKeyCrypto invoke(int aAlgorithm)
		{
			// The int argument is boxed so it can travel in the Object[] argument list.
			return (TElBuiltInDHPublicKeyCrypto)invokeObjectFunc(new Object[]{Integer.valueOf(aAlgorithm)});
		}
		
	}
	
	public static final class CreateWithBytes extends VirtualClassMethodInvoker
	{
		public CreateWithBytes(MethodRecord mi)
		{
			super(mi);
		}
		
		public CreateWithBytes(Object clazz, String methodName, Class[] prmTypes)
		{
			super(clazz, methodName, prmTypes);
		}
		
		public CreateWithBytes()
		{
		}
		
		public final TElBuiltInDHPublicKeyCrypto invoke(byte[] AOID)
		{
			// The OID array is passed as is inside the argument list.
			return (TElBuiltInDHPublicKeyCrypto)invokeObjectFunc(new Object[]{AOID});
		}
		
	}
}
