package app.signing;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;

public final class CertificateManager extends ConfigPropertyHandler implements TSBCSRRemoteSignEvent.Callback, TSBCertRemoteSignEvent.Callback {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    public CertificateSpec certificate;
    public CertificateSpec caCertificate;
    public String tempDirectory;
    public String pfxParameters;
    public SignEvents2 externalSigner;
    public CertificateSpec pendingEntry;
    public CertificateSpec altCertificate;
    public final ProtocolSettings2 resetter;

    public final void createSample(int source, String sampleType, String subject) {
        if (source == 1) {
            // pendingEntry is the single reusable entry. Once attached, certificate and
            // pendingEntry refer to the same object, and reset clears whatever it held before.
            if (this.certificate == null) {
                this.certificate = this.pendingEntry;
            }
            this.certificate.reset();
            this.certificate.source = 1;
            // This manager is registered as the remote-sign handler on the object being prepared.
            this.certificate.certificate.setOnRemoteSign(new TSBCertRemoteSignEvent(this));

            boolean shouldEnroll = true;
            if (sampleType != null && sampleType.equals("tls")) {
                this.certificate.certificate.generateSampleForTLSServer(subject, shouldEnroll);
                return;
            }
            if (sampleType != null && sampleType.equals("tls-client")) {
                this.certificate.certificate.generateSampleForTLSClient(subject, shouldEnroll);
                return;
            }
            if (sampleType != null && sampleType.equals("email")) {
                this.certificate.certificate.generateSampleForSMIME(subject, shouldEnroll);
                return;
            }

            // Any sampleType other than the three recognised ones, including null, produces a
            // general-purpose sample.
            this.certificate.certificate.generateSample(subject, shouldEnroll);
            return;
        }

        if (source != 2) {
            ValueUtils.throwHexError(0x100001, "Unsupported certificate type");
            return;
        }

        if (sampleType != null && sampleType.length() > 0) {
            // sampleType is known to be non-empty here, so the message always includes it. The
            // attached object has not been reset yet, so rejecting the purpose leaves it intact.
            String detail = sampleType != null ? "CSR purpose not supported: " + sampleType : "CSR purpose not supported: ";
            ValueUtils.throwHexError(0x100001, detail);
            return;
        }

        if (this.certificate == null) {
            this.certificate = this.pendingEntry;
        }
        this.certificate.reset();
        this.certificate.source = 2;
        this.certificate.certificateRequest.setOnRemoteSign(new TSBCSRRemoteSignEvent(this));
        // The subject is cleared first, so a call with an empty subject leaves the request with no
        // subject entries at all.
        this.certificate.certificateRequest.getSubject().clear();

        if (subject != null && subject.length() > 0) {
            boolean parsedDn = this.certificate.certificateRequest.getSubject().loadFromDNString(subject, true);
            // fall back to a plain common name when the subject is not a usable DN
            if (!parsedDn || this.certificate.certificateRequest.getSubject().getCount() == 0) {
                byte[] oid = SBConstants.SB_CERT_OID_COMMON_NAME.Data;
                byte[] commonName = SBStrUtils.strToUTF8(subject);
                // 0xC is the ASN.1 UTF8String tag, which matches the UTF-8 encoding of the value
                // above.
                this.certificate.certificateRequest.getSubject().add(oid, commonName, (byte) 0xC);
            }
        }
    }

