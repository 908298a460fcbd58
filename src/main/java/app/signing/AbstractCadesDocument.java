/*
 * Keeps one signed CMS message per document, along with a flat index of its signatures,
 * countersignatures, timestamps, certificates, CRLs and OCSP responses, and runs CAdES validation
 * over that index. open, load or createNewSignature build the message from the input or data
 * sources and take ownership of one stream. loadValidationData then flattens the message into
 * signatureEntries and timestampEntries through recursive addSignature calls, and that
 * parent-first order is the position used by getSignatureAt, findSignatureIndex and the signature
 * callbacks. validateAll and validateSignature run a TElCAdESSignatureProcessor per entry, and its
 * events come back into the callback methods here to record results and fire notifications.
 * openDepth counts nested opens so that only the last matching close saves, releases the owned
 * stream and clears the storages.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.PKI.EElCMSError;
import obnorix.PKI.TElCAdESEventValidationFlags;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElCMSTimestamp;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.PKI.TSBCAdESAfterChainValidateEvent;
import obnorix.PKI.TSBCAdESAfterSignatureValidateEvent;
import obnorix.PKI.TSBCAdESAfterTimestampValidateEvent;
import obnorix.PKI.TSBCAdESBeforeAddValidationTimestampEvent;
import obnorix.PKI.TSBCAdESBeforeChainValidateEvent;
import obnorix.PKI.TSBCAdESBeforeSignEvent;
import obnorix.PKI.TSBCAdESBeforeSignatureValidateEvent;
import obnorix.PKI.TSBCAdESBeforeTimestampValidateEvent;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESCertValidatorPreparedEvent;
import obnorix.PKI.TSBCAdESSignatureType;
import obnorix.PKI.TSBCAdESSignatureValidationResultEvent;
import obnorix.PKI.TSBCAdESTimestampValidationResultEvent;
import obnorix.PKI.TSBCMSTimestampType;
import obnorix.PKI.TSBSigPolicyQualifierType;
import app.crypto.support.EventSender;

/**
 * Base class for CAdES documents: creates, opens, saves and validates signed CMS messages,
 * manages signed and unsigned custom attributes and handles the events of the CAdES signature
 * processor.
 */
