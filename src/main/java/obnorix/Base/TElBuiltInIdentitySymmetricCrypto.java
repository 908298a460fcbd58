/*
 * Provides a pass-through cipher that copies input to output unchanged, reporting itself as a
 * stream cipher with key size 0 and block size 1. Each static create overload finds a
 * create__fpcvirtualclassmethod__ method by name and parameter types on the class passed in and
 * runs it through a nested invoker, so the class argument chooses the factory. The support checks
 * accept the numeric id 28682 and the OID SB_OID_IDENTITY. The constructors check neither and
 * build an instance for any value.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInIdentitySymmetricCrypto extends TElBuiltInSymmetricCrypto   {

    static {
        fpc_init_typed_consts_helper();
    }

    // Dispatches to the create__fpcvirtualclassmethod__ overload of the given class
    public static TElBuiltInIdentitySymmetricCrypto create(Class cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        // Same invoker pattern as the other create overloads: proc is given to the bound invoker
        // through fpcDeepCopy and is then invoked. When cls is this class, it reaches the (int,
        // mode) constructor.
        CreateByAlgorithmProc proc = new CreateByAlgorithmProc();
        new CreateByAlgorithmProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class})
                .fpcDeepCopy(proc);
        return proc.invoke(algorithm, mode);
    }

    public static boolean isAlgorithmSupported(Class cls, byte[] oid) {
        boolean result = false;
        result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, oid);
        return result;
    }

    public TElBuiltInIdentitySymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        // The algorithm value is not checked. Every instance gets key size 0 and block size 1,
        // whatever the argument.
        super(mode);
        FKeySize = 0;
        FBlockSize = 1;
    }

    public static TElBuiltInIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInIdentitySymmetricCrypto(algorithm, mode);
    }

    // Dispatches to the create__fpcvirtualclassmethod__ overload of the given class
    public static TElBuiltInIdentitySymmetricCrypto create(Class cls, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        CreateByOidProc proc = new CreateByOidProc();
        Class byteArrayClass = byte[].class;
        Class[] argTypes = {Class.class, byteArrayClass, TSBBuiltInSymmetricCryptoMode.class};
        new CreateByOidProc(cls, "create__fpcvirtualclassmethod__", argTypes)
                .fpcDeepCopy(proc);
        return proc.invoke(oid, mode);
    }

    public static TElBuiltInIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInIdentitySymmetricCrypto(oid, mode);
    }

    public static boolean isAlgorithmSupported(Class cls, int algorithm) {
        boolean result = false;
        result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm);
        return result;
    }

    public static boolean isAlgorithmSupported(Class cls, int algorithm, int bits) {
        boolean result = false;
        result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm, bits);
        return result;
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, byte[] oid) {
        // True only when the OID's content matches SB_OID_IDENTITY, as judged by compareContent.
        return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_IDENTITY);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm) {
        boolean result = false;
        // Only 28682 passes. Any other value, such as 28692, gives false.
        result = algorithm == 28682;
        return result;
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class cls, int algorithm, int bits) {
        boolean result = false;
        // The bit count is ignored, and only the algorithm value decides.
        result = algorithm == 28682;
        return result;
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
        // Fixed true rather than taken from the base class, which fits getIsStreamCipher below.
        return true;
    }

    // Identity cipher: output is a plain copy of the input
    @Override
    public void decryptStreamBlock(byte[] buf, int bufOffset, byte[][] outbuf, int outbufOffset, int length)  {
        // outbuf is a one-element holder, and outbuf[0] must already have room for length bytes
        // starting at outbufOffset. For example, bufOffset 2, outbufOffset 0 and length 5 move
        // buf[2..6] into outbuf[0][0..4]. Encryption below is the same operation.
        SBBufferUtils.sbMove(buf, bufOffset, outbuf[0], outbufOffset, length);
    }

    @Override
    public void encryptStreamBlock(byte[] buf, int bufOffset, byte[][] outbuf, int outbufOffset, int length)  {
        SBBufferUtils.sbMove(buf, bufOffset, outbuf[0], outbufOffset, length);
    }

    @Override
    public boolean getIsStreamCipher() {
        return true;
    }

    /**
     * Empty because there is no key schedule to build, and the copy never reads key material.
     */
    @Override
    public void expandKeyForDecryption()  {
    }

    /**
     * Empty for the same reason as the decryption counterpart.
     */
    @Override
    public void expandKeyForEncryption()  {
    }

    @Override
    public void setKeyMaterial(TElCustomCryptoKey value)  {
        // Stores the reference directly and skips the base setter, so no length checks apply. A
        // key of any size, or a null one, is accepted.
        FKeyMaterial = value;
    }

    public static void getDefaultKeyAndBlockLengths(Class cls,
                                                    byte[] oid, int [] defaultKeyLen, int [] defaultBlockLen) throws ClassNotFoundException {
        // Delegates to the base class. This class's own overloads below report 0 for both lengths.
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, oid, defaultKeyLen, defaultBlockLen);
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls,
                                                 byte[] oid, int [] defaultKeyLen, int [] defaultBlockLen) {
        // Both defaults are written as 0 into element 0 of the caller's arrays, and the OID is
        // ignored.
        defaultKeyLen[0] = 0;
        defaultBlockLen[0] = 0;
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class cls,
                                                 int algorithm, int [] defaultKeyLen, int [] defaultBlockLen) {
        // Same zero results for the numeric overload, and the algorithm is not consulted.
        defaultKeyLen[0] = 0;
        defaultBlockLen[0] = 0;
    }

    public TElBuiltInIdentitySymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        // The OID is not checked, so any OID gives an instance with key size 0 and block size 1.
        super(mode);
        FKeySize = 0;
        FBlockSize = 1;
    }

    // Dispatches to the create__fpcvirtualclassmethod__ overload of the given class
    public static TElBuiltInIdentitySymmetricCrypto create(Class cls,
                                                           TSBBuiltInSymmetricCryptoMode mode) {
        // Mode-only lookup. When cls is this class, it ends in the mode-only constructor below.
        CreateByModeProc proc = new CreateByModeProc();
        new CreateByModeProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class})
                .fpcDeepCopy(proc);
        return proc.invoke(mode);
    }

    public static TElBuiltInIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class cls,
                                                           TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInIdentitySymmetricCrypto(mode);
    }

    public TElBuiltInIdentitySymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode) {
        super(mode);
        FKeySize = 0;
        FBlockSize = 1;
    }

    /**
     * Leaves key and block size at whatever the base class sets, unlike the other constructors
     * here.
     */
    public TElBuiltInIdentitySymmetricCrypto()  {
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

        public final TElBuiltInIdentitySymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{algorithm, mode});
        }
    }

    /**
     * Same for the (Class, byte[], mode) signature. The OID array travels as one element of the
     * argument array.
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

        public final TElBuiltInIdentitySymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{oid, mode});
        }
    }

    /**
     * Same for the (Class, mode) signature, used by the mode-only create.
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

        public final TElBuiltInIdentitySymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{mode});
        }
    }

}
