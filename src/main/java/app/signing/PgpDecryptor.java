/*
 * Decrypts PGP data and checks signatures by driving a TElPGPReader whose events call back into
 * this class. A caller fills the key lists and the input, data and output fields, then calls
 * decryptFile or verifyFile. Each of these validates the fields, opens the input, copies the key
 * lists into the two keyrings through prepareReader, and hands the stream to the reader. While
 * reading, the reader's callbacks choose output and scratch streams, record signature results and
 * pass prompts and progress to the optional listener, limiting passphrase prompts by count. reset,
 * run by the constructor and by restoreDefaults, clears keys, signatures and buffers and builds a
 * fresh reader wired to this object.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPCreateStreamEventParams;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPReader;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.PGP.TElPGPSignature;
import obnorix.PGP.TSBPGPCreateOutputStreamEvent;
import obnorix.PGP.TSBPGPEncryptedEvent;
import obnorix.PGP.TSBPGPFileExtractionFinishEvent;
import obnorix.PGP.TSBPGPKeyPassphraseEvent;
import obnorix.PGP.TSBPGPMemoryConsumptionStrategy;
import obnorix.PGP.TSBPGPMultipleFilesFoundEvent;
import obnorix.PGP.TSBPGPPassphraseEvent;
import obnorix.PGP.TSBPGPProgressEvent;
import obnorix.PGP.TSBPGPSignatureType;
import obnorix.PGP.TSBPGPSignatureValidity;
import obnorix.PGP.TSBPGPSignaturesEvent;
import obnorix.PGP.TSBPGPSignedEvent;
import obnorix.PGP.TSBPGPTemporaryStreamEvent;
import app.crypto.support.EventSender;

/**
 * Wraps TElPGPReader to decrypt and verify PGP data.
 */
