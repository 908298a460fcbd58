/*
 * Signing session state around an open PDF document: the document, its working stream, security
 * info, output target and the temporary files created for it. setProperty and getProperty add XMP
 * metadata (as hex), document version, temp path and page or empty-field queries on top of the
 * base handler. resetState runs from the constructor and from reset, closing the stream and
 * deleting every temp file recorded so far. The temporary-stream callback chooses memory or a file
 * under tempPath, and finish saves the result.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.PDF.TElPDFCreateTemporaryStreamEventParams;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;

public abstract class PdfSignSession extends ConfigPropertyHandler implements TSBPDFCreateTemporaryStreamEvent.Callback {

    public PdfSignSession(Object int1, Object int2) {
        super(int1, int2);
        // Fields are cleared before resetState runs, because resetState tests document and stream
        // before closing them.
        this.document = null;
        this.stream = null;
        this.state = null;
        this.tempFiles = new TElStringList();
        this.resetState();
    }

    @Override
    public void setProperty(String name, String value) {
        byte[] bytes;

        // Writing XMP metadata needs an opened document; the value arrives as a hex string and is
        // converted to bytes first.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "XMPMetadataContent")) {
            if (this.document == null) {
                throw new OperationException(1048579, "The document is not opened", null);
            }

            try {
                bytes = ValueUtils.hexToBytes(value);
            } catch (Throwable e) {
                // A malformed hex value is reported with the value in the message; if
                // throwFormatted returned, throw null would raise NullPointerException, so
                // execution never goes on with bytes unset.
                ValueUtils.throwFormatted("Invalid Byte Array value [%s]", new Object[]{value});
                throw null;
            }

            this.document.setXMPMetadataContent(bytes);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DocumentVersion")) {
            if (this.document == null) {
                throw new OperationException(1048579, "The document is not opened", null);
            }

            this.document.setDocumentVersion(PdfUtils.parseVersionNumber(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            // TempPath needs no open document; it is read later by the temporary-stream callback
            // and by finish.
            this.tempPath = value;
        } else {
            super.setProperty(name, value);
        }
    }

    @Override
    public String getProperty(String name) {
        String result;

        // Names that start with PageInfo or EmptySignatureField are passed whole to PdfUtils
        // helpers, which read them against the current document.
        if (SBStrUtils.stringStartsWith(name, "PageInfo", true)) {
            result = PdfUtils.getPageInfoProperty(this.document, name);
            return result;
        } else if (SBStrUtils.stringStartsWith(name, "EmptySignatureField", true)) {
            result = PdfUtils.getEmptySignatureFieldProperty(this.document, name);
            return result;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "XMPMetadataContent")) {
            byte[] data;
            int length;

            // Unlike the setters, the getters return an empty string when no document is open
            // instead of throwing.
            if (this.document == null) {
                result = "";
                return result;
            } else {
                data = this.document.getXMPMetadataContent();
                // Null metadata is hex-encoded with length 0.
                length = data != null ? data.length : 0;
                result = ValueUtils.toHex(data, length);
                return result;
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DocumentVersion")) {
            if (this.document == null) {
                result = "";
                return result;
            } else {
                result = PdfUtils.formatVersionNumber(this.document.getDocumentVersion());
                return result;
            }
        } else {
            result = !ValueUtils.equalsIgnoreCaseNullable(name, "TempPath") ? super.getProperty(name) : this.tempPath;
            return result;
        }
    }

    @Override
    public void reset() throws ClassNotFoundException {
        super.reset();
        this.resetState();
    }

    public final void finish(boolean ok) {
        // The stream is saved only on success, but it is always closed and cleared, so finish
        // needs an open stream and a second call would find it null.
        if (ok) {
            this.resultBytes = CodeUtils.saveStream(this.stream, this.outputName, this.outputStream, this.tempPath);
        }

        this.stream.close();
        this.stream = null;
    }

    public final void resetState() {
        // Each reset starts a fresh security state, closes any open stream, clears names and
        // streams, and deletes the files listed in tempFiles.
        this.state = new PdfSecurityInfo();
        if (this.document != null) {
            this.document = null;
        }

        if (this.stream != null) {
            this.stream.close();
            this.stream = null;
        }

        this.fieldName = "";
        this.outputName = "";
        this.inputStream = null;
        this.outputStream = null;
        this.tempPath = "";
        PdfUtils.deleteListedFiles(this.tempFiles);
    }

    public final void resetFieldName(String value) {
        this.fieldName = "";
    }

    public final void resetOutputName(String value) {
        this.outputName = "";
    }

    public TElPDFDocument document;

    public byte[] hashValue;

    public TElStream stream;

    public PdfSecurityInfo state;

    public String fieldName;

    public String outputName;

    public final TElStringList tempFiles;

    public InputStream inputStream;

    public OutputStream outputStream;

    public byte[] resultBytes;

    /**
     * An empty value makes the temporary-stream callback use memory streams instead of files.
     */
    public String tempPath;

    @Override
    public final void tsbpdfCreateTemporaryStreamEventCallback(EventSource sender, TElPDFCreateTemporaryStreamEventParams e) {
        String path;
        if (ValueUtils.isNullOrEmpty(this.tempPath)) {
            e.Stream = new TElMemoryStream();
            e.FreeOnClose = true;
        } else {
            path = PdfUtils.createUniqueTempPath(this.tempPath);
            this.tempFiles.add(path);
            e.Stream = new TElFileStream(path, 65);
            e.FreeOnClose = true;
        }
    }
}
