/*
 * Builds ASiC containers that hold CAdES signatures, XAdES signatures or timestamps over a set of
 * data files, and finishes signatures made asynchronously or by a remote signer. signAsic is the
 * self-contained path: it checks settings, opens the document, adds the source files and one new
 * signature entry, and then compresses and closes the container. signInternal and reloadSources
 * work on a container that is already open in edit mode and leave saving to the caller. Signing
 * goes through callbacks that createContainer, configureProcessor and signAsic register on this
 * object, so the fields set beforehand reach them as shared state: remoteSign, asyncSign,
 * protocolSettings and newSignature. For asynchronous signing, saveAsyncState runs signAsic so
 * that the callbacks fill asyncState and then serializes it; completeAsyncSign later reads the
 * returned request and completes the last signature in the container.
 */
package app.signing;

import java.io.InputStream;

import obnorix.ASiC.SBASiCContainer;
import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCContainer;
import obnorix.ASiC.TElASiCManifest;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.ASiC.TElASiCXAdESSignatureEntry;
import obnorix.ASiC.TSBASiCCAdESExternalSignEvent;
import obnorix.ASiC.TSBASiCSignatureType;
import obnorix.ASiC.TSBASiCXAdESBeforeSignEvent;
import obnorix.ASiC.TSBASiCXAdESExternalSignEvent;
import obnorix.ASiC.TSBASiCXAdESPrepareSignatureEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TSBCAdESBeforeSignEvent;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESCertValidatorPreparedEvent;
import obnorix.PKI.TSBCAdESRemoteSignEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXMLDataObjectFormat;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TSBXMLRemoteSignEvent;
import obnorix.XML.TElXMLDOMElement;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import app.crypto.support.EventSender;

/**
 * Registers itself as the handler for the container and CAdES processor events it subscribes to,
 * so the callbacks read the settings from this object's fields and not from arguments.
 */
public final class AsicSigner extends AsicSignatureDocument implements TSBASiCCAdESExternalSignEvent.Callback, TSBASiCXAdESBeforeSignEvent.Callback, TSBASiCXAdESExternalSignEvent.Callback, TSBASiCXAdESPrepareSignatureEvent.Callback, TSBCAdESBeforeSignEvent.Callback, TSBCAdESRemoteSignEvent.Callback {

    /**
     * Read in full into one container entry named streamEntryName; addSourcesToContainer prefers
     * it over contentBytes when both are set.
     */
    public InputStream sourceStream;
    /**
     * In-memory alternative to sourceStream, stored under streamEntryName; it is ignored when its
     * length is zero.
     */
    public byte[] contentBytes;
    /**
     * Without a non-empty name, buildSourceList adds no placeholder, so neither sourceStream nor
     * contentBytes is added to the container.
     */
    public String streamEntryName;
    /**
     * Set only after signInternal has added its entries and cleared by createContainer; while set,
     * every signing entry point that works in edit mode refuses a second signature.
     */
    public boolean alreadySigned;
    /**
     * Set true as the last step of configureProcessor and reset to false in the finally block of
     * the CAdES external sign callback.
     */
    public boolean signingInProgress;
    public String contentType;
    public String refHashAlgorithm;
    public String refMimeType;
    public String xmlRefId;
    public boolean generateMetaInfEntry;
    /**
     * Bit mask of SBASiCContainer.ao* flags, built from the comma list given to
     * setProperty("ASiCOptions") and copied onto each new container.
     */
    public int asicOptions;
    public boolean useArchivalTimestampV3;
    /**
     * Set by signAsic; when true, CAdES and XAdES signing produce an asyncState in place of a
     * finished signature.
     */
    public boolean asyncSign;
    /**
     * Set by signInternal and signAsic; when true, configureProcessor and the XAdES prepare
     * callback route signing through requestExternalSign.
     */
    public boolean remoteSign;
    /**
     * Read by addEntriesToContainer as "always", "auto", "never" or any other value, which adds
     * manifest references only for files no existing manifest covers.
     */
    public String manifestHandlingMode;
    /**
     * Plain file names or wildcard patterns, expanded by buildSourceList. It is final, so resets
     * clear it and never replace it.
     */
    public final TElStringList sourceFiles;
    /**
     * Written by the asynchronous signing calls in the callbacks, then serialized and cleared by
     * saveAsyncState.
     */
    public TElDCAsyncState asyncState;

    /**
     * Restores every signer option to its default. manifestHandlingMode goes back to "auto" and
     * useArchivalTimestampV3 to true; strings become empty and the flags become false.
     */
    public final void resetSignerState() {
        sourceFiles.clear();
        if (asyncState != null) {
            asyncState = null;
        }

        sourceStream = null;
        streamEntryName = "";
        contentType = "";
        refHashAlgorithm = "";
        refMimeType = "";
        xmlRefId = "";
        manifestHandlingMode = "auto";
        contentBytes = CoreUtils.resizeBytes(0, (byte[]) null);
        asicOptions = 0;
        asyncSign = false;
        remoteSign = false;
        generateMetaInfEntry = false;
        signingInProgress = false;
        alreadySigned = false;
        useArchivalTimestampV3 = true;
    }

    @Override
    public final void setProperty(String propID, String value) {
        if (CoreUtils.sameText(propID, "ContentType")) {
            contentType = value;
        } else if (CoreUtils.sameText(propID, "GenerateMetaInfEntry")) {
            generateMetaInfEntry = BoolUtils.parseBoolean(value);
        } else if (CoreUtils.sameText(propID, "ASiCOptions")) {
            // Parses a comma-separated list of option names into a bit mask. Example: " EncodeIRI
            // , UseP7MExtensionForExtendedCAdES" is lower-cased and trimmed, split at the comma,
            // and both flags are OR'd in. An empty value or "none" gives 0.
            int options = 0;
            value = CoreUtils.lowerCase(CoreUtils.trim(value));
            if (!CoreUtils.isEmpty(value) && !SBStrUtils.stringEquals(value, "none", true)) {
                while (!CoreUtils.isEmpty(value)) {
                    int b = CoreUtils.indexOf(value, ",");
                    String opt;
                    if (b >= 0) {
                        opt = CoreUtils.trim(CoreUtils.substring(0, b, value));
                        // Steps past the comma, so the remainder starts at the next option name.
                        b++;
                        value = CoreUtils.trim(CoreUtils.substringFrom(b, value));
                    } else {
                        opt = value;
                        value = "";
                    }

                    if (SBStrUtils.stringEquals(opt, "usep7mextensionforextendedcades", true)) {
                        options |= SBASiCContainer.aoUseP7MExtensionForExtendedCAdES;
                    } else if (SBStrUtils.stringEquals(opt, "encodeiri", true)) {
                        options |= SBASiCContainer.aoEncodeIRI;
                    } else {
                        // Any unknown token aborts the parse. asicOptions is assigned only after
                        // the loop, so it keeps its previous value on this error.
                        throw new OperationException(0x00100004, "Invalid value", null);
                    }
                }
            }
            // Replaces the previous mask completely; options are never merged with earlier
            // settings.
            asicOptions = options;

        } else if (CoreUtils.sameText(propID, "RefMimeType")) {
            refMimeType = value;
        } else if (CoreUtils.sameText(propID, "RefHashAlgorithm")) {
            refHashAlgorithm = value;
        } else if (CoreUtils.sameText(propID, "XmlRefID")) {
            xmlRefId = value;
        } else if (CoreUtils.sameText(propID, "ManifestHandlingMode")) {
            manifestHandlingMode = value;
        } else if (CoreUtils.sameText(propID, "UseArchivalTimestampV3")) {
            useArchivalTimestampV3 = BoolUtils.parseBoolean(value);
        } else {
            super.setProperty(propID, value);
        }

    }

