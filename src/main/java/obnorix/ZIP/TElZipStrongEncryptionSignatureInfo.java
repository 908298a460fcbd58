package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;

/**
 * One signature of a strongly encrypted archive: the signature extension as read, the issuer and
 * serial number naming the signer's certificate, the signature value (stored byte-reversed, as
 * CryptoAPI writes it) and the content hash computed while reading.
 */
public class TElZipStrongEncryptionSignatureInfo extends DestructibleObject
{
    protected TElZipEntitySignatureExtension FSignatureExtension;
    protected TElRelativeDistinguishedName FIssuer;
    protected byte[] FSerialNumber;
    protected byte[] FSignatureData;
    protected byte[] FContentHash;
    protected int FHashAlgorithm;
    protected TElX509Certificate FSigningCertificate;

    public TElZipStrongEncryptionSignatureInfo()
    {
        super();
        FSignatureExtension = new TElZipEntitySignatureExtension();
        FIssuer = new TElRelativeDistinguishedName();
        FSerialNumber = new byte[0];
        FSignatureData = new byte[0];
        FContentHash = new byte[0];
    }

    @Override
    public void Destroy()
    {
        // The signing certificate belongs to the reader's certificate storage.
        FSigningCertificate = null;
        Object[] holder = {FSignatureExtension};
        SBUtils.freeAndNil(holder);
        FSignatureExtension = (TElZipEntitySignatureExtension) holder[0];
        holder[0] = FIssuer;
        SBUtils.freeAndNil(holder);
        FIssuer = (TElRelativeDistinguishedName) holder[0];
        super.Destroy();
    }

    /**
     * Takes the hash algorithm, issuer, serial number and signature value from the extension.
     */
    public void loadFromExtension()
    {
        FHashAlgorithm = FSignatureExtension.getHashAlgorithm();
        byte[] issuer = FSignatureExtension.getIssuerName();
        if ((issuer != null) && (issuer.length > 0))
            FIssuer.loadFromBuffer(issuer, 0, issuer.length, false);
        FSerialNumber = FSignatureExtension.getSerialNumber();
        byte[] signature = FSignatureExtension.getSignature();
        FSignatureData = (signature == null) ? new byte[0] : SBZipUtils.reverseBuffer(signature);
    }

    public int getHashAlgorithm() { return FHashAlgorithm; }
    public TElRelativeDistinguishedName getIssuer() { return FIssuer; }
    public byte[] getSerialNumber() { return FSerialNumber; }
    public byte[] getSignatureData() { return FSignatureData; }
    public byte[] getContentHash() { return FContentHash; }
    public void setContentHash(byte[] value) { FContentHash = value; }
    public TElX509Certificate getSigningCertificate() { return FSigningCertificate; }
    public void setSigningCertificate(TElX509Certificate value) { FSigningCertificate = value; }
}
