/*
 * Represents a key-vault object identified only by its name, which is set through setObjectProp
 * with the ID property and read back as the name, the handle or the ID property. Data, size and
 * exportability are not held here but requested by that name from the owning
 * TElKeyVaultCryptoProvider. The object is read-only: byte-level putData, commit and update throw,
 * and it always reports itself persistent. reset, which the constructor and clear both call, drops
 * the key container and the name.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

class TElKeyVaultCryptoObject extends TElCustomCryptoObject {

    /**
     * Vault name of the object, and the only state used to look its data up in the provider.
     */
    protected String FName;

    public TElKeyVaultCryptoObject(TElCustomCryptoProvider fCryptoProvider) {
        super(fCryptoProvider);
        // Starts with no key container and a released name.
        this.reset();
    }

    public void getData(TElStream destStream) {
        // Data is fetched from the provider on every call, and a null result writes zero bytes.
        // The local copy is released in finally even if the write throws.
        byte[] data = this.getData();
        try {
            int __l = 0;
            __l = data != null ? data.length : 0;
            destStream.write(data, 0, __l);
        } finally {
            byte[][] _data = new byte[1][];
            ArrayHelper.clearSlot(_data, 0);
            _data[0] = data;
            SBUtils.releaseArray(_data);
        }
    }

    public void putData(TElStream sourceStream) {
        // Reads the whole stream before delegating. In this class the delegate throws 88067, and
        // finally still releases the buffer.
        byte[] data = SBStreams.streamReadAll(sourceStream);
        try {
            int __l = 0;
            __l = data != null ? data.length : 0;
            this.putData(data, 0, __l);
        } finally {
            byte[][] _data = new byte[1][];
            ArrayHelper.clearSlot(_data, 0);
            _data[0] = data;
            SBUtils.releaseArray(_data);
        }
    }

    public byte[] getData() {
        byte[] __result = null;
        // The cast throws ClassCastException if the object was created with a provider of another
        // type.
        __result = ((TElKeyVaultCryptoProvider)this.FCryptoProvider).internalGetObjectData(this.
                FName);
        return __result;
    }

    public void putData(byte[] data, int offset, int size) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    public TElKeyVaultCryptoObject() {
        super();
    }

    public static TElKeyVaultCryptoObject create(Class cls,
            TElCustomCryptoProvider fCryptoProvider) {
        TElKeyVaultCryptoObject.CreateInvoker method = new TElKeyVaultCryptoObject.CreateInvoker();
        // The static factory is looked up by name on cls, and that invoker is deep-copied into
        // method before being invoked with the provider.
        new TElKeyVaultCryptoObject.CreateInvoker(cls, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(method);
        return method.invoke(fCryptoProvider);
    }

    public static TElKeyVaultCryptoObject create__fpcvirtualclassmethod__(
            Class __self,
            TElCustomCryptoProvider fCryptoProvider) {
        TElKeyVaultCryptoObject self = new TElKeyVaultCryptoObject(fCryptoProvider);
        return self;
    }

    public void Destroy() {
        String[] _Name = new String[1];
        ArrayHelper.clearStringSlot(_Name, 0);
        _Name[0] = FName;
        SBUtils.releaseString(_Name);
        this.FName = _Name[0];
        super.Destroy();
    }

    public void clear() {
        this.reset();
    }

    public TElCustomCryptoObject clone(TElCPParameters params) {
        TElKeyVaultCryptoObject __result = null;
        __result = new TElKeyVaultCryptoObject(this.FCryptoProvider);
        // The clone shares the same key-container reference and name, and vault data is not copied
        // because it is fetched by name.
        __result.FKeyContainer = this.FKeyContainer;
        __result.FName = this.FName;
        return __result;
    }

    public void commit(TElCPParameters params) {
        throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
    }

    public boolean getIsExportable() {
        boolean __result = false;
        __result = ((TElKeyVaultCryptoProvider)this.FCryptoProvider).internalIsObjectExportable(this.
                FName);
        return __result;
    }

    public boolean getIsPersistent() {
        boolean __result = false;
        __result = true;
        return __result;
    }

    public String getName() {
        String __result = "";
        __result = this.FName;
        return __result;
    }

    public byte[] getObjectAttribute(byte[] attributeOID, TSBBoolean success, byte[] defValue) {
        byte[] __result = null;
        // No attributes are kept, so this returns defValue and leaves success untouched.
        __result = defValue;
        return __result;
    }

    public String getObjectHandle() {
        String __result = "";
        __result = this.FName;
        return __result;
    }

    public byte[] getObjectProp(byte[] propOID, byte[] defValue) {
        byte[] __result = null;
        if ((SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_OBJPROP_OBJECT_TYPE))) {
            // The object-type property reports an X.509 certificate for every object.
            __result = TByteArrayConst.assign_2(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE);
        } else if ((SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_OBJPROP_ID))) {
            // The ID property is the name as bytes, the reverse of setObjectProp.
            __result = SBUtils.bytesOfString(this.FName);
        } else {
            __result = defValue;
        }

        return __result;
    }

    public long getSize() {
        long __result = 0;
        __result = ((TElKeyVaultCryptoProvider)this.FCryptoProvider).internalGetObjectSize(this.
                FName);
        return __result;
    }

    public void persistentiate(TElCPParameters params) {

    }

    public void reset() {
        this.FKeyContainer = null;
        String[] _Name = new String[1];
        ArrayHelper.clearStringSlot(_Name, 0);
        _Name[0] = FName;
        SBUtils.releaseString(_Name);
        this.FName = _Name[0];
    }

    public final void setKeyContainer(TElCustomCryptoKeyContainer value) {
        this.FKeyContainer = value;
    }

    public void setObjectAttribute(byte[] attributeOID, byte[] attributeValue, boolean copy) {

    }

    public void setObjectProp(byte[] propOID, byte[] propValue) {
        if (SBBufferUtils.compareContent(propOID, SBCryptoProv.SB_OBJPROP_ID)) {
            // Only the ID property is accepted and others are ignored; this is the only way the
            // name is assigned.
            this.FName = SBUtils.stringOfBytes(propValue);
        }

    }

    public void update(TElCPParameters params) {
        throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {

        public TElKeyVaultCryptoObject invoke(TElCustomCryptoProvider
                fCryptoProvider) {
            // Casts the invoked factory's result back to this class.
            return (TElKeyVaultCryptoObject) this.
                    invokeObjectFunc(new Object[] { fCryptoProvider });
        }

        public CreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateInvoker(Object context, String methodName, Class[] solidParameterList) {
            super(context, methodName, solidParameterList);
        }

        public CreateInvoker() {

        }

    }

    //
    // Initializing typed constants and global variables
    //
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

}