public abstract class AbstractCadesDocument extends ComponentBase
        implements TSBCAdESAfterChainValidateEvent.Callback, TSBCAdESAfterSignatureValidateEvent.Callback,
        TSBCAdESAfterTimestampValidateEvent.Callback, TSBCAdESBeforeAddValidationTimestampEvent.Callback,
        TSBCAdESBeforeChainValidateEvent.Callback, TSBCAdESBeforeSignEvent.Callback,
        TSBCAdESBeforeSignatureValidateEvent.Callback, TSBCAdESBeforeTimestampValidateEvent.Callback,
        TSBCAdESCertValidatorFinishedEvent.Callback, TSBCAdESCertValidatorPreparedEvent.Callback,
        TSBCAdESSignatureValidationResultEvent.Callback, TSBCAdESTimestampValidationResultEvent.Callback {
    // Data to sign can be specified through a filename, a stream or a byte array
    public String dataFileName;
    /**
     * Used only when no input is given or the message is detached. createNewSignature and the open
     * paths pick the data source in this order: a non-empty dataFileName, then dataBytes when
     * dataStream is null, then dataStream buffered in memory or, with tempPath set, in a temporary
     * file.
     */
    public InputStream dataStream;
    /**
     * Null and zero-length arrays are treated alike by every data check, so an empty array counts
     * as no data.
     */
    public byte[] dataBytes;

    /**
     * Copied onto the message content right after a message is created or opened, so a change made
     * later affects only the next message built.
     */
    public boolean contentIsHash;
    /**
     * When false, openSignedMessage and openOrCreate reject any data source. extractContent may
     * then run. After an open, the message's own detached flag comes from whether a data stream
     * was actually built, not from this field.
     */
    public boolean detached;
    /**
     * Gates extractContent after open or load. reset9 sets it to false.
     */
    public boolean extractContent;
    /**
     * This flag and the ones through suppressValuesInC can be read and written by name through
     * getProperty and setProperty, and reset9 gives their defaults. Most of them are copied onto
     * the processor in the before-signature-validate callback. useUndefSize instead goes to the
     * message.
     */
    public boolean deepTimestampValidation;
    public boolean deepCountersignatureValidation;
    public boolean allowPartialValidationInfo;
    public boolean skipValidationTimestampedSignatures;
    public boolean reportInvalidTimestamps;
    public boolean addReferenceToSigningCert;
    public boolean addReferencesToIrrevocableCerts;
    public boolean addReferencesToAllUsedCertsAndRevInfo;
    public boolean useArchivalTimestampV3;
    public boolean useUndefSize;
    public boolean suppressValuesInC;
    /**
     * Nesting counter. open and load do real work only when it is zero; otherwise they just
     * increment it. close decrements it, saves at zero and clamps negative values back to zero.
     */
    public int openDepth;
    /**
     * Attribute collections for the signature being prepared. The active pair points here unless
     * applyOption selects an existing entry's own collections.
     */
    public final AttributeList defaultSignedAttributes = new AttributeList();
    public final AttributeList defaultUnsignedAttributes = new AttributeList();
    /**
     * Swapped to an entry's collections by applyOption and restored to the defaults by
     * resetSelection.
     */
    public AttributeList activeSignedAttributes = defaultSignedAttributes;
    public AttributeList activeUnsignedAttributes = defaultUnsignedAttributes;
    /**
     * Null means the document is not opened. The open paths refuse to run while it is set, and
     * save clears it in its finally block.
     */
    public TElSignedCMSMessage signedCmsMessage = null;
    /**
     * Kept open for as long as the message lives, because the message reads its content from it.
     * save and reset9 close it only when ownsStream is set.
     */
    public TElStream ownedStream = null;
    public boolean ownsStream = false;
    /**
     * Shared validator during validateAll. When it is null, validateSignature creates and discards
     * its own. The validator-prepared and validator-finished callbacks do their own work only when
     * it is null.
     */
    public TElX509CertificateValidator certValidator = null;

    /**
     * Called before a signature is signed; does nothing by default.
     */
    public void onBeforeSign(TElCMSSignature sig) {
    }

    /**
     * Hook run from the before-add-validation-timestamp callback; it does nothing by default and
     * can be overridden.
     */
    public void onBeforeAddValidationTimestamp(TElCMSSignature sig) {
    }

    /**
     * Finds the given signature among the signatures, countersignatures and timestamp
     * signatures of the message and returns its index.
     *
     * @param sig
     * @return
     */
    public final int findSignatureIndex(TElCMSSignature sig) {
        // The running position lives on proc rather than in a local, so the nested timestamp and
        // countersignature searches below share it. A true result is answered with proc.position
        // as it stands at that moment.
        SignatureIndexSearch proc = new SignatureIndexSearch();
        proc.target = sig;
        if (signedCmsMessage == null) {
            ValueUtils.throwHexError(1048579, "The document is not opened");
            return 0;
        }
        // counter indexes top-level signatures, while proc.position counts in the order
        // loadValidationData builds. For example, a first signature with one countersignature and
        // no timestamps, followed by a second signature, occupy entries 0, 1 and 2.
        int counter = 0;
        for (proc.position = 0;
             proc.position >= 0 && counter < signedCmsMessage.getSignatureCount();
             ++counter) {
            final TElCMSSignature curSig = signedCmsMessage.getSignature(counter);
            if (curSig == proc.target) {
                return proc.position;
            }
            // The top-level signature's own slot is counted before descending, so anything nested
            // under it is numbered after its parent.
            ++proc.position;
            if (proc.searchSignatureTimestamps(curSig)) {
                return proc.position;
            }
            if (proc.searchCountersignatures(curSig)) {
                return proc.position;
            }
        }
        // Reached when neither a top-level signature nor a nested search matched. The throw that
        // follows ends the method, so no value has to be returned.
        ValueUtils.throwError("Index out of bounds");
        throw new IllegalStateException("Unreachable");
    }

    /**
     * Returns a reference to a TElCMSSignature by its index (0...total signature count + total countersignature count + total timestamps count...)
     *
     * @param position
     * @return
     */
    public final TElCMSSignature getSignatureAt(int position) {
        // process.depth counts down the remaining positions. Reaching zero on a top-level
        // signature returns that signature. Otherwise the signature's own slot is counted and the
        // rest of the count is handed to the searches of its timestamps and countersignatures.
        SignatureSearch process = new SignatureSearch();
        process.depth = position;
        TElCMSSignature result;
        if (signedCmsMessage == null) {
            ValueUtils.throwHexError(1048579, "The document is not opened");
            return null;
        }
        int counter = 0;
        // The loop ends when depth falls below zero or the top-level signatures run out; both
        // cases lead to the out-of-bounds error after the loop.
        while (process.depth >= 0 && counter < signedCmsMessage.getSignatureCount()) {
            final TElCMSSignature curSig = signedCmsMessage.getSignature(counter);
            if (process.depth == 0) {
                return curSig;
            }
            --process.depth;
            ++counter;
            result = process.findInSignatureTimestamps(curSig);
            if (result != null) {
                return result;
            }
            result = process.findInCountersignatures(curSig);
            if (result != null) {
                return result;
            }
        }
        ValueUtils.throwError("Index out of bounds");
        throw new IllegalStateException("Unreachable");
    }

    /**
     * Opens the signed message, loads its signatures and fires the Loaded event. Unless
     * fromReset is set, validates the signatures if requested; then extracts the content.
     *
     * @param fromReset
     */
    public final void load(boolean fromReset) {
        // Only the outermost call opens the message. Later calls just raise openDepth, so a
        // matching number of close calls is needed before anything is saved.
        if (openDepth == 0) {
            try {
                // Throws if a message is already open or the input, data and output settings
                // conflict. This happens before openDepth is raised.
                openSignedMessage();
                // openDepth is raised right after a successful open. If a later step fails, the
                // document still counts as open, so close can save and release it.
                ++openDepth;
                loadValidationData();
                notify("Loaded", "");
                // A one-element array passed to fireLoaded as a by-reference cancel flag. If it
                // comes back true, loading stops with a cancellation error before validation and
                // extraction.
                final boolean[] cancelHolder = new boolean[]{false};
                EventSink sink = this.eventSink;
                if (sink != null) {
                    (sink instanceof DocumentEventSink ? (DocumentEventSink) sink : null).fireLoaded(cancelHolder);
                }
                if (ValueUtils.unpackBoolRef(cancelHolder)) {
                    ValueUtils.throwHexError(1048582, "Cancelled by the user");
                    return;
                }
                // fromReset suppresses validation even when validateOnOpen is set. With no
                // signature entries there is nothing to validate.
                if (!fromReset && validateOnOpen && signatureEntries.items.size() > 0) {
                    validateAll();
                }
                // extractContent returns at once for detached messages or when extractContent is
                // false, so this call is harmless in those cases.
                extractContent();
            } catch (final OperationException oex) {
                // OperationException passes through unchanged; any other exception is wrapped with
                // a load-failure message.
                throw oex;
            } catch (final Exception ex) {
                CodeUtils.throwWithMessage(ex, "Failed to load the file");
            }
        } else {
            ++openDepth;
        }
    }

    /**
     * Writes the signed CMS message to the selected output when saveChanges is set, then closes
     * the document.
     *
     * @param saveChanges
     */
    public final void save(boolean saveChanges) {
        // Saving requires an open message; this check throws before any output is created.
        if (signedCmsMessage == null) {
            ValueUtils.throwHexError(1048579, "The document is not opened");
            return;
        }
        try {
            // With saveChanges false nothing is written, but the finally block still closes the
            // document and releases its resources.
            if (saveChanges) {
                TElStream stream = null;
                if (!ValueUtils.isNullOrEmpty(outputFileName) && outputStream != null) {
                    ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
                    return;
                }
                // Output target precedence: a file name first. With no output stream, an in-memory
                // buffer is copied to outputBytes afterwards. Otherwise the caller's stream is fed
                // through a memory stream or, when tempPath is set, a temporary file stream.
                if (!ValueUtils.isNullOrEmpty(outputFileName)) {
                    String filename;
                    filename = outputFileName;
                    stream = new TElFileStream(filename, 65);
                } else if (outputStream == null) {
                    stream = new TElMemoryStream();
                } else if (ValueUtils.isNullOrEmpty(tempPath)) {
                    stream = new TElMemoryStream(null, outputStream);
                } else {
                    stream = new TElTempFileStream(tempPath, outputStream);
                }
                // A failure while applying options or saving is held back so the output is still
                // read and closed first, then rethrown unchanged.
                Throwable pendingEx = null;
                try {
                    applyObjectOptions(0, eventPrefix != null
                                    ? eventPrefix.concat(".BeforeSaveCMSMessage.SignedCMSMessage")
                                    : ".BeforeSaveCMSMessage.SignedCMSMessage",
                            signedCmsMessage);
                    signedCmsMessage.save(stream);
                } catch (final Throwable ex) {
                    pendingEx = ex;
                }
                // Only the pure in-memory case exposes its result through outputBytes; file and
                // caller-stream targets receive the bytes directly.
                if (ValueUtils.isNullOrEmpty(outputFileName) && outputStream == null) {
                    outputBytes = CodeUtils.readAll(stream);
                }
                stream.close();
                final Throwable rethrowEx = pendingEx;
                if (rethrowEx != null) {
                    throw rethrow(rethrowEx);
                }
            }
        } finally {
            // Runs whenever the message was open, even after a failed save: the message is
            // dropped, the owned stream is closed if owned, and the certificate storages are
            // cleared.
            signedCmsMessage = null;
            if (ownsStream && ownedStream != null) {
                ownedStream.close();
            }
            ownedStream = null;
            ownsStream = false;
            clearCertificateStorages();
        }
    }

    public final void clearDataFileName(String fileName) {
        // With an empty name, the data-source checks treat no data file as given.
        dataFileName = "";
    }

    /**
     * Validates every signature entry that needs validating with a shared certificate validator.
     */
    public final void validateAll() {
        // Starts true. The after-signature-validate callback clears it for any entry whose result
        // code is not 0.
        allValid = true;
        // One validator serves every validateSignature call in the loop. Because certValidator is
        // set, validateSignature reuses it after emptying it, and the validator-prepared callback
        // hands it to the processor in place of the processor's own.
        TElX509CertificateValidator value = new TElX509CertificateValidator();
        certValidator = value;
        Throwable pendingEx = null;
        try {
            SignatureSearch.register(value);

            try {
                int size = signatureEntries.items.size();
                for (int i = 0; i < size; i++) {
                    // get2 returns entries in flattened order, so i is the same position that
                    // validateSignature passes to getSignatureAt to find the CMS signature again.
                    final CmsOptions entry = ((ChildList) signatureEntries).get2(i);
                    // top-level signatures, timestamps when deep timestamp validation is off,
                    // and countersignatures whose checkMode is 1
                    if (ValueUtils.isNullOrEmpty(entry.tag) || (!deepTimestampValidation && entry.hashAlgorithm2 == 3) || (entry.hashAlgorithm2 == 2 && entry.checkMode == 1)) {
                        this.validateSignature(i);
                    }
                }
            } catch (final SpecificOperationException ex) {
                if (!SBBaseClasses.defaultExceptionHandler(ex, "")) {
                    // do nothing
                } else {
                    throw ex;
                }
            } catch (final OperationException oex) {
                throw oex;
            } catch (final Exception ex) {
                CodeUtils.throwWithMessage(ex, "Failed to load the file");
            }
        } catch (final Throwable ex) {
            pendingEx = ex;
        }
        // defaultSignature is pointed back at newSignature because the callbacks moved it to each
        // entry as it was validated.
        defaultSignature = newSignature;
        // Unregistering and dropping the shared validator lets later single-entry validations
        // create their own again.
        SignatureSearch.unregister(certValidator);
        certValidator = null;
        resetSelection();
        if (pendingEx != null) {
            throw rethrow(pendingEx);
        }
    }

    /**
     * Creates a new signed CMS message over the data to be signed.
     */
    public final void createNewSignature() {
        // Builds a message whose content is either the input or, when no input is given, the data
        // source. Nothing is parsed; the whole stream becomes the content.
        TElSignedCMSMessage message = this.signedCmsMessage;
        TElStream stream = null;
        if (message != null) {
            ValueUtils.throwHexError(1048579, "The document is already opened");
            return;
        }
        // Conflicts and a missing input file are rejected before any stream is created, so a
        // failed call leaves nothing open.
        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
            return;
        }
        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
            ValueUtils.throwHexError(28311553, "The input file does not exist");
            return;
        }
        // No input at all: the data source becomes the content. An empty or null dataBytes still
        // reaches toMemoryStream in that case.
        if (SBStrUtils.stringIsEmpty(inputFileName) && inputStream == null && (inputBytes == null || inputBytes.length <= 0)) {
            if (!ValueUtils.isNullOrEmpty(dataFileName)) {
                stream = new TElFileStream(dataFileName, 66);
            } else if (dataStream == null) {
                stream = CodeUtils.toMemoryStream(dataBytes);
            } else if (ValueUtils.isNullOrEmpty(tempPath)) {
                stream = new TElMemoryStream(dataStream);
            } else {
                stream = new TElTempFileStream(tempPath, dataStream);
            }
        } else if (!ValueUtils.isNullOrEmpty(dataFileName) || dataStream != null) {
            // With an input present, a data file name, a data stream or a non-empty byte array all
            // conflict with it.
            ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
            return;
        } else if (dataBytes != null && dataBytes.length > 0) {
            ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
            return;
        } else if (!ValueUtils.isNullOrEmpty(inputFileName)) {
            // Input precedence mirrors the data one: the file name, then inputBytes when there is
            // no input stream, then the stream buffered in memory or in a temporary file under
            // tempPath.
            stream = new TElFileStream(inputFileName, 66);
        } else if (inputStream == null) {
            stream = CodeUtils.toMemoryStream(inputBytes);
        } else if (ValueUtils.isNullOrEmpty(tempPath)) {
            stream = new TElMemoryStream(inputStream);
        } else {
            stream = new TElTempFileStream(tempPath, inputStream);
        }
        Throwable pendingEx = null;
        try {
            // The new message is assigned to the field first so applyObjectOptions can configure
            // it. If any step fails, the field is cleared again so the document does not look
            // opened.
            signedCmsMessage = new TElSignedCMSMessage();
            try {
                signedCmsMessage.setUseUndefSize(useUndefSize);
                applyObjectOptions(0, eventPrefix != null
                                ? eventPrefix.concat(".BeforeCreateSignature.SignedCMSMessage")
                                : ".BeforeCreateSignature.SignedCMSMessage",
                        signedCmsMessage);
                // The content spans the whole stream, from offset 0 to its current size.
                signedCmsMessage.createNew(stream, 0, stream.getSize());
                signedCmsMessage.getContent().setContentIsHash(contentIsHash);
                signedCmsMessage.setDetached(detached);
                // Ownership moves to the document. Nulling the local keeps the close below from
                // closing a stream the message still reads.
                ownedStream = stream;
                ownsStream = true;
                stream = null;
            } catch (final Throwable ex) {
                signedCmsMessage = null;
                throw ex;
            }
        } catch (final Throwable ex) {
            pendingEx = ex;
        }
        // Close the opened data stream regardless of the exception
        if (stream != null) {
            stream.close();
        }
        if (pendingEx != null) {
            throw rethrow(pendingEx);
        }
    }

    /**
     * Opens the input as a signed CMS message, or creates a new message when no input is given;
     * validates the signatures if requested and extracts the content of an opened message.
     */
    public final void open() {
        // Same nesting rule as load: only the outermost call builds the message.
        if (openDepth == 0) {
            try {
                // Becomes true whenever a message was created rather than parsed; in that case no
                // content is extracted afterwards.
                boolean emptyBytes = false;
                if (ValueUtils.isNullOrEmpty(this.inputFileName)
                        && this.inputStream == null
                        && (this.inputBytes == null || this.inputBytes.length == 0)) {
                    // No input: create a new message
                    createNewSignature();
                    emptyBytes = true;
                } else {
                    // openOrCreate returns true when the input was not CMS data and a new message
                    // was built over it instead.
                    emptyBytes = openOrCreate();
                }

                // Counted only after the message exists, matching load, so close can still release
                // it if a later step throws.
                ++this.openDepth;
                this.loadValidationData();
                notify("Loaded", "");

                // Same by-reference cancel flag as in load. Cancelling leaves openDepth already
                // raised.
                final boolean[] cancelHolder = new boolean[]{false};
                EventSink sink = this.eventSink;
                if (sink != null) {
                    (sink instanceof DocumentEventSink ? (DocumentEventSink) sink : null).fireLoaded(cancelHolder);
                }
                if (ValueUtils.unpackBoolRef(cancelHolder)) {
                    ValueUtils.throwHexError(1048582, "Cancelled by the user");
                    return;
                }

                // Unlike load, there is no fromReset switch: validateOnOpen alone decides whether
                // validation runs.
                if (this.validateOnOpen && this.signatureEntries.items.size() > 0) {
                    this.validateAll();
                }

                if (!emptyBytes) {
                    this.extractContent();
                }
            } catch (final OperationException oex) {
                throw oex;
            } catch (final Exception ex) {
                CodeUtils.throwWithMessage(ex, "Failed to load the file");
            }
        } else {
            ++this.openDepth;
        }
    }

    public final void extractContent() {
        // Detached messages carry no content of their own to copy, and the extractContent flag
        // must be on.
        if (this.detached || !this.extractContent) {
            return;
        }
        // Rechecked here because extractContent can be called directly, outside the open paths.
        if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
            return;
        }

        Throwable pendingEx = null;
        TElStream resultStream = null;
        // Same output precedence as save. Only the pure in-memory case ends in outputBytes.
        if (!ValueUtils.isNullOrEmpty(this.outputFileName)) {
            resultStream = new TElFileStream(this.outputFileName, 65);
        } else if (this.outputStream == null) {
            resultStream = new TElMemoryStream();
        } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
            resultStream = new TElMemoryStream(null, this.outputStream);
        } else {
            resultStream = new TElTempFileStream(this.tempPath, this.outputStream);
        }

        try {
            long offset = 0;
            // 65536-byte buffer. Each read starts at offset and the loop stops once offset reaches
            // the content size; a 150000-byte content read in full chunks takes three passes of
            // 65536, 65536 and 18928 bytes.
            byte[] contentBuffer = ValueUtils.resizeBytes(65536, (byte[]) null);
            int numBytes = 0;
            // Requires an open message, since signedCmsMessage is used without a null check. The
            // content size is fetched again on each pass.
            while (offset < this.signedCmsMessage.getContent().getSize()) {
                numBytes = this.signedCmsMessage.getContent().read(
                        contentBuffer,
                        0,
                        contentBuffer != null ? contentBuffer.length : 0,
                        offset);
                // Only numBytes are written, so a short final read does not copy stale bytes left
                // in the buffer.
                resultStream.write(contentBuffer, 0, numBytes);
                offset += numBytes;
            }
        } catch (final Throwable ex) {
            // A read or write failure is held so the output still gets read and closed before it
            // is rethrown.
            pendingEx = ex;
        }

        if (ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream == null) {
            this.outputBytes = CodeUtils.readAll(resultStream);
        }

        resultStream.close();
        if (pendingEx != null) {
            throw rethrow(pendingEx);
        } else {
            // ContentExtracted is reported only when the whole copy succeeded.
            notify("ContentExtracted", "");
        }
    }

    public final void openSignedMessage() {
        if (this.signedCmsMessage != null) {
            ValueUtils.throwHexError(1048579, "The document is already opened");
            return;
        }

        // Each check throws before any stream is created, so a rejected call leaves nothing open.
        // An input is mandatory here, unlike in createNewSignature.
        if (ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream == null
                && (this.inputBytes == null || this.inputBytes.length == 0)) {
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
            return;
        }
        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
            return;
        }
        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
            ValueUtils.throwHexError(28311553, "The input file does not exist");
            return;
        }

        // Data-source checks apply only to the name and stream pair; dataBytes alongside a file
        // name is not tested, and the file name then wins.
        if (!ValueUtils.isNullOrEmpty(this.dataFileName) && this.dataStream != null) {
            ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
            return;
        }
        if (!ValueUtils.isNullOrEmpty(this.dataFileName) && !SBUtils.fileExists(this.dataFileName)) {
            ValueUtils.throwHexError(28311554, "Data file does not exist");
            return;
        }
        // For an attached message, supplying any data source is rejected unless detached is set.
        if (!this.detached) {
            if (!ValueUtils.isNullOrEmpty(this.dataFileName) || this.dataStream != null) {
                ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
                return;
            }
            if (this.dataBytes != null && this.dataBytes.length > 0) {
                ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
                return;
            }
        }
        // The output pair is checked now only when extraction will follow, so a conflicting output
        // is rejected before the message is opened.
        if (!this.detached && this.extractContent) {
            if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
                ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
                return;
            }
        }

        // This local shadows the inputStream field of the same name; the field is reached through
        // this.
        TElStream inputStream = null;
        if (!ValueUtils.isNullOrEmpty(this.inputFileName)) {
            inputStream = new TElFileStream(this.inputFileName, 66);
        } else if (this.inputStream == null) {
            inputStream = CodeUtils.toMemoryStream(this.inputBytes);
        } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
            inputStream = new TElMemoryStream(this.inputStream);
        } else {
            inputStream = new TElTempFileStream(this.tempPath, this.inputStream);
        }

        TElStream dataStream = null;
        Throwable pendingEx = null;
        try {
            this.signedCmsMessage = new TElSignedCMSMessage();
            try {
                if (!ValueUtils.isNullOrEmpty(this.dataFileName)) {
                    dataStream = new TElFileStream(this.dataFileName, 66);
                } else if (this.dataStream == null) {
                    // Null or empty bytes mean no data stream, which makes the message open as
                    // attached.
                    if (this.dataBytes == null || this.dataBytes.length == 0) {
                        dataStream = null;
                    } else {
                        dataStream = CodeUtils.toMemoryStream(this.dataBytes);
                    }
                } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                    dataStream = new TElMemoryStream(this.dataStream);
                } else {
                    dataStream = new TElTempFileStream(this.tempPath, this.dataStream);
                }

                this.signedCmsMessage.setUseUndefSize(this.useUndefSize);
                this.applyObjectOptions(0, this.eventPrefix != null
                                ? this.eventPrefix.concat(".BeforeOpenSignature.SignedCMSMessage")
                                : ".BeforeOpenSignature.SignedCMSMessage",
                        this.signedCmsMessage);
                // Parses the input; the data stream, when present, supplies the content the
                // signatures cover.
                this.signedCmsMessage.open(inputStream, dataStream, 0, 0);
                // Detached is decided by whether a data stream was built, overriding the field
                // value for this message.
                this.signedCmsMessage.setDetached(dataStream != null);
                // A message may have no content object, so the hash flag is set only when one
                // exists.
                if (this.signedCmsMessage.getContent() != null) {
                    this.signedCmsMessage.getContent().setContentIsHash(this.contentIsHash);
                }

                // keep the detached data stream, or else the input stream, open for the content
                if (dataStream != null) {
                    // Only one stream is owned. When a data stream is kept, the input stream stays
                    // in the local and is closed below once open has read it.
                    this.ownedStream = dataStream;
                    this.ownsStream = true;
                    dataStream = null;
                } else {
                    this.ownedStream = inputStream;
                    this.ownsStream = true;
                    inputStream = null;
                }
            } catch (final Throwable ex) {
                // Clearing the field on any failure keeps the document looking unopened, so a
                // retry is not blocked by the already-opened check.
                this.signedCmsMessage = null;
                throw ex;
            }
        } catch (final Throwable ex) {
            pendingEx = ex;
        }

        // Close the opened data streams regardless of the exception
        if (inputStream != null) {
            inputStream.close();
        }
        if (dataStream != null) {
            dataStream.close();
        }
        if (pendingEx != null) {
            throw rethrow(pendingEx);
        }
    }

    /**
     * Opens the input as a signed CMS message. If the input is not a CMS message and no data
     * stream was given, a new message is created over the input instead.
     *
     * @return true if a new message was created
     */
    public final boolean openOrCreate() {
        // Repeats the checks of openSignedMessage, so any rejected call leaves nothing open and
        // returns false only in name, since each check throws.
        TElSignedCMSMessage message = this.signedCmsMessage;
        boolean created = false;
        TElStream inputStream = null;
        TElStream dataStream = null;
        if (message != null) {
            ValueUtils.throwHexError(1048579, "The document is already opened");
            return false;
        }

        if (ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream == null
                && (this.inputBytes == null || this.inputBytes.length == 0)) {
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
            return false;
        }
        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
            return false;
        }
        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
            ValueUtils.throwHexError(28311553, "The input file does not exist");
            return false;
        }

        if (!ValueUtils.isNullOrEmpty(this.dataFileName) && this.dataStream != null) {
            ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
            return false;
        }
        if (!ValueUtils.isNullOrEmpty(this.dataFileName) && !SBUtils.fileExists(this.dataFileName)) {
            ValueUtils.throwHexError(28311554, "Data file does not exist");
            return false;
        }
        if (!this.detached) {
            if (!ValueUtils.isNullOrEmpty(this.dataFileName) || this.dataStream != null) {
                ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
                return false;
            }
            if (this.dataBytes != null && this.dataBytes.length > 0) {
                ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
                return false;
            }
        }
        if (!this.detached && this.extractContent) {
            if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
                ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
                return false;
            }
        }

        // Input precedence: file name, then inputBytes with no stream, then the stream buffered in
        // memory or in a temporary file.
        if (!ValueUtils.isNullOrEmpty(this.inputFileName)) {
            inputStream = new TElFileStream(this.inputFileName, 66);
        } else if (this.inputStream == null) {
            inputStream = CodeUtils.toMemoryStream(this.inputBytes);
        } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
            inputStream = new TElMemoryStream(this.inputStream);
        } else {
            inputStream = new TElTempFileStream(this.tempPath, this.inputStream);
        }

        Throwable pendingEx = null;
        try {
            try {
                // The inner catch below clears the field on any failure. That null field is the
                // signal that triggers the fallback to creating a new message.
                this.signedCmsMessage = new TElSignedCMSMessage();
                try {
                    if (!ValueUtils.isNullOrEmpty(this.dataFileName)) {
                        dataStream = new TElFileStream(this.dataFileName, 66);
                    } else if (this.dataStream == null) {
                        if (this.dataBytes == null || this.dataBytes.length == 0) {
                            dataStream = null;
                        } else {
                            dataStream = CodeUtils.toMemoryStream(this.dataBytes);
                        }
                    } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                        dataStream = new TElMemoryStream(this.dataStream);
                    } else {
                        dataStream = new TElTempFileStream(this.tempPath, this.dataStream);
                    }

                    this.signedCmsMessage.setUseUndefSize(this.useUndefSize);

                    this.applyObjectOptions(0, this.eventPrefix != null
                                    ? this.eventPrefix.concat(".BeforeOpenSignature.SignedCMSMessage")
                                    : ".BeforeOpenSignature.SignedCMSMessage",
                            this.signedCmsMessage);

                    this.signedCmsMessage.open(inputStream, dataStream, 0, 0);
                    this.signedCmsMessage.setDetached(dataStream != null);
                    if (this.signedCmsMessage.getContent() != null) {
                        this.signedCmsMessage.getContent().setContentIsHash(this.contentIsHash);
                    }
                    // keep the detached data stream, or else the input stream, open for the content
                    if (dataStream != null) {
                        this.ownedStream = dataStream;
                        this.ownsStream = true;
                        dataStream = null;
                    } else {
                        this.ownedStream = inputStream;
                        this.ownsStream = true;
                        inputStream = null;
                    }
                } catch (final Throwable ex) {
                    this.signedCmsMessage = null;
                    throw ex;
                }
            } catch (final EElCMSError ex) {
                // not a CMS message: fall back to creating one unless a data stream was given
                if (SBBaseClasses.defaultExceptionHandler(ex, "") || dataStream != null) {
                    // Rethrown when the default handler asks for it, or when a data stream exists.
                    // A parse error with a data stream present is never turned into a new message.
                    throw ex;
                }
            }

            // A null message here means the CMS parse failed and was swallowed. The input stream,
            // still held in the local, becomes the content of a new message.
            if (this.signedCmsMessage == null) {
                this.signedCmsMessage = new TElSignedCMSMessage();
                try {
                    this.signedCmsMessage.setUseUndefSize(this.useUndefSize);
                    this.applyObjectOptions(0, this.eventPrefix != null
                                    ? this.eventPrefix.concat(".BeforeCreateSignature.SignedCMSMessage")
                                    : ".BeforeCreateSignature.SignedCMSMessage",
                            this.signedCmsMessage);
                    // The content spans the whole input, from offset 0 to its size.
                    this.signedCmsMessage.createNew(inputStream, 0, inputStream.getSize());
                    this.signedCmsMessage.getContent().setContentIsHash(this.contentIsHash);
                    this.signedCmsMessage.setDetached(this.detached);
                    this.ownedStream = inputStream;
                    this.ownsStream = true;
                    inputStream = null;
                    // Tells open that content came from the input itself, so open skips
                    // extractContent.
                    created = true;
                } catch (final Throwable ex) {
                    this.signedCmsMessage = null;
                    throw ex;
                }
            }
        } catch (final Throwable ex) {
            pendingEx = ex;
        }

        // Close the opened data streams regardless of the exception
        if (inputStream != null) {
            // Closes whichever local stream did not become owned, including both on failure.
            inputStream.close();
        }
        if (dataStream != null) {
            dataStream.close();
        }
        if (pendingEx != null) {
            throw rethrow(pendingEx);
        }
        return created;
    }

    /**
     * Restores the default value of every option field declared here and drops the current
     * message, closing the owned stream if owned. Fields of the base class are left to reset5.
     */
    public final void reset9() {
        defaultSignedAttributes.reset();
        defaultSignedAttributes.clear();
        defaultUnsignedAttributes.reset();
        defaultUnsignedAttributes.clear();
        dataFileName = "";
        dataStream = null;
        // A zero-length array rather than null; the data checks treat both the same.
        dataBytes = ValueUtils.resizeBytes(0, (byte[]) null);
        contentIsHash = false;
        extractContent = false;
        deepTimestampValidation = true;
        deepCountersignatureValidation = true;
        allowPartialValidationInfo = false;
        skipValidationTimestampedSignatures = true;
        reportInvalidTimestamps = true;
        addReferenceToSigningCert = false;
        addReferencesToIrrevocableCerts = false;
        addReferencesToAllUsedCertsAndRevInfo = false;
        useArchivalTimestampV3 = true;
        useUndefSize = true;
        suppressValuesInC = false;
        // Forced to zero without calling close, so any nested opens are forgotten and nothing is
        // saved.
        openDepth = 0;
        signedCmsMessage = null;
        if (ownsStream && ownedStream != null) {
            ownedStream.close();
        }
        ownedStream = null;
        ownsStream = false;
        certValidator = null;
    }

    public final void addTimestamp(int entry, TElCMSTimestamp timestamp) {
        // registerTimestamp returns an index into timestampEntries for the new timestamp entry,
        // tied to the signature entry at position entry.
        int index = registerTimestamp(entry, timestamp.getInfo(),
                CryptoMappings.timestampTypeToCode(timestamp.getTimestampType()));
        TimestampDetails info = timestampEntries.getItem(index);
        // Certificates carried by the timestamp are appended to the entry's existing certificate
        // indexes, while its CRL and OCSP index lists are replaced outright.
        info.certIndexes = CodecUtils.concatIndexes(info.certIndexes, addCertificates(timestamp.getCertificates()));
        info.crlIndexes = addCrls(timestamp.getCRLs());
        info.ocspIndexes = addOcspResponses(timestamp.getOCSPResponses());
        // Each signature inside the timestamp becomes its own entry of type 3, tagged with the
        // timestamp's tag and name joined by joinWithColon. These are the nested slots that
        // findSignatureIndex and getSignatureAt walk.
        int signatureCount = timestamp.getSignatureCount();
        for (int i = 0; i < signatureCount; i++) {
            addSignature(CodecUtils.joinWithColon(info.tag, info.name), timestamp.getSignature(i), 3);
        }
    }

    public final void loadValidationData() {
        // Rebuilds every collection from the open message: it clears them, adds the message-level
        // certificates, CRLs and OCSP responses, then walks the top-level signatures, which adds
        // nested ones recursively. The message must already be open.
        resetSelection();
        certificates.clear();
        crls.clear();
        ocspResponses.clear();
        signatureEntries.clear();
        defaultSignature = newSignature;
        timestampEntries.clear();
        addCertificates(signedCmsMessage.getCertificates());
        addCrls(signedCmsMessage.getCRLs());
        addOcspResponses(signedCmsMessage.getOCSPResponses());
        int signatureCount = signedCmsMessage.getSignatureCount();
        for (int i = 0; i < signatureCount; i++) {
            // Top-level entries get an empty tag, which is how validateAll recognises them.
            addSignature("", signedCmsMessage.getSignature(i), 1);
        }
        // Stays false until validateAll runs and no entry reports a failure.
        allValid = false;
        notify("SignaturesLoaded", "");
    }

    @Override
    public final void resetSelection() {
        // Also restores the default attribute collections, undoing any selection made by
        // applyOption.
        super.resetSelection();
        this.activeSignedAttributes = this.defaultSignedAttributes;
        this.activeUnsignedAttributes = this.defaultUnsignedAttributes;
    }

    @Override
    public void reset5() throws ClassNotFoundException {
        // The base reset runs first and reset9 then restores this class's defaults.
        super.reset5();
        reset9();
    }

    public final void validateEntity(String entity) {
        if (signedCmsMessage == null) {
            ValueUtils.throwHexError(1048579, "The document is not opened");
            return;
        }
        try {
            // outputBytes is emptied before validation so no bytes from an earlier save or
            // extraction remain.
            this.outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
            this.resetSelection();
            try {
                // The label is turned into a sequence name and looked up among the signature
                // entries; an unknown label raises the invalid-entity error.
                int index = this.signatureEntries.indexOfName(CodecUtils.toSequenceName(entity));
                if (index < 0) {
                    ValueUtils.throwHexError(1048577, "Invalid entity label");
                    return;
                } else if (index < 0 || index >= this.signatureEntries.items.size()) {
                    ValueUtils.throwError("Failed to load signature data");
                    return;
                } else {
                    this.validateSignature(index);
                }
            } finally {
                // defaultSignature is restored to newSignature even if validation throws.
                this.defaultSignature = this.newSignature;
            }
        } catch (final OperationException oex) {
            throw oex;
        } catch (final Exception ex) {
            CodeUtils.throwWithMessage(ex, "Operation failed");
        }
    }

    public final void validateSignature(int position) {
        // make the entry current before validating it
        defaultSignature = ((ChildList) this.signatureEntries).get2(position);
        TElCMSSignature signature = getSignatureAt(position);
        // The entry's earlier results are reset before the processor runs, so a failed validation
        // does not leave stale values.
        defaultSignature.reset7();

        boolean newValidator = false;
        // A shared validator from validateAll is reused but emptied of the trusted, blocked and
        // known items left from the previous signature.
        if (certValidator != null) {
            certValidator.clearTrustedCertificates();
            certValidator.clearBlockedCertificates();
            certValidator.clearKnownCertificates();
            certValidator.clearKnownCRLs();
            certValidator.clearKnownOCSPResponses();
        } else {
            // Without a shared one, a fresh validator is created here, then registered and
            // unregistered around this one validation.
            certValidator = new TElX509CertificateValidator();
            newValidator = true;
        }

        Throwable pendingEx = null;
        try {
            if (newValidator) {
                SignatureSearch.register(certValidator);
            }
            applyValidatorSettings(certValidator);
            // Set after applyValidatorSettings so this value is not overridden by the general
            // settings.
            certValidator.setLookupCRLByNameIfDPNotPresent(true);

            // The processor is built on the CMS signature found at this position. Its events
            // return into this object through the handlers set in configureProcessor.
            TElCAdESSignatureProcessor proc = new TElCAdESSignatureProcessor(signature);
            Throwable inner = null;
            try {
                configureProcessor(proc);
                proc.validate();
            } catch (final Throwable ex) {
                inner = ex;
            }

            // A processor failure is rethrown into the outer catch so the validator cleanup below
            // still runs.
            if (inner != null) {
                throw rethrow(inner);
            }
        } catch (final Throwable ex) {
            pendingEx = ex;
        }

        // Only a validator created in this call is unregistered and dropped; a shared one stays
        // for validateAll's next entry.
        if (newValidator) {
            SignatureSearch.unregister(certValidator);
            certValidator = null;
        }
        if (pendingEx != null) {
            throw rethrow(pendingEx);
        }
    }

    @Override
    public void setProperty(String name, String value) {
        // Names are matched case-insensitively and values are parsed by
        // TypeConverter.parseBoolean. Unknown names go to the base class.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "DeepTimestampValidation")) {
            deepTimestampValidation = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DeepCountersignatureValidation")) {
            deepCountersignatureValidation = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AllowPartialValidationInfo")) {
            allowPartialValidationInfo = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SkipValidationTimestampedSignatures")) {
            skipValidationTimestampedSignatures = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ReportInvalidTimestamps")) {
            reportInvalidTimestamps = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AddReferenceToSigningCert")) {
            addReferenceToSigningCert = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AddReferencesToIrrevocableCerts")) {
            addReferencesToIrrevocableCerts = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AddReferencesToAllUsedCertsAndRevInfo")) {
            addReferencesToAllUsedCertsAndRevInfo = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseArchivalTimestampV3")) {
            useArchivalTimestampV3 = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseUndefSize")) {
            useUndefSize = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SuppressValuesInC")) {
            suppressValuesInC = TypeConverter.parseBoolean(value);
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Adds a signature entry to the collection. The signatures of its timestamps and its
     * countersignatures are added recursively with the matching type. CRLs and OCSP responses
     * are added to their collections only if no existing entry is found.
     *
     * @param entryName
     * @param sig
     * @param signatureType
     */
    public final void addSignature(String entryName, TElCMSSignature sig, int signatureType) {
        // Taken before appending, so it is this entry's own index. It is passed to addTimestamp to
        // tie the timestamps back to this entry.
        int position = this.signatureEntries.items.size();

        CmsOptions info = new CmsOptions();
        info.tag = entryName;
        // The entry is appended before its nested signatures are added, which gives the
        // parent-first order that findSignatureIndex and getSignatureAt rely on.
        this.signatureEntries.appendItem(info);

        info.owner = this;
        info.maxSize = sig.getPublicKeyAlgorithm();
        info.digestAlgorithm = CryptoMappings.hashAlgorithmNameFromId(sig.getDigestAlgorithm());
        info.usePss = sig.getUsePSS();
        info.hasCountersignatures = sig.getCountersignatureCount() > 0;
        info.hasTimestamps = sig.getTimestampCount() > 0
                || sig.getContentTimestampCount() > 0
                || sig.getValidationTimestampCount() > 0;
        info.signingTime = sig.getSigningTime();
        byte[] messageDigest = sig.getMessageDigest();
        byte[] messageDigestForLength = sig.getMessageDigest();
        // Stores the message digest as hex. A null digest gives length 0.
        info.encoding = ValueUtils.toHex(messageDigest,
                messageDigestForLength != null ? messageDigestForLength.length : 0);

        // If the content type cannot be converted, an empty string is stored unless the default
        // handler asks for the exception.
        try {
            info.contentType = SBStrUtils.oidToStr(sig.getContentType());
        } catch (final Exception ex) {
            if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                throw ex;
            }
            info.contentType = "";
        }

        // Policy fields start empty, with the hash algorithm set to Unknown, and are filled only
        // when the signature includes a policy.
        info.policyId = "";
        info.policyHash = ValueUtils.resizeBytes(0, (byte[]) null);
        info.policyHashAlgorithm = "Unknown";
        info.policyUri = "";
        info.noticeNumbers = ValueUtils.resizeInts(info.noticeNumbers, 0);
        info.noticeOrganization = "";
        info.explicitText = "";

        if (sig.getSignaturePolicy().getIncluded()) {
            info.policyId = SBStrUtils.oidToStr(sig.getSignaturePolicy().getPolicyIdentifier());
            info.policyHash = sig.getSignaturePolicy().getPolicyHash().getHashValue();
            info.policyHashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(sig.getSignaturePolicy().getPolicyHash().getHashAlgorithm());

            int qualifierCount = sig.getSignaturePolicy().getQualifierCount();
            for (int i0 = 0; i0 < qualifierCount; i0++) {
                // With several qualifiers of the same kind, the last one processed wins.
                if (sig.getSignaturePolicy().getQualifier(i0).getQualifierType() == TSBSigPolicyQualifierType.spqtURI) {
                    info.policyUri = sig.getSignaturePolicy().getQualifier(i0).getURI();
                } else if (sig.getSignaturePolicy().getQualifier(i0).getQualifierType() == TSBSigPolicyQualifierType.spqtUserNotice) {
                    // The array is resized to this qualifier's count before filling, so notice
                    // numbers from an earlier user-notice qualifier are dropped.
                    info.noticeNumbers = ValueUtils.resizeInts(info.noticeNumbers,
                            sig.getSignaturePolicy().getQualifier(i0).getNoticeNumberCount());

                    int noticeNumberCount = sig.getSignaturePolicy().getQualifier(i0).getNoticeNumberCount();
                    for (int i1 = 0; i1 < noticeNumberCount; i1++) {
                        info.noticeNumbers[i1] = sig.getSignaturePolicy().getQualifier(i0).getNoticeNumber(i1);
                    }

                    info.noticeOrganization = sig.getSignaturePolicy().getQualifier(i0).getOrganization();
                    info.explicitText = sig.getSignaturePolicy().getQualifier(i0).getExplicitText();
                }
            }
        }

        info.reset7();

        // Validation and content times start at OLE date 0.0 until validation fills them.
        info.validationTime = ValueUtils.fromOleDate(0.0D);
        info.contentTime = ValueUtils.fromOleDate(0.0D);

        // The entry's own signed and unsigned attribute collections are what applyOption later
        // makes active.
        AttributeList.readAttributes(sig.getCustomSignedAttributes(), info.signedAttributes);
        AttributeList.readAttributes(sig.getCustomUnsignedAttributes(), info.unsignedAttributes);

        // The chain tests archival forms first and works down to basic ones. The first test that
        // passes sets minSize, so the order decides the result for a signature that satisfies
        // several tests. No match gives 0.
        TElCAdESSignatureProcessor processor = new TElCAdESSignatureProcessor(sig);
        Throwable pendingEx = null;
        try {
            if (processor.isBaselineLTA(false)) {
                info.minSize = 5;
            } else if (processor.isExtendedA(false)) {
                info.minSize = 28;
            } else if (processor.isA(false)) {
                info.minSize = 16;
            } else if (processor.isBaselineLT(false)) {
                info.minSize = 4;
            } else if (processor.isExtendedXLType2(false)) {
                info.minSize = 27;
            } else if (processor.isExtendedXLType1(false)) {
                info.minSize = 26;
            } else if (processor.isXLType2(false)) {
                info.minSize = 15;
            } else if (processor.isXLType1(false)) {
                info.minSize = 14;
            } else if (processor.isExtendedXType2(false)) {
                info.minSize = 23;
            } else if (processor.isExtendedXType1(false)) {
                info.minSize = 22;
            } else if (processor.isXType2(false)) {
                info.minSize = 12;
            } else if (processor.isXType1(false)) {
                info.minSize = 11;
            } else if (processor.isExtendedC(false)) {
                info.minSize = 20;
            } else if (processor.isC(false)) {
                info.minSize = 9;
            } else if (processor.isBaselineT()) {
                info.minSize = 3;
            } else if (processor.isExtendedT()) {
                info.minSize = 19;
            } else if (processor.isT()) {
                info.minSize = 8;
            } else if (processor.isExtendedEPES()) {
                info.minSize = 18;
            } else if (processor.isEPES()) {
                info.minSize = 7;
            } else if (processor.isBaselineB()) {
                info.minSize = 2;
            } else if (processor.isExtendedBES()) {
                info.minSize = 17;
            } else if (processor.isBES()) {
                info.minSize = 6;
            } else {
                info.minSize = 0;
            }

            // Each of the 17 low bits, 0x1 through 0x10000, is copied one at a time, so
            // compatibilityFlags equals compFlags masked to those bits. For example, 0x20005 keeps
            // 0x5 and drops 0x20000.
            int compFlags = processor.getCompatibilityErrors();
            int tempVal0 = 0;
            if ((compFlags & 0x00000001) > 0) {
                tempVal0 = tempVal0 | 0x00000001;
            }
            if ((compFlags & 0x00000002) > 0) {
                tempVal0 = tempVal0 | 0x00000002;
            }
            if ((compFlags & 0x00000004) > 0) {
                tempVal0 = tempVal0 | 0x00000004;
            }
            if ((compFlags & 0x00000008) > 0) {
                tempVal0 = tempVal0 | 0x00000008;
            }
            if ((compFlags & 0x00000010) > 0) {
                tempVal0 = tempVal0 | 0x00000010;
            }
            if ((compFlags & 0x00000020) > 0) {
                tempVal0 = tempVal0 | 0x00000020;
            }
            if ((compFlags & 0x00000040) > 0) {
                tempVal0 = tempVal0 | 0x00000040;
            }
            if ((compFlags & 0x00000080) > 0) {
                tempVal0 = tempVal0 | 0x00000080;
            }
            if ((compFlags & 0x00000100) > 0) {
                tempVal0 = tempVal0 | 0x00000100;
            }
            if ((compFlags & 0x00000200) > 0) {
                tempVal0 = tempVal0 | 0x00000200;
            }
            if ((compFlags & 0x00000400) > 0) {
                tempVal0 = tempVal0 | 0x00000400;
            }
            if ((compFlags & 0x00000800) > 0) {
                tempVal0 = tempVal0 | 0x00000800;
            }
            if ((compFlags & 0x00001000) > 0) {
                tempVal0 = tempVal0 | 0x00001000;
            }
            if ((compFlags & 0x00002000) > 0) {
                tempVal0 = tempVal0 | 0x00002000;
            }
            if ((compFlags & 0x00004000) > 0) {
                tempVal0 = tempVal0 | 0x00004000;
            }
            if ((compFlags & 0x00008000) > 0) {
                tempVal0 = tempVal0 | 0x00008000;
            }
            if ((compFlags & 0x00010000) > 0) {
                tempVal0 = tempVal0 | 0x00010000;
            }
            info.compatibilityFlags = tempVal0;
        } catch (final Throwable ex) {
            pendingEx = ex;
        }
        // A processor failure is rethrown unchanged, leaving the half-filled entry already
        // appended.
        if (pendingEx != null) {
            throw rethrow(pendingEx);
        }

        // Records the type passed in: 1 for top-level signatures from loadValidationData, 2 for
        // countersignatures and 3 for timestamp signatures. validateAll tests these values.
        info.hashAlgorithm2 = signatureType;

        // the issuer of the signer's certificate
        info.issuerDn = sig.getSigner().getIssuer().saveToDNString();
        // the SN of the signer's certificate
        info.serialNumber = sig.getSigner().getSerialNumber();
        // the SKI of the signer's certificate
        info.subjectKeyId = sig.getSigner().getSubjectKeyIdentifier();

        info.certIndexes = addCertificates(sig.getCertificateValues());

        // CRL indexes run parallel to the signature's revocation values. Each CRL is looked up in
        // the shared crls collection and appended only if absent, so two signatures carrying the
        // same CRL record the same index. A null CRL is recorded as -1.
        info.crlIndexes = ValueUtils.resizeInts(info.crlIndexes, sig.getRevocationValues().getCRLCount());
        int crlCount = sig.getRevocationValues().getCRLCount();
        for (int i0 = 0; i0 < crlCount; i0++) {
            TElAbstractCRL crl = sig.getRevocationValues().getCRL(i0);
            int index;
            if (crl != null) {
                index = this.crls.indexOfCrl(crl);
                if (index < 0) {
                    CrlHolder holder = new CrlHolder();
                    holder.crl.assign(crl);
                    index = this.crls.appendItem(holder);
                }
            } else {
                index = -1;
            }
            info.crlIndexes[i0] = index;
        }

        // OCSP responses follow the same rule: reuse an existing entry's index, append a new one
        // otherwise, and record -1 for a null response.
        info.ocspIndexes = ValueUtils.resizeInts(info.ocspIndexes, sig.getRevocationValues().getOCSPResponseCount());
        int ocspResponseCount = sig.getRevocationValues().getOCSPResponseCount();
        for (int i0 = 0; i0 < ocspResponseCount; i0++) {
            TElOCSPResponse response = sig.getRevocationValues().getOCSPResponse(i0);
            int index;
            if (response != null) {
                index = this.ocspResponses.indexOfResponse(response);
                if (index < 0) {
                    OcspResponseHolder holder = new OcspResponseHolder();
                    holder.response.assign(response);
                    index = this.ocspResponses.appendItem(holder);
                }
            } else {
                index = -1;
            }
            info.ocspIndexes[i0] = index;
        }

        // The subject and signature details are filled only when addCertificate returns a
        // certificate.
        TElX509CertificateEx signer = addCertificate(sig.getSigner());
        if (signer != null) {
            // the subject of the certificate
            info.subjectDn = signer.getSubjectRDN().saveToDNString();
            fillSignatureInfo(info, signer);
        }

        // Timestamps are added in the order signature, content and validation, before any
        // countersignature. This matches the search order used for positions.
        if (info.hasTimestamps) {
            int timestampCount = sig.getTimestampCount();
            for (int i0 = 0; i0 < timestampCount; i0++) {
                addTimestamp(position, sig.getTimestamp(i0));
            }

            int contentTimestampCount = sig.getContentTimestampCount();
            for (int i0 = 0; i0 < contentTimestampCount; i0++) {
                addTimestamp(position, sig.getContentTimestamp(i0));
            }

            int validationTimestampCount = sig.getValidationTimestampCount();
            for (int i0 = 0; i0 < validationTimestampCount; i0++) {
                addTimestamp(position, sig.getValidationTimestamp(i0));
            }
        }

        // Each countersignature is added recursively, with its own timestamps and
        // countersignatures, under this entry's tag and name.
        int countersignatureCount = sig.getCountersignatureCount();
        for (int i0 = 0; i0 < countersignatureCount; i0++) {
            // one additional signature to the collection
            addSignature(CodecUtils.joinWithColon(info.tag, info.name), sig.getCountersignature(i0), 2);
        }
    }

    /**
     * Attaches the trusted certificates and the validation event handlers to the processor.
     *
     * @param proc
     */
    public final void configureProcessor(TElCAdESSignatureProcessor proc) {
        // The storages are synced before trustedCertificates is handed to the processor.
        syncStorages();
        proc.setTrustedCertificates(trustedCertificates);

        // Only the before and after handlers for signature, chain and timestamp are attached here.
        // The validator and result handlers are attached later, in the before-signature-validate
        // callback.
        proc.setOnBeforeSignatureValidate(new TSBCAdESBeforeSignatureValidateEvent(this));
        proc.setOnAfterSignatureValidate(new TSBCAdESAfterSignatureValidateEvent(this));
        proc.setOnBeforeChainValidate(new TSBCAdESBeforeChainValidateEvent(this));
        proc.setOnAfterChainValidate(new TSBCAdESAfterChainValidateEvent(this));
        proc.setOnBeforeTimestampValidate(new TSBCAdESBeforeTimestampValidateEvent(this));
        proc.setOnAfterTimestampValidate(new TSBCAdESAfterTimestampValidateEvent(this));
    }

    @Override
    public String getProperty(String name) {
        // Each flag is returned as the string True or False; unknown names go to the base class.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "DeepTimestampValidation")) {
            if (!deepTimestampValidation) {
                return "False";
            }
            return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DeepCountersignatureValidation")) {
            if (!deepCountersignatureValidation) {
                return "False";
            }
            return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AllowPartialValidationInfo")) {
            if (!allowPartialValidationInfo) {
                return "False";
            }
            return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SkipValidationTimestampedSignatures")) {
            if (!skipValidationTimestampedSignatures) {
                return "False";
            }
            return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "ReportInvalidTimestamps")) {
            if (!reportInvalidTimestamps) {
                return "False";
            }
            return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AddReferenceToSigningCert")) {
            if (!addReferenceToSigningCert) {
                return "False";
            }
            return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AddReferencesToIrrevocableCerts")) {
            if (!addReferencesToIrrevocableCerts) {
                return "False";
            }
            return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AddReferencesToAllUsedCertsAndRevInfo")) {
            if (!addReferencesToAllUsedCertsAndRevInfo) {
                return "False";
            }
            return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseArchivalTimestampV3")) {
            if (!useArchivalTimestampV3) {
                return "False";
            }
            return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "UseUndefSize")) {
            if (!useUndefSize) {
                return "False";
            }
            return "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SuppressValuesInC")) {
            if (!suppressValuesInC) {
                return "False";
            }
            return "True";
        } else {
            return super.getProperty(name);
        }
    }

    @Override
    public final void applyOption(String name, int optionCode) {
        super.applyOption(name, optionCode);
        // Bit 0x00010000, which is 65536, the value the callbacks pass, chooses which attribute
        // collections the active pair points to.
        if ((optionCode & 0x00010000) > 0) {
            // select signed/unsigned custom property collections
            if (!ValueUtils.isNullOrEmpty(name)) {
                // A known entry label selects that entry's collections, the new signature's own
                // name selects the defaults, and any other label is an error. An empty name also
                // selects the defaults.
                String entityName = CodecUtils.toSequenceName(name);
                int k0 = this.signatureEntries.indexOfName(entityName);
                if (k0 >= 0) {
                    CmsOptions info = ((ChildList) this.signatureEntries).get2(k0);
                    this.activeSignedAttributes = info.signedAttributes;
                    this.activeUnsignedAttributes = info.unsignedAttributes;
                } else if (SBStrUtils.stringEquals(entityName, ((CmsOptions) this.newSignature).name)) {
                    this.activeSignedAttributes = this.defaultSignedAttributes;
                    this.activeUnsignedAttributes = this.defaultUnsignedAttributes;
                } else {
                    ValueUtils.throwHexError(1048577, "Invalid entity label");
                    return;
                }
            } else {
                this.activeSignedAttributes = this.defaultSignedAttributes;
                this.activeUnsignedAttributes = this.defaultUnsignedAttributes;
            }
        }
    }

    public AbstractCadesDocument(Object outer, Object dispatch) {
        super(outer, dispatch);
        // reset9 runs after the base constructor, so every option declared here starts at its
        // default.
        reset9();
    }

    /**
     * Decreases the open counter; when it reaches zero the document is saved (if requested)
     * and closed.
     *
     * @param saveChanges
     */
    public final void close(boolean saveChanges) {
        // Only the call that brings openDepth to zero saves and closes; earlier calls just
        // decrement.
        if (--openDepth == 0) {
            try {
                save(saveChanges);
            } catch (final OperationException oex) {
                throw oex;
            } catch (final Exception ex) {
                CodeUtils.throwWithMessage(ex, "Operation failed");
            }
        }
        // A close without an open takes openDepth from 0 to -1, skips the save, and is clamped
        // back to 0 here.
        if (openDepth < 0) {
            openDepth = 0;
        }
    }

    public final void clearDetached(boolean value) {
        // Assigns false to detached.
        detached = false;
    }

    public final void clearExtractContent(boolean value) {
        // Assigns false to extractContent.
        extractContent = false;
    }

    // callbacks stuff
    @Override
    public final void tsbcAdESAfterChainValidateEventCallback(EventSender _self, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean valid, TElX509Certificate certificate, TSBCertificateValidity validity, int validationResult) {
        // NOTE this method for TElCAdESSignatureProcessor onAfterChainValidate
        int position = this.findSignatureIndex(signature);
        // findSignatureIndex turns the reported CMS signature into its flattened position, and the
        // entry at that position becomes current.
        CmsOptions entry = ((ChildList) this.signatureEntries).get2(position);
        defaultSignature = entry;

        // The selection is reset and then re-applied with option 65536, so the active attribute
        // collections point at this entry while handlers run.
        resetSelection();
        applyOption(CodecUtils.joinWithColon(entry.tag, entry.name), 65536);
        entry.applyValidation(certValidator, validity, validationResult);

        // If a handler cancels, a SpecificOperationException is thrown, which validateAll may
        // swallow to stop its loop.
        final boolean[] cancelHolder = new boolean[]{false};
        notifyChainValidated(position, CodecUtils.joinWithColon(entry.tag, entry.name), entry.subjectDn, entry.validityCode, entry.validityReason, cancelHolder);
        if (ValueUtils.unpackBoolRef(cancelHolder)) {
            throw new SpecificOperationException();
        }
    }

    @Override
    public final void tsbcAdESAfterSignatureValidateEventCallback(EventSender _self, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean isDetached, TSBCMSSignatureValidity csv) {
        // NOTE this method for TElCAdESSignatureProcessor onAfterSignatureValidate
        int position = this.findSignatureIndex(signature);
        CmsOptions entry = ((ChildList) this.signatureEntries).get2(position);
        defaultSignature = entry;
        resetSelection();
        applyOption(CodecUtils.joinWithColon(entry.tag, entry.name), 65536);

        // Maps the processor result to codes: valid is 0, invalid is 2, signer not found is 3, and
        // general failure, any other value or null is 4.
        int v1 = 0;
        if (csv != null) {
            if (csv == TSBCMSSignatureValidity.csvValid) {
                v1 = 0;
            } else if (csv == TSBCMSSignatureValidity.csvInvalid) {
                v1 = 2;
            } else if (csv == TSBCMSSignatureValidity.csvSignerNotFound) {
                v1 = 3;
            } else if (csv == TSBCMSSignatureValidity.csvGeneralFailure) {
                v1 = 4;
            } else {
                v1 = 4;
            }
        } else {
            v1 = 4;
        }

        entry.checkMode = v1;
        // Signer details are refreshed from the certificate only when addCertificate returns one.
        TElX509CertificateEx signer = addCertificate(signature.getSigner());
        if (signer != null) {
            this.fillSignatureInfo(entry, signer);
        }

        // Any nonzero code marks the whole run as not all valid.
        if (entry.checkMode != 0) {
            allValid = false;
        }
        // Same cancellation rule as the chain callback: a true flag aborts through
        // SpecificOperationException.
        final boolean[] cancelHolder = new boolean[]{false};
        notifySignatureValidated(position, CodecUtils.joinWithColon(entry.tag, entry.name), entry.issuerDn, entry.serialNumber, entry.subjectKeyId, entry.checkMode, cancelHolder);
        if (ValueUtils.unpackBoolRef(cancelHolder)) {
            throw new SpecificOperationException();
        }
    }

    @Override
    public final void tsbcAdESAfterTimestampValidateEventCallback(EventSender _self, TElCMSSignature signature, TElCMSTimestamp timestamp, boolean isDetached, boolean valid) {
        // NOTE this method for TElCAdESSignatureProcessor onAfterTimestampValidate
        int v1 = valid ? 0 : (timestamp.getInfo() != null ? 2 : 4);
        resetSelection();
        // The code is stored on the timestampList item at the index found in timestampEntries. A
        // valid timestamp gets 0, an invalid one 2, and one without info 4. Nothing is recorded
        // when the info is not found.
        int index = timestampEntries.indexOfInfo(timestamp.getInfo());
        if (index >= 0) {
            timestampList.getItem(index).index = v1;
        }
    }

    @Override
    public final void tsbcAdESBeforeAddValidationTimestampEventCallback(EventSender _self, TElCMSSignature signature, TSBCMSTimestampType timestampType, TElCustomTSPClient timestampClient) {
        // NOTE this method for TElCAdESSignatureProcessor onBeforeAddValidationTimestamp
        TElCAdESSignatureProcessor proc = null;
        if (_self instanceof TElCAdESSignatureProcessor && (proc = (TElCAdESSignatureProcessor) _self) == proc) {

        }
        // Forwards to the overridable hook; the processor and timestamp client are not passed on.
        onBeforeAddValidationTimestamp(signature);
    }

    @Override
    public final void tsbcAdESBeforeChainValidateEventCallback(EventSender _self, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean isTimestampSignature, TElX509Certificate certificate) {
        // NOTE  this method for TElCAdESSignatureProcessor onBeforeChainValidate
        if (validationMoment != ValueUtils.fromOleDate(0.0D)) {
            TElCAdESSignatureProcessor proc = null;
            if (_self instanceof TElCAdESSignatureProcessor) {
                proc = (TElCAdESSignatureProcessor) _self;
            }
            proc.setValidationMoment(validationMoment);
        }
    }

    @Override
    public final void tsbcAdESBeforeSignEventCallback(EventSender _self, TElCMSSignature signature, TElX509Certificate certificate, TElCustomCertStorage chain) {
        // NOTE this method for TElCAdESSignatureProcessor onBeforeSign
        TElCAdESSignatureProcessor proc = null;
        if (_self instanceof TElCAdESSignatureProcessor && (proc = (TElCAdESSignatureProcessor) _self) == proc) {

        }
        // Forwards to the overridable onBeforeSign hook with the signature only.
        onBeforeSign(signature);
    }

    @Override
    public final void tsbcAdESBeforeSignatureValidateEventCallback(EventSender _self, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean isDetached, boolean requireChainValidation, TElCAdESEventValidationFlags options) {
        // Runs before each signature check. It selects the entry, copies the document's options
        // onto the processor, gathers validation elements, attaches the remaining handlers, and
        // lets handlers change whether the signature and chain are checked.
        int position = this.findSignatureIndex(signature);
        CmsOptions entry = ((ChildList) this.signatureEntries).get2(position);
        defaultSignature = entry;
        // Results on the entry are reset before fresh signer details are filled in.
        entry.reset7();

        resetSelection();
        applyOption(CodecUtils.joinWithColon(entry.tag, entry.name), 65536);

        TElX509CertificateEx signer = addCertificate(signature.getSigner());
        if (signer != null) {
            fillSignatureInfo(entry, signer);
        }

        TElCAdESSignatureProcessor proc = _self instanceof TElCAdESSignatureProcessor ? (TElCAdESSignatureProcessor) _self : null;

        // Complete chain validation is forced only when it is requested and the chain is being
        // validated at all.
        proc.setForceCompleteChainValidation(forceCompleteChainValidation ? options.ValidateChain : false);
        proc.setIgnoreChainValidationErrors(ignoreChainValidationErrors);

        proc.setDeepTimestampValidation(deepTimestampValidation);
        proc.setDeepCountersignatureValidation(deepCountersignatureValidation);
        proc.setAllowPartialValidationInfo(allowPartialValidationInfo);
        proc.setSkipValidationTimestampedSignatures(skipValidationTimestampedSignatures);
        proc.setReportInvalidTimestamps(reportInvalidTimestamps);

        proc.setAddReferenceToSigningCert(addReferenceToSigningCert);

        proc.setAddReferencesToIrrevocableCerts(addReferencesToIrrevocableCerts);
        proc.setAddReferencesToAllUsedCertsAndRevInfo(addReferencesToAllUsedCertsAndRevInfo);
        proc.setUseArchivalTimestampV3(useArchivalTimestampV3);

        // Revocation checking is turned on for any nonzero revocationCheckMode.
        proc.setPerformRevocationCheck(revocationCheckMode != 0);
        proc.setOfflineMode(offlineMode);

        proc.setGracePeriod(gracePeriod);
        if (validationMoment != SBDateUtils.emptyDateTime()) {
            proc.setValidationMoment(validationMoment);
        }

        syncStorages();
        ArrayList elements = new ArrayList();
        Throwable pendingEx = null;
        try {
            // Certificates and revocation data are extracted as asked by extractCertificates and
            // extractRevocationInfo. Each extracted element goes to ocspStorage as an OCSP
            // response, or as null for any other kind.
            signature.getSignedCMSMessage().extractAllValidationElements(extractCertificates, extractRevocationInfo, elements);
            int count = elements.getCount();
            for (int j0 = 0; j0 < count; j0++) {
                Object collectionItem = elements.get(j0);
                ocspStorage.add(collectionItem instanceof TElOCSPResponse ? (TElOCSPResponse) collectionItem : null);
            }
        } catch (final Throwable ex) {
            pendingEx = ex;
        }
        if (pendingEx != null) {
            throw rethrow(pendingEx);
        }

        proc.setTrustedCertificates(trustedCertificates);

        // These handlers are attached per validation here, not in configureProcessor.
        proc.setOnCertValidatorPrepared(new TSBCAdESCertValidatorPreparedEvent(this));
        proc.setOnCertValidatorFinished(new TSBCAdESCertValidatorFinishedEvent(this));
        proc.setOnTimestampValidationResult(new TSBCAdESTimestampValidationResultEvent(this));

        proc.setOnSignatureValidationResult(new TSBCAdESSignatureValidationResultEvent(this));

        defaultSignature.reset7();

        // The flags are boxed in arrays so validateSignatureEntry can change them, and the results
        // are copied back into options, which the processor reads.
        boolean[] validateSignatureHolder = new boolean[]{options.ValidateSignature};
        boolean[] validateChainHolder = new boolean[]{options.ValidateChain};
        validateSignatureEntry(position, CodecUtils.joinWithColon(entry.tag, entry.name),
                entry.issuerDn, entry.serialNumber, entry.subjectKeyId, signer != null, validateSignatureHolder, validateChainHolder);
        options.ValidateSignature = ValueUtils.unpackBoolRef(validateSignatureHolder);
        options.ValidateChain = ValueUtils.unpackBoolRef(validateChainHolder);
    }

    @Override
    public final void tsbcAdESBeforeTimestampValidateEventCallback(EventSender _self, TElCMSSignature signature, TElCMSTimestamp timestamp, boolean isDetached, TElCAdESEventValidationFlags options) {
        // TSBBoolean holders play the same by-reference role for the timestamp flags, and their
        // values are copied back into options afterwards.
        TSBBoolean v1 = new TSBBoolean();
        TSBBoolean v2 = new TSBBoolean();
        v1.value = options.ValidateSignature;
        v2.value = options.ValidateChain;
        validateTimestampEntry(timestamp.getInfo(),
                CryptoMappings.timestampTypeToCode(timestamp.getTimestampType()),
                v1, v2);
        options.ValidateSignature = v1.value;
        options.ValidateChain = v2.value;
    }

    @Override
    public final void tsbcAdESCertValidatorFinishedEventCallback(EventSender _self, TElX509CertificateValidator certValidator, TElX509Certificate certificate, TSBCertificateValidity validity, int validationResult) {
        // NOTE  this method for TElCAdESSignatureProcessor onCertValidatorFinished
        if (this.certValidator != null) {
            // A shared validator is left alone here. Only a per-signature validator that the
            // prepared callback registered gets its result applied to the current entry and is
            // unregistered.
            return;
        }
        defaultSignature.applyValidation(certValidator, validity, validationResult);
        SignatureSearch.unregister(certValidator);
    }

    @Override
    public final TElX509CertificateValidator tsbcAdESCertValidatorPreparedEventCallback(EventSender _self, TElX509CertificateValidator certValidator, TElX509Certificate certificate) {
        // NOTE this method for TElCAdESSignatureProcessor onCertValidatorPrepared
        if (this.certValidator != null) {
            // With a shared validator, it is returned in place of the one offered, so every chain
            // in the run uses the same settings and registration.
            return this.certValidator;
        }
        // The offered validator is configured and registered here, then unregistered in the
        // finished callback.
        applyValidatorSettings(certValidator);
        certValidator.setLookupCRLByNameIfDPNotPresent(true);
        SignatureSearch.register(certValidator);
        return certValidator;
    }

    // this method for TElCAdESSignatureProcessor onTimestampValidationResult
    @Override
    public final void tsbcAdESTimestampValidationResultEventCallback(EventSender _self, TElCMSTimestamp timestamp, boolean isDetached, boolean valid, TSBCertificateValidity validity, int validationResult) {
        // Starts from the same code scheme as the after-timestamp callback. For a known timestamp,
        // the code stored on its timestampList item replaces the one computed here.
        int v1 = valid ? 0 : (timestamp.getInfo() != null ? 2 : 4);
        int v2 = timestampEntries.indexOfInfo(timestamp.getInfo());
        TElClientTSPInfo info;
        TElX509CertificateValidator validator;
        if (v2 >= 0) {
            TimestampDetails entry = timestampList.getItem(v2);
            info = timestamp.getInfo();
            validator = certValidator;
            v1 = entry.index;
        } else {
            info = timestamp.getInfo();
            validator = certValidator;
        }
        // The validator passed on is the shared one, which is null outside validateAll.
        notifyTimestampValidated(info, validator, v1, validity, validationResult);
    }

    // this method for TElCAdESSignatureProcessor onSignatureValidationResult
    @Override
    public final void tsbcAdESSignatureValidationResultEventCallback(EventSender _self, TElCMSSignature signature, TSBCAdESSignatureType signatureType, boolean isDetached, boolean valid, TSBCertificateValidity validity, int validationResult) {
    }

    @Override
    public final EntityList createSignatureList() {
        // Supplies a ChildList, the type that the get2 calls in this class cast the signature list
        // to.
        return new ChildList();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions pass without a throws clause. Callers write
        // throw rethrow(...), so control ends at the call.
        throw (T) thrown;
    }

}
