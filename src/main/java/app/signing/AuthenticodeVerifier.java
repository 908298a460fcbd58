/*
 * Verifies the Authenticode signatures of a file, an input stream or a byte array, and records
 * per-signature details, signer and timestamp certificates and certificate chain results in public
 * fields. reset() builds a fresh TlsEventHandler session, registers adapters that route its
 * callbacks back to this verifier, and returns results to defaults. verify() opens the input
 * through an Authenticode manager, walks every signature, lets the optional event listener decide
 * per signature and per timestamp whether to process it and whether to validate its chain, and
 * validates chains with a validator the session configures. The validator exists only while
 * verify() runs the signature loop, and is detached and nulled in a finally block. Property reads
 * and writes go first to the session, then to this class's own names, then to the base class.
 */
package app.signing;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.PKI.TElAuthenticodeManager;
import obnorix.PKI.TElAuthenticodeSignature;
import obnorix.PKI.TSBAuthenticodeTimestampType;
import obnorix.PKI.TSBAuthenticodeValidity;

/**
 * Holds both the inputs that verify() reads (input source, bufferSize, delayValidation, tempPath,
 * validationTime) and the results it writes (valid, counts, checksums, certificate lists, details
 * of the current signature).
 */
public final class AuthenticodeVerifier extends ConfigPropertyHandler {
  /**
   * Replaced by every reset(); setProperty, getProperty and the flag setters dereference it, so
   * the constructor's call to reset() is what keeps it non-null.
   */
  public TlsEventHandler session;
  /**
   * verify() sets this to true first and clears it only for a declined signature or a non-zero
   * signature validity, so an input with no signatures stays valid.
   */
  public boolean valid;
  public String inputFileName;
  /**
   * When ValueUtils.isZeroDate reports this as zero, chain validation uses the timestamp's signing
   * time or the current UTC time instead.
   */
  public Date validationTime;
  /**
   * Only when this is set does verify() call validate() on each accepted signature and read
   * actualChecksum; otherwise actualChecksum stays 0.
   */
  public boolean delayValidation;
  public int signatureCount;
  public int specifiedChecksum;
  public int actualChecksum;
  public boolean hasSignatures;
  public final CertificateSpecList certificateList;
  public int bufferSize;
  /**
   * A non-empty path makes verify() buffer an input stream in a temporary file stream instead of
   * in memory.
   */
  public String tempPath;
  public String label;
  public InputStream inputStream;
  public byte[] inputBytes;
  public final CrlStore usedCertificates;
  public final OcspResponseList validationLog;
  /**
   * These four are cleared at the start of each signature, so after verify() they describe the
   * last signature processed, or stay null if it was declined.
   */
  public AuthenticodeInfo currentSignature;
  public CertificateSpec signingCertificate;
  public TimestampDetails timestampInfo;
  public CertificateSpec timestampCertificate;
  public final AttributeList chainBuffer;
  public final AttributeList timestampBuffer;
  public AuthenticodeVerifierEvents eventListener;
  public final CertificateSpecList usedCertList;
  /**
   * Non-null only during verify()'s signature loop.
   */
  public TElX509CertificateValidator chainValidator;
  
  public final void resetFlagQ(int value) {
    // Forces the session's validationMode to 1.
    session.validationMode = 1;
  }

  public final void clearFlagR(boolean availableBool) {
    // Turns off the session's allowExpired flag.
    session.allowExpired = false;
  }

  public final void notifyCertNeeded(String certSubject, String reason) {
    if (eventListener != null) {
        eventListener.fireTLSCertNeeded(certSubject, reason);
    }
    // Adds the certificates collected in the chain to the certificate storage
    for (int i = 0, ub = session.chain.items.size(); i < ub; i++) {
        // Runs even without a listener, so the chain's certificates reach certStorage in either
        // case.
        session.eventBridge.certStorage.add(session.chain.getEntry(i).certificate, true);
    }
}

