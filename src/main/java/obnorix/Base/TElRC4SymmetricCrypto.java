/*
 * Defines an RC4 cipher type that adds no cipher logic of its own and hands construction, key and
 * block length queries and support checks to TElSymmetricCrypto. Each static create overload
 * builds a VirtualClassMethodInvoker bound by name and parameter types to the
 * create__fpcvirtualclassmethod__ overload with the same shape on the class passed in, then calls
 * it, so that class decides which static method builds the object. The two constructors that take
 * only a mode force the RC4 algorithm ID and cmDefault after the base has run. The only state
 * added here is a skip count for keystream bytes, which init() resets to zero.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Every instance member adds one int field to the base. The nested invoker classes only wrap
 * reflective calls for the create overloads.
 */
public class TElRC4SymmetricCrypto extends TElSymmetricCrypto
{
    /**
     * Number of keystream bytes to skip. The class only stores it through the accessors, and
     * init() clears it to 0.
     */
    int FSkipKeystreamBytes;

    /**
     * Runs once when the class is loaded. The helper it calls has an empty body, so loading the
     * class changes no state.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates the instance from an algorithm ID, key length, mode and fallback provider.
     * 
     * @param algorithmId algorithm ID
     * @param keyBits length of the encryption key
     * @param mode default cipher mode
     * @param fallbackProvider fallback provider
     */
    public TElRC4SymmetricCrypto(int algorithmId, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        super(algorithmId, keyBits, mode, fallbackProvider);
    }
    /**
     * Returns whatever the target create__fpcvirtualclassmethod__ returns, cast to this type. A
     * null result passes through, and any other type makes the cast in invoke throw
     * ClassCastException.
     */
    public static TElRC4SymmetricCrypto create(Class cls, int algorithmId, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        // Empty invoker that receives the bound state through fpcDeepCopy. The invoke call below
        // runs on this object, not on the one built inline.
        CreateIntIntModeProviderInvoker invoker = new CreateIntIntModeProviderInvoker();
        // dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
        new CreateIntIntModeProviderInvoker(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class,
                TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        // The Class argument is not put into the argument array. Only the four values the caller
        // supplied are passed on.
        return invoker.invoke(algorithmId, keyBits, mode, fallbackProvider);
    }
    /**
     * Target of the reflective lookup in the create overload above. Its parameter list must keep
     * the leading Class parameter and the exact types listed there, or the name and type lookup
     * will not match it.
     */
    public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithmId, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        return new TElRC4SymmetricCrypto(algorithmId, keyBits, mode, fallbackProvider);
    }
    /**
     * Forwards unchanged, keeping cls so the base sees the class the query is about. The method is
     * void, so any output goes into the result argument.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, int algorithmId, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider fallbackProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithmId, result, fallbackProvider);
    }
    /**
     * Same forwarding as above, but to the base method with the __fpcvirtualclassmethod__ suffix
     * instead of the plain one.
     */
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int algorithmId, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider fallbackProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algorithmId, result, fallbackProvider);
    }
    /**
     * Passes the question straight to the base with the same class and fallback provider. This
     * class adds no RC4-specific support rule.
     */
    public static boolean isAlgorithmSupported(Class cls, int algorithmId, TElCustomCryptoProvider fallbackProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, algorithmId, fallbackProvider);
    }
    /**
     * Pass-through to the base's suffixed variant. Nothing here narrows or widens the set of
     * supported IDs.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithmId, TElCustomCryptoProvider fallbackProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithmId, fallbackProvider);
    }

    /**
     * Creates the instance from an algorithm ID, key length, mode, provider manager and fallback provider.
     * 
     * @param algorithmId algorithm ID
     * @param keyBits length of the encryption key
     * @param mode default cipher mode
     * @param providerManager provider manager
     * @param fallbackProvider fallback provider
     */
    public TElRC4SymmetricCrypto(int algorithmId, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        super(algorithmId, keyBits, mode, providerManager, fallbackProvider);
    }
    /**
     * Same dispatch pattern as the four-argument create, with a provider manager added. The type
     * list and the argument list both gain one TElCustomCryptoProviderManager entry in the same
     * position.
     */
    public static TElRC4SymmetricCrypto create(Class cls, int algorithmId, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        CreateIntIntModeManagerProviderInvoker invoker = new CreateIntIntModeManagerProviderInvoker();
        // Types in the array must follow the parameter order of the target overload. Swapping the
        // manager and provider types would point the lookup at a signature that does not exist
        // here.
        new CreateIntIntModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class,
                TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        // Autoboxing turns algorithmId and keyBits into Integer objects inside the argument array,
        // because the invoker takes an Object array.
        return invoker.invoke(algorithmId, keyBits, mode, providerManager, fallbackProvider);
    }
    public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithmId, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        return new TElRC4SymmetricCrypto(algorithmId, keyBits, mode, providerManager, fallbackProvider);
    }
    /**
     * Provider-manager variant of the length query. It forwards every argument to the base
     * unchanged.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, int algorithmId, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithmId, result, providerManager, fallbackProvider);
    }
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int algorithmId, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algorithmId, result, providerManager, fallbackProvider);
    }
    /**
     * Provider-manager variant of the support check, forwarded as is to the base.
     */
    public static boolean isAlgorithmSupported(Class cls, int algorithmId, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, algorithmId, providerManager, fallbackProvider);
    }
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithmId, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithmId, providerManager, fallbackProvider);
    }

    /**
     * Creates the instance from an algorithm ID, mode and fallback provider.
     * 
     * @param algorithm algorithm ID
     * @param mode default cipher mode
     * @param fallbackProvider fallback provider
     */
    public TElRC4SymmetricCrypto(int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        super(algorithm, mode, fallbackProvider);
    }
    /**
     * Variant without a key length. It binds to the three-value create__fpcvirtualclassmethod__
     * overload, so the key length is left to the base constructor.
     */
    public static TElRC4SymmetricCrypto create(Class cls, int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        CreateIntModeProviderInvoker invoker = new CreateIntModeProviderInvoker();
        // Type list: Class, int, mode, provider. Its second entry is int.class, so the lookup
        // cannot pick the byte[] overload that has the same number of parameters.
        new CreateIntModeProviderInvoker(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(algorithm, mode, fallbackProvider);
    }
    /**
     * Reflective target for the create overload above. It simply calls the matching constructor.
     */
    public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        return new TElRC4SymmetricCrypto(algorithm, mode, fallbackProvider);
    }
    /**
     * OID-keyed variant. Unlike its suffixed twin, it declares ClassNotFoundException, so callers
     * must catch or rethrow it.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, byte[] algorithmOID, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider fallbackProvider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithmOID, result, fallbackProvider);
    }
    /**
     * The suffixed variant declares no checked exception, although it takes the same arguments as
     * the plain OID query above.
     */
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] algorithmOID, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider fallbackProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algorithmOID, result, fallbackProvider);
    }
    /**
     * Support check keyed by a DER-encoded OID, forwarded to the base. It declares
     * ClassNotFoundException like the plain OID length query.
     */
    public static boolean isAlgorithmSupported(Class cls, byte[] algorithmOID, TElCustomCryptoProvider fallbackProvider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, algorithmOID, fallbackProvider);
    }
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] algorithmOID, TElCustomCryptoProvider fallbackProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithmOID, fallbackProvider);
    }

    /**
     * Creates the instance from an algorithm ID, mode, provider manager and fallback provider.
     * 
     * @param algorithm algorithm ID
     * @param mode default cipher mode
     * @param manager provider manager
     * @param fallbackProvider fallback provider
     */
    public TElRC4SymmetricCrypto(int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider fallbackProvider)
    {
        super(algorithm, mode, manager, fallbackProvider);
    }
    /**
     * Algorithm ID, mode, manager and provider form. It dispatches by reflection like the other
     * create overloads.
     */
    public static TElRC4SymmetricCrypto create(Class cls, int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider fallbackProvider)
    {
        CreateIntModeManagerProviderInvoker invoker = new CreateIntModeManagerProviderInvoker();
        // The manager type sits third in this array, after the mode, matching the target
        // overload's order.
        new CreateIntModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class,
                TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        // Argument order must match the type array: algorithm, mode, manager, provider.
        return invoker.invoke(algorithm, mode, manager, fallbackProvider);
    }
    public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider fallbackProvider)
    {
        return new TElRC4SymmetricCrypto(algorithm, mode, manager, fallbackProvider);
    }
    /**
     * OID plus provider-manager length query. It forwards unchanged and declares
     * ClassNotFoundException.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, byte[] algorithmOID, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider fallbackProvider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithmOID, result, manager, fallbackProvider);
    }
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] algorithmOID, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider fallbackProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algorithmOID, result, manager, fallbackProvider);
    }
    /**
     * OID plus provider-manager support check, forwarded unchanged to the base.
     */
    public static boolean isAlgorithmSupported(Class cls, byte[] algorithmOID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider fallbackProvider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, algorithmOID, manager, fallbackProvider);
    }
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] algorithmOID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider fallbackProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithmOID, manager, fallbackProvider);
    }

    /**
     * Creates the instance of the RC4 algorithm with a fallback provider.
     * 
     * @param mode default cipher mode (replaced by cmDefault)
     * @param fallbackProvider fallback provider
     */
    public TElRC4SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        // The base constructor runs first. The two assignments below then overwrite the algorithm
        // ID and mode it stored, so the mode argument has no lasting effect on FMode. For example,
        // passing any non-default mode still leaves FMode equal to cmDefault.
        super(mode, fallbackProvider);
        // RC4 algorithm ID
        FAlgID = 28673;
        FMode = TSBSymmetricCryptoMode.cmDefault;
    }
    /**
     * Two-value create. Its target overload takes only the Class, a mode and a provider, so the
     * result always carries the forced RC4 ID and cmDefault from that constructor.
     */
    public static TElRC4SymmetricCrypto create(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        CreateModeProviderInvoker invoker = new CreateModeProviderInvoker();
        // Types: Class, mode, provider. No int entry, so this lookup cannot resolve to the
        // ID-based overloads.
        new CreateModeProviderInvoker(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(mode, fallbackProvider);
    }
    /**
     * Builds through the mode-only constructor, which replaces the given mode with cmDefault.
     */
    public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        return new TElRC4SymmetricCrypto(mode, fallbackProvider);
    }

    /**
     * Creates the instance with a provider manager and fallback provider.
     * 
     * @param mode default cipher mode
     * @param providerManager provider manager
     * @param fallbackProvider fallback provider
     */
    public TElRC4SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        // Like the two-argument constructor above, this one forces the algorithm ID and
        // cmDefault after the base constructor has run.
        super(mode, providerManager, fallbackProvider);
        // RC4 algorithm ID
        FAlgID = 28673;
        FMode = TSBSymmetricCryptoMode.cmDefault;
    }
    /**
     * Manager form of the mode-only create. Its target also forces the RC4 ID and cmDefault.
     */
    public static TElRC4SymmetricCrypto create(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        CreateModeManagerProviderInvoker invoker = new CreateModeManagerProviderInvoker();
        // Three types after Class: mode, manager, provider, in the same order as the invoke
        // arguments below.
        new CreateModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class,
                TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(mode, providerManager, fallbackProvider);
    }
    /**
     * Reflective target that calls the mode, manager and provider constructor.
     */
    public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        return new TElRC4SymmetricCrypto(mode, providerManager, fallbackProvider);
    }

    /**
     * Creates the instance from an algorithm OID, mode and fallback provider.
     * 
     * @param algorithmOID DER encoded object identifier of the algorithm
     * @param mode default cipher mode
     * @param fallbackProvider fallback provider
     */
    public TElRC4SymmetricCrypto(byte[] algorithmOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        super(algorithmOID, mode, fallbackProvider);
    }
    /**
     * OID-keyed create. It throws ClassNotFoundException because of the Class.forName call below.
     */
    public static TElRC4SymmetricCrypto create(Class cls, byte[] algorithmOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider) throws ClassNotFoundException
    {
        CreateBytesModeProviderInvoker invoker = new CreateBytesModeProviderInvoker();
        // "[B" is the JVM name of the byte[] class, so this yields the same Class object as
        // byte[].class.
        Class byteArrayClass = Class.forName("[B");
        // The second entry must be the byte[] class so the lookup picks the OID overload rather
        // than the int one.
        Class[] parameterTypes = {Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class};
        new CreateBytesModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", parameterTypes)
                .fpcDeepCopy(invoker);
        // The OID array itself is placed in the argument array. This method makes no copy of it.
        return invoker.invoke(algorithmOID, mode, fallbackProvider);
    }
    /**
     * Reflective target for the OID create. It forwards the array and the rest to the constructor.
     */
    public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] algorithmOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
    {
        return new TElRC4SymmetricCrypto(algorithmOID, mode, fallbackProvider);
    }

    /**
     * Creates the instance from an algorithm OID, mode, provider manager and fallback provider.
     * 
     * @param algorithmOID DER encoded object identifier of the algorithm
     * @param mode default cipher mode
     * @param providerManager provider manager
     * @param fallbackProvider fallback provider
     */
    public TElRC4SymmetricCrypto(byte[] algorithmOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        super(algorithmOID, mode, providerManager, fallbackProvider);
    }
    /**
     * OID plus provider-manager create. It uses the same reflective dispatch and the same byte[]
     * class lookup as the overload above.
     */
    public static TElRC4SymmetricCrypto create(Class cls, byte[] algorithmOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider) throws ClassNotFoundException
    {
        CreateBytesModeManagerProviderInvoker invoker = new CreateBytesModeManagerProviderInvoker();
        // Resolves byte[] by its JVM name. This is the reason the method declares
        // ClassNotFoundException.
        Class byteArrayClass = Class.forName("[B");
        Class[] parameterTypes = {Class.class, byteArrayClass, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class,
                TElCustomCryptoProvider.class};
        // Binds to the five-parameter OID overload on cls using the type array built just above.
        new CreateBytesModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", parameterTypes)
                .fpcDeepCopy(invoker);
        return invoker.invoke(algorithmOID, mode, providerManager, fallbackProvider);
    }
    public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] algorithmOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
    {
        return new TElRC4SymmetricCrypto(algorithmOID, mode, providerManager, fallbackProvider);
    }

    /**
     * Uses the base no-argument constructor and, unlike the mode-only constructors, does not force
     * the RC4 ID or cmDefault.
     */
    public TElRC4SymmetricCrypto()
    {
    }

    /**
     * Called from the static initializer. Its body is empty.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns the stored skip count as is, with no range check.
     */
    public final int getSkipKeystreamBytes()
    {
        return FSkipKeystreamBytes;
    }

    /**
     * Stores any int, including negative values, without validation. Because init() clears the
     * field, a value set before init() is lost, so set it afterwards.
     */
    public final void setSkipKeystreamBytes(int value)
    {
        FSkipKeystreamBytes = value;
    }

    /**
     * Runs the base initialization first, then clears the skip count. Example: after
     * setSkipKeystreamBytes(256) followed by init(), getSkipKeystreamBytes() returns 0.
     */
    @Override
    public void init()
    {
        super.init();
        FSkipKeystreamBytes = 0;
    }

    /**
     * Only delegates to the base. The skip count is not read here.
     */
    @Override
    public void initializeEncryption()
    {
        super.initializeEncryption();
    }

    /**
     * Only delegates to the base, like initializeEncryption. It adds no RC4-specific step.
     */
    @Override
    public void initializeDecryption()
    {
        super.initializeDecryption();
    }

    /**
     * Typed wrapper over VirtualClassMethodInvoker for the overload taking an algorithm ID, mode
     * and provider. Each nested invoker class has the same three constructors.
     */
    public static final class CreateIntModeProviderInvoker extends VirtualClassMethodInvoker
    {
        /**
         * Builds the invoker from an existing MethodRecord instead of from a name lookup.
         */
        public CreateIntModeProviderInvoker(MethodRecord method)
        {
            super(method);
        }

        /**
         * Binds to the method with this name and these parameter types on the given object. The
         * static create overloads pass a Class here.
         */
        public CreateIntModeProviderInvoker(Object obj, String methodName, Class[] method)
        {
            super(obj, methodName, method);
        }

        /**
         * Empty form that the create overloads pass to fpcDeepCopy as the copy target.
         */
        public CreateIntModeProviderInvoker()
        {
        }

        public final TElRC4SymmetricCrypto invoke(int algorithmId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
        {
            // Boxes algorithmId to Integer, then casts the Object result back to this class.
            return (TElRC4SymmetricCrypto) invokeObjectFunc(new Object[]{algorithmId, mode, fallbackProvider});
        }
    }

    /**
     * Invoker for the OID, mode and provider overload.
     */
    public static final class CreateBytesModeProviderInvoker extends VirtualClassMethodInvoker
    {
        public CreateBytesModeProviderInvoker(MethodRecord method)
        {
            super(method);
        }

        public CreateBytesModeProviderInvoker(Object obj, String methodName, Class[] method)
        {
            super(obj, methodName, method);
        }

        public CreateBytesModeProviderInvoker()
        {
        }

        /**
         * Puts the OID array into the argument list unchanged. A null OID is passed on as null.
         */
        public final TElRC4SymmetricCrypto invoke(byte[] algorithmOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
        {
            return (TElRC4SymmetricCrypto) invokeObjectFunc(new Object[]{algorithmOID, mode, fallbackProvider});
        }
    }

    /**
     * Invoker for the two-value create overload, mode and provider only.
     */
    public static final class CreateModeProviderInvoker extends VirtualClassMethodInvoker
    {
        public CreateModeProviderInvoker(MethodRecord method)
        {
            super(method);
        }

        public CreateModeProviderInvoker(Object obj, String methodName, Class[] method)
        {
            super(obj, methodName, method);
        }

        public CreateModeProviderInvoker()
        {
        }

        /**
         * Builds a two-element argument array: mode first, then provider.
         */
        public final TElRC4SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
        {
            return (TElRC4SymmetricCrypto) invokeObjectFunc(new Object[]{mode, fallbackProvider});
        }
    }

    /**
     * Invoker for the algorithm ID, mode, manager and provider overload.
     */
    public static final class CreateIntModeManagerProviderInvoker extends VirtualClassMethodInvoker
    {
        public CreateIntModeManagerProviderInvoker(MethodRecord method)
        {
            super(method);
        }

        public CreateIntModeManagerProviderInvoker(Object obj, String methodName, Class[] method)
        {
            super(obj, methodName, method);
        }

        public CreateIntModeManagerProviderInvoker()
        {
        }

        /**
         * Example: invoke(5, m, pm, p) sends the array {Integer 5, m, pm, p} to invokeObjectFunc.
         */
        public final TElRC4SymmetricCrypto invoke(int algorithmId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
        {
            return (TElRC4SymmetricCrypto) invokeObjectFunc(new Object[]{algorithmId, mode, providerManager, fallbackProvider});
        }
    }

    /**
     * Invoker for the OID, mode, manager and provider overload.
     */
    public static final class CreateBytesModeManagerProviderInvoker extends VirtualClassMethodInvoker
    {
        public CreateBytesModeManagerProviderInvoker(MethodRecord method)
        {
            super(method);
        }

        public CreateBytesModeManagerProviderInvoker(Object obj, String methodName, Class[] method)
        {
            super(obj, methodName, method);
        }

        public CreateBytesModeManagerProviderInvoker()
        {
        }

        /**
         * Four-element argument array in the same order as the bound parameter types after the
         * Class entry.
         */
        public final TElRC4SymmetricCrypto invoke(byte[] algorithmOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
        {
            return (TElRC4SymmetricCrypto) invokeObjectFunc(new Object[]{algorithmOID, mode, providerManager, fallbackProvider});
        }
    }

    /**
     * Invoker for the mode, manager and provider overload, whose target forces cmDefault.
     */
    public static final class CreateModeManagerProviderInvoker extends VirtualClassMethodInvoker
    {
        public CreateModeManagerProviderInvoker(MethodRecord method)
        {
            super(method);
        }

        public CreateModeManagerProviderInvoker(Object obj, String methodName, Class[] method)
        {
            super(obj, methodName, method);
        }

        public CreateModeManagerProviderInvoker()
        {
        }

        /**
         * Argument order here, mode, manager, provider, must match the type array used in the
         * matching create.
         */
        public final TElRC4SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
        {
            return (TElRC4SymmetricCrypto) invokeObjectFunc(new Object[]{mode, providerManager, fallbackProvider});
        }
    }

    /**
     * Invoker for the algorithm ID, key length, mode and provider overload.
     */
    public static final class CreateIntIntModeProviderInvoker extends VirtualClassMethodInvoker
    {
        public CreateIntIntModeProviderInvoker(MethodRecord method)
        {
            super(method);
        }

        public CreateIntIntModeProviderInvoker(Object obj, String methodName, Class[] method)
        {
            super(obj, methodName, method);
        }

        public CreateIntIntModeProviderInvoker()
        {
        }

        /**
         * Both ints are boxed separately. Example: invoke(7, 128, m, p) yields {Integer 7, Integer
         * 128, m, p}.
         */
        public final TElRC4SymmetricCrypto invoke(int algorithmId, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider fallbackProvider)
        {
            return (TElRC4SymmetricCrypto) invokeObjectFunc(new Object[]{algorithmId, keyBits, mode, fallbackProvider});
        }
    }

    /**
     * Invoker for the widest ID-based overload, with key length, mode, manager and provider.
     */
    public static final class CreateIntIntModeManagerProviderInvoker extends VirtualClassMethodInvoker
    {
        public CreateIntIntModeManagerProviderInvoker(MethodRecord method)
        {
            super(method);
        }

        public CreateIntIntModeManagerProviderInvoker(Object obj, String methodName, Class[] method)
        {
            super(obj, methodName, method);
        }

        public CreateIntIntModeManagerProviderInvoker()
        {
        }

        /**
         * Five-element argument array. The result is cast like every other invoke here, so a wrong
         * return type fails with ClassCastException.
         */
        public final TElRC4SymmetricCrypto invoke(int algorithmId, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider fallbackProvider)
        {
            return (TElRC4SymmetricCrypto) invokeObjectFunc(new Object[]{algorithmId, keyBits, mode, providerManager, fallbackProvider});
        }
    }
}
