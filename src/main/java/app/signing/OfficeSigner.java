/*
 * Signs Office documents of four container kinds (binary OLE, OpenXML, OpenXPS, OpenDocument) with
 * XML-based or CryptoAPI signatures, either at once or as a two-step asynchronous operation.
 * signDocument opens the document, checks the configured signature type against the document's
 * format, adds one handler chosen by that format, fires BeforeSign/AfterSign intercepts and then
 * signs locally or starts an async request built from protocolSettings. completeSigning later
 * loads a serialized async state and finishes the most recently added signature handler.
 * extractAsyncData reads only the extra data carried in such a state. Notifications, errors and
 * external-sign requests go to validationListener when one is set, otherwise to the
 * SignerEventListener taken from the owner.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.Office.TElOfficeBinaryCryptoAPISignatureHandler;
import obnorix.Office.TElOfficeBinaryDocument;
import obnorix.Office.TElOfficeBinaryXMLSignatureHandler;
import obnorix.Office.TElOfficeCustomSignatureHandler;
import obnorix.Office.TElOfficeOpenXMLBaseSignatureHandler;
import obnorix.Office.TElOfficeOpenXMLSignatureHandler;
import obnorix.Office.TElOfficeOpenXPSSignatureHandler;
import obnorix.Office.TElOpenOfficeSignatureHandler;
import obnorix.Office.TSBOfficeDocumentFormat;
import obnorix.Office.TSBOfficeOpenXMLDocumentType;
import obnorix.Office.TSBOfficeOpenXMLEmbedCertificate;
import obnorix.Office.TSBOfficeWorkbookCalculationMode;
import obnorix.Office.TSBOfficeXMLPrepareSignatureEvent;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TSBXMLRemoteSignEvent;
import app.crypto.support.EventSender;

/**
 *
 * The component is used to sign various types of Microsoft Office documents.<br>
 * Targeted document: Binary OLE document (for example, .doc,.xls,...), OpenXML document (.docx,.xlsx,...), OpenXPS
 * document (.xps, .oxps), OpenDocument document (.odt, .ods,...)<br>
 * Security standard: XMLDSig/XAdES<br>
 *
 */
public class OfficeSigner extends OfficeSignatureComponent implements TSBOfficeXMLPrepareSignatureEvent.Callback {

    /**
     * Fallback receiver for events; used by notify, reportError and reportExternalSign only when
     * validationListener does not take the event.
     */
    public SignerEventListener listener;

    /**
     * The owner doubles as the event listener when it implements SignerEventListener, and
     * signatureKind is fixed to 1 for this signer.
     */
    public OfficeSigner(Object owner, Object signingCertificate) {
        super(owner, signingCertificate);
        setEventListener(owner);
        // Prefix for every intercept name fired below, giving names such as
        // "OfficeSigner.BeforeSign.OfficeDocument"; if it were null the names would start with a
        // bare dot.
        this.eventPrefix = "OfficeSigner";
        ((SignatureInfoProperties) this.properties).signatureKind = 1;
    }

    /**
     * Any object that does not implement SignerEventListener is ignored and leaves the current
     * listener as it was, so passing null or an unrelated owner never clears it.
     */
    public void setEventListener(Object listener) {
        if (listener instanceof SignerEventListener) {
            this.listener = (SignerEventListener) listener;
        }
    }

    @Override
    public final void notify(String notificationString, String tag) {
        // validationListener has priority; listener receives the notification only when
        // validationListener is null, so the two are never both called.
        ValidationListener validationListener2 = this.validationListener;
        if (validationListener2 != null) {
            validationListener2.fireNotification(notificationString, tag);
        } else {
            SignerEventListener signerEventListener1 = this.listener;
            if (signerEventListener1 != null) {
                signerEventListener1.fireNotification(notificationString, tag);
            }
        }
    }

    @Override
    public final void reportError(int errorCode, String errorMessage) {
        // Same routing as notify: validationListener wins when present, otherwise listener,
        // otherwise the error is dropped.
        ValidationListener validationListener2 = this.validationListener;
        if (validationListener2 != null) {
            validationListener2.fireError(errorCode, errorMessage);
        } else {
            SignerEventListener signerEventListener1 = this.listener;
            if (signerEventListener1 != null) {
                signerEventListener1.fireError(errorCode, errorMessage);
            }
        }
    }

