/*
 * Holds the security settings for a client request: a certificate store, an optional signature
 * handler, whether requests are authenticated, a hash algorithm number and whether certificates
 * are included. getAppropriateSignatureHandler returns the caller's handler when one is set, and
 * otherwise the PKCS1 handler created with this object. Destroy frees only that internal handler.
 * The caller's handler and store are left to their owner.
 */
package obnorix.DC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBaseObject;

@SuppressWarnings("unused")
public class TElDCSecurityParameters extends TSBBaseObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    protected TElMemoryCertStorage FCertStorage;
    protected TElDCClientRequestSignatureHandler FSignatureHandler;

    // used when no signature handler is specified
    protected TElDCClientPKCS1RequestSignatureHandler FInternalSignatureHandler = new TElDCClientPKCS1RequestSignatureHandler();
    protected boolean FUseAuthenticatedRequests = false;
    /**
     * Default hash algorithm identifier; setHashAlgorithm stores any value without checking it.
     */
    protected int FHashAlgorithm = 28932;
    protected boolean FIncludeCertificates = true;

    @Override
    public void Destroy() {
        {
            // The field is passed in a one-element array so freeAndNil can replace the reference,
            // and the result is copied back into the field.
            final Object[] objs = {FInternalSignatureHandler};
            SBUtils.freeAndNil(objs);
            FInternalSignatureHandler = (TElDCClientPKCS1RequestSignatureHandler) objs[0];
        }
        // Own resources are released before the base class is destroyed.
        super.Destroy();
    }


    public final TElDCClientRequestSignatureHandler getAppropriateSignatureHandler() {
        // After Destroy, with no caller handler set, this returns whatever freeAndNil left in the
        // internal field.
        return FSignatureHandler == null ? FInternalSignatureHandler : FSignatureHandler;
    }

    public TElMemoryCertStorage getCertStorage() {
        return FCertStorage;
    }

    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    public boolean getIncludeCertificates() {
        return FIncludeCertificates;
    }

    public TElDCClientRequestSignatureHandler getSignatureHandler() {
        return FSignatureHandler;
    }

    public boolean getUseAuthenticatedRequests() {
        return FUseAuthenticatedRequests;
    }

    public void setCertStorage(TElMemoryCertStorage value) {
        FCertStorage = value;
    }

    public void setHashAlgorithm(int value) {
        FHashAlgorithm = value;
    }

    public void setIncludeCertificates(boolean value) {
        FIncludeCertificates = value;
    }

    public void setSignatureHandler(TElDCClientRequestSignatureHandler value) {
        FSignatureHandler = value;
    }

    public void setUseAuthenticatedRequests(boolean value) {
        FUseAuthenticatedRequests = value;
    }
}
