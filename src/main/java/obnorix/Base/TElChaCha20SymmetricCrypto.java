/*
 * Extends TElSymmetricCrypto with one piece of state of its own, a counter kept in FCounter and
 * mirrored into the provider context under the SB_CTXPROP_CHACHA20_COUNTER property whenever
 * FContext is set. Instances come either from the public constructors or from the static create
 * overloads, each of which binds a typed VirtualClassMethodInvoker subclass to the class given as
 * acls and runs the matching create__fpcvirtualclassmethod__, which calls the constructor of the
 * same shape. The getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads add nothing and
 * forward to the TElSymmetricCrypto statics with identical arguments.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElChaCha20SymmetricCrypto extends TElSymmetricCrypto
{
    
    /**
     * Runs the helper once when the class is loaded; the helper's body is empty, so loading the
     * class triggers nothing else from here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Local copy of the counter. getCounter reads it only while FContext is null, but setCounter
     * writes it in every case.
     */
    int FCounter;
    
    /**
     * The source of the result depends on FContext. With a context, the value is read back from
     * the context property buffer through getIntegerPropFromBuffer (0 passed as its second
     * argument), so it reflects what the context holds, not FCounter. Without one, FCounter is
     * returned. Example: setCounter(5) with a context attached, then getCounter(), gives 5 as long
     * as nothing else has rewritten that property.
     */
    public final int getCounter()
    {
        int result = 0;
        if (FContext != null)
            result = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER), null), 0);
        else
            result = FCounter;
        return result;
    }
    
    /**
     * The superclass init runs first, then FCounter is zeroed. Only the local field is reset: a
     * counter property already stored in FContext stays as it was. While a context is attached,
     * getCounter can therefore still return a nonzero value after init.
     */
    @Override
    public void init()
    {
        super.init();
        FCounter = 0;
    }
    
    /**
     * FCounter is written unconditionally. When a context exists, the same value is also stored as
     * the buffer built by getBufferFromInteger, which keeps the two copies equal. With no context,
     * the value lives only in FCounter.
     */
    public final void setCounter(int value)
    {
        FCounter = value;
        if (FContext != null)
            FContext.setContextProp(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER), SBCryptoProvUtils.getBufferFromInteger(value));
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Passes all four values unchanged to the superclass and sets nothing locally, so FCounter
     * keeps its Java default of 0 until init or setCounter runs.
     */
    public TElChaCha20SymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
    	super(keyLength, blockLength, mode, provider);
    }

	/**
	 * Returns whatever the resolved create__fpcvirtualclassmethod__ produces, cast to this type.
	 * When acls is this class, that is the four-argument constructor above.
	 */
	public static TElChaCha20SymmetricCrypto create(Class acls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      // resolves create__fpcvirtualclassmethod__ on the given class by reflection and calls it
      CreateIntIntModeProvider invoker = new CreateIntIntModeProvider();
      // The invoker bound to acls, the method name and the type array is copied by fpcDeepCopy
      // into the empty invoker created above, and that copy is the one invoked. The array starts
      // with Class.class to mirror the full static signature, so it must change together with that
      // method's parameters.
      new CreateIntIntModeProvider(acls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);
      // Only the four values after acls are handed over; the two ints are autoboxed into the
      // invoker's Object array.
      return invoker.invoke(keyLength, blockLength, mode, provider);
    }

    /**
     * Target of the lookup in create. acls is part of the signature so the type array matches, but
     * the body ignores it.
     */
    public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class acls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      return new TElChaCha20SymmetricCrypto(keyLength, blockLength, mode, provider);
    }

	/**
	 * Static methods are hidden rather than overridden in Java, so this overload only makes the
	 * superclass query callable through this class; acls and every argument pass through
	 * unchanged.
	 */
	public static void getDefaultKeyAndBlockLengths(Class acls, int algorithm, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProvider provider)
    {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(acls, algorithm, keyAndBlockLengths, provider);
    }

    /**
     * Same pass-through as above, aimed at the superclass's __fpcvirtualclassmethod__ variant
     * rather than its dispatching entry point.
     */
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class acls, int algorithm, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProvider provider)
    {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(acls, algorithm, keyAndBlockLengths, provider);
    }

	/**
	 * Answers with exactly what the superclass reports for the numeric algorithm; no
	 * ChaCha20-specific check is added here.
	 */
	public static boolean isAlgorithmSupported(Class acls, int algorithm, TElCustomCryptoProvider provider)
    {
      return TElSymmetricCrypto.isAlgorithmSupported(acls, algorithm, provider);
    }

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class acls, int algorithm, TElCustomCryptoProvider provider)
    {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(acls, algorithm, provider);
    }

	/**
	 * Same as the four-argument constructor, with the provider manager also passed to the
	 * superclass.
	 */
	public TElChaCha20SymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
    	super(keyLength, blockLength, mode, providerManager, provider);
    }

	/**
	 * Same dispatch pattern as the first create. Here the type array has six entries, Class.class
	 * first, while invoke receives the five values that follow acls.
	 */
	public static TElChaCha20SymmetricCrypto create(Class acls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      CreateIntIntModeManagerProvider invoker = new CreateIntIntModeManagerProvider();
      new CreateIntIntModeManagerProvider(acls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);
      return invoker.invoke(keyLength, blockLength, mode, providerManager, provider);
    }

    /**
     * Lookup target for the overload above; acls is again unused in the body.
     */
    public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class acls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      return new TElChaCha20SymmetricCrypto(keyLength, blockLength, mode, providerManager, provider);
    }

	/**
	 * Forwards with the manager included; whatever the superclass writes into keyAndBlockLengths
	 * is what the caller sees.
	 */
	public static void getDefaultKeyAndBlockLengths(Class acls, int algorithm, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(acls, algorithm, keyAndBlockLengths, providerManager, provider);
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class acls, int algorithm, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(acls, algorithm, keyAndBlockLengths, providerManager, provider);
    }

	public static boolean isAlgorithmSupported(Class acls, int algorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      return TElSymmetricCrypto.isAlgorithmSupported(acls, algorithm, providerManager, provider);
    }

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class acls, int algorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(acls, algorithm, providerManager, provider);
    }

	/**
	 * keyLength is not passed on. The superclass receives the fixed value 28708 together with mode
	 * and provider, and FMode is then assigned directly from mode.
	 */
	public TElChaCha20SymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super(28708, mode, provider);
        this.FMode = mode;
    }

	/**
	 * Dispatches to the (Class, int, mode, provider) create__fpcvirtualclassmethod__. The array
	 * below must list exactly those four types in that order.
	 */
	public static TElChaCha20SymmetricCrypto create(Class acls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      CreateIntModeProvider invoker = new CreateIntModeProvider();
      new CreateIntModeProvider(acls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);
      return invoker.invoke(keyLength, mode, provider);
    }

    /**
     * Runs the constructor that puts 28708 in place of keyLength, so the keyLength given to create
     * does not reach the superclass on this path.
     */
    public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class acls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      return new TElChaCha20SymmetricCrypto(keyLength, mode, provider);
    }

	/**
	 * Declares ClassNotFoundException, so callers must handle it, unlike the
	 * __fpcvirtualclassmethod__ variant below, which declares none.
	 */
	public static void getDefaultKeyAndBlockLengths(Class acls, byte [] algoOid, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(acls, algoOid, keyAndBlockLengths, provider);
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class acls, byte [] algoOid, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProvider provider)
    {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(acls, algoOid, keyAndBlockLengths, provider);
    }

	/**
	 * OID-based check forwarded unchanged; the algoOid array is passed as the same reference, with
	 * no copy made here.
	 */
	public static boolean isAlgorithmSupported(Class acls, byte [] algoOid, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
      return TElSymmetricCrypto.isAlgorithmSupported(acls, algoOid, provider);
    }

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class acls, byte [] algoOid, TElCustomCryptoProvider provider)
    {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(acls, algoOid, provider);
    }

	/**
	 * Unlike the three-argument int constructor, this one forwards keyLength to the superclass,
	 * and only FMode is set locally afterward.
	 */
	public TElChaCha20SymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
    	super(keyLength, mode, providerManager, provider);
        this.FMode = mode;
    }

	/**
	 * The type array holds five entries for the (Class, int, mode, manager, provider) signature;
	 * invoke gets the last four values.
	 */
	public static TElChaCha20SymmetricCrypto create(Class acls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      CreateIntModeManagerProvider invoker = new CreateIntModeManagerProvider();
      new CreateIntModeManagerProvider(acls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);
      return invoker.invoke(keyLength, mode, providerManager, provider);
    }

    public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class acls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      return new TElChaCha20SymmetricCrypto(keyLength, mode, providerManager, provider);
    }

	/**
	 * Manager-aware OID overload. It declares ClassNotFoundException just as the provider-only one
	 * does.
	 */
	public static void getDefaultKeyAndBlockLengths(Class acls, byte [] algoOid, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(acls, algoOid, keyAndBlockLengths, providerManager, provider);
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class acls, byte [] algoOid, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(acls, algoOid, keyAndBlockLengths, providerManager, provider);
    }

	public static boolean isAlgorithmSupported(Class acls, byte [] algoOid, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
      return TElSymmetricCrypto.isAlgorithmSupported(acls, algoOid, providerManager, provider);
    }

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class acls, byte [] algoOid, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(acls, algoOid, providerManager, provider);
    }

	/**
	 * The superclass receives the same fixed 28708 as the int-and-mode constructor, followed by a
	 * direct assignment to FMode.
	 */
	public TElChaCha20SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super(28708, mode, provider);
        this.FMode = mode;
    }

	/**
	 * Shortest dispatch: the array lists Class.class, the mode type and the provider type, and
	 * invoke receives mode and provider.
	 */
	public static TElChaCha20SymmetricCrypto create(Class acls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      CreateModeProvider invoker = new CreateModeProvider();
      new CreateModeProvider(acls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);
      return invoker.invoke(mode, provider);
    }

    public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class acls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      return new TElChaCha20SymmetricCrypto(mode, provider);
    }

	/**
	 * Delegates to the superclass mode/manager/provider constructor and then sets FMode from mode.
	 */
	public TElChaCha20SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
    	super(mode, providerManager, provider);
        this.FMode = mode;
    }

	public static TElChaCha20SymmetricCrypto create(Class acls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      CreateModeManagerProvider invoker = new CreateModeManagerProvider();
      new CreateModeManagerProvider(acls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(invoker);
      return invoker.invoke(mode, providerManager, provider);
    }

    public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class acls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      return new TElChaCha20SymmetricCrypto(mode, providerManager, provider);
    }

	/**
	 * The superclass receives 28708, mode and provider; the key array is not among the values
	 * passed to it here. FMode is set afterward.
	 */
	public TElChaCha20SymmetricCrypto(byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super(28708, mode, provider);
        this.FMode = mode;
    }

	public static TElChaCha20SymmetricCrypto create(Class acls, byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
      // Same dispatch as the other create overloads, except that the byte[] parameter type is
      // obtained by name.
      CreateBytesModeProvider invoker = new CreateBytesModeProvider();
      // "[B" is the JVM binary name of byte[], so forName returns byte[].class. This call is why
      // the byte-array create overloads declare the checked ClassNotFoundException.
      Class<?> byteArrayClass = Class.forName("[B");
      Class<?>[] paramTypes = { Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class };
      new CreateBytesModeProvider(acls, "create__fpcvirtualclassmethod__", paramTypes).fpcDeepCopy(invoker);
      return invoker.invoke(key, mode, provider);
    }

    /**
     * Lookup target for the byte-array create; it passes the key, mode and provider to the
     * constructor above.
     */
    public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class acls, byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      return new TElChaCha20SymmetricCrypto(key, mode, provider);
    }

	/**
	 * Unlike the three-argument key constructor, this one passes key, mode, manager and provider
	 * to the superclass, then sets FMode.
	 */
	public TElChaCha20SymmetricCrypto(byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
    	super(key, mode, providerManager, provider);
        this.FMode = mode;
    }

	/**
	 * Same lookup as the previous create, with the manager type inserted before the provider type
	 * in the array.
	 */
	public static TElChaCha20SymmetricCrypto create(Class acls, byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
      CreateBytesModeManagerProvider invoker = new CreateBytesModeManagerProvider();
      Class<?> byteArrayClass = Class.forName("[B");
      Class<?>[] paramTypes = { Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class };
      new CreateBytesModeManagerProvider(acls, "create__fpcvirtualclassmethod__", paramTypes).fpcDeepCopy(invoker);
      return invoker.invoke(key, mode, providerManager, provider);
    }

    public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class acls, byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
      return new TElChaCha20SymmetricCrypto(key, mode, providerManager, provider);
    }


	/**
	 * Plain constructor delegating to the superclass with no arguments; FCounter starts at 0.
	 */
	public TElChaCha20SymmetricCrypto()
    {
		super();
    }


	/**
	 * Typed wrapper for the (int, mode, provider) create overload. create uses the no-argument
	 * constructor to make the empty invoker that fpcDeepCopy fills. The other two constructors
	 * hand their arguments to VirtualClassMethodInvoker.
	 */
	public static final class CreateIntModeProvider extends VirtualClassMethodInvoker
	{
		public CreateIntModeProvider(){}
		public CreateIntModeProvider(Object targetObject, String pmpname, Class<?>[] paramTypes) { super(targetObject, pmpname, paramTypes); }
		public CreateIntModeProvider(MethodRecord mi) { super(mi); }

		public final TElChaCha20SymmetricCrypto invoke(int param1, TSBSymmetricCryptoMode param2, TElCustomCryptoProvider param3)
		{
			// param1 is autoboxed to Integer, and the result is cast. A resolved method that
			// returned another type would raise ClassCastException here, while a null result
			// passes through.
			return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { param1, param2, param3 });
		}
	}

	/**
	 * Wrapper for the byte-array overload. The array reference is placed in the Object array as
	 * is.
	 */
	public static final class CreateBytesModeProvider extends VirtualClassMethodInvoker
	{
		public CreateBytesModeProvider(){}
		public CreateBytesModeProvider(Object targetObject, String pmpname, Class<?>[] paramTypes) { super(targetObject, pmpname, paramTypes); }
		public CreateBytesModeProvider(MethodRecord mi) { super(mi); }

		public final TElChaCha20SymmetricCrypto invoke(byte [] param1, TSBSymmetricCryptoMode param2, TElCustomCryptoProvider param3)
		{
			return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { param1, param2, param3 });
		}
	}

	/**
	 * Two-value wrapper. The order of its Object array, mode then provider, has to match the type
	 * array that follows Class.class in create.
	 */
	public static final class CreateModeProvider extends VirtualClassMethodInvoker
	{
		public CreateModeProvider(){}
		public CreateModeProvider(Object targetObject, String pmpname, Class<?>[] paramTypes) { super(targetObject, pmpname, paramTypes); }
		public CreateModeProvider(MethodRecord mi) { super(mi); }

		public final TElChaCha20SymmetricCrypto invoke(TSBSymmetricCryptoMode param1, TElCustomCryptoProvider param2)
		{
			return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { param1, param2 });
		}
	}

	/**
	 * Four-value wrapper used by the int, mode, manager and provider create. Argument order
	 * mirrors that overload's parameter list minus acls.
	 */
	public static final class CreateIntModeManagerProvider extends VirtualClassMethodInvoker
	{
		public CreateIntModeManagerProvider(){}
		public CreateIntModeManagerProvider(Object targetObject, String pmpname, Class<?>[] paramTypes) { super(targetObject, pmpname, paramTypes); }
		public CreateIntModeManagerProvider(MethodRecord mi) { super(mi); }

		public final TElChaCha20SymmetricCrypto invoke(int param1, TSBSymmetricCryptoMode param2, TElCustomCryptoProviderManager param3, TElCustomCryptoProvider param4)
		{
			return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { param1, param2, param3, param4 });
		}
	}

	/**
	 * Byte-array wrapper that also carries the manager. It pairs with the create that builds its
	 * type array through Class.forName.
	 */
	public static final class CreateBytesModeManagerProvider extends VirtualClassMethodInvoker
	{
		public CreateBytesModeManagerProvider(){}
		public CreateBytesModeManagerProvider(Object targetObject, String pmpname, Class<?>[] paramTypes) { super(targetObject, pmpname, paramTypes); }
		public CreateBytesModeManagerProvider(MethodRecord mi) { super(mi); }

		public final TElChaCha20SymmetricCrypto invoke(byte [] param1, TSBSymmetricCryptoMode param2, TElCustomCryptoProviderManager param3, TElCustomCryptoProvider param4)
		{
			return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { param1, param2, param3, param4 });
		}
	}

	/**
	 * Three-value wrapper for the mode, manager and provider create. Mode comes first, matching
	 * the declared type array.
	 */
	public static final class CreateModeManagerProvider extends VirtualClassMethodInvoker
	{
		public CreateModeManagerProvider(){}
		public CreateModeManagerProvider(Object targetObject, String pmpname, Class<?>[] paramTypes) { super(targetObject, pmpname, paramTypes); }
		public CreateModeManagerProvider(MethodRecord mi) { super(mi); }

		public final TElChaCha20SymmetricCrypto invoke(TSBSymmetricCryptoMode param1, TElCustomCryptoProviderManager param2, TElCustomCryptoProvider param3)
		{
			return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { param1, param2, param3 });
		}
	}

	/**
	 * Wrapper for the create taking key length and block length. Both ints are boxed in order
	 * ahead of mode and provider.
	 */
	public static final class CreateIntIntModeProvider extends VirtualClassMethodInvoker
	{
		public CreateIntIntModeProvider(){}
		public CreateIntIntModeProvider(Object targetObject, String pmpname, Class<?>[] paramTypes) { super(targetObject, pmpname, paramTypes); }
		public CreateIntIntModeProvider(MethodRecord mi) { super(mi); }

		public final TElChaCha20SymmetricCrypto invoke(int param1, int param2, TSBSymmetricCryptoMode param3, TElCustomCryptoProvider param4)
		{
			return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { param1, param2, param3, param4 });
		}
	}

	/**
	 * Largest wrapper, five values. Its packing order (two ints, mode, manager, provider) must
	 * stay aligned with the six-entry type array built in the matching create.
	 */
	public static final class CreateIntIntModeManagerProvider extends VirtualClassMethodInvoker
	{
		public CreateIntIntModeManagerProvider(){}
		public CreateIntIntModeManagerProvider(Object targetObject, String pmpname, Class<?>[] paramTypes) { super(targetObject, pmpname, paramTypes); }
		public CreateIntIntModeManagerProvider(MethodRecord mi) { super(mi); }

		public final TElChaCha20SymmetricCrypto invoke(int param1, int param2, TSBSymmetricCryptoMode param3, TElCustomCryptoProviderManager param4, TElCustomCryptoProvider param5)
		{
			return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[] { param1, param2, param3, param4, param5 });
		}
	}

}
