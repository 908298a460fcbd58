/*
 * Provides a symmetric crypto class that declares no instance methods of its own, only
 * constructors, factories and static pass-throughs over TElSymmetricCrypto. Each public create
 * overload aims a VirtualClassMethodInvoker subclass at the Class given as cls and names a static
 * create__fpcvirtualclassmethod__ with a matching parameter list, so which factory runs depends on
 * cls. The factories shown here just call the matching constructor. Three constructors replace the
 * requested algorithm with 28682 and pass a null provider; the rest forward their arguments. The
 * getDefaultKeyAndBlockLengths and isAlgorithmSupported pairs forward unchanged to the superclass
 * statics, cls included.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElIdentitySymmetricCrypto extends TElSymmetricCrypto {
    /**
     * Forwards algorithm and key length to the superclass unchanged, unlike the provider-only
     * constructors further down that force algorithm 28682.
     */
    public TElIdentitySymmetricCrypto(int algorithm, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        super(algorithm, keyLength, mode, provider);
    }

    // Resolves create__fpcvirtualclassmethod__ on cls by name and copies the bound method into invoker__
    public static TElIdentitySymmetricCrypto create(Class cls, int algorithm, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        // invoker__ starts with no target and gets one only from the copy on the next line, so
        // both lines must stay ahead of invoke.
        CreateByAlgorithmAndKeyLengthInvoker invoker__ = new CreateByAlgorithmAndKeyLengthInvoker();
        // The Class[] must list exactly the parameter types of the five-parameter
        // create__fpcvirtualclassmethod__ below, starting with Class; changing that signature
        // without this array breaks the lookup by name and types.
        new CreateByAlgorithmAndKeyLengthInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker__);
        // Only the four values are passed here, not cls; the invoker casts whatever the resolved
        // method returns to TElIdentitySymmetricCrypto.
        return invoker__.invoke(algorithm, keyLength, mode, provider);
    }
    
    /**
     * Reached through the lookup in create; cls is not read, so this version always builds a plain
     * TElIdentitySymmetricCrypto from the remaining arguments.
     */
    public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        return new TElIdentitySymmetricCrypto(algorithm, keyLength, mode, provider);
    }
    
    /**
     * Static, so it hides rather than overrides the superclass method of the same signature; cls
     * is passed on, so the superclass sees the caller's class rather than this one.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, int algorithm, TElSymmetricKeyAndBlockLengths info, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, info, provider);
    }
    
    /**
     * Same forwarding for the variant name, with all four arguments handed on as given.
     */
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int algorithm, TElSymmetricKeyAndBlockLengths info, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algorithm, info, provider);
    }
    
    /**
     * The answer comes wholly from TElSymmetricCrypto; this class adds no algorithm of its own to
     * the check.
     */
    public static boolean isAlgorithmSupported(Class cls, int algorithm, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, algorithm, provider);
    }
    
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithm, provider);
    }
    
    /**
     * Manager-aware form: algorithm, key length, manager and provider all reach the superclass
     * unchanged.
     */
    public TElIdentitySymmetricCrypto(int algorithm, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        super(algorithm, keyLength, mode, providers, provider);
    }
    
    public static TElIdentitySymmetricCrypto create(Class cls, int algorithm, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        // Same two-step setup as the four-argument create, using the invoker whose invoke also
        // takes a provider manager.
        CreateByAlgorithmAndKeyLengthWithManagerInvoker invoker__ = new CreateByAlgorithmAndKeyLengthWithManagerInvoker();
        // Six parameter types here because the manager sits between the mode and the provider.
        new CreateByAlgorithmAndKeyLengthWithManagerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker__);
        return invoker__.invoke(algorithm, keyLength, mode, providers, provider);
    }
    
    /**
     * cls is not read; every argument goes to the five-argument constructor.
     */
    public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        return new TElIdentitySymmetricCrypto(algorithm, keyLength, mode, providers, provider);
    }
    
    /**
     * Pure forward; the manager and provider reach the superclass in the same order.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, int algorithm, TElSymmetricKeyAndBlockLengths info, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, info, providers, provider);
    }
    
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int algorithm, TElSymmetricKeyAndBlockLengths info, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algorithm, info, providers, provider);
    }
    
    /**
     * Result is exactly the superclass result for the same cls, algorithm, manager and provider.
     */
    public static boolean isAlgorithmSupported(Class cls, int algorithm, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, algorithm, providers, provider);
    }
    
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithm, providers, provider);
    }
    
    // The identity cipher always uses algorithm 28682; the given algorithm and provider are not used
    public TElIdentitySymmetricCrypto(int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        // Example: new TElIdentitySymmetricCrypto(5, mode, p) still hands 28682, mode and null to
        // the superclass.
        super(28682, mode, null);
    }
    
    public static TElIdentitySymmetricCrypto create(Class cls, int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        // Looks up the four-parameter factory on cls; if the factory shown below is the one found,
        // the algorithm passed in is later dropped by the constructor.
        CreateByAlgorithmInvoker invoker__ = new CreateByAlgorithmInvoker();
        new CreateByAlgorithmInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker__);
        return invoker__.invoke(algorithm, mode, provider);
    }
    
    /**
     * cls is not read, and the constructor it calls discards algorithm and provider.
     */
    public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        return new TElIdentitySymmetricCrypto(algorithm, mode, provider);
    }
    
    /**
     * Nothing is caught here, so any exception from the superclass call reaches the caller
     * unchanged.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, byte[] oid, TElSymmetricKeyAndBlockLengths info, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, oid, info, provider);
    }
    
    /**
     * Unlike the oid overload above, this variant-named forward declares no checked exception.
     */
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] oid, TElSymmetricKeyAndBlockLengths info, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, oid, info, provider);
    }
    
    /**
     * oid is handed on as the same array reference; no copy is made here.
     */
    public static boolean isAlgorithmSupported(Class cls, byte[] oid, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, oid, provider);
    }
    
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] oid, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, oid, provider);
    }
    
    /**
     * Unlike the three-argument algorithm constructor, this one forwards the caller's algorithm,
     * so whether 28682 is forced depends on which overload is picked.
     */
    public TElIdentitySymmetricCrypto(int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        super(algorithm, mode, providers, provider);
    }
    
    public static TElIdentitySymmetricCrypto create(Class cls, int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        CreateByAlgorithmWithManagerInvoker invoker__ = new CreateByAlgorithmWithManagerInvoker();
        // Mirrors the four-argument create with the manager added; lookup, copy and cast follow
        // the same path.
        new CreateByAlgorithmWithManagerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker__);
        return invoker__.invoke(algorithm, mode, providers, provider);
    }
    
    public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        return new TElIdentitySymmetricCrypto(algorithm, mode, providers, provider);
    }
    
    /**
     * Forwards the oid reference, manager and provider as given; exceptions pass straight through.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, byte[] oid, TElSymmetricKeyAndBlockLengths info, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, oid, info, providers, provider);
    }
    
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] oid, TElSymmetricKeyAndBlockLengths info, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, oid, info, providers, provider);
    }
    
    public static boolean isAlgorithmSupported(Class cls, byte[] oid, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, oid, providers, provider);
    }
    
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] oid, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, oid, providers, provider);
    }
    
    /**
     * With only a mode and provider, the superclass receives 28682, the mode and null, so the
     * provider argument has no effect.
     */
    public TElIdentitySymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        super(28682, mode, null);
    }
    
    public static TElIdentitySymmetricCrypto create(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        CreateByModeInvoker invoker__ = new CreateByModeInvoker();
        // Three parameter types, but invoke below passes only two values because cls is not in the
        // argument array.
        new CreateByModeInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker__);
        return invoker__.invoke(mode, provider);
    }
    
    /**
     * cls is not read; the constructor it calls fixes the algorithm at 28682.
     */
    public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        return new TElIdentitySymmetricCrypto(mode, provider);
    }
    
    /**
     * Passes no algorithm at all, leaving that choice to the superclass three-argument
     * constructor.
     */
    public TElIdentitySymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        super(mode, providers, provider);
    }
    
    public static TElIdentitySymmetricCrypto create(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        CreateByModeWithManagerInvoker invoker__ = new CreateByModeWithManagerInvoker();
        // Four parameter types: Class, mode, manager and provider, in that order.
        new CreateByModeWithManagerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker__);
        return invoker__.invoke(mode, providers, provider);
    }
    
    public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        return new TElIdentitySymmetricCrypto(mode, providers, provider);
    }
    
    /**
     * oid is not read: the superclass gets 28682 whatever array is passed, including null or
     * empty.
     */
    public TElIdentitySymmetricCrypto(byte[] oid, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        super(28682, mode, null);
    }
    
    public static TElIdentitySymmetricCrypto create(Class cls, byte[] oid, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        CreateByOidInvoker invoker__ = new CreateByOidInvoker();
        // "[B" is the JVM binary name of byte[], so Class.forName resolves it to the byte array
        // class; that lookup is why this create declares ClassNotFoundException.
        new CreateByOidInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker__);
        return invoker__.invoke(oid, mode, provider);
    }
    
    public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] oid, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        // cls is not read; the oid is passed to a constructor that ignores it.
        return new TElIdentitySymmetricCrypto(oid, mode, provider);
    }
    
    /**
     * Here the oid does reach the superclass, so the two oid constructors differ in whether the
     * oid is used at all.
     */
    public TElIdentitySymmetricCrypto(byte[] oid, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        super(oid, mode, providers, provider);
    }
    
    public static TElIdentitySymmetricCrypto create(Class cls, byte[] oid, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        CreateByOidWithManagerInvoker invoker__ = new CreateByOidWithManagerInvoker();
        // Same "[B" lookup as the other oid create, followed by the manager type in the list.
        new CreateByOidWithManagerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker__);
        return invoker__.invoke(oid, mode, providers, provider);
    }
    
    public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] oid, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
        return new TElIdentitySymmetricCrypto(oid, mode, providers, provider);
    }
    
    /**
     * Relies on the superclass no-argument constructor; no algorithm, mode or provider is set
     * here.
     */
    public TElIdentitySymmetricCrypto() {
    }
    static{
        // Runs once at class initialization, before any static method of this class executes.
        fpc_init_typed_consts_helper();
    }
    /**
     * Public and static, so it can also be called directly; its body is empty.
     */
    static
    	public void fpc_init_typed_consts_helper() {
        
    }

    /**
     * Typed wrapper paired with the three-argument algorithm create; invoke boxes the int and
     * casts the Object result back.
     */
    public static final class CreateByAlgorithmInvoker extends VirtualClassMethodInvoker {
        /**
         * Builds an invoker from an existing MethodRecord instead of a lookup by name.
         */
        public CreateByAlgorithmInvoker(MethodRecord method) {
            super(method);
        }

        public CreateByAlgorithmInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        /**
         * Empty instance used as the copy destination in create.
         */
        public CreateByAlgorithmInvoker() {
        }

        /**
         * A non-null result of another type makes the cast throw ClassCastException; a null result
         * is returned as null.
         */
        public final TElIdentitySymmetricCrypto invoke(int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{Integer.valueOf(algorithm), mode, provider});
        }
    }

    /**
     * Paired with the oid create; the oid array is placed in the argument array as is, without
     * copying.
     */
    public static final class CreateByOidInvoker extends VirtualClassMethodInvoker {
        public CreateByOidInvoker(MethodRecord method) {
            super(method);
        }

        public CreateByOidInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByOidInvoker() {
        }

        public final TElIdentitySymmetricCrypto invoke(byte[] oid, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{oid, mode, provider});
        }
    }

    /**
     * Paired with the mode-only create; it carries two values, mode and provider.
     */
    public static final class CreateByModeInvoker extends VirtualClassMethodInvoker {
        public CreateByModeInvoker(MethodRecord method) {
            super(method);
        }

        public CreateByModeInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByModeInvoker() {
        }

        /**
         * Same cast rule as the other invokers: a wrong non-null result type throws
         * ClassCastException.
         */
        public final TElIdentitySymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{mode, provider});
        }
    }

    /**
     * Paired with the algorithm-plus-manager create; the int is boxed with Integer.valueOf before
     * the call.
     */
    public static final class CreateByAlgorithmWithManagerInvoker extends VirtualClassMethodInvoker {
        public CreateByAlgorithmWithManagerInvoker(MethodRecord method) {
            super(method);
        }

        public CreateByAlgorithmWithManagerInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByAlgorithmWithManagerInvoker() {
        }

        public final TElIdentitySymmetricCrypto invoke(int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
            return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{Integer.valueOf(algorithm), mode, providers, provider});
        }
    }

    /**
     * Paired with the oid-plus-manager create; the order oid, mode, manager, provider must match
     * its Class[] list.
     */
    public static final class CreateByOidWithManagerInvoker extends VirtualClassMethodInvoker {
        public CreateByOidWithManagerInvoker(MethodRecord method) {
            super(method);
        }

        public CreateByOidWithManagerInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByOidWithManagerInvoker() {
        }

        public final TElIdentitySymmetricCrypto invoke(byte[] oid, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
            return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{oid, mode, providers, provider});
        }
    }

    /**
     * Paired with the mode-plus-manager create; three values are passed, cls excluded.
     */
    public static final class CreateByModeWithManagerInvoker extends VirtualClassMethodInvoker {
        public CreateByModeWithManagerInvoker(MethodRecord method) {
            super(method);
        }

        public CreateByModeWithManagerInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByModeWithManagerInvoker() {
        }

        public final TElIdentitySymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
            return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{mode, providers, provider});
        }
    }

    /**
     * Paired with the first create; both ints are boxed, algorithm first, then key length.
     */
    public static final class CreateByAlgorithmAndKeyLengthInvoker extends VirtualClassMethodInvoker {
        public CreateByAlgorithmAndKeyLengthInvoker(MethodRecord method) {
            super(method);
        }

        public CreateByAlgorithmAndKeyLengthInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByAlgorithmAndKeyLengthInvoker() {
        }

        public final TElIdentitySymmetricCrypto invoke(int algorithm, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            // Argument order must match the Class[] built in create, or the resolved method gets
            // mismatched values.
            return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{Integer.valueOf(algorithm), Integer.valueOf(keyLength), mode, provider});
        }
    }

    /**
     * Adds the manager to the previous wrapper; five values go into the argument array.
     */
    public static final class CreateByAlgorithmAndKeyLengthWithManagerInvoker extends VirtualClassMethodInvoker {
        public CreateByAlgorithmAndKeyLengthWithManagerInvoker(MethodRecord method) {
            super(method);
        }

        public CreateByAlgorithmAndKeyLengthWithManagerInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateByAlgorithmAndKeyLengthWithManagerInvoker() {
        }

        public final TElIdentitySymmetricCrypto invoke(int algorithm, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providers, TElCustomCryptoProvider provider) {
            return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{Integer.valueOf(algorithm), Integer.valueOf(keyLength), mode, providers, provider});
        }
    }
}