    @Override
    public final void reportExternalSign(String method, String format, String hashAlgorithm, String[] tbsHashes) {
        // Unlike notify and reportError, the test here is whether validationListener is an
        // OfficeSignerEvents, so a non-null validationListener of another type still lets the
        // event fall through to listener. The first argument is always passed as an empty string.
        OfficeSignerEvents eventListener3 = null;
        ValidationListener validationListener2 = this.validationListener;
        if (validationListener2 instanceof OfficeSignerEvents) {
            eventListener3 = (OfficeSignerEvents) validationListener2;
            eventListener3.fireExternalSign("", method, format, hashAlgorithm, tbsHashes);
        } else {
            SignerEventListener signerEventListener1 = this.listener;
            if (signerEventListener1 != null) {
                signerEventListener1.fireExternalSign("", method, format, hashAlgorithm, tbsHashes);
            }
        }
    }

    /**
     *
     * This property is set to true to use remote signing.
     */
    public boolean remoteSigning;

    public final String exportDocument() {
        try {
            // Runs the asynchronous path of signDocument (startFromBegin false, threadSign true),
            // which skips the local certificate and private key checks.
            this.signDocument(false, true);
            TElMemoryStream ms = new TElMemoryStream();
            // Protocol level 4 selects JSON encoding and any other level XML; the same level test
            // gives the JSON flag passed to loadAsyncState in completeSigning and
            // extractAsyncData.
            if (protocolSettings.level == 4) {
                SBDCJSONEnc.dcjsonEncoding();
            } else {
                SBDCXMLEnc.dcxmlEncoding();
            }
            // signDocument returns no async state, so there is nothing to encode
            throw new NullPointerException();
        } catch (OperationException ex) {
            // Exceptions that are already OperationException pass through unchanged; any other one
            // is wrapped with the "Failed to sign data" message.
            throw ex;
        } catch (Exception ex) {
            CodeUtils.throwWithMessage(ex, "Failed to sign data");
        }
        return null;
    }

    /**
     *
     * Use this method to set the digest algorithm to use for signing.
     */
    public final void selectSha256Digest(String oid) {
        ((SignatureInfoProperties) this.properties).setHashAlgorithm("SHA256");
    }

    /**
     *
     * Use this method to handle the OnPrepareSignature event.
     */
    @Override
    public final void tsbOfficeXMLPrepareSignatureEventCallback(EventSender sender, TElXMLSigner signer) {
        // Registered as the OnPrepareSignature handler of every XML-based handler that
        // signDocument creates, so it runs just before the XML signature is produced. Nothing is
        // changed unless remoteSigning was set, which signDocument copies from its startFromBegin
        // argument.
        if (remoteSigning) {
            // Only protocol mode 0 is accepted for remote signing; any other mode raises error
            // 0x100002 before the signer is altered.
            if (protocolSettings.mode != 0) {
                ValueUtils.raiseError(0x100002, "Unsupported async sign method");
            }

            // Requests a PKCS#1 signature from the remote side; protocolSettings.enabled decides
            // whether the hash is computed outside the signer, and the remote-sign event is bound
            // back to this object.
            signer.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
            signer.getRemoteSigningParams().setExternalHashCalculation(protocolSettings.enabled);
            signer.setOnRemoteSign(new TSBXMLRemoteSignEvent(this));
        }
    }

    // No own XAdES processor is supplied by default.
    public TElXAdESSigner createXAdESProcessor() {
        // Every handler gets setOwnXAdESProcessor(true) followed by the value returned here, so
        // with this default each handler is given a null processor; a subclass can override it to
        // supply one.
        return null;
    }

