/*
 * Provides a Blowfish block cipher with 8-byte blocks on top of TElBuiltInSymmetricCrypto,
 * selected either by the integer algorithm identifier 28688 or by the SB_OID_BLOWFISH_CBC object
 * identifier. The static create entry points reach the matching create__fpcvirtualclassmethod__
 * overloads through VirtualClassMethodInvoker factories, while getDefaultKeyAndBlockLengths,
 * isAlgorithmSupported and streamCipher delegate to the base class. FContext is filled by
 * SBBlowfish.initialize in the two expandKey methods from the key material accepted by
 * setKeyMaterial. encryptBlock8 and decryptBlock8 then read that context to process one block at a
 * time.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInBlowfishSymmetricCrypto extends TElBuiltInSymmetricCrypto
{

    /**
     * Blowfish state shared by both expandKey methods, which write it, and both block methods,
     * which read it; the int and OID constructors replace this initial instance with a fresh one.
     */
    protected TSBBlowfishContext FContext = new TSBBlowfishContext();

    static 
    { 
        fpc_init_typed_consts_helper();
    } 

    public TElBuiltInBlowfishSymmetricCrypto()
    {
    }
    
    public static final class IntModeFactory
        extends VirtualClassMethodInvoker 
    {
        public IntModeFactory(MethodRecord __record) {
            super(__record);
        }
        
        public IntModeFactory(Object obj, String name, Class<?>[] cl) {
            super(obj, name, cl);
        }
        
        public IntModeFactory() {
        }

        public final TElBuiltInBlowfishSymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode) 
        {
            return (TElBuiltInBlowfishSymmetricCrypto)invokeObjectFunc(new Object[] {algorithm, mode});
        }
    }
    
    /**
     * The invoker is built against the class passed as obj, and its parameter type list must match
     * the (Class, int, mode) overload of create__fpcvirtualclassmethod__ below, so the two
     * signatures have to change together.
     */
    public static TElBuiltInBlowfishSymmetricCrypto create(Class obj, int algorithm, TSBBuiltInSymmetricCryptoMode mode) 
    {
        IntModeFactory __method = new IntModeFactory();
        // The configured invoker is copied into __method with fpcDeepCopy, and __method then
        // performs the call.
        new IntModeFactory(obj, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(__method);
        return __method.invoke(algorithm, mode);
    }
    
    public static TElBuiltInBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class self, int algorithm, TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInBlowfishSymmetricCrypto(algorithm, mode);
    }
    
    public static void getDefaultKeyAndBlockLengths(Class type, int algorithm, int[] keyLength, int[] blockLength)
    {
        // The values pass through one-element temporaries into the base method and are copied back
        // afterwards, so the caller's arrays receive whatever the base call leaves in them.
        int[] __keyLength_0 = { keyLength[0] };
        int[] __blockLength_1 = { blockLength[0] };
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(type, algorithm, __keyLength_0, __blockLength_1);
        keyLength[0] = __keyLength_0[0];
        blockLength[0] = __blockLength_1[0];
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class self, int algorithm, int[] keyLength, int[] blockLength)
    {
        // Key length 16 and block length 8 match the FKeySize and FBlockSize that the OID
        // constructor sets.
        keyLength[ 0] = 16;
        blockLength[ 0] = 8;
    }

    public static boolean isAlgorithmSupported(Class obj, int algorithm)
    {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(obj, algorithm);
    }

    public TElBuiltInBlowfishSymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode Amode)
    {
        // The super call has to come first in a Java constructor, so the mode is chosen inline
        // before the identifier check; any identifier other than 28688 passes cmDefault and then
        // throws on the next line.
        super((algorithm == 28688) ? Amode : TSBBuiltInSymmetricCryptoMode.cmDefault);
        if (algorithm != 28688)
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
        FContext = new TSBBlowfishContext();
        this.FBlockSize = 8;
    }

    public static final class ModeFactory
            extends VirtualClassMethodInvoker {
        public ModeFactory(MethodRecord __record) {
            super(__record);
        }

        public ModeFactory(Object obj, String name, Class<?>[] cl) {
            super(obj, name, cl);
        }

        public ModeFactory() {
        }

        public final TElBuiltInBlowfishSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{mode});
        }
    }

    public static TElBuiltInBlowfishSymmetricCrypto create(Class obj, TSBBuiltInSymmetricCryptoMode mode) {
        ModeFactory __method = new ModeFactory();
        // The parameter list mirrors the (Class, mode) overload of
        // create__fpcvirtualclassmethod__.
        new ModeFactory(obj, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(__method);
        return __method.invoke(mode);
    }

    public static TElBuiltInBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class self, TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInBlowfishSymmetricCrypto(mode);
    }

    /**
     * Follows the same copy-in and copy-out pattern as the int overload but keys the lookup by OID
     * bytes.
     */
    public static void getDefaultKeyAndBlockLengths(Class type, byte[] oid, int[] keyLength, int[] blockLength) throws ClassNotFoundException {
        int[] __keyLength_0 = {keyLength[0]};
        int[] __blockLength_1 = {blockLength[0]};
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(type, oid, __keyLength_0, __blockLength_1);
        keyLength[0] = __keyLength_0[0];
        blockLength[0] = __blockLength_1[0];
    }

    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class self, byte[] oid, int[] keyLength, int[] blockLength)
    {
        keyLength[0] = 16;
        blockLength[0] = 8;
    }

    public static boolean isAlgorithmSupported(Class obj, int algorithm, int mode)
    {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(obj, algorithm, mode);
    }

    /**
     * Accepts any mode without an algorithm check and keeps the FContext created by the field
     * initializer.
     */
    public TElBuiltInBlowfishSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Amode) {
        super(Amode);
        this.FBlockSize = 8;
    }

    public static final class OidModeFactory
        extends VirtualClassMethodInvoker
    {

        public OidModeFactory(MethodRecord __record) {
            super(__record);
        }

        public OidModeFactory(Object obj, String name, Class<?>[] cl) {
            super(obj, name, cl);
        }

        public OidModeFactory()
        {
        }

        public final TElBuiltInBlowfishSymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
        {
            return (TElBuiltInBlowfishSymmetricCrypto)invokeObjectFunc(new Object[] {oid, mode});
        }

    }

    /**
     * The parameter list mirrors the (Class, byte[], mode) overload of
     * create__fpcvirtualclassmethod__.
     */
    public static TElBuiltInBlowfishSymmetricCrypto create(Class obj, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        OidModeFactory __method = new OidModeFactory();
        new OidModeFactory(obj, "create__fpcvirtualclassmethod__", 
                new Class<?>[] { Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(__method);
        return __method.invoke(oid, mode);
    }

    public static TElBuiltInBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class self, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInBlowfishSymmetricCrypto(oid, mode);
    }

    public static boolean isAlgorithmSupported(Class obj, byte[] oid)
    {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(obj, oid);
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class self, byte[] oid)
    {
        return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLOWFISH_CBC);
    }

    public TElBuiltInBlowfishSymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode Amode) {
        // When the OID matches, the base class always receives cmCBC, whatever Amode is; Amode is
        // only checked afterwards.
        super(SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLOWFISH_CBC) ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
        if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLOWFISH_CBC))
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        // only the default and CBC modes are accepted for the Blowfish-CBC OID
        switch (Amode.fpcOrdinal()) {
            case 0:
            case 2:
                break;
            default:
                throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
        }

        // FKeySize 16 here matches the default key length reported by
        // getDefaultKeyAndBlockLengths.
        FContext = new TSBBlowfishContext();
        FOID = oid;
        FBlockSize = 8;
        FKeySize = 16;
    }

    /**
     * Called once from the static initializer when the class loads; the body is empty.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class self, int algorithm)
    {
        return algorithm == 28688;
    }

    /**
     * The mode argument is not consulted, so identifier 28688 returns true for every mode value.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class self, int algorithm, int mode)
    {
        return algorithm == 28688;
    }

    public static boolean streamCipher(Class obj)
    {
        return TElBuiltInSymmetricCrypto.streamCipher(obj);
    }

    public static boolean streamCipher__fpcvirtualclassmethod__(Class self)
    {
        // No Blowfish-specific answer is given here; the result is whatever the base class
        // computes for self.
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(self);
    }

    // both halves are byte-swapped before and after the Blowfish block operation
    @Override
    public void decryptBlock8(int[] aL, int[] aR)
    {
        // The expression reverses the four bytes of the 32-bit half, so 0x11223344 becomes
        // 0x44332211. Working on new arrays leaves the caller's values untouched until the results
        // are written back.
        int[] l = { (aL[0]<< 24) | ((aL[0]>>> 24) | ((aL[0]>>> 8) & 0xff00) | ((aL[0]<< 8) & 0xff0000)) };
        int[] r = { (aR[0]<< 24) | ((aR[0]>>> 24) | ((aR[0]>>> 8) & 0xff00) | ((aR[0]<< 8) & 0xff0000)) };
        SBBlowfish.decryptBlock(FContext, l, r);
        // Applying the same reversal to the output returns the result to the caller's byte order.
        aL[0] =  (l[0]<< 24) | ((l[0]>>> 24) | ((l[0]>>> 8) & 0xff00) | ((l[0]<< 8) & 0xff0000));
        aR[0] =  (r[0]<< 24) | ((r[0]>>> 24) | ((r[0]>>> 8) & 0xff00) | ((r[0]<< 8) & 0xff0000));
    }

    @Override
    public void encryptBlock8(int[] aL, int[] aR)
    {
        // Same byte reversal as in decryptBlock8, for example 0xAABBCCDD becomes 0xDDCCBBAA before
        // SBBlowfish.encryptBlock runs.
        int[] l = { (aL[0]<< 24) | ((aL[0]>>> 24) | ((aL[0]>>> 8) & 0xff00) | ((aL[0]<< 8) & 0xff0000)) };
        int[] r = { (aR[0]<< 24) | ((aR[0]>>> 24) | ((aR[0]>>> 8) & 0xff00) | ((aR[0]<< 8) & 0xff0000)) };
        SBBlowfish.encryptBlock(FContext, l, r);
        aL[0] =  (l[0]<< 24) | ((l[0]>>> 24) | ((l[0]>>> 8) & 0xff00) | ((l[0]<< 8) & 0xff0000));
        aR[0] =  (r[0]<< 24) | ((r[0]>>> 24) | ((r[0]>>> 8) & 0xff00) | ((r[0]<< 8) & 0xff0000));
    }

    @Override
    public void expandKeyForDecryption()
    {
        // Decryption and encryption set up FContext through the same SBBlowfish.initialize call on
        // the current key bytes, so the two expand methods differ only in name.
        SBBlowfish.initialize(FContext, FKeyMaterial.getValue());
    }

    @Override
    public void expandKeyForEncryption()
    {
        SBBlowfish.initialize(FContext, FKeyMaterial.getValue());
    }

    @Override
    public void setKeyMaterial(TElCustomCryptoKey newVal)
    {
        // A null IV counts as length 0 and is allowed; any IV that is present must be exactly 8
        // bytes, one block.
        byte[] iv = newVal.getIV();
        int ivLength = (iv != null) ? iv.length : 0;
        if (ivLength != 0 && ivLength != 8)
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        // Blowfish keys must be between 4 and 56 bytes long
        byte[] value = newVal.getValue();
        // A null key value or one shorter than 4 bytes skips the branch and reaches the throw at
        // the end. For example, a 3-byte key is rejected.
        if (value != null && value.length >= 4)
        {
            byte[] checkedValue = newVal.getValue();
            // A 16-byte key with an 8-byte IV is handed to the base class, while a 57-byte key
            // falls through to the throw below.
            if (checkedValue == null || checkedValue.length <= 56)
            {
                super.setKeyMaterial(newVal);
                return;
            }
        }
        throw new EElSymmetricCryptoError(88070, "Invalid key material");
    }
}
