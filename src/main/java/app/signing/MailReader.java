/*
 * Reads one MIME mail message from a file, an InputStream or an open library stream, and fills
 * messageFields with headers, addresses, body text and attachments, and signatureState with S/MIME
 * results. parseMessage clears the per-message state, parses the message and calls readHeaders,
 * then hands the main part to decryptPart, verifySignature or routePart. Those three methods call
 * each other and walkParts recursively, so an encrypted part may hold a signed one and a signed
 * part may hold an encrypted one. routePart, walkParts, storeTextPart and storePart write the
 * final content into messageFields. Decryption needs decryptCert to be set before parsing, and
 * each signature check builds a chain validator from the chain settings and tears it down
 * afterwards.
 */
package app.signing;

import java.io.InputStream;
import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBPKCS7IssuerType;
import obnorix.Base.TSBString;
import obnorix.MIME.TElMIMEMessagePriority;
import obnorix.MIME.TElMailAddress;
import obnorix.MIME.TElMailAddressGroup;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMessagePartHandler;
import obnorix.MIME.TElMultiPartList;
import obnorix.SMIME.TElMessagePartHandlerSMime;

public final class MailReader extends ConfigPropertyHandler {
    /**
     * Charset for header decoding. When null or empty, parseMessage uses utf-8 and tells the
     * parser that no charset was set by the caller.
     */
    public String headerCharset;
    /**
     * Passed to the parser only when non-zero, so 0 leaves the parser's own header size limit in
     * place.
     */
    public int maxHeaderSize;
    /**
     * When null or empty, parseStream buffers the input in memory. Otherwise it buffers through a
     * temporary file at this path.
     */
    public String tempPath;
    /**
     * Charset for text bodies, handled the same way as headerCharset, with utf-8 as the fallback.
     */
    public String textCharset;
    /**
     * Validation time for certificate chains. A zero date means the current UTC time is used.
     * parseMessage sets it to the zero OLE date at the start of each parse.
     */
    public Date date;
    /**
     * Non-null only while verifySignature runs a chain validation. It is set back to null on both
     * the success and the failure path.
     */
    public TElX509CertificateValidator validator;
    public String subject;
    /**
     * Receiver of decryption, signature and chain events. It is null unless the owner passed to
     * the constructor implements MailReaderEvents, and every event call checks it for null first.
     */
    public MailReaderEvents listener;
    /**
     * Certificate, with its private key, that decryptPart puts into a temporary storage. It must
     * be set before an encrypted message is parsed, or decryption fails with "No decryption
     * certificate found".
     */
    public CertificateSpec decryptCert;
    /**
     * Copy of the signer certificate found by verifySignature in the signature's certificate
     * storage. It stays null when no stored certificate matches the first signer ID.
     */
    public CertificateSpec signCert;
    public final ChainValidationConfig chain;
    public final ExternalCryptoData externalCryptoSettings;
    public final MailMessageFields messageFields;
    public final MailSecurityInfoData signatureState;
    /**
     * Gathers the certificates the validator used while checking chains. parseMessage clears it,
     * so it holds results for one message only.
     */
    public final CertificateSpecList chainCollector;

    public final void setDecodeState(int i) {
        this.chain.decodeState = 1;
    }

    public final void disableVerify(boolean z) {
        this.chain.verifyEnabled = false;
    }

    /**
     * Dispatches a decoded part by kind. Attachments and parts that are neither text nor multipart
     * become attachment entries. Text parts go through storeTextPart, which overwrites any earlier
     * body of the same kind. Multipart containers are walked part by part.
     */
    public final void routePart(TElMessagePart tElMessagePart) {
        if (tElMessagePart.isAttachment() || (!tElMessagePart.isText() && !tElMessagePart.isMultipart())) {
            storePart(tElMessagePart);
        } else if (tElMessagePart.isText()) {
            storeTextPart(tElMessagePart);
        } else {
            walkParts(!(tElMessagePart instanceof TElMultiPartList) ? null : (TElMultiPartList) tElMessagePart);
        }
    }

    public final void setSkipChain(boolean z) {
        this.chain.chainEnabled = false;
    }