    //--------------------------------------------------------------------------------------
    public final boolean isSignatureTypeSupported() {
        // Maps the configured flags to the one document format they allow: 1 or 2 binary, 3
        // OpenXML, 4 OpenXPS, 5 OpenDocument. For example, flags 3 with a .xls binary document
        // returns false and signDocument raises "Selected signature type cannot be used with the
        // document format". Any other value, including 0, accepts every format.
        int flags = ((SignatureInfoProperties) this.properties).flags;
        switch (flags) {
            case 1:
            case 2: {
                if (this.document.getDocumentFormat() == TSBOfficeDocumentFormat.dfBinary) {
                    return true;
                } else {
                    return false;
                }
            }

            case 3: {
                if (this.document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXML) {
                    return true;
                } else {
                    return false;
                }
            }

            case 4: {
                if (this.document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenXPS) {
                    return true;
                } else {
                    return false;
                }
            }

            case 5: {
                if (this.document.getDocumentFormat() == TSBOfficeDocumentFormat.dfOpenDocument) {
                    return true;
                } else {
                    return false;
                }
            }

            default:
                return true;
        }
    }

    /**
     * Sets flags to 0 whatever argument is passed, which puts isSignatureTypeSupported on its
     * default branch that accepts every format.
     */
    public final void resetSignatureType(int flags) {
        SignatureInfoProperties role1 = (SignatureInfoProperties) this.properties;
        role1.flags = 0;
    }

    /**
     * Stored in the visible property; only the OpenXML branch of signDocument reads it, signing
     * the whole document when true and only the main office document part when false.
     */
    public final void setAddDocument(boolean addDocumentTemp) {
        ((SignatureInfoProperties) this.properties).visible = addDocumentTemp;
    }

    /**
     * Stored in the locked property; only the OpenXPS branch reads it, adding the signature origin
     * part when true.
     */
    public final void setAddSignatureOrigin(boolean addSignatureOriginTemp) {
        ((SignatureInfoProperties) this.properties).locked = addSignatureOriginTemp;
    }

    /**
     * Stored in the modified property; the OpenXML and OpenXPS branches add the core properties
     * part to the signature when it is true.
     */
    public final void setAddCoreProperties(boolean addCorePropertiesTemp) {
        ((SignatureInfoProperties) this.properties).modified = addCorePropertiesTemp;
    }

