/*
 * Defines TElSEEDSymmetricCrypto, a TElSymmetricCrypto subclass whose constructors pass their
 * arguments to the superclass. Only the mode-and-provider constructor adds a step of its own,
 * which sets FAlgID. Each constructor overload has two matching statics. create looks up
 * create__fpcvirtualclassmethod__ with the same parameter list on a caller-supplied class through
 * a nested VirtualClassMethodInvoker and invokes it, and that target method calls the matching
 * constructor. The getDefaultKeyAndBlockLengths and isAlgorithmSupported statics forward to the
 * same-named TElSymmetricCrypto statics with the class argument unchanged.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Java statics are hidden rather than overridden, so a call on a class name picks its method when
 * the code is compiled. The __unit_class argument carries the class choice at run time instead.
 */
public class TElSEEDSymmetricCrypto extends TElSymmetricCrypto
{
	/**
	 * Runs once when the class is initialized. The helper it calls has an empty body, so loading
	 * the class does nothing further here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Key length and block length go to the superclass unchanged. FAlgID is not assigned here, so
	 * it keeps whatever value the superclass constructor leaves.
	 */
	public TElSEEDSymmetricCrypto(int AKeyLength, int ABlockLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		super(AKeyLength, ABlockLength, AMode, AProvider);
		
	}
	
	// Looks up create__fpcvirtualclassmethod__ on the given class so that subclasses can supply their own constructor.
	static public TElSEEDSymmetricCrypto create(Class __unit_class, int AKeyLength, int ABlockLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		// Starts as an empty invoker. The fpcDeepCopy call on the next line fills it before invoke
		// is called.
		CreateIntIntModeProvider create__fpcvirtualclassmethod__ = new CreateIntIntModeProvider();
		// Six overloads share the name create__fpcvirtualclassmethod__, so this type array selects
		// the one taking Class, int, int, mode and provider. Integer.TYPE stands for primitive
		// int, matching the int parameters rather than Integer, and the leading Class.class
		// matches the __unit_class parameter.
		new CreateIntIntModeProvider(__unit_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(create__fpcvirtualclassmethod__);
		// Only the four caller arguments go to invoke. The two lengths are autoboxed to Integer
		// when invoke packs them into its Object array.
		return create__fpcvirtualclassmethod__.invoke(AKeyLength, ABlockLength, AMode, AProvider);
	}
	
	/**
	 * Ignores __unit_class and always builds a TElSEEDSymmetricCrypto. The parameter is there so
	 * the signature matches the type array that create searches for.
	 */
	static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class __unit_class, int AKeyLength, int ABlockLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		return new TElSEEDSymmetricCrypto(AKeyLength, ABlockLength, AMode, AProvider);
	}
	
	/**
	 * Hides the TElSymmetricCrypto static of the same signature and hands every argument to it,
	 * including __unit_class. Results are written into the caller's Result object rather than
	 * returned.
	 */
	static public void getDefaultKeyAndBlockLengths(Class __unit_class, int DefaultKeyLength, TElSymmetricKeyAndBlockLengths Result, TElCustomCryptoProvider AProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(__unit_class, DefaultKeyLength, Result, AProvider);
	}
	