    /**
     * Decrypts an S/MIME part, records the cipher name and continues with the decrypted content. A
     * nested signature goes to verifySignature and anything else goes to routePart. The caller
     * must pass a part whose handler is an S/MIME handler.
     */
    public final void decryptPart(TElMessagePart tElMessagePart) {
        TElMessagePartHandlerSMime messagePartHandlerSMime;
        // Set before decoding, so the message counts as encrypted even when decryption fails
        // below.
        this.signatureState.decrypted = true;
        TElMessagePartHandler messagePartHandler = tElMessagePart.getMessagePartHandler();
        if (!(messagePartHandler instanceof TElMessagePartHandlerSMime)) {
            messagePartHandlerSMime = null;
        } else {
            messagePartHandlerSMime = (TElMessagePartHandlerSMime) messagePartHandler;
        }
        // A handler error here means the part has not been decrypted yet. The decryption
        // certificate is then supplied and decode is run again.
        if (messagePartHandlerSMime.getIsError()) {
            int i = 0;
            // Any result code other than 8194 fails at once with that code. With 8194, the
            // listener gets one event per recipient ID, but only when no decryption certificate
            // was set. This lets it supply decryptCert before the check that follows.
            if (messagePartHandlerSMime.getResultCode() != 8194) {
                ValueUtils.throwHexError(messagePartHandlerSMime.getResultCode(), "Failed to decrypt the message");
            } else if (this.decryptCert == null && this.listener != null && messagePartHandlerSMime.getDecoderCertIDs() != null) {
                int count = messagePartHandlerSMime.getDecoderCertIDs().getCount();
                for (int index = 0; index < count; index++) {
                    Object item = messagePartHandlerSMime.getDecoderCertIDs().getItem(index);
                    TElPKCS7Issuer issuer = !(item instanceof TElPKCS7Issuer) ? null : (TElPKCS7Issuer) item;
                    this.listener.fireDecryptionInfoNeeded(issuer.getIssuer().saveToDNString(), issuer.getSerialNumber(), issuer.getSubjectKeyIdentifier());
                }
            }
            // Checked after the events, so a listener that set decryptCert lets decryption go on.
            if (this.decryptCert == null) {
                ValueUtils.throwHexError(22020099, "No decryption certificate found");
            }
            // The storage holds only decryptCert and lives only for this decode call.
            TElMemoryCertStorage tElMemoryCertStorage = new TElMemoryCertStorage(null);
            Throwable th = null;
            try {
                tElMemoryCertStorage.add(this.decryptCert.certificate, true);
                messagePartHandlerSMime.setCertificatesStorage(tElMemoryCertStorage);
                i = messagePartHandlerSMime.decode(true);
            } catch (Throwable th2) {
                th = th2;
            }
            // The storage is detached before any rethrow, so the handler never keeps a reference
            // to it after this method, whether decode succeeded or threw.
            messagePartHandlerSMime.setCertificatesStorage(null);
            if (th != null) {
                throw rethrow(th);
            } else if (i == 9) {
                if (messagePartHandlerSMime.getResultCode() == 8194) {
                    ValueUtils.throwHexError(22020099, "No decryption certificate found");
                } else {
                    ValueUtils.throwHexError(messagePartHandlerSMime.getResultCode(), "Failed to decrypt the message");
                }
            } else {
                this.signatureState.encryptionAlgorithm = CryptoMappings.symmetricAlgorithmNameFromId(messagePartHandlerSMime.getDecoderCryptAlgorithm());
            }
        }
        // A signed payload goes to verifySignature. That method uses the decoded part when it has
        // its own handler, and otherwise the outer part, whose handler holds the signer data.
        if (!messagePartHandlerSMime.decoderIsSigned() || messagePartHandlerSMime.getDecodedPart() == null) {
            routePart(messagePartHandlerSMime.getDecodedPart());
        } else {
            verifySignature(messagePartHandlerSMime.getDecodedPart().getMessagePartHandler() != null ? messagePartHandlerSMime.getDecodedPart() : tElMessagePart);
        }
    }

    /**
     * Clears everything one message leaves behind, including both certificates, the chain settings
     * and the external crypto settings. It is called from the constructor and from reset5.
     * parseMessage clears only the message fields, the results and the collected certificates.
     */
    public final void resetState() {
        if (this.decryptCert != null) {
            this.decryptCert = null;
        }
        this.chain.reset();
        this.externalCryptoSettings.resetFields();
        this.messageFields.reset();
        this.signatureState.resetDefaults();
        LockableList collector = this.chainCollector;
        collector.clearElements();
        this.signCert = null;
    }

    public final void clearDate(String str) {
        this.date = ValueUtils.parseDateTime("");
    }

    /**
     * The stream wrapper is chosen by tempPath: memory when it is empty, a temporary file
     * otherwise. The wrapper is freed before any parse error is rethrown, so it is released on
     * both the success and the failure path.
     */
    public final void parseStream(InputStream inputStream) {
        TElStream tElStream = ValueUtils.isNullOrEmpty(this.tempPath) ? new TElMemoryStream(inputStream, null) : new TElTempFileStream(this.tempPath, inputStream);
        Throwable th = null;
        try {
            parseMessage(tElStream);
        } catch (Throwable th2) {
            th = th2;
        }
        tElStream.Free();
        if (th == null) {
            return;
        }
        throw rethrow(th);
    }

    public final void clearSubject(String str) {
        this.subject = "";
    }

    /**
     * Reads the decoded text of a part into messageFields. getText results 0 and 1 are both
     * accepted, and any other result raises an error naming the content type, the subtype and the
     * code.
     */
    public final void storeTextPart(TElMessagePart tElMessagePart) {
        TSBString tSBString = new TSBString();
        tSBString.value = "";
        int text = tElMessagePart.getText(tSBString);
        if (text == 0 || text == 1) {
            // HTML text is stored in messageFields.htmlText and other text in
            // messageFields.plainText. A later call replaces the earlier value.
            if (tElMessagePart.isTextHtml()) {
                this.messageFields.htmlText = tSBString.value;
            } else {
                this.messageFields.plainText = tSBString.value;
            }
        } else {
            ValueUtils.throwFormattedIndexError(22020098, "Failed to get text from part %s/%s with error code %d", new Object[]{tElMessagePart.getContentType(), tElMessagePart.getContentSubtype(), Integer.valueOf(text)});
        }
    }

