/*
 * Wraps a provider-held GOST R 34.10 elliptic-curve key (FCryptoKey) as key material, and nearly
 * every operation forwards to it. Curve values and parameter-set OIDs are read and written as
 * named key properties. loadParameters and saveParameters move the three parameter sets between
 * the key and a TElGOST3410AlgorithmIdentifier, while the load/save Public and Secret methods move
 * key bytes. Construction either creates a fresh key from FProvider or adopts a given key, and
 * assign and clone replace the held key with a provider clone of another instance's key. Each
 * static create overload builds its instance through an invoker bound to the class passed in.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElGOST2001KeyMaterial extends TElPublicKeyMaterial {

    /**
     * Reads the digest parameter-set OID from the key's property store, with null as the second
     * getKeyProp argument; saveParameters copies this value into an algorithm identifier.
     */
    public final byte[] getDigestParamSet() {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
    }

    public final byte[] getEncryptionParamSet() {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public void assign(TElKeyMaterial AKeyMaterial)
    {

        // The type check comes before the release, so a mismatched source throws and leaves the
        // current key in place.
        if (!(AKeyMaterial instanceof TElGOST2001KeyMaterial))
            throw new EElPublicKeyCryptoError("Invalid key material type");

        // releaseKey takes the key in a one-element array so it can hand back a replacement
        // reference, which is written to FCryptoKey before the next line overwrites it.
        TElCustomCryptoKey[] sbb = new TElCustomCryptoKey[]{FCryptoKey};
        FProvider.releaseKey(sbb);
        FCryptoKey = sbb[0];
        // The clone comes from the source key's own provider, not from FProvider, so after assign
        // the held key can belong to a different provider than FProvider.
        FCryptoKey = ((TElGOST2001KeyMaterial) AKeyMaterial).FCryptoKey.getCryptoProvider().cloneKey(((TElGOST2001KeyMaterial) AKeyMaterial).FCryptoKey);
    }

    @Override
    public void clearPublic()
    {
        FCryptoKey.clearPublic();
    }

    @Override
    public void clearSecret()
    {
        FCryptoKey.clearSecret();
    }

    @Override
    public Object clone()
    {
        TElKeyMaterial Result;

        // The copy shares FProvider; assign then releases the key its constructor created and puts
        // a clone of this key in its place.
        Result = new TElGOST2001KeyMaterial(FProvider);
        Result.assign(this);
        return Result;
    }

    @Override
    public boolean equals(TElKeyMaterial AKeyMaterial, boolean APublicOnly)
    {
        // AKeyMaterial may be of any type, because only its crypto key is compared; APublicOnly
        // limits the comparison to the public part.
        return FCryptoKey.equals(AKeyMaterial.getCryptoKey(), APublicOnly, null);
    }

    public void generate()
    {
        // Passes 0 as AParam, which internalGenerate hands straight to FCryptoKey.generate.
        internalGenerate(0);
    }

    @Override
    public int getBits()
    {
        return FCryptoKey.getBits();
    }

    public final byte[] getD()
    {
        // Unlike the parameter-set getters, passes an empty array rather than null as the second
        // getKeyProp argument.
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), SBUtils.emptyArray());
    }

    public final byte[] getParamSet()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
    }

    public final byte[] getQ()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), SBUtils.emptyArray());
    }

    @Override
    public boolean getValid()
    {
        return FCryptoKey.getIsValid();
    }

    @Override
    public void internalGenerate(int AParam)
    {
        TSBProgressFunc progressFunc = new TSBProgressFunc();

        // progress is reported through the working thread's handler when one is attached
        if (FWorkingThread == null) {
            // With no working thread the deep copy leaves progressFunc unbound to any handler.
            new TSBProgressFunc().fpcDeepCopy(progressFunc);
        } else {
            // The Class array has to list the parameter types of the thread's progressHandler
            // (long, long, DestructibleObject, TSBBoolean) for the binding by name to find it.
            new TSBProgressFunc((TElPublicKeyMaterialWorkingThread)FWorkingThread, "progressHandler", new Class[] {long.class, long.class, DestructibleObject.class, TSBBoolean.class}).fpcDeepCopy(progressFunc);
        }

        // generate gets the same progressFunc object in both branches; only its binding differs.
        FCryptoKey.generate(AParam, null, progressFunc, null);
    }

    @Override
    public void loadParameters(TElAlgorithmIdentifier AIdentifier)
    {
        if (AIdentifier instanceof TElGOST3411WithGOST3410AlgorithmIdentifier)
        {
            // signature identifiers carry no key parameters
        } else if (AIdentifier instanceof TElGOST3410AlgorithmIdentifier)
        {
            // The OIDs are stored as key properties, so whatever is set here is what
            // saveParameters and the getters later return.
            setParamSet(((TElGOST3410AlgorithmIdentifier) AIdentifier).getPublicKeyParamSet());
            setDigestParamSet(((TElGOST3410AlgorithmIdentifier) AIdentifier).getDigestParamSet());
            setEncryptionParamSet(((TElGOST3410AlgorithmIdentifier) AIdentifier).getEncryptionParamSet());
        } else
                throw new EElPublicKeyCryptoError("Invalid key parameters");
    }

    @Override
    public void loadPublic(byte[] ABuffer, int AOffset, int ASize)
    {
        FCryptoKey.importPublic(ABuffer, AOffset, ASize, null);
    }

    @Override
    public void loadSecret(byte[] ABuffer, int AOffset, int ASize)
    {
        FCryptoKey.importSecret(ABuffer, AOffset, ASize, null);
    }

    @Override
    public boolean matches(TElKeyMaterial AKeyMaterial)
    {
        // A different material type returns false instead of throwing, unlike assign.
        if (!(AKeyMaterial instanceof TElGOST2001KeyMaterial))
            return false;

        return getCryptoKey().matches(AKeyMaterial.getCryptoKey(), null);
    }

    public TElGOST2001KeyMaterial()
    {
        super(null);
        // reset runs before the key is created, so every constructor starts with the raw store
        // format.
        reset();
        // The same createKey call, with a fixed algorithm code and zero, appears in the three
        // provider-based constructors.
        FCryptoKey = FProvider.createKey(29706, 0, null);
    }

    public TElGOST2001KeyMaterial(TElCustomCryptoProvider AProvider)
    {
        super(AProvider);
        reset();
        FCryptoKey = FProvider.createKey(29706, 0, null);
    }

    public TElGOST2001KeyMaterial(TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
    {
        super(AManager, AProvider);
        reset();
        FCryptoKey = FProvider.createKey(29706, 0, null);
    }

    public TElGOST2001KeyMaterial(TElCustomCryptoKey AKey, TElCustomCryptoProvider AProvider)
    {
        TElCustomCryptoProvider provider;

        // Makes no explicit super call and adopts AKey itself instead of a clone, so this material
        // and the caller hold the same key object.
        reset();
        // Example: new TElGOST2001KeyMaterial(key, null) takes key.getCryptoProvider() as
        // FProvider.
        if (AProvider == null)
            provider = AKey.getCryptoProvider();
        else
            provider = AProvider;
        FCryptoKey = AKey;
        FProvider = provider;
    }

    public static TElGOST2001KeyMaterial create(Class cls__) {
        // The invoker is bound to the static method named create__fpcvirtualclassmethod__ with a
        // single Class parameter on cls__, copied into invoker, and then invoked with no further
        // arguments.
        NoArgCreateInvoker invoker = new NoArgCreateInvoker();
        new NoArgCreateInvoker(cls__, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElGOST2001KeyMaterial create__fpcvirtualclassmethod__(Class cls__) {
        // This is the target that create(Class) binds to for this class, and it uses the
        // no-argument constructor.
        return new TElGOST2001KeyMaterial();
    }

    public static TElGOST2001KeyMaterial create(Class cls__, TElCustomCryptoProvider AProvider) {
        ProviderCreateInvoker invoker = new ProviderCreateInvoker();
        new ProviderCreateInvoker(cls__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(AProvider);
    }

    public static TElGOST2001KeyMaterial create__fpcvirtualclassmethod__(Class cls__, TElCustomCryptoProvider AProvider) {
        return new TElGOST2001KeyMaterial(AProvider);
    }

    public static TElGOST2001KeyMaterial create(Class cls__, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) {
        ManagerCreateInvoker invoker = new ManagerCreateInvoker();
        new ManagerCreateInvoker(cls__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(AManager, AProvider);
    }

    public static TElGOST2001KeyMaterial create__fpcvirtualclassmethod__(Class cls__, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) {
        return new TElGOST2001KeyMaterial(AManager, AProvider);
    }

    /**
     * Touches only the store format, not the key.
     */
    public final void reset()
    {

        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    @Override
    public void saveParameters(TElAlgorithmIdentifier AIdentifier)
    {
        // Throws before writing anything, so an identifier of the wrong type stays unchanged.
        if (!(AIdentifier instanceof TElGOST3410AlgorithmIdentifier))
            throw new EElPublicKeyCryptoError("Invalid key parameters");

        ((TElGOST3410AlgorithmIdentifier) AIdentifier).setPublicKeyParamSet(getParamSet());
        ((TElGOST3410AlgorithmIdentifier) AIdentifier).setDigestParamSet(getDigestParamSet());
        ((TElGOST3410AlgorithmIdentifier) AIdentifier).setEncryptionParamSet(getEncryptionParamSet());
    }

    @Override
    public void savePublic(byte[] ABuffer, int AOffset, TSBInteger ASize)
    {
        // exportPublic takes the buffer and size by reference through one-element arrays;
        // afterwards only the size is copied back into ASize, and buf[0] is not read again.
        byte[][] buf = new byte[1][];
        ArrayHelper.clearElement(buf, 0);
        buf[0] = ABuffer;
        int[] sz = new int[]{ASize.value};
        FCryptoKey.exportPublic(buf, AOffset, sz, null);
        ASize.value = sz[0];
    }

    @Override
    public void saveSecret(byte[] ABuffer, int AOffset, TSBInteger ASize)
    {
        // Uses the same by-reference pattern as savePublic, calling exportSecret instead.
        byte[][] buf = new byte[1][];
        ArrayHelper.clearElement(buf, 0);
        buf[0] = ABuffer;
        int[] sz = new int[]{ASize.value};
        FCryptoKey.exportSecret(buf, AOffset, sz, null);
        ASize.value = sz[0];
    }

    public final void setD(byte[] AValue)
    {
        // Writes straight to the key property and keeps no local copy, so getD reads back from the
        // key.
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), AValue);
    }

    public final void setParamSet(byte[] AValue)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), AValue);
    }

    public final void setDigestParamSet(byte[] AValue) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), AValue);
    }

    public final void setEncryptionParamSet(byte[] AValue) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), AValue);
    }

    public final void setQ(byte[] AValue)
    {
        FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), AValue);
    }

    /**
     * Typed wrapper for the no-argument factory: invoke passes an empty argument array and casts
     * the result to this key material type.
     */
    public static final class NoArgCreateInvoker extends VirtualClassMethodInvoker {
        public NoArgCreateInvoker(MethodRecord record) {
            super(record);
        }

        public NoArgCreateInvoker(Object clsObj, String name, Class[] paramTypes) {
            super(clsObj, name, paramTypes);
        }

        public NoArgCreateInvoker() {
        }

        public final TElGOST2001KeyMaterial invoke() {
            return (TElGOST2001KeyMaterial) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Typed wrapper for the provider factory, forwarding AProvider as the only argument.
     */
    public static final class ProviderCreateInvoker extends VirtualClassMethodInvoker {
        public ProviderCreateInvoker(MethodRecord record) {
            super(record);
        }

        public ProviderCreateInvoker(Object clsObj, String name, Class[] paramTypes) {
            super(clsObj, name, paramTypes);
        }

        public ProviderCreateInvoker() {
        }

        public final TElGOST2001KeyMaterial invoke(TElCustomCryptoProvider AProvider) {
            return (TElGOST2001KeyMaterial) invokeObjectFunc(new Object[]{AProvider});
        }
    }

    /**
     * Typed wrapper for the manager-and-provider factory, forwarding both in that order.
     */
    public static final class ManagerCreateInvoker extends VirtualClassMethodInvoker {
        public ManagerCreateInvoker(MethodRecord record) {
            super(record);
        }

        public ManagerCreateInvoker(Object clsObj, String name, Class[] paramTypes) {
            super(clsObj, name, paramTypes);
        }

        public ManagerCreateInvoker() {
        }

        public final TElGOST2001KeyMaterial invoke(TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) {
            return (TElGOST2001KeyMaterial) invokeObjectFunc(new Object[]{AManager, AProvider});
        }
    }
}
