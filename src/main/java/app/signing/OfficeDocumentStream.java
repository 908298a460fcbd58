/*
 * Loads an Office document for a ConfigPropertyHandler from one of three sources: a file name, an
 * input stream or a byte array. openDocument checks the sources and then either opens the file
 * directly or wraps the stream or bytes in a TElStream. That TElStream is a memory stream, or a
 * temp-file stream when tempPath is set. resetState closes any open document and stream and clears
 * all sources; the constructor and reset5 both call it, so each use starts empty. The handler also
 * exposes a TempPath property and SignatureLine properties read from the open document.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Office.SBOfficeSecurity;
import obnorix.Office.TElOfficeDocument;

public abstract class OfficeDocumentStream extends ConfigPropertyHandler {
    public TElOfficeDocument document = null;
    public TElStream documentStream;
    public String inputFileName;
    public InputStream inputStream;
    public byte[] inputBytes;
    public String tempPath;

    /**
     * TempPath is stored locally; every other id is passed to ConfigPropertyHandler.
     */
    @Override
    public void setProperty(String propertyId, String value) {
        if (SBStrUtils.stringEquals(propertyId, "TempPath", true))
            tempPath = value;
        else
            super.setProperty(propertyId, value);
    }

    /**
     * inputBytes is cleared here too, so bytes from an earlier use no longer count as a source in
     * openDocument.
     */
    public final void resetState() {
        if (document != null) { document.close(); document = null; }
        inputFileName = "";
        inputStream = null;
        inputBytes = null;
        // Closed after the document, which may have been opened on this stream.
        if (documentStream != null) documentStream.close();
        documentStream = null;
        tempPath = "";
    }

    /**
     * Ids starting with SignatureLine are answered by OfficeDocs from the current document, which
     * is null until openDocument succeeds. TempPath returns the stored value, and any other id
     * goes to the superclass.
     */
    @Override
    public String getProperty(String propertyId) {
        String result;

        if (SBStrUtils.stringStartsWith(propertyId, "SignatureLine", true))
            result = OfficeDocs.getProperty(document, propertyId);
        else if (SBStrUtils.stringEquals(propertyId, "TempPath", true))
            result = tempPath;
        else
            result = super.getProperty(propertyId);

        return result;
    }

    public final void clearInputFile(String propertyId) {
        inputFileName = "";
    }

    public OfficeDocumentStream(Object converter, Object ctx) {
        super(converter, ctx);
        resetState();
        SBOfficeSecurity.initialize();
    }

    @Override
    public void reset5() throws ClassNotFoundException {
        super.reset5();
        resetState();
    }

    public final void openDocument() {
        // Rejects a call with no usable source; an empty byte array counts as no source.
        if (ValueUtils.isNullOrEmpty(inputFileName) && (inputStream == null) && ((inputBytes == null) || (inputBytes.length == 0)))
            ValueUtils.throwHexError(0x100002, "Neither input filename nor an input stream have been provided");

        // Only a file name combined with a stream is rejected. A file name combined with bytes
        // passes this check, and the bytes are then ignored because the file branch below takes
        // priority.
        if (!ValueUtils.isNullOrEmpty(inputFileName) && (inputStream != null))
            ValueUtils.throwHexError(0x100002, "Either input filename or input stream should be specified, but not both");

        if (!ValueUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
            ValueUtils.throwHexError(0x1700001, "The input file does not exist");

        document = new TElOfficeDocument();

        try {
            if (!ValueUtils.isNullOrEmpty(inputFileName)) {
                document.open(inputFileName, true);
            } else {
                // Bytes are used only when no stream is set. A stream is buffered in a
                // TElMemoryStream unless tempPath is set, in which case TElTempFileStream is built
                // with that path.
                if (inputStream == null)
                    documentStream = CodeUtils.toMemoryStream(inputBytes);
                else if (ValueUtils.isNullOrEmpty(tempPath))
                    documentStream = new TElMemoryStream(inputStream);
                else
                    documentStream = new TElTempFileStream(tempPath, inputStream);

                document.open(documentStream, false, true);
            }
        } catch (Exception e) {
            // On any failure, document and documentStream are both left null so no half-opened
            // state remains. The cause is then rethrown through CodeUtils.throwWithMessage with a
            // fixed message.
            document = null;
            if (documentStream != null) {
                documentStream.close();
                documentStream = null;
            }

            CodeUtils.throwWithMessage(e, "Failed to load the Office file");
        }
    }
}
