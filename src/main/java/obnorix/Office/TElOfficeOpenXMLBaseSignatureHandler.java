package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.XML.Security.SignatureKeyInfoUtil;

import java.io.ByteArrayOutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXAdESProcessor;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLC14NTransform;
import obnorix.XML.Security.TElXMLKeyInfoData;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLManifest;
import obnorix.XML.Security.TElXMLObject;
import obnorix.XML.Security.TElXMLObjectList;
import obnorix.XML.Security.TElXMLProperties;
import obnorix.XML.Security.TElXMLProperty;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.Security.TElXMLSignatureProperties;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Base signature handler that creates and validates XML signatures stored as signature parts
 * of an Office Open XML package.
 */
public abstract class TElOfficeOpenXMLBaseSignatureHandler extends obnorix.Office.TElOfficeOpenXMLCustomSignatureHandler
{
    /**
     * Creates a handler with no owner; every field starts from the initializers below.
     */
    public TElOfficeOpenXMLBaseSignatureHandler()
    {
        super();
    }
    
    /**
     * Creates a handler attached to AOwner through the inherited constructor.
     */
    public TElOfficeOpenXMLBaseSignatureHandler(TSBBaseObject AOwner)
    {
        super(AOwner);
    }
    
    /**
     * Event holders for the three signing hooks. The getters return copies of these, the setters
     * copy into them, and the do methods fire them only when a handler method is assigned.
     */
    protected TSBOfficeXMLPrepareSignatureEvent FOnPrepareSignature = new TSBOfficeXMLPrepareSignatureEvent();
    
    protected TSBOfficeXMLBeforeSignEvent FOnBeforeSign = new TSBOfficeXMLBeforeSignEvent();
    
    protected TSBOfficeXMLAfterSignEvent FOnAfterSign = new TSBOfficeXMLAfterSignEvent();
    
    /**
     * Signed-part objects owned by this handler. The digest manifest is built from them in
     * internalSign and rebuilt from it in loadFromPart. reset and deleteSignedPart free the
     * entries; URIs are kept unique by the add and insert methods.
     */
    protected ArrayList FSignedParts = new ArrayList();
    
    /**
     * Signing time written into the idSignatureTime property; internalSign fills it with the
     * current UTC time when it is empty, and loadFromPart reloads it.
     */
    protected TElOfficeXMLSignatureTime FSignatureTime = new TElOfficeXMLSignatureTime();
    
    /**
     * Certificates found while loading: parts linked from the signature part plus those extracted
     * from KeyInfo. The parameterless validate tries these first.
     */
    protected TElCustomCertStorage FCertificates = new TElMemoryCertStorage(null);
    
    /**
     * Digest method copied into each signed part when it is created and used for the
     * package-object reference; loadFromPart overwrites it with the method found in the loaded
     * signature.
     */
    protected short FDigestMethod = (short) 1;
    
    /**
     * Id given to the Signature element; internalSign also uses it to build the "#id" target of
     * the signature-time property.
     */
    protected String FSignatureId = "idSignature1";
    
    /**
     * Preferred file name of the signature part under the origin part's path; createSignaturePart
     * falls back to a numbered sig name when it is empty or already taken.
     */
    protected String FSignaturePartName = "";
    
    /**
     * Caller-supplied extra certificates that validate tries after FCertificates; reset and
     * Destroy leave it untouched and never free it.
     */
    protected TElCustomCertStorage FCertStorage;
    
    /**
     * Embedding mode used by the sign and completeAsyncSign overloads that take no embedding
     * argument.
     */
    protected TSBOfficeOpenXMLEmbedCertificate FEmbedCertificateDefault = TSBOfficeOpenXMLEmbedCertificate.ecInSignature;
    
    /**
     * Parsed signature XML, set by loadFromPart and freed by reset; completeAsyncSign and
     * updateSignature need it to be present.
     */
    protected TElXMLDOMDocument FSignatureDocument = null;

    /**
     * Verifier built by loadFromPart over FSignatureDocument; validate loads it lazily when it or
     * the document is null.
     */
    protected TElXMLVerifier FVerifier = null;

    /**
     * Certificate or key data that produced the last accepted validation result; every validate
     * call clears both before trying.
     */
    protected TElX509Certificate FSignerCertificate = null;

    protected TElXMLKeyInfoData FSignerKeyData = null;

    /**
     * XAdES processor used while signing or verifying. FOwnXAdESProcessor decides whether reset,
     * setXAdESProcessor and generateXAdES free it or only drop it.
     */
    protected TElXAdESProcessor FXAdESProcessor = null;

    protected boolean FOwnXAdESProcessor = false;

    /**
     * Asynchronous signing state. beginAsyncOperation sets mode, parameters and a copy of the
     * caller state; internalSign fills FAsyncState; endAsyncOperation clears the parameters and
     * returns it.
     */
    protected boolean FAsyncMode = false;

    protected TElDCAsyncState FAsyncState = null;

    protected TElDCParameters FAsyncPars = null;

    protected byte[] FAsyncData = SBUtils.emptyArray();

    /**
     * Calls reset first, so signed parts, the verifier, the document and an owned XAdES processor
     * are released before the collections that reset itself clears are freed; only then is the
     * inherited cleanup run.
     */
    @Override
    public void Destroy()
    {
        reset();
        Object[] certificatesRef = {FCertificates};
        SBUtils.freeAndNil(certificatesRef);
        FCertificates = (TElCustomCertStorage) certificatesRef[0];
        Object[] signatureTimeRef = {FSignatureTime};
        SBUtils.freeAndNil(signatureTimeRef);
        FSignatureTime = (TElOfficeXMLSignatureTime) signatureTimeRef[0];
        Object[] signedPartsRef = {FSignedParts};
        SBUtils.freeAndNil(signedPartsRef);
        FSignedParts = (ArrayList) signedPartsRef[0];
        String[] signatureIdRef = new String[]{FSignatureId};
        SBUtils.releaseString(signatureIdRef);
        FSignatureId = signatureIdRef[0];
        String[] signaturePartNameRef = new String[]{FSignaturePartName};
        SBUtils.releaseString(signaturePartNameRef);
        FSignaturePartName = signaturePartNameRef[0];
        super.Destroy();
    }

    /**
     * Hooks that subclasses implement for the core-properties and document-specific parts of the
     * package.
     */
    public abstract void addCoreProperties();

    public abstract void addDocument();

    /**
     * Adds a relationship source type to the signed relationship part of partURI. An existing
     * entry is reused, looked up by the URI of the part whose relationships are signed rather than
     * by the relationships URI. Otherwise a new one is created with the handler's current digest
     * method.
     */
    public final void addPartRelationshipSourceType(String partURI, String sourceType)
    {
        TElOfficeOpenXMLSignedRelationshipPart signedPart;

        // Signed parts are frozen once a signature is calculated, because the manifest would no
        // longer match them.
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

        if ((partURI == null) || (partURI.length() == 0))
            throw new EElOfficeSecurityError(733483, "No package part available");

        // Several calls for the same part therefore accumulate source types on one entry instead
        // of adding duplicates.
        signedPart = getSignedRelationshipPartByPartURI(partURI);
        if (signedPart == null)
        {
            signedPart = new TElOfficeOpenXMLSignedRelationshipPart(this, SBOfficeXMLCore.getRelationshipURI(partURI),
                    "application/vnd.openxmlformats-package.relationships+xml", partURI);
            signedPart.FDigestMethod = FDigestMethod;
            FSignedParts.add_2(signedPart);
        }
        signedPart.addSourceType(sourceType);
    }

    /**
     * Signs all relationships of part by adding one signed relationship part keyed by its
     * relationships URI, with every relationship id as a source id. Returns the list index of the
     * new entry.
     */
    public final int addPartRelationships(TElOfficePackagePart part)
    {
        String relationshipURI;

        int result = -1;
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

        if (part == null)
            throw new EElOfficeSecurityError(733483, "No package part available");

        // A part without relationships has no relationships part to sign, so it is refused rather
        // than added empty.
        if (part.getRelationships().getCount() == 0)
            throw new EElOfficeSecurityError(733484, "No relationsips");

        relationshipURI = SBOfficeXMLCore.getRelationshipURI(part.getURI());

        // Duplicate check is by the relationships URI, so this fails if
        // addPartRelationshipSourceType already created an entry for the same part.
        if (getSignedPartByURI(relationshipURI) != null)
            throw new EElOfficeSecurityError(733492, "Signed relationship part already exists");

        TElOfficeOpenXMLSignedRelationshipPart signedPart = new TElOfficeOpenXMLSignedRelationshipPart(this,
                relationshipURI, "application/vnd.openxmlformats-package.relationships+xml", part.getURI());
        signedPart.FDigestMethod = FDigestMethod;
        result = FSignedParts.add_2(signedPart);
        // Each relationship id is recorded, so the entry covers the whole relationship set of the
        // part at this moment; relationships added later are not included.
        for (int i = 0, stop_0 = part.getRelationships().getCount() - 1; i <= stop_0; i++)
            signedPart.addSourceId(part.getRelationships().getRelationship(i).getID());
        return result;
    }

