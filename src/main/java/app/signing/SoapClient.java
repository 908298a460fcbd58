/*
 * Sends a SOAP request over an inherited HTTPS session and turns the reply into output data,
 * attachments and a list of SOAP faults. The request body comes from a file, a stream or a byte
 * array, and is either posted as is or parsed and, when it is not already a SOAP envelope, wrapped
 * into a new one. send posts it as a plain body, while sendWithAttachments wraps it as the first
 * part of a multipart/related message followed by listener-driven attachments. Both first clear
 * the previous results, then call prepareRequest, prepareConnection, applyContentType, the post
 * and processReply, and always run completeRequest and close the connection afterwards. The public
 * fields act as shared configuration and results, and they are also reachable by name through
 * setProperty and getProperty.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.HTTP.EElHTTPSContentError;
import obnorix.HTTP.TElHTTPMultipartReaderList;
import obnorix.HTTP.TElHTTPMultipartWriterList;
import obnorix.HTTP.TElHTTPMultipartWriterPart;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TSBHTTPMultipartMode;
import obnorix.SOAP.Client.TElXMLSOAPFault;
import obnorix.SOAP.TElXMLSOAPMessage;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Members used here but not declared in this class, such as httpsClient, eventListener, tempPath,
 * fireIntercept, prepareConnection and completeRequest, are inherited.
 */
public final class SoapClient extends HttpsClientSession {
    public String attachmentFilename;
    public String attachmentContentDescription;
    public String attachmentContentId;
    public String attachmentContentType;
    /**
     * Shows how far reply parsing got: send resets it to 0, and processReply sets it to 1 once the
     * body is saved and the status accepted, 2 once the XML loaded and 3 once the SOAP message
     * parsed. The skip-parsing path never goes past 1.
     */
    public int processingStage;
    /**
     * The request body is taken from the first of inputFilename, inputStream and inputData that is
     * set, in that order. A filename and a stream together are rejected in prepareRequest.
     */
    public String inputFilename;
    public String outputFilename;
    public String attachmentInputFilename;
    /**
     * Each received attachment is saved using this filename, or the attachment output stream, as
     * they stand when that attachment is processed. A BeforeReceiveAttachment listener can
     * therefore change them between attachments.
     */
    public String attachmentOutputFilename;
    public InputStream inputStream;
    public OutputStream outputStream;
    public InputStream attachmentInputStream;
    public OutputStream attachmentOutputStream;
    public byte[] inputData;
    public byte[] outputData;
    public byte[] attachmentInputData;
    public byte[] attachmentOutputData;
    /**
     * Used both as the charset parameter of the request content type and as the encoding passed
     * when saving the request document. An empty value drops the charset parameter.
     */
    public String encoding;
    public String contentType;
    public String soapAction;
    /**
     * 0 means not yet known and lets prepareRequest take the version from the input envelope.
     * applyContentType treats 1 as the text/xml style with a SOAPAction header and every other
     * value as the application/soap+xml style.
     */
    public int soapVersion;
    public boolean useSoapAction;
    public boolean skipInputProcessing;
    public boolean skipOutputParsing;
    public String bodyElementName;
    public String bodyElementNamespace;
    public String soapPrefix;
    public String relatedStartInfo;
    public String relatedType;
    /**
     * The parsed reply. It is set only on the full-parsing path and is cleared at the start of
     * each send.
     */
    public TElXMLDOMDocument xmlDocument = null;
    /**
     * The first body entry of a non-fault reply, or null when the reply is a fault, has no entries
     * or fails to parse.
     */
    public TElXMLDOMElement firstBodyElement = null;
    public final ArrayList faults = new ArrayList();

