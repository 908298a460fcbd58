/*
 * Signs a binary with Authenticode, adds timestamps to existing signatures, or rewrites their
 * unsigned attributes, with settings held in public fields and string properties. Each of the
 * three entry points (signFile, timestampSignature, updateUnsignedAttributes) follows the same
 * path: check the input and output settings, open the input through openInputStream, load it into
 * a TElAuthenticodeManager, fire the intercept and the cancellable start event, change the
 * signatures, then save through openOutputStream. Timestamps go through applyTimestamp, which
 * picks the legacy HTTP post or the TSP client and, for https servers, attaches a certificate
 * validator to the shared session for that one request. reset builds that session and its event
 * relays and restores defaults; the constructor calls it, so an instance is usable straight away.
 */
package sb24a;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElStream;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBTSPErrorEvent;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.PKI.SBAuthenticode;
import obnorix.PKI.TElAuthenticodeManager;
import obnorix.PKI.TElAuthenticodeSignature;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.PKI.TSBAuthenticodeDigestAlgorithm;
import obnorix.PKI.TSBAuthenticodeStatementType;
import obnorix.PKI.TSBAuthenticodeTimestampType;
import obnorix.SSL.Client.TSBCertificateNeededExEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorFinishedEvent;
import obnorix.SSL.Client.TSBSSLCertValidatorPreparedEvent;
import obnorix.SSL.Client.TSBTLSEstablishedEvent;
import obnorix.SSL.Client.TSBTLSPrepareEvent;
import obnorix.SSL.Client.TSBTLSShutdownEvent;

public final class SessionHolder extends BaseComponent implements TSBTSPErrorEvent.Callback, TSBTimestampNeededEvent.Callback {
   /**
    * Set only when the owner passed to the constructor implements TlsEventSink; while it is null,
    * every event and notification in this class is skipped.
    */
   public TlsEventSink eventListener;
   /**
    * Replaced with a new handler on every reset, so anything registered on an earlier session is
    * dropped with it.
    */
   public TlsEventHandler session;
   public CertificateSpec signingCertificate;
   public final CertificateSpecList certificates;
   /**
    * Starts as an alias of certificates; reset empties that list in place, so the alias stays
    * valid.
    */
   public CertificateSpecList certificatesRef;
   public final ExternalCryptoData logger;
   public final AttributeList signedAttributes;
   public final AttributeList unsignedAttributes;
   /**
    * Passed to the manager before it opens the input; reset sets it to 1048576 bytes (1 MiB).
    */
   public int bufferSize;
   /**
    * When non-empty, a caller's stream is buffered in a temporary file in this folder instead of
    * in memory.
    */
   public String tempPath;
   /**
    * Hex text of a timestamp reply, read by tsbTimestampNeededEventCallback; a listener can fill
    * it through the TimestampResponse property while the request notification is running.
    */
   public String timestampResponse;
   /**
    * Selects the merge mode in applyAttributes when an existing signature is updated: 0, 1, 2 or
    * 3, and any other value leaves the attributes unchanged.
    */
   public int attributeConflictResolution;
   /**
    * Used by timestampSignature when a chosen signature already carries a timestamp.
    */
   public int timestampConflictResolution;
   public InputStream inputStream;
   public String inputFileName;
   public OutputStream outputStream;
   public String outputFileName;
   /**
    * Used as input only when neither inputFileName nor inputStream is set.
    */
   public byte[] inputData;
   /**
    * Filled only when the output goes to memory, that is, when neither outputFileName nor
    * outputStream is set.
    */
   public byte[] outputData;
   /**
    * 1 maps to an individual statement and 2 to a commercial one when signing.
    */
   public int statementType;
   public String programName;
   public String programUrl;
   /**
    * 1 requests a legacy timestamp; any other value, including the default 2, requests a trusted
    * one.
    */
   public int timestampType;
   /**
    * A value of -1 or below makes timestampSignature and updateUnsignedAttributes act on every
    * signature; a value of 0 or more picks one signature.
    */
   public int signatureIndex;
   public String timestampServer;
   public String tspHashAlgorithm;
   public String tspReqPolicy;
   /**
    * Copied into the client's maxAttempts each time the TSP client reports an error.
    */
   public int tspAttemptCount;
   public String chainRequestBody;
   public Date signingTime;
   /**
    * Non-null only while an https timestamp request is running; applyTimestamp detaches it and
    * sets it back to null afterwards.
    */
   public TElX509CertificateValidator timestampValidator;
   public boolean removeExistingSignatures;
   public String hashAlgorithm;

   public final void resetSignatureIndex(int index) {
      // Puts the selection back on all signatures.
      this.signatureIndex = -1;
   }

   public final void setStatementType(int type) {
      // Only 1 (individual) and 2 (commercial) are accepted; any other value goes to the error
      // helper and the field keeps its old value.
      if (type == 1 || type == 2) {
         this.statementType = type;
      } else {
         ValueUtils.throwHexError(1048580, "Cannot sign the binary with this statement type");
      }
   }

   public final void setHashAlgorithm(String algorithm) {
      // An empty or null name restores the SHA256 default. Any other name must map to a known hash
      // id (32767 is treated as unsupported) and that id must have an Authenticode digest mapping;
      // otherwise an error is raised.
      if (ValueUtils.isNullOrEmpty(algorithm)) {
         this.hashAlgorithm = "SHA256";
      } else {
         int hashId = CryptoMappings.hashIdFromName(algorithm);
         if (hashId == 32767) {
            ValueUtils.throwHexError(1048580, "Unsupported hash algorithm");
         }

         if (SBAuthenticode.getAuthenticodeDigestAlgorithm(hashId) == TSBAuthenticodeDigestAlgorithm.acdUnknown) {
            ValueUtils.throwHexError(1048580, "Unsupported hash algorithm");
         }

         this.hashAlgorithm = algorithm;
      }
   }

