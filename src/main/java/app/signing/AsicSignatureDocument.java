/*
 * Opens existing ASiC containers from a file, a byte array or a stream, or creates new empty ones.
 * It loads the archive directory and signatures into flat lists, verifies CAdES, XAdES and
 * timestamp entries, extracts files, removes signatures and writes the container back out.
 * beginEdit opens, loads and optionally validates the container, then sets editMode; commitEdit
 * optionally compresses, then closes. Every signature-related method shares one flat index: one
 * position per CAdES or XAdES signature entry and one per ASiC timestamp, in container order,
 * matching the order loadSignatures appends to entries. ZIP extraction callbacks are gated by
 * isExtracting, and certificate-validator callbacks write into activeEntry and pair
 * register/unregister calls on validatorRegistry.
 */
package app.signing;

import obnorix.ASiC.SBASiCContainer;
import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCCAdESSignatureEntry;
import obnorix.ASiC.TElASiCContainer;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.ASiC.TElASiCXAdESSignatureEntry;
import obnorix.ASiC.TSBASiCSignatureForm;
import obnorix.ASiC.TSBASiCSignatureValidity;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESCertValidatorPreparedEvent;
import obnorix.PKI.TSBSigPolicyQualifierType;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLKeyInfoItem;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TSBZipExtractionFinishedEvent;
import obnorix.ZIP.TSBZipExtractionStartEvent;
import app.crypto.support.EventSender;

