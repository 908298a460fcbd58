/*
 * Holds a URL string, a hash byte array and a key object together as one record. Destroy empties
 * the URL, hands the hash to releaseArray and drops the key reference before the base Destroy
 * runs.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyMaterial;

public class TElSSLCertURL extends DestructibleObject {

    String FURL;

    byte[] FHash;

    /**
     * Held by reference: setPrivateKey stores the object as given, and Destroy only clears the
     * field.
     */
    TElPublicKeyMaterial FPrivateKey;

    public TElSSLCertURL() {
        super();
    }

    @Override
    public void Destroy() {
        this.FURL = "";
        byte[][] tmpObjectToFree = new byte[1][];
        ArrayHelper.initArray(tmpObjectToFree, 0);
        tmpObjectToFree[0] = this.FHash;
        SBUtils.releaseArray(tmpObjectToFree);
        this.FHash = tmpObjectToFree[0];
        this.FPrivateKey = null;
        super.Destroy();
    }

    public byte[] getHash() {
        return this.FHash;
    }

    public TElPublicKeyMaterial getPrivateKey() {
        return this.FPrivateKey;
    }

    public String getURL() {
        return this.FURL;
    }

    public final void setHash(byte[] value) {
        // The value passes through cloneArray, while getHash returns the field itself.
        this.FHash = SBBufferUtils.cloneArray(value);
    }

    public void setPrivateKey(TElPublicKeyMaterial value) {
        this.FPrivateKey = value;
    }

    public void setURL(String value) {
        this.FURL = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