    public final void generateCertificate(int keyBits) {
        try {
            if (this.certificate == null) {
                ValueUtils.throwHexError(0x100002, "No certificate provided");
                return;
            }

            // Source 1 is a certificate and source 2 a certificate request; createSample and the
            // load methods set these values. With no caCertificate the certificate is generated on
            // its own; otherwise the CA certificate takes part in signing.
            if (this.certificate.source == 1) {
                if (this.caCertificate == null) {
                    String publicKeyAlgorithm = this.certificate.publicKeyAlgorithm;
                    // With an empty publicKeyAlgorithm the defaults algId 8 and hash 0 are passed
                    // on. A named algorithm starts from hash 0x7104. A hashIdFromName result of
                    // 0x7FFF leaves that default in place.
                    int hashAlg = 0x7104;
                    int algId = 8;
                    if (publicKeyAlgorithm != null && publicKeyAlgorithm.length() > 0) {
                        algId = CryptoMappings.algorithmIdByName(this.certificate.publicKeyAlgorithm);

                        int hashId = CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm());
                        if (hashId != 0x7FFF) {
                            hashAlg = hashId;
                        }
                        algId = SBConstants.getSigAlgorithmByHashAlgorithm(algId, hashAlg);
                    } else {
                        hashAlg = 0;
                    }

                    int signKeyAlgId = SBConstants.getKeyAlgorithmBySigAlgorithm(algId);
                    TElAlgorithmIdentifier sigAlg = TElAlgorithmIdentifier.createByAlgorithm(null, algId);
                    TElAlgorithmIdentifier keyAlg = TElAlgorithmIdentifier.createByAlgorithm(null, signKeyAlgId);
                    applyAlgorithmParams(keyAlg, signKeyAlgId);
                    applyRsaPssHash(keyAlg, sigAlg, hashAlg);
                    fireObjectEvent(0, "CertificateManager.BeforeGenerate.Certificate", this.certificate.certificate);
                    this.certificate.certificate.generate(keyAlg, sigAlg, keyBits);
                    fireObjectEvent(0, "CertificateManager.AfterGenerate.Certificate", this.certificate.certificate);
                    return;
                }

                String keyAlgName = this.certificate.publicKeyAlgorithm;
                int keyAlgId = 0;
                if (keyAlgName != null && keyAlgName.length() > 0) {
                    keyAlgId = CryptoMappings.algorithmIdByName(this.certificate.publicKeyAlgorithm);
                }

                int hashAlg = 0x7104;
                int algId;
                // getHashAlgorithm is assumed non-null here. Either way the signature algorithm
                // comes from the CA's key algorithm, not from the new certificate's key.
                if (this.certificate.getHashAlgorithm().length() > 0) {
                    int hashId = CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm());
                    if (hashId != 0x7FFF) {
                        hashAlg = hashId;
                    }

                    int caKeyAlgId = this.caCertificate.certificate.getPublicKeyAlgorithm();
                    algId = SBConstants.getSigAlgorithmByHashAlgorithm(caKeyAlgId, hashAlg);
                    this.certificate.certificate.setPreferredHashAlgorithm(hashAlg);
                } else {
                    int caKeyAlgId = this.caCertificate.certificate.getPublicKeyAlgorithm();
                    algId = SBConstants.getSigAlgorithmByKeyAlgorithm(caKeyAlgId);
                }

                TElAlgorithmIdentifier sigAlg = TElAlgorithmIdentifier.createByAlgorithm(null, algId);
                TElAlgorithmIdentifier keyAlg = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgId);
                applyAlgorithmParams(keyAlg, keyAlgId);
                applyRsaPssHash(keyAlg, sigAlg, hashAlg);

                // At level 2 signing goes through the remote-sign callback, with the resetter
                // deciding whether the hash is computed externally.
                if (this.resetter.level == 2) {
                    this.certificate.certificate.getRemoteSigningParams().setCertificateIndex(0);
                    this.certificate.certificate.getRemoteSigningParams().setExternalHashCalculation(this.resetter.enabled);
                }

