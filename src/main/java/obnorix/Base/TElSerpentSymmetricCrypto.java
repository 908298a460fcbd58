/*
 * Defines a Serpent-named symmetric cipher class whose constructors forward key length, block
 * length, raw key bytes, mode, provider manager and provider, unchanged, to TElSymmetricCrypto.
 * Each constructor shape has a static create overload and a typed invoker class. The create
 * overload builds a VirtualClassMethodInvoker aimed at the create__fpcvirtualclassmethod__ method
 * with the same parameter list on the Class it is given, then calls it, so the returned object is
 * whatever that target builds. The getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads
 * pass their arguments to the same-named static methods of TElSymmetricCrypto and add nothing. A
 * static initializer calls fpc_init_typed_consts_helper once, when the class is initialized.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Declares no fields of its own; all state lives in TElSymmetricCrypto, and only the
 * mode-and-provider constructor adds a statement beyond the super call.
 */
public class TElSerpentSymmetricCrypto extends TElSymmetricCrypto {

    static {
        // Runs once, at class initialization, before any constructor or static method here can
        // execute.
        fpc_init_typed_consts_helper();
    }

    /**
     * Any range checking of keyLength or blockLength is left to the superclass constructor;
     * nothing is validated here.
     */
    public TElSerpentSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super(keyLength, blockLength, mode, provider);
    }
    
    /**
     * Typed wrapper over VirtualClassMethodInvoker for the (int, int, mode, provider) create path;
     * its own logic is only boxing the arguments and casting the result.
     */
    public final static class CreateIntIntModeProviderInvoker extends VirtualClassMethodInvoker {
        public CreateIntIntModeProviderInvoker(MethodRecord method) {
            super(method);
        }

        /**
         * base is what nameOfMethod is looked up on with the given parameter types; create passes
         * its Class argument here.
         */
        public CreateIntIntModeProviderInvoker(java.lang.Object base, java.lang.String nameOfMethod, java.lang.Class[] params) {
            super(base, nameOfMethod, params);
        }

        /**
         * Produces an unbound invoker; create makes one and hands it to fpcDeepCopy before calling
         * invoke on it.
         */
        public CreateIntIntModeProviderInvoker() {
        }

        /**
         * Both ints are autoboxed to Integer inside the Object[], in the same order as the
         * target's parameters after its leading Class. If the target returns an object that is not
         * a TElSerpentSymmetricCrypto, the cast throws ClassCastException; a null result passes
         * the cast unchanged.
         */
        public final TElSerpentSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TElSerpentSymmetricCrypto) (invokeObjectFunc(new Object[]{keyLength, blockLength, mode, provider}));
        }
    };
    
    
    // Dispatches to create__fpcvirtualclassmethod__ on the given class, emulating a virtual class method.
    public static TElSerpentSymmetricCrypto create(Class cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        // m starts unbound; the invoker built on the next line is bound to cls and receives m as
        // the argument of fpcDeepCopy, and m is then the object that runs the call.
        CreateIntIntModeProviderInvoker m = new CreateIntIntModeProviderInvoker();
        // The Class[] spells out the target's full signature, including its leading Class
        // parameter, while invoke later supplies only the four values after it. Changing a
        // parameter type of create__fpcvirtualclassmethod__ without updating this array breaks the
        // lookup by name and types.
        new CreateIntIntModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m);
        // For this class the looked-up method returns a new instance built by the matching
        // four-argument constructor.
        return m.invoke(keyLength, blockLength, mode, provider); 
    }

    /**
     * Target of the reflective lookup in create; cls is never read, so the result is a
     * TElSerpentSymmetricCrypto whichever Class is passed.
     */
    public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElSerpentSymmetricCrypto(keyLength, blockLength, mode, provider);
    } 

    /**
     * Defaults for the given algorithm id come entirely from TElSymmetricCrypto; nothing
     * Serpent-specific is applied to parameters here.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, int algorithm, TElSymmetricKeyAndBlockLengths parameters, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, parameters, provider);
    }

    /**
     * Forwards to the base class's __fpcvirtualclassmethod__ variant, passing cls along so the
     * base receives the same Class.
     */
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int algorithm, TElSymmetricKeyAndBlockLengths parameters, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algorithm, parameters, provider);
    } 

    /**
     * The result is exactly the base class's answer for this algorithm and provider.
     */
    public static boolean isAlgorithmSupported(Class cls, int algorithm, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, algorithm, provider);
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithm, provider);
    } 

    /**
     * Adds a provider manager, forwarded in the same position to the base constructor.
     */
    public TElSerpentSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super(keyLength, blockLength, mode, providerManager, provider);
    }
    
    /**
     * Invoker for the create path that carries a provider manager between mode and provider.
     */
    public final static class CreateIntIntModeManagerProviderInvoker extends VirtualClassMethodInvoker {
        public CreateIntIntModeManagerProviderInvoker(MethodRecord method) {
            super(method);
        }

        public CreateIntIntModeManagerProviderInvoker(java.lang.Object base, java.lang.String nameOfMethod, java.lang.Class[] params) {
            super(base, nameOfMethod, params);
        }

        public CreateIntIntModeManagerProviderInvoker() {
        }

        /**
         * Argument order is keyLength, blockLength, mode, providerManager, provider, matching the
         * lookup signature with its first entry removed.
         */
        public final TElSerpentSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
            return (TElSerpentSymmetricCrypto) (invokeObjectFunc(new Object[]{keyLength, blockLength, mode, providerManager, provider}));
        }
    };
    
    
    public static TElSerpentSymmetricCrypto create(Class cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        CreateIntIntModeManagerProviderInvoker m = new CreateIntIntModeManagerProviderInvoker();
        // The six-entry signature includes TElCustomCryptoProviderManager, so this lookup selects
        // the manager-taking target, not the four-argument one.
        new CreateIntIntModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m);
        return m.invoke(keyLength, blockLength, mode, providerManager, provider); 
    }

    /**
     * cls is unused; builds through the five-argument constructor.
     */
    public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElSerpentSymmetricCrypto(keyLength, blockLength, mode, providerManager, provider);
    } 

    /**
     * Pure pass-through; manager and provider reach the base in the order received.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, int algorithm, TElSymmetricKeyAndBlockLengths parameters, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, parameters, providerManager, provider);
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int algorithm, TElSymmetricKeyAndBlockLengths parameters, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algorithm, parameters, providerManager, provider);
    } 

    /**
     * Returns the base class's answer unchanged for this algorithm, manager and provider.
     */
    public static boolean isAlgorithmSupported(Class cls, int algorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, algorithm, providerManager, provider);
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithm, providerManager, provider);
    } 

    /**
     * No block length is given, so whatever block length the instance ends up with is chosen by
     * the superclass constructor.
     */
    public TElSerpentSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super(keyLength, mode, provider);
    }
    
    public final static class CreateIntModeProviderInvoker extends VirtualClassMethodInvoker {
        public CreateIntModeProviderInvoker(MethodRecord method) {
            super(method);
        }

        public CreateIntModeProviderInvoker(java.lang.Object base, java.lang.String nameOfMethod, java.lang.Class[] params) {
            super(base, nameOfMethod, params);
        }

        public CreateIntModeProviderInvoker() {
        }

        /**
         * Only three values are packed, matching the three entries after Class in the lookup
         * signature; there is no blockLength slot.
         */
        public final TElSerpentSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TElSerpentSymmetricCrypto) (invokeObjectFunc(new Object[]{keyLength, mode, provider}));
        }
    };
    
    
    public static TElSerpentSymmetricCrypto create(Class cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        CreateIntModeProviderInvoker m = new CreateIntModeProviderInvoker();
        // The lookup signature has no second int, so a target taking both key and block length is
        // not matched here.
        new CreateIntModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m);
        return m.invoke(keyLength, mode, provider); 
    }

    /**
     * cls is unused; builds through the three-argument constructor.
     */
    public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElSerpentSymmetricCrypto(keyLength, mode, provider);
    } 

    /**
     * Derives defaults from a key byte array instead of an algorithm id. ClassNotFoundException is
     * declared because the base method declares it; the __fpcvirtualclassmethod__ form below
     * declares no checked exception.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, byte[] key, TElSymmetricKeyAndBlockLengths parameters, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, key, parameters, provider);
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] key, TElSymmetricKeyAndBlockLengths parameters, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, parameters, provider);
    } 

    /**
     * Support is judged from the key bytes by the base class; this method adds no checks of its
     * own.
     */
    public static boolean isAlgorithmSupported(Class cls, byte[] key, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, key, provider);
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] key, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, provider);
    } 

    /**
     * Manager-taking variant of the key-length-only constructor; block length is still left to the
     * superclass.
     */
    public TElSerpentSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super(keyLength, mode, providerManager, provider);
    }
    
    public final static class CreateIntModeManagerProviderInvoker extends VirtualClassMethodInvoker {
        public CreateIntModeManagerProviderInvoker(MethodRecord method) {
            super(method);
        }

        public CreateIntModeManagerProviderInvoker(java.lang.Object base, java.lang.String nameOfMethod, java.lang.Class[] params) {
            super(base, nameOfMethod, params);
        }

        public CreateIntModeManagerProviderInvoker() {
        }

        /**
         * Four values are packed, matching the lookup signature without its leading Class entry.
         */
        public final TElSerpentSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
            return (TElSerpentSymmetricCrypto) (invokeObjectFunc(new Object[]{keyLength, mode, providerManager, provider}));
        }
    };
    
    
    public static TElSerpentSymmetricCrypto create(Class cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        CreateIntModeManagerProviderInvoker m = new CreateIntModeManagerProviderInvoker();
        // Selects the target taking (Class, int, mode, manager, provider); keeping this array in
        // step with that method's parameters is what makes the lookup succeed.
        new CreateIntModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m);
        return m.invoke(keyLength, mode, providerManager, provider); 
    }

    /**
     * cls is unused; builds through the four-argument manager constructor.
     */
    public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElSerpentSymmetricCrypto(keyLength, mode, providerManager, provider);
    } 

    /**
     * Byte-key form with a manager; the checked exception passes through from the base method.
     */
    public static void getDefaultKeyAndBlockLengths(Class cls, byte[] key, TElSymmetricKeyAndBlockLengths parameters, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, key, parameters, providerManager, provider);
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] key, TElSymmetricKeyAndBlockLengths parameters, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, parameters, providerManager, provider);
    } 

    /**
     * Returns the base class's answer for these key bytes, manager and provider.
     */
    public static boolean isAlgorithmSupported(Class cls, byte[] key, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, key, providerManager, provider);
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] key, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, providerManager, provider);
    } 

    public TElSerpentSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super(mode, provider);
        // Runs after super(mode, provider) returns, so it overwrites any FAlgID the base
        // constructor assigned. No other constructor here sets it, so only the create path
        // reaching this constructor yields an object carrying this value; the manager-taking mode
        // constructor below does not.
        FAlgID = 28693;
    }
    
    public final static class CreateModeProviderInvoker extends VirtualClassMethodInvoker {
        public CreateModeProviderInvoker(MethodRecord method) {
            super(method);
        }

        public CreateModeProviderInvoker(java.lang.Object base, java.lang.String nameOfMethod, java.lang.Class[] params) {
            super(base, nameOfMethod, params);
        }

        public CreateModeProviderInvoker() {
        }

        /**
         * Only mode and provider are packed; the leading Class in the lookup signature is not part
         * of this array.
         */
        public final TElSerpentSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TElSerpentSymmetricCrypto) (invokeObjectFunc(new Object[]{mode, provider}));
        }
    };
    
    
    public static TElSerpentSymmetricCrypto create(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        CreateModeProviderInvoker m = new CreateModeProviderInvoker();
        // Three-entry signature: Class, mode and provider, the shortest lookup in this class.
        new CreateModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m);
        return m.invoke(mode, provider); 
    }

    /**
     * Reaches the only constructor in this class that assigns FAlgID.
     */
    public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElSerpentSymmetricCrypto(mode, provider);
    } 

    /**
     * Unlike the two-argument mode constructor, this one leaves FAlgID as the superclass sets it.
     */
    public TElSerpentSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super(mode, providerManager, provider);
    }
    
    public final static class CreateModeManagerProviderInvoker extends VirtualClassMethodInvoker {
        public CreateModeManagerProviderInvoker(MethodRecord method) {
            super(method);
        }

        public CreateModeManagerProviderInvoker(java.lang.Object base, java.lang.String nameOfMethod, java.lang.Class[] params) {
            super(base, nameOfMethod, params);
        }

        public CreateModeManagerProviderInvoker() {
        }

        /**
         * Mode, manager and provider are packed in the order the target declares them after Class.
         */
        public final TElSerpentSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
            return (TElSerpentSymmetricCrypto) (invokeObjectFunc(new Object[]{mode, providerManager, provider}));
        }
    };
    
    
    public static TElSerpentSymmetricCrypto create(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        CreateModeManagerProviderInvoker m = new CreateModeManagerProviderInvoker();
        // Matches the four-parameter target; dropping TElCustomCryptoProviderManager.class here
        // would resolve to the FAlgID-setting path instead.
        new CreateModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m);
        return m.invoke(mode, providerManager, provider); 
    }

    public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElSerpentSymmetricCrypto(mode, providerManager, provider);
    } 

    /**
     * The key array is handed straight to the base constructor; this class makes no copy of it.
     */
    public TElSerpentSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super(key, mode, provider);
    }
    
    public final static class CreateBytesModeProviderInvoker extends VirtualClassMethodInvoker {
        public CreateBytesModeProviderInvoker(MethodRecord method) {
            super(method);
        }

        public CreateBytesModeProviderInvoker(java.lang.Object base, java.lang.String nameOfMethod, java.lang.Class[] params) {
            super(base, nameOfMethod, params);
        }

        public CreateBytesModeProviderInvoker() {
        }

        /**
         * The byte array travels as one element of the Object[], so the reflective call receives
         * it as a single byte[] argument rather than spread bytes.
         */
        public final TElSerpentSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TElSerpentSymmetricCrypto) (invokeObjectFunc(new Object[]{key, mode, provider}));
        }
    };
    
    
    /**
     * ClassNotFoundException is declared because Class.forName in the body declares it.
     */
    public static TElSerpentSymmetricCrypto create(Class cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        CreateBytesModeProviderInvoker m = new CreateBytesModeProviderInvoker();
        // "[B" is the JVM binary name for byte[], so Class.forName returns the same Class as
        // byte[].class and the lookup matches the byte[] parameter of the target.
        new CreateBytesModeProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m);
        return m.invoke(key, mode, provider); 
    }

    /**
     * cls is unused; builds through the key-bytes constructor.
     */
    public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElSerpentSymmetricCrypto(key, mode, provider);
    } 

    /**
     * Key-bytes constructor with a manager; all four arguments go to the base unchanged.
     */
    public TElSerpentSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super(key, mode, providerManager, provider);
    }
    
    public final static class CreateBytesModeManagerProviderInvoker extends VirtualClassMethodInvoker {
        public CreateBytesModeManagerProviderInvoker(MethodRecord method) {
            super(method);
        }

        public CreateBytesModeManagerProviderInvoker(java.lang.Object base, java.lang.String nameOfMethod, java.lang.Class[] params) {
            super(base, nameOfMethod, params);
        }

        public CreateBytesModeManagerProviderInvoker() {
        }

        /**
         * Same packing as the key-and-provider invoker, with the manager inserted before provider.
         */
        public final TElSerpentSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
            return (TElSerpentSymmetricCrypto) (invokeObjectFunc(new Object[]{key, mode, providerManager, provider}));
        }
    };
    
    
    public static TElSerpentSymmetricCrypto create(Class cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        CreateBytesModeManagerProviderInvoker m = new CreateBytesModeManagerProviderInvoker();
        // As in the key-and-provider create, byte[] is named through Class.forName, and the
        // manager type must sit between mode and provider to match the target.
        new CreateBytesModeManagerProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m);
        return m.invoke(key, mode, providerManager, provider); 
    }

    /**
     * cls is unused; builds through the four-argument key-bytes constructor.
     */
    public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElSerpentSymmetricCrypto(key, mode, providerManager, provider);
    } 

    /**
     * Leaves all field setup to TElSymmetricCrypto's no-argument constructor; FAlgID is not
     * assigned here.
     */
    public TElSerpentSymmetricCrypto()
    {
        super();
    }

    /**
     * The static initializer calls this; its body is empty, so the call changes no state.
     */
    static public void fpc_init_typed_consts_helper()
    {
    }
}