    /**
     * Runs a TimestampSignTask against this document. If the document is already open in edit
     * mode, the task works on the open container and nothing is saved here. Otherwise the document
     * is opened, its entries and signatures are loaded, the task runs, and the container is
     * compressed and closed. A timestamp server URL is required in both cases.
     */
    public final void signWithTimestamp(String entryName, int sourceType) {
        TimestampSignTask task = new TimestampSignTask();
        task.owner = this;
        task.entryName = entryName;
        task.sourceType = sourceType;
        if (CoreUtils.isEmpty(timestampUrl)) {
            // raiseError always throws; the throw below only ends the flow for the compiler
            CoreUtils.raiseError(0x00100002, "No timestamp server specified");
            throw null;
        }

        if (editMode) {
            if (!task.owner.editMode) {
                CoreUtils.raiseError(0x00100003, "The document is not opened");
                throw null;
            }

            // Only one signature may be added per edit session; createContainer clears this flag
            // for the next one.
            if (task.owner.alreadySigned) {
                CoreUtils.raiseError(0x01000007, "The document has already been signed once during this session");
                throw null;
            }

            try {
                task.execute();
            } catch (OperationException e) {
                throw e;
            } catch (Exception ex) {
                Util.convertException(ex);
                throw null;
            }
        } else {
            // Stays false unless every step up to and including compressContainer succeeds, and
            // closeDocument receives it to tell success from failure.
            boolean result = false;
            try {
                task.owner.openSourceDocument();
                try {
                    task.owner.loadDirectoryEntries();
                    task.owner.loadSignatures();
                    // Existing signatures are validated only when storage is enabled and holds
                    // entries. The constructor sets storageEnabled to false.
                    if (task.owner.storageEnabled && task.owner.storageEntries.items.size() > 0) {
                        task.owner.validateAllSignatures();
                    }

                    // Fires after the existing content is loaded and before the task changes
                    // anything, so listeners see the container as it was read.
                    task.owner.notifyContainerLoaded();
                    task.execute();
                    // The container is written only after the task returns without an exception.
                    task.owner.compressContainer(task.owner.container, false);
                    result = true;
                } catch (OperationException e) {
                    throw e;
                } catch (Exception ex) {
                    Util.convertException(ex);
                    throw null;
                }
            } finally {
                // Runs on success and on failure, so edit state ends and the document is always
                // closed.
                task.owner.finishEdit();
                task.owner.closeDocument(result);
            }
        }
    }

    /**
     * Same control flow as signWithTimestamp, but it runs a SignatureLevelUpgrader task and needs
     * no timestamp URL.
     */
    public final void signDocument(String entryName, int sourceType) {
        SignatureLevelUpgrader task = new SignatureLevelUpgrader();
        task.owner = this;
        task.entryName = entryName;
        task.sourceType = sourceType;
        // Captures editMode to choose between working on the open container and opening the
        // document here.
        boolean opened = this.editMode;
        if (opened) {
            if (!opened) {
                CoreUtils.raiseError(0x00100003, "The document is not opened");
                throw null;
            }

            if (alreadySigned) {
                CoreUtils.raiseError(0x01000007, "The document has already been signed once during this session");
                throw null;
            }

            try {
                task.execute();
            } catch (OperationException e) {
                throw e;
            } catch (Exception ex) {
                Util.convertException(ex);
                throw null;
            }
        } else {
            boolean result = false;
            try {
                // Outside edit mode the document is opened for this single call and closed again
                // in the finally block below.
                openSourceDocument();
                try {
                    task.owner.loadDirectoryEntries();
                    task.owner.loadSignatures();
                    if (task.owner.storageEnabled && task.owner.storageEntries.items.size() > 0) {
                        task.owner.validateAllSignatures();
                    }

                    task.owner.notifyContainerLoaded();
                    task.execute();
                    task.owner.compressContainer(task.owner.container, false);
                    result = true;
                } catch (OperationException e) {
                    throw e;
                } catch (Exception ex) {
                    Util.convertException(ex);
                    throw null;
                }
            } finally {
                task.owner.finishEdit();
                task.owner.closeDocument(result);
            }
        }
    }

    /**
     * Checks the signature settings, then adds the sources and one signature entry to a container
     * already open in edit mode. Unlike signAsic, it neither compresses nor closes the container.
     */
    public final void signInternal(boolean forRemoteSign) {

        // Stored before the checks so that the callbacks fired during addEntriesToContainer see
        // the requested mode.
        remoteSign = forRemoteSign;
        if (editMode == false) {
            CoreUtils.raiseError(0x00100003, "The document is not opened");
            throw null;
        }

        if (alreadySigned) {
            CoreUtils.raiseError(0x01000007, "The document has already been signed once during this session");
            throw null;
        }

        AsicSignatureData settings = (AsicSignatureData) newSignature;
        // A signatureType of 0 means none was chosen; addEntriesToContainer handles types 1
        // (CAdES), 2 (XAdES) and 3 (timestamp).
        if (settings.signatureType == 0) {
            CoreUtils.raiseError(0x00100002, "The signature type is not set");
            throw null;
        }

        // A level may be left at 0 only for type 3, which adds a timestamp and not a signature.
        if ((settings.level == 0) && (settings.signatureType != 3)) {
            CoreUtils.raiseError(0x00100002, "The level is not set");
            throw null;
        }

        // Rejects level and type pairs that are not allowed. Type 1 refuses levels 0x0A, 0x0D,
        // 0x10, 0x15, 0x18 and 0x19; type 2 refuses 0x0B, 0x0C, 0x0E, 0x0F, 0x16, 0x17, 0x1A and
        // 0x1B. Example: type 1 with level 0x0B passes and later reaches createXType1 in the CAdES
        // callback, while type 2 with 0x0B fails here.
        if ((settings.signatureType == 1) && ((settings.level == 0x0A) || (settings.level == 0x0D) ||
                (settings.level == 0x10) || (settings.level == 0x15) || (settings.level == 0x19) || (settings.level == 0x18)) || ((settings.signatureType == 2) && ((settings.level == 0x0B) || (settings.level == 0x0C) ||
                (settings.level == 0x0E) || (settings.level == 0x0F) || (settings.level == 0x16) || (settings.level == 0x17) || (settings.level == 0x1A) || (settings.level == 0x1B)))) {
            CoreUtils.raiseError(0x00100002, "The selected level cannot be used with the signature type");
            throw null;
        }

        // Remote signing applies only to the CAdES and XAdES types.
        if (forRemoteSign && (settings.signatureType == 3)) {
            CoreUtils.raiseError(0x00100002, "The operation is not supported for this signature type");
            throw null;
        }

        // Local signing of types 1 and 2 needs a certificate with a private key. In remote mode
        // the signature value comes from requestExternalSign, so no key is checked.
        if (!forRemoteSign && (settings.signatureType != 3)) {
            if (certificateSpec == null || certificateSpec.certificate == null) {
                CoreUtils.raiseError(0x00100002, "Certificate is required");
                throw null;
            }
            if (certificateSpec.certificate.getPrivateKeyExists() == false) {
                CoreUtils.raiseError(0x00100005, "The certificate does not have an associated private key");
                throw null;
            }
        }

        // a0 is true when an input document exists as a file name, a stream or non-empty bytes.
        // buildSourceList then accepts an empty list of new source files.
        boolean a0 = !SBStrUtils.stringIsEmpty(inputFileName) || inputStream != null;
        if (!a0 && inputBytes != null && inputBytes.length > 0) {
            a0 = true;
        }

        TElStringList inputFileArray = buildSourceList(a0);

        try {
            addSourcesToContainer(inputFileArray);
            addEntriesToContainer();
            // Set only when both steps succeed; a failure leaves the session open for another
            // attempt.
            alreadySigned = true;
        } catch (OperationException e) {
            throw e;
        } catch (Exception ex) {
            Util.convertException(ex);
            throw null;
        }
    }

    @Override
    public final TElASiCContainer createContainer() {
        TElASiCContainer result = new TElASiCContainer(null);
        result.setUseUTF8Filenames(useUtf8Filenames);
        refreshState();
        result.setGenerateMetaInfEntry(generateMetaInfEntry);
        result.setASiCOptions(asicOptions);
        // These three handlers are how the container calls back into this class while it builds
        // each signature.
        result.setOnPrepareXAdESSignature(new TSBASiCXAdESPrepareSignatureEvent(this));
        result.setOnBeforeXAdESSign(new TSBASiCXAdESBeforeSignEvent(this));
        result.setOnExternalCAdESSign(new TSBASiCCAdESExternalSignEvent(this));
        // newSignature is reset after the container options are applied, and refreshState runs
        // again after the reset.
        newSignature.resetSettings();
        refreshState();
        pendingEntries.clear();
        alreadySigned = false;
        return result;
    }

