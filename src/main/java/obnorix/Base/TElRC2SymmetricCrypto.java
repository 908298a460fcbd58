/*
 * Provides the RC2 variant of the symmetric cipher class: its constructors forward to the
 * TElSymmetricCrypto overloads, and the (mode, provider) constructor also sets FAlgID. Each create
 * overload builds a typed ProcVarBase wrapper that looks up create__fpcvirtualclassmethod__ with a
 * matching signature on the supplied class, then invokes it with the remaining arguments, so the
 * class passed in decides what gets built. The create__fpcvirtualclassmethod__ methods are those
 * lookup targets and simply call the matching constructor. getDefaultKeyAndBlockLengths and
 * isAlgorithmSupported, in plain and __fpcvirtualclassmethod__ forms, pass every argument, cls
 * included, to the TElSymmetricCrypto static of the same shape.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.ProcVarBase;

/**
 * All cipher state and behaviour is inherited; this class adds the algorithm identifier,
 * class-dispatched factories and typed invocation wrappers.
 */
public class TElRC2SymmetricCrypto extends TElSymmetricCrypto {
	/**
	 * Only this constructor assigns FAlgID here; every other constructor leaves it to whatever the
	 * superclass constructor it calls does, so a new overload that must report RC2 has to set it
	 * too.
	 */
	public TElRC2SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		super(mode, provider);
		// RC2 algorithm identifier
		FAlgID = 28676;
	}
	// Virtual class methods are resolved by name on the given class, so a subclass's create__fpcvirtualclassmethod__ is used
	public static TElRC2SymmetricCrypto create(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		// func starts unbound; it is the object that receives the binding and is then invoked.
		CreateFunc func = new CreateFunc();
		// The Class[] must list the exact parameter types of the wanted
		// create__fpcvirtualclassmethod__ overload, leading Class slot included, or the name
		// lookup finds a different overload or none.
		new CreateFunc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
		// invoke supplies only mode and provider; the leading Class slot of the looked-up
		// signature is not among these arguments.
		return func.invoke(mode, provider);
	}
	/**
	 * The cls argument is ignored, so calling this directly on this class always yields a plain
	 * TElRC2SymmetricCrypto.
	 */
	public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		return new TElRC2SymmetricCrypto(mode, provider);
	}
	/**
	 * Unlike the (mode, provider) constructor, this one does not assign FAlgID.
	 */
	public TElRC2SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super(mode, manager, provider);
	}
	/**
	 * Same lookup-then-invoke pattern as the (mode, provider) factory, with the manager inserted
	 * before the provider in both the type list and the invoke arguments.
	 */
	public static TElRC2SymmetricCrypto create(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		CreateWithManagerFunc func = new CreateWithManagerFunc();
		new CreateWithManagerFunc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
		return func.invoke(mode, manager, provider);
	}
	/**
	 * Lookup target for the manager-based factory; cls is unused.
	 */
	public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElRC2SymmetricCrypto(mode, manager, provider);
	}
	/**
	 * Key and block lengths go straight to the superclass; no range check happens here.
	 */
	public TElRC2SymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		super(keyLength, blockLength, mode, provider);
	}
	/**
	 * The two int parameters are registered as int.class, not Integer.class, matching the
	 * primitive signature of the target method below.
	 */
	public static TElRC2SymmetricCrypto create(Class cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		CreateWithLengthsFunc func = new CreateWithLengthsFunc();
		new CreateWithLengthsFunc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
		return func.invoke(keyLength, blockLength, mode, provider);
	}
	/**
	 * Lookup target for the two-length factory; cls is unused.
	 */
	public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		return new TElRC2SymmetricCrypto(keyLength, blockLength, mode, provider);
	}
	/**
	 * Forwards both lengths plus manager and provider to the superclass in the same order.
	 */
	public TElRC2SymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super(keyLength, blockLength, mode, manager, provider);
	}
	/**
	 * The type list has six entries (Class, two ints, mode, manager, provider) while invoke passes
	 * five values, everything except the leading Class.
	 */
	public static TElRC2SymmetricCrypto create(Class cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		CreateWithLengthsAndManagerFunc func = new CreateWithLengthsAndManagerFunc();
		new CreateWithLengthsAndManagerFunc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
		return func.invoke(keyLength, blockLength, mode, manager, provider);
	}
	/**
	 * Lookup target for the lengths-and-manager factory; cls is unused.
	 */
	public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElRC2SymmetricCrypto(keyLength, blockLength, mode, manager, provider);
	}
	/**
	 * Key-length-only constructor; any block length is whatever the superclass chooses.
	 */
	public TElRC2SymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		super(keyLength, mode, provider);
	}
	/**
	 * For example, create(SomeSubclass.class, 128, mode, provider) looks up
	 * create__fpcvirtualclassmethod__(Class, int, mode, provider) on SomeSubclass and returns what
	 * that method builds.
	 */
	public static TElRC2SymmetricCrypto create(Class cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		CreateWithKeyLengthFunc func = new CreateWithKeyLengthFunc();
		new CreateWithKeyLengthFunc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
		return func.invoke(keyLength, mode, provider);
	}
	/**
	 * Lookup target for the key-length factory; cls is unused.
	 */
	public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		return new TElRC2SymmetricCrypto(keyLength, mode, provider);
	}
	/**
	 * Passes cls on unchanged, so the base static sees the caller's class rather than this one.
	 */
	public static void getDefaultKeyAndBlockLengths(Class cls, int keyLength, TElSymmetricKeyAndBlockLengths keyLengthInfo, TElCustomCryptoProvider provider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, keyLength, keyLengthInfo,  provider);
	}
	/**
	 * Delegates to the base class's class-method form with identical arguments.
	 */
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int keyLength, TElSymmetricKeyAndBlockLengths keyLengthInfo, TElCustomCryptoProvider provider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, keyLength, keyLengthInfo, provider);
	}
	/**
	 * Returns the base class's answer for cls and keyLength without any RC2-specific check here.
	 */
	public static boolean isAlgorithmSupported(Class cls, int keyLength, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported(cls, keyLength,  provider);
	}
	/**
	 * Same delegation as isAlgorithmSupported, targeting the __fpcvirtualclassmethod__ form.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int keyLength, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, keyLength, provider);
	}
	/**
	 * Forwards key length, mode, manager and provider to the matching superclass constructor.
	 */
	public TElRC2SymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super(keyLength, mode, manager, provider);
	}
	/**
	 * Same pattern as the key-length factory, with the manager type added before the provider
	 * type.
	 */
	public static TElRC2SymmetricCrypto create(Class cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		CreateWithKeyLengthAndManagerFunc func = new CreateWithKeyLengthAndManagerFunc();
		new CreateWithKeyLengthAndManagerFunc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(func);
		return func.invoke(keyLength, mode, manager, provider);
	}
	/**
	 * Lookup target for the key-length-and-manager factory; cls is unused.
	 */
	public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElRC2SymmetricCrypto(keyLength, mode, manager, provider);
	}
	/**
	 * Manager-aware overload; arguments keep their order when passed to the base static.
	 */
	public static void getDefaultKeyAndBlockLengths(Class cls, int keyLength, TElSymmetricKeyAndBlockLengths keyLengthInfo, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, keyLength, keyLengthInfo,  manager,  provider);
	}
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int keyLength, TElSymmetricKeyAndBlockLengths keyLengthInfo, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, keyLength, keyLengthInfo, manager, provider);
	}
	/**
	 * Result comes entirely from TElSymmetricCrypto.isAlgorithmSupported for the given class, key
	 * length, manager and provider.
	 */
	public static boolean isAlgorithmSupported(Class cls, int keyLength, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported(cls, keyLength,  manager,  provider);
	}
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int keyLength, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, keyLength, manager, provider);
	}
	/**
	 * Builds the cipher from a key array; key handling happens in the superclass constructor.
	 */
	public TElRC2SymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		super(key, mode, provider);
	}
	/**
	 * Declares ClassNotFoundException because the byte[] type is resolved by name below.
	 */
	public static TElRC2SymmetricCrypto create(Class cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		CreateWithKeyFunc func = new CreateWithKeyFunc();
		// "[B" is the JVM binary name of byte[], giving the same Class object as byte[].class.
		Class byteArrayType = Class.forName("[B");
		// byteArrayType sits in the second slot so the lookup matches the byte[] overload rather
		// than an int one.
		Class[] paramTypes = {Class.class, byteArrayType, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class};
		new CreateWithKeyFunc(cls, "create__fpcvirtualclassmethod__", paramTypes).fpcDeepCopy(func);
		return func.invoke(key, mode, provider);
	}
	/**
	 * Lookup target for the key-array factory; cls is unused.
	 */
	public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		return new TElRC2SymmetricCrypto(key, mode, provider);
	}
	/**
	 * Declares ClassNotFoundException like the key-based create overloads, so callers must handle
	 * it even though this body only delegates.
	 */
	public static void getDefaultKeyAndBlockLengths(Class cls, byte[] key, TElSymmetricKeyAndBlockLengths keyLengthInfo, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, key, keyLengthInfo,  provider);
	}
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] key, TElSymmetricKeyAndBlockLengths keyLengthInfo, TElCustomCryptoProvider provider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, keyLengthInfo, provider);
	}
	/**
	 * Answer comes from the base static for the supplied key array and provider.
	 */
	public static boolean isAlgorithmSupported(Class cls, byte[] key, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(cls, key,  provider);
	}
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] key, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, provider);
	}
	/**
	 * Key-array constructor with a manager; all four arguments go to the superclass unchanged.
	 */
	public TElRC2SymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super(key, mode, manager, provider);
	}
	/**
	 * Same key-array lookup as the three-argument version, with the manager type inserted before
	 * the provider.
	 */
	public static TElRC2SymmetricCrypto create(Class cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		CreateWithKeyAndManagerFunc func = new CreateWithKeyAndManagerFunc();
		// Resolved on every call; nothing is cached between calls.
		Class byteArrayType = Class.forName("[B");
		Class[] paramTypes = {Class.class, byteArrayType, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class};
		new CreateWithKeyAndManagerFunc(cls, "create__fpcvirtualclassmethod__", paramTypes).fpcDeepCopy(func);
		return func.invoke(key, mode, manager, provider);
	}
	public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElRC2SymmetricCrypto(key, mode, manager, provider);
	}
	/**
	 * Manager-aware key-array overload delegating with arguments in the same order.
	 */
	public static void getDefaultKeyAndBlockLengths(Class cls, byte[] key, TElSymmetricKeyAndBlockLengths keyLengthInfo, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, key, keyLengthInfo,  manager,  provider);
	}
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] key, TElSymmetricKeyAndBlockLengths keyLengthInfo, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, keyLengthInfo, manager, provider);
	}
	/**
	 * Manager-aware key-array support check, answered by the base static.
	 */
	public static boolean isAlgorithmSupported(Class cls, byte[] key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(cls, key,  manager,  provider);
	}
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, manager, provider);
	}
	static {
		// Runs once when the class is initialised.
		fpc_init_typed_consts_helper();
	}
	/**
	 * The body is empty, so class initialisation does no further setup.
	 */
	static public void fpc_init_typed_consts_helper() {}
	/**
	 * No-argument constructor relying entirely on the superclass default; FAlgID is not set here.
	 */
	public TElRC2SymmetricCrypto() {
		super();
	}

	/**
	 * Typed wrapper over ProcVarBase: invoke boxes its arguments into an Object[] in declaration
	 * order and casts the result, so that order must match the bound method's parameters after the
	 * leading Class.
	 */
	public static final class CreateWithKeyLengthFunc extends ProcVarBase {
		public CreateWithKeyLengthFunc(MethodRecord method) {
			super(method);
		}
		/**
		 * Binds by target, method name and parameter types; this is the form the factories use.
		 */
		public CreateWithKeyLengthFunc(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		/**
		 * Creates an unbound wrapper that the factories fill before calling invoke.
		 */
		public CreateWithKeyLengthFunc() {}
		/**
		 * keyLength is autoboxed to Integer; a result that is not a TElRC2SymmetricCrypto throws
		 * ClassCastException at the cast.
		 */
		public final TElRC2SymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
			return (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{keyLength, mode, provider});
		}
	}

	/**
	 * Wrapper for the key-array factory; the byte[] is passed as a single array element, not
	 * spread.
	 */
	public static final class CreateWithKeyFunc extends ProcVarBase {
		public CreateWithKeyFunc(MethodRecord method) {
			super(method);
		}
		public CreateWithKeyFunc(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateWithKeyFunc() {}
		/**
		 * key, mode and provider fill the Object[] in that order.
		 */
		public final TElRC2SymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
			return (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, provider});
		}
	}

	/**
	 * Wrapper for the (mode, provider) factory, with the same boxing and cast rules.
	 */
	public static final class CreateFunc extends ProcVarBase {
		public CreateFunc(MethodRecord method) {
			super(method);
		}
		public CreateFunc(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateFunc() {}
		/**
		 * Two-element argument array: mode, then provider.
		 */
		public final TElRC2SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
			return (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{mode, provider});
		}
	}

	/**
	 * Wrapper for the key-length-and-manager factory; the argument array has four entries.
	 */
	public static final class CreateWithKeyLengthAndManagerFunc extends ProcVarBase {
		public CreateWithKeyLengthAndManagerFunc(MethodRecord method) {
			super(method);
		}
		public CreateWithKeyLengthAndManagerFunc(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateWithKeyLengthAndManagerFunc() {}
		public final TElRC2SymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
			return (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{keyLength, mode, manager, provider});
		}
	}

	/**
	 * Wrapper for the key-array-and-manager factory, passing key, mode, manager, provider in that
	 * order.
	 */
	public static final class CreateWithKeyAndManagerFunc extends ProcVarBase {
		public CreateWithKeyAndManagerFunc(MethodRecord method) {
			super(method);
		}
		public CreateWithKeyAndManagerFunc(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateWithKeyAndManagerFunc() {}
		public final TElRC2SymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
			return (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, manager, provider});
		}
	}

	/**
	 * Wrapper for the manager-based factory: mode, manager, provider.
	 */
	public static final class CreateWithManagerFunc extends ProcVarBase {
		public CreateWithManagerFunc(MethodRecord method) {
			super(method);
		}
		public CreateWithManagerFunc(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateWithManagerFunc() {}
		public final TElRC2SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
			return (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{mode, manager, provider});
		}
	}

	/**
	 * Wrapper for the two-length factory; both ints are autoboxed in order keyLength, blockLength.
	 */
	public static final class CreateWithLengthsFunc extends ProcVarBase {
		public CreateWithLengthsFunc(MethodRecord method) {
			super(method);
		}
		public CreateWithLengthsFunc(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateWithLengthsFunc() {}
		public final TElRC2SymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
			return (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{keyLength, blockLength, mode, provider});
		}
	}

	/**
	 * Wrapper for the lengths-and-manager factory, the longest argument list here.
	 */
	public static final class CreateWithLengthsAndManagerFunc extends ProcVarBase {
		public CreateWithLengthsAndManagerFunc(MethodRecord method) {
			super(method);
		}
		public CreateWithLengthsAndManagerFunc(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateWithLengthsAndManagerFunc() {}
		/**
		 * Five-element array: keyLength, blockLength, mode, manager, provider; swapping the two
		 * ints would silently swap the lengths, since both are Integer.
		 */
		public final TElRC2SymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
			return (TElRC2SymmetricCrypto) invokeObjectFunc(new Object[]{keyLength, blockLength, mode, manager, provider});
		}
	}
}