/// <summary>
/// Base class for ASiC document processing components.
/// Provides APIs and core functionality for working with ASiC containers,
/// such as creating new ASiC archives, reading, and verifying ASiC signatures
/// </summary>
public abstract class AsicSignatureDocument extends
        XAdESSignerBase implements TSBCAdESCertValidatorFinishedEvent.Callback,
        TSBCAdESCertValidatorPreparedEvent.Callback, TSBZipExtractionFinishedEvent.Callback, TSBZipExtractionStartEvent.Callback {
    /**
     * Non-null means a document is open: openDocument and openForRead refuse to run when it is
     * set, and the public verify, extract and commit methods refuse to run when it is null.
     */
    public TElASiCContainer container = null;
    /**
     * Passed to the container's setUpdateMode when commitEdit writes output.
     */
    public boolean updateMode = false;
    /**
     * Read only when openDocument creates a new container: true selects the extended form, false
     * the simple form; resetState sets it back to false.
     */
    public boolean extendedSignatureForm;
    /**
     * Set by beginEdit only after the container is fully loaded; commitEdit requires it and clears
     * it in a finally block.
     */
    public boolean editMode;
    public final TElDiskFileSystemAdapter fileSystemAdapter = new TElDiskFileSystemAdapter();
    /**
     * Stream that openInputStream built from sourceBytes or sourceStream; null when the container
     * reads inputFileName directly. closeDocument and resetState close it.
     */
    public TElStream inputStream = null;
    /**
     * Flat list of archive directory entries filled by addDirectoryTree; locked in the
     * constructor.
     */
    public final ArchiveEntryList entryList = new ArchiveEntryList();
    public TElMemoryStream memoryBuffer;
    // False while an extraction started by this component is running
    public boolean isExtracting;
    /**
     * Set by the extraction start callback when an entry goes to a fresh memory stream with no
     * other target, telling the finished callback to copy that stream into buffer.
     */
    public boolean extractToMemory;
    /**
     * Target directory handed to container.extract by both extraction methods; empty after
     * resetState.
     */
    public String extractPath;
    /**
     * Exposed through the "UseUTF8Filenames" property; resetState sets it to true.
     */
    public boolean useUtf8Filenames;

    @Override
    public final IndexedList createSignatureList() {
        // Methods in this class cast the signature lists to AsicSignatureListData when reading settings.
        return new AsicSignatureListData();
    }

    /**
     * Checks the input and output settings, then opens the container either on the named file or
     * on a stream built from sourceBytes or sourceStream. Returns that stream so the caller can
     * keep it and close it later, or null when the file is opened by name. The checks run in order
     * and the first failing one throws before any stream is created.
     */
    public final TElStream openInputStream(final TElASiCContainer container) {
        TElStream result = null;

        // Input counts as missing only when the file name, the stream and the byte array are all
        // absent or empty; bytes given together with a file name or a stream are not rejected
        // here.
        if (ValueUtils.isNullOrEmpty(inputFileName) && (sourceStream == null)
                && ((sourceBytes == null) || (sourceBytes.length == 0))) {
            ValueUtils.throwError(1048578, "Neither input filename nor an input stream have been provided");
        } else if (!SBStrUtils.stringIsEmpty(inputFileName) && sourceStream != null) {
            ValueUtils.throwError(1048578, "Either input filename or input stream should be specified, but not both");
        } else if (!SBStrUtils.stringIsEmpty(this.inputFileName) && !SBUtils.fileExists(inputFileName)) {
            ValueUtils.throwError(16777221, "The input file does not exist");
        } else if (!SBStrUtils.stringIsEmpty(outputFileName) && (targetStream != null)) {
            ValueUtils.throwError(1048578, "Either output filename or output stream should be specified, but not both");
        } else if (!SBStrUtils.stringIsEmpty(outputFileName) && SBUtils.fileExists(outputFileName)) {
            ValueUtils.throwError(16777222, "The output file with this name already exists");
        }
        // Clears bytes left in buffer by an earlier extraction or in-memory output.
        this.buffer = ValueUtils.resizeBytes(0, this.buffer);
        try {
            if (SBStrUtils.stringIsEmpty(inputFileName)) {
                // When both sourceBytes and sourceStream are set, the bytes are used and the
                // stream is ignored.
                if ((sourceBytes != null) && (sourceBytes.length > 0)) {
                    result = new TElMemoryStream();
                    if (sourceBytes != null) {
                        result.write(sourceBytes, 0, sourceBytes.length);
                    } else {
                        result.write(sourceBytes, 0, 0);
                    }
                    // Rewinds so the container reads the copied bytes from the start.
                    result.setPosition(0);
                } else {
                    // Without a tempPath the source stream is wrapped in memory; with one, a
                    // temporary file stream under tempPath is used instead.
                    if (SBStrUtils.stringIsEmpty(tempPath)) {
                        result = new TElMemoryStream(sourceStream);
                    } else {
                        result = new TElTempFileStream(tempPath, sourceStream);
                    }
                }
                container.open(result);
            } else {
                result = null;
                // The second argument is true only when input and output file names differ;
                // compressContainer likewise compresses in place when they are equal.
                container.open(inputFileName, !SBStrUtils.stringEquals(inputFileName, outputFileName));
            }
        } catch (Exception ee) {
            CodeUtils.throwWithMessage(ee, "Failed to load the ASiC container");
        }
        return result;

    }

    /**
     * Verifies the single list entry at index by walking the container's signatures with the same
     * flat numbering loadSignatures used, then handing off to verifyCAdESEntry, verifyXAdESEntry
     * or verifyTimestamp. Example: signatures [CAdES with 2 entries, timestamp] map to indexes 0
     * and 1 for the CAdES entries and 2 for the timestamp, so index 2 reaches verifyTimestamp.
     */
    public final void verifyEntryAt(final int index) {
        int i;
        int j;
        int k;
        int entryCount;
        TElASiCSignature signature;
        TElASiCCAdESSignature cadesSignature;
        TElASiCXAdESSignature xadesSignature;
        AsicSignatureData entry;
        int signatureIndex;

        // Bounds are checked against the size of entries; an in-range index that no signature
        // reaches returns without verifying anything.
        if ((index < 0) || (index >= entries.items.size())) {
            ValueUtils.throwIndexError(index, "Index out of bounds");
        }
        j = container.getASiCSignatureCount();
        k = 0;
        for (i = 0; i < j; i++) {
            signature = container.getASiCSignatures(i);
            if (signature instanceof TElASiCCAdESSignature) {
                if (!(signature instanceof TElASiCCAdESSignature)) {
                    cadesSignature = null;
                } else {
                    cadesSignature = (TElASiCCAdESSignature) signature;
                }
                entryCount = cadesSignature.getSignatureEntryCount();
                for (signatureIndex = 0; signatureIndex < entryCount; signatureIndex++) {
                    if (k == index) {
                        try {
                            // Container-level validation runs before the per-entry check; any
                            // exception from it is ignored and the per-entry verification below
                            // still runs and sets the result.
                            container.validate(cadesSignature);
                        } catch (Throwable e) {
                            // do nothing
                        }
                        entry = ((AsicSignatureListData) entries).getSettings(k);
                        verifyCAdESEntry(k, entry, cadesSignature.getSignatureEntries(signatureIndex));
                        return;
                    }
                    k++;
                }
            } else if (signature instanceof TElASiCXAdESSignature) {
                if (!(signature instanceof TElASiCXAdESSignature)) {
                    xadesSignature = null;
                } else {
                    xadesSignature = (TElASiCXAdESSignature) signature;
                }
                entryCount = xadesSignature.getSignatureEntryCount();
                for (signatureIndex = 0; signatureIndex < entryCount; signatureIndex++) {
                    if (k == index) {
                        try {
                            container.validate(xadesSignature);
                        } catch (Throwable e) {
                            // do nothing
                        }
                        entry = ((AsicSignatureListData) entries).getSettings(k);
                        verifyXAdESEntry(k, entry, xadesSignature.getSignatureEntries(signatureIndex));
                        return;
                    }
                    k++;
                }
            } else if (signature instanceof TElASiCTimestamp) {
                if (k == index) {
                    // A timestamp takes one index; no container.validate call is needed here
                    // because verifyTimestamp makes that call itself.
                    verifyTimestamp(k, ((AsicSignatureListData) entries).getSettings(k), (TElASiCTimestamp) ((signature instanceof TElASiCTimestamp ? signature : null)));
                    return;
                }
                k++;
            }
        }
    }

    /**
     * Creates the container through the subclass and either loads existing input or starts a new
     * empty container. For loaded input the form is read from the container; for a new one it
     * comes from extendedSignatureForm.
     */
    public final void openDocument(boolean singleDocument) {
        if (container != null) {
            ValueUtils.throwError(1048579, "The document is already opened");
        }
        container = createContainer();
        // Any one of a file name, a stream or a non-empty byte array counts as existing input.
        if ((!SBStrUtils.stringIsEmpty(inputFileName) || (sourceStream != null)) || ((sourceBytes != null) && (sourceBytes.length != 0))) {
            inputStream = openInputStream(container);
            // Throws when the loaded container has the simple form and singleDocument is true; the
            // same check applies to a new simple-form container below.
            if ((container.getSignatureForm() == TSBASiCSignatureForm.asfSimple) && singleDocument) {
                ValueUtils.throwError(1048578, "ASiC-S can only be used with a single input document");
            }
        } else {
            // The form of a new container is set right after it is created: extended when
            // extendedSignatureForm is true, otherwise simple.
            container.createContainer();
            if (extendedSignatureForm) {
                container.setSignatureForm(TSBASiCSignatureForm.asfExtended);
            } else {
                container.setSignatureForm(TSBASiCSignatureForm.asfSimple);
                if (singleDocument) {
                    ValueUtils.throwError(1048578, "ASiC-S can only be used with a single input document");
                }
            }
        }
    }

    /**
     * Closes the input stream only when one was built from bytes or a stream, that is when
     * inputFileName is empty. It then clears entryList, closes the container and lets the subclass
     * react through onDocumentClosed. Saving is done before this call, by commitEdit.
     */
    public final void closeDocument(final boolean commit) {
        if (SBStrUtils.stringIsEmpty(inputFileName) && (inputStream != null)) {
            inputStream.close();
            inputStream = null;
        }
        // Each place that empties entryList calls clear and then onClear, in this order.
        entryList.clear();
        entryList.onClear();
        container.close();
        onDocumentClosed();
    }

    /// <summary>
    /// Completes changes made to the container and closes it.
    /// Call this method when you are finished with changes in the container,
    /// * e.g., after adding or removing entries or modifying the cryptographic contents of the container
    /// </summary>
    /// <param name="signOutput">
    /// Pass True to write the updated container to the configured output before closing it,
    /// or pass False to close it without saving
    /// </param>
    public final void commitEdit(final boolean signOutput) {
        if (container == null) {
            ValueUtils.throwError(1048579, "The document is not opened");
        }
        if (!editMode) {
            ValueUtils.throwError(1048579, "The component is not in edit mode");
        }
        try {
            // Drops earlier output bytes, so after an in-memory compress buffer holds only the new
            // container.
            this.buffer = ValueUtils.resizeBytes(0, (byte[]) null);
            if (signOutput) {
                // Intercept listeners receive the container under the id idBase plus
                // ".BeforeSign.ASiCContainer" before anything is written; with a null idBase the
                // id starts with the dot.
                fireIntercept(0, idBase != null ? idBase.concat(".BeforeSign.ASiCContainer") : ".BeforeSign.ASiCContainer", container);
                compressContainer(container, updateMode);
            }
            try {
                // Closing runs whether or not output was written. The finally block leaves edit
                // mode and ends validation even when closing fails, so after any commit attempt a
                // further commitEdit throws until beginEdit runs again.
                closeDocument(signOutput);
            } finally {
                editMode = false;
                endValidation();
            }
        } catch (OperationException ee) {
            throw ee;
        } catch (Exception ee) {
            CodeUtils.throwWithMessage(ee, "Operation failed");
        }
    }

    /// <summary>
    /// Verifies the container entry referenced by a label
    /// </summary>
    public final void verifyByLabel(final String label) {
        if (container == null) {
            ValueUtils.throwError(1048579, "The document is not opened");
        }
        try {
            // The label is turned into a sequence name and looked up in entries; its position is
            // the flat index that verifyEntryAt expects.
            int index = entries.indexOfName(CodecUtils.toSequenceName(label));
            if (index < 0) {
                ValueUtils.throwError(1048577, "Invalid entity label");
            }
            verifyEntryAt(index);
        } catch (OperationException ee) {
            throw ee;
        } catch (Exception ee) {
            CodeUtils.throwWithMessage(ee, "Operation failed");
        }
    }

    /**
     * Restores the defaults used by the constructor and by reset(): empty entry list, fresh
     * memoryBuffer, closed input stream, empty extractPath, simple form, no edit mode, memory
     * extraction off and UTF-8 file names on. isExtracting goes back to true, the idle state in
     * which the ZIP extraction callbacks ignore events.
     */
    public final void resetState() {
        entryList.clear();
        entryList.onClear();
        memoryBuffer = new TElMemoryStream();
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
        extractPath = "";
        extendedSignatureForm = false;
        editMode = false;
        isExtracting = true;
        extractToMemory = false;
        useUtf8Filenames = true;
    }

    /// <summary>
    /// Extracts all or specific files from the container.
    /// </summary>
    public final void extractByLabel(final String label) {
        // An empty or null label extracts every file; any other label extracts only the files
        // whose names appear in fileNames of the state at the label's index. Directories and the
        // ASiC mimetype entry are skipped in both cases.
        int entryIndex;
        AsicSignatureData state;

        if (container == null) {
            ValueUtils.throwError(1048579, "The document is not opened");
        }

        try {
            if (ValueUtils.isNullOrEmpty(label)) {
                // isExtracting is false only while this loop runs, so the extraction callbacks
                // handle only extractions started here; the finally block restores it even if an
                // extract call throws.
                isExtracting = false;
                try {
                    // Walks only the direct children of the root directory; directory entries are
                    // skipped rather than descended into, unlike in addDirectoryTree.
                    int endLoopoff = container.getDirectory().getEntriesCount() - 1;
                    for (int i = 0; i <= endLoopoff; i++) {
                        TElZipArchiveDirectoryEntry entry = container.getDirectory().getEntry(i);
                        if (entry.getIsDirectory()) {
                            continue;
                        } else if (SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMimeTypeEntry)) {
                            continue;
                        }
                        container.extract(entry, extractPath);
                    }
                } finally {
                    isExtracting = true;
                }
            } else {
                // The index comes from entries but the file list is read from entryStates at the
                // same index, so the two lists must stay aligned.
                entryIndex = entries.indexOfName(CodecUtils.toSequenceName(label));
                if (entryIndex < 0) {
                    ValueUtils.throwError(1048577, "Invalid entity label");
                }
                if ((entryIndex < 0) || (entryIndex >= entries.items.size())) {
                    ValueUtils.throwIndexError(entryIndex, "Index out of bounds");
                }
                state = ((AsicSignatureListData) entryStates).getSettings(entryIndex);
                isExtracting = false;
                try {
                    int endLoopoff2 = container.getDirectory().getEntriesCount() - 1;
                    for (int i = 0; i <= endLoopoff2; i++) {
                        TElZipArchiveDirectoryEntry entry = container.getDirectory().getEntry(i);
                        if (entry.getIsDirectory()) {
                            continue;
                        } else if (SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMimeTypeEntry)) {
                            continue;
                        }
                        if (state.fileNames.indexOf(entry.getFileName()) >= 0) {
                            container.extract(entry, extractPath);
                        }
                    }
                } finally {
                    isExtracting = true;
                }
            }
        } catch (OperationException ee) {
            throw ee;
        } catch (Exception ee) {
            CodeUtils.throwWithMessage(ee, "Operation failed");
        }
    }

    /**
     * Rebuilds entryList from scratch from the container's directory tree; requires an open
     * container.
     */
    public final void loadDirectoryEntries() {
        entryList.clear();
        entryList.onClear();
        addDirectoryTree(container.getDirectory());
    }

    /**
     * Rebuilds the signature list and the shared certificate, CRL and OCSP lists from the open
     * container. Each CAdES or XAdES signature entry and each ASiC timestamp gets one
     * AsicSignatureData appended to entries in container order, which fixes the flat indexes used
     * by every verify and remove method. The validation elements of each signature are indexed
     * once per signature.
     */
    public final void loadSignatures() {
        String policyTag;
        int signaturesTotal;
        int entryCount;
        TElASiCSignature signature;
        TElASiCCAdESSignature cadesSignature;
        TElASiCXAdESSignature xml;
        TElASiCTimestamp timestamp;
        TElASiCCAdESSignatureEntry cadesInfo;
        AsicSignatureData state;
        int i;
        int j;
        int k;
        int stateIndex;
        TElCustomCertStorage allCertificates;
        TElMemoryCRLStorage allCrls;
        TElOCSPResponseStorage allResponses;

        resetEntries();
        certList.clear();
        crlList.clear();
        ocspList.clear();
        entries.clear();
        // activeEntry goes back to defaultEntry so validator callbacks, which write into
        // activeEntry, do not touch a state from a previous load.
        activeEntry = defaultEntry;
        configEntries.clear();

        // For the simple form the signed file's name becomes the policy tag given to every state;
        // for the extended form, or a simple container without a signed entry, the tag is empty.
        if ((container.getSignatureForm() == TSBASiCSignatureForm.asfSimple)
                && (container.aSiCSSignedEntry() != null)) {
            policyTag = container.aSiCSSignedEntry().getFileName();
        } else {
            policyTag = "";
        }
        // These stores are reused for every signature: cleared, filled by
        // extractAllValidationElements, then indexed into the shared lists.
        allCertificates = new TElMemoryCertStorage(null);
        allCrls = new TElMemoryCRLStorage(null);
        allResponses = new TElOCSPResponseStorage();
        signaturesTotal = container.getASiCSignatureCount();
        k = 0;
        for (stateIndex = 0; stateIndex < signaturesTotal; stateIndex++) {
            signature = container.getASiCSignatures(stateIndex);
            if (signature instanceof TElASiCCAdESSignature) {
                if (!(signature instanceof TElASiCCAdESSignature)) {
                    cadesSignature = null;
                } else {
                    cadesSignature = (TElASiCCAdESSignature) signature;
                }
                // Reset for each signature; after the inner loop it holds the state of the last
                // entry, or null if the signature has no entries.
                state = null;
                entryCount = cadesSignature.getSignatureEntryCount();
                for (int signatureIndex = 0; signatureIndex < entryCount; signatureIndex++) {
                    cadesInfo = cadesSignature.getSignatureEntries(signatureIndex);
                    state = new AsicSignatureData();
                    entries.appendItem(state);
                    state.owner = this;
                    state.loadCAdESSignature(cadesSignature, cadesInfo, policyTag);

                    TElX509Certificate cert;

                    // The certificate the signature itself finds is preferred;
                    // findSignerCertificate, working from the signer identifier, is tried only
                    // when that returns null.
                    cert = cadesInfo.getSignature().findSigningCertificate();
                    if (cert == null) {
                        cert = findSignerCertificate(cadesInfo.getSignature().getSigner());
                    }
                    fillSignerInfo(state, cert);

                    // Timestamps are recorded against k, this entry's index: signature timestamps
                    // with type 12, content timestamps with 5, and validation timestamps with the
                    // code mapped from their own type.
                    j = cadesInfo.getSignature().getTimestampCount();
                    for (i = 0; i < j; i++) {
                        addTimestampInfo(k, cadesInfo.getSignature().getTimestamp(i).getInfo(), 12);
                    }
                    j = cadesInfo.getSignature().getContentTimestampCount();
                    for (i = 0; i < j; i++) {
                        addTimestampInfo(k, cadesInfo.getSignature().getContentTimestamp(i).getInfo(), 5);
                    }
                    j = cadesInfo.getSignature().getValidationTimestampCount();
                    for (i = 0; i < j; i++) {
                        addTimestampInfo(k, cadesInfo.getSignature().getValidationTimestamp(i).getInfo(),
                                CryptoMappings.timestampTypeToCode(cadesInfo.getSignature().getValidationTimestamp(i).getTimestampType()));
                    }
                    state.hasTimestamps = cadesInfo.getSignature().getTimestampCount() > 0
                            || cadesInfo.getSignature().getContentTimestampCount() > 0
                            || cadesInfo.getSignature().getValidationTimestampCount() > 0;
                    // k advances once per appended state, so it always equals the new state's
                    // position in entries.
                    k++;
                }
            } else if (signature instanceof TElASiCXAdESSignature) {
                if (!(signature instanceof TElASiCXAdESSignature)) {
                    xml = null;
                } else {
                    xml = (TElASiCXAdESSignature) signature;
                }
                state = null;
                entryCount = xml.getSignatureEntryCount();
                for (int signatureIndex = 0; signatureIndex < entryCount; signatureIndex++) {
                    state = new AsicSignatureData();
                    entries.appendItem(state);
                    state.owner = this;
                    // Verifier data is copied and events attached only when the entry has a
                    // verifier or XAdES processor; the state is loaded and counted either way.
                    if (xml.getSignatureEntries(signatureIndex).getVerifier() != null) {
                        copyVerifierInfo(xml.getSignatureEntries(signatureIndex).getVerifier(), state);
                    }
                    TElXAdESVerifier verifier = (TElXAdESVerifier) (xml.getSignatureEntries(signatureIndex).getXAdESProcessor());
                    if (verifier != null) {
                        attachVerifierEvents(verifier);
                        copyXAdESInfo(verifier, state);
                        processTimestamps(k, verifier);
                    }
                    state.loadXAdESSignature(xml, xml.getSignatureEntries(signatureIndex), policyTag);
                    fillSignerInfo(state, xml.getSignatureEntries(signatureIndex).getSigningCertificate());
                    k++;
                }
            } else if (signature instanceof TElASiCTimestamp) {
                if (!(signature instanceof TElASiCTimestamp)) {
                    timestamp = null;
                } else {
                    timestamp = (TElASiCTimestamp) signature;
                }
                state = new AsicSignatureData();
                entries.appendItem(state);
                state.owner = this;
                state.loadSignature(timestamp, policyTag);
                // Serial number, time and hash algorithm come from the TSP info when it is
                // present; the serial number is cloned so the state does not share the timestamp's
                // array.
                if (timestamp.getTSPInfo() != null) {
                    state.serialNumber = SBBufferUtils.cloneArray(timestamp.getTSPInfo().getSerialNumber());
                    state.signingTime = timestamp.getTSPInfo().getTime();
                    state.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(timestamp.getTSPInfo().getHashAlgorithm());
                }
                fillSignerInfo(state, timestamp.getTSPInfo().getSignerCertificate());
                k++;
            } else {
                // Signatures of any other type add no state and do not advance k, but their
                // validation elements are still indexed below.
                state = null;
            }
            allCertificates.clear();
            allCrls.clear();
            allResponses.clear();
            signature.extractAllValidationElements(allCertificates, allCrls, allResponses);
            // Only the last state created for this signature receives the index lists; earlier
            // entries of a multi-entry signature are not assigned them here.
            if (state != null) {
                state.certIndexes = indexCertificates(allCertificates);
                state.crlIndexes = indexCrls(allCrls);
                state.ocspIndexes = indexOcspResponses(allResponses);
            } else {
                indexCertificates(allCertificates);
                indexCrls(allCrls);
                indexOcspResponses(allResponses);
            }
        }

        // Marks the load as not yet validated; validateAllSignatures is what sets it to true
        // again.
        allValid = false;
    }

    /**
     * Runs after each archive entry is extracted. It empties buffer first in every case; then, for
     * extractions started by this component whose target is a stream, it copies the whole stream
     * into buffer when extractToMemory is set and closes the stream. After several entries, buffer
     * holds only the last one extracted to memory, or nothing if the last one went to a path or a
     * target stream.
     */
    @Override
    public final void tsbZipExtractionFinishedEventCallback(EventSender sender,
            TElZipArchiveDirectoryEntry entry) {
        TElStream stream;

        this.buffer = ValueUtils.resizeBytes(0, this.buffer);
        if (isExtracting) {
            return;
        }
        if (!(entry.getExtractionStream() instanceof TElStream)) {
            return;
        }
        stream = entry.getExtractionStream();
        if (extractToMemory) {
            this.buffer = ValueUtils.resizeBytes((int) stream.getLength(), this.buffer);
            // Rewinds so reading starts at the first byte wherever writing left the position.
            stream.setPosition(0);
            stream.read(this.buffer, 0, this.buffer != null ? this.buffer.length : 0);
        }
        stream.close();
    }

    /**
     * Decides where an entry goes before it is extracted. The event sink may veto the entry
     * through continueFlag or supply a path through filePathArr, the arrays serving as
     * by-reference parameters. A non-empty path becomes the extraction path; otherwise data goes
     * to targetStream, wrapped in memory or in a temp file under tempPath, or, with no target
     * stream, to a new memory stream that the finished callback copies into buffer.
     */
    @Override
    public final void tsbZipExtractionStartEventCallback(EventSender sender, TElZipArchiveDirectoryEntry entry,
            TSBBoolean cancel) {
        boolean[] continueFlag;
        String fileName;
        long fileSize;
        String dateStr;
        String[] filePathArr;

        // cancel.value starts true and stays true when the event is not ours or the sink lets
        // extraction continue; it is set to false only when the sink clears continueFlag.
        cancel.value = true;
        if (isExtracting) {
            return;
        }
        // Reset for each entry so a previous entry's memory mode does not carry over to this one.
        extractToMemory = false;
        filePathArr = new String[] {entry.getExtractionPath()};
        continueFlag = new boolean[] {true};
        fileName = entry.getFileName();
        fileSize = entry.getFileSize();
        dateStr = ValueUtils.formatDateTime(entry.getFileDateModified());
        if (eventSink != null) {
            (eventSink instanceof AsicEventSink ? (AsicEventSink) eventSink : null)
                    .fireFileExtractionStart(fileName, fileSize, dateStr, continueFlag, filePathArr);
        }
        // Read back after the sink call so a path it wrote is picked up; with no sink the array
        // still holds the entry's own extraction path, which is set again unchanged when
        // non-empty.
        String filePath = ValueUtils.unpackStringRef(filePathArr);
        if (ValueUtils.unpackBoolRef(continueFlag)) {
            if (!SBStrUtils.stringIsEmpty(filePath)) {
                entry.setExtractionPath(filePath);
            } else {
                if (targetStream != null) {
                    if (SBStrUtils.stringIsEmpty(tempPath)) {
                        entry.setExtractionStream(new TElMemoryStream(null, targetStream));
                    } else {
                        entry.setExtractionStream(new TElTempFileStream(tempPath, targetStream));
                    }
                } else {
                    entry.setExtractionStream(new TElMemoryStream());
                    extractToMemory = true;
                }
            }
        } else {
            cancel.value = false;
        }
    }

    @Override
    public final void tsbcAdESCertValidatorFinishedEventCallback(EventSender sender,
            TElX509CertificateValidator validator, TElX509Certificate certificate, TSBCertificateValidity result,
            int context) {
        // Records a finished certificate validation from a CAdES processor through
        // onCertValidated, which writes it into activeEntry.
        onCertValidated(validator, result, context);
    }

    @Override
    public final TElX509CertificateValidator tsbcAdESCertValidatorPreparedEventCallback(EventSender sender,
            TElX509CertificateValidator validator, TElX509Certificate certificate) {
        // Configures and registers each validator a CAdES processor prepares, returning the same
        // instance so the processor goes on using it.
        prepareValidator(validator);
        return validator;
    }

    /**
     * Verifies every entry in container order using the same flat index as loadSignatures, then
     * leaves allValid true only if every state in entries has result code 0. activeEntry is reset
     * to defaultEntry in the finally block, so later validator callbacks do not write into the
     * last verified state.
     */
    public final void validateAllSignatures() {
        int i;
        int j;
        int k;
        int entryCount;
        TElASiCSignature signature;
        TElASiCCAdESSignature cadesSignature;
        TElASiCXAdESSignature xadesSignature;
        AsicSignatureData entry;
        int signatureIndex;

        allValid = true;
        try {
            i = container.getASiCSignatureCount();
            k = 0;
            for (j = 0; j < i; j++) {
                signature = container.getASiCSignatures(j);
                if (signature instanceof TElASiCCAdESSignature) {
                    if (!(signature instanceof TElASiCCAdESSignature)) {
                        cadesSignature = null;
                    } else {
                        cadesSignature = (TElASiCCAdESSignature) signature;
                    }
                    try {
                        // Exceptions from container-level validation are ignored; each entry's own
                        // verification below still runs and sets its result.
                        container.validate(cadesSignature);
                    } catch (Throwable e) {
                        // do nothing
                    }
                    entryCount = cadesSignature.getSignatureEntryCount();
                    for (signatureIndex = 0; signatureIndex < entryCount; signatureIndex++) {
                        entry = ((AsicSignatureListData) entries).getSettings(k);
                        verifyCAdESEntry(k, entry, cadesSignature.getSignatureEntries(signatureIndex));
                        k++;
                    }
                } else if (signature instanceof TElASiCXAdESSignature) {
                    if (!(signature instanceof TElASiCXAdESSignature)) {
                        xadesSignature = null;
                    } else {
                        xadesSignature = (TElASiCXAdESSignature) signature;
                    }
                    try {
                        container.validate(xadesSignature);
                    } catch (Throwable e) {
                        // do nothing
                    }
                    entryCount = xadesSignature.getSignatureEntryCount();
                    for (signatureIndex = 0; signatureIndex < entryCount; signatureIndex++) {
                        entry = ((AsicSignatureListData) entries).getSettings(k);
                        verifyXAdESEntry(k, entry, xadesSignature.getSignatureEntries(signatureIndex));
                        k++;
                    }
                } else if (signature instanceof TElASiCTimestamp) {
                    entry = ((AsicSignatureListData) entries).getSettings(k);
                    verifyTimestamp(k, entry, (TElASiCTimestamp) ((signature instanceof TElASiCTimestamp ? signature : null)));
                    k++;
                }
            }
        } finally {
            activeEntry = defaultEntry;
        }
        // Example: states with result codes 0, 2 and 0 set allValid to false; all zeros, or an
        // empty list, leave it true.
        i = entries.items.size();
        for (j = 0; j < i; j++) {
            if (entries.getEntry(j).resultCode != 0) {
                allValid = false;
            }
        }
    }

    /**
     * Raises the generic ContainerLoaded event, then lets an ASiC event sink cancel; a set cancel
     * flag aborts with an error, and in beginEdit that error causes the document to be closed
     * again.
     */
    public final void notifyContainerLoaded() {
        boolean[] cancelFlag;

        notifyEvent("ContainerLoaded", "");
        cancelFlag = new boolean[] {false};
        if (eventSink != null) {
            (eventSink instanceof AsicEventSink ? (AsicEventSink) eventSink : null).fireContainerLoaded(cancelFlag);
        }
        if (ValueUtils.unpackBoolRef(cancelFlag)) {
            ValueUtils.throwError(1048582, "Cancelled by the user");
        }
    }

    /// <summary>
    /// Loads and prepares the container for editing (e.g., validates signatures)
    /// </summary>
    public final void beginEdit() {
        if (editMode) {
            ValueUtils.throwError(1048579, "The component is already in edit mode");
        }
        try {
            this.buffer = ValueUtils.resizeBytes(0, (byte[]) null);
            // Directory entries and signatures are loaded before validation; validation runs only
            // when autoValidate is on and at least one state exists, and editMode is set last, so
            // a failure at any step leaves the component out of edit mode.
            openForRead();
            loadDirectoryEntries();
            loadSignatures();
            if (autoValidate) {
                if (entries.items.size() > 0) {
                    validateAllSignatures();
                }
            }
            notifyContainerLoaded();
            editMode = true;
        } catch (Exception ee) {
            try {
                // On any failure the half-opened document is closed without saving before the
                // error propagates, OperationException unchanged and others wrapped.
                closeDocument(false);
                throw ee;
            } catch (OperationException eee) {
                throw eee;
            } catch (Exception eee) {
                CodeUtils.throwWithMessage(eee, "Operation failed");
            }
        }
    }

    /**
     * Verifies one CAdES signature entry and fills its state. It records the signer, digest,
     * content type, signing time and policy details, classifies the signature level, and lets
     * listeners decide whether to validate the signature and whether to check the chain. It then
     * validates the signature, optionally validates the certificate chain through a CAdES
     * processor, and finally verifies every timestamp of the signature. activeEntry is set to this
     * state first so certificate-validator callbacks write into it.
     */
    public final void verifyCAdESEntry(final int index, final AsicSignatureData entry,
            final TElASiCCAdESSignatureEntry signatureEntry) {
        boolean[] continueRef;
        boolean[] chainRef;
        boolean[] cancelRef;
        boolean continueFlag;
        boolean chainFlag;
        TSBCMSSignatureValidity validity;
        TElCAdESSignatureProcessor processor;
        TSignatureVerifier verifier;
        int k;
        TElX509Certificate cert;
        int i;
        int j;
        TElCMSSignature signature;
        String chainName;

        verifier = new TSignatureVerifier();
        verifier.owner = this;
        verifier.state = entry;
        activeEntry = entry;
        entry.resetResults();
        beginValidation();
        signature = signatureEntry.getSignature();
        processor = new TElCAdESSignatureProcessor(signature);
        processor.setTrustedCertificates(trustedCerts);
        // fillSignerInfo is called only when a certificate is found, so a missing signer leaves
        // the signer fields unchanged here.
        cert = findSignerCertificate(signature.getSigner());
        if (cert != null) {
            fillSignerInfo(verifier.state, cert);
        }

        verifier.state.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(signature.getDigestAlgorithm());
        verifier.state.contentType = SBStrUtils.oidToStr(signature.getContentType());
        verifier.state.hasTimestamps = signature.getTimestampCount() > 0;
        verifier.state.signingTime = signature.getSigningTime();
        verifier.state.validationTime = ValueUtils.fromOleDate(0.0);
        // Policy fields are filled only when a policy is included. A URI qualifier sets the policy
        // URI and a user-notice qualifier sets the notice numbers, organization and text; with
        // several qualifiers of one kind, the last one wins.
        if (signature.getSignaturePolicy().getIncluded()) {
            verifier.state.sigPolicyId = SBStrUtils.oidToStr(signature.getSignaturePolicy().getPolicyIdentifier());
            verifier.state.sigPolicyHash = signature.getSignaturePolicy().getPolicyHash().getHashValue();
            verifier.state.sigPolicyHashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(signature.getSignaturePolicy().getPolicyHash().getHashAlgorithm());
            int qualifiersCount = signature.getSignaturePolicy().getQualifierCount();
            if (qualifiersCount > 0) {
                int endLoopoff = qualifiersCount - 1;
                for (i = 0; i <= endLoopoff; i++) {
                    if (signature.getSignaturePolicy().getQualifier(i).getQualifierType()
                            == TSBSigPolicyQualifierType.spqtURI) {
                        verifier.state.sigPolicyUri = signature.getSignaturePolicy().getQualifier(i).getURI();
                    } else if (signature.getSignaturePolicy().getQualifier(i).getQualifierType()
                            == TSBSigPolicyQualifierType.spqtUserNotice) {
                        verifier.state.policyUnNumbers = ValueUtils.resizeInts(verifier.state.policyUnNumbers, signature.getSignaturePolicy().getQualifier(i).getNoticeNumberCount());
                        int countoff = signature.getSignaturePolicy().getQualifier(i).getNoticeNumberCount();
                        if (countoff > 0) {
                            int endLoopoff2 = countoff - 1;
                            for (j = 0; j <= endLoopoff2; j++) {
                                verifier.state.policyUnNumbers[j] = signature.getSignaturePolicy().getQualifier(i).getNoticeNumber(j);
                            }
                        }
                        verifier.state.sigPolicyNoticeOrganization = signature.getSignaturePolicy().getQualifier(i).getOrganization();
                        verifier.state.sigPolicyExplicitText = signature.getSignaturePolicy().getQualifier(i).getExplicitText();
                    }
                }
            }
        }
        // The first predicate that holds sets the level code, so the order of this chain decides
        // which code a signature meeting several forms gets; a signature meeting none gets 0.
        if (processor.isBaselineLTA(false)) {
            verifier.state.level = 5;
        } else if (processor.isExtendedA(false)) {
            verifier.state.level = 28;
        } else if (processor.isBaselineLT(false)) {
            verifier.state.level = 4;
        } else if (processor.isExtendedXLType2(false)) {
            verifier.state.level = 27;
        } else if (processor.isExtendedXLType1(false)) {
            verifier.state.level = 26;
        } else if (processor.isXLType2(false)) {
            verifier.state.level = 15;
        } else if (processor.isXLType1(false)) {
            verifier.state.level = 14;
        } else if (processor.isExtendedXType2(false)) {
            verifier.state.level = 23;
        } else if (processor.isExtendedXType1(false)) {
            verifier.state.level = 22;
        } else if (processor.isXType2(false)) {
            verifier.state.level = 12;
        } else if (processor.isXType1(false)) {
            verifier.state.level = 11;
        } else if (processor.isExtendedC(false)) {
            verifier.state.level = 20;
        } else if (processor.isC(false)) {
            verifier.state.level = 9;
        } else if (processor.isBaselineT()) {
            verifier.state.level = 3;
        } else if (processor.isExtendedT()) {
            verifier.state.level = 19;
        } else if (processor.isT()) {
            verifier.state.level = 8;
        } else if (processor.isExtendedEPES()) {
            verifier.state.level = 18;
        } else if (processor.isEPES()) {
            verifier.state.level = 7;
        } else if (processor.isBaselineB()) {
            verifier.state.level = 2;
        } else if (processor.isExtendedBES()) {
            verifier.state.level = 17;
        } else if (processor.isBES()) {
            verifier.state.level = 6;
        } else {
            verifier.state.level = 0;
        }
        // Both flags default to true; notifySignatureFound may clear them through the arrays to
        // skip signature validation or chain validation.
        continueRef = new boolean[] {true};
        chainRef = new boolean[] {true};
        notifySignatureFound(index, CodecUtils.joinWithColon(verifier.state.tag, verifier.state.label), verifier.state.issuerRdn, verifier.state.serialNumber, verifier.state.subjectKeyId, (cert != null), continueRef, chainRef);
        continueFlag = ValueUtils.unpackBoolRef(continueRef);
        chainFlag = ValueUtils.unpackBoolRef(chainRef);
        // Signature validation needs the signer certificate; without one, when continuing, the
        // result is 3, the same code csvSignerNotFound maps to, and no chain check runs.
        if ((cert != null) && continueFlag) {
            fireIntercept(0, idBase != null ? idBase.concat(".BeforeSignatureValidate.CMSSignature") : ".BeforeSignatureValidate.CMSSignature", signature);
            fireIntercept(0, idBase != null ? idBase.concat(".BeforeSignatureValidate.SignatureProcessor") : ".BeforeSignatureValidate.SignatureProcessor", processor);
            // Mapping: csvValid gives 0, csvInvalid 2, csvSignerNotFound 3, and any other value or
            // null gives 4.
            validity = signature.validate();
            if (validity != null) {
                if (validity == TSBCMSSignatureValidity.csvValid) {
                    verifier.state.resultCode = 0;
                } else if (validity == TSBCMSSignatureValidity.csvInvalid) {
                    verifier.state.resultCode = 2;
                } else if (validity == TSBCMSSignatureValidity.csvSignerNotFound) {
                    verifier.state.resultCode = 3;
                } else {
                    TSBCMSSignatureValidity csvGeneralFailure = TSBCMSSignatureValidity.csvGeneralFailure;
                    verifier.state.resultCode = 4;
                }
            } else {
                verifier.state.resultCode = 4;
            }
            cancelRef = new boolean[] {false};
            notifySignatureValidated(index, CodecUtils.joinWithColon(verifier.state.tag, verifier.state.label), verifier.state.issuerRdn, verifier.state.serialNumber, verifier.state.subjectKeyId, verifier.state.resultCode, cancelRef);
            // A listener setting the cancel flag aborts the whole verification with
            // SpecificOperationException, which also skips the timestamp checks below.
            if (ValueUtils.unpackBoolRef(cancelRef)) {
                throw new SpecificOperationException();
            }
            // Chain settings come from the component's configuration; revocation checking is on
            // for any revocationMode other than 0, and validationMoment is applied only when it is
            // not empty.
            if (chainFlag) {
                processor.setForceCompleteChainValidation(forceCompleteChain);
                processor.setIgnoreChainValidationErrors(ignoreChainErrors);
                processor.setPerformRevocationCheck(revocationMode != 0);
                processor.setOfflineMode(offlineMode);
                processor.setGracePeriod(gracePeriod);
                if (!SBDateUtils.isEmptyDateTime(validationMoment)) {
                    processor.setValidationMoment(validationMoment);
                }
                beginValidation();
                // The certificates, CRLs and OCSP responses collected by loadSignatures are copied
                // into the component's storages before the chain is validated.
                StorageUtils.copyCertificates(certList, certStorage, false, true, false);
                StorageUtils.copyCrls(crlList, crlStorage, false);
                StorageUtils.copyOCSPResponses(ocspList, ocspStorage, false);
                processor.setTrustedCertificates(trustedCerts);
                // Registering this object for both events routes each validator through
                // prepareValidator and its result through onCertValidated, and both write into
                // activeEntry.
                processor.setOnCertValidatorPrepared(new TSBCAdESCertValidatorPreparedEvent(this));
                processor.setOnCertValidatorFinished(new TSBCAdESCertValidatorFinishedEvent(this));
                fireIntercept(0, idBase != null ? idBase.concat(".BeforeChainValidate.CMSSignature") : ".BeforeChainValidate.CMSSignature", signature);
                fireIntercept(0, idBase != null ? idBase.concat(".BeforeChainValidate.SignatureProcessor") : ".BeforeChainValidate.SignatureProcessor", processor);
                processor.validate();
                // The chain name is the signer's subject DN; cert is non-null on this path.
                chainName = cert.getSubjectRDN().saveToDNString();
                cancelRef = new boolean[] {false};
                // validityCode and validityReason are reported as the validator callbacks left
                // them during processor.validate.
                notifyChainValidated(index, CodecUtils.joinWithColon(verifier.state.tag, verifier.state.label), chainName, verifier.state.validityCode, verifier.state.validityReason, cancelRef);
                if (ValueUtils.unpackBoolRef(cancelRef)) {
                    throw new SpecificOperationException();
                }
            }
        } else if ((cert == null) && continueFlag) {
            verifier.state.resultCode = 3;
            cancelRef = new boolean[] {false};
            notifySignatureValidated(index, CodecUtils.joinWithColon(verifier.state.tag, verifier.state.label), verifier.state.issuerRdn, verifier.state.serialNumber, verifier.state.subjectKeyId, verifier.state.resultCode, cancelRef);
            if (ValueUtils.unpackBoolRef(cancelRef)) {
                throw new SpecificOperationException();
            }
        }
        // Timestamp checks run whatever the flags were, even when the signature itself was
        // skipped: signature timestamps with type 12, content timestamps with 5 and validation
        // timestamps with 0. Each do-while runs exactly count times and is guarded by count > 0.
        if (signature.getTimestampCount() > 0) {
            int endLoop4off = signature.getTimestampCount() - 1;
            k = 0;
            do {
                verifier.verifyTimestamp(12, signature.getTimestamp(k));
            } while (++k != endLoop4off + 1);
        }
        if (signature.getContentTimestampCount() > 0) {
            int endLoop3off = signature.getContentTimestampCount() - 1;
            k = 0;
            do {
                verifier.verifyTimestamp(5, signature.getContentTimestamp(k));
            } while (++k != endLoop3off + 1);
        }
        if (signature.getValidationTimestampCount() > 0) {
            int endLoop2off = signature.getValidationTimestampCount() - 1;
            k = 0;
            do {
                verifier.verifyTimestamp(0, signature.getValidationTimestamp(k));
            } while (++k != endLoop2off + 1);
        }
    }

    /**
     * Removes the whole container signature that owns the list entry at index, together with its
     * manifest, every list entry of that signature and the config entries tagged with it. Example:
     * signatures [CAdES with 2 entries, timestamp, XAdES with 3 entries] use indexes 0-1, 2 and
     * 3-5; index 4 gives offset 3 and entryCount 3, so entries 3, 4 and 5 are deleted.
     */
    public final void removeSignatureAt(final int index) {
        int i;
        int j;
        int k;
        int count;
        int entryCount;
        int offset;
        boolean found;
        TElASiCSignature signature;
        TElASiCCAdESSignature cadesSignature;
        TElASiCXAdESSignature xadesSignature;
        String tag;

        if ((index < 0) || (index >= entries.items.size())) {
            ValueUtils.throwIndexError(index, "Index out of bounds");
        }

        signature = null;
        found = false;
        entryCount = 0;
        offset = 0;
        k = 0;
        count = container.getASiCSignatureCount();
        // The outer loop stops once found is set, while the inner break only leaves the entry
        // loop; signature keeps the matched signature afterwards.
        for (j = 0; (j < count) && !found; j++) {
            signature = container.getASiCSignatures(j);
            if (signature instanceof TElASiCCAdESSignature) {
                if (!(signature instanceof TElASiCCAdESSignature)) {
                    cadesSignature = null;
                } else {
                    cadesSignature = (TElASiCCAdESSignature) signature;
                }
                int signatureEntryCount = cadesSignature.getSignatureEntryCount();
                for (int signatureIndex = 0; signatureIndex < signatureEntryCount; signatureIndex++) {
                    // offset records the index of the signature's first entry, the position from
                    // which its entries are deleted.
                    if (signatureIndex == 0) {
                        offset = k;
                    }
                    if (k == index) {
                        entryCount = cadesSignature.getSignatureEntryCount();
                        found = true;
                        break;
                    }
                    k++;
                }
            } else if (signature instanceof TElASiCXAdESSignature) {
                if (!(signature instanceof TElASiCXAdESSignature)) {
                    xadesSignature = null;
                } else {
                    xadesSignature = (TElASiCXAdESSignature) signature;
                }
                int signatureEntryCount = xadesSignature.getSignatureEntryCount();
                for (int signatureIndex = 0; signatureIndex < signatureEntryCount; signatureIndex++) {
                    if (signatureIndex == 0) {
                        offset = k;
                    }
                    if (k == index) {
                        entryCount = xadesSignature.getSignatureEntryCount();
                        found = true;
                        break;
                    }
                    k++;
                }
            } else if (signature instanceof TElASiCTimestamp) {
                // A timestamp's offset is its own index; k is not advanced on a match, and found
                // ends the loop anyway.
                offset = k;
                if (k == index) {
                    // found in the timestamp line
                    entryCount = 1;
                    found = true;
                } else {
                    k++;
                }
            }
        }
        if (!found) {
            ValueUtils.throwError(1048579, "Inconsistent state");
        }

        // The manifest is deleted first, while the signature still references it.
        if (signature.getManifest() != null) {
            container.deleteManifest(signature.getManifest(), false);
        }

        // The tag is read before entries are deleted, since index no longer points at this state
        // afterwards.
        SignatureConfig config = entries.getEntry(index);
        tag = CodecUtils.joinWithColon(config.tag, config.label);

        container.deleteSignature(signature);

        // Delete the list entries of the removed signature
        for (i = 0; i < entryCount; i++) {
            // Deleting at the same offset entryCount times removes consecutive entries, because
            // each deletion shifts the rest down by one.
            entries.deleteAt(offset);
        }
        // Drop the entries that belong to the removed signature
        i = 0;
        // i advances only when nothing was deleted, so consecutive matches are not skipped. A
        // config entry matches when its tag equals the combined tag or starts with it followed by
        // ':'; with a null tag the prefix is ':' alone.
        while (i < configEntries.items.size()) {
            String entryTag = configEntries.getEntry(i).tag;
            String prefix = Character.toString(':');
            if (tag != null) {
                prefix = tag.concat(prefix);
            }
            if (SBStrUtils.stringEquals(entryTag, tag)
                    || SBStrUtils.stringStartsWith(entryTag, prefix)) {
                configEntries.deleteAt(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Configures a validator with the component's settings and registers it; onCertValidated
     * unregisters it once it finishes, which keeps registrations paired.
     */
    public void prepareValidator(TElX509CertificateValidator validator) {
        configureValidator(validator);
        validatorRegistry.register(validator);
    }

    /// <summary>
    /// Resets the component to its initial state.
    /// </summary>
    @Override
    public void reset() throws ClassNotFoundException {
        // The base state is reset first, then this class's fields.
        super.reset();
        resetState();
    }

    /**
     * Looks up one entry by its archive path and extracts it into extractPath, with isExtracting
     * cleared only around the lookup and extraction so the callbacks act on it. A missing entry or
     * a directory raises an error.
     */
    public final void extractFileByPath(String filePath) {
        if (container == null) {
            ValueUtils.throwError(1048579, "The document is not opened");
        }
        try {
            isExtracting = false;
            try {
                TElZipArchiveDirectoryEntry entry = container.getDirectory().entryWithPath(filePath);
                if (entry == null) {
                    ValueUtils.throwError(1048583, "The specified file was not found in archive");
                } else if (entry.getIsDirectory()) {
                    ValueUtils.throwError(1048583, "The archive entry is a directory");
                } else {
                    container.extract(entry, extractPath);
                }
            } finally {
                isExtracting = true;
            }
        } catch (OperationException ee) {
            throw ee;
        } catch (Exception ee) {
            CodeUtils.throwWithMessage(ee, "Operation failed");
        }
    }

    /**
     * Verifies a standalone ASiC timestamp: listeners are told whether its signer was found,
     * container.validate checks the timestamp and hash, and then, if chain checking is wanted, the
     * signer's chain is validated with a dedicated validator at the time recorded in the
     * timestamp. Timestamp states always get level 1.
     */
    public final void verifyTimestamp(final int index, final AsicSignatureData entry, final TElASiCTimestamp timestamp) {
        TElX509CertificateValidator validator;
        TElX509Certificate signingCertificate;
        TElX509CertificateValidateResult result;
        boolean[] continueRef;
        boolean[] chainRef;
        boolean[] cancelRef;
        boolean continueFlag;
        boolean chainFlag;
        TSBASiCSignatureValidity validity;

        activeEntry = entry;
        entry.resetResults();
        beginValidation();
        entry.level = 1;

        entry.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(timestamp.getTSPInfo().getHashAlgorithm());

        // Verify the digest of the file and general ASiC entity integrity
        signingCertificate = findTimestampSigner(timestamp.getTSPInfo().getSignerID());
        continueRef = new boolean[] {true};
        chainRef = new boolean[] {true};
        notifySignatureFound(index, CodecUtils.joinWithColon(entry.tag, entry.label), timestamp.getTSPInfo().getSignerIssuerRDN(), timestamp.getTSPInfo().getSignerSerialNumber(), timestamp.getTSPInfo().getSignerSubjectKeyIdentifier(), (signingCertificate != null), continueRef, chainRef);
        continueFlag = ValueUtils.unpackBoolRef(continueRef);
        chainFlag = ValueUtils.unpackBoolRef(chainRef);
        if (continueFlag) {
            try {
                validity = container.validate(timestamp);
                if (validity != null) {
                    // Mapping: asvValidSignatureAndHash gives 0; an invalid signature, an invalid
                    // hash or a valid signature alone gives 2; any other value or null gives 1; an
                    // exception from validate gives 4.
                    if (validity == TSBASiCSignatureValidity.asvValidSignatureAndHash) {
                        entry.resultCode = 0;
                    } else if (validity == TSBASiCSignatureValidity.asvInvalidSignature
                            || validity == TSBASiCSignatureValidity.asvInvalidHash
                            || validity == TSBASiCSignatureValidity.asvValidSignature) {
                        entry.resultCode = 2;
                    } else {
                        entry.resultCode = 1;
                    }
                } else {
                    entry.resultCode = 1;
                }
            } catch (Throwable e) {
                entry.resultCode = 4;
            }
            cancelRef = new boolean[] {false};
            notifySignatureValidated(index, CodecUtils.joinWithColon(entry.tag, entry.label), timestamp.getTSPInfo().getSignerIssuerRDN(), timestamp.getTSPInfo().getSignerSerialNumber(), timestamp.getTSPInfo().getSignerSubjectKeyIdentifier(), entry.resultCode, cancelRef);
            if (ValueUtils.unpackBoolRef(cancelRef)) {
                throw new SpecificOperationException();
            }
        }

        // Verify the timestamp's chain
        if (chainFlag) {
            // A new validator for each timestamp, registered for the duration and unregistered in
            // the finally block even if validation throws.
            validator = new TElX509CertificateValidator();
            try {
                beginValidation();

                configureValidator(validator);
                validatorRegistry.register(validator);
                validator.setLookupCRLByNameIfDPNotPresent(true);

                // Certificates carried inside the timestamp are made known so the chain can be
                // built from them.
                validator.addKnownCertificates(timestamp.getTSPInfo().getCertificates());
                result = new TElX509CertificateValidateResult();
                fireIntercept(0, idBase != null ? idBase.concat(".BeforeValidateTimestamp.Validator") : ".BeforeValidateTimestamp.Validator", validator);
                if (signingCertificate != null) {
                    validator.validate(signingCertificate, null, forceCompleteChain, timestamp.getTSPInfo().getTime(), result);
                } else if (timestampStorage != null) {
                    signingCertificate = timestamp.getTSPInfo().getSignerCertificate(certStorage);
                    if (signingCertificate != null) {
                        validator.validate(signingCertificate, null, forceCompleteChain, timestamp.getTSPInfo().getTime(), result);
                    }
                }
                // If no signing certificate was found, result is still the freshly created object,
                // and its default validity and reason are what get recorded.
                entry.validityCode = CryptoMappings.validityToCode(result.Validity);
                entry.validityReason = result.Reason;
                entry.validationLog = validator.getInternalLogger().getLog().getText();
            } finally {
                validatorRegistry.unregister(validator);
            }
            cancelRef = new boolean[] {false};
            notifyChainValidated(index, CodecUtils.joinWithColon(entry.tag, entry.label), (signingCertificate != null) ? signingCertificate.getSubjectRDN().saveToDNString() : "", entry.validityCode, entry.validityReason, cancelRef);
            if (ValueUtils.unpackBoolRef(cancelRef)) {
                throw new SpecificOperationException();
            }
        } else {
            // With chain checking declined, validityCode is set to 3 and no chain event is raised.
            entry.validityCode = 3;
        }
    }

    /**
     * Verifies one XAdES signature entry. It prepares the XAdES processor, takes the level from
     * its form, finds the signer certificate in the key info and maps the entry's stored validity
     * to a result code. A passing signature then gets a first XAdES check for supported levels,
     * and afterwards either a full XAdES verification or, for other levels, a plain
     * signer-certificate chain check.
     */
    public final void verifyXAdESEntry(final int index, final AsicSignatureData entry, final TElASiCXAdESSignatureEntry entry2) {
        boolean[] continueRef;
        boolean[] chainRef;
        boolean[] cancelRef;
        boolean continueFlag;
        boolean chainFlag;
        TElX509Certificate signingCertificate;
        TElXAdESVerifier verifier;
        TElXMLKeyInfoX509Data keyInfo = null;
        TSBASiCSignatureValidity validity;

        activeEntry = entry;
        entry.resetResults();
        verifier = (TElXAdESVerifier) (entry2.getXAdESProcessor());
        prepareVerifier(verifier);
        beginValidation();
        // The XAdES form is mapped to this class's level codes; CodecUtils.isSupportedCode on that
        // code later picks which verification path runs.
        entry.level = FormMappings.mapSignatureLevelCode((short) (verifier.getXAdESForm()));
        entry.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(entry2.getHashAlgorithm());

        fireIntercept(0, idBase != null ? idBase.concat(".BeforeValidateSignature.XMLVerifier") : ".BeforeValidateSignature.XMLVerifier", entry2.getVerifier());
        fireIntercept(0, idBase != null ? idBase.concat(".BeforeValidateSignature.XAdESVerifier") : ".BeforeValidateSignature.XAdESVerifier", verifier);

        // Fill the certificate information (first signer certificate found)
        signingCertificate = null;
        // Scans key info items in order and stops at the first X509Data item that yields a
        // certificate. A direct certificate wins; otherwise, from a non-empty store, the
        // certificate named by its first chain is used, or the first stored certificate when there
        // are no chains. keyInfo is left holding the last X509Data item inspected.
        int keyInfoCount = entry2.getVerifier().getSignature().getKeyInfo().getCount();
        for (int i = 0; i < keyInfoCount; i++) {
            if (entry2.getVerifier().getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data) {
                TElXMLKeyInfoItem item = entry2.getVerifier().getSignature().getKeyInfo().getItem(i);
                if (!(item instanceof TElXMLKeyInfoX509Data)) {
                    keyInfo = null;
                } else {
                    keyInfo = (TElXMLKeyInfoX509Data) item;
                }
                if (keyInfo.getCertificate() != null) {
                    signingCertificate = keyInfo.getCertificate();
                } else if (keyInfo.getCertStorage() != null) {
                    if (keyInfo.getCertStorage().getCount() > 0) {
                        if (keyInfo.getCertStorage().getChainCount() > 0) {
                            signingCertificate = keyInfo.getCertStorage().getCertificate(
                                    keyInfo.getCertStorage().getChain(0));
                        } else {
                            signingCertificate = keyInfo.getCertStorage().getCertificate(0);
                        }
                    }
                }
                // certIndex is set only when the same certificate is already in certList, to its
                // position there.
                if (signingCertificate != null) {
                    int l = certList.items.size();
                    for (int n = 0; n < l; n++) {
                        if (certList.getEntry(n).certificate.sameCertificate(signingCertificate)) {
                            entry.certIndex = n;
                            entry.subjectName = signingCertificate.getSubjectRDN().saveToDNString();
                            break;
                        }
                    }
                    break;
                }
            }
        }
        fillSignerInfo(entry, signingCertificate);

        // Verify the digest of the file and general ASiC entity integrity
        continueRef = new boolean[] {true};
        chainRef = new boolean[] {true};
        notifySignatureFound(index, CodecUtils.joinWithColon(entry.tag, entry.label), entry.issuerRdn, entry.serialNumber, entry.subjectKeyId, (signingCertificate != null), continueRef, chainRef);
        continueFlag = ValueUtils.unpackBoolRef(continueRef);
        chainFlag = ValueUtils.unpackBoolRef(chainRef);
        if (continueFlag) {
            validity = entry2.getValidity();
            if (validity != null) {
                // The same mapping as in verifyTimestamp: a valid signature and hash give 0, an
                // invalid signature, an invalid hash or a valid signature alone give 2, and
                // anything else or null gives 1.
                if (validity == TSBASiCSignatureValidity.asvValidSignatureAndHash) {
                    entry.resultCode = 0;
                } else if (validity == TSBASiCSignatureValidity.asvInvalidSignature
                        || validity == TSBASiCSignatureValidity.asvInvalidHash
                        || validity == TSBASiCSignatureValidity.asvValidSignature) {
                    entry.resultCode = 2;
                } else {
                    entry.resultCode = 1;
                }
            } else {
                entry.resultCode = 1;
            }

            fireIntercept(0, idBase != null ? idBase.concat(".AfterPrepareVerifier.XAdESVerifier") : ".AfterPrepareVerifier.XAdESVerifier", verifier);

            // Only a passing signature gets its XAdES info copied and, for supported levels, a
            // first verifyXAdESSignature call with both flags false; a failure there turns the
            // result into 2.
            if (entry.resultCode == 0) {
                copyXAdESInfo(verifier, entry);

                if (CodecUtils.isSupportedCode(entry.level) && !verifyXAdESSignature(verifier, index, entry, false, false)) {
                    entry.resultCode = 2;
                }
            }
            cancelRef = new boolean[] {false};
            notifySignatureValidated(index, CodecUtils.joinWithColon(entry.tag, entry.label), entry.issuerRdn, entry.serialNumber, entry.subjectKeyId, entry.resultCode, cancelRef);
            if (ValueUtils.unpackBoolRef(cancelRef)) {
                throw new SpecificOperationException();
            }
        } else {
            // Declined by a listener: the result is 1 when a signer certificate was found and 3
            // otherwise, and the method returns before any chain or timestamp work.
            if ((signingCertificate != null)) {
                entry.resultCode = 1;
            } else {
                entry.resultCode = 3;
            }
            return;
        }

        // Verify the timestamps and full chain validation if need be
        if (entry.resultCode == 0) {
            if (CodecUtils.isSupportedCode(entry.level)) {
                fireIntercept(0, idBase != null ? idBase.concat(".BeforeVerifyXAdES.XAdESVerifier") : ".BeforeVerifyXAdES.XAdESVerifier", verifier);
                beginValidation();
                try {
                    verifyXAdESSignature(verifier, index, entry, chainFlag, true);
                } finally {
                    endValidation();
                }
            } else if (chainFlag) {
                beginValidation();
                try {
                    if (keyInfo != null) {
                        validateSignerCertificate(index, entry, signingCertificate, keyInfo.getCertStorage());
                    } else {
                        validateSignerCertificate(index, entry, signingCertificate, null);
                    }
                } finally {
                    endValidation();
                }
            }
        }
    }

    @Override
    public void setProperty(String name, String value) {
        // The property name is compared ignoring case; any other name is handled by the base
        // class.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "UseUTF8Filenames")) {
            useUtf8Filenames = TypeConverter.parseBoolean(value);
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Writes the container to the configured output. With no output file and no target stream, a
     * memory stream is used and its bytes land in buffer; a target stream is wrapped in memory, or
     * in a temp file under tempPath, and closed after writing. An output file equal to the input
     * file is compressed in place; otherwise the container is written to the new file.
     */
    public final void compressContainer(final TElASiCContainer container, final boolean updateMode) {
        TElStream stream;

        try {
            container.setUpdateMode(updateMode);
            if (SBStrUtils.stringIsEmpty(outputFileName)) {
                if (targetStream == null) {
                    stream = new TElMemoryStream();
                    container.compress(stream);
                    this.buffer = CodeUtils.readAll((TElMemoryStream) stream);
                } else {
                    if (SBStrUtils.stringIsEmpty(tempPath)) {
                        stream = new TElMemoryStream(null, targetStream);
                    } else {
                        stream = new TElTempFileStream(tempPath, targetStream);
                    }
                    try {
                        container.compress(stream);
                    } finally {
                        stream.close();
                    }
                }
            } else {
                if (SBStrUtils.stringEquals(inputFileName, outputFileName)) {
                    container.compress();
                } else {
                    container.compress(outputFileName);
                }
            }
        } catch (Exception ee) {
            CodeUtils.throwWithMessage(ee, "Failed to compress the ASiC container");
        }
    }

    /**
     * Adds every child of the directory to entryList with flags 1, recursing into each
     * subdirectory right after adding it, so a directory comes before its contents. Example: a
     * root holding folder A (with file x) and file b gives A, x, b.
     */
    public final void addDirectoryTree(TElZipArchiveDirectoryEntry entry) {
        ArchiveEntry archiveEntry;

        int endLoopoff = entry.getEntriesCount() - 1;
        for (int i = 0; i <= endLoopoff; i++) {
            archiveEntry = new ArchiveEntry();
            archiveEntry.setEntry(entry.getEntry(i));
            archiveEntry.setFlags(1);
            entryList.add(archiveEntry);

            if (entry.getEntry(i).getIsDirectory()) {
                addDirectoryTree(entry.getEntry(i));
            }
        }
    }

    /**
     * Records a finished certificate validation on whatever state is activeEntry at that moment,
     * then unregisters the validator that prepareValidator registered. Callers must set
     * activeEntry before validation starts.
     */
    public void onCertValidated(final TElX509CertificateValidator sender, final TSBCertificateValidity result,
            final int context) {
        activeEntry.applyValidation(sender, result, context);
        validatorRegistry.unregister(sender);
    }

    @Override
    public String getProperty(String name) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "UseUTF8Filenames")) {
            return (useUtf8Filenames ? "True" : "False");
        } else {
            return super.getProperty(name);
        }
    }

    public AsicSignatureDocument(final Object owner, final Object parent) {
        super(owner, parent);
        // The entry list is locked before resetState fills in the defaults.
        entryList.setLocked(true);
        resetState();
    }

    /**
     * Takes effect only when openDocument creates a new container; a loaded container keeps its
     * own form.
     */
    public final void setExtendedSignatureForm(boolean value) {
        extendedSignatureForm = value;
    }

    public final void setExtractPath(String path) {
        extractPath = path;
    }

    /**
     * Supplied by the subclass; openDocument and openForRead call it and store the result in
     * container.
     */
    public abstract TElASiCContainer createContainer();

    /**
     * Called by closeDocument after the container has been closed.
     */
    public abstract void onDocumentClosed();

    /**
     * Opens existing input only, without openDocument's form checks or empty-container creation;
     * beginEdit relies on it. It fails if a container is already set or if no input is configured.
     */
    public final void openForRead() {
        if (container != null) {
            ValueUtils.throwError(1048579, "The document is already opened");
        }
        container = createContainer();
        inputStream = openInputStream(container);
    }
}
