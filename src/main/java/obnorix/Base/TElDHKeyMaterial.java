/*
 * Wraps a provider-managed crypto key and keeps its values (P, G, Y, X, peer Y and a
 * preserve-group-parameters flag) as key properties named by the SB_KEYPROP_DH_ constants rather
 * than as fields; only the key format and store format live on this object. Most constructors ask
 * the provider for a new key and then call reset; the static create methods reach the constructors
 * through reflective invokers bound to a class passed in by the caller. Parameters are exchanged
 * with TElDHAlgorithmIdentifier, public data is written as one ASN.1 tag or as XML, and secret
 * data goes through the key's importSecret and exportSecret.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDHKeyMaterial extends TElPublicKeyMaterial {
    /**
     * Read by getKeyFormat; reset sets it to dhRaw and assign copies it from the source.
     */
    protected TSBDHKeyFormat FKeyFormat;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElDHKeyMaterial(TElCustomCryptoProvider Provider) {
        super(Provider);
        // Asks the provider for a key with this fixed type code; the same code is used in every
        // constructor that calls createKey, and reset then sets both formats.
        FCryptoKey = FProvider.createKey(29703, 0, null);
        reset();
    }

    public TElDHKeyMaterial() {
        // FProvider is dereferenced on the next line right after super(null), so the base
        // constructor must leave it non-null for this path to work.
        super(null);
        FCryptoKey = FProvider.createKey(29703, 0, null);
        reset();
    }

    public static TElDHKeyMaterial create(Class clazz) {
        NoArgCreateInvoker methodInvoker = new NoArgCreateInvoker();
        // An invoker is bound by name to create__fpcvirtualclassmethod__ on clazz with a single
        // Class parameter, copied into methodInvoker and called; its result is cast to
        // TElDHKeyMaterial.
        new NoArgCreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(methodInvoker);
        return methodInvoker.invoke();
    }

    public static TElDHKeyMaterial create__fpcvirtualclassmethod__(Class clazz) {
        return new TElDHKeyMaterial();
    }

    public TElDHKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProvider Provider) {
        // Unlike the other constructors this one does not call createKey: it adopts Key as given
        // and, when Provider is null, uses the key's own provider.
        reset();
        TElCustomCryptoProvider provider = Provider == null ? Key.getCryptoProvider() : Provider;
        this.FCryptoKey = Key;
        this.FProvider = provider;
    }

    public static TElDHKeyMaterial create(Class clazz, TElCustomCryptoProvider Provider) {
        ProviderCreateInvoker methodInvoker = new ProviderCreateInvoker();
        new ProviderCreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(methodInvoker);
        return methodInvoker.invoke(Provider);
    }

    public static TElDHKeyMaterial create__fpcvirtualclassmethod__(Class clazz, TElCustomCryptoProvider Provider) {
        return new TElDHKeyMaterial(Provider);
    }

    public TElDHKeyMaterial(TElCustomCryptoProviderManager ProviderManager, TElCustomCryptoProvider Provider) {
        super(ProviderManager, Provider);
        FCryptoKey = FProvider.createKey(29703, 0, null);
        reset();
    }

    public static TElDHKeyMaterial create(Class clazz, TElCustomCryptoProviderManager ProviderManager,
                                          TElCustomCryptoProvider Provider) {
        ManagerCreateInvoker methodInvoker = new ManagerCreateInvoker();
        new ManagerCreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class,
                TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(methodInvoker);
        return methodInvoker.invoke(ProviderManager, Provider);
    }

    public static TElDHKeyMaterial create__fpcvirtualclassmethod__(Class clazz,
                                                                   TElCustomCryptoProviderManager ProviderManager,
                                                                   TElCustomCryptoProvider Provider) {
        return new TElDHKeyMaterial(ProviderManager, Provider);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public void assign(TElKeyMaterial Source) {
        TElDHKeyMaterial SourceT;
        if (!(Source instanceof TElDHKeyMaterial))
            throw new EElPublicKeyCryptoError("Invalid key material type");

        SourceT = (TElDHKeyMaterial) Source;

        // releaseKey takes the key by reference, so the current key goes in through a one-slot
        // holder before being replaced by a clone made by the source key's own provider.
        TElCustomCryptoKey[] pCustomCryptoKeyParam1 = new TElCustomCryptoKey[1];
        pCustomCryptoKeyParam1[0] = FCryptoKey;
        FProvider.releaseKey(pCustomCryptoKeyParam1);
        FCryptoKey = pCustomCryptoKeyParam1[0];

        FCryptoKey = SourceT.FCryptoKey.getCryptoProvider().cloneKey(SourceT.FCryptoKey);
        FKeyFormat = SourceT.FKeyFormat;
        // Provider and manager are copied from the source, so after assign this object may use a
        // different provider from the one it was built with.
        FProvider = SourceT.FProvider;

        FProviderManager = SourceT.FProviderManager;
    }

    @Override
    public void clearPublic() {
        FCryptoKey.clearPublic();
    }

    @Override
    public void clearSecret() {
        FCryptoKey.clearSecret();
    }

    @Override
    public Object clone() {
        TElDHKeyMaterial result;
        // The new object is built with the same provider and so creates a fresh key, which assign
        // at once releases and replaces with a clone of this key.
        result = new TElDHKeyMaterial(FProvider);
        result.assign(this);
        return result;
    }

    @Override
    public boolean equals(TElKeyMaterial KM, boolean IgnorePrivate) {
        boolean result;
        result = false;
        // Two keys that differ in whether they hold a public part are never equal.
        if (KM instanceof TElDHKeyMaterial
                && KM.getCryptoKey().getIsPublic() == getCryptoKey().getIsPublic()) {
            // When both keys hold a secret part and IgnorePrivate is false, the crypto key's own
            // comparison decides; otherwise G, P and Y are compared in that order, and X is not
            // compared.
            if (getCryptoKey().getIsSecret() && KM.getCryptoKey().getIsSecret() && !IgnorePrivate)
                result = getCryptoKey().equals(KM.getCryptoKey(), false, null);
            else {
                TElDHKeyMaterial DHKM = (TElDHKeyMaterial) KM;
                byte[] localK;
                byte[] localK2;
                boolean eq = false;
                localK = DHKM.getG();
                localK2 = getG();

                // A null array counts as length 0, so null and an empty array compare equal;
                // compareMem runs only after the lengths match, for example two 256-byte G values
                // compared over 256 bytes.
                if ((localK != null ? localK.length : 0) == (localK2 != null ? localK2.length : 0)
                        && SBBufferUtils.compareMem(localK2, 0, localK, 0, localK2 != null ? localK2.length : 0))
                    eq = true;

                // Each later comparison runs only if the earlier ones matched, so the first
                // mismatch decides the result.
                if (eq) {
                    eq = false;
                    localK = DHKM.getP();
                    localK2 = getP();
                    if ((localK != null ? localK.length : 0) == (localK2 != null ? localK2.length : 0)
                            && SBBufferUtils.compareMem(localK2, 0, localK, 0, localK2 != null ? localK2.length : 0))
                        eq = true;
                }

                if (eq) {
                    eq = false;
                    localK = DHKM.getY();
                    localK2 = getY();
                    if ((localK != null ? localK.length : 0) == (localK2 != null ? localK2.length : 0)
                            && SBBufferUtils.compareMem(localK2, 0, localK, 0, localK2 != null ? localK2.length : 0))
                        eq = true;
                }

                result = eq;
            }
        }
        return result;
    }

    @Override
    public int getBits() {
        int result;
        result = FCryptoKey.getBits();
        return result;
    }

    public final byte[] getG() {
        byte[] result;
        // Each getter reads the property from the crypto key on every call; nothing is cached on
        // this object.
        result = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), null);
        return result;
    }

    public TSBDHKeyFormat getKeyFormat() {
        TSBDHKeyFormat result;
        result = TSBDHKeyFormat.dhRaw;

        result = FKeyFormat;
        return result;
    }

    public final byte[] getP() {
        byte[] result;
        result = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), null);
        return result;
    }

    public final byte[] getPeerY() {
        byte[] result;
        result = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), null);
        return result;
    }

    public final boolean getPreserveGroupParameters() {
        boolean result;
        // false is passed to getBoolFromBuffer as its default for this property.
        result = SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS), null), false);
        return result;
    }

    @Override
    public boolean getValid() {
        boolean result;
        result = true;
        return result;
    }

    public final byte[] getX() {
        byte[] result;
        result = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_X), null);
        return result;
    }

    public final byte[] getY() {
        byte[] result;
        result = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_Y), null);
        return result;
    }

    @Override
    public void internalGenerate(int ABitsCount) {
        // The progress callback is bound to the working thread's progressHandler only when a
        // working thread exists; otherwise an unbound callback is passed to generate.
        TSBProgressFunc fp = new TSBProgressFunc();
        (FWorkingThread == null ?
                new TSBProgressFunc() :
                new TSBProgressFunc((TElPublicKeyMaterialWorkingThread) FWorkingThread, "progressHandler",
                        new Class[]{Long.TYPE, Long.TYPE, DestructibleObject.class, TSBBoolean.class})).fpcDeepCopy(fp);
        // Formats return to dhRaw and ksfRaw before generation, so formats set by an earlier load
        // do not carry over.
        reset();
        FCryptoKey.generate(ABitsCount, null, fp, null);
    }

    @Override
    public void loadFromXML(String Buffer) {
        byte[][] params = new byte[0][];
        ArrayHelper.ensureSlot(params, 0);
        clear();
        // The six names must keep this order: parseXmlString returns values by position, and the
        // indexes 0 to 5 used below depend on it.
        String[] paramNames = new String[6];
        ArrayHelper.ensureStringSlots(paramNames, 0);
        paramNames[0] = "P";
        paramNames[1] = "G";
        paramNames[2] = "Y";
        paramNames[3] = "X";
        paramNames[4] = "Generator";
        paramNames[5] = "Public";
        params = SBPublicKeyCrypto.parseXmlString(Buffer, "DHKeyValue", paramNames);
        // A result that is null or has any count other than six is rejected.
        if (params == null || params.length != 6) {
            throw new EElPublicKeyCryptoError("Invalid XML string");
        }
        // "Generator" and "Public" stand in for missing "G" and "Y"
        if (params[1] == null || params[1].length == 0) {
            params[1] = params[4];
        }
        if (params[2] == null || params[2].length == 0) {
            params[2] = params[5];
        }
        // After the fallbacks, P, G and Y must all be non-empty; X at index 3 is parsed but not
        // loaded here.
        if (params[0] == null || params[0].length == 0 || (params[1] == null) ||
                params[1].length == 0 || (params[2] == null) || params[2].length == 0) {
            throw new EElPublicKeyCryptoError("Invalid XML string");
        }
        if (params[4] != null && params[4].length > 0) {
            throw new EElPublicKeyCryptoError("Unsupported operation");
        }
        // P, G and Y are passed whole, each from offset 0 with its full length.
        loadPublic(params[0], 0, params[0] == null ? 0 : params[0].length,
                params[1], 0, params[1] == null ? 0 : params[1].length,
                params[2], 0, params[2] == null ? 0 : params[2].length);
    }

    @Override
    public void loadParameters(TElAlgorithmIdentifier Src) {
        // Only P and G are copied; the identifier's Q is not read.
        if (!(Src instanceof TElDHAlgorithmIdentifier))
            throw new EElPublicKeyCryptoError("Invalid key parameters");
        TElDHAlgorithmIdentifier SrcT = (TElDHAlgorithmIdentifier) Src;

        setP(SrcT.getP());
        setG(SrcT.getG());
    }

    public final void loadPeerY(byte[] Key, int KeyOffset, int KeyLength) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBBufferUtils.cloneArray(Key, KeyOffset, KeyLength));
    }

    /**
     * Each value is given as an array, an offset and a length, and is stored as its own key
     * property through cloneArray over that range.
     */
    public final void loadPublic(byte[] P, int POffset, int PLength, byte[] G, int GOffset, int GLength, byte[] Y, int YOffset, int YLength) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), SBBufferUtils.cloneArray(P, POffset, PLength));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), SBBufferUtils.cloneArray(G, GOffset, GLength));
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBBufferUtils.cloneArray(Y, YOffset, YLength));
    }

    @Override
    public void loadSecret(byte[] Key, int KeyOffset, int KeyLength) {
        FCryptoKey.importSecret(Key, KeyOffset, KeyLength, null);
    }

    @Override
    public boolean matches(TElKeyMaterial Key) {
        boolean result;
        // Keys of another material type never match; otherwise the crypto key's matches decides.
        if (!(Key instanceof TElDHKeyMaterial))
            result = false;
        else
            result = getCryptoKey().matches(Key.getCryptoKey(), null);
        return result;
    }

    public final void reset() {
        FKeyFormat = TSBDHKeyFormat.dhRaw;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    @Override
    public void saveParameters(TElAlgorithmIdentifier Dst) {
        byte[] Q;
        // Q starts empty, is grown to one byte and set to 2; this fixed value, not anything read
        // from the key, is what the identifier receives as Q.
        Q = new byte[0];
        if (!(Dst instanceof TElDHAlgorithmIdentifier))
            throw new EElPublicKeyCryptoError("Invalid key parameters");

        TElDHAlgorithmIdentifier DstT = (TElDHAlgorithmIdentifier) Dst;

        DstT.setP(getP());
        DstT.setG(getG());
        Q = (byte[]) ArrayHelper.copyInto(Q, new byte[1], false, true);
        Q[0] = 2;
        DstT.setQ(Q);
    }

    @Override
    public void savePublic(byte[] Buffer, int BufferOffset, TSBInteger Size) {
        byte[] Buf;
        Buf = new byte[0];
        byte[] Buf2;
        TElASN1SimpleTag tmpTag;
        int tmpBufSize;
        // Y is wrapped in a single type-2 tag. The first saveToBuffer call, with an empty array
        // and a size of 0, is used to learn the encoded length tmpBufSize.
        tmpTag = TElASN1SimpleTag.createInstance();
        try {
            tmpTag.setTagId((byte) 2);
            tmpTag.setContent(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_Y), null));
            {
                byte[][] pByteArrayParam1 = new byte[1][];
                ArrayHelper.ensureSlot(pByteArrayParam1, 0);
                pByteArrayParam1[0] = Buf;
                int[] pInt32Param2 = new int[1];
                pInt32Param2[0] = 0;
                tmpTag.saveToBuffer(pByteArrayParam1, pInt32Param2);
                Buf = pByteArrayParam1[0];
                tmpBufSize = pInt32Param2[0];
            }
            // Size query: a zero Size or an empty Buffer only sets Size to the needed length and
            // writes nothing.
            if (TSBInteger.equal(Size, 0) || Buffer == null || Buffer.length == 0) {
                TSBInteger.assign(tmpBufSize).fpcDeepCopy(Size);
                return;
            }
            // Otherwise Size must be at least the encoded length; for example, if the encoding
            // needs 131 bytes and Size is 128, the call throws.
            if (TSBInteger.lower_or_equal(TSBInteger.assign(tmpBufSize), Size)) {

                // At offset 0 the tag writes directly into Buffer; at any other offset it is
                // encoded into a temporary array of tmpBufSize bytes and then copied to Buffer at
                // BufferOffset.
                if (BufferOffset == 0) {
                    tmpTag.saveToBuffer(Buffer, Size);
                } else {
                    Buf2 = (byte[]) ArrayHelper.copyInto(Buf, new byte[tmpBufSize], false, true);
                    {
                        byte[][] pByteArrayParam1 = new byte[1][];
                        ArrayHelper.ensureSlot(pByteArrayParam1, 0);
                        pByteArrayParam1[0] = Buf2;
                        int[] pInt32Param2 = new int[1];
                        pInt32Param2[0] = tmpBufSize;
                        tmpTag.saveToBuffer(pByteArrayParam1, pInt32Param2);
                        Buf2 = pByteArrayParam1[0];
                        tmpBufSize = pInt32Param2[0];
                    }
                    // tmpBufSize is re-read after the second encode, and the copy happens only if
                    // that length still fits Size; Size is set to it either way.
                    if (TSBInteger.lower_or_equal(TSBInteger.assign(tmpBufSize), Size))
                        SBBufferUtils.sbMove(Buf2, 0, Buffer, BufferOffset, tmpBufSize);
                    TSBInteger.assign(tmpBufSize).fpcDeepCopy(Size);
                    {
                        byte[][] pByteArrayParam1 = new byte[1][];
                        ArrayHelper.ensureSlot(pByteArrayParam1, 0);
                        pByteArrayParam1[0] = Buf2;
                        // The temporary encoding is released once it has been copied.
                        SBUtils.releaseArray(pByteArrayParam1);
                        Buf2 = pByteArrayParam1[0];
                    }
                }

            } else
                throw new EElPublicKeyCryptoError("Output buffer is too small");
        } finally {
            {
                // The finally block frees tmpTag on every exit, including the size-query return
                // and the too-small exception.
                Object[] pObjectParam1 = {tmpTag};
                SBUtils.freeAndNil(pObjectParam1);
                tmpTag = (TElASN1SimpleTag) pObjectParam1[0];
            }
        }
    }

    @Override
    public void saveSecret(byte[] Buffer, int BufferOffset, TSBInteger Size) {
        {
            // exportSecret takes the buffer and length by reference through one-slot holders; the
            // length it leaves in the slot is written back to Size.value.
            byte[][] pByteArrayParam2 = new byte[1][];
            ArrayHelper.ensureSlot(pByteArrayParam2, 0);
            pByteArrayParam2[0] = Buffer;
            int[] pInt32Param3 = new int[1];
            pInt32Param3[0] = Size.value;
            FCryptoKey.exportSecret(pByteArrayParam2, BufferOffset, pInt32Param3, null);
            Size.value = pInt32Param3[0];
        }
    }

    @Override
    public String saveToXML(boolean Private) {
        String result;
        // Private output needs both Private and a secret key; otherwise public output is produced
        // if there is a public key, and an empty string if neither applies. Each value is the
        // Base64 form of its property bytes.
        if (Private && getSecretKey())
            result = SBStrUtils.format("<DHKeyValue><P>%s</P><G>%s</G>" +
                            "<Y>%s</Y><X>%s</X></DHKeyValue>",
                    new Object[]{SBPublicKeyCrypto.convertToBase64String(getP()),
                    SBPublicKeyCrypto.convertToBase64String(getG()),
                    SBPublicKeyCrypto.convertToBase64String(getY()),
                    SBPublicKeyCrypto.convertToBase64String(getX())});
        else if (getPublicKey())
            result = SBStrUtils.format("<DHKeyValue><P>%s</P>" +
                            "<G>%s</G><Y>%s</Y></DHKeyValue>",
                    new Object[]{SBPublicKeyCrypto.convertToBase64String(getP()),
                    SBPublicKeyCrypto.convertToBase64String(getG()),
                    SBPublicKeyCrypto.convertToBase64String(getY())});
        else
            result = "";
        return result;
    }

    /**
     * Unlike loadPublic, these setters pass newValue to setKeyProp without calling cloneArray.
     */
    public final void setG(byte[] newValue) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), newValue);
    }

    public final void setP(byte[] newValue) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), newValue);
    }

    public final void setPeerY(byte[] newValue) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), newValue);
    }

    public final void setPreserveGroupParameters(boolean newValue) {
        // The flag is stored as a buffer from getBufferFromBool, the same property
        // getPreserveGroupParameters reads back.
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS),
                SBCryptoProvUtils.getBufferFromBool(newValue));
    }

    public final void setX(byte[] newValue) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_X), newValue);
    }

    public final void setY(byte[] newValue) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_Y), newValue);
    }

    /**
     * Typed wrapper that calls the bound create method with one provider argument and casts the
     * result; its no-argument constructor gives create the empty instance to copy into.
     */
    public static final class ProviderCreateInvoker extends VirtualClassMethodInvoker {
        public ProviderCreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public ProviderCreateInvoker(Object receiver, String methodName, Class[] parameterTypes) {
            super(receiver, methodName, parameterTypes);
        }

        public ProviderCreateInvoker() {
        }

        public final TElDHKeyMaterial invoke(TElCustomCryptoProvider Provider) {
            return (TElDHKeyMaterial) invokeObjectFunc(new Object[]{Provider});
        }
    }

    /**
     * Same pattern as ProviderCreateInvoker, but it passes a provider manager and a provider in
     * that order.
     */
    public static final class ManagerCreateInvoker extends VirtualClassMethodInvoker {
        public ManagerCreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public ManagerCreateInvoker(Object receiver, String methodName, Class[] parameterTypes) {
            super(receiver, methodName, parameterTypes);
        }

        public ManagerCreateInvoker() {
        }

        public final TElDHKeyMaterial invoke(TElCustomCryptoProviderManager ProviderManager,
                                             TElCustomCryptoProvider Provider) {
            return (TElDHKeyMaterial) invokeObjectFunc(new Object[]{ProviderManager, Provider});
        }
    }

    /**
     * Same pattern with no arguments, used by the single-Class create overload.
     */
    public static final class NoArgCreateInvoker extends VirtualClassMethodInvoker {
        public NoArgCreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public NoArgCreateInvoker(Object receiver, String methodName, Class[] parameterTypes) {
            super(receiver, methodName, parameterTypes);
        }

        public NoArgCreateInvoker() {
        }

        public final TElDHKeyMaterial invoke() {
            return (TElDHKeyMaterial) invokeObjectFunc(new Object[0]);
        }
    }

}
