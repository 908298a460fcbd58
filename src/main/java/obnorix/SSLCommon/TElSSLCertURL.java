/*
 * Holds a certificate URL together with a hash and a private key. The hash is stored through
 * SBUtils.cloneArray and the key as the reference given. Destroy empties the URL, releases the
 * hash buffer through a one-element array and drops the key reference.
 */
package obnorix.SSLCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyMaterial;

/**
 *  Holds a certificate URL together with its hash and private key.
 */
public class TElSSLCertURL extends EventSender
{

    byte[] FHash;
    TElPublicKeyMaterial FPrivateKey;
    String FURL;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElSSLCertURL() {
        super();
    }

    public void Destroy()
    {
        FURL = "";

        byte[][] buf = new byte[1][];
        ArrayHelper.fillEmpty(buf, 0);

        buf[0] = FHash;

        SBUtils.releaseArray(buf);

        FHash = buf[0];

        // Only the reference is cleared; nothing is called on the key object itself.
        FPrivateKey = null;


        super.Destroy();
    }

    public byte[] getHash()
    {
        return FHash;
    }

    public final void setHash(byte[] value)
    {
        FHash = SBUtils.cloneArray(value);
    }

    public TElPublicKeyMaterial getPrivateKey()
    {
        return FPrivateKey;
    }

    public void setPrivateKey(TElPublicKeyMaterial value)
    {
        FPrivateKey = value;
    }

    public String getURL()
    {
        return FURL;
    }

    public void setURL(String value)
    {
        FURL = value;
    }

}