  public final void reset() {
    // Tears down a previous session first: its validator is handed to attachEventSink, dropped,
    // and the session state cleared before the new session replaces it.
    if (session != null) {
      session.eventBridge.attachEventSink(chainValidator);
      chainValidator = null;
      session.clearState();
      session = null;
    }
    session = new TlsEventHandler();
    // Each listener list is created only if absent, so lists the new session already built are
    // kept and only gain these adapters.
    if (session.validateListeners == null) {
      session.validateListeners = new ArrayList<>();
    }
    // Every adapter is given this verifier, so session and event-bridge callbacks end up at its
    // eventListener and state.
    session.validateListeners.add(new TlsCertListenerAdapter(this));

    if (session.prepareListeners == null) {
      session.prepareListeners = new ArrayList<>();
    }
    session.prepareListeners.add(new VerifierTlsHandshakeForwarder(this));

    if (session.establishedListeners == null) {
      session.establishedListeners = new ArrayList<>();
    }
    session.establishedListeners.add(new TlsEstablishedRelay(this));

    if (session.shutdownListeners == null) {
      session.shutdownListeners = new ArrayList<>();
    }
    session.shutdownListeners.add(new ShutdownForwarder2(this));

    if (session.loggerListeners == null) {
      session.loggerListeners = new ArrayList<>();
    }
    session.loggerListeners.add(new LoggerAdapter(this));
    
    if (session.eventBridge.caListeners == null) {
      session.eventBridge.caListeners = new ArrayList<>();
    }
    session.eventBridge.caListeners.add(new ChainElementForwarder(this));
    if (session.eventBridge.retrieverListeners == null) {
      session.eventBridge.retrieverListeners = new ArrayList<>();
    }
    session.eventBridge.retrieverListeners.add(new ChainDownloadForwarder(this));
    if (session.eventBridge.validationListeners == null) {
      session.eventBridge.validationListeners = new ArrayList<>();
    }
    session.eventBridge.validationListeners.add(new VerifierChainValidationForwarder(this));
    if (session.eventBridge.errorListeners == null) {
      session.eventBridge.errorListeners = new ArrayList<>();
    }
    session.eventBridge.errorListeners.add(new ErrorRelay(this));
    if (session.eventBridge.tlsPrepareListeners == null) {
      session.eventBridge.tlsPrepareListeners = new ArrayList<>();
    }
    session.eventBridge.tlsPrepareListeners.add(new TlsHandshakeAdapter(this));
    if (session.eventBridge.tlsEstablishedListeners == null) {
      session.eventBridge.tlsEstablishedListeners = new ArrayList<>();
    }
    session.eventBridge.tlsEstablishedListeners.add(new TlsEstablishedAdapter(this));
    if (session.eventBridge.tlsShutdownListeners == null) {
      session.eventBridge.tlsShutdownListeners = new ArrayList<>();
    }
    session.eventBridge.tlsShutdownListeners.add(new ShutdownForwarder(this));
    if (session.eventBridge.certNeededListeners == null) {
      session.eventBridge.certNeededListeners = new ArrayList<>();
    }
    session.eventBridge.certNeededListeners.add(new DelegatingLogger(this));
    // The collections are final, so they are cleared rather than replaced; inputBytes and
    // delayValidation are not touched here.
    this.certificateList.clear();
    usedCertificates.clear();
    validationLog.clear();
    usedCertList.clear();
    chainBuffer.clear();
    timestampBuffer.clear();
    inputStream = null;
    currentSignature = null;
    signingCertificate = null;
    timestampInfo = null;
    timestampCertificate = null;
    actualChecksum = 0;
    inputFileName = "";
    // OLE date 0 is the value verify() tests with isZeroDate to decide whether to choose a
    // validation time itself.
    validationTime = ValueUtils.fromOleDate(0.0);
    hasSignatures = false;
    valid = false;
    specifiedChecksum = 0;
    // 1024 * 1024 = 1048576 bytes, passed to the manager as its buffer size.
    bufferSize = 1024 * 1024;
    tempPath = "";
    label = "";
    signatureCount = 0;
  }