                // Before-events fire before generate, so handlers can still adjust the objects
                // that generate uses.
                fireObjectEvent(0, "CertificateManager.BeforeGenerate.CACertificate", this.caCertificate.certificate);
                fireObjectEvent(0, "CertificateManager.BeforeGenerate.Certificate", this.certificate.certificate);
                this.certificate.certificate.generate(this.caCertificate.certificate, keyAlg, sigAlg, keyBits);
                fireObjectEvent(0, "CertificateManager.AfterGenerate.Certificate", this.certificate.certificate);
                return;
            }

            if (this.certificate.source == 2) {
                if (this.caCertificate == null) {
                    String csrKeyAlgName = this.certificate.getPublicKeyAlgorithm();
                    int algId = 8;
                    int hashAlg = 0x7104;
                    if (csrKeyAlgName != null && csrKeyAlgName.length() > 0) {
                        int keyAlgId = CryptoMappings.algorithmIdByName(this.certificate.getPublicKeyAlgorithm());
                        // Negative results and 0x7FFF from the name lookup both become key
                        // algorithm 0.
                        if (keyAlgId < 0 || keyAlgId == 0x7FFF) {
                            keyAlgId = 0;
                        }

                        hashAlg = this.certificate.hashAlgorithm;
                        if (hashAlg == 0x7FFF) {
                            hashAlg = 0x7104;
                        }
                        algId = SBConstants.getSigAlgorithmByHashAlgorithm(keyAlgId, hashAlg);
                    }

                    int signKeyAlgId = SBConstants.getKeyAlgorithmBySigAlgorithm(algId);
                    TElAlgorithmIdentifier sigAlg = TElAlgorithmIdentifier.createByAlgorithm(null, algId);
                    TElAlgorithmIdentifier keyAlg = TElAlgorithmIdentifier.createByAlgorithm(null, signKeyAlgId);
                    applyAlgorithmParams(keyAlg, signKeyAlgId);
                    applyRsaPssHash(keyAlg, sigAlg, hashAlg);
                    if (this.resetter.level == 2) {
                        this.certificate.certificateRequest.getRemoteSigningParams().setCertificateIndex(0);
                        this.certificate.certificateRequest.getRemoteSigningParams().setExternalHashCalculation(this.resetter.enabled);
                    }
                    fireObjectEvent(0, "CertificateManager.BeforeGenerateCSR.CertificateRequest", this.certificate.certificateRequest);
                    this.certificate.certificateRequest.generate(keyAlg, keyBits, sigAlg);
                    fireObjectEvent(0, "CertificateManager.AfterGenerateCSR.CertificateRequest", this.certificate.certificateRequest);
                } else {
                    // Here the CA certificate does the signing, so the remote-signing parameters
                    // go on it rather than on the request.
                    if (this.resetter.level == 2) {
                        this.caCertificate.certificate.getRemoteSigningParams().setCertificateIndex(0);
                        this.caCertificate.certificate.getRemoteSigningParams().setExternalHashCalculation(this.resetter.enabled);
                    }

                    TElX509CertificateEx newCert = new TElX509CertificateEx(null);
                    boolean originalCert = this.certificate.source == 1;
                    java.util.Date validFrom = originalCert ? this.certificate.certificate.getValidFrom() : this.certificate.validFrom;
                    java.util.Date validTo = originalCert ? this.certificate.certificate.getValidTo() : this.certificate.validTo;
                    newCert.setValidFrom(ValueUtils.parseDateTime(ValueUtils.formatDateTime(validFrom)));
                    newCert.setValidTo(ValueUtils.parseDateTime(ValueUtils.formatDateTime(validTo)));
                    newCert.setSerialNumber(this.certificate.getSerialNumber());
                    // Extensions requested in the CSR are copied onto the issued certificate. A
                    // null buffer loads as zero bytes.
                    byte[] extBytes = this.certificate.certificateRequest.getExtensions().save();
                    newCert.getExtensions().load(extBytes, 0, extBytes != null ? extBytes.length : 0);

                    if (this.certificate.getHashAlgorithm().length() > 0) {
                        int hashId = CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm());
                        int caKeyAlgId = CryptoMappings.algorithmIdByName(this.caCertificate.getPublicKeyAlgorithm());
                        TElAlgorithmIdentifier sigAlg = TElAlgorithmIdentifier.createByAlgorithm(null, SBConstants.getSigAlgorithmByHashAlgorithm(caKeyAlgId, hashId));
                        fireObjectEvent(0, "CertificateManager.BeforeGenerate.CertificateRequest", this.certificate.certificateRequest);
                        fireObjectEvent(0, "CertificateManager.BeforeGenerate.Certificate", newCert);
                        this.caCertificate.certificate.generate(this.certificate.certificateRequest, newCert, sigAlg, true);
                        fireObjectEvent(0, "CertificateManager.AfterGenerate.Certificate", newCert);
                    } else {
                        fireObjectEvent(0, "CertificateManager.BeforeGenerate.CertificateRequest", this.certificate.certificateRequest);
                        fireObjectEvent(0, "CertificateManager.BeforeGenerate.CACertificate", this.caCertificate.certificate);
                        fireObjectEvent(0, "CertificateManager.BeforeGenerate.Certificate", newCert);
                        this.caCertificate.certificate.generate(this.certificate.certificateRequest, newCert, true);
                        fireObjectEvent(0, "CertificateManager.AfterGenerate.Certificate", newCert);
                    }

                    // The issued certificate replaces the content of the attached entry, so
                    // afterwards it holds a certificate instead of the request.
                    this.certificate.loadCertificate(newCert);
                }
            }
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves this method through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns 0 when the signature checks out, 2 when it does not, and 3 when a certificate is not
     * self-signed but no caCertificate is set. -1 is returned only if throwHexError returns.
     */
    public final int validate() {
        if (this.certificate == null || this.certificate.source != 1) {
            if (this.certificate == null || this.certificate.source != 2) {
                ValueUtils.throwHexError(0x100002, "No certificate or certificate request object attached: nothing to export");
                return -1;
            }

            fireObjectEvent(0, "CertificateManager.BeforeValidate.CertificateRequest", this.certificate.certificateRequest);
            if (!this.certificate.certificateRequest.validateSignature()) {
                return 2;
            }
        } else {
            fireObjectEvent(0, "CertificateManager.BeforeValidate.Certificate", this.certificate.certificate);
            if (this.certificate.certificate.getSelfSigned()) {
                if (!this.certificate.certificate.validate()) {
                    return 2;
                }
            } else {
                if (this.caCertificate == null) {
                    return 3;
                }

                fireObjectEvent(0, "CertificateManager.BeforeValidate.CACertificate", this.caCertificate.certificate);
                if (!this.certificate.certificate.validateWithCA(this.caCertificate.certificate)) {
                    return 2;
                }
            }
        }

        return 0;
    }

    public final void loadFromFile(String path, String password) {
        // Cleared first, so any failure below leaves no object attached rather than the previous
        // one.
        this.certificate = null;
        if (!ValueUtils.fileExists(path)) {
            ValueUtils.throwHexError(1048583, "The input file does not exist");
            return;
        }
        CertificateSpec entry = this.pendingEntry;
        // Cleared before loading so values from a previously held object do not carry over to the
        // new one.
        entry.curve = "";
        entry.publicKeyAlgorithm = "";
        try {
            int status = entry.certificate.loadFromFileAuto(path, password);
            if (status != 0) {
                ValueUtils.throwHexError(status, "Failed to load the certificate");
                return;
            }
            this.pendingEntry.source = 1;
            fireObjectEvent(0, "CertificateManager.AfterLoad.Certificate", this.pendingEntry.certificate);
            this.certificate = this.pendingEntry;
            return;
        } catch (CodedException ex) {
            int code = ex.errorCode;
            // the file needs a password: ask for one and try again
            if (code == 7426 || code == 7955) {
                String[] passwordOut = {""};
                boolean[] cancelOut = {false};
                SignEvents2 events = this.externalSigner;
                if (events != null) {
                    events.firePasswordNeeded(passwordOut, cancelOut);
                }
                // Without an externalSigner no prompt is shown, and the retry uses the value
                // passwordOut was created with.
                String newPassword = ValueUtils.firstString(passwordOut);
                if (ValueUtils.firstFlag(cancelOut)) {
                    ValueUtils.throwHexError(1048582, "Cancelled by the user");
                    return;
                }
                int status = this.pendingEntry.certificate.loadFromFileAuto(path, newPassword);
                if (status != 0) {
                    ValueUtils.throwHexError(status, "Failed to load the certificate");
                    return;
                }
                this.pendingEntry.source = 1;
                fireObjectEvent(0, "CertificateManager.AfterLoad.Certificate", this.pendingEntry.certificate);
                this.certificate = this.pendingEntry;
                return;
            }
        } catch (Exception ex) {
            // not a certificate; try it as a certificate request below
        }
        try {
            // Any failure here, coded or not, is reported as an unrecognized format and the cause
            // is dropped. certificate then stays null.
            CsrLoader.loadFromFile(this.pendingEntry.certificateRequest, path);
            this.certificate = this.pendingEntry;
            this.pendingEntry.source = 2;
            fireObjectEvent(0, "CertificateManager.AfterLoad.CertificateRequest", this.pendingEntry.certificateRequest);
        } catch (Throwable ex) {
            ValueUtils.throwHexError(28311574, "Unrecognized object format");
        }
    }

    public final void saveToFile(int format, String path, String password, boolean exportKey) {
        try {
            if (this.certificate == null || this.certificate.source != 1) {
                if (this.certificate == null || this.certificate.source != 2) {
                    ValueUtils.throwHexError(1048578, "No certificate or certificate request object attached: nothing to export");
                    return;
                }
                fireObjectEvent(0, "CertificateManager.BeforeSave.CertificateRequest", this.certificate.certificateRequest);
                // The file is opened and truncated before the format is checked, so an unsupported
                // format still leaves the file created.
                OutputStream output = new FileOutputStream(path);
                try {
                    if (format == 1) {
                        this.certificate.certificateRequest.saveToStream(output);
                    } else {
                        if (format != 2) {
                            ValueUtils.throwHexError(28311573, "Unsupported certificate or certificate request format");
                            return;
                        }
                        this.certificate.certificateRequest.saveToStreamPEM(output);
                    }
                } finally {
                    output.close();
                }
            } else {
                int fileFormat = CryptoMappings.certificateFileFormat(format);
                this.certificate.certificate.setExportKey(exportKey);
                fireObjectEvent(0, "CertificateManager.BeforeSave.Certificate", this.certificate.certificate);
                if (format == 2) {
                    // With the key requested, the PEM certificate and the password-protected PEM
                    // key are written one after the other into the same file. The certificate part
                    // itself gets no password.
                    if (exportKey) {
                        byte[] pem = SBBufferUtils.sbConcatArrays(this.certificate.certificate.saveToBuffer("", fileFormat),
                                this.certificate.certificate.saveKeyToBuffer(password, 2));
                        OutputStream output = new FileOutputStream(path);
                        try {
                            output.write(pem, 0, pem != null ? pem.length : 0);
                        } finally {
                            output.close();
                        }
                    } else {
                        this.certificate.certificate.saveToFile(path, "", fileFormat);
                    }
                } else {
                    // PFX uses explicit algorithms and an iteration count only when pfxParameters
                    // is non-empty and parses. Otherwise it goes through the generic saveToFile
                    // with the password.
                    if (format == 3) {
                        String parameters = this.pfxParameters;
                        if (parameters != null && parameters.length() > 0) {
                            PfxSaveParams params = new PfxSaveParams();
                            if (!params.parse(this.pfxParameters)) {
                                ValueUtils.throwHexError(28311573, "Unsupported PFX parameters");
                                return;
                            }
                            OutputStream output = new FileOutputStream(path);
                            try {
                                this.certificate.certificate.saveToStreamPFX(output, password, params.keyEncryptionAlgorithm,
                                        params.certEncryptionAlgorithm, params.macAlgorithm, params.iterationCount);
                            } finally {
                                output.close();
                            }
                            return;
                        }
                    }
                    // A result of -1 from saveToFile is reported as an unsupported format. Other
                    // results are not checked.
                    if (this.certificate.certificate.saveToFile(path, password, fileFormat) == -1) {
                        ValueUtils.throwHexError(28311573, "Unsupported certificate or certificate request format");
                        return;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void loadFromStream(InputStream input, String password) {
        try {
            this.certificate = null;
            // The input is copied into a memory stream, or into a temp file when tempDirectory is
            // set, so it can be rewound. Both the password retry and the certificate-request
            // attempt need to read it again from the start.
            TElStream source;
            if (SBStrUtils.stringIsEmpty(this.tempDirectory)) {
                source = new TElMemoryStream(input);
            } else {
                source = new TElTempFileStream(this.tempDirectory, input);
            }
            try {
                CertificateSpec entry = this.pendingEntry;
                entry.curve = "";
                entry.publicKeyAlgorithm = "";
                try {
                    int status = entry.certificate.loadFromStreamAuto(source, password, 0);
                    if (status != 0) {
                        ValueUtils.throwHexError(status, "Failed to load the certificate");
                        return;
                    }
                    this.pendingEntry.source = 1;
                    fireObjectEvent(0, "CertificateManager.AfterLoad.Certificate", this.pendingEntry.certificate);
                    this.certificate = this.pendingEntry;
                    return;
                } catch (CodedException ex) {
                    int code = ex.errorCode;
                    // the data needs a password: ask for one and try again
                    if (code == 7426 || code == 7955) {
                        // Unlike loadFromFile, no externalSigner means no retry here. The data is
                        // then tried as a certificate request.
                        SignEvents2 events = this.externalSigner;
                        if (events != null) {
                            String[] passwordOut = {""};
                            boolean[] cancelOut = {false};
                            events.firePasswordNeeded(passwordOut, cancelOut);
                            String newPassword = ValueUtils.firstString(passwordOut);
                            if (ValueUtils.firstFlag(cancelOut)) {
                                ValueUtils.throwHexError(1048582, "Cancelled by the user");
                                return;
                            }
                            // The first load attempt consumed the buffered stream, so it is
                            // rewound before retrying with the new password. Without this the
                            // retry would start reading mid-stream.
                            SBStreams.setStreamPosition(source, 0L);
                            int status = this.pendingEntry.certificate.loadFromStreamAuto(source, newPassword, 0);
                            if (status != 0) {
                                ValueUtils.throwHexError(status, "Failed to load the certificate");
                                return;
                            }
                            this.pendingEntry.source = 1;
                            fireObjectEvent(0, "CertificateManager.AfterLoad.Certificate", this.pendingEntry.certificate);
                            this.certificate = this.pendingEntry;
                            return;
                        }
                    }
                } catch (Exception ex) {
                    // not a certificate; try it as a certificate request below
                }
                try {
                    // Rewind again, because a failed certificate attempt may have left the
                    // position anywhere.
                    SBStreams.setStreamPosition(source, 0L);
                    CsrLoader.loadFromStream(this.pendingEntry.certificateRequest, source);
                    this.pendingEntry.source = 2;
                    this.certificate = this.pendingEntry;
                    fireObjectEvent(0, "CertificateManager.AfterLoad.CertificateRequest", this.pendingEntry.certificateRequest);
                } catch (CodedException ex) {
                    throw ex;
                } catch (Exception ex) {
                    // A CodedException from the request parser is passed on unchanged. Any other
                    // failure is reported as an unrecognized format, with the parser's exception
                    // as cause.
                    ErrorReporter.raiseWithCause(28311574, "Unrecognized object format", ex);
                }
            } finally {
                // The buffered copy is closed on every path. The caller's input stream is left for
                // the caller to close.
                source.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Nothing is closed here; the caller owns the output stream.
     */
    public final void saveToStream(OutputStream output, int format, boolean exportKey, String password) {
        try {
            if (this.certificate == null || this.pendingEntry.source != 1) {
                if (this.certificate == null || this.pendingEntry.source != 2) {
                    ValueUtils.throwHexError(1048578, "No certificate or certificate request object attached: nothing to export");
                    return;
                }
                fireObjectEvent(0, "CertificateManager.BeforeSave.CertificateRequest", this.certificate.certificateRequest);
                if (format == 1) {
                    this.certificate.certificateRequest.saveToStream(output);
                } else {
                    if (format != 2) {
                        ValueUtils.throwHexError(28311573, "Unsupported certificate or certificate request format");
                        return;
                    }
                    this.certificate.certificateRequest.saveToStreamPEM(output);
                }
            } else {
                this.certificate.certificate.setExportKey(exportKey);
                fireObjectEvent(0, "CertificateManager.BeforeSave.Certificate", this.certificate.certificate);
                if (format == 1) {
                    this.certificate.certificate.saveToStream(output);
                } else if (format == 2) {
                    if (exportKey) {
                        byte[] pem = SBBufferUtils.sbConcatArrays(this.certificate.certificate.saveToBuffer("", 2),
                                this.certificate.certificate.saveKeyToBuffer(password, 2));
                        output.write(pem, 0, pem != null ? pem.length : 0);
                    } else {
                        this.certificate.certificate.saveToStreamPEM(output, "");
                    }
                } else if (format == 3) {
                    String parameters = this.pfxParameters;
                    if (parameters != null && parameters.length() > 0) {
                        PfxSaveParams params = new PfxSaveParams();
                        if (!params.parse(this.pfxParameters)) {
                            ValueUtils.throwHexError(28311573, "Unsupported PFX parameters");
                            return;
                        }
                        this.certificate.certificate.saveToStreamPFX(output, password, params.keyEncryptionAlgorithm,
                                params.certEncryptionAlgorithm, params.macAlgorithm, params.iterationCount);
                    } else {
                        // Without pfxParameters the PFX is written with the library's own
                        // algorithm defaults.
                        this.certificate.certificate.saveToStreamPFX(output, password);
                    }
                } else {
                    // Format 4 exists only for certificates; certificate requests accept only
                    // formats 1 and 2.
                    if (format != 4) {
                        ValueUtils.throwHexError(28311562, "Unsupported certificate format");
                        return;
                    }
                    this.certificate.certificate.saveToStreamSPC(output);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void importCertificate(Object value) {
        this.certificate = null;
        CertificateSpec entry = this.pendingEntry;
        entry.curve = "";
        entry.publicKeyAlgorithm = "";
        // Only java.security.cert.X509Certificate instances are accepted. certificate stays null
        // until the conversion has finished.
        if (!(value instanceof X509Certificate)) {
            ValueUtils.throwHexError(28311562, "Unsupported certificate format");
            return;
        }
        entry.certificate.fromX509Certificate((X509Certificate) value);
        this.pendingEntry.source = 1;
        this.certificate = this.pendingEntry;
    }

}
