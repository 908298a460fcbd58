/*
 * Wraps a message decryptor so a caller can decrypt CMS data taken from a file name, byte array or
 * stream, with the plaintext going to a file, a stream or a byte array. Property names are mapped
 * onto the decryptor's settings. reset builds a fresh decryptor bound to the shared certificate
 * storage, and decrypt refills that storage from certList before each run. decrypt and
 * detectContentType pick their input source by the same rules, and decrypt then copies the
 * authenticated and unauthenticated attributes into the two attribute lists. The constructor calls
 * reset, so decryptor is set before any property or decrypt call.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBCertIDsEvent;
import obnorix.Base.TSBPKCS7ContentType;
import app.crypto.support.EventSender;

/**
 * Provides a simple interface for decrypting CMS messages.
 */
public final class EnvelopeDecryptor extends ConfigPropertyHandler implements TSBCertIDsEvent.Callback {
    /**
     * Used only when non-empty. decrypt then passes it to the decryptor directly; otherwise
     * decryption relies on the certificates loaded into certStorage.
     */
    public byte[] decryptionKey;
    public String inputFileName;
    public String outputFileName;
    public InputStream inputStream;
    public OutputStream outputStream;
    public byte[] inputData;
    public byte[] outputData;
    /**
     * When non-empty, caller-supplied input and output streams are wrapped in temporary-file
     * streams under this path instead of memory streams.
     */
    public String tempPath;
    /**
     * Null until reset runs. reset replaces it with a new instance each time, so settings made
     * through setProperty do not carry over across a reset.
     */
    public TElMessageDecryptor decryptor = null;
    /**
     * Given to every decryptor that reset creates. decrypt clears it and reloads it from certList
     * before decrypting.
     */
    public final TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
    public final CertificateSpecList defaultCertList = new CertificateSpecList();
    /**
     * Starts out as defaultCertList but can be pointed elsewhere. When it is null, decrypt leaves
     * certStorage empty.
     */
    public CertificateSpecList certList = this.defaultCertList;
    public final AttributeList authAttributes = new AttributeList();
    public final AttributeList unauthAttributes = new AttributeList();
    public final ExternalCryptoData decryptResult = new ExternalCryptoData();