   public final void clearSigningTime(String value) {
      this.signingTime = ValueUtils.parseDateTime("");
   }

   public final void clearInputFileName(String value) {
      this.inputFileName = "";
   }

   public final void clearOutputFileName(String value) {
      this.outputFileName = "";
   }

   public final void clearProgramUrl(String value) {
      this.programUrl = "";
   }

   public final void clearProgramName(String value) {
      this.programName = "";
   }

   public final void clearTimestampServer(String value) {
      this.timestampServer = "";
   }

   public final void clearChainRequestBody(String value) {
      this.chainRequestBody = "";
   }

   public final void setTimestampType(int type) {
      // Only 1 (legacy) and 2 (trusted) are accepted.
      if (type != 1 && type != 2) {
         ValueUtils.throwHexError(1048580, "Cannot timestamp the binary with this timestamp type");
      } else {
         this.timestampType = type;
      }
   }

   public final void clearRemoveExistingSignatures(boolean value) {
      this.removeExistingSignatures = false;
   }

   public final void setTimestampFlag(boolean value) {
      this.session.skipChecks = false;
   }

   public final void setSignatureFlag(boolean value) {
      this.session.chainVerified = false;
   }

   public final void setFormatFlag(int value) {
      this.session.formatMode = 1;
   }

   public final void reset() {
      // The old session may still hold timestampValidator; it is detached and its state cleared
      // before the session is dropped.
      if (this.session != null) {
         this.session.validationBridge.attachEventSink(this.timestampValidator);
         this.timestampValidator = null;
         this.session.clearState();
         this.session = null;
      }

      this.session = new TlsEventHandler();
      TlsCertForwarder tlsCertForwarder = new TlsCertForwarder(this);
      // Each list on the fresh session is created if it is null, then receives one relay bound to
      // this holder. The same pattern repeats for every list on the session and on its
      // validationBridge, so a new session gets exactly one relay per event list.
      if (this.session.tlsCertListeners == null) {
         this.session.tlsCertListeners = new ArrayList<>();
      }
      this.session.tlsCertListeners.add(tlsCertForwarder);
      TlsHandshakeForwarder tlsHandshakeForwarder = new TlsHandshakeForwarder(this);
      if (this.session.tlsHandshakeListeners == null) {
         this.session.tlsHandshakeListeners = new ArrayList<>();
      }
      this.session.tlsHandshakeListeners.add(tlsHandshakeForwarder);
      TlsEventForwarder tlsEventForwarder = new TlsEventForwarder(this);
      if (this.session.tlsEventListeners == null) {
         this.session.tlsEventListeners = new ArrayList<>();
      }
      this.session.tlsEventListeners.add(tlsEventForwarder);
      TlsShutdownRelay tlsShutdownRelay = new TlsShutdownRelay(this);
      if (this.session.tlsShutdownListeners == null) {
         this.session.tlsShutdownListeners = new ArrayList<>();
      }
      this.session.tlsShutdownListeners.add(tlsShutdownRelay);
      PairEventRelay pairEventRelay = new PairEventRelay(this);
      if (this.session.pairEventListeners == null) {
         this.session.pairEventListeners = new ArrayList<>();
      }
      this.session.pairEventListeners.add(pairEventRelay);
      ChainElementRelay chainElementRelay = new ChainElementRelay(this);
      if (this.session.validationBridge.chainElementListeners == null) {
         this.session.validationBridge.chainElementListeners = new ArrayList<>();
      }
      this.session.validationBridge.chainElementListeners.add(chainElementRelay);
      ChainDownloadForwarder chainDownloadForwarder = new ChainDownloadForwarder(this);
      if (this.session.validationBridge.chainDownloadListeners == null) {
         this.session.validationBridge.chainDownloadListeners = new ArrayList<>();
      }
      this.session.validationBridge.chainDownloadListeners.add(chainDownloadForwarder);
      ChainValidationForwarder chainValidationForwarder = new ChainValidationForwarder(this);
      if (this.session.validationBridge.chainValidationListeners == null) {
         this.session.validationBridge.chainValidationListeners = new ArrayList<>();
      }
      this.session.validationBridge.chainValidationListeners.add(chainValidationForwarder);
      ErrorForwarder errorForwarder = new ErrorForwarder(this);
      if (this.session.validationBridge.errorListeners == null) {
         this.session.validationBridge.errorListeners = new ArrayList<>();
      }
      this.session.validationBridge.errorListeners.add(errorForwarder);
      SignerTlsHandshakeAdapter tlsHandshakeAdapter = new SignerTlsHandshakeAdapter(this);
      if (this.session.validationBridge.tlsHandshakeListeners == null) {
         this.session.validationBridge.tlsHandshakeListeners = new ArrayList<>();
      }
      this.session.validationBridge.tlsHandshakeListeners.add(tlsHandshakeAdapter);
      TlsEventForwarder2 tlsEventForwarder2 = new TlsEventForwarder2(this);
      if (this.session.validationBridge.tlsEventListeners == null) {
         this.session.validationBridge.tlsEventListeners = new ArrayList<>();
      }
      this.session.validationBridge.tlsEventListeners.add(tlsEventForwarder2);
      ShutdownEventForwarder shutdownEventForwarder = new ShutdownEventForwarder(this);
      if (this.session.validationBridge.shutdownListeners == null) {
         this.session.validationBridge.shutdownListeners = new ArrayList<>();
      }
      this.session.validationBridge.shutdownListeners.add(shutdownEventForwarder);
      ForwardingListener forwardingListener = new ForwardingListener(this);
      if (this.session.validationBridge.forwardingListeners == null) {
         this.session.validationBridge.forwardingListeners = new ArrayList<>();
      }
      this.session.validationBridge.forwardingListeners.add(forwardingListener);
      // Defaults: 1 MiB buffer, individual statement, trusted timestamp, all signatures, one TSP
      // attempt, SHA256.
      this.bufferSize = 1048576;
      this.tempPath = "";
      this.attributeConflictResolution = 0;
      this.timestampConflictResolution = 0;
      this.inputStream = null;
      this.inputFileName = "";
      this.outputStream = null;
      this.outputFileName = "";
      this.statementType = 1;
      this.programName = "";
      this.programUrl = "";
      this.timestampType = 2;
      this.signatureIndex = -1;
      this.timestampServer = "";
      this.tspHashAlgorithm = "";
      this.tspReqPolicy = "";
      this.tspAttemptCount = 1;
      this.chainRequestBody = "";
      this.signingTime = ValueUtils.fromOleDate(0.0D);
      this.removeExistingSignatures = false;
      this.hashAlgorithm = "SHA256";
      if (this.signingCertificate != null) {
         this.signingCertificate = null;
      }

      // The final collections are emptied rather than replaced, so outside references to them,
      // such as certificatesRef, keep pointing at live objects.
      this.logger.resetFields();
      this.certificates.clear();
      this.signedAttributes.clear();
      this.unsignedAttributes.clear();
   }