  public final void verify() {
    // An empty byte array counts as no input, so one of the three sources must hold data.
    if (ValueUtils.isNullOrEmpty(inputFileName) && inputStream == null && (inputBytes == null || inputBytes.length == 0)) {
        ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
    }
    // Bytes together with a file name pass this check; the file name wins, since the bytes are
    // read only when no file name is set.
    if (!ValueUtils.isNullOrEmpty(inputFileName) && inputStream != null) {
        ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
    }
    // Uses a separate error code from the two argument checks above.
    if (!ValueUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName)) {
        ValueUtils.throwHexError(28311553, "The input file does not exist");
    }
    // Starts true; only a declined signature or a non-zero signature validity below clears it.
    valid = true;
    actualChecksum = 0;
    TElAuthenticodeManager manager;

    TElAuthenticodeSignature sig;
    TElPKCS7Issuer signer;
    ValidationFlags dialogResult;
    TElPKCS7Issuer tsSigner;
    TElStream inputStreamConverted = null;


    // Results of an earlier run are cleared; chainBuffer and timestampBuffer are cleared only by
    // reset().
    certificateList.clear();
    usedCertificates.clear();
    validationLog.clear();
    signatureCount = 0;
    hasSignatures = false;
    specifiedChecksum = 0;
    usedCertList.clear();


    // File input is opened by name; otherwise a stream beats bytes, and a stream goes to a temp
    // file stream only when tempPath is set, else to a memory stream.
    if (ValueUtils.isNullOrEmpty(inputFileName)) {
        if (inputStream == null) {
            inputStreamConverted = CodeUtils.toMemoryStream(inputBytes);
        } else {
            if (ValueUtils.isNullOrEmpty(tempPath)) {
                inputStreamConverted = new TElMemoryStream(inputStream);
            } else {
                inputStreamConverted = new TElTempFileStream(tempPath, inputStream);
            }
        }
    }


