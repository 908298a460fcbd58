/*
 * Verifies timestamped messages, either attached (the timestamp wraps the content, which is
 * extracted to an output) or detached (the timestamp and the data come separately). A caller sets
 * each source as a file name, a stream or a byte array, then calls verifyAttached or
 * verifyDetached. Each call checks the sources, clears earlier results, opens library streams,
 * fires the BeforeVerify intercept and runs the shared verifier. It then copies details of the
 * first timestamp into fields and maps the verifier's result to status. getProperty exposes those
 * fields by name, and reset or reinitialize replace the verifier and clear the configuration.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageTimestampVerifier;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElStream;
import obnorix.Base.TElTSPInfo;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBMessageTimestamperTimestampType;

public final class MessageTimestampVerifierEngine extends ConfigPropertyHandler {
    /**
     * Set only by updateStatus, to 0, 2, 3 or 4. A failed source check throws before status is
     * touched, so it keeps its previous value.
     */
    public int status;
    /**
     * When non-empty, caller-supplied streams are buffered through a temporary file in this
     * location instead of in memory.
     */
    public String tempPath;
    public String inputFileName;
    public String dataFileName;
    public String outputFileName;
    public InputStream inputStream;
    public InputStream dataStream;
    public OutputStream outputStream;
    /**
     * Used only when neither inputFileName nor inputStream is set. dataBytes is chosen the same
     * way for the data side.
     */
    public byte[] inputBytes;
    /**
     * Filled only by verifyAttached, and only when neither an output file name nor an output
     * stream was given.
     */
    public byte[] outputBytes;
    public byte[] dataBytes;
    public String messageImprintAlgorithm;
    public byte[] messageImprint;
    /**
     * Sum of the timestamp's seconds, milliseconds and microseconds parts, expressed in
     * microseconds.
     */
    public long accuracy;
    public String serialNumber;
    public String tsaName;
    public String time;
    public ComponentOwner owner;
    public TElMessageTimestampVerifier verifier;
    public CertificateSpec signerCertificate;
    /**
     * Final, so it is emptied and refreshed in place rather than replaced.
     */
    public final CertificateSpecList certificateStore;

    /**
     * Any nonzero result skips the per-token check: 8218 gives status 2, and every other nonzero
     * result gives 4. A zero result starts at 0, then each token whose standalone check returns
     * 8194 sets 3 and any other nonzero check sets 2. The loop does not stop early, so the last
     * failing token decides. For example, 8194 on token 0 followed by another error on token 1
     * ends at 2.
     */
    public final void updateStatus(int result) {
        TSBInteger size = new TSBInteger();
        if (result != 0) {
            if (result != 8218) {
                this.status = 4;
            } else {
                this.status = 2;
            }
        } else {
            this.status = 0;
            int count = this.verifier.getTimestampCount();
            // each timestamp token is checked once more as a standalone CMS message
            for (int index = 0; index < count; index++) {
                TElMessageVerifier messageVerifier = new TElMessageVerifier((Object) null);
                byte[] cms = this.verifier.getTimestamps(index).getCMS();
                // The output buffer is sized to the CMS length, and a null CMS gives a zero-length
                // buffer.
                size.value = cms == null ? 0 : cms.length;
                int verifyResult = messageVerifier.verify(cms, new byte[size.value], size);
                if (verifyResult == 8194) {
                    this.status = 3;
                } else if (verifyResult != 0) {
                    this.status = 2;
                }
            }
        }
    }

    /**
     * Checks input first and data second. Each must come from exactly one of a file name, a stream
     * or a non-empty byte array. Only the input file is checked for existence.
     */
    public final void verifyDetached() {
        if (ValueUtils.isNullOrEmpty(this.inputFileName)
            && this.inputStream == null
            && (this.inputBytes == null || this.inputBytes.length == 0)) {
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
        }

        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        }

        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
            ValueUtils.throwHexError(28311553, "The input file does not exist");
        }

        if (ValueUtils.isNullOrEmpty(this.dataFileName) && this.dataStream == null && (this.dataBytes == null || this.dataBytes.length == 0)) {
            ValueUtils.throwHexError(1048578, "Neither data filename nor a data stream have been provided");
        }

        if (!ValueUtils.isNullOrEmpty(this.dataFileName) && this.dataStream != null) {
            ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
        }

        // Runs only after every check has passed, so a rejected call leaves the previous results
        // intact.
        this.clearResults();
        TElStream input;
        // Source priority is the file name, then the byte array when no stream is set, then the
        // stream, which is buffered in memory or in a temp file under tempPath.
        if (!ValueUtils.isNullOrEmpty(this.inputFileName)) {
            String fileName = this.inputFileName;
            input = new TElFileStream(fileName, 66);
        } else if (this.inputStream == null) {
            input = CodeUtils.toMemoryStream(this.inputBytes);
        } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
            input = new TElMemoryStream(this.inputStream);
        } else {
            input = new TElTempFileStream(this.tempPath, this.inputStream);
        }

        // The nested finally blocks close data before input, even when the verifier or the
        // intercept throws.
        try {
            TElStream data;
            if (!ValueUtils.isNullOrEmpty(this.dataFileName)) {
                String fileName = this.dataFileName;
                data = new TElFileStream(fileName, 66);
            } else if (this.dataStream == null) {
                data = CodeUtils.toMemoryStream(this.dataBytes);
            } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                data = new TElMemoryStream(this.dataStream);
            } else {
                data = new TElTempFileStream(this.tempPath, this.dataStream);
            }

            try {
                this.fireIntercept(0, "MessageTimestampVerifier.BeforeVerify.MessageTimestampVerifier", this.verifier);
                int result = this.verifier.verifyDetached(input, data, 0L, 0L);
                // Time, TSA name, accuracy and serial number are not extracted on this path, so
                // they keep the empty values clearResults gave them.
                this.extractSignerInfo();
                this.updateStatus(result);
            } finally {
                data.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Replaces the verifier, discarding any timestamps it held. The byte-array sources, status and
     * imprint fields are left as they are; clearResults empties the imprint at the next
     * verification.
     */
    public final void reset() {
        this.verifier = new TElMessageTimestampVerifier((Object) null);
        this.certificateStore.clearElements();
        this.certificateStore.refresh();
        this.signerCertificate = null;
        this.inputFileName = "";
        this.dataFileName = "";
        this.outputFileName = "";
        this.tempPath = "";
        this.inputStream = null;
        this.dataStream = null;
        this.outputStream = null;
        this.accuracy = 0L;
        this.serialNumber = "";
        this.tsaName = "";
        this.time = "";
    }

    /**
     * Called at the start of each verification so that results from a previous message never mix
     * with the new ones. status is not reset here.
     */
    public final void clearResults() {
        this.certificateStore.clearElements();
        this.certificateStore.refresh();
        this.signerCertificate = null;
        this.outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
        this.messageImprintAlgorithm = "";
        this.messageImprint = ValueUtils.resizeBytes(0, (byte[]) null);
        this.accuracy = 0L;
        this.serialNumber = "";
        this.tsaName = "";
        this.time = "";
    }

    /**
     * Reads only the first timestamp, and does nothing when the verifier holds none. Its
     * certificates are appended to certificateStore, and its signer certificate, when present, is
     * cloned into a fresh CertificateSpec.
     */
    public final void extractSignerInfo() {
        if (this.verifier.getTimestampCount() > 0) {
            TElClientTSPInfo info = this.verifier.getTimestamps(0);
            StorageCopyUtils.addCertificatesFrom(info.getCertificates(), this.certificateStore, false, false);
            TElX509Certificate signer = info.getSignerCertificate();
            if (signer != null) {
                CertificateSpec spec = new CertificateSpec();
                this.signerCertificate = spec;
                signer.clone(spec.certificate, false);
            }

            TElByteArrayList parts = new TElByteArrayList();
            byte[] imprint = info.getMessageImprint();
            byte[] digest = null;
            // the imprint is split into the hash algorithm OID and the digest value
            if (TElMessageTimestampVerifier.parseMessageImprint((Object) null, imprint, parts)) {
                byte[] algorithmOid;
                // With fewer than two parts, both the OID and the digest stay null, and the
                // algorithm lookup runs on a null OID.
                if (parts.getCount() < 2) {
                    algorithmOid = null;
                } else {
                    algorithmOid = parts.getItem(0);
                    digest = parts.getItem(1);
                }

                int algorithm = SBConstants.getAlgorithmByOID(algorithmOid, false);
                this.messageImprintAlgorithm = CryptoMappings.hashAlgorithmNameFromId(algorithm);
                this.messageImprint = ValueUtils.cloneBytes(digest);
            }
        }
    }

    /**
     * Same input checks as verifyDetached. The output may be a file name or a stream but not both,
     * and with neither the extracted content lands in outputBytes.
     */
    public final void verifyAttached() {
        if (ValueUtils.isNullOrEmpty(this.inputFileName)
            && this.inputStream == null
            && (this.inputBytes == null || this.inputBytes.length == 0)) {
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
        }

        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        }

        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
            ValueUtils.throwHexError(28311553, "The input file does not exist");
        }

        if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
        }

        this.clearResults();
        TElStream input;
        if (!ValueUtils.isNullOrEmpty(this.inputFileName)) {
            String fileName = this.inputFileName;
            input = new TElFileStream(fileName, 66);
        } else if (this.inputStream == null) {
            input = CodeUtils.toMemoryStream(this.inputBytes);
        } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
            input = new TElMemoryStream(this.inputStream);
        } else {
            input = new TElTempFileStream(this.tempPath, this.inputStream);
        }

        try {
            TElStream output;
            if (!ValueUtils.isNullOrEmpty(this.outputFileName)) {
                String fileName = this.outputFileName;
                output = new TElFileStream(fileName, 65);
            } else if (this.outputStream == null) {
                output = new TElMemoryStream();
            } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                output = new TElMemoryStream((Object) null, this.outputStream);
            } else {
                output = new TElTempFileStream(this.tempPath, this.outputStream);
            }

            try {
                this.fireIntercept(0, "MessageTimestampVerifier.BeforeVerify.MessageTimestampVerifier", this.verifier);
                int result = this.verifier.verify(input, output, 0L);
                // Reads back only the internal memory stream created when the caller gave no
                // output target.
                if (ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream == null) {
                    this.outputBytes = CodeUtils.readAll(output);
                }

                // Signer and time details are taken before the status is computed, and they are
                // filled in even when verification failed.
                this.extractSignerInfo();
                this.extractTimeInfo();
                this.updateStatus(result);
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Only TempPath is handled here, matched case-insensitively. Every other name goes to the base
     * handler.
     */
    @Override
    public final void setProperty(String name, String value) {
        if (SBStrUtils.stringEquals(name, "TempPath", true)) {
            this.tempPath = value;
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Recognised names are matched case-insensitively, and anything unrecognised is passed to the
     * base handler. TimestampType and CMS return an empty string when the verifier holds no
     * timestamps, and TimestampType also does so for a type outside the three listed.
     */
    @Override
    public final String getProperty(String name) {
        if (SBStrUtils.stringEquals(name, "MediaType", true)) {
            return this.verifier.getMediaType();
        } else if (SBStrUtils.stringEquals(name, "TempPath", true)) {
            return this.tempPath;
        } else {
            if (SBStrUtils.stringEquals(name, "TimestampType", true)) {
                if (this.verifier.getTimestampCount() > 0) {
                    TSBMessageTimestamperTimestampType type = this.verifier.getTimestampType();
                    if (type != null) {
                        if (type == TSBMessageTimestamperTimestampType.mttRFC5544) {
                            return "RFC5544";
                        }

                        if (type == TSBMessageTimestamperTimestampType.mttCMS) {
                            return "CMS";
                        }

                        if (type == TSBMessageTimestamperTimestampType.mttTSPReply) {
                            return "TSPReply";
                        }
                    }
                }
            } else if (SBStrUtils.stringEquals(name, "CMS", true)) {
                if (this.verifier.getTimestampCount() > 0) {
                    TElClientTSPInfo info = this.verifier.getTimestamps(0);
                    return SBBufferUtils.binaryToString(info.getCMS());
                }
            } else {
                if (SBStrUtils.stringEquals(name, "MessageImprintAlgorithm", true)) {
                    return this.messageImprintAlgorithm;
                }

                if (SBStrUtils.stringEquals(name, "MessageImprint", true)) {
                    byte[] imprint = this.messageImprint;
                    // A null imprint is treated as length 0.
                    return ValueUtils.toHex(imprint, imprint == null ? 0 : imprint.length);
                }

                if (ValueUtils.equalsIgnoreCaseNullable(name, "Accuracy")) {
                    return Long.toString(this.accuracy);
                }

                if (ValueUtils.equalsIgnoreCaseNullable(name, "SerialNumber")) {
                    return this.serialNumber;
                }

                if (ValueUtils.equalsIgnoreCaseNullable(name, "TSAName")) {
                    return this.tsaName;
                }

                if (ValueUtils.equalsIgnoreCaseNullable(name, "Time")) {
                    return this.time;
                }

                return super.getProperty(name);
            }

            // Reached only by the TimestampType and CMS branches when they find nothing to return.
            return "";
        }
    }

    public final void clearInputFileName(String value) {
        this.inputFileName = "";
    }

    public final void clearDataFileName(String value) {
        this.dataFileName = "";
    }

    public final void clearOutputFileName(String value) {
        this.outputFileName = "";
    }

    /**
     * certificateStore must exist before reset runs, because reset clears it. reset also creates
     * the verifier that this constructor first sets to null.
     */
    public MessageTimestampVerifierEngine(Object owner, Object context) {
        super(owner, context);
        if (owner instanceof ComponentOwner) {
            this.owner = (ComponentOwner) owner;
        }

        this.verifier = null;
        this.signerCertificate = null;
        this.certificateStore = new CertificateSpecList();
        this.reset();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    @Override
    public final void reinitialize() throws ClassNotFoundException {
        // The base state is reinitialised first, then this object's verifier and fields are
        // rebuilt by reset.
        super.reinitialize();
        this.reset();
    }

    /**
     * Uses only the first timestamp. The TSA name is kept only when it is set, non-empty and of
     * URI type, and is an empty string otherwise.
     */
    public final void extractTimeInfo() {
        if (this.verifier.getTimestampCount() > 0) {
            TElTSPInfo info = this.verifier.getTimestamps(0);
            this.time = ValueUtils.formatDateTime(info.getTime());
            String name;
            if (info.getTSANameSet() && !info.getTSAName().getIsEmpty() && info.getTSAName().getNameType() == TSBGeneralName.gnUniformResourceIdentifier) {
                name = info.getTSAName().getUniformResourceIdentifier();
            } else {
                name = "";
            }

            this.tsaName = name;
            long micros;
            // accuracy is reported in microseconds
            if (info.getAccuracySet()) {
                // For example, 1 s, 5 ms and 20 µs give 1000000 + 5000 + 20 = 1005020
                // microseconds.
                micros = (long) (info.getAccuracySec() * 1000000 + info.getAccuracyMilli() * 1000 + info.getAccuracyMicro());
            } else {
                micros = 0L;
            }

            this.accuracy = micros;
            this.serialNumber = SBBufferUtils.binaryToString(info.getSerialNumber());
        }
    }
}
