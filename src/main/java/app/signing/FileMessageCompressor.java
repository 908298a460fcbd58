/*
 * Compresses one message with a TElMessageCompressor. Input comes from a file name, a stream or a
 * byte array, and output goes to a file name, a stream or the outputBytes array. Settings arrive
 * as named string properties through setProperty and are read back through getProperty.
 * compressFile checks the sources, opens matching streams, runs the compressor and closes both
 * streams. resetCompressor runs from the constructor and from reset5; it replaces the compressor
 * and clears the names, temp path and streams, so settings made before a reset are lost.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageCompressor;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;

public final class FileMessageCompressor extends BaseComponent
{
    public String inputFileName;
    public String outputFileName;
    public InputStream inputStream;
    public OutputStream outputStream;
    public byte[] inputBytes;
    public byte[] outputBytes;

    /**
     * When this is non-empty and a caller stream is used, the stream goes through a
     * TElTempFileStream in this folder instead of a memory stream.
     */
    public String tempPath;
    public TElMessageCompressor compressor;
    public MessageCompressorEvents eventHandler;

    // The argument is ignored; a fixed level of 6 is used.
    public final void applyDefaultLevel(int value)
    {
        compressor.setCompressionLevel(6);
    }

    public final void clearInputFileName(String value)
    {
        inputFileName = "";
    }

    public final void clearOutputFileName(String value)
    {
        outputFileName = "";
    }

    @Override
    public final void setProperty(String name, String value)
    {
        // Unknown names fall through to the base class.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "UseUndefSize"))
        {
            compressor.setUseUndefSize(TypeConverter.parseBoolean(value));
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "ContentType"))
        {
            compressor.setContentType(SBUtils.bytesOfString(value));
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "FragmentSize"))
        {
            long size;
            try
            {
                // The value is parsed as a long and then narrowed to int, so 4294967297 becomes 1;
                // a parse failure is reported as an Int32 format error.
                size = ValueUtils.parseLongValue(value);
            }
            catch (Throwable t)
            {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[] { value });
                throw null;
            }
            compressor.setFragmentSize((int)size);
        }
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath"))
        {
            tempPath = value;
        }
        else
        {
            super.setProperty(name, value);
        }
    }

    public final void compressFile()
    {
        // An empty inputBytes counts as no input, so at least one real source is required.
        if (ValueUtils.isNullOrEmpty(inputFileName)
            && inputStream == null
            && (inputBytes == null || inputBytes.length == 0))
        {
            ValueUtils.throwHexError(1048578,
                "Neither input filename nor an input stream have been provided");
            throw null;
        }
        if (!ValueUtils.isNullOrEmpty(inputFileName) && inputStream != null)
        {
            ValueUtils.throwHexError(1048578,
                "Either input filename or input stream should be specified, but not both");
            throw null;
        }
        // A missing input file fails here with its own error code, before any stream is opened.
        if (!ValueUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
        {
            ValueUtils.throwHexError(28311553,
                "The input file does not exist");
            throw null;
        }
        if (!ValueUtils.isNullOrEmpty(outputFileName) && outputStream != null)
        {
            ValueUtils.throwHexError(1048578,
                "Either output filename or output stream should be specified, but not both");
            throw null;
        }

        // This is reset after validation, so a failure during compression does not leave the
        // previous call's result in outputBytes.
        outputBytes = ValueUtils.resizeBytes(0, (byte[])null);

        TElStream input;
        TElStream output;

        // Inputs are tried in this order: the file name, then inputBytes when no stream is set,
        // then the stream, buffered in memory or, with tempPath set, in a temp file.
        if (!ValueUtils.isNullOrEmpty(inputFileName))
            input = new TElFileStream(inputFileName, 66);
        else if (inputStream == null)
            input = CodeUtils.toMemoryStream(inputBytes);
        else if (ValueUtils.isNullOrEmpty(tempPath))
            input = new TElMemoryStream(inputStream);
        else
            input = new TElTempFileStream(tempPath, inputStream);

        // Nested try blocks close the output before the input, and the input still closes when
        // opening the output throws.
        try
        {
            // Output follows the same order; with neither a name nor a stream, a memory stream
            // collects the result for outputBytes.
            if (!ValueUtils.isNullOrEmpty(outputFileName))
                output = new TElFileStream(outputFileName, 65);
            else if (outputStream == null)
                output = new TElMemoryStream();
            else if (ValueUtils.isNullOrEmpty(tempPath))
                output = new TElMemoryStream(null, outputStream);
            else
                output = new TElTempFileStream(tempPath, outputStream);

            try
            {
                // The compressor is handed to fireIntercept before compress runs, so any change
                // made there applies to this call.
                fireIntercept(0, "MessageCompressor.BeforeTimestamp.MessageCompressor", compressor);
                int result = compressor.compress(input, output, 0L);
                // A nonzero return is passed on as the code of the thrown error.
                if (result != 0)
                {
                    ValueUtils.throwHexError(result,
                        "Failed to compress the file");
                    throw null;
                }
                // outputBytes is filled only in the in-memory case; with a file or stream it stays
                // empty.
                if (ValueUtils.isNullOrEmpty(outputFileName) && outputStream == null)
                    outputBytes = CodeUtils.readAll(output);
            }
            finally
            {
                output.close();
            }
        }
        finally
        {
            input.close();
        }
    }

    public final void resetCompressor()
    {
        // A new compressor drops the UseUndefSize, ContentType, FragmentSize and level set
        // earlier; inputBytes, outputBytes and eventHandler are left untouched.
        compressor = new TElMessageCompressor(null);
        inputFileName = "";
        outputFileName = "";
        tempPath = "";
        inputStream = null;
        outputStream = null;
    }

    @Override
    public final String getProperty(String name)
    {
        String result;

        if (ValueUtils.equalsIgnoreCaseNullable(name, "UseUndefSize"))
            result = compressor.getUseUndefSize() ? "True" : "False";
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "ContentType"))
            result = SBUtils.stringOfBytes(compressor.getContentType());
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "FragmentSize"))
            result = Long.toString(compressor.getFragmentSize());
        else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath"))
            result = tempPath;
        else
            result = super.getProperty(name);

        return result;
    }

    public FileMessageCompressor(Object owner, Object context)
    {
        super(owner, context);
        // eventHandler stays null unless the owner is a MessageCompressorEvents.
        if (owner instanceof MessageCompressorEvents)
            eventHandler = ((MessageCompressorEvents)owner);
        compressor = null;
        resetCompressor();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    @Override
    public final void reset5()
        throws ClassNotFoundException
    {
        // The base reset runs first, then the compressor and its inputs are reset.
        super.reset5();
        resetCompressor();
    }
}
