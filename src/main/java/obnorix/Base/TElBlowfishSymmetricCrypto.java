/*
 * Declares a symmetric cipher type whose constructors pass key length, block length, raw key
 * bytes, mode, provider manager and provider arguments to TElSymmetricCrypto; two of them also
 * store a fixed algorithm identifier. Each public create overload builds a nested
 * VirtualClassMethodInvoker subclass aimed at create__fpcvirtualclassmethod__ on the supplied
 * class. It calls fpcDeepCopy with a second, empty invoker as argument, then calls that empty
 * invoker's typed invoke, which casts the reflected result back to this type. The matching
 * __fpcvirtualclassmethod__ statics are the reflection targets and call a constructor directly.
 * The getDefaultKeyAndBlockLengths and isAlgorithmSupported pairs pass every argument, the class
 * included, unchanged to the superclass statics.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Declares no fields and no instance methods of its own; FAlgID is inherited, and all instance
 * behaviour comes from TElSymmetricCrypto.
 */
public class TElBlowfishSymmetricCrypto extends TElSymmetricCrypto
{
    /**
     * This class does no checking of keyLength or blockLength; both go straight to the superclass
     * constructor, and FAlgID is not assigned here.
     */
    public TElBlowfishSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        
        super(keyLength, blockLength, mode, provider);
    }
    
    // Resolves create__fpcvirtualclassmethod__ on the given class by reflection, so subclasses get their own instance type
    public static TElBlowfishSymmetricCrypto create(Class c, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        // create calls invoke on this empty invoker. The invoker built on the next line, from c,
        // the method name and the type array, only calls fpcDeepCopy with this one as its argument
        // and is not kept. Eight create__fpcvirtualclassmethod__ overloads share that name, so the
        // type array alone tells them apart. It must stay in step with the target's signature,
        // leading Class included.
        TElBlowfishSymmetricCrypto.CreateKeyBlockProvider invoker = new TElBlowfishSymmetricCrypto.CreateKeyBlockProvider();
        (new TElBlowfishSymmetricCrypto.CreateKeyBlockProvider(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
        // invoke passes only the four remaining values, not c, in the order of its parameters. If
        // the reflected call returns something that is not a TElBlowfishSymmetricCrypto, the cast
        // inside invoke throws ClassCastException.
        return invoker.invoke(keyLength, blockLength, mode, provider);
    }
    
    /**
     * Reflection target for the create above. c is part of the parameter list but is not read, so
     * the result is always an instance of exactly this class.
     */
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class c, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElBlowfishSymmetricCrypto(keyLength, blockLength, mode, provider);
    }
    
    /**
     * Being static, this hides TElSymmetricCrypto's method of the same signature rather than
     * overriding it; a call made through the superclass name does not reach it. c is handed on
     * unchanged, and nothing Blowfish-specific is added.
     */
    public static void getDefaultKeyAndBlockLengths(Class c, int KeyLength, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, KeyLength, keyAndBlockLengths, provider);
    }
    
    /**
     * Same pass-through as the method above, but to the __fpcvirtualclassmethod__ form of the
     * superclass method.
     */
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class c, int KeyLength, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, KeyLength, keyAndBlockLengths, provider);
    }
    
    /**
     * The result is exactly the superclass answer for c and KeyLength; this class adds no
     * key-length rule of its own.
     */
    public static boolean isAlgorithmSupported(Class c, int KeyLength, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(c, KeyLength, provider);
    }
    
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, int KeyLength, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, KeyLength, provider);
    }
    
    /**
     * keyMaterial and provider both go to the superclass unchanged, and FAlgID stays as the
     * superclass leaves it.
     */
    public TElBlowfishSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        
        super(keyLength, blockLength, mode, keyMaterial, provider);
    }
    
    /**
     * Same sequence as the key and block length create. keyMaterial is added to both the type
     * array and the invoke arguments, in the position it holds in the target signature.
     */
    public static TElBlowfishSymmetricCrypto create(Class c, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        TElBlowfishSymmetricCrypto.CreateKeyBlockManagerProvider invoker = new TElBlowfishSymmetricCrypto.CreateKeyBlockManagerProvider();
        (new TElBlowfishSymmetricCrypto.CreateKeyBlockManagerProvider(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
        return invoker.invoke(keyLength, blockLength, mode, keyMaterial, provider);
    }
    
    /**
     * Reflection target for the create above; c is not read.
     */
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class c, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        return new TElBlowfishSymmetricCrypto(keyLength, blockLength, mode, keyMaterial, provider);
    }
    
    /**
     * Pass-through like the four-argument form, with keyMaterial added after keyAndBlockLengths.
     */
    public static void getDefaultKeyAndBlockLengths(Class c, int KeyLength, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, KeyLength, keyAndBlockLengths, keyMaterial, provider);
    }
    
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class c, int KeyLength, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, KeyLength, keyAndBlockLengths, keyMaterial, provider);
    }
    
    public static boolean isAlgorithmSupported(Class c, int KeyLength, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(c, KeyLength, keyMaterial, provider);
    }
    
    /**
     * Pass-through to the superclass __fpcvirtualclassmethod__ form with the same argument order.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, int KeyLength, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, KeyLength, keyMaterial, provider);
    }
    
    /**
     * Unlike the first constructor, no block length is given to the superclass here, and FAlgID is
     * not assigned.
     */
    public TElBlowfishSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        
        super(keyLength, mode, provider);
    }
    
    /**
     * The type array drops the block length, so it selects the (Class, int, mode, provider)
     * target. That target differs from the byte[] key overload only in its second type.
     */
    public static TElBlowfishSymmetricCrypto create(Class c, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        TElBlowfishSymmetricCrypto.CreateKeyProvider invoker = new TElBlowfishSymmetricCrypto.CreateKeyProvider();
        (new TElBlowfishSymmetricCrypto.CreateKeyProvider(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
        return invoker.invoke(keyLength, mode, provider);
    }
    
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class c, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElBlowfishSymmetricCrypto(keyLength, mode, provider);
    }
    
    /**
     * The throws clause makes callers handle ClassNotFoundException, which the
     * __fpcvirtualclassmethod__ form below does not declare.
     */
    public static void getDefaultKeyAndBlockLengths(Class c, byte[] key, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, key, keyAndBlockLengths, provider);
    }
    
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class c, byte[] key, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, key, keyAndBlockLengths, provider);
    }
    
    /**
     * Same checked exception as the byte[] getDefaultKeyAndBlockLengths; the answer is the
     * superclass one for c and the key bytes.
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
     * Forwards keyMaterial but no block length; FAlgID is left as the superclass sets it.
     */
    public TElBlowfishSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        
        super(keyLength, mode, keyMaterial, provider);
    }
    
    /**
     * The invoke order is keyLength, mode, keyMaterial, provider, which matches the type array
     * once its leading Class is set aside.
     */
    public static TElBlowfishSymmetricCrypto create(Class c, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        TElBlowfishSymmetricCrypto.CreateKeyManagerProvider invoker = new TElBlowfishSymmetricCrypto.CreateKeyManagerProvider();
        (new TElBlowfishSymmetricCrypto.CreateKeyManagerProvider(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
        return invoker.invoke(keyLength, mode, keyMaterial, provider);
    }
    
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class c, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        return new TElBlowfishSymmetricCrypto(keyLength, mode, keyMaterial, provider);
    }
    
    public static void getDefaultKeyAndBlockLengths(Class c, byte[] key, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, key, keyAndBlockLengths, keyMaterial, provider);
    }
    
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class c, byte[] key, TElSymmetricKeyAndBlockLengths keyAndBlockLengths, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, key, keyAndBlockLengths, keyMaterial, provider);
    }
    
    public static boolean isAlgorithmSupported(Class c, byte[] key, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(c, key, keyMaterial, provider);
    }
    
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class c, byte[] key, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, key, keyMaterial, provider);
    }
    
    /**
     * Neither a key length nor key bytes are given; the superclass receives only mode and
     * provider.
     */
    public TElBlowfishSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        
        super(mode, provider);
        // Runs after the superclass constructor and overwrites the algorithm identifier. Of the
        // constructors in this class, only this one and the mode, keyMaterial and provider one
        // assign FAlgID; the others keep whatever TElSymmetricCrypto leaves in it.
        this.FAlgID = 28688;
    }
    
    /**
     * This is one of the two create overloads that end up in a constructor which sets FAlgID.
     */
    public static TElBlowfishSymmetricCrypto create(Class c, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        // The type array has three entries, Class, mode and provider, so lookup picks the one
        // three-parameter create__fpcvirtualclassmethod__ overload.
        TElBlowfishSymmetricCrypto.CreateModeProvider invoker = new TElBlowfishSymmetricCrypto.CreateModeProvider();
        (new TElBlowfishSymmetricCrypto.CreateModeProvider(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
        return invoker.invoke(mode, provider);
    }
    
    /**
     * Reflection target; it reaches the constructor that assigns FAlgID, and c is not read.
     */
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class c, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElBlowfishSymmetricCrypto(mode, provider);
    }
    
    /**
     * The second of the two constructors that assign FAlgID, here with keyMaterial also passed to
     * the superclass.
     */
    public TElBlowfishSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        
        super(mode, keyMaterial, provider);
        // Uses the same literal as the (mode, provider) constructor. If one changes, change both,
        // or objects from the two create paths end up with different identifiers.
        this.FAlgID = 28688;
    }
    
    /**
     * Reaches the three-argument constructor above through the four-entry type array of Class,
     * mode, manager and provider.
     */
    public static TElBlowfishSymmetricCrypto create(Class c, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        TElBlowfishSymmetricCrypto.CreateModeManagerProvider invoker = new TElBlowfishSymmetricCrypto.CreateModeManagerProvider();
        (new TElBlowfishSymmetricCrypto.CreateModeManagerProvider(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
        return invoker.invoke(mode, keyMaterial, provider);
    }
    
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class c, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        return new TElBlowfishSymmetricCrypto(mode, keyMaterial, provider);
    }
    
    /**
     * The key bytes go to the superclass as they are; this constructor does not assign FAlgID.
     */
    public TElBlowfishSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        
        super(key, mode, provider);
    }
    
    /**
     * Class.forName("[B") resolves to byte[].class, the runtime name of a byte array. This lookup
     * is why this create declares ClassNotFoundException.
     */
    public static TElBlowfishSymmetricCrypto create(Class c, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        TElBlowfishSymmetricCrypto.CreateBytesProvider invoker = new TElBlowfishSymmetricCrypto.CreateBytesProvider();
        (new TElBlowfishSymmetricCrypto.CreateBytesProvider(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
        // The key array is passed on to invoke as a single argument.
        return invoker.invoke(key, mode, provider);
    }
    
    /**
     * Reflection target matched by the byte[] entry in the array above; c is not read.
     */
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class c, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElBlowfishSymmetricCrypto(key, mode, provider);
    }
    
    public TElBlowfishSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        
        super(key, mode, keyMaterial, provider);
    }
    
    /**
     * Same as the byte[] create above, with keyMaterial between mode and provider in both the type
     * array and the invoke call.
     */
    public static TElBlowfishSymmetricCrypto create(Class c, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        TElBlowfishSymmetricCrypto.CreateBytesManagerProvider invoker = new TElBlowfishSymmetricCrypto.CreateBytesManagerProvider();
        (new TElBlowfishSymmetricCrypto.CreateBytesManagerProvider(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
        return invoker.invoke(key, mode, keyMaterial, provider);
    }
    
    /**
     * Reflection target for the five-argument byte[] create; c is not read.
     */
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class c, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
    {
        return new TElBlowfishSymmetricCrypto(key, mode, keyMaterial, provider);
    }
    
    /**
     * Calls only super(), so every inherited field, FAlgID included, keeps whatever the superclass
     * constructor gives it.
     */
    public TElBlowfishSymmetricCrypto()
    {
        
        super();
    }
    
    /**
     * Typed wrapper for the (int, int, mode, provider) create path. Its constructors forward to
     * VirtualClassMethodInvoker, and invoke packs its arguments into an Object array in
     * declaration order.
     */
    public static final class CreateKeyBlockProvider extends VirtualClassMethodInvoker 
    {
        public CreateKeyBlockProvider(MethodRecord record)
        {
            super(record);
        }
        
        /**
         * create uses this form with c as the instance, the method name and the type array.
         */
        public CreateKeyBlockProvider(Object instance, String methodName, Class<?>[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
        
        /**
         * create uses this form for the invoker it finally calls invoke on.
         */
        public CreateKeyBlockProvider()
        {
            super();
        }
        
        public final TElBlowfishSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            // keyLength and blockLength are autoboxed to Integer in the array. A null result casts
            // to null without error.
            return ((TElBlowfishSymmetricCrypto) (this.invokeObjectFunc(new Object[]{keyLength, blockLength, mode, provider})));
        }
        
    }
    
    /**
     * Typed wrapper for the create path that adds a provider manager to the key and block lengths.
     */
    public static final class CreateKeyBlockManagerProvider extends VirtualClassMethodInvoker 
    {
        public CreateKeyBlockManagerProvider(MethodRecord record)
        {
            super(record);
        }
        
        public CreateKeyBlockManagerProvider(Object instance, String methodName, Class<?>[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
        
        public CreateKeyBlockManagerProvider()
        {
            super();
        }
        
        public final TElBlowfishSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
        {
            // The array holds five values, matching the target's parameters after its leading
            // Class.
            return ((TElBlowfishSymmetricCrypto) (this.invokeObjectFunc(new Object[]{keyLength, blockLength, mode, keyMaterial, provider})));
        }
        
    }
    
    /**
     * Typed wrapper for the (int, mode, provider) create path, with no block length.
     */
    public static final class CreateKeyProvider extends VirtualClassMethodInvoker 
    {
        public CreateKeyProvider(MethodRecord record)
        {
            super(record);
        }
        
        public CreateKeyProvider(Object instance, String methodName, Class<?>[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
        
        public CreateKeyProvider()
        {
            super();
        }
        
        public final TElBlowfishSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            // Only keyLength is boxed; mode and provider are stored in the array as they are.
            return ((TElBlowfishSymmetricCrypto) (this.invokeObjectFunc(new Object[]{keyLength, mode, provider})));
        }
        
    }
    
    /**
     * Typed wrapper for the key length, manager and provider create path.
     */
    public static final class CreateKeyManagerProvider extends VirtualClassMethodInvoker 
    {
        public CreateKeyManagerProvider(MethodRecord record)
        {
            super(record);
        }
        
        public CreateKeyManagerProvider(Object instance, String methodName, Class<?>[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
        
        public CreateKeyManagerProvider()
        {
            super();
        }
        
        public final TElBlowfishSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
        {
            return ((TElBlowfishSymmetricCrypto) (this.invokeObjectFunc(new Object[]{keyLength, mode, keyMaterial, provider})));
        }
        
    }
    
    /**
     * Typed wrapper for the mode and provider create path, the one that leads to a constructor
     * assigning FAlgID.
     */
    public static final class CreateModeProvider extends VirtualClassMethodInvoker 
    {
        public CreateModeProvider(MethodRecord record)
        {
            super(record);
        }
        
        public CreateModeProvider(Object instance, String methodName, Class<?>[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
        
        public CreateModeProvider()
        {
            super();
        }
        
        public final TElBlowfishSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            // Two values only; the array carries no key length.
            return ((TElBlowfishSymmetricCrypto) (this.invokeObjectFunc(new Object[]{mode, provider})));
        }
        
    }
    
    /**
     * Typed wrapper for the mode, manager and provider create path, which also leads to a
     * constructor assigning FAlgID.
     */
    public static final class CreateModeManagerProvider extends VirtualClassMethodInvoker 
    {
        public CreateModeManagerProvider(MethodRecord record)
        {
            super(record);
        }
        
        public CreateModeManagerProvider(Object instance, String methodName, Class<?>[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
        
        public CreateModeManagerProvider()
        {
            super();
        }
        
        public final TElBlowfishSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
        {
            return ((TElBlowfishSymmetricCrypto) (this.invokeObjectFunc(new Object[]{mode, keyMaterial, provider})));
        }
        
    }
    
    /**
     * Typed wrapper for the create path that takes raw key bytes.
     */
    public static final class CreateBytesProvider extends VirtualClassMethodInvoker 
    {
        public CreateBytesProvider(MethodRecord record)
        {
            super(record);
        }
        
        public CreateBytesProvider(Object instance, String methodName, Class<?>[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
        
        public CreateBytesProvider()
        {
            super();
        }
        
        public final TElBlowfishSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            // The byte[] key sits in the explicit Object array as one element and is not spread
            // into separate arguments.
            return ((TElBlowfishSymmetricCrypto) (this.invokeObjectFunc(new Object[]{key, mode, provider})));
        }
        
    }
    
    /**
     * Typed wrapper for the raw key bytes create path with a provider manager.
     */
    public static final class CreateBytesManagerProvider extends VirtualClassMethodInvoker 
    {
        public CreateBytesManagerProvider(MethodRecord record)
        {
            super(record);
        }
        
        public CreateBytesManagerProvider(Object instance, String methodName, Class<?>[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
        
        public CreateBytesManagerProvider()
        {
            super();
        }
        
        public final TElBlowfishSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager keyMaterial, TElCustomCryptoProvider provider)
        {
            // Argument order is key, mode, keyMaterial, provider, the same as the type array after
            // its leading Class.
            return ((TElBlowfishSymmetricCrypto) (this.invokeObjectFunc(new Object[]{key, mode, keyMaterial, provider})));
        }
        
    }
    /**
     * Runs once, when the class is initialized and before any constructor or static method here
     * runs. The helper it calls has an empty body, so this block has no effect.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    /**
     * Empty, so calling it again changes nothing.
     */
    public static void fpc_init_typed_consts_helper()
    {
        
    }
}
