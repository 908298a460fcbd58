package obnorix.XMLSecurity;

import obnorix.XML.Security.SignatureKeyInfoUtil;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPBaseSignatureHandler extends TElXMLSOAPCustomSignatureHandler
{
    protected TSBXMLSOAPPrepareSignatureEvent FOnPrepareSignature = new TSBXMLSOAPPrepareSignatureEvent();
    protected TSBXMLSOAPBeforeSignEvent FOnBeforeSign = new TSBXMLSOAPBeforeSignEvent();
    protected TSBXMLSOAPAfterSignEvent FOnAfterSign = new TSBXMLSOAPAfterSignEvent();
    
    protected TElXMLReferenceList FReferences;
    protected TElXMLVerifier  FVerifier;
    protected TElCustomCertStorage FCertificates;
    /**
     * When true, reset and setXAdESProcessor free FXAdESProcessor. loadFromXML always sets it to
     * true for the verifier it creates.
     */
    protected boolean FOwnXAdESProcessor;
    protected TElXAdESProcessor FXAdESProcessor;
    
    /**
     * Defines the digest method used in references.
     */
    protected short FReferencesDigestMethod;
    protected TElX509Certificate FSignerCertificate;
    protected TElXMLKeyInfoData FSignerKeyData;
    protected TElDCParameters FAsyncPars;
    protected TElDCAsyncState FAsyncState;
    protected byte[] FAsyncData;
    protected String FKeyName;
    protected boolean FAsyncMode;
    
    /**
     * Internally fills certificates.
     */
    public void loadCertificates()
    {
        // Only X509 entries are used. Both the single certificate and any certificate storage of
        // each entry are merged into FCertificates.
        for (int i = 0; i <= FVerifier.getSignature().getKeyInfo().getCount()-1; i++)
        {
            if ((SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i) instanceof TElXMLKeyInfoX509Data))
            {
                TElXMLKeyInfoX509Data KeyInfo = (TElXMLKeyInfoX509Data) SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i);
                if (KeyInfo.getCertificate() != null)
                    FCertificates.add(KeyInfo.getCertificate(), true);
                if (KeyInfo.getCertStorage() != null)
                    KeyInfo.getCertStorage().exportTo(FCertificates);
            }
        }
    }
    
    /**
     * Validates the signature.
     * The certificates supplied with the signature are tried first, then the other key data found in KeyInfo.
     */
    public final TSBXMLSOAPSignatureValidationStatus validate()
    {
        TSBXMLSOAPSignatureValidationStatus Result;
        TElXMLKeyInfoX509Data KeyInfo = null;
        TElX509Certificate OrigSelf = null;
        
        Result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        
        // The signer certificate and key data are cleared first. A throw below, or a run that
        // finds no key, therefore never leaves the result of an earlier validation visible.
        FSignerCertificate = null;
        FSignerKeyData = null;
        if ((!getIsCalculated() || (FVerifier == null)))
        {
            throw new EElXMLSOAPSecurityError(729604, "Cannot validate (signature is not calculated)");
        }
        Result = TSBXMLSOAPSignatureValidationStatus.ssvsNoKey;
        // One temporary X509 key info object is reused for every certificate attempt. Only its
        // certificate changes between attempts.
        KeyInfo = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
        FVerifier.setKeyData((TElXMLKeyInfoData)KeyInfo);
        try
        {
            // The first certificate of the first chain is tried before all others. When the
            // signature carried the signer's chain, the signer is usually found in one attempt.
            if (FCertificates.getChainCount() > 0)
            {
                OrigSelf = FCertificates.getCertificate(FCertificates.getChain(0));
                KeyInfo.setCertificate(OrigSelf);
                Result = internalValidate();
                // Any status other than the one with ordinal 2 ends the search, including an
                // invalid signature or a bad reference digest. Only that one status moves on to
                // the next candidate.
                if (Result.fpcOrdinal() != 2)
                {
                    FSignerCertificate = FVerifier.getSignerCertificate();
                    return Result;
                }
            }
            
            
            // Every remaining certificate is tried in storage order. The certificate already tried
            // as the chain head is skipped by object identity, not by content.
            for (int index = 0, last = FCertificates.getCount() - 1; index <= last; index++)
            {
                if (FCertificates.getCertificate(index) != OrigSelf)
                {
                    KeyInfo.setCertificate(FCertificates.getCertificate(index));
                    Result = internalValidate();
                    if (Result.fpcOrdinal() != 2)
                    {
                        FSignerCertificate = FVerifier.getSignerCertificate();
                        return Result;
                    }
                }
            }
        }
        
        finally
        {
            // The temporary key info is freed and detached from the verifier even when validation
            // throws. The verifier is then left without key data rather than holding a freed
            // object.
            Object[] TempObj = {KeyInfo};
            SBUtils.freeAndNil(TempObj);
            KeyInfo = (TElXMLKeyInfoX509Data) TempObj[0];
            FVerifier.setKeyData(null);
        }
        
        // Falls back to non-X509 key data carried in KeyInfo itself. X509 entries are skipped
        // because their certificates were already gathered into FCertificates by loadCertificates
        // and tried above.
        if (FVerifier.getSignature().getKeyInfo().getCount() > 0)
        {
            for (int i = 0, last = FVerifier.getSignature().getKeyInfo().getCount()-1; i <= last; i++)
            {
                if (((SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i) instanceof TElXMLKeyInfoData)) && !((SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i) instanceof TElXMLKeyInfoX509Data)))
                {
                    FVerifier.setKeyData((TElXMLKeyInfoData) SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i));
                    Result = internalValidate();
                    // The key data is detached right after each attempt because it belongs to the
                    // loaded signature, not to this method.
                    FVerifier.setKeyData(null);
                    if (Result.fpcOrdinal() != 2)
                    {
                        // Records the key data entry that ended the search. FSignerCertificate
                        // stays null on this path.
                        FSignerKeyData = (TElXMLKeyInfoData) SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i);
                        return Result;
                    }
                }
            }
        }
        // Returns the status of the last attempt. With no certificates and no other key data, this
        // is ssvsNoKey.
        return Result;
    }
    
    public TElXMLSOAPBaseSignatureHandler()
    {
        super();
        // The certificate storage is created with no owner and is freed only in Destroy. Both
        // constructors set the same defaults.
        FCertificates = new TElMemoryCertStorage(null);
        FReferencesDigestMethod = 1;
        FAsyncMode = false;
    }
    
    public TElXMLSOAPBaseSignatureHandler(TSBBaseObject AOwner)
    {
        super(AOwner);
        FCertificates = new TElMemoryCertStorage(null);
        FReferencesDigestMethod = 1;
        FAsyncMode = false;
    }
    
    /**
     * Creates an instance of the given handler class through its virtual class constructor.
     */
    public static TElXMLSOAPBaseSignatureHandler create(Class HandlerClass)
    {
        CreateMethodPointer Pointer = new CreateMethodPointer();
        // The method is looked up by name on HandlerClass. The resulting pointer is copied into
        // Pointer and invoked with no arguments.
        new CreateMethodPointer(HandlerClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(Pointer);
        return Pointer.invoke();
    }
    
    public static TElXMLSOAPBaseSignatureHandler create__fpcvirtualclassmethod__(Class HandlerClass)
    {
        // Always constructs this class with no owner, whatever HandlerClass is.
        return new TElXMLSOAPBaseSignatureHandler();
    }
    
    /**
     * Returns the display name of the handler class.
     */
    public static String getName(Class HandlerClass)
    {
        return TElXMLSOAPCustomSignatureHandler.getName(HandlerClass);
    }
    
    public static String getName__fpcvirtualclassmethod__(Class HandlerClass)
    {
        return "XML-DSIG Signature Handler";
    }
    
    /**
     * Indicates whether the handler class supports the given signature element.
     */
    public static boolean isSignatureSupported(Class HandlerClass, TElXMLDOMElement Element)
    {
        return TElXMLSOAPCustomSignatureHandler.isSignatureSupported(HandlerClass, Element);
    }
    
    public static boolean isSignatureSupported__fpcvirtualclassmethod__(Class HandlerClass, TElXMLDOMElement Element)
    {
        return TElXMLSOAPCustomSignatureHandler.isSignatureSupported__fpcvirtualclassmethod__(HandlerClass, Element);
    }
    
    @Override
    public void Destroy()
    {
        // reset must run before FCertificates is freed, because reset calls FCertificates.clear().
        reset();
        {
            Object[] TempObj = {FCertificates};
            SBUtils.freeAndNil(TempObj);
            FCertificates = (TElCustomCertStorage) TempObj[0];
        }
        {
            String[] TempObj1 = new String[1];
            TempObj1[0] = FKeyName;
            SBUtils.releaseString(TempObj1);
            FKeyName = TempObj1[0];
        }
        super.Destroy();
    }
    
    /**
     * Adds the specified stream as a reference.
     *
     * @param Source Contains the data to be signed.
     * @param UseId  URI of the reference.
     * @return Added reference index.
     */
    public final int addReference(TElStream Source, String UseId)
    {
        int Result = 0;
        TElXMLReference Reference = null;
        
        if (getIsCalculated())
        {
            throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
        }
        // The URI is stored exactly as given, with no "#" prefix. The stream supplies the data to
        // digest.
        Reference = new TElXMLReference();
        Reference.setDigestMethod(FReferencesDigestMethod);
        Reference.setURI(UseId);
        Reference.setURIStream(Source);
        Result = getReferences().add(Reference);
        return Result;
    }
    
    /**
     * Adds the specified element as a reference. The element must have an "Id" attribute
     * unless it is the document element.
     *
     * @param Element Contains the element to be signed.
     * @return Added reference index.
     */
    public final int addReference(TElXMLCustomElement Element)
    {
        int Result = 0;
        if ((Element == null))
            throw new EElXMLSOAPSecurityError(725003, "No XML element available."); 
        else 
                    
            Result = internalAddReference(Element.getXMLElement(), "", false);
        return Result;
    }
    
    /**
     * Adds the specified element as a reference.
     *
     * @param Element          Contains the element to be signed.
     * @param UseIdInReference Id to assign to the element if it has none.
     * @return Added reference index.
     */
    public final int addReference(TElXMLCustomElement Element, String UseIdInReference)
    {
        int Result = 0;
        if ((Element == null))
            throw new EElXMLSOAPSecurityError(725003, "No XML element available."); 
        else 
                    
            Result = internalAddReference(Element.getXMLElement(), UseIdInReference, false);
        return Result;
    }
    
    /**
     * Adds the specified element as a reference.
     *
     * @param Element             Contains the element to be signed.
     * @param AutoGenerateIDValue Specifies whether the code should automatically create the Id-attribute
     *                            in the referenced element if it has none.
     * @return Added reference index.
     */
    public final int addReference(TElXMLCustomElement Element, boolean AutoGenerateIDValue)
    {
        int Result = 0;
        if ((Element == null))
            throw new EElXMLSOAPSecurityError(725003, "No XML element available."); 
        else 
                    
            Result = internalAddReference(Element.getXMLElement(), "", AutoGenerateIDValue);
        return Result;
    }
    
    /**
     * Adds the specified element as a reference. The element must have an "Id" attribute
     * unless it is the document element.
     *
     * @param Element Contains the element to be signed.
     * @return Added reference index.
     */
    public final int addReference(TElXMLDOMElement Element)
    {
        int Result = 0;
        // A null element is rejected inside internalAddReference with 725003.
        Result = internalAddReference(Element, "", false);
        return Result;
    }
    
    /**
     * Adds the specified element as a reference.
     *
     * @param Element             Contains the element to be signed.
     * @param UseIdInReference    Id to assign to the element if it has none.
     * @return Added reference index.
     */
    public final int addReference(TElXMLDOMElement Element, String UseIdInReference)
    {
        int Result = 0;
        Result = internalAddReference(Element, UseIdInReference, false);
        return Result;
    }
    
    /**
     * Adds the specified element as a reference.
     *
     * @param Element             Contains the element to be signed.
     * @param AutoGenerateIDValue Specifies whether the code should automatically create the Id-attribute
     *                            in the referenced element if it has none.
     * @return Added reference index.
     */
    public final int addReference(TElXMLDOMElement Element, boolean AutoGenerateIDValue)
    {
        int Result = 0;
        Result = internalAddReference(Element, "", AutoGenerateIDValue);
        return Result;
    }
    
    /**
     * Enables asynchronous mode and stores the parameters used by the next signing call.
     *
     * @param DCParams Specifies data center parameters.
     * @param AddData  Specifies additional data passed to the asynchronous signing call.
     */
    public final void beginAsyncOperation(TElDCParameters DCParams, byte[] AddData)
    {
        // Asynchronous mode stays on until reset, which loadFromXML runs at the end of a
        // successful sign.
        FAsyncMode = true;
        FAsyncPars = DCParams;
        // Cleared so that endAsyncOperation returns null unless internalSign reaches the async
        // call.
        FAsyncState = null;
        FAsyncData = SBUtils.cloneArray(AddData);
    }
    
    /**
     * Completes asynchronous signing operation using the previously obtained
     * asynchronous operation handle, then reloads the signature.
     *
     * @param State Async processor handle.
     */
    @Override
    public void completeAsyncSign(TElDCAsyncState State)
    {
        TElXMLSigner Signer = null;
        // Requires a signature element attached to a document. loadFromXML sets this up at the end
        // of initiateAsyncSign.
        if (((FXMLElement == null) || (FXMLElement.getOwnerDocument() == null)))
            throw new EElXMLSOAPSecurityError(729605, "Cannot complete async sign (no signature)");
        
        Signer = new TElXMLSigner(null);
        try
        {
            Signer.setCryptoProviderManager(getCryptoProviderManager());
            // The pending signature is completed in the whole owner document. The element is then
            // reloaded so the verifier sees the finished signature value.
            Signer.completeAsyncSign(FXMLElement.getOwnerDocument(), State);
            loadFromXML(FXMLElement, FSOAPMessage);
        }
        
        finally
        {
            {
                Object[] TempObj = {Signer};
                SBUtils.freeAndNil(TempObj);
                Signer = (TElXMLSigner) TempObj[0];
            }
        }
    }
    
    /**
     * Creates a reference without additional transformations.
     *
     * @return Reference created.
     */
    public TElXMLReference createStandardReference()
    {
        TElXMLReference Result = null;
        Result = new TElXMLReference();
        Result.setDigestMethod(FReferencesDigestMethod);
        return Result;
    }
    
    /**
     * Fires the OnAfterSign event if a handler is assigned.
     *
     * @param Signer Contains XML signer.
     */
    public void doAfterSign(TElXMLSigner Signer)
    {
        // The event fires only when a handler target is assigned. The same rule holds for the
        // other two events.
        if (FOnAfterSign.method.method != null)
            FOnAfterSign.invoke(this, Signer);
    }
    
    /**
     * Fires the OnBeforeSign event if a handler is assigned.
     *
     * @param Signer Contains XML signer.
     */
    public void doBeforeSign(TElXMLSigner Signer)
    {
        if (FOnBeforeSign.method.method != null)
            FOnBeforeSign.invoke(this, Signer);
    }
    
    /**
     * Called right before the signature is calculated; fires the
     * OnPrepareSignature event if a handler is assigned.
     *
     * @param Signer Specifies the XML Signer object to tune up.
     */
    public void doPrepareSignature(TElXMLSigner Signer)
    {
        if (FOnPrepareSignature.method.method != null)
            FOnPrepareSignature.invoke(this, Signer);
    }
    
    /**
     * Finishes the asynchronous operation and returns its async handle.
     *
     * @return Async handle for the signing operation.
     */
    public final TElDCAsyncState endAsyncOperation()
    {
        TElDCAsyncState Result = null;
        // Returns whatever internalSign stored, or null if it never got that far.
        FAsyncPars = null;
        Result = FAsyncState;
        return Result;
    }
    
    /**
     * Indicates the certificates supplied with the signature.
     */
    public TElCustomCertStorage getCertificates()
    {
        TElCustomCertStorage Result = null;
        Result = FCertificates;
        return Result;
    }
    
    /**
     * Indicates the signer key name.
     * <p>
     * Once the signature is calculated, the name is taken from the verifier.
     */
    public final String getKeyName()
    {
        String Result;
        // After calculation the name comes from the loaded signature through the verifier, not
        // from FKeyName.
        if (getIsCalculated() && (FVerifier != null))
            Result = FVerifier.getKeyName();
        else 
            Result = FKeyName;
        return Result;
    }
    
    /**
     * Returns a copy of the OnAfterSign event.
     */
    public TSBXMLSOAPAfterSignEvent getOnAfterSign()
    {
        TSBXMLSOAPAfterSignEvent Result = null;
        Result = new TSBXMLSOAPAfterSignEvent();
        // A copy is returned, so changing it does not change the handler's event. Use
        // setOnAfterSign to replace it.
        FOnAfterSign.fpcDeepCopy(Result);
        return Result;
    }
    
    /**
     * Returns a copy of the OnBeforeSign event.
     */
    public TSBXMLSOAPBeforeSignEvent getOnBeforeSign()
    {
        TSBXMLSOAPBeforeSignEvent Result = null;
        Result = new TSBXMLSOAPBeforeSignEvent();
        FOnBeforeSign.fpcDeepCopy(Result);
        return Result;
    }
    
    /**
     * Returns a copy of the OnPrepareSignature event, which fires right before
     * the signature is calculated.
     *
     * @return Copy of the event.
     */
    public TSBXMLSOAPPrepareSignatureEvent getOnPrepareSignature()
    {
        TSBXMLSOAPPrepareSignatureEvent Result = null;
        Result = new TSBXMLSOAPPrepareSignatureEvent();
        FOnPrepareSignature.fpcDeepCopy(Result);
        return Result;
    }
    
    /**
     * Indicates whether the XAdES processor is owned and freed by the handler.
     */
    public boolean getOwnXAdESProcessor()
    {
        boolean Result = false;
        Result = FOwnXAdESProcessor;
        return Result;
    }
    
    /**
     * Indicates the references to sign or verify.
     */
    public final TElXMLReferenceList getReferences()
    {
        TElXMLReferenceList Result = null;
        // Before calculation a pending list is created on first use and kept until reset frees it.
        // Once calculated, the verifier's list is returned instead.
        if (FCalculated && (FVerifier != null))
            Result = FVerifier.getReferences();
        else 
            
        {
            if (FReferences == null)
                FReferences = new TElXMLReferenceList();
            Result = FReferences;
        } 
           
        return Result;
    }
    
    /**
     * Defines the digest method used in references.
     */
    public short getReferencesDigestMethod()
    {
        short Result = 0;
        Result = FReferencesDigestMethod;
        return Result;
    }
    
    /**
     * Indicates the signer certificate found during verification.
     */
    public TElX509Certificate getSignerCertificate()
    {
        TElX509Certificate Result = null;
        Result = FSignerCertificate;
        return Result;
    }
    
    /**
     * Indicates the signer key data found during verification or selected for validation.
     */
    public TElXMLKeyInfoData getSignerKeyData()
    {
        TElXMLKeyInfoData Result = null;
        Result = FSignerKeyData;
        return Result;
    }
    
    /**
     * Returns the Id of the element.
     *
     * @param Element Contains an element which id is being searched.
     * @return Id of an element.
     */
    public String getStandardElementId(TElXMLDOMElement Element)
    {
        String Result = null;
        Result = SBXMLUtils.getElementId(Element);
        return Result;
    }
    
    /**
     * Internal <b>TElXMLVerifier</b> instance used for verification.
     */
    public TElXMLVerifier getVerifier()
    {
        TElXMLVerifier Result = null;
        Result = FVerifier;
        return Result;
    }
    
    /**
     * XAdES processor used when signing and verifying.
     */
    public TElXAdESProcessor getXAdESProcessor()
    {
        TElXAdESProcessor Result = null;
        Result = FXAdESProcessor;
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element Element containing the signature to be calculated.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element)
    {
        // A null certificate is accepted only because beginAsyncOperation has switched
        // asynchronous mode on. The signature is then prepared without key data.
        return initiateAsyncSign(AParams, Element, (TElX509Certificate) null, false, false,(short)0);
    }
    
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element, TElCustomCertStorage CertStorage)
    {
        return initiateAsyncSign(AParams, Element, CertStorage, true);
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element     Element containing the signature to be calculated.
     * @param CertStorage Certificates to be used for signing.
     * @param IncludeKey  Specifies whether the key info is written into the signature.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element, TElCustomCertStorage CertStorage, boolean IncludeKey)
    {
        return initiateAsyncSign(AParams, Element, CertStorage, IncludeKey, true,(short)8);
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element           Element containing the signature to be calculated.
     * @param CertStorage       Certificates to be used for signing.
     * @param IncludeKey        Specifies whether the key info is written into the signature.
     * @param IncludeKeyValue   Specifies whether the code should write the public key into the signature.
     * @param IncludeDataParams Specifies which certificate data is included into KeyInfo.
     * @return Async handle for the operation started.
     */
    public TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element, TElCustomCertStorage CertStorage, boolean IncludeKey, boolean IncludeKeyValue, short IncludeDataParams)
    {
        TElDCAsyncState Result = null;
        // beginAsyncOperation must come before sign. sign reads FAsyncMode to accept a null
        // certificate, and internalSign reads it to choose the async path.
        beginAsyncOperation(AParams, SBUtils.emptyArray());
        try
        {
            sign(Element, CertStorage, IncludeKey, IncludeKeyValue, IncludeDataParams);
        }
        
        finally
        {
            // Runs even when sign throws, so FAsyncPars is always cleared. The exception still
            // propagates, in which case the handle is not returned.
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element           Element containing the signature to be calculated.
     * @param CertStorage       Certificates to be used for signing.
     * @param IncludeKey        Specifies whether the key info is written into the signature.
     * @param IncludeKeyValue   Specifies whether the code should write the public key into the signature.
     * @param IncludeDataParams Specifies which certificate data is included into KeyInfo.
     * @param AddData           Additional data passed to the asynchronous signing call.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element, TElCustomCertStorage CertStorage, boolean IncludeKey, boolean IncludeKeyValue, short IncludeDataParams, byte[] AddData)
    {
        TElDCAsyncState Result = null;
        beginAsyncOperation(AParams, AddData);
        try
        {
            sign(Element, CertStorage, IncludeKey, IncludeKeyValue, IncludeDataParams);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element     Element containing the signature to be calculated.
     * @param Certificate Certificate to be used for signing.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element, TElX509Certificate Certificate)
    {
        return initiateAsyncSign(AParams, Element, Certificate, true);
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element     Element containing the signature to be calculated.
     * @param Certificate Certificate to be used for signing.
     * @param IncludeKey  Specifies whether the key info is written into the signature.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element, TElX509Certificate Certificate, boolean IncludeKey)
    {
        return initiateAsyncSign(AParams, Element, Certificate, IncludeKey, true,(short)8);
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element           Element containing the signature to be calculated.
     * @param Certificate       Certificate to be used for signing.
     * @param IncludeKey        Specifies whether the key info is written into the signature.
     * @param IncludeKeyValue   Specifies whether the code should write the public key into the signature.
     * @param IncludeDataParams Specifies which certificate data is included into KeyInfo.
     * @return Async handle for the operation started.
     */
    public TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element, TElX509Certificate Certificate, boolean IncludeKey, boolean IncludeKeyValue, short IncludeDataParams)
    {
        TElDCAsyncState Result = null;
        beginAsyncOperation(AParams, SBUtils.emptyArray());
        try
        {
            sign(Element, Certificate, IncludeKey, IncludeKeyValue, IncludeDataParams);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element           Element containing the signature to be calculated.
     * @param Certificate       Certificate to be used for signing.
     * @param IncludeKey        Specifies whether the key info is written into the signature.
     * @param IncludeKeyValue   Specifies whether the code should write the public key into the signature.
     * @param IncludeDataParams Specifies which certificate data is included into KeyInfo.
     * @param AddData           Additional data passed to the asynchronous signing call.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element, TElX509Certificate Certificate, boolean IncludeKey, boolean IncludeKeyValue, short IncludeDataParams, byte[] AddData)
    {
        TElDCAsyncState Result = null;
        beginAsyncOperation(AParams, AddData);
        try
        {
            sign(Element, Certificate, IncludeKey, IncludeKeyValue, IncludeDataParams);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element         Element containing the signature to be calculated.
     * @param KeyData         Key data to be used for signing.
     * @param SignatureMethod Signature algorithm.
     * @param IncludeKey      Specifies whether the key info is written into the signature.
     * @return Async handle for the operation started.
     */
    public TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element, TElXMLKeyInfoData KeyData, short SignatureMethod, boolean IncludeKey)
    {
        TElDCAsyncState Result = null;
        beginAsyncOperation(AParams, SBUtils.emptyArray());
        try
        {
            sign(Element, KeyData, SignatureMethod, IncludeKey);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element         Element containing the signature to be calculated.
     * @param KeyData         Key data to be used for signing.
     * @param SignatureMethod Signature algorithm.
     * @param IncludeKey      Specifies whether the key info is written into the signature.
     * @param AddData         Additional data passed to the asynchronous signing call.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters AParams, TElXMLDOMElement Element, TElXMLKeyInfoData KeyData, short SignatureMethod, boolean IncludeKey, byte[] AddData)
    {
        TElDCAsyncState Result = null;
        beginAsyncOperation(AParams, AddData);
        try
        {
            sign(Element, KeyData, SignatureMethod, IncludeKey);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element Element containing the signature to be calculated.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element)
    {
        TElDCAsyncState Result = null;
        Result = initiateAsyncSign(Element, (TElX509Certificate) null, false, false, (short)0);
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element     Element containing the signature to be calculated.
     * @param CertStorage Certificates to be used for signing.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element, TElCustomCertStorage CertStorage)
    {
        TElDCAsyncState Result = null;
        Result = initiateAsyncSign(Element, CertStorage, true);
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element     Element containing the signature to be calculated.
     * @param CertStorage Certificates to be used for signing.
     * @param IncludeKey  Specifies whether the key info is written into the signature.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element, TElCustomCertStorage CertStorage, boolean IncludeKey)
    {
        TElDCAsyncState Result = null;
        Result = initiateAsyncSign(Element, CertStorage, IncludeKey, true, (short)8);
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element           Element containing the signature to be calculated.
     * @param CertStorage       Certificates to be used for signing.
     * @param IncludeKey        Specifies whether the key info is written into the signature.
     * @param IncludeKeyValue   Specifies whether the code should write the public key into the signature.
     * @param IncludeDataParams Specifies which certificate data is included into KeyInfo.
     * @return Async handle for the operation started.
     */
    public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element, TElCustomCertStorage CertStorage, boolean IncludeKey, boolean IncludeKeyValue, short IncludeDataParams)
    {
        TElDCAsyncState Result = null;
        // Overloads without DC parameters pass null parameters to the async call.
        beginAsyncOperation(null, SBUtils.emptyArray());
        try
        {
            sign(Element, CertStorage, IncludeKey, IncludeKeyValue, IncludeDataParams);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element           Element containing the signature to be calculated.
     * @param CertStorage       Certificates to be used for signing.
     * @param IncludeKey        Specifies whether the key info is written into the signature.
     * @param IncludeKeyValue   Specifies whether the code should write the public key into the signature.
     * @param IncludeDataParams Specifies which certificate data is included into KeyInfo.
     * @param AddData           Additional data passed to the asynchronous signing call.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element, TElCustomCertStorage CertStorage, boolean IncludeKey, boolean IncludeKeyValue, short IncludeDataParams, byte[] AddData)
    {
        TElDCAsyncState Result = null;
        beginAsyncOperation(null, AddData);
        try
        {
            sign(Element, CertStorage, IncludeKey, IncludeKeyValue, IncludeDataParams);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element     Element containing the signature to be calculated.
     * @param Certificate Certificate to be used for signing.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element, TElX509Certificate Certificate)
    {
        TElDCAsyncState Result = null;
        Result = initiateAsyncSign(Element, Certificate, true);
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element     Element containing the signature to be calculated.
     * @param Certificate Certificate to be used for signing.
     * @param IncludeKey  Specifies whether the key info is written into the signature.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element, TElX509Certificate Certificate, boolean IncludeKey)
    {
        TElDCAsyncState Result = null;
        Result = initiateAsyncSign(Element, Certificate, IncludeKey, true, (short)8);
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element           Element containing the signature to be calculated.
     * @param Certificate       Certificate to be used for signing.
     * @param IncludeKey        Specifies whether the key info is written into the signature.
     * @param IncludeKeyValue   Specifies whether the code should write the public key into the signature.
     * @param IncludeDataParams Specifies which certificate data is included into KeyInfo.
     * @return Async handle for the operation started.
     */
    public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element, TElX509Certificate Certificate, boolean IncludeKey, boolean IncludeKeyValue, short IncludeDataParams)
    {
        TElDCAsyncState Result = null;
        beginAsyncOperation(null, SBUtils.emptyArray());
        try
        {
            sign(Element, Certificate, IncludeKey, IncludeKeyValue, IncludeDataParams);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element           Element containing the signature to be calculated.
     * @param Certificate       Certificate to be used for signing.
     * @param IncludeKey        Specifies whether the key info is written into the signature.
     * @param IncludeKeyValue   Specifies whether the code should write the public key into the signature.
     * @param IncludeDataParams Specifies which certificate data is included into KeyInfo.
     * @param AddData           Additional data passed to the asynchronous signing call.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element, TElX509Certificate Certificate, boolean IncludeKey, boolean IncludeKeyValue, short IncludeDataParams, byte[] AddData)
    {
        TElDCAsyncState Result = null;
        beginAsyncOperation(null, AddData);
        try
        {
            sign(Element, Certificate, IncludeKey, IncludeKeyValue, IncludeDataParams);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element         Element containing the signature to be calculated.
     * @param KeyData         Key data to be used for signing.
     * @param SignatureMethod Signature algorithm.
     * @param IncludeKey      Specifies whether the key info is written into the signature.
     * @return Async handle for the operation started.
     */
    public TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element, TElXMLKeyInfoData KeyData, short SignatureMethod, boolean IncludeKey)
    {
        TElDCAsyncState Result = null;
        beginAsyncOperation(null, SBUtils.emptyArray());
        try
        {
            sign(Element, KeyData, SignatureMethod, IncludeKey);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Initiates asynchronous signing.
     * <p>
     * Call this method to prepare the signer object for asynchronous signature
     * calculation and obtain an async handle.
     *
     * @param Element         Element containing the signature to be calculated.
     * @param KeyData         Key data to be used for signing.
     * @param SignatureMethod Signature algorithm.
     * @param IncludeKey      Specifies whether the key info is written into the signature.
     * @param AddData         Additional data passed to the asynchronous signing call.
     * @return Async handle for the operation started.
     */
    public final TElDCAsyncState initiateAsyncSign(TElXMLDOMElement Element, TElXMLKeyInfoData KeyData, short SignatureMethod, boolean IncludeKey, byte[] AddData)
    {
        TElDCAsyncState Result = null;
        beginAsyncOperation(null, AddData);
        try
        {
            sign(Element, KeyData, SignatureMethod, IncludeKey);
        }
        
        finally
        {
            Result = endAsyncOperation();
        }
        return Result;
    }
    
    /**
     * Adds the specified element as a reference. The document element is referenced
     * by an empty URI, any other element by its Id.
     *
     * @param Element      Contains the element to be signed.
     * @param UseIdInRef   Id to assign to the element if it has none.
     * @param GenerateNewId Specifies whether the code should generate a random Id value and
     *                     create the Id-attribute in the referenced element if it has none.
     * @return Added reference index.
     */
    public final int internalAddReference(TElXMLDOMElement Element, String UseIdInRef, boolean GenerateNewId)
    {
        int Result = 0;
        String AdditionalId = "";
        TElXMLReference Reference = null;
        
        // References cannot be added after calculation, because the reference list then belongs to
        // the verifier.
        if (getIsCalculated())
        {
            throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
        }
        
        // Checked after the calculated state, so a calculated handler reports 729603 even for a
        // null element.
        if ((Element == null))
        {
            throw new EElXMLSOAPSecurityError(725003, "No XML element available.");
        }
        
        // The document element is referenced by an empty URI, which denotes the whole document.
        // Any other element is referenced by "#" plus its Id.
        if (Element.getParentNode() instanceof TElXMLDOMDocument)
            AdditionalId = "";
          
        else 
            
        {
            AdditionalId = getStandardElementId(Element);
            // An existing Id always wins. UseIdInRef is used only when the element has none, and
            // is then written into the element's Id attribute. Example: no Id and UseIdInRef
            // "body" gives Id="body" and URI "#body".
            if ((AdditionalId == null ? 0 : AdditionalId.length()) <= 0)
            {
                if ((UseIdInRef == null ? 0 : UseIdInRef.length()) <= 0)
                {
                    if (GenerateNewId)
                    {
                        // The random value is taken as an unsigned 32-bit number before
                        // formatting, so the text has no sign. The result looks like
                        // "id-123456789".
                        UseIdInRef = "id-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL);
                    }
                    else 
                        throw new EElXMLSOAPSecurityError(729606, "The target element doesn't have an Id");
                }
                AdditionalId = UseIdInRef;
                setStandardElementId(Element, UseIdInRef);
            }
            
            AdditionalId = "#" + AdditionalId;
        } 
        
        Reference = createStandardReference();
        Reference.setURI(AdditionalId);
        Reference.setURINode(Element);
        Result = getReferences().add(Reference);
        return Result;
    }
    
    /**
     * Calculates the signature.
     */
    public final TElXMLDOMElement internalSign(TElXMLDOMElement Element, TElXMLKeyInfoData KeyData, short AMethod, boolean AIncludeKey)
    {
        TElXMLDOMElement Result = null;
        TSBObject Ref = null;
        TElXMLSigner Signer = null;
        
        Ref = new TSBObject();
        Signer = new TElXMLSigner(null);
        try
        {
            Signer.setCryptoProviderManager(getCryptoProviderManager());
            // Only a XAdES signer is handed to the signer. Any other processor, such as the
            // verifier installed by loadFromXML, is ignored when signing.
            if (FXAdESProcessor instanceof TElXAdESSigner)
            {
                Signer.setXAdESProcessor((TElXAdESSigner)FXAdESProcessor);
                // Qualifying properties are generated only when none exist yet, so properties the
                // caller prepared on the processor are kept.
                if (Signer.getXAdESProcessor().getQualifyingProperties() == null)
                    Signer.getXAdESProcessor().generate();
            }
            
            // The signer works on the pending reference list. After signing, loadFromXML frees
            // that list through reset, and references are then read from the verifier.
            Signer.setReferences(getReferences());
            Signer.setSignatureType((short)4);
            Signer.setCanonicalizationMethod((short)1);
            Signer.setSignatureMethod(AMethod);
            Signer.setIncludeKey(AIncludeKey);
            Signer.setKeyData(KeyData);
            Signer.setKeyName(FKeyName);
            // The prepare event fires before the signature is computed, so handlers can still
            // change signer settings.
            doPrepareSignature(Signer);
            if (!FAsyncMode)
                Signer.generateSignature();
              
            else 
                
                Signer.generateSignatureAsync();
            // The before-sign event fires after computation. It comes before the signature is
            // written into Element or handed to the async call.
            doBeforeSign(Signer);
            if (!FAsyncMode)
            {
                TSBObject.assign((Object) Element).fpcDeepCopy(Ref);
                Signer.save(Ref);
            }
            else 
                
            {
                // In async mode nothing is saved here. The async handle is stored in FAsyncState
                // for endAsyncOperation to return, built from the parameters and data given to
                // beginAsyncOperation.
                TSBObject.assign((Object) Element).fpcDeepCopy(Ref);
                FAsyncState = Signer.initiateAsyncSign(FAsyncPars, Ref, FAsyncData);
            } 
            
            doAfterSign(Signer);
            // The signature element is taken before the signer is freed in finally. Callers pass
            // it on to loadFromXML.
            Result = Signer.getSignature().getXMLElement();
        }
        
        finally
        {
            {
                Object[] TempObj = {Signer};
                SBUtils.freeAndNil(TempObj);
                Signer = (TElXMLSigner) TempObj[0];
            }
        }
        return Result;
    }
    
    /**
     * Validates the signature and all references with the key data currently assigned to the verifier.
     */
    public final TSBXMLSOAPSignatureValidationStatus internalValidate()
    {
        TSBXMLSOAPSignatureValidationStatus Result;
        
        Result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
        // Reference digests are checked only after the signature value validates. A failed
        // signature is reported as invalid, or as a missing key when the verifier still needs key
        // data.
        if (!FVerifier.validateSignature())
        {
            if (!FVerifier.getKeyDataNeeded())
                Result = TSBXMLSOAPSignatureValidationStatus.ssvsInvalidSignature;
              
            else 
                Result = TSBXMLSOAPSignatureValidationStatus.ssvsNoKey;
        }
        else 
            
        {
            Result = TSBXMLSOAPSignatureValidationStatus.ssvsValid;
            if (FVerifier.getReferences().getCount() > 0)
            {
                for (int index = 0, last = FVerifier.getReferences().getCount()-1; index <= last; index++)
                {
                    // Stops at the first reference whose digest does not match, so later
                    // references are not checked.
                    if (!FVerifier.validateReference(FVerifier.getReferences().getReference(index)))
                    {
                        Result = TSBXMLSOAPSignatureValidationStatus.ssvsInvalidReferenceDigest;
                        break;
                    }
                }
            }
        } 
        return Result;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement Element, TElXMLSOAPMessage SOAPMessage)
    {
        // reset frees the previous verifier, the pending reference list and an owned XAdES
        // processor. It also clears FCertificates and turns asynchronous mode off. Everything
        // below rebuilds that state for the given element.
        reset();
        FSOAPMessage = SOAPMessage;
        FXMLElement = Element;
        // Marks the handler as calculated. From here on, addReference, setKeyName and sign throw
        // 729603, and getReferences and getKeyName read from the verifier.
        FCalculated = true;
        FVerifier = new TElXMLVerifier(null);
        // The XAdES verifier created here is owned, so the next reset or setXAdESProcessor frees
        // it. A caller-supplied processor that was marked owned has already been freed by the
        // reset above, including a XAdES signer used for the signing that led here.
        FOwnXAdESProcessor = true;
        TElXAdESVerifier XAdESVerifier = new TElXAdESVerifier(null);
        FXAdESProcessor = XAdESVerifier;
        // The XAdES processor is attached before load so that it is already in place while the
        // signature element is read.
        FVerifier.setXAdESProcessor(XAdESVerifier);
        FVerifier.load(Element);
        // Must follow load because it reads the KeyInfo of the loaded signature. It does not empty
        // FCertificates itself and relies on the reset above having done so.
        loadCertificates();
        resolveReferences();
    }
    
    @Override
    public void reset()
    {
        super.reset();
        {
            Object[] TempObj = {FReferences};
            SBUtils.freeAndNil(TempObj);
            FReferences = (TElXMLReferenceList) TempObj[0];
        }
        {
            Object[] TempObj1 = {FVerifier};
            SBUtils.freeAndNil(TempObj1);
            FVerifier = (TElXMLVerifier) TempObj1[0];
        }
        // The storage is only emptied, not freed. It lives from the constructor until Destroy.
        FCertificates.clear();
        FSignerCertificate = null;
        FSignerKeyData = null;
        FAsyncMode = false;
        // A processor the handler does not own is only dropped. An owned one is freed.
        if (!FOwnXAdESProcessor)
            FXAdESProcessor = null;
          
        else 
                    
        {
            Object[] TempObj2 = {FXAdESProcessor};
            SBUtils.freeAndNil(TempObj2);
            FXAdESProcessor = (TElXAdESProcessor) TempObj2[0];
        } 
    }
    
    /**
     * This method is called during verification to update SOAP-specific references to XML elements.
     */
    public void resolveReferences()
    {

    }
    
    /**
     * Sets the key name passed to the signer. Cannot be changed once the signature is calculated.
     */
    public final void setKeyName(String Value)
    {
        if (getIsCalculated())
        {
            throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
        }
        FKeyName = Value;
    }
    
    /**
     * Sets the OnAfterSign event.
     */
    public void setOnAfterSign(TSBXMLSOAPAfterSignEvent Value)
    {
        // The event is copied into the existing field object rather than replacing it.
        Value.fpcDeepCopy(FOnAfterSign);
    }
    
    /**
     * Sets the OnBeforeSign event.
     */
    public void setOnBeforeSign(TSBXMLSOAPBeforeSignEvent Value)
    {
        Value.fpcDeepCopy(FOnBeforeSign);
    }
    
    /**
     * Sets the OnPrepareSignature event.
     */
    public void setOnPrepareSignature(TSBXMLSOAPPrepareSignatureEvent Value)
    {
        Value.fpcDeepCopy(FOnPrepareSignature);
    }
    
    /**
     * Specifies whether the XAdES processor is owned and freed by the handler.
     */
    public void setOwnXAdESProcessor(boolean Value)
    {
        FOwnXAdESProcessor = Value;
    }
    
    /**
     * Defines the digest method used in references.
     */
    public void setReferencesDigestMethod(short Value)
    {
        FReferencesDigestMethod = Value;
    }
    
    /**
     * Sets the Id attribute of the element.
     *
     * @param Element Element to be updated.
     * @param Value   Id value.
     */
    public void setStandardElementId(TElXMLDOMElement Element, String Value)
    {
        if ((Element == null))
            throw new EElXMLSOAPSecurityError(725003, "No XML element available.");
          
        else 
                    
            Element.setAttribute("Id", Value);
    }
    
    /**
     * Sets the XAdES processor; an owned previous processor is freed.
     */
    public final void setXAdESProcessor(TElXAdESProcessor Value)
    {
        // Assigning the current processor again does nothing, so a processor still in use is never
        // freed by its own reassignment.
        if (FXAdESProcessor != Value)
        {
            if (FOwnXAdESProcessor)
            {
                {
                    Object[] TempObj = {FXAdESProcessor};
                    SBUtils.freeAndNil(TempObj);
                    FXAdESProcessor = (TElXAdESProcessor) TempObj[0];
                }
            }
            // The ownership flag is left as it is. The new processor is freed by the handler later
            // whenever OwnXAdESProcessor is true.
            FXAdESProcessor = Value;
        }
    }
    
    /**
     * Calculates the signature.
     *
     * @param Element     Contains the element to be signed.
     * @param CertStorage Contains the signer certificates; must not be empty.
     *                    The signature method is chosen by the algorithm of the first certificate.
     */
    public final void sign(TElXMLDOMElement Element, TElCustomCertStorage CertStorage)
    {
        sign(Element, CertStorage, true);
    }
    
    /**
     * Calculates the signature.
     *
     * @param Element     Contains the element to be signed.
     * @param CertStorage Contains the signer certificates; must not be empty.
     *                    The signature method is chosen by the algorithm of the first certificate.
     * @param IncludeKey  Specifies whether the key info is written into the signature.
     */
    public final void sign(TElXMLDOMElement Element, TElCustomCertStorage CertStorage, boolean IncludeKey)
    {
        sign(Element, CertStorage, IncludeKey, true, (short)8);
    }
    
    /**
     * Calculates the signature.
     *
     * @param Element           Contains the element to be signed.
     * @param CertStorage       Contains the signer certificates; must not be empty.
     *                          The signature method is chosen by the algorithm of the first certificate.
     * @param IncludeKey        Specifies whether the key info is written into the signature.
     * @param IncludeKeyValue   Specifies whether the code should write the public key into the signature.
     * @param IncludeDataParams Specifies which certificate data is included into KeyInfo.
     */
    public void sign(TElXMLDOMElement Element, TElCustomCertStorage CertStorage, boolean IncludeKey, boolean IncludeKeyValue, short IncludeDataParams)
    {
        TElXMLKeyInfoX509Data KeyData = null;
        
        if (getIsCalculated())
        {
            throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
        }
        
        // Checks run in this order: not yet calculated, attached to an envelope, at least one
        // reference, then a certificate.
        if ((FSOAPMessage == null))
            throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
        if (getReferences().getCount() == 0)
            throw new EElXMLSOAPSecurityError(729607, "Nothing to sign");
        // An empty storage is rejected, because the first certificate decides the signature
        // method.
        if ((CertStorage == null) || (CertStorage.getCount() == 0))
            throw new EElXMLSOAPSecurityError(729608, "No certificate");
        // The temporary key info carries the whole storage. It is freed in finally, after
        // loadFromXML has reloaded the signature.
        KeyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
        try
        {
            KeyData.setCertStorage(CertStorage);
            KeyData.setIncludeDataParams(IncludeDataParams);
            KeyData.setIncludeKeyValue(IncludeKeyValue);
            if (CertStorage.getCount() > 0)
                loadFromXML(internalSign(Element, (TElXMLKeyInfoData)KeyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(CertStorage.getCertificate(0).getPublicKeyAlgorithm(), FReferencesDigestMethod, false), IncludeKey), FSOAPMessage);
              
            else 
                throw new EElXMLSOAPSecurityError(729608, "No certificate");
        }
        
        finally
        {
            {
                Object[] TempObj = {KeyData};
                SBUtils.freeAndNil(TempObj);
                KeyData = (TElXMLKeyInfoX509Data) TempObj[0];
            }
        }
    }
    
    /**
     * Calculates the signature.
     *
     * @param Element Contains the element to be signed.
     * @param Cert    Contains the signer certificate; the signature method is chosen by its algorithm.
     */
    public final void sign(TElXMLDOMElement Element, TElX509Certificate Cert)
    {
        sign(Element, Cert, true);
    }
    
    /**
     * Calculates the signature.
     *
     * @param Element    Contains the element to be signed.
     * @param Cert       Contains the signer certificate; the signature method is chosen by its algorithm.
     * @param IncludeKey Specifies whether the key info is written into the signature.
     */
    public final void sign(TElXMLDOMElement Element, TElX509Certificate Cert, boolean IncludeKey)
    {
        sign(Element, Cert, IncludeKey, true, (short)8);
    }
    
    /**
     * Calculates the signature.
     *
     * @param Element           Contains the element to be signed.
     * @param Cert              Contains the signer certificate; the signature method is chosen by its algorithm.
     *                          May be <b>null</b> only in asynchronous mode.
     * @param IncludeKey        Specifies whether the key info is written into the signature.
     * @param IncludeKeyValue   Specifies whether the code should write the public key into the signature.
     * @param IncludeDataParams Specifies which certificate data is included into KeyInfo.
     */
    public void sign(TElXMLDOMElement Element, TElX509Certificate Cert, boolean IncludeKey, boolean IncludeKeyValue, short IncludeDataParams)
    {
        TElXMLDOMElement Sig = null;
        TElXMLKeyInfoX509Data KeyData = null;
        
        if (getIsCalculated())
        {
            throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
        }
        
        if ((FSOAPMessage == null))
            throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
        if (getReferences().getCount() == 0)
            throw new EElXMLSOAPSecurityError(729607, "Nothing to sign");
        // A missing certificate is allowed only in asynchronous mode, where the key is supplied
        // later.
        if ((Cert == null) && !FAsyncMode)
            throw new EElXMLSOAPSecurityError(729608, "No certificate");
        
        // Without a certificate the signature is prepared with no key data and a fixed signature
        // method.
        if (Cert == null)
            Sig = internalSign(Element, null, (short)2, IncludeKey);
          
        else 
            
        {
            KeyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
            try
            {
                KeyData.setCertificate(Cert);
                KeyData.setIncludeDataParams(IncludeDataParams);
                KeyData.setIncludeKeyValue(IncludeKeyValue);
                // The signature method is derived from the certificate's public key algorithm
                // together with the references digest method.
                Sig = internalSign(Element, KeyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(Cert.getPublicKeyAlgorithm(), FReferencesDigestMethod, false), IncludeKey);
            }
            
            finally
            {
                {
                    Object[] TempObj = {KeyData};
                    SBUtils.freeAndNil(TempObj);
                    KeyData = (TElXMLKeyInfoX509Data) TempObj[0];
                }
            }
        } 
        
        loadFromXML(Sig, FSOAPMessage);
    }
    
    /**
     * Calculates the signature.
     *
     * @param Element         Contains the element to be signed.
     * @param KeyData         Supplies the key data to be written to the signature.
     * @param SignatureMethod Signature algorithm.
     * @param IncludeKey      Specifies whether the key info is written into the signature.
     */
    public void sign(TElXMLDOMElement Element, TElXMLKeyInfoData KeyData, short SignatureMethod, boolean IncludeKey)
    {
        if (getIsCalculated())
        {
            throw new EElXMLSOAPSecurityError(729603, "Cannot sign (signature already calculated)");
        }
        
        if ((FSOAPMessage == null))
            throw new EElXMLSOAPSecurityError(729602, "The signature handler is not attached to the envelope");
        if (getReferences().getCount() == 0)
            throw new EElXMLSOAPSecurityError(729607, "Nothing to sign");
        // KeyData is required here even in asynchronous mode; only the certificate overload
        // accepts a missing key.
        if (KeyData == null)
            throw new EElXMLSOAPSecurityError(729609, "No key data");
        
        loadFromXML(internalSign(Element, KeyData, SignatureMethod, IncludeKey), FSOAPMessage);
    }
    
    /**
     * Validates the signature; if no key was found, tries the specified certificates.
     *
     * @param CertStorage Contains possible signer certificates.
     * @return Verification status.
     */
    public final TSBXMLSOAPSignatureValidationStatus validate(TElCustomCertStorage CertStorage)
    {
        TSBXMLSOAPSignatureValidationStatus Result;
        TElXMLKeyInfoX509Data KeyInfo = null;
        
        Result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        // The full search of validate() runs first, and it throws 729604 if the signature was
        // never calculated. The given certificates are tried only when it ends with the status of
        // ordinal 2 or 4.
        Result = validate();
        if ((Result.fpcOrdinal() == 2) || (Result.fpcOrdinal() == 4))
        {
            KeyInfo = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
            FVerifier.setKeyData(KeyInfo);
            try
            {
                // CertStorage must not be null once this fallback runs. The loop stops at the
                // first certificate giving a status other than ordinal 2; otherwise the last
                // status is returned.
                for (int index = 0, last = CertStorage.getCount() - 1; index <= last; index++)
                {
                    KeyInfo.setCertificate(CertStorage.getCertificate(index));
                    Result = internalValidate();
                    if (Result.fpcOrdinal() != 2)
                    {
                        FSignerCertificate = FVerifier.getSignerCertificate();
                        break;
                    }
                }
            }
            
            finally
            {
                {
                    Object[] TempObj = {KeyInfo};
                    SBUtils.freeAndNil(TempObj);
                    KeyInfo = (TElXMLKeyInfoX509Data) TempObj[0];
                }
                FVerifier.setKeyData(null);
            }
        }
        return Result;
    }
    
    /**
     * Validates the signature against the specified certificate.
     *
     * @param Cert Specifies the signer's certificate.
     * @return Verification status.
     */
    public final TSBXMLSOAPSignatureValidationStatus validate(TElX509Certificate Cert)
    {
        TSBXMLSOAPSignatureValidationStatus Result;
        TElXMLKeyInfoX509Data KeyData = null;
        
        Result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        FSignerCertificate = null;
        FSignerKeyData = null;
        // Both checks come after the signer fields are cleared, so a rejected call also erases
        // earlier results.
        if (Cert == null)
            throw new EElXMLSOAPSecurityError(729608, "No certificate");
        if (!getIsCalculated() || (FVerifier == null))
            throw new EElXMLSOAPSecurityError(729604, "Cannot validate (signature is not calculated)");
        
        KeyData = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
        KeyData.setCertificate(Cert);
        FVerifier.setKeyData(KeyData);
        try
        {
            Result = internalValidate();
            // The signer certificate is recorded for every status except the one with ordinal 2.
            if (Result.fpcOrdinal() != 2)
                FSignerCertificate = FVerifier.getSignerCertificate();
        }
        
        finally
        {
            {
                Object[] TempObj = {KeyData};
                SBUtils.freeAndNil(TempObj);
                KeyData = (TElXMLKeyInfoX509Data) TempObj[0];
            }
            FVerifier.setKeyData(null);
        }
        
        return Result;
    }
    
    /**
     * Validates the signature against the specified key data.
     *
     * @param KeyData Contains possible signer key data.
     * @return Verification status.
     */
    public final TSBXMLSOAPSignatureValidationStatus validate(TElXMLKeyInfoData KeyData)
    {
        TSBXMLSOAPSignatureValidationStatus Result;
        
        Result = TSBXMLSOAPSignatureValidationStatus.ssvsUnknown;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        FSignerCertificate = null;
        FSignerKeyData = null;
        if (KeyData == null)
            throw new EElXMLSOAPSecurityError(729609, "No key data");
        if (!getIsCalculated() || (FVerifier == null))
            throw new EElXMLSOAPSecurityError(729604, "Cannot validate (signature is not calculated)");
        // KeyData stays assigned to the verifier after return and is not freed here.
        FVerifier.setKeyData(KeyData);
        Result = internalValidate();
        // KeyData is recorded as the signer key data for every status except the one with ordinal
        // 2.
        if (Result.fpcOrdinal() != 2)
            FSignerKeyData = KeyData;
        return Result;
    }
    
    /**
     * Method pointer used to call the virtual class constructor.
     */
    public static final class CreateMethodPointer extends MethodPointer
    {
        public CreateMethodPointer()
        {
        }
        
        public CreateMethodPointer(Object Target, String MethodName, Class[] ParamTypes)
        {
            super(Target, MethodName, ParamTypes);
        }
        
        public CreateMethodPointer(ClassTypeDescriptor Source)
        {
            super(Source);
        }
        
        public final TElXMLSOAPBaseSignatureHandler invoke()
        {
            // The invoked method's result is cast to the handler type.
            return (TElXMLSOAPBaseSignatureHandler) invokeObjectFunc(new Object[0]);
        }
    }
    
}
