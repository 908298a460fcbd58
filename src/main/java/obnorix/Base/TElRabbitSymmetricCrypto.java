/*
 * Builds instances of this TElSymmetricCrypto subclass through class-level factory methods and
 * forwards algorithm queries to the base class. Each public create overload builds a
 * VirtualClassMethodInvoker bound to selfClass, the name create__fpcvirtualclassmethod__ and an
 * exact parameter-type list. It passes an empty invoker of the same nested type to fpcDeepCopy and
 * then calls invoke on that empty invoker, which boxes the arguments and casts the result back.
 * Each create__fpcvirtualclassmethod__ body calls the constructor with the matching argument list.
 * The getDefaultKeyAndBlockLengths and isAlgorithmSupported methods hold no logic of their own and
 * pass every argument, selfClass included, straight to TElSymmetricCrypto.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Every constructor defers to the TElSymmetricCrypto constructor with the same argument list; only
 * the one taking a crypto mode and a provider also sets a field of its own afterwards.
 */
public class TElRabbitSymmetricCrypto extends TElSymmetricCrypto
{
	static
	{
		// Runs once when the class is initialized, before any factory method or constructor here
		// can be used; the helper it calls is declared at the end of this class with an empty
		// body.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Key length, mode, crypto mode and provider all go straight to the superclass;
	 * create__fpcvirtualclassmethod__ with the same argument list is what calls this.
	 */
	public TElRabbitSymmetricCrypto(int keyLength, int mode, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider) 
	{
		super(keyLength, mode, cryptoMode, provider);
	}
	// Each create overload looks up create__fpcvirtualclassmethod__ on selfClass and calls it, so subclasses get their own instance type.
	public static TElRabbitSymmetricCrypto create(Class selfClass, int keyLength, int mode, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider)
	{
		
		// This empty invoker is the only one invoked afterwards; the invoker bound to selfClass on
		// the next line is built just to have fpcDeepCopy called on it with this one as the
		// argument.
		CreateIntIntModeProviderInvoker invoker = new CreateIntIntModeProviderInvoker();
		// The Class array must list the target's parameter types exactly, the leading Class.class
		// included, or the lookup on selfClass won't match create__fpcvirtualclassmethod__ and no
		// method is found.
		new CreateIntIntModeProviderInvoker(selfClass,"create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		// invoke takes four values while the lookup above lists five types, because selfClass is
		// given to the invoker's constructor rather than placed in the argument array.
		return invoker.invoke(keyLength, mode, cryptoMode, provider);
	}
	/**
	 * Each create signature has its own nested invoker type like this one, giving invoke a typed
	 * parameter list and a typed return value on top of the untyped VirtualClassMethodInvoker.
	 */
	public static final class CreateIntIntModeProviderInvoker extends VirtualClassMethodInvoker
	{
		/**
		 * Wraps a MethodRecord that has already been resolved instead of looking a method up by
		 * name.
		 */
		public CreateIntIntModeProviderInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		/**
		 * The constructor create uses, with selfClass as the object, the target method name and
		 * its parameter types.
		 */
		public CreateIntIntModeProviderInvoker(Object object, String name, Class[] parameterTypes)
		{
			super(object, name, parameterTypes);
		}

		/**
		 * Left without a target so create can pass it to fpcDeepCopy before invoking it.
		 */
		public CreateIntIntModeProviderInvoker()
		{
		}

		public final TElRabbitSymmetricCrypto invoke(int arg1, int arg2, TSBSymmetricCryptoMode arg3, TElCustomCryptoProvider arg4)
{
			// The two ints are autoboxed into the Object array; the cast throws ClassCastException
			// if the resolved method returns an object that isn't a TElRabbitSymmetricCrypto.
			return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] {arg1, arg2, arg3, arg4});
		}

	}

