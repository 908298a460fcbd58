/*
 * Gives TElSymmetricCrypto a subclass whose constructors forward every argument to the matching
 * superclass constructor; only the mode-and-provider one also sets FAlgID itself. Each static
 * create overload builds a MethodPointer subclass (one CreateInvoker per argument shape), binds it
 * to the class c by method name and parameter types, and returns the cast result of calling it.
 * The paired create__fpcvirtualclassmethod__ methods are what that lookup finds on this class, and
 * each calls the constructor with the same arguments. The getDefaultKeyAndBlockLengths and
 * isAlgorithmSupported overloads keep no state and pass straight through to the TElSymmetricCrypto
 * statics of the same name.
 */
package obnorix.Base;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

/**
 * Declares no fields of its own; all instance state, including FAlgID, lives in
 * TElSymmetricCrypto.
 */
public class TElCamelliaSymmetricCrypto extends TElSymmetricCrypto 
{

	/**
	 * Sets nothing beyond what the superclass no-arg constructor does.
	 */
	public TElCamelliaSymmetricCrypto()
	{
		super();
	}
	
	/**
	 * The only constructor here that assigns FAlgID, and it does so after super(mode, provider)
	 * returns, so the value 28690 replaces whatever the superclass stored. The create overload
	 * taking only mode and provider reaches this constructor through its factory method.
	 */
	public TElCamelliaSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		super(mode, provider);
		// Assigned after the super call so that it is the value left in place; moving it before
		// super(...) would not compile.
		FAlgID = 28690;
	}

	/**
	 * Unlike the (mode, provider) constructor, this one leaves FAlgID to the superclass.
	 */
	public TElCamelliaSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		super(mode, provManager, provider);
	}

	/**
	 * The key array goes to the superclass as the same reference; any copying or validation is
	 * done there.
	 */
	public TElCamelliaSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		super(key, mode, provider);
	}

	public TElCamelliaSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		super(key, mode, provManager, provider);
	}

	/**
	 * keyLength is passed through unchecked; zero or negative lengths are left to the superclass
	 * to handle.
	 */
	public TElCamelliaSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		super(keyLength, mode, provider);
	}

	public TElCamelliaSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		super(keyLength, mode, provManager, provider);
	}

	/**
	 * Receives both lengths; the create overload with keyLength and blockLength ends up here.
	 */
	public TElCamelliaSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		super(keyLength, blockLength, mode, provider);
	}

	public TElCamelliaSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		super(keyLength, blockLength, mode, provManager, provider);
	}


	/**
	 * Runs once, when the JVM first initializes this class, before any constructor or static
	 * method here executes.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	


	/**
	 * Empty body, so the static initializer currently has no effect; it is public and static, so
	 * callers can run it again without harm.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}



	// The create overloads dispatch through reflection to the create__fpcvirtualclassmethod__
	// of the given class, so subclasses can supply their own factory.
	public static TElCamelliaSymmetricCrypto create(Class c, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		// Starts out unbound; it is the object that actually performs the call below.
		TElCamelliaSymmetricCrypto.CreateInvoker7 invoker = new TElCamelliaSymmetricCrypto.CreateInvoker7();
		// A second invoker is bound to c, the method name and the five parameter types, and
		// fpcDeepCopy is called on it with the empty invoker as the argument; only that argument
		// object is kept. The types list must match the factory's signature exactly, Class.class
		// first, or the lookup on c will not find it.
		new TElCamelliaSymmetricCrypto.CreateInvoker7(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		// The ints are autoboxed into the argument array, and the result is cast to this type, so
		// a factory on c that returns some other type raises ClassCastException here.
		return invoker.invoke(keyLength, blockLength, mode, provider);
	}

	/**
	 * The target of the reflective lookup when c is this class; c itself is not read, and a new
	 * instance is returned each call.
	 */
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class c, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		return new TElCamelliaSymmetricCrypto(keyLength, blockLength, mode, provider);
	}

	/**
	 * Static, so it hides rather than overrides the superclass method; c is forwarded so the
	 * superclass sees which class was asked about.
	 */
	public static void getDefaultKeyAndBlockLengths(Class c, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, keyLength, lengths, provider);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class c, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, keyLength, lengths, provider);
	}

	/**
	 * Result comes entirely from TElSymmetricCrypto.isAlgorithmSupported with the same arguments.
	 */
	public static boolean isAlgorithmSupported(Class c, int keyLength, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, keyLength, provider);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, int keyLength, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, keyLength, provider);
	}
	

	/**
	 * Same bind-copy-invoke sequence as the four-argument create, using CreateInvoker8 and adding
	 * the provider manager to both the type list and the call.
	 */
	public static TElCamelliaSymmetricCrypto create(Class c, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		TElCamelliaSymmetricCrypto.CreateInvoker8 invoker = new TElCamelliaSymmetricCrypto.CreateInvoker8();
		new TElCamelliaSymmetricCrypto.CreateInvoker8(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(keyLength, blockLength, mode, provManager, provider);
	}

	/**
	 * Builds through the five-argument constructor, which passes provManager and provider on to
	 * the superclass.
	 */
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class c, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		return new TElCamelliaSymmetricCrypto(keyLength, blockLength, mode, provManager, provider);
	}

	/**
	 * Provider-manager variant; lengths is filled in, if at all, by the superclass call, since
	 * nothing here writes to it.
	 */
	public static void getDefaultKeyAndBlockLengths(Class c, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, keyLength, lengths, provManager, provider);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class c, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, keyLength, lengths, provManager, provider);
	}

	public static boolean isAlgorithmSupported(Class c, int keyLength, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, keyLength, provManager, provider);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, int keyLength, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, keyLength, provManager, provider);
	}


	/**
	 * Takes no blockLength, so block length is left to the three-argument constructor and its
	 * superclass.
	 */
	public static TElCamelliaSymmetricCrypto create(Class c, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		TElCamelliaSymmetricCrypto.CreateInvoker1 invoker = new TElCamelliaSymmetricCrypto.CreateInvoker1();
		new TElCamelliaSymmetricCrypto.CreateInvoker1(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(keyLength, mode, provider);
	}

	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class c, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		return new TElCamelliaSymmetricCrypto(keyLength, mode, provider);
	}

	/**
	 * Key-array variant; it declares ClassNotFoundException, though the body itself only forwards
	 * to the superclass.
	 */
	public static void getDefaultKeyAndBlockLengths(Class c, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, key, lengths, provider);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class c, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, key, lengths, provider);
	}

	/**
	 * Asks the superclass whether the algorithm is supported for the given key bytes rather than a
	 * key length.
	 */
	public static boolean isAlgorithmSupported(Class c, byte[] key, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, key, provider);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, byte[] key, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, key, provider);
	}


	/**
	 * Uses CreateInvoker4, whose type list puts the provider manager between mode and provider to
	 * match the factory below.
	 */
	public static TElCamelliaSymmetricCrypto create(Class c, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		TElCamelliaSymmetricCrypto.CreateInvoker4 invoker = new TElCamelliaSymmetricCrypto.CreateInvoker4();
		new TElCamelliaSymmetricCrypto.CreateInvoker4(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(keyLength, mode, provManager, provider);
	}

	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class c, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		return new TElCamelliaSymmetricCrypto(keyLength, mode, provManager, provider);
	}

	public static void getDefaultKeyAndBlockLengths(Class c, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, key, lengths, provManager, provider);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class c, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, key, lengths, provManager, provider);
	}

	public static boolean isAlgorithmSupported(Class c, byte[] key, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, key, provManager, provider);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, byte[] key, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, key, provManager, provider);
	}


	/**
	 * Smallest overload: only mode and provider go to the factory, which reaches the constructor
	 * that sets FAlgID.
	 */
	public static TElCamelliaSymmetricCrypto create(Class c, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		TElCamelliaSymmetricCrypto.CreateInvoker3 invoker = new TElCamelliaSymmetricCrypto.CreateInvoker3();
		new TElCamelliaSymmetricCrypto.CreateInvoker3(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(mode, provider);
	}

	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class c, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		return new TElCamelliaSymmetricCrypto(mode, provider);
	}
	

	/**
	 * As the mode-and-provider create but with a provider manager; its factory reaches a
	 * constructor that leaves FAlgID to the superclass.
	 */
	public static TElCamelliaSymmetricCrypto create(Class c, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		TElCamelliaSymmetricCrypto.CreateInvoker6 invoker = new TElCamelliaSymmetricCrypto.CreateInvoker6();
		new TElCamelliaSymmetricCrypto.CreateInvoker6(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
		return invoker.invoke(mode, provManager, provider);
	}

	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class c, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		return new TElCamelliaSymmetricCrypto(mode, provManager, provider);
	}


	/**
	 * Declares ClassNotFoundException because the byte array type is looked up by name below.
	 */
	public static TElCamelliaSymmetricCrypto create(Class c, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		TElCamelliaSymmetricCrypto.CreateInvoker2 invoker = new TElCamelliaSymmetricCrypto.CreateInvoker2();
		// The JVM name for the byte[] class resolves to the same Class as byte[].class; it is
		// needed so the lookup matches the byte[] parameter of the factory.
		Class byteArrayClass = Class.forName("[B");
		Class[] argTypes = {Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class};
		// Bound and copied exactly as in the other overloads, only with the array type list built
		// beforehand.
		new TElCamelliaSymmetricCrypto.CreateInvoker2(c, "create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(invoker);
		// The key reference is placed in the argument array as is, so the factory and constructor
		// receive the caller's array.
		return invoker.invoke(key, mode, provider);
	}

	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class c, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		return new TElCamelliaSymmetricCrypto(key, mode, provider);
	}
	

	/**
	 * Key-array overload with a provider manager; the same byte array lookup is repeated here and
	 * can throw in the same way.
	 */
	public static TElCamelliaSymmetricCrypto create(Class c, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		TElCamelliaSymmetricCrypto.CreateInvoker5 invoker = new TElCamelliaSymmetricCrypto.CreateInvoker5();
		// Looked up again on every call; nothing caches the Class object between calls.
		Class byteArrayClass = Class.forName("[B");
		Class[] argTypes = {Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class};
		new TElCamelliaSymmetricCrypto.CreateInvoker5(c, "create__fpcvirtualclassmethod__", argTypes).fpcDeepCopy(invoker);
		return invoker.invoke(key, mode, provManager, provider);
	}

	/**
	 * Passes the key, mode, manager and provider unchanged to the four-argument key constructor.
	 */
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class c, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
	{
		return new TElCamelliaSymmetricCrypto(key, mode, provManager, provider);
	}



	/**
	 * Typed MethodPointer for factories taking keyLength, blockLength, mode and provider; the
	 * CreateInvoker classes differ only in the parameters of invoke.
	 */
	public static final class CreateInvoker7 extends MethodPointer
	{
		public CreateInvoker7(ClassTypeDescriptor methodRef)
		{
			super(methodRef);
		}

		/**
		 * Binds to methodName with argTypes on target, which the create overloads supply as the
		 * Class object c.
		 */
		public CreateInvoker7(Object target, String methodName, Class[] argTypes)
		{
			super(target, methodName, argTypes);
		}

		/**
		 * Leaves the pointer unbound; create fills it through fpcDeepCopy before calling invoke.
		 */
		public CreateInvoker7()
		{
		}

		/**
		 * Packs the arguments into an Object array in declared order and returns the cast result
		 * of invokeObjectFunc.
		 */
		public final TElCamelliaSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			// The order of array elements must follow the bound argTypes after the leading Class
			// entry, or the call will not line up with the factory parameters.
			return (TElCamelliaSymmetricCrypto)this.invokeObjectFunc(new Object[]{keyLength,blockLength,mode,provider});
		}
		
	}


	/**
	 * Invoker for the five-argument factory that includes a provider manager.
	 */
	public static final class CreateInvoker8 extends MethodPointer
	{
		public CreateInvoker8(ClassTypeDescriptor methodRef)
		{
			super(methodRef);
		}

		public CreateInvoker8(Object target, String methodName, Class[] argTypes)
		{
			super(target, methodName, argTypes);
		}

		public CreateInvoker8()
		{
		}

		/**
		 * The array order here, keyLength, blockLength, mode, provManager, provider, matches the
		 * type list built in the matching create.
		 */
		public final TElCamelliaSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
		{
			return (TElCamelliaSymmetricCrypto)this.invokeObjectFunc(new Object[]{keyLength,blockLength,mode,provManager,provider});
		}
		
	}


	/**
	 * Invoker for the factory taking a key array, mode and provider.
	 */
	public static final class CreateInvoker2 extends MethodPointer
	{
		public CreateInvoker2(ClassTypeDescriptor methodRef)
		{
			super(methodRef);
		}

		public CreateInvoker2(Object target, String methodName, Class[] argTypes)
		{
			super(target, methodName, argTypes);
		}

		public CreateInvoker2()
		{
		}

		/**
		 * The key array goes in as one element of the argument array; a null key is passed on as
		 * null.
		 */
		public final TElCamelliaSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			return (TElCamelliaSymmetricCrypto)this.invokeObjectFunc(new Object[]{key,mode,provider});
		}
		
	}


	/**
	 * Invoker for the key-array factory that also takes a provider manager.
	 */
	public static final class CreateInvoker5 extends MethodPointer
	{
		public CreateInvoker5(ClassTypeDescriptor methodRef)
		{
			super(methodRef);
		}

		public CreateInvoker5(Object target, String methodName, Class[] argTypes)
		{
			super(target, methodName, argTypes);
		}

		public CreateInvoker5()
		{
		}

		public final TElCamelliaSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
		{
			return (TElCamelliaSymmetricCrypto)this.invokeObjectFunc(new Object[]{key,mode,provManager,provider});
		}
		
	}


	/**
	 * Invoker for the two-argument factory of mode and provider.
	 */
	public static final class CreateInvoker3 extends MethodPointer
	{
		public CreateInvoker3(ClassTypeDescriptor methodRef)
		{
			super(methodRef);
		}

		public CreateInvoker3(Object target, String methodName, Class[] argTypes)
		{
			super(target, methodName, argTypes);
		}

		public CreateInvoker3()
		{
		}

		public final TElCamelliaSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			return (TElCamelliaSymmetricCrypto)this.invokeObjectFunc(new Object[]{mode,provider});
		}
		
	}


	/**
	 * Invoker for the mode, provider manager and provider factory.
	 */
	public static final class CreateInvoker6 extends MethodPointer
	{
		public CreateInvoker6(ClassTypeDescriptor methodRef)
		{
			super(methodRef);
		}

		public CreateInvoker6(Object target, String methodName, Class[] argTypes)
		{
			super(target, methodName, argTypes);
		}

		public CreateInvoker6()
		{
		}

		public final TElCamelliaSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
		{
			return (TElCamelliaSymmetricCrypto)this.invokeObjectFunc(new Object[]{mode,provManager,provider});
		}
		
	}


	/**
	 * Invoker for the factory taking keyLength, mode and provider.
	 */
	public static final class CreateInvoker1 extends MethodPointer
	{
		public CreateInvoker1(ClassTypeDescriptor methodRef)
		{
			super(methodRef);
		}

		public CreateInvoker1(Object target, String methodName, Class[] argTypes)
		{
			super(target, methodName, argTypes);
		}

		public CreateInvoker1()
		{
		}

		public final TElCamelliaSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			return (TElCamelliaSymmetricCrypto)this.invokeObjectFunc(new Object[]{keyLength,mode,provider});
		}
		
	}


	/**
	 * Invoker for the factory taking keyLength, mode, provider manager and provider.
	 */
	public static final class CreateInvoker4 extends MethodPointer
	{
		public CreateInvoker4(ClassTypeDescriptor methodRef)
		{
			super(methodRef);
		}

		public CreateInvoker4(Object target, String methodName, Class[] argTypes)
		{
			super(target, methodName, argTypes);
		}

		public CreateInvoker4()
		{
		}

		/**
		 * keyLength is boxed to Integer in the array; the cast on return fails with
		 * ClassCastException if the bound factory yields another type.
		 */
		public final TElCamelliaSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager provManager, TElCustomCryptoProvider provider)
		{
			return (TElCamelliaSymmetricCrypto)this.invokeObjectFunc(new Object[]{keyLength,mode,provManager,provider});
		}
		
	}

}
