/*
 * Declares a TElSymmetricCrypto subclass whose objects get all their state from the base
 * constructors they call, plus static entry points that take a Class argument. Each public create
 * overload looks up a method named create__fpcvirtualclassmethod__ with a matching parameter list
 * on the given class, copies that lookup into a fresh typed invoker and calls it, so the factory
 * that runs depends on cls. This class's own create__fpcvirtualclassmethod__ methods just call the
 * matching constructor. The key-length and support queries pass straight through to the base class
 * with cls forwarded, and the nested invoker classes box the arguments into Object arrays and cast
 * the result back.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * The class has no fields of its own. Of all its constructors, only the (mode, provider) one
 * changes inherited state after super, by setting FAlgID.
 */
public class TEl3DESSymmetricCrypto extends TElSymmetricCrypto
{

    /**
     * Runs once when the class is initialized. The helper it calls has an empty body, so loading
     * the class does no extra work here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Public and static, but its empty body changes no state. Anything added here runs during
     * class initialization, before any create call can reach this class.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
    /**
     * Hands both explicit lengths, the mode and the provider to the base constructor without
     * checking them. The matching create__fpcvirtualclassmethod__ below reaches this constructor.
     */
    public TEl3DESSymmetricCrypto(int aKeySize, int aBlockSize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        super(aKeySize, aBlockSize, aMode, aProvider);
    }