   @Override
   public final void reinitialize() throws ClassNotFoundException {
      // The base state is restored first, then this component's session and defaults are rebuilt.
      super.reinitialize();
      this.reset();
   }

   @Override
   public final void setProperty(String name, String value) {
      // Names the session knows are checked first, so they shadow the same names below. All other
      // names are compared without regard to case.
      if (this.session.hasProperty(name)) {
         this.session.setProperty(name, value);
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BufferSize")) {
         try {
            // The parsed long is narrowed by the cast, so a value such as 4294967297 is stored as
            // 1. A value that will not parse is reported as an invalid Int32.
            this.bufferSize = (int)ValueUtils.parseLongValue(value);
            return;
         } catch (Throwable e) {
            ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
         }
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
         this.tempPath = value;
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TimestampResponse")) {
         this.timestampResponse = value;
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TspHashAlgorithm")) {
         this.tspHashAlgorithm = value;
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TspReqPolicy")) {
         this.tspReqPolicy = value;
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TspAttemptCount")) {
         try {
            this.tspAttemptCount = (int)ValueUtils.parseLongValue(value);
            return;
         } catch (Throwable e) {
            ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
         }
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AttributeConflictResolution")) {
         try {
            this.attributeConflictResolution = (int)ValueUtils.parseLongValue(value);
            return;
         } catch (Throwable e) {
            ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
         }
      } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TimestampConflictResolution")) {
         try {
            this.timestampConflictResolution = (int)ValueUtils.parseLongValue(value);
         } catch (Throwable e) {
            ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
         }
      } else {
         // Names not handled here are left to the base component.
         super.setProperty(name, value);
      }
   }

   @Override
   public final String getProperty(String name) {
      String result;
      // Mirrors setProperty: session names first, then this class's names, with integer settings
      // returned as decimal strings and unknown names passed to the base.
      if (this.session.hasProperty(name)) {
         result = this.session.getProperty(name);
      } else {
         int number;
         if (ValueUtils.equalsIgnoreCaseNullable(name, "BufferSize")) {
            number = this.bufferSize;
            result = Long.toString(number);
         } else {
            if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
               return this.tempPath;
            }

            if (ValueUtils.equalsIgnoreCaseNullable(name, "TimestampResponse")) {
               return this.timestampResponse;
            }

            if (ValueUtils.equalsIgnoreCaseNullable(name, "TspHashAlgorithm")) {
               return this.tspHashAlgorithm;
            }

            if (ValueUtils.equalsIgnoreCaseNullable(name, "TspReqPolicy")) {
               return this.tspReqPolicy;
            }

            if (ValueUtils.equalsIgnoreCaseNullable(name, "TspAttemptCount")) {
               number = this.tspAttemptCount;
               result = Long.toString(number);
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "AttributeConflictResolution")) {
               number = this.attributeConflictResolution;
               result = Long.toString(number);
            } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TimestampConflictResolution")) {
               number = this.timestampConflictResolution;
               result = Long.toString(number);
            } else {
               result = super.getProperty(name);
            }
         }
      }

      return result;
   }

   public final void validateInput() {
      // At least one source is needed: a file name, a stream, or non-empty inputData. Only the
      // file name and stream pair is rejected as a conflict; inputData set next to either is
      // ignored later by openInputStream.
      if (!ValueUtils.isNullOrEmpty(this.inputFileName) || this.inputStream != null || this.inputData != null && this.inputData.length != 0) {
         if (!ValueUtils.isNullOrEmpty(this.inputFileName) && this.inputStream != null) {
            ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
         }

         // An input file that does not exist is rejected here, before any stream is opened.
         if (!ValueUtils.isNullOrEmpty(this.inputFileName) && !SBUtils.fileExists(this.inputFileName)) {
            ValueUtils.throwHexError(28311553, "The input file does not exist");
         }
      } else {
         ValueUtils.throwHexError(1048578, "Neither input filename nor an input stream have been provided");
      }

   }

   public final void validateUnsignedAttributes() {
      if (this.unsignedAttributes.items.size() != 0) {
         // Each OID is parsed only to check it. A string with no dot, such as "2A03", is read as
         // hex, and a dotted one such as "1.2.3" as an OID string; the first failure reports the
         // text and its position in the list.
         int size = this.unsignedAttributes.items.size();

         for(int index = 0; index < size; ++index) {
            String oid = this.unsignedAttributes.getEntry(index).oid;

            try {
               if (ValueUtils.indexOfString(oid, ".") < 0) {
                  ValueUtils.hexToBytes(oid);
               } else {
                  SBStrUtils.strToOID(oid);
               }
            } catch (Throwable e) {
               ValueUtils.throwFormattedIndexError(1048580, "Invalid OID (%s) specified in the unsigned attribute (%d)", new Object[]{oid, index});
            }
         }

      }
   }

   public final TElStream openInputStream() {
      TElStream stream;
      // Order of use: the file name first, then inputData if no stream is set, then the caller's
      // stream, copied to memory or to a temporary file under tempPath.
      if (!ValueUtils.isNullOrEmpty(this.inputFileName)) {
         stream = new TElFileStream(this.inputFileName, 66);
      } else if (this.inputStream == null) {
         stream = CodeUtils.toMemoryStream(this.inputData);
      } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
         stream = new TElMemoryStream(this.inputStream);
      } else {
         stream = new TElTempFileStream(this.tempPath, this.inputStream);
      }

      return stream;
   }

   public final TElStream openOutputStream() {
      TElStream stream;
      if (!ValueUtils.isNullOrEmpty(this.outputFileName)) {
         // Same order as openInputStream. When no file or stream is set, a plain memory stream is
         // returned and the callers read it back into outputData after saving.
         stream = new TElFileStream(this.outputFileName, 65);
      } else if (this.outputStream == null) {
         stream = new TElMemoryStream();
      } else if (ValueUtils.isNullOrEmpty(this.tempPath)) {
         // With no tempPath the caller's output stream is wrapped by a memory stream; with one, a
         // temporary file is used.
         stream = new TElMemoryStream(null, this.outputStream);
      } else {
         stream = new TElTempFileStream(this.tempPath, this.outputStream);
      }

      return stream;
   }

   public final void signFile() {
      try {
         // All settings are checked before the input is opened, so a bad OID or a conflicting
         // output setting fails without touching any stream.
         this.validateInput();
         if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
         }

         // Signed attribute OIDs are checked inline with the same hex-or-dotted rule that
         // validateUnsignedAttributes applies to unsigned ones.
         if (this.signedAttributes.items.size() != 0) {
            int size = this.signedAttributes.items.size();

            for(int index = 0; index < size; ++index) {
               String oid = this.signedAttributes.getEntry(index).oid;

               try {
                  if (ValueUtils.indexOfString(oid, ".") < 0) {
                     ValueUtils.hexToBytes(oid);
                  } else {
                     SBStrUtils.strToOID(oid);
                  }
               } catch (Throwable e) {
                  ValueUtils.throwFormattedIndexError(1048580, "Invalid OID (%s) specified in the signed attributes (%d)", new Object[]{oid, index});
               }
            }
         }

         this.validateUnsignedAttributes();
         TElStream input = this.openInputStream();

         try {
            TElAuthenticodeManager manager = new TElAuthenticodeManager();
            // The buffer size must be set before open, which reads the input.
            manager.setBufferSize(this.bufferSize);

            boolean opened;
            try {
               // The result is true when the file already holds signatures; timestampSignature and
               // updateUnsignedAttributes refuse a false result.
               opened = manager.open(input);
            } catch (Exception e) {
               CodeUtils.throwWrapped(e);
               return;
            }

            this.fireIntercept(0, "AuthenticodeSigner.AfterOpen.Manager", manager);
            int specifiedChecksum = manager.getSpecifiedChecksum();
            int actualChecksum = manager.getActualChecksum();
            // The listener receives the stated and computed checksums and can cancel through the
            // one-element array. A cancelled call returns with no output opened, and the finally
            // block still closes the input.
            if (this.eventListener != null) {
               boolean[] cancel = new boolean[]{false};
               this.eventListener.fireStart(specifiedChecksum, actualChecksum, opened, cancel);
               if (ValueUtils.unpackBooleanRef(cancel)) {
                  return;
               }
            }

            // Existing signatures are removed only on request and only when the file had them.
            if (opened && this.removeExistingSignatures) {
               manager.removeSignatures();
            }

            // The hash name is mapped again here; setHashAlgorithm has already checked it when it
            // was set through that method.
            TSBAuthenticodeDigestAlgorithm digestAlgorithm = SBAuthenticode.getAuthenticodeDigestAlgorithm(CryptoMappings.hashIdFromName(this.hashAlgorithm));
            // signingCertificate must be set before signing; its certificate is used directly.
            TElX509CertificateEx certificate = this.signingCertificate.certificate;
            TSBAuthenticodeStatementType statement = this.statementType == 1 ? TSBAuthenticodeStatementType.acsIndividual : (this.statementType == 2 ? TSBAuthenticodeStatementType.acsCommercial : TSBAuthenticodeStatementType.acsUnknown);
            TElAuthenticodeSignature signature = manager.addSignature(digestAlgorithm, certificate, statement, this.programName, this.programUrl, this.signingTime);
            AttributeList.writeAttributes(this.signedAttributes, signature.getSignedAttributes(), true, true);
            // An index of -1 makes applyAttributes write the configured unsigned attributes as
            // given, or clear them when none are configured.
            this.applyAttributes(-1, signature.getUnsignedAttributes());
            StorageCopyUtils.copyCertificates(this.certificates, signature.getCertificates(), false, true, false);
            this.fireIntercept(0, "AuthenticodeSigner.AfterSign.Signature", signature);
            // A new signature is timestamped only when a server is configured; the intercept then
            // receives the resulting timestamp.
            if (!ValueUtils.isNullOrEmpty(this.timestampServer)) {
               this.applyTimestamp(signature);
               this.fireIntercept(0, "AuthenticodeSigner.AfterTimestamp.Timestamp", signature.getTimestamp());
            }

            // The output is opened only after signing and timestamping succeed, so an earlier
            // failure leaves no output file.
            TElStream output = this.openOutputStream();

            try {
               this.fireIntercept(0, "AuthenticodeSigner.BeforeSave.Manager", manager);

               try {
                  manager.save(output);
               } catch (Exception e) {
                  CodeUtils.throwWrapped(e);
                  return;
               }

               if (ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream == null) {
                  this.outputData = CodeUtils.readAll(output);
               }
            } finally {
               output.close();
            }
         } finally {
            input.close();
         }
      } catch (Throwable t) {
         // Any checked exception leaves this method unchanged through sneakyThrow.
         throw sneakyThrow(t);
      }
   }

   public final void timestampSignature() {
      try {
         // The server check comes first, because this method exists only to add timestamps.
         if (ValueUtils.isNullOrEmpty(this.timestampServer)) {
            ValueUtils.throwHexError(1048578, "No timestamp server specified");
         }

         this.validateInput();
         if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
         }

         TElStream input = this.openInputStream();

         try {
            TElAuthenticodeManager manager = new TElAuthenticodeManager();
            manager.setBufferSize(this.bufferSize);

            boolean opened;
            try {
               opened = manager.open(input);
            } catch (Exception e) {
               CodeUtils.throwWrapped(e);
               return;
            }

            this.fireIntercept(0, "AuthenticodeSigner.AfterOpen.Manager", manager);
            // Timestamping needs signatures, so an unsigned file stops here.
            if (!opened) {
               ValueUtils.throwHexError(28311580, "The file is not signed");
            }

            // Only the upper bound is checked. For example, with 2 signatures an index of 2 fails,
            // while -1 falls through to the loop over both.
            if (this.signatureIndex >= manager.getSignatureCount()) {
               ValueUtils.throwHexError(1048578, "Signature index is out of bounds");
            }

            int specifiedChecksum = manager.getSpecifiedChecksum();
            int actualChecksum = manager.getActualChecksum();
            if (this.eventListener != null) {
               boolean[] cancel = new boolean[]{false};
               this.eventListener.fireStart(specifiedChecksum, actualChecksum, opened, cancel);
               if (ValueUtils.unpackBooleanRef(cancel)) {
                  return;
               }
            }

            try {
               if (this.signatureIndex >= 0) {
                  TElAuthenticodeSignature signature = manager.getSignatures(this.signatureIndex);
                  if (signature.getTimestamp() != null) {
                     // 1 replaces the existing timestamp, 2 rejects it, anything else keeps it
                     switch(this.timestampConflictResolution) {
                     case 1:
                        signature.removeTimestamp();
                        this.applyTimestamp(signature);
                        break;
                     case 2:
                        ValueUtils.throwFormattedIndexError(28311581, "Signature %d already timestamped", new Object[]{this.signatureIndex});
                     case 0:
                     default:
                        break;
                     }
                  } else {
                     this.applyTimestamp(signature);
                  }
               } else {
                  int count = manager.getSignatureCount();

                  for(int index = 0; index < count; ++index) {
                     TElAuthenticodeSignature signature = manager.getSignatures(index);
                     // In the loop, mode 1's break leaves the switch and reaches applyTimestamp
                     // below, while mode 0 and any other value continue to the next signature. So
                     // mode 0 stamps only the signatures that had no timestamp.
                     if (signature.getTimestamp() != null) {
                        switch(this.timestampConflictResolution) {
                        case 1:
                           signature.removeTimestamp();
                           break;
                        case 2:
                           ValueUtils.throwFormattedIndexError(28311581, "Signature %d already timestamped", new Object[]{index});
                        case 0:
                        default:
                           continue;
                        }
                     }

                     this.applyTimestamp(signature);
                  }
               }
            } catch (Exception e) {
               CodeUtils.throwWrapped(e);
               return;
            }

            TElStream output = this.openOutputStream();

            try {
               this.fireIntercept(0, "AuthenticodeSigner.BeforeSave.Manager", manager);

               try {
                  manager.save(output);
               } catch (Exception e) {
                  CodeUtils.throwWrapped(e);
                  return;
               }

               // The in-memory result is captured before the finally block closes the stream.
               if (ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream == null) {
                  this.outputData = CodeUtils.readAll(output);
               }
            } finally {
               output.close();
            }
         } finally {
            input.close();
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public final void updateUnsignedAttributes() {
      try {
         this.validateInput();
         if (!ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream != null) {
            ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
         }

         // Unlike signFile, no signing certificate is used; only the unsigned attributes of
         // existing signatures change.
         this.validateUnsignedAttributes();
         TElStream input = this.openInputStream();

         try {
            TElAuthenticodeManager manager = new TElAuthenticodeManager();
            manager.setBufferSize(this.bufferSize);

            boolean opened;
            try {
               opened = manager.open(input);
            } catch (Exception e) {
               CodeUtils.throwWrapped(e);
               return;
            }

            this.fireIntercept(0, "AuthenticodeSigner.AfterOpen.Manager", manager);
            // There must be signatures to update, and the index is checked against their count the
            // same way as in timestampSignature.
            if (!opened) {
               ValueUtils.throwHexError(28311580, "The file is not signed");
            }

            if (this.signatureIndex >= manager.getSignatureCount()) {
               ValueUtils.throwHexError(1048578, "Signature index is out of bounds");
            }

            int specifiedChecksum = manager.getSpecifiedChecksum();
            int actualChecksum = manager.getActualChecksum();
            if (this.eventListener != null) {
               boolean[] cancel = new boolean[]{false};
               this.eventListener.fireStart(specifiedChecksum, actualChecksum, opened, cancel);
               if (ValueUtils.unpackBooleanRef(cancel)) {
                  return;
               }
            }

            // A real index (0 or above) is passed on, so attributeConflictResolution decides the
            // merge for each signature.
            if (this.signatureIndex >= 0) {
               TElAuthenticodeSignature signature = manager.getSignatures(this.signatureIndex);
               this.applyAttributes(this.signatureIndex, signature.getUnsignedAttributes());
            } else {
               // With a negative index every signature gets the same configured attributes, each
               // one merged on its own.
               int count = manager.getSignatureCount();

               for(int index = 0; index < count; ++index) {
                  this.applyAttributes(index, manager.getSignatures(index).getUnsignedAttributes());
               }
            }

            TElStream output = this.openOutputStream();

            try {
               this.fireIntercept(0, "AuthenticodeSigner.BeforeSave.Manager", manager);

               try {
                  manager.save(output);
               } catch (Exception e) {
                  CodeUtils.throwWrapped(e);
                  return;
               }

               if (ValueUtils.isNullOrEmpty(this.outputFileName) && this.outputStream == null) {
                  this.outputData = CodeUtils.readAll(output);
               }
            } finally {
               output.close();
            }
         } finally {
            input.close();
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public final void applyAttributes(int index, TElPKCS7Attributes attributes) {
      try {
         // With no configured attributes the target list is emptied. In updateUnsignedAttributes
         // this removes all existing unsigned attributes from the selected signatures.
         if (this.unsignedAttributes.items.size() == 0) {
            attributes.clear();
         } else if (index < 0) {
            AttributeList.writeAttributes(this.unsignedAttributes, attributes, false, true);
         } else {
            // decides how the configured attributes meet those already in the signature
            switch(this.attributeConflictResolution) {
            case 0:
               AttributeList.writeAttributes(this.unsignedAttributes, attributes, false, false);
               return;
            case 1: {
               // existing attributes stay untouched, only ones added here get further values
               TElByteArrayList added = new TElByteArrayList();
               // Trace: existing A; configured A=v1, B=v2, B=v3. A is found but was not added
               // here, so it is skipped. B is missing, so it is appended with v2 and recorded. The
               // second B is found and recorded, so v3 is added. Result: A unchanged, B=[v2,v3].
               int size = this.unsignedAttributes.items.size();

               for(int entry = 0; entry < size; ++entry) {
                  String oid = this.unsignedAttributes.getEntry(entry).oid;
                  byte[] oidBytes;
                  if (ValueUtils.indexOfString(oid, ".") < 0) {
                     oidBytes = ValueUtils.hexToBytes(oid);
                  } else {
                     oidBytes = SBStrUtils.strToOID(oid);
                  }

                  int found = attributes.findAttribute(oidBytes);
                  int listed = added.indexOf(oidBytes);
                  if (found < 0) {
                     byte[] value = this.unsignedAttributes.getEntry(entry).value;
                     int count = attributes.getCount();
                     attributes.setCount(count + 1);
                     attributes.setAttribute(count, oidBytes);
                     attributes.getValue(count).add(value);
                     added.add(oidBytes);
                  } else if (listed >= 0) {
                     attributes.getValue(found).add(this.unsignedAttributes.getEntry(entry).value);
                  }
               }
               break;
            }
            case 2: {
               // existing attributes are replaced, an empty value removes the attribute
               TElByteArrayList added = new TElByteArrayList();
               // Trace: existing A=[old]; configured A=v1, A=v2, C with an empty value. The first
               // A is found and not recorded, so its values become [v1] and A is recorded. The
               // second A is recorded, so v2 is added, giving [v1,v2]. C is missing, so it is
               // appended even though its value is empty.
               int size = this.unsignedAttributes.items.size();

               for(int entry = 0; entry < size; ++entry) {
                  String oid = this.unsignedAttributes.getEntry(entry).oid;
                  byte[] oidBytes;
                  if (ValueUtils.indexOfString(oid, ".") < 0) {
                     oidBytes = ValueUtils.hexToBytes(oid);
                  } else {
                     oidBytes = SBStrUtils.strToOID(oid);
                  }

                  byte[] value = this.unsignedAttributes.getEntry(entry).value;
                  int found = attributes.findAttribute(oidBytes);
                  int listed = added.indexOf(oidBytes);
                  if (found < 0) {
                     int count = attributes.getCount();
                     attributes.setCount(count + 1);
                     attributes.setAttribute(count, oidBytes);
                     attributes.getValue(count).add(value);
                  } else {
                     // An empty value removes an existing attribute and forgets it in the added
                     // list, so a later entry with the same OID appends a fresh attribute.
                     if (value == null || value.length == 0) {
                        attributes.remove(found);
                        if (listed >= 0) {
                           added.delete(listed);
                        }
                        continue;
                     }

                     if (listed >= 0) {
                        attributes.getValue(found).add(value);
                        continue;
                     }

                     attributes.getValue(found).clear();
                     attributes.getValue(found).add(value);
                  }

                  // Recording the OID lets later entries with the same OID add values instead of
                  // replacing them.
                  added.add(oidBytes);
               }
               break;
            }
            case 3: {
               int count = attributes.getCount();
               attributes.setCount(count + 1);
               attributes.setAttribute(count, null);
               attributes.getValue(count).add(null);
               break;
            }
            default:
               break;
            }
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public final void applyTimestamp(TElAuthenticodeSignature signature) {
      try {
         // Any value other than 1 picks a trusted timestamp; startTimestamp returns the request
         // bytes that are sent to the server.
         TSBAuthenticodeTimestampType kind = this.timestampType == 1 ? TSBAuthenticodeTimestampType.actLegacy : TSBAuthenticodeTimestampType.actTrusted;
         byte[] request = signature.startTimestamp(kind);

         try {
            // Only https servers get a validator. It is created fresh for each request and
            // attached to the session and to its validation bridge.
            if (SBStrUtils.stringStartsWith(this.timestampServer, "https://", true)) {
               try {
                  this.session.beginValidation();
                  this.timestampValidator = new TElX509CertificateValidator();
                  this.session.attachValidator(this.timestampValidator);
                  this.session.validationBridge.attachValidatorHandlers(this.timestampValidator);
               } catch (Throwable e) {
                  this.session.validationBridge.attachEventSink(this.timestampValidator);
                  this.timestampValidator = null;
                  this.session.clearState();
                  throw e;
               }
            }

            Throwable error;
            byte[] reply;

            try {
               TlsEventHandler handler = this.session;
               handler.validationMessage = "";
               // Session status fields are reset before each request so that values from an
               // earlier exchange do not carry over.
               handler.sessionStatus = 3;
               handler.errorCode = 0;
               handler.validationState.reset();
               if (this.timestampType == 1) {
                  reply = this.requestLegacyTimestamp(request);
               } else {
                  reply = this.requestTimestamp(request);
               }
               // A request error is held rather than thrown, so the validator log and cleanup
               // below run in every case.
               error = null;
            } catch (Throwable e) {
               error = e;
               reply = null;
            }

            // The validator's log text is kept in the session's validationMessage before the
            // validator is released.
            if (this.timestampValidator != null) {
               this.session.validationMessage = this.timestampValidator.getInternalLogger().getLog().getText();
            }

            this.session.validationBridge.attachEventSink(this.timestampValidator);
            this.timestampValidator = null;
            this.session.clearState();
            // The held error is rethrown only after cleanup; the outer catch then cancels the
            // pending timestamp.
            if (error != null) {
               throw error;
            }

            // The reply is applied only when the request succeeded.
            signature.completeTimestamp(reply);
         } catch (Throwable e) {
            // Any failure, including a rejected reply, cancels the timestamp started above before
            // the error is rethrown.
            signature.cancelTimestamp();
            throw e;
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public final byte[] requestLegacyTimestamp(byte[] request) {
      try {
         TElHTTPSClient client = new TElHTTPSClient();
         this.applyCookieManager(client);
         // Proxy settings come from the session's revocation cache, counters and log.
         HttpProxyConfigurer.configureProxy(client, this.session.revocationCache, this.session.validationCounters, this.session.validationLog);
         // The session's certificate index is reset before its handlers are bound to this client's
         // TLS events.
         this.session.certIndex = -1;
         // Each TLS and certificate event of the client is routed to the session, so the validator
         // attached in applyTimestamp sees this connection.
         client.setOnCertificateValidate(new TSBCertificateValidateEvent(this.session));
         client.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this.session));
         client.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this.session));
         client.setOnTLSPrepare(new TSBTLSPrepareEvent(this.session));
         client.setOnTLSEstablished(new TSBTLSEstablishedEvent(this.session));
         client.setOnTLSShutdown(new TSBTLSShutdownEvent(this.session));
         client.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this.session));
         // The legacy protocol posts the raw request bytes as an octet stream.
         client.getRequestParameters().setContentType("application/octet-stream");
         this.fireIntercept(0, "AuthenticodeSigner.BeforeLegacyTimestamp.HttpClient", client);
         if (this.timestampValidator != null) {
            this.fireIntercept(0, "AuthenticodeSigner.BeforeLegacyTimestamp.Validator", this.timestampValidator);
         }

         TElMemoryStream response = new TElMemoryStream();
         byte[] result;

         try {
            client.setOutputStream(response);
            // Any status other than 200 is reported with the server's status code and reason
            // phrase.
            if (client.post(this.timestampServer, request) != 200) {
               ValueUtils.throwFormattedIndexError(28311555, "Timestamping failed. Status: %d. Reason: %s", new Object[]{client.getServerStatusCode(), client.getServerReasonPhrase()});
            }

            // The reply body was written into the memory stream set as the client's output.
            result = SBStreams.streamReadAll(response);
         } finally {
            // The memory stream is detached even when the post fails.
            client.setOutputStream(null);
         }

         return result;
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   public final byte[] requestTimestamp(byte[] request) {
      try {
         // Only http, https and virtual server addresses are accepted for trusted timestamps.
         if (!SBStrUtils.stringStartsWith(this.timestampServer, "http://", true) && !SBStrUtils.stringStartsWith(this.timestampServer, "https://", true) && !SBStrUtils.stringStartsWith(this.timestampServer, "virtual://", true)) {
            ValueUtils.throwHexError(1048584, "Unsupported timestamp type");
         }

         TimestampClient client = new TimestampClient();
         // The TSP hash setting and the signing hash are both given to the client.
         client.configure(this.timestampServer, this.tspHashAlgorithm, this.hashAlgorithm, 0);
         client.addCallback(new TimestampClientConfigurer(this));
         // The client's events are bound to this holder: TimestampNeeded to
         // tsbTimestampNeededEventCallback and TSP errors to tsbtspErrorEventCallback.
         client.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
         client.setOnTSPError(new TSBTSPErrorEvent(this));
         if (this.timestampValidator != null) {
            this.fireIntercept(0, "AuthenticodeSigner.BeforeTrustedTimestamp.Validator", this.timestampValidator);
         }

         TElTSPReply reply = new TElTSPReply();
         // A non-zero status is shown as five hex digits in the error message.
         int status = client.timestamp(request, reply);
         if (status != 0) {
            ValueUtils.throwFormattedIndexError(28311555, "Timestamping failed: 0x%s", new Object[]{ValueUtils.formatHex(status, 5)});
         }

         // A copy of the reply CMS is returned, so later changes to the reply object do not affect
         // it.
         return SBBufferUtils.cloneArray(reply.ReplyCMS);
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * The listener is told which host needs a client certificate; then every certificate in the
    * session chain is added to the validation bridge's certificate storage.
    */
   public final void onTlsCertificateNeeded(String host, String details) {
      if (this.eventListener != null) {
         this.eventListener.fireTLSCertNeeded(host, details);
      }

      int size = this.session.chain.items.size();

      for(int index = 0; index < size; ++index) {
         this.session.validationBridge.certStorage.add(this.session.chain.getEntry(index).certificate, true);
      }

   }

   public SessionHolder(Object owner, Object context) {
      super(owner, context);
      // An owner that is not a TlsEventSink leaves eventListener null, so the component runs
      // without events.
      if (owner instanceof TlsEventSink) {
         this.eventListener = (TlsEventSink)owner;
      }

      this.session = null;
      this.signingCertificate = null;
      // The lists are created before reset, which clears them and so needs them to exist.
      this.certificates = new CertificateSpecList();
      this.certificatesRef = this.certificates;
      this.logger = new ExternalCryptoData();
      this.signedAttributes = new AttributeList();
      this.unsignedAttributes = new AttributeList();
      this.reset();
      // Called after reset, so the session and its relays are in place before the registry call
      // returns.
      RetrieverRegistry.getInstance().ensureInitialized();
   }

   /**
    * The listener gets a readable description of the TSP error, built from the code, status,
    * failure info and message.
    */
   @Override
   public final void tsbtspErrorEventCallback(Events.EventSource source, int code, int status, int failureInfo, String message) {
      if (this.eventListener != null) {
         this.eventListener.fireNotification("TimestampError", TimestampClient.describeResult(code, status, failureInfo, message));
      }

      // The attempt limit is set on the reporting client each time an error arrives.
      if (source instanceof TimestampClient) {
         ((TimestampClient)source).maxAttempts = this.tspAttemptCount;
      }

   }

   @Override
   public final void tsbTimestampNeededEventCallback(Events.EventSource source, TElStream request, TElStream response, TSBBoolean success) {
      // Starts as failure; it becomes true only after a reply has been written.
      success.value = false;
      // The whole request is read from position 0, and its size is narrowed to int, then
      // hex-encoded for the listener.
      int size = (int)request.getSize();
      byte[] requestBytes = new byte[size];
      request.setPosition(0L);
      request.read(requestBytes, 0, size);
      String requestHex = ValueUtils.toHex(requestBytes, size);
      // Cleared so that a reply from an earlier request cannot be reused.
      this.timestampResponse = "";
      if (this.eventListener != null) {
         this.eventListener.fireNotification("TimestampRequest", requestHex);
         // the notification handler may already have supplied the response via the TimestampResponse setting
         if (this.timestampResponse == null || this.timestampResponse.length() == 0) {
            String[] responseRef = new String[]{""};
            boolean[] handled = new boolean[]{true};
            this.eventListener.fireTimestampRequest(this.timestampServer, requestHex, responseRef, handled);
            this.timestampResponse = ValueUtils.unpackStringRef(responseRef);
         }
      }

      // Without a listener, or with an empty reply, nothing is written and success stays false.
      if (this.timestampResponse != null && this.timestampResponse.length() > 0) {
         // A bad hex string or a failed write is swallowed and leaves success false.
         try {
            byte[] responseBytes = ValueUtils.hexToBytes(this.timestampResponse);
            int length = responseBytes != null ? responseBytes.length : 0;
            response.write(responseBytes, 0, length);
            success.value = true;
         } catch (Throwable e) {
         }
      }
   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T is erased at runtime, so the original throwable propagates
      // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(t) and
      // satisfy flow analysis.
      throw (T) thrown;
   }
}
