/*
 * Keeps OCSP settings in one place: whether certificates are included, a certificate-needed
 * handler, the requestor's general name and a signing certificate storage.
 */
package obnorix.Base;

public class TElOCSPClass extends TSBBaseObject
{
    protected boolean FIncludeCertificates;
    protected TSBOCSPCertificateNeededEvent FOnCertificateNeeded;
    protected TElGeneralName FRequestorName;
    protected TElCustomCertStorage FSigningCertStorage;
    /**
     * Frees the requestor name it created, but only drops its reference to the signing storage,
     * which is supplied from outside through setSigningCertStorage.
     */
    @Override
    public void Destroy()
    {
        Object[] NameRef = {FRequestorName};
        SBUtils.freeAndNil(NameRef);
        FRequestorName = (TElGeneralName) NameRef[0];
        FSigningCertStorage = (TElCustomCertStorage)null;
        super.Destroy(); 
    }
    
    public boolean getIncludeCertificates()
    {
        boolean result;
        result = FIncludeCertificates;
        return result;
    }
    
    /**
     * Returns a copy of the handler; setOnCertificateNeeded copies a new one into the stored
     * object.
     */
    public TSBOCSPCertificateNeededEvent getOnCertificateNeeded()
    {
        TSBOCSPCertificateNeededEvent result;
        result = new TSBOCSPCertificateNeededEvent();
        FOnCertificateNeeded.fpcDeepCopy(result);
        return result;
    }
    
    /**
     * Returns the object this instance owns and frees in Destroy.
     */
    public TElGeneralName getRequestorName()
    {
        TElGeneralName result;
        result = FRequestorName;
        return result;
    }
    
    public TElCustomCertStorage getSigningCertStorage()
    {
        TElCustomCertStorage result;
        result = FSigningCertStorage;
        return result;
    }
    
    public void setIncludeCertificates(boolean Value)
    {
        FIncludeCertificates = Value;
    }
    
    public void setOnCertificateNeeded(TSBOCSPCertificateNeededEvent Value)
    {
        Value.fpcDeepCopy(FOnCertificateNeeded);
    }
    
    public final void setSigningCertStorage(TElCustomCertStorage Value)
    {
        FSigningCertStorage = Value;
    }
    
    /**
     * Both constructors create the handler and the requestor name, so neither getter returns null.
     */
    public TElOCSPClass(TSBBaseObject AOwner)
    {
        FOnCertificateNeeded = new TSBOCSPCertificateNeededEvent();
        FRequestorName = new TElGeneralName();
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public TElOCSPClass() {
        super();
        FOnCertificateNeeded = new TSBOCSPCertificateNeededEvent();
        FRequestorName = new TElGeneralName();
    }
    
}
