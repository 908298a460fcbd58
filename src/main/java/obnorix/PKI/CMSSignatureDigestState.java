/*
 * Holds the working values for a CMS signature digest step: a TElCMSSignature owner, a public-key
 * crypto object, an int algorithm, a PSS flag, an encrypted digest and a certificate. Each of the
 * first four working values has a saved field of the same type.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;

final class CMSSignatureDigestState extends Copyable
{
    public TElCMSSignature owner = null;
    public TElPublicKeyCrypto Crypto;
    public int Alg;
    public boolean ForcePSS;
    /**
     * Crypto, Alg, ForcePSS and EncDigest each have a matching saved field, but Cert does not.
     * References start null, savedAlg starts at 0 and savedForcePSS starts false.
     */
    public TElPublicKeyCrypto savedCrypto;
    public int savedAlg;
    public boolean savedForcePSS;
    public byte[] EncDigest;
    public TElX509Certificate Cert;
    public byte[] savedEncDigest;

    public CMSSignatureDigestState() {}
}
