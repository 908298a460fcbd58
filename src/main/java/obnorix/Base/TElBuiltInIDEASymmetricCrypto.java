/*
 * Implements the IDEA block cipher for the built-in symmetric crypto framework, with an 8-byte
 * block and a 16-byte key. Each static create overload finds a same-named
 * create__fpcvirtualclassmethod__ method on the class passed in and runs it through a nested
 * invoker, so the class argument decides which factory runs. Only initializeEncryption and
 * initializeDecryption fill FKey from the key material, and both block methods read that shared
 * schedule. Only the numeric algorithm 28692 is accepted, and creation by OID always ends in an
 * exception.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInIDEASymmetricCrypto extends TElBuiltInSymmetricCrypto   {
    /**
     * Expanded key schedule of 52 16-bit entries, written by the initialize methods and read by
     * both block routines. After decryption setup in modes of ordinal 1 or 2 it holds the inverted
     * schedule.
     */
    protected short[] FKey = new short[52];

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBuiltInIDEASymmetricCrypto() {
    }

    // Dispatches to the create__fpcvirtualclassmethod__ overload of the given class
    public static TElBuiltInIDEASymmetricCrypto create(Class cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        // An empty invoker is made first. A second invoker is bound by name and parameter types to
        // cls's static create__fpcvirtualclassmethod__, and it is given proc through fpcDeepCopy.
        // proc is the invoker that is then called. When cls is this class, the call ends in the
        // (int, mode) constructor below.
        CreateByAlgorithmProc proc = new CreateByAlgorithmProc();
        new CreateByAlgorithmProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class})
                .fpcDeepCopy(proc);
        return proc.invoke(algorithm, mode);
    }

    public static boolean isAlgorithmSupported(Class cls, byte[] oid) {
        boolean result = false;
        // Delegates to the base class with cls. This class's own OID check, further down, returns
        // false for every OID.
        result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, oid);
        return result;
    }

    public static TElBuiltInIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInIDEASymmetricCrypto(algorithm, mode);
    }

    // Dispatches to the create__fpcvirtualclassmethod__ overload of the given class
    public static TElBuiltInIDEASymmetricCrypto create(Class cls, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        // Same lookup as the algorithm overload, but keyed by a byte[] parameter type. When cls is
        // this class, the target constructor always throws, so no instance comes back.
        CreateByOidProc proc = new CreateByOidProc();
        Class byteArrayClass = byte[].class;
        Class[] argTypes = {Class.class, byteArrayClass, TSBBuiltInSymmetricCryptoMode.class};
        new CreateByOidProc(cls, "create__fpcvirtualclassmethod__", argTypes)
                .fpcDeepCopy(proc);
        return proc.invoke(oid, mode);
    }

    public static TElBuiltInIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInIDEASymmetricCrypto(oid, mode);
    }

    public static boolean isAlgorithmSupported(Class cls, int algorithm) {
        boolean result = false;
        result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm);
        return result;
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm) {
        boolean result = false;
        // Only 28692 passes. For example, 28692 gives true and 28682 gives false.
        result = algorithm == 28692;
        return result;
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] oid) {
        // No OID maps to this cipher, which matches the OID constructor always throwing.
        return false;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static void getDefaultKeyAndBlockLengths(Class cls, int algorithm, int [] defaultKeyLen, int [] defaultBlockLen) {
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, defaultKeyLen, defaultBlockLen);
    }

    public static boolean streamCipher(Class cls) {
        boolean result = false;
        result = TElBuiltInSymmetricCrypto.streamCipher(cls);
        return result;
    }

    public static boolean streamCipher__fpcvirtualclassmethod__(Class cls) {
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(cls);
    }

    // Decryption also uses the encrypt routine; the key schedule is inverted instead
    @Override
    public void decryptBlock8(int [] left,
    int [] right)  {
        // Decryption only undoes encryption if initializeDecryption has set FKey to suit the
        // current mode.
        SBIDEA.encrypt(left, right, FKey);
    }

    @Override
    public void encryptBlock8(int [] left,
    int [] right)  {
        SBIDEA.encrypt(left, right, FKey);
    }

    @Override
    public void initializeDecryption()  {
        // Scratch buffer for the inverted schedule. The inversion reads FKey and writes here, not
        // into the array it is reading.
        short [] tmpKey = new short[52];

        // Base setup runs first. The forward schedule is then always built, because the inversion
        // below takes it as input.
        super.initializeDecryption();
        SBIDEA.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
        // modes with ordinal 1 or 2 need the inverted (decryption) key schedule
        if (FMode.fpcOrdinal() >= 1 && FMode.fpcOrdinal() <= 2) {
            SBIDEA.expandKeyForDecryption(FKey, tmpKey);
            // The inverted schedule replaces FKey. In every other mode FKey stays the forward
            // schedule, so decryptBlock8 applies the forward transform.
            ArrayHelper.copy(tmpKey, FKey);
        }
    }

    public TElBuiltInIDEASymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        // Java needs the super call before the throw, and an unsupported algorithm passes
        // cmDefault instead of the caller's mode. For example, 28692 keeps the given mode and sets
        // block 8 and key 16, while any other value raises "Unsupported algorithm (n)".
        super(algorithm != 28692 ? TSBBuiltInSymmetricCryptoMode.cmDefault : mode);
        if (algorithm == 28692) {
            FKey = new short[52];
            FBlockSize = 8;
            FKeySize = 16;
        } else {
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(algorithm)}));
        }
    }

    @Override
    public void initializeEncryption()  {
        super.initializeEncryption();
        // FKey is rebuilt from the current key material on every call, so a key set later takes
        // effect at the next initialization.
        SBIDEA.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
    }

    @Override
    public void setKeyMaterial(TElCustomCryptoKey value)  {
        // Reads as (IV length not 0 and not 8) or key value null or key length not 16. A null,
        // empty or 8-byte IV is allowed. For example, a 16-byte key with a 16-byte IV fails, and a
        // 16-byte key with no IV passes. The null check comes before .length, so a null key value
        // raises this error rather than a null dereference.
        if (((value.getIV() != null) ? ( value.getIV() ).length : 0) != 0 && ((value.getIV() != null) ? ( value.getIV() ).length : 0)
                != 8 || (value.getValue() == null) || ( value.getValue() ).length != 16) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        super.setKeyMaterial(value);
    }

    public static void getDefaultKeyAndBlockLengths(Class cls, byte[] oid, int [] defaultKeyLen, int [] defaultBlockLen) throws ClassNotFoundException {
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, oid, defaultKeyLen, defaultBlockLen);
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, int algorithm, int [] defaultKeyLen, int [] defaultBlockLen) {
        // Results go into element 0 of the caller's arrays, which must each have at least one
        // element. The algorithm value is not consulted.
        defaultKeyLen[0] = 16;
        defaultBlockLen[0] = 8;
    }

    public static boolean isAlgorithmSupported(Class cls, int algorithm, int bits) {
        boolean result = false;
        result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm, bits);
        return result;
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm, int bits) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithm, bits);
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls, byte[] oid, int [] defaultKeyLen, int [] defaultBlockLen) {
        defaultKeyLen[0] = 16;
        defaultBlockLen[0] = 8;
    }

    /**
     * No algorithm check is made here. The constructor sets the same 8-byte block and 16-byte key
     * sizes, and FKey keeps its field-initialized array.
     */
    public TElBuiltInIDEASymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode) {
        super(mode);
        FBlockSize = 8;
        FKeySize = 16;
    }

    public TElBuiltInIDEASymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        super(TSBBuiltInSymmetricCryptoMode.cmDefault);
        // Every OID is rejected, and the message shows the OID in text form via oidToStr.
        throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(oid)}));
    }

    // Dispatches to the create__fpcvirtualclassmethod__ overload of the given class
    public static TElBuiltInIDEASymmetricCrypto create(Class cls,
                                                       TSBBuiltInSymmetricCryptoMode mode) {
        // Same lookup with only the mode parameter. When cls is this class, it ends in the
        // mode-only constructor.
        CreateByModeProc proc = new CreateByModeProc();
        new CreateByModeProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class})
                .fpcDeepCopy(proc);
        return proc.invoke(mode);
    }

    public static TElBuiltInIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class cls,
                                                       TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInIDEASymmetricCrypto(mode);
    }

    /**
     * Invoker for the (Class, int, mode) factory signature. invoke boxes the arguments into an
     * Object array and casts the returned object, which throws ClassCastException if the object is
     * not this type.
     */
    public static final class CreateByAlgorithmProc extends VirtualClassMethodInvoker {
        public CreateByAlgorithmProc(MethodRecord method) {
            super(method);
        }

        public CreateByAlgorithmProc(Object target, String methodName, Class[] argTypes) {
            super(target, methodName, argTypes);
        }

        public CreateByAlgorithmProc() {
        }

        public final TElBuiltInIDEASymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInIDEASymmetricCrypto) invokeObjectFunc(new Object[]{algorithm, mode});
        }
    }

    /**
     * Same as above for the (Class, byte[], mode) signature. The OID array travels as one element
     * of the argument array.
     */
    public static final class CreateByOidProc extends VirtualClassMethodInvoker {
        public CreateByOidProc(MethodRecord method) {
            super(method);
        }

        public CreateByOidProc(Object target, String methodName, Class[] argTypes) {
            super(target, methodName, argTypes);
        }

        public CreateByOidProc() {
        }

        public final TElBuiltInIDEASymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInIDEASymmetricCrypto) invokeObjectFunc(new Object[]{oid, mode});
        }
    }

    /**
     * Invoker for the (Class, mode) signature, used by the mode-only create.
     */
    public static final class CreateByModeProc extends VirtualClassMethodInvoker {
        public CreateByModeProc(MethodRecord method) {
            super(method);
        }

        public CreateByModeProc(Object target, String methodName, Class[] argTypes) {
            super(target, methodName, argTypes);
        }

        public CreateByModeProc() {
        }

        public final TElBuiltInIDEASymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInIDEASymmetricCrypto) invokeObjectFunc(new Object[]{mode});
        }
    }

}
