/*
 * Adapts ElGamal encryption, decryption, signing and verification to the generic public-key crypto
 * base class by handing each operation to a crypto provider context. Construction goes through
 * initialize, which sets up the provider in the base class, checks the algorithm identifier and
 * sets FHashAlg; the static create overloads reach the same constructors through reflective
 * invokers bound to a class. Each operation runs in Init, Update, Final order. Init checks the key
 * material, empties FSpool and opens a provider context. Each Update appends provider output to
 * FSpool, and Final appends the last output and releases the context; for encrypt, decrypt and
 * sign, Final also writes the spool out before the release. decodeResult and encodeResult wrap the
 * ElGamal result codec, copying into the caller's buffer only when the result fits.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Keeps its per-operation state in FSpool and relies on the base class fields FKeyMaterial,
 * FContext, FHashAlg and FBusy, which the methods below read and set.
 */
public class TElElGamalPublicKeyCrypto extends TElPublicKeyCrypto{

	
	/**
	 * Output collected from the provider during one operation. Each Init replaces it with an empty
	 * array, and each Update and Final appends at its end. Encrypt, decrypt and sign Final pass
	 * all of it to writeToOutput.
	 */
	protected  byte[] FSpool;
	/**
	 * Runs once when the class loads; the helper it calls has an empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Delegates to the base class's static lookup, passing ClassType through unchanged.
	 */
	public static String getName(Class ClassType)
	{
		return TElPublicKeyCrypto.getName(ClassType);
	}
	

	/**
	 * Delegates to the base class's static lookup, passing ClassType through unchanged.
	 */
	public static String getDescription(Class ClassType)
	{
		return TElPublicKeyCrypto.getDescription(ClassType);
	}
	
	// Invokers that resolve "create__fpcvirtualclassmethod__" on the given class,
	// so that a subclass passed as ClassType constructs its own instance.
	public static final class CreateDefault extends VirtualClassMethodInvoker
	{
		/**
		 * Every invoker below has the same three constructors forwarding to
		 * VirtualClassMethodInvoker. One takes a MethodRecord. One takes a target, a method name
		 * and parameter types. The empty one is what the create methods fill through fpcDeepCopy.
		 */
		public CreateDefault(MethodRecord methodRef) 
		{
			super(methodRef);
		}
		
		public CreateDefault(Object objHandle, String FCLPUltimateOuterClassName, Class<?>[] arrClasses) 
		{
			super(objHandle, FCLPUltimateOuterClassName, arrClasses);
		}
		
		public CreateDefault() 
		{
			super();
		}
		