    @Override
    public final void onDocumentClosed() {
        finishEdit();
    }

    /**
     * Finishes an asynchronous signature from the signed request returned by the remote side. The
     * container is read from the input, the last signature is completed, and the result is
     * compressed and saved. Edit mode is rejected because the container is opened and closed here.
     */
    public final void completeAsyncSign(String signatureRequest) {
        if (editMode) {
            CoreUtils.raiseGeneralError("Method not supported in edit mode");
            throw null;
        }

        // The request is parsed as JSON when protocolSettings.level is 4, which matches the JSON
        // encoding that saveAsyncState uses for that level.
        TElDCAsyncState state = asyncStateReader.read(signatureRequest, protocolSettings.tag, (protocolSettings.level == 4));
        TElASiCContainer container = createContainer();
        TElStream inputStream = null;
        try {
            inputStream = openInputStream(container);
            if (container.getASiCSignatureCount() <= 0) {
                CoreUtils.raiseGeneralError("No signature found to complete the asynchronous signing");
                throw null;
            }

            try {
                // Works only on the last signature in the container, and for CAdES on its last
                // signature entry.
                TElASiCSignature signature = container.getASiCSignatures(container.getASiCSignatureCount() - 1);
                TElASiCSignature completedSignature;
                if (signature instanceof TElASiCCAdESSignature) {
                    // The instanceof test in the enclosing branch already holds, so the cast
                    // always succeeds here.
                    TElASiCCAdESSignature aSignature = ((signature instanceof TElASiCCAdESSignature) ? (TElASiCCAdESSignature) signature : null);
                    completedSignature = aSignature;
                    TElCMSSignature cadesSignature = aSignature.getSignatureEntries(aSignature.getSignatureEntryCount() - 1).getSignature();
                    fireObjectEvent(0, eventPrefix != null ? eventPrefix.concat(".BeforeCompleteSign.CMSSignature") : ".BeforeCompleteSign.CMSSignature", cadesSignature);
                    cadesSignature.completeAsyncSign(state);
                    fireObjectEvent(0, eventPrefix != null ? eventPrefix.concat(".AfterCompleteSign.CMSSignature") : ".AfterCompleteSign.CMSSignature", cadesSignature);
                } else if (!(signature instanceof TElASiCXAdESSignature)) {
                    CoreUtils.raiseGeneralError("No signature found to complete the asynchronous signing");
                    throw null;
                } else {
                    TElASiCXAdESSignature signature2 = ((signature instanceof TElASiCXAdESSignature) ? (TElASiCXAdESSignature) signature : null);
                    completedSignature = signature2;
                    TElXMLSigner signer = new TElXMLSigner(null);
                    // The state may carry no signing certificate; the XML signer then gets no
                    // KeyInfo data.
                    TElX509Certificate cert = SBXMLUtils.extractSigningCertificateFromAsyncState(state);
                    if (cert != null) {
                        TElXMLKeyInfoX509Data keyInfo = new TElXMLKeyInfoX509Data(false);
                        keyInfo.setIncludeKeyValue(false);
                        keyInfo.setCertificate(cert);
                        signer.setKeyData(keyInfo);
                    }

                    fireObjectEvent(0, eventPrefix != null ? eventPrefix.concat(".BeforeCompleteAsyncSign.XMLSigner") : ".BeforeCompleteAsyncSign.XMLSigner", signer);
                    // Completes the XAdES signature inside the signature's XML document, using the
                    // data parsed from the request.
                    signer.completeAsyncSign(signature2.getXMLDocument(), state);
                }

                // Runs for both signature kinds once completion succeeds and before the container
                // is saved.
                completedSignature.updateSignature();
            } catch (OperationException e) {
                throw e;
            } catch (Exception ex) {
                // Exceptions other than OperationException are reported with the message "Failed
                // to sign data".
                Util.convertExceptionWithMessage(ex, "Failed to sign data");
                throw null;
            }

            //Save archive
            compressContainer(container, false);
            container.close();
        } finally {
            // finishEdit and closing the input stream run even on failure; container.close runs
            // only on the success path above.
            finishEdit();
            if (inputStream != null) {
                inputStream.close();
            }

        }
    }

    /**
     * Returns the extra data embedded in an asynchronous signing request, decoded as UTF-8 text.
     * It needs no container and, like completeAsyncSign, refuses to run in edit mode.
     */
    public final String extractAsyncData(String signatureRequest) {
        if (editMode) {
            CoreUtils.raiseGeneralError("Method not supported in edit mode");
            throw null;
        }

        TElDCAsyncState asyncState = asyncStateReader.read(signatureRequest, protocolSettings.tag, (protocolSettings.level == 4));
        fireObjectEvent(0, eventPrefix != null ? eventPrefix.concat(".BeforeExtractAsyncData.AsyncState") : ".BeforeExtractAsyncData.AsyncState", asyncState);
        return SBStrUtils.utf8ToStr(TElMessageSigner.extractAdditionalDataFromAsyncState(null, asyncState));
    }


