/*
 * Produces PKCS#1 signatures, CMS signatures or MACs, timestamps or countersignatures over data
 * taken from a file, a caller stream or a byte array, and writes the result to a file, a caller
 * stream or outputData. A caller sets the public fields or named properties, then calls one
 * operation. Each operation checks that the input and output sources are consistent, calls
 * prepareSigner to load certificates, attributes and the timestamp client into messageSigner, then
 * runs messageSigner and collects any in-memory output. TLS and timestamp callbacks record
 * validation details in validationState and validationChain, and let eventListener override
 * certificate checks or supply timestamp responses. reset rebuilds messageSigner and tspClient and
 * clears every shared list and store.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBMessageSignatureType;
import obnorix.Base.TSBTSPErrorEvent;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;

/**
 * PKCS#1, PKCS#7 and CMS signer.
 *
 * This class is used to sign (or countersign) files.
 */
public final class FileSigner extends ConfigPropertyHandler implements
    TSBCertificateValidateEvent.Callback,
    TSBTSPErrorEvent.Callback,
    TSBTimestampNeededEvent.Callback,
    TSBSSLCertValidatorFinishedEvent.Callback,
    TSBSSLCertValidatorPreparedEvent.Callback
{

    // Events
    public ValidationEvents eventListener;

    // Miscellaneous
    public InputStream inputStream;
    /**
     * Output target used when outputFilename is empty; when this is set, outputData stays as the
     * empty array that every operation assigns before it writes.
     */
    public OutputStream outputStream;
    /**
     * Third input source, read only when inputFilename is empty and inputStream is null; a null or
     * zero-length array counts as no input in the argument checks.
     */
    public byte[] inputData;
    /**
     * Holds the result only when neither outputFilename nor outputStream is set; it is copied from
     * the in-memory output in a finally block, so a failed operation can still leave partial bytes
     * here.
     */
    public byte[] outputData;
    /**
     * When non-empty and a caller stream is used, that stream is wrapped in a TElTempFileStream at
     * this path instead of a TElMemoryStream; set through the "TempPath" property.
     */
    public String tempPath;
    /**
     * Copied to the RSA object in signature type 1 and to messageSigner at the end of
     * prepareSigner.
     */
    public boolean inputIsHash;

    // Timestamp
    public String timestampUrl;
    /**
     * Passed to tspClient.configure by prepareSigner along with timestampUrl; set through the
     * "TspHashAlgorithm" property.
     */
    public String tspHashAlgorithm;
    /**
     * Stored and returned through the "TspReqPolicy" property; prepareSigner passes an empty
     * string in its place to tspClient.configure.
     */
    public String tspRequestPolicy;
    /**
     * Hex text of a timestamp response, supplied through the "TimestampResponse" property or by
     * the listener and decoded in tsbTimestampNeededEventCallback.
     */
    public String timestampResponse;
    /**
     * Copied to the sending TimestampClient's maxAttempts each time a TSP error is reported; reset
     * sets it to 1.
     */
    public int tspAttemptCount;

    // Settings
    public int signatureType;
    /**
     * First choice of input source; checked for existence before any operation opens it.
     */
    public String inputFilename;
    /**
     * First choice of output target; an empty value sends output to outputStream or, failing that,
     * to outputData.
     */
    public String outputFilename;
    /**
     * Replaced by a fresh instance on every reset, so hash, MAC, PSS, content type and
     * signing-time settings made on it before a reset are lost.
     */
    public TElMessageSigner messageSigner;
    /**
     * Rebuilt in reset with this object as its callback target; prepareSigner attaches it to
     * messageSigner only when timestampUrl is non-empty.
     */
    public TimestampClient tspClient;
    /**
     * Authenticated attributes written into messageSigner by prepareSigner through
     * authAttributesRef.
     */
    public final AttributeList authAttributes;
    /**
     * Same list object as authAttributes; prepareSigner reads through this reference.
     */
    public final AttributeList authAttributesRef;
    /**
     * Unauthenticated attributes written into messageSigner by prepareSigner through
     * unauthAttributesRef.
     */
    public final AttributeList unauthAttributes;
    /**
     * Same list object as unauthAttributes.
     */
    public final AttributeList unauthAttributesRef;

    /**
     * Additional certificates added to the signing store after the signing certificate;
     * prepareSigner takes its count from this field.
     */
    public CertificateSpecList certificates;
    /**
     * Fixed reference to the list created in the constructor; prepareSigner reads its entries
     * through this field.
     */
    public final CertificateSpecList certificatesRef;
    /**
     * Default source of TLS client certificates, copied into validationStorage when a server
     * certificate is accepted.
     */
    public final CertificateSpecList validationCerts;
    /**
     * Starts as validationCerts; when null, an accepted TLS certificate leads to an empty
     * validationStorage being handed to the client.
     */
    public CertificateSpecList clientCertSource;
    /**
     * Collects the chain certificates seen during TLS validation; cleared by reset and at the
     * start of each prepareSigner.
     */
    public final CertificateSpecList validationChain;
    /**
     * Store handed to the TLS client as its client-certificate storage after the server
     * certificate is accepted.
     */
    public final TElMemoryCertStorage validationStorage;
    /**
     * Rebuilt by prepareSigner from the signing or recipient certificate plus extras, and cleared
     * in the finally block of every operation that uses prepareSigner.
     */
    public final TElMemoryCertStorage signingCertStorage;
    /**
     * Asynchronous signing parameters; beginAsyncSign reads mode, title, subject, alias, code,
     * limit, tag and label, and completeAsyncSign reads tag and level.
     */
    public final ExternalCryptoData signingParams;

    /**
     * TLS validation results (client-auth flag, log, chain result and details), reset before each
     * operation and read back through getProperty.
     */
    public final ConnectionSettings validationState;
    public final CertificateSpec defaultSigningCert;
    /**
     * Null until a caller assigns one; every operation except the asynchronous pair and the MAC
     * types requires it with a private key.
     */
    public CertificateSpec signingCert;
    public final CertificateSpec defaultRecipientCert;
    /**
     * Recipient certificate required by the MAC signature types 4 and 5.
     */
    public CertificateSpec recipientCert;
    public final ProxySettingsData certificateInfo;
    public final NetworkSettings networkSettings;
    /**
     * Its verifyPeer flag decides whether the listener may override the result in
     * tsbsslCertValidatorFinishedEventCallback.
     */
    public final SslConfigBase sslConfig;
    /**
     * Built in reset from networkSettings, certificateInfo and sslConfig, and used to attach
     * handlers to each TLS certificate validator.
     */
    public ValidationEventBridge validationBridge;
    
    /**
     * Creates all owned lists and stores before calling reset, because reset clears them and would
     * fail on null fields.
     */
    public FileSigner(Object ownerObject, Object objectHolder)
    {
        super(ownerObject, objectHolder);

        // Without a ValidationEvents owner, eventListener stays null and every callback skips its
        // notifications and overrides.
        if (ownerObject instanceof ValidationEvents)
            eventListener = (ValidationEvents)ownerObject;

        messageSigner = null;
        tspClient = null;
        authAttributes = new AttributeList();
        // The Ref fields point to the same objects as their partners, so clearing one clears what
        // the other reads.
        authAttributesRef = authAttributes;
        unauthAttributes = new AttributeList();
        unauthAttributesRef = unauthAttributes;

        certificates = new CertificateSpecList();
        certificatesRef = certificates;
        validationCerts = new CertificateSpecList();
        // clientCertSource begins aliased to validationCerts; reassigning it later does not change
        // validationCerts.
        clientCertSource = validationCerts;
        validationChain = new CertificateSpecList();
        validationStorage = new TElMemoryCertStorage(null);
        signingCertStorage = new TElMemoryCertStorage(null);
        signingParams = new ExternalCryptoData();
        validationState = new ConnectionSettings();
        defaultSigningCert = new CertificateSpec();
        signingCert = null;
        defaultRecipientCert = new CertificateSpec();
        recipientCert = null;
        certificateInfo = new ProxySettingsData();
        networkSettings = new NetworkSettings();
        sslConfig = new SslConfigBase();
        validationBridge = null;

        // Runs after every final field is assigned, since reset clears them and builds
        // messageSigner, tspClient and validationBridge.
        reset();

        // preinitializing built-in certificate storage retrievers
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    /**
     * Chains the base reset with this class's reset so both levels return to defaults together.
     */
    @Override
    public final void reset5() throws ClassNotFoundException
    {
        super.reset5();

        reset();
    }

    /**
     * Restores defaults for a new operation: a fresh signer and timestamp client, empty attribute
     * and certificate lists, cleared stores, signature type 2 and empty paths and timestamp
     * settings.
     */
    public final void reset()
    {
        messageSigner = new TElMessageSigner(null);
        tspClient = new TimestampClient();
        // Registers this object for the timestamp-needed and TSP-error events, which route to
        // tsbTimestampNeededEventCallback and tsbtspErrorEventCallback.
        tspClient.addCallback(new TspRequestHandler(this));
        tspClient.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
        tspClient.setOnTSPError(new TSBTSPErrorEvent(this));

        authAttributes.clearElements();
        unauthAttributes.clearElements();
        certificates.clearElements();
        signingCertStorage.clear();
        validationCerts.clearElements();
        validationChain.clearElements();
        validationStorage.clear();
        signingParams.resetFields();
        validationState.reset();
        // The default certificate is invalidated only when signingCert is set; a signingCert that
        // never referred to defaultSigningCert is simply dropped.
        if (signingCert != null)
        {
            if (defaultSigningCert.certificate != null)
                defaultSigningCert.certificate.invalidate();
            signingCert = null;
        }
        if (recipientCert != null)
        {
            if (defaultRecipientCert.certificate != null)
                defaultRecipientCert.certificate.invalidate();
            recipientCert = null;
        }
        certificateInfo.reset();
        networkSettings.resetDefaults();
        sslConfig.resetDefaults();
        // A new bridge is needed because the settings objects it wraps were just reset.
        validationBridge = new ValidationEventBridge(this.networkSettings, this.certificateInfo, this.sslConfig, null);

        // Type 2 is the branch whose sign flag is true, the value beginAsyncSign names
        // detachedSignature.
        signatureType = 2;
        inputFilename = "";
        outputFilename = "";
        inputStream = null;
        outputStream = null;
        tempPath = "";
        timestampUrl = "";
        tspHashAlgorithm = "";
        tspRequestPolicy = "";
        tspAttemptCount = 1;
        timestampResponse = "";
        inputIsHash = false;
    }

    /**
     * Empties inputFilename so later operations fall back to inputStream or inputData.
     */
    public final void clearInputFilename(String value)
    {
        inputFilename = "";
    }

    /**
     * Empties outputFilename so output falls back to outputStream or outputData.
     */
    public final void clearOutputFilename(String value)
    {
        outputFilename = "";
    }

    /**
     * Writes into the current messageSigner, so a later reset discards it.
     */
    public final void setSigningTimeNow(String value)
    {
        messageSigner.setSigningTime(ValueUtils.parseDateTime(""));
    }

    /**
     * With timestampUrl empty, prepareSigner detaches the timestamp client from the signer.
     */
    public final void clearTimestampUrl(String value)
    {
        timestampUrl = "";
    }

    /**
     * Type 1 reads this hash algorithm for the RSA object, and prepareSigner passes it to
     * tspClient.configure.
     */
    public final void setSha256HashAlgorithm(String value)
    {
        messageSigner.setHashAlgorithm(CryptoMappings.hashIdFromName("SHA256"));
    }

    /**
     * Relevant to types 4 and 5, where prepareSigner switches the signer to mstMAC.
     */
    public final void setSha256MacAlgorithm(String value)
    {
        messageSigner.setMacAlgorithm(CryptoMappings.digestIdFromName("SHA256"));
    }

    /**
     * signFile accepts 1 to 5; beginAsyncSign, timestampFile and countersignFile accept only 2 and
     * 3.
     */
    public final void setSignatureType(int value)
    {
        this.signatureType = value;
    }

    /**
     * Runs the synchronous operation chosen by signatureType: 1 is a raw RSA signature, 2 and 3
     * are public-key signatures differing only in the sign flag, and 4 and 5 are MAC signatures
     * with the same flag split. Input is read from inputFilename, inputStream or inputData, in
     * that order of precedence.
     */
    public final void signFile()
    {
        // Checking the arguments first
        if (ValueUtils.isNullOrEmpty(inputFilename) && inputStream == null && (inputData == null || inputData.length == 0))
        {
            // An empty inputData counts as absent, so all three sources missing fails here.
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
        }

        if (!ValueUtils.isNullOrEmpty(inputFilename) && inputStream != null)
        {
            // Only the filename and stream are checked against each other; inputData alongside
            // either is ignored because both take precedence over it.
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        }

        if (!ValueUtils.isNullOrEmpty(inputFilename) && !SBUtils.fileExists(inputFilename))
        {
            // Existence is checked only for filename input.
            ValueUtils.throwHexError(28311553, "The input file does not exist");
        }

        if (!ValueUtils.isNullOrEmpty(outputFilename) && outputStream != null)
        {
            // With neither output filename nor stream, output goes to memory and ends up in
            // outputData.
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
        }

        // Signing the file
        if (this.signatureType == 1)
        {
            // Type 1 never calls prepareSigner, so the certificate list, attributes and timestamp
            // client play no part here.
            if (null == signingCert)
            {
                ValueUtils.throwHexError(1048578, "No signing certificate is provided");
            }

            TElX509Certificate tempCert = signingCert.certificate;

            // The key material must be RSA because it is handed to TElRSAPublicKeyCrypto below.
            if (!(tempCert.getKeyMaterial() instanceof TElRSAKeyMaterial))
            {
                ValueUtils.throwHexError(1048578, "PKCS#1 signature requires an RSA certificate");
            }

            // The java.io streams throw checked IOException, which is rethrown unchecked at the
            // end.
            try
            {
                InputStream inStream;
                OutputStream outStream;
                // Only streams opened here are closed, so caller-supplied streams stay open after
                // the call.
                boolean ownsInput = false;
                boolean ownsOutput = false;

                if (!ValueUtils.isNullOrEmpty(inputFilename))
                {
                    String nativePath = inputFilename;
                    inStream = new FileInputStream(nativePath);
                    ownsInput = true;
                }
                else if (inputStream != null)
                    inStream = inputStream;
                else
                {
                    // inputData is wrapped in memory, not copied to a file.
                    inStream = new ByteArrayInputStream(inputData);
                    ownsInput = true;
                }

                try
                {
                    // Cleared before the output is opened so a stale result never survives a
                    // failed or stream-targeted call.
                    outputData = ValueUtils.resizeBytes(0, null);
                    validationState.reset();
                    if (!ValueUtils.isNullOrEmpty(outputFilename))
                    {
                        String nativePath = outputFilename;
                        outStream = new FileOutputStream(nativePath);
                        ownsOutput = true;
                    }
                    else if (outputStream != null)
                        outStream = outputStream;
                    else
                    {
                        // A memory buffer is used only when no filename or caller stream is given;
                        // its bytes are copied to outputData in the finally block.
                        outStream = new ByteArrayOutputStream();
                        ownsOutput = true;
                    }

                    try
                    {
                        TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto();
                        rsa.setKeyMaterial(tempCert.getKeyMaterial());
                        // Hash algorithm comes from messageSigner, so setSha256HashAlgorithm must
                        // be called before this point and after any reset.
                        rsa.setHashAlgorithm(messageSigner.getHashAlgorithm());
                        // When inputIsHash is true the input is taken as an existing hash instead
                        // of the data to hash.
                        rsa.setInputIsHash(inputIsHash);

                        // Lets registered interceptors adjust the RSA object before it signs.
                        fireIntercept(0, "MessageSigner.BeforeSign.RSAPublicKeyCrypto", rsa);

                        // signDetached writes only the signature to outStream, not the input data.
                        rsa.signDetached(inStream, outStream, 0);
                    }
                    finally
                    {
                        // Copies the buffer before closing it, and runs even when signing fails.
                        if (ValueUtils.isNullOrEmpty(outputFilename) && outputStream == null)
                            outputData = CodeUtils.toByteArray2(outStream);
                        if (ownsOutput)
                            outStream.close();
                    }
                }
                finally
                {
                    // Closes only a stream this method opened.
                    if (ownsInput)
                        inStream.close();
                }
            }
            catch (IOException e)
            {
                // Converts the checked IOException into an unchecked throw so signFile needs no
                // throws clause.
                throw rethrowUnchecked(e);
            }
        }
        else if (this.signatureType == 2)
        {
            // Sign the file
            prepareSigner(false, false);

            // outputData is emptied before streams open, as in every other operation.
            outputData = ValueUtils.resizeBytes(0, null);
            validationState.reset();

            // Precedence: filename first, then inputData when inputStream is null, then
            // inputStream wrapped in memory or, when tempPath is set, in a temporary file; for
            // example inputStream set with tempPath "" gives a TElMemoryStream over the caller
            // stream.
            TElStream inStream;
            if (!ValueUtils.isNullOrEmpty(inputFilename))
                inStream = new TElFileStream(inputFilename, 66);
            else if (inputStream == null)
                inStream = CodeUtils.toMemoryStream(inputData);
            else if (ValueUtils.isNullOrEmpty(tempPath))
                inStream = new TElMemoryStream(inputStream);
            else
                inStream = new TElTempFileStream(tempPath, inputStream);
            
            try
            {
                // Output wrapper follows the same precedence as the input, using outputStream and
                // tempPath.
                TElStream outStream;
                if (!ValueUtils.isNullOrEmpty(outputFilename))
                    outStream = new TElFileStream(outputFilename, 65);
                else if (outputStream == null)
                    outStream = new TElMemoryStream();
                else if (ValueUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);

                try
                {
                    // Interceptors see the signer after prepareSigner has configured it.
                    fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);

                    // The third argument true is what beginAsyncSign calls a detached signature.
                    int hr = messageSigner.sign(inStream, outStream, true, 0);

                    // Any non-zero result is turned into an exception carrying that code.
                    if (hr != 0)
                        ValueUtils.throwHexError(hr, "Failed to sign the file");
                }
                finally
                {
                    // Reads the in-memory output before closing, and only when no file or caller
                    // stream received it.
                    if (ValueUtils.isNullOrEmpty(outputFilename) && outputStream == null)
                        outputData = CodeUtils.readAll(outStream);
                    outStream.close();
                }
            }
            finally
            {
                // Clearing the store in finally keeps this call's certificates out of the next
                // operation even after a failure.
                signingCertStorage.clear();
                inStream.close();
            }
        }
        else if (this.signatureType == 3)
        {
            // Sign the file
            prepareSigner(false, false);

            // Type 3 repeats type 2 with the sign flag false, the value beginAsyncSign maps to a
            // non-detached signature.
            outputData = ValueUtils.resizeBytes(0, null);
            validationState.reset();

            TElStream inStream;
            if (!ValueUtils.isNullOrEmpty(inputFilename))
                inStream = new TElFileStream(inputFilename, 66);
            else if (inputStream == null)
                inStream = CodeUtils.toMemoryStream(inputData);
            else if (ValueUtils.isNullOrEmpty(tempPath))
                inStream = new TElMemoryStream(inputStream);
            else
                inStream = new TElTempFileStream(tempPath, inputStream);

            try
            {
                TElStream outStream;
                if (!ValueUtils.isNullOrEmpty(outputFilename))
                    outStream = new TElFileStream(outputFilename, 65);
                else if (outputStream == null)
                    outStream = new TElMemoryStream();
                else if (ValueUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);

                try
                {
                    fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);

                    // Passing false embeds the signed content rather than producing a detached
                    // signature.
                    int hr = messageSigner.sign(inStream, outStream, false, 0);

                    if (hr != 0)
                        ValueUtils.throwHexError(hr, "Failed to sign the file");
                }
                finally
                {
                    if (ValueUtils.isNullOrEmpty(outputFilename) && outputStream == null)
                        outputData = CodeUtils.readAll(outStream);
                    outStream.close();
                }
            }
            finally
            {
                signingCertStorage.clear();
                inStream.close();
            }
        }
        else if (this.signatureType == 4)
        {
            // Hash the file using one of the keyed hash algorithms
            prepareSigner(false, true);

            // prepareSigner's macSigning flag requires recipientCert and sets the signer to mstMAC
            // with the recipient in the store.
            outputData = ValueUtils.resizeBytes(0, null);
            validationState.reset();

            TElStream inStream;
            if (!ValueUtils.isNullOrEmpty(inputFilename))
                inStream = new TElFileStream(inputFilename, 66);
            else if (inputStream == null)
                inStream = CodeUtils.toMemoryStream(inputData);
            else if (ValueUtils.isNullOrEmpty(tempPath))
                inStream = new TElMemoryStream(inputStream);
            else
                inStream = new TElTempFileStream(tempPath, inputStream);

            try
            {
                TElStream outStream;
                if (!ValueUtils.isNullOrEmpty(outputFilename))
                    outStream = new TElFileStream(outputFilename, 65);
                else if (outputStream == null)
                    outStream = new TElMemoryStream();
                else if (ValueUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);

                try
                {
                    fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);

                    // MAC variant with the flag true, matching type 2.
                    int hr = messageSigner.sign(inStream, outStream, true, 0);

                    if (hr != 0)
                        ValueUtils.throwHexError(hr, "Failed to sign the file");
                }
                finally
                {
                    if (ValueUtils.isNullOrEmpty(outputFilename) && outputStream == null)
                        outputData = CodeUtils.readAll(outStream);
                    outStream.close();
                }
            }
            finally
            {
                signingCertStorage.clear();
                inStream.close();
            }
        }
        else if (this.signatureType == 5)
        {
            // Hash the file using one of the keyed hash algorithms
            prepareSigner(false, true);

            outputData = ValueUtils.resizeBytes(0, null);
            validationState.reset();

            TElStream inStream;
            if (!ValueUtils.isNullOrEmpty(inputFilename))
                inStream = new TElFileStream(inputFilename, 66);
            else if (inputStream == null)
                inStream = CodeUtils.toMemoryStream(inputData);
            else if (ValueUtils.isNullOrEmpty(tempPath))
                inStream = new TElMemoryStream(inputStream);
            else
                inStream = new TElTempFileStream(tempPath, inputStream);

            try
            {
                TElStream outStream;
                if (!ValueUtils.isNullOrEmpty(outputFilename))
                    outStream = new TElFileStream(outputFilename, 65);
                else if (outputStream == null)
                    outStream = new TElMemoryStream();
                else if (ValueUtils.isNullOrEmpty(tempPath))
                    outStream = new TElMemoryStream(null, outputStream);
                else
                    outStream = new TElTempFileStream(tempPath, outputStream);

                try
                {
                    fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);

                    // MAC variant with the flag false, matching type 3.
                    int hr = messageSigner.sign(inStream, outStream, false, 0);

                    if (hr != 0)
                        ValueUtils.throwHexError(hr, "Failed to sign the file");
                }
                finally
                {
                    if (ValueUtils.isNullOrEmpty(outputFilename) && outputStream == null)
                        outputData = CodeUtils.readAll(outStream);
                    outStream.close();
                }
            }
            finally
            {
                signingCertStorage.clear();
                inStream.close();
            }
        }
        else
        {
            // Reached for 0 or any value above 5.
            ValueUtils.throwHexError(1048578, "Unsupported signature type");
        }
    }

    /**
     * Starts an asynchronous signature for types 2 and 3, taking the key identifier, secret,
     * algorithms and document ID from signingParams and handing them to
     * messageSigner.initiateAsyncSign.
     */
    public final String beginAsyncSign()
    {
        // Checking the arguments first
        if (this.signatureType != 2 && this.signatureType != 3)
        {
            ValueUtils.throwHexError(1048578, "Unsupported signature type");
        }

        if (ValueUtils.isNullOrEmpty(inputFilename) && inputStream == null && (inputData == null || inputData.length == 0))
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
        if (!ValueUtils.isNullOrEmpty(inputFilename) && inputStream != null)
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        if (!ValueUtils.isNullOrEmpty(inputFilename) && !SBUtils.fileExists(inputFilename))
            ValueUtils.throwHexError(28311553, "The input file does not exist");
        if (!ValueUtils.isNullOrEmpty(outputFilename) && outputStream != null)
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");

        // Signing the file
        boolean detachedSignature;

        // Type 2 maps to a detached signature and type 3 to an enveloping one, the same split the
        // synchronous branches make through the sign flag.
        if (this.signatureType == 2)
        {
            detachedSignature = true;
        }
        else
        {
            detachedSignature = false;
        }

        // forAsyncSign true skips the signing-certificate and private-key checks.
        prepareSigner(true, false);

        // The initial value is replaced in each accepted case; other modes throw.
        TSBDCAsyncSignMethod asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
        // detect signing protocol being used
        switch (signingParams.mode)
        {
            // mode 1 selects the PKCS#7 method and mode 0 the PKCS#1 method.
            case 1:
                asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS7;
                break;
            case 0:
                asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
                break;
            default:
                ValueUtils.throwHexError(1048578, "Unsupported async sign method");
        }

        outputData = ValueUtils.resizeBytes(0, null);
        validationState.reset();

        TElStream inStream;
        if (!ValueUtils.isNullOrEmpty(inputFilename))
            inStream = new TElFileStream(inputFilename, 66);
        else if (inputStream == null)
            inStream = CodeUtils.toMemoryStream(inputData);
        else if (ValueUtils.isNullOrEmpty(tempPath))
            inStream = new TElMemoryStream(inputStream);
        else
            inStream = new TElTempFileStream(tempPath, inputStream);

        try
        {
            TElStream outStream;
            if (!ValueUtils.isNullOrEmpty(outputFilename))
                outStream = new TElFileStream(outputFilename, 65);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else if (ValueUtils.isNullOrEmpty(tempPath))
                outStream = new TElMemoryStream(null, outputStream);
            else
                outStream = new TElTempFileStream(tempPath, outputStream);

            try
            {
                TElDCParameters dcParams = new TElDCParameters();

                // The key ID and secret come from signingParams.title and signingParams.subject.
                TElDCClientPSKRequestSignatureHandler pskHandler = new TElDCClientPSKRequestSignatureHandler();

                pskHandler.setKeyID(signingParams.title);
                pskHandler.setKeySecret(signingParams.subject);

                // Additional config attributes
                if ((signingParams.alias != null) && (signingParams.alias.length() > 0)) {
                    // The extra parameter is added only when alias is non-empty, with both name
                    // and value converted to UTF-8.
                    dcParams.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(signingParams.alias), (byte)0);
                }

                dcParams.setAsyncSignMethod(asyncSignMethod);
                // Asks for the whole certificate chain in the response.
                dcParams.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
                dcParams.getSecurityParameters().setSignatureHandler(pskHandler);
                // Requests are authenticated with the PSK handler and signingParams.code as the
                // hash algorithm.
                dcParams.getSecurityParameters().setUseAuthenticatedRequests(true);
                dcParams.getSecurityParameters().setHashAlgorithm(signingParams.code);
                dcParams.setPublicKeyAlgorithm(signingParams.limit);
                dcParams.setDocumentID(signingParams.tag);

                fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);
                // Interceptors get both the signer and the parameter object before the request is
                // built.
                fireIntercept(0, "MessageSigner.BeforeSign.DCParameters", dcParams);

                // The label is converted to UTF-8 before being passed to the signer.
                int hr = messageSigner.initiateAsyncSign(
                    inStream, outStream, detachedSignature, dcParams,
                    SBStrUtils.strToUTF8(signingParams.label),
                    null, 0);

                if (hr != 0)
                    ValueUtils.throwHexError(hr, "Failed to sign the file");

                TElMemoryStream memStream = new TElMemoryStream();
                if (signingParams.level == 0x04)
                {
                    throw new NullPointerException();
                }
                else
                {
                    throw new NullPointerException();
                }
            }
            finally
            {
                // Output is collected and closed whatever the outcome of the block above.
                if (ValueUtils.isNullOrEmpty(outputFilename) && outputStream == null)
                    outputData = CodeUtils.readAll(outStream);
                outStream.close();
            }
        }
        finally
        {
            signingCertStorage.clear();
            inStream.close();
        }
    }

    /**
     * Finishes an asynchronous signature from state XML returned by the remote side; unlike
     * beginAsyncSign it does not check signatureType.
     */
    public final void completeAsyncSign(String stateXml)
    {
        // Checking the arguments first
        if (ValueUtils.isNullOrEmpty(inputFilename) && inputStream == null && (inputData == null || inputData.length == 0))
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
        if (!ValueUtils.isNullOrEmpty(inputFilename) && inputStream != null)
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        if (!ValueUtils.isNullOrEmpty(inputFilename) && !SBUtils.fileExists(inputFilename))
            ValueUtils.throwHexError(28311553, "The input file does not exist");
        if (!ValueUtils.isNullOrEmpty(outputFilename) && outputStream != null)
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");

        // Signing the file
        prepareSigner(true, false);

        // Output and TLS state are reset as in the synchronous path.
        outputData = ValueUtils.resizeBytes(0, null);
        validationState.reset();

        TElStream inStream;
        if (!ValueUtils.isNullOrEmpty(inputFilename))
            inStream = new TElFileStream(inputFilename, 66);
        else if (inputStream == null)
            inStream = CodeUtils.toMemoryStream(inputData);
        else if (ValueUtils.isNullOrEmpty(tempPath))
            inStream = new TElMemoryStream(inputStream);
        else
            inStream = new TElTempFileStream(tempPath, inputStream);

        try
        {
            TElStream outStream;
            if (!ValueUtils.isNullOrEmpty(outputFilename))
                outStream = new TElFileStream(outputFilename, 65);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else if (ValueUtils.isNullOrEmpty(tempPath))
                outStream = new TElMemoryStream(null, outputStream);
            else
                outStream = new TElTempFileStream(tempPath, outputStream);

            try
            {
                // The state is parsed with signingParams.tag as the document ID and a flag derived
                // from signingParams.level.
                TElDCAsyncState dcAsyncState = AsyncStateParser.loadAsyncState(stateXml,
                    signingParams.tag,
                    signingParams.level == 0x04);

                fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);

                // The signer combines the same input with the returned state to write the final
                // output.
                int hr = messageSigner.completeAsyncSign(
                    inStream, outStream, dcAsyncState,
                    0);

                if (hr != 0)
                    ValueUtils.throwHexError(hr, "Failed to sign the file");
            }
            finally
            {
                if (ValueUtils.isNullOrEmpty(outputFilename) && outputStream == null)
                    outputData = CodeUtils.readAll(outStream);
                outStream.close();
            }
        }
        finally
        {
            signingCertStorage.clear();
            inStream.close();
        }
    }

    /**
     * Adds a timestamp to existing signed data using the timestamp client prepareSigner attaches,
     * which it does only for a non-empty timestampUrl.
     */
    public final void timestampFile()
    {
        // Checking the arguments first
        if (ValueUtils.isNullOrEmpty(timestampUrl))
            ValueUtils.throwHexError(1048578, "No timestamp server specified");
        // Only types 2 and 3 can be timestamped.
        if (this.signatureType != 2 && this.signatureType != 3)
            ValueUtils.throwHexError(1048578, "The operation is not supported for this signature type");

        if (ValueUtils.isNullOrEmpty(inputFilename) && inputStream == null && (inputData == null || inputData.length == 0))
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
        if (!ValueUtils.isNullOrEmpty(inputFilename) && inputStream != null)
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        if (!ValueUtils.isNullOrEmpty(inputFilename) && !SBUtils.fileExists(inputFilename))
            ValueUtils.throwHexError(28311553, "The input file does not exist");
        if (!ValueUtils.isNullOrEmpty(outputFilename) && outputStream != null)
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");

        // Timestamping the file
        prepareSigner(false, false);

        outputData = ValueUtils.resizeBytes(0, null);
        validationState.reset();

        TElStream inStream;
        if (!ValueUtils.isNullOrEmpty(inputFilename))
            inStream = new TElFileStream(inputFilename, 66);
        else if (inputStream == null)
            inStream = CodeUtils.toMemoryStream(inputData);
        else if (ValueUtils.isNullOrEmpty(tempPath))
            inStream = new TElMemoryStream(inputStream);
        else
            inStream = new TElTempFileStream(tempPath, inputStream);
        
        try
        {
            TElStream outStream;
            if (!ValueUtils.isNullOrEmpty(outputFilename))
                outStream = new TElFileStream(outputFilename, 65);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else if (ValueUtils.isNullOrEmpty(tempPath))
                outStream = new TElMemoryStream(null, outputStream);
            else
                outStream = new TElTempFileStream(tempPath, outputStream);

            try
            {
                fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);

                // Calls the timestamp client through the signer; timestamp requests and errors
                // come back through the callbacks below.
                int hr = messageSigner.timestamp(inStream, outStream, 0);

                if (hr != 0)
                    ValueUtils.throwHexError(hr, "Failed to countersign the file");
            }
            finally
            {
                if (ValueUtils.isNullOrEmpty(outputFilename) && outputStream == null)
                    outputData = CodeUtils.readAll(outStream);
                outStream.close();
            }
        }
        finally
        {
            signingCertStorage.clear();
            inStream.close();
        }
    }

    /**
     * Adds a countersignature with the configured signing certificate to existing signed data of
     * type 2 or 3.
     */
    public final void countersignFile()
    {
        // Checking the arguments first
        if (this.signatureType != 2 && this.signatureType != 3)
            ValueUtils.throwHexError(1048578, "The operation is not supported for this signature type");

        if (ValueUtils.isNullOrEmpty(inputFilename) && inputStream == null && (inputData == null || inputData.length == 0))
            ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
        if (!ValueUtils.isNullOrEmpty(inputFilename) && inputStream != null)
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
        if (!ValueUtils.isNullOrEmpty(inputFilename) && !SBUtils.fileExists(inputFilename))
            ValueUtils.throwHexError(28311553, "The input file does not exist");
        if (!ValueUtils.isNullOrEmpty(outputFilename) && outputStream != null)
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");

        // Signing the file
        prepareSigner(false, false);

        outputData = ValueUtils.resizeBytes(0, null);
        validationState.reset();

        TElStream inStream;
        if (!ValueUtils.isNullOrEmpty(inputFilename))
            inStream = new TElFileStream(inputFilename, 66);
        else if (inputStream == null)
            inStream = CodeUtils.toMemoryStream(inputData);
        else if (ValueUtils.isNullOrEmpty(tempPath))
            inStream = new TElMemoryStream(inputStream);
        else
            inStream = new TElTempFileStream(tempPath, inputStream);
        
        try
        {
            TElStream outStream;
            if (!ValueUtils.isNullOrEmpty(outputFilename))
                outStream = new TElFileStream(outputFilename, 65);
            else if (outputStream == null)
                outStream = new TElMemoryStream();
            else if (ValueUtils.isNullOrEmpty(tempPath))
                outStream = new TElMemoryStream(null, outputStream);
            else
                outStream = new TElTempFileStream(tempPath, outputStream);

            try
            {
                fireIntercept(0, "MessageSigner.BeforeSign.MessageSigner", messageSigner);

                // Requires the private-key checks done by prepareSigner(false, false) above.
                int hr = messageSigner.countersign(inStream, outStream, 0);

                if (hr != 0)
                    ValueUtils.throwHexError(hr, "Failed to countersign the file");
            }
            finally
            {
                if (ValueUtils.isNullOrEmpty(outputFilename) && outputStream == null)
                    outputData = CodeUtils.readAll(outStream);
                outStream.close();
            }
        }
        finally
        {
            signingCertStorage.clear();
            inStream.close();
        }
    }

    /**
     * Handles server certificate checks from a TLS client: it records client-auth state, collects
     * chain certificates and lets the listener accept or reject the certificate.
     */
    @Override
    public final void tsbCertificateValidateEventCallback(EventSource sender, TElX509Certificate certificate, TElX509CertificateValidateResult result)
    {
        if (!(sender instanceof TElCustomSimpleSSLClient))
            return;

        TElCustomSimpleSSLClient client = (TElCustomSimpleSSLClient) sender;

        // Recorded before any decision so it is readable through "TLSClientAuthRequested" even on
        // rejection.
        validationState.clientAuthRequested = client.getConnectionInfo().getClientAuthRequested();
        // True when there is no chain or the chain starts with this certificate; when false, the
        // listener is not asked and the result is set to cvOk.
        boolean chainIsOK = (certificate.getChain() == null) || (certificate.getChain().getCertificate(0).equals(certificate));
        TSBCertificateValidity finalResult = TSBCertificateValidity.cvOk;

        if (chainIsOK)
        {
            // # Collecting validated certificates
            StorageCopyUtils.addChainCertificates(certificate, validationChain);

            // Letting the listener override the validation result
            boolean[] accept = { result.Validity == TSBCertificateValidity.cvOk };
            // The listener starts with accept true only if the built-in check passed, and can flip
            // it either way.
            if (this.eventListener != null)
                this.eventListener.fireTLSCertValidate(
                    client.getRemoteHost(), client.getRemoteIP(),
                    accept);

            // Accepting forces cvOk and installs client certificates before returning.
            if (ValueUtils.unpackBoolRef(accept))
            {
                // Overriding the validation result
                result.Validity = TSBCertificateValidity.cvOk;

                // Copies from clientCertSource into validationStorage; with no source the store is
                // cleared so no client certificate is offered.
                if (clientCertSource != null)
                    StorageCopyUtils.copyCertificates(clientCertSource, validationStorage,
                        true, true, false);
                else
                    validationStorage.clear();

                client.setClientCertStorage(validationStorage);
                // Returning here keeps the cvOk just set instead of the finalResult assignment
                // below.
                return;
            }

            // Listener refusal turns any result into cvInvalid.
            finalResult = TSBCertificateValidity.cvInvalid;
        }

        result.Validity = finalResult;
    }

    /**
     * Supplies a timestamp response from the listener instead of the network, as hex text in both
     * directions.
     */
    @Override
    public final void tsbTimestampNeededEventCallback(EventSource sender, TElStream inStream, TElStream outStream, TSBBoolean accept)
    {
        // Starts as not handled, so any path that fails to write a response leaves the default
        // behaviour.
        accept.value = false;

        // Fire the event
        byte[] data = new byte[(int)inStream.getSize()];
        // Rewinds before reading since the stream position may be at its end.
        inStream.setPosition(0);
        inStream.read(data, 0, data.length);
        // The request bytes are passed to the listener as hex.
        String hexData = ValueUtils.toHex(data, data.length);

        // Cleared so a response from an earlier call is not reused.
        this.timestampResponse = "";
        if (this.eventListener != null)
        {
            // The listener can answer synchronously by setting the "TimestampResponse" property
            // during this notification.
            this.eventListener.fireNotification("TimestampRequest", hexData);
            // Only if the notification left no response is the listener asked directly.
            if (this.timestampResponse == null || this.timestampResponse.length() == 0)
            {
                // Request user to provide the timestamp response
                String[] response = { "" };
                boolean[] handled = { true };

                this.eventListener.fireTimestampRequest(this.timestampUrl, hexData, response, handled);

                // The listener's answer comes back through the one-element array.
                this.timestampResponse = ValueUtils.unpackStringRef(response);
            }
        }

        // Without a listener the response stays empty and accept stays false.
        if ((this.timestampResponse != null) && (this.timestampResponse.length() > 0))
        {
            try
            {
                // Decodes hex to raw bytes; malformed text throws and is caught below.
                byte[] tspData = ValueUtils.hexToBytes(this.timestampResponse);

                outStream.write(tspData, 0, tspData != null ? tspData.length : 0);
                // Set only after the write succeeds.
                accept.value = true;
            }
            catch (Throwable e)
            {
                // Exception occurred, TSP response is invalid
            }
        }
    }

    /**
     * Gathers TLS validation results after the validator finishes, appends its log, collects chain
     * certificates and, when verifyPeer is on, lets the listener override the result.
     */
    @Override
    public final void tsbsslCertValidatorFinishedEventCallback(EventSource sender, TElX509CertificateValidator validator, TElX509Certificate certificate, TElX509CertificateValidateResult validateResult)
    {
        if (!(sender instanceof TElCustomSimpleSSLClient))
            return;

        TElCustomSimpleSSLClient client = (TElCustomSimpleSSLClient) sender;

        // Collecting internal validation info for the connection
        String logText = validationState.validationLog;
        // Logs accumulate across connections within one operation; validationState.reset clears
        // them at the start of each.
        String validatorLog = validator.getInternalLogger().getLog().getText();
        // Example: existing "A" and validator "B" give "AB"; an empty existing log is replaced by
        // the validator log.
        if ((logText != null) && (logText.length() > 0))
        {
            if ((validatorLog != null) && (validatorLog.length() > 0))
                logText = logText.concat(validatorLog);
        }
        else
            logText = validatorLog;
        validationState.validationLog = logText;
        // Stores the validity as a numeric code read back through "TLSChainValidationResult".
        validationState.chainResult = CryptoMappings.validityToCode(validateResult.Validity);
        validationState.chainDetails = validateResult.Reason;
        validationState.clientAuthRequested = client.getConnectionInfo().getClientAuthRequested();

        // # Collecting validated certificates
        StorageCopyUtils.addChainCertificates(certificate, validationChain);

        // With verifyPeer off, the validator's result stands and no client-certificate store is
        // installed here.
        if (this.sslConfig.verifyPeer)
        {
            // letting the listener override the validation result

            if (this.eventListener != null)
            {
                // accept starts true only if the validator reported cvOk.
                boolean[] accept = { validateResult.Validity == TSBCertificateValidity.cvOk };
                this.eventListener.fireTLSCertValidate(
                    client.getRemoteHost(), client.getRemoteIP(),
                    accept);

                if (ValueUtils.unpackBoolRef(accept))
                {
                    // overriding the validation result
                    validateResult.Validity = TSBCertificateValidity.cvOk;
                    // Same client-certificate handling as the earlier validation callback.
                    if (clientCertSource != null)
                        StorageCopyUtils.copyCertificates(clientCertSource, validationStorage, true, true, false);
                    else
                        validationStorage.clear();

                    client.setClientCertStorage(validationStorage);
                }
                else
                {
                    // A refused certificate is marked cvInvalid whatever the validator reported.
                    validateResult.Validity = TSBCertificateValidity.cvInvalid;
                }
            }
        }

        // Runs whether or not the listener was consulted.
        validationBridge.attachEventSink(validator);
    }

    /**
     * Attaches validation handlers before the validator runs and returns the same validator.
     */
    @Override
    public final TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(EventSource sender, TElX509CertificateValidator validator, TElX509Certificate certificate)
    {
        validationBridge.attachValidatorHandlers(validator);
        return validator;
    }

    /**
     * Reports a TSP failure to the listener and applies the current attempt count to the sending
     * client.
     */
    @Override
    public final void tsbtspErrorEventCallback(EventSource sender, int responseStatus, int responseStatusInfo, int tspFailureInfo, String errorDetails)
    {
        // Fire an event
        if (this.eventListener != null)
        {
            // Turns the status, status info, failure info and details into one text for the
            // notification.
            String eventDetail = TimestampClient.describeResult(
                responseStatus,
                responseStatusInfo,
                tspFailureInfo,
                errorDetails);

            this.eventListener.fireNotification("TimestampError", eventDetail);
        }

        if (sender instanceof TimestampClient)
        {
            TimestampClient tspClient = (TimestampClient) sender;
            // The local variable shadows the field; the count goes to whichever TimestampClient
            // raised the event.
            tspClient.maxAttempts = this.tspAttemptCount;
        }
    }

    /**
     * Loads messageSigner for one operation: it checks certificates, rebuilds signingCertStorage,
     * writes both attribute lists, attaches or detaches the timestamp client and sets inputIsHash.
     * Every operation except signature type 1 calls it before opening streams.
     */
    public final void prepareSigner(boolean forAsyncSign, boolean macSigning)
    {
        // Checking the arguments first
        if (!forAsyncSign && !macSigning)
        {
            // The certificate and private-key checks apply only to synchronous public-key signing.
            if (signingCert == null)
                ValueUtils.throwHexError(1048578, "No signing certificate is provided");

            if (signingCert.certificate == null)
                ValueUtils.throwHexError(1048578, "No signing certificate is provided");

            // Without a private key, local signing cannot run, so it fails before streams open.
            if (!signingCert.certificate.getPrivateKeyExists())
                ValueUtils.throwHexError(1048578+3, "The certificate does not have an associated private key");
        }
        // MAC signing needs a recipient certificate regardless of forAsyncSign.
        if (macSigning)
        {
            if (recipientCert == null || recipientCert.certificate == null)
                ValueUtils.throwHexError(1048578, "No recipient certificate provided");
        }

        // Setting up validation chain receiver
        validationChain.clearElements();

        // setting up the signing certificate
        signingCertStorage.clear();

        // MAC mode puts the recipient in the store as recipient certificates; public-key mode puts
        // the signing certificate and extras in the cert store.
        if (macSigning)
        {
            // Adding the recipient cert
            if (recipientCert != null)
                signingCertStorage.add(recipientCert.certificate, false);

            messageSigner.setRecipientCerts(signingCertStorage);
            messageSigner.setSignatureType(TSBMessageSignatureType.mstMAC);
        }
        else
        {
            // Adding the signing cert first
            if (signingCert != null)
                signingCertStorage.add(signingCert.certificate, true);

            // Adding the additional certificates
            if (certificatesRef != null)
            {
                // Signing certificate goes first, then each additional certificate in list order.
                for (int i = 0, ubound = certificates.getCount() - 1; i <= ubound; i++) {
                    signingCertStorage.add(certificatesRef.getEntry(i).certificate, true);
                }
            }

            messageSigner.setCertStorage(signingCertStorage);
            messageSigner.setSignatureType(TSBMessageSignatureType.mstPublicKey);
        }

        // Setting the attributes to the signer
        AttributeList.writeAttributes(authAttributesRef, messageSigner.getAuthenticatedAttributes(), true, true);

        // Authenticated and unauthenticated attributes are written with different third arguments,
        // keeping the two kinds apart.
        AttributeList.writeAttributes(unauthAttributesRef, messageSigner.getUnauthenticatedAttributes(), false, true);

        // With an empty URL the timestamp client is detached so no timestamp is added.
        if (!ValueUtils.isNullOrEmpty(timestampUrl))
        {
            TElMessageSigner sign2 = messageSigner;

            // http and https URLs need no extra setup here and go straight to configure.
            if (SBStrUtils.stringStartsWith(timestampUrl, "http://", true)
                || SBStrUtils.stringStartsWith(timestampUrl, "https://", true))
            {
            }
            else if (SBStrUtils.stringStartsWith(timestampUrl, "virtual://", true))
            {
                // not configuring here
            }
            else
                ValueUtils.throwHexError(1048584, "Unsupported timestamp type");

            // configuring timestamp client object
            tspClient.configure(timestampUrl, tspHashAlgorithm, "", messageSigner.getHashAlgorithm());
            // The client is attached after configure so it uses the signer's current hash
            // algorithm.
            sign2.setTSPClient(tspClient);
        }
        else
            this.messageSigner.setTSPClient(null);

        // Set last so it applies in every signing mode.
        this.messageSigner.setInputIsHash(inputIsHash);
    }

    /**
     * Property names are matched ignoring case; names not handled here go to the base class.
     */
    @Override
    public final void setProperty(String propertyName, String newValue)
    {
        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "UseUndefSize"))
            this.messageSigner.setUseUndefSize(TypeConverter.parseBoolean(newValue));
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "ContentType"))
            this.messageSigner.setContentType(SBStrUtils.strToOID(newValue));
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "UsePSS"))
            this.messageSigner.setUsePSS(TypeConverter.parseBoolean(newValue));
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath"))
            this.tempPath = newValue;
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "AsyncDocumentID"))
            this.signingParams.tag = newValue;
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TimestampResponse"))
            this.timestampResponse = newValue;
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspHashAlgorithm"))
            this.tspHashAlgorithm = newValue;
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspReqPolicy"))
            this.tspRequestPolicy = newValue;
        else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspAttemptCount"))
        {
            // Accepts any value parseLongValue understands; a parse failure reports the text
            // through throwFormatted.
            long val;
            try
            {
                val = ValueUtils.parseLongValue(newValue);
            }
            catch (Throwable e)
            {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", newValue);
                val = 0;
            }

            // The narrowing cast keeps the low 32 bits, so 4294967297 becomes 1.
            this.tspAttemptCount = (int)val;
        }
        else
            super.setProperty(propertyName, newValue);
    }

    /**
     * Booleans come back as "True" or "False", and numeric TLS results as decimal text.
     */
    @Override
    public final String getProperty(String propertyName)
    {
        if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "UseUndefSize"))
        {
            if (!this.messageSigner.getUseUndefSize())
                return "False";

            return "True";
        }
        else
        {
            if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "ContentType"))
                return SBStrUtils.oidToStr(this.messageSigner.getContentType());

            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "UsePSS"))
            {
                if (!this.messageSigner.getUsePSS())
                    return "False";

                return "True";
            }
            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath"))
                return this.tempPath;

            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TLSClientAuthRequested"))
            {
                if (!this.validationState.clientAuthRequested)
                    return "False";

                return "True";
            }
            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TLSValidationLog"))
            {
                return this.validationState.validationLog;
            }
            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TLSChainValidationResult"))
            {
                // The numeric code stored by the validator-finished callback.
                return Long.toString(this.validationState.chainResult);
            }
            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TLSChainValidationDetails"))
            {
                return Long.toString(this.validationState.chainDetails);
            }
            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "AsyncDocumentID"))
            {
                return this.signingParams.tag;
            }
            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TimestampResponse"))
            {
                return this.timestampResponse;
            }
            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspHashAlgorithm"))
            {
                return this.tspHashAlgorithm;
            }
            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspReqPolicy"))
            {
                return this.tspRequestPolicy;
            }
            else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TspAttemptCount"))
            {
                // Returns the count as decimal text.
                return Long.toString(this.tspAttemptCount);
            }
            else
                return super.getProperty(propertyName);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // T is inferred as an unchecked type at the call site, so a checked exception passes
        // through without being declared; the return type lets callers write throw in front.
        throw (T) thrown;
    }
}
