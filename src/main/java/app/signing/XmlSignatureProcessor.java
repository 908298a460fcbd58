/*
 * Loads a signed XML document, creates one verifier per signature element, and lets callers read
 * or change element content by path, verify signatures and save the result. Work is bracketed by a
 * nesting counter, pendingCount: the first beginUpdate opens the document and rebuilds all
 * signature state, and nested calls only increment it. finishEdit decrements it and writes the
 * document only when the outermost call ends with success. The verifiers list and the signature
 * records share positions, so the verifier at index i belongs to the record at index i.
 * Verification binds each reference to data in one of two places: the detached data (as a parsed
 * document or raw bytes) or the main document.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLKeyInfoHMACData;
import obnorix.XML.Security.TElXMLKeyInfoItem;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.Security.TSBXMLResolveReferenceEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;
import app.crypto.support.EventSender;

/**
 * Base class for components that load, edit and verify signed XML documents
 */
public abstract class XmlSignatureProcessor
        extends XmlSignatureSettings
        implements TSBXMLResolveReferenceEvent.Callback {

    /**
     * Attribute name and namespace used first when looking up referenced elements by ID in
     * verifySignatureAt, and when the resolve callback assigns a new ID. initDefaults sets both to
     * empty strings.
     */
    public String idAttributeName;
    public String idAttributeNamespaceUri;
    /**
     * Detached data sources for verifySignatureAt with includingData. Exactly one of the file name
     * or the stream may be set; if neither is set, dataBytes must be non-empty.
     */
    public String dataFileName;
    public InputStream dataInputStream;
    public byte[] dataBytes;
    /**
     * Compared without regard to case. "xml" makes verifySignatureAt parse the data into
     * dataDocument; any other value keeps it as raw bytes, and "base64" is also decoded by
     * loadDataFile.
     */
    public String dataType;
    /**
     * URI prefix that marks references to be resolved from the detached data. The rest of the URI
     * after the prefix becomes the identifier to look up.
     */
    public String detachedResourceUri;
    public String insertBeforeElement;
    /**
     * Holds one TElXMLVerifier per signature element, in the order reloadSignatures found them.
     * Position i matches record i in signatureList.
     */
    public final ArrayList verifiers = new ArrayList();
    /**
     * Parsed detached data. verifySignatureAt replaces it with a new, unloaded document for
     * non-XML data, so whole-document references then take dataBytes instead of a root element.
     */
    public TElXMLDOMDocument dataDocument = null;

    /**
     * Forwards one reference's validation result to the event sink when a sink is set. The first
     * argument is the reference's position in the active store, or -1 when it has none.
     */
    public void notifyReferenceValidated(int signatureIndex, String referenceId,
                                         String referenceUri, String referenceType,
                                         boolean isValid) {
        if (eventSink != null) {
            SignatureEventListener events = eventSink instanceof SignatureEventListener ? (SignatureEventListener) eventSink : null;
            events.fireReferenceValidated(signatureIndex, referenceId, referenceUri, referenceType, isValid);
        }
    }

    /**
     * Reloads the XAdES information of the signature with the given index
     */
    public final void reloadXAdESInfo(int signatureIndex) {
        Object verifierObj;
        TElXAdESVerifier xadesVerifier;

        // checking that the signature index is valid
        if ((signatureIndex < 0) || (signatureIndex >= verifiers.getCount()))
            CoreUtils.throwError("Index out of bounds");

        // The index was range-checked above against verifiers, and the same index selects the
        // record below.
        verifierObj = verifiers.get(signatureIndex);
        // A null XAdES processor means the signature has no XAdES part, and then nothing is
        // reloaded.
        xadesVerifier = (verifierObj instanceof TElXMLVerifier ? (TElXMLVerifier) verifierObj : null).getXAdESProcessor();
        // making sure that the XAdES object exists, which is to say:
        // this is a XAdES document
        if (xadesVerifier != null) {
            // Takes the record at the same position as the verifier. This relies on records and
            // verifiers being appended in step, as loadSignature does.
            ExtendedRecord sigRecord = (ExtendedRecord) ((ProxySession) recordStore).items.get(signatureIndex);
            // Attaches the record before applyXAdESData and processXAdES so that both work on this
            // signature's record. It is detached again once they are done.
            XAdESSignerBase.attachRecord(xadesVerifier, sigRecord);
            applyXAdESData(xadesVerifier, sigRecord);

            // dropping the entries that carry this signature's label
            String signatureLabel = SignatureUtils.joinWithColon(sigRecord.entryGroup, sigRecord.entryName);
            // Walks from the last entry down to 0 so that deleteAt never shifts an entry that is
            // still to be checked. With 3 entries the loop visits 2, 1, 0. The i >= 0 guard skips
            // the do-while when the list is empty.
            int i = configList.items.size() - 1;
            if (i >= 0) {
                do {
                    if (SBStrUtils.stringEquals(configList.getEntry(i).label, signatureLabel)) {
                        configList.deleteAt(i);
                    }
                    --i;
                } while (i != -1);
            }

            // Rebuilds this signature's XAdES-derived entries, after the old ones were dropped
            // above.
            this.processXAdES(signatureIndex, xadesVerifier);

            // re-attaching the record back
            XAdESSignerBase.detachRecord(xadesVerifier, sigRecord);
        }
    }

    /**
     * Ends one edit level. The document is saved only when the counter reaches 0 and success is
     * true, so nested calls and failed or read-only operations never write. Afterwards a negative
     * counter is set back to 0, so an unmatched call cannot push later begins off balance.
     */
    public final void finishEdit(boolean success) {
        TElStream outStream;

        // Decrements first, so the check below sees the count that remains after this call ends.
        --pendingCount;
        if ((pendingCount != 0) || !success)
            ; // do nothing
        else {
            if (pendingCount > 0)
                CoreUtils.throwHexError(1048579, "Invalid component state");

            // Output targets are checked again at save time, since they may have changed after
            // openDocument checked them.
            if (!CoreUtils.isNullOrEmpty(outputFileName) && (outputStream != null))
                CoreUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");

            // saving the file
            try {
                // The BOM setting is applied before the event below, so handlers see the document
                // as it will be written.
                xmlDocument.setWriteBOM(writeBom);

                // Fired before writing so handlers can still change the document. The event name
                // is eventPrefix followed by the suffix, or just the suffix when the prefix is
                // null.
                fireEvent(0, eventPrefix != null ? eventPrefix + ".BeforeSaveDocument.XMLDocument" : ".BeforeSaveDocument.XMLDocument", xmlDocument);

                // An output file name takes precedence. Otherwise the document goes to
                // outputStream, or into outputBytes when no stream is set.
                if (!CoreUtils.isNullOrEmpty(outputFileName)) {
                    xmlDocument.saveToFile(outputFileName, (short) 0, sessionHandle);
                }
                else {
                    // Three cases: with no output stream, a memory stream whose contents are
                    // copied into outputBytes; with a stream and no tempPath, a memory stream
                    // built around outputStream; with both, a temp-file stream in tempPath built
                    // around outputStream.
                    if (outputStream == null)
                        outStream = new TElMemoryStream();
                    else if (CoreUtils.isNullOrEmpty(tempPath))
                        outStream = new TElMemoryStream(null, outputStream);
                    else
                        outStream = new TElTempFileStream(tempPath, outputStream);

                    try {
                        xmlDocument.saveToStream(outStream, (short) 0, sessionHandle);
                        if (outputStream == null)
                            outputBytes = IoUtils.readAll(outStream);
                    } finally {
                        // Closed in finally so the stream is released even if saving or reading
                        // back fails.
                        outStream.close();
                    }
                }
            } catch (OperationException e) {
                // OperationException passes through as is. Any other exception is wrapped with a
                // save-failure message below.
                throw e;
            } catch (Exception e) {
                IoUtils.throwWithMessage(e, "Failed to save the file");
            }
        }

        if (pendingCount < 0)
            pendingCount = 0;
    }

    /**
     * Verifies every loaded signature in index order, without detached data, using one certificate
     * validator for the whole run. batchMode is set for the run, and the finally block restores
     * defaultConfig, unregisters and clears the validator and resets progress even when a
     * verification throws.
     */
    public final void validateAllSignatures(boolean atInputPos) {
        batchMode = true;
        // Kept in the certValidator field while the loop runs. The finally block unregisters it
        // and sets the field back to null.
        TElX509CertificateValidator validator = certValidator = new TElX509CertificateValidator();
        try {
            ValidatorRegistry.register(validator);
            this.configureValidator(certValidator);

            certValidator.setLookupCRLByNameIfDPNotPresent(true);

            int i = 0;
            int signatureCount = verifiers.getCount();
            for (; i < signatureCount; ++i) {
                // false means references are resolved only against the main document, not against
                // detached data.
                verifySignatureAt(i, false);
            }
        } finally {
            // verifySignatureAt points currentConfig at each signature's record, so it is set back
            // to the default here.
            currentConfig = defaultConfig;
            ValidatorRegistry.unregister(certValidator);
            certValidator = null;
            clearProgress();
        }
    }

    /**
     * Sets the text contents of an XML element
     */
    public final void setElementText(String path, String newValue) {
        // Clears any earlier output first, so a failed call never leaves stale bytes behind.
        outputBytes = CoreUtils.resizeBytes(0, null);

        try {
            // Opens and loads the document if no edit is pending. Otherwise it only deepens the
            // nesting.
            beginUpdate();

            // Stays false unless the change went through, so finishEdit writes only a completed
            // edit.
            boolean success = false;
            try {
                // looking for the element
                TElXMLDOMElement element;
                // Path prefixes are resolved through namespaceMap. A null result is rejected with
                // "Invalid value" just below.
                element = XmlNodeUtils.selectElement(xmlDocument, path, namespaceMap);

                // validating the element
                if (element == null)
                    CoreUtils.throwHexError(1048580, "Invalid value");

                // modifying the element
                element.setTextContent(SBXMLUtils.stringToXMLString(newValue));

                // reloading signatures
                if (pendingCount > 1)
                    reloadSignatures();

                // Reached only after the text was set. In a nested edit (pendingCount above 1) the
                // document stays open after this call, so signatures were re-read to reflect the
                // change. At depth 1 finishEdit saves the document instead.
                success = true;
            } finally {
                // Runs in finally so the nesting counter drops even when the element is missing or
                // the change throws.
                finishEdit(success);
            }
        } catch (OperationException e) {
            // Library errors pass through. Anything else is wrapped as "Operation failed".
            throw e;
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Operation failed");
        }
    }

    /**
     * Returns XML elements' inner XML
     */
    public final String getElementInnerXml(String path) {
        // Stays null unless the element is found. A missing element raises an error instead of
        // returning null.
        String result = null;

        outputBytes = CoreUtils.resizeBytes(0, null);

        try {
            beginUpdate();
            try {
                // looking for the element
                TElXMLDOMElement element;
                // Same path lookup as setElementText, so the same namespace prefixes apply.
                element = XmlNodeUtils.selectElement(xmlDocument, path, namespaceMap);

                // extracting inner XML
                if (element != null)
                    result = SBXMLUtils.xmlStringToString(element.getInnerXML());
                else
                    CoreUtils.throwHexError(1048580, "Invalid value");
            } finally {
                // A read never changes the document, so it always ends with false and only
                // decrements the counter.
                finishEdit(false);
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Operation failed");
        }

        return result;
    }

    /**
     * Returns XML elements' text
     */
    public final String getElementText(String path) {
        // Returns the element's text content, converted from the XML string form. A missing
        // element raises "Invalid value".
        String result = null;

        outputBytes = CoreUtils.resizeBytes(0, null);

        try {
            // putting the file into edit mode
            beginUpdate();
            try {
                // looking for the element
                TElXMLDOMElement element;
                element = XmlNodeUtils.selectElement(xmlDocument, path, namespaceMap);

                // extracting inner text
                if (element != null)
                    result = SBXMLUtils.xmlStringToString(element.getTextContent());
                else
                    CoreUtils.throwHexError(1048580, "Invalid value");
            } finally {
                // Ends with false, so reading text never triggers a save.
                finishEdit(false);
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Operation failed");
        }

        return result;
    }

    /**
     * Starts or nests an edit. Only when no edit is pending does it open the document, rebuild all
     * signatures, let the listener cancel, and optionally validate every signature. Nested calls
     * just increment the counter.
     */
    public final void beginUpdate() {
        if (pendingCount == 0) {
            // loading the file
            openDocument();
            try {
                // reading all signatures
                reloadSignatures();
                notifyEvent("DocumentLoaded", "");
                boolean[] cancel = {false};
                // The one-element array is an out parameter. A listener that sets element 0 to
                // true makes the load fail with "Cancelled by the user".
                fireDocumentLoaded(cancel);
                // The counter is not yet incremented here, so a cancellation or load failure
                // leaves it at 0 and the next call opens the document again.
                if (CoreUtils.primitiveIn(cancel))
                    CoreUtils.throwHexError(1048582, "Cancelled by the user");

                // validating all signatures (if configured to do so)
                if (validateOnOpen && (verifiers.getCount() > 0))
                    validateAllSignatures(false);
            } catch (OperationException e) {
                throw e;
            } catch (Exception e) {
                IoUtils.throwWithMessage(e, "Failed to load the file");
            }
        }

        // Incremented only after a successful load or when already nested. Each call must be
        // paired with one finishEdit.
        ++pendingCount;
    }

    /**
     * Reloads all signatures
     */
    public final void reloadSignatures() {
        // Clears every list derived from signatures before reading them again, so all of them
        // restart at index 0 in step with the new verifiers.
        clearProgress();

        certificateSpecs.onClear();
        certificateSpecs.clearElements();

        referenceList.onClear();
        referenceList.clearElements();

        keyInfoList.onClear();
        keyInfoList.clearElements();

        signatureList.onClear();
        signatureList.clearElements();

        // Points back to the default config, because the per-signature record it may have pointed
        // to is about to be discarded.
        currentConfig = defaultConfig;

        configList.onClear();
        configList.clearElements();

        // Drops the old verifiers and their XAdES processors before new ones are appended by
        // loadSignature.
        clearVerifiers();

        // looking for all signatures in the document
        TElXMLNodeSet nodes;
        // A null node set means the document has no signature nodes, and the loop is skipped.
        nodes = XmlNodeUtils.selectSignatureNodes(xmlDocument);
        int i;
        if (nodes != null) {
            i = 0;
            int nodeCount = nodes.getCount();
            for (; i < nodeCount; ++i) {
                TElXMLDOMNode node = nodes.getNode(i);
                // Non-element nodes are skipped. Each element appends one verifier and one record,
                // keeping their indices aligned.
                if (node instanceof TElXMLDOMElement) {
                    this.loadSignature(node instanceof TElXMLDOMElement ? (TElXMLDOMElement) node : null);
                }
            }
        }

        // finalizing operation
        batchMode = false;
        // batchMode ends once all signatures are loaded, and the listener is told through
        // notifyEvent.
        notifyEvent("SignaturesLoaded", "");
    }

    /**
     * Called by a signer or a verifier when it needs a reference's data. It finds which reference
     * is asked for, tells the subclass through onEntryChanged, and then points the reference at a
     * preset element or copies preset data into it.
     */
    @Override
    public final void tsbxmlResolveReferenceEventCallback(
            EventSender Sender,
            String BaseURI,
            TElXMLReference Reference
    ) {
        TElXMLReferenceList references;
        TElXMLSigner xmlSigner;
        int i, signatureCount;
        SignatureReference pendingEntity;
        TElXMLDOMElement defaultNode;
        byte[] defaultData;
        String signatureLabel = "";

        // detecting the state of the operation
        if (Sender instanceof TElXMLSigner) {
            // While signing, signatureLabel stays empty. That empty label is what later turns a
            // missing element into an error and allows a new ID to be set.
            xmlSigner = Sender instanceof TElXMLSigner ? (TElXMLSigner) Sender : null;
            references = xmlSigner.getReferences();
        }
        else {
            // While verifying, the sender is found in verifiers by identity so its record's label
            // can be used for progress reporting.
            references = ((TElXMLVerifier) Sender).getReferences();

            // finding the signature that is currently being verified
            i = 0;
            signatureCount = verifiers.getCount();
            for (; i < signatureCount; ++i) {
                if (verifiers.get(i) == Sender) {
                    // The verifier's position in verifiers is also its position in signatureList.
                    LabeledEntity entry = this.signatureList.getEntry(i);
                    signatureLabel = SignatureUtils.joinWithColon(entry.entryGroup, entry.entryName);
                    break;
                }
            }
        }

        clearProgress();
        // Progress is reset and tagged with the label, which is empty while signing.
        reportProgress(signatureLabel, 0x20000);

        // finding the reference
        i = -1;
        // Finds the reference's position by identity. i stays -1 when the reference is not in the
        // list, and the method then returns without changes.
        int referenceCount = references.getCount();
        for (int ixRef = 0; ixRef < referenceCount; ixRef++) {
            if (references.getReference(ixRef) == Reference) {
                i = ixRef;
                break;
            }
        }

        // is the reference found?
        if ((i < 0) || (i >= activeStore.items.size()))
            return;
        else
            onEntryChanged(i, BaseURI);

        // defining dynamic data
        if (i < activeStore.items.size()) {
            // The default store entry at the same position supplies the preset. Its
            // defaultEncoding is used as an element path and its defaultMimeType as the ID to
            // assign.
            pendingEntity = defaultStore.getEntry(i);

            // An element path set means the reference points at that element. Otherwise preset
            // bytes or the empty-data flag are copied below.
            if (!CoreUtils.isNullOrEmpty(pendingEntity.defaultEncoding)) {
                // Resolved against the main document with the same namespace map as the other path
                // lookups.
                defaultNode = XmlNodeUtils.selectElement(xmlDocument, pendingEntity.defaultEncoding, namespaceMap);

                // Only while signing is a missing element an error. While verifying a null node is
                // simply set on the reference.
                if (CoreUtils.isNullOrEmpty(signatureLabel) && (defaultNode == null))
                    CoreUtils.throwHexError(39845896, "XML element not found: " + pendingEntity.defaultEncoding);

                // Binds the reference to the element, or to null when verifying and the path
                // matched nothing.
                Reference.setURINode(defaultNode);

                // assigning the element ID if it has none yet
                if (CoreUtils.isNullOrEmpty(signatureLabel) && !CoreUtils.isNullOrEmpty(pendingEntity.defaultMimeType)
                        && CoreUtils.isNullOrEmpty(XmlNodeUtils.elementIDValue(defaultNode, idAttributeName, idAttributeNamespaceUri)))
                    XmlNodeUtils.setElementId(defaultNode, pendingEntity.defaultMimeType, idAttributeName, idAttributeNamespaceUri);
            }
            else {
                // The bytes are cloned so the reference does not share the preset's array. With no
                // bytes and the empty-data flag set, only that flag is passed on.
                defaultData = pendingEntity.reference.getURIData();
                if ((defaultData != null) && (defaultData.length > 0))
                    Reference.setURIData(SBBufferUtils.cloneArray(pendingEntity.reference.getURIData()));
                else if (pendingEntity.reference.getEmptyURIData())
                    Reference.setEmptyURIData(pendingEntity.reference.getEmptyURIData());
            }
        }
    }

    /**
     * Loads the detached data into the internal array
     */
    public final void loadDataFile() {
        // Reads detached data into dataBytes from the file name, else from the stream. With
        // neither set, dataBytes keeps its current contents. Base64 decoding is applied last, when
        // dataType says base64.
        TElStream inStream;

        try {
            if (!CoreUtils.isNullOrEmpty(dataFileName)) {
                // loading into memory
                inStream = new TElFileStream(dataFileName, 66);
                try {
                    // The whole file is read into memory, and the stream is closed in finally even
                    // if reading fails.
                    dataBytes = IoUtils.readAll(inStream);
                } finally {
                    inStream.close();
                }
            }
            else if (dataInputStream != null) {
                // loading into memory
                if (CoreUtils.isNullOrEmpty(tempPath))
                    inStream = new TElMemoryStream(dataInputStream);
                else
                    inStream = new TElTempFileStream(tempPath, dataInputStream);

                try {
                    // The stream is buffered in memory, or in a temp file under tempPath when that
                    // is set, before it is read into dataBytes.
                    dataBytes = IoUtils.readAll(inStream);
                } finally {
                    inStream.close();
                }
            }

            // decoding Base64
            if (SBStrUtils.stringEquals(dataType, "base64", true))
                dataBytes = SBEncoding.base64DecodeBinary(dataBytes);
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Failed to load the file");
        }
    }

    /**
     * Restores the detached-data settings and verifier list to their starting values. The
     * constructor and reset both call it.
     */
    public final void initDefaults() {
        dataDocument = new TElXMLDOMDocument();
        dataInputStream = null;
        clearVerifiers();
        idAttributeName = "";
        idAttributeNamespaceUri = "";
        detachedResourceUri = "";
        insertBeforeElement = "";
        dataFileName = "";
        // A zero-length array rather than null, so length checks such as the one in
        // verifySignatureAt can read it directly.
        dataBytes = CoreUtils.resizeBytes(0, null);
        dataType = "XML";
    }

    /**
     * Verifies a signature at the specified index
     */
    public final void verifySignatureAt(int signatureIndex, boolean includingData) {
        // Verifies one signature. First it identifies the signer certificate and lets the host
        // cancel. Then it binds references to detached or in-document data, validates the
        // signature and each reference, and may validate XAdES data or the certificate chain. The
        // outcome is stored in the record's status: 0 valid, 2 invalid signature, 4 processing
        // error, 5 a reference failed, and 1 or 3 when the host declined.
        boolean status;
        int i;
        String identifier = "";
        Object verifierObj;

        // signatureIndex must lie within verifiers. Callers take it from the loop over verifiers
        // or from indexOfName, after checking it is not negative.
        verifierObj = verifiers.get(signatureIndex);
        TElXMLVerifier signatureVerifier = verifierObj instanceof TElXMLVerifier ? (TElXMLVerifier) verifierObj : null;
        TElXAdESVerifier xadesVerifier = signatureVerifier.getXAdESProcessor();
        XmlSignatureConfig config;
        // The record at the same index. currentConfig points at it during verification, and
        // callers set it back to defaultConfig afterwards.
        config = (XmlSignatureConfig) ((XmlSignatureList) this.signatureList).items.get(signatureIndex);
        currentConfig = config;

        // this object has been prepared on the signature loading stage
        XmlSignatureConfig attachedEntity;
        attachedEntity = config;
        // Clears results from any earlier verification of this signature before new ones are
        // stored.
        attachedEntity.reset();

        // initializing the error tracker
        clearProgress();
        // Progress is reset and tagged with this signature's label, and the same is repeated
        // before each later stage.
        reportProgress(SignatureUtils.joinWithColon(attachedEntity.entryGroup, attachedEntity.entryName), 0x20000);

        // searching for the associated certificate
        int certIndex;
        SignatureSpec signatureSpec = null;
        TElX509Certificate signatureCertificate = null;
        // A signer certificate is taken from the XAdES data only when a processor exists and is
        // enabled.
        if ((signatureVerifier.getXAdESProcessor() == null) || !((signatureVerifier.getXAdESProcessor()) instanceof TElXAdESVerifier) || !signatureVerifier.getXAdESProcessor().getIsEnabled())
            signatureCertificate = null;
        else {
            signatureCertificate = signatureVerifier.getXAdESProcessor().getSignerCertificate();
            if (signatureCertificate != null) {
                // registerCertificate returns the certificate's index in certificateSpecs, which
                // is also stored in the record.
                certIndex = config.certIndex = registerCertificate(signatureCertificate);
                signatureSpec = certificateSpecs.getEntry(certIndex);
            }
        }

        // getting either a certificate or the associated key ID
        TElXMLKeyInfoX509Data keyInfoX509;
        keyInfoX509 = null;
        int itemIndex, keyInfoCount;
        itemIndex = 0;
        // Stops at the first X509 data item in KeyInfo. Any later X509 items are not used.
        keyInfoCount = signatureVerifier.getSignature().getKeyInfo().getCount();
        for (; itemIndex < keyInfoCount; ++itemIndex) {
            if (KeyInfoUtils.getKeyInfoItem(signatureVerifier, itemIndex) instanceof TElXMLKeyInfoX509Data) {
                TElXMLKeyInfoItem item = KeyInfoUtils.getKeyInfoItem(signatureVerifier, itemIndex);
                keyInfoX509 = item instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) item : null;
                break;
            }
        }
        // KeyInfo is used only when the XAdES step gave no certificate spec.
        if ((keyInfoX509 != null) && (signatureSpec == null)) {
            if (keyInfoX509.getCertificate() != null)
                signatureCertificate = keyInfoX509.getCertificate();
            else if (keyInfoX509.getCertStorage() != null) {
                if (keyInfoX509.getCertStorage().getCount() > 0) {
                    // When the storage has chains, the first certificate of chain 0 is taken.
                    // Otherwise the first stored certificate is used.
                    if (keyInfoX509.getCertStorage().getChainCount() > 0)
                        signatureCertificate = keyInfoX509.getCertStorage().getCertificate(
                                keyInfoX509.getCertStorage().getChain(0));
                    else
                        signatureCertificate = keyInfoX509.getCertStorage().getCertificate(0);
                }
            }

            // certificates with other key algorithms are looked up by their key info
            if ((signatureCertificate == null) || (
                    (signatureCertificate.getPublicKeyAlgorithm() != 0) &&
                    (signatureCertificate.getPublicKeyAlgorithm() != 12) &&
                    (signatureCertificate.getPublicKeyAlgorithm() != 11) &&
                    (signatureCertificate.getPublicKeyAlgorithm() != 4) &&
                    (signatureCertificate.getPublicKeyAlgorithm() != 23) &&
                    (signatureCertificate.getPublicKeyAlgorithm() != 25) &&
                    (signatureCertificate.getPublicKeyAlgorithm() != 24) &&
                    (signatureCertificate.getPublicKeyAlgorithm() != 26) &&
                    (signatureCertificate.getPublicKeyAlgorithm() != 21)
            )) {
                // looking for the certificate in the specified list
                TElCertificateLookup lookup
                        = new TElCertificateLookup(null);
                // With no usable certificate, the signer is searched in the known certificates,
                // first by issuer and serial number and, failing that, by subject key identifier.
                // Only the first issuer/serial or SKI entry is used.
                if (keyInfoX509.getIssuerSerialCount() > 0) {
                    lookup.setCriteria(1025);
                    lookup.getIssuerRDN().assign(keyInfoX509.getIssuerRDN(0));
                    lookup.setSerialNumber(SBBufferUtils.cloneArray(keyInfoX509.getSerialNumber(0)));
                    lookup.setOptions((short) 3);
                    prepareCertStore();
                    // prepareCertStore runs before findFirst so that lookupStorage holds the known
                    // certificates. The found index selects the spec from lookupSpecs.
                    certIndex = lookupStorage.findFirst(lookup);
                    signatureSpec = lookupSpecs.getEntry(certIndex);
                }
                else if (keyInfoX509.getSKICount() > 0) {
                    lookup.setCriteria(128);
                    lookup.setSubjectKeyIdentifier(SBBufferUtils.cloneArray(keyInfoX509.getSKI(0)));
                    lookup.setOptions((short) 3);
                    prepareCertStore();
                    certIndex = lookupStorage.findFirst(lookup);
                    signatureSpec = lookupSpecs.getEntry(certIndex);
                }
            }
            else {
                // getting the signer certificate
                certIndex = config.certIndex = registerCertificate(signatureCertificate);
                // A certificate with one of the listed key algorithms is registered directly
                // instead of being searched.
                signatureSpec = certificateSpecs.getEntry(certIndex);
            }
        }

        // extracting signature / signer certificate information
        if (signatureSpec != null) {
            // Copies the identity fields so the validation notification below can report them.
            config.subjectName = signatureSpec.getSubjectName();
            config.issuerName = signatureSpec.getIssuerName();
            config.serialNumber = signatureSpec.getSerialNumber();
            config.subjectKeyId = signatureSpec.getSubjectKeyIdentifier();
        }

        // notifying the host application to let it validate the signer certificate
        boolean validateChain = signatureVerifier.getXAdESProcessor() != null;
        // One-element arrays serve as out parameters. Proceeding defaults to true, and chain
        // validation defaults to true only for signatures with a XAdES processor.
        boolean[] proceedOut = {true};
        boolean[] validateChainOut = {validateChain};
        // The host receives the best identification available, in this order: a known certificate,
        // then issuer and serial, then SKI, then nothing. The boolean before the out arrays is
        // true only in the known-certificate case.
        if (signatureSpec != null)
            notifyValidation(signatureIndex, SignatureUtils.joinWithColon(attachedEntity.entryGroup, attachedEntity.entryName), attachedEntity.issuerName, attachedEntity.serialNumber, attachedEntity.subjectKeyId, true, proceedOut, validateChainOut);
        else if (keyInfoX509 != null) {
            if (keyInfoX509.getIssuerSerialCount() > 0)
                notifyValidation(signatureIndex, SignatureUtils.joinWithColon(attachedEntity.entryGroup, attachedEntity.entryName), keyInfoX509.getIssuerRDN(0).saveToDNString(), keyInfoX509.getSerialNumber(0), SBUtils.emptyArray(), false, proceedOut, validateChainOut);
            else if (keyInfoX509.getSKICount() > 0)
                notifyValidation(signatureIndex, SignatureUtils.joinWithColon(attachedEntity.entryGroup, attachedEntity.entryName), "", SBUtils.emptyArray(), keyInfoX509.getSKI(0), false, proceedOut, validateChainOut);
            else
                notifyValidation(signatureIndex, SignatureUtils.joinWithColon(attachedEntity.entryGroup, attachedEntity.entryName), "", SBUtils.emptyArray(), SBUtils.emptyArray(), false, proceedOut, validateChainOut);
        }
        else
            notifyValidation(signatureIndex, SignatureUtils.joinWithColon(attachedEntity.entryGroup, attachedEntity.entryName), "", SBUtils.emptyArray(), SBUtils.emptyArray(), false, proceedOut, validateChainOut);
        // The host may have changed both values, so they are read back after the call.
        boolean proceed = CoreUtils.primitiveIn(proceedOut);
        validateChain = CoreUtils.primitiveIn(validateChainOut);

        // has the operation been cancelled?
        if (!proceed) {
            // When the host declines, the status is 1 if a certificate was identified and 3
            // otherwise, and no validation takes place.
            attachedEntity.status = signatureSpec != null ? 1 : 3;
            return;
        }

        // if the list of associated references is complete we can use locally stored data
        // for validation otherwise assuming that this data is already attached
        if (includingData) {
            // Detached data is needed here: exactly one of file or stream, or else non-empty
            // dataBytes, and a named file must exist.
            if (CoreUtils.isNullOrEmpty(dataFileName) && (dataInputStream == null) && ((dataBytes == null) || (dataBytes.length == 0)))
                // no datafile specified
                CoreUtils.throwHexError(1048578, "Neither data filename nor a data stream have been provided");

            if (!CoreUtils.isNullOrEmpty(dataFileName) && (dataInputStream != null))
                // a conflict: two distinct data entity specified
                CoreUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");

            if (!CoreUtils.isNullOrEmpty(dataFileName) && !SBUtils.fileExists(dataFileName))
                // an specified file does not exist
                CoreUtils.throwHexError(39845890, "Data file does not exist");

            // XML data is parsed into dataDocument. Other data stays as bytes, reloaded only when
            // a file or stream is set, so preset dataBytes are used as they are.
            if (SBStrUtils.stringEquals(dataType, "xml", true))
                // XML document: parsing it into memory
                this.loadDataDocument();
            else {
                dataDocument = new TElXMLDOMDocument();

                // non-XML document (though it can still contain XML data):
                // just loading the data into memory
                if (!CoreUtils.isNullOrEmpty(dataFileName) || (dataInputStream != null))
                    loadDataFile();
            }

            // attaching data objects
            i = 0;
            // The first pass binds references to the detached data.
            int referenceCount = signatureVerifier.getReferences().getCount();
            for (; i < referenceCount; ++i) {
                TElXMLReference r = signatureVerifier.getReferences().getReference(i);

                // A reference that is already resolved is skipped unless the signature element
                // sits directly under the document, no detached prefix is set and its URI is
                // empty. Such a reference is rebound to the detached data.
                if (r.isURIResolved() &&
                        (!(signatureVerifier.getSignature().getXMLElement().getParentNode() instanceof TElXMLDOMDocument) ||
                                !CoreUtils.isNullOrEmpty(detachedResourceUri) ||
                                !CoreUtils.isNullOrEmpty(r.getURI())))
                    // already processed or no need to process
                    continue;

                // is this an internal (resource) reference?
                if (!CoreUtils.isNullOrEmpty(detachedResourceUri) && !SBStrUtils.stringStartsWith(r.getURI(), detachedResourceUri))
                    continue;

                // With a prefix, the identifier is the part of the URI after the prefix as
                // computed by stringSubstring. Without one, the whole URI is used.
                if (!CoreUtils.isNullOrEmpty(detachedResourceUri))
                    identifier = SBStrUtils.stringSubstring(r.getURI(), (detachedResourceUri != null ? detachedResourceUri.length() : 0) + 1, (r.getURI() != null ? r.getURI().length() : 0) - (detachedResourceUri != null ? detachedResourceUri.length() : 0));
                else
                    identifier = r.getURI();

                // referencing the entire document?
                if (SBStrUtils.stringIsEmpty(identifier)) {
                    // A whole-document reference takes dataDocument's root when there is one.
                    // Otherwise it takes a copy of dataBytes.
                    if (dataDocument.getDocumentElement() != null)
                        r.setURINode(dataDocument.getDocumentElement());
                    else
                        r.setURIData(SBBufferUtils.cloneArray(dataBytes));

                    // ok, reference has been processed
                    continue;
                }

                // locating the element
                String[] idOut = {""};
                // Only URIs that yield a local ID are looked up. Other URIs leave the reference
                // unresolved for the second pass.
                if (SBXMLUtils.extractIdFromLocalURI(identifier, idOut)) {
                    identifier = CoreUtils.primitiveIn(idOut);
                    // Up to three lookups: the configured ID attribute and namespace, then
                    // findElementById's default, then "*" as the attribute name.
                    r.setURINode(SBXMLUtils.findElementById(dataDocument.getDocumentElement(),
                            identifier, idAttributeName, idAttributeNamespaceUri));

                    // checking if we need to fall back to the Id attribute and to the asterisk in order to find a node
                    if (r.getURINode() == null) {
                        r.setURINode(SBXMLUtils.findElementById(dataDocument.getDocumentElement(),
                                identifier));

                        if (r.getURINode() == null)
                            r.setURINode(SBXMLUtils.findElementById(dataDocument.getDocumentElement(),
                                    identifier, "*"));
                    }
                }
            }
        }

        // attaching data objects
        i = 0;
        // The second pass resolves what is still unresolved against the main document, using the
        // same three-step ID lookup.
        int referenceCount = signatureVerifier.getReferences().getCount();
        for (; i < referenceCount; ++i) {
            TElXMLReference r = signatureVerifier.getReferences().getReference(i);

            if (r.isURIResolved())
                // already processed
                continue;

            // With detached data, references under the detached prefix belong to the first pass
            // and are not rebound to the main document.
            if (includingData) {
                // is this an external (resource) reference?
                if (!CoreUtils.isNullOrEmpty(detachedResourceUri) && SBStrUtils.stringStartsWith(r.getURI(), detachedResourceUri))
                    // ok, this reference is external, not our business
                    continue;
            }

            identifier = r.getURI();

            // referencing the entire document?
            if (SBStrUtils.stringIsEmpty(identifier)) {
                // An empty URI means the whole main document, so its root element is used.
                r.setURINode(xmlDocument.getDocumentElement());
                // ok, reference has been processed
                continue;
            }

            // locating the element
            String[] idOut = {""};
            // Only local-ID URIs are searched. Any other URI is left for the verifier's own
            // resolution and the resolve callback.
            if (SBXMLUtils.extractIdFromLocalURI(identifier, idOut)) {
                identifier = CoreUtils.primitiveIn(idOut);
                r.setURINode(SBXMLUtils.findElementById(xmlDocument.getDocumentElement(),
                        identifier, idAttributeName, idAttributeNamespaceUri));

                // checking if we need to fall back to the Id attribute in order to find a node
                if (r.getURINode() == null) {
                    r.setURINode(SBXMLUtils.findElementById(xmlDocument.getDocumentElement(),
                            identifier));

                    if (r.getURINode() == null)
                        r.setURINode(SBXMLUtils.findElementById(xmlDocument.getDocumentElement(),
                                identifier, "*"));
                }
            }
        }

        // freeing in-memory data
        if (includingData && (!CoreUtils.isNullOrEmpty(dataFileName) || (dataInputStream != null)))
            dataBytes = CoreUtils.resizeBytes(0, null);

        if (!proceed) {
            attachedEntity.status = 1;
            return;
        }

        // preparing the HMAC key if needed
        TElXMLKeyInfoHMACData hmacData;
        // A copy of hmacKey is set as the key data, and it is removed from the verifier again
        // right after validation.
        if (signatureVerifier.getSignatureMethodType() == 1) {
            hmacData = new TElXMLKeyInfoHMACData(true);
            hmacData.getKey().setKey(SBBufferUtils.cloneArray(hmacKey));
            signatureVerifier.setKeyData(hmacData);
        }

        try {
            // letting the application to do some more preparations
            fireEvent(0, eventPrefix != null ? eventPrefix + ".BeforeValidateSignature.XMLVerifier" : ".BeforeValidateSignature.XMLVerifier", signatureVerifier);

            // First tries the identified signer certificate alone, then all known certificates
            // from lookupStorage. Any throwable gives status 4.
            status = false;
            if (signatureCertificate != null) {
                TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
                certStorage.add(signatureCertificate, false);
                status = signatureVerifier.validateSignature(certStorage);
            }
            if (!status) {
                // validating against the known certificates
                prepareCertStore();
                status = signatureVerifier.validateSignature(this.lookupStorage);
            }
            if (status)
                attachedEntity.status = 0;
            else
                // invalid
                attachedEntity.status = 2;
        } catch (Throwable ignored) {
            attachedEntity.status = 4; // general processing error
        }

        // freeing memory
        if (signatureVerifier.getSignatureMethodType() == 1)
            signatureVerifier.setKeyData(null);

        // retrieving signer certificate details
        if (signatureVerifier.getSignerCertificate() != null) {
            // Signer details are refreshed from the verifier after validation. When it reports no
            // certificate they are cleared and certIndex becomes -1.
            certIndex = config.certIndex = registerCertificate(signatureVerifier.getSignerCertificate());
            signatureSpec = certificateSpecs.getEntry(certIndex);
            config.subjectName = signatureSpec.getSubjectName();
            config.issuerName = signatureSpec.getIssuerName();
            config.serialNumber = signatureSpec.getSerialNumber();
            config.subjectKeyId = signatureSpec.getSubjectKeyIdentifier();
        }
        else {
            config.certIndex = -1;
            config.subjectName = "";
            config.issuerName = "";
            config.serialNumber = CoreUtils.resizeBytes(0, null);
            config.subjectKeyId = CoreUtils.resizeBytes(0, null);
        }

        // validating references
        if (attachedEntity.status == 0) {
            // References are checked only when the signature itself is valid. A failing reference
            // sets status 5, but the loop goes on, so each non-null reference is validated and
            // reported.
            fireEvent(0, this.eventPrefix != null ? this.eventPrefix + ".BeforeValidateReference.XMLVerifier" : ".BeforeValidateReference.XMLVerifier", signatureVerifier);

            i = 0;
            referenceCount = signatureVerifier.getReferences().getCount();
            for (; i < referenceCount; ++i) {
                if (signatureVerifier.getReferences().getReference(i) == null)
                    continue;

                // References beyond the record's referenceResults get -1. Their result is reported
                // but not stored in activeStore.
                int activeIndex;
                if (i >= attachedEntity.referenceResults.items.size())
                    activeIndex = -1;
                else
                    activeIndex = i;

                clearProgress();
                reportProgress(SignatureUtils.joinWithColon(attachedEntity.entryGroup, attachedEntity.entryName), 0x20000);
                // validating reference
                status = signatureVerifier.validateReference(signatureVerifier.getReferences().getReference(i));
                if (!status)
                    attachedEntity.status = 5;

                // saving state
                if (activeIndex >= 0)
                    this.activeStore.getEntry(activeIndex).valid = status;

                // notifying the listener that validation status of a reference has changed
                this.notifyReferenceValidated(activeIndex,
                        signatureVerifier.getReferences().getReference(i).getID(), signatureVerifier.getReferences().getReference(i).getURI(),
                        signatureVerifier.getReferences().getReference(i).getRefType(), status);

            }
        }

        // validating the XML signature's qualifying XAdES part
        if (xadesVerifier != null) {
            // The XAdES event fires whenever a processor exists. XAdES data is verified only for a
            // valid signature in a XAdES format, and a failure sets bit 0x10 in problemFlags.
            fireEvent(0, this.eventPrefix != null ? this.eventPrefix + ".AfterPrepareVerifier.XAdESVerifier" : ".AfterPrepareVerifier.XAdESVerifier", xadesVerifier);
            if (attachedEntity.status == 0) {
                XAdESSignerBase.attachRecord(xadesVerifier, attachedEntity);

                if (SignatureUtils.isXAdESFormat(attachedEntity.xadesFormat)) {
                    if (!verifyXAdES(xadesVerifier, signatureIndex, attachedEntity, false, false))
                        attachedEntity.problemFlags |= 0x10;
                }
            }
        }
        else
            XAdESSignerBase.attachRecord(xadesVerifier, attachedEntity);

        // notifying the host application about the validation result
        clearProgress();
        reportProgress(SignatureUtils.joinWithColon(attachedEntity.entryGroup, attachedEntity.entryName), 0x20000);
        boolean[] cancelOut = {false};
        // Reports the final status. A host that sets the cancel flag ends the whole operation with
        // SpecificOperationException.
        notifyValidation(signatureIndex, SignatureUtils.joinWithColon(attachedEntity.entryGroup, attachedEntity.entryName), attachedEntity.issuerName, attachedEntity.serialNumber, attachedEntity.subjectKeyId, attachedEntity.status, cancelOut);
        if (CoreUtils.primitiveIn(cancelOut))
            throw new SpecificOperationException();

        clearProgress();
        reportProgress(SignatureUtils.joinWithColon(attachedEntity.entryGroup, attachedEntity.entryName), 0x20000);

        // has signature been validated?
        if (attachedEntity.status == 0) {
            // validating cert chain if needed
            if (validateChain && (this.eventPrefix != null) && this.eventPrefix.equals("XMLVerifier"))
                CoreUtils.throwHexError(1048578, "Certificate chain validation is not supported");

            // validating the signature's qualifying XAdES part
            if (SignatureUtils.isXAdESFormat(attachedEntity.xadesFormat)) {
                // letting the application to do some preparations
                fireEvent(0, eventPrefix != null ? eventPrefix + ".BeforeVerifyXAdES.XMLVerifier" : ".BeforeVerifyXAdES.XMLVerifier", signatureVerifier);
                // Both the signature verifier and its XAdES verifier are offered to handlers
                // before the XAdES check.
                fireEvent(0, eventPrefix != null ? eventPrefix + ".BeforeVerifyXAdES.XAdESVerifier" : ".BeforeVerifyXAdES.XAdESVerifier", xadesVerifier);

                // beginEdit and endEdit bracket the XAdES check, with endEdit in finally so it
                // runs even if the check throws.
                beginEdit();
                try {
                    verifyXAdES(xadesVerifier, signatureIndex, attachedEntity, validateChain, true);
                } finally {
                    endEdit();
                }
            }
            else if (validateChain) {
                // ok, time to validate the certificate chain
                beginEdit();
                // The chain store is filled with every certificate from KeyInfo for validating the
                // signer certificate.
                TElMemoryCertStorage chainStorage = new TElMemoryCertStorage(null);
                try {
                    signatureVerifier.getSignature().getKeyInfo().extractAllCertificates(chainStorage);
                    this.validateSignerCertificate(signatureIndex, attachedEntity, signatureVerifier.getSignerCertificate(), chainStorage);
                } finally {
                    endEdit();
                }
            }
        }

        // leaving the batch mode on failed signatures with issues
        if ((attachedEntity.status != 0) && (attachedEntity.issueCount != 0))
            batchMode = false;
    }

    /**
     * Sets the inner XML of an XML element
     */
    public final void setElementInnerXml(String path, String newValue) {
        // Replaces an element's inner XML, following the same edit pattern as setElementText.
        outputBytes = CoreUtils.resizeBytes(0, null);

        try {
            beginUpdate();

            boolean success = false;
            try {
                // looking for the element
                TElXMLDOMElement element;
                element = XmlNodeUtils.selectElement(xmlDocument, path, namespaceMap);

                // validating the element
                if (element == null)
                    CoreUtils.throwHexError(1048580, "Invalid value");

                // modifying the element
                element.setInnerXML(SBXMLUtils.stringToXMLString(newValue));

                // reloading signatures
                if (pendingCount > 1)
                    reloadSignatures();

                success = true;
            } finally {
                finishEdit(success);
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Operation failed");
        }
    }

    /**
     * Sets the DataType property value from its numeric code
     */
    public final void setDataTypeCode(int dataTypeCode) {
        // 1 gives "Data", 2 gives "Base64", and any other code gives "XML", the reverse of
        // getDataTypeCode.
        dataType = dataTypeCode == 1 ? "Data" : dataTypeCode == 2 ? "Base64" : "XML";
    }

    /**
     * Extracts the data of a reference to the output
     */
    public final void loadReferenceData(int referenceIndex, String label) {
        // Writes the data of one reference, chosen by signature label and reference index, to the
        // output file or stream, or returns it as outputBytes through IoUtils.loadData.
        outputBytes = CoreUtils.resizeBytes(0, null);

        try {
            beginUpdate();
            try {
                // finding appropriate signature
                int signatureIndex;
                // Labels are converted with toSequenceName before the name lookup, and a negative
                // result means no such signature.
                signatureIndex = signatureList.indexOfName(SignatureUtils.toSequenceName(label));
                if (signatureIndex < 0)
                    CoreUtils.throwHexError(1048577, "Invalid entity label");

                // getting the list of references for the signature
                Object verifierObj;

                verifierObj = verifiers.get(signatureIndex);
                TElXMLVerifier verifier = (verifierObj instanceof TElXMLVerifier ? (TElXMLVerifier) verifierObj : null);

                // making sure that the index is within bounds
                if ((referenceIndex < 0) || (referenceIndex >= verifier.getReferences().getCount()))
                    CoreUtils.throwError("Index out of bounds");

                // resetting in-memory data
                outputBytes = IoUtils.loadData(
                        verifier.getReferences().getReference(referenceIndex).getReferencedData((short) 1),
                        this.outputFileName,
                        this.outputStream,
                        this.tempPath
                );
            } finally {
                // Restores the default config and ends the edit without saving, since only
                // reference data is read.
                currentConfig = defaultConfig;
                finishEdit(false);
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Operation failed");
        }
    }

    /**
     * Returns the outer XML of an XML element
     */
    public final String getOuterXml(String path) {
        // Returns the element's outer XML. The result is held as a node because only getOuterXML
        // is needed.
        String result = null;

        outputBytes = CoreUtils.resizeBytes(0, null);

        try {
            // putting the file into edit mode
            beginUpdate();
            try {
                // looking for the element
                TElXMLDOMNode element;
                element = XmlNodeUtils.selectElement(xmlDocument, path, namespaceMap);

                // extracting outer XML
                if (element != null)
                    result = SBXMLUtils.xmlStringToString(element.getOuterXML());
                else
                    CoreUtils.throwHexError(1048580, "Invalid value");
            } finally {
                // A read-only call, so finishEdit never saves here.
                finishEdit(false);
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Operation failed");
        }

        return result;
    }

    /**
     * The base reset runs first, then this class's defaults are applied on top.
     */
    @Override
    public void reset()
            throws java.lang.ClassNotFoundException {
        super.reset();
        initDefaults();
    }

    /**
     * Property names are matched without regard to case. Names not handled here go to the base
     * class.
     */
    @Override
    public void setProperty(String propertyName, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "IDAttributeName")) {
            idAttributeName = value;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "IDAttributeNamespaceURI")) {
            idAttributeNamespaceUri = value;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "DetachedResourceURI")) {
            detachedResourceUri = value;
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "DataType")) {
            // Only "xml" or "data" (in any case) are kept as given. Any other value sets "XML".
            if (SBStrUtils.stringEquals(value, "xml", true) || SBStrUtils.stringEquals(value, "data", true))
                dataType = value;
            else
                dataType = "XML";
        }
        else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "InsertBeforeXMLElement")) {
            insertBeforeElement = value;
        }
        else
            super.setProperty(propertyName, value);
    }

    /**
     * Verifies the signature (including cert chain validation and XAdES support, when applicable)
     * and optionally loads the detached data if needed
     */
    public final void verifySignatureByLabel(String label, boolean loadDocument) {
        // Finds a signature by label and verifies it, using loadDocument as the includingData
        // flag. The finally block restores the default config and ends the edit without saving.
        int signatureIndex;
        outputBytes = CoreUtils.resizeBytes(0, null);

        try {
            beginUpdate();
            try {
                // finding appropriate signature
                signatureIndex = signatureList.indexOfName(SignatureUtils.toSequenceName(label));
                if (signatureIndex < 0)
                    CoreUtils.throwHexError(1048577, "Invalid entity label");

                verifySignatureAt(signatureIndex, loadDocument);
            } finally {
                currentConfig = defaultConfig;
                finishEdit(false);
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Operation failed");
        }
    }

    /**
     * Subscribes this component to the verifier's reference resolution event
     */
    public void attachResolver(TElXMLVerifier verifier) {
        // Routes the verifier's reference resolution to tsbxmlResolveReferenceEventCallback on
        // this object.
        verifier.setOnResolveReference(new TSBXMLResolveReferenceEvent(this));
    }

    /**
     * Passes the cancel array to the listener. Setting element 0 to true makes beginUpdate abort
     * the load.
     */
    public void fireDocumentLoaded(boolean[] cancel) {
        if (eventSink != null) {
            SignatureEventListener listener = eventSink instanceof SignatureEventListener ? (SignatureEventListener) eventSink : null;
            listener.fireDocumentLoaded(cancel);
        }
    }

    /**
     * Mirrors setProperty: the same five names, matched without regard to case, and everything
     * else is delegated.
     */
    @Override
    public String getProperty(String property_) {
        if (CoreUtils.equalsIgnoreCaseNullable(property_, "IDAttributeName"))
            return idAttributeName;
        else if (CoreUtils.equalsIgnoreCaseNullable(property_, "IDAttributeNamespaceURI"))
            return idAttributeNamespaceUri;
        else if (CoreUtils.equalsIgnoreCaseNullable(property_, "DetachedResourceURI"))
            return detachedResourceUri;
        else if (CoreUtils.equalsIgnoreCaseNullable(property_, "DataType"))
            return dataType;
        else if (CoreUtils.equalsIgnoreCaseNullable(property_, "InsertBeforeXMLElement"))
            return insertBeforeElement;
        else
            return super.getProperty(property_);
    }

    /**
     * Loads the XML signature
     */
    public final void loadSignature(TElXMLDOMElement signatureNode) {
        // Creates and loads a verifier for one signature element and appends the matching record,
        // so both lists grow together. It then copies the references, compliance, signature type
        // and any XAdES data into the record.
        TElXMLVerifier verifier;
        verifier = new TElXMLVerifier(null);
        // Appended before loading, so its index is known and can be passed to processXAdES below.
        int verifierIndex = verifiers.add_2(verifier);
        try {
            this.attachResolver(verifier);

            // loading the prepared signature
            verifier.load(signatureNode);
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Failed to load signature data");
        }

        // allocating a new signature configuration
        ExtendedRecord entry = new ExtendedRecord();
        signatureList.appendItem(entry);
        entry.owner = this;

        // Stores where the signature element sits, as a path built with the namespace map.
        entry.elementPath = XmlNodeUtils.buildElementPath(signatureNode, namespaceMap);

        XAdESSignerBase.attachRecord(verifier, entry);

        XmlSignatureSettings.addReferences(entry, verifier.getReferences());

        entry.signatureObjects = verifier.getSignature().getObjects();

        // Compliance is stored in the record, and getFormatName maps it to a format name.
        entry.compliance = (short) verifier.getSignatureCompliance();

        // detecting the type of the signature
        entry.setSignatureType(0);
        // Bit 2 takes precedence over bit 1, and neither bit gives type 4. For example, a type
        // value of 3 gives 2.
        if ((verifier.getSignatureType() & 2) > 0)
            entry.setSignatureType(2);
        else if ((verifier.getSignatureType() & 1) > 0)
            entry.setSignatureType(1);
        else
            entry.setSignatureType(4);

        // processing signature-specific XAdES data
        TElXAdESVerifier xadesVerifier;
        xadesVerifier = verifier.getXAdESProcessor();
        // XAdES data is read only when the verifier has a XAdES processor. The record is attached
        // around the processing and detached afterwards.
        if (xadesVerifier != null) {
            attachXAdES(xadesVerifier);

            XAdESSignerBase.attachRecord(xadesVerifier, entry);

            applyXAdESData(xadesVerifier, entry);

            processXAdES(verifierIndex, xadesVerifier);

            XAdESSignerBase.detachRecord(xadesVerifier, entry);
        }
    }

    /**
     * The base class is initialised before the defaults are set, since initDefaults fills this
     * class's fields.
     */
    public XmlSignatureProcessor(java.lang.Object ownerForm, java.lang.Object ownerInstance) {
        super(ownerForm, ownerInstance);
        this.initDefaults();
    }

    /**
     * Called by the resolve callback with the reference's index and base URI, before the reference
     * is bound to preset data.
     */
    public abstract void onEntryChanged(int entryIndex, String baseUri);

    @Override
    public final IndexedList createSignatureList() {
        return new ProxySession();
    }

    public final void clearDataFile(String attribute) {
        dataFileName = "";
    }

    public final void clearDetachedUri(String attribute) {
        detachedResourceUri = "";
    }

    /**
     * Detaches the XAdES processor from each verifier, empties each slot, then clears the list.
     */
    public final void clearVerifiers() {
        Object verifier;

        int i = 0;
        int verifierCount = verifiers.getCount();
        for (; i < verifierCount; ++i) {
            verifier = verifiers.get(i);
            (verifier instanceof TElXMLVerifier ? (TElXMLVerifier) verifier : null).getXAdESProcessor();

            (verifier instanceof TElXMLVerifier ? (TElXMLVerifier) verifier : null).setXAdESProcessor(null);
            verifiers.set(i, null);
        }

        verifiers.clear();
    }

    /**
     * Parses data document into XML DOM
     */
    public final void loadDataDocument() {
        // Parses detached XML into dataDocument from the file, the stream, or dataBytes, in that
        // order of preference. Events are fired before and after loading.
        TElStream inStream;

        try {
            fireEvent(0, eventPrefix != null ? eventPrefix + ".BeforeLoadDocument.DataDocument" : ".BeforeLoadDocument.DataDocument", dataDocument);

            if (!CoreUtils.isNullOrEmpty(dataFileName)) {
                dataDocument.loadFromFile(dataFileName, sessionHandle, parseOptions);
            }
            else {
                // Without a stream, dataBytes is parsed from memory. A stream is buffered in
                // memory, or in a temp file when tempPath is set.
                if (dataInputStream == null)
                    inStream = IoUtils.memoryStreamFromArray(dataBytes);
                else if (CoreUtils.isNullOrEmpty(tempPath))
                    inStream = new TElMemoryStream(dataInputStream);
                else
                    inStream = new TElTempFileStream(tempPath, dataInputStream);

                try {
                    dataDocument.loadFromStream(inStream, sessionHandle, parseOptions);
                } finally {
                    inStream.close();
                }
            } // no input stream passed

            // notifying the world we've loaded a document
            fireEvent(0, eventPrefix != null ? eventPrefix + ".AfterLoadDocument.DataDocument" : ".AfterLoadDocument.DataDocument", dataDocument);
            if (trimTextOnLoad) {
                XmlNodeUtils.trimTextNodes(xmlDocument);
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Failed to load data");
        }
    }

    /**
     * Maps the current record's compliance value to a format name. 0 and any unlisted value give
     * "XML-DSig".
     */
    public final String getFormatName() {
        switch (((XmlSignatureConfig) this.currentConfig).compliance) {
            default:
            case 0:
                return "XML-DSig";
            case 1:
                return "EBICS";
            case 2:
                return "EBICS_H3";
            case 3:
                return "EBICS_H4";
            case 4:
                return "EBICS_H5";
        }
    }

    /**
     * Returns the DataType property value as a numeric code
     */
    public final int getDataTypeCode() {
        // Names are compared without regard to case. "data" gives 1, "base64" gives 2, and
        // anything else gives 0.
        int result;

        result = 0;
        if (SBStrUtils.stringEquals(dataType, "data", true))
            result = 1;
        else if (SBStrUtils.stringEquals(dataType, "base64", true))
            result = 2;
        // the rest is XML which is the default

        return result;
    }

    /**
     * Opens the input document for processing
     */
    public final void openDocument() {
        // Loads the main document, but only when no edit is pending. Exactly one input source is
        // required, a named input file must exist, and the output targets must not conflict. The
        // source is chosen in the order file, stream, bytes.
        TElStream inStream;

        // making sure that the component is free for the operation
        if (pendingCount > 0)
            CoreUtils.throwHexError(1048579, "Invalid component state");

        // validating entities
        if (CoreUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputBytes == null) || (inputBytes.length == 0)))
            // no datafile specified
            CoreUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");

        if (!CoreUtils.isNullOrEmpty(inputFileName) && (inputStream != null))
            // a conflict: two distinct data entity specified
            CoreUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");

        if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
            // an specified file does not exist
            CoreUtils.throwHexError(39845889, "The input file does not exist");

        if (!CoreUtils.isNullOrEmpty(outputFileName) && (outputStream != null))
            // a conflict: two distinct data entity specified
            CoreUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");

        // loading the file
        try {
            // Handlers receive the document before it is loaded and again after loading, through
            // the event below.
            fireEvent(0, eventPrefix != null ? eventPrefix + ".BeforeOpenDocument.XMLDocument" : ".BeforeOpenDocument.XMLDocument", xmlDocument);
            if (!CoreUtils.isNullOrEmpty(inputFileName))
                xmlDocument.loadFromFile(inputFileName, sessionHandle, parseOptions);
            else {
                // Without a stream, inputBytes is parsed from memory. A stream is buffered in
                // memory, or in a temp file when tempPath is set.
                if (inputStream == null)
                    inStream = IoUtils.memoryStreamFromArray(inputBytes);
                else if (CoreUtils.isNullOrEmpty(tempPath))
                    inStream = new TElMemoryStream(inputStream);
                else
                    inStream = new TElTempFileStream(tempPath, inputStream);
                try {
                    xmlDocument.loadFromStream(inStream, sessionHandle, parseOptions);
                } finally {
                    inStream.close();
                }
            }

            // notifying the world we've loaded a document
            fireEvent(0, eventPrefix != null ? eventPrefix + ".AfterLoadDocument.XMLDocument" : ".AfterLoadDocument.XMLDocument", xmlDocument);

            // trimming all nodes if required
            if (trimTextOnLoad) {
                // Text trimming is applied to the loaded document when trimTextOnLoad is set.
                XmlNodeUtils.trimTextNodes(xmlDocument);
            }
        } catch (OperationException e) {
            throw e;
        } catch (Exception e) {
            IoUtils.throwWithMessage(e, "Failed to load the file");
        }
    }
}