    /**
     * Keys are matched ignoring case, and boolean values go through TypeConverter.parseBoolean.
     * Any other key, including the read-only Fault keys served by getProperty, is handed to the
     * superclass.
     */
    @Override
    public final void setProperty(String key, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(key, "UseSOAPAction")) {
            this.useSoapAction = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "SOAPPrefix")) {
            this.soapPrefix = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "SkipInputProcessing")) {
            this.skipInputProcessing = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "SkipOutputParsing")) {
            this.skipOutputParsing = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "RelatedStartInfo")) {
            this.relatedStartInfo = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "RelatedType")) {
            this.relatedType = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "AttachmentFilename")) {
            this.attachmentFilename = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "AttachmentContentDescription")) {
            this.attachmentContentDescription = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "AttachmentContentId")) {
            this.attachmentContentId = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "AttachmentContentType")) {
            this.attachmentContentType = value;
        } else {
            super.setProperty(key, value);
        }
    }

    /**
     * Appends and does not clear, so callers clear faults first. Every body entry is tried as a
     * fault, and an entry that fails to load is skipped silently, so the list can hold fewer items
     * than the body has entries.
     */
    public final void collectFaults(TElXMLSOAPMessage message) {
        int count = message.getEnvelope().getBody().getEntryCount();
        for (int i = 0; i < count; i++) {
            TElXMLDOMElement element = message.getEnvelope().getBody().getEntry(i).getXMLElement();
            // Each fault is built for the message's SOAP version and the envelope's namespace, so
            // its elements are read in that namespace.
            TElXMLSOAPFault fault = new TElXMLSOAPFault((short) message.getSOAPVersion(),
                    message.getEnvelope().getNamespaceURI());
            try {
                fault.loadFromXML(element);
                this.faults.add_2(fault);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * An empty filename makes the next attachment come from attachmentInputStream or
     * attachmentInputData instead.
     */
    public final void clearAttachmentInputFilename(String index) {
        this.attachmentInputFilename = "";
    }

    @Override
    public final void wireEventHandlers() {
        super.wireEventHandlers();
    }

    /**
     * The results of the previous call are cleared before anything else, so even a failure here
     * leaves no stale output, attachment data or faults behind.
     */
    public final void send(String soapUrl) {
        try {
            int count = this.faults.getCount();
            for (int i = 0; i < count; i++) {
                Object item = this.faults.getItem(i);
                if (item instanceof TElXMLSOAPFault) {
                    TElXMLSOAPFault fault = (TElXMLSOAPFault) item;
                }
            }

            // Clearing happens before the URL check, so an empty URL still wipes the previous
            // results.
            this.faults.clear();
            this.xmlDocument = null;
            this.firstBodyElement = null;
            this.processingStage = 0;
            this.outputData = ValueUtils.resizeBytes(0, (byte[]) null);
            this.attachmentOutputData = ValueUtils.resizeBytes(0, (byte[]) null);
            if (ValueUtils.isNullOrEmpty(soapUrl)) {
                ValueUtils.throwHexError(1048577, "The URL is empty");
            }

            try {
                TElMemoryStream requestStream = new TElMemoryStream();
                try {
                    // The body is built fully in memory and positioned at 0 before the connection
                    // is prepared. prepareRequest also validates the input and output settings, so
                    // a bad setting fails before any network work.
                    this.prepareRequest(requestStream);
                    this.prepareConnection();
                    TElStream responseStream = new TElMemoryStream();
                    try {
                        // The reply body goes into this memory stream, and processReply reads it
                        // back through getOutputStream.
                        this.httpsClient.setOutputStream(responseStream);
                        // Must follow prepareRequest, which may change soapVersion from 0 to the
                        // version found in the input, and that choice selects the content type and
                        // the way the SOAP action is sent.
                        this.applyContentType();
                        this.fireIntercept(0, "SOAPClient.BeforeSendMessage.HTTPSClient", this.httpsClient);
                        this.httpsClient.post(soapUrl, requestStream, false);
                        this.fireIntercept(0, "SOAPClient.AfterSendMessage.HTTPSClient", this.httpsClient);
                        this.processReply();
                    } finally {
                        // These steps run on success and on failure alike. The output stream is
                        // detached before responseStream is closed, so the client is not left
                        // holding a closed stream.
                        this.completeRequest();
                        this.httpsClient.close(true);
                        this.httpsClient.setOutputStream(null);
                        responseStream.close();
                    }
                } finally {
                    requestStream.close();
                }
            } catch (OperationException e) {
                throw e;
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Failed to send the message");
            }
        } catch (Throwable thrown) {
            // rethrow lets checked throwables leave a method that declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * Restores every setting and clears every result. The constructor and reset5 both rely on it,
     * so the defaults are utf-8 encoding, useSoapAction true, soapVersion 0, and empty strings or
     * empty arrays elsewhere.
     */
    public final void resetState() {
        this.inputFilename = "";
        this.outputFilename = "";
        this.attachmentInputFilename = "";
        this.attachmentOutputFilename = "";
        this.inputStream = null;
        this.outputStream = null;
        this.attachmentInputStream = null;
        this.attachmentOutputStream = null;
        this.inputData = ValueUtils.resizeBytes(0, (byte[]) null);
        this.outputData = ValueUtils.resizeBytes(0, (byte[]) null);
        this.attachmentInputData = ValueUtils.resizeBytes(0, (byte[]) null);
        this.attachmentOutputData = ValueUtils.resizeBytes(0, (byte[]) null);
        this.encoding = "utf-8";
        this.contentType = "";
        this.soapAction = "";
        this.soapVersion = 0;
        this.useSoapAction = true;
        this.skipInputProcessing = false;
        this.skipOutputParsing = false;
        this.bodyElementName = "";
        this.bodyElementNamespace = "";
        this.soapPrefix = "";
        this.relatedStartInfo = "";
        this.relatedType = "";
        this.attachmentFilename = "";
        this.attachmentContentDescription = "";
        this.attachmentContentId = "";
        this.attachmentContentType = "";
        this.processingStage = 0;
        int count = this.faults.getCount();
        for (int i = 0; i < count; i++) {
            Object item = this.faults.getItem(i);
            if (item instanceof TElXMLSOAPFault) {
                TElXMLSOAPFault fault = (TElXMLSOAPFault) item;
            }
        }

        this.faults.clear();
        this.xmlDocument = null;
        this.firstBodyElement = null;
    }

    /**
     * For a multipart reply, part 0 is the SOAP body and each later part is an attachment. The
     * SOAP body is saved before the status check, so output data exists even for rejected
     * statuses. Faults are then detected either by a 5xx status or by a Fault first entry, and
     * throwFault raises them.
     */
    public final void processReply() {
        try {
            boolean isResponseMultipart = this.httpsClient.getIsResponseMultipart();
            TElHTTPMultipartReaderList multipartResponse;
            TElStream responseStream;
            if (isResponseMultipart) {
                try {
                    multipartResponse = this.httpsClient.getMultipartResponse();
                    // An empty part list, or a first part that is itself multipart, cannot supply
                    // a SOAP body.
                    if (multipartResponse.getCount() < 1 || multipartResponse.getValuesByIndex(0).getIsMultipart()) {
                        throw new EElHTTPSContentError("This format is not supported. Please use MultipartResponse property instead.");
                    }
                } catch (Throwable e) {
                    // On that failure the raw HTTP body is still saved to the output so the caller
                    // can inspect it, and then the error is rethrown.
                    this.outputData = CodeUtils.saveStream(this.httpsClient.getOutputStream(), this.outputFilename, this.outputStream, this.tempPath);
                    throw e;
                }
                // This copy is owned by processReply and is closed in the finally block only in
                // the multipart case. The non-multipart stream belongs to the caller of send.
                responseStream = CodeUtils.copyToMemoryStream(multipartResponse.getValuesByIndex(0).getContent());
            } else {
                responseStream = this.httpsClient.getOutputStream();
                multipartResponse = null;
            }

            try {
                this.outputData = CodeUtils.saveStream(responseStream, this.outputFilename, this.outputStream, this.tempPath);
                if (isResponseMultipart) {
                    int count = multipartResponse.getCount();
                    // The loop starts at 1 because part 0 was saved as the SOAP body. With two
                    // attachments, attachmentOutputData ends up holding the second one.
                    for (int i = 1; i < count; i++) {
                        // attachmentFilename is set before the event fires, so the listener can
                        // see which part is next and choose its output.
                        this.attachmentFilename = multipartResponse.getValuesByIndex(i).getFileName();
                        HttpEventListener listener = this.eventListener;
                        if (listener != null) {
                            (!(listener instanceof SOAPClientEvents) ? null : (SOAPClientEvents) listener).fireBeforeReceiveAttachment();
                        }
                        this.attachmentOutputData = CodeUtils.saveStream(multipartResponse.getValuesByIndex(i).getContent(), this.attachmentOutputFilename, this.attachmentOutputStream, this.tempPath);
                    }
                }

                int serverStatusCode = this.httpsClient.getServerStatusCode();
                // && binds tighter than ||, so the accepted codes are 200 to 299 and 500 to 599.
                // For example, 404 satisfies the middle test and is rejected, while 503 passes and
                // marks the reply as a fault.
                if (serverStatusCode < 200 || serverStatusCode > 299 && serverStatusCode < 500 || serverStatusCode > 599) {
                    ValueUtils.throwFormattedIndexError(33554437, "Unexpected HTTP status code: %d", new Object[]{Integer.valueOf(serverStatusCode)});
                }
                // a 5xx reply is expected to carry a SOAP fault
                boolean isFault = serverStatusCode >= 500;
                // Reached only after the body is saved and the status accepted.
                this.processingStage = 1;
                // In this mode xmlDocument and firstBodyElement stay null, and only replies under
                // 16384 bytes are parsed, just to find faults. Parse errors are ignored, and a 5xx
                // reply still throws even if no fault could be collected.
                if (this.skipOutputParsing) {
                    // only small replies are inspected for faults
                    if (SBStreams.streamSize(responseStream) < 16384) {
                        try {
                            TElXMLDOMDocument document = new TElXMLDOMDocument();
                            // saveStream may have left the position at the end, so the stream is
                            // rewound before parsing.
                            responseStream.setPosition(0L);
                            document.loadFromStream(responseStream);
                            TElXMLSOAPMessage message = new TElXMLSOAPMessage(null);
                            message.loadFromXML(document);
                            // Values other than 1 or 2 leave soapVersion unchanged.
                            if (message.getSOAPVersion() == 1) {
                                this.soapVersion = 1;
                            } else if (message.getSOAPVersion() == 2) {
                                this.soapVersion = 2;
                            }
                            // A 2xx reply still counts as a fault when its first body entry is a
                            // Fault element in the envelope namespace.
                            if (!isFault) {
                                isFault = isFaultMessage(message);
                            }
                            if (isFault) {
                                this.collectFaults(message);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    if (isFault) {
                        this.throwFault();
                    }
                } else {
                    // xmlDocument is assigned before loading, so after a SOAP parse error it can
                    // still hold the loaded XML, and processingStage shows whether that happened.
                    this.xmlDocument = new TElXMLDOMDocument();
                    try {
                        responseStream.setPosition(0L);
                        this.xmlDocument.loadFromStream(responseStream);
                        this.processingStage = 2;
                        this.fireIntercept(0, "SOAPClient.ProcessReply.XMLDocument", this.xmlDocument);
                        TElXMLSOAPMessage message = new TElXMLSOAPMessage(null);
                        message.loadFromXML(this.xmlDocument);
                        this.processingStage = 3;
                        if (message.getSOAPVersion() == 1) {
                            this.soapVersion = 1;
                        } else if (message.getSOAPVersion() == 2) {
                            this.soapVersion = 2;
                        }
                        // A 5xx status marks a fault without any check of the body.
                        if (!isFault) {
                            isFault = isFaultMessage(message);
                        }
                        if (isFault) {
                            this.collectFaults(message);
                        } else if (message.getEnvelope().getBody().getEntryCount() > 0) {
                            this.firstBodyElement = message.getEnvelope().getBody().getEntry(0).getXMLElement();
                        }
                        this.fireIntercept(0, "SOAPClient.ProcessReply.SOAPMessage", message);
                    } catch (Throwable e) {
                        this.firstBodyElement = null;
                    }
                    // Faults are raised only after parsing, so the faults list and the properties
                    // built from it are filled before throwFault runs.
                    if (isFault) {
                        this.throwFault();
                    }
                }
            } finally {
                if (isResponseMultipart) {
                    responseStream.close();
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void clearInputFilename() {
        this.inputFilename = "";
    }

    @Override
    public final void setup(Object owner) {
        // Only a SOAPClientEvents owner is registered. Other owners leave eventListener
        // unchanged.
        if (owner instanceof SOAPClientEvents) {
            this.eventListener = (SOAPClientEvents) owner;
        }
    }

    /**
     * The base reset runs first, so the SOAP defaults are applied after it.
     */
    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        this.resetState();
    }

    /**
     * Posts a multipart/related message whose first part is the SOAP envelope labelled with
     * contentId, followed by at least one attachment part. Each further attachment is requested
     * through the BeforeSendAttachment event, and the request and reply handling otherwise follow
     * send.
     */
    public final void sendWithAttachments(String soapUrl, String contentId) {
        try {
            int count = this.faults.getCount();
            for (int i = 0; i < count; i++) {
                Object item = this.faults.getItem(i);
                if (item instanceof TElXMLSOAPFault) {
                    TElXMLSOAPFault fault = (TElXMLSOAPFault) item;
                }
            }

            this.faults.clear();
            this.xmlDocument = null;
            this.firstBodyElement = null;
            this.processingStage = 0;
            this.outputData = ValueUtils.resizeBytes(0, (byte[]) null);
            this.attachmentOutputData = ValueUtils.resizeBytes(0, (byte[]) null);
            if (ValueUtils.isNullOrEmpty(soapUrl)) {
                ValueUtils.throwHexError(1048577, "The URL is empty");
            }

            try {
                TElHTTPMultipartWriterList parts = new TElHTTPMultipartWriterList();
                TElMemoryStream requestStream = new TElMemoryStream();
                try {
                    this.prepareRequest(requestStream);
                    // Uses the soapVersion that prepareRequest may just have set. For example,
                    // with relatedType and contentType both empty, version 1 gives text/xml, while
                    // 0 or 2 gives application/soap+xml.
                    String relatedType = this.relatedType;
                    if (ValueUtils.isNullOrEmpty(relatedType)) {
                        if (!ValueUtils.isNullOrEmpty(this.contentType)) {
                            relatedType = this.contentType;
                        } else if (this.soapVersion == 1) {
                            relatedType = "text/xml";
                        } else {
                            relatedType = "application/soap+xml";
                        }
                    }

                    TElHTTPMultipartWriterPart part = new TElHTTPMultipartWriterPart();
                    // Inserting at index 0 keeps the envelope as the first part, and its content
                    // id is the start value passed to postMultipart.
                    parts.insert(0, part);
                    part.setContentID(contentId);
                    // Run here to compute the envelope's content type through the request
                    // parameters. It is run again after prepareConnection, just before the post.
                    this.applyContentType();
                    part.setContentType(this.httpsClient.getRequestParameters().getContentType());
                    part.setContentTransferEncoding("8bit");
                    part.setStream(requestStream);
                    // requestStream is closed by the outer finally block, not by the multipart
                    // writer.
                    part.setCloseStream(false);

                    boolean lastAttachment;
                    // A do-while loop, so one attachment is always added, even when
                    // attachmentInputData is empty and no listener is set.
                    do {
                        HttpEventListener listener = this.eventListener;
                        if (listener != null) {
                            // The flag starts as true, so a listener that leaves it alone ends the
                            // loop after one attachment, and a listener sets it to false to ask
                            // for another.
                            boolean[] lastAttachmentRef = {true};
                            (!(listener instanceof SOAPClientEvents) ? null : (SOAPClientEvents) listener).fireBeforeSendAttachment(lastAttachmentRef);
                            lastAttachment = ValueUtils.unpackBoolRef(lastAttachmentRef);
                        } else {
                            lastAttachment = true;
                        }

                        // The checks repeat on every pass, so any values a listener sets for the
                        // next attachment are checked too.
                        if (!ValueUtils.isNullOrEmpty(this.attachmentInputFilename) && this.attachmentInputStream != null) {
                            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
                        }

                        if (!ValueUtils.isNullOrEmpty(this.attachmentInputFilename) && !SBUtils.fileExists(this.attachmentInputFilename)) {
                            ValueUtils.throwHexError(33554433, "The input file does not exist");
                        }

                        TElStream attachmentStream;
                        // The same source order as prepareRequest: the file first, then the
                        // stream, which is copied into memory unless tempPath is set, then the
                        // byte array.
                        if (!ValueUtils.isNullOrEmpty(this.attachmentInputFilename)) {
                            attachmentStream = new TElFileStream(this.attachmentInputFilename, 66);
                        } else if (this.attachmentInputStream == null) {
                            attachmentStream = CodeUtils.toMemoryStream(this.attachmentInputData);
                        } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                            attachmentStream = new TElMemoryStream(this.attachmentInputStream);
                        } else {
                            attachmentStream = new TElTempFileStream(this.tempPath, this.attachmentInputStream);
                        }

                        attachmentStream.setPosition(0L);
                        // Each attachment is appended after the envelope, using the content id,
                        // type, filename and description as they stand on this pass.
                        TElHTTPMultipartWriterPart attachmentPart = parts.getPart(parts.addContentStream(this.attachmentContentId, this.attachmentContentType, attachmentStream, true));
                        attachmentPart.setFilename(this.attachmentFilename);
                        attachmentPart.setContentDescription(this.attachmentContentDescription);
                    } while (!lastAttachment);

                    this.prepareConnection();
                    TElStream responseStream = new TElMemoryStream();
                    try {
                        this.httpsClient.setOutputStream(responseStream);
                        this.applyContentType();
                        this.fireIntercept(0, "SOAPClient.BeforeSendMessageWithAttachments.HTTPSClient", this.httpsClient);
                        this.fireIntercept(0, "SOAPClient.BeforeSendMessageWithAttachments.HTTPMultipartWriterList", parts);
                        // Sends the parts as multipart/related, with contentId as the start part
                        // and the derived relatedType as the type parameter.
                        this.httpsClient.postMultipart(soapUrl, TSBHTTPMultipartMode.hmpRelated, contentId, this.relatedStartInfo, relatedType, parts);
                        this.fireIntercept(0, "SOAPClient.AfterSendMessageWithAttachments.HTTPSClient", this.httpsClient);
                        this.processReply();
                    } finally {
                        this.completeRequest();
                        this.httpsClient.close(true);
                        this.httpsClient.setOutputStream(null);
                        responseStream.close();
                    }
                } finally {
                    requestStream.close();
                }
            } catch (OperationException e) {
                throw e;
            } catch (Exception e) {
                CodeUtils.throwWithMessage(e, "Failed to send the message");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void clearSoapAction(String index) {
        this.soapAction = "";
    }

    /**
     * Writes the request body into stream and leaves it positioned at 0. The input is copied raw
     * when skipInputProcessing is set. Otherwise it is parsed, and when it is not a SOAP envelope
     * it is wrapped into a new one, with intercept hooks firing before the document is serialized
     * using encoding.
     */
    public final void prepareRequest(TElMemoryStream stream) {
        try {
            if (!ValueUtils.isNullOrEmpty(this.inputFilename) && this.inputStream != null) {
                ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
            }
            if (!ValueUtils.isNullOrEmpty(this.inputFilename) && !SBUtils.fileExists(this.inputFilename)) {
                ValueUtils.throwHexError(33554433, "The input file does not exist");
            }
            // The output settings are checked here too, so a filename and stream conflict fails
            // before the request is posted.
            if (!ValueUtils.isNullOrEmpty(this.outputFilename) && this.outputStream != null) {
                ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
            }

            TElStream inputSource;
            if (!ValueUtils.isNullOrEmpty(this.inputFilename)) {
                inputSource = new TElFileStream(this.inputFilename, 66);
            } else if (this.inputStream == null) {
                // Without a filename or a stream the byte array is used, and an empty array yields
                // an empty source.
                inputSource = CodeUtils.toMemoryStream(this.inputData);
            } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                // A caller's stream is buffered in memory, or in a temporary file under tempPath
                // when that is set.
                inputSource = new TElMemoryStream(this.inputStream);
            } else {
                inputSource = new TElTempFileStream(this.tempPath, this.inputStream);
            }

            try {
                if (this.skipInputProcessing) {
                    // Raw mode never detects the SOAP version, so applyContentType uses
                    // soapVersion as configured, and 0 selects the application/soap+xml style.
                    SBStreams.copyStream(inputSource, stream, 0L, SBStreams.streamSize(inputSource), false);
                } else {
                    TElXMLDOMDocument document = new TElXMLDOMDocument();
                    TElXMLSOAPMessage message = new TElXMLSOAPMessage(null);
                    try {
                        document.loadFromStream(inputSource);
                    } catch (Exception e) {
                        CodeUtils.throwWithMessage(e, "Failed to load the file");
                    }
                    // Only soapVersion 1 produces a version 1 envelope, so 0 and 2 both wrap the
                    // input as version 2.
                    int envelopeVersion = 2;
                    try {
                        message.loadFromXML(document);
                        // An explicitly set version is kept even when the input envelope uses
                        // another one.
                        if (this.soapVersion == 0) {
                            if (message.getSOAPVersion() == 1) {
                                this.soapVersion = 1;
                            } else if (message.getSOAPVersion() == 2) {
                                this.soapVersion = 2;
                            }
                        }
                    } catch (Throwable e) {
                        // the input is not a SOAP message: wrap it into a new envelope
                        TElXMLDOMDocument envelopeDocument = new TElXMLDOMDocument();
                        if (this.soapVersion == 1) {
                            envelopeVersion = 1;
                        }
                        String soapPrefix = this.soapPrefix;
                        // The custom prefix is passed only when it is non-empty.
                        if (soapPrefix != null && soapPrefix.length() > 0) {
                            message.createEnvelope(envelopeDocument, (short) envelopeVersion, this.soapPrefix);
                        } else {
                            message.createEnvelope(envelopeDocument, (short) envelopeVersion);
                        }
                        message.getEnvelope().createBody();
                        // Marks the new Body with an encodingStyle attribute in the envelope's
                        // namespace.
                        message.getEnvelope().getBody().getXMLElement()
                                .setAttributeNS(message.getEnvelope().getXMLElement().getNamespaceURI(),
                                        "encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
                        TElXMLDOMNode bodyNode;
                        // With bodyElementName set, a root that already matches both the local
                        // name and bodyElementNamespace is copied as is. For example, "m:GetPrice"
                        // with "urn:x" matches a root GetPrice in urn:x. Otherwise a new element
                        // is created, and every top-level node of the input document, the root
                        // included, is copied into it.
                        if (!ValueUtils.isNullOrEmpty(this.bodyElementName)) {
                            String localName = document.getDocumentElement().getLocalName();
                            String namespaceURI;
                            if (localName != null && localName.equals(SBXMLCore.xmlGetLocalName(this.bodyElementName))
                                    && (namespaceURI = document.getDocumentElement().getNamespaceURI()) != null
                                    && namespaceURI.equals(this.bodyElementNamespace)) {
                                bodyNode = (TElXMLDOMElement) document.getDocumentElement().cloneNode(true, envelopeDocument);
                            } else {
                                bodyNode = envelopeDocument.createElementNS(this.bodyElementNamespace, this.bodyElementName);
                                for (TElXMLDOMNode child = document.getFirstChild(); child != null; child = child.getNextSibling()) {
                                    bodyNode.appendChild(child.cloneNode(true, envelopeDocument));
                                }
                            }
                        } else {
                            // Without a body element name, the input root becomes the body entry
                            // directly.
                            bodyNode = (TElXMLDOMElement) document.getDocumentElement().cloneNode(true, envelopeDocument);
                        }
                        message.getEnvelope().getBody().getXMLElement().appendChild(bodyNode);
                        // Reloading makes the message's body entries include the appended node
                        // before the intercept hooks see it.
                        message.getEnvelope().getBody().reloadEntries();
                        // The document is swapped so the envelope, not the original input, is what
                        // gets saved.
                        document = envelopeDocument;
                    }
                    // Handlers see the message and document before they are serialized, so any
                    // change they make reaches the request.
                    this.fireIntercept(0, "SOAPClient.PrepareMessage.SOAPMessage", message);
                    this.fireIntercept(0, "SOAPClient.PrepareMessage.XMLDocument", document);
                    document.saveToStream(stream, (short) 0, this.encoding);
                }
            } finally {
                // The source is closed on every path, including when loading fails.
                inputSource.close();
            }
            // Rewinding lets the post read the body from its first byte.
            stream.setPosition(0L);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Boolean keys return "False" when off and otherwise fall through to the final "True". Fault
     * keys are read-only views of the faults list, and any other key goes to the superclass.
     */
    @Override
    public final String getProperty(String key) {
        if (ValueUtils.equalsIgnoreCaseNullable(key, "UseSOAPAction")) {
            if (!this.useSoapAction) {
                return "False";
            }
        } else {
            if (ValueUtils.equalsIgnoreCaseNullable(key, "SOAPPrefix")) {
                return this.soapPrefix;
            }
            if (ValueUtils.equalsIgnoreCaseNullable(key, "SkipInputProcessing")) {
                if (!this.skipInputProcessing) {
                    return "False";
                }
            } else {
                if (!ValueUtils.equalsIgnoreCaseNullable(key, "SkipOutputParsing")) {
                    if (ValueUtils.equalsIgnoreCaseNullable(key, "RelatedStartInfo")) {
                        return this.relatedStartInfo;
                    }
                    if (ValueUtils.equalsIgnoreCaseNullable(key, "RelatedType")) {
                        return this.relatedType;
                    }
                    if (ValueUtils.equalsIgnoreCaseNullable(key, "AttachmentFilename")) {
                        return this.attachmentFilename;
                    }
                    if (ValueUtils.equalsIgnoreCaseNullable(key, "AttachmentContentDescription")) {
                        return this.attachmentContentDescription;
                    }
                    if (ValueUtils.equalsIgnoreCaseNullable(key, "AttachmentContentId")) {
                        return this.attachmentContentId;
                    }
                    if (ValueUtils.equalsIgnoreCaseNullable(key, "AttachmentContentType")) {
                        return this.attachmentContentType;
                    }
                    // "FaultCount" returns the list size, for example "0" when empty. Other Fault
                    // names take an optional bracketed index that defaults to 0, so "FaultCode[1]"
                    // reads the second fault and "FaultString" reads the first.
                    if (SBStrUtils.stringStartsWith(key, "Fault", true)) {
                        try {
                            if (ValueUtils.equalsIgnoreCaseNullable(key, "FaultCount")) {
                                return Long.toString(this.faults.getCount());
                            }
                            String name;
                            int faultIndex;
                            if (ValueUtils.hasBrackets(key)) {
                                name = ValueUtils.stripBrackets(key);
                                faultIndex = ValueUtils.parseBracketValue(key);
                            } else {
                                faultIndex = 0;
                                name = key;
                            }
                            // With no faults collected, every indexed request takes the
                            // out-of-bound branch.
                            if (faultIndex >= 0 && faultIndex < this.faults.getCount()) {
                                Object item = this.faults.get(faultIndex);
                                TElXMLSOAPFault fault;
                                if (!(item instanceof TElXMLSOAPFault)) {
                                    fault = null;
                                } else {
                                    fault = (TElXMLSOAPFault) item;
                                }
                                // Each returned value is passed through stringToXMLString before
                                // it is handed back.
                                if (ValueUtils.equalsIgnoreCaseNullable(name, "FaultXML")) {
                                    return SBXMLUtils.stringToXMLString(fault.getXMLElement().getOuterXML());
                                }
                                if (ValueUtils.equalsIgnoreCaseNullable(name, "FaultActor")) {
                                    return SBXMLUtils.stringToXMLString(fault.getFaultActor());
                                }
                                if (ValueUtils.equalsIgnoreCaseNullable(name, "FaultCode")) {
                                    return SBXMLUtils.stringToXMLString(fault.getFaultCode());
                                }
                                if (ValueUtils.equalsIgnoreCaseNullable(name, "FaultDetail")) {
                                    return SBXMLUtils.stringToXMLString(fault.getDetail());
                                }
                                if (ValueUtils.equalsIgnoreCaseNullable(name, "FaultString")) {
                                    return SBXMLUtils.stringToXMLString(fault.getFaultString());
                                }
                                // A Fault-prefixed name that matches none of the known ones is
                                // reported as unknown.
                                ValueUtils.throwError(key != null ? "Unknown config property name: ".concat(key)
                                        : "Unknown config property name: ");
                            } else {
                                ValueUtils.throwHexError(1048580, "Property index out of bound");
                            }
                            // not reached: the helpers above always throw
                            return null;
                        } catch (OperationException e) {
                            throw e;
                        } catch (Exception e) {
                            // Other exceptions raised while reading a fault, for example from
                            // bracket parsing, are reported as an invalid value.
                            CodeUtils.throwError(1048580, "Invalid value", e);
                            // not reached: the helper above always throws
                            return null;
                        }
                    }
                    return super.getProperty(key);
                }
                if (!this.skipOutputParsing) {
                    return "False";
                }
            }
        }
        return "True";
    }

    /**
     * Only the first body entry is checked. It must be named Fault and be in the same namespace as
     * the envelope, so an empty body, or a Fault element in another namespace, gives false.
     */
    public static boolean isFaultMessage(TElXMLSOAPMessage message) {
        int entryCount = message.getEnvelope().getBody().getEntryCount();
        boolean isFault = false;
        if (entryCount > 0) {
            TElXMLDOMElement element = message.getEnvelope().getBody().getEntry(0).getXMLElement();
            String localName = element.getLocalName();
            if (localName != null && localName.equals("Fault")) {
                String namespaceURI = element.getNamespaceURI();
                if (namespaceURI != null && namespaceURI.equals(message.getEnvelope().getXMLElement().getNamespaceURI())) {
                    isFault = true;
                }
            }
        }
        return isFault;
    }

    /**
     * resetState runs after the base constructor, so every SOAP setting starts from its default.
     */
    public SoapClient(Object owner, Object config) {
        super(owner, config);
        this.resetState();
    }

    /**
     * For example, 3 becomes 0, which lets prepareRequest detect the version from the input.
     */
    public final void setSoapVersion(int version) {
        this.soapVersion = version != 1 && version != 2 ? 0 : version;
    }

    public final void clearOutputFilename(String index) {
        this.outputFilename = "";
    }

    public final void clearAttachmentOutputFilename(String index) {
        this.attachmentOutputFilename = "";
    }

    /**
     * An empty encoding drops the charset parameter from the content type.
     */
    public final void clearEncoding(String index) {
        this.encoding = "";
    }

    /**
     * An empty content type makes applyContentType fall back to the default for the SOAP version.
     */
    public final void clearContentType(String index) {
        this.contentType = "";
    }

    /**
     * With an empty name, wrapping places the input root directly in the Body.
     */
    public final void clearBodyElementName(String index) {
        this.bodyElementName = "";
    }

    public final void clearBodyElementNamespace(String index) {
        this.bodyElementNamespace = "";
    }

    /**
     * Returns "" when no faults were collected.
     */
    public final String getFirstFaultCode() {
        String faultCode;
        if (this.faults.getCount() > 0) {
            Object item = this.faults.get(0);
            faultCode = (!(item instanceof TElXMLSOAPFault) ? null : (TElXMLSOAPFault) item).getFaultCode();
        } else {
            faultCode = "";
        }
        return faultCode;
    }

    public final String getFirstFaultString() {
        String faultString;
        if (this.faults.getCount() > 0) {
            Object item = this.faults.get(0);
            faultString = (!(item instanceof TElXMLSOAPFault) ? null : (TElXMLSOAPFault) item).getFaultString();
        } else {
            faultString = "";
        }
        return faultString;
    }

    /**
     * Both values present gives a message with code and text. For example, code "soap:Server" with
     * an empty string gives only the code, and an empty code gives the generic message even if a
     * fault string exists.
     */
    public final void throwFault() {
        if (!ValueUtils.isNullOrEmpty(this.getFirstFaultCode()) && !ValueUtils.isNullOrEmpty(this.getFirstFaultString())) {
            ValueUtils.throwFormattedIndexError(33554438, "SOAP service failed, code: %s, message: %s", new Object[]{this.getFirstFaultCode(), this.getFirstFaultString()});
        }

        if (!ValueUtils.isNullOrEmpty(this.getFirstFaultCode())) {
            ValueUtils.throwFormattedIndexError(33554438, "SOAP service failed, code: %s", new Object[]{this.getFirstFaultCode()});
        } else {
            ValueUtils.throwHexError(33554438, "SOAP service failed");
        }
    }

    /**
     * For example, version 1 with an empty contentType and utf-8 gives "text/xml; charset=utf-8"
     * plus a SOAPAction header. Version 2 with soapAction "urn:op" gives "application/soap+xml;
     * charset=utf-8; action="urn:op"".
     */
    public final void applyContentType() {
        if (this.soapVersion == 1) {
            String contentType;
            if (!ValueUtils.isNullOrEmpty(this.contentType)) {
                contentType = this.contentType;
            } else {
                contentType = "text/xml";
            }
            if (!ValueUtils.isNullOrEmpty(this.encoding)) {
                contentType = contentType.concat("; charset=").concat(this.encoding);
            }
            this.httpsClient.getRequestParameters().setContentType(contentType);
            if (this.useSoapAction) {
                // The header is set even when soapAction is empty, as long as useSoapAction is
                // true.
                TElHTTPUtils.setHeaderByName(this.httpsClient.getRequestParameters().getCustomHeaders(), "SOAPAction", this.soapAction);
            }
        } else {
            String contentType;
            if (!ValueUtils.isNullOrEmpty(this.contentType)) {
                contentType = this.contentType;
            } else {
                contentType = "application/soap+xml";
            }
            if (!ValueUtils.isNullOrEmpty(this.encoding)) {
                contentType = contentType.concat("; charset=").concat(this.encoding);
            }
            // SOAP 1.2 carries the action as a content type parameter
            if (this.useSoapAction) {
                String soapAction = this.soapAction;
                contentType = contentType.concat("; action=\"");
                // A null action still produces an empty quoted action parameter.
                if (soapAction != null) {
                    contentType = contentType.concat(soapAction);
                }
                contentType = contentType.concat("\"");
            }
            this.httpsClient.getRequestParameters().setContentType(contentType);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged. The
        // return type lets callers write throw rethrow(...) to satisfy flow analysis.
        throw (T) thrown;
    }
}
