/*
 * Implements the SEED block cipher on top of TElBuiltInSymmetricCrypto, with a fixed 16-byte key
 * and 16-byte block. Instances come from one of three constructors (algorithm id, mode only, or
 * OID), or from the static create overloads, which look up and call the matching
 * create__fpcvirtualclassmethod__ on a given class through an invoker. The class-level queries
 * forward to the base class's static methods along with thisClass. Key material flows from
 * setKeyMaterial into FKey, and the block methods then pass FKey straight to SBSeed.seedCoding, so
 * a key must be set before any block is processed.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInSEEDSymmetricCrypto extends TElBuiltInSymmetricCrypto {
    /**
     * Raw 16-byte key, passed unchanged to SBSeed.seedCoding on every block; this class keeps no
     * separate expanded key.
     */
    protected byte[] FKey = new byte[16];

    public static final class CreateByIdInvoker extends VirtualClassMethodInvoker {
        public CreateByIdInvoker(MethodRecord record) {
            super(record);
        }

        public CreateByIdInvoker(Object target, String methodName, Class[] paramSignature) {
            super(target, methodName, paramSignature);
        }

        public CreateByIdInvoker() {
            super();
        }

        /**
         * Boxes the arguments into an Object[] for the bound method and casts its result to this
         * class.
         */
        public final TElBuiltInSEEDSymmetricCrypto invoke(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{Algorithm,Mode});
        }
    }

    // Resolves the create__fpcvirtualclassmethod__ overload on the given class and calls it.
    public static TElBuiltInSEEDSymmetricCrypto create(Class thisClass, int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
        // An empty invoker receives a deep copy of one bound to thisClass; the Class[] must match
        // create__fpcvirtualclassmethod__'s parameter list exactly, including the leading Class,
        // or the lookup by name and signature cannot find it.
        CreateByIdInvoker invoker = new CreateByIdInvoker();
        new CreateByIdInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Integer.TYPE,TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(invoker);
        return invoker.invoke(Algorithm,Mode);
    }

    public static TElBuiltInSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class thisClass, int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
        return new TElBuiltInSEEDSymmetricCrypto(Algorithm,Mode);
    }

    public static void getDefaultKeyAndBlockLengths(Class thisClass, int Algorithm, int[] OutKeyLength, int[] OutBlockSize) {
        // Out-parameters are copied into fresh one-element arrays, filled by the base call, then
        // copied back; each caller array needs at least one element or indexing [0] throws.
        int[] _OutKeyLength = new int[]{OutKeyLength[0]};
        int[] _OutBlockSize = new int[]{OutBlockSize[0]};
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(thisClass, Algorithm,_OutKeyLength,_OutBlockSize);
        OutKeyLength[0]=_OutKeyLength[0];
        OutBlockSize[0]=_OutBlockSize[0];
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class thisClass, int Algorithm, int[] OutKeyLength, int[] OutBlockSize) {
        // Both lengths are 16 bytes whatever Algorithm is passed.
        OutKeyLength[0] = 16;
        OutBlockSize[0] = 16;
    }

    public static boolean isAlgorithmSupported(Class thisClass, int Algorithm) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(thisClass, Algorithm);
    }

    public TElBuiltInSEEDSymmetricCrypto(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
        // super(...) must come first, so the id check is made here and again below; an unsupported
        // id builds the base with cmDefault and then throws.
        super((Algorithm == 28704) ? Mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
        if (Algorithm == 28704) {
            FKey = new byte[16];
            FBlockSize = 16;
            FKeySize = 16;
            return;
        }
        // The message is formatted with the rejected id via %d.
        throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", Algorithm);
    }

    public static final class CreateByModeInvoker extends VirtualClassMethodInvoker {
        public CreateByModeInvoker(MethodRecord record) {
            super(record);
        }

        public CreateByModeInvoker(Object target, String methodName, Class[] paramSignature) {
            super(target, methodName, paramSignature);
        }

        public CreateByModeInvoker() {
            super();
        }

        public final TElBuiltInSEEDSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{Mode});
        }
    }

    public static TElBuiltInSEEDSymmetricCrypto create(Class thisClass, TSBBuiltInSymmetricCryptoMode Mode) {
        CreateByModeInvoker invoker = new CreateByModeInvoker();
        // The two-entry signature selects the mode-only create__fpcvirtualclassmethod__ overload.
        new CreateByModeInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class,TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(invoker);
        return invoker.invoke(Mode);
    }

    public static TElBuiltInSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class thisClass, TSBBuiltInSymmetricCryptoMode Mode) {
        return new TElBuiltInSEEDSymmetricCrypto(Mode);
    }

    public static void getDefaultKeyAndBlockLengths(Class thisClass, byte[] OID, int[] OutKeyLength, int[] OutBlockSize) throws ClassNotFoundException {
        int[] _OutKeyLength = new int[]{OutKeyLength[0]};
        int[] _OutBlockSize = new int[]{OutBlockSize[0]};
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(thisClass, OID,_OutKeyLength,_OutBlockSize);
        OutKeyLength[0]=_OutKeyLength[0];
        OutBlockSize[0]=_OutBlockSize[0];
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class thisClass, byte[] OID, int[] OutKeyLength, int[] OutBlockSize) {
        // The OID is ignored; SEED always answers 16 and 16.
        OutKeyLength[0] = 16;
        OutBlockSize[0] = 16;
    }

    public static boolean isAlgorithmSupported(Class thisClass, int Algorithm, int KeyLength) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(thisClass, Algorithm,KeyLength);
    }

    /**
     * Only the sizes are set; FKey keeps the 16-byte array from its field initializer, and the
     * mode is not checked here.
     */
    public TElBuiltInSEEDSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FBlockSize = 16;
        FKeySize = 16;
    }

    public static final class CreateByOidInvoker extends VirtualClassMethodInvoker {
        public CreateByOidInvoker(MethodRecord record) {
            super(record);
        }

        public CreateByOidInvoker(Object target, String methodName, Class[] paramSignature) {
            super(target, methodName, paramSignature);
        }

        public CreateByOidInvoker() {
            super();
        }

        public final TElBuiltInSEEDSymmetricCrypto invoke(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{OID,Mode});
        }
    }

    public static TElBuiltInSEEDSymmetricCrypto create(Class thisClass, byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) {
        CreateByOidInvoker invoker = new CreateByOidInvoker();
        // This signature selects the OID overload of create__fpcvirtualclassmethod__.
        new CreateByOidInvoker(thisClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class,byte[].class,TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(invoker);
        return invoker.invoke(OID,Mode);
    }

    public static TElBuiltInSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class thisClass, byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) {
        return new TElBuiltInSEEDSymmetricCrypto(OID,Mode);
    }

    public static boolean isAlgorithmSupported(Class thisClass, byte[] OID) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(thisClass, OID);
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class thisClass, byte[] OID) {
        // True only when the OID bytes match SB_OID_SEED.
        return SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SEED);
    }

    public TElBuiltInSEEDSymmetricCrypto(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) {
        // For the SEED OID the base is built with cmCBC whatever Mode was passed; Mode is only
        // validated below.
        super(SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SEED) ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
        if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SEED)) {
            // Only ordinals 0 and 2 pass; any other mode throws 88076 after the base constructor
            // has run, and a null Mode fails at fpcOrdinal().
            switch (Mode.fpcOrdinal()) {
                case 0:
                case 2:
                    break;
                default:
                    throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
            }
            FKey = new byte[16];
            // Keeps the caller's array reference as the instance OID.
            FOID = OID;
            FBlockSize = 16;
            FKeySize = 16;
            return;
        }
        // An unknown OID is reported in its dotted text form from oidToStr.
        throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(OID));
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class thisClass, int Algorithm) {
        return Algorithm == 28704;
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class thisClass, int Algorithm, int KeyLength) {
        // KeyLength is not consulted, since SEED has only the one 16-byte key size.
        return Algorithm == 28704;
    }

    public static boolean streamCipher(Class thisClass) {
        return TElBuiltInSymmetricCrypto.streamCipher(thisClass);
    }

    public static boolean streamCipher__fpcvirtualclassmethod__(Class thisClass) {
        // SEED adds nothing here and returns the base class's answer.
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(thisClass);
    }

    @Override
    public void decryptBlock16(int[] A0, int[] A1, int[] A2, int[] A3) {
        // seedCoding works on one-element arrays, so the words are copied into temporaries,
        // processed with flag 1 (used here for decryption), and written back to the caller's
        // arrays.
        int[] _A0 = new int[]{A0[0]};
        int[] _A1 = new int[]{A1[0]};
        int[] _A2 = new int[]{A2[0]};
        int[] _A3 = new int[]{A3[0]};
        SBSeed.seedCoding(_A0,_A1,_A2,_A3, FKey, (byte)1);
        A0[0]=_A0[0];
        A1[0]=_A1[0];
        A2[0]=_A2[0];
        A3[0]=_A3[0];
    }

    @Override
    public void encryptBlock16(int[] A0, int[] A1, int[] A2, int[] A3) {
        int[] _A0 = new int[]{A0[0]};
        int[] _A1 = new int[]{A1[0]};
        int[] _A2 = new int[]{A2[0]};
        int[] _A3 = new int[]{A3[0]};
        // Same in-place pattern as decryptBlock16, with flag 0 for encryption.
        SBSeed.seedCoding(_A0,_A1,_A2,_A3, FKey, (byte)0);
        A0[0]=_A0[0];
        A1[0]=_A1[0];
        A2[0]=_A2[0];
        A3[0]=_A3[0];
    }

    /**
     * Nothing to prepare, because the block methods hand FKey itself to seedCoding.
     */
    @Override
    public void expandKeyForDecryption() {
    }

    /**
     * Empty for the same reason as expandKeyForDecryption.
     */
    @Override
    public void expandKeyForEncryption() {
    }

    @Override
    public void setKeyMaterial(TElCustomCryptoKey key) {
        byte[] oldval = key.getValue();
        // A null value or any length other than 16 is rejected before FKey changes; for example, a
        // 24-byte key throws 88070 and leaves the old key in place.
        if ((oldval == null) || (oldval.length != 16)) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }
        // FKey is overwritten in place before the base class records the key, so both hold the
        // same material once this returns.
        SBBufferUtils.sbMove(key.getValue(), 0, FKey, 0, 16);
        super.setKeyMaterial(key);
    }

}