public final class PgpDecryptor extends ConfigPropertyHandler
    implements TSBPGPCreateOutputStreamEvent.Callback,
        TSBPGPEncryptedEvent.Callback,
        TSBPGPFileExtractionFinishEvent.Callback,
        TSBPGPKeyPassphraseEvent.Callback,
        TSBPGPMultipleFilesFoundEvent.Callback,
        TSBPGPPassphraseEvent.Callback,
        TSBPGPProgressEvent.Callback,
        TSBPGPSignaturesEvent.Callback,
        TSBPGPSignedEvent.Callback,
        TSBPGPTemporaryStreamEvent.Callback {

    /**
     * Secret keys supplied by the caller; prepareReader copies the usable entries into
     * secretKeyring before each read, so changes here take effect on the next decryptFile or
     * verifyFile.
     */
    public final PgpKeyList secretKeys;
    /**
     * Verification keys; an entry may carry either a public or a secret key, and prepareReader
     * adds either kind to publicKeyring.
     */
    public final PgpKeyList publicKeys;
    /**
     * The constructor points these at the same list objects as secretKeys and publicKeys.
     */
    public PgpKeyList currentSecretKeys;
    public PgpKeyList currentPublicKeys;
    /**
     * Keyrings handed to the reader for decrypting and verifying; prepareReader empties and
     * refills them from the key lists, and reset empties them.
     */
    public final TElPGPKeyring secretKeyring;
    public final TElPGPKeyring publicKeyring;

    /**
     * Input source: give a file name or a stream, not both, or else nonempty bytes; a file name
     * wins over bytes, and a stream wins over bytes.
     */
    public String inputFileName;
    public InputStream inputStream;
    public byte[] inputBytes;

    /**
     * Second source read only by verifyFile and passed as the second stream to verifyDetached; the
     * same one-source rules as the input fields apply.
     */
    public String dataFileName;
    public InputStream dataStream;
    public byte[] dataBytes;

    /**
     * Output target picked in the create-output-stream callback: the stream first, then the file
     * name; with neither, the extracted data ends up in outputBytes. Setting both a name and a
     * stream makes decryptFile raise an error.
     */
    public String outputFileName;
    public OutputStream outputStream;
    public byte[] outputBytes;

    /**
     * Prompt budget per read, with 0 meaning no limit; reset sets it to 3 and the PasswordAttempts
     * property changes it.
     */
    public int passwordAttempts;
    public String keyPassphrase;
    /**
     * Replaced by a new instance on every reset, with each event handler pointing back to this
     * object.
     */
    public TElPGPReader reader;
    /**
     * Filled by the signatures callback with one holder per signature of the latest report.
     */
    public final PgpSignatureList signatures;

    /**
     * In-memory stream created when no output stream or file name is set; the extraction-finish
     * callback copies it into outputBytes and sets the field back to null.
     */
    public TElMemoryStream extractStream;

    public final ExternalCryptoData state;

    /**
     * Passphrase prompts left in the current read; prepareReader sets it to passwordAttempts.
     */
    public int passphraseAttempts;
    /**
     * Id of the key last prompted for; when the reader asks about a different key id,
     * keyAttemptCount restarts at passwordAttempts, so every key gets its own budget.
     */
    public String lastKeyId;
    public int keyAttemptCount;
    /**
     * Empty means input streams and caller output streams are wrapped in memory streams; otherwise
     * TElTempFileStream is used under this path, which also holds the temp*.tar scratch files.
     */
    public String tempPath;

    /**
     * Names of scratch files made by the temporary-stream callback; decryptFile deletes the listed
     * files after the read.
     */
    public final TElStringList tempFiles;
    /**
     * Steers the temporary-stream callback: true gives an in-memory stream, false a new temp*.tar
     * file under tempPath. decryptFile leaves it false only for file-name input, and verifyFile
     * always sets it true.
     */
    public boolean usingTempStreams;

    /**
     * Set only when the owner implements PGPReaderEvents. Without it, the prompt, progress
     * and info callbacks change nothing.
     */
    public PGPReaderEvents listener;

    // constructor
    public PgpDecryptor(Object owner, Object host) {
        super(owner, host);

        if (owner instanceof PGPReaderEvents) {
            listener = (PGPReaderEvents)owner;
        }

        secretKeys = new PgpKeyList();
        publicKeys = new PgpKeyList();

        currentSecretKeys = secretKeys;
        currentPublicKeys = publicKeys;

        secretKeyring = new TElPGPKeyring(null);
        publicKeyring = new TElPGPKeyring(null);
        reader = null;

        signatures = new PgpSignatureList();
        state = new ExternalCryptoData();
        tempFiles = new TElStringList();

        // reset must come after the assignments above, since it dereferences each list, keyring,
        // tempFiles and state and then builds the reader.
        reset();
    }

    @Override
    public final void restoreDefaults() throws ClassNotFoundException {
        super.restoreDefaults();

        // Because reset builds a new reader, reader options set earlier through setProperty return
        // to the new reader's own values, and all loaded keys and signatures are dropped.
        reset();
    }

    public final void reset() {
        // On each list releaseItems runs before clear, while the entries are still present.
        secretKeys.releaseItems();
        secretKeys.clear();
        publicKeys.releaseItems();
        publicKeys.clear();
        secretKeyring.clear();
        publicKeyring.clear();

        signatures.releaseItems();
        signatures.clear();

        tempFiles.clear();

        state.reset();

        // A fresh reader means no earlier handlers, passphrase or options carry over; the keyrings
        // are attached by reference, so prepareReader can refill them later.
        reader = new TElPGPReader(null);
        reader.setDecryptingKeys(secretKeyring);
        reader.setVerifyingKeys(publicKeyring);

        reader.setOnSignatures(new TSBPGPSignaturesEvent(this));
        reader.setOnEncrypted(new TSBPGPEncryptedEvent(this));
        reader.setOnFileExtractionFinish(new TSBPGPFileExtractionFinishEvent(this));
        reader.setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(this));
        reader.setOnPassphrase(new TSBPGPPassphraseEvent(this));
        reader.setOnProgress(new TSBPGPProgressEvent(this));
        reader.setOnSigned(new TSBPGPSignedEvent(this));
        reader.setOnMultipleFilesFound(new TSBPGPMultipleFilesFoundEvent(this));
        reader.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(this));
        reader.setOnCreateOutputStream(new TSBPGPCreateOutputStreamEvent(this));

        tempPath = "";
        passwordAttempts = 3;
        keyPassphrase = "";
        inputBytes = ValueUtils.resizeBytes(0, null);
        inputFileName = "";
        inputStream = null;
        outputBytes = ValueUtils.resizeBytes(0, null);
        outputFileName = "";
        outputStream = null;
        extractStream = null;
    }

    /**
     * Handles five reader-specific names case-insensitively and passes any other name to the base
     * class; booleans are parsed with TypeConverter.parseBoolean.
     */
    @Override
    public final void setProperty(String propertyName, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "UseGreedyMemoryConsumption")) {
            // A true value selects the greedy strategy; false selects the default one.
            reader.setMemoryConsumptionStrategy((TypeConverter.parseBoolean(value)) ?
                TSBPGPMemoryConsumptionStrategy.mcsGreedy :
                TSBPGPMemoryConsumptionStrategy.mcsDefault);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "IgnoreDataPacketLengths")) {
            reader.setIgnoreDataPacketLengths(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "UndefInputLength")) {
            reader.setUndefInputLength(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath")) {
            tempPath = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "PasswordAttempts")) {
            try {
                // Parsed as a long and then narrowed to int, so an out-of-range value wraps:
                // 4294967299 becomes 3.
                passwordAttempts = (int)(long)ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                // Any parse failure becomes a formatted error that quotes the rejected value.
                ValueUtils.raiseFormattedError("Invalid Int32 value (%s)", new Object[]{value});
            }
        } else {
            super.setProperty(propertyName, value);
        }
    }

    /**
     * Mirrors setProperty: booleans read back as "True" or "False", PasswordAttempts as a decimal
     * string, and unknown names come from the base class.
     */
    @Override
    public final String getProperty(String propertyName) {
        String result;

        result = "";

        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "UseGreedyMemoryConsumption")) {
            // Any strategy other than greedy reads as False.
            result = (reader.getMemoryConsumptionStrategy() == TSBPGPMemoryConsumptionStrategy.mcsGreedy) ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "IgnoreDataPacketLengths")) {
            result = (reader.getIgnoreDataPacketLengths()) ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "UndefInputLength")) {
            result = (reader.getUndefInputLength()) ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath")) {
            result = tempPath;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "PasswordAttempts")) {
            result = Long.toString(passwordAttempts);
        } else {
            result = super.getProperty(propertyName);
        }

        return result;
    }

    /**
     * Runs at the start of each read: it resets the prompt counters and rebuilds both keyrings
     * from the current key lists, so keys added or removed since the last read are used.
     */
    public final void prepareReader() {
        lastKeyId = "";
        passphraseAttempts = passwordAttempts;

        secretKeyring.clear();
        publicKeyring.clear();

        // A custom secret key of type TElPGPSecretKey takes priority over the plain secretKey
        // field; entries with neither are skipped.
        for (int i = 0, _end = secretKeys.items.size() - 1; i <= _end; ++i) {
            if (secretKeys.getKey(i).customSecretKey instanceof TElPGPSecretKey) {
                secretKeyring.addSecretKey((secretKeys.getKey(i).customSecretKey instanceof TElPGPSecretKey) ? (TElPGPSecretKey)secretKeys.getKey(i).customSecretKey : null);
            } else if (secretKeys.getKey(i).secretKey != null) {
                secretKeyring.addSecretKey(secretKeys.getKey(i).secretKey);
            }
        }
        // Fields are tried in order: custom public key, public key, custom secret key, secret key.
        // Only the first match is added, so a secret-key entry can serve for verification.
        for (int i = 0, _end = publicKeys.items.size() - 1; i <= _end; ++i) {
            if (publicKeys.getKey(i).customPublicKey instanceof TElPGPPublicKey) {
                publicKeyring.addPublicKey((publicKeys.getKey(i).customPublicKey instanceof TElPGPPublicKey) ? (TElPGPPublicKey)publicKeys.getKey(i).customPublicKey : null);
            } else if (publicKeys.getKey(i).publicKey != null) {
                publicKeyring.addPublicKey(publicKeys.getKey(i).publicKey);
            } else if (publicKeys.getKey(i).customSecretKey instanceof TElPGPSecretKey) {
                publicKeyring.addSecretKey((publicKeys.getKey(i).customSecretKey instanceof TElPGPSecretKey) ? (TElPGPSecretKey)publicKeys.getKey(i).customSecretKey : null);
            } else if (publicKeys.getKey(i).secretKey != null) {
                publicKeyring.addSecretKey(publicKeys.getKey(i).secretKey);
            }
        }

        // Hands the prepared reader to fireIntercept under this event name once both keyrings are
        // filled and before decoding starts.
        fireIntercept(0, "PGPReader.AfterPrepareReader.PGPReader", reader);
    }

    /**
     * Each clear method ignores its argument and only empties the matching field.
     */
    public final void clearDataFileName(String value) {
        dataFileName = "";
    }

    public final void clearInputFileName(String value) {
        inputFileName = "";
    }

    public final void clearKeyPassphrase(String password) {
        keyPassphrase = "";
    }

    public final void clearOutputFileName(String value) {
        outputFileName = "";
    }

    /**
     * Empties the passphrase held by the reader itself, not a field of this class.
     */
    public final void clearPassphrase(String password) {
        reader.setPassphrase("");
    }

    /**
     * Validates the input and output fields, opens the input, runs decryptAndVerify, then closes
     * the input and deletes the listed scratch files before rethrowing any stored failure.
     */
    public final void decryptFile() {
        TElStream input;
        Throwable E = null;

        // checking the input parameters
        if ((ValueUtils.isNullOrEmpty(inputFileName)) && (inputStream == null) && ((inputBytes == null) ||
            (inputBytes.length == 0))) {
            ValueUtils.raiseError(0x100002, "Neither input filename nor an input stream have been provided");
        }

        if ((!ValueUtils.isNullOrEmpty(inputFileName)) && (inputStream != null)) {
            ValueUtils.raiseError(0x100002, "Either input filename or input stream should be specified, but not both");
        }

        // A missing input file is reported before any stream is opened.
        if ((!ValueUtils.isNullOrEmpty(inputFileName)) && (!SBUtils.fileExists(inputFileName))) {
            ValueUtils.raiseError(0x1B00001, "The input file does not exist");
        }

        // output file or stream can be non-specified (in which case raw data buffer is used),
        // however both output file and output stream cannot be specified together
        if ((!ValueUtils.isNullOrEmpty(outputFileName)) && (outputStream != null)) {
            ValueUtils.raiseError(0x100002, "Either output filename or output stream should be specified, but not both");
        }

        // resetting outputbuffer
        outputBytes = ValueUtils.resizeBytes(0, null);

        // preparing input file stream
        usingTempStreams = false;
        // File input leaves usingTempStreams false, so scratch data goes to temp*.tar files under
        // tempPath; stream and byte input turn it on and keep scratch data in memory.
        if (!ValueUtils.isNullOrEmpty(inputFileName)) {
            input = new TElFileStream(inputFileName, 66);
        } else if (inputStream != null) {
            // With no tempPath the caller's stream is wrapped in a TElMemoryStream; otherwise in a
            // TElTempFileStream under tempPath.
            if (ValueUtils.isNullOrEmpty(tempPath)) {
                input = new TElMemoryStream(inputStream);
            } else {
                input = new TElTempFileStream(tempPath, inputStream);
            }
            usingTempStreams = true;
        } else {
            // Bytes are used only when neither a file name nor a stream was given.
            input = CodeUtils.toMemoryStream(inputBytes);
            usingTempStreams = true;
        }

        // prepareReader sits inside the try, so a failure while filling the keyrings still closes
        // the input and cleans up.
        try {
            prepareReader();
            reader.decryptAndVerify(input, 0);
        } catch (Throwable ee) {
            E = ee;
        }

        // Runs whether or not the read failed, and before the stored failure is rethrown.
        input.close();
        PdfUtils.deleteListedFiles(tempFiles);

        if (E != null) {
            // The original throwable propagates unchanged, whether checked or not.
            throw sneakyThrow(E);
        }
    }

    /**
     * Checks a detached signature. The input and the data source are both required, each as a file
     * name, stream or bytes, under the same rules as decryptFile.
     */
    public final void verifyFile() {
        TElStream input;
        TElStream sign;
        Throwable E;

        // checking the input parameters
        if ((ValueUtils.isNullOrEmpty(inputFileName)) && (inputStream == null) && ((inputBytes == null) ||
            (inputBytes.length == 0))) {
            ValueUtils.raiseError(0x100002, "Neither input filename nor an input stream have been provided");
        }

        if ((!ValueUtils.isNullOrEmpty(inputFileName)) && (inputStream != null)) {
            ValueUtils.raiseError(0x100002, "Either input filename or input stream should be specified, but not both");
        }

        if ((!ValueUtils.isNullOrEmpty(inputFileName)) && (!SBUtils.fileExists(inputFileName))) {
            ValueUtils.raiseError(0x1B00001, "The input file does not exist");
        }

        // the data file or stream must always be specified
        if ((ValueUtils.isNullOrEmpty(dataFileName)) && (dataStream == null) && ((dataBytes == null) || (dataBytes.length ==
            0))) {
            ValueUtils.raiseError(0x100002, "Neither data filename nor a data stream have been provided");
        }

        if ((!ValueUtils.isNullOrEmpty(dataFileName)) && (dataStream != null)) {
            ValueUtils.raiseError(0x100002, "Either data filename or data stream should be specified, but not both");
        }

        if ((!ValueUtils.isNullOrEmpty(dataFileName)) && (!SBUtils.fileExists(dataFileName))) {
            ValueUtils.raiseError(0x1B00002, "Data file does not exist");
        }

        // preparing input file stream
        if (!ValueUtils.isNullOrEmpty(inputFileName)) {
            input = new TElFileStream(inputFileName, 66);
        } else if (inputStream != null) {
            if (ValueUtils.isNullOrEmpty(tempPath)) {
                input = new TElMemoryStream(inputStream);
            } else {
                input = new TElTempFileStream(tempPath, inputStream);
            }
        } else {
            input = CodeUtils.toMemoryStream(inputBytes);
        }

        // The nested blocks close the data stream first and the input last on every path,
        // including when opening the data stream itself fails.
        try {
            // preparing data file stream
            if (!ValueUtils.isNullOrEmpty(dataFileName)) {
                sign = new TElFileStream(dataFileName, 66);
            } else if (dataStream != null) {
                if (ValueUtils.isNullOrEmpty(tempPath)) {
                    sign = new TElMemoryStream(dataStream);
                } else {
                    sign = new TElTempFileStream(tempPath, dataStream);
                }
            } else {
                sign = CodeUtils.toMemoryStream(dataBytes);
            }

            try {
                // Set true so any scratch stream the reader requests stays in memory, whichever
                // source was used.
                usingTempStreams = true;
                prepareReader();
                try {
                    reader.verifyDetached(input, sign, 0, 0);
                } catch (Exception ex) {
                    // Anything rethrown here is caught just below into E, so the data stream is
                    // closed before the failure leaves the method.
                    CodeUtils.rethrow(ex);
                }
                E = null;
            } catch (Throwable ee) {
                E = ee;
            } finally {
                sign.close();
            }

            if (E != null) {
                throw sneakyThrow(E);
            }
        } finally {
            input.close();
        }
    }

    @Override
    public final void tsbpgpCreateOutputStreamEventCallback(EventSender sender, String filename, Date fileDate, TElPGPCreateStreamEventParams eventParams) {
        boolean[] cancel = new boolean[1];

        // Emptied for every extracted file, so with several files and no output target only the
        // data of the last one remains.
        outputBytes = ValueUtils.resizeBytes(0, null);
        cancel[0] = false;

        if (listener != null) {
            listener.fireFileExtractionStart(filename, ValueUtils.formatDateTime(fileDate), cancel);
        }

        if (cancel[0]) {
            // On cancel the reader gets no stream and is told there is nothing to free.
            eventParams.Stream = null;
            eventParams.FreeOnFinish = false;
        } else {
            if (outputStream != null) {
                if (ValueUtils.isNullOrEmpty(tempPath)) {
                    // The caller's stream is wrapped in memory without a tempPath, or in a temp
                    // file under tempPath; FreeOnFinish tells the reader to free the wrapper when
                    // done.
                    eventParams.Stream = new TElMemoryStream(null, outputStream);
                } else {
                    eventParams.Stream = new TElTempFileStream(tempPath, outputStream);
                }

                eventParams.FreeOnFinish = true;
            } else if (!ValueUtils.isNullOrEmpty(outputFileName)) {
                eventParams.Stream = new TElFileStream(outputFileName, 65);
                eventParams.FreeOnFinish = true;
            } else {
                // Kept in a field so the extraction-finish callback can read it back into
                // outputBytes.
                extractStream = new TElMemoryStream();
                eventParams.Stream = extractStream;
                eventParams.FreeOnFinish = true;
            }
        }
    }

    @Override
    public final void tsbpgpEncryptedEventCallback(EventSender sender, byte[][] keyId, short keySize, boolean passphrase) {
        String S;

        if (listener != null) {
            if (keyId.length > 0) {
                S = SBPGPUtils.keyID2Str(keyId[0], true);
                for (int i = 1, _end = keyId.length - 1; i <= _end; ++i) {
                    S = S + ";" + SBPGPUtils.keyID2Str(keyId[i], true);
                }
            } else {
                S = "";
            }
            listener.fireEncryptionInfo(S, keySize, passphrase);
        }
    }

    @Override
    public final void tsbpgpFileExtractionFinishEventCallback(EventSender sender, String filename, Date fileDate) {

        if (extractStream != null) {
            outputBytes = CodeUtils.readAll(extractStream);
            extractStream = null;
        }

        if (listener != null) {
            listener.fireFileExtractionFinish(filename, ValueUtils.formatDateTime(fileDate));
        }
    }

    @Override
    public final void tsbpgpKeyPassphraseEventCallback(EventSender sender, TElPGPCustomSecretKey key, TSBString passphrase, TSBBoolean result) {
        String keyField;
        String[] passphraseArr = new String[1];
        String keyFieldArr;
        boolean[] canceled = new boolean[1];

        if (listener != null) {
            keyField = SBPGPUtils.keyID2Str(key.keyID(), true);

            if (!SBStrUtils.stringEquals(lastKeyId, keyField, true)) {
                lastKeyId = keyField;
                keyAttemptCount = passwordAttempts;
            }

            // stop asking once the allowed attempts are used up (zero attempts means no limit)
            if ((passwordAttempts == 0) || (keyAttemptCount > 0)) {
                // When passwordAttempts is 0 this counter keeps falling below zero, but the first
                // test short-circuits, so prompts never stop.
                keyAttemptCount--;
                // Current values go in one-element arrays so the listener can overwrite them in
                // place; they are copied back after the call.
                passphraseArr[0] = passphrase.value;
                canceled[0] = result.value;
                keyFieldArr = "";
                // The display name is the first user id of the key's public key, or, for a subkey,
                // that of its parent key's public key; otherwise it stays empty.
                if ((key instanceof TElPGPSecretKey) && (((key instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key : null).getPublicKey() != null) && (((key instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key : null).getPublicKey().getUserIDCount() > 0)) {
                    keyFieldArr = (((key instanceof TElPGPSecretKey) ? (TElPGPSecretKey)key : null).getPublicKey().getUserID(0).getName());
                } else if ((key instanceof TElPGPSecretSubkey) && (((key instanceof TElPGPSecretSubkey) ? (TElPGPSecretSubkey)key : null).getSupkey() != null) && (((key instanceof TElPGPSecretSubkey) ? (TElPGPSecretSubkey)key : null).getSupkey().getPublicKey() != null) && (((key instanceof TElPGPSecretSubkey) ? (TElPGPSecretSubkey)key : null).getSupkey().getPublicKey().getUserIDCount() > 0)) {
                    keyFieldArr = (((key instanceof TElPGPSecretSubkey) ? (TElPGPSecretSubkey)key : null).getSupkey().getPublicKey().getUserID(0).getName());
                }
                // The third argument is true only when the key is a TElPGPSecretKey.
                listener.fireKeyPassphraseNeeded(keyField, keyFieldArr, key instanceof TElPGPSecretKey, passphraseArr, canceled);
                passphrase.value = ValueUtils.unwrapString(passphraseArr);
                result.value = ValueUtils.unwrapBoolean(canceled);
            } else {
                result.value = true;
            }
        }
    }

    @Override
    public final void tsbpgpMultipleFilesFoundEventCallback(EventSender sender, String filename, TSBBoolean result) {
        boolean[] canceled = new boolean[1];

        if (listener != null) {
            canceled[0] = result.value;
            listener.fireMultipleFilesFound(filename, canceled);
            result.value = ValueUtils.unwrapBoolean(canceled);
        }
    }

    @Override
    public final void tsbpgpPassphraseEventCallback(EventSender sender, TSBString passphrase, TSBBoolean result) {
        String[] passphraseArr = new String[1];
        boolean[] canceled = new boolean[1];

        if (listener != null) {
            // stop asking once the allowed attempts are used up (zero attempts means no limit)
            if ((passwordAttempts == 0) || (passphraseAttempts > 0)) {
                passphraseAttempts--;
                passphraseArr[0] = passphrase.value;
                canceled[0] = result.value;
                listener.firePassphraseNeeded(passphraseArr, canceled);
                passphrase.value = ValueUtils.unwrapString(passphraseArr);
                result.value = ValueUtils.unwrapBoolean(canceled);
            } else {
                result.value = true;
            }
        }
    }

    @Override
    public final void tsbpgpProgressEventCallback(EventSender sender, long current, long total, TSBBoolean cancel) {
        boolean[] canceled;

        if (listener != null) {
            canceled = new boolean[1];
            canceled[0] = cancel.value;
            listener.fireProgress(current, total, canceled);
            cancel.value = ValueUtils.unwrapBoolean(canceled);
        }
    }

    @Override
    public final void tsbpgpSignaturesEventCallback(EventSender sender, TElPGPSignature[] details, TSBPGPSignatureValidity[] validity) {
        signatures.clear();
        // A null details array counts as no signatures; validity needs an entry for each detail.
        int count = (details != null) ? details.length : 0;
        for (int i = 0; i < count; ++i) {
            PgpSignatureHolder holder = new PgpSignatureHolder();
            holder.setSignature(details[i], "", true);
            // 0 = valid, 2 = corrupted, 3 = no key, 1 = anything else
            int status = 1;
            if (validity[i] == TSBPGPSignatureValidity.svValid) {
                status = 0;
            } else if (validity[i] == TSBPGPSignatureValidity.svCorrupted) {
                status = 2;
            } else if (validity[i] == TSBPGPSignatureValidity.svNoKey) {
                status = 3;
            }
            holder.status = status;
            signatures.addItem(holder);
        }
    }

    @Override
    public final void tsbpgpSignedEventCallback(EventSender sender, byte[][] keyId, TSBPGPSignatureType signatureType) {
        String builderField;
        int typeField;

        if (listener != null) {
            builderField = "";
            if (keyId.length > 0) {
                builderField = SBPGPUtils.keyID2Str(keyId[0], true);
                for (int i = 1, _end = keyId.length - 1; i <= _end; ++i) {
                    builderField = builderField + ";" + SBPGPUtils.keyID2Str(keyId[i], true);
                }
            }
            typeField = 0;
            if (signatureType != null) {
                if (signatureType == TSBPGPSignatureType.stNormal) {
                    typeField = (int)0;
                } else if (signatureType == TSBPGPSignatureType.stOnePass) {
                    typeField = (int)1;
                } else if (signatureType == TSBPGPSignatureType.stDetached) {
                    typeField = (int)2;
                } else if (signatureType == TSBPGPSignatureType.stCleartext) {
                    typeField = (int)3;
                }
            }
            listener.fireSigned(builderField, typeField);
        }
    }

    @Override
    public final void tsbpgpTemporaryStreamEventCallback(EventSender sender, TElPGPCreateStreamEventParams eventParams) {
        String fileName;
        int n;
        fileName = "";

        if (usingTempStreams) {
            eventParams.Stream = new TElMemoryStream();
            eventParams.FreeOnFinish = true;
        } else {
            fileName = SBStrUtils.pathConcatenate(tempPath, "temp.tar");

            // Picks the first unused name: temp.tar, then temp1.tar, temp2.tar and so on; if
            // temp.tar and temp1.tar exist, temp2.tar is used.
            n = 0;
            while (SBUtils.fileExists(fileName)) {
                n += 1;
                fileName = SBStrUtils.pathConcatenate(tempPath, (("temp" + Integer.toString(n)) + ".tar"));
            }

            // Recorded so decryptFile deletes the files once the reader is done.
            tempFiles.add(fileName);

            eventParams.Stream = new TElFileStream(fileName, 65);
            eventParams.FreeOnFinish = true;
        }
    }

    /**
     * Ignores its argument and empties the value in the reader's key-passphrase holder.
     */
    public final void resetKeyPassphrase(String password) {
        reader.getKeyPassphrase().value = "";
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw sneakyThrow(E).
        throw (T) thrown;
    }

}
