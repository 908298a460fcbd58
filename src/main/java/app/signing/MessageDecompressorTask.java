/*
 * Runs one decompression with a TElMessageDecompressor. Input comes from a file name, a stream or
 * the inputData array, and output goes to a file name, a stream or the outputData array. Callers
 * set the public source and target fields, then call decompressFile. It validates the combination,
 * wraps each side in a TElStream, invokes the named hook, decompresses and closes both streams.
 * reset installs a fresh decompressor and clears the file names, temp path and streams; the
 * constructor and reset5 both call it. TempPath is a read-write string property, and ContentType
 * is read back from the decompressor.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecompressor;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;

public final class MessageDecompressorTask extends ConfigPropertyHandler {
    public MessageDecompressorEvents eventListener;
    public TElMessageDecompressor decompressor;
    public String inputFileName;
    public String outputFileName;
    public InputStream inputStream;
    public OutputStream outputStream;
    public byte[] inputData;
    public byte[] outputData;
    public String tempPath;

    @Override
    public final void setProperty(String propName, String propValue) {
        if (SBStrUtils.stringEquals(propName, "TempPath", true)) {
            this.tempPath = propValue;
        } else {
            super.setProperty(propName, propValue);
        }

    }

    /**
     * Only the file name is cleared; the argument is not used, and inputStream and inputData keep
     * their values.
     */
    public final void clearInput(String value) {
        this.inputFileName = "";
    }

    public final void clearOutput(String value) {
        this.outputFileName = "";
    }

    @Override
    public final String getProperty(String propName) {
        if (SBStrUtils.stringEquals(propName, "ContentType", true)) {
            return SBUtils.stringOfBytes(this.decompressor.getContentType());
        } else {
            // TempPath returns the stored text; any other name falls back to the base handler.
            return SBStrUtils.stringEquals(propName, "TempPath", true) ? this.tempPath : super.getProperty(propName);
        }
    }

    public final void decompressFile() {
        // An empty inputData counts as no input. The array has the lowest priority: when a file
        // name or stream is also set it raises no error and is ignored.
        if (ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream == null && (this.inputData == null || this.inputData.length == 0)) {
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
        }

        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        }

        if (!ValueUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
            ValueUtils.throwHexError(28311553, "The input file does not exist");
        }

        // No output is required. With neither a file name nor a stream, the result lands in
        // outputData.
        if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
        }

        // outputData is emptied before any stream opens, so after this call it holds only bytes
        // read back in this run.
        this.outputData = ValueUtils.resizeBytes(0, (byte[])null);
        TElStream source;
        if (!ValueUtils.isNullOrEmpty(this.inputFileName)) {
            source = new TElFileStream(this.inputFileName, 66);
        } else if (this.inputStream == null) {
            source = CodeUtils.toMemoryStream(this.inputData);
        } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
            source = new TElMemoryStream(this.inputStream);
        } else {
            source = new TElTempFileStream(this.tempPath, this.inputStream);
        }

        // The nested try/finally closes target before source, and still closes source when
        // creating target fails.
        try {
            TElStream target;
            if (!ValueUtils.isNullOrEmpty(this.outputFileName)) {
                target = new TElFileStream(this.outputFileName, 65);
            } else if (this.outputStream == null) {
                target = new TElMemoryStream();
            } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                target = new TElMemoryStream(null, this.outputStream);
            } else {
                target = new TElTempFileStream(this.tempPath, this.outputStream);
            }

            try {
                invokeHook(0, "MessageDecompressor.BeforeTimestamp.MessageDecompressor", this.decompressor);
                int result = this.decompressor.decompress(source, target, 0L);
                // A non-zero decompress result is passed to throwHexError as its code.
                if (result != 0) {
                    ValueUtils.throwHexError(result, "Failed to decompress the file");
                }

                // Only the in-memory target of the no-output case is read back; file and stream
                // targets leave outputData empty.
                if (ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream == null) {
                    this.outputData = CodeUtils.readAll(target);
                }
            } finally {
                target.close();
            }
        } finally {
            source.close();
        }

    }

    public final void reset() {
        this.decompressor = new TElMessageDecompressor(null);
        this.inputFileName = "";
        this.outputFileName = "";
        this.tempPath = "";
        this.inputStream = null;
        this.outputStream = null;
    }

    public MessageDecompressorTask(Object owner, Object request) {
        super(owner, request);
        // owner serves as the event listener only when it implements MessageDecompressorEvents;
        // otherwise eventListener stays null.
        if (owner instanceof MessageDecompressorEvents) {
            this.eventListener = (MessageDecompressorEvents) owner;
        }

        // The null is replaced at once by the fresh decompressor that reset creates.
        this.decompressor = null;
        this.reset();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    @Override
    public final void reset5() throws ClassNotFoundException {
        // The base state is reset first, then this class restores its own defaults.
        super.reset5();
        this.reset();
    }
}
