package obnorix.SSHCommon;

import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

/**
 * Base for per-algorithm signature and key-blob handling. Each handler is registered with at most
 * one container at a time.
 */
public abstract class TElSSHAuthHandler extends TSBBaseObject
{
    protected IElSSHAuthHandlerContainer FSSHClass;
    public TElSSHAuthHandler()
    {
        super();
    }
    /**
     * Calculates the corresponding signature for the given key and data.
     */
    public abstract byte[] calculateServerSignature(TElSSHKey key, byte[] value);
    public final void doKeyValidate(TElSSHKey key, TSBBoolean isValid)
    {
        // Requires a non-null container set through setSSHClass. Validation is delegated to that
        // container's control.
        FSSHClass.getControl().doKeyValidate(key, isValid);
    }
    /**
     * Searches the keys for a key having the specified algorithm.
     */
    public abstract int findKeyByAlgorithm(TElSSHCustomKeyStorage keys, int algID);
    public abstract int getAlgorithmFromClientKexDHReply(byte[] value);
    /**
     * Gets the key blob for server authentication.
     */
    public abstract byte[] getKeyBlob(TElSSHKey key);
    /**
     * Returns a copy of the SSH2 parameters of the bound container's control.
     */
    public final TSSH2Params getSSH2Params()
    {
        TSSH2Params result = new TSSH2Params();
        // Returns a deep copy, so changes to the result never reach the control's parameters.
        FSSHClass.getControl().FSSH2Params.fpcDeepCopy(result);
        return result;
    }
    public IElSSHAuthHandlerContainer getSSHClass()
    {
        IElSSHAuthHandlerContainer result = null;
        result = FSSHClass;
        return result;
    }
    public abstract int hashAlgFromKey(TElSSHKey key);
    public abstract TElSSHKey keyBlobToKey(String alg, byte[] blob);
    /**
     * Validates the given client signature.
     */
    public abstract boolean serverValidateClientSignature(byte[] keyBlob, byte[] signature, byte[] data, byte[] signatureAlgorithm, TSBBoolean isValid);
    /**
     * Binds the authentication handler to the container, unregistering it from the previous one.
     */
    public final void setSSHClass(IElSSHAuthHandlerContainer value)
    {
        // The equality guard stops a redundant remove and re-add. The handler unregisters from the
        // old container before switching and registers with the new one afterwards. Passing null
        // only detaches it.
        if (FSSHClass != value) {
            if (FSSHClass != null) {
                FSSHClass.removeAuthHandler(this);
            }
            FSSHClass = value;
            if (FSSHClass != null) {
                FSSHClass.addAuthHandler(this);
            }
        }
    }
    /**
     * Validates the given server signature.
     */
    public abstract boolean validateServerSignature(int keyAlgorithm, byte[] keyBlob, byte[] signature, byte[] data, int signatureAlgorithm, int[] errorCode, String[] errorMessage);
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }
}