	/**
	 * selfClass isn't read here; the result is always a new instance of exactly this class built
	 * from the four remaining arguments.
	 */
	public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class selfClass, int keyLength, int mode, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider)
	{
		return new TElRabbitSymmetricCrypto(keyLength, mode, cryptoMode, provider);
	}
	public static void getDefaultKeyAndBlockLengths( Class selfClass , int cryptoMode, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		// Passes selfClass through unchanged, so the base method receives the class the caller
		// named rather than TElSymmetricCrypto or this class.
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths( selfClass , cryptoMode, lengths, provider);
	}
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__( Class selfClass , int cryptoMode, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		// Same pass-through as the method above, aimed at the base class's
		// __fpcvirtualclassmethod__ variant instead.
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__( selfClass , cryptoMode, lengths, provider);
	}
	public static  boolean isAlgorithmSupported( Class selfClass , int cryptoMode, TElCustomCryptoProvider provider)
	{
		// The answer comes entirely from the base class; nothing specific to this class is checked
		// before or after the call.
		return TElSymmetricCrypto.isAlgorithmSupported( selfClass , cryptoMode, provider);
	}
	public static  boolean isAlgorithmSupported__fpcvirtualclassmethod__( Class selfClass , int cryptoMode, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__( selfClass , cryptoMode, provider);
	}
	/**
	 * Same as the first constructor, with a provider manager passed to the superclass between the
	 * crypto mode and the provider.
	 */
	public TElRabbitSymmetricCrypto(int keyLength, int mode, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider) 
	{
		super(keyLength, mode, cryptoMode, ProviderManager, provider);
	}
	public static TElRabbitSymmetricCrypto create(Class selfClass, int keyLength, int mode, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		
		CreateIntIntModeManagerProviderInvoker invoker = new CreateIntIntModeManagerProviderInvoker();
		// Six types here, in the order Class, int, int, mode, manager, provider, matching the
		// create__fpcvirtualclassmethod__ overload below; reordering either side breaks the
		// lookup.
		new CreateIntIntModeManagerProviderInvoker(selfClass,"create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(keyLength, mode, cryptoMode, ProviderManager, provider);
	}
	public static final class CreateIntIntModeManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateIntIntModeManagerProviderInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateIntIntModeManagerProviderInvoker(Object object, String name, Class[] parameterTypes)
		{
			super(object, name, parameterTypes);
		}

		public CreateIntIntModeManagerProviderInvoker()
		{
		}

		/**
		 * Argument order follows the Class array in create, minus the leading Class entry.
		 */
		public final TElRabbitSymmetricCrypto invoke(int arg1, int arg2, TSBSymmetricCryptoMode arg3, TElCustomCryptoProviderManager arg4, TElCustomCryptoProvider arg5)
{
			// If the resolved method returns null, the cast lets null through and create returns
			// null to its caller.
			return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] {arg1, arg2, arg3, arg4, arg5});
		}

	}

	/**
	 * Reached through the invoker in create; selfClass isn't read, so the result is always this
	 * exact class.
	 */
	public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class selfClass, int keyLength, int mode, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		return new TElRabbitSymmetricCrypto(keyLength, mode, cryptoMode, ProviderManager, provider);
	}
	public static void getDefaultKeyAndBlockLengths( Class selfClass , int cryptoMode, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		// Forwards the provider manager along with everything else; this class adds no lengths of
		// its own.
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths( selfClass , cryptoMode, lengths, ProviderManager, provider);
	}
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__( Class selfClass , int cryptoMode, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__( selfClass , cryptoMode, lengths, ProviderManager, provider);
	}
	public static  boolean isAlgorithmSupported( Class selfClass , int cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		// Same forwarding as the overload without a manager, returning the base class's answer
		// unchanged.
		return TElSymmetricCrypto.isAlgorithmSupported( selfClass , cryptoMode, ProviderManager, provider);
	}
	public static  boolean isAlgorithmSupported__fpcvirtualclassmethod__( Class selfClass , int cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__( selfClass , cryptoMode, ProviderManager, provider);
	}
	/**
	 * This overload has no separate mode integer; only key length, crypto mode and provider go to
	 * the superclass.
	 */
	public TElRabbitSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider) 
	{
		super(keyLength, cryptoMode, provider);
	}
	public static TElRabbitSymmetricCrypto create(Class selfClass, int keyLength, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider)
	{
		
		CreateIntModeProviderInvoker invoker = new CreateIntModeProviderInvoker();
		// Four types here, with a single int, so this lookup cannot match the two-int overload
		// even though both share one method name.
		new CreateIntModeProviderInvoker(selfClass,"create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(keyLength, cryptoMode, provider);
	}
	public static final class CreateIntModeProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateIntModeProviderInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateIntModeProviderInvoker(Object object, String name, Class[] parameterTypes)
		{
			super(object, name, parameterTypes);
		}

		public CreateIntModeProviderInvoker()
		{
		}

		/**
		 * arg1 is the key length, boxed to Integer when packed into the argument array below.
		 */
		public final TElRabbitSymmetricCrypto invoke(int arg1, TSBSymmetricCryptoMode arg2, TElCustomCryptoProvider arg3)
{
			return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] {arg1, arg2, arg3});
		}

	}

	public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class selfClass, int keyLength, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider)
	{
		return new TElRabbitSymmetricCrypto(keyLength, cryptoMode, provider);
	}
	/**
	 * Takes a key array instead of an integer mode, and declares ClassNotFoundException while its
	 * __fpcvirtualclassmethod__ counterpart below declares no checked exception.
	 */
	public static void getDefaultKeyAndBlockLengths( Class selfClass , byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths( selfClass , key, lengths, provider);
	}
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__( Class selfClass , byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__( selfClass , key, lengths, provider);
	}
	/**
	 * Decides support from the key array through the base class; a null or empty array is whatever
	 * the base method makes of it.
	 */
	public static  boolean isAlgorithmSupported( Class selfClass , byte[] key, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported( selfClass , key, provider);
	}
	public static  boolean isAlgorithmSupported__fpcvirtualclassmethod__( Class selfClass , byte[] key, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__( selfClass , key, provider);
	}
	/**
	 * Key length, crypto mode, provider manager and provider all go to the superclass unchanged.
	 */
	public TElRabbitSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider) 
	{
		super(keyLength, cryptoMode, ProviderManager, provider);
	}
	public static TElRabbitSymmetricCrypto create(Class selfClass, int keyLength, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		
		CreateIntModeManagerProviderInvoker invoker = new CreateIntModeManagerProviderInvoker();
		// The manager type comes before the provider type, matching the order of the
		// create__fpcvirtualclassmethod__ overload below.
		new CreateIntModeManagerProviderInvoker(selfClass,"create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(keyLength, cryptoMode, ProviderManager, provider);
	}
	public static final class CreateIntModeManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateIntModeManagerProviderInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateIntModeManagerProviderInvoker(Object object, String name, Class[] parameterTypes)
		{
			super(object, name, parameterTypes);
		}

		public CreateIntModeManagerProviderInvoker()
		{
		}

		public final TElRabbitSymmetricCrypto invoke(int arg1, TSBSymmetricCryptoMode arg2, TElCustomCryptoProviderManager arg3, TElCustomCryptoProvider arg4)
{
			return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] {arg1, arg2, arg3, arg4});
		}

	}

	public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class selfClass, int keyLength, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		// Builds this exact class with the manager-aware constructor; selfClass isn't read.
		return new TElRabbitSymmetricCrypto(keyLength, cryptoMode, ProviderManager, provider);
	}
	public static void getDefaultKeyAndBlockLengths( Class selfClass , byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths( selfClass , key, lengths, ProviderManager, provider);
	}
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__( Class selfClass , byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__( selfClass , key, lengths, ProviderManager, provider);
	}
	public static  boolean isAlgorithmSupported( Class selfClass , byte[] key, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported( selfClass , key, ProviderManager, provider);
	}
	public static  boolean isAlgorithmSupported__fpcvirtualclassmethod__( Class selfClass , byte[] key, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__( selfClass , key, ProviderManager, provider);
	}
	/**
	 * Sets FAlgID only after super returns, so whatever the superclass constructor stored there is
	 * replaced; none of the other constructors here assign FAlgID.
	 */
	public TElRabbitSymmetricCrypto(TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider) 
	{
		super(cryptoMode, provider);
		// A fixed value assigned as it stands, not derived from cryptoMode or provider.
		FAlgID = 28705;
	}
	public static TElRabbitSymmetricCrypto create(Class selfClass, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider)
	{
		
		CreateModeProviderInvoker invoker = new CreateModeProviderInvoker();
		// Three types only, Class, mode and provider, so this lookup resolves to the
		// create__fpcvirtualclassmethod__ overload that takes no key data at all.
		new CreateModeProviderInvoker(selfClass,"create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(cryptoMode, provider);
	}
	public static final class CreateModeProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateModeProviderInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateModeProviderInvoker(Object object, String name, Class[] parameterTypes)
		{
			super(object, name, parameterTypes);
		}

		public CreateModeProviderInvoker()
		{
		}

		public final TElRabbitSymmetricCrypto invoke(TSBSymmetricCryptoMode arg1, TElCustomCryptoProvider arg2)
{
			return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] {arg1, arg2});
		}

	}

	public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class selfClass, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider)
	{
		// Goes through the constructor that assigns FAlgID, so every instance made by this
		// overload carries that value.
		return new TElRabbitSymmetricCrypto(cryptoMode, provider);
	}
	public TElRabbitSymmetricCrypto(TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider) 
	{
		// Passes the manager and provider to the superclass and assigns nothing itself, unlike the
		// overload above without a manager.
		super(cryptoMode, ProviderManager, provider);
	}
	public static TElRabbitSymmetricCrypto create(Class selfClass, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		
		CreateModeManagerProviderInvoker invoker = new CreateModeManagerProviderInvoker();
		new CreateModeManagerProviderInvoker(selfClass,"create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		// Only mode, manager and provider are packed; selfClass travels inside the invoker.
		return invoker.invoke(cryptoMode, ProviderManager, provider);
	}
	public static final class CreateModeManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateModeManagerProviderInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateModeManagerProviderInvoker(Object object, String name, Class[] parameterTypes)
		{
			super(object, name, parameterTypes);
		}

		public CreateModeManagerProviderInvoker()
		{
		}

		public final TElRabbitSymmetricCrypto invoke(TSBSymmetricCryptoMode arg1, TElCustomCryptoProviderManager arg2, TElCustomCryptoProvider arg3)
{
			return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] {arg1, arg2, arg3});
		}

	}

	public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class selfClass, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		return new TElRabbitSymmetricCrypto(cryptoMode, ProviderManager, provider);
	}
	/**
	 * Hands the key array to the superclass; no separate key length is passed by this overload.
	 */
	public TElRabbitSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider) 
	{
		super(key, cryptoMode, provider);
	}
	public static TElRabbitSymmetricCrypto create(Class selfClass, byte[] key, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		
		CreateBytesModeProviderInvoker invoker = new CreateBytesModeProviderInvoker();
		// Class.forName("[B") resolves to byte[].class; this call is the reason the overload
		// declares ClassNotFoundException.
		new CreateBytesModeProviderInvoker(selfClass,"create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(key, cryptoMode, provider);
	}
	public static final class CreateBytesModeProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateBytesModeProviderInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateBytesModeProviderInvoker(Object object, String name, Class[] parameterTypes)
		{
			super(object, name, parameterTypes);
		}

		public CreateBytesModeProviderInvoker()
		{
		}

		public final TElRabbitSymmetricCrypto invoke(byte[] arg1, TSBSymmetricCryptoMode arg2, TElCustomCryptoProvider arg3)
{
			// A null key is packed as a null element; how it is handled is left to the resolved
			// method and the constructor it calls.
			return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] {arg1, arg2, arg3});
		}

	}

	public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class selfClass, byte[] key, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProvider provider)
	{
		// The key array reaches the superclass constructor with no key length beside it.
		return new TElRabbitSymmetricCrypto(key, cryptoMode, provider);
	}
	public TElRabbitSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider) 
	{
		super(key, cryptoMode, ProviderManager, provider);
	}
	public static TElRabbitSymmetricCrypto create(Class selfClass, byte[] key, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		
		CreateBytesModeManagerProviderInvoker invoker = new CreateBytesModeManagerProviderInvoker();
		// Five types here, the byte array resolved by name again, and the manager before the
		// provider.
		new CreateBytesModeManagerProviderInvoker(selfClass,"create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(key, cryptoMode, ProviderManager, provider);
	}
	public static final class CreateBytesModeManagerProviderInvoker extends VirtualClassMethodInvoker
	{
		public CreateBytesModeManagerProviderInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}

		public CreateBytesModeManagerProviderInvoker(Object object, String name, Class[] parameterTypes)
		{
			super(object, name, parameterTypes);
		}

		public CreateBytesModeManagerProviderInvoker()
		{
		}

		public final TElRabbitSymmetricCrypto invoke(byte[] arg1, TSBSymmetricCryptoMode arg2, TElCustomCryptoProviderManager arg3, TElCustomCryptoProvider arg4)
{
			// Packs key, crypto mode, manager and provider in the same order as the Class array in
			// create, minus its leading Class entry.
			return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] {arg1, arg2, arg3, arg4});
		}

	}

	public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class selfClass, byte[] key, TSBSymmetricCryptoMode cryptoMode, TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider provider)
	{
		// selfClass isn't read; the instance is always this exact class built with the key-array
		// and manager constructor.
		return new TElRabbitSymmetricCrypto(key, cryptoMode, ProviderManager, provider);
	}
	/**
	 * Runs the superclass's no-argument constructor and sets nothing here, so FAlgID keeps
	 * whatever that constructor leaves.
	 */
	public TElRabbitSymmetricCrypto() 
	{
	}
	/**
	 * Called from the static initializer at the top of the class; its body is empty.
	 */
	static public void fpc_init_typed_consts_helper()
	{
	}

}