    @Override
    public final void tsbaSiCCAdESExternalSignEventCallback(EventSender Sender, TElCMSSignature Signature, TElX509Certificate SigningCert, TElCustomCertStorage CertStorage) {
        AsicSignatureData settings = (AsicSignatureData) newSignature;
        TElCAdESSignatureProcessor processor = new TElCAdESSignatureProcessor(Signature);
        try {
            configureProcessor(processor, remoteSign);

            // The signing time comes from the settings, not from the clock at this call.
            Signature.setSigningTime(((AsicSignatureData) newSignature).signingTime);

            // request timestamps if needed
            TimestampClient timestampClient = null;
            // Without a timestamp URL the client stays null and is passed as null to the level
            // builders that take one.
            if (!CoreUtils.isEmpty(timestampUrl)) {
                timestampClient = getTimestampClient();
            }

            fireObjectEvent(0, eventPrefix != null ? eventPrefix.concat(".BeforeSign.SignatureProcessor") : ".BeforeSign.SignatureProcessor", processor);
            fireObjectEvent(0, eventPrefix != null ? eventPrefix.concat(".BeforeSign.CMSSignature") : ".BeforeSign.CMSSignature", Signature);

            // An empty content type or policy ID becomes an empty array; otherwise the dotted
            // string is converted to OID bytes.
            byte[] contentTypeBytes = SBStrUtils.stringIsEmpty(contentType) ? SBUtils.emptyArray() : SBStrUtils.strToOID(contentType);
            byte[] policyIdBytes = SBStrUtils.stringIsEmpty(settings.sigPolicyId) ? SBUtils.emptyArray() : SBStrUtils.strToOID(settings.sigPolicyId);
            if (asyncSign) {
                TSBDCAsyncSignMethod asyncSignMethod;
                // Mode 1 requests a PKCS#7 signature from the async service and mode 0 a PKCS#1
                // signature; any other mode is refused.
                if (protocolSettings.mode == 1) {
                    asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS7;
                } else if (protocolSettings.mode == 0) {
                    asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
                } else {
                    CoreUtils.raiseError(0x00100002, "Unsupported async sign method");
                    throw null;
                }

                TElDCClientPSKRequestSignatureHandler handler = new TElDCClientPSKRequestSignatureHandler();
                TElDCParameters asyncParams = new TElDCParameters();
                // The "neocps" parameter is added only when an alias is configured.
                if (protocolSettings.alias != null && protocolSettings.alias.length() > 0) {
                    asyncParams.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(protocolSettings.alias), (byte) 0);
                }
                // The service request is authenticated with a PSK handler keyed by
                // protocolSettings.title and protocolSettings.subject.
                handler.setKeyID(protocolSettings.title);
                handler.setKeySecret(protocolSettings.subject);
                asyncParams.setAsyncSignMethod(asyncSignMethod);
                asyncParams.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
                asyncParams.getSecurityParameters().setSignatureHandler(handler);
                asyncParams.getSecurityParameters().setUseAuthenticatedRequests(true);
                asyncParams.getSecurityParameters().setHashAlgorithm(protocolSettings.code);
                asyncParams.setPublicKeyAlgorithm(protocolSettings.limit);
                asyncParams.setDocumentID(protocolSettings.tag);

                // The asynchronous path supports only levels 6, 7, 2, 0x11 and 0x12. Example:
                // level 3 works in the synchronous switch below but fails here with "Unsupported
                // signature level".
                int level = ((AsicSignatureData) newSignature).level;
                if (level == 6) {
                    asyncState = processor.createBESAsync(SigningCert, CertStorage, contentTypeBytes, asyncParams, SBStrUtils.strToUTF8(protocolSettings.label));
                } else if (level == 7) {
                    asyncState = processor.createEPESAsync(SigningCert, CertStorage, policyIdBytes, CryptoMappings.hashIdFromName(settings.sigPolicyHashAlgorithm), settings.sigPolicyHash, settings.sigPolicyUri, settings.sigPolicyNoticeOrganization, settings.policyUnNumbers, settings.sigPolicyExplicitText, contentTypeBytes, asyncParams, SBStrUtils.strToUTF8(protocolSettings.label));
                } else if (level == 2) {
                    asyncState = processor.createBaselineBAsync(SigningCert, CertStorage, contentTypeBytes, asyncParams, SBStrUtils.strToUTF8(protocolSettings.label));
                } else if (level == 0x11) {
                    asyncState = processor.createExtendedBESAsync(SigningCert, CertStorage, contentTypeBytes, asyncParams, SBStrUtils.strToUTF8(protocolSettings.label));
                } else if (level == 0x12) {
                    asyncState = processor.createExtendedEPESAsync(SigningCert, CertStorage, policyIdBytes, CryptoMappings.hashIdFromName(settings.sigPolicyHashAlgorithm), settings.sigPolicyHash, settings.sigPolicyUri, settings.sigPolicyNoticeOrganization, settings.policyUnNumbers, settings.sigPolicyExplicitText, contentTypeBytes, asyncParams, SBStrUtils.strToUTF8(protocolSettings.label));
                } else {
                    CoreUtils.raiseError(28311567, "Unsupported signature level");
                    throw null;
                }

            } else {
                // The level maps one to one onto a processor builder. The levels with no case are
                // 1 and the six that signInternal and signAsic reject for type 1, so in practice
                // level 1 and values above 0x1C reach default.
                switch (((AsicSignatureData) newSignature).level) {
                    case 2:
                        processor.createBaselineB(SigningCert, CertStorage, contentTypeBytes);
                        break;
                    case 3:
                        processor.createBaselineT(SigningCert, CertStorage, contentTypeBytes, timestampClient);
                        break;
                    case 4:
                        processor.createBaselineLT(SigningCert, CertStorage, contentTypeBytes, timestampClient);
                        break;
                    case 5:
                        // The LTA builder takes the signing certificate and the timestamp client
                        // twice, without the certificate storage or content type.
                        processor.createBaselineLTA(SigningCert, timestampClient, timestampClient);
                        break;
                    case 6:
                        processor.createBES(SigningCert, CertStorage, contentTypeBytes);
                        break;
                    case 7:
                        processor.createEPES(SigningCert, CertStorage, contentTypeBytes, policyIdBytes, CryptoMappings.hashIdFromName(settings.sigPolicyHashAlgorithm), settings.sigPolicyHash, settings.sigPolicyUri, settings.sigPolicyNoticeOrganization, settings.policyUnNumbers, settings.sigPolicyExplicitText);
                        break;
                    case 8:
                        processor.createT(SigningCert, CertStorage, contentTypeBytes, timestampClient);
                        break;
                    case 9:
                        processor.createC(SigningCert, CertStorage, contentTypeBytes, timestampClient, true);
                        break;
                    case 0xB:
                        processor.createXType1(SigningCert, CertStorage, contentTypeBytes, timestampClient, timestampClient);
                        break;
                    case 0xC:
                        processor.createXType2(SigningCert, CertStorage, contentTypeBytes, timestampClient, timestampClient);
                        break;
                    case 0xE:
                        processor.createXLType1(SigningCert, CertStorage, contentTypeBytes, timestampClient, timestampClient);
                        break;
                    case 0xF:
                        processor.createXLType2(SigningCert, CertStorage, contentTypeBytes, timestampClient, timestampClient);
                        break;
                    case 0x11:
                        processor.createExtendedBES(SigningCert, CertStorage, contentTypeBytes);
                        break;
                    case 0x12:
                        processor.createExtendedEPES(SigningCert, CertStorage, contentTypeBytes, policyIdBytes, CryptoMappings.hashIdFromName(settings.sigPolicyHashAlgorithm), settings.sigPolicyHash, settings.sigPolicyUri, settings.sigPolicyNoticeOrganization, settings.policyUnNumbers, settings.sigPolicyExplicitText);
                        break;
                    case 0x13:
                        processor.createExtendedT(SigningCert, CertStorage, contentTypeBytes, timestampClient);
                        break;
                    case 0x14:
                        processor.createExtendedC(SigningCert, CertStorage, contentTypeBytes, timestampClient, true);
                        break;
                    case 0x16:
                        processor.createExtendedXType1(SigningCert, CertStorage, contentTypeBytes, timestampClient, timestampClient);
                        break;
                    case 0x17:
                        processor.createExtendedXType2(SigningCert, CertStorage, contentTypeBytes, timestampClient, timestampClient);
                        break;
                    case 0x1A:
                        processor.createExtendedXLType1(SigningCert, CertStorage, contentTypeBytes, timestampClient, timestampClient);
                        break;
                    case 0x1B:
                        processor.createExtendedXLType2(SigningCert, CertStorage, contentTypeBytes, timestampClient, timestampClient);
                        break;
                    case 0x1C:
                        processor.createExtendedA(SigningCert, CertStorage, timestampClient, timestampClient);
                        break;
                    default:
                        CoreUtils.raiseError(0x01000001, "Unsupported level");
                        throw null;
                }
            }

        } finally {
            // Runs after success or exception, ending the window in which certificate validation
            // counts as signing.
            signingInProgress = false;
        }
    }

    @Override
    public final void tsbaSiCXAdESBeforeSignEventCallback(EventSender Sender, TElXMLSigner Signer, TElXAdESSigner XAdESSigner) {
        if (asyncSign) {
            Signer.generateSignatureAsync();
        }

        configureXmlSigner(Signer);
        configureXmlSignerEvents(Signer);

        AsicSignatureData signature = (AsicSignatureData) defaultSignature;
        // Formats are added only when a XAdES signer exists, defaultSignature defines no formats
        // of its own, and CodecUtils.isSpecialCode accepts its level.
        if ((XAdESSigner != null) && (signature.dataObjectFormats.getCount() == 0) && (CodecUtils.isSpecialCode(signature.level))) {
            int cnt = Signer.getReferences().getCount();
            for (int i = 0; i <= cnt - 1; i++) {
                TElXMLReference reference = Signer.getReferences().getReference(i);

                // A DataObjectFormat refers to its reference as "#ID", so a reference without an
                // ID first gets one. Example: a random value 12345 gives ID "Reference-12345" and
                // ObjectReference "#Reference-12345".
                if (SBStrUtils.stringIsEmpty(reference.getID())) {
                    String ID = Integer.toString(SBRandom.sbRndGenerate(Integer.MAX_VALUE));
                    ID = "Reference-".concat(ID);
                    reference.setID(ID);
                }

                TElXMLDataObjectFormat format = new TElXMLDataObjectFormat((short) XAdESSigner.getXAdESVersion());
                XAdESSigner.getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties().getDataObjectFormats().add(format);
                String s = reference.getID();
                s = "#".concat(s);
                format.setObjectReference(s);
                fireNotification("AddDataObjectFormat", reference.getURI());
                // An empty refMimeType gives "application/octet-stream"; otherwise the value is
                // escaped for XML before use.
                format.setMimeType(CoreUtils.isEmpty(refMimeType) ? "application/octet-stream" : SBXMLUtils.stringToXMLString(refMimeType));
            }

        }
    }

    @Override
    public final void tsbaSiCXAdESExternalSignEventCallback(EventSender Sender, TElXMLSigner Signer, TElXAdESSigner XAdESSigner, TElXMLDOMElement Element) {
        TElDCClientPSKRequestSignatureHandler handler = new TElDCClientPSKRequestSignatureHandler();
        TElDCParameters asyncParams = new TElDCParameters();
        TSBDCAsyncSignMethod asyncSignMethod;
        // Only mode 0 (PKCS#1) is accepted here, whereas the CAdES path also allows mode 1.
        if (protocolSettings.mode == 0) {
            asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
        } else {
            CoreUtils.raiseError(0x00100002, "Unsupported async sign method");
            throw null;
        }

        if (protocolSettings.alias != null && protocolSettings.alias.length() > 0) {
            asyncParams.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(protocolSettings.alias), (byte) 0);
        }
        handler.setKeyID(protocolSettings.title);
        handler.setKeySecret(protocolSettings.subject);
        asyncParams.setAsyncSignMethod(asyncSignMethod);
        asyncParams.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
        asyncParams.getSecurityParameters().setSignatureHandler(handler);
        asyncParams.getSecurityParameters().setUseAuthenticatedRequests(true);
        asyncParams.getSecurityParameters().setHashAlgorithm(protocolSettings.code);
        asyncParams.setPublicKeyAlgorithm(protocolSettings.limit);
        asyncParams.setDocumentID(protocolSettings.tag);

        Signer.setSignatureType((short) 4);
        // Element is passed wrapped in a TSBObject holder.
        TSBObject element = new TSBObject();
        element.value = Element;
        asyncState = Signer.initiateAsyncSign(asyncParams, element, SBStrUtils.strToUTF8(protocolSettings.label));
    }

    @Override
    public final void tsbaSiCXAdESPrepareSignatureEventCallback(EventSender Sender, TElXMLSigner Signer, TElXAdESSigner XAdESSigner) {
        if (remoteSign) {

            // Remote XAdES signing supports only mode 0.
            if (protocolSettings.mode != 0) {
                CoreUtils.raiseError(0x00100002, "Unsupported async sign method");
                throw null;
            }
            Signer.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);

            // Copies the protocolSettings.enabled flag to decide whether the hash is calculated
            // externally.
            Signer.getRemoteSigningParams().setExternalHashCalculation(protocolSettings.enabled);

            Signer.setOnRemoteSign(new TSBXMLRemoteSignEvent(this));
        }

        int cnt = Signer.getReferences().getCount();
        for (int i = 0; i <= cnt - 1; i++) {
            fireNotification("AddXMLReference", Signer.getReferences().getReference(i).getURI());
            // When xmlRefId is set, each reference receives that same ID.
            if ((xmlRefId != null) && xmlRefId.length() > 0) {
                Signer.getReferences().getReference(i).setID(xmlRefId);
            }
        }

        fireObjectEvent(0, eventPrefix != null ? eventPrefix.concat(".BeforeSign.XMLSigner") : ".BeforeSign.XMLSigner", Signer);

        // newSignature is reset and marked with signature type 3 before the chain storage and
        // state are refreshed.
        newSignature.resetSettings();
        ((AsicSignatureData) newSignature).setSignatureType(3);
        refreshChainStorage(true);
        refreshState();

        // The hash algorithm is read from newSignature after the reset and refresh above.
        configureXAdESSigner(XAdESSigner, ((AsicSignatureData) newSignature).hashAlgorithm);
        fireObjectEvent(0, eventPrefix != null ? eventPrefix.concat(".BeforeSign.XAdESSigner") : ".BeforeSign.XAdESSigner", XAdESSigner);

    }

    @Override
    public final void tsbcAdESBeforeSignEventCallback(EventSender Sender, TElCMSSignature Signature, TElX509Certificate SigningCert, TElCustomCertStorage CertStorage) {
        CmsSigningOptions optionsDialog = new CmsSigningOptions();
        optionsDialog.context = this;
        optionsDialog.cmsSignature = Signature;
        if (Signature != null) {
            optionsDialog.updateSigningOption(SBCMS.csoInsertMessageDigests);
            optionsDialog.updateSigningOption(SBCMS.csoInsertSigningTime);
            optionsDialog.updateSigningOption(SBCMS.csoInsertContentType);
            optionsDialog.updateSigningOption(SBCMS.csoUseGeneralizedTimeFormat);
            optionsDialog.updateSigningOption(SBCMS.csoIncludeCertToMessage);
            optionsDialog.updateSigningOption(SBCMS.csoIncludeCertToAttributes);
            optionsDialog.updateSigningOption(SBCMS.csoImzagerMIMCompatibility);
            optionsDialog.updateSigningOption(SBCMS.csoForceSigningCertificateV2Usage);
            optionsDialog.updateSigningOption(SBCMS.csoAnnexKArchiveTimestampV2Mode);
            optionsDialog.updateSigningOption(SBCMS.csoDigitPADSSCompatibility);
            optionsDialog.updateSigningOption(SBCMS.csoCompareRDNAsStrings);
            optionsDialog.updateSigningOption(SBCMS.csoIgnoreDERReqInArchiveTimestamps);
            optionsDialog.updateSigningOption(SBCMS.csoSkipEnvContentInfoOnSigArchival);
            optionsDialog.updateSigningOption(SBCMS.csoUseGenericSigAlgorithmOIDs);
            optionsDialog.updateSigningOption(SBCMS.csoUsePlainContentForTimestampHashes);
            optionsDialog.updateSigningOption(SBCMS.csoUseATSHashIndexV1);
            optionsDialog.updateSigningOption(SBCMS.csoCheckATSHashIndexElements);
            optionsDialog.updateSigningOption(SBCMS.csoDEREncodeContentForATSv2);
            optionsDialog.updateSigningOption(SBCMS.csoUseATSHashIndexV3);
        }
    }

    @Override
    public final byte[] tsbcAdESRemoteSignEventCallback(EventSender Sender, byte[] DataToSign) {
        TElCAdESSignatureProcessor processor = ((Sender instanceof TElCAdESSignatureProcessor) ? (TElCAdESSignatureProcessor) Sender : null);
        try {
            String hashAlgo = "", paramString = "";
            if (processor != null) {
                hashAlgo = newSignature.hashAlgorithm;
                // Example: with external hash calculation on and no PSS, paramString becomes
                // "InputIsHash=0;Scheme=PKCS1". When Sender is not a processor, both hashAlgo and
                // paramString stay empty.
                paramString = (processor.getRemoteSigningParams().getExternalHashCalculation()) ? "InputIsHash=0" : "InputIsHash=1";
                if (processor.getSignature().getUsePSS()) {
                    paramString += ";Scheme=PSS";
                    // PSS parameters taken from the signing certificate are appended directly
                    // after ";Scheme=PSS".
                    String pssParams = CryptoMappings.pssParamsFromCertificate(certificateSpec.certificate);
                    if (paramString != null && pssParams != null) {
                        paramString += pssParams;
                    }

                } else {
                    paramString += ";Scheme=PKCS1";
                }

            }
            // Protocol levels 3 and 4 wrap the Base64 data in a signed request built from
            // protocolSettings; other levels send the plain Base64 string.
            String b64 = (protocolSettings.level == 3) || (protocolSettings.level == 4) ? CryptoMappings.createAsyncSignRequest(protocolSettings, paramString, CoreUtils.encodeBinary(DataToSign, DataToSign != null ? DataToSign.length : 0)) : CoreUtils.encodeBinary(DataToSign, DataToSign != null ? DataToSign.length : 0);
            String[] response = new String[]{""};

            // When no listener is registered, nothing is called and response[0] stays "".
            requestExternalSign(hashAlgo, paramString, b64, response);

            // The reply is unwrapped with the same level rule before being decoded from Base64
            // into the signature bytes.
            b64 = (protocolSettings.level == 3) || (protocolSettings.level == 4) ? CryptoMappings.processSignResponse(protocolSettings, CoreUtils.firstOf(response)) : CoreUtils.firstOf(response);
            return CodecUtils.decodeBinary(b64);
        } catch (Exception ___exception) {
            // If the default handler returns true the exception is rethrown; otherwise an empty
            // result is returned.
            if (SBBaseClasses.defaultExceptionHandler(___exception, ""))
                throw ___exception;
            return CoreUtils.resizeBytes(0, (byte[]) null);
        }
    }

    /**
     * Adds the new signature, or the timestamp for type 3, to the container and optionally a
     * manifest covering the data entries. The manifest hash defaults to the signature hash unless
     * refHashAlgorithm is set.
     */
    public final void addEntriesToContainer() {
        boolean generateAutomaticManifest = false;
        // The chain storage is refreshed before any signature object is created.
        refreshChainStorage(false);
        int hashAlgorithm = CryptoMappings.hashIdFromName(((AsicSignatureData) newSignature).hashAlgorithm);
        int manifestHashAlgorithm = hashAlgorithm;
        if (!CoreUtils.isEmpty(refHashAlgorithm)) {
            manifestHashAlgorithm = CryptoMappings.hashIdFromName(refHashAlgorithm);
        }

        // Enumerate containing manifest files
        TElStringList manifestedFiles = new TElStringList();
        // Collects the path of every entry already listed by an existing manifest, for the "only
        // unlisted files" rule below.
        for (int k = 0; k <= container.getManifestCount() - 1; k++) {
            for (int m = 0; m <= container.getManifests(k).getReferenceCount() - 1; m++) {
                manifestedFiles.add(container.getManifests(k).getReferences(m).getEntry().getPath());
            }

        }

        // build automatic manifest list
        if (CoreUtils.sameText(manifestHandlingMode, "always") || CoreUtils.sameText(manifestHandlingMode, "auto")) {
            generateAutomaticManifest = true;
        } else if (!CoreUtils.sameText(manifestHandlingMode, "never")) {
            for (int k = 0; k <= container.getDirectory().getEntriesCount() - 1; k++) {
                TElZipArchiveDirectoryEntry entry = container.getDirectory().getEntry(k);
                // Data entries are everything except the mimetype entry, the META-INF entry itself
                // and anything under META-INF.
                if ((!SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMimeTypeEntry)) && (!SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMETAINF)) && (!SBStrUtils.stringStartsWith(entry.getUnparsedPath(), SBASiCContainer.ASiCMETAINF))) {
                    if (manifestedFiles.indexOf(entry.getPath()) < 0) {
                        generateAutomaticManifest = true;
                        break;
                    }

                }

            }

        }

        TElASiCSignature signature = null;
        TElASiCManifest manifest = null;

        // Build signature entries
        if (((AsicSignatureData) newSignature).signatureType == 1) {
            TElASiCCAdESSignature cadesSignature = container.addCAdESSignature();
            signature = cadesSignature;
            int sigIdx = cadesSignature.addSignatureEntry(certificateSpec.certificate, pendingEntries);
            cadesSignature.getCMSMessage().getSignature(sigIdx).setDigestAlgorithm(hashAlgorithm);

            // Build manifest based on signature
            if (extendedSignatureForm && generateAutomaticManifest) {
                manifest = container.addManifest(TSBASiCSignatureType.astCAdES);
                manifest.setHashAlgorithm(manifestHashAlgorithm);

                for (int k = 0; k <= container.getDirectory().getEntriesCount() - 1; k++) {
                    TElZipArchiveDirectoryEntry entry = container.getDirectory().getEntry(k);
                    if ((!SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMimeTypeEntry)) && (!SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMETAINF)) && (!SBStrUtils.stringStartsWith(entry.getUnparsedPath(), SBASiCContainer.ASiCMETAINF))) {
                        // In "always" and "auto" modes every data entry is referenced; in other
                        // modes only entries no existing manifest covers.
                        if (CoreUtils.sameText(manifestHandlingMode, "always") || CoreUtils.sameText(manifestHandlingMode, "auto") || (manifestedFiles.indexOf(entry.getPath()) < 0)) {
                            fireNotification("AddReference", entry.getPath());
                            manifest.addReference(entry, refMimeType);
                        }

                    }

                }

                manifest.setSignature(signature);
            }


        } else if (((AsicSignatureData) newSignature).signatureType == 2) {
            // Type 2: a XAdES signature whose algorithm ID is derived from the certificate and
            // hash. The manifest hash is passed separately.
            TElASiCXAdESSignature xadesSignature = container.addXAdESSignature(certificateSpec.certificate, pendingEntries, (short) XmlSignatureUtils.getSignatureAlgorithmId(certificateSpec.certificate, hashAlgorithm, false), manifestHashAlgorithm);
            TElASiCXAdESSignatureEntry sigEntry = xadesSignature.getSignatureEntries(xadesSignature.getSignatureEntryCount() - 1);

            // Build manifest based on signature
            if (extendedSignatureForm) {
                if (generateAutomaticManifest) {
                    manifest = container.addManifest(TSBASiCSignatureType.astXAdES);
                    manifest.setHashAlgorithm(manifestHashAlgorithm);
                }

                // In extended form every data entry is referenced by the XAdES signature entry,
                // even when no manifest is created.
                for (int k = 0; k <= container.getDirectory().getEntriesCount() - 1; k++) {
                    TElZipArchiveDirectoryEntry entry = container.getDirectory().getEntry(k);
                    if ((!SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMimeTypeEntry)) && (!SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMETAINF)) && (!SBStrUtils.stringStartsWith(entry.getUnparsedPath(), SBASiCContainer.ASiCMETAINF))) {
                        if ((manifest != null) && (CoreUtils.sameText(manifestHandlingMode, "always") || CoreUtils.sameText(manifestHandlingMode, "auto") || (manifestedFiles.indexOf(entry.getPath()) < 0))) {
                            fireNotification("AddReference", entry.getPath());
                            manifest.addReference(entry, refMimeType);
                        }

                        sigEntry.addReference(entry);
                    }

                }

                if (manifest != null) {
                    manifest.setSignature(xadesSignature);
                }

            }


        } else if ((((AsicSignatureData) newSignature).signatureType == 3) && !SBStrUtils.stringIsEmpty(timestampUrl)) {
            signature = container.addTimestamp(getTimestampClient());

            // Build manifest based on signature

            if (extendedSignatureForm && generateAutomaticManifest) {
                // The timestamp manifest is created without a signature type argument, unlike the
                // CAdES and XAdES cases.
                manifest = container.addManifest();
                manifest.setHashAlgorithm(manifestHashAlgorithm);

                for (int k = 0; k <= container.getDirectory().getEntriesCount() - 1; k++) {
                    TElZipArchiveDirectoryEntry entry = container.getDirectory().getEntry(k);
                    if ((!SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMimeTypeEntry)) && (!SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMETAINF)) && (!SBStrUtils.stringStartsWith(entry.getUnparsedPath(), SBASiCContainer.ASiCMETAINF))) {
                        if (CoreUtils.sameText(manifestHandlingMode, "always") || CoreUtils.sameText(manifestHandlingMode, "auto") || (manifestedFiles.indexOf(entry.getPath()) < 0)) {
                            fireNotification("AddReference", entry.getPath());
                            manifest.addReference(entry, refMimeType);
                        }

                    }

                }

                manifest.setSignature(signature);
            }

        }
    }

    /**
     * Runs the complete signAsic flow in asynchronous mode, which writes the container and lets
     * the callbacks fill asyncState. It then returns that state as text. Protocol level 4 gives
     * JSON and any other level gives XML; the result is what completeAsyncSign later reads.
     */
    public final String saveAsyncState() {
        try {
            signAsic(false, true);

            TElMemoryStream stream = new TElMemoryStream();
            if (protocolSettings.level == 4) {
                asyncState.saveToStream(stream, SBDCJSONEnc.dcjsonEncoding());
            } else {
                asyncState.saveToStream(stream, SBDCXMLEnc.dcxmlEncoding());
            }
            byte[] buf = SBStreams.streamReadAll(stream);
            return SBStrUtils.utf8ToStr(buf);
        } finally {
            // The state is cleared on every exit, so each state is returned only once and a failed
            // run leaves none behind.
            asyncState = null;
        }
    }

    /**
     * Adds the pending sources to a container open in edit mode, without signing. It then clears
     * the source fields so the same files or content are not added again by a later call.
     */
    public final void reloadSources() {
        if (editMode == false) {
            CoreUtils.raiseError(0x00100003, "The document is not opened");
            throw null;
        }

        boolean a0 = !SBStrUtils.stringIsEmpty(inputFileName) || inputStream != null;
        if (!a0 && inputBytes != null && inputBytes.length > 0) {
            a0 = true;
        }

        TElStringList inputFileArray = buildSourceList(a0);

        try {
            addSourcesToContainer(inputFileArray);
        } catch (OperationException e) {
            throw e;
        } catch (Exception ex) {
            Util.convertException(ex);
            throw null;
        }
        sourceFiles.clear();
        sourceStream = null;
        contentBytes = CoreUtils.resizeBytes(0, (byte[]) null);
        streamEntryName = "";
    }

    /**
     * Empties the source file list.
     */
    public final void clearFileList(String entryName) {
        sourceFiles.setText("");
    }

    @Override
    public final void requestExternalSign(String hashAlgorithm, String paramString, String dataToSign, String[] Signature) {
        if (this.eventListener != null) {
            ((eventListener instanceof ASiCSignerEvents) ? (ASiCSignerEvents) eventListener : null).fireExternalSign("", hashAlgorithm, paramString, dataToSign, Signature);
        }
    }

    @Override
    public final void requestTimestamp(String s, String s1, String[] reply, boolean[] handled) {
        if (this.eventListener != null) {
            ((eventListener instanceof ASiCSignerEvents) ? (ASiCSignerEvents) eventListener : null).fireTimestampRequest(s, s1, reply, handled);
        }
    }


    /**
     * Adds each source to the open container. A non-empty string is a file path. The empty
     * placeholder from buildSourceList stands for in-memory content, added under streamEntryName
     * from sourceStream if set, otherwise from contentBytes.
     */
    public final void addSourcesToContainer(TElStringList inputFileArray) {

        for (int i = 0; i <= inputFileArray.getCount() - 1; i++) {
            if (!SBStrUtils.stringIsEmpty(inputFileArray.getString(i))) {
                container.add(inputFileArray.getString(i));
            } else if ((sourceStream != null) && (streamEntryName != null) && (streamEntryName.length() > 0)) {
                byte[] content = SBUtils.streamToBuffer(sourceStream, 0);
                container.add(content, 0, content != null ? content.length : 0, streamEntryName);
            } else if ((contentBytes != null) && (contentBytes.length > 0) && (streamEntryName != null) && (streamEntryName.length() > 0)) {
                container.add(contentBytes, 0, contentBytes != null ? contentBytes.length : 0, streamEntryName);
            }

        }

    }

    /**
     * Copies the validation and archival settings into a CAdES processor and subscribes this
     * object to its validator and before-sign events. In remote mode it also enables remote
     * signing through tsbcAdESRemoteSignEventCallback. signingInProgress is set only when every
     * step succeeds.
     */
    public final void configureProcessor(TElCAdESSignatureProcessor processor, boolean remoteSign) {
        processor.setPerformRevocationCheck(revocationCheck != 0);
        processor.setForceCompleteChainValidation(forceCompleteChainValidation);
        processor.setIgnoreChainValidationErrors(ignoreChainValidationErrors);
        processor.setOfflineMode(offlineMode);
        processor.setGracePeriod(gracePeriod);

        // An explicitly enabled flag forces SigningCertificateV2 on and an explicitly disabled one
        // forces it off. With neither flag the processor's own setting is kept.
        if ((((AsicSignatureData) newSignature).enabledFlags & SBCMS.csoForceSigningCertificateV2Usage) == SBCMS.csoForceSigningCertificateV2Usage) {
            processor.setForceSigningCertificateV2(true);
        } else if ((((AsicSignatureData) newSignature).disabledFlags & SBCMS.csoForceSigningCertificateV2Usage) == SBCMS.csoForceSigningCertificateV2Usage) {
            processor.setForceSigningCertificateV2(false);
        }

        processor.setUseArchivalTimestampV3(useArchivalTimestampV3);

        if ((((AsicSignatureData) newSignature).enabledFlags & SBCMS.csoUseATSHashIndexV3) == SBCMS.csoUseATSHashIndexV3) {
            // Adds the hash index v3 option to the signing options already on the processor's
            // signature.
            processor.getSignature().setSigningOptions(processor.getSignature().getSigningOptions() + SBCMS.csoUseATSHashIndexV3);
        }

        // The flags above are read before newSignature is reset here.
        newSignature.resetSettings();
        refreshState();
        processor.setTrustedCertificates(trustedCertificates);
        processor.setOnCertValidatorPrepared(new TSBCAdESCertValidatorPreparedEvent(this));
        processor.setOnCertValidatorFinished(new TSBCAdESCertValidatorFinishedEvent(this));
        processor.setOnBeforeSign(new TSBCAdESBeforeSignEvent(this));

        if (remoteSign) {
            // Mode 1 makes the remote side return a CMS signature and mode 0 a raw PKCS#1 value;
            // other modes are refused.
            if (protocolSettings.mode == 1) {
                processor.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstCMS);
            } else if (protocolSettings.mode == 0) {
                processor.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
            } else {
                CoreUtils.raiseError(0x00100002, "Unsupported async sign method");
                throw null;
            }

            processor.getRemoteSigningParams().setExternalHashCalculation(protocolSettings.enabled);
            processor.setOnRemoteSign(new TSBCAdESRemoteSignEvent(this));
            processor.setRemoteSigningMode(true);
        }

        signingInProgress = true;
    }

    /**
     * Signs in one call outside edit mode: it checks the settings and input and output, opens the
     * document, adds the sources and the signature, and compresses and closes the container. The
     * remote and async flags set here stay in the fields for the callbacks that run during
     * addEntriesToContainer.
     */
    public final void signAsic(boolean forRemoteSign, boolean forAsyncSign) {
        boolean result = true;
        remoteSign = forRemoteSign;
        asyncSign = forAsyncSign;
        AsicSignatureData settings = (AsicSignatureData) newSignature;
        if (settings.signatureType == 0) {
            CoreUtils.raiseError(0x00100002, "The signature type is not set");
            throw null;
        }

        if (settings.level == 0 && settings.signatureType != 3) {
            CoreUtils.raiseError(0x00100002, "The level is not set");
            throw null;
        }

        if ((settings.signatureType == 1) &&
                ((settings.level == 0xA) || (settings.level == 0xD) || (settings.level == 0x10) ||
                        (settings.level == 0x15) || (settings.level == 0x19) || (settings.level == 0x18))
                || ((settings.signatureType == 2) &&
                ((settings.level == 0xB) || (settings.level == 0xC) || (settings.level == 0xE) ||
                        (settings.level == 0xF) || (settings.level == 0x16) || (settings.level == 0x17) || (settings.level == 0x1A) || (settings.level == 0x1B)))) {
            CoreUtils.raiseError(0x00100002, "The selected level cannot be used with the signature type");
            throw null;
        }

        // Neither remote nor asynchronous signing is available for timestamps.
        if ((forRemoteSign || forAsyncSign) && (settings.signatureType == 3)) {
            CoreUtils.raiseError(0x00100002, "The operation is not supported for this signature type");
            throw null;
        }

        // The input and the output may each be given as a file name or a stream, but not both. An
        // output file must not exist yet.
        if (!SBStrUtils.stringIsEmpty(inputFileName) && inputStream != null) {
            CoreUtils.raiseError(0x00100002, "Either input filename or input stream should be specified, but not both");
            throw null;
        }

        if (!SBStrUtils.stringIsEmpty(inputFileName) && (SBUtils.fileExists(inputFileName) == false)) {
            CoreUtils.raiseError(0x01000005, "The input file does not exist");
            throw null;
        }

        if (!SBStrUtils.stringIsEmpty(outputFileName) && outputStream != null) {
            CoreUtils.raiseError(0x00100002, "Either output filename or output stream should be specified, but not both");
            throw null;
        }

        if (!SBStrUtils.stringIsEmpty(outputFileName) && SBUtils.fileExists(outputFileName)) {
            CoreUtils.raiseError(0x01000006, "The output file with this name already exists");
            throw null;
        }

        // The certificate and private key are checked only for local, synchronous CAdES or XAdES
        // signing.
        if (!remoteSign && !forAsyncSign && ((AsicSignatureData) newSignature).signatureType != 3) {
            if (certificateSpec == null || certificateSpec.certificate == null) {
                CoreUtils.raiseError(0x00100002, "Certificate is required");
                throw null;
            }
            if (certificateSpec.certificate.getPrivateKeyExists() == false) {
                CoreUtils.raiseError(0x00100005, "The certificate does not have an associated private key");
                throw null;
            }
        }

        boolean a0 = !SBStrUtils.stringIsEmpty(inputFileName) || inputStream != null;
        if (!a0 && inputBytes != null && inputBytes.length > 0) {
            a0 = true;
        }

        TElStringList inputFileArray = buildSourceList(a0);
        try {

            // openDocument receives true when there is more than one source; one file or one
            // in-memory placeholder gives false.
            openDocument(inputFileArray.getCount() > 1);
            try {
                loadDirectoryEntries();
                loadSignatures();
                if (storageEnabled && storageEntries.items.size() > 0) {
                    validateAllSignatures();
                }

                notifyContainerLoaded();
                addSourcesToContainer(inputFileArray);

                // The external XAdES handler is attached only for asynchronous signing, before
                // addEntriesToContainer creates the signature.
                if (forAsyncSign) {
                    container.setOnExternalXAdESSign(new TSBASiCXAdESExternalSignEvent(this));
                }
                addEntriesToContainer();

                // Listeners see the container with the new signature before it is compressed.
                fireObjectEvent(0, eventPrefix != null ? eventPrefix.concat(".BeforeSign.ASiCContainer") : ".BeforeSign.ASiCContainer", container);

                compressContainer(container, false);
            } catch (OperationException e) {
                throw e;
            } catch (Exception ex) {
                Util.convertException(ex);
                throw null;
            }
        } catch (Throwable a1) {
            result = false;
            throw a1;
        } finally {
            finishEdit();
            closeDocument(result);
        }
    }

    @Override
    public final void prepareValidator(final TElX509CertificateValidator certValidator) {
        if (signingInProgress) {
            applyValidatorSettings(certValidator);
            validators.register(certValidator);
        } else {
            applyValidatorSettings(certValidator);
            validators.register(certValidator);
        }
    }

    @Override
    public final void resetDocument() throws ClassNotFoundException {
        super.resetDocument();
        resetSignerState();
    }

    @Override
    public final void onCertValidated(final TElX509CertificateValidator validator, TSBCertificateValidity validity, int reason) {
        if (signingInProgress) {
            defaultSignature.applyValidation(validator, validity, reason);
            validators.unregister(validator);
        } else {
            defaultSignature.applyValidation(validator, validity, reason);
            validators.unregister(validator);
        }
    }

    @Override
    public final String getProperty(String propID) {
        String result;
        if (CoreUtils.sameText(propID, "ContentType")) {
            result = contentType;
        } else if (CoreUtils.sameText(propID, "GenerateMetaInfEntry")) {
            result = (generateMetaInfEntry) ? "True" : "False";
        } else if (CoreUtils.sameText(propID, "ASiCOptions")) {
            // Rebuilds the option list in a fixed order. Example: both flags give
            // "UseP7MExtensionForExtendedCAdES,EncodeIRI", while no flags give "" rather than
            // "none".
            result = "";
            if ((asicOptions & SBASiCContainer.aoUseP7MExtensionForExtendedCAdES) > 0) {
                result = "UseP7MExtensionForExtendedCAdES";
            }

            if ((asicOptions & SBASiCContainer.aoEncodeIRI) > 0) {
                if (!CoreUtils.isEmpty(result)) {
                    result += ",";
                }

                result += "EncodeIRI";
            }

            return result;
        } else if (CoreUtils.sameText(propID, "RefMimeType")) {
            result = refMimeType;
        } else if (CoreUtils.sameText(propID, "RefHashAlgorithm")) {
            result = refHashAlgorithm;
        } else if (CoreUtils.sameText(propID, "XmlRefID")) {
            result = xmlRefId;
        } else if (CoreUtils.sameText(propID, "ManifestHandlingMode")) {
            result = manifestHandlingMode;
        } else if (CoreUtils.sameText(propID, "UseArchivalTimestampV3")) {
            result = (useArchivalTimestampV3) ? "True" : "False";
        } else {
            result = super.getProperty(propID);
        }

        return result;
    }

    /**
     * eventListener is set only for an ASiCSignerEvents. storageEnabled starts false, so
     * existing signatures are not validated by default. sourceFiles must exist before
     * resetSignerState clears it.
     */
    public AsicSigner(Object listener, Object handler) {
        super(listener, handler);
        if (listener instanceof ASiCSignerEvents) {
            eventListener = (ASiCSignerEvents) listener;
        }

        // Prefixes every object event name fired by this class. Example:
        // "ASiCSigner.BeforeSign.CMSSignature".
        eventPrefix = "ASiCSigner";
        storageEnabled = false;
        sourceFiles = new TElStringList();
        asyncState = null;
        resetSignerState();
    }


    /**
     * Turns sourceFiles into the list of paths to add, expanding wildcard patterns through
     * fileSystemAdapter and appending "" as a placeholder for in-memory content. It fails when
     * neither an input document nor any source remains.
     */
    public final TElStringList buildSourceList(boolean sourcesPresent) {
        // Fails early only when nothing at all was given: no input document, no file names, no
        // bytes and no stream.
        if (sourcesPresent == false && sourceFiles.getCount() == 0 && ((contentBytes == null) || (contentBytes.length == 0)) && sourceStream == null) {
            CoreUtils.raiseError(0x00100002, "No source data files");
            throw null;
        }

        TElStringList inputFileArray = new TElStringList();

        for (int i = 0; i <= sourceFiles.getCount() - 1; i++) {
            String fileName = sourceFiles.getString(i);
            if (!CoreUtils.isEmpty(fileName)) {
                // A name counts as a pattern when stringIndexOf reports * or ? at a position of at
                // least 1. path takes the part before the last separator and fileName the pattern
                // after it.
                if ((SBStrUtils.stringIndexOf(fileName, '*') >= 1) || (SBStrUtils.stringIndexOf(fileName, '?') >= 1)) {
                    String path = "";
                    int sepPos = SBStrUtils.stringLastIndexOf(fileName, fileSystemAdapter.getPathSeparator());
                    if (sepPos >= 1) {
                        path = SBStrUtils.stringSubstring(fileName, 1, sepPos);
                        fileName = SBStrUtils.stringSubstring(fileName, sepPos + 1);
                    }


                    TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
                    int resultCode = fileSystemAdapter.enumDirectoryEntries(path, fileName, false, entries);
                    // Any non-zero enumeration result is raised with that code as the error.
                    if (resultCode != 0) {
                        CoreUtils.raiseError(resultCode, "Failed to enumerate directory");
                        throw null;
                    }

                    for (int entryIndex = 0; entryIndex <= entries.getCount() - 1; entryIndex++) {
                        // Only regular file matches are kept; other entry types are skipped.
                        if (entries.getItem(entryIndex).getFileType() == TSBFileType.sftFile) {
                            inputFileArray.add(entries.getItem(entryIndex).getFullName());
                        }
                    }
                } else {
                    // A plain name must point to an existing file before it is accepted.
                    if (!SBUtils.fileExists(fileName)) {
                        CoreUtils.raiseError(0x01000005, "The input file does not exist");
                        throw null;
                    }

                    inputFileArray.add(fileName);
                }

            }

        }

        if (((contentBytes != null) && (contentBytes.length > 0)) || sourceStream != null) {
            if ((streamEntryName != null) && (streamEntryName.length() > 0)) {
                // The empty string is the marker addSourcesToContainer treats as the in-memory
                // source.
                inputFileArray.add("");
            }

        }

        // Catches cases the first check lets through. Example: with contentBytes set but
        // streamEntryName empty and no input document, no placeholder is added, the list stays
        // empty, and this check fails.
        if (sourcesPresent == false && inputFileArray.getCount() == 0) {
            CoreUtils.raiseError(0x00100002, "No source data files");
            throw null;
        }

        return inputFileArray;
    }

}
