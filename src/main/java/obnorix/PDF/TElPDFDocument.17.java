package obnorix.PDF;

import runtime.AnsiString;
import runtime.ArrayHelper;
import runtime.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;

public class TElPDFDocument extends TSBBaseObject {

    protected TSBPDFDecryptionInfoNeededEvent FOnDecryptionInfoNeeded = new TSBPDFDecryptionInfoNeededEvent();
    protected ArrayList FSignatureEntries = new ArrayList();
    protected TElPDFFile FPDFFile = new TElPDFFile(null);
    protected TElStream FStream = null;
    protected TElPDFSecurityHandler FHandler = null;
    protected boolean FEncrypted = false;
    protected boolean FDecrypted = false;
    protected int FDecryptedObjectsCount = 0;
    protected boolean FOpened = false;
    protected TElStream FRealStream = null;
    protected TElStream FTempStream = null;
    protected boolean FSignatureUpdatePerformed;
    protected short FDecryptionMode;
    protected TElPDFLegalContentAttestation FLegalContentAttestation;
    protected int FLastObjectNum;

    protected boolean FAsyncMode;
    protected TSBDCAsyncSignMethod FAsyncSignMethod;
    protected TElDCParameters FAsyncPars;
    protected TElDCAsyncState FAsyncState;
    protected byte[] FAsyncUserData;

    /**
     * Adds a new signature at the given position in the signature list and returns it. Refused for
     * a document that is still encrypted, for a decrypted one unless the decryption mode was 2,
     * and once a signature update has been performed.
     */
    public final TElPDFSignature insertSignature(int index) {
        if (getEncrypted()) {
            throw new EElPDFDocumentError(721169, "Cannot sign encrypted document");
        }
        if (FDecrypted && (FDecryptionMode != 2)) {
            throw new EElPDFDocumentError(721174, "Cannot sign encrypted document. Invalid decryption mode.");
        }
        if (FSignatureUpdatePerformed) {
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");
        }
        TElPDFSignature res = new TElPDFSignature(this);
        FSignatureEntries.insert(index, res);
        return res;
    }

    /**
     * Decrypts all strings and streams in place. Requires an encrypted document, no prior
     * signature update, and a security handler that is an encryption handler.
     */
    public final void internalDecrypt() {
        TElPDFObject objObjStm = null;
        TElPDFRef o = null;

        if (!getEncrypted()) {
            throw new EElPDFDocumentError(721166, "Document is not encrypted");
        }

        if (FSignatureUpdatePerformed) {
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");
        }

        if ((FHandler == null) || !(FHandler.isEncryptionHandler())) {
            throw new EElPDFDocumentError(721154, "Security handler not found");
        }

        FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc(this, "decryptCallback", new Class[]{TElPDFObject.class}));