    /**
     * Adds a caller-built signed part as-is. Unlike addPart its digest method is not overwritten,
     * and the handler frees it on reset or deleteSignedPart. Returns the list index.
     */
    public final int addSignedPart(TElOfficeOpenXMLSignedPart part)
    {
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

        if (part == null)
            throw new EElOfficeSecurityError(733485, "No signed part available");

        if (getSignedPartByURI(part.getURI()) != null)
            throw new EElOfficeSecurityError(733493, "Signed part already exists");

        return FSignedParts.add_2(part);
    }

    /**
     * Switches internalSign to asynchronous mode. The state is copied, so later changes to the
     * caller's array do not reach the operation. FAsyncMode stays set after endAsyncOperation;
     * only reset clears it.
     */
    public final void beginAsyncOperation(TElDCParameters parameters, byte[] state)
    {
        // Clears any earlier async result, so endAsyncOperation returns null unless internalSign
        // produces a new state.
        FAsyncMode = true;
        FAsyncPars = parameters;
        FAsyncState = null;
        FAsyncData = SBBufferUtils.cloneArray(state);
    }

    /**
     * Subclass check of references other than the package object. internalValidate turns a false
     * answer into svsInvalidApplicationObjectReferenceDigest.
     */
    public abstract boolean checkCustomReferences(TElXMLReferenceList references);

    /**
     * Returns a package part holding the certificate and reports through isNew whether a fresh
     * part was written. A part named after the serial number is reused when its stored bytes equal
     * the certificate. Otherwise, or when the certificate has no serial number, a new numbered
     * part is created.
     */
    public final TElOfficePackagePart createCertificatePart(TElX509Certificate certificate, TSBBoolean isNew)
    {
        TElOfficePackagePart result = null;
        TElStream source = null;
        byte[] certBytes = new byte[0];

        String certificatePartName = "";

        // isNew starts true and is cleared only when an existing part is found to hold exactly
        // this certificate.
        TSBBoolean.assign(true).fpcDeepCopy(isNew);

        if ((certificate.getSerialNumber() != null) && (certificate.getSerialNumber().length > 0))
        {
            // First choice is a part named from the serial number bytes, placed beside the origin
            // part's path with a .cer extension.
            certificatePartName = SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI()) + "/" + SBBufferUtils.binaryToString(certificate.getSerialNumber()) + ".cer";

            result = FPackage.getPart(certificatePartName);

            // reuse existing
            if (result != null)
            {
                source = result.getStream();
                try
                {
                    // Existing content is compared only when its size equals the certificate size
                    // and is at most 32768 bytes. A size mismatch keeps isNew true, so a fresh
                    // numbered part is created instead of overwriting the existing one.
                    if ((certificate.getCertificateSize() == SBStreams.streamSize(source)) && (SBStreams.streamSize(source) <= 32768L))
                    {
                        certBytes = (byte[]) ArrayHelper.resizeArray(certBytes, new byte[(int) SBStreams.streamSize(source)], false, true);
                        source.setPosition(0L);
                        source.read(certBytes, 0, certBytes != null ? certBytes.length : 0);

                        // the part is new unless it holds exactly this certificate
                        TSBBoolean.assign(!SBBufferUtils.compareMem(certBytes, certificate.getCertificateBinary())).fpcDeepCopy(isNew);
                    }
                }
                finally
                {
                    // The stream is closed in finally, so a failed read does not leave the
                    // existing part open.
                    result.closeStream();
                }

                // When the bytes match, the existing part is returned and no relationship target
                // changes.
                if (TSBBoolean.not(isNew))
                    return result;

                // Clearing the name forces the numbered-name search below. If no part existed
                // under the serial name, the name stays set and a new part is created under it.
                certificatePartName = "";
            }
        }

