/*
 * Builds a symmetric cipher object as a subclass of TElSymmetricCrypto, adding no state of its
 * own: each constructor hands its key length, block length, key bytes, mode, manager and provider
 * to the matching superclass constructor. Each static create overload builds one of the nested
 * invoker classes with the method name create__fpcvirtualclassmethod__ and an exact parameter-type
 * list, and then calls its invoke. Each invoke packs its arguments into an Object array for
 * invokeObjectFunc and casts the result back to this class. The create__fpcvirtualclassmethod__
 * targets call the matching constructor. The getDefaultKeyAndBlockLengths and isAlgorithmSupported
 * overloads forward unchanged to TElSymmetricCrypto's static methods.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElIDEASymmetricCrypto extends TElSymmetricCrypto
{
  /**
   * Runs once when the class is initialised, before any create or constructor call can use it.
   */
  static
  {
    initTypedConsts();
  }

  /**
   * Has an empty body, so the static initialiser currently sets nothing.
   */
  public static void initTypedConsts()
  {
  }

  /**
   * Invoker for a target taking a key length, mode and provider; the create overload with those
   * arguments uses it.
   */
  public static final class IntModeProviderInvoker extends VirtualClassMethodInvoker
  {
    public IntModeProviderInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }

    /**
     * argTypes must match the target's declared parameters in order, including the leading Class
     * parameter.
     */
    public IntModeProviderInvoker(Object selfType, String methodName, Class... argTypes)
    {
      super(selfType, methodName, argTypes);
    }

    /**
     * Builds an invoker with no method record; the create overloads never use this form.
     */
    public IntModeProviderInvoker()
    {
    }

    /**
     * The key length is boxed with Integer.valueOf because it travels in an Object array; the
     * array leaves out the leading Class parameter that appears in the type list.
     */
    public final TElIDEASymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{Integer.valueOf(keyLength), mode, provider});
    }
  }

  /**
   * Invoker for a target taking raw key bytes, mode and provider.
   */
  public static final class BytesModeProviderInvoker extends VirtualClassMethodInvoker
  {
    public BytesModeProviderInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }

    public BytesModeProviderInvoker(Object selfType, String methodName, Class... argTypes)
    {
      super(selfType, methodName, argTypes);
    }

    public BytesModeProviderInvoker()
    {
    }

    /**
     * The key array goes into the argument array as is, with no copy made here.
     */
    public final TElIDEASymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, provider});
    }
  }

  /**
   * Invoker for a target taking only mode and provider, with no key material.
   */
  public static final class ModeProviderInvoker extends VirtualClassMethodInvoker
  {
    public ModeProviderInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }

    public ModeProviderInvoker(Object selfType, String methodName, Class... argTypes)
    {
      super(selfType, methodName, argTypes);
    }

    public ModeProviderInvoker()
    {
    }

    /**
     * The cast fails with ClassCastException if the invoked method returns some other type.
     */
    public final TElIDEASymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{mode, provider});
    }
  }

  /**
   * Invoker for key length, mode, manager and provider; it adds the manager between the mode and
   * the provider.
   */
  public static final class IntModeManagerProviderInvoker extends VirtualClassMethodInvoker
  {
    public IntModeManagerProviderInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }

    public IntModeManagerProviderInvoker(Object selfType, String methodName, Class... argTypes)
    {
      super(selfType, methodName, argTypes);
    }

    public IntModeManagerProviderInvoker()
    {
    }

    /**
     * The array order (length, mode, manager, provider) must match the type list given at
     * construction.
     */
    public final TElIDEASymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
      return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{Integer.valueOf(keyLength), mode, manager, provider});
    }
  }

  /**
   * Invoker for key bytes, mode, manager and provider.
   */
  public static final class BytesModeManagerProviderInvoker extends VirtualClassMethodInvoker
  {
    public BytesModeManagerProviderInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }

    public BytesModeManagerProviderInvoker(Object selfType, String methodName, Class... argTypes)
    {
      super(selfType, methodName, argTypes);
    }

    public BytesModeManagerProviderInvoker()
    {
    }

    public final TElIDEASymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
      return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, manager, provider});
    }
  }

  /**
   * Invoker for mode, manager and provider with no key.
   */
  public static final class ModeManagerProviderInvoker extends VirtualClassMethodInvoker
  {
    public ModeManagerProviderInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }

    public ModeManagerProviderInvoker(Object selfType, String methodName, Class... argTypes)
    {
      super(selfType, methodName, argTypes);
    }

    public ModeManagerProviderInvoker()
    {
    }

    public final TElIDEASymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
      return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{mode, manager, provider});
    }
  }

  /**
   * Invoker for a target taking both key and block lengths, a mode and a provider.
   */
  public static final class IntIntModeProviderInvoker extends VirtualClassMethodInvoker
  {
    public IntIntModeProviderInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }

    public IntIntModeProviderInvoker(Object selfType, String methodName, Class... argTypes)
    {
      super(selfType, methodName, argTypes);
    }

    public IntIntModeProviderInvoker()
    {
    }

    /**
     * Both ints are boxed separately; keyLength comes first and blockLength second, as in the type
     * list.
     */
    public final TElIDEASymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
      return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{Integer.valueOf(keyLength), Integer.valueOf(blockLength), mode, provider});
    }
  }

  /**
   * Invoker for the five-argument form with both lengths, the mode, the manager and the provider.
   */
  public static final class IntIntModeManagerProviderInvoker extends VirtualClassMethodInvoker
  {
    public IntIntModeManagerProviderInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }

    public IntIntModeManagerProviderInvoker(Object selfType, String methodName, Class... argTypes)
    {
      super(selfType, methodName, argTypes);
    }

    public IntIntModeManagerProviderInvoker()
    {
    }

    public final TElIDEASymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
      return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[]{Integer.valueOf(keyLength), Integer.valueOf(blockLength), mode, manager, provider});
    }
  }

  /**
   * The widest constructor, with every setting passed straight to the superclass and no extra
   * checks here.
   */
  public TElIDEASymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    super(keyLength, blockLength, mode, manager, provider);
  }

  public TElIDEASymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    super(keyLength, blockLength, mode, provider);
  }

  public TElIDEASymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    super(keyLength, mode, manager, provider);
  }

  public TElIDEASymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    super(keyLength, mode, provider);
  }

  /**
   * No-argument constructor that runs only the superclass default constructor.
   */
  public TElIDEASymmetricCrypto()
  {
  }

  // The create overloads dispatch by name to the create__fpcvirtualclassmethod__ of the given class.
  public static TElIDEASymmetricCrypto create(Class $cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    // Integer.TYPE (primitive int), not Integer.class, is listed, because the target declares int
    // parameters. For example, create(cls, 128, 64, mode, mgr, prov) looks up
    // create__fpcvirtualclassmethod__(Class, int, int, mode, manager, provider).
    return new IntIntModeManagerProviderInvoker($cls, "create__fpcvirtualclassmethod__", Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class).invoke(keyLength, blockLength, mode, manager, provider);
  }

  /**
   * $cls is not read here; the object built is always this class, whatever class was passed.
   */
  public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class $cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    TElIDEASymmetricCrypto self = new TElIDEASymmetricCrypto(keyLength, blockLength, mode, manager, provider);


    return self;
  }

  /**
   * Same dispatch as above but without a manager, so the type list drops
   * TElCustomCryptoProviderManager.class.
   */
  public static TElIDEASymmetricCrypto create(Class $cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    return new IntIntModeProviderInvoker($cls, "create__fpcvirtualclassmethod__", Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class).invoke(keyLength, blockLength, mode, provider);
  }

  /**
   * Target for the four-argument create; it calls the constructor taking both lengths, mode and
   * provider.
   */
  public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class $cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    TElIDEASymmetricCrypto self = new TElIDEASymmetricCrypto(keyLength, blockLength, mode, provider);


    return self;
  }

  /**
   * Key-length-only dispatch with a manager; the block length is left to the superclass
   * constructor.
   */
  public static TElIDEASymmetricCrypto create(Class $cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    return new IntModeManagerProviderInvoker($cls, "create__fpcvirtualclassmethod__", Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class).invoke(keyLength, mode, manager, provider);
  }

  public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class $cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    TElIDEASymmetricCrypto self = new TElIDEASymmetricCrypto(keyLength, mode, manager, provider);


    return self;
  }

  /**
   * Smallest length-based dispatch: key length, mode and provider.
   */
  public static TElIDEASymmetricCrypto create(Class $cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    return new IntModeProviderInvoker($cls, "create__fpcvirtualclassmethod__", Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class).invoke(keyLength, mode, provider);
  }

  /**
   * Target for the key-length, mode and provider create, building through the matching
   * constructor.
   */
  public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class $cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    TElIDEASymmetricCrypto self = new TElIDEASymmetricCrypto(keyLength, mode, provider);


    return self;
  }

  /**
   * Returns nothing, so any lengths worked out reach the caller only through keyAndLengths; $cls
   * is passed through unchanged.
   */
  public static void getDefaultKeyAndBlockLengths(Class $cls, int keyLength, TElSymmetricKeyAndBlockLengths keyAndLengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths($cls, keyLength, keyAndLengths, manager, provider);
  }

  /**
   * Variant with the virtual-method suffix that forwards to the same-named superclass method.
   */
  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class $cls, int keyLength, TElSymmetricKeyAndBlockLengths keyAndLengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__($cls, keyLength, keyAndLengths, manager, provider);
  }

  /**
   * Declares ClassNotFoundException only because the superclass byte-array overload it calls
   * declares it.
   */
  public static void getDefaultKeyAndBlockLengths(Class $cls, byte[] key, TElSymmetricKeyAndBlockLengths keyAndLengths, TElCustomCryptoProvider provider) throws ClassNotFoundException
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths($cls, key, keyAndLengths, provider);
  }

  /**
   * The suffixed byte-array form calls the superclass suffixed method, which declares no checked
   * exception.
   */
  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class $cls, byte[] key, TElSymmetricKeyAndBlockLengths keyAndLengths, TElCustomCryptoProvider provider)
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__($cls, key, keyAndLengths, provider);
  }

  /**
   * Manager-less key-length form; the arguments pass through in the same order.
   */
  public static void getDefaultKeyAndBlockLengths(Class $cls, int keyLength, TElSymmetricKeyAndBlockLengths keyAndLengths, TElCustomCryptoProvider provider)
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths($cls, keyLength, keyAndLengths, provider);
  }

  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class $cls, int keyLength, TElSymmetricKeyAndBlockLengths keyAndLengths, TElCustomCryptoProvider provider)
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__($cls, keyLength, keyAndLengths, provider);
  }

  /**
   * Key-bytes form with a manager; like the other byte-array wrappers, it declares
   * ClassNotFoundException.
   */
  public static void getDefaultKeyAndBlockLengths(Class $cls, byte[] key, TElSymmetricKeyAndBlockLengths keyAndLengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths($cls, key, keyAndLengths, manager, provider);
  }

  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class $cls, byte[] key, TElSymmetricKeyAndBlockLengths keyAndLengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__($cls, key, keyAndLengths, manager, provider);
  }

  /**
   * Result comes entirely from the superclass static check with the same $cls, key length, manager
   * and provider.
   */
  public static boolean isAlgorithmSupported(Class $cls, int keyLength, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported($cls, keyLength, manager, provider);
  }

  /**
   * Suffixed form delegating to the superclass suffixed check.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class $cls, int keyLength, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__($cls, keyLength, manager, provider);
  }

  /**
   * Byte-array form; the checked exception comes from the superclass signature.
   */
  public static boolean isAlgorithmSupported(Class $cls, byte[] key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
  {
    return TElSymmetricCrypto.isAlgorithmSupported($cls, key, manager, provider);
  }

  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class $cls, byte[] key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__($cls, key, manager, provider);
  }

  /**
   * Manager-less key-length check.
   */
  public static boolean isAlgorithmSupported(Class $cls, int keyLength, TElCustomCryptoProvider provider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported($cls, keyLength, provider);
  }

  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class $cls, int keyLength, TElCustomCryptoProvider provider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__($cls, keyLength, provider);
  }

  /**
   * Manager-less key-bytes check.
   */
  public static boolean isAlgorithmSupported(Class $cls, byte[] key, TElCustomCryptoProvider provider) throws ClassNotFoundException
  {
    return TElSymmetricCrypto.isAlgorithmSupported($cls, key, provider);
  }

  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class $cls, byte[] key, TElCustomCryptoProvider provider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__($cls, key, provider);
  }

  /**
   * Key given as bytes rather than a length; the superclass constructor handles the array.
   */
  public TElIDEASymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    super(key, mode, manager, provider);
  }

  public TElIDEASymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    super(key, mode, provider);
  }

  /**
   * Declares ClassNotFoundException because of the Class.forName call below.
   */
  public static TElIDEASymmetricCrypto create(Class $cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
  {
    // Class.forName("[B") gives byte[].class, the runtime type of the key parameter, so the
    // reflective lookup matches the byte-array target.
    return new BytesModeManagerProviderInvoker($cls, "create__fpcvirtualclassmethod__", Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class).invoke(key, mode, manager, provider);
  }

  /**
   * Target for the key-bytes create with a manager.
   */
  public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class $cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    TElIDEASymmetricCrypto self = new TElIDEASymmetricCrypto(key, mode, manager, provider);


    return self;
  }

  /**
   * Same byte-array lookup without the manager type in the list.
   */
  public static TElIDEASymmetricCrypto create(Class $cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException
  {
    return new BytesModeProviderInvoker($cls, "create__fpcvirtualclassmethod__", Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class).invoke(key, mode, provider);
  }

  /**
   * Target for the key-bytes create without a manager.
   */
  public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class $cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    TElIDEASymmetricCrypto self = new TElIDEASymmetricCrypto(key, mode, provider);


    return self;
  }

  /**
   * Mode, manager and provider form; unlike the two-argument form below, it does no support check
   * here.
   */
  public TElIDEASymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    super(mode, manager, provider);
  }

  /**
   * Of the constructors shown, only this one checks provider support and assigns FAlgID itself; if
   * the check fails, construction throws and no object is returned.
   */
  public TElIDEASymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    // Java requires this super call first, and it is also needed because getSuitableCryptoProvider
    // relies on the state that super sets up.
    super(mode, provider);
    // The mode is converted by SBSymmetricCrypto.convertSymmetricCryptoMode into the form that the
    // provider's isAlgorithmSupported takes, and it is tested together with the numeric id 28692.
    if (!getSuitableCryptoProvider().isAlgorithmSupported(28692, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d" ,new Object[] {Integer.valueOf(getAlgID())}));
    // Assigned only after the support check passes, so the stored id is always the one just
    // tested.
    FAlgID = 28692;
  }

  /**
   * Keyless dispatch with a manager: the type list is Class, mode, manager, provider.
   */
  public static TElIDEASymmetricCrypto create(Class $cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    // The invoke arguments omit $cls; it appears only as the selfType of the invoker.
    return new ModeManagerProviderInvoker($cls, "create__fpcvirtualclassmethod__", Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class).invoke(mode, manager, provider);
  }

  /**
   * Target for the keyless create with a manager, using the constructor that runs no support
   * check.
   */
  public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class $cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
  {
    TElIDEASymmetricCrypto self = new TElIDEASymmetricCrypto(mode, manager, provider);


    return self;
  }

  /**
   * Keyless dispatch without a manager; the target reaches the constructor that runs the support
   * check.
   */
  public static TElIDEASymmetricCrypto create(Class $cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    return new ModeProviderInvoker($cls, "create__fpcvirtualclassmethod__", Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class).invoke(mode, provider);
  }

  /**
   * Target that calls the two-argument constructor, so an unsupported provider or mode throws
   * EElSymmetricCryptoError from here.
   */
  public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class $cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
  {
    TElIDEASymmetricCrypto self = new TElIDEASymmetricCrypto(mode, provider);


    return self;
  }
}