    @Override
    public final void setProperty(String property, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(property, "NoOuterContentInfo")) {
            // Bit 0 of the decryption options holds this flag. True ORs in 1, while false ANDs
            // with -2 to clear only that bit, and the result is cut to 16 bits for the short. For
            // options 6, "true" gives 7; for options 7, "false" gives 6.
            this.decryptor.setDecryptionOptions((short) ((TypeConverter.parseBoolean(value) ? this.decryptor.getDecryptionOptions() | 1 : this.decryptor.getDecryptionOptions() & -2) & 65535));
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "OAEPHashAlgorithm")) {
            this.decryptor.setOAEPHashAlgorithm(CryptoMappings.hashIdFromName(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "TempPath")) {
            this.tempPath = value;
        } else {
            super.setProperty(property, value);
        }
    }

    @Override
    public final String getProperty(String property) {
        // Reports the same bit 0 as "True" or "False". Unknown names fall through to the
        // superclass, as in setProperty.
        return ValueUtils.equalsIgnoreCaseNullable(property, "NoOuterContentInfo") ? (this.decryptor.getDecryptionOptions() & 1) == 1 ? "True" : "False"
                : ValueUtils.equalsIgnoreCaseNullable(property, "OAEPHashAlgorithm") ? CryptoMappings.hashAlgorithmNameFromId(this.decryptor.getOAEPHashAlgorithm())
                : ValueUtils.equalsIgnoreCaseNullable(property, "TempPath") ? this.tempPath
                : super.getProperty(property);
    }

    @Override
    public final void reset5() throws ClassNotFoundException {
        // The superclass reset runs first, then this class rebuilds its own state.
        super.reset5();
        this.reset();
    }

    public final void reset() {
        this.certStorage.clear();
        CertificateSpecList certList = this.defaultCertList;
        // Each list gets onClear before its elements are removed.
        certList.onClear();
        certList.clearElements();
        AttributeList list = this.authAttributes;
        list.onClear();
        list.clearElements();
        list = this.unauthAttributes;
        list.onClear();
        list.clearElements();
        this.decryptResult.resetFields();
        // Each new decryptor is bound to certStorage and to this object as the certificate-ID
        // callback. A decryptor created any other way would lack both.
        this.decryptor = new TElMessageDecryptor(null);
        this.decryptor.setCertStorage(this.certStorage);
        this.decryptor.setOnCertIDs(new TSBCertIDsEvent(this));
        // Only the file names, temp path and caller streams are cleared here; inputData,
        // outputData and decryptionKey keep their values.
        this.inputFileName = "";
        this.outputFileName = "";
        this.tempPath = "";
        this.inputStream = null;
        this.outputStream = null;
    }

    @Override
    public final void tsbCertIDsEventCallback(EventSender sender, ArrayList recipients) {
    }

    /**
     * Clears the input filename; the argument is ignored.
     */
    public final void resetInputFileName(String inputFileName) {
        this.inputFileName = "";
    }

    /**
     * Clears the output filename; the argument is ignored.
     */
    public final void resetOutputFileName(String outputFileName) {
        this.outputFileName = "";
    }

    /**
     * Decrypts the input data.
     * <p>
     * The input is taken from InputFileName, InputData or InputStream. The
     * decrypted result goes to OutputFileName or OutputStream, or to OutputData
     * when neither of them is set.
     */
    public final void decrypt() {
        // The checks reject four cases: no input at all, both a file name and an input stream, a
        // missing input file, and both an output file name and an output stream. A file name given
        // together with inputData passes, and inputData is then ignored.
        if (ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream == null && (this.inputData == null || this.inputData.length == 0)) {
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
        }
        else if (!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        }
        else if (!ValueUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
            ValueUtils.throwHexError(28311553, "The input file does not exist");
        }
        else if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
        }
        else {
            int method = 0;
            // outputData is replaced before any work, so a failing call does not leave an earlier
            // result in it.
            this.outputData = ValueUtils.resizeBytes(method, (byte[]) null);
            this.certStorage.clear();
            CertificateSpecList arg = this.certList;
            if (arg != null) {
                // Copies each certList entry's data into certStorage. With a count of 2 the loop
                // adds entries 0 and 1; with a count of 0 the count - 1 >= 0 test skips the loop.
                int count = arg.items.size();
                if (count - 1 >= method) {
                    do {
                        TElMemoryCertStorage storage = this.certStorage;
                        byte[] data = this.certList.getEntry(method).data;
                        storage.add(data, true);
                    } while(++method != count);
                }
            }

            method = 66;
            TElStream input;
            // Precedence is the file name first, then inputData when no stream is set, then the
            // caller's stream buffered in memory or, with tempPath set, in a temporary file.
            if (!ValueUtils.isNullOrEmpty(this.inputFileName)) {
                input = new TElFileStream(this.inputFileName, method);
            } else if (this.inputStream == null) {
                input = CodeUtils.toMemoryStream(this.inputData);
            } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                input = new TElMemoryStream(this.inputStream);
            } else {
                input = new TElTempFileStream(this.tempPath, this.inputStream);
            }

            try {
                TElStream outputStream;
                // With neither an output file name nor an output stream, a plain memory stream
                // collects the plaintext, and it is read into outputData after success.
                if (!ValueUtils.isNullOrEmpty(this.outputFileName)) {
                    outputStream = new TElFileStream(this.outputFileName, 65);
                } else if (this.outputStream == null) {
                    outputStream = new TElMemoryStream();
                } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                    outputStream = new TElMemoryStream(null, this.outputStream);
                } else {
                    outputStream = new TElTempFileStream(this.tempPath, this.outputStream);
                }

                // The nested finally blocks close the output stream first and the input stream
                // second. The input is still closed if building the output stream throws.
                try {
                    // The intercept hooks receive the decryptor just before and just after the
                    // call, so hook code can adjust its settings or inspect its state.
                    this.fireIntercept(0, "MessageDecryptor.BeforeDecrypt.MessageDecryptor", this.decryptor);
                    // A non-empty key selects the overload that takes it; otherwise the decryptor
                    // works with the certificates in certStorage.
                    if (this.decryptionKey != null && this.decryptionKey.length > 0) {
                        method = this.decryptor.decrypt(input, outputStream, this.decryptionKey, 0L);
                    } else {
                        method = this.decryptor.decrypt(input, outputStream, 0L);
                    }
                    this.fireIntercept(0, "MessageDecryptor.AfterDecrypt.MessageDecryptor", this.decryptor);
                    // A nonzero result code from the decryptor is passed on as the error code.
                    // outputData and the attribute lists are filled only when the code is 0.
                    if (method != 0) {
                        ValueUtils.throwHexError(method, "Failed to decrypt the file");
                    } else {
                        if (ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream == null) {
                            this.outputData = CodeUtils.readAll(outputStream);
                        }

                        // Copies the decryptor's authenticated and unauthenticated attributes into
                        // this object's two lists.
                        AttributeList.readAttributes(this.decryptor.getAuthenticatedAttributes(), this.authAttributes);
                        AttributeList.readAttributes(this.decryptor.getUnauthenticatedAttributes(), this.unauthAttributes);
                    }
                } finally {
                    outputStream.close();
                }
            } finally {
                input.close();
            }

        }
    }

    /**
     * Detects the content type of the encrypted message given through
     * InputFileName, InputData or InputStream.
     *
     * @return 1 for enveloped data, 2 for encrypted data, 3 for authenticated
     *         enveloped data, 0 otherwise
     */
    public final int detectContentType() {
        // Uses the same input checks as decrypt. The file-existence check is folded into the
        // condition below, so a missing file reaches the error after that block.
        if (ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream == null && (this.inputData == null || this.inputData.length == 0)) {
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
        } else if (!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        } else {
            if (ValueUtils.isNullOrEmpty(this.inputFileName) || SBUtils.fileExists(this.inputFileName)) {
                byte method = 0;
                int fileMode = 66;
                TElStream input;
                // The input source is chosen with the same precedence as in decrypt.
                if (!ValueUtils.isNullOrEmpty(this.inputFileName)) {
                    input = new TElFileStream(this.inputFileName, fileMode);
                } else if (this.inputStream == null) {
                    input = CodeUtils.toMemoryStream(this.inputData);
                } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                    input = new TElMemoryStream(this.inputStream);
                } else {
                    input = new TElTempFileStream(this.tempPath, this.inputStream);
                }

                try {
                    TElPKCS7Message msg = new TElPKCS7Message();

                    // A result of 0 from loadFromStream counts as loaded. Enveloped data then maps
                    // to 1, encrypted data to 2 and authenticated enveloped data to 3, and any
                    // other content type keeps 0.
                    if (msg.loadFromStream(input, true, 0) == 0) {
                        if (msg.getContentType() == TSBPKCS7ContentType.ctEnvelopedData) {
                            method = 1;
                        } else if (msg.getContentType() == TSBPKCS7ContentType.ctEncryptedData) {
                            method = 2;
                        } else if (msg.getContentType() == TSBPKCS7ContentType.ctAuthEnvelopedData) {
                            method = 3;
                        }
                    }
                } catch (Throwable e) {
                    // a message that cannot be read is reported as type 0
                    method = 0;
                }

                try {
                    // The stream is rewound before it is closed, and close still runs if rewinding
                    // throws.
                    input.setPosition(0L);
                } finally {
                    input.close();
                }

                return method;
            }

            ValueUtils.throwHexError(28311553, "The input file does not exist");
        }

        // Reached only through the error branches above; the successful path returns inside the
        // file check.
        return 0;
    }

    public EnvelopeDecryptor(Object licenseKey, Object connectCallback) {
        super(licenseKey, connectCallback);
        // reset must run here because setProperty and getProperty dereference decryptor, which
        // starts out null.
        this.reset();
        // Makes sure the registry instance is initialized once a decryptor object exists.
        RetrieverRegistry.getInstance().ensureInitialized();
    }
}