    // Resolves create__fpcvirtualclassmethod__ on the given class so subclasses can supply their own factory
    public static TEl3DESSymmetricCrypto create(Class cls, int aKeySize, int aBlockSize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        // methodRecord starts empty from the no-argument constructor. The second invoker resolves
        // against cls using the fixed name and the exact parameter types, where Integer.TYPE is
        // int so the int parameters match. fpcDeepCopy is called on that resolved invoker with
        // methodRecord as its argument. methodRecord, not the temporary invoker, is then called,
        // so the call depends on that copy having filled it in.
        CreateLengthsInvoker methodRecord = new CreateLengthsInvoker();
        (new CreateLengthsInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }))
            .fpcDeepCopy(methodRecord);
        // The argument array leaves out cls and holds only the values after the leading Class
        // parameter of the lookup signature, in signature order. If the resolved method returns
        // something that is not a TEl3DESSymmetricCrypto, the cast inside invoke throws.
        return methodRecord.invoke(aKeySize, aBlockSize, aMode, aProvider);
    }

    /**
     * Lookup target of the matching create overload. cls is ignored here, and a
     * TEl3DESSymmetricCrypto is always returned whichever class was passed.
     */
    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int aKeySize, int aBlockSize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        return new TEl3DESSymmetricCrypto(aKeySize, aBlockSize, aMode, aProvider);
    }

    /**
     * Passes cls through unchanged, so the base implementation sees the caller's class rather than
     * this one. Nothing is added to the handling of the key size or Lengths.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, int aKeySize, TElSymmetricKeyAndBlockLengths Lengths, TElCustomCryptoProvider aProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, aKeySize, Lengths, aProvider);
    }
    /**
     * Mirrors the method above for the name-suffixed form. Changing only one of the pair would
     * make the two entry points disagree for this class.
     */
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int aKeySize, TElSymmetricKeyAndBlockLengths Lengths, TElCustomCryptoProvider aProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, aKeySize, Lengths, aProvider);
        
    }
    /**
     * Returns whatever the base class decides for cls, aKeySize and this provider. No check
     * specific to this class is made.
     */
    public static boolean isAlgorithmSupported(Class cls, int aKeySize, TElCustomCryptoProvider aProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, aKeySize, aProvider);
    }
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int aKeySize, TElCustomCryptoProvider aProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, aKeySize, aProvider);
    }

    /**
     * Manager-taking variant of the lengths constructor. The manager and the provider are both
     * handed to super unchanged.
     */
    public TEl3DESSymmetricCrypto(int aKeySize, int aBlockSize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        super(aKeySize, aBlockSize, aMode, aManager, aProvider);
    }

    /**
     * Same resolve, copy and invoke sequence as the provider-only create. Here the signature puts
     * TElCustomCryptoProviderManager before the provider, so the lookup matches only a
     * create__fpcvirtualclassmethod__ with exactly that parameter order.
     */
    public static TEl3DESSymmetricCrypto create(Class cls, int aKeySize, int aBlockSize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        CreateLengthsManagerInvoker methodRecord = new CreateLengthsManagerInvoker();
        (new CreateLengthsManagerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }))
            .fpcDeepCopy(methodRecord);
        return methodRecord.invoke(aKeySize, aBlockSize, aMode, aManager, aProvider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int aKeySize, int aBlockSize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        return new TEl3DESSymmetricCrypto(aKeySize, aBlockSize, aMode, aManager, aProvider);
    }

    /**
     * This and the manager-aware queries below forward cls, the key or key size, Lengths, the
     * manager and the provider to TElSymmetricCrypto in the same order.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, int aKeySize, TElSymmetricKeyAndBlockLengths Lengths, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, aKeySize, Lengths, aManager, aProvider);
    }

     public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int aKeySize, TElSymmetricKeyAndBlockLengths Lengths, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
     {
         TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, aKeySize, Lengths, aManager, aProvider);
     }

    public static boolean isAlgorithmSupported(Class cls, int aKeySize, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, aKeySize, aManager, aProvider);
    }

     public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int aKeySize, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
     {
         return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, aKeySize, aManager, aProvider);
     }

    /**
     * Takes a key size but no block size. Whatever block size results is decided by the base
     * constructor it calls.
     */
    public TEl3DESSymmetricCrypto(int aKeySize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        super(aKeySize, aMode, aProvider);
    }

    /**
     * The lookup signature is Class, int, mode, provider. Because the lengths version has two int
     * parameters, this overload resolves a different create__fpcvirtualclassmethod__ even on the
     * same class.
     */
    public static TEl3DESSymmetricCrypto create(Class cls, int aKeySize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        CreateKeyInvoker methodRecord = new CreateKeyInvoker();
        (new CreateKeyInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }))
            .fpcDeepCopy(methodRecord);
        return methodRecord.invoke(aKeySize, aMode, aProvider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int aKeySize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        return new TEl3DESSymmetricCrypto(aKeySize, aMode, aProvider);
    }

    /**
     * Key-bytes form of the lengths query. It declares ClassNotFoundException although its body
     * only forwards, so callers must handle that checked exception, while the name-suffixed twin
     * below does not declare it.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, byte aKey[], TElSymmetricKeyAndBlockLengths Lengths, TElCustomCryptoProvider aProvider) throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, aKey, Lengths, aProvider);
    }
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte aKey[], TElSymmetricKeyAndBlockLengths Lengths, TElCustomCryptoProvider aProvider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, aKey, Lengths, aProvider);
    }
    /**
     * Forwards aKey to the base as the same array reference, with no copy made here. Like the
     * lengths query above, it declares ClassNotFoundException.
     */
    public static boolean isAlgorithmSupported(Class cls, byte aKey[], TElCustomCryptoProvider aProvider) throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, aKey, aProvider);
    }
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte aKey[], TElCustomCryptoProvider aProvider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, aKey, aProvider);
    }

    public TEl3DESSymmetricCrypto(int aKeySize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        super(aKeySize, aMode, aManager, aProvider);
    }

    /**
     * Manager variant of the key-size create. It resolves against Class, int, mode, manager,
     * provider, and the invoke arguments follow that order minus the Class.
     */
    public static TEl3DESSymmetricCrypto create(Class cls, int aKeySize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        CreateKeyManagerInvoker methodRecord = new CreateKeyManagerInvoker();
        (new CreateKeyManagerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }))
            .fpcDeepCopy(methodRecord);
        return methodRecord.invoke(aKeySize, aMode, aManager, aProvider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int aKeySize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        return new TEl3DESSymmetricCrypto(aKeySize, aMode, aManager, aProvider);
    }

    /**
     * Key-bytes lengths query with a manager. It is a pass-through that also declares
     * ClassNotFoundException.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, byte aKey[], TElSymmetricKeyAndBlockLengths Lengths, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider) throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, aKey, Lengths, aManager, aProvider);
    }

     public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte aKey[], TElSymmetricKeyAndBlockLengths Lengths, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
     {
         TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, aKey, Lengths, aManager, aProvider);
     }

    public static boolean isAlgorithmSupported(Class cls, byte aKey[], TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider) throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, aKey, aManager, aProvider);
    }

     public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte aKey[], TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
     {
         return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, aKey, aManager, aProvider);
     }

    /**
     * The only constructor here that sets anything after super. It takes neither a key nor any
     * sizes.
     */
    public TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        super(aMode, aProvider);
        // Assigned after super returns, so it overwrites whatever value the base constructor left
        // in FAlgID. The other constructors, including the manager form below, leave FAlgID as the
        // base set it.
        FAlgID = 28675;
    }

    /**
     * Resolves the (mode, provider) factory on cls. When this class's own factory answers, the
     * instance comes from the constructor that sets FAlgID.
     */
    public static TEl3DESSymmetricCrypto create(Class cls, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        CreateModeInvoker methodRecord = new CreateModeInvoker();
        (new CreateModeInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }))
            .fpcDeepCopy(methodRecord);
        return methodRecord.invoke(aMode, aProvider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        return new TEl3DESSymmetricCrypto(aMode, aProvider);
    }

    /**
     * Unlike the (mode, provider) constructor, this manager form does not assign FAlgID after
     * super.
     */
    public TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        super(aMode, aManager, aProvider);
    }

    public static TEl3DESSymmetricCrypto create(Class cls, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        CreateModeManagerInvoker methodRecord = new CreateModeManagerInvoker();
        (new CreateModeManagerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }))
            .fpcDeepCopy(methodRecord);
        return methodRecord.invoke(aMode, aManager, aProvider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        return new TEl3DESSymmetricCrypto(aMode, aManager, aProvider);
    }

    /**
     * Passes aKey straight to super. Nothing here copies the array or checks its length.
     */
    public TEl3DESSymmetricCrypto(byte aKey[], TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        super(aKey, aMode, aProvider);
    }

    /**
     * Declares ClassNotFoundException because the byte-array parameter type is looked up by name
     * with Class.forName at run time.
     */
    public static TEl3DESSymmetricCrypto create(Class cls, byte aKey[], TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider) throws ClassNotFoundException {
        // "[B" is the JVM class name for byte[], so Class.forName returns the same class as
        // byte[].class. The lookup therefore matches a create__fpcvirtualclassmethod__ whose
        // second parameter is byte[].
        CreateBytesInvoker methodRecord = new CreateBytesInvoker();
        (new CreateBytesInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }))
            .fpcDeepCopy(methodRecord);
        // aKey goes into the argument array as a single element, so the byte array is not spread
        // into separate arguments.
        return methodRecord.invoke(aKey, aMode, aProvider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte aKey[], TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        return new TEl3DESSymmetricCrypto(aKey, aMode, aProvider);
    }

    public TEl3DESSymmetricCrypto(byte aKey[], TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        super(aKey, aMode, aManager, aProvider);
    }

    /**
     * Same as the key-bytes create, with the manager placed before the provider in both the lookup
     * types and the invoke arguments. The two lists must stay aligned.
     */
    public static TEl3DESSymmetricCrypto create(Class cls, byte aKey[], TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider) throws ClassNotFoundException {
        CreateBytesManagerInvoker methodRecord = new CreateBytesManagerInvoker();
        (new CreateBytesManagerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }))
            .fpcDeepCopy(methodRecord);
        return methodRecord.invoke(aKey, aMode, aManager, aProvider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte aKey[], TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
    {
        return new TEl3DESSymmetricCrypto(aKey, aMode, aManager, aProvider);
    }

    /**
     * The implicit super() call runs the base no-argument constructor, and this constructor
     * assigns nothing itself.
     */
    public TEl3DESSymmetricCrypto()
    {
    }

    /**
     * Typed wrapper around VirtualClassMethodInvoker for the (int key size, mode, provider)
     * factory that the matching create uses.
     */
    public static final class CreateKeyInvoker extends VirtualClassMethodInvoker
    {        public final TEl3DESSymmetricCrypto invoke(int aKeySize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
        {
            // Integer.valueOf boxes the key size so it can go in the Object array. The cast throws
            // ClassCastException if the resolved method returns an object of another type.
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object[] { Integer.valueOf(aKeySize), aMode, aProvider });
        }

        /**
         * Builds the invoker from an existing MethodRecord instead of looking it up by class and
         * name.
         */
        public CreateKeyInvoker(MethodRecord Record)
        {
            super(Record);
        }

        /**
         * create passes the target Class, the fixed method name and the exact parameter types,
         * including the leading Class.class entry.
         */
        public CreateKeyInvoker(Object aClassDef, String aMethodName, Class aArgTypes[])
        {
            super(aClassDef, aMethodName, aArgTypes);
        }

        /**
         * Empty invoker that create uses as the argument to fpcDeepCopy before calling it.
         */
        public CreateKeyInvoker()
        {
        }
    }


    /**
     * Wrapper for the (byte[] key, mode, provider) factory. The key array travels as one element
     * of the argument array.
     */
    public static final class CreateBytesInvoker extends VirtualClassMethodInvoker
    {        public final TEl3DESSymmetricCrypto invoke(byte aKey[], TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
        {
            // Passes the array reference as is; the cast back to TEl3DESSymmetricCrypto works the
            // same way as in the other invokers.
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object[] { aKey, aMode, aProvider });
        }

        public CreateBytesInvoker(MethodRecord Record)
        {
            super(Record);
        }

        public CreateBytesInvoker(Object aClassDef, String aMethodName, Class aArgTypes[])
        {
            super(aClassDef, aMethodName, aArgTypes);
        }

        public CreateBytesInvoker()
        {
        }
    }


    /**
     * Wrapper for the (mode, provider) factory used by the three-argument create. It boxes nothing
     * because both arguments are already objects.
     */
    public static final class CreateModeInvoker extends VirtualClassMethodInvoker
    {        public final TEl3DESSymmetricCrypto invoke(TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
        {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object[] { aMode, aProvider });
        }

        public CreateModeInvoker(MethodRecord Record)
        {
            super(Record);
        }

        public CreateModeInvoker(Object aClassDef, String aMethodName, Class aArgTypes[])
        {
            super(aClassDef, aMethodName, aArgTypes);
        }

        public CreateModeInvoker()
        {
        }
    }


    /**
     * Wrapper for the key-size factory that also takes a provider manager. The argument order in
     * invoke matches the lookup types after the Class entry.
     */
    public static final class CreateKeyManagerInvoker extends VirtualClassMethodInvoker
    {        public final TEl3DESSymmetricCrypto invoke(int aKeySize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
        {
            // The boxed key size comes first, then mode, manager and provider, the same order as
            // the types list built in the matching create.
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object[] { Integer.valueOf(aKeySize), aMode, aManager, aProvider });
        }

        public CreateKeyManagerInvoker(MethodRecord Record)
        {
            super(Record);
        }

        public CreateKeyManagerInvoker(Object aClassDef, String aMethodName, Class aArgTypes[])
        {
            super(aClassDef, aMethodName, aArgTypes);
        }

        public CreateKeyManagerInvoker()
        {
        }
    }


    /**
     * Wrapper for the byte[] key factory with a manager. It is used only by the five-parameter
     * key-bytes create.
     */
    public static final class CreateBytesManagerInvoker extends VirtualClassMethodInvoker
    {        public final TEl3DESSymmetricCrypto invoke(byte aKey[], TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
        {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object[] { aKey, aMode, aManager, aProvider });
        }

        public CreateBytesManagerInvoker(MethodRecord Record)
        {
            super(Record);
        }

        public CreateBytesManagerInvoker(Object aClassDef, String aMethodName, Class aArgTypes[])
        {
            super(aClassDef, aMethodName, aArgTypes);
        }

        public CreateBytesManagerInvoker()
        {
        }
    }


    /**
     * Wrapper for the (mode, manager, provider) factory used by the matching create.
     */
    public static final class CreateModeManagerInvoker extends VirtualClassMethodInvoker
    {        public final TEl3DESSymmetricCrypto invoke(TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
        {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object[] { aMode, aManager, aProvider });
        }

        public CreateModeManagerInvoker(MethodRecord Record)
        {
            super(Record);
        }

        public CreateModeManagerInvoker(Object aClassDef, String aMethodName, Class aArgTypes[])
        {
            super(aClassDef, aMethodName, aArgTypes);
        }
        public CreateModeManagerInvoker()
        {
        }
    }


    /**
     * Wrapper for the factory that takes both a key size and a block size with a provider.
     */
    public static final class CreateLengthsInvoker extends VirtualClassMethodInvoker
    {        public final TEl3DESSymmetricCrypto invoke(int aKeySize, int aBlockSize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
        {
            // Both sizes are boxed separately, key size first, matching the two Integer.TYPE
            // entries in the lookup types. Swapping them here would silently exchange key and
            // block size.
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object[] { Integer.valueOf(aKeySize), Integer.valueOf(aBlockSize), aMode, aProvider });
        }

        public CreateLengthsInvoker(MethodRecord Record)
        {
            super(Record);
        }

        public CreateLengthsInvoker(Object aClassDef, String aMethodName, Class aArgTypes[])
        {
            super(aClassDef, aMethodName, aArgTypes);
        }

        public CreateLengthsInvoker()
        {
        }
    }


    /**
     * Wrapper for the two-length factory that also takes a manager, used by the six-parameter
     * create.
     */
    public static final class CreateLengthsManagerInvoker extends VirtualClassMethodInvoker
    {        public final TEl3DESSymmetricCrypto invoke(int aKeySize, int aBlockSize, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider aProvider)
        {
            // The order is key size, block size, mode, manager, provider, the same as the types
            // list after Class.class in the matching create.
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object[] { Integer.valueOf(aKeySize), Integer.valueOf(aBlockSize), aMode, aManager, aProvider });
        }

        public CreateLengthsManagerInvoker(MethodRecord Record)
        {
            super(Record);
        }

        public CreateLengthsManagerInvoker(Object aClassDef, String aMethodName, Class aArgTypes[])
        {
            super(aClassDef, aMethodName, aArgTypes);
        }

        public CreateLengthsManagerInvoker()
        {
        }
    }


}
