/*
 * Holds one certificate entry read from a key vault's JSON responses: the decoded certificate
 * bytes, the thumbprint, and the key properties and key-usage flags from its policy. loadData
 * fills the fields from a response object and walks down through loadPolicy to loadKeyProps,
 * loadX509Props and loadKeyUsage. Each of those accepts a null sub-object and leaves the fields
 * unchanged in that case. clear resets the same fields, and most getters call checkLoaded before
 * returning a field. Instances belong to an owning collection and are made either directly or
 * through create, which dispatches to the create variant looked up on the class it is given.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElKeyVaultCertificate extends obnorix.PKI.TElKeyVaultObject {

    /**
     * Certificate bytes base64-decoded from the response's cer member; they stay empty until a
     * non-empty value has been loaded.
     */
    protected byte[] FCer;
    protected int FKeyBits;
    protected String FKeyCurve;
    protected boolean FKeyExportable;
    protected TSBKeyVaultKeyType FKeyType;
    /**
     * Bit set built by loadKeyUsage, from 1 for cRLSign up to 0x100 for nonRepudiation; 0 means
     * either that nothing was loaded or that no name was recognised.
     */
    protected int FKeyUsage;
    protected String FKid;
    protected String FSid;
    protected String FThumbprint;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElKeyVaultCertificate() {
        super();
    }

    /**
     * Starts every field at its empty or zero value and the key type at vaultKeyUnknown, which
     * matches what clear restores later.
     */
    public TElKeyVaultCertificate(TElKeyVaultObjects Owner) {
        super(Owner);
        FCer = SBUtils.emptyArray();
        FKeyBits = 0;
        FKeyCurve = SBStrUtils.EmptyString;
        FKeyExportable = false;
        FKeyType = TSBKeyVaultKeyType.vaultKeyUnknown;
        FKeyUsage = 0;
        {
            String empty = SBStrUtils.EmptyString;
            FKid = empty;
            FSid = empty;
            FThumbprint = empty;
        }
    }

    /**
     * Looks up the create variant on the class passed as obj, copies that lookup into invoker and
     * calls it with Owner, so a subclass passed here can return its own type.
     * create__fpcvirtualclassmethod__ below is what runs for this class itself.
     */
    public static TElKeyVaultCertificate create(Class obj, final TElKeyVaultObjects Owner) {
        final CertificateFactoryInvoker invoker = new CertificateFactoryInvoker();
        new CertificateFactoryInvoker(obj, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElKeyVaultObjects.class}).fpcDeepCopy(invoker);
        return invoker.invoke(Owner);
    }

    public static TElKeyVaultCertificate create__fpcvirtualclassmethod__(Class obj, final TElKeyVaultObjects Owner) {
        return new TElKeyVaultCertificate(Owner);
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public static final class CertificateFactoryInvoker extends VirtualClassMethodInvoker {

        public CertificateFactoryInvoker(MethodRecord record) {
            super(record);
        }

        public CertificateFactoryInvoker(Object dummy, String methodName, Class[] paramTypes) {
            super(dummy, methodName, paramTypes);
        }

        public CertificateFactoryInvoker() {
            super();
        }

        public final TElKeyVaultCertificate invoke(final TElKeyVaultObjects Owner) {
            return (TElKeyVaultCertificate)(TElKeyVaultCertificate)invokeObjectFunc(new Object[] {Owner});
        }

    }

    /**
     * Resets the key fields to their constructor values. Each array or string field is passed
     * through a one-element array to the SBUtils release helper, and whatever reference the helper
     * leaves in slot 0 is written back to the field.
     */
    @Override
    public void clear() {
        super.clear();
        this.FKeyBits = 0;
        this.FKeyExportable = false;
        this.FKeyType = TSBKeyVaultKeyType.vaultKeyUnknown;
        this.FKeyUsage = 0;
        {
            byte[][] _r = new byte[1][];
            ArrayHelper.initByteArrays(_r, 0);
            _r[0] = this.FCer;
            SBUtils.releaseArray(_r);
            this.FCer = _r[0];
        }
        {
            String[] _r = new String[1];
            ArrayHelper.initStrings(_r, 0);
            _r[0] = this.FKeyCurve;
            SBUtils.releaseString(_r);
            this.FKeyCurve = _r[0];
        }
        {
            String[] _r = new String[1];
            ArrayHelper.initStrings(_r, 0);
            _r[0] = this.FKid;
            SBUtils.releaseString(_r);
            this.FKid = _r[0];
        }
        {
            String[] _r = new String[1];
            ArrayHelper.initStrings(_r, 0);
            _r[0] = this.FSid;
            SBUtils.releaseString(_r);
            this.FSid = _r[0];
        }
        {
            String[] _r = new String[1];
            ArrayHelper.initStrings(_r, 0);
            _r[0] = this.FThumbprint;
            SBUtils.releaseString(_r);
            this.FThumbprint = _r[0];
        }
    }

    /**
     * Returns the stored array itself after checkLoaded, so callers share it with this object.
     */
    public final byte[] getCer() {
        checkLoaded();
        return this.FCer;
    }

    @Override
    public String getId(TElJsonObject obj) {
        // The identifier comes from the JSON id member; a missing member yields the empty string.
        return obj.getStringValue("id", SBStrUtils.EmptyString);
    }

    public final int getKeyBits() {
        checkLoaded();
        return this.FKeyBits;
    }

    public final String getKeyCurve() {
        checkLoaded();
        return this.FKeyCurve;
    }

    public final boolean getKeyExportable() {
        checkLoaded();
        return this.FKeyExportable;
    }

    public final TSBKeyVaultKeyType getKeyType() {
        TSBKeyVaultKeyType result = TSBKeyVaultKeyType.vaultKeyUnknown;
        checkLoaded();
        return FKeyType;
    }

    public final int getKeyUsage() {
        checkLoaded();
        return this.FKeyUsage;
    }

    public String getThumbprint() {
        return FThumbprint;
    }

    /**
     * Runs the base loading first, then reads cer, x5t and the policy subtree.
     */
    @Override
    public void loadData(TElJsonObject obj) {
        super.loadData(obj);
        {
            String str = obj.getStringValue("cer", SBStrUtils.EmptyString);
            // An absent or empty cer keeps the current bytes instead of clearing them.
            if (!SBStrUtils.stringIsEmpty(str)) {
                FCer = SBEncoding.base64DecodeArray(str);
            }
            {
                String[] _r = new String[1];
                ArrayHelper.initStrings(_r, 0);
                _r[0] = str;
                SBUtils.releaseString(_r);
                str = _r[0];
            }
        }
        // Passing the current thumbprint as the default keeps it when x5t is missing.
        FThumbprint = obj.getStringValue("x5t", FThumbprint);
        // getObjectIfExists may give null, and loadPolicy ignores a null argument.
        loadPolicy(obj.getObjectIfExists("policy"));
    }

    /**
     * Each lookup uses the current field value as its default, so only members present in obj
     * overwrite a field.
     */
    public final void loadKeyProps(TElJsonObject obj) {
        if (obj != null) {
            FKeyCurve = obj.getStringValue("crv", FKeyCurve);
            FKeyExportable = obj.getBooleanValue("exportable", FKeyExportable);
            // key_size is narrowed to int before it is stored.
            FKeyBits = (int)obj.getIntegerValue("key_size", FKeyBits);
            {
                String str = obj.getStringValue("kty", SBStrUtils.EmptyString);
                // An empty or missing kty leaves the type unchanged. Matching is case-insensitive,
                // so rsa gives vaultKeyRSA, while any other non-empty value such as oct gives
                // vaultKeyUnknown.
                if (!SBStrUtils.stringIsEmpty(str)) {
                    if (SBStrUtils.stringEqualsIgnoreCase(str, "RSA")) {
                        FKeyType = TSBKeyVaultKeyType.vaultKeyRSA;
                    } else if (SBStrUtils.stringEqualsIgnoreCase(str, "EC")) {
                        FKeyType = TSBKeyVaultKeyType.vaultKeyEC;
                    } else {
                        FKeyType = TSBKeyVaultKeyType.vaultKeyUnknown;
                    }
                }
            }
        }
    }

    /**
     * A null array keeps the previous flags, whereas a present array, even an empty one, first
     * resets them to 0.
     */
    public final void loadKeyUsage(TElJsonArray arr) {
        if (arr != null) {
            FKeyUsage = 0;
            for (int a = 0, b = arr.getLength() - 1; a <= b; a++) {
                String usage = arr.getStringValue(a, SBStrUtils.EmptyString);
                // Each recognised name ORs in its own bit, so order and repeats don't matter and
                // unknown names are skipped; for example [digitalSignature, keyEncipherment] gives
                // 8 | 0x80 = 0x88.
                if (SBStrUtils.stringEqualsIgnoreCase(usage, "cRLSign")) {
                    FKeyUsage |= 1;
                } else if (SBStrUtils.stringEqualsIgnoreCase(usage, "dataEncipherment")) {
                    FKeyUsage |= 2;
                } else if (SBStrUtils.stringEqualsIgnoreCase(usage, "decipherOnly")) {
                    FKeyUsage |= 4;
                } else if (SBStrUtils.stringEqualsIgnoreCase(usage, "digitalSignature")) {
                    FKeyUsage |= 8;
                } else if (SBStrUtils.stringEqualsIgnoreCase(usage, "encipherOnly")) {
                    FKeyUsage |= 0x10;
                } else if (SBStrUtils.stringEqualsIgnoreCase(usage, "keyAgreement")) {
                    FKeyUsage |= 0x20;
                } else if (SBStrUtils.stringEqualsIgnoreCase(usage, "keyCertSign")) {
                    FKeyUsage |= 0x40;
                } else if (SBStrUtils.stringEqualsIgnoreCase(usage, "keyEncipherment")) {
                    FKeyUsage |= 0x80;
                } else if (SBStrUtils.stringEqualsIgnoreCase(usage, "nonRepudiation")) {
                    FKeyUsage |= 0x100;
                }
            }
        }
    }

    /**
     * Reads key_props and x509_props from the policy object; either may be absent, and a null
     * policy does nothing.
     */
    public final void loadPolicy(TElJsonObject obj) {
        if (obj != null) {
            loadKeyProps(obj.getObjectIfExists("key_props"));
            loadX509Props(obj.getObjectIfExists("x509_props"));
        }
    }

    public final void loadX509Props(TElJsonObject obj) {
        if (obj != null) {
            // Only key_usage is taken from x509_props.
            loadKeyUsage(obj.getArrayIfExists("key_usage"));
        }
    }

}