    // The outer try ensures the converted stream is closed whether opening, validation or closing
    // the manager fails.
    try {
        manager = new TElAuthenticodeManager();
        manager.setBufferSize(bufferSize);
        manager.setDelayValidation(delayValidation);
        try {
            // open() reports whether the input carries signatures; that result drives both the
            // loop and how close errors are treated.
            hasSignatures = !ValueUtils.isNullOrEmpty(inputFileName) ? manager.open(inputFileName) : manager.open(inputStreamConverted);
            signatureCount = manager.getSignatureCount();
        } catch (Exception err) {
            // Any failure while opening is rethrown wrapped.
            CodeUtils.throwWrapped(err);
        }

        // Without signatures, a failure while closing the manager is not reported
        boolean closeErrorsIgnored = false;
        try {
            specifiedChecksum = manager.getSpecifiedChecksum();
            traceObject(0, "AuthenticodeVerifier.Manager", manager);

            if (hasSignatures) {
                try {
                    // The session begins validation before it configures the new validator and the
                    // event bridge hooks its handlers, so chain events reach this verifier's
                    // adapters.
                    session.beginValidation();
                    chainValidator = new TElX509CertificateValidator();
                    session.configureValidator(chainValidator);
                    session.eventBridge.attachValidatorHandlers(chainValidator);
                    // Runs from 0 to count - 1 inclusive, so a count of 0 runs no iteration.
                    for (int s = 0, sigub = manager.getSignatureCount() - 1; s <= sigub; s++) {
                        // Clearing per-signature state keeps a declined signature from showing the
                        // previous signature's data.
                        currentSignature = null;
                        signingCertificate = null;
                        timestampInfo = null;
                        timestampCertificate = null;
                        session.chainValidationMessage = "";
                        // Reset to 3 for each signature and replaced by the chain validity code
                        // only when chain validation runs.
                        session.chainDepthLimit = 3;
                        session.chainValidationReason = 0;
                        sig = manager.getSignatures(s);
                        traceObject(0, "AuthenticodeVerifier.Signature", sig);
                        CertificateImporter.addCertificatesFrom(sig.getCertificates(), certificateList, false, true);
                        signer = sig.getSigner();
                        // Without a listener both flags are true; with one, the two arrays preset
                        // to true act as out parameters, the first deciding whether the signature
                        // is processed, the second whether its chain is validated.
                        if (eventListener == null) {
                            dialogResult = new ValidationFlags();
                            dialogResult.strict = true;
                            dialogResult.verbose = true;
                        } else {
                            boolean[] rvalid = new boolean[] {true};
                            boolean[] roffline = new boolean[] {true};
                            eventListener.fireSignatureFound(
                                signer.getIssuer().saveToDNString(), 
                                signer.getSerialNumber(), 
                                signer.getSubjectKeyIdentifier(), 
                                sig.getSigningCertificate() != null, 
                                rvalid, 
                                roffline);
                            dialogResult = new ValidationFlags();
                            dialogResult.strict = ValueUtils.unpackBoolRef(rvalid);
                            dialogResult.verbose = ValueUtils.unpackBoolRef(roffline);
                        }
                        // The explicit validate() and the actual checksum read happen only for
                        // delayed validation of an accepted signature.
                        if (delayValidation && dialogResult.strict) {
                            sig.validate();
                            actualChecksum = manager.getActualChecksum();
                        }
                        // A declined signature marks the whole result invalid and skips its
                        // details, chain and timestamp.
                        if (!dialogResult.strict) {
                            valid = false;
                            continue;
                        }

                        currentSignature = new AuthenticodeInfo();
                        // loadFromSignature fills validity from the signature.
                        currentSignature.loadFromSignature(sig);
                        if (sig.getSigningCertificate() != null) {
                            signingCertificate = new CertificateSpec();
                            sig.getSigningCertificate().clone(signingCertificate.certificate, false);
                        }

                        signer = sig.getSigner();
                        int sVal = currentSignature.validity;
                        if (eventListener != null) {
                            eventListener.fireSignatureValidated(
                                signer.getIssuer().saveToDNString(), 
                                signer.getSerialNumber(), 
                                signer.getSubjectKeyIdentifier(), 
                                sVal);
                        }

                        // Any non-zero validity fails the whole run; for example validities 0 and
                        // 2 on two signatures leave valid false.
                        if (currentSignature.validity != 0) {
                            valid = false;
                        }
                        // Chain validation needs both the second listener flag and a signing
                        // certificate; its outcome is recorded but never changes valid.
                        if (dialogResult.verbose && sig.getSigningCertificate() != null) {
                            traceObject(0, "AuthenticodeVerifier.BeforeSignatureChainValidate.Validator", chainValidator);
                            Date vTime;
                            // An explicit validationTime wins; otherwise a valid timestamp
                            // supplies its signing time, else the current UTC time is used.
                            if (ValueUtils.isZeroDate(validationTime)) {
                                vTime = sig.getTimestamp() != null && sig.getTimestamp().getValidity() == TSBAuthenticodeValidity.acvValid ? sig.getTimestamp().getSigningTime() : SBDateUtils.dateTimeUtcNow();
                            } else {
                                vTime = validationTime;
                            }
                            TElX509CertificateValidateResult vResult = new TElX509CertificateValidateResult();
                            chainValidator.validate(
                                sig.getSigningCertificate(), 
                                sig.getCertificates(), 
                                false, 
                                vTime, 
                                vResult);
                            // The chain outcome is stored on the session and copied into
                            // currentSignature so it survives the next signature's reset.
                            session.chainDepthLimit = CryptoMappings.validityToCode(vResult.Validity);
                            session.chainValidationReason = vResult.Reason;
                            session.chainValidationMessage = chainValidator.getInternalLogger().getLog().getText();
                            currentSignature.minLevel = session.chainDepthLimit;
                            currentSignature.status = session.chainValidationReason;
                            currentSignature.comment = session.chainValidationMessage;
                            // Certificates the validator used are appended to usedCertList across
                            // all signatures.
                            CertificateImporter.addCertificatesFrom(chainValidator.getUsedCertificates(), usedCertList, false, true);
                            TElRelativeDistinguishedName rDN = sig.getSigningCertificate().getSubjectRDN();
                            int chainLevel = session.chainDepthLimit;
                            int reason = session.chainValidationReason;
                            if (eventListener != null) {
                                eventListener.fireChainValidated(
                                    rDN.saveToDNString(), 
                                    chainLevel, 
                                    reason);
                            }
                        }
                        // Reached only for accepted signatures, since declined ones continue
                        // above.
                        if (sig.getTimestamp() != null) {
                            traceObject(0, "AuthenticodeVerifier.Timestamp", sig.getTimestamp());
                            tsSigner = sig.getTimestamp().getSigner();
                            if (eventListener == null) {
                                dialogResult = new ValidationFlags();
                                dialogResult.strict = true;
                                dialogResult.verbose = true;
                            } else {
                                boolean[] rvalid = new boolean[] {true};
                                boolean[] roffline = new boolean[] {true};
                                eventListener.fireTimestampFound(
                                    tsSigner.getIssuer().saveToDNString(), 
                                    tsSigner.getSerialNumber(), 
                                    tsSigner.getSubjectKeyIdentifier(), 
                                    sig.getTimestamp().getSigningCertificate() != null, 
                                    rvalid, 
                                    roffline);
                                dialogResult = new ValidationFlags();
                                dialogResult.strict = ValueUtils.unpackBoolRef(rvalid);
                                dialogResult.verbose = ValueUtils.unpackBoolRef(roffline);
                            }
                            // A declined timestamp leaves timestampInfo null and does not affect
                            // valid.
                            if (dialogResult.strict) {
                                timestampInfo = new TimestampDetails();
                                timestampInfo.hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(sig.getTimestamp().getSignatureDigestAlgorithm());
                                timestampInfo.time = sig.getTimestamp().getSigningTime();
                                TSBAuthenticodeTimestampType timestampType = sig.getTimestamp().getTimestampType();
                                // Legacy maps to 1, trusted to 2, and null or any other type to 0.
                                timestampInfo.level = (timestampType == null) ? 0 : (timestampType == TSBAuthenticodeTimestampType.actLegacy) ? 1 : (timestampType == TSBAuthenticodeTimestampType.actTrusted) ? 2 : 0;
                                // index holds the timestamp's validity code, later passed to the
                                // listener.
                                timestampInfo.index = ObnoRixHelper.authenticodeValidityCode(sig.getTimestamp().getValidity());
                                timestampInfo.index = ObnoRixHelper.authenticodeValidityCode(sig.getTimestamp().getValidity());
                                // Only a valid timestamp overrides the signature's validationTime
                                // with its signing time.
                                if (sig.getTimestamp().getValidity() == TSBAuthenticodeValidity.acvValid) {
                                    currentSignature.validationTime = sig.getTimestamp().getSigningTime();
                                }
                                if (sig.getTimestamp().getSigningCertificate() != null) {
                                    timestampCertificate = new CertificateSpec();
                                    sig.getTimestamp().getSigningCertificate().clone(timestampCertificate.certificate, false);
                                }
                                tsSigner = sig.getTimestamp().getSigner();
                                Date tTime = sig.getTimestamp().getSigningTime();
                                int tIndex = timestampInfo.index;
                                if (eventListener != null) {
                                    eventListener.fireTimestampValidated(
                                        tsSigner.getIssuer().saveToDNString(), 
                                        tsSigner.getSerialNumber(), 
                                        tsSigner.getSubjectKeyIdentifier(), 
                                        ValueUtils.formatDateTime(tTime), 
                                        tIndex,
                                        0,
                                        0);
                                }
                                // The timestamp certificate is validated at the timestamp's own
                                // signing time, using the signature's certificate collection.
                                if (dialogResult.verbose && sig.getTimestamp().getSigningCertificate() != null) {
                                    traceObject(0, "AuthenticodeVerifier.BeforeTimestampChainValidate.Validator", chainValidator);
                                    TElX509CertificateValidateResult vResult = new TElX509CertificateValidateResult();
                                    chainValidator.validate(
                                        sig.getTimestamp().getSigningCertificate(), 
                                        sig.getCertificates(), 
                                        false, 
                                        sig.getTimestamp().getSigningTime(), 
                                        vResult);
                                }
                            }
                        }
                    }
                } finally {
                    // Runs once after all signatures, even on failure, so the validator never
                    // outlives verify().
                    session.eventBridge.attachEventSink(chainValidator);
                    chainValidator = null;
                    session.clearState();
                }
            } else {
                // Set only when the input has no signatures.
                closeErrorsIgnored = true;
            }
        } finally {
            try {
                // A close failure is rethrown only when signatures were present.
                manager.close();
            } catch (Throwable closeError) {
                if (!closeErrorsIgnored) {
                    throw closeError;
                }
            }
        }
    } finally {
        // Created only for stream or byte input, so file input has nothing to close here.
        if (inputStreamConverted != null) {
            inputStreamConverted.close();
        }
    }

}

  public final void clearInputFileName() {
    inputFileName = "";
  }

  @Override
  public final void setProperty(String name, String value) {
    // Session properties take precedence, so a session property with one of the names below
    // shadows it; the names below are compared case-insensitively.
    if (session.hasProperty(name)) {
      session.setProperty(name, value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BufferSize")) {
      try {
        // Parsed as a long and then cast, so an out-of-range value wraps; for example 4294967297
        // becomes 1.
        int crop = (int) ValueUtils.parseLongValue(value);
        bufferSize = crop;
      } catch (Throwable lastex) {
        // An unparsable value raises an error that quotes it.
        ValueUtils.throwFormatted("Invalid Int32 value (%s)", value);
      }
    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DelayVerification")) {
      // The DelayVerification name maps to delayValidation.
      delayValidation = TypeConverter.parseBoolean(value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
      tempPath = value;
    } else {
      super.setProperty(name, value);
    }
  }

  @Override
  public final void reset5() throws ClassNotFoundException {
    // The base reset runs before this verifier's own reset.
    super.reset5();
    reset();
  }

  public final void clearSignatureFlag(boolean availableBool) {
    // Turns off the session's useTrustedOnly flag.
    session.useTrustedOnly = false;
  }

  @Override
  public final String getProperty(String name) {
    // Same lookup order as setProperty; SignatureCount is answered here but not handled in
    // setProperty, so writes to it go to the base class.
    if (session.hasProperty(name))
        return session.getProperty(name);
    if (ValueUtils.equalsIgnoreCaseNullable(name, "BufferSize"))
        return Long.toString(bufferSize);
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "DelayVerification"))
        return delayValidation ? "True" : "False";
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath"))
        return tempPath;
    else if (ValueUtils.equalsIgnoreCaseNullable(name, "SignatureCount"))
        return Long.toString(signatureCount);
    else
        return super.getProperty(name);
  }

  public final void setValidationTime(String value) {
    // The parsed date is used as-is by verify(); a zero result restores automatic choice of the
    // validation time.
    validationTime = ValueUtils.parseDateTime(value);
  }

  public final void clearLabel(String value) {
    // Always clears the label to an empty string.
    label = "";
  }

  /**
   * A context that implements AuthenticodeVerifierEvents becomes the event listener.
   */
  public AuthenticodeVerifier(Object context, Object proxiedListener) {
    // The base class is constructed before the event listener is picked up.
    super(context, proxiedListener);

    if (context instanceof AuthenticodeVerifierEvents) {
        eventListener = (AuthenticodeVerifierEvents) context;
    }
    // A null session makes the reset() below skip its teardown branch.
    session = null;
    currentSignature = null;
    signingCertificate = null;
    timestampInfo = null;
    timestampCertificate = null;
    // The final collections must exist before reset(), which clears them.
    certificateList = new CertificateSpecList();
    usedCertificates = new CrlStore();
    validationLog = new OcspResponseList();
    chainBuffer = new AttributeList();
    timestampBuffer = new AttributeList();
    usedCertList = new CertificateSpecList();

    reset();
    // The library context is initialized after the verifier is fully reset.
    LibraryContext.getInstance().initialize();
  }


}
