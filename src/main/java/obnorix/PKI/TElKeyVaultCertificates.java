/*
 * Keeps the certificate entries below a vault folder in FList, keyed by name, and imports new
 * certificates into it. importEC and importRSA build a JSON import request and hand it to
 * internalImport. internalImport posts the request through the owning vault and loads the response
 * body either into an existing entry of that name or into a new one added to the list. prepareUrls
 * sets the list URL that internalImport extends, and remove also drops same-named entries from the
 * vault's key and secret collections.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElKeyVaultCertificates extends obnorix.PKI.TElKeyVaultObjects {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElKeyVaultCertificates(TElKeyVault Vault, String FolderUrl) {
        super(Vault, FolderUrl);
    }

    public TElKeyVaultCertificates() {
        super();
    }

    /**
     * Builds the invoker for the create variant found on the class obj and calls it, so passing a
     * subclass yields a collection made by that subclass's own variant.
     */
    public static TElKeyVaultCertificates create(Class obj, final TElKeyVault Vault, final String FolderUrl) {
        final FactoryInvoker invoker = new FactoryInvoker();
        new FactoryInvoker(obj, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElKeyVault.class, String.class}).fpcDeepCopy(invoker);
        return invoker.invoke(Vault, FolderUrl);
    }

    public static TElKeyVaultCertificates create__fpcvirtualclassmethod__(Class obj, final TElKeyVault Vault, final String FolderUrl) {
        return new TElKeyVaultCertificates(Vault, FolderUrl);
    }

    @Override
    public TElKeyVaultObject createObject() {
        return new TElKeyVaultCertificate(this);
    }

    public static final class FactoryInvoker extends VirtualClassMethodInvoker {

        public FactoryInvoker(MethodRecord record) {
            super(record);
        }

        public FactoryInvoker(Object dummy, String methodName, Class[] paramTypes) {
            super(dummy, methodName, paramTypes);
        }

        public FactoryInvoker() {
            super();
        }

        public final TElKeyVaultCertificates invoke(final TElKeyVault aVault, final String aFolderUrl) {
            return (TElKeyVaultCertificates)(TElKeyVaultCertificates)invokeObjectFunc(new Object[] {aVault, aFolderUrl});
        }

    }

    /**
     * indexOf returns a negative index when the name is not listed, and in that case the method
     * returns null rather than failing.
     */
    public final TElKeyVaultCertificate getByName(final String aName) {
        TElKeyVaultCertificate result = null;
        int idx = this.FList.indexOf(aName);
        if (idx >= 0) {
            result = (TElKeyVaultCertificate)(TElKeyVaultCertificate)this.FList.getObject(idx);
        }
        return result;
    }

    public final TElKeyVaultCertificate getItem(int Index) {
        return (TElKeyVaultCertificate)(TElKeyVaultCertificate)this.FList.getObject(Index);
    }

    @Override
    public String getObjectId(TElJsonObject obj) {
        // The object identifier is read from the id member, with the empty string when it is
        // missing.
        return obj.getStringValue("id", SBStrUtils.EmptyString);
    }

    /**
     * Sends aContents base64-encoded as a PKCS#12 import with an EC key policy. reuse_key is
     * always false, and crv and pwd are sent only when non-empty. The request object is freed in
     * the finally block whether or not the import succeeds.
     */
    public final TElKeyVaultCertificate importEC(final String aName, final String aCurve, final byte[] aContents, final String aPassword, final boolean aExportable) {
        TElKeyVaultCertificate result = null;
        // The name is checked before any request object is allocated, so an invalid name leaves
        // nothing to release.
        checkNameValid(aName);
        TElJsonObject reqObj = new TElJsonObject();
        try {
            TElJsonObject polObj = null;
            TElJsonObject keyPropsObj = null;
            TElJsonObject secretPropsObj = null;
            reqObj.setStringValue("value", SBEncoding.base64EncodeArray(aContents, false));
            if (!SBStrUtils.stringIsEmpty(aPassword)) {
                reqObj.setStringValue("pwd", aPassword);
            }
            polObj = new TElJsonObject();
            reqObj.setValue("policy", polObj);
            keyPropsObj = new TElJsonObject();
            polObj.setValue("key_props", keyPropsObj);
            keyPropsObj.setBooleanValue("exportable", aExportable);
            keyPropsObj.setStringValue("kty", "EC");
            keyPropsObj.setBooleanValue("reuse_key", false);
            if (!SBStrUtils.stringIsEmpty(aCurve)) {
                keyPropsObj.setStringValue("crv", aCurve);
            }
            secretPropsObj = new TElJsonObject();
            polObj.setValue("secret_props", secretPropsObj);
            secretPropsObj.setStringValue("contentType", "application/x-pkcs12");
            result = internalImport(aName, reqObj);
        } finally {
            Object[] _o = {reqObj};
            SBUtils.freeAndNil(_o);
            reqObj = (TElJsonObject)_o[0];
        }
        return result;
    }

    /**
     * Builds the same request shape as importEC, but with kty RSA and key_size set to aBits in
     * place of a curve; for example, aBits 2048 sends key_size 2048 inside key_props.
     */
    public final TElKeyVaultCertificate importRSA(final String aName, final int aBits, final byte[] aContents, final String aPassword, final boolean aExportable) {
        TElKeyVaultCertificate result = null;
        checkNameValid(aName);
        TElJsonObject reqObj = new TElJsonObject();
        try {
            TElJsonObject polObj = null;
            TElJsonObject keyPropsObj = null;
            TElJsonObject secretPropsObj = null;
            reqObj.setStringValue("value", SBEncoding.base64EncodeArray(aContents, false));
            if (!SBStrUtils.stringIsEmpty(aPassword)) {
                reqObj.setStringValue("pwd", aPassword);
            }
            polObj = new TElJsonObject();
            reqObj.setValue("policy", polObj);
            keyPropsObj = new TElJsonObject();
            polObj.setValue("key_props", keyPropsObj);
            keyPropsObj.setBooleanValue("exportable", aExportable);
            keyPropsObj.setStringValue("kty", "RSA");
            keyPropsObj.setIntegerValue("key_size", aBits);
            keyPropsObj.setBooleanValue("reuse_key", false);
            secretPropsObj = new TElJsonObject();
            polObj.setValue("secret_props", secretPropsObj);
            secretPropsObj.setStringValue("contentType", "application/x-pkcs12");
            result = internalImport(aName, reqObj);
        } finally {
            Object[] _o = {reqObj};
            SBUtils.freeAndNil(_o);
            reqObj = (TElJsonObject)_o[0];
        }
        return result;
    }

    /**
     * Posts the prepared request to the import URL for aName and turns the response into the list
     * entry of that name, creating the entry if needed.
     */
    public final TElKeyVaultCertificate internalImport(final String aName, final TElJsonObject aReqObj) {
        TElKeyVaultCertificate result = null;
        TElKeyVaultResponse resp = null;
        String url = "";
        {
            String[] _r = new String[1];
            ArrayHelper.initStrings(_r, 0);
            _r[0] = url;
            // For a list URL ending in /certificates and aName web, the result is that URL
            // followed by /web/import?api-version=7.1.
            ArrayHelper.concatParts(_r, new String[] {this.FListUrl, "/", aName, "/import", "?api-version=7.1"});
            url = _r[0];
        }
        // 200 is passed as the expected status. The post happens before the try, so if it throws
        // there is no response to free.
        resp = this.FOwner.performPost(url, aReqObj, 200, false, true, false);
        try {
            result = this.getByName(aName);
            // A new entry is added only after its data loads; if loading or adding throws, the
            // entry is freed and the error rethrown, so a failed load doesn't leave it in the
            // list.
            if (result == null) {
                result = new TElKeyVaultCertificate(this);
                try {
                    result.loadData((TElJsonObject)(TElJsonObject)resp.getBody());
                    // The entry is keyed by the name loaded from the response, and that is the key
                    // getByName matches against later.
                    this.FList.addObject(result.getName(), result);
                } catch (Throwable _e) {
                    Object[] _o = {result};
                    SBUtils.freeAndNil(_o);
                    result = (TElKeyVaultCertificate)_o[0];
                    throw _e;
                }
            } else {
                // An existing entry is refreshed in place, so it keeps its list position and any
                // references callers already hold.
                result.loadData((TElJsonObject)(TElJsonObject)resp.getBody());
            }
        } finally {
            // The response is freed on both paths once its body has been loaded, and the URL
            // string is released with it.
            Object[] _o = {resp};
            SBUtils.freeAndNil(_o);
            resp = (TElKeyVaultResponse)_o[0];
            {
                String[] _r = new String[1];
                ArrayHelper.initStrings(_r, 0);
                _r[0] = url;
                SBUtils.releaseString(_r);
                url = _r[0];
            }
        }
        return result;
    }

    @Override
    public void prepareUrls(String aFolderUrl) {
        {
            String[] _r = new String[1];
            ArrayHelper.initStrings(_r, 0);
            _r[0] = this.FListUrl;
            ArrayHelper.concatPair(aFolderUrl, "/certificates", _r);
            this.FListUrl = _r[0];
        }
    }

    @Override
    public void remove(int ItemIndex) {
        // The name is read before super.remove because afterwards ItemIndex no longer refers to
        // this entry.
        String name = this.FList.getString(ItemIndex);
        super.remove(ItemIndex);
        // Key and secret entries with the same name are removed from the owning vault's
        // collections as well; a name that is not found there is skipped.
        int idx = this.FOwner.getKeys().indexOf(name);
        if (idx >= 0) {
            this.FOwner.getKeys().remove(idx);
        }
        idx = this.FOwner.getSecrets().indexOf(name);
        if (idx >= 0) {
            this.FOwner.getSecrets().remove(idx);
        }
    }

}