    @Override
    public final void setProperty(String str, String str2) {
        // Chain validation properties take precedence over the names below. All names are compared
        // ignoring case, and unknown names go to the base class.
        if (this.chain.hasProperty(str)) {
            this.chain.setProperty(str, str2);
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "HeaderCharset")) {
            this.headerCharset = str2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "MaxHeaderSize")) {
            try {
                // The long is narrowed to int, so an out-of-range value wraps. For example,
                // 4294967297 becomes 1. Text that cannot be parsed raises "Invalid Int32 value".
                this.maxHeaderSize = (int) ValueUtils.parseLongValue(str2);
            } catch (Throwable unused) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{str2});
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "TextCharset")) {
            this.textCharset = str2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(str, "TempPath")) {
            this.tempPath = str2;
        } else {
            super.setProperty(str, str2);
        }
    }

    /**
     * Parses a message from the file at the given path. The file stream is freed before any error
     * is rethrown, in the same way as in parseStream.
     */
    public final void parseFile(String str) {
        TElFileStream tElFileStream = new TElFileStream(str, 66);
        Throwable th = null;
        try {
            parseMessage(tElFileStream);
        } catch (Throwable th2) {
            th = th2;
        }
        tElFileStream.Free();
        if (th == null) {
            return;
        }
        throw rethrow(th);
    }

    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        resetState();
    }

    /**
     * Appends each plain address of the list to target, then each member of each address group,
     * tagged with that group's name. Nothing is added when the list or target is null or the list
     * is empty, and null addresses are skipped. Entries are appended, so target keeps whatever it
     * held before.
     */
    public final void addAddresses(MailAddressStore target, TElMailAddressList tElMailAddressList) {
        if (tElMailAddressList != null && tElMailAddressList.getCount() != 0 && target != null) {
            int count = tElMailAddressList.getCount();
            for (int i = 0; i < count; i++) {
                TElMailAddress address = tElMailAddressList.getAddress(i);
                if (address != null) {
                    target.add(new MailAddressEntry(address.getAlias(), address.getAddress()));
                }
            }
            int groupsCount = tElMailAddressList.getGroupsCount();
            // The do-while loops run only when the count is at least 1. With 0 groups, groupsCount
            // - 1 is -1 and the loop is skipped.
            if (groupsCount - 1 >= 0) {
                int i2 = 0;
                do {
                    TElMailAddressGroup group = tElMailAddressList.getGroup(i2);
                    int addressesCount = group.getAddressesCount();
                    if (addressesCount - 1 >= 0) {
                        int i3 = 0;
                        do {
                            TElMailAddress address2 = group.getAddress(i3);
                            if (address2 != null) {
                                MailAddressEntry addressEntry = new MailAddressEntry(address2.getAlias(), address2.getAddress());
                                // Grouped addresses carry the group name, trimmed before
                                // and after quote stripping.
                                addressEntry.groupName = SBStrUtils.stringTrim(ObnoRixHelper.stripQuotes(SBStrUtils.stringTrim(group.getName())));
                                target.add(addressEntry);
                            }
                            i3++;
                        } while (i3 != addressesCount);
                    }
                    i2++;
                } while (i2 != groupsCount);
            }
        }
    }

    /**
     * Records signing time, hash algorithm, signer certificate and signature result for an S/MIME
     * signed part. It then processes the signed content and, when the signature is correct,
     * validates the signer's certificate chain. The part's handler must be an S/MIME handler.
     */
    public final void verifySignature(TElMessagePart tElMessagePart) {
        int i;
        this.signatureState.signed = true;
        TElMessagePartHandler messagePartHandler = tElMessagePart.getMessagePartHandler();
        if (!(messagePartHandler instanceof TElMessagePartHandlerSMime)) {
            messagePartHandler = null;
        }
        TElMessagePartHandlerSMime tElMessagePartHandlerSMime = (TElMessagePartHandlerSMime) messagePartHandler;
        // One-element arrays act as out flags for fireSignatureFound. The second one, if left
        // true, allows chain validation below.
        boolean[] zArr = {true};
        boolean[] zArr2 = {true};
        this.signatureState.signingTime = tElMessagePartHandlerSMime.getDecoderSignTime();
        this.signatureState.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(tElMessagePartHandlerSMime.getDecoderHashAlgorithm());
        TElPKCS7Issuer tElPKCS7Issuer;
        // Only the first signer ID is examined. When no IDs exist, signCert keeps its value from
        // before this call.
        if (tElMessagePartHandlerSMime.getDecoderCertIDs() == null || tElMessagePartHandlerSMime.getDecoderCertIDs().getCount() == 0) {
            tElPKCS7Issuer = null;
        } else {
            Object item = tElMessagePartHandlerSMime.getDecoderCertIDs().getItem(0);
            if (!(item instanceof TElPKCS7Issuer)) {
                item = null;
            }
            tElPKCS7Issuer = (TElPKCS7Issuer) item;
            TElCustomCertStorage decoderSignCertStorage = tElMessagePartHandlerSMime.getDecoderSignCertStorage();
            CertificateSpec certificateSpec = null;
            if (decoderSignCertStorage != null && decoderSignCertStorage.getCount() != 0 && tElPKCS7Issuer != null) {
                int count = decoderSignCertStorage.getCount();
                for (int i2 = 0; i2 < count; i2++) {
                    TElX509Certificate certificate = decoderSignCertStorage.getCertificate(i2);
                    // A certificate matches either by issuer name plus serial number or by subject
                    // key identifier, depending on which form the signer ID uses. The first match
                    // is cloned, and the loop stops there.
                    if ((tElPKCS7Issuer.getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber && SBRDN.compareRDN(tElPKCS7Issuer.getIssuer(), certificate.getIssuerRDN()) && SBBufferUtils.compareContent(tElPKCS7Issuer.getSerialNumber(), certificate.getSerialNumber())) || (tElPKCS7Issuer.getIssuerType() == TSBPKCS7IssuerType.itSubjectKeyIdentifier && SBBufferUtils.compareContent(tElPKCS7Issuer.getSubjectKeyIdentifier(), certificate.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier()))) {
                        certificateSpec = new CertificateSpec();
                        certificate.clone(certificateSpec.certificate, false);
                        break;
                    }
                }
            }
            // Set even when no certificate matched, so signCert becomes null in that case.
            this.signCert = certificateSpec;
        }
        MailReaderEvents foundListener = this.listener;
        if (foundListener != null && tElPKCS7Issuer != null) {
            foundListener.fireSignatureFound(tElPKCS7Issuer.getIssuer().saveToDNString(), tElPKCS7Issuer.getSerialNumber(), tElPKCS7Issuer.getSubjectKeyIdentifier(), this.signCert != null, zArr, zArr2);
        }
        // Signature result: 0 when the library reports a correct signature. Otherwise it is 2 if
        // error bit 8 or bit 128 is set, and 4 for any other error. For example, errors 136
        // contain both bits and give 2, while errors 16 give 4.
        if (tElMessagePartHandlerSMime.getDecoderSignIsCorrectly()) {
            this.signatureState.signatureValidation = 0;
        } else {
            MailSecurityInfoData securityInfo = this.signatureState;
            if ((tElMessagePartHandlerSMime.getErrors() & 8) != 0 || (tElMessagePartHandlerSMime.getErrors() & 128) != 0) {
                i = 2;
            } else {
                i = 4;
            }
            securityInfo.signatureValidation = i;
        }
        MailReaderEvents validatedListener = this.listener;
        if (validatedListener != null) {
            // The event reports the matched certificate's identifiers when one was found, and
            // otherwise the raw signer ID. Without either, no event is fired.
            CertificateSpec certificateSpec2 = this.signCert;
            if (certificateSpec2 != null) {
                validatedListener.fireSignatureValidated(certificateSpec2.getIssuerName(), this.signCert.getSerialNumber(), this.signCert.getSubjectKeyIdentifier(), this.signatureState.signatureValidation);
            } else if (tElPKCS7Issuer != null) {
                validatedListener.fireSignatureValidated(tElPKCS7Issuer.getIssuer().saveToDNString(), tElPKCS7Issuer.getSerialNumber(), tElPKCS7Issuer.getSubjectKeyIdentifier(), this.signatureState.signatureValidation);
            }
        }
        // No decoded part means a detached signature. The content is then the first sibling that
        // is not application/pkcs7-signature, and a content part with its own handler is treated
        // as encrypted.
        if (tElMessagePartHandlerSMime.getDecodedPart() == null) {
            boolean z = tElMessagePart instanceof TElMultiPartList;
            if (z) {
                TElMultiPartList multiPartList = (TElMultiPartList) tElMessagePart;
                int partsCount = multiPartList.getPartsCount();
                for (int i3 = 0; i3 < partsCount; i3++) {
                    TElMessagePart part = multiPartList.getPart(i3);
                    // The first part that is not the detached signature carries the content
                    if (!part.isApplication() || !SBStrUtils.stringEquals(part.getContentSubtype(), "pkcs7-signature", true)) {
                        if (part.getMessagePartHandler() == null) {
                            routePart(part);
                        } else {
                            decryptPart(part);
                        }
                        break;
                    }
                }
            } else {
                routePart(tElMessagePart);
            }
        } else if (tElMessagePartHandlerSMime.getDecodedPart().getMessagePartHandler() == null || !(tElMessagePartHandlerSMime.getDecodedPart().getMessagePartHandler() instanceof TElMessagePartHandlerSMime)) {
            routePart(tElMessagePartHandlerSMime.getDecodedPart());
        } else {
            decryptPart(tElMessagePartHandlerSMime.getDecodedPart());
        }
        // Chain validation runs only after the content has been processed, and only for a correct
        // signature with a matched signer certificate where the listener left the flag set.
        if (this.signatureState.signatureValidation == 0 && ValueUtils.unpackBoolRef(zArr2) && this.signCert != null) {
            try {
                this.chain.reset5();
                this.validator = new TElX509CertificateValidator();
                this.chain.configureValidator(this.validator);
                this.chain.validator.attach(this.validator);
            } catch (Throwable th3) {
                TElX509CertificateValidator tElX509CertificateValidator2 = this.validator;
                if (tElX509CertificateValidator2 != null) {
                    this.chain.validator.detach(tElX509CertificateValidator2);
                }
                ChainValidationConfig chainConfig = this.chain;
                chainConfig.knownCertificates.clear();
                chainConfig.trustedCertificates.clear();
                chainConfig.knownCrls.clear();
                chainConfig.knownOcspResponses.clear();
                chainConfig.extraCertificates.clear();
                this.validator = null;
                throw th3;
            }
            Throwable th = null;
            try {
                fireIntercept(0, "MailReader.BeforeChainValidate.Validator", this.validator);
                // Since parseMessage zeroes date before any verification, the current UTC time is
                // used unless date is set again while the parse runs.
                Date dateTimeUtcNow = ValueUtils.isZeroDate(this.date) ? SBDateUtils.dateTimeUtcNow() : this.date;
                TElX509CertificateValidateResult tElX509CertificateValidateResult = new TElX509CertificateValidateResult();
                // The signature's own certificate storage is offered to the validator as extra
                // certificates for building the chain.
                this.validator.validate(this.signCert.certificate, tElMessagePartHandlerSMime.getDecoderSignCertStorage(), false, dateTimeUtcNow, tElX509CertificateValidateResult);
                this.signatureState.chainValidity = CryptoMappings.message2ErrorCode(tElX509CertificateValidateResult.Validity);
                this.signatureState.chainReason = tElX509CertificateValidateResult.Reason;
                this.signatureState.chainValidationLog = this.validator.getInternalLogger().getLog().getText();
                // Certificates the validator used are added to chainCollector, so after a message
                // holding several signatures it lists those of every validation.
                StorageCopyUtils.addCertificatesFrom(this.validator.getUsedCertificates(), this.chainCollector, false, true);
                MailReaderEvents chainListener = this.listener;
                if (chainListener != null) {
                    chainListener.fireChainValidated(this.signCert.getSubjectName(), this.signatureState.chainValidity, this.signatureState.chainReason);
                }
            } catch (Throwable th2) {
                th = th2;
            }
            // Cleanup runs whether or not validation threw. The validator is detached and the
            // configured lists are emptied, so each validation must add its certificates again
            // through configureValidator.
            TElX509CertificateValidator tElX509CertificateValidator = this.validator;
            if (tElX509CertificateValidator != null) {
                this.chain.validator.detach(tElX509CertificateValidator);
            }
            ChainValidationConfig chainConfig = this.chain;
            chainConfig.knownCertificates.clear();
            chainConfig.trustedCertificates.clear();
            chainConfig.knownCrls.clear();
            chainConfig.knownOcspResponses.clear();
            chainConfig.extraCertificates.clear();
            this.validator = null;
            if (th != null) {
                throw rethrow(th);
            }
        }
    }

    /**
     * Parses one message from the stream and fills all result fields. Results from an earlier
     * parse are cleared first, but decryptCert and the chain settings are kept.
     */
    public final void parseMessage(TElStream tElStream) {
        int i;
        String str;
        String str2;
        this.messageFields.reset();
        this.signatureState.resetDefaults();
        LockableList collector = this.chainCollector;
        collector.clearElements();
        this.date = ValueUtils.fromOleDate(0.0d);
        Throwable th = null;
        this.signCert = null;
        TElMessage tElMessage = new TElMessage("");
        // Cleared only when the parsed message turns out to have no main part
        boolean z = true;
        try {
            // A non-empty caller charset is passed together with a true flag. The utf-8 default is
            // passed with a false flag.
            boolean z2 = !ValueUtils.isNullOrEmpty(this.headerCharset);
            if (z2) {
                str = this.headerCharset;
            } else {
                str = "utf-8";
            }
            boolean z3 = !ValueUtils.isNullOrEmpty(this.textCharset);
            if (z3) {
                str2 = this.textCharset;
            } else {
                str2 = "utf-8";
            }
            int i2 = this.maxHeaderSize;
            if (i2 != 0) {
                tElMessage.setMaxHeaderSize(i2);
            }
            try {
                // Parse results 0, 1 and 9 are all accepted. Headers and content are read for each
                // of them, and any other result raises an error with the code.
                i = tElMessage.parseMessage(tElStream, str, str2, (short) 2, z2, z3, true);
                fireIntercept(0, "MailReader.Parsed.Message", tElMessage);
            } catch (Exception e) {
                CodeUtils.throwError(22020098, "Failed to assemble the mail message", e);
                i = 9;
            }
            if (i == 0 || i == 1 || i == 9) {
                readHeaders(tElMessage);
                if (tElMessage.getMainPart() == null) {
                    z = false;
                } else if (tElMessage.getMainPart().getMessagePartHandler() instanceof TElMessagePartHandlerSMime) {
                    TElMessagePart mainPart = tElMessage.getMainPart();
                    if (mainPart.getMessagePartHandler() instanceof TElMessagePartHandlerSMime) {
                        TElMessagePartHandler messagePartHandler = mainPart.getMessagePartHandler();
                        if (!(messagePartHandler instanceof TElMessagePartHandlerSMime)) {
                            messagePartHandler = null;
                        }
                        TElMessagePartHandlerSMime tElMessagePartHandlerSMime = (TElMessagePartHandlerSMime) messagePartHandler;
                        if (tElMessagePartHandlerSMime.decoderIsCrypted()) {
                            decryptPart(mainPart);
                        } else if (tElMessagePartHandlerSMime.decoderIsSigned()) {
                            verifySignature(mainPart);
                        } else {
                            routePart(mainPart);
                        }
                    } else {
                        routePart(mainPart);
                    }
                } else {
                    routePart(tElMessage.getMainPart());
                }
            } else {
                ValueUtils.throwFormattedIndexError(22020098, "Failed to parse a message with error code %d", new Object[]{Integer.valueOf(i)});
            }
        } catch (Throwable th2) {
            th = th2;
        }
        // A caught error is rethrown unless the message was found to have no main part, in which
        // case parsing ends quietly.
        if (z && th != null) {
            throw rethrow(th);
        }
    }

    /**
     * Walks a multipart container. The first non-attachment text/plain part fills plainText and
     * the first non-attachment text/html part fills htmlText. Nested multiparts are walked
     * recursively and every other part becomes an attachment entry. The related, alternative and
     * other branches apply the same rules.
     */
    public final void walkParts(TElMultiPartList tElMultiPartList) {
        int i = 0;
        if (SBStrUtils.stringEquals(tElMultiPartList.getContentSubtype(), "related", true)) {
            int partsCount2 = tElMultiPartList.getPartsCount();
            if (partsCount2 - 1 >= 0) {
                do {
                    TElMessagePart part = tElMultiPartList.getPart(i);
                    // A text part arriving after its slot is already filled is stored as an
                    // attachment. For example, in an alternative with two text/plain parts, the
                    // second becomes an attachment entry.
                    if (part.isTextPlain() && !part.isAttachment() && ValueUtils.isNullOrEmpty(this.messageFields.plainText)) {
                        storeTextPart(part);
                    } else if (!part.isTextHtml() || part.isAttachment() || !ValueUtils.isNullOrEmpty(this.messageFields.htmlText)) {
                        if (part.isMultipart()) {
                            walkParts(!(part instanceof TElMultiPartList) ? null : (TElMultiPartList) part);
                        } else {
                            storePart(part);
                        }
                    } else {
                        storeTextPart(part);
                    }
                    i++;
                } while (i != partsCount2);
            }
        } else if (SBStrUtils.stringEquals(tElMultiPartList.getContentSubtype(), "alternative", true)) {
            int partsCount3 = tElMultiPartList.getPartsCount();
            if (partsCount3 - 1 >= 0) {
                do {
                    TElMessagePart part2 = tElMultiPartList.getPart(i);
                    if (part2.isTextPlain() && !part2.isAttachment() && ValueUtils.isNullOrEmpty(this.messageFields.plainText)) {
                        storeTextPart(part2);
                    } else if (!part2.isTextHtml() || part2.isAttachment() || !ValueUtils.isNullOrEmpty(this.messageFields.htmlText)) {
                        if (part2.isMultipart()) {
                            walkParts(!(part2 instanceof TElMultiPartList) ? null : (TElMultiPartList) part2);
                        } else {
                            storePart(part2);
                        }
                    } else {
                        storeTextPart(part2);
                    }
                    i++;
                } while (i != partsCount3);
            }
        } else {
            int partsCount4 = tElMultiPartList.getPartsCount();
            if (partsCount4 - 1 >= 0) {
                do {
                    TElMessagePart part3 = tElMultiPartList.getPart(i);
                    if (part3.isTextPlain() && !part3.isAttachment() && ValueUtils.isNullOrEmpty(this.messageFields.plainText)) {
                        storeTextPart(part3);
                    } else if (!part3.isTextHtml() || part3.isAttachment() || !ValueUtils.isNullOrEmpty(this.messageFields.htmlText)) {
                        if (part3.isMultipart()) {
                            walkParts(!(part3 instanceof TElMultiPartList) ? null : (TElMultiPartList) part3);
                        } else {
                            storePart(part3);
                        }
                    } else {
                        storeTextPart(part3);
                    }
                    i++;
                } while (i != partsCount4);
            }
        }
    }

    @Override
    public final String getProperty(String str) {
        if (this.chain.hasProperty(str)) {
            return this.chain.getProperty(str);
        }
        if (ValueUtils.equalsIgnoreCaseNullable(str, "HeaderCharset")) {
            return this.headerCharset;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(str, "MaxHeaderSize")) {
            return Long.toString((long) this.maxHeaderSize);
        }
        if (ValueUtils.equalsIgnoreCaseNullable(str, "TempPath")) {
            return this.tempPath;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(str, "TextCharset")) {
            return this.textCharset;
        }
        return super.getProperty(str);
    }

    /**
     * Copies the headers of the parsed message into messageFields: sender, address lists, dates,
     * flags, identifiers, priority and every non-standard header. The message must have a main
     * part, because its header is read at the end.
     */
    public final void readHeaders(TElMessage tElMessage) {
        int i = 0;
        TElMailAddressList sender = tElMessage.getSender();
        if (!(sender == null || tElMessage.getSender().getCount() == 0)) {
            // Only the first sender address is kept, copied into the existing sender entry rather
            // than replacing the object.
            TElMailAddress address = tElMessage.getSender().getAddress(0);
            if (address != null) {
                MailAddressEntry addressEntry = new MailAddressEntry(address.getAlias(), address.getAddress());
                MailAddressEntry sender2 = this.messageFields.sender;
                if (addressEntry != sender2) {
                    sender2.assign(addressEntry);
                }
            }
        }
        TElMailAddressList from = tElMessage.getFrom();
        addAddresses(this.messageFields.from, from);
        TElMailAddressList to_ = tElMessage.getTo_();
        addAddresses(this.messageFields.sendTo, to_);
        TElMailAddressList cc = tElMessage.getCC();
        addAddresses(this.messageFields.cc, cc);
        TElMailAddressList bcc = tElMessage.getBCC();
        addAddresses(this.messageFields.bcc, bcc);
        addAddresses(this.messageFields.replyTo, tElMessage.getReplyTo());
        this.messageFields.comments = tElMessage.getComments();
        // The date is formatted and parsed back, so messageDate holds the value in this code's own
        // date form.
        Date[] dateArr = {ValueUtils.fromOleDate(0.0d)};
        // hasDate and messageDate are set only when the message carries a date the library can
        // read.
        if (tElMessage.getDate(dateArr)) {
            MailMessageFields dateFields = this.messageFields;
            String formatted = ValueUtils.formatDateTime(ValueUtils.unpackDateRef(dateArr));
            dateFields.messageDate = ValueUtils.parseDateTime(formatted);
            dateFields.hasDate = true;
        }
        // Receipt flags are only ever set to true here. parseMessage resets messageFields before
        // this runs, so a flag never carries over from an earlier message.
        if (tElMessage.getRequestDeliveryReceipt()) {
            this.messageFields.deliveryReceipt = true;
        }
        this.messageFields.messageId = tElMessage.getMessageID();
        // hasId is set even when the Message-ID value is empty.
        this.messageFields.hasId = true;
        this.messageFields.inReplyTo = tElMessage.getInReplyTo();
        this.messageFields.keywords = tElMessage.getKeywords();
        this.messageFields.mailer = tElMessage.getHeaderFieldValues("X-Mailer");
        TElMIMEMessagePriority priority = tElMessage.getPriority();
        boolean mimeInitialized = ObnoRixHelper.mimeInitialized;
        int importance;
        // Library priorities map to 0 through 4: lowest 0, low 1, high 3, highest 4. Normal, any
        // other value and a missing priority all give 2.
        if (priority != null) {
            if (priority == TElMIMEMessagePriority.mpLowest) {
                importance = 0;
            } else if (priority == TElMIMEMessagePriority.mpLow) {
                importance = 1;
            } else if (priority == TElMIMEMessagePriority.mpHigh) {
                importance = 3;
            } else if (priority == TElMIMEMessagePriority.mpHighest) {
                importance = 4;
            } else {
                importance = 2;
            }
        } else {
            importance = 2;
        }
        if (importance < 0 || importance > 4) {
            ValueUtils.throwHexError(1048580, "Unsupported mail message priority");
        }
        this.messageFields.priority = importance;
        if (tElMessage.getRequestReadReceipt()) {
            this.messageFields.readReceipt = true;
        }
        this.messageFields.references = tElMessage.getReferences();
        this.messageFields.returnPath = tElMessage.getReturnPath();
        this.messageFields.subject = tElMessage.getSubject();
        // Custom headers are gathered in two passes, address-type fields first and then plain
        // fields. Names accepted by isStandardHeaderName are skipped, and the rest are appended as
        // name and body pairs in header order.
        int mailAddressListCount = tElMessage.getMainPart().getHeader().getMailAddressListCount();
        if (mailAddressListCount - 1 >= 0) {
            int i2 = 0;
            do {
                TElMailAddressList mailAddressList = tElMessage.getMainPart().getHeader().getMailAddressList(i2);
                if (!ObnoRixHelper.isStandardHeaderName(mailAddressList.getFieldName())) {
                    NameValuePair nameValuePair = new NameValuePair(mailAddressList.getFieldName(), mailAddressList.getFieldBody());
                    this.messageFields.headers.add(nameValuePair);
                }
                i2++;
            } while (i2 != mailAddressListCount);
        }
        int fieldsCount = tElMessage.getMainPart().getHeader().getFieldsCount();
        if (fieldsCount - 1 >= 0) {
            do {
                TElMessageHeaderField field = tElMessage.getMainPart().getHeader().getField(i);
                if (!ObnoRixHelper.isStandardHeaderName(field.getName())) {
                    NameValuePair nameValuePair2 = new NameValuePair(field.getName(), field.getBody());
                    this.messageFields.headers.add(nameValuePair2);
                }
                i++;
            } while (i != fieldsCount);
        }
    }

    /**
     * Turns a part into an attachment entry with content type, subtype, description, content ID,
     * file name, dates, size and a copy of the data. The entry is appended to
     * messageFields.attachments.
     */
    public final void storePart(TElMessagePart tElMessagePart) {
        FileEntry entry = new FileEntry();
        entry.setNames(tElMessagePart.getContentType());
        entry.suffix = tElMessagePart.getContentSubtype();
        entry.label = tElMessagePart.getContentDescription();
        entry.comment = tElMessagePart.getContentID();
        // -1 marks an unknown size. It is replaced below by the size parameter when one can be
        // parsed, and otherwise by the payload length.
        entry.offset = -1L;
        TElMessageHeaderField headerFields = tElMessagePart.getHeaderFields("Content-Disposition");
        if (headerFields != null) {
            entry.tag = headerFields.getParamValue("filename");
            String paramValue = headerFields.getParamValue("creation-date");
            String str = "";
            boolean mimeInitialized = ObnoRixHelper.mimeInitialized;
            Date[] dateArr = {SBDateUtils.emptyDateTime()};
            // Each of the three dates is parsed as an RFC 822 time. A missing or unreadable value
            // leaves the string empty, and the field gets whatever parseDateTime returns for an
            // empty string.
            if (SBDateUtils.rfc822TimeStringToUniversalTime(paramValue, dateArr)) {
                str = ValueUtils.formatDateTime(ValueUtils.unpackDateRef(dateArr));
            }
            entry.createdTime = ValueUtils.parseDateTime(str);
            String paramValue2 = headerFields.getParamValue("modification-date");
            String str2 = "";
            Date[] dateArr2 = {SBDateUtils.emptyDateTime()};
            if (SBDateUtils.rfc822TimeStringToUniversalTime(paramValue2, dateArr2)) {
                str2 = ValueUtils.formatDateTime(ValueUtils.unpackDateRef(dateArr2));
            }
            entry.lastModified = ValueUtils.parseDateTime(str2);
            String paramValue3 = headerFields.getParamValue("read-date");
            String str3 = "";
            Date[] dateArr3 = {SBDateUtils.emptyDateTime()};
            if (SBDateUtils.rfc822TimeStringToUniversalTime(paramValue3, dateArr3)) {
                str3 = ValueUtils.formatDateTime(ValueUtils.unpackDateRef(dateArr3));
            }
            entry.expiryDate = ValueUtils.parseDateTime(str3);
            // -1 is passed as the fallback, so a size parameter that cannot be parsed leaves the
            // entry marked as unknown.
            entry.offset = ValueUtils.parseLongOr(-1L, headerFields.getParamValue("size"));
        }
        // The Content-Type name parameter is used only when Content-Disposition gives no filename.
        if (ValueUtils.isNullOrEmpty(entry.tag)) {
            TElMessageHeaderField headerFields2 = tElMessagePart.getHeaderFields("Content-Type");
            if (headerFields2 != null) {
                entry.tag = headerFields2.getParamValue("name");
            }
        }
        byte[] bArr = ValueUtils.cloneBytes(ValueUtils.unpackBytesRef(tElMessagePart.getData()));
        entry.payload = bArr;
        // For example, a part without a size parameter that carries 1024 bytes of data gets offset
        // 1024, and a part with no data gets 0.
        if (entry.offset == -1L) {
            entry.offset = bArr != null ? bArr.length : 0;
        }
        this.messageFields.attachments.add(entry);
    }

    /**
     * Sets up the reader for the given owner objects. The final fields are created before
     * resetState runs, because resetState calls into each of them.
     */
    public MailReader(Object obj, Object obj2) {
        super(obj, obj2);
        // The owner object becomes the listener only when it implements MailReaderEvents.
        // Otherwise no events are fired.
        if (obj instanceof MailReaderEvents) {
            this.listener = (MailReaderEvents) obj;
        }
        ObnoRixHelper.initMimeOnce();
        this.decryptCert = null;
        this.signCert = null;
        this.chain = new ChainValidationConfig();
        this.externalCryptoSettings = new ExternalCryptoData();
        this.messageFields = new MailMessageFields();
        this.signatureState = new MailSecurityInfoData();
        this.chainCollector = new CertificateSpecList();
        resetState();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics let a checked exception pass the compiler unchecked. Callers write throw
        // rethrow(th) so that flow analysis sees the branch end, although the call itself always
        // throws the original object.
        throw (T) thrown;
    }
}
