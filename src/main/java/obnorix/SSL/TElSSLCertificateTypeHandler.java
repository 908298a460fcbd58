/*
 * Abstract handler for one certificate type that serves an SSL container: it exposes the local key
 * material, the key index and the public key algorithm and size. Its abstract methods build the
 * data sent to the remote side and read or validate the remote public key. setSSLClass keeps the
 * container's handler list in step with FSSLClass.
 */
package obnorix.SSL;

import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TSBBaseObject;

public abstract class TElSSLCertificateTypeHandler extends TSBBaseObject {
    protected int FKeyIndex;
    protected IElSSLCertificateHandlerContainer FSSLClass;

    public abstract TElSSLCertificateType getCertificateType();
    public abstract TElKeyMaterial getKeyMaterial();

    public int getKeyIndex() {
        return FKeyIndex;
    }

    public IElSSLCertificateHandlerContainer getSSLClass() {
        return FSSLClass;
    }

    public abstract int getKeyCount();

    public abstract int getPublicKeyAlgorithm();

    public abstract int getPublicKeySize();

    public abstract int getDataForRemote(int algorithm, TSBKeyExchangeAlgorithm keyExchangeAlgorithm,
        byte[][] signature, int signatureSize);

    public abstract void getRemoteKeyMaterial(byte[] publicKeyData, int publicKeyDataSize, int[] algorithm, int[] keyBits,
        TElKeyMaterial[] keyMaterial);

    public abstract boolean validateRemoteCert(byte[] publicKeyData, int publicKeyDataSize);

    public void setKeyIndex(int value) {
        FKeyIndex = value;
    }

    public final void setSSLClass(IElSSLCertificateHandlerContainer value) {
        // Setting the same container again does nothing; otherwise the handler is removed from the
        // old container's list before it is added to the new one, and null simply detaches it.
        if (FSSLClass != value) {
            if (FSSLClass != null)
                FSSLClass.removeCertTypeHandler(this);
            FSSLClass = value;
            if (value != null)
                value.addCertTypeHandler(this);
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
