/*
 * Provides a CAST-128 variant of TElSymmetricCrypto. Every constructor passes its arguments
 * straight to the base class, and only the mode-and-provider constructor also sets FAlgID. Each
 * static create overload builds a VirtualClassMethodInvoker subclass aimed at the same-shaped
 * create__fpcvirtualclassmethod__ method on the passed class, copies it into a fresh invoker and
 * calls it, so the class argument decides which static factory runs. Each factory then calls the
 * matching constructor. The getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads only
 * forward to TElSymmetricCrypto, and each nested invoker boxes its arguments into an Object array
 * in parameter order and casts the returned object back.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Overloads come in pairs: one takes a single TElCustomCryptoProvider, and the other takes a
 * TElCustomCryptoProviderManager plus a preferred provider; key size, key size with block size,
 * raw key bytes, or mode alone decide the rest of each signature.
 */
public class TElCAST128SymmetricCrypto 
	extends TElSymmetricCrypto
{




	/**
	 * Dispatches through cls instead of calling the constructor directly. The lookup uses the name
	 * create__fpcvirtualclassmethod__ and five parameter types, which must match that method's
	 * declared signature in count and order, with the leading Class.class standing for its self
	 * parameter.
	 */
	public static TElCAST128SymmetricCrypto create(Class cls, int keySize, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		// vm starts empty; the fully configured invoker built on the next line is copied into it
		// by fpcDeepCopy, and only vm is invoked afterwards.
		IntIntModeProviderInvoker vm = new IntIntModeProviderInvoker();
		new IntIntModeProviderInvoker(
			cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, 
			TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}
			).fpcDeepCopy(vm);
		// The class argument is not in this call; the four values go to
		// IntIntModeProviderInvoker.invoke, which boxes keySize and blockSize and casts the
		// returned object to this class, so a factory on cls that returns another type fails with
		// ClassCastException.
		return vm.invoke(keySize, blockSize, mode, provider);
	}
	/**
	 * Target of the lookup in create when cls is this class; self is never read, so this method
	 * always returns a plain TElCAST128SymmetricCrypto.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class self, int keySize, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		TElCAST128SymmetricCrypto _result = (TElCAST128SymmetricCrypto) (new TElCAST128SymmetricCrypto(keySize, blockSize, mode, provider));
		return _result;
	}
	/**
	 * Adds nothing specific to CAST-128: cls, the int algorithm code, the caller's keyLengths
	 * object and the provider all go unchanged to the base class method.
	 */
	public static void getDefaultKeyAndBlockLengths(Class cls, int algorithm, TElSymmetricKeyAndBlockLengths keyLengths, TElCustomCryptoProvider customCryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, keyLengths, customCryptoProvider);
	}
	/**
	 * Same pass-through as getDefaultKeyAndBlockLengths, but aimed at the base method that takes
	 * self.
	 */
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class self, int algorithm, TElSymmetricKeyAndBlockLengths keyLengths, TElCustomCryptoProvider customCryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(self, algorithm, keyLengths, customCryptoProvider);
	}
	/**
	 * The result comes entirely from TElSymmetricCrypto.isAlgorithmSupported; here the algorithm
	 * is an int code, unlike the byte[] overloads further down.
	 */
	public static boolean isAlgorithmSupported(Class cls, int algorithm, TElCustomCryptoProvider customCryptoProvider)
	{
		boolean _result = TElSymmetricCrypto.isAlgorithmSupported(cls, algorithm, customCryptoProvider);
		return _result;
	}
	/**
	 * Forwards self as is, so the base class sees the caller's class rather than this one.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class self, int algorithm, TElCustomCryptoProvider customCryptoProvider)
	{
		boolean _result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(self, algorithm, customCryptoProvider);
		return _result;
	}

	/**
	 * Key size and block size reach the base constructor without any check here, and this overload
	 * does not assign FAlgID.
	 */
	public TElCAST128SymmetricCrypto(int keySize, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		super(keySize, blockSize, mode, provider);
	}
















































	/**
	 * Same dispatch as the provider-only create, but the type array has six entries, adding
	 * TElCustomCryptoProviderManager before the preferred provider; both are passed through as
	 * given.
	 */
	public static TElCAST128SymmetricCrypto create(Class cls, int keySize, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		// Empty destination for fpcDeepCopy, as in every create overload.
		IntIntModeManagerProviderInvoker vm = new IntIntModeManagerProviderInvoker();
		new IntIntModeManagerProviderInvoker(
			cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, 
			TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}
			).fpcDeepCopy(vm);
		// invoke fills a five-slot array in the order keySize, blockSize, mode, manager, preferred
		// provider, matching the target's parameters after self.
		return vm.invoke(keySize, blockSize, mode, customCryptoProviderManager, preferredCryptoProvider);
	}
	/**
	 * self is unused; the manager and preferred provider go straight to the five-argument
	 * constructor.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class self, int keySize, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		TElCAST128SymmetricCrypto _result = (TElCAST128SymmetricCrypto) (new TElCAST128SymmetricCrypto(keySize, blockSize, mode, customCryptoProviderManager, preferredCryptoProvider));
		return _result;
	}
	/**
	 * Manager-based forwarder; keyLengths is handed to the base method as the same object the
	 * caller supplied.
	 */
	public static void getDefaultKeyAndBlockLengths(Class cls, int algorithm, TElSymmetricKeyAndBlockLengths keyLengths, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, keyLengths, customCryptoProviderManager, preferredCryptoProvider);
	}
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class self, int algorithm, TElSymmetricKeyAndBlockLengths keyLengths, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(self, algorithm, keyLengths, customCryptoProviderManager, preferredCryptoProvider);
	}
	/**
	 * Result comes from the base class's manager-based overload with no change.
	 */
	public static boolean isAlgorithmSupported(Class cls, int algorithm, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		boolean _result = TElSymmetricCrypto.isAlgorithmSupported(cls, algorithm, customCryptoProviderManager, preferredCryptoProvider);
		return _result;
	}
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class self, int algorithm, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		boolean _result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(self, algorithm, customCryptoProviderManager, preferredCryptoProvider);
		return _result;
	}

	/**
	 * Passes key size, block size, mode, manager and preferred provider to the base constructor in
	 * the same order; FAlgID is not set here.
	 */
	public TElCAST128SymmetricCrypto(int keySize, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		super(keySize, blockSize, mode, customCryptoProviderManager, preferredCryptoProvider);
	}
















































	/**
	 * Without a block size, the four-entry type array Class, int, mode, provider resolves the
	 * key-size-only factory rather than the two-int one.
	 */
	public static TElCAST128SymmetricCrypto create(Class cls, int keySize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		IntModeProviderInvoker vm = new IntModeProviderInvoker();
		new IntModeProviderInvoker(
			cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, 
			TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}
			).fpcDeepCopy(vm);
		// keySize is boxed to Integer in slot 0 by IntModeProviderInvoker.invoke.
		return vm.invoke(keySize, mode, provider);
	}
	/**
	 * Reached through create; builds the instance with the three-argument key-size constructor.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class self, int keySize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		TElCAST128SymmetricCrypto _result = (TElCAST128SymmetricCrypto) (new TElCAST128SymmetricCrypto(keySize, mode, provider));
		return _result;
	}
	/**
	 * Identifies the algorithm by a byte array instead of an int code. The array is forwarded
	 * untouched; final only stops the parameter from being reassigned and does not make the bytes
	 * read-only.
	 */
	public static void getDefaultKeyAndBlockLengths(Class cls, final byte[] algorithmType, TElSymmetricKeyAndBlockLengths keyLengths, TElCustomCryptoProvider customCryptoProvider)
		 throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithmType, keyLengths, customCryptoProvider);
	}
	/**
	 * Unlike the wrapper above it, this variant declares no ClassNotFoundException.
	 */
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class self, final byte[] algorithmType, TElSymmetricKeyAndBlockLengths keyLengths, TElCustomCryptoProvider customCryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(self, algorithmType, keyLengths, customCryptoProvider);
	}
	/**
	 * Same byte[] algorithm form as getDefaultKeyAndBlockLengths; the boolean is whatever the base
	 * class returns.
	 */
	public static boolean isAlgorithmSupported(Class cls, final byte[] algorithmType, TElCustomCryptoProvider customCryptoProvider)
		 throws ClassNotFoundException
	{
		boolean _result = TElSymmetricCrypto.isAlgorithmSupported(cls, algorithmType, customCryptoProvider);
		return _result;
	}
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class self, final byte[] algorithmType, TElCustomCryptoProvider customCryptoProvider)
	{
		boolean _result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(self, algorithmType, customCryptoProvider);
		return _result;
	}

	/**
	 * Only a key size is given, so any block size is left to the base constructor.
	 */
	public TElCAST128SymmetricCrypto(int keySize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		super(keySize, mode, provider);
	}
















































	/**
	 * Four parameter types after Class.class (int, mode, manager, provider) select the
	 * manager-based key-size factory.
	 */
	public static TElCAST128SymmetricCrypto create(Class cls, int keySize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		IntModeManagerProviderInvoker vm = new IntModeManagerProviderInvoker();
		new IntModeManagerProviderInvoker(
			cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, 
			TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}
			).fpcDeepCopy(vm);
		// The manager and preferred provider fill slots 2 and 3 of the invoker's array.
		return vm.invoke(keySize, mode, customCryptoProviderManager, preferredCryptoProvider);
	}
	/**
	 * self is unused; the result always comes from the four-argument key-size constructor.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class self, int keySize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		TElCAST128SymmetricCrypto _result = (TElCAST128SymmetricCrypto) (new TElCAST128SymmetricCrypto(keySize, mode, customCryptoProviderManager, preferredCryptoProvider));
		return _result;
	}
	/**
	 * Manager-based byte[] forwarder; nothing is read or changed here.
	 */
	public static void getDefaultKeyAndBlockLengths(Class cls, final byte[] algorithmType, TElSymmetricKeyAndBlockLengths keyLengths, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
		 throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithmType, keyLengths, customCryptoProviderManager, preferredCryptoProvider);
	}
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class self, final byte[] algorithmType, TElSymmetricKeyAndBlockLengths keyLengths, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(self, algorithmType, keyLengths, customCryptoProviderManager, preferredCryptoProvider);
	}
	/**
	 * Returns the base result for the byte[] identifier with the manager and preferred provider.
	 */
	public static boolean isAlgorithmSupported(Class cls, final byte[] algorithmType, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
		 throws ClassNotFoundException
	{
		boolean _result = TElSymmetricCrypto.isAlgorithmSupported(cls, algorithmType, customCryptoProviderManager, preferredCryptoProvider);
		return _result;
	}
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class self, final byte[] algorithmType, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		boolean _result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(self, algorithmType, customCryptoProviderManager, preferredCryptoProvider);
		return _result;
	}

	/**
	 * Leaves block size and FAlgID to the base constructor.
	 */
	public TElCAST128SymmetricCrypto(int keySize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		super(keySize, mode, customCryptoProviderManager, preferredCryptoProvider);
	}
















































	/**
	 * The only constructor in this class that assigns FAlgID. The assignment comes after super
	 * returns, so it overwrites any value the base constructor stored there.
	 */
	public TElCAST128SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		super(mode, provider);
		// CAST-128 algorithm identifier
		FAlgID = 28691;
		return;
	}
	/**
	 * A three-entry type array (Class, mode, provider) selects the mode-only factory, which builds
	 * through the FAlgID-setting constructor.
	 */
	public static TElCAST128SymmetricCrypto create(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		ModeProviderInvoker vm = new ModeProviderInvoker();
		new ModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, 
			TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(vm);
		// ModeProviderInvoker.invoke puts mode in slot 0 and provider in slot 1.
		return vm.invoke(mode, provider);
	}
	/**
	 * Builds the instance through the two-argument constructor, so the result carries the FAlgID
	 * set there.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class self, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		TElCAST128SymmetricCrypto _result = (TElCAST128SymmetricCrypto) (new TElCAST128SymmetricCrypto(mode, provider));
		return _result;
	}

















































	/**
	 * Manager variant of the mode-only constructor; unlike the provider-only one, it leaves FAlgID
	 * to the base class.
	 */
	public TElCAST128SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		super(mode, customCryptoProviderManager, preferredCryptoProvider);
	}
	/**
	 * The type array Class, mode, manager, provider must match the factory below exactly, or the
	 * lookup cannot find it.
	 */
	public static TElCAST128SymmetricCrypto create(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		ModeManagerProviderInvoker vm = new ModeManagerProviderInvoker();
		new ModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, 
			TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}
			).fpcDeepCopy(vm);
		return vm.invoke(mode, customCryptoProviderManager, preferredCryptoProvider);
	}
	/**
	 * Uses the manager-based mode-only constructor, so FAlgID on the result is whatever the base
	 * class set.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class self, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		TElCAST128SymmetricCrypto _result = (TElCAST128SymmetricCrypto) (new TElCAST128SymmetricCrypto(mode, customCryptoProviderManager, preferredCryptoProvider));
		return _result;
	}

















































	/**
	 * Passes the caller's key array reference to the base constructor; no copy is made here.
	 */
	public TElCAST128SymmetricCrypto(final byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		super(key, mode, provider);
	}
	/**
	 * Class.forName("[B") gives the byte[] class object for the type array, and its checked
	 * exception is why this overload declares ClassNotFoundException.
	 */
	public static TElCAST128SymmetricCrypto create(Class cls, final byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		 throws ClassNotFoundException
	{
		BytesModeProviderInvoker vm = new BytesModeProviderInvoker();
		new BytesModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class
			, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class
			}).fpcDeepCopy(vm);
		// The key array is stored in slot 0 as the same reference, not copied or boxed.
		return vm.invoke(key, mode, provider);
	}
	/**
	 * self is unused; the key bytes go straight to the key constructor.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class self, final byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		TElCAST128SymmetricCrypto _result = (TElCAST128SymmetricCrypto) (new TElCAST128SymmetricCrypto(key, mode, provider));
		return _result;
	}

















































	/**
	 * Manager-based key constructor; the key array, mode, manager and preferred provider reach the
	 * base in that order.
	 */
	public TElCAST128SymmetricCrypto(final byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		super(key, mode, customCryptoProviderManager, preferredCryptoProvider);
	}
	/**
	 * Builds its type array with the same Class.forName("[B") lookup as the provider-only key
	 * overload, hence the same throws clause.
	 */
	public static TElCAST128SymmetricCrypto create(Class cls, final byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
		 throws ClassNotFoundException
	{
		BytesModeManagerProviderInvoker vm = new BytesModeManagerProviderInvoker();
		new BytesModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{
			Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class
			, TElCustomCryptoProvider.class}).fpcDeepCopy(vm);
		// BytesModeManagerProviderInvoker packs these four values into slots 0 to 3.
		return vm.invoke(key, mode, customCryptoProviderManager, preferredCryptoProvider);
	}
	/**
	 * Reached through create when cls is this class; always returns a new instance built from the
	 * supplied key.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class self, final byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
	{
		TElCAST128SymmetricCrypto _result = (TElCAST128SymmetricCrypto) (new TElCAST128SymmetricCrypto(key, mode, customCryptoProviderManager, preferredCryptoProvider));
		return _result;
	}

















































    /**
     * Sets nothing itself, so FAlgID and all base state come from the base class's no-argument
     * constructor.
     */
    public TElCAST128SymmetricCrypto()
    {
		return;
	}
	/**
	 * Runs once when the class is initialised; the helper it calls has an empty body in this
	 * class.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

    // Invokers that dispatch create to the create__fpcvirtualclassmethod__ overload of the given class.
    public static final class ModeProviderInvoker extends VirtualClassMethodInvoker
    {

        /**
         * Wraps an existing MethodRecord instead of looking a method up by name and types.
         */
        public ModeProviderInvoker(MethodRecord r)
        {
            super(r);
        }

        /**
         * cls, methodName and types form the lookup used by the create overloads; types must
         * include the leading Class.class for self.
         */
        public ModeProviderInvoker(Object cls, String methodName, Class[] types)
        {
            super(cls, methodName, types);
        }

        /**
         * Empty invoker used as the fpcDeepCopy destination in create.
         */
        public ModeProviderInvoker()
        {
        }

        /**
         * The order of mode then provider must match the target's parameters after self.
         */
        public final TElCAST128SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            java.lang.Object[] tmp = new java.lang.Object[2];
            tmp[0] = (java.lang.Object)(TSBSymmetricCryptoMode)mode;
            tmp[1] = (java.lang.Object)(TElCustomCryptoProvider)provider;
            // invokeObjectFunc performs the call; its Object result is cast, so a target returning
            // another type raises ClassCastException.
            java.lang.Object __tmp = invokeObjectFunc(tmp);
            TElCAST128SymmetricCrypto __result = (TElCAST128SymmetricCrypto)__tmp;
            return __result;
        }
    }
    public static final class BytesModeProviderInvoker extends VirtualClassMethodInvoker
    {

        public BytesModeProviderInvoker(MethodRecord r)
        {
            super(r);
        }

        public BytesModeProviderInvoker(Object cls, String methodName, Class[] types)
        {
            super(cls, methodName, types);
        }

        public BytesModeProviderInvoker()
        {
        }

        /**
         * key goes in as the array reference itself, unlike the int parameters of other invokers,
         * which are boxed.
         */
        public final TElCAST128SymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            java.lang.Object[] tmp = new java.lang.Object[3];
            tmp[0] = (java.lang.Object)key;
            tmp[1] = (java.lang.Object)(TSBSymmetricCryptoMode)mode;
            tmp[2] = (java.lang.Object)(TElCustomCryptoProvider)provider;
            java.lang.Object __tmp = invokeObjectFunc(tmp);
            TElCAST128SymmetricCrypto __result = (TElCAST128SymmetricCrypto)__tmp;
            return __result;
        }
    }
    public static final class IntModeProviderInvoker extends VirtualClassMethodInvoker
    {

        public IntModeProviderInvoker(MethodRecord r)
        {
            super(r);
        }

        public IntModeProviderInvoker(Object cls, String methodName, Class[] types)
        {
            super(cls, methodName, types);
        }

        public IntModeProviderInvoker()
        {
        }

        /**
         * The int keySize is autoboxed to Integer when stored in the Object array.
         */
        public final TElCAST128SymmetricCrypto invoke(int keySize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            java.lang.Object[] tmp = new java.lang.Object[3];
            tmp[0] = (java.lang.Object)keySize;
            tmp[1] = (java.lang.Object)(TSBSymmetricCryptoMode)mode;
            tmp[2] = (java.lang.Object)(TElCustomCryptoProvider)provider;
            java.lang.Object __tmp = invokeObjectFunc(tmp);
            TElCAST128SymmetricCrypto __result = (TElCAST128SymmetricCrypto)__tmp;
            return __result;
        }
    }
    public static final class IntModeManagerProviderInvoker extends VirtualClassMethodInvoker
    {

        public IntModeManagerProviderInvoker(MethodRecord r)
        {
            super(r);
        }

        public IntModeManagerProviderInvoker(Object cls, String methodName, Class[] types)
        {
            super(cls, methodName, types);
        }

        public IntModeManagerProviderInvoker()
        {
        }

        /**
         * Four slots: boxed keySize, mode, manager, preferred provider.
         */
        public final TElCAST128SymmetricCrypto invoke(int keySize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
        {
            java.lang.Object[] tmp = new java.lang.Object[4];
            tmp[0] = (java.lang.Object)keySize;
            tmp[1] = (java.lang.Object)(TSBSymmetricCryptoMode)mode;
            tmp[2] = (java.lang.Object)(TElCustomCryptoProviderManager)customCryptoProviderManager;
            tmp[3] = (java.lang.Object)(TElCustomCryptoProvider)preferredCryptoProvider;
            java.lang.Object __tmp = invokeObjectFunc(tmp);
            TElCAST128SymmetricCrypto __result = (TElCAST128SymmetricCrypto)__tmp;
            return __result;
        }
    }
    public static final class BytesModeManagerProviderInvoker extends VirtualClassMethodInvoker
    {

        public BytesModeManagerProviderInvoker(MethodRecord r)
        {
            super(r);
        }

        public BytesModeManagerProviderInvoker(Object cls, String methodName, Class[] types)
        {
            super(cls, methodName, types);
        }

        public BytesModeManagerProviderInvoker()
        {
        }

        /**
         * Same layout as the provider-only bytes invoker, with the manager inserted before the
         * preferred provider.
         */
        public final TElCAST128SymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
        {
            java.lang.Object[] tmp = new java.lang.Object[4];
            tmp[0] = (java.lang.Object)key;
            tmp[1] = (java.lang.Object)(TSBSymmetricCryptoMode)mode;
            tmp[2] = (java.lang.Object)(TElCustomCryptoProviderManager)customCryptoProviderManager;
            tmp[3] = (java.lang.Object)(TElCustomCryptoProvider)preferredCryptoProvider;
            java.lang.Object __tmp = invokeObjectFunc(tmp);
            TElCAST128SymmetricCrypto __result = (TElCAST128SymmetricCrypto)__tmp;
            return __result;
        }
    }
    public static final class ModeManagerProviderInvoker extends VirtualClassMethodInvoker
    {

        public ModeManagerProviderInvoker(MethodRecord r)
        {
            super(r);
        }

        public ModeManagerProviderInvoker(Object cls, String methodName, Class[] types)
        {
            super(cls, methodName, types);
        }

        public ModeManagerProviderInvoker()
        {
        }

        /**
         * Three slots, with no key or sizes, matching the manager-based mode-only factory.
         */
        public final TElCAST128SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
        {
            java.lang.Object[] tmp = new java.lang.Object[3];
            tmp[0] = (java.lang.Object)(TSBSymmetricCryptoMode)mode;
            tmp[1] = (java.lang.Object)(TElCustomCryptoProviderManager)customCryptoProviderManager;
            tmp[2] = (java.lang.Object)(TElCustomCryptoProvider)preferredCryptoProvider;
            java.lang.Object __tmp = invokeObjectFunc(tmp);
            TElCAST128SymmetricCrypto __result = (TElCAST128SymmetricCrypto)__tmp;
            return __result;
        }
    }
    public static final class IntIntModeProviderInvoker extends VirtualClassMethodInvoker
    {

        public IntIntModeProviderInvoker(MethodRecord r)
        {
            super(r);
        }

        public IntIntModeProviderInvoker(Object cls, String methodName, Class[] types)
        {
            super(cls, methodName, types);
        }

        public IntIntModeProviderInvoker()
        {
        }

        /**
         * keySize and blockSize are both boxed, in that order, before mode and provider.
         */
        public final TElCAST128SymmetricCrypto invoke(int keySize, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            java.lang.Object[] tmp = new java.lang.Object[4];
            tmp[0] = (java.lang.Object)keySize;
            tmp[1] = (java.lang.Object)blockSize;
            tmp[2] = (java.lang.Object)(TSBSymmetricCryptoMode)mode;
            tmp[3] = (java.lang.Object)(TElCustomCryptoProvider)provider;
            java.lang.Object __tmp = invokeObjectFunc(tmp);
            TElCAST128SymmetricCrypto __result = (TElCAST128SymmetricCrypto)__tmp;
            return __result;
        }
    }
    public static final class IntIntModeManagerProviderInvoker extends VirtualClassMethodInvoker
    {

        public IntIntModeManagerProviderInvoker(MethodRecord r)
        {
            super(r);
        }

        public IntIntModeManagerProviderInvoker(Object cls, String methodName, Class[] types)
        {
            super(cls, methodName, types);
        }

        public IntIntModeManagerProviderInvoker()
        {
        }

        /**
         * Builds the largest argument array, five slots, for the two-int manager-based factory.
         */
        public final TElCAST128SymmetricCrypto invoke(int keySize, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager customCryptoProviderManager, TElCustomCryptoProvider preferredCryptoProvider)
        {
            java.lang.Object[] tmp = new java.lang.Object[5];
            tmp[0] = (java.lang.Object)keySize;
            tmp[1] = (java.lang.Object)blockSize;
            tmp[2] = (java.lang.Object)(TSBSymmetricCryptoMode)mode;
            tmp[3] = (java.lang.Object)(TElCustomCryptoProviderManager)customCryptoProviderManager;
            tmp[4] = (java.lang.Object)(TElCustomCryptoProvider)preferredCryptoProvider;
            java.lang.Object __tmp = invokeObjectFunc(tmp);
            TElCAST128SymmetricCrypto __result = (TElCAST128SymmetricCrypto)__tmp;
            return __result;
        }
    }
}
