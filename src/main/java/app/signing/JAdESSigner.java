/*
 * Configures and runs JAdES signing on a JAdES signature processor. String-keyed properties set
 * boolean options and three bit-flag sets, which later steps read when they add validation data
 * and timestamps. sign checks the certificate and confirms that existing entries share the new
 * signature's format, then builds settings and either signs, countersigns under a parent, or
 * starts an async sign. For higher sigType values it then adds a signature timestamp, validation
 * data values, an archive timestamp and timestamp validation data, in that order.
 * timestampSignature, upgradeSignature and completeAsyncSign reopen stored data, and every
 * operation ends in finishSave and restores currentConfig to the shared options.
 */
package app.signing;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.PKI.TElJAdESSignatureInfo;
import obnorix.PKI.TElJAdESSignatureSettings;
import obnorix.PKI.TSBJAdESRemoteSignEvent;
import obnorix.PKI.TSBJAdESValidity;
import app.crypto.support.EventSender;

public final class JAdESSigner extends AbstractJAdESSigner implements TSBJAdESRemoteSignEvent.Callback {
   /**
    * Boolean options, defaulted in initDefaults5 and read and written as "True"/"False" text
    * through setProperty and getProperty.
    */
   public boolean signCertIncludeValue;
   public boolean signCertIncludeThumbprint;
   public boolean signCertIncludeIssuerSerial;
   public boolean signChainIncludeValue;
   public boolean signChainIncludeThumbprints;
   public boolean addSignedDataTimestamp;
   public boolean ignoreTimestampFailure;
   public boolean includeKnownRevocationInfo;
   /**
    * Bit sets built from comma-separated names in setProperty. The refs set is also used with
    * includecertkeyid (64) and responderidbyname (128), the values set with allowduplication (64).
    */
   public short validationDataRefsDetails;
   public short validationDataValuesDetails;
   public short timestampValidationDataDetails;
   /**
    * Passed through CodecUtils.checkHashAlgorithm when set, and initDefaults5 resets it to an
    * empty string.
    */
   public String validationDataRefsHashAlgorithm;

