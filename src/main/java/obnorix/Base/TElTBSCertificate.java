/*
 * Holds the fields a certificate is built from: issuer and subject name lists, public key info,
 * signature algorithm, version, serial number, unique IDs and validity period. The constructor
 * creates the owned objects, clear empties them for reuse, and Destroy releases them. The
 * byte-array setters store the result of SBBufferUtils.cloneArray. The validity accessors move
 * data through fpcDeepCopy rather than handing out or storing the caller's TValidity.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.Date;

// describes candidate for certificate construction
public class TElTBSCertificate extends DestructibleObject
{
    /**
     * Both dates are set from SBDateUtils.emptyDateTime in the constructor.
     */
    TValidity FValidity;

    TElStringList FIssuer;

    TElStringList FSubject;
    TElSubjectPublicKeyInfo FSubjectPublicKeyInfo;
    /**
     * May be null; Destroy and clear free it only when it is set.
     */
    TElAlgorithmIdentifier FSignatureIdentifier;
    /**
     * Set to 3 on construction and again on clear.
     */
    byte FVersion;
    /**
     * Left null by the constructor; clear sets it to an empty array, as it does for both unique
     * IDs.
     */
    byte FSerialNumber[];
    byte FIssuerUniqueID[];
    byte FSubjectUniqueID[];

    static {
        fpc_init_typed_consts_helper();
    }

    public TElTBSCertificate()
    {
    	FValidity = new TValidity();
        FIssuer = new TElStringList();
        FSubject = new TElStringList();
        FSubjectPublicKeyInfo = new TElSubjectPublicKeyInfo();
        FSignatureIdentifier = null;
        FVersion = (byte) 3;
        // emptyDateTime is called once for each bound instead of one result being reused for both.
        Date start = SBDateUtils.emptyDateTime();
        FValidity.NotBefore = start;
        start = SBDateUtils.emptyDateTime();
        FValidity.NotAfter = start;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // freeAndNil takes a one-element array as a by-reference slot. Each field is read back
        // from that slot afterwards, so it ends up holding whatever freeAndNil left there.
        Object[] issuerRef = new Object[1];
        issuerRef[0] = FIssuer;
        SBUtils.freeAndNil(issuerRef);
        FIssuer = (TElStringList) issuerRef[0];
        Object[] subjectRef = new Object[1];
        subjectRef[0] = FSubject;
        SBUtils.freeAndNil(subjectRef);
        FSubject = (TElStringList) subjectRef[0];
        Object[] keyInfoRef = new Object[1];
        keyInfoRef[0] = FSubjectPublicKeyInfo;
        SBUtils.freeAndNil(keyInfoRef);
        FSubjectPublicKeyInfo = (TElSubjectPublicKeyInfo) keyInfoRef[0];

        if (FSignatureIdentifier != null)
        {
            Object[] identifierRef = new Object[1];
            identifierRef[0] = FSignatureIdentifier;
            SBUtils.freeAndNil(identifierRef);
            FSignatureIdentifier = (TElAlgorithmIdentifier) identifierRef[0];
        }
        super.Destroy();
    }

    /**
     * Resets contents for reuse while keeping the issuer, subject and key info objects themselves;
     * only the signature identifier is freed. The validity period is not changed here.
     */
    public final void clear()
    {
        FIssuer.clear();
        FSubject.clear();
        FVersion = (byte) 3;
        FSerialNumber = new byte[0];

        if (FSignatureIdentifier != null)
        {
            Object[] identifierRef = new Object[1];
            identifierRef[0] = FSignatureIdentifier;
            SBUtils.freeAndNil(identifierRef);
            FSignatureIdentifier = (TElAlgorithmIdentifier) identifierRef[0];
        }
        FSubjectPublicKeyInfo.clear();
        FIssuerUniqueID = new byte[0];
        FSubjectUniqueID = new byte[0];
    }

    // the distinguished name of the certification authority which issued the
    // certificate
    public TElStringList getIssuer(){ return FIssuer; }

    // the issuer unique identifier
    public byte[] getIssuerUniqueID(){ return FIssuerUniqueID; }

    // the certificate serial number
    public byte[] getSerialNumber(){ return FSerialNumber; }

    // The identifier describing the signature algorithm
    public TElAlgorithmIdentifier getSignatureIdentifier(){ return FSignatureIdentifier; }

    // the distinguished name of the certificate's owner
    public TElStringList getSubject(){ return FSubject; }

    // The subject public key and the algorithm it can be used with.
    public TElSubjectPublicKeyInfo getSubjectPublicKeyInfo(){ return FSubjectPublicKeyInfo; }

    // The certificate owner id
    public byte[] getSubjectUniqueID(){ return FSubjectUniqueID; }

    //* Basic certificate properties
    public TValidity getValidity(){
        // Callers get a fresh TValidity filled from FValidity by fpcDeepCopy, not the stored
        // object itself.
        TValidity v = new TValidity();
        FValidity.fpcDeepCopy(v);
        return v;
    }

    // the certificate version
    public byte getVersion(){ return (byte) (FVersion & 255); }

    /**
     * Stores the result of cloneArray instead of the caller's array; the serial number and subject
     * unique ID setters follow the same pattern.
     */
    public final void setIssuerUniqueID(byte[] value){ FIssuerUniqueID = SBBufferUtils.cloneArray(value); }

    public final void setSerialNumber(byte[] value){ FSerialNumber = SBBufferUtils.cloneArray(value); }

    public final void setSubjectUniqueID(byte[] value){ FSubjectUniqueID = SBBufferUtils.cloneArray(value); }

    //* Basic certificate properties
    public void setValidity(TValidity value){ value.fpcDeepCopy(FValidity); }

    // the certificate version
    public void setVersion(byte value){ FVersion = (byte) (value & 255); }
}