        // create new
        if ((certificatePartName == null) || (certificatePartName.length() == 0))
        {
            // Searches for the first free certN.cer name. For example, with cert1.cer and
            // cert2.cer already present under the path, i=1 and i=2 are taken and the part becomes
            // cert3.cer.
            certificatePartName = SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI());
            for (int i = 1; ; i++)
            {
                if (FPackage.getPart(certificatePartName + "/cert" + SBStrUtils.intToStr(i) + ".cer") == null)
                {
                    certificatePartName = certificatePartName + "/cert" + SBStrUtils.intToStr(i) + ".cer";
                    break;
                }
            }
        }

        // Writes the certificate's saved form into the new part. Any failure deletes the
        // half-created part and rethrows the original throwable unchanged.
        result = getPackage().createPart(certificatePartName, "application/vnd.openxmlformats-package.digital-signature-certificate", 65536L);
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            certificate.saveToStream(bos);
            result.getStream(false).write(SBUtils.jByteArrayToByteArray(bos.toByteArray()), 0, bos.size());
            result.closeStream();
        }
        catch (java.lang.Throwable e)
        {
            getPackage().deletePart(certificatePartName);
            // rethrow lets the caught Throwable pass through without being wrapped or declared.
            throw rethrow(e);
        }
        return result;
    }

    /**
     * Subclass hooks that add extra objects and references to the signature being built;
     * internalSign calls them after the package-object reference and object are set up.
     */
    public abstract void createCustomObjects(TElXMLObjectList objects, String signatureTarget, TElXMLDOMDocument signatureDocument, TElXMLCustomFormatter formatter);

    public abstract void createCustomReferences(TElXMLReferenceList references);

    /**
     * Creates the signature XML part and links it from the origin part. The origin relationship is
     * always added last, which the sign overloads rely on when they delete the final relationship
     * during rollback.
     */
    public final void createSignaturePart()
    {
        String originPartPath = SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI());
        // The preferred name is used only if it is set and free; otherwise the first unused
        // sigN.xml is taken, so sig1.xml and sig2.xml existing yields sig3.xml.
        if ((FSignaturePartName == null) || (FSignaturePartName.length() == 0) || (FPackage.getPart(originPartPath + "/" + FSignaturePartName) != null))
        {
            for (int i = 1; ; i++)
            {
                if (FPackage.getPart(originPartPath + "/sig" + SBStrUtils.intToStr(i) + ".xml") == null)
                {
                    FSignaturePart = getPackage().createPart(originPartPath + "/sig" + SBStrUtils.intToStr(i) + ".xml",
                            "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml", 65536L);
                    break;
                }
            }
        }
        else
            FSignaturePart = getPackage().createPart(originPartPath + "/" + FSignaturePartName,
                    "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml", 65536L);

        // The relationship target is relative to the origin part's path and gets a fresh unique
        // id.
        FOriginPart.getRelationships().add(SBOfficeXMLCore.generateUniqueIdForRelationship(FOriginPart.getRelationships()),
                SBOfficeXMLCore.getRelativePartURI(FSignaturePart.getURI(), SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI())),
                "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature");
    }

    /**
     * Frees the signed part and then removes its slot; only allowed before the signature is
     * calculated.
     */
    public final void deleteSignedPart(int index)
    {
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");


        ((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(index)).Free();
        FSignedParts.removeAt(index);
    }

    /**
     * Fired after the signature is saved or its async operation started, and before the document
     * is written to the signature part.
     */
    public void doAfterSign(TElXMLSigner signer)
    {
        if (FOnAfterSign.method.method != null)
            FOnAfterSign.invoke(this, signer);
    }

    /**
     * Fired after all references and objects are in place and just before the signer saves or
     * starts the async operation.
     */
    public void doBeforeSign(TElXMLSigner signer)
    {
        if (FOnBeforeSign.method.method != null)
            FOnBeforeSign.invoke(this, signer);
    }

    /**
     * Fired after the signer is fully configured and before generateSignature, so a handler can
     * still change signer settings.
     */
    public void doPrepareSignature(TElXMLSigner signer)
    {
        if (FOnPrepareSignature.method.method != null)
            FOnPrepareSignature.invoke(this, signer);
    }

    /**
     * Drops the parameters and returns the state produced by internalSign, or null if no
     * asynchronous signature was started.
     */
    public final TElDCAsyncState endAsyncOperation()
    {
        FAsyncPars = null;
        return FAsyncState;
    }

    public TElCustomCertStorage getCertStorage()
    {
        return FCertStorage;
    }

    public TElCustomCertStorage getCertificates()
    {
        return FCertificates;
    }

    public short getDigestMethod()
    {
        return FDigestMethod;
    }

    /**
     * The event getters hand out copies of the stored holder, so changing the returned object does
     * not alter the handler.
     */
    public TSBOfficeXMLAfterSignEvent getOnAfterSign()
    {
        TSBOfficeXMLAfterSignEvent tempVar = new TSBOfficeXMLAfterSignEvent();
        FOnAfterSign.fpcDeepCopy(tempVar);
        return tempVar;
    }

    public TSBOfficeXMLBeforeSignEvent getOnBeforeSign()
    {
        TSBOfficeXMLBeforeSignEvent tempVar = new TSBOfficeXMLBeforeSignEvent();
        FOnBeforeSign.fpcDeepCopy(tempVar);
        return tempVar;
    }

    public TSBOfficeXMLPrepareSignatureEvent getOnPrepareSignature()
    {
        TSBOfficeXMLPrepareSignatureEvent tempVar = new TSBOfficeXMLPrepareSignatureEvent();
        FOnPrepareSignature.fpcDeepCopy(tempVar);
        return tempVar;
    }

    public boolean getOwnXAdESProcessor()
    {
        return FOwnXAdESProcessor;
    }

    public String getSignatureId()
    {
        return FSignatureId;
    }

    public String getSignaturePartName()
    {
        return FSignaturePartName;
    }

    public TElOfficeXMLSignatureTime getSignatureTime()
    {
        return FSignatureTime;
    }

    /**
     * Bounds are checked here, so an out-of-range index raises an Office security error carrying
     * the index.
     */
    public final TElOfficeOpenXMLSignedPart getSignedPart(int index)
    {
        if ((index < 0) || (FSignedParts.getCount() <= index))
            throw new EElOfficeSecurityError(733187, "Index out of bounds (%d)", index);

        return (TElOfficeOpenXMLSignedPart)FSignedParts.getItem(index);
    }

    /**
     * Returns the first signed part whose URI compares equal through comparePartURI, or null;
     * every duplicate check in this class relies on it.
     */
    public final TElOfficeOpenXMLSignedPart getSignedPartByURI(String partURI)
    {
        for (int i = 0, stop_0 = FSignedParts.getCount() - 1; i <= stop_0; i++)
        {
            if (SBOfficeXMLCore.comparePartURI(((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)).getURI(), partURI) == 0)
                return ((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i));
        }
        return null;
    }

    public final int getSignedPartCount()
    {
        return FSignedParts.getCount();
    }

    /**
     * Matches only relationship entries, by the URI of the part whose relationships they sign
     * rather than by their own URI.
     */
    public final TElOfficeOpenXMLSignedRelationshipPart getSignedRelationshipPartByPartURI(String partURI)
    {
        for (int i = 0, stop_0 = FSignedParts.getCount() - 1; i <= stop_0; i++)
        {
            if ((((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)) instanceof TElOfficeOpenXMLSignedRelationshipPart) && (SBOfficeXMLCore.comparePartURI(((TElOfficeOpenXMLSignedRelationshipPart)FSignedParts.getItem(i)).getPartURI(), partURI) == 0))
            {
                return ((TElOfficeOpenXMLSignedRelationshipPart)FSignedParts.getItem(i));
            }
        }
        return null;
    }

    public TElX509Certificate getSignerCertificate()
    {
        return FSignerCertificate;
    }

    public TElXMLKeyInfoData getSignerKeyData()
    {
        return FSignerKeyData;
    }

    public TElXMLVerifier getVerifier()
    {
        return FVerifier;
    }

    public TElXAdESProcessor getXAdESProcessor()
    {
        return FXAdESProcessor;
    }

    /**
     * Same checks as addSignedPart, but places the part at index so manifest order can be
     * controlled.
     */
    public final void insertSignedPart(int index, TElOfficeOpenXMLSignedPart part)
    {
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

        if (part == null)
            throw new EElOfficeSecurityError(733485, "No signed part available");


        if (getSignedPartByURI(part.getURI()) != null)
            throw new EElOfficeSecurityError(733493, "Signed part already exists");


        FSignedParts.insert(index, part);
    }

    /**
     * Builds the XML signature into a new DOM document and writes it to FSignaturePart, using
     * keyData for the key and includeKey to embed key info. Non-async mode generates and saves at
     * once; async mode starts the operation and stores the state. FCalculated is set only when
     * every step finishes without an exception.
     */
    public final void internalSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean includeKey)
    {
        TSBObject rootObject = new TSBObject();
        // Core properties are flushed first so that their part content is current before digests
        // are taken over it.
        FPackage.flushCoreProperties();
        String signtime = FSignatureTime.getValue();
        // A signing time already set by the caller is kept; only an empty value is replaced with
        // the current UTC time.
        if ((signtime == null) || (signtime.length() == 0))
            FSignatureTime.setValueUTC(SBDateUtils.utcNow());

        TElXMLDOMDocument doc = new TElXMLDOMDocument();
        TElXMLSigner signer = new TElXMLSigner(null);
        try
        {
            signer.setCryptoProviderManager(getCryptoProviderManager());

            // Only a XAdES signer is attached, so a verifier left by loadFromPart is ignored here.
            // Qualifying properties are generated on demand when generateXAdES has not already
            // done so.
            if (FXAdESProcessor instanceof TElXAdESSigner)
            {
                signer.setXAdESProcessor((TElXAdESSigner) FXAdESProcessor);

                if (signer.getXAdESProcessor().getQualifyingProperties() == null)
                {
                    signer.getXAdESProcessor().generate();
                }
            }

            signer.setSignatureType((short) 4);
            signer.setCanonicalizationMethod((short) 1);
            signer.setSignatureMethod(signatureMethod);
            // The reference to the package object must be added before generateSignature. The
            // object it points to, idPackageObject, is filled in after that call.
            TElXMLReference objectRef = new TElXMLReference();
            objectRef.setURI("#idPackageObject");
            objectRef.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
            objectRef.setDigestMethod(FDigestMethod);
            signer.getReferences().add(objectRef);
            createCustomReferences(signer.getReferences());
            signer.setIncludeKey(includeKey);
            signer.setKeyData(keyData);
            doPrepareSignature(signer);

            if (!FAsyncMode)
                signer.generateSignature();
            else
                signer.generateSignatureAsync();

            // The id is set after generation, and the signature-time target below is built from it
            // as "#" followed by this id.
            signer.getSignature().setID(FSignatureId);

            TElXMLObject objectData = new TElXMLObject();
            signer.getSignature().getObjects().add(objectData);
            objectData.setID("idPackageObject");
            TElXMLReferenceList manifestData = new TElXMLManifest();
            objectData.getDataList().add_2(manifestData);

            // Each signed part contributes one manifest reference. A digest is computed only when
            // createReference left the digest value empty, so precomputed digests are kept.
            for (int i = 0, stop_0 = FSignedParts.getCount() - 1; i <= stop_0; i++)
            {
                TElXMLReference objRef = ((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)).createReference();
                byte[] digest = objRef.getDigestValue();
                if ((digest == null) || (digest.length == 0))
                    ((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)).calculateDigest(objRef);

                manifestData.add(objRef);
            }

            TElXMLProperty signTimeData = new TElXMLProperty();
            signTimeData.setID("idSignatureTime");
            String[] __tempVar__0 = new String[1];
            __tempVar__0[0] = "";
            ArrayHelper.concat("#", signer.getSignature().getID(), __tempVar__0);
            signTimeData.setTarget(__tempVar__0[0]);
            // A placeholder element carries the SignatureTime XML as its child; setOwnPropertyNode
            // hands the node to the property.
            signTimeData.setPropertyNode(doc.createElement("dummy"));
            signTimeData.setOwnPropertyNode(true);
            signTimeData.getPropertyNode().appendChild(FSignatureTime.saveToXML(doc));
            TElXMLProperties signTimeDataItem = new TElXMLSignatureProperties();
            signTimeDataItem.add(signTimeData);
            objectData.getDataList().add_2(signTimeDataItem);
            // Custom objects receive the "#id" target so subclasses can point their properties at
            // the same signature.
            createCustomObjects(signer.getSignature().getObjects(), signTimeData.getTarget(), doc, null);

            doBeforeSign(signer);
            if (!FAsyncMode)
            {
                // The signer writes into the document through rootObject; async mode does the same
                // but keeps the state for later completion.
                TSBObject.assign((Object) doc).fpcDeepCopy(rootObject);
                signer.save(rootObject);
            }
            else
            {
                TSBObject.assign((Object) doc).fpcDeepCopy(rootObject);
                FAsyncState = signer.initiateAsyncSign(FAsyncPars, rootObject, FAsyncData);
            }

            TElXMLDOMNode root = (TElXMLDOMNode)rootObject.value;
            doAfterSign(signer);

            // Written only after the after-sign event, so handler changes to the document are
            // included in the saved part.
            doc.saveToStream(FSignaturePart.getStream(false));
            FSignaturePart.closeStream();
        }
        finally
        {
            // Signer and document are freed even on failure; FCalculated is then never set, so the
            // handler can still be changed and signed again.
            Object[] signerRef = {signer};
            SBUtils.freeAndNil(signerRef);
            Object[] docRef = {doc};
            SBUtils.freeAndNil(docRef);
        }
        FCalculated = true;
    }

    /**
     * Subclass queries telling whether the core-properties part and the main document are among
     * the signed parts.
     */
    public abstract boolean isCorePropertiesSigned();

    public abstract boolean isDocumentSigned();

    /**
     * Subclass hook that reads back the custom objects created by createCustomObjects when a
     * signature is loaded.
     */
    public abstract void loadCustomObjects(TElXMLObjectList objects);

    /**
     * Returns the handler to an unsigned, unloaded state while keeping the signature id, part
     * name, external cert storage and event handlers.
     */
    @Override
    public void reset()
    {
        super.reset();
        // Each entry is freed and its slot nulled before clear, so the list holds no freed objects
        // at any point.
        for (int i = 0, stop_0 = FSignedParts.getCount() - 1; i <= stop_0; i++)
        {
            ((TElOfficeOpenXMLSignedPart)FSignedParts.getItem(i)).Free();
            FSignedParts.setItem(i, null);
        }
        FSignedParts.clear();
        Object[] signatureDocumentRef = {FSignatureDocument};
        SBUtils.freeAndNil(signatureDocumentRef);
        FSignatureDocument = (TElXMLDOMDocument) signatureDocumentRef[0];
        Object[] verifierRef = {FVerifier};
        SBUtils.freeAndNil(verifierRef);
        FVerifier = (TElXMLVerifier) verifierRef[0];
        FSignatureTime.clear();
        FCertificates.clear();
        FSignerCertificate = null;
        FSignerKeyData = null;
        // Digest method goes back to its initial value, which matters because loadFromPart may
        // have replaced it.
        FDigestMethod = (short) 1;
        FAsyncMode = false;
        FAsyncState = null;
        FAsyncPars = null;
        FAsyncData = SBUtils.emptyArray();
        // A processor not owned by the handler is only dropped; an owned one is freed.
        if (!FOwnXAdESProcessor)
            FXAdESProcessor = null;
        else
        {
            Object[] processorRef = {FXAdESProcessor};
            SBUtils.freeAndNil(processorRef);
            FXAdESProcessor = (TElXAdESProcessor) processorRef[0];
        }
    }

    public void setCertStorage(TElCustomCertStorage storage)
    {
        FCertStorage = storage;
    }

    /**
     * Changing the digest method affects only signed parts created after this call; existing
     * entries keep the value copied into them.
     */
    public final void setDigestMethod(short digestMethod)
    {
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");

        FDigestMethod = digestMethod;
    }

    public void setOnAfterSign(TSBOfficeXMLAfterSignEvent event)
    {
        event.fpcDeepCopy(FOnAfterSign);
    }

    public void setOnBeforeSign(TSBOfficeXMLBeforeSignEvent event)
    {
        event.fpcDeepCopy(FOnBeforeSign);
    }

    public void setOnPrepareSignature(TSBOfficeXMLPrepareSignatureEvent event)
    {
        event.fpcDeepCopy(FOnPrepareSignature);
    }

    /**
     * The ownership flag is independent of setXAdESProcessor; set it to match whichever processor
     * is installed.
     */
    public void setOwnXAdESProcessor(boolean ownProcessor)
    {
        FOwnXAdESProcessor = ownProcessor;
    }

    public void setSignatureId(String signatureId)
    {
        FSignatureId = signatureId;
    }

    public void setSignaturePartName(String signaturePartName)
    {
        FSignaturePartName = signaturePartName;
    }

    /**
     * Replaces the XAdES processor, freeing the old one first when it is owned. The ownership flag
     * is left as it was, so it should be set to match the new processor.
     */
    public final void setXAdESProcessor(TElXAdESProcessor processor)
    {
        TElXAdESProcessor current = FXAdESProcessor;
        if (current != processor)
        {
            if (FOwnXAdESProcessor)
            {
                Object[] processorRef = {current};
                SBUtils.freeAndNil(processorRef);
                FXAdESProcessor = (TElXAdESProcessor) processorRef[0];
            }
            FXAdESProcessor = processor;
        }
    }

    /**
     * Writes FSignatureDocument back into the signature part from the start, then sets the stream
     * length to the written position. This drops any leftover bytes when the new content is
     * shorter than the old.
     */
    public final void updateSignature()
    {
        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

        if (!getIsCalculated())
            throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");

        TElStream stream = FSignaturePart.getStream(false);
        try
        {
            stream.setPosition(0L);
            FSignatureDocument.saveToStream(stream);
            stream.setLength(stream.getPosition());
        }
        finally
        {
            FSignaturePart.closeStream();
        }
    }

    /**
     * Invoker that calls a class-level create method found by name and returns its result as a
     * handler.
     */
    public static final class CreateMethodInvoker extends VirtualClassMethodInvoker
    {

        public CreateMethodInvoker(MethodRecord AVMT)
        {
            super(AVMT);
        }

        public CreateMethodInvoker(Object AObj, String AMetName, Class[] AParameterTypes)
        {
            super(AObj, AMetName, AParameterTypes);
        }

        public CreateMethodInvoker()
        {
        }

        public final TElOfficeOpenXMLBaseSignatureHandler invoke()
        {
            return (TElOfficeOpenXMLBaseSignatureHandler)invokeObjectFunc(new Object[]{});
        }

    }

    /**
     * Looks up create__fpcvirtualclassmethod__ with a single Class parameter on AClass and invokes
     * it through a CreateMethodInvoker; the base implementation below returns null.
     */
    public static TElOfficeOpenXMLBaseSignatureHandler create(Class AClass)
    {
        // resolves the class's own create__fpcvirtualclassmethod__ by name
        CreateMethodInvoker tempVar = new CreateMethodInvoker();
        new CreateMethodInvoker(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(tempVar);
        return tempVar.invoke();
    }

    public static TElOfficeOpenXMLBaseSignatureHandler create__fpcvirtualclassmethod__(Class AClass)
    {
        return null;
    }

    /**
     * Signs another signature part in this package, adding it as a plain signed part. When it has
     * certificate relationships, a relationship entry covering only those relationship ids is
     * added as well.
     */
    public final void addCounterSignature(TElOfficePackagePart part)
    {
        String relationshipURI;

        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");


        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");


        if (part == null)
            throw new EElOfficeSecurityError(733483, "No package part available");


        // Only a part with the XML-signature content type is accepted as a countersignature
        // target.
        if (!part.getContentType().equals("application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml"))
            throw new EElOfficeSecurityError(733479, "Invalid package part content type");


        addPart(part);
        // The relationship entry is kept only when at least one certificate relationship was
        // found; otherwise it is freed and nothing further is added.
        if (part.getRelationships().getCount() > 0)
        {
            relationshipURI = SBOfficeXMLCore.getRelationshipURI(part.getURI());

            TElOfficeOpenXMLSignedRelationshipPart signedPart = new TElOfficeOpenXMLSignedRelationshipPart(this, relationshipURI,
                    "application/vnd.openxmlformats-package.relationships+xml", part.getURI());
            signedPart.FDigestMethod = FDigestMethod;
            for (int i = 0, stop_0 = part.getRelationships().getCount() - 1; i <= stop_0; i++)
                if (part.getRelationships().getRelationship(i).getRelationshipType().equals("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate"))
                    signedPart.addSourceId(part.getRelationships().getRelationship(i).getID());

            if (signedPart.getSourceIdCount() > 0)
                FSignedParts.add_2(signedPart);
            else
            {
                Object[] signedPartRef = {signedPart};
                SBUtils.freeAndNil(signedPartRef);
            }

        }

    }

    /**
     * Resolves partURI in the attached package and then follows the part overload; a missing
     * package or part raises an error before any list change.
     */
    public final int addPart(String partURI)
    {
        int result = -1;
        TElOfficePackagePart part;

        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");


        part = FPackage.getPart(partURI);
        if (part == null)
            throw new EElOfficeSecurityError(733483, "No package part available");


        result = addPart(part);
        return result;
    }

    /**
     * Adds part as a plain signed part using its URI, its content type and the current digest
     * method; returns the list index.
     */
    public final int addPart(TElOfficePackagePart part)
    {
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");

        if (part == null)
            throw new EElOfficeSecurityError(733483, "No package part available");

        if (getSignedPartByURI(part.getURI()) != null)
            throw new EElOfficeSecurityError(733493, "Signed part already exists");

        TElOfficeOpenXMLSignedPart signedPart = new TElOfficeOpenXMLSignedPart(this, part.getURI(), part.getContentType());
        signedPart.FDigestMethod = FDigestMethod;
        return FSignedParts.add_2(signedPart);
    }

    /**
     * Takes the signing certificate out of the async state, completes with the default embedding
     * mode and frees the extracted certificate afterwards, even on failure.
     */
    @Override
    public void completeAsyncSign(TElDCAsyncState asyncState)
    {
        TElX509Certificate certificate = SBOfficeSecurity.extractCertificateFromAsyncState(asyncState);
        try
        {
            completeAsyncSign(asyncState, certificate, FEmbedCertificateDefault);
        }
        finally
        {
            Object[] certificateRef = {certificate};
            SBUtils.freeAndNil(certificateRef);
        }
    }

    /**
     * Finishes an asynchronous signature on the loaded document. A missing certificate forces no
     * embedding. For ordinal 1 a certificate part and a relationship from the signature part are
     * created. The completed document is then written back and reloaded.
     */
    public final void completeAsyncSign(TElDCAsyncState asyncState, TElX509Certificate signingCertificate, TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        TSBBoolean newCertPartIsNew = new TSBBoolean();

        if (FSignatureDocument == null)
            throw new EElOfficeSecurityError(733510, "Cannot complete async sign (no signature)");

        if (signingCertificate == null)
            embedCertificate = TSBOfficeOpenXMLEmbedCertificate.ecNone;

        // Embedding as a signed part is refused here because the manifest is already fixed when
        // the async operation completes.
        if (embedCertificate.fpcOrdinal() == 2)
            throw new EElOfficeSecurityError(733495, "Cannot embed certificate into a signed part after signing");

        if (embedCertificate.fpcOrdinal() == 1)
        {
            TSBBoolean.assign(false).fpcDeepCopy(newCertPartIsNew);
            TElOfficePackagePart newCertPart = createCertificatePart(signingCertificate, newCertPartIsNew);
            FSignaturePart.getRelationships().add(SBOfficeXMLCore.generateUniqueIdForRelationship(FSignaturePart.getRelationships()),
                    SBOfficeXMLCore.getRelativePartURI(newCertPart.getURI(), SBOfficeXMLCore.getPartURIPath(FSignaturePart.getURI())),
                    "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
            if (embedCertificate.fpcOrdinal() == 2)
            {
                addPart(newCertPart);
                addPartRelationshipSourceType(FSignaturePart.getURI(), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
            }
        }

        TElXMLSigner signer = new TElXMLSigner(null);
        try
        {
            signer.setCryptoProviderManager(getCryptoProviderManager());
            if (FXAdESProcessor instanceof TElXAdESSigner)
                signer.setXAdESProcessor((TElXAdESSigner) FXAdESProcessor);

            // With a certificate and embedding ordinal 0, key info built from the certificate is
            // placed in the signature; every other case completes without changing key data.
            if ((signingCertificate == null) || (embedCertificate.fpcOrdinal() != 0))
                signer.completeAsyncSign(FSignatureDocument, asyncState);
            else
            {
                TElXMLKeyInfoX509Data tempKeyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
                try
                {
                    tempKeyData.setCertificate(signingCertificate);
                    tempKeyData.setIncludeDataParams((short) 8);
                    tempKeyData.setIncludeKeyValue(true);
                    signer.setKeyData(tempKeyData);
                    signer.setIncludeKey(true);
                    signer.completeAsyncSign(FSignatureDocument, asyncState);
                }
                finally
                {
                    Object[] tempKeyDataRef = {tempKeyData};
                    SBUtils.freeAndNil(tempKeyDataRef);
                }
            }

            // The updated document is written to the part and then parsed again, so the verifier,
            // signed parts and certificates reflect the completed signature.
            updateSignature();
            loadFromPart(FSignaturePart);
        }
        finally
        {
            Object[] signerRef = {signer};
            SBUtils.freeAndNil(signerRef);
        }
    }

    /**
     * Replaces the XAdES processor with a new owned XAdES signer and generates its properties at
     * once. Its digest methods come from FDigestMethod, so setDigestMethod must be called before
     * this, not after.
     */
    public final void generateXAdES(short version, TElX509Certificate signingCertificate)
    {
        if (FOwnXAdESProcessor)
        {
            Object[] processorRef = {FXAdESProcessor};
            SBUtils.freeAndNil(processorRef);
            FXAdESProcessor = (TElXAdESProcessor) processorRef[0];
        }

        FOwnXAdESProcessor = true;

        FXAdESProcessor = new TElXAdESSigner(null);

        TElXAdESSigner signer = (TElXAdESSigner)FXAdESProcessor;

        signer.setXAdESVersion((short)3);
        signer.setIgnoreTimestampFailure(false);
        signer.setSignedPropertiesReferenceDigestMethod(FDigestMethod);
        signer.setSigningCertificatesDigestMethod(FDigestMethod);

        // With a signing certificate, the signer gets its own storage holding it, marked as owned
        // by the signer.
        if (signingCertificate != null)
        {
            signer.setSigningCertificates(new TElMemoryCertStorage(null));
            signer.setOwnSigningCertificates(true);
            signer.getSigningCertificates().add(signingCertificate, false);
        }

        signer.setSigningTime(SBDateUtils.utcNow());

        signer.generate(version);
    }

    /**
     * Sets the TSP client after generation, on the XAdES signer just created by the other
     * overload.
     */
    public final void generateXAdES(short version, TElX509Certificate signingCertificate, TElCustomTSPClient tspClient)
    {
        generateXAdES(version, signingCertificate);
        ((TElXAdESSigner) FXAdESProcessor).setTSPClient(tspClient);
    }

    /**
     * Starts an asynchronous signature without a certificate and returns the state. On failure
     * endAsyncOperation still runs before the error is rethrown, so no parameters are left behind.
     */
    public final TElDCAsyncState initiateAsyncSign()
    {
        TElDCAsyncState result = null;
        byte[] nullData = null;
        nullData = SBUtils.emptyArray();

        beginAsyncOperation(null, nullData);
        try
        {
            sign((TElX509Certificate) null);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    /**
     * Checks the signature with the key data currently set on FVerifier, then checks the signed
     * parts. The status depends on the signature check, on each reference check, on the presence
     * of the package-object reference and on the custom references. Each part's own status is
     * updated as a side effect.
     */
    public final TSBOfficeOpenXMLSignatureValidationStatus internalValidate()
    {
        TSBOfficeOpenXMLSignatureValidationStatus result = TSBOfficeOpenXMLSignatureValidationStatus.svsUnknown;
        boolean packageObjectReferenceFound;
        packageObjectReferenceFound = false;

        // Step 1 - validate signature and references
        if (!FVerifier.validateSignature())
        {
            // When the signature check fails, the verifier's key-data-needed flag separates a
            // missing key from a bad signature.
            if (!FVerifier.getKeyDataNeeded())
                result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidSignature;
            else
                result = TSBOfficeOpenXMLSignatureValidationStatus.svsNoCertificate;
        }
        else
        {
            result = TSBOfficeOpenXMLSignatureValidationStatus.svsValid;
            // Every reference is checked, so a failing ordinary reference still lets a later
            // package-object failure take precedence. A package-object failure stops the loop at
            // once.
            for (int i = 0, stop_0 = FVerifier.getReferences().getCount() - 1; i <= stop_0; i++)
            {
                if (FVerifier.getReferences().getReference(i).getURI().equals("#idPackageObject"))
                    packageObjectReferenceFound = true;

                if (!FVerifier.validateReference(FVerifier.getReferences().getReference(i)))
                {
                    if (FVerifier.getReferences().getReference(i).getURI().equals("#idPackageObject"))
                    {
                        result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidPackageObjectReferenceDigest;
                        break;
                    }

                    result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidReferenceDigest;
                }

            }

            // Custom references are checked only while the result is still ordinal 1, so an
            // earlier reference failure is kept.
            if (result.fpcOrdinal() == 1)
            {
                // validate custom references
                if (!checkCustomReferences(FVerifier.getReferences()))
                    result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidApplicationObjectReferenceDigest;

            }

            // A signature without the package-object reference is reported with the package-object
            // digest status even if every reference validated.
            if (!packageObjectReferenceFound)
                result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidPackageObjectReferenceDigest;

        }

        // Step 2 - check whether validation of referenced parts succeeded
        if ((result.fpcOrdinal() == 1) || (result.fpcOrdinal() == 7) || (result.fpcOrdinal() == 4))
        {
            // Every part is validated with no early exit, so each part records its own status;
            // only a result of ordinal 1 is downgraded to svsValidButNotParts.
            for (int i = 0, stop_0 = FSignedParts.getCount() - 1; i <= stop_0; i++)
            {
                if (((TElOfficeOpenXMLSignedPart) (FSignedParts.getItem(i))).validate().fpcOrdinal() != 1)
                {
                    if (result.fpcOrdinal() == 1)
                        result = TSBOfficeOpenXMLSignatureValidationStatus.svsValidButNotParts;

                }

            }

        }
        else
        {
            // if the signature itself is not valid, mark all signed parts as invalid
            for (int i = 0, stop_0 = FSignedParts.getCount() - 1; i <= stop_0; i++)
                ((TElOfficeOpenXMLSignedPart) (FSignedParts.getItem(i))).FValidationStatus = TSBOfficeOpenXMLPartValidationStatus.pvsInvalidSignature;

        }

        return result;
    }

    /**
     * True when a signed-part entry with a matching URI exists; relationship entries count under
     * the relationships URI, not the source part URI.
     */
    public final boolean isPartSigned(String partURI)
    {
        boolean result = false;
        result = getSignedPartByURI(partURI) != null;
        return result;
    }

    public final boolean isPartSigned(TElOfficePackagePart part)
    {
        return (part != null) && (getSignedPartByURI(part.getURI()) != null);
    }

    /**
     * Parses the signature part and rebuilds handler state from it: verifier, owned XAdES
     * verifier, digest method, signed parts, signature id, signing time, custom objects and
     * certificates. Structural problems in the package object or manifest raise Office security
     * errors.
     */
    @Override
    public void loadFromPart(TElOfficePackagePart part)
    {
        super.loadFromPart(part);
        TElStream stream = part.getStream();
        try
        {
            stream.setPosition(0L);
            FSignatureDocument = new TElXMLDOMDocument();
            FSignatureDocument.loadFromStream(stream);

            FVerifier = new TElXMLVerifier(null);
            // The XAdES verifier created here is owned, so reset frees it.
            FOwnXAdESProcessor = true;
            TElXAdESVerifier xadesVerifier = new TElXAdESVerifier(null);
            FXAdESProcessor = xadesVerifier;
            FVerifier.setXAdESProcessor(xadesVerifier);
            FVerifier.load(FSignatureDocument.getDocumentElement());
        }
        finally
        {
            part.closeStream();
        }
        FVerifier.setCryptoProviderManager(getCryptoProviderManager());

        // The digest method of the idPackageObject reference becomes the handler's method; without
        // such a reference the previous value stays.
        for (int i = 0, stop_0 = FVerifier.getReferences().getCount() - 1; i <= stop_0; i++)
            if (FVerifier.getReferences().getReference(i).getURI().equals("#idPackageObject"))
            {
                FDigestMethod = FVerifier.getReferences().getReference(i).getDigestMethod();
                break;
            }

        TElXMLObject objectData = null;
        for (int i = 0, stop_1 = FVerifier.getSignature().getObjects().getCount() - 1; i <= stop_1; i++)
            if (FVerifier.getSignature().getObjects().getObject(i).getID().equals("idPackageObject"))
            {
                objectData = FVerifier.getSignature().getObjects().getObject(i);
                break;
            }

        if (objectData == null)
            throw new EElOfficeSecurityError(733477, "The package-specific Object element not found");


        // The package object must hold exactly two items, a manifest and signature properties, in
        // either order; anything else is rejected.
        if (objectData.getDataList().getCount() != 2)
            throw new EElOfficeSecurityError(733478, "Invalid package-specific Object element");


        TElXMLReferenceList manifestData;
        TElXMLProperties signatureTimeData;
        if ((objectData.getDataList().getItem(0) instanceof TElXMLManifest) && (objectData.getDataList().getItem(1) instanceof TElXMLSignatureProperties))
        {
            manifestData = (TElXMLManifest)objectData.getDataList().getItem(0);
            signatureTimeData = (TElXMLSignatureProperties)objectData.getDataList().getItem(1);
        }
        else if ((objectData.getDataList().getItem(1) instanceof TElXMLManifest) && (objectData.getDataList().getItem(0) instanceof TElXMLSignatureProperties))
        {
            manifestData = (TElXMLManifest)objectData.getDataList().getItem(1);
            signatureTimeData = (TElXMLSignatureProperties)objectData.getDataList().getItem(0);
        }
        else
        {
            throw new EElOfficeSecurityError(733478, "Invalid package-specific Object element");
        }

        String partIRI;
        String rType;
        String rPartURI;

        rType = "";
        rPartURI = "";
        for (int i = 0, stop_2 = manifestData.getCount() - 1; i <= stop_2; i++)
        {
            // Allowed transform chains per manifest reference are: none, a single C14N or
            // relationship transform, or a relationship transform followed by C14N. Any other
            // single transform, any other pair, or more than two transforms is rejected.
            if ((manifestData.getReference(i).getTransformChain().getCount() == 1) && !(manifestData.getReference(i).getTransformChain().getTransform(0) instanceof TElXMLC14NTransform) && !(manifestData.getReference(i).getTransformChain().getTransform(0) instanceof TElOfficeOpenXMLRelationshipTransform) || (manifestData.getReference(i).getTransformChain().getCount() == 2) && (!(manifestData.getReference(i).getTransformChain().getTransform(1) instanceof TElXMLC14NTransform) || !(manifestData.getReference(i).getTransformChain().getTransform(0) instanceof TElOfficeOpenXMLRelationshipTransform)) || (manifestData.getReference(i).getTransformChain().getCount() > 2))
                throw new EElOfficeSecurityError(733480, "Invalid transform in package-specific Manifest element");

            partIRI = manifestData.getReference(i).getURI();
            partIRI = SBOfficeXMLCore.convertPartIRIToURI(partIRI);
            // The part's content type comes from the ContentType query value of the reference URI.
            // The part URI is the same URI without its query, resolved against the signature
            // part's path.
            rType = SBOfficeXMLCore.getValueFromQueryComponent(SBOfficeXMLCore.getPartURIQueryComponent(partIRI), "ContentType");
            rPartURI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), SBOfficeXMLCore.removePartURIQueryComponent(partIRI));

            TElOfficeOpenXMLSignedPart signedPart;
            // References whose content type is the relationships type become relationship entries;
            // all others become plain signed parts.
            if (!rType.equals("application/vnd.openxmlformats-package.relationships+xml"))
                signedPart = new TElOfficeOpenXMLSignedPart(this);
            else
                signedPart = new TElOfficeOpenXMLSignedRelationshipPart(this);

            // A reference that fails to load frees its half-built entry and aborts the load;
            // entries added earlier stay in the list.
            try
            {
                signedPart.loadFromReference(manifestData.getReference(i), rPartURI, rType);
                FSignedParts.add_2(signedPart);
            }
            catch (java.lang.Throwable e)
            {
                Object[] signedPartRef = {signedPart};
                SBUtils.freeAndNil(signedPartRef);
                throw e;
            }

        }

        FSignatureId = FVerifier.getSignature().getID();
        for (int i_0 = 0, stop_3 = signatureTimeData.getCount() - 1; i_0 <= stop_3; i_0++)
            if (signatureTimeData.getProperty(i_0).getID().equals("idSignatureTime"))
            {
                // A property with a non-empty target is used only when the target equals "#" plus
                // the loaded signature id; an empty target is accepted.
                if (!(signatureTimeData.getProperty(i_0).getTarget() == null || signatureTimeData.getProperty(i_0).getTarget().length() == 0))
                {
                    String[] signatureTarget = new String[1];
                    signatureTarget[0] = "";
                    ArrayHelper.concat("#", FVerifier.getSignature().getID(), signatureTarget);
                    if (!signatureTimeData.getProperty(i_0).getTarget().equals(signatureTarget[0]))
                        continue;
                }

                // Only a SignatureTime child in the package digital-signature namespace is read;
                // when several properties qualify, each loads in turn and the last one wins.
                TElXMLDOMElement targetEl = SBXMLUtils.findChildElement(signatureTimeData.getProperty(i_0).getPropertyNode(), "SignatureTime", "http://schemas.openxmlformats.org/package/2006/digital-signature", "");
                if (targetEl != null)
                    FSignatureTime.loadFromXML(targetEl);
            }

        loadCustomObjects(FVerifier.getSignature().getObjects());
        loadCertificates();
    }

    /**
     * Adds to FCertificates every certificate part linked from the signature part by a certificate
     * relationship, then every certificate embedded in the signature's KeyInfo.
     */
    private void loadCertificates()
    {
        TElOfficePackagePart certPart;
        TElX509Certificate certificate = null;

        String rPartURI = "";
        byte[] certBytes = new byte[0];
        for (int i = 0, stop_0 = FSignaturePart.getRelationships().getCount() - 1; i <= stop_0; i++)
        {
            if (!FSignaturePart.getRelationships().getRelationship(i).getRelationshipType().equals("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate"))
                continue;

            rPartURI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(FSignaturePart.getURI()), FSignaturePart.getRelationships().getRelationship(i).getTarget());
            certPart = FPackage.getPart(rPartURI);
            // Targets that are missing or lack the certificate content type are skipped silently.
            if ((certPart != null) && (certPart.getContentType().equals("application/vnd.openxmlformats-package.digital-signature-certificate")))
            {
                try
                {
                    certificate = new TElX509Certificate(null);
                    // The whole stream is read into a buffer sized from the stream, then parsed as
                    // one certificate.
                    certBytes = (byte[]) ArrayHelper.resizeArray(certBytes, new byte[(int) certPart.getStream().getSize()], false, true);
                    certPart.getStream().read(certBytes, 0, certBytes != null ? certBytes.length : 0);
                    certificate.loadFromBuffer(certBytes, 0, certBytes != null ? certBytes.length : 0);
                    certPart.closeStream();
                    FCertificates.add(certificate, true);
                }
                finally
                {
                    // The local certificate object is freed after each attempt, whether or not
                    // parsing and adding succeeded.
                    Object[] certificateRef = {certificate};
                    SBUtils.freeAndNil(certificateRef);
                    certificate = (TElX509Certificate) certificateRef[0];
                }
            }

        }
        FVerifier.getSignature().getKeyInfo().extractAllCertificates(FCertificates);
    }

    /**
     * Signs with the certificates in the storage using the default embedding mode.
     */
    public final void sign(TElCustomCertStorage signingCertificates)
    {
        sign(signingCertificates, FEmbedCertificateDefault);
    }

    /**
     * Finds the signer by trying candidate certificates and then non-certificate key data, and
     * returns the status of the first candidate whose result is not ordinal 3. Certificates are
     * tried in this order: the first chain of FCertificates, the other certificates there, then
     * FCertStorage. When nothing qualifies, the last result tried is returned, or svsNoCertificate
     * when there were no candidates.
     */
    public final TSBOfficeOpenXMLSignatureValidationStatus validate()
    {
        TSBOfficeOpenXMLSignatureValidationStatus result = TSBOfficeOpenXMLSignatureValidationStatus.svsUnknown;
        TElXMLKeyInfoX509Data tempKeyData;
        boolean found;
        // A license check runs before any state changes.
        SBUtils.checkLicenseKey();

        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        FSignerCertificate = null;
        FSignerKeyData = null;
        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");


        if (!getIsCalculated())
            throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");
        // The signature is loaded lazily. A load failure the default handler does not take becomes
        // svsInvalidSignature instead of an exception.
        if ((FVerifier == null) || (FSignatureDocument == null))
        {
            try
            {
                loadFromPart(FSignaturePart);
            }
            catch (java.lang.Exception e)
            {
                if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                {
                    result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidSignature;
                    return result;
                }
                else
                    throw e;
            }
        }

        result = TSBOfficeOpenXMLSignatureValidationStatus.svsNoCertificate;
        tempKeyData = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
        FVerifier.setKeyData(tempKeyData);
        found = false;
        try
        {
            TElX509Certificate chainCertificate = null;
            // The first certificate of the first chain is tried alone first; later loops skip it
            // so it is not tested twice.
            if (FCertificates.getChainCount() > 0)
            {
                chainCertificate = FCertificates.getCertificate(FCertificates.getChain(0));
                tempKeyData.setCertificate(chainCertificate);
                result = internalValidate();
                // Any result other than ordinal 3, including invalid-digest results, stops the
                // search and records that certificate as signer.
                if (result.fpcOrdinal() != 3)
                {
                    FSignerCertificate = chainCertificate;
                    found = true;
                }

            }

            if (!found)
                for (int i_0 = 0, stop_0 = FCertificates.getCount() - 1; i_0 <= stop_0; i_0++)
                {
                    if (FCertificates.getCertificate(i_0) != chainCertificate)
                    {
                        tempKeyData.setCertificate(FCertificates.getCertificate(i_0));
                        result = internalValidate();
                        if (result.fpcOrdinal() != 3)
                        {
                            FSignerCertificate = FCertificates.getCertificate(i_0);
                            found = true;
                            break;
                        }

                    }

                }

            if ((!found) && (FCertStorage != null))
                for (int i_0 = 0, stop_0 = FCertStorage.getCount() - 1; i_0 <= stop_0; i_0++)
                {
                    if (FCertStorage.getCertificate(i_0) != chainCertificate)
                    {
                        tempKeyData.setCertificate(FCertStorage.getCertificate(i_0));
                        result = internalValidate();
                        if (result.fpcOrdinal() != 3)
                        {
                            FSignerCertificate = FCertStorage.getCertificate(i_0);
                            found = true;
                            break;
                        }

                    }

                }

        }
        finally
        {
            // The temporary key data is freed and detached from the verifier even when a
            // validation step throws.
            Object[] tempKeyDataRef = {tempKeyData};
            SBUtils.freeAndNil(tempKeyDataRef);
            FVerifier.setKeyData(null);
        }

        // no certificate matched; try the non-X.509 key data embedded in the signature
        if (!found)
            for (int i = 0, stop_0 = FVerifier.getSignature().getKeyInfo().getCount() - 1; i <= stop_0; i++)
            {
                // Only key-info items that are key data but not X.509 data are tried here, since
                // certificates were covered above.
                if ((SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i) instanceof TElXMLKeyInfoData) && !(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i) instanceof TElXMLKeyInfoX509Data))
                {
                    FVerifier.setKeyData(((TElXMLKeyInfoData) (SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i))));
                    result = internalValidate();
                    FVerifier.setKeyData(null);
                    if (result.fpcOrdinal() != 3)
                    {
                        FSignerKeyData = ((TElXMLKeyInfoData) (SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i)));
                        return result;
                    }

                }

            }

        return result;
    }

    /**
     * Signs with all certificates in signingCertificates. For embedding ordinals 1 and 2 a
     * certificate part and a relationship from the signature part are created per certificate.
     * Ordinal 2 also adds those parts and the signature part's certificate relationships to the
     * signed parts. Ordinal 0 puts key info in the signature itself.
     */
    public final void sign(TElCustomCertStorage signingCertificates, TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        TElXMLKeyInfoX509Data tempKeyData;
        ArrayList newCertParts;
        TElOfficePackagePart newCertPart;
        TSBBoolean newCertPartIsNew;

        newCertPartIsNew = new TSBBoolean();

        if (getIsCalculated())
            throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");

        else
        {
            if (FPackage == null)
                throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

            else
            {
                if (FSignedParts.getCount() == 0)
                    throw new EElOfficeSecurityError(733476, "Nothing to sign");

                else
                {
                    if (signingCertificates == null)
                        throw new EElOfficeSecurityError(733471, "No certificate");

                }

            }

        }

        // newCertParts collects the certificate parts that the failure path deletes; certificate
        // parts that were reused are not meant to be removed.
        newCertParts = new ArrayList();
        createSignaturePart();
        try
        {
            if ((embedCertificate.fpcOrdinal() == 1) || (embedCertificate.fpcOrdinal() == 2))
            {
                for (int i = 0, stop_0 = signingCertificates.getCount() - 1; i <= stop_0; i++)
                {
                    TSBBoolean.assign(false).fpcDeepCopy(newCertPartIsNew);
                    newCertPart = createCertificatePart(signingCertificates.getCertificate(i), newCertPartIsNew);
                    if (TSBBoolean.assign(newCertPartIsNew))
                        newCertParts.add_2(newCertPart);

                    FSignaturePart.getRelationships().add(SBOfficeXMLCore.generateUniqueIdForRelationship(FSignaturePart.getRelationships()),
                            SBOfficeXMLCore.getRelativePartURI(newCertPart.getURI(), SBOfficeXMLCore.getPartURIPath(FSignaturePart.getURI())),
                            "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
                    if (embedCertificate.fpcOrdinal() == 2)
                        addPart(newCertPart);

                }

                if (embedCertificate.fpcOrdinal() == 2)
                    addPartRelationshipSourceType(FSignaturePart.getURI(), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");

            }

            tempKeyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
            try
            {
                tempKeyData.setCertStorage(signingCertificates);
                tempKeyData.setIncludeDataParams((short) 8);
                tempKeyData.setIncludeKeyValue(true);
                // An empty storage fails inside the try block, so the signature part created above
                // is rolled back.
                if (signingCertificates.getCount() <= 0)
                    throw new EElOfficeSecurityError(733471, "No certificate");

                // The signature method follows the public key algorithm of the first certificate
                // together with the current digest method.
                internalSign(tempKeyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(signingCertificates.getCertificate(0).getPublicKeyAlgorithm(), FDigestMethod, false), embedCertificate.fpcOrdinal() == 0);
            }
            finally
            {
                Object[] tempKeyDataRef = {tempKeyData};
                SBUtils.freeAndNil(tempKeyDataRef);
            }
        }
        catch (java.lang.Exception e)
        {
            // When the default handler claims the exception it is rethrown without rollback.
            // Otherwise the origin relationship added last, the signature part and the collected
            // certificate parts are deleted before rethrowing.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;

            FOriginPart.getRelationships().delete(FOriginPart.getRelationships().getCount() - 1);
            FPackage.deletePart(FSignaturePart.getURI());
            FSignaturePart = null;
            for (int i = 0, stop_0 = newCertParts.getCount() - 1; i <= stop_0; i++)
                FPackage.deletePart(((TElOfficePackagePart) newCertParts.getItem(i)).getURI());

            Object[] newCertPartsRef = {newCertParts};
            SBUtils.freeAndNil(newCertPartsRef);
            throw e;
        }
        Object[] newCertPartsRef = {newCertParts};
        SBUtils.freeAndNil(newCertPartsRef);
    }

    /**
     * The initiateAsyncSign overloads all follow one pattern: begin with the given parameters and
     * state, run a sign overload, end and return the state. A failure still ends the operation and
     * rethrows. Overloads without a state array pass an empty one.
     */
    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage signingCertificates)
    {
        TElDCAsyncState result = null;
        byte[] stateData = null;

        stateData = SBUtils.emptyArray();

        beginAsyncOperation(null, stateData);
        try
        {
            sign(signingCertificates);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage signingCertificates, TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        TElDCAsyncState result = null;
        byte[] nullData = null;
        nullData = SBUtils.emptyArray();

        beginAsyncOperation(null, nullData);
        try
        {
            sign(signingCertificates, embedCertificate);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    /**
     * Signs with one certificate using the default embedding mode; a null certificate is accepted
     * only in async mode.
     */
    public final void sign(TElX509Certificate signingCertificate)
    {
        sign(signingCertificate, FEmbedCertificateDefault);
    }

    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage signingCertificates, TSBOfficeOpenXMLEmbedCertificate embedCertificate, byte[] state)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(null, state);
        try
        {
            sign(signingCertificates, embedCertificate);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    /**
     * Signs with a single certificate, or with none when async mode is on. Embedding ordinals 1
     * and 2 create a certificate part and link it from the signature part. Ordinal 2 also signs
     * that part and the certificate relationships.
     */
    public final void sign(TElX509Certificate signingCertificate, TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        TElOfficePackagePart newCertPart;
        TElXMLKeyInfoX509Data tempKeyData;
        TSBBoolean newCertPartIsNew;

        newCertPart = null;

        newCertPartIsNew = new TSBBoolean();

        if (getIsCalculated())
            throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");

        else
        {
            if (FPackage == null)
                throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

            else
            {
                if (FSignedParts.getCount() == 0)
                    throw new EElOfficeSecurityError(733476, "Nothing to sign");

                else
                {
                    // A null certificate is refused unless async mode is on, where the key is
                    // supplied when the operation completes.
                    if ((signingCertificate == null) && (!FAsyncMode))
                        throw new EElOfficeSecurityError(733471, "No certificate");

                }

            }

        }

        TSBBoolean.assign(false).fpcDeepCopy(newCertPartIsNew);
        createSignaturePart();
        try
        {
            if ((signingCertificate != null) && ((embedCertificate.fpcOrdinal() == 1) || (embedCertificate.fpcOrdinal() == 2)))
            {
                newCertPart = createCertificatePart(signingCertificate, newCertPartIsNew);
                FSignaturePart.getRelationships().add(SBOfficeXMLCore.generateUniqueIdForRelationship(FSignaturePart.getRelationships()),
                        SBOfficeXMLCore.getRelativePartURI(newCertPart.getURI(), SBOfficeXMLCore.getPartURIPath(FSignaturePart.getURI())),
                        "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
                if (embedCertificate.fpcOrdinal() == 2)
                {
                    addPart(newCertPart);
                    addPartRelationshipSourceType(FSignaturePart.getURI(), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
                }

            }

            // Without a certificate, signing goes ahead with no key data and signature method 2,
            // embedding key info unless the mode is ordinal 3.
            if (signingCertificate == null)
                internalSign(null, (short) 2, embedCertificate.fpcOrdinal() != 3);
            else
            {
                tempKeyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
                try
                {
                    tempKeyData.setCertificate(signingCertificate);
                    tempKeyData.setIncludeDataParams((short) 8);
                    tempKeyData.setIncludeKeyValue(true);
                    internalSign(tempKeyData, SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(signingCertificate.getPublicKeyAlgorithm(), FDigestMethod, false), embedCertificate.fpcOrdinal() == 0);
                }
                finally
                {
                    Object[] tempKeyDataRef = {tempKeyData};
                    SBUtils.freeAndNil(tempKeyDataRef);
                }
            }
        }
        catch (java.lang.Exception e)
        {
            // Rollback deletes the certificate part only when it was both created and reported
            // new, so an existing identical certificate part survives. The exception is always
            // rethrown.
            if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            {
                FOriginPart.getRelationships().delete(FOriginPart.getRelationships().getCount() - 1);
                FPackage.deletePart(FSignaturePart.getURI());
                FSignaturePart = null;
                if (TSBBoolean.and(newCertPart != null, newCertPartIsNew))
                    FPackage.deletePart(newCertPart.getURI());

            }

            throw e;
        }
    }

    public final TElDCAsyncState initiateAsyncSign(TElCustomCertStorage signingCertificates, byte[] state)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(null, state);
        try
        {
            sign(signingCertificates);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    /**
     * Signs with caller-supplied key data and signature method, without creating certificate
     * parts. The same preconditions and rollback apply as in the certificate overloads, except
     * that FSignaturePart is left set after rollback.
     */
    public final void sign(TElXMLKeyInfoData keyData, short signatureMethod, boolean embedData)
    {
        if (getIsCalculated())
            throw new EElOfficeSecurityError(733473, "Cannot sign (signature already calculated)");

        else
        {
            if (FPackage == null)
                throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

            else
            {
                if (FSignedParts.getCount() == 0)
                    throw new EElOfficeSecurityError(733476, "Nothing to sign");

                else
                {
                    if (keyData == null)
                        throw new EElOfficeSecurityError(733472, "No key data");


                }

            }

        }

        createSignaturePart();
        try
        {
            internalSign(keyData, signatureMethod, embedData);
        }
        catch (java.lang.Exception e)
        {
            if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            {
                FOriginPart.getRelationships().delete(FOriginPart.getRelationships().getCount() - 1);
                FPackage.deletePart(FSignaturePart.getURI());
            }

            throw e;
        }
    }

    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate signingCertificate)
    {
        TElDCAsyncState result = null;
        byte[] nullData = null;
        nullData = SBUtils.emptyArray();

        beginAsyncOperation(null, nullData);
        try
        {
            sign(signingCertificate);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate signingCertificate, TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        TElDCAsyncState result = null;
        byte[] nullData = null;
        nullData = SBUtils.emptyArray();

        beginAsyncOperation(null, nullData);
        try
        {
            sign(signingCertificate, embedCertificate);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate signingCertificate, TSBOfficeOpenXMLEmbedCertificate embedCertificate, byte[] state)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(null, state);
        try
        {
            sign(signingCertificate, embedCertificate);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElX509Certificate signingCertificate, byte[] state)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(null, state);
        try
        {
            sign(signingCertificate);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    /**
     * Async signing with signer parameters and no certificate; the parameters reach
     * initiateAsyncSign through FAsyncPars.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters)
    {
        TElDCAsyncState result = null;
        byte[] nullData = null;
        nullData = SBUtils.emptyArray();

        beginAsyncOperation(parameters, nullData);
        try
        {
            sign((TElX509Certificate) null);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElCustomCertStorage signingCertificates, TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        TElDCAsyncState result = null;
        byte[] nullData = null;
        nullData = SBUtils.emptyArray();

        beginAsyncOperation(parameters, nullData);
        try
        {
            sign(signingCertificates, embedCertificate);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElCustomCertStorage signingCertificates, TSBOfficeOpenXMLEmbedCertificate embedCertificate, byte[] state)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(parameters, state);
        try
        {
            sign(signingCertificates, embedCertificate);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    /**
     * Validates against one given certificate only. The license, package, certificate and
     * calculated checks come first, and lazy loading works as in the parameterless overload. The
     * certificate is recorded as signer when the result is not ordinal 3.
     */
    public final TSBOfficeOpenXMLSignatureValidationStatus validate(TElX509Certificate signingCertificate)
    {
        TSBOfficeOpenXMLSignatureValidationStatus result = TSBOfficeOpenXMLSignatureValidationStatus.svsUnknown;
        TElXMLKeyInfoX509Data tempKeyData;

        SBUtils.checkLicenseKey();

        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        FSignerCertificate = null;
        FSignerKeyData = null;
        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

        else
        {
            if (signingCertificate == null)
                throw new EElOfficeSecurityError(733471, "No certificate");

            else
            {
                if (!getIsCalculated())
                    throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");

            }

        }

        if ((FVerifier == null) || (FSignatureDocument == null))
        {
            try
            {
                loadFromPart(FSignaturePart);
            }
            catch (java.lang.Exception e)
            {
                if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                {
                    result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidSignature;
                    return result;
                }
                else
                    throw e;
            }
        }

        // The temporary key data is freed after validation whatever happens; the verifier keeps no
        // reference to it afterwards only if a later call replaces it.
        tempKeyData = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
        tempKeyData.setCertificate(signingCertificate);
        FVerifier.setKeyData(tempKeyData);
        try
        {
            result = internalValidate();
        }
        finally
        {
            Object[] tempKeyDataRef = {tempKeyData};
            SBUtils.freeAndNil(tempKeyDataRef);
        }
        if (result.fpcOrdinal() != 3)
            FSignerCertificate = signingCertificate;

        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElX509Certificate signingCertificate, TSBOfficeOpenXMLEmbedCertificate embedCertificate)
    {
        TElDCAsyncState result = null;
        byte[] nullData = null;
        nullData = SBUtils.emptyArray();

        beginAsyncOperation(parameters, nullData);
        try
        {
            sign(signingCertificate, embedCertificate);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    /**
     * Validates with caller-supplied key data, which is left on the verifier and recorded as
     * signer key data when the result is not ordinal 3.
     */
    public final TSBOfficeOpenXMLSignatureValidationStatus validate(TElXMLKeyInfoData keyData)
    {
        TSBOfficeOpenXMLSignatureValidationStatus result = TSBOfficeOpenXMLSignatureValidationStatus.svsUnknown;
        SBUtils.checkLicenseKey();

        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        FSignerCertificate = null;
        FSignerKeyData = null;
        if (FPackage == null)
            throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");

        else
        {
            if (keyData == null)
                throw new EElOfficeSecurityError(733472, "No key data");

            else
            {
                if (!getIsCalculated())
                    throw new EElOfficeSecurityError(733475, "Cannot validate (signature is not calculated)");

            }

        }

        if ((FVerifier == null) || (FSignatureDocument == null))
        {
            try
            {
                loadFromPart(FSignaturePart);
            }
            catch (java.lang.Exception e)
            {
                if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                {
                    result = TSBOfficeOpenXMLSignatureValidationStatus.svsInvalidSignature;
                    return result;
                }
                else
                    throw e;
            }
        }

        FVerifier.setKeyData(keyData);
        result = internalValidate();
        if (result.fpcOrdinal() != 3)
            FSignerKeyData = keyData;

        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElX509Certificate signingCertificate, TSBOfficeOpenXMLEmbedCertificate embedCertificate, byte[] state)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(parameters, state);
        try
        {
            sign(signingCertificate, embedCertificate);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    /**
     * Async variant of the key-data sign overload with signer parameters; the last overloads below
     * differ only in which parameters and state they pass.
     */
    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElXMLKeyInfoData keyData, short signatureMethod, boolean embedData)
    {
        TElDCAsyncState result = null;
        byte[] nullData = null;
        nullData = SBUtils.emptyArray();

        beginAsyncOperation(parameters, nullData);
        try
        {
            sign(keyData, signatureMethod, embedData);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, TElXMLKeyInfoData keyData, short signatureMethod, boolean embedData, byte[] state)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(parameters, state);
        try
        {
            sign(keyData, signatureMethod, embedData);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElDCParameters parameters, byte[] state)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(parameters, state);
        try
        {
            sign((TElX509Certificate) null);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean embedData)
    {
        TElDCAsyncState result = null;
        byte[] nullData = null;
        nullData = SBUtils.emptyArray();

        beginAsyncOperation(null, nullData);
        try
        {
            sign(keyData, signatureMethod, embedData);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    public final TElDCAsyncState initiateAsyncSign(TElXMLKeyInfoData keyData, short signatureMethod, boolean embedData, byte[] state)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(null, state);
        try
        {
            sign(keyData, signatureMethod, embedData);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    /**
     * Async signing with no certificate and no parameters, carrying only the caller's state.
     */
    public final TElDCAsyncState initiateAsyncSign(byte[] state)
    {
        TElDCAsyncState result = null;
        beginAsyncOperation(null, state);
        try
        {
            sign((TElX509Certificate) null);
        }
        catch (java.lang.Throwable e)
        {
            endAsyncOperation();
            throw e;
        }

        result = endAsyncOperation();
        return result;
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Empty; the static initializer calls it once when the class is loaded.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
