/*
 * Builds instances of TElTwofishSymmetricCrypto, a TElSymmetricCrypto subclass, through
 * class-method dispatch, and forwards class-level queries to the superclass. Each public create
 * overload takes a Class t and builds a matching nested invoker from t, the name
 * create__fpcvirtualclassmethod__ and an exact parameter-type list. It copies that invoker into a
 * fresh one with fpcDeepCopy and calls invoke, returning whatever the target method constructs.
 * Each create__fpcvirtualclassmethod__ overload calls the matching constructor, which passes its
 * arguments to the superclass unchanged; the mode-and-provider form also sets FAlgID. The static
 * getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads pass t and every argument
 * straight to TElSymmetricCrypto.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElTwofishSymmetricCrypto extends TElSymmetricCrypto
{
    static {
        // Runs once, when the class is initialized; initTypedConstants has an empty body, so this
        // step changes no state.
        initTypedConstants();
    }

  /**
   * Key-length constructor; no range check happens here, and KeyLength reaches the superclass
   * exactly as given.
   */
  public TElTwofishSymmetricCrypto(int KeyLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) 
  {
    super(KeyLength, Mode, FProvider);
  }

    // Construction goes through the class's create__fpcvirtualclassmethod__, so subclasses create their own instances
    public static TElTwofishSymmetricCrypto create(Class t, int KeyLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) {
        // i is built with the no-argument constructor, and the next line's fpcDeepCopy(i) is the
        // only step that gives it anything derived from t, so that copy must run before invoke.
        final CreateKeyInvoker i = new CreateKeyInvoker();
        // The type list must match the target signature entry for entry: Class.class for t, then
        // int.class (the primitive, not Integer.class) for KeyLength, then the mode and the
        // provider types.
        new CreateKeyInvoker(t, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
        // KeyLength is autoboxed to Integer inside invoke's argument array; the returned object is
        // whatever t's create__fpcvirtualclassmethod__ produced, cast to this class.
        return i.invoke(KeyLength, Mode, FProvider);
    }

    /**
     * Target of the key-length create; t is unused in the body and exists so the signature begins
     * with Class, matching the type list built there.
     */
    public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class t, int KeyLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) {
        return new TElTwofishSymmetricCrypto(KeyLength, Mode,  FProvider);
    }

  /**
   * Mode-and-provider constructor; of all the constructors here, only this one assigns FAlgID.
   */
  public TElTwofishSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) 
  {
    super(Mode, FProvider);
    // Assigned after super(Mode, FProvider) returns, so this value replaces anything the
    // superclass constructor may have stored in FAlgID.
    FAlgID = 0x7011;
  }

  /**
   * Buffer constructor; the array goes to the superclass as given, with no copy or length check
   * here.
   */
  public TElTwofishSymmetricCrypto(byte[] Buffer, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) 
  {
    super(Buffer, Mode, FProvider);
  }

    /**
     * Declares ClassNotFoundException because Class.forName("[B") names the byte-array parameter
     * type; "[B" is the JVM binary name of byte[].
     */
    public static TElTwofishSymmetricCrypto create(Class t, byte[] Buffer, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) throws ClassNotFoundException {
        final CreateBytesInvoker i = new CreateBytesInvoker();
        // Type list Class, byte[], mode, provider, the same shape as the buffer-and-provider
        // create__fpcvirtualclassmethod__ overload.
        new CreateBytesInvoker(t, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
        // The Buffer reference itself is placed in the argument array; invoke makes no copy of its
        // contents.
        return i.invoke(Buffer, Mode, FProvider);
    }

    /**
     * Target of the buffer-and-provider create; t is unused in the body.
     */
    public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class t, byte[] Buffer, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) {
        return new TElTwofishSymmetricCrypto(Buffer, Mode,  FProvider);
    }

    /**
     * Buffer constructor that also takes a provider manager; the manager and the provider are both
     * forwarded unchanged.
     */
    public TElTwofishSymmetricCrypto(byte[] Buffer, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) 
  {
    super(Buffer, Mode, FProviderManager, FProvider);
  }

    /**
     * Buffer-and-manager factory; it declares ClassNotFoundException for the same
     * Class.forName("[B") lookup.
     */
    public static TElTwofishSymmetricCrypto create(Class t, byte[] Buffer, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) throws ClassNotFoundException {
        final CreateBytesManagerInvoker i = new CreateBytesManagerInvoker();
        // The manager type comes before the provider type; this order must mirror the target
        // signature, because swapping them would name a different parameter list.
        new CreateBytesManagerInvoker(t, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
        return i.invoke(Buffer, Mode, FProviderManager, FProvider);
    }

    /**
     * Target of the buffer-and-manager create; t is unused in the body.
     */
    public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class t, byte[] Buffer, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) {
        return new TElTwofishSymmetricCrypto(Buffer, Mode,  FProviderManager,  FProvider);
    }

    /**
     * Mode-and-manager constructor; unlike the mode-and-provider form, it leaves FAlgID as the
     * superclass sets it.
     */
    public TElTwofishSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) 
  {
    super(Mode, FProviderManager, FProvider);
  }

    /**
     * Mode-and-manager factory; the result depends on which create__fpcvirtualclassmethod__ t
     * resolves to.
     */
    public static TElTwofishSymmetricCrypto create(Class t, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) {
        final CreateModeManagerInvoker i = new CreateModeManagerInvoker();
        // Type list Class, mode, manager, provider, with no int entries.
        new CreateModeManagerInvoker(t, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
        return i.invoke(Mode, FProviderManager, FProvider);
    }

    /**
     * Target of the mode-and-manager create; t is unused in the body.
     */
    public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class t, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) {
        return new TElTwofishSymmetricCrypto(Mode,  FProviderManager,  FProvider);
    }

    /**
     * Mode-and-provider factory. When t is this class, the target builds through the constructor
     * that sets FAlgID to 0x7011, so this path gives that identifier. A t with its own
     * create__fpcvirtualclassmethod__ can return something else.
     */
    public static TElTwofishSymmetricCrypto create(Class t, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) {
        final CreateModeInvoker i = new CreateModeInvoker();
        // Type list Class, mode, provider; invoke below passes only the mode and the provider.
        new CreateModeInvoker(t, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
        return i.invoke(Mode, FProvider);
    }

    /**
     * Target of the mode-and-provider create; t is unused in the body.
     */
    public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class t, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) {
        return new TElTwofishSymmetricCrypto(Mode,  FProvider);
    }

    /**
     * Key-length constructor with a provider manager, forwarding every argument unchanged.
     */
    public TElTwofishSymmetricCrypto(int KeyLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) 
  {
    super(KeyLength, Mode, FProviderManager, FProvider);
  }

    /**
     * Key-length-and-manager factory; KeyLength is boxed on the way through invoke.
     */
    public static TElTwofishSymmetricCrypto create(Class t, int KeyLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) {
        final CreateKeyManagerInvoker i = new CreateKeyManagerInvoker();
        // int.class comes right after Class.class, followed by the mode, manager and provider
        // types in that order.
        new CreateKeyManagerInvoker(t, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
        return i.invoke(KeyLength, Mode, FProviderManager, FProvider);
    }

    /**
     * Target of the key-length-and-manager create; t is unused in the body.
     */
    public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class t, int KeyLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) {
        return new TElTwofishSymmetricCrypto(KeyLength, Mode,  FProviderManager,  FProvider);
    }

    /**
     * Key-length and block-size constructor with a manager. The two ints go on in the order
     * KeyLength, BlockSize, so swapped arguments raise no error here.
     */
    public TElTwofishSymmetricCrypto(int KeyLength, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) 
  {
    super(KeyLength, BlockSize, Mode, FProviderManager, FProvider);
  }

    /**
     * Widest factory, with six parameters including t; the key length and block size both travel
     * as boxed Integers.
     */
    public static TElTwofishSymmetricCrypto create(Class t, int KeyLength, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) {
        final CreateKeyBlockManagerInvoker i = new CreateKeyBlockManagerInvoker();
        // Two int.class entries in a row, for KeyLength and BlockSize; invoke below boxes both in
        // that same order.
        new CreateKeyBlockManagerInvoker(t, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
        return i.invoke(KeyLength, BlockSize, Mode, FProviderManager, FProvider);
    }

    /**
     * Target of the key-length, block-size and manager create; t is unused in the body.
     */
    public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class t, int KeyLength, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) {
        return new TElTwofishSymmetricCrypto(KeyLength, BlockSize, Mode,  FProviderManager, FProvider);
    }

    /**
     * Key-length and block-size constructor without a manager; arguments are forwarded unchanged.
     */
    public TElTwofishSymmetricCrypto(int KeyLength, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) 
  {
    super(KeyLength, BlockSize, Mode, FProvider);
  }

    /**
     * Key-length and block-size factory without a manager.
     */
    public static TElTwofishSymmetricCrypto create(Class t, int KeyLength, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) {
        final CreateKeyBlockInvoker i = new CreateKeyBlockInvoker();
        // Type list Class, int, int, mode, provider.
        new CreateKeyBlockInvoker(t, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(i);
        return i.invoke(KeyLength, BlockSize, Mode, FProvider);
    }

    /**
     * Target of the key-length and block-size create; t is unused in the body.
     */
    public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class t, int KeyLength, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider) {
        return new TElTwofishSymmetricCrypto(KeyLength, BlockSize, Mode, FProvider);
    }

    /**
     * No-argument constructor; it adds nothing to super(), so FAlgID keeps the superclass value.
     */
    public TElTwofishSymmetricCrypto()
  {
    super();
  }


    /**
     * Typed wrapper over VirtualClassMethodInvoker for the buffer-and-provider signature. Its only
     * addition is invoke, which packs the arguments into an Object array and casts the result.
     */
    public final static class CreateBytesInvoker extends VirtualClassMethodInvoker
    {
        /**
         * Builds the invoker from an existing MethodRecord.
         */
        public CreateBytesInvoker(MethodRecord rec)
        {
            super(rec);
        }

        /**
         * Builds the invoker from a target, a method name and parameter types; the create methods
         * pass t as the target.
         */
        public CreateBytesInvoker(Object o, String name, Class[] param)
        {
            super(o, name, param);
        }

        /**
         * Empty invoker, used in create as the destination of fpcDeepCopy.
         */
        public CreateBytesInvoker()
        {
            super();
        }

        public final TElTwofishSymmetricCrypto invoke(byte[] Buffer, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider)
        {
            // A result that is not a TElTwofishSymmetricCrypto makes this cast throw
            // ClassCastException; a subclass instance passes.
            return (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] {Buffer, Mode, FProvider });
        }
    }

    /**
     * Called from the static initializer; the body is empty, so loading the class sets up no
     * constants here.
     */
    public static void initTypedConstants() {
    }

    /**
     * Same pattern as CreateBytesInvoker, for the key-length, mode and provider signature.
     */
    public final static class CreateKeyInvoker extends VirtualClassMethodInvoker
    {
        public CreateKeyInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateKeyInvoker(Object o, String name, Class[] param)
        {
            super(o, name, param);
        }

        public CreateKeyInvoker()
        {
            super();
        }

        public final TElTwofishSymmetricCrypto invoke(int KeyLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider)
        {
            // KeyLength is autoboxed to Integer in the array, and the cast works as in
            // CreateBytesInvoker.
            return (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] {KeyLength, Mode, FProvider });
        }
    }

    /**
     * Invoker for the mode-and-provider signature, the one whose default target sets FAlgID.
     */
    public final static class CreateModeInvoker extends VirtualClassMethodInvoker
    {
        public CreateModeInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateModeInvoker(Object o, String name, Class[] param)
        {
            super(o, name, param);
        }

        public CreateModeInvoker()
        {
            super();
        }

        public final TElTwofishSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider)
        {
            // Two-element argument array of mode then provider; a non-matching result type fails
            // the cast.
            return (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] {Mode, FProvider });
        }
    }

    /**
     * Invoker for the key-length, mode, manager and provider signature.
     */
    public final static class CreateKeyManagerInvoker extends VirtualClassMethodInvoker
    {
        public CreateKeyManagerInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateKeyManagerInvoker(Object o, String name, Class[] param)
        {
            super(o, name, param);
        }

        public CreateKeyManagerInvoker()
        {
            super();
        }

        public final TElTwofishSymmetricCrypto invoke(int KeyLength, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider)
        {
            // Argument order KeyLength, Mode, FProviderManager, FProvider must match the type list
            // given at construction.
            return (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] {KeyLength, Mode, FProviderManager, FProvider });
        }
    }

    /**
     * Invoker for the buffer, mode, manager and provider signature.
     */
    public final static class CreateBytesManagerInvoker extends VirtualClassMethodInvoker
    {
        public CreateBytesManagerInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateBytesManagerInvoker(Object o, String name, Class[] param)
        {
            super(o, name, param);
        }

        public CreateBytesManagerInvoker()
        {
            super();
        }

        public final TElTwofishSymmetricCrypto invoke(byte[] Buffer, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider)
        {
            // The buffer reference is passed as is, with no copy.
            return (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] {Buffer, Mode, FProviderManager, FProvider });
        }
    }

    /**
     * Invoker for the mode, manager and provider signature.
     */
    public final static class CreateModeManagerInvoker extends VirtualClassMethodInvoker
    {
        public CreateModeManagerInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateModeManagerInvoker(Object o, String name, Class[] param)
        {
            super(o, name, param);
        }

        public CreateModeManagerInvoker()
        {
            super();
        }

        public final TElTwofishSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider)
        {
            // Three arguments, manager before provider, matching the type list built in create.
            return (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] {Mode, FProviderManager, FProvider });
        }
    }

    /**
     * Invoker for the key-length, block-size, mode and provider signature.
     */
    public final static class CreateKeyBlockInvoker extends VirtualClassMethodInvoker
    {
        public CreateKeyBlockInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateKeyBlockInvoker(Object o, String name, Class[] param)
        {
            super(o, name, param);
        }

        public CreateKeyBlockInvoker()
        {
            super();
        }

        public final TElTwofishSymmetricCrypto invoke(int KeyLength, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider FProvider)
        {
            // Both ints are boxed, in the order KeyLength then BlockSize.
            return (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] {KeyLength, BlockSize, Mode, FProvider });
        }
    }

    /**
     * Invoker for the widest signature, with key length, block size, mode, manager and provider.
     */
    public final static class CreateKeyBlockManagerInvoker extends VirtualClassMethodInvoker
    {
        public CreateKeyBlockManagerInvoker(MethodRecord rec)
        {
            super(rec);
        }

        public CreateKeyBlockManagerInvoker(Object o, String name, Class[] param)
        {
            super(o, name, param);
        }

        public CreateKeyBlockManagerInvoker()
        {
            super();
        }

        public final TElTwofishSymmetricCrypto invoke(int KeyLength, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider)
        {
            // Five-element argument array in the same order as the type list built in create.
            return (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] {KeyLength, BlockSize, Mode, FProviderManager, FProvider });
        }
    }

	/**
	 * Adds no logic of its own. It forwards t unchanged, so the superclass receives the caller's
	 * class rather than TElTwofishSymmetricCrypto.class, and it returns void.
	 */
	public static void getDefaultKeyAndBlockLengths(Class t, int AlgorithmIdentifier, TElSymmetricKeyAndBlockLengths KeyLengths, TElCustomCryptoProvider FProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(t, AlgorithmIdentifier, KeyLengths, FProvider);
	}

	/**
	 * Class-method counterpart, which passes straight through to the superclass's
	 * __fpcvirtualclassmethod__ form.
	 */
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class t, int AlgorithmIdentifier, TElSymmetricKeyAndBlockLengths KeyLengths, TElCustomCryptoProvider FProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(t, AlgorithmIdentifier, KeyLengths, FProvider);
	}

	/**
	 * Returns the superclass answer unchanged; nothing here restricts AlgorithmIdentifier to a
	 * particular value.
	 */
	public static boolean isAlgorithmSupported(Class t, int AlgorithmIdentifier, TElCustomCryptoProvider FProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(t, AlgorithmIdentifier, FProvider);
	}

	/**
	 * Pass-through class-method form of isAlgorithmSupported.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class t, int AlgorithmIdentifier, TElCustomCryptoProvider FProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(t, AlgorithmIdentifier, FProvider);
	}

	/**
	 * Manager variant of the identifier-based lookup, forwarding both the manager and the
	 * provider.
	 */
	public static void getDefaultKeyAndBlockLengths(Class t, int AlgorithmIdentifier, TElSymmetricKeyAndBlockLengths KeyLengths, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(t, AlgorithmIdentifier, KeyLengths, FProviderManager, FProvider);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class t, int AlgorithmIdentifier, TElSymmetricKeyAndBlockLengths KeyLengths, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(t, AlgorithmIdentifier, KeyLengths, FProviderManager, FProvider);
	}

	/**
	 * Manager variant of isAlgorithmSupported; the result comes from the superclass unchanged.
	 */
	public static boolean isAlgorithmSupported(Class t, int AlgorithmIdentifier, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(t, AlgorithmIdentifier, FProviderManager, FProvider);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class t, int AlgorithmIdentifier, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(t, AlgorithmIdentifier, FProviderManager, FProvider);
	}

	/**
	 * OID-keyed form that declares ClassNotFoundException, which its __fpcvirtualclassmethod__
	 * counterpart below does not, so callers must handle it.
	 */
	public static void getDefaultKeyAndBlockLengths(Class t, byte[] AlgOID, TElSymmetricKeyAndBlockLengths KeyLengths, TElCustomCryptoProvider FProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(t, AlgOID, KeyLengths, FProvider);
	}

	/**
	 * OID-keyed class-method form; it forwards AlgOID by reference and declares no checked
	 * exception.
	 */
	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class t, byte[] AlgOID, TElSymmetricKeyAndBlockLengths KeyLengths, TElCustomCryptoProvider FProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(t, AlgOID, KeyLengths, FProvider);
	}

	/**
	 * OID-keyed support check; it declares ClassNotFoundException and returns the superclass
	 * answer.
	 */
	public static boolean isAlgorithmSupported(Class t, byte[] AlgOID, TElCustomCryptoProvider FProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(t, AlgOID, FProvider);
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class t, byte[] AlgOID, TElCustomCryptoProvider FProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(t, AlgOID, FProvider);
	}

	/**
	 * OID-keyed lookup with a manager, again declaring ClassNotFoundException.
	 */
	public static void getDefaultKeyAndBlockLengths(Class t, byte[] AlgOID, TElSymmetricKeyAndBlockLengths KeyLengths, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(t, AlgOID, KeyLengths, FProviderManager, FProvider);
	}

	public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class t, byte[] AlgOID, TElSymmetricKeyAndBlockLengths KeyLengths, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(t, AlgOID, KeyLengths, FProviderManager, FProvider);
	}

	/**
	 * OID-keyed support check with a manager; the boolean comes from the superclass unchanged.
	 */
	public static boolean isAlgorithmSupported(Class t, byte[] AlgOID, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(t, AlgOID, FProviderManager, FProvider);
	}

	/**
	 * Final pass-through; like the other __fpcvirtualclassmethod__ forms, it declares no checked
	 * exception.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class t, byte[] AlgOID, TElCustomCryptoProviderManager FProviderManager, TElCustomCryptoProvider FProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(t, AlgOID, FProviderManager, FProvider);
	}
}