		/**
		 * Passes an empty argument array and casts the returned object to this class.
		 */
		public TElElGamalPublicKeyCrypto invoke()
		{
			return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[0]);

		}
	}
	/**
	 * Invoker for the int identifier plus provider path. invoke puts Algorithm and provider in the
	 * order that follows the leading Class parameter of the matching
	 * create__fpcvirtualclassmethod__.
	 */
	public static final class CreateByAlgorithmProvider extends VirtualClassMethodInvoker
	{
		
		public CreateByAlgorithmProvider(MethodRecord methodRef) 
		{
			super(methodRef);
		}
		
		public CreateByAlgorithmProvider(Object objHandle, String FCLPUltimateOuterClassName, Class<?>[] arrClasses) 
		{
			super(objHandle, FCLPUltimateOuterClassName, arrClasses);
		}
		
		public CreateByAlgorithmProvider() 
		{
			super();
		}

		public TElElGamalPublicKeyCrypto invoke(int Algorithm, TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{Algorithm, provider});

		}
	}
	/**
	 * Invoker for the byte-array identifier plus provider path, with arguments in the same order
	 * as its create__fpcvirtualclassmethod__ after the leading Class.
	 */
	public static final class CreateByBytesProvider extends VirtualClassMethodInvoker
	{
		
		public CreateByBytesProvider(MethodRecord methodRef) 
		{
			super(methodRef);
		}
		
		public CreateByBytesProvider(Object objHandle, String FCLPUltimateOuterClassName, Class<?>[] arrClasses) 
		{
			super(objHandle, FCLPUltimateOuterClassName, arrClasses);
		}
		
		public CreateByBytesProvider() 
		{
			super();
		}
		public TElElGamalPublicKeyCrypto invoke(byte[] Algorithm, TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{Algorithm, provider});

		}
	}
	/**
	 * Invoker for the provider-only path; invoke sends a one-element argument array.
	 */
	public static final class CreateByProvider extends VirtualClassMethodInvoker
	{
		
		public CreateByProvider(MethodRecord methodRef) 
		{
			super(methodRef);
		}
		
		public CreateByProvider(Object objHandle, String FCLPUltimateOuterClassName, Class<?>[] arrClasses) 
		{
			super(objHandle, FCLPUltimateOuterClassName, arrClasses);
		}
		
		public CreateByProvider() 
		{
			super();
		}
		
		public TElElGamalPublicKeyCrypto invoke(TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{provider});

		}
	}
	/**
	 * Invoker for the int identifier, manager and provider path, with arguments in that order.
	 */
	public static final class CreateByAlgorithmManagerProvider extends VirtualClassMethodInvoker
	{
		
		public CreateByAlgorithmManagerProvider(MethodRecord methodRef) 
		{
			super(methodRef);
		}
		
		public CreateByAlgorithmManagerProvider(Object objHandle, String FCLPUltimateOuterClassName, Class<?>[] arrClasses) 
		{
			super(objHandle, FCLPUltimateOuterClassName, arrClasses);
		}
		
		public CreateByAlgorithmManagerProvider() 
		{
			super();
		}
		
		public TElElGamalPublicKeyCrypto invoke(int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{Algorithm, Manager, provider});

		}
	}
	
	/**
	 * Invoker for the manager and provider path, with arguments in that order.
	 */
	public static final class CreateByManagerProvider extends VirtualClassMethodInvoker
	{
		
		public CreateByManagerProvider(MethodRecord methodRef) 
		{
			super(methodRef);
		}
		
		public CreateByManagerProvider(Object objHandle, String FCLPUltimateOuterClassName, Class<?>[] arrClasses) 
		{
			super(objHandle, FCLPUltimateOuterClassName, arrClasses);
		}
		
		public CreateByManagerProvider() 
		{
			super();
		}
		
		public TElElGamalPublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{Manager, provider});

		}
	}
	
	
	/**
	 * Invoker for the byte-array identifier, manager and provider path, with arguments in that
	 * order.
	 */
	public static final class CreateByBytesManagerProvider extends VirtualClassMethodInvoker
	{
		
		public CreateByBytesManagerProvider(MethodRecord methodRef) 
		{
			super(methodRef);
		}
		
		public CreateByBytesManagerProvider(Object objHandle, String FCLPUltimateOuterClassName, Class<?>[] arrClasses) 
		{
			super(objHandle, FCLPUltimateOuterClassName, arrClasses);
		}
		
		public CreateByBytesManagerProvider() 
		{
			super();
		}
		
		public TElElGamalPublicKeyCrypto invoke(byte[] Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto) invokeObjectFunc(new Object[]{Algorithm, Manager, provider});

		}

	}
	
	/**
	 * Uses a null provider. initialize(TElCustomCryptoProvider) then selects identifier 14, which
	 * isAlgorithmSupported__fpcvirtualclassmethod__ accepts, so this constructor passes the
	 * support check.
	 */
	public  TElElGamalPublicKeyCrypto()
	{
		this.initialize((TElCustomCryptoProvider)null);
		
	}
	
	/**
	 * Builds an invoker on ClassType naming create__fpcvirtualclassmethod__ with a single Class
	 * parameter, copies its state into fn with fpcDeepCopy, and calls it. The parameter-type array
	 * must list the same types, in order, as the overload it targets.
	 */
	public static TElElGamalPublicKeyCrypto create(Class ClassType)
	{
		CreateDefault fn = new CreateDefault();
		(new CreateDefault(ClassType, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class})).fpcDeepCopy(fn);
		return fn.invoke();		
	}
	
	/**
	 * Reflective target of create(Class). eClass is not read, so the result is always a plain
	 * TElElGamalPublicKeyCrypto from the no-argument constructor.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__( Class eClass)
	{
		TElElGamalPublicKeyCrypto result = new TElElGamalPublicKeyCrypto();
		return result;
	}
	
	
	/**
	 * Delegates to the base static check. This class's own int rule, 14 or 29699, is in
	 * isAlgorithmSupported__fpcvirtualclassmethod__ below.
	 */
	public static boolean isAlgorithmSupported(Class cls, int Algorithm)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(cls, Algorithm);
	}
	
	/**
	 * Base provider setup runs first, so an unsupported Algorithm throws only after the base state
	 * is set up. On success FHashAlg is set to 28929 whatever Algorithm was; adjustContextProps
	 * later turns that value into the hash property.
	 */
	@Override
	public void initialize(int Algorithm, TElCustomCryptoProvider provider)	
	{
		// Must call the base version. This class's initialize(TElCustomCryptoProvider) calls
		// initialize(14, provider), so calling the override here would recurse without end.
		super.initialize(provider);
		
		// Checks against this.getClass(), so an instance of a subclass is checked under its own
		// class.
		if (!isAlgorithmSupported(this.getClass(), Algorithm))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		FHashAlg = 28929;
	}
	
	/**
	 * Calls initialize through virtual dispatch, so an override of initialize(int, provider) in a
	 * subclass runs during construction.
	 */
	public TElElGamalPublicKeyCrypto(int Algorithm, TElCustomCryptoProvider provider)	
	{
		initialize(Algorithm, provider);
	}
	
	/**
	 * Same invoker pattern as create(Class), with int.class and the provider class in the type
	 * list so the int overload of create__fpcvirtualclassmethod__ is chosen.
	 */
	public static TElElGamalPublicKeyCrypto create(Class ClassType, int Algorithm, TElCustomCryptoProvider provider)
	{
		CreateByAlgorithmProvider fn = new CreateByAlgorithmProvider();
		(new CreateByAlgorithmProvider(ClassType, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class, TElCustomCryptoProvider.class})).fpcDeepCopy(fn);
		return fn.invoke(Algorithm, provider);		
	}
	
	/**
	 * Target of create(Class, int, provider). eClass is not read, and the constructor performs the
	 * support check, so an unsupported Algorithm throws here.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__( Class eClass, int Algorithm, TElCustomCryptoProvider provider)
	{
		TElElGamalPublicKeyCrypto result = new TElElGamalPublicKeyCrypto(Algorithm, provider);
		return result;
	}
	
	/**
	 * Delegates to the base static check for byte-array identifiers. This class's own byte-array
	 * rule in isAlgorithmSupported__fpcvirtualclassmethod__ accepts nothing.
	 */
	public static boolean isAlgorithmSupported(Class cls, byte[] Algorithm)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(cls, Algorithm);
	}
	
	/**
	 * Follows the same order as the int version: base provider setup, then the support check
	 * against the byte-array rule, then FHashAlg.
	 */
	@Override
	public void initialize(byte[] Algorithm, TElCustomCryptoProvider provider)	
	{
		super.initialize(provider);
		if (!isAlgorithmSupported(this.getClass(), Algorithm))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		FHashAlg = 28929;
	}
	
	/**
	 * Runs the byte-array initialize, which throws when the identifier fails the support check.
	 */
	public TElElGamalPublicKeyCrypto(byte[] Algorithm, TElCustomCryptoProvider provider)
	{
		initialize(Algorithm, provider);
	}

	/**
	 * Declares byte[].class explicitly, so the parameter-type list matches the byte-array overload
	 * of create__fpcvirtualclassmethod__ rather than the int one.
	 */
	public static TElElGamalPublicKeyCrypto create(Class ClassType, byte[] Algorithm, TElCustomCryptoProvider provider) 
	{
		CreateByBytesProvider fn = new CreateByBytesProvider();
		Class<?> ceClass = byte[].class; 
		Class<?>[] carr = new Class<?>[] { Class.class, ceClass, TElCustomCryptoProvider.class };
		(new CreateByBytesProvider(ClassType, "create__fpcvirtualclassmethod__", carr)).fpcDeepCopy(fn);
		return fn.invoke(Algorithm, provider);
	}

	/**
	 * Target of the byte-array create. eClass is not read.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__( Class eClass, byte[] Algorithm, TElCustomCryptoProvider provider)
	{
		TElElGamalPublicKeyCrypto result = new TElElGamalPublicKeyCrypto(Algorithm, provider);
		return result;
	}
	
	/**
	 * Manager variant. The base setup receives both manager and provider; the check and FHashAlg
	 * are the same as in the provider-only versions.
	 */
	@Override
	public void initialize(byte[] Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
	{
		super.initialize(Manager, provider);
		
		if (!isAlgorithmSupported(this.getClass(), Algorithm))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		
		FHashAlg = 28929;
	}
	
	/**
	 * Runs the byte-array manager initialize, which throws when the identifier fails the support
	 * check.
	 */
	public TElElGamalPublicKeyCrypto(byte[] Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
	{
		initialize(Algorithm, Manager, provider);
	}
	
	/**
	 * Int manager variant. Base setup with manager and provider, then the int support check, then
	 * FHashAlg.
	 */
	@Override
	public void initialize(int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
	{
		super.initialize(Manager, provider);
		
		if (!isAlgorithmSupported(this.getClass(), Algorithm))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		
		FHashAlg = 28929;
	}
	
	/**
	 * Runs the int manager initialize, so identifiers other than 14 and 29699 throw when the
	 * lookup resolves to this class.
	 */
	public TElElGamalPublicKeyCrypto(int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
	{
		initialize(Algorithm, Manager, provider);
	}
	
	/**
	 * The type list includes the manager class between the byte array and the provider, matching
	 * the four-parameter byte-array create__fpcvirtualclassmethod__.
	 */
	public static TElElGamalPublicKeyCrypto create(Class ClassType, byte[] Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider) 
	{
		CreateByBytesManagerProvider fn = new CreateByBytesManagerProvider();
		Class<?> ceClass = byte[].class; 
		Class<?>[] carr = new Class<?>[] { Class.class, ceClass, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class };
		(new CreateByBytesManagerProvider(ClassType, "create__fpcvirtualclassmethod__", carr)).fpcDeepCopy(fn);
		return fn.invoke(Algorithm, Manager, provider);
		
	}

	/**
	 * Target of the byte-array manager create. eClass is not read.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__( Class eClass, byte[] Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
	{
		TElElGamalPublicKeyCrypto result = new TElElGamalPublicKeyCrypto(Algorithm, Manager, provider);
		return result;
	}
	
	/**
	 * The type list is Class, int, manager, provider, matching the four-parameter int overload
	 * below.
	 */
	public static TElElGamalPublicKeyCrypto create(Class ClassType, int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
	{
		CreateByAlgorithmManagerProvider fn = new CreateByAlgorithmManagerProvider();
		(new CreateByAlgorithmManagerProvider(ClassType, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(fn);
		return fn.invoke(Algorithm, Manager, provider);
		
	}

	/**
	 * Target of the int manager create. eClass is not read.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__( Class eClass, int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
	{
		TElElGamalPublicKeyCrypto result = new TElElGamalPublicKeyCrypto(Algorithm, Manager, provider);
		return result;
	}
	
	/**
	 * Defaults the identifier to 14. initialize(int, provider) calls the base
	 * initialize(provider), so the call does not come back here.
	 */
	@Override
	public void initialize(TElCustomCryptoProvider provider)	
	{
		initialize(14, provider);
	}
	
	/**
	 * Calls initialize(14, provider) directly, the same path that initialize(provider) takes.
	 */
	public TElElGamalPublicKeyCrypto(TElCustomCryptoProvider provider)	
	{
		initialize(14, provider);
	}
	
	/**
	 * Same invoker pattern, with Class and the provider class in the type list.
	 */
	public static TElElGamalPublicKeyCrypto create(Class ClassType, TElCustomCryptoProvider provider)
	{
		CreateByProvider fn = new CreateByProvider();
		(new CreateByProvider(ClassType, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class,TElCustomCryptoProvider.class})).fpcDeepCopy(fn);
		return fn.invoke(provider);		
	}
	
	/**
	 * Target of create(Class, provider). eClass is not read.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__( Class eClass,  TElCustomCryptoProvider provider)
	{
		TElElGamalPublicKeyCrypto result = new TElElGamalPublicKeyCrypto(provider);
		return result;
	}
	
	/**
	 * Defaults the identifier to 14 for the manager path. initialize(int, Manager, provider) calls
	 * the base two-argument version, so the call does not loop back here.
	 */
	@Override
	public void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)	
	{
		initialize(14, Manager, provider);
	}
	
	
	/**
	 * Calls initialize(14, Manager, provider) directly, the same path that initialize(Manager,
	 * provider) takes.
	 */
	public TElElGamalPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)	
	{
		initialize(14, Manager, provider);
	}
	
	/**
	 * Same invoker pattern, with Class, manager and provider in the type list.
	 */
	public static TElElGamalPublicKeyCrypto create(Class ClassType, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
	{
		CreateByManagerProvider fn = new CreateByManagerProvider();
		(new CreateByManagerProvider(ClassType, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class})).fpcDeepCopy(fn);
		return fn.invoke(Manager, provider);		
	}
	
	/**
	 * Target of create(Class, Manager, provider). eClass is not read.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__( Class eClass,  TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider provider)
	{
		TElElGamalPublicKeyCrypto result = new TElElGamalPublicKeyCrypto(Manager, provider);
		return result;
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	/**
	 * Only 14 and 29699 pass. 14 is the default used by the provider-only initialize, and 29699 is
	 * the identifier every Init method hands to the provider. Example: 14 gives true and 15 gives
	 * false.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class eClass, int Algorithm)
	{
		return (Algorithm == 14) || (Algorithm == 29699);

	}
	
	/**
	 * Returns false for every array, including null and empty ones, so no byte-array identifier is
	 * reported as supported here.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class eClass, byte[] Algorithm)
	{
		return false;
	}
	

	/**
	 * Fixed name and description strings that do not depend on cls.
	 */
	public static String getName__fpcvirtualclassmethod__(Class cls)
	{
		return "Elgamal";
	}

	public static String getDescription__fpcvirtualclassmethod__(Class cls)
	{
		return "Implements Elgamal signing and encryption operations.";
	}
	
	/**
	 * Keeps what the base class adds, then adds the hash-algorithm property with the OID that
	 * SBConstants maps FHashAlg to. Each Init calls this before creating the context, so FHashAlg
	 * must already be set by initialize or reset.
	 */
	@Override
	public void adjustContextProps(TElCPParameters props)
	{
		super.adjustContextProps(props);
		props.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte)0);
	}
	
	/**
	 * Splits an encoded result into two byte values, treating Size1[0] and Size2[0] as the
	 * caller's capacities. Both values are copied only when both fit. Either way, both sizes come
	 * back as the lengths SBElgamal reported, so a caller can pass small sizes first to learn the
	 * needed capacities. Example: capacities 64 and 64 with results of 60 and 70 bytes copy
	 * nothing and return 60 and 70.
	 */
	public final void decodeResult(byte[] Input, int IoStart, int InSize, byte[][] Result1, int Result1Start, int[] Size1, byte[][] Result2, int Result2Start, int[] Size2)
	{
		byte[] _result1 = new byte[]{};
		byte[] _result2 = new byte[]{};
		// Only the InSize bytes starting at IoStart are passed to SBElgamal.
		byte[] IInput = SBBufferUtils.cloneArray(Input, IoStart, InSize);
		// Temporary outputs start at the caller's capacities and travel in one-element holders, so
		// SBElgamal can replace the arrays and sizes. The possibly replaced values are read back
		// after the call.
		_result1 = (byte[])ArrayHelper.resizeArray(_result1, new byte[(Size1[0])], false, true);
		_result2 = (byte[])ArrayHelper.resizeArray(_result2, new byte[(Size2[0])], false, true);
		int size1 = Size1[0];
		int size2 = Size2[0];
		
		byte[][] _result1_ = new byte[1][];
 	    ArrayHelper.initArray(_result1_, 0);
 	    _result1_[0] = _result1;
		byte[][] _result2_ = new byte[1][];
 	    ArrayHelper.initArray(_result2_, 0);
 	    _result2_[0] = _result2;
 	    
 	    int[] size1_ = new int[]{size1};
 	    int[] size2_ = new int[]{size2};
		
 		SBElgamal.decodeResult(IInput, _result1_, size1_, _result2_, size2_);
				
		byte[] res1 = _result1_[0];
		int res1s = size1_[0];
		byte[] res2 = _result2_[0];
		int res2s = size2_[0];
		
		// Copy only when both caller buffers are large enough
		if ((Size1[0] >= res1s) && (Size2[0] >= res2s))
		{
			// Copies from offset 0 of the temporaries into the caller's arrays at the given start
			// offsets. The caller must leave room for res1s and res2s bytes after those offsets.
			SBBufferUtils.sbMove(res1, 0, Result1[0], Result1Start, res1s);
			SBBufferUtils.sbMove(res2, 0, Result2[0], Result2Start, res2s);
		}
		// Written even when the copy was skipped, so the caller always learns the reported
		// lengths.
		Size1[0] = res1s;
		Size2[0] = res2s;
		
		// Wraps the two results and the input slice in holders and hands all three to
		// SBUtils.releaseArrays once the values are in the caller's buffers.
		byte[][] res1_ = new byte[1][];
 	    ArrayHelper.initArray(res1_, 0);
 	    res1_[0] = res1;
		byte[][] res2_ = new byte[1][];
 	    ArrayHelper.initArray(res2_, 0);
 	    res2_[0] = res2;
 	    byte[][] inp_ = new byte[1][];
 	    ArrayHelper.initArray(inp_, 0);
 	    inp_[0] = IInput;
		
 	    SBUtils.releaseArrays(res1_, res2_, inp_);
	}

	  /**
	   * Builds one encoded result from a bit-string slice and a byte slice through
	   * SBElgamal.encodeResult. ResultSize[0] acts as the capacity: the result is copied only if
	   * it fits, and ResultSize[0] always returns the reported length. Example: passing 0 copies
	   * nothing and returns the needed length for a second call.
	   */
	  public final void encodeResult(byte[] BitString, int BitStart, int BitStringLen, byte[] Bytes, int BytesStart, int BytesLen, byte[][] Result, int ResultStart, int[] ResultSize)
	  {
		  byte[] _result = new byte[]{};
		  // Only the given slices of BitString and Bytes reach SBElgamal, so the start and length
		  // arguments must lie within those arrays.
		  byte[] bitString = SBBufferUtils.cloneArray(BitString, BitStart, BitStringLen);
		  byte[] bytes = SBBufferUtils.cloneArray(Bytes, BytesStart, BytesLen);
		  
		  // Starts the temporary result at the caller's capacity; SBElgamal may replace it through
		  // the holder, and the replacement is read back after the call.
		  _result = (byte[])ArrayHelper.resizeArray(_result, new byte[(ResultSize[0])], false, true);
		  int resultsize = ResultSize[0];
		  int[] resultsize_ = new int[]{resultsize};
		  		  
		  byte[][] _result_ = new byte[1][];
 	      ArrayHelper.initArray(_result_, 0);
 	      _result_[0] = _result;
		  
		  SBElgamal.encodeResult(bitString, bytes, _result_, resultsize_);
		  
		  byte[] res = _result_[0];
		  int resSize = resultsize_[0];
		  
		  // Copy only when the caller buffer is large enough
		  if (ResultSize[0] >= resSize)
			  SBBufferUtils.sbMove(res, 0, Result[0], ResultStart, resSize);
		  // Set even when the copy was skipped.
		  ResultSize[0] = resSize;
		  
		  // The two input slices and the result are wrapped in holders and released together.
		  byte[][] bitStr = new byte[1][];
 	      ArrayHelper.initArray(bitStr, 0);
 	      bitStr[0] = bitString;
		  byte[][] bytesStr = new byte[1][];
 	      ArrayHelper.initArray(bytesStr, 0);
 	      bytesStr[0] = bytes;
		  byte[][] resStr = new byte[1][];
 	      ArrayHelper.initArray(resStr, 0);
 	      resStr[0] = res;		  
		  
		  SBUtils.releaseArrays(bitStr, bytesStr, resStr);
	  }

	  /**
	   * Restores defaults: input is treated as a hash, both encodings are binary, and FHashAlg
	   * returns to the value initialize sets. FSpool and FContext are left as they are.
	   */
	  @Override
	  public void reset()
	  {
			FInputIsHash = true;
			FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
			FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
			FHashAlg = 28929;
	  }

	  /**
	   * Requires ElGamal key material and bases each estimate on the byte length of P, counting a
	   * null P as length 0. Ordinal 0 first rejects input longer than P. Ordinals 0 and 3 return
	   * twice P's length plus 16, ordinal 1 returns P's length, and other ordinals return 0.
	   * Example: a 128-byte P gives 272 for ordinals 0 and 3 and 128 for ordinal 1.
	   */
	  @Override
	  public int estimateOutputSize(byte[] Input, int InputStart, int InputSize, TSBPublicKeyOperation Operation)
	  {
		  int result = 0;
		  if(!(this.getKeyMaterial() instanceof TElElGamalKeyMaterial))
			  throw new EElPublicKeyCryptoError("Bad key material");

		  // The nested switch assigns a result only for ordinal 1. The values for 0 and 3 come
		  // from the second switch below.
		  switch(Operation.fpcOrdinal())
		  {
		  	case 0:{
		  		byte[] tmp = ((TElElGamalKeyMaterial)this.getKeyMaterial()).getP();
		  		int p_len = 0;
		  		if(tmp != null)
		  			p_len = tmp.length;
		  		// Equal lengths pass; only an InputSize larger than P's length throws.
		  		if(p_len < InputSize)
		  			throw new EElPublicKeyCryptoError("Input is too long");
		  		break;
		  	}
		  	case 3:break;
		  	default:{
		  		switch(Operation.fpcOrdinal())
		  		{
		  			case 1:{
		  				byte[] tmp = ((TElElGamalKeyMaterial)this.getKeyMaterial()).getP();
		  				int tmp_len = 0;
		  				if(tmp != null)
		  					tmp_len = tmp.length;
		  				result = tmp_len;
		  				break;  				
		  				
		  			}
		  			default: break;
		  		}
		  		break;
		  	}
		  }
		  // Sets the result for ordinals 0 and 3 after the first switch. (len << 1) + 16 equals 2
		  // * len + 16.
		  switch(Operation.fpcOrdinal())
		  {
		  	case 0:
		  	case 3:{
		  		byte[] tmp = ((TElElGamalKeyMaterial)this.getKeyMaterial()).getP();
		  		int tmp_len = 0;
		  			if (tmp != null)
		  				tmp_len = tmp.length;
		  		result = (tmp_len << 1) + 16;
		  		break;
		  	}
		  }
		  
		  return result;
	  }

	  /**
	   * Needs key material with a public part. Empties FSpool, then opens an encryption context
	   * with identifier 29699 on the provider chosen for pkoEncrypt with these properties.
	   */
	  @Override
	  public void encryptInit()
	  {
		  if(FKeyMaterial == null)
			  throw new EElPublicKeyCryptoError("Bad key material");
		  if(!FKeyMaterial.getPublicKey())
			  throw new EElPublicKeyCryptoError("Bad key material");
		  
		  FSpool = new byte[0];
		  // The property list lives only for the init call. adjustContextProps fills it and the
		  // provider receives it; the finally block frees it even when provider selection or init
		  // throws.
		  TElCPParameters props = new TElCPParameters();
		  
		  try
		  {
			  adjustContextProps(props);
			  FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29699, props).encryptInit(29699, 0, FKeyMaterial.FCryptoKey, props, new TSBProgressFunc(), null);
		  }
		  finally
		  {
			  //delete props
			  Object[] propsRef = new Object[]{props};
			  // freeAndNil takes a one-element holder so it can clear the reference, and the
			  // cleared value is read back into props.
			  SBUtils.freeAndNil(propsRef);
			  props = (TElCPParameters) propsRef[0];
		  }
	  }

	  /**
	   * Appends this chunk's provider output to FSpool with two provider calls. The first, with an
	   * empty buffer at offset 0, yields outSize, and FSpool grows by that much. The second writes
	   * at the old end of FSpool, and FSpool is then resized to the old length plus the size the
	   * second call reports. Example: a 10-byte spool, 32 reported and 30 written, grows to 42 and
	   * ends at 40. Needs the context from encryptInit.
	   */
	  @Override
	  public void encryptUpdate(byte[] Buffer, int BufferStart, int Size)
	  {
		  byte[] _outBuf = new byte[]{};
		  int spoolSize = 0;
		  int outSize = 0;
		  
		  outSize = 0;
		  
		  TElCustomCryptoProvider prov = FContext.getCryptoProvider();
		  
		  TElCustomCryptoContext ctx = FContext;
		  byte[][] spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = _outBuf;
	      int[] size = new int[]{outSize};
		  
	      // first pass only queries the output size
		  prov.encryptUpdate(ctx, Buffer, BufferStart, Size, spool, 0, size, null, new TSBProgressFunc(), null);
		  _outBuf = spool[0];
		  outSize = size[0];
		  
		  // A null spool counts as empty, so output is appended at offset 0.
		  spoolSize = FSpool != null ? FSpool.length : 0;
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = FSpool;
	      size = new int[]{outSize};
		  
		  ctx = FContext;
		  prov.encryptUpdate(ctx, Buffer, BufferStart, Size, spool, spoolSize, size, null, new TSBProgressFunc(), null);
		  FSpool = spool[0];
		  outSize = size[0];
		  
		  // Drops any grown capacity the second call left unused.
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
	  }

	  /**
	   * Collects the provider's closing output with the same two-call append as encryptUpdate. It
	   * then writes the whole spool through writeToOutput, including the output of earlier Update
	   * calls, and releases the context.
	   */
	  @Override
	  public void encryptFinal()
	  {
		  byte[] _outBuf = new byte[]{};
		  int spoolSize = 0;
		  int outSize = 0;
		  
		  TElCustomCryptoProvider prov = FContext.getCryptoProvider();
		  
		  TElCustomCryptoContext ctx = FContext;
		  byte[][] spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = _outBuf;
	      int[] size = new int[]{outSize};
		  
	      // first pass only queries the output size
	      prov.encryptFinal(ctx, spool, 0, size, null, new TSBProgressFunc(), null);
		  _outBuf = spool[0];
		  outSize = size[0];
		  
		  spoolSize = FSpool != null ? FSpool.length : 0;
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = FSpool;
	      size = new int[]{outSize};
	      
	      ctx = FContext;
	      prov.encryptFinal(ctx, spool, spoolSize, size, null, new TSBProgressFunc(), null);
	      FSpool = spool[0];
		  outSize = size[0];
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  this.writeToOutput(FSpool, 0, FSpool != null ? FSpool.length : 0);
		  
		  // releaseCryptoContext gets a one-element holder, and FContext takes whatever the
		  // provider leaves there, so a new operation should start from encryptInit.
		  prov = FContext.getCryptoProvider();
		  TElCustomCryptoContext[] ctxC = new TElCustomCryptoContext[1];
		  ctxC[0] = FContext;
		  prov.releaseCryptoContext(ctxC);
		  FContext = ctxC[0];
	  }

	  /**
	   * Unlike encryptInit, requires key material with a secret part. Otherwise it matches
	   * encryptInit, using pkoDecrypt for provider selection and the provider's decryptInit.
	   */
	  @Override
	  public void decryptInit()
	  {
		  if(FKeyMaterial == null)
			  throw new EElPublicKeyCryptoError("Bad key material");
		  if(!FKeyMaterial.getSecretKey())
			  throw new EElPublicKeyCryptoError("Bad key material");
		  
		  FSpool = new byte[0];
		  TElCPParameters props = new TElCPParameters();
		  
		  try
		  {
			  adjustContextProps(props);
			  FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29699, props).decryptInit(29699, 0, FKeyMaterial.FCryptoKey, props, new TSBProgressFunc(), null);
		  }
		  finally
		  {
			  //delete props
			  Object[] propsRef = new Object[]{props};
			  SBUtils.freeAndNil(propsRef);
			  props = (TElCPParameters) propsRef[0];

		  }
	  }

	  /**
	   * Same two-call append into FSpool as encryptUpdate, using the decrypt calls on the context
	   * from decryptInit.
	   */
	  @Override
	  public void decryptUpdate(byte[] Buffer, int BufferStart, int Size)
	  {
		  byte[] _outBuf = new byte[]{};
		  int spoolSize = 0;
		  int outSize = 0;
		  
		  outSize = 0;
		  
		  TElCustomCryptoProvider prov = FContext.getCryptoProvider();
		  
		  TElCustomCryptoContext ctx = FContext;
		  byte[][] spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = _outBuf;
	      int[] size = new int[]{outSize};
		  
	      // first pass only queries the output size
		  prov.decryptUpdate(ctx, Buffer, BufferStart, Size, spool, 0, size, null, new TSBProgressFunc(), null);
		  _outBuf = spool[0];
		  outSize = size[0];
		  
		  spoolSize = FSpool != null ? FSpool.length : 0;
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = FSpool;
	      size = new int[]{outSize};
		  
	      ctx = FContext;
	      prov.decryptUpdate(ctx, Buffer, BufferStart, Size, spool, spoolSize, size, null, new TSBProgressFunc(), null);
		  FSpool = spool[0];
		  outSize = size[0];
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
	  }

	  /**
	   * Appends the final decrypt output, writes the whole spool and then releases the context, in
	   * the same order as encryptFinal.
	   */
	  @Override
	  public void decryptFinal()
	  {
		  byte[] _outBuf = new byte[]{};
		  int spoolSize = 0;
		  int outSize = 0;
		  
		  TElCustomCryptoProvider prov = FContext.getCryptoProvider();
		  
		  TElCustomCryptoContext ctx = FContext;
		  byte[][] spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = _outBuf;
	      int[] size = new int[]{outSize};
		  
	      // first pass only queries the output size
	      prov.decryptFinal(ctx, spool, 0, size, null, new TSBProgressFunc(), null);
		  _outBuf = spool[0];
		  outSize = size[0];
		  
		  spoolSize = FSpool != null ? FSpool.length : 0;
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = FSpool;
	      size = new int[]{outSize};
	      
	      ctx = FContext;
	      prov.decryptFinal(ctx, spool, spoolSize, size, null, new TSBProgressFunc(), null);
	      FSpool = spool[0];
		  outSize = size[0];
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  this.writeToOutput(FSpool, 0, FSpool != null ? FSpool.length : 0);
		  
		  prov = FContext.getCryptoProvider();
		  TElCustomCryptoContext[] ctxC = new TElCustomCryptoContext[1];
		  ctxC[0] = FContext;
		  prov.releaseCryptoContext(ctxC);
		  FContext = ctxC[0];
		  
	  }

	  /**
	   * Checks only that key material exists, not whether it has a public or secret part. Detached
	   * picks pkoSign or pkoSignDetached for provider selection and is also passed to the
	   * provider's signInit.
	   */
	  @Override
	  public void signInit(boolean Detached)
	  {
		  TSBPublicKeyOperation op = !Detached ? TSBPublicKeyOperation.pkoSign : TSBPublicKeyOperation.pkoSignDetached;
		  
		  if (FKeyMaterial == null)
			  throw new EElPublicKeyCryptoError("Bad key material");
		  FSpool = new byte[0];

		  TElCPParameters props = new TElCPParameters();

		  try
		  {
			  adjustContextProps(props);

			  FContext = getSuitableCryptoProvider(op, 29699, props).signInit(29699, FKeyMaterial.FCryptoKey, Detached, props, new TSBProgressFunc(), null);
		  }
		  finally
		  {
			  Object[] propsRef = new Object[]{props};
			  SBUtils.freeAndNil(propsRef);
			  props = (TElCPParameters) propsRef[0];
		  }
	  }

	  /**
	   * Same two-call append into FSpool as encryptUpdate, using the sign calls on the context
	   * from signInit.
	   */
	  @Override
	  public void signUpdate(byte[] Buffer, int BufferStart, int Size)
	  {
		  byte[] _outBuf = new byte[]{};
		  int spoolSize = 0;
		  int outSize = 0;
		  
		  outSize = 0;
		  
		  TElCustomCryptoProvider prov = FContext.getCryptoProvider();
		  
		  TElCustomCryptoContext ctx = FContext;
		  byte[][] spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = _outBuf;
	      int[] size = new int[]{outSize};
		  
	      // first pass only queries the output size
		  prov.signUpdate(ctx, Buffer, BufferStart, Size, spool, 0, size, null, new TSBProgressFunc(), null);
		  _outBuf = spool[0];
		  outSize = size[0];
		  
		  spoolSize = FSpool != null ? FSpool.length : 0;
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = FSpool;
	      size = new int[]{outSize};
		  
	      ctx = FContext;
	      prov.signUpdate(ctx, Buffer, BufferStart, Size, spool, spoolSize, size, null, new TSBProgressFunc(), null);
		  FSpool = spool[0];
		  outSize = size[0];
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
	  }

	  /**
	   * The spool written at the end holds everything the sign Update and Final calls produced.
	   * The context is released after the write.
	   */
	  @Override
	  public void signFinal()
	  {
		  byte[] _outBuf = new byte[]{};
		  int spoolSize = 0;
		  int outSize = 0;
		  
		  TElCustomCryptoProvider prov = FContext.getCryptoProvider();
		  
		  TElCustomCryptoContext ctx = FContext;
		  byte[][] spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = _outBuf;
	      int[] size = new int[]{outSize};
		  
	      // first pass only queries the output size
	      prov.signFinal(ctx, spool, 0, size, null, new TSBProgressFunc(),  null);
		  _outBuf = spool[0];
		  outSize = size[0];
		  
		  spoolSize = FSpool != null ? FSpool.length : 0;
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = FSpool;
	      size = new int[]{outSize};
	      
	      ctx = FContext;
	      prov.signFinal(ctx, spool, spoolSize, size, null, new TSBProgressFunc(),  null);
	      FSpool = spool[0];
		  outSize = size[0];
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  this.writeToOutput(FSpool, 0, FSpool != null ? FSpool.length : 0);
		  
		  prov = FContext.getCryptoProvider();
		  TElCustomCryptoContext[] ctxC = new TElCustomCryptoContext[1];
		  ctxC[0] = FContext;
		  prov.releaseCryptoContext(ctxC);
		  FContext = ctxC[0];		  
	  }

	  /**
	   * Needs key material with a public part. Detached picks pkoVerify or pkoVerifyDetached, and
	   * the signature slice goes to the provider here, before any verifyUpdate data.
	   */
	  @Override
	  public void verifyInit(boolean Detached, byte[] SignatureBytes, int SignatureBytesStart, int SignatureBytesSize)
	  {
		  TSBPublicKeyOperation op = !Detached ? TSBPublicKeyOperation.pkoVerify : TSBPublicKeyOperation.pkoVerifyDetached;
		  
		  if (FKeyMaterial == null)
			  throw new EElPublicKeyCryptoError("Bad key material");
		  if (!FKeyMaterial.getPublicKey())
			  throw new EElPublicKeyCryptoError("Bad key material");
		  FSpool = new byte[0];
		  
		  TElCPParameters props = new TElCPParameters();
		  try
		  {
			  adjustContextProps(props);

			  FContext = getSuitableCryptoProvider(op, 29699, props).verifyInit(29699, FKeyMaterial.FCryptoKey, SignatureBytes, SignatureBytesStart, SignatureBytesSize, props, new TSBProgressFunc(), null);
		  }
		  finally
		  {
			  Object[] propsRef = new Object[]{props};
			  SBUtils.freeAndNil(propsRef);
			  props = (TElCPParameters) propsRef[0];
		  }
	  }

	  /**
	   * Runs the same two-call append, then maps the second call's return code: 0 to success, 1 to
	   * invalid signature, 2 to key not found, anything else to failure. The first call's return
	   * value is not read, and the context is released before the result is returned.
	   */
	  @Override
	  public TSBPublicKeyVerificationResult verifyFinal()
	  {
		  byte[] _outBuf = new byte[]{};		  
		  int spoolSize = 0;
		  int outSize = 0;
		  TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		  
		  TElCustomCryptoProvider prov = FContext.getCryptoProvider();
		  
		  TElCustomCryptoContext ctx = FContext;
		  byte[][] spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = _outBuf;
	      int[] size = new int[]{outSize};
		  
	      // first pass only queries the output size
	      prov.verifyFinal(ctx, spool, 0, size, null, new TSBProgressFunc(),  null);
		  _outBuf = spool[0];
		  outSize = size[0];
		  
		  spoolSize = FSpool != null ? FSpool.length : 0;
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = FSpool;
	      size = new int[]{outSize};
	      
	      ctx = FContext;
		  
	      int resultCode = prov.verifyFinal(ctx, spool, spoolSize, size, null, new TSBProgressFunc(),  null);
	      FSpool = spool[0];
		  outSize = size[0];
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  switch(resultCode)
		  {
		  	case 0: 
		  		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		  		break;
		  	case 1:
		  		result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		  		break;
		  	case 2:
		  		result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
		  		break;
		  	default: 
		  		result = TSBPublicKeyVerificationResult.pkvrFailure;
		  		break;
		  }
		  
		  prov = FContext.getCryptoProvider();
		  TElCustomCryptoContext[] ctxC = new TElCustomCryptoContext[1];
		  ctxC[0] = FContext;
		  prov.releaseCryptoContext(ctxC);
		  FContext = ctxC[0];
		  
		  return result;
	  }

	  /**
	   * This and getSupportsSigning both return true without checking key material.
	   */
	  @Override
	  public boolean getSupportsEncryption()
	  {
		  return true;
	  }

	  @Override
	  public boolean getSupportsSigning()
	  {
		  return true;
	  }

	  /**
	   * Same two-call append into FSpool as encryptUpdate, using the verify calls on the context
	   * from verifyInit.
	   */
	  @Override
	  public void verifyUpdate(byte[] Buffer, int BufferStart, int Size)
	  {
		  byte[] _outBuf = new byte[]{};
		  int spoolSize = 0;
		  int outSize = 0;
		  
		  outSize = 0;
		  
		  TElCustomCryptoProvider prov = FContext.getCryptoProvider();
		  
		  TElCustomCryptoContext ctx = FContext;
		  byte[][] spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = _outBuf;
	      int[] size = new int[]{outSize};
		  
	      // first pass only queries the output size
		  prov.verifyUpdate(ctx, Buffer, BufferStart, Size, spool, 0, size, null, new TSBProgressFunc(), null);
		  _outBuf = spool[0];
		  outSize = size[0];
		  
		  spoolSize = FSpool != null ? FSpool.length : 0;
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
		  
		  spool = new byte[1][];
	      ArrayHelper.initArray(spool, 0);
	      spool[0] = FSpool;
	      size = new int[]{outSize};
		  
	      ctx = FContext;
	      prov.verifyUpdate(ctx, Buffer, BufferStart, Size, spool, spoolSize, size, null, new TSBProgressFunc(), null);
		  FSpool = spool[0];
		  outSize = size[0];
		  
		  FSpool = (byte[])ArrayHelper.resizeArray(FSpool, new byte[((spoolSize + outSize))], false, true);
	  }

	  /**
	   * While FBusy is set, the call returns without changing anything and without an error.
	   * Otherwise only TElElGamalKeyMaterial is accepted; null also fails the instanceof test and
	   * throws.
	   */
	  @Override
	  public void setKeyMaterial(TElPublicKeyMaterial value)
	  {
		  if (FBusy)
			  return;
		  
		  if (!(value instanceof TElElGamalKeyMaterial))
			  throw new EElPublicKeyCryptoError("Invalid key material type");
		  
		  FKeyMaterial = value;
	  }

}