	/**
	 * Same pass-through as the method above, but it targets the superclass's
	 * __fpcvirtualclassmethod__ variant.
	 */
	static public void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class __unit_class, int DefaultKeyLength, TElSymmetricKeyAndBlockLengths Result, TElCustomCryptoProvider AProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__unit_class, DefaultKeyLength, Result, AProvider);
	}
	
	/**
	 * Returns the superclass answer unchanged. This class adds no key-length checks of its own.
	 */
	static public boolean isAlgorithmSupported(Class __unit_class, int KeyLength, TElCustomCryptoProvider AProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(__unit_class, KeyLength, AProvider);
	}
	
	/**
	 * Pass-through to the superclass __fpcvirtualclassmethod__ variant, returning its boolean as
	 * is.
	 */
	static public boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class __unit_class, int KeyLength, TElCustomCryptoProvider AProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__unit_class, KeyLength, AProvider);
	}
	
	/**
	 * Same as the first constructor, with a provider manager passed to the superclass as well.
	 * FAlgID is not assigned here either.
	 */
	public TElSEEDSymmetricCrypto(int AKeyLength, int ABlockLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		super(AKeyLength, ABlockLength, AMode, AManager, AProvider);
		
	}
	
	static public TElSEEDSymmetricCrypto create(Class __unit_class, int AKeyLength, int ABlockLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		// Empty target for the fpcDeepCopy on the next line.
		CreateIntIntModeManagerProvider create__fpcvirtualclassmethod__ = new CreateIntIntModeManagerProvider();
		// The type array adds TElCustomCryptoProviderManager between mode and provider. That is
		// what tells this overload apart from the int, int, mode, provider one above.
		new CreateIntIntModeManagerProvider(__unit_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(create__fpcvirtualclassmethod__);
		// Five caller arguments are passed, in the same order as in the type array after its
		// leading Class.
		return create__fpcvirtualclassmethod__.invoke(AKeyLength, ABlockLength, AMode, AManager, AProvider);
	}
	
	/**
	 * Called through the lookup in the create above. Like the other targets, it builds the
	 * instance directly and ignores __unit_class.
	 */
	static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class __unit_class, int AKeyLength, int ABlockLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		return new TElSEEDSymmetricCrypto(AKeyLength, ABlockLength, AMode, AManager, AProvider);
	}
	
	/**
	 * Manager-aware form of getDefaultKeyAndBlockLengths, forwarding all five arguments to
	 * TElSymmetricCrypto.
	 */
	static public void getDefaultKeyAndBlockLengths(Class __unit_class, int DefaultKeyLength, TElSymmetricKeyAndBlockLengths Result, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(__unit_class, DefaultKeyLength, Result, AManager, AProvider);
	}
	
	static public void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class __unit_class, int DefaultKeyLength, TElSymmetricKeyAndBlockLengths Result, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__unit_class, DefaultKeyLength, Result, AManager, AProvider);
	}
	
	/**
	 * Manager-aware check, returning the superclass result unchanged.
	 */
	static public boolean isAlgorithmSupported(Class __unit_class, int KeyLength, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(__unit_class, KeyLength, AManager, AProvider);
	}
	
	static public boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class __unit_class, int KeyLength, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__unit_class, KeyLength, AManager, AProvider);
	}
	
	/**
	 * No block length is passed, so any block length comes from the superclass three-argument
	 * constructor.
	 */
	public TElSEEDSymmetricCrypto(int AKeyLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		super(AKeyLength, AMode, AProvider);
		
	}
	
	static public TElSEEDSymmetricCrypto create(Class __unit_class, int AKeyLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		// Empty invoker, filled by fpcDeepCopy before use.
		CreateIntModeProvider create__fpcvirtualclassmethod__ = new CreateIntModeProvider();
		// The single Integer.TYPE here matches the one int parameter, e.g. a call with AKeyLength
		// 16 resolves to the int, mode, provider target and not the int, int form.
		new CreateIntModeProvider(__unit_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(create__fpcvirtualclassmethod__);
		return create__fpcvirtualclassmethod__.invoke(AKeyLength, AMode, AProvider);
	}
	
	static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class __unit_class, int AKeyLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		return new TElSEEDSymmetricCrypto(AKeyLength, AMode, AProvider);
	}
	
	/**
	 * Unlike its __fpcvirtualclassmethod__ counterpart, this declares ClassNotFoundException, so
	 * callers must catch or declare it.
	 */
	static public void getDefaultKeyAndBlockLengths(Class __unit_class, byte[] Key, TElSymmetricKeyAndBlockLengths Result, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(__unit_class, Key, Result, AProvider);
	}
	
	static public void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class __unit_class, byte[] Key, TElSymmetricKeyAndBlockLengths Result, TElCustomCryptoProvider AProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__unit_class, Key, Result, AProvider);
	}
	
	/**
	 * Declares ClassNotFoundException, which its __fpcvirtualclassmethod__ counterpart does not.
	 * The result itself is the superclass answer for this key array.
	 */
	static public boolean isAlgorithmSupported(Class __unit_class, byte[] Key, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(__unit_class, Key, AProvider);
	}
	
	static public boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class __unit_class, byte[] Key, TElCustomCryptoProvider AProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__unit_class, Key, AProvider);
	}
	
	/**
	 * Key length, mode, manager and provider go to the superclass; there is no block length and no
	 * FAlgID assignment.
	 */
	public TElSEEDSymmetricCrypto(int AKeyLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		super(AKeyLength, AMode, AManager, AProvider);
		
	}
	
	static public TElSEEDSymmetricCrypto create(Class __unit_class, int AKeyLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		CreateIntModeManagerProvider create__fpcvirtualclassmethod__ = new CreateIntModeManagerProvider();
		// Type array for the int, mode, manager, provider overload; removing any entry would make
		// the lookup match a different overload or none.
		new CreateIntModeManagerProvider(__unit_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(create__fpcvirtualclassmethod__);
		return create__fpcvirtualclassmethod__.invoke(AKeyLength, AMode, AManager, AProvider);
	}
	
	static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class __unit_class, int AKeyLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		return new TElSEEDSymmetricCrypto(AKeyLength, AMode, AManager, AProvider);
	}
	
	/**
	 * Key-array form with a manager; it forwards unchanged and declares ClassNotFoundException.
	 */
	static public void getDefaultKeyAndBlockLengths(Class __unit_class, byte[] Key, TElSymmetricKeyAndBlockLengths Result, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(__unit_class, Key, Result, AManager, AProvider);
	}
	
	static public void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class __unit_class, byte[] Key, TElSymmetricKeyAndBlockLengths Result, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__unit_class, Key, Result, AManager, AProvider);
	}
	
	/**
	 * Key-array support check with a manager, returning the superclass boolean.
	 */
	static public boolean isAlgorithmSupported(Class __unit_class, byte[] Key, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(__unit_class, Key, AManager, AProvider);
	}
	
	static public boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class __unit_class, byte[] Key, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__unit_class, Key, AManager, AProvider);
	}
	
	/**
	 * The only constructor in this class that assigns FAlgID.
	 */
	public TElSEEDSymmetricCrypto(TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		super(AMode, AProvider);
		// Runs after super returns, so this value replaces whatever the superclass constructor
		// stored in FAlgID.
		FAlgID = 0x7020;
		
	}
	
	static public TElSEEDSymmetricCrypto create(Class __unit_class, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		CreateModeProvider create__fpcvirtualclassmethod__ = new CreateModeProvider();
		// Selects the mode-and-provider target, which is the overload whose constructor sets
		// FAlgID.
		new CreateModeProvider(__unit_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(create__fpcvirtualclassmethod__);
		return create__fpcvirtualclassmethod__.invoke(AMode, AProvider);
	}
	
	static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class __unit_class, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		return new TElSEEDSymmetricCrypto(AMode, AProvider);
	}
	
	/**
	 * Unlike the mode-and-provider constructor above, this one leaves FAlgID as the superclass
	 * sets it.
	 */
	public TElSEEDSymmetricCrypto(TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		super(AMode, AManager, AProvider);
		
	}
	
	static public TElSEEDSymmetricCrypto create(Class __unit_class, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		CreateModeManagerProvider create__fpcvirtualclassmethod__ = new CreateModeManagerProvider();
		// The type array has no length entries, so only the mode, manager, provider target
		// matches.
		new CreateModeManagerProvider(__unit_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(create__fpcvirtualclassmethod__);
		return create__fpcvirtualclassmethod__.invoke(AMode, AManager, AProvider);
	}
	
	static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class __unit_class, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		return new TElSEEDSymmetricCrypto(AMode, AManager, AProvider);
	}
	
	/**
	 * The key array is handed to the superclass as is; no copy or length check happens in this
	 * class.
	 */
	public TElSEEDSymmetricCrypto(byte[] Key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		super(Key, AMode, AProvider);
		
	}
	
	static public TElSEEDSymmetricCrypto create(Class __unit_class, byte[] Key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
	{
		CreateBytesModeProvider create__fpcvirtualclassmethod__ = new CreateBytesModeProvider();
		// "[B" is the JVM binary name of byte[], so forName returns byte[].class. Its checked
		// ClassNotFoundException is why this create declares it.
		Class byteArrayClass = Class.forName("[B");
		// byteArrayClass sits where the target's byte[] Key parameter is, so the Class, byte[],
		// mode, provider overload is found.
		new CreateBytesModeProvider(__unit_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(create__fpcvirtualclassmethod__);
		// The key array goes into the invoker's Object array as a single element and is not spread
		// into separate arguments.
		return create__fpcvirtualclassmethod__.invoke(Key, AMode, AProvider);
	}
	
	static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class __unit_class, byte[] Key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
	{
		return new TElSEEDSymmetricCrypto(Key, AMode, AProvider);
	}
	
	public TElSEEDSymmetricCrypto(byte[] Key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		super(Key, AMode, AManager, AProvider);
		
	}
	
	static public TElSEEDSymmetricCrypto create(Class __unit_class, byte[] Key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
	{
		CreateBytesModeManagerProvider create__fpcvirtualclassmethod__ = new CreateBytesModeManagerProvider();
		// Resolves byte[].class the same way as the create above, and may throw
		// ClassNotFoundException.
		Class byteArrayClass = Class.forName("[B");
		// The array adds the manager type after the mode, matching the five-parameter byte[]
		// target.
		new CreateBytesModeManagerProvider(__unit_class, "create__fpcvirtualclassmethod__", new Class[]{Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(create__fpcvirtualclassmethod__);
		return create__fpcvirtualclassmethod__.invoke(Key, AMode, AManager, AProvider);
	}
	
	static public TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class __unit_class, byte[] Key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
	{
		return new TElSEEDSymmetricCrypto(Key, AMode, AManager, AProvider);
	}
	
	/**
	 * No-argument constructor. It passes nothing to the superclass and does not set FAlgID.
	 */
	public TElSEEDSymmetricCrypto()
	{
		super();
	}
	
	/**
	 * Called from the static initializer only; its empty body leaves all statics at their declared
	 * values.
	 */
	static public void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Fixes the int, mode, provider argument list for invokeObjectFunc, so each create overload
	 * has a typed invoke to call.
	 */
	static public final class CreateIntModeProvider extends VirtualClassMethodInvoker
	{
		public final TElSEEDSymmetricCrypto invoke(int AKeyLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
		{
			// The cast throws ClassCastException if the method that was looked up returns an
			// object that is not a TElSEEDSymmetricCrypto.
			return (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{AKeyLength, AMode, AProvider});
		}
		
		
		public CreateIntModeProvider(MethodRecord t)
		{
			super(t);
		}
		
		/**
		 * Binds to the named method with the given parameter types on aMethodClass. create passes
		 * the caller's class, the method name and the type array here.
		 */
		public CreateIntModeProvider(Object aMethodClass, String aMethodName, Class[] aMethodParams)
		{
			super(aMethodClass, aMethodName, aMethodParams);
		}
		
		/**
		 * Empty form that create uses as the fpcDeepCopy destination.
		 */
		public CreateIntModeProvider()
		{
			super();
		}
	}
	
	/**
	 * Invoker for the key-array, mode, provider target. The Key reference goes into the Object
	 * array without a copy.
	 */
	static public final class CreateBytesModeProvider extends VirtualClassMethodInvoker
	{
		public final TElSEEDSymmetricCrypto invoke(byte[] Key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
		{
			return (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{Key, AMode, AProvider});
		}
		
		
		public CreateBytesModeProvider(MethodRecord t)
		{
			super(t);
		}
		
		public CreateBytesModeProvider(Object aMethodClass, String aMethodName, Class[] aMethodParams)
		{
			super(aMethodClass, aMethodName, aMethodParams);
		}
		
		public CreateBytesModeProvider()
		{
			super();
		}
	}
	
	/**
	 * Invoker for the two-argument mode and provider target, the one whose constructor sets
	 * FAlgID.
	 */
	static public final class CreateModeProvider extends VirtualClassMethodInvoker
	{
		public final TElSEEDSymmetricCrypto invoke(TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
		{
			// The result is cast like the other invokers, so a found method of the wrong return
			// type fails at this line.
			return (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{AMode, AProvider});
		}
		
		
		public CreateModeProvider(MethodRecord t)
		{
			super(t);
		}
		
		public CreateModeProvider(Object aMethodClass, String aMethodName, Class[] aMethodParams)
		{
			super(aMethodClass, aMethodName, aMethodParams);
		}
		
		public CreateModeProvider()
		{
			super();
		}
	}
	
	/**
	 * Invoker for the int, mode, manager, provider target; AKeyLength is autoboxed when the array
	 * is built.
	 */
	static public final class CreateIntModeManagerProvider extends VirtualClassMethodInvoker
	{
		public final TElSEEDSymmetricCrypto invoke(int AKeyLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
		{
			return (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{AKeyLength, AMode, AManager, AProvider});
		}
		
		
		public CreateIntModeManagerProvider(MethodRecord t)
		{
			super(t);
		}
		
		public CreateIntModeManagerProvider(Object aMethodClass, String aMethodName, Class[] aMethodParams)
		{
			super(aMethodClass, aMethodName, aMethodParams);
		}
		
		public CreateIntModeManagerProvider()
		{
			super();
		}
	}
	
	/**
	 * Invoker for the key-array, mode, manager, provider target used by the five-argument byte[]
	 * create.
	 */
	static public final class CreateBytesModeManagerProvider extends VirtualClassMethodInvoker
	{
		public final TElSEEDSymmetricCrypto invoke(byte[] Key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
		{
			return (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{Key, AMode, AManager, AProvider});
		}
		
		
		public CreateBytesModeManagerProvider(MethodRecord t)
		{
			super(t);
		}
		
		public CreateBytesModeManagerProvider(Object aMethodClass, String aMethodName, Class[] aMethodParams)
		{
			super(aMethodClass, aMethodName, aMethodParams);
		}
		
		public CreateBytesModeManagerProvider()
		{
			super();
		}
	}
	
	/**
	 * Invoker for the mode, manager, provider target used by the matching create.
	 */
	static public final class CreateModeManagerProvider extends VirtualClassMethodInvoker
	{
		public final TElSEEDSymmetricCrypto invoke(TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
		{
			return (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{AMode, AManager, AProvider});
		}
		
		
		public CreateModeManagerProvider(MethodRecord t)
		{
			super(t);
		}
		
		public CreateModeManagerProvider(Object aMethodClass, String aMethodName, Class[] aMethodParams)
		{
			super(aMethodClass, aMethodName, aMethodParams);
		}
		
		public CreateModeManagerProvider()
		{
			super();
		}
	}
	
	/**
	 * Invoker for the four-argument int, int, mode, provider target. Both ints are autoboxed into
	 * the Object array in caller order.
	 */
	static public final class CreateIntIntModeProvider extends VirtualClassMethodInvoker
	{
		public final TElSEEDSymmetricCrypto invoke(int AKeyLength, int ABlockLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
		{
			return (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{AKeyLength, ABlockLength, AMode, AProvider});
		}
		
		
		public CreateIntIntModeProvider(MethodRecord t)
		{
			super(t);
		}
		
		public CreateIntIntModeProvider(Object aMethodClass, String aMethodName, Class[] aMethodParams)
		{
			super(aMethodClass, aMethodName, aMethodParams);
		}
		
		public CreateIntIntModeProvider()
		{
			super();
		}
	}
	
	/**
	 * Invoker for the five-argument int, int, mode, manager, provider target. The order of its
	 * array must match the type array built in the matching create.
	 */
	static public final class CreateIntIntModeManagerProvider extends VirtualClassMethodInvoker
	{
		public final TElSEEDSymmetricCrypto invoke(int AKeyLength, int ABlockLength, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
		{
			return (TElSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{AKeyLength, ABlockLength, AMode, AManager, AProvider});
		}
		
		
		public CreateIntIntModeManagerProvider(MethodRecord t)
		{
			super(t);
		}
		
		public CreateIntIntModeManagerProvider(Object aMethodClass, String aMethodName, Class[] aMethodParams)
		{
			super(aMethodClass, aMethodName, aMethodParams);
		}
		
		public CreateIntIntModeManagerProvider()
		{
			super();
		}
	}
    
    
}
