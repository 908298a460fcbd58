/*
 * Adapts DSA signing and verification to a pluggable crypto provider. An initialize overload runs
 * for every constructor: it checks an algorithm code or OID against this class's supported lists,
 * stores the OID in FOID, and picks the hash algorithm. signInit or verifyInit opens a provider
 * context in FContext, with the hash OID added through adjustContextProps. The matching update
 * calls then append provider output to FSpool, and the final call writes the spool out and
 * releases the context, so init must come before update and final. The static create overloads
 * route construction through reflective invokers, and encodeSignature and decodeSignature convert
 * between r/s values and an encoded signature using caller-sized buffers.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDSAPublicKeyCrypto extends TElPublicKeyCrypto
{
	/**
	 * Runs the helper, which returns at once, so loading the class sets no state here.
	 */
	static
	{
		TElDSAPublicKeyCrypto.fpc_init_typed_consts_helper();
	}
	
	/**
	 * Holds the OID chosen during initialize. The integer overload throws whenever it is still
	 * empty after the lookups.
	 */
	protected byte[] FOID;
	/**
	 * Holds the output of the sign or verify provider calls. signInit and verifyInit reset it to
	 * empty, each update call appends to it, and the final call appends its last bytes and writes
	 * the whole buffer to output.
	 */
	protected byte[] FSpool;
	
	/**
	 * Passing a null provider still takes the path that selects the plain DSA OID and the fixed
	 * hash code 28929.
	 */
	public TElDSAPublicKeyCrypto()
	{
		initialize(null);
	}
	
	/**
	 * Builds an invoker record for _ThisClass naming create__fpcvirtualclassmethod__ with the
	 * listed parameter types, copies it into Invoker, and returns whatever invoke produces, cast
	 * to this type.
	 */
	public static TElDSAPublicKeyCrypto create(Class _ThisClass)
	{
		final NoArgInvoker Invoker = new NoArgInvoker();
		((NoArgInvoker)new NoArgInvoker(_ThisClass, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class})).fpcDeepCopy(Invoker);

		return Invoker.invoke();
	}

	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class _ThisClass)
	{
		return new TElDSAPublicKeyCrypto();
	}
	
	/**
	 * Typed wrapper whose invoke passes an empty argument array to invokeObjectFunc and casts the
	 * result. The other nested invokers differ only in the arguments they pass.
	 */
	public static final class NoArgInvoker extends VirtualClassMethodInvoker
	{
		public NoArgInvoker(){}

		public NoArgInvoker(MethodRecord _Record)
		{
			super(_Record);
		}

		public NoArgInvoker(Object obj, String funcPrefix, Class[] ctor)
		{
			super(obj, funcPrefix, ctor);
		}

		public final TElDSAPublicKeyCrypto invoke()
		{
			return (TElDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {});
		}
	}
	
	/**
	 * Supplies a null manager, so validation and the hash choice happen in the three-argument
	 * integer overload.
	 */
	@Override
	public void initialize(int algorithm, TElCustomCryptoProvider provider)
	{
		initialize(algorithm, null, provider);
	}
	
	public TElDSAPublicKeyCrypto(int algorithm, TElCustomCryptoProvider provider)
	{
		initialize(algorithm, null, provider);
	}
	
	public static TElDSAPublicKeyCrypto create(Class _ThisClass, int algorithm, TElCustomCryptoProvider provider)
	{
		final IntProviderInvoker Invoker = new IntProviderInvoker();
		((IntProviderInvoker)new IntProviderInvoker(_ThisClass, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, int.class, TElCustomCryptoProvider.class})).fpcDeepCopy(Invoker);

		return Invoker.invoke(algorithm, provider);
	}

	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class _ThisClass, int algorithm, TElCustomCryptoProvider provider)
	{
		return new TElDSAPublicKeyCrypto(algorithm, provider);
	}
	
	public static final class IntProviderInvoker extends VirtualClassMethodInvoker
	{
		public IntProviderInvoker(){}
		
		public IntProviderInvoker(MethodRecord _Record)
		{
			super(_Record);
		}

		public IntProviderInvoker(Object obj, String funcPrefix, Class[] ctor)
		{
			super(obj, funcPrefix, ctor);
		}

		public final TElDSAPublicKeyCrypto invoke(int a, TElCustomCryptoProvider b)
		{
			return (TElDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {a, b});
		}
	}

	/**
	 * Hands the class token to the base-class static method. This class's own OID list is in the
	 * __fpcvirtualclassmethod__ variant below.
	 */
	public static boolean isAlgorithmSupported(Class _ThisClass, byte[] oid)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(_ThisClass, oid);
	}

	/**
	 * Accepts the twelve DSA OID constants listed, each matched by byte content through
	 * compareContent. Any other OID returns false, and the byte-array initialize then throws.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class _ThisClass, byte[] oid)
	{
		return (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA)) ||
               (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA1)) ||
               (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA224)) ||
               (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA256)) ||
               (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_224_INT)) ||
               (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_256_INT)) ||
			   (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_224)) ||
			   (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_256)) ||
			   (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_384)) ||
			   (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_512)) ||
			   (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_BLAKE2S_224_INT)) ||
			   (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_BLAKE2S_256_INT));
	}
	
	/**
	 * Runs super.initialize first, then derives FOID from the algorithm code. Example: code 4
	 * passes the integer check, so FOID comes from the PK lookup, or from the signature lookup if
	 * that gives nothing. Code 1 fails the check, FOID stays empty, and the method throws
	 * "Unsupported algorithm: 1" after the base state is already set.
	 */
	@Override
	public void initialize(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super.initialize(manager, provider);
		// Clears any OID left by an earlier initialize, so an old value cannot pass the emptiness
		// check at the end.
		FOID = SBUtils.emptyArray();
		if (TElDSAPublicKeyCrypto.isAlgorithmSupported(getClass(), algorithm))
		{
			FOID = SBConstants.getOIDByPKAlgorithm(algorithm);
			// The signature-algorithm lookup is tried only when the PK lookup gives null or a
			// zero-length array.
			if (FOID == null || (FOID != null && FOID.length == 0))
			{
				FOID = SBConstants.getOIDBySigAlgorithm(algorithm);
			}
		}
		int hashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(algorithm);
		// A lookup result of 32767 leaves FHashAlg unchanged. Any other value replaces it.
		if (hashAlg != 32767)
		{
			FHashAlg = hashAlg;
		}
		
		// This check comes after the hash assignment, so FHashAlg may already have changed when
		// the exception is thrown.
		if (SBBufferUtils.compareContent(FOID, SBUtils.emptyArray()))
		{
			String msg = SBStrUtils.format("Unsupported algorithm: %d", new Object[] {algorithm});
			throw new EElPublicKeyCryptoError(msg);
		}
	}
	
	public TElDSAPublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		initialize(algorithm, manager, provider);
	}

	public static TElDSAPublicKeyCrypto create(Class _ThisClass, int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		final IntManagerProviderInvoker Invoker = new IntManagerProviderInvoker();
		((IntManagerProviderInvoker)new IntManagerProviderInvoker(_ThisClass, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(Invoker);

		return Invoker.invoke(algorithm, manager, provider);
	}

	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class _ThisClass, int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElDSAPublicKeyCrypto(algorithm, manager, provider);
	}

	public static final class IntManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public IntManagerProviderInvoker(){}

		public IntManagerProviderInvoker(MethodRecord _Record)
		{
			super(_Record);
		}

		public IntManagerProviderInvoker(Object obj, String funcPrefix, Class[] ctor)
		{
			super(obj, funcPrefix, ctor);
		}

		public final TElDSAPublicKeyCrypto invoke(int arg1, TElCustomCryptoProviderManager arg2, TElCustomCryptoProvider arg3)
		{
			return (TElDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {arg1, arg2, arg3});
		}
	}
	
	/**
	 * Goes through the OID path with the plain DSA OID. Setting 28929 afterwards overrides
	 * whatever hash that path derived.
	 */
	@Override
	public void initialize(TElCustomCryptoProvider provider)
	{
		initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA), provider);
		// Must follow the initialize call, or the OID-derived hash would replace this fixed value.
		FHashAlg = 28929;
	}
	
	public TElDSAPublicKeyCrypto(TElCustomCryptoProvider provider)
	{
		initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA), provider);
		// Same order as initialize(provider): the fixed hash code is assigned after OID
		// initialization.
		FHashAlg = 28929;
	}

	public static TElDSAPublicKeyCrypto create(Class _ThisClass, TElCustomCryptoProvider provider)
	{
		final ProviderInvoker Invoker = new ProviderInvoker();
		((ProviderInvoker)new ProviderInvoker(_ThisClass, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(Invoker);

		return Invoker.invoke(provider);
	}

	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class _ThisClass, TElCustomCryptoProvider provider)
	{
		return new TElDSAPublicKeyCrypto(provider);
	}

	public static final class ProviderInvoker extends VirtualClassMethodInvoker
	{
		public ProviderInvoker(){}

		public ProviderInvoker(MethodRecord _Record)
		{
			super(_Record);
		}

		public ProviderInvoker(Object obj, String funcPrefix, Class[] ctor)
		{
			super(obj, funcPrefix, ctor);
		}

		public final TElDSAPublicKeyCrypto invoke(TElCustomCryptoProvider arg1)
		{
			return (TElDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {arg1});
		}
	}
	
	/**
	 * Same as the provider-only overload but keeps the caller's manager. The fixed hash code is
	 * set last.
	 */
	@Override
	public void initialize(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA), manager, provider);
		FHashAlg = 28929;
	}
	
	/**
	 * Same order as initialize(manager, provider): the fixed FHashAlg is set last so it wins.
	 */
	public TElDSAPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA), manager, provider);
		FHashAlg = 28929;
	}

	public static TElDSAPublicKeyCrypto create(Class _ThisClass, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		final ManagerProviderInvoker Invoker = new ManagerProviderInvoker();
		((ManagerProviderInvoker)new ManagerProviderInvoker(_ThisClass, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(Invoker);

		return Invoker.invoke(manager, provider);
	}

	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class _ThisClass, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElDSAPublicKeyCrypto(manager, provider);
	}

	public static final class ManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public ManagerProviderInvoker(){}

		public ManagerProviderInvoker(MethodRecord _Record)
		{
			super(_Record);
		}

		public ManagerProviderInvoker(Object obj, String funcPrefix, Class[] ctor)
		{
			super(obj, funcPrefix, ctor);
		}

		public final TElDSAPublicKeyCrypto invoke(TElCustomCryptoProviderManager arg1, TElCustomCryptoProvider arg2)
		{
			return (TElDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {arg1, arg2});
		}
	}
	
	/**
	 * Supplies a null manager to the three-argument byte-array overload.
	 */
	@Override
	public void initialize(byte[] oid, TElCustomCryptoProvider provider)
	{
		initialize(oid, null, provider);
	}

	public TElDSAPublicKeyCrypto(byte[] oid, TElCustomCryptoProvider provider)
	{
		initialize(oid, null, provider);
	}

	public static TElDSAPublicKeyCrypto create(Class _ThisClass, byte[] oid, TElCustomCryptoProvider provider)
	{
		final BytesProviderInvoker Invoker = new BytesProviderInvoker();
		((BytesProviderInvoker) new BytesProviderInvoker(_ThisClass, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, byte[].class, TElCustomCryptoProvider.class})).fpcDeepCopy(Invoker);

		return Invoker.invoke(oid, provider);
	}

	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class _ThisClass, byte[] oid, TElCustomCryptoProvider provider)
	{
		return new TElDSAPublicKeyCrypto(oid, provider);
	}

	public static final class BytesProviderInvoker extends VirtualClassMethodInvoker
	{
		public BytesProviderInvoker(){}

		public BytesProviderInvoker(MethodRecord _Record)
		{
			super(_Record);
		}

		public BytesProviderInvoker(Object obj, String funcPrefix, Class[] ctor)
		{
			super(obj, funcPrefix, ctor);
		}

		public final TElDSAPublicKeyCrypto invoke(byte[] a, TElCustomCryptoProvider b)
		{
			return (TElDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {a, b});
		}
	}

	/**
	 * FOID is assigned before the support check, so a rejected OID stays stored when the exception
	 * is thrown. The hash is found in two steps: OID to algorithm code, then code to hash
	 * algorithm.
	 */
	@Override
	public void initialize(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super.initialize(manager, provider);

		FOID = oid;
		if (!TElDSAPublicKeyCrypto.isAlgorithmSupported(getClass(), oid))
		{
			String msg = SBStrUtils.format("Unsupported algorithm: %s", new Object[] {SBStrUtils.oidToStr(oid)});
			throw new EElPublicKeyCryptoError(msg);
		}

		// The OID is mapped to an algorithm code here only to look up its hash. A result of 32767
		// from the next lookup keeps the current FHashAlg.
		int hashAlg = SBConstants.getAlgorithmByOID(oid, false);

		int hash = SBConstants.getHashAlgorithmBySigAlgorithm(hashAlg);
		if (hash != 32767)
			FHashAlg = hash;
	}

	public TElDSAPublicKeyCrypto(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		initialize(oid, manager, provider);
	}

	public static TElDSAPublicKeyCrypto create(Class _ThisClass, byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		final BytesManagerProviderInvoker Invoker = new BytesManagerProviderInvoker();
		((BytesManagerProviderInvoker) new BytesManagerProviderInvoker(_ThisClass, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, byte[].class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(Invoker);

		return Invoker.invoke(oid, manager, provider);
	}

	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class _ThisClass, byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElDSAPublicKeyCrypto(oid, manager, provider);
	}

	public static final class BytesManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public BytesManagerProviderInvoker(){}

		public BytesManagerProviderInvoker(MethodRecord _Record)
		{
			super(_Record);
		}

		public BytesManagerProviderInvoker(Object obj, String funcPrefix, Class[] ctor)
		{
			super(obj, funcPrefix, ctor);
		}

		public final TElDSAPublicKeyCrypto invoke(byte[] arg1, TElCustomCryptoProviderManager arg2, TElCustomCryptoProvider arg3)
		{
			return (TElDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {arg1, arg2, arg3});
		}
	}
	
	/**
	 * Empty by design. It is called only from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}


    /**
     * Delegates with the class token. The string for this class is returned by the
     * __fpcvirtualclassmethod__ variant.
     */
    public static String getDescription(Class _ThisClass)
	{
		return TElPublicKeyCrypto.getDescription(_ThisClass);
	}

	public static String getDescription__fpcvirtualclassmethod__(Class _ThisClass)
	{
		return "Implements DSA signing functionality";
	}

    public static String getName(Class _ThisClass)
	{
		return TElPublicKeyCrypto.getName(_ThisClass);
	}

	public static String getName__fpcvirtualclassmethod__(Class _ThisClass)
	{
		return "DSA";
	}

    public static boolean isAlgorithmSupported(Class _ThisClass, int alg)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(_ThisClass, alg);
	}

	/**
	 * Accepts eleven algorithm codes. In initialize(int, ...) this result decides whether any OID
	 * lookup happens at all.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class _ThisClass, int alg)
	{
		// DSA-based algorithm codes handled by this class
		return ( ((alg) == 4) ||
                ((alg) == 5) ||
				((alg) == 34) ||
				((alg) == 35) ||
				((alg) == 60) ||
				((alg) == 61) ||
				((alg) == 86) ||
				((alg) == 87) ||
				((alg) == 94) ||
				((alg) == 95) ||
				((alg) == 29698) );
	}

	
	/**
	 * Adds nothing to the base-class teardown.
	 */
	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Adds the OID of the current hash algorithm under the hash-algorithm context property, after
	 * the base properties. signInit, verifyInit and estimateOutputSize all build their contexts
	 * from these props, so hash changes must happen before those calls.
	 */
	@Override
	public void adjustContextProps(TElCPParameters props) 
	{
		super.adjustContextProps(props);

		props.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(getHashAlgorithm()), (byte)0);
	}

	/**
	 * rSize[0] and sSize[0] give capacities on entry and the decoded lengths on return. Bytes are
	 * copied into r[0] and s[0] only when both fit. Example: with rSize[0] = 10 and a decoded r of
	 * 20 bytes, nothing is copied and rSize[0] becomes 20, so the caller can resize and call
	 * again.
	 */
	public final void decodeSignature(byte[] buffer, int offset, int size, byte[][] r, int rOffset, int[] rSize, byte[][] s, int sOffset, int[] sSize)
	{
		byte[] _r = new byte[0];
		byte[] _s = new byte[0];
	
		// Decodes from a copy of just the given slice of buffer.
		byte[] tmpBuffer = SBBufferUtils.cloneArray(buffer, offset, size);
		
		// The scratch arrays start at the caller's capacities and are passed to SBDSA in
		// one-element holders. The values are read back from the holders afterwards because SBDSA
		// may replace both the arrays and the sizes.
		_r = (byte[])ArrayHelper.resizeArray(_r, new byte[rSize[0]], false, true);
		_s = (byte[])ArrayHelper.resizeArray(_s, new byte[sSize[0]], false, true);

		int _rSize = rSize[0], _sSize = sSize[0];

		byte[][] _rArr = new byte[1][];
        ArrayHelper.initElements(_rArr, 0);
        _rArr[0] = _r;
		
		byte[][] _sArr = new byte[1][];
        ArrayHelper.initElements(_sArr, 0);
        _sArr[0] = _s;
		
		int[] _rSizeArr = new int[] {_rSize};
		int[] _sSizeArr = new int[] {_sSize}; 
		
		SBDSA.decodeSignature(tmpBuffer, _rArr, _rSizeArr, _sArr, _sSizeArr);
		
		_r = _rArr[0];
		_rSize = _rSizeArr[0];
		_s = _sArr[0];
		_sSize = _sSizeArr[0];

		// Both parts must fit. If only one fits, neither is copied.
		if ((rSize[0] >= _rSize) && (sSize[0] >= _sSize))
		{
			SBBufferUtils.sbMove(_r, 0, r[0], rOffset, _rSize);
			SBBufferUtils.sbMove(_s, 0, s[0], sOffset, _sSize);
		}
		
		// The sizes are reported back whether or not a copy took place.
		rSize[0] = _rSize;
		sSize[0] = _sSize;
		
		byte[][] argArr1 = new byte[1][];
        ArrayHelper.initElements(argArr1, 0);
        argArr1[0] = _r;
		byte[][] argArr2 = new byte[1][];
        ArrayHelper.initElements(argArr2, 0);
        argArr2[0] = _s;
		byte[][] argArr3 = new byte[1][];
        ArrayHelper.initElements(argArr3, 0);
        argArr3[0] = tmpBuffer;
		// Releases the scratch copies and the buffer copy once the results have been moved out.
		SBUtils.releaseArrays(argArr1, argArr2, argArr3);
	}

	/**
	 * Follows the same size contract as decodeSignature: size[0] is the capacity on entry and the
	 * encoded length on return, and buffer[0] is written only when the encoding fits.
	 */
	public final void encodeSignature(byte[] r, int rOffset, int rSize, byte[] s, int sOffset, int sSize, byte[][] buffer, int offset, int[] size)
	{
		byte[] tmpBuffer = new byte[0];
	
		byte[] _r = SBBufferUtils.cloneArray(r, rOffset, rSize);
		byte[] _s = SBBufferUtils.cloneArray(s, sOffset, sSize);
		
		tmpBuffer = (byte[])ArrayHelper.resizeArray(tmpBuffer, new byte[size[0]], false, true);

		int _tmpBufferSize = size[0];

		byte[][] tmpBufferArr = new byte[1][];
        ArrayHelper.initElements(tmpBufferArr, 0);
        tmpBufferArr[0] = tmpBuffer;
		
		int[] _tmpBufferSizeArr = new int[] {_tmpBufferSize};
		
		SBDSA.encodeSignature(_r, _s, tmpBufferArr, _tmpBufferSizeArr);
		
		tmpBuffer = tmpBufferArr[0];
		_tmpBufferSize = _tmpBufferSizeArr[0];

		// When the capacity is too small, buffer[0] is left untouched and only size[0] shows the
		// length needed.
		if (size[0] >= _tmpBufferSize)
		{
			SBBufferUtils.sbMove(tmpBuffer, 0, buffer[0], offset, _tmpBufferSize);
		}
		
		size[0] = _tmpBufferSize;
		
		byte[][] argArr1 = new byte[1][];
        ArrayHelper.initElements(argArr1, 0);
        argArr1[0] = _r;
		byte[][] argArr2 = new byte[1][];
        ArrayHelper.initElements(argArr2, 0);
        argArr2[0] = _s;
		byte[][] argArr3 = new byte[1][];
        ArrayHelper.initElements(argArr3, 0);
        argArr3[0] = tmpBuffer;
		SBUtils.releaseArrays(argArr1, argArr2, argArr3);
	}

	/**
	 * Rejects operation ordinals 0, 1, 2 and 4. Ordinal 3 also requires a secret key and starts
	 * from a size formula, and any other ordinal starts from 0. A provider estimate then raises
	 * the result if it is larger.
	 */
	@Override
	public int estimateOutputSize(byte[] inBuf, int inBufOffset, int inBufSize, TSBPublicKeyOperation operation)
	{
        int result = 0;

		int ordinal = operation.fpcOrdinal();
		if ((ordinal >= 0 && ordinal < 3) || ordinal == 4)
			throw new EElPublicKeyCryptoError("Unsupported operation");

		if (!(getKeyMaterial() instanceof TElDSAKeyMaterial))
			throw new EElPublicKeyCryptoError("Invalid key material type");

		if (operation.fpcOrdinal() == 3 && 
		    !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Bad key material");

		// Signature occupies twice the Q size
		if (operation.fpcOrdinal() == 3)
			result = 16 + ((((TElDSAKeyMaterial)FKeyMaterial).getQBits() >>> 3) << 1);
		else
			result = 0;

		TElCPParameters props = new TElCPParameters();
		try
		{
			adjustContextProps(props);
        	 
			TElCustomCryptoContext context = null;
			try
			{
				// Opens a detached-sign context with code 29698, the same code signInit uses, only
				// to ask the provider for its estimate.
				context = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29698, props).signInit(29698, FKeyMaterial.FCryptoKey, true, props, new TSBProgressFunc(), null);
				try
				{
					// Keeps the larger of the formula result and the provider estimate.
					int expOutputSize = (int)context.estimateOutputSize(inBufSize);
					if (result < expOutputSize)
						result = expOutputSize;
				}
				finally
				{
					// Releases the estimation context even when estimateOutputSize throws.
					context.getCryptoProvider().releaseCryptoContext(new TElCustomCryptoContext[] {context});
				}
			}
			catch (Exception ex)
			{
				// An exception is rethrown only when the default handler returns true. Otherwise
				// it is swallowed and the formula result is returned.
				if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
					throw ex;
			}
		}
		finally
		{
			// Frees the property list whether or not the provider lookup succeeded.
			Object obj1 = props;
			SBUtils.freeAndNil(new Object[] {obj1});
			props = (TElCPParameters)obj1;
		}
		return result;
	}

	@Override
	public boolean getSupportsEncryption()
	{
		return false;
	}

	@Override
	public boolean getSupportsSigning()
	{
		return true;
	}

	/**
	 * Accepts only DSA algorithm identifiers and copies their signature hash into this object.
	 * adjustContextProps reads it, so this must run before signInit or verifyInit to take effect.
	 */
	@Override
	public void loadParameters(TElAlgorithmIdentifier algId)
	{
		if (!(algId instanceof TElDSAAlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
		setHashAlgorithm(algId.getSignatureHashAlgorithm());
	}

	@Override
	public void reset()
	{
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FInputIsHash = false;
	}

	/**
	 * Only checks the identifier's type. Nothing is written to it.
	 */
	@Override
	public void saveParameters(TElAlgorithmIdentifier algId)
	{
		if (!(algId instanceof TElDSAAlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
	}

	/**
	 * While FBusy is set, the call returns without storing the value or checking its type.
	 */
	@Override
	public void setKeyMaterial(TElPublicKeyMaterial value)
	{
		if (!FBusy)
		{
			if (!(value instanceof TElDSAKeyMaterial))
				throw new EElPublicKeyCryptoError("Bad key material");
			FKeyMaterial = value;
		}
	}

	/**
	 * Requires a context opened by signInit. It fetches the provider's last output, appends it to
	 * FSpool, writes the whole spool (update output included) to output, then releases the
	 * context.
	 */
	@Override
	public void signFinal()
	{
		TSBProgressFunc progress = new TSBProgressFunc();
		
		byte[] finalBuf = new byte[0];

		int olen;
		
		byte[] prevSpool = null;

		if (FWorkingThread == null)
		{
			progress = new TSBProgressFunc();
		}
		else
		{
            progress = new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[] {Long.TYPE, Long.TYPE, DestructibleObject.class, TSBBoolean.class});
		}

		TElCustomCryptoProvider provider = FContext.getCryptoProvider();

		byte[][] finalBufArr = new byte[1][];
        ArrayHelper.initElements(finalBufArr, 0);
        finalBufArr[0] = finalBuf;
		
		int[] olenArr = new int[] {0};

		// This call gets a zero-capacity buffer. The length it reports in olenArr sets how far the
		// spool grows before the second call.
		provider.signFinal(FContext, finalBufArr, 0, olenArr, null, new TSBProgressFunc(), null);
		
		finalBuf = finalBufArr[0];
		olen = olenArr[0];

		// Adjust the spool
		prevSpool = FSpool;
		// Grows the spool by that reported length, keeping the bytes already gathered.
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((FSpool != null) ? FSpool.length : 0) + olen], false, true);
		
		finalBufArr = new byte[1][];
        ArrayHelper.initElements(finalBufArr, 0);
        finalBufArr[0] = FSpool;
		
		olenArr = new int[] {olen};
		
		// The second call writes at the end of the earlier spool contents, with olen as its
		// capacity.
		provider.signFinal(FContext, finalBufArr, ((prevSpool != null) ? prevSpool.length : 0), olenArr, null, new TSBProgressFunc(), null);
		
		FSpool = finalBufArr[0];
		olen = olenArr[0];
		
		// Final shrink of the spool
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((prevSpool != null) ? prevSpool.length : 0) + olen], false, true);
		
		// Output is written only here, so nothing reaches the output during the update calls.
		writeToOutput(FSpool, 0, (FSpool != null) ? FSpool.length : 0);

		provider = FContext.getCryptoProvider();
		
		TElCustomCryptoContext[] tmpArr = new TElCustomCryptoContext[] {FContext};
		
		// The context is released through a one-element array, and FContext then takes whatever
		// value the provider left in that slot.
		provider.releaseCryptoContext(tmpArr);
		
		FContext = tmpArr[0];
	}

	/**
	 * Requires DSA key material with a secret key. It clears the spool, picks the attached or
	 * detached sign operation, and stores a new provider context in FContext for signUpdate and
	 * signFinal.
	 */
	@Override
	public void signInit(boolean detached)
	{
		TSBPublicKeyOperation oper = TSBPublicKeyOperation.pkoEncrypt;

		if (!(FKeyMaterial instanceof TElDSAKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		if (!FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Bad key material");

		FSpool = new byte[0];
		TElCPParameters props = new TElCPParameters();
		try
		{
			adjustContextProps(props);

			if (!detached)
				oper = TSBPublicKeyOperation.pkoSign;
			else
				oper = TSBPublicKeyOperation.pkoSignDetached;

			// Finds the provider using the operation, algorithm code 29698 and the hash property
			// added just above.
			TElCustomCryptoProvider provider = getSuitableCryptoProvider(oper, 29698, props);
			FContext = provider.signInit(29698, FKeyMaterial.FCryptoKey, detached, props, new TSBProgressFunc(), null);
		}
		finally
		{
			Object obj1 = props;
			SBUtils.freeAndNil(new Object[] {obj1});
			props = (TElCPParameters)obj1;
		}
	}

	/**
	 * Requires FContext from signInit. It uses the same two-call pattern as signFinal and appends
	 * the output to FSpool without writing it out.
	 */
	@Override
	public void signUpdate(byte[] inBuffer, int inOffset, int inSize)
	{
		byte[] updateBuf = new byte[0];
		
		byte[] prevSpool = null;

		int olen;

		TElCustomCryptoProvider cprov = FContext.getCryptoProvider();
		
		byte[][] updateBufArr = new byte[1][];
        ArrayHelper.initElements(updateBufArr, 0);
        updateBufArr[0] = updateBuf;
		
		int[] olenArr = new int[] {0};
		
		// First call with a zero-capacity buffer. Its reported length sizes the spool growth for
		// the second call.
		cprov.signUpdate(FContext, inBuffer, inOffset, inSize, updateBufArr, 0, olenArr, null, new TSBProgressFunc(), null);
		
		updateBuf = updateBufArr[0];
		olen = olenArr[0];
		
		// Adjust the spool
		prevSpool = FSpool;
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((FSpool != null) ? FSpool.length : 0) + olen], false, true);
		
		updateBufArr = new byte[1][];
        ArrayHelper.initElements(updateBufArr, 0);
        updateBufArr[0] = FSpool;
		
		olenArr = new int[] {olen};
		
		// Passes the same input slice again and writes at the old end of the spool.
		cprov.signUpdate(FContext, inBuffer, inOffset, inSize, updateBufArr, (prevSpool != null) ? prevSpool.length : 0, olenArr, null, new TSBProgressFunc(), null);
		
		FSpool = updateBufArr[0];
		olen = olenArr[0];
		
		// Final shrink of the spool
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((prevSpool != null) ? prevSpool.length : 0) + olen], false, true);
	}

	/**
	 * Requires a context from verifyInit. It maps the provider's code from its second final call
	 * to a result, writes the spool to output, and releases the context.
	 */
	@Override
	public TSBPublicKeyVerificationResult verifyFinal()
	{
		TSBPublicKeyVerificationResult result;

		TSBProgressFunc progress = new TSBProgressFunc();

		byte[] finalBuf = new byte[0];
		int olen;
		int errCode;
		
		byte[] prevSpool = null;

		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		if (FWorkingThread == null)
		{
			progress = new TSBProgressFunc();
		}
		else
		{
            progress = new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[] {Long.TYPE, Long.TYPE, DestructibleObject.class, TSBBoolean.class});
		}

		TElCustomCryptoProvider provider = FContext.getCryptoProvider();
		
		byte[][] finalBufArr = new byte[1][];
        ArrayHelper.initElements(finalBufArr, 0);
        finalBufArr[0] = finalBuf;
		
		int[] olenArr = new int[] {0};

		provider.verifyFinal(FContext, finalBufArr, 0, olenArr, null, new TSBProgressFunc(), null);
		
		finalBuf = finalBufArr[0];
		olen = olenArr[0];

		// Adjust the spool
		prevSpool = FSpool;
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((FSpool != null) ? FSpool.length : 0) + olen], false, true);
		
		finalBufArr = new byte[1][];
        ArrayHelper.initElements(finalBufArr, 0);
        finalBufArr[0] = FSpool;
		
		olenArr = new int[] {olen};

		// Only this second call's return value decides the verification result.
		errCode = provider.verifyFinal(FContext, finalBufArr, ((prevSpool != null) ? prevSpool.length : 0), olenArr, null, new TSBProgressFunc(), null);
		
		FSpool = finalBufArr[0];
		olen = olenArr[0];

		if (errCode < 0)
			result = TSBPublicKeyVerificationResult.pkvrFailure;
		else
		{
			if (errCode == 0)
				result = TSBPublicKeyVerificationResult.pkvrSuccess;
			else
			{
				// Maps the code to a result. For example, code 1 gives pkvrInvalidSignature, 2
				// gives pkvrKeyNotFound, 3 or more gives pkvrFailure, and any negative code was
				// already mapped to failure above.
				switch (errCode - 1)
				{
                case 0:
                    result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
                    break;
                case 1:
                    result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
                    break;
                default:
                    result = TSBPublicKeyVerificationResult.pkvrFailure;
                    break;
				}
			}
		}

		// Final shrink of the spool
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((prevSpool != null) ? prevSpool.length : 0) + olen], false, true);
		
		// The spool is written out after the result is chosen, whatever that result is.
		writeToOutput(FSpool, 0, (FSpool != null) ? FSpool.length : 0);

		provider = FContext.getCryptoProvider();
		
		TElCustomCryptoContext[] tmpArr = new TElCustomCryptoContext[] {FContext};
		
		provider.releaseCryptoContext(tmpArr);
		
		FContext = tmpArr[0];
    
		return result;
	}

	/**
	 * Requires DSA key material with a public key. The signature slice goes to the provider here,
	 * before any data, and the new context is stored in FContext for verifyUpdate and verifyFinal.
	 */
	@Override
	public void verifyInit(boolean detached, byte[] signature, int offset, int size)
	{
		TSBPublicKeyOperation oper = TSBPublicKeyOperation.pkoEncrypt;

		if (!(FKeyMaterial instanceof TElDSAKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		if (!FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Bad key material");

		FSpool = new byte[0];
		TElCPParameters props = new TElCPParameters();
		try
		{
			adjustContextProps(props);

			if (!detached)
				oper = TSBPublicKeyOperation.pkoVerify;
			else
				oper = TSBPublicKeyOperation.pkoVerifyDetached;

			// Uses the same algorithm code 29698 as signing, with the verify operation chosen by
			// detached.
			TElCustomCryptoProvider provider = getSuitableCryptoProvider(oper, 29698, props);

			FContext = provider.verifyInit(29698, FKeyMaterial.FCryptoKey, signature, offset, size, props, new TSBProgressFunc(), null);
		}
		finally
		{
			Object obj1 = props;
			SBUtils.freeAndNil(new Object[] {obj1});
			props = (TElCPParameters)obj1;
		}
	}

	/**
	 * Requires FContext from verifyInit. It uses the same two-call spool pattern as signUpdate, so
	 * output gathers in FSpool until verifyFinal writes it.
	 */
	@Override
	public void verifyUpdate(byte[] inBuffer, int inOffset, int inSize)
	{
		byte[] updateBuf = new byte[0];
		int olen;
		
		byte[] prevSpool = null;

		TElCustomCryptoProvider cprov = FContext.getCryptoProvider();
		
		byte[][] updateBufArr = new byte[1][];
        ArrayHelper.initElements(updateBufArr, 0);
        updateBufArr[0] = updateBuf;
		
		int[] olenArr = new int[] {0};
		
		// First call with a zero-capacity buffer, sizing the spool growth.
		cprov.verifyUpdate(FContext, inBuffer, inOffset, inSize, updateBufArr, 0, olenArr, null, new TSBProgressFunc(), null);
		
		updateBuf = updateBufArr[0];
		olen = olenArr[0];

		// Adjust the spool
		prevSpool = FSpool;
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((FSpool != null) ? FSpool.length : 0) + olen], false, true);
		
		updateBufArr = new byte[1][];
        ArrayHelper.initElements(updateBufArr, 0);
        updateBufArr[0] = FSpool;
		
		olenArr = new int[] {olen};
		
		// Second call with the same input, writing after the earlier spool contents.
		cprov.verifyUpdate(FContext, inBuffer, inOffset, inSize, updateBufArr, (prevSpool != null) ? prevSpool.length : 0, olenArr, null, new TSBProgressFunc(), null);
		
		FSpool = updateBufArr[0];
		olen = olenArr[0];

		// Final shrink of the spool
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((prevSpool != null) ? prevSpool.length : 0) + olen], false, true);
	}

}