        if (FDecryptionMode != 0) {
            enumerateStringsAndStreams(new TSBPDFCallbackFunc(this, "decryptCallback", new Class[]{TElPDFObject.class}), true, false, 0, false, null, true);
            FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc(this, "decryptCallback", new Class[]{TElPDFObject.class}));
        } else {
            enumerateStringsAndStreams(new TSBPDFCallbackFunc(this, "decryptCallback", new Class[]{TElPDFObject.class}), true, true, 0, false, null, true);
        }

        // In mode 2 the Encrypt entry stays in the trailer. Otherwise it is detached from the
        // trailer before the object it references is freed, so the trailer never points at a freed
        // object.
        if (FDecryptionMode != 2) {
            objObjStm = FPDFFile.getTrailer().getItemByName("Encrypt");
            if (objObjStm != null) {
                FPDFFile.getTrailer().remove(objObjStm);
            }

            if (objObjStm instanceof TElPDFRef) {
                o = (TElPDFRef) objObjStm;
                if (o.getObj() != null) {
                    o.getObj().xrefFree();
                }
            }
        }
        FEncrypted = false;
        FDecrypted = true;
        // Records how many objects the document root held right after decryption.
        FDecryptedObjectsCount = (int) getDocumentRoot().getCount();
    }

    /**
     * Encrypts all strings and streams, then adds the encryption dictionary as a new indirect
     * object referenced from the trailer's Encrypt entry.
     */
    public final void internalEncrypt() {
        if (getEncrypted()) {
            throw new EElPDFDocumentError(721168, "Cannot encrypt encrypted document");
        }

        if ((FHandler == null) || !(FHandler.isEncryptionHandler())) {
            throw new EElPDFDocumentError(721154, "Security handler not found");
        }

        refreshAttachedFiles();

        FHandler.initializeEncryption(FPDFFile);

        enumerateStringsAndStreams(new TSBPDFCallbackFunc(this, "encryptCallback", new Class[]{TElPDFObject.class}), true, true, 0, false, null, false);

        /* Write the encrypt dictionary as a new indirect object. */
        TElPDFDictionary encryptDict = new TElPDFDictionary(FPDFFile);
        encryptDict.setBetween(TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
        encryptDict.setAfter(TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
        saveEncryptionInformation(encryptDict);

        // The indirect object and the trailer reference must both use FLastObjectNum + 1, so
        // neither may be built after the increment below.
        TElPDFIndirect indObj = new TElPDFIndirect(FPDFFile);
        indObj.setObj(encryptDict);
        indObj.setObjNumber(FLastObjectNum + 1);
        indObj.setGenNumber(0);
        FPDFFile.add(indObj);

        TElPDFRef encryptRef = new TElPDFRef(FPDFFile);
        encryptRef.setBetween(SBUtils.bytesOfString(AnsiString.toAnsi(" ")));
        encryptRef.setNumbers(FLastObjectNum + 1, 0);
        FPDFFile.getTrailer().setRender(true);
        FPDFFile.getTrailer().add(SBUtils.bytesOfString("Encrypt"), encryptRef);

        // Account for the new Encrypt dictionary object in the object count.
        setObjectCount(FLastObjectNum + 2);
        FLastObjectNum++;
    }

    /**
     * Runs close(true) with the async fields set and returns the state it leaves in FAsyncState.
     */
    public final TElDCAsyncState internalInitiateAsyncOperation(TSBDCAsyncSignMethod signMethod,
                                                                TElDCParameters pars, byte[] userData) {
        FAsyncMode = true;
        FAsyncSignMethod = signMethod;
        FAsyncPars = pars;
        FAsyncUserData = SBBufferUtils.cloneArray(userData);
        try {
            close(true);
            return FAsyncState;
        } finally {
            FAsyncMode = false;
            byte[][] tempRefArray_0 = new byte[1][];
            ArrayHelper.clearArrayElement(tempRefArray_0, 0);
            tempRefArray_0[0] = FAsyncUserData;
            SBUtils.releaseArray(tempRefArray_0);
            FAsyncUserData = tempRefArray_0[0];
        }
    }

    /**
     * Clears the file, loads it from the stream, and extracts document and security information.
     */
    public final void loadFromStream(TElStream stream, int inputFlags) {
        FPDFFile.clear(true);

        // Load the main part of the file from the specified stream.
        FPDFFile.setStream(stream);
        FPDFFile.setOnProgress(new TSBPDFProgressEvent(this, "handlePDFFileProgress", new Class[]{DestructibleObject.class, int.class}));

        try {
            FPDFFile.load();
        } finally {
            FPDFFile.setOnProgress(new TSBPDFProgressEvent());
        }

        if ((!FPDFFile.getEncrypted()) || (!FPDFFile.getContainsObjectStreams())) {
            // File is not encrypted, or file is encrypted but does not contain object streams, so simply
            // extract file information.
            extractFileInformation();
            extractSecurityInformation(true);
        } else {
            // File is encrypted and does contain object streams, so we need to first decrypt the file.
            extractSecurityInformation(true);
            TSBPDFDecryptionInfoNeededEvent event = FOnDecryptionInfoNeeded;
            // The event fires only when a handler is assigned. internalDecrypt runs either way and
            // throws if no encryption handler is present.
            if (event.method.handler != null) {
                event.invoke(this);
            }
            internalDecrypt();
            extractFileInformation();
            extractFileSignatureInformation();
        }
    }

    /**
     * Gives the AcroForm DR entry its own resource object when it shares one with a page, and
     * writes the legal content attestation into the catalog.
     */
    public final void normalizeDocumentForMDP() {
        // object and generation numbers of the last created indirect object
        int[] objNumber = new int[]{0}, genNumber = new int[]{0};
        ArrayList formResources = new ArrayList();
        try {
            /* Get all form resources locations */
            for (int i = 0, stop_1 = getPageInfoCount() - 1; i <= stop_1; i++) {
                TElPDFDictionary page = getPageInfo(i).FPageObj;

                TElPDFObject resourceObj = page.getItemByName("Resources");

                // Without its own Resources, a page inherits them from the nearest ancestor that
                // has them. The walk stops at a missing Parent or at a parent that is not a
                // dictionary.
                if (resourceObj == null) {
                    // look up inherited resources in the parent chain
                    while (true) {
                        TElPDFObject obj = page.getItemByName("Parent");
                        if (obj == null) {
                            break;
                        }
                        if (obj instanceof TElPDFRef) {
                            obj = ((TElPDFRef) obj).getObj().getObj();
                        }
                        if (!(obj instanceof TElPDFDictionary)) {
                            break;
                        }
                        TElPDFObject resObj = ((TElPDFDictionary) obj).getItemByName("Resources");
                        if (resObj != null) {
                            resourceObj = resObj;
                            break;
                        }
                        page = (TElPDFDictionary) obj;
                    }
                }

                // Only indirect resources are collected. Inline dictionaries cannot be shared by
                // reference.
                if (resourceObj instanceof TElPDFRef) {
                    formResources.add_2(resourceObj);
                }
            }

            TElPDFObject rootObj = FPDFFile.getTrailer().getItemByName("Root");
            if (rootObj != null) {
                if ((rootObj instanceof TElPDFRef)) {
                    if (((TElPDFRef) rootObj).getObj().getObj() instanceof TElPDFDictionary) {
                        TElPDFDictionary rootDict = ((TElPDFDictionary) ((TElPDFRef) rootObj).getObj().getObj());
                        TElPDFObject acroformObj = rootDict.getItemByName("AcroForm");
                        if (acroformObj instanceof TElPDFRef) {
                            acroformObj = ((TElPDFRef) acroformObj).getObj().getObj();
                        }
                        if (acroformObj instanceof TElPDFDictionary) {
                            TElPDFDictionary acroForm = (TElPDFDictionary) acroformObj;

                            TElPDFObject docResObj = acroForm.getItemByName("DR");
                            if (docResObj instanceof TElPDFRef) {
                                boolean cleanUpResources = false;
                                // DR counts as shared only when both object and generation numbers
                                // match a page's resources.
                                for (int i = 0, stop_2 = formResources.getCount() - 1; i <= stop_2; i++) {
                                    if (((TElPDFRef) docResObj).getObjNumber() == ((TElPDFRef) formResources.getItem(i)).getObjNumber()
                                            && ((TElPDFRef) docResObj).getGenNumber() == ((TElPDFRef) formResources.getItem(i)).getGenNumber()) {
                                        cleanUpResources = true;
                                        break;
                                    }
                                }

                                if (cleanUpResources) {
                                    if (docResObj instanceof TElPDFRef) {
                                        docResObj = ((TElPDFRef) docResObj).getObj().getObj();
                                    }
                                    if (docResObj instanceof TElPDFDictionary) {
                                        // give the AcroForm its own copy of the shared resources
                                        TElPDFDictionary drResources = (TElPDFDictionary) ((TElPDFDictionary) docResObj).createCopy();
                                        drResources.setRender(true);

                                        createIndirectObject(drResources, objNumber, genNumber);
                                        acroForm.setItemByName("DR", createReference(objNumber[0], genNumber[0]));
                                    }
                                }
                            }

                        }
                    }
                }
            }

        } finally {
            Object[] tempVar_0 = new Object[]{formResources};
            SBUtils.freeAndNil(tempVar_0);
            formResources = (ArrayList) tempVar_0[0];
        }

        if (FLegalContentAttestation.FInclude) {
            TElPDFDictionary docCatalog = getDocumentCatalog();
            if (docCatalog != null) {
                TElPDFDictionary legalContentDict = SBPDFCore.getDictionaryObjectFromDictionary(docCatalog, "Legal", false);

                // An existing Legal dictionary is updated in place. Otherwise a new indirect one
                // is created and linked from the catalog.
                if (legalContentDict == null) {
                    // insert legal content attestation dictionary
                    legalContentDict = new TElPDFDictionary(FPDFFile);
                    legalContentDict.setRender(true);
                    createIndirectObject(legalContentDict, objNumber, genNumber);

                    TElPDFRef acrofomRef = createReference(objNumber[0], genNumber[0]);
                    docCatalog.setItemByName("Legal", acrofomRef);
                }

                // A negative count means the entry is left out. Zero is written.
                if (FLegalContentAttestation.FJavascriptActions >= 0)
                    legalContentDict.addInt("JavaScriptActions", FLegalContentAttestation.FJavascriptActions, true);

                if (FLegalContentAttestation.FLaunchActions >= 0)
                    legalContentDict.addInt("LaunchActions", FLegalContentAttestation.FLaunchActions, true);

                if (FLegalContentAttestation.FURIActions >= 0)
                    legalContentDict.addInt("URIActions", FLegalContentAttestation.FURIActions, true);

                if (FLegalContentAttestation.FMovieActions >= 0)
                    legalContentDict.addInt("MovieActions", FLegalContentAttestation.FMovieActions, true);

                if (FLegalContentAttestation.FSoundActions >= 0)
                    legalContentDict.addInt("SoundActions", FLegalContentAttestation.FSoundActions, true);

                if (FLegalContentAttestation.FHideAnnotationActions >= 0)
                    legalContentDict.addInt("HideAnnotationActions", FLegalContentAttestation.FHideAnnotationActions, true);

                if (FLegalContentAttestation.FGoToRemoteActions >= 0)
                    legalContentDict.addInt("GoToRemoteActions", FLegalContentAttestation.FGoToRemoteActions, true);

                if (FLegalContentAttestation.FAlternateImages >= 0)
                    legalContentDict.addInt("AlternateImages", FLegalContentAttestation.FAlternateImages, true);

                if (FLegalContentAttestation.FExternalStreams >= 0)
                    legalContentDict.addInt("ExternalStreams", FLegalContentAttestation.FExternalStreams, true);

                if (FLegalContentAttestation.FTrueTypeFonts >= 0)
                    legalContentDict.addInt("TrueTypeFonts", FLegalContentAttestation.FTrueTypeFonts, true);

                if (FLegalContentAttestation.FExternalRefXObjects >= 0)
                    legalContentDict.addInt("ExternalRefXobjects", FLegalContentAttestation.FExternalRefXObjects, true);

                if (FLegalContentAttestation.FExternalOPIDicts >= 0)
                    legalContentDict.addInt("ExternalOPIdicts", FLegalContentAttestation.FExternalOPIDicts, true);

                if (FLegalContentAttestation.FNonEmbeddedFonts >= 0)
                    legalContentDict.addInt("NonEmbeddedFonts", FLegalContentAttestation.FNonEmbeddedFonts, true);

                if (FLegalContentAttestation.FDevDepGSOP >= 0)
                    legalContentDict.addInt("DevDepGS_OP", FLegalContentAttestation.FDevDepGSOP, true);

                if (FLegalContentAttestation.FDevDepGSHT >= 0)
                    legalContentDict.addInt("DevDepGS_HT", FLegalContentAttestation.FDevDepGSHT, true);

                if (FLegalContentAttestation.FDevDepGSTR >= 0)
                    legalContentDict.addInt("DevDepGS_TR", FLegalContentAttestation.FDevDepGSTR, true);

                if (FLegalContentAttestation.FDevDepGSUCR >= 0)
                    legalContentDict.addInt("DevDepGS_UCR", FLegalContentAttestation.FDevDepGSUCR, true);

                if (FLegalContentAttestation.FDevDepGSBG >= 0)
                    legalContentDict.addInt("DevDepGS_BG", FLegalContentAttestation.FDevDepGSBG, true);

                if (FLegalContentAttestation.FDevDepGSFL >= 0)
                    legalContentDict.addInt("DevDepGS_FL", FLegalContentAttestation.FDevDepGSFL, true);

                if (FLegalContentAttestation.FAnnotations >= 0)
                    legalContentDict.addInt("Annotations", FLegalContentAttestation.FAnnotations, true);

                // OptionalContent is written only when true.
                if (FLegalContentAttestation.FOptionalContent)
                    legalContentDict.addBoolean("OptionalContent", FLegalContentAttestation.FOptionalContent, true);

                // Attestation is written only when it is non-null and non-empty.
                if ((FLegalContentAttestation.FAttestation != null) && (FLegalContentAttestation.FAttestation.length() > 0)) {
                    legalContentDict.addString("Attestation",
                            FLegalContentAttestation.FAttestation,
                            TPDFStringEncoding.seBinary,
                            true);
                }
            }
        }
    }

    /**
     * Checks the license, copies the stream into a temporary stream, and loads the document from
     * that copy.
     */
    public final void open(TElStream stream) {
        // initialize licensing
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        // initialize RNG
        if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL)) != 0) {
            SBPDFUtils.tickCounter();
        }
        SBRandom.sbRndSeed(SBUtils.emptyArray());

        reset();
        createTemporaryStream();

        // Clone source stream's contents to the temporary stream.
        SBStreams.copyStreamNoSeek(stream, FTempStream, 0L);

        FStream = FTempStream;

        // If the load procedure fails, FStream is reset to null.
        try {
            loadFromStream(FStream, 0);
        } catch (Throwable e) {
            FStream = null;
            throw e;
        }

        // The caller's stream and the opened flag are set only after a successful load.
        FRealStream = stream;
        FOpened = true;
    }
}