    /**
     * startFromBegin is copied into remoteSigning, which the prepare-signature callback checks,
     * and threadSign chooses between initiateAsyncSign with DC parameters and an immediate local
     * sign. Input bytes, signed bytes, property values and the selection are cleared first so
     * results from an earlier call never carry over.
     */
    public final TElDCAsyncState signDocument(boolean startFromBegin, boolean threadSign) {

        this.inputBytes = ValueUtils.emptyBytes();
        SignatureInfoProperties prop = (SignatureInfoProperties) this.properties;
        prop.resetValues();
        prop.signedBytes = ValueUtils.emptyBytes();
        resetSelection();
        this.remoteSigning = startFromBegin;
        TElDCAsyncState pos = null;

        boolean no = false;

        // The certificate and its private key are checked only when both flags are false, because
        // only the local signing path needs the key here; error 0x100002 covers a missing
        // certificate and 0x100005 a missing private key.
        if (!startFromBegin && !threadSign) {
            if ((this.certificateSpec == null) || (this.certificateSpec.getCertificate() == null)) {
                ValueUtils.raiseError(0x100002, "No signing certificate is provided");
            } else if (!this.certificateSpec.getCertificate().getPrivateKeyExists()) {
                ValueUtils.raiseError(0x100005, "The certificate does not have an associated private key");
            }
        }

        // The signable test runs before the try/finally, so an unsignable document is closed with
        // endEdit(false) here and refreshDocument and cleanupSession are not reached.
        openDocument(true);
        if (!this.document.getSignable()) {
            endEdit(false);
            ValueUtils.raiseError(0x1700003, "The document cannot be signed");
        }
        try {
            if (!this.isSignatureTypeSupported()) {
                ValueUtils.raiseError(0x100002, "Selected signature type cannot be used with the document format");
            }
            TElOfficeBinaryCryptoAPISignatureHandler iDisableHttpSessionManagerTemp = null;
            TElOfficeBinaryXMLSignatureHandler iDisableHttpSessionManagerTemp1 = null;
            TElOfficeOpenXMLSignatureHandler lockingHandlingTemp = null;
            TElOfficeOpenXPSSignatureHandler lockingHandlingTemp1 = null;
            TElOpenOfficeSignatureHandler openOfficeSignatureHandler = null;

            TElDCParameters parameters = null;

            // Async parameters are built once and shared by every format branch below. Only
            // protocol mode 0 (PKCS#1) is allowed; the request is authenticated by a PSK handler
            // whose key ID comes from title and secret from subject, the full certificate chain is
            // requested, and tag becomes the document ID.
            if (threadSign) {
                TSBDCAsyncSignMethod tsbdcAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
                if (protocolSettings.mode != 0) {
                    ValueUtils.raiseError(0x100002, "Unsupported async sign method");
                }
                TElDCClientPSKRequestSignatureHandler pskRequestSignatureHandler = new TElDCClientPSKRequestSignatureHandler();

                parameters = new TElDCParameters();

                // The extra parameter is added only when alias is non-null and non-empty.
                if (protocolSettings.alias != null && protocolSettings.alias.length() > 0) {
                    parameters.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(protocolSettings.alias), (byte) 0);
                }

                pskRequestSignatureHandler.setKeyID(protocolSettings.title);
                pskRequestSignatureHandler.setKeySecret(protocolSettings.subject);
                parameters.setAsyncSignMethod(tsbdcAsyncSignMethod);
                parameters.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
                parameters.getSecurityParameters().setSignatureHandler(pskRequestSignatureHandler);
                parameters.getSecurityParameters().setUseAuthenticatedRequests(true);
                parameters.getSecurityParameters().setHashAlgorithm(protocolSettings.code);
                parameters.setPublicKeyAlgorithm(protocolSettings.limit);
                parameters.setDocumentID(protocolSettings.tag);

            }

            try {
                this.setSigningMode(true);

                TElOfficeBinaryDocument officeBinary = this.document.getBinaryDocument();
                if (officeBinary != null) {
                    // Binary documents use the CryptoAPI handler only for flags 1; every other
                    // flags value takes the binary XML handler. The CryptoAPI handler cannot sign
                    // remotely, so remoteSigning raises an error before a handler is added.
                    int signatureFlags = ((SignatureInfoProperties) this.properties).getFlags();
                    if (signatureFlags == 1) {
                        if (this.remoteSigning) {
                            ValueUtils.raiseError(0x100002, "The operation is not supported for this signature type");
                        }
                        iDisableHttpSessionManagerTemp = new TElOfficeBinaryCryptoAPISignatureHandler(null);

                        this.document.addSignature(iDisableHttpSessionManagerTemp, true);

                        // Sign and expire times, the certificate and the intermediate certificates
                        // from certificateStorage must all be set on the handler before the
                        // intercepts fire and signing starts, so intercept listeners see the
                        // finished configuration.
                        iDisableHttpSessionManagerTemp.setSignTime(((SignatureInfoProperties) this.properties).signTime);
                        iDisableHttpSessionManagerTemp.setExpireTime(((SignatureInfoProperties) this.properties).expireTime);

                        iDisableHttpSessionManagerTemp.setCertificate(this.certificateSpec.getCertificate());

                        StorageCopyUtils.copyCertificates(
                                this.certificateStorage,
                                iDisableHttpSessionManagerTemp.getIntermediateCertificatesStorage(),
                                false, true, false);

                        fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.OfficeDocument") : ".BeforeSign.OfficeDocument", this.document);
                        fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.OfficeBinaryCryptoAPISignatureHandler") : ".BeforeSign.OfficeBinaryCryptoAPISignatureHandler", iDisableHttpSessionManagerTemp);
                        if (threadSign) {
                            iDisableHttpSessionManagerTemp.initiateAsyncSign(parameters, SBStrUtils.strToUTF8(protocolSettings.getLabel()));
                        } else {
                            iDisableHttpSessionManagerTemp.sign();
                        }
                    } else {
                        iDisableHttpSessionManagerTemp1 = new TElOfficeBinaryXMLSignatureHandler(null);

                        this.document.addSignature(iDisableHttpSessionManagerTemp1, true);

                        iDisableHttpSessionManagerTemp1.setOnPrepareSignature(new TSBOfficeXMLPrepareSignatureEvent((TSBOfficeXMLPrepareSignatureEvent.Callback) this));
                        // The digest method comes from the hashAlgorithm name, mapped first to a
                        // hash id and then to an XML-DSig digest method; the same conversion is
                        // repeated in every XML-based branch.
                        iDisableHttpSessionManagerTemp1.setDigestMethod((short) SBXMLSec.hashAlgorithmToDigestMethod(CryptoMappings.hashIdFromName(((SignatureInfoProperties) this.properties).hashAlgorithm)));

                        iDisableHttpSessionManagerTemp1.getSignatureInfoV1().assign(((SignatureInfoProperties) this.properties).signatureInfo);

                        iDisableHttpSessionManagerTemp1.setOwnXAdESProcessor(true);

                        iDisableHttpSessionManagerTemp1.setXAdESProcessor(createXAdESProcessor());

                        fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.OfficeDocument") : ".BeforeSign.OfficeDocument", this.document);
                        fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.OfficeBinaryXMLSignatureHandler") : ".BeforeSign.OfficeBinaryXMLSignatureHandler", iDisableHttpSessionManagerTemp1);

                        // With exactly one signing certificate the single-certificate overloads
                        // are used; note that the async call takes
                        // signingCertificates.getCertificate(0) while the local call takes
                        // certificateSpec.getCertificate(). Two or more certificates pass the
                        // whole collection.
                        if (threadSign) {
                            if (this.signingCertificates.getCount() == 1) {
                                iDisableHttpSessionManagerTemp1.initiateAsyncSign(parameters, this.signingCertificates.getCertificate(0), true, SBStrUtils.strToUTF8(protocolSettings.getLabel()));
                            } else {
                                iDisableHttpSessionManagerTemp1.initiateAsyncSign(parameters, this.signingCertificates, SBStrUtils.strToUTF8(protocolSettings.getLabel()));
                            }
                        } else if (this.signingCertificates.getCount() == 1) {
                            iDisableHttpSessionManagerTemp1.sign(this.certificateSpec.getCertificate());
                        } else {
                            iDisableHttpSessionManagerTemp1.sign(this.signingCertificates);
                        }
                    }
                } else if (this.document.getOpenXMLDocument() != null) {
                    if ((((SignatureInfoProperties) this.properties).lineIndex >= 0) && (((SignatureInfoProperties) this.properties).lineIndex >= this.document.getOpenXMLDocument().getSignatureLineCount() || this.document.getOpenXMLDocument().getSignatureLine(((SignatureInfoProperties) this.properties).lineIndex).getSignatureHandler() != null)) {
                        ValueUtils.raiseError(0x100002, "Signature line index is out of bounds");
                    }

                    // An unsigned spreadsheet whose calculation mode is not manual is switched to
                    // manual before the signature is added; already signed workbooks and other
                    // document types are left unchanged.
                    if (!this.document.getIsSigned() && this.document.getOpenXMLDocument().getDocumentType() == TSBOfficeOpenXMLDocumentType.xdtSpreadsheet && this.document.getOpenXMLDocument().getWorkbookCalculationMode() != TSBOfficeWorkbookCalculationMode.wcmManual) {
                        this.document.getOpenXMLDocument().setWorkbookCalculationMode(TSBOfficeWorkbookCalculationMode.wcmManual);
                    }

                    lockingHandlingTemp = new TElOfficeOpenXMLSignatureHandler(null);

                    this.document.addSignature(lockingHandlingTemp, true);

                    lockingHandlingTemp.setOnPrepareSignature(new TSBOfficeXMLPrepareSignatureEvent((TSBOfficeXMLPrepareSignatureEvent.Callback) this));
                    lockingHandlingTemp.setDigestMethod((short) SBXMLSec.hashAlgorithmToDigestMethod(CryptoMappings.hashIdFromName(((SignatureInfoProperties) this.properties).hashAlgorithm)));

                    if (((SignatureInfoProperties) this.properties).visible) {
                        lockingHandlingTemp.addDocument();
                    } else {
                        lockingHandlingTemp.addPart(this.document.getOpenXMLDocument().getOfficeDocumentPart());
                    }

                    if (((SignatureInfoProperties) this.properties).modified) {
                        lockingHandlingTemp.addCoreProperties();
                    }

                    lockingHandlingTemp.getSignatureInfoV1().assign(((SignatureInfoProperties) this.properties).signatureInfo);

                    // The special value "#auto" leaves the signature ID to the handler; any other
                    // value, including null, is passed to setSignatureId.
                    if (((SignatureInfoProperties) this.properties).signatureId2 == null || !(((SignatureInfoProperties) this.properties).signatureId2.equals("#auto"))) {
                        lockingHandlingTemp.setSignatureId(((SignatureInfoProperties) this.properties).signatureId2);
                    }

                    if (!ValueUtils.isNullOrEmpty(((SignatureInfoProperties) this.properties).partName)) {
                        lockingHandlingTemp.setSignaturePartName(((SignatureInfoProperties) this.properties).partName);
                    }

                    // The handler is bound to the chosen signature line only after the index check
                    // above has passed.
                    if (((SignatureInfoProperties) this.properties).lineIndex >= 0) {
                        this.document.getOpenXMLDocument().getSignatureLine(((SignatureInfoProperties) this.properties).lineIndex).setSignatureHandler(lockingHandlingTemp);
                    }

                    lockingHandlingTemp.setOwnXAdESProcessor(true);

                    lockingHandlingTemp.setXAdESProcessor(createXAdESProcessor());

                    fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.OfficeDocument") : ".BeforeSign.OfficeDocument", this.document);
                    fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.OfficeOpenXMLSignatureHandler") : ".BeforeSign.OfficeOpenXMLSignatureHandler", lockingHandlingTemp);

                    // OpenXML embeds the certificate inside the signature (ecInSignature), while
                    // the OpenXPS branch below stores it in a separate certificate part
                    // (ecInCertificatePart).
                    if (threadSign) {
                        if (this.signingCertificates.getCount() == 1) {
                            lockingHandlingTemp.initiateAsyncSign(parameters, this.signingCertificates.getCertificate(0), TSBOfficeOpenXMLEmbedCertificate.ecInSignature, SBStrUtils.strToUTF8(protocolSettings.getLabel()));
                        } else {
                            lockingHandlingTemp.initiateAsyncSign(parameters, this.signingCertificates, TSBOfficeOpenXMLEmbedCertificate.ecInSignature, SBStrUtils.strToUTF8(protocolSettings.getLabel()));
                        }
                    } else if (this.signingCertificates.getCount() == 1) {
                        lockingHandlingTemp.sign(this.certificateSpec.getCertificate());
                    } else {
                        lockingHandlingTemp.sign(this.signingCertificates);
                    }
                } else if (this.document.getOpenXPSDocument() != null) {
                    lockingHandlingTemp1 = new TElOfficeOpenXPSSignatureHandler(null);

                    this.document.addSignature(lockingHandlingTemp1, true);

                    lockingHandlingTemp1.setOnPrepareSignature(new TSBOfficeXMLPrepareSignatureEvent((TSBOfficeXMLPrepareSignatureEvent.Callback) this));
                    lockingHandlingTemp1.setDigestMethod((short) SBXMLSec.hashAlgorithmToDigestMethod(CryptoMappings.hashIdFromName(((SignatureInfoProperties) this.properties).hashAlgorithm)));

                    // OpenXPS always signs the whole document; core properties and signature
                    // origin are added only when the modified and locked properties are true.
                    lockingHandlingTemp1.addDocument();
                    if (((SignatureInfoProperties) this.properties).modified) {
                        lockingHandlingTemp1.addCoreProperties();
                    }
                    if (((SignatureInfoProperties) this.properties).locked) {
                        lockingHandlingTemp1.addSignatureOrigin();
                    }

                    if (((SignatureInfoProperties) this.properties).signatureId2 == null || !(((SignatureInfoProperties) this.properties).signatureId2.equals("#auto")) || !ValueUtils.isNullOrEmpty(((SignatureInfoProperties) this.properties).partName)) {
                        // a custom signature id or part name is rejected for OpenXPS documents
                        throw new NullPointerException();
                    }

                    lockingHandlingTemp1.setOwnXAdESProcessor(true);

                    lockingHandlingTemp1.setXAdESProcessor(createXAdESProcessor());

                    fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.OfficeDocument") : ".BeforeSign.OfficeDocument", this.document);
                    fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.OfficeOpenXPSSignatureHandler") : ".BeforeSign.OfficeOpenXPSSignatureHandler", lockingHandlingTemp1);

                    if (threadSign) {
                        if (this.signingCertificates.getCount() == 1) {
                            lockingHandlingTemp1.initiateAsyncSign(parameters, this.signingCertificates.getCertificate(0), TSBOfficeOpenXMLEmbedCertificate.ecInCertificatePart, SBStrUtils.strToUTF8(protocolSettings.getLabel()));
                        } else {
                            lockingHandlingTemp1.initiateAsyncSign(parameters, this.signingCertificates, TSBOfficeOpenXMLEmbedCertificate.ecInCertificatePart, SBStrUtils.strToUTF8(protocolSettings.getLabel()));
                        }
                    } else if (this.signingCertificates.getCount() == 1) {
                        lockingHandlingTemp1.sign(this.certificateSpec.getCertificate());
                    } else {
                        lockingHandlingTemp1.sign(this.signingCertificates);
                    }
                } else if (this.document.getOpenDocument() != null) {
                    openOfficeSignatureHandler = new TElOpenOfficeSignatureHandler(null);

                    this.document.addSignature(openOfficeSignatureHandler, true);

                    openOfficeSignatureHandler.setOnPrepareSignature(new TSBOfficeXMLPrepareSignatureEvent((TSBOfficeXMLPrepareSignatureEvent.Callback) this));
                    openOfficeSignatureHandler.setDigestMethod((short) SBXMLSec.hashAlgorithmToDigestMethod(CryptoMappings.hashIdFromName(((SignatureInfoProperties) this.properties).hashAlgorithm)));

                    // OpenDocument always signs the whole document and has no part-name or
                    // core-properties options; only the signature ID may be set, following the
                    // same "#auto" rule as OpenXML.
                    openOfficeSignatureHandler.addDocument();

                    if (((SignatureInfoProperties) this.properties).signatureId2 == null || !(((SignatureInfoProperties) this.properties).signatureId2.equals("#auto"))) {
                        openOfficeSignatureHandler.setSignatureId(((SignatureInfoProperties) this.properties).signatureId2);
                    }

                    openOfficeSignatureHandler.setOwnXAdESProcessor(true);

                    openOfficeSignatureHandler.setXAdESProcessor(createXAdESProcessor());

                    fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.OfficeDocument") : ".BeforeSign.OfficeDocument", this.document);
                    fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeSign.OpenOfficeSignatureHandler") : ".BeforeSign.OpenOfficeSignatureHandler", openOfficeSignatureHandler);

                    if (threadSign) {
                        if (this.signingCertificates.getCount() == 1) {
                            openOfficeSignatureHandler.initiateAsyncSign(parameters, this.signingCertificates.getCertificate(0), SBStrUtils.strToUTF8(protocolSettings.getLabel()));
                        } else {
                            openOfficeSignatureHandler.initiateAsyncSign(parameters, this.signingCertificates, SBStrUtils.strToUTF8(protocolSettings.getLabel()));
                        }
                    } else if (this.signingCertificates.getCount() == 1) {
                        openOfficeSignatureHandler.sign(this.certificateSpec.getCertificate());
                    } else {
                        openOfficeSignatureHandler.sign(this.signingCertificates);
                    }
                } else {
                    // A document that exposes none of the four document views raises error
                    // 0x1700002 inside the try, so it reaches the caller wrapped with "Failed to
                    // sign data".
                    ValueUtils.raiseError(0x1700002, "Unsupported document format");
                }
                // The AfterSign intercept fires and the success flag is set only when signing or
                // initiating the async sign returned normally; refreshDocument in the finally
                // block receives that flag.
                fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".AfterSign.OfficeDocument") : ".AfterSign.OfficeDocument", this.document);
                no = true;
            } catch (Exception ex) {
                CodeUtils.throwWithMessage(ex, "Failed to sign data");
            }
        } finally {
            refreshDocument(no);
            // Called on every exit from the signing block, after refreshDocument.
            cleanupSession();
        }
        return pos;
    }

    /**
     * Finishes a signature started by signDocument with threadSign true: the state string is
     * parsed (JSON when the protocol level is 4, XML otherwise, with tag as the document ID) and
     * applied to the last signature handler of the reopened document.
     */
    public final void completeSigning(String asyncState) {
        try {
            boolean success = false;
            TElDCAsyncState asyncStateTemp = null;

            openDocument(true);
            try {
                asyncStateTemp = this.asyncStateParser.loadAsyncState(asyncState, protocolSettings.tag, protocolSettings.level == 4);
                try {
                    // A document with no signature handlers cannot hold the pending signature, so
                    // error 0x170000A is raised before any handler is read.
                    if (this.document.getSignatureHandlerCount() <= 0) {
                        ValueUtils.raiseError(0x170000A, "No signature found to complete the asynchronous signing");
                    }
                    try {
                        // The pending signature is taken to be the last handler, index count-1;
                        // with three handlers, index 2 is completed.
                        TElOfficeCustomSignatureHandler signatureHandler = this.document.getSignatureHandler(this.document.getSignatureHandlerCount() - 1);
                        fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeCompleteAsyncSign.SignatureHandler") : ".BeforeCompleteAsyncSign.SignatureHandler", signatureHandler);

                        // The XAdES processor from createXAdESProcessor is set again on the
                        // handler before completing; the CryptoAPI handler matches none of these
                        // types and is completed without one.
                        if (signatureHandler instanceof TElOfficeOpenXMLBaseSignatureHandler) {
                            ((TElOfficeOpenXMLBaseSignatureHandler) signatureHandler).setOwnXAdESProcessor(true);
                            ((TElOfficeOpenXMLBaseSignatureHandler) signatureHandler).setXAdESProcessor(createXAdESProcessor());
                        } else if (signatureHandler instanceof TElOfficeBinaryXMLSignatureHandler) {
                            ((TElOfficeBinaryXMLSignatureHandler) signatureHandler).setOwnXAdESProcessor(true);
                            ((TElOfficeBinaryXMLSignatureHandler) signatureHandler).setXAdESProcessor(createXAdESProcessor());
                        } else if (signatureHandler instanceof TElOpenOfficeSignatureHandler) {
                            ((TElOpenOfficeSignatureHandler) signatureHandler).setOwnXAdESProcessor(true);
                            ((TElOpenOfficeSignatureHandler) signatureHandler).setXAdESProcessor(createXAdESProcessor());
                        }
                        this.document.completeAsyncSign(signatureHandler, asyncStateTemp);
                    } catch (Exception ex) {
                        CodeUtils.throwWithMessage(ex, "Failed to sign data");
                    }
                } finally {
                    // The session is cleaned up whether or not completion succeeded, and endEdit
                    // then receives success true only if completeAsyncSign returned normally.
                    cleanupSession();
                }
                success = true;
            } finally {
                endEdit(success);
            }
        } catch (OperationException ex) {
            // OperationException passes through unchanged; any other exception is wrapped with
            // "Operation failed".
            throw ex;
        } catch (Exception ex) {
            CodeUtils.throwWithMessage(ex, "Operation failed");
        }
    }

    /**
     * Reads only the additional data embedded in an async state, without opening or changing the
     * document; the state is parsed with the same tag and JSON/XML rule as completeSigning.
     */
    public final String extractAsyncData(String asyncState) {
        String ret = null;
        try {
            TElDCAsyncState asyncStateTemp = this.asyncStateParser.loadAsyncState(asyncState, protocolSettings.tag, protocolSettings.level == 4);
            fireIntercept(0, this.eventPrefix != null ? this.eventPrefix.concat(".BeforeExtractAsyncData.AsyncState") : ".BeforeExtractAsyncData.AsyncState", asyncStateTemp);
            // The raw bytes are decoded as UTF-8 to give the returned string.
            byte[] data = TElMessageSigner.extractAdditionalDataFromAsyncState(null, asyncStateTemp);
            ret = SBStrUtils.utf8ToStr(data);
        } catch (OperationException ex) {
            throw ex;
        } catch (Exception ex) {
            CodeUtils.throwWithMessage(ex, "Operation failed");
        }
        // Null is returned only if the wrapping call in the generic handler returns instead of
        // throwing.
        return ret;
    }

}
