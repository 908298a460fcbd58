/*
 * Implements the DES block cipher on top of the built-in symmetric crypto base class. Each way of
 * choosing DES (by algorithm code 28674 or by the DES-CBC OID) is checked before an instance is
 * built. Static methods come in pairs: a public entry point and a matching
 * "__fpcvirtualclassmethod__" method that holds the DES answer (key and block length both 8, the
 * accepted code or OID). Encryption and decryption run the same SBDES routine over the key
 * schedule in FKey. Because of that, the matching expandKey method must fill FKey after
 * setKeyMaterial and before any block is processed.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInDESSymmetricCrypto extends TElBuiltInSymmetricCrypto 
{
    /**
     * Initializes the crypto object.
     * @param   algorithm       DES algorithm to use.
     * @param   mode            Desired cipher mode of operation.
     */
    public TElBuiltInDESSymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        // Java needs super() to come first, so the mode is chosen inside its argument: an
        // unsupported code passes cmDefault, and the check on the next line then throws.
        super(((algorithm == 28674) ? mode : TSBBuiltInSymmetricCryptoMode.cmDefault));
        if (algorithm != 28674)
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);

        // 32 ints for the key schedule that the SBDES expand methods fill.
        FKey = new int[31+1];
        FBlockSize = 8;
        FKeySize = 8;
    }

    /**
     * The invoker is described by cls, the method name and its parameter types. That state is
     * copied into a fresh invoker, which then calls the "create__fpcvirtualclassmethod__" (Class,
     * int, mode) variant.
     */
    public static TElBuiltInDESSymmetricCrypto create(Class cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        CreateIntModeInvoker invoker = new CreateIntModeInvoker();
        new CreateIntModeInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class,
                TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(invoker);

        return invoker.invoke(algorithm, mode);
    }

    static public TElBuiltInDESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInDESSymmetricCrypto(algorithm, mode);
    }

    public static void getDefaultKeyAndBlockLengths(Class cls, int algorithm, int[] keyLength, int[] blockLength) {
        // The caller's arrays are copied into one-element locals, the base class method works on
        // those, and the results are written back.
        int[] keyLengthRef = {keyLength[0]};
        int[] blockLengthRef = {blockLength[0]};

        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, keyLengthRef, blockLengthRef);

        keyLength[0] = keyLengthRef[0];
        blockLength[0] = blockLengthRef[0];
    }

    static public void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int algorithm, int[] keyLength, int[] blockLength) {
        // DES has fixed sizes, so both outputs are 8 bytes whatever algorithm is passed in.
        keyLength[0] = 8;
        blockLength[0] = 8;
    }

    /**
     * Same path as the int-based create, but the invoker targets the (Class, mode) variant, which
     * builds the instance without an algorithm check.
     */
    @SuppressWarnings("unchecked")
	public static TElBuiltInDESSymmetricCrypto create(Class cls, TSBBuiltInSymmetricCryptoMode mode) {
        CreateModeInvoker invoker = new CreateModeInvoker();
        new CreateModeInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class,
                TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(invoker);

        return invoker.invoke(mode);
    }

    static public TElBuiltInDESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInDESSymmetricCrypto(mode);
    }

    @SuppressWarnings("unchecked")
	public static void getDefaultKeyAndBlockLengths(Class cls, byte[] oid, int[] keyLength, int[] blockLength) throws ClassNotFoundException {
        // Uses the same copy, delegate and write-back pattern as the int-based overload.
        int[] keyLengthRef = {keyLength[0]};
        int[] blockLengthRef = {blockLength[0]};

        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, oid, keyLengthRef, blockLengthRef);

        keyLength[0] = keyLengthRef[0];
        blockLength[0] = blockLengthRef[0];
    }

    static public void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] oid, int[] keyLength, int[] blockLength) {
        keyLength[0] = 8;
        blockLength[0] = 8;
    }

    static public boolean isAlgorithmSupported(Class cls, byte[] oid) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, oid);
    }

    static public boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] oid) {
        // True only when the OID bytes match SB_OID_DES_CBC.
        return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DES_CBC);
    }

    public TElBuiltInDESSymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        // For the DES-CBC OID, checkCbcMode turns the requested mode into cmCBC or throws. Any
        // other OID passes cmDefault and is rejected just below.
        super((SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DES_CBC) ? checkCbcMode(mode) : TSBBuiltInSymmetricCryptoMode.cmDefault));
        
        if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DES_CBC))
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));

        FKey = new int[31+1];

        // Keeps the caller's array reference; no copy is made here.
        FOID = oid;
        FBlockSize = 8;
        FKeySize = 8;
    }

    @SuppressWarnings("unchecked")
	public static TElBuiltInDESSymmetricCrypto create(Class cls, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        // Targets the (Class, byte[], mode) variant, so the OID and mode checks of that
        // constructor apply.
        CreateBytesModeInvoker invoker = new CreateBytesModeInvoker();
        new CreateBytesModeInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, byte[].class,
                TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(invoker);

        return invoker.invoke(oid, mode);
    }

    static public TElBuiltInDESSymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInDESSymmetricCrypto(oid, mode);
    }

    static public boolean isAlgorithmSupported(Class cls, int algorithm) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm);
    }

    static public boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm) {
        // The extra parameter is ignored; only the algorithm code is compared.
        return (algorithm == 28674);
    }

    @SuppressWarnings("unchecked")
	public static boolean isAlgorithmSupported(Class cls, int algorithm, int parameter) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm, parameter);
    }

    static public boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm, int parameter) {
        // As with the two-argument form, only code 28674 is accepted, and parameter is not
        // examined.
        return (algorithm == 28674);
    }

    /**
     * @return  True if the crypto implements a stream cipher; otherwise false.
     */
    static public boolean streamCipher(Class cls) {
        return TElBuiltInSymmetricCrypto.streamCipher(cls);
    }

    static public boolean streamCipher__fpcvirtualclassmethod__(Class cls) {
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(cls);
    }

    /**
     * Initializes the crypto object.
     * @param   mode            Desired cipher mode of operation.
     */
    public TElBuiltInDESSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode) {
        // No algorithm or OID check is made here. FKey comes from the field initializer, which
        // runs after super() returns.
        super(mode);
        FBlockSize = 8;
        FKeySize = 8;
    }

    @Override
    public void decryptBlock8(int[] X1, int[] X2) {
        // Same DES routine as encryption; FKey holds the decryption key schedule here.

        int[] X1Local = new int[]{X1[0]};
        // The two 32-bit halves of the 8-byte block come in one-element arrays. They are copied
        // into locals, transformed in place by SBDES, and copied back.
        int[] X2Local = new int[]{X2[0]};

        SBDES.encrypt(X1Local, X2Local, FKey);

        X1[0] = X1Local[0];
        X2[0] = X2Local[0];
    }

    @Override
    public void encryptBlock8(int[] X1, int[] X2) {
        int[] X1Local = new int[]{X1[0]};
        int[] X2Local = new int[]{X2[0]};

        // This gives ciphertext only after expandKeyForEncryption has filled FKey. Decryption
        // shares this call, so whichever expansion ran last decides the direction.
        SBDES.encrypt(X1Local, X2Local, FKey);

        X1[0] = X1Local[0];
        X2[0] = X2Local[0];
    }

    @Override
    public void expandKeyForDecryption() {
        // Overwrites FKey with the decryption schedule built from the current key bytes, so
        // FKeyMaterial must already be set.
        SBDES.expandKeyForDecryption(FKeyMaterial.getValue(), FKey);
    }

    @Override
    public void expandKeyForEncryption() {
        SBDES.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
    }

    @Override
    public void setKeyMaterial(TElCustomCryptoKey value) {
        // An IV is optional: null, empty or exactly 8 bytes passes. For example, a 16-byte IV
        // throws 88070.
        if (value.getIV() != null && !((value.getIV().length == 0) || (value.getIV().length == 8)))
            throw new EElSymmetricCryptoError(88070, "Invalid key material");

        // The key must be exactly 8 bytes. A null value, or a 7- or 16-byte value, throws before
        // the base class stores anything.
        if (value.getValue() == null || value.getValue().length != 8)
            throw new EElSymmetricCryptoError(88070, "Invalid key material");

        super.setKeyMaterial(value);
    }

    static private TSBBuiltInSymmetricCryptoMode checkCbcMode(TSBBuiltInSymmetricCryptoMode mode) {
        // Only ordinals 0 and 2 are accepted, and both come back as cmCBC. Every other ordinal
        // throws 88076. For example, ordinal 0 gives cmCBC.
        int ordinal = mode.fpcOrdinal();
        if (ordinal != 0 && ordinal != 2)
            throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
        return TSBBuiltInSymmetricCryptoMode.cmCBC;
    }

    /**
     * Shared by both expandKey methods, which write it, and both block methods, which read it. Its
     * contents belong to the last expansion that ran.
     */
    protected int[] FKey = new int[31+1];

    /**
     * Wraps the (Class, byte[], mode) create variant and casts the untyped result to this class.
     */
    public static final class CreateBytesModeInvoker extends VirtualClassMethodInvoker
    {
        public CreateBytesModeInvoker(MethodRecord other) {
            super(other);
        }

        public CreateBytesModeInvoker(Object instance, String methodName, Class<?>[] parameters) {
            super(instance, methodName, parameters);
        }

        public CreateBytesModeInvoker() {
            super();
        }

        public final TElBuiltInDESSymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
            // The arguments are packed in the same order as the parameter types given when the
            // invoker was built.
            return (TElBuiltInDESSymmetricCrypto)invokeObjectFunc(new Object[]{oid, mode});
        }
    }

    /**
     * Wraps the (Class, mode) create variant.
     */
    public static final class CreateModeInvoker extends VirtualClassMethodInvoker
    {
        public CreateModeInvoker(MethodRecord other) {
            super(other);
        }

        public CreateModeInvoker(Object instance, String methodName, Class<?>[] parameters) {
            super(instance, methodName, parameters);
        }

        public CreateModeInvoker() {
            super();
        }

        public final TElBuiltInDESSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInDESSymmetricCrypto)invokeObjectFunc(new Object[]{mode});
        }
    }

    /**
     * Wraps the (Class, int, mode) create variant.
     */
    public static final class CreateIntModeInvoker extends VirtualClassMethodInvoker
    {
        public CreateIntModeInvoker(MethodRecord other) {
            super(other);
        }

        public CreateIntModeInvoker(Object instance, String methodName, Class<?>[] parameters) {
            super(instance, methodName, parameters);
        }

        public CreateIntModeInvoker() {
            super();
        }

        public final TElBuiltInDESSymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
            // The int algorithm is autoboxed into the Object array.
            return (TElBuiltInDESSymmetricCrypto)invokeObjectFunc(new Object[]{algorithm, mode});
        }
    }

    static
    {
        // Runs once when the class loads; the helper it calls has an empty body.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