   @Override
   public final void setProperty(String property, String value) {
      // Property names are matched without regard to case. Names not listed here fall through to
      // super.setProperty at the end.
      if (ValueUtils.equalsIgnoreCaseNullable(property, "SigningCertIncludeValue")) {
         this.signCertIncludeValue = TypeConverter.parseBoolean(value);
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SigningCertIncludeThumbprint")) {
         this.signCertIncludeThumbprint = TypeConverter.parseBoolean(value);
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SigningCertIncludeIssuerSerial")) {
         this.signCertIncludeIssuerSerial = TypeConverter.parseBoolean(value);
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SigningChainIncludeValue")) {
         this.signChainIncludeValue = TypeConverter.parseBoolean(value);
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SigningChainIncludeThumbprints")) {
         this.signChainIncludeThumbprints = TypeConverter.parseBoolean(value);
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "AddSignedDataTimestamp")) {
         this.addSignedDataTimestamp = TypeConverter.parseBoolean(value);
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "IgnoreTimestampFailure")) {
         this.ignoreTimestampFailure = TypeConverter.parseBoolean(value);
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "IncludeKnownRevocationInfoToSignature")) {
         this.includeKnownRevocationInfo = TypeConverter.parseBoolean(value);
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "ValidationDataRefsHashAlgorithm")) {
         // Unlike the flag properties below, any rejection by checkHashAlgorithm is not caught
         // here, so it reaches the caller.
         this.validationDataRefsHashAlgorithm = CodecUtils.checkHashAlgorithm(value);
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "ValidationDataRefsDetails")) {
         // The previous value is kept so that a bad list leaves the field unchanged instead of
         // half-applied.
         short prev = this.validationDataRefsDetails;
         // Trimmed and lowercased first. A null, empty or "none" value clears all bits.
         value = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));
         int rslt;
         if (ValueUtils.isNullOrEmpty(value) || SBStrUtils.stringEquals(value, "none", true)) {
            rslt = 0;
         } else {
            rslt = 0;

            try {
               // Splits on the first comma each pass and trims both halves. For example, "crl,
               // ocsp" gives "crl" then "ocsp", so rslt = 2 | 4 = 6. A trailing comma leaves an
               // empty rest and simply ends the loop.
               while (!ValueUtils.isNullOrEmpty(value)) {
                  String crt;
                  String rest;
                  int pos = ValueUtils.indexOfString(value, ",");
                  if (pos >= 0) {
                     crt = ValueUtils.trimNullable(ValueUtils.substringRange(0, pos, value));
                     rest = ValueUtils.trimNullable(ValueUtils.substringFrom(pos + 1, value));
                  } else {
                     crt = value;
                     rest = "";
                  }

                  int flag;
                  if (SBStrUtils.stringEquals(crt, "certificate", true)) {
                     flag = 1;
                  } else if (SBStrUtils.stringEquals(crt, "crl", true)) {
                     flag = 2;
                  } else if (SBStrUtils.stringEquals(crt, "ocsp", true)) {
                     flag = 4;
                  } else if (SBStrUtils.stringEquals(crt, "attrcertificate", true)) {
                     flag = 8;
                  } else if (SBStrUtils.stringEquals(crt, "attrcrl", true)) {
                     flag = 16;
                  } else if (SBStrUtils.stringEquals(crt, "attrocsp", true)) {
                     flag = 32;
                  } else if (SBStrUtils.stringEquals(crt, "includecertkeyid", true)) {
                     flag = 64;
                  } else {
                     if (!SBStrUtils.stringEquals(crt, "responderidbyname", true)) {
                        // An unknown token, including the empty token in "crl,,ocsp", throws here.
                        // The catch below turns that into a restore of prev, so nothing reaches
                        // the caller.
                        throw new OperationException(1048580, "Invalid value", (Throwable)null);
                     }

                     flag = 128;
                  }

                  // Flags are OR-ed, so repeated names are harmless: "crl,crl" still yields 2.
                  rslt |= flag;
                  value = rest;
               }
            } catch (Throwable e) {
               rslt = prev;
            }
         }

         // The largest refs value, 255 with all eight bits set, fits in a short without loss.
         this.validationDataRefsDetails = (short)rslt;
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "ValidationDataValuesDetails")) {
         // Same parsing as the refs list, with a different vocabulary. allowduplication is bit 64
         // here, and there is no responderidbyname.
         short prev = this.validationDataValuesDetails;
         value = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));
         int rslt;
         if (ValueUtils.isNullOrEmpty(value) || SBStrUtils.stringEquals(value, "none", true)) {
            rslt = 0;
         } else {
            rslt = 0;

            try {
               while (!ValueUtils.isNullOrEmpty(value)) {
                  String crt;
                  String rest;
                  int pos = ValueUtils.indexOfString(value, ",");
                  if (pos >= 0) {
                     crt = ValueUtils.trimNullable(ValueUtils.substringRange(0, pos, value));
                     rest = ValueUtils.trimNullable(ValueUtils.substringFrom(pos + 1, value));
                  } else {
                     crt = value;
                     rest = "";
                  }

                  if (SBStrUtils.stringEquals(crt, "certificate", true)) {
                     rslt |= 1;
                  } else if (SBStrUtils.stringEquals(crt, "crl", true)) {
                     rslt |= 2;
                  } else if (SBStrUtils.stringEquals(crt, "ocsp", true)) {
                     rslt |= 4;
                  } else if (SBStrUtils.stringEquals(crt, "attrcertificate", true)) {
                     rslt |= 8;
                  } else if (SBStrUtils.stringEquals(crt, "attrcrl", true)) {
                     rslt |= 16;
                  } else if (SBStrUtils.stringEquals(crt, "attrocsp", true)) {
                     rslt |= 32;
                  } else {
                     if (!SBStrUtils.stringEquals(crt, "allowduplication", true)) {
                        throw new OperationException(1048580, "Invalid value", (Throwable)null);
                     }

                     rslt |= 64;
                  }

                  value = rest;
               }
            } catch (Throwable e) {
               rslt = prev;
            }
         }

         this.validationDataValuesDetails = (short)rslt;
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "TimestampValidationDataDetails")) {
         // The timestamp validation set accepts only certificate, crl, ocsp and allowduplication.
         short prev = this.timestampValidationDataDetails;
         value = ValueUtils.toLowerNullable(ValueUtils.trimNullable(value));
         int rslt;
         if (ValueUtils.isNullOrEmpty(value) || SBStrUtils.stringEquals(value, "none", true)) {
            rslt = 0;
         } else {
            rslt = 0;

            try {
               while (!ValueUtils.isNullOrEmpty(value)) {
                  String crt;
                  String rest;
                  int pos = ValueUtils.indexOfString(value, ",");
                  if (pos >= 0) {
                     crt = ValueUtils.trimNullable(ValueUtils.substringRange(0, pos, value));
                     rest = ValueUtils.trimNullable(ValueUtils.substringFrom(pos + 1, value));
                  } else {
                     crt = value;
                     rest = "";
                  }

                  if (SBStrUtils.stringEquals(crt, "certificate", true)) {
                     rslt |= 1;
                  } else if (SBStrUtils.stringEquals(crt, "crl", true)) {
                     rslt |= 2;
                  } else if (SBStrUtils.stringEquals(crt, "ocsp", true)) {
                     rslt |= 4;
                  } else {
                     if (!SBStrUtils.stringEquals(crt, "allowduplication", true)) {
                        throw new OperationException(1048580, "Invalid value", (Throwable)null);
                     }

                     // allowduplication sets three bits at once (8 | 16 | 32 = 56). getProperty
                     // reports it back only when all three are present.
                     rslt |= 56;
                  }

                  value = rest;
               }
            } catch (Throwable e) {
               rslt = prev;
            }
         }

         this.timestampValidationDataDetails = (short)rslt;
      } else {
         // Unrecognised property names are handled by the base class.
         super.setProperty(property, value);
      }
   }

   /**
    * Adds one timestamp of type tsType to an existing signature named by id. The type is checked
    * in addTimestamp, which accepts 7, 12, 13 or 14.
    */
   public final void timestampSignature(String id, int tsType) {
      // Clears any bytes left over from earlier work before loadInput(true, false) reads the
      // stored signatures.
      this.inputData = ValueUtils.resizeBytes(0, (byte[])null);

      try {
         // Starts false; addTimestamp sets it only on a zero result, and finishSave receives it.
         this.modified = false;
         this.loadInput(true, false);

         try {
            // The label is converted with toSequenceName before lookup, so callers pass the
            // external id, not the stored name.
            int sigIdx = this.entries.indexOfName(CodecUtils.toSequenceName(id));
            if (sigIdx < 0) {
               // A missing label throws here with its own code. The second check below also covers
               // an index outside signedItems.
               ValueUtils.throwHexError(1048577, "Invalid entity label");
            }

            if (sigIdx < 0 || sigIdx >= ((JadesEntryList)this.signedItems).items.size()) {
               ValueUtils.throwError("Failed to load signature data");
            }

            // currentConfig points at this entry while it is worked on. The finally block always
            // sets it back to options.
            JadesSignatureOptions config = (JadesSignatureOptions)(this.currentConfig = this.entries.getEntry(sigIdx));
            TElJAdESSignatureInfo sigInfo = this.getSignatureInfo(sigIdx);
            // Entries with sigType 1 are rejected for timestamping.
            if (config.sigType == 1) {
               ValueUtils.throwHexError(1048579, "The signature is not a JAdES signature");
            }

            boolean hasDetached = this.signatureProcessor.getDetached();
            // Validation settings get true only for an archive timestamp (7) on a detached
            // processor whose entry has sigFormat 0.
            this.applyValidationSettings(hasDetached && tsType == 7 && config.sigFormat == 0);
            String prefix = this.logPrefix;
            // Event names are logPrefix plus a suffix. With a null prefix the name starts with the
            // dot, and the constructor sets "JAdESSigner".
            this.fireEvent(
               0, prefix != null ? prefix + ".BeforeAddTimestamp.JAdESSignatureProcessor" : ".BeforeAddTimestamp.JAdESSignatureProcessor", this.signatureProcessor
            );
            prefix = this.logPrefix;
            this.fireEvent(0, prefix != null ? prefix + ".BeforeAddTimestamp.JAdESSignatureInfo" : ".BeforeAddTimestamp.JAdESSignatureInfo", sigInfo);
            this.addTimestamp(sigInfo, tsType);
            // clearState runs only when openCount is above 1, i.e. after more than one
            // prepareSigning increment.
            if (this.openCount > 1) {
               this.clearState();
            }
         } finally {
            // Runs even when the timestamp fails, so the save step and the restore of
            // currentConfig always happen.
            this.finishSave(this.modified);
            this.currentConfig = this.options;
         }
      } catch (OperationException e) {
         throw e;
      } catch (Exception e) {
         CodeUtils.throwWithMessage(e, "Operation failed");
      }
   }

   /**
    * Extends an existing signature toward targetFormat. The work is done by
    * ValidationFlagsHandler, which holds the target in state and this signer in ltvContext.
    */
   public final void upgradeSignature(String id, int targetFormat) {
      ValidationFlagsHandler validationFlagsHandler = new ValidationFlagsHandler();
      validationFlagsHandler.state = targetFormat;
      validationFlagsHandler.ltvContext = this;
      this.inputData = ValueUtils.resizeBytes(0, (byte[])null);

      try {
         this.modified = false;
         this.loadInput(true, false);

         try {
            int sigIdx = this.entries.indexOfName(CodecUtils.toSequenceName(id));
            if (sigIdx < 0) {
               ValueUtils.throwHexError(1048577, "Invalid entity label");
            }

            // Unlike timestampSignature, the bound is checked against entries rather than
            // signedItems.
            if (sigIdx < 0 || sigIdx >= this.entries.items.size()) {
               ValueUtils.throwError("Failed to load signature data");
            }

            JadesSignatureOptions config = (JadesSignatureOptions)(this.currentConfig = this.entries.getEntry(sigIdx));
            TElJAdESSignatureInfo sigInfo = this.getSignatureInfo(sigIdx);
            if (config.sigType == 1) {
               ValueUtils.throwHexError(1048579, "The signature is not a JAdES signature");
            }

            boolean hasDetached = this.signatureProcessor.getDetached();
            // Validation settings get true only when the target is 5, the processor is detached
            // and the entry has sigFormat 0.
            this.applyValidationSettings(hasDetached && validationFlagsHandler.state == 5 && config.sigFormat == 0);
            String prefix = this.logPrefix;
            this.fireEvent(
               0, prefix != null ? prefix + ".BeforeUpgrade.JAdESSignatureProcessor" : ".BeforeUpgrade.JAdESSignatureProcessor", this.signatureProcessor
            );
            prefix = this.logPrefix;
            this.fireEvent(0, prefix != null ? prefix + ".BeforeUpgrade.JAdESSignatureInfo" : ".BeforeUpgrade.JAdESSignatureInfo", sigInfo);
            // applyFlags runs inside a batch. Its failure is held so that endBatch still runs
            // before the error is rethrown.
            this.beginBatch();
            Throwable failure = null;

            try {
               validationFlagsHandler.applyFlags(sigInfo, config, validationFlagsHandler.state);
            } catch (Throwable e) {
               failure = e;
            }

            this.endBatch();
            if (failure != null) {
               throw rethrow(failure);
            }

            // As in timestampSignature, state is cleared only when more than one open is counted.
            if (this.openCount > 1) {
               this.clearState();
            }
         } finally {
            this.finishSave(this.modified);
            this.currentConfig = this.options;
         }
      } catch (OperationException e) {
         throw e;
      } catch (Exception e) {
         CodeUtils.throwWithMessage(e, "Operation failed");
      }
   }

   /**
    * Keeps options.format in step with the compact flag, but only when the format still has the
    * value matching the old mode.
    */
   @Override
   public final void setUseCompactFormat(boolean value) {
      if (this.useCompactFormat != value) {
         JadesSignatureOptions jadesOptions = (JadesSignatureOptions)this.options;
         String newFormat = "jose+json";
         // For example, switching from compact (true) to false while format is "jose" rewrites it
         // to "jose+json", and the reverse change turns "jose+json" into "jose". Any other format
         // string is left as it is.
         if (this.useCompactFormat && jadesOptions.format != null && jadesOptions.format.equals("jose")) {
            jadesOptions.format = newFormat;
         } else if (!this.useCompactFormat && jadesOptions.format != null && jadesOptions.format.equals("jose+json")) {
            newFormat = "jose";
            jadesOptions.format = newFormat;
         }

         this.useCompactFormat = value;
      }
   }

   /**
    * Finishes a sign started asynchronously by sign(). asyncState is the text that sign returned,
    * and the same protocolSettings tag and level must be in effect.
    */
   public final void completeAsyncSign(String asyncState) {
      this.inputData = ValueUtils.resizeBytes(0, (byte[])null);
      (this.options instanceof JadesSignatureOptions ? (JadesSignatureOptions)this.options : null).digestBytes = ValueUtils.resizeBytes(0, (byte[])null);
      boolean wasSuccessful = false;

      try {
         // loadInput is called with both flags true here, where the other operations pass false as
         // the second flag.
         this.loadInput(true, true);
         Throwable failure = null;

         try {
            // Level 4 selects the second parsing mode of loadAsyncState. sign() saves level-4
            // state as JSON and other levels as XML.
            TElDCAsyncState state = AsyncStateParser.loadAsyncState(asyncState, this.protocolSettings.tag, this.protocolSettings.level == 4);
            String prefix = this.logPrefix;
            this.fireEvent(
               0,
               prefix != null ? prefix + ".BeforeCompleteAsyncSign.JAdESSignatureProcessor" : ".BeforeCompleteAsyncSign.JAdESSignatureProcessor",
               this.signatureProcessor
            );
            TElJAdESSignatureInfo sigInfo = this.signatureProcessor.completeAsyncSign(state);
            (this.options instanceof JadesSignatureOptions ? (JadesSignatureOptions)this.options : null).digestBytes = SBStrUtils.strToUTF8(sigInfo.getEncodedSignature());
         } catch (Throwable e) {
            failure = e;
         }

         // wasSuccessful depends only on the completion step, not on clearState, so finishSave
         // still gets true if clearState fails.
         if (failure == null) {
            try {
               if (this.openCount > 1) {
                  this.clearState();
               }
            } catch (Throwable e) {
               failure = e;
            }

            wasSuccessful = true;
         }

         // finishSave and the currentConfig restore happen before any held failure is rethrown.
         this.finishSave(wasSuccessful);
         this.currentConfig = this.options;
         if (failure != null) {
            throw rethrow(failure);
         }
      } catch (OperationException e) {
         throw e;
      } catch (Exception e) {
         CodeUtils.throwWithMessage(e, "Operation failed");
      }
   }

   /**
    * Returns, as a UTF-8 string, the additional data carried in an async state string, without
    * changing any signature.
    */
   public final String extractAsyncData(String asyncState) {
      try {
         // The state is parsed with the same tag and level rules as completeAsyncSign.
         TElDCAsyncState state = AsyncStateParser.loadAsyncState(asyncState, this.protocolSettings.tag, this.protocolSettings.level == 4);
         String prefix = this.logPrefix;
         this.fireEvent(0, prefix != null ? prefix + ".BeforeExtractAsyncData.AsyncState" : ".BeforeExtractAsyncData.AsyncState", state);
         return SBStrUtils.utf8ToStr(TElMessageSigner.extractAdditionalDataFromAsyncState(null, state));
      } catch (OperationException e) {
         throw e;
      } catch (Exception e) {
         CodeUtils.throwWithMessage(e, "Operation failed");
         return null;
      }
   }

   /**
    * Registers this object as the processor's remote-sign callback and resets every option field.
    * reset5 and the constructor both call it, so these are the values seen after each.
    */
   public final void initDefaults5() throws ClassNotFoundException {
      this.signatureProcessor.setOnRemoteSign(new TSBJAdESRemoteSignEvent(this));
      this.signCertIncludeValue = true;
      this.signCertIncludeThumbprint = false;
      this.signCertIncludeIssuerSerial = false;
      this.signChainIncludeValue = true;
      this.signChainIncludeThumbprints = false;
      this.addSignedDataTimestamp = false;
      this.ignoreTimestampFailure = false;
      this.includeKnownRevocationInfo = false;
      // 63 sets bits 1 to 32: certificate, crl, ocsp and the three attr variants. The refs and
      // values sets share it, so neither set has its 64 or 128 option on by default.
      short allDetails = this.validationDataRefsDetails = (short)63;
      this.validationDataValuesDetails = allDetails;
      // 7 sets certificate, crl and ocsp for timestamp validation data, without allowduplication.
      this.timestampValidationDataDetails = (short)7;
      this.validationDataRefsHashAlgorithm = "";
   }

   @Override
   public final byte[] tsbjAdESRemoteSignEventCallback(EventSender src, TElJAdESSignatureSettings sigSettings, TElX509Certificate cert, byte[] digest) {
      byte[] rslt;
      try {
         // The hash algorithm comes from the shared options, not from sigSettings.
         String hashAlgorithm = this.options.hashAlgorithm;
         String params = "";
         if (sigSettings != null) {
            // InputIsHash=0 when external hash calculation is on and 1 when it is off. With no
            // sigSettings the parameter string stays empty.
            if (sigSettings.getRemoteSigningParams().getExternalHashCalculation()) {
               params = "InputIsHash=0";
            } else {
               params = "InputIsHash=1";
            }

            if (sigSettings.getRemoteSigningParams().getSignatureType() == TSBRemoteSignatureType.rstPKCS1) {
               // Only PKCS#1-type remote signatures get a Scheme parameter. PSS adds salt size,
               // trailer field and MGF values chosen from the hash id.
               if (sigSettings.getUsePSS()) {
                  params = params + ";Scheme=PSS";
                  int algToUse = CryptoMappings.hashIdFromName(hashAlgorithm);
                  int saltSize;
                  int mgfIdentifier;
                  // Hash id 28933 gives salt 48 with MGF 517, and 28934 gives 64 with 518. Any
                  // other id gives 32 with 516, for example
                  // "InputIsHash=1;Scheme=PSS;SaltSize=32;TrailerField=1;MGFAlgorithm=516".
                  switch (algToUse) {
                     case 28933:
                        saltSize = 48;
                        mgfIdentifier = 517;
                        break;
                     case 28934:
                        saltSize = 64;
                        mgfIdentifier = 518;
                        break;
                     default:
                        saltSize = 32;
                        mgfIdentifier = 516;
                  }

                  params = params + ";SaltSize=" + String.valueOf(saltSize) + ";TrailerField=" + String.valueOf(1) + ";MGFAlgorithm=" + String.valueOf(mgfIdentifier);
               } else {
                  params = params + ";Scheme=PKCS1";
               }
            }
         }

         // A null digest is treated as length 0.
         String digestHex = ValueUtils.toHex(digest, digest != null ? digest.length : 0);
         // At protocol levels 3 and 4 the digest hex is wrapped by createAsyncSignRequest, and the
         // reply is unwrapped by processSignResponse at the same levels.
         if (this.protocolSettings.level == 3 || this.protocolSettings.level == 4) {
            digestHex = CryptoMappings.createAsyncSignRequest(this.protocolSettings, params, digestHex);
         }

         // A one-element array acts as an out parameter. If no listener fills it, the text stays
         // empty.
         String[] signHex = new String[]{""};
         this.onExternalSign(hashAlgorithm, params, digestHex, signHex);
         String signature = ValueUtils.unpackStringRef(signHex);
         if (this.protocolSettings.level == 3 || this.protocolSettings.level == 4) {
            signature = CryptoMappings.processSignResponse(this.protocolSettings, signature);
         }

         rslt = CodecUtils.decodeBinary(signature);
      } catch (Exception e) {
         // defaultExceptionHandler decides whether the error propagates. Otherwise an empty byte
         // array is returned as the signature.
         if (SBBaseClasses.defaultExceptionHandler(e, "")) {
            throw e;
         }

         rslt = ValueUtils.resizeBytes(0, (byte[])null);
      }

      return rslt;
   }

   /**
    * Opens an empty signing session: only allowed when no input file, stream or non-empty byte
    * array is set and no session is already counted.
    */
   public final void prepareSigning() {
      if (SBStrUtils.stringIsEmpty(this.inputFileName) && this.inputStream == null && (this.inputBytes == null || this.inputBytes.length <= 0)) {
         if (this.openCount > 0) {
            ValueUtils.throwHexError(1048579, "Invalid component state");
         } else {
            try {
               // reset() would lose the detached flag and JAdES options, so both are read first
               // and put back afterwards.
               boolean wasDetached = this.signatureProcessor.getDetached();
               int wasJadesFlags = this.signatureProcessor.getJAdESOptions();
               this.signatureProcessor.reset();
               this.signatureProcessor.setDetached(wasDetached);
               this.signatureProcessor.setJAdESOptions(wasJadesFlags);
               // openCount is checked by later calls, which clear state only when it exceeds 1.
               ++this.openCount;
            } catch (OperationException e) {
               throw e;
            } catch (Exception e) {
               CodeUtils.throwWithMessage(e, "Operation failed");
            }
         }
      } else {
         // This branch is reached whenever any input source is already set.
         ValueUtils.throwHexError(1048578, "Either input filename or input stream should be specified, but not both");
      }
   }

   @Override
   public final void onExternalSign(String hashAlgorithm, String params, String contentHex, String[] signatureHex) {
      if (this.eventSink != null) {
         (this.eventSink instanceof SigningEventListener ? (SigningEventListener)this.eventSink : null).fireExternalSign("", hashAlgorithm, params, contentHex, signatureHex);
      }
   }

   /**
    * Creates one signature and returns either an empty string or, when an async sign was started,
    * the saved async state as text. The countersign flag selects the async path, and a parent is
    * used when options.policyTag names one.
    */
   public final String sign(boolean remoteSigning, boolean countersign) {
      String rslt = "";
      JAdESSettingsBuilder builder = new JAdESSettingsBuilder();
      builder.remoteSigning = remoteSigning;
      builder.signer = this;
      builder.options = (JadesSignatureOptions)this.options;
      // Options are reset and digestBytes cleared, so fields from an earlier call do not leak into
      // this one.
      builder.options.reset7();
      builder.options.digestBytes = ValueUtils.resizeBytes(0, (byte[])null);
      boolean wasSuccessful = false;
      TElDCAsyncState state = null;
      Throwable failure = null;

      try {
         // A certificate with a private key is required only for local, non-async signing.
         if (!builder.remoteSigning && !countersign) {
            if (this.signingCertificate == null) {
               ValueUtils.throwHexError(1048578, "No signing certificate is provided");
            }

            if (!this.signingCertificate.certificate.getPrivateKeyExists()) {
               ValueUtils.throwHexError(1048581, "The certificate does not have an associated private key");
            }
         }

         // With the countersign flag set, options.sigType must be 1 or 2.
         if (countersign && builder.options.sigType != 1 && builder.options.sigType != 2) {
            ValueUtils.throwHexError(1048578, "No signing certificate is provided");
         }

         this.loadInput(false, false);
      } catch (OperationException e) {
         throw e;
      } catch (Exception e) {
         CodeUtils.throwWithMessage(e, "Operation failed");
      }

      try {
         // Every signature already loaded must have the same sigFormat as the new one. The count
         // is taken from entries and zero entries skips the loop.
         int cnt = this.entries.items.size();
         int ii = 0;
         if (cnt - 1 >= 0) {
            do {
               if (((JadesSignatureOptions)((JadesEntryList)this.signedItems).items.get(ii)).sigFormat != builder.options.sigFormat) {
                  ValueUtils.throwHexError(1048578, "Invalid JAdES signed data type");
               }

               ii++;
            } while (ii != cnt);
         }

         // sigFormat 0 passes true when there are no entries yet and otherwise the processor's
         // detached flag. Any other format passes false.
         this.applyValidationSettings(
            builder.options.sigFormat == 0 ? (this.entries.items.size() == 0 ? true : this.signatureProcessor.getDetached()) : false
         );
         TElJAdESSignatureSettings cfg = builder.buildSettings();
         TElJAdESSignatureInfo parent = null;
         TElJAdESSignatureInfo signatureInfo = null;

         try {
            // A non-empty policyTag is looked up among the loaded entries and becomes the parent
            // signature.
            if (!ValueUtils.isNullOrEmpty(builder.options.policyTag)) {
               int commitmetnTypeId = this.entries.indexOfName(builder.options.policyTag);
               if (commitmetnTypeId < 0) {
                  ValueUtils.throwHexError(1048577, "Invalid parent entity");
               }

               parent = this.getSignatureInfo(commitmetnTypeId);
            }

            // updateState(false) runs before any signing step that changes the processor.
            this.updateState(false);
            Throwable signFailure = null;

            try {
               // A signed-data timestamp client is attached for every sigType except 1. It is
               // removed again after signing, success or not.
               if (this.addSignedDataTimestamp && builder.options.sigType != 1) {
                  this.notifyStage("BeforeAddSignedDataTimestamp", "");
                  TimestampClient tspClient = this.createTimestampClient(this.timestampUrl);
                  cfg.addSignedDataTimestamp(tspClient);
               }

               String prefix = this.logPrefix;
               this.fireEvent(0, prefix != null ? prefix + ".BeforeSign.JAdESSignatureProcessor" : ".BeforeSign.JAdESSignatureProcessor", this.signatureProcessor);
               prefix = this.logPrefix;
               this.fireEvent(0, prefix != null ? prefix + ".BeforeSign.JAdESSignatureSettings" : ".BeforeSign.JAdESSignatureSettings", cfg);
               if (countersign) {
                  TSBDCAsyncSignMethod signMethod = TSBDCAsyncSignMethod.asmPKCS1;
                  // Only protocol mode 0 is accepted for the async path, which always uses PKCS#1.
                  if (this.protocolSettings.mode != 0) {
                     ValueUtils.throwHexError(1048578, "Unsupported async sign method");
                  }

                  TElDCClientPSKRequestSignatureHandler sigHandler = new TElDCClientPSKRequestSignatureHandler();
                  // The alias is added as an extra async parameter only when it is non-empty.
                  if (this.protocolSettings.alias != null && this.protocolSettings.alias.length() > 0) {
                     cfg.getAsyncParams().getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(this.protocolSettings.alias), (byte)0);
                  }

                  sigHandler.setKeyID(this.protocolSettings.title);
                  sigHandler.setKeySecret(this.protocolSettings.subject);
                  cfg.getAsyncParams().setAsyncSignMethod(signMethod);
                  cfg.getAsyncParams().setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
                  cfg.getAsyncParams().getSecurityParameters().setSignatureHandler(sigHandler);
                  cfg.getAsyncParams().getSecurityParameters().setUseAuthenticatedRequests(true);
                  cfg.getAsyncParams().getSecurityParameters().setHashAlgorithm(this.protocolSettings.code);
                  cfg.getAsyncParams().setPublicKeyAlgorithm(this.protocolSettings.limit);
                  cfg.getAsyncParams().setDocumentID(this.protocolSettings.tag);
                  cfg.setAsyncUserData(SBStrUtils.strToUTF8(this.protocolSettings.label));
                  // With a parent the async request is a countersignature of it, otherwise a new
                  // signature. In both cases only state is set and signatureInfo stays null.
                  state = parent != null
                     ? parent.initiateAsyncCountersign(this.signingCertificate.certificate, this.privateKey, cfg)
                     : this.signatureProcessor.initiateAsyncSign(this.signingCertificate.certificate, this.privateKey, cfg);
               } else if (parent != null) {
                  // countersign returns an index, which getCountersignature turns into the new
                  // countersignature's info.
                  signatureInfo = parent.getCountersignature(parent.countersign(this.signingCertificate.certificate, this.privateKey, cfg));
               } else {
                  int sigIdx = this.signatureProcessor.sign(this.signingCertificate.certificate, this.privateKey, cfg);
                  signatureInfo = this.signatureProcessor.getSignature(sigIdx);
               }

               // Only a direct signature has info here. Its encoded form is kept as UTF-8 bytes in
               // digestBytes.
               if (signatureInfo != null) {
                  builder.options.digestBytes = SBStrUtils.strToUTF8(signatureInfo.getEncodedSignature());
               }
            } catch (Throwable e) {
               signFailure = e;
            }

            cfg.clearSignedDataTSPClients();
            if (signFailure != null) {
               throw rethrow(signFailure);
            }

            String prefix = this.logPrefix;
            this.fireEvent(0, prefix != null ? prefix + ".AfterSign.JAdESSignatureProcessor" : ".AfterSign.JAdESSignatureProcessor", this.signatureProcessor);
            // The steps build on each other: sigType 3, 4 and 5 get a signature timestamp (type
            // 12), 4 and 5 also get validation data values, and 5 also gets an archive timestamp
            // (7) and timestamp validation data.
            if (builder.options.sigType == 3 || builder.options.sigType == 4 || builder.options.sigType == 5) {
               this.notifyStage("BeforeAddSignatureTimestamp", "");
               prefix = this.logPrefix;
               this.fireEvent(
                  0,
                  prefix != null ? prefix + ".BeforeAddSignatureTimestamp.JAdESSignatureProcessor" : ".BeforeAddSignatureTimestamp.JAdESSignatureProcessor",
                  this.signatureProcessor
               );
               prefix = this.logPrefix;
               this.fireEvent(
                  0, prefix != null ? prefix + ".BeforeAddSignatureTimestamp.JAdESSignatureInfo" : ".BeforeAddSignatureTimestamp.JAdESSignatureInfo", signatureInfo
               );
               this.addTimestamp(signatureInfo, 12);
            }

            if (builder.options.sigType == 4 || builder.options.sigType == 5) {
               prefix = this.logPrefix;
               this.fireEvent(
                  0,
                  prefix != null ? prefix + ".BeforeAddValidationDataValues.JAdESSignatureProcessor" : ".BeforeAddValidationDataValues.JAdESSignatureProcessor",
                  this.signatureProcessor
               );
               prefix = this.logPrefix;
               this.fireEvent(
                  0,
                  prefix != null ? prefix + ".BeforeAddValidationDataValues.JAdESSignatureInfo" : ".BeforeAddValidationDataValues.JAdESSignatureInfo",
                  signatureInfo
               );
               // As in upgradeSignature, endBatch runs even when adding validation data fails,
               // before the error is rethrown.
               this.beginBatch();
               Throwable validationFailure = null;

               try {
                  this.addValidationData(signatureInfo, builder.options);
               } catch (Throwable e) {
                  validationFailure = e;
               }

               this.endBatch();
               if (validationFailure != null) {
                  throw rethrow(validationFailure);
               }
            }

            if (builder.options.sigType == 5) {
               this.notifyStage("BeforeAddArchiveTimestamp", "");
               prefix = this.logPrefix;
               this.fireEvent(
                  0,
                  prefix != null ? prefix + ".BeforeAddArchiveTimestamp.JAdESSignatureProcessor" : ".BeforeAddArchiveTimestamp.JAdESSignatureProcessor",
                  this.signatureProcessor
               );
               prefix = this.logPrefix;
               this.fireEvent(
                  0, prefix != null ? prefix + ".BeforeAddArchiveTimestamp.JAdESSignatureInfo" : ".BeforeAddArchiveTimestamp.JAdESSignatureInfo", signatureInfo
               );
               this.addTimestamp(signatureInfo, 7);
               prefix = this.logPrefix;
               this.fireEvent(
                  0,
                  prefix != null
                     ? prefix + ".BeforeAddTimestampValidationData.JAdESSignatureProcessor"
                     : ".BeforeAddTimestampValidationData.JAdESSignatureProcessor",
                  this.signatureProcessor
               );
               prefix = this.logPrefix;
               this.fireEvent(
                  0,
                  prefix != null ? prefix + ".BeforeAddTimestampValidationData.JAdESSignatureInfo" : ".BeforeAddTimestampValidationData.JAdESSignatureInfo",
                  signatureInfo
               );
               this.beginBatch();
               Throwable tsValidationFailure = null;

               try {
                  this.addTimestampValidationData(signatureInfo, builder.options);
               } catch (Throwable e) {
                  tsValidationFailure = e;
               }

               this.endBatch();
               if (tsValidationFailure != null) {
                  throw rethrow(tsValidationFailure);
               }
            }

            // Reached only after every step for this sigType succeeded. finishSave receives it
            // below.
            wasSuccessful = true;
         } catch (Exception e) {
            // Failures inside the signing steps are passed to throwWithMessage with "Failed to
            // sign data" and then held by the outer catch.
            CodeUtils.throwWithMessage(e, "Failed to sign data");
         }

         if (this.openCount > 1) {
            this.clearState();
         }
      } catch (Throwable e) {
         // Holding the failure lets finishSave, async state output and endBatch run before it is
         // rethrown.
         failure = e;
      }

      try {
         this.finishSave(wasSuccessful);
         // state is non-null only on the async path. It is written as JSON at protocol level 4 and
         // as XML otherwise, and the stream text becomes the return value.
         if (state != null) {
            TElMemoryStream asyncOpaqueStream = new TElMemoryStream();
            Throwable saveFailure = null;

            try {
               state.saveToStream(
                  asyncOpaqueStream, this.protocolSettings.level == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding()
               );
               rslt = SBStrUtils.utf8ToStr(SBStreams.streamReadAll(asyncOpaqueStream));
            } catch (Throwable e) {
               saveFailure = e;
               rslt = null;
            }

            if (saveFailure != null) {
               throw rethrow(saveFailure);
            }
         }

         this.endBatch();
         if (failure != null) {
            throw rethrow(failure);
         }
      } catch (OperationException e) {
         throw e;
      } catch (Exception e) {
         CodeUtils.throwWithMessage(e, "Operation failed");
      }

      return rslt;
   }

   /**
    * Adds a document known only by its digest: sigFormat becomes 3 and the id, content type and
    * digest are appended to parallel lists in the same order, so each index describes one
    * document.
    */
   public final void addHashedDocument(String id, String contentType, byte[] digest) {
      JadesSignatureOptions opts = (JadesSignatureOptions)this.options;
      opts.sigFormat = 3;
      opts.sigData.getParams().add(id);
      opts.sigData.getContentTypes().add(contentType);
      // The hash algorithm id is taken from options.hashAlgorithm on each call, so every digest
      // must be made with that algorithm.
      opts.sigData.setHashAlgorithm(CryptoMappings.hashIdFromName(opts.hashAlgorithm));
      opts.sigData.getHashValues().add(digest);
   }

   @Override
   public final void onTimestampRequest(String tsReq, String tsName, String[] tsResp, boolean[] success) {
      if (this.eventSink != null) {
         (this.eventSink instanceof SigningEventListener ? (SigningEventListener)this.eventSink : null)
            .fireTimestampRequest(tsReq, tsName, tsResp, success);
      }
   }

   @Override
   public final String getProperty(String property) {
      String rslt;
      if (ValueUtils.equalsIgnoreCaseNullable(property, "SigningCertIncludeValue")) {
         if (this.signCertIncludeValue) {
            return "True";
         }

         rslt = "False";
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SigningCertIncludeThumbprint")) {
         if (this.signCertIncludeThumbprint) {
            return "True";
         }

         rslt = "False";
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SigningCertIncludeIssuerSerial")) {
         if (this.signCertIncludeIssuerSerial) {
            return "True";
         }

         rslt = "False";
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SigningChainIncludeValue")) {
         if (this.signChainIncludeValue) {
            return "True";
         }

         rslt = "False";
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SigningChainIncludeThumbprints")) {
         if (this.signChainIncludeThumbprints) {
            return "True";
         }

         rslt = "False";
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "AddSignedDataTimestamp")) {
         if (this.addSignedDataTimestamp) {
            return "True";
         }

         rslt = "False";
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "IgnoreTimestampFailure")) {
         if (this.ignoreTimestampFailure) {
            return "True";
         }

         rslt = "False";
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "IncludeKnownRevocationInfoToSignature")) {
         if (this.includeKnownRevocationInfo) {
            return "True";
         }

         rslt = "False";
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "ValidationDataRefsHashAlgorithm")) {
         rslt = this.validationDataRefsHashAlgorithm;
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "ValidationDataRefsDetails")) {
         rslt = "";
         // Names are written back in fixed bit order, comma-separated without spaces, whatever
         // order they were set in. For example, 6 gives "crl,ocsp" and the default 63 gives
         // "certificate,crl,ocsp,attrcertificate,attrcrl,attrocsp".
         short crtFlags = this.validationDataRefsDetails;
         if ((crtFlags & 1) > 0) {
            rslt = rslt + "certificate";
         }

         if ((crtFlags & 2) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "crl";
         }

         if ((crtFlags & 4) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "ocsp";
         }

         if ((crtFlags & 8) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "attrcertificate";
         }

         if ((crtFlags & 16) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "attrcrl";
         }

         if ((crtFlags & 32) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "attrocsp";
         }

         if ((crtFlags & 64) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "includecertkeyid";
         }

         if ((crtFlags & 128) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "responderidbyname";
         }
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "ValidationDataValuesDetails")) {
         rslt = "";
         short crtFlags = this.validationDataValuesDetails;
         if ((crtFlags & 1) > 0) {
            rslt = rslt + "certificate";
         }

         if ((crtFlags & 2) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "crl";
         }

         if ((crtFlags & 4) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "ocsp";
         }

         if ((crtFlags & 8) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "attrcertificate";
         }

         if ((crtFlags & 16) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "attrcrl";
         }

         if ((crtFlags & 32) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "attrocsp";
         }

         if ((crtFlags & 64) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "allowduplication";
         }
      } else if (ValueUtils.equalsIgnoreCaseNullable(property, "TimestampValidationDataDetails")) {
         // The text matches what setProperty accepts. The default 7 reads "certificate,crl,ocsp".
         rslt = "";
         short crtFlags = this.timestampValidationDataDetails;
         if ((crtFlags & 1) > 0) {
            rslt = rslt + "certificate";
         }

         if ((crtFlags & 2) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "crl";
         }

         if ((crtFlags & 4) > 0) {
            if (!ValueUtils.isNullOrEmpty(rslt)) {
               rslt = rslt + ",";
            }

            rslt = rslt + "ocsp";
         }

         // allowduplication is reported only when bits 8, 16 and 32 are all set (56). Any partial
         // mix returns the list without it.
         if ((crtFlags & 8) <= 0 || (crtFlags & 16) <= 0 || (crtFlags & 32) <= 0) {
            return rslt;
         }

         if (!ValueUtils.isNullOrEmpty(rslt)) {
            rslt = rslt + ",";
         }

         rslt = rslt + "allowduplication";
      } else {
         rslt = super.getProperty(property);
      }

      return rslt;
   }

   /**
    * Adds one timestamp to sigInfo: 12 a signature timestamp, 13 refs-only, 14 signature-and-refs,
    * and 7 an archive timestamp. Any other type throws before a client is created.
    */
   public final void addTimestamp(TElJAdESSignatureInfo sigInfo, int tsType) {
      if (tsType != 12 && tsType != 13 && tsType != 14 && tsType != 7) {
         ValueUtils.throwHexError(1048578, "Invalid timestamp type");
      }

      TimestampClient tspClient = this.createTimestampClient(this.timestampUrl);
      int errCode = 0;

      try {
         // The processor's own IgnoreTimestampFailure is forced on during the call so a failure
         // comes back as errCode. The saved value is put back even when the call throws.
         boolean fail = this.signatureProcessor.getIgnoreTimestampFailure();
         this.signatureProcessor.setIgnoreTimestampFailure(true);
         Throwable failure = null;

         try {
            if (tsType == 12) {
               errCode = sigInfo.addSignatureTimestamp(tspClient);
            } else if (tsType == 13) {
               errCode = sigInfo.addRefsOnlyTimestamp(tspClient);
            } else if (tsType == 14) {
               errCode = sigInfo.addSigAndRefsTimestamp(tspClient);
            } else {
               errCode = sigInfo.addArchiveTimestamp(tspClient);
            }
         } catch (Throwable e) {
            failure = e;
         }

         this.signatureProcessor.setIgnoreTimestampFailure(fail);
         if (failure != null) {
            throw rethrow(failure);
         }
      } catch (Exception e) {
         CodeUtils.throwWithMessage(e, "Timestamping failed");
      }

      // A non-zero result is raised with the code in hex, unless timestamp failures are ignored.
      if (errCode != 0 && !this.ignoreTimestampFailure) {
         ValueUtils.throwFormattedIndexError(28311555, "Timestamping failed: 0x%s", new Object[]{ValueUtils.formatHex(errCode, 5)});
      }

      // Only a zero result marks the data as modified, so a failure ignored by
      // ignoreTimestampFailure leaves the modified flag unchanged.
      if (errCode == 0) {
         this.modified = true;
      }
   }

   /**
    * Adds validation data values to sigInfo and records the last certificate validity code and
    * reason into options before deciding whether to fail.
    */
   public final void addValidationData(TElJAdESSignatureInfo sigInfo, JadesSignatureOptions options) {
      try {
         TSBJAdESValidity validity;
         // With includeKnownRevocationInfo, this signer's own certificates, CRLs and OCSP
         // responses are added and the result counts as valid. Otherwise the processor gathers
         // data using validationDataValuesDetails.
         if (this.includeKnownRevocationInfo) {
            sigInfo.addCertificateValues(this.certificates);
            sigInfo.addRevocationValues(this.crls, this.ocspResponses);
            validity = TSBJAdESValidity.jasvValid;
         } else {
            validity = sigInfo.addValidationDataValues(null, this.validationDataValuesDetails);
         }

         options.validityCode = CryptoMappings.validityToCode(sigInfo.getLastCertificateValidity());
         options.validityReason = sigInfo.getLastCertificateValidityReason();
         // A result other than valid throws unless ignoreValidationErrors is set. The validity
         // code and reason are recorded in options even then.
         if (validity != TSBJAdESValidity.jasvValid && !this.ignoreValidationErrors) {
            ValueUtils.throwError("Operation failed");
         }

         this.modified = true;
      } catch (OperationException e) {
         throw e;
      } catch (Exception e) {
         CodeUtils.throwWithMessage(e, "Operation failed");
      }
   }

   /**
    * Same pattern as addValidationData but for the timestamps' validation data, using
    * timestampValidationDataDetails when known revocation info is not included.
    */
   public final void addTimestampValidationData(TElJAdESSignatureInfo sigInfo, JadesSignatureOptions options) {
      try {
         TSBJAdESValidity validity;
         if (this.includeKnownRevocationInfo) {
            sigInfo.addTimestampValidationData(this.certificates, this.crls, this.ocspResponses);
            validity = TSBJAdESValidity.jasvValid;
         } else {
            validity = sigInfo.addTimestampValidationData(this.timestampValidationDataDetails);
         }

         options.validityCode = CryptoMappings.validityToCode(sigInfo.getLastCertificateValidity());
         options.validityReason = sigInfo.getLastCertificateValidityReason();
         if (validity != TSBJAdESValidity.jasvValid && !this.ignoreValidationErrors) {
            ValueUtils.throwError("Operation failed");
         }

         this.modified = true;
      } catch (OperationException e) {
         throw e;
      } catch (Exception e) {
         CodeUtils.throwWithMessage(e, "Operation failed");
      }
   }

   @Override
   public final void reset5() throws ClassNotFoundException {
      super.reset5();
      this.initDefaults5();
   }

   /**
    * An itemFactory that is also a SigningEventListener becomes the event sink, so external sign
    * and timestamp requests reach it.
    */
   public JAdESSigner(Object itemFactory, Object owner) throws ClassNotFoundException {
      super(itemFactory, owner);
      if (itemFactory instanceof SigningEventListener) {
         this.eventSink = (SigningEventListener)itemFactory;
      }

      // This prefix starts every event name fired by this class, for example
      // "JAdESSigner.BeforeSign.JAdESSignatureProcessor".
      this.logPrefix = "JAdESSigner";
      this.componentFlag = false;
      this.initDefaults5();
   }

   // Throws any throwable without having to declare it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
