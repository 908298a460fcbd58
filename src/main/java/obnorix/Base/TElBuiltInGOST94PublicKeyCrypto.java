/*
 * Implements GOST R 34.10-94 signing and verification over the current key material. signInit or
 * verifyInit prepares the shared state: it empties FSpool and, when input is raw data rather than
 * a digest, creates FHashFunction. signUpdate and verifyUpdate then either hash each chunk or
 * append it to FSpool. signFinal and verifyFinal turn that state into a digest, load the domain
 * parameters and key from key properties through param_to_PLInt, and call TElGOSTSigner. The
 * static create methods pick the factory of the given class at run time through small invoker
 * classes.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInGOST94PublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	/**
	 * Exists only between an init and the matching final when FInputIsHash is false; both finals
	 * and Destroy release it and set the field to null.
	 */
	TElBuiltInHashFunction FHashFunction;
	/**
	 * When the input is already a digest, every update chunk is appended here, and the whole
	 * buffer becomes the digest at final time.
	 */
	byte[] FSpool;
	/**
	 * Signature bytes copied in verifyInit and read only by verifyFinal.
	 */
	byte[] FSignature;
	/**
	 * Algorithm id passed to the hash function constructor; the constructors and reset set it to
	 * 28940.
	 */
	int FHashAlgorithm;
	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}
	public void setHashAlgorithm(int value) {
		this.FHashAlgorithm = value;
	}
	/**
	 * Key size in bytes is bits shifted right by 3, so a 1024-bit key gives 128. Only operation
	 * ordinals 2 and 3 get that size; every other operation gets 0.
	 */
	public long estimateOutputSize(byte[] buffer, long offset, long size, TSBBuiltInPublicKeyOperation operation)
	{
		long result;
		result = 0;
		if (getKeyMaterial().getAlgorithm() != 29700)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		int keySize = getKeyMaterial().getBits() >>> 3;
		switch (operation.fpcOrdinal()) { 
			case 2: 
			case 3: 
				result = keySize;
				break;
		}
		return result;
	}
	/**
	 * Appending to the spool: with 32 bytes already held and size 16, the spool grows to 48 and
	 * the new bytes land at index 32.
	 */
	public void signUpdate(byte[] buffer, int offset, int size)
	{
		if (!FInputIsHash)
		{
			FHashFunction.update(buffer,offset, size);
		}
		else
		{
			int spoolLength = FSpool != null ? FSpool.length : 0;
			FSpool = (byte[]) ArrayHelper.setLength(FSpool, new byte[spoolLength + size], false, true);
			SBBufferUtils.sbMove(buffer, offset, FSpool, spoolLength, size);
		}
	}
	/**
	 * The signature is computed once, guarded by FFinished; later calls only copy the stored
	 * output. Passing a null or empty buffer[0] asks for the needed size without copying.
	 */
	public void signFinal(byte[][] buffer, int offset, int[] size)
	{
		byte[] hash = (byte[]) null;
		byte[] sig = (byte[]) null;
		hash = new byte[0];
		sig = new byte[0];
		try
		{
			if (!FFinished)
			{
				if (!FInputIsHash)
				{
					hash = FHashFunction.finish();
					Object[] hashFunctionRef = {FHashFunction};
					// The one-element array lets freeAndNil clear the reference, so the field
					// reads back as null; a new signInit is needed before hashing again.
					SBUtils.freeAndNil(hashFunctionRef);
					FHashFunction = (TElBuiltInHashFunction) hashFunctionRef[0];
				}
				else
				{
					// The digest is a copy of the whole spool, whatever its length; an empty spool
					// gives an empty digest.
					hash = (byte[]) ArrayHelper.setLength(hash, new byte[FSpool != null ? FSpool.length : 0], false, true);
					SBBufferUtils.sbMove(FSpool, 0, hash, 0, hash != null ? hash.length : 0);
				}
				// The digest byte order is reversed before signing; verifyFinal reverses it the
				// same way, so both sides pass the signer the same value.
				hash = SBBufferUtils.getReverseByteArray(hash);
				TLInt[] p = null;
				TLInt[] q = null;
				TLInt[] a = null;
				TLInt[] x = null;
				p = new TLInt[1];
				SBMath.lCreate(p);
				q = new TLInt[1];
				SBMath.lCreate(q);
				a = new TLInt[1];
				SBMath.lCreate(a);
				x = new TLInt[1];
				SBMath.lCreate(x);
				// The finally block destroys the four big integers even when a parameter is
				// missing or signing throws.
				try
				{
					param_to_PLInt(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), p);
					param_to_PLInt(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), q);
					param_to_PLInt(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), a);
					param_to_PLInt(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), x);
					// Signing uses the private value x together with p, q and a; the result goes
					// through writeToOutput into the base output.
					sig = TElGOSTSigner.sign(TElGOSTSigner.class, hash, p[0], q[0], a[0], x[0]);
					writeToOutput(sig, 0,sig != null ? sig.length : 0);
				}
				finally
				{
					SBMath.lDestroy(p);
					SBMath.lDestroy(q);
					SBMath.lDestroy(a);
					SBMath.lDestroy(x);
				}
				FFinished = true;
			}
			// With a stream output the signature was already written, so no buffer handling is
			// needed.
			if (!FOutputIsStream)
			{
				if (buffer[0] == null || buffer[0] != null && buffer[0].length == 0)
				{
					size[0] = (FOutput != null ? FOutput.length : 0);
				}
				else
				{
					// If FOutput holds 64 bytes and size[0] is 32, this throws; if size[0] is 64
					// or more, 64 bytes are copied at offset and size[0] becomes 64.
					if ((FOutput != null ? FOutput.length : 0) > size[0])
					{
						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
					}
					size[0] = (FOutput != null ? FOutput.length : 0);
					SBBufferUtils.sbMove(FOutput, 0, buffer[0], offset, FOutput != null ? FOutput.length : 0);
				}
			}
		}
		finally
		{
			// Both temporary arrays are released on every exit path, including exceptions from
			// signing or the size check.
			byte[][] hashRef = new byte[1][];
			ArrayHelper.initElements(hashRef, 0);
			hashRef[0] = hash;
			byte[][] sigRef = new byte[1][];
			ArrayHelper.initElements(sigRef, 0);
			sigRef[0] = sig;
			SBUtils.releaseArrays(hashRef, sigRef);
		}
	}
	/**
	 * Looks up the named key property, with an empty array as the default, parses it into the
	 * integer in slot 0 of the one-element array, and then releases the temporary byte buffer.
	 */
	public final void param_to_PLInt(byte[] param_type_name, TLInt[] param_type_value)
	{
		byte[] param_type_buffer;
		param_type_buffer = getKeyMaterial().getKeyProp(param_type_name, SBUtils.emptyArray());
		TLInt[] tmp = {param_type_value[0]};
		SBMath.pointerToLInt(tmp, param_type_buffer);
		param_type_value[0] = tmp[0];
		byte[][] bufferRef = new byte[1][];
		ArrayHelper.initElements(bufferRef, 0);
		bufferRef[0] = param_type_buffer;
		SBUtils.releaseArray(bufferRef);
	}
	/**
	 * Only requires key material to exist; it does not check that the key is private. Clears any
	 * leftover spool from an earlier operation.
	 */
	public void signInit(boolean generateSignerInfo)
	{
		if (FKeyMaterial == null)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		FSpool = new byte[0];
		if (!FInputIsHash)
		{
			TElCPParameters p = (TElCPParameters) null;
			p = new TElCPParameters();
			try
			{
				// The key's digest parameter set is handed to the hash function through a
				// parameter list, so the hash matches the key's parameters.
				p.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), ((TElBuiltInGOST341094CryptoKey)(FKeyMaterial)).FDigestParamSet, 
						(byte) 0);
				FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, p, null);
			}
			finally
			{
				// The parameter list is freed as soon as the hash function has been built, whether
				// or not construction succeeded.
				SBUtils.freeAndNil(new Object[]{p});
			}
		}
	}
	/**
	 * Returns 0 when the signature verifies and 1 when it does not. It takes the digest the same
	 * way signFinal does, but verifies with the public value y instead of x.
	 */
	public int verifyFinal()
	{
		int object_result;
		object_result = 0;
		byte[] hash = (byte[]) null;
		hash = new byte[0];
		try
		{
			if (!FInputIsHash)
			{
				hash = FHashFunction.finish();
				Object[] hashFunctionRef = {FHashFunction};
				SBUtils.freeAndNil(hashFunctionRef);
				FHashFunction = (TElBuiltInHashFunction) hashFunctionRef[0];
			}
			else
			{
				hash = (byte[]) ArrayHelper.setLength(hash, new byte[FSpool != null ? FSpool.length : 0], false, true);
				SBBufferUtils.sbMove(FSpool, 0, hash, 0, FSpool != null ? FSpool.length : 0);
			}
			hash = SBBufferUtils.getReverseByteArray(hash);
			TLInt[] p = null;
			TLInt[] q = null;
			TLInt[] a = null;
			TLInt[] y = null;
			p = new TLInt[1];
			SBMath.lCreate(p);
			q = new TLInt[1];
			SBMath.lCreate(q);
			a = new TLInt[1];
			SBMath.lCreate(a);
			y = new TLInt[1];
			SBMath.lCreate(y);
			try
			{
				param_to_PLInt(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), p);
				param_to_PLInt(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), q);
				param_to_PLInt(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), a);
				param_to_PLInt(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), y);
				boolean expr_result;
				expr_result = TElGOSTSigner.verify(TElGOSTSigner.class, hash, FSignature, p[0], q[0], a[0], y[0]);
				boolean expr_r;
				expr_r = !expr_result;
				// The boolean from the signer is inverted, so success maps to 0.
				object_result = expr_r?1:0;
			}
			finally
			{
				SBMath.lDestroy(p);
				SBMath.lDestroy(q);
				SBMath.lDestroy(a);
				SBMath.lDestroy(y);
			}
		}
		finally
		{
			byte[][] hashRef = new byte[1][];
			ArrayHelper.initElements(hashRef, 0);
			hashRef[0] = hash;
			SBUtils.releaseArray(hashRef);
		}
		return object_result;
	}
	/**
	 * Rejects missing key material and key material that is not public, each with the same error
	 * code.
	 */
	public void verifyInit(boolean detachedSignature, byte[] signature, int sigOffset, int sigSize)
	{
		if (FKeyMaterial == null)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		if (!FKeyMaterial.getIsPublic())
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		FSpool = new byte[0];
		// The signature is copied, so the caller may reuse its buffer before verifyFinal.
		FSignature = (byte[]) ArrayHelper.setLength(FSignature, new byte[sigSize], false, true);
		SBBufferUtils.sbMove(signature, sigOffset, FSignature, 0, sigSize);
		if (!FInputIsHash)
		{
			TElCPParameters p = (TElCPParameters) null;
			p = new TElCPParameters();
			try
			{
				p.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), ((TElBuiltInGOST341094CryptoKey)(FKeyMaterial)).FDigestParamSet, 
						(byte) 0);
				FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, FHardwareCryptoUsePolicy, p, null);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{p});
			}
		}
	}
	/**
	 * Same two modes as signUpdate; it must follow verifyInit so that FHashFunction or FSpool is
	 * ready.
	 */
	public void verifyUpdate(byte[] buffer, int offset, int size)
	{
		if (!FInputIsHash)
		{
			FHashFunction.update(buffer,offset, size);
		}
		else
		{
			int spoolLength = FSpool != null ? FSpool.length : 0;
			FSpool = (byte[]) ArrayHelper.setLength(FSpool, new byte[spoolLength + size], false, true);
			SBBufferUtils.sbMove(buffer, offset, FSpool, spoolLength, size);
		}
	}
	public void writeToOutput(byte[] buffer, int offset, int size)
	{
		super.writeToOutput(buffer, offset, size);
	}
	/**
	 * This class reports signing support but no encryption support.
	 */
	public boolean getSupportsEncryption()
	{
		return false;
	}
	public boolean getSupportsSigning()
	{
		return true;
	}
	/**
	 * After the base reset, input is treated as an already computed digest and the default hash id
	 * is restored.
	 */
	public void reset()
	{
		super.reset();
		FInputIsHash = true;
		FHashAlgorithm = 28940;
	}
	/**
	 * Frees a hash function left over from an init that was never finished, before the base class
	 * cleans up.
	 */
	public void Destroy() 
	{
		if (FHashFunction != null)
		{
			Object[] hashFunctionRef = {FHashFunction};
			SBUtils.freeAndNil(hashFunctionRef);
			FHashFunction = (TElBuiltInHashFunction) hashFunctionRef[0];
		}
		super.Destroy();
	}
	public TElBuiltInGOST94PublicKeyCrypto()
	{
		super();
		FHashAlgorithm = 28940;
	}
	/**
	 * Binds an invoker to the factory named for cls__, copies it into result and invokes it, so a
	 * subclass passed as cls__ can supply its own factory.
	 */
	public static TElBuiltInGOST94PublicKeyCrypto create(Class cls__) 
	{
		CreateInvoker result = new CreateInvoker();
		CreateInvoker m = new CreateInvoker(cls__, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		m.fpcDeepCopy(result);
		return result.invoke();
	}
	public static TElBuiltInGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class cls__) 
	{
		return new TElBuiltInGOST94PublicKeyCrypto();
	}
	public static boolean isAlgorithmSupported(Class accessClass, int algorithm) 
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(accessClass, algorithm);
	}
	/**
	 * Throws unless isAlgorithmSupported accepts alg for the runtime class; for this class only
	 * 29700 is accepted.
	 */
	public TElBuiltInGOST94PublicKeyCrypto(int alg)
	{
		super();
		if (!TElBuiltInGOST94PublicKeyCrypto.isAlgorithmSupported(getClass(), alg))
		{
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", alg);
		}
		FHashAlgorithm = 28940;
	}
	public static TElBuiltInGOST94PublicKeyCrypto create(Class cls__, int _alg) 
	{
		CreateWithAlgorithmInvoker result = new CreateWithAlgorithmInvoker();
		CreateWithAlgorithmInvoker m = new CreateWithAlgorithmInvoker(cls__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class});
		m.fpcDeepCopy(result);
		return result.invoke(_alg);
	}
	public static TElBuiltInGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class cls__, int _alg) 
	{
		return new TElBuiltInGOST94PublicKeyCrypto(_alg);
	}
	public static boolean isAlgorithmSupported(Class accessClass, byte[] oid) 
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(accessClass, oid);
	}
	/**
	 * Validates the OID the same way and shows it in text form in the error.
	 */
	public TElBuiltInGOST94PublicKeyCrypto(byte[] oid)
	{
		super();
		if (!TElBuiltInGOST94PublicKeyCrypto.isAlgorithmSupported(getClass(), oid))
		{
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
		}
		FHashAlgorithm = 28940;
	}
	public static TElBuiltInGOST94PublicKeyCrypto create(Class cls__, byte[] _oid) 
	{
		CreateWithOidInvoker result = new CreateWithOidInvoker();
		CreateWithOidInvoker m = new CreateWithOidInvoker(cls__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, byte[].class});
		m.fpcDeepCopy(result);
		return result.invoke(_oid);
	}
	public static TElBuiltInGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class cls__, byte[] _oid) 
	{
		return new TElBuiltInGOST94PublicKeyCrypto(_oid);
	}
	/**
	 * Runs the typed-constant helper once when the class loads; here the helper has an empty body.
	 */
	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Delegates to the base with the access class; the per-class text comes from the matching
	 * __fpcvirtualclassmethod__ method below.
	 */
	public static String getDescription(Class accessClass) 
	{
		return TElBuiltInPublicKeyCrypto.getDescription(accessClass);
	}
	public static String getDescription__fpcvirtualclassmethod__(Class cls__) 
	{
		return "Implements GOST 34.10-94 signing functions";
	}
	public static String getName(Class accessClass) 
	{
		return TElBuiltInPublicKeyCrypto.getName(accessClass);
	}
	public static String getName__fpcvirtualclassmethod__(Class cls__) 
	{
		return "GOST3410_94";
	}
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls__, int algorithm) 
	{
		boolean result;
		result = (algorithm == 29700);
		return result;
	}
	/**
	 * Returns false for every OID.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls__, byte[] oid) 
	{
		boolean result;
		result = false;
		return result;
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	/**
	 * Wraps a reflective call to the OID factory and casts its result; the three invoker classes
	 * differ only in the arguments they pass.
	 */
	public static final class CreateWithOidInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithOidInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		public CreateWithOidInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}
		public CreateWithOidInvoker()
		{
		}
		public final TElBuiltInGOST94PublicKeyCrypto invoke(byte[] oid)
		{
			return (TElBuiltInGOST94PublicKeyCrypto) invokeObjectFunc(new Object[]{oid});
		}
	}
	public static final class CreateWithAlgorithmInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithAlgorithmInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		public CreateWithAlgorithmInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}
		public CreateWithAlgorithmInvoker()
		{
		}
		/**
		 * The int is boxed into the argument array for the reflective call.
		 */
		public final TElBuiltInGOST94PublicKeyCrypto invoke(int alg)
		{
			return (TElBuiltInGOST94PublicKeyCrypto) invokeObjectFunc(new Object[]{alg});
		}
	}
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		public CreateInvoker(Object target, String methodName, Class[] parameterTypes)
		{
			super(target, methodName, parameterTypes);
		}
		public CreateInvoker()
		{
		}
		/**
		 * Passes an empty argument array, matching the factory that takes only the class.
		 */
		public final TElBuiltInGOST94PublicKeyCrypto invoke()
		{
			return (TElBuiltInGOST94PublicKeyCrypto) invokeObjectFunc(new Object[0]);
		}
	}
}
