/*
 * Signs, verifies, encrypts and decrypts byte arrays, streams and files with one configured public
 * key, using either an algorithm-specific public-key engine or a JWS signer with a JWK, chosen by
 * the encoding fields. Each operation method checks its arguments and encodings, then calls
 * prepareEngine. prepareEngine builds a fresh engine, or a signer and key, from keyHolder, scheme,
 * schemeParams, hashAlgorithm and headers. The method runs one operation, clears those objects
 * through releaseResources in its finally block, and then rethrows any failure. Encodings 3 and 4
 * select the JWS path, which only signs and verifies; verification outcomes are stored in
 * verificationResult through ResultMapper. Settings persist across calls until resetState restores
 * their defaults.
 */
package app.signing;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST94PublicKeyCrypto;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElJWSignature;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBDHPublicKeyCryptoType;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBJWKeyUse;
import obnorix.Base.TSBJWSignAlgorithm;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBRSAPublicKeyCryptoType;

/**
 * Each operation keeps its engine in shared fields and clears them when it ends, so overlapping
 * calls on one instance would replace each other's engine.
 */
public final class JwsProcessor extends BaseComponent {
  /**
   * Values 3 and 4 send operations down the JWS path, 2 makes prepareEngine set Base64 input on
   * the engine, and encrypt and sign methods accept only 0 and 1.
   */
  public int inputEncoding;

  /**
   * 3 signs to the compact JWS form and 4 to the JSON form; 2 makes prepareEngine set Base64
   * output on the engine; decrypt and payload-extracting methods accept only 0 and 1.
   */
  public int outputEncoding;

  /**
   * Applied to the engine on each raw-path prepareEngine call; an InputIsHash entry in
   * schemeParams overwrites this field, so that value persists for later calls.
   */
  public boolean inputIsHash;

  /**
   * Passed to the raw engine, and on the JWS path used to pick the 256, 384 or 512 variant;
   * resetState sets 28932.
   */
  public int hashAlgorithm;

  /**
   * Case-insensitive name of a padding scheme or EdDSA variant, read only for the key algorithms
   * prepareEngine maps to the RSA, DH and EdDSA engines; an empty string leaves the engine's own
   * setting.
   */
  public String scheme;

  /**
   * Semicolon-separated name=value list parsed by prepareEngine; any unrecognised name or entry
   * without '=' makes engine setup fail.
   */
  public String schemeParams;

  /**
   * Written by every verify and payload-extracting method from ResultMapper; resetState sets it to
   * 1.
   */
  public int verificationResult;

  /**
   * When empty, payloads and signatures are buffered through TElMemoryStream; otherwise through
   * TElTempFileStream created with this path.
   */
  public String tempPath;

  /**
   * Reaches only the engine built for key algorithm 29697, via setUseAlgorithmPrefix.
   */
  public boolean useAlgorithmPrefix;

  /**
   * Set only when the constructor's owner argument is a Marker; otherwise left null.
   */
  public Marker owner;

  /**
   * Built by prepareEngine for the raw path and cleared by releaseResources; while it or jwsSigner
   * is set, the encoding setters refuse changes.
   */
  public TElPublicKeyCrypto cryptoEngine;

  public TElJWSignature jwsSigner;

  /**
   * JWK built from keyHolder's key alongside jwsSigner and passed to every sign and validate call
   * on the JWS path.
   */
  public TElJWKey jwk;

  /**
   * Must hold a TElPublicKeyMaterial key before any operation, or prepareEngine fails; resetState
   * drops it, so a key must be supplied again after a reset.
   */
  public KeyMaterialRecord keyHolder;

  /**
   * firstEntity supplies protected headers and secondEntity unprotected ones; headerName and label
   * are passed as key and unprotected header parameters.
   */
  public final JsonHeaderPair headers;

  /**
   * Verifies a detached signature against a payload stream and stores the outcome in
   * verificationResult instead of returning it.
   */
  public final void verifyStreams(InputStream input, InputStream signature) {
    if (input == null) {
      ValueUtils.throwHexError(1048577, "No input stream provided");
    }
    if (signature == null) {
      ValueUtils.throwHexError(1048577, "No signature stream is provided");
    }
    // prepareEngine chooses the JWS path if either encoding is 3 or 4; forcing output to 1 makes
    // that choice follow inputEncoding alone, matching the branch below, so an outputEncoding of 3
    // cannot leave cryptoEngine null for the raw branch.
    int savedOutput = outputEncoding;
    outputEncoding = 1;
    prepareEngine(false);
    Throwable error = null;
    try {
      // JSON-encoded input means the signature stream holds a JWS whose payload is detached and
      // supplied separately from the input stream.
      if (inputEncoding == 3 || inputEncoding == 4) {
        TElStream payloadStream = null;
        byte[] payload;
        try {
          // Detached mode makes validate use the payload set below rather than one carried inside
          // the signature text.
          jwsSigner.setDetachedContent(true);
          InputStream inputStream = input;
          // The whole input is read into memory before validation, so large inputs cost their full
          // size; a non-empty tempPath switches the buffer to a temporary file stream.
          if (SBStrUtils.stringIsEmpty(tempPath)) {
            payloadStream = new TElMemoryStream(inputStream);
          } else {
            payloadStream = new TElTempFileStream(tempPath, inputStream);
          }
          payload = SBStreams.streamReadAllFromCurrentPosition(payloadStream);
        } finally {
          if (payloadStream != null) {
            payloadStream.close();
          }
        }
        // The signer receives a copy, so later changes to the read buffer cannot affect
        // validation.
        jwsSigner.setPayload(SBBufferUtils.cloneArray(payload));
        TElStream signatureStream = null;
        String signatureText;
        try {
          InputStream signatureInput = signature;
          if (SBStrUtils.stringIsEmpty(tempPath)) {
            signatureStream = new TElMemoryStream(signatureInput);
          } else {
            signatureStream = new TElTempFileStream(tempPath, signatureInput);
          }
          // The signature bytes are decoded as UTF-8 because a JWS is text.
          signatureText = SBStrUtils.utf8ToStr(SBStreams.streamReadAllFromCurrentPosition(signatureStream));
        } finally {
          if (signatureStream != null) {
            signatureStream.close();
          }
        }
        // Validation against jwk sets state on jwsSigner that ResultMapper turns into the stored
        // result code.
        jwsSigner.validate(signatureText, jwk);
        this.verificationResult = ResultMapper.jwsResultCode(this.jwsSigner);
      } else {
        // The two trailing zeros are passed unchanged to the engine's detached verification; its
        // integer result is mapped to this component's result codes.
        int result = cryptoEngine.verifyDetached(input, signature, 0, 0);
        verificationResult = ResultMapper.publicKeyResultCode(result);
      }
    } catch (Throwable t) {
      // The failure is held until cleanup has run, so the engine fields are cleared before the
      // caller sees it.
      error = t;
    } finally {
      // Restored before releaseResources so the caller's setting survives both success and failure
      // inside the try.
      outputEncoding = savedOutput;
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * Decrypts a whole input stream into an output stream with the raw engine; JSON encodings are
   * refused because prepareEngine has no decryption path for them.
   */
  public final void decryptStream(InputStream input, OutputStream output) {
    if (outputEncoding != 1 && outputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported output encoding");
    }
    if (inputEncoding == 3 || inputEncoding == 4 || outputEncoding == 3 || outputEncoding == 4) {
      ValueUtils.throwHexError(1048578, "Decryption is not yet implemented for JSON encoding");
    }
    if (input == null) {
      ValueUtils.throwHexError(1048577, "No input stream provided");
    }
    if (output == null) {
      ValueUtils.throwHexError(1048577, "No output stream provided");
    }
    // true selects encryption-side engines, for example ECDH rather than ECDSA for key algorithm
    // 29701.
    prepareEngine(true);
    Throwable error = null;
    try {
      cryptoEngine.decrypt(input, output, 0);
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * Encrypts one file into another with the raw engine; an outputEncoding of 3 or 4 still fails,
   * inside prepareEngine.
   */
  public final void encryptFile(String inputPath, String outputPath) {
    if (inputEncoding != 1 && inputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported input encoding");
    }
    if (ValueUtils.isNullOrEmpty(inputPath)) {
      ValueUtils.throwHexError(1048577, "The source filename is empty");
    }
    if (ValueUtils.isNullOrEmpty(outputPath)) {
      ValueUtils.throwHexError(1048577, "The destination filename is not set");
    }
    // The existence check runs before prepareEngine, so a missing source fails without building an
    // engine.
    if (!SBUtils.fileExists(inputPath)) {
      ValueUtils.throwHexError(42991618, "The source file does not exist");
    }
    prepareEngine(true);
    Throwable error = null;
    try {
      // The output file is created only after the input opened; the nested finally blocks close
      // output before input, even when encryption throws.
      FileInputStream inputStream = new FileInputStream(inputPath);
      try {
        FileOutputStream outputStream = new FileOutputStream(outputPath);
        try {
          cryptoEngine.encrypt(inputStream, outputStream, 0);
        } finally {
          outputStream.close();
        }
      } finally {
        inputStream.close();
      }
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * Drops the per-operation engine, JWK and signer so the next prepareEngine starts from nothing
   * and the encoding setters accept changes again.
   */
  public final void releaseResources() {
    if (cryptoEngine != null) {
      cryptoEngine = null;
    }
    if (jwk != null) {
      jwk = null;
    }
    if (jwsSigner != null) {
      jwsSigner = null;
    }
  }

  /**
   * The argument is ignored; an empty scheme makes prepareEngine keep the engine's own scheme.
   */
  public final void clearScheme(String unused) {
    scheme = "";
  }

  /**
   * The argument is ignored; with empty params prepareEngine skips all name=value parsing.
   */
  public final void clearSchemeParams(String unused) {
    schemeParams = "";
  }

  /**
   * Encrypts a stream with the raw engine; input must be encoding 0 or 1, and an output encoding
   * of 3 or 4 fails in prepareEngine.
   */
  public final void encryptStream(InputStream input, OutputStream output) {
    if (inputEncoding != 1 && inputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported input encoding");
    }
    if (input == null) {
      ValueUtils.throwHexError(1048577, "No input stream provided");
    }
    if (output == null) {
      ValueUtils.throwHexError(1048577, "No output stream provided");
    }
    prepareEngine(true);
    Throwable error = null;
    try {
      cryptoEngine.encrypt(input, output, 0);
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * Decrypts a byte array with the raw engine and returns a buffer trimmed to the bytes actually
   * written.
   */
  public final byte[] decryptBytes(byte[] input) {
    if (outputEncoding != 1 && outputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported output encoding");
    }
    if (inputEncoding == 3 || inputEncoding == 4 || outputEncoding == 3 || outputEncoding == 4) {
      ValueUtils.throwHexError(1048578, "Decryption is not yet implemented for JSON encoding");
    }
    prepareEngine(true);
    byte[] result = null;
    Throwable error = null;
    try {
      // First pass with no output buffer; its return value sizes the buffer, and a null input is
      // passed as zero length.
      int length = cryptoEngine.decrypt(input, 0, input == null ? 0 : input.length, null, 0, 0);
      result = ValueUtils.resizeBytes(length, null);
      // Second pass writes into the sized buffer and returns how many bytes it produced.
      int written = cryptoEngine.decrypt(input, 0, input == null ? 0 : input.length, result, 0, length);
      // Trims to the written count, e.g. a 256-byte buffer with 245 bytes written becomes 245
      // bytes long.
      result = ValueUtils.resizeBytes(written, result);
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
    return result;
  }

  /**
   * The argument is ignored; the hash id for the name SHA256 is looked up through CryptoMappings
   * and stored.
   */
  public final void useSha256Hash(String unused) {
    int hashId = CryptoMappings.hashIdFromName("SHA256");
    hashAlgorithm = hashId;
  }

  /**
   * Validates a JWS read from a file that carries its payload, records the result, and writes the
   * embedded payload to the output file.
   */
  public final void extractPayloadFile(String inputPath, String outputPath) {
    if (outputEncoding != 1 && outputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported output encoding");
    }
    if (ValueUtils.isNullOrEmpty(inputPath)) {
      ValueUtils.throwHexError(1048577, "The source filename is empty");
    }
    if (ValueUtils.isNullOrEmpty(outputPath)) {
      ValueUtils.throwHexError(1048577, "The destination filename is not set");
    }
    if (!SBUtils.fileExists(inputPath)) {
      ValueUtils.throwHexError(42991618, "The source file does not exist");
    }
    prepareEngine(false);
    Throwable error = null;
    try {
      // Only JSON-encoded input carries an embedded payload here; other input encodings are
      // refused.
      if (inputEncoding == 3 || inputEncoding == 4) {
        TElFileStream inputStream = new TElFileStream(inputPath, 66);
        try {
          TElFileStream outputStream = new TElFileStream(outputPath, 65);
          try {
            // Attached mode makes validate read the payload from inside the JWS text.
            jwsSigner.setDetachedContent(false);
            byte[] content = SBStreams.streamReadAllFromCurrentPosition(inputStream);
            String signed = SBStrUtils.utf8ToStr(content);
            jwsSigner.validate(signed, jwk);
            verificationResult = ResultMapper.jwsResultCode(jwsSigner);
            // The payload is written whatever verificationResult holds, so callers must check that
            // field before trusting the output file.
            byte[] payload = jwsSigner.getPayload();
            SBStreams.streamWrite(outputStream, payload);
          } finally {
            outputStream.close();
          }
        } finally {
          inputStream.close();
        }
      } else {
        ValueUtils.throwHexError(1048578, "Only detached signatures are supported");
      }
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * Verifies a detached signature file against a source file; unlike the sign methods it places no
   * limit on inputEncoding.
   */
  public final void verifyFiles(String inputPath, String signaturePath) {
    if (ValueUtils.isNullOrEmpty(inputPath)) {
      ValueUtils.throwHexError(1048577, "The source filename is empty");
    }
    if (!SBUtils.fileExists(inputPath)) {
      ValueUtils.throwHexError(42991618, "The source file does not exist");
    }
    if (ValueUtils.isNullOrEmpty(signaturePath)) {
      ValueUtils.throwHexError(1048577, "No signature filename is specified");
    }
    if (!SBUtils.fileExists(signaturePath)) {
      ValueUtils.throwHexError(42991618, "The signature file does not exist");
    }
    // Same forcing as in verifyStreams: it keeps prepareEngine's JWS choice tied to inputEncoding
    // only, and the finally block restores it.
    int savedEncoding = outputEncoding;
    outputEncoding = 1;
    prepareEngine(false);
    Throwable error = null;
    try {
      // With JSON input both files are read fully into memory; the signature file must be UTF-8
      // JWS text.
      if (inputEncoding == 3 || inputEncoding == 4) {
        TElFileStream inputStream = new TElFileStream(inputPath, 66);
        try {
          TElFileStream signatureStream = new TElFileStream(signaturePath, 66);
          try {
            jwsSigner.setDetachedContent(true);
            byte[] content = SBStreams.streamReadAllFromCurrentPosition(inputStream);
            // A copy of the source bytes becomes the detached payload for validation.
            jwsSigner.setPayload(SBBufferUtils.cloneArray(content));
            byte[] sigBytes = SBStreams.streamReadAllFromCurrentPosition(signatureStream);
            String sigText = SBStrUtils.utf8ToStr(sigBytes);
            jwsSigner.validate(sigText, jwk);
            verificationResult = ResultMapper.jwsResultCode(jwsSigner);
          } finally {
            signatureStream.close();
          }
        } finally {
          inputStream.close();
        }
      } else {
        // The raw engine reads both files as streams, so neither is loaded whole by this method.
        FileInputStream inputStream = new FileInputStream(inputPath);
        try {
          FileInputStream signatureStream = new FileInputStream(signaturePath);
          try {
            int result = cryptoEngine.verifyDetached(inputStream, signatureStream, 0, 0);
            verificationResult = ResultMapper.publicKeyResultCode(result);
          } finally {
            signatureStream.close();
          }
        } finally {
          inputStream.close();
        }
      }
    } catch (Throwable t) {
      error = t;
    } finally {
      outputEncoding = savedEncoding;
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * Signs a stream, producing either JWS text (output encoding 3 or 4) or a raw detached
   * signature.
   */
  public final void signStream(InputStream input, OutputStream output, boolean detached) {
    if (inputEncoding != 1 && inputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported input encoding");
    }
    if (input == null) {
      ValueUtils.throwHexError(1048577, "No input stream provided");
    }
    if (output == null) {
      ValueUtils.throwHexError(1048577, "No output stream provided");
    }
    prepareEngine(false);
    Throwable error = null;
    try {
      // Input is limited to 0 or 1 above, so prepareEngine took the JWS path only because of
      // outputEncoding, and jwsSigner is set here.
      if (outputEncoding == 3 || outputEncoding == 4) {
        jwsSigner.setDetachedContent(detached);
        TElStream payloadStream = null;
        byte[] payload;
        try {
          if (SBStrUtils.stringIsEmpty(tempPath)) {
            payloadStream = new TElMemoryStream(input);
          } else {
            payloadStream = new TElTempFileStream(tempPath, input);
          }
          payload = SBStreams.streamReadAllFromCurrentPosition(payloadStream);
        } finally {
          if (payloadStream != null) {
            payloadStream.close();
          }
        }
        // With detached set, the produced JWS omits this payload and the verifier must supply it
        // separately.
        jwsSigner.setPayload(payload);
        String dataToWrite = null;
        // 3 yields the compact serialization string; 4 yields the JSON serialization's text.
        if (outputEncoding == 3) {
          dataToWrite = jwsSigner.signToCompact(jwk);
        } else {
          dataToWrite = jwsSigner.signToJSON(jwk).getText();
        }
        TElStream outputStream = null;
        try {
          if (SBStrUtils.stringIsEmpty(tempPath)) {
            // A null first argument with the target stream routes writes to the caller's output;
            // with tempPath set, a TElTempFileStream is used instead.
            outputStream = new TElMemoryStream(null, output);
          } else {
            outputStream = new TElTempFileStream(tempPath, output);
          }
          // The JWS string goes out as UTF-8 bytes, the same encoding the verify methods decode.
          byte[] bytes = SBStrUtils.strToUTF8(dataToWrite);
          SBStreams.streamWrite(outputStream, bytes);
        } finally {
          if (outputStream != null) {
            outputStream.close();
          }
        }
      } else {
        // The raw engine path can only produce detached signatures; detached=false fails here.
        if (detached) {
          cryptoEngine.signDetached(input, output, 0);
        } else {
          ValueUtils.throwHexError(1048578, "Only detached signatures are supported");
        }
      }
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * Changes are refused while an engine or signer exists, which holds only during an operation
   * since each one ends with releaseResources.
   */
  public final void setOutputEncoding(int value) {
    if (cryptoEngine != null || jwsSigner != null) {
      ValueUtils.throwHexError(1048579, "Cannot change encoding for initialized function");
    }
    if (~value == 0 || ~value == 1 || ~value == 2 || ~value == 3 || ~value == 4) {
      ValueUtils.throwHexError(1048580, "Unsupported output encoding");
    }
    outputEncoding = value;
  }

  /**
   * Decrypts one file into another with the raw engine; both encodings must be outside the JSON
   * values and output must be 0 or 1.
   */
  public final void decryptFile(String inputPath, String outputPath) {
    if (outputEncoding != 1 && outputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported output encoding");
    }
    if (inputEncoding == 3 || inputEncoding == 4 || outputEncoding == 3 || outputEncoding == 4) {
      ValueUtils.throwHexError(1048578, "Decryption is not yet implemented for JSON encoding");
    }
    if (ValueUtils.isNullOrEmpty(inputPath)) {
      ValueUtils.throwHexError(1048577, "The source filename is empty");
    }
    if (ValueUtils.isNullOrEmpty(outputPath)) {
      ValueUtils.throwHexError(1048577, "The destination filename is not set");
    }
    if (!SBUtils.fileExists(inputPath)) {
      ValueUtils.throwHexError(42991618, "The source file does not exist");
    }
    prepareEngine(true);
    Throwable error = null;
    try {
      FileInputStream inputStream = new FileInputStream(inputPath);
      try {
        FileOutputStream outputStream = new FileOutputStream(outputPath);
        try {
          cryptoEngine.decrypt(inputStream, outputStream, 0);
        } finally {
          outputStream.close();
        }
      } finally {
        inputStream.close();
      }
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * Handles TempPath and UseAlgorithmPrefix, with names compared ignoring case; every other name
   * goes to the base class.
   */
  @Override
  public final void setProperty(String name, String value) {
    if (SBStrUtils.stringEquals(name, "TempPath", true)) {
      tempPath = value;
      return;
    }
    // The text is parsed by TypeConverter.parseBoolean and takes effect at the next prepareEngine.
    if (SBStrUtils.stringEquals(name, "UseAlgorithmPrefix", true)) {
      useAlgorithmPrefix = TypeConverter.parseBoolean(value);
      return;
    }
    super.setProperty(name, value);
  }

  /**
   * Runs the base reset first and then restores this class's defaults and drops its key.
   */
  @Override
  public final void reset5() throws ClassNotFoundException {
    super.reset5();
    resetState();
  }

  /**
   * Stream form of payload extraction: validates a JWS that carries its payload and writes that
   * payload to the output stream.
   */
  public final void verifyToPayloadStream(InputStream input, OutputStream output) {
    if (outputEncoding != 1 && outputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported output encoding");
    }
    if (input == null) {
      ValueUtils.throwHexError(1048577, "No input stream provided");
    }
    if (output == null) {
      ValueUtils.throwHexError(1048577, "No output stream provided");
    }
    prepareEngine(false);
    Throwable error = null;
    try {
      // Output is limited to 0 or 1, so prepareEngine took the JWS path only when inputEncoding is
      // 3 or 4, which this branch mirrors.
      if (inputEncoding == 3 || inputEncoding == 4) {
        jwsSigner.setDetachedContent(false);
        TElStream inputStream = null;
        String signed = null;
        try {
          if (SBStrUtils.stringIsEmpty(tempPath)) {
            inputStream = new TElMemoryStream(input);
          } else {
            inputStream = new TElTempFileStream(tempPath, input);
          }
          byte[] bytes = SBStreams.streamReadAllFromCurrentPosition(inputStream);
          signed = SBStrUtils.utf8ToStr(bytes);
        } finally {
          if (inputStream != null) {
            inputStream.close();
          }
        }
        // The whole JWS text is buffered before validation, so stream size bounds memory unless
        // tempPath is set.
        jwsSigner.validate(signed, jwk);
        verificationResult = ResultMapper.jwsResultCode(jwsSigner);
        // Written out regardless of verificationResult; callers must check that field.
        byte[] payload = jwsSigner.getPayload();
        TElStream outputStream = null;
        try {
          if (SBStrUtils.stringIsEmpty(tempPath)) {
            outputStream = new TElMemoryStream(null, output);
          } else {
            outputStream = new TElTempFileStream(tempPath, output);
          }
          SBStreams.streamWrite(outputStream, payload);
        } finally {
          if (outputStream != null) {
            outputStream.close();
          }
        }
      } else {
        ValueUtils.throwHexError(1048578, "Only detached signatures are supported");
      }
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * File form of signStream: JWS text for output encodings 3 and 4, otherwise a raw detached
   * signature file.
   */
  public final void signFile(String inputPath, String outputPath, boolean detached) {
    if (inputEncoding != 1 && inputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported input encoding");
    }
    if (ValueUtils.isNullOrEmpty(inputPath)) {
      ValueUtils.throwHexError(1048577, "The source filename is empty");
    }
    if (ValueUtils.isNullOrEmpty(outputPath)) {
      ValueUtils.throwHexError(1048577, "The destination filename is not set");
    }
    if (!SBUtils.fileExists(inputPath)) {
      ValueUtils.throwHexError(42991618, "The source file does not exist");
    }
    prepareEngine(false);
    Throwable error = null;
    try {
      // Both files are opened before signing; the whole source is read into memory to become the
      // JWS payload.
      if (outputEncoding == 3 || outputEncoding == 4) {
        TElFileStream inputStream = new TElFileStream(inputPath, 66);
        try {
          TElFileStream outputStream = new TElFileStream(outputPath, 65);
          try {
            jwsSigner.setDetachedContent(detached);
            byte[] payload = SBStreams.streamReadAllFromCurrentPosition(inputStream);
            jwsSigner.setPayload(payload);
            String dataToWrite = null;
            if (outputEncoding == 3) {
              dataToWrite = jwsSigner.signToCompact(jwk);
            } else {
              dataToWrite = jwsSigner.signToJSON(jwk).getText();
            }
            byte[] bytes = SBStrUtils.strToUTF8(dataToWrite);
            SBStreams.streamWrite(outputStream, bytes);
          } finally {
            outputStream.close();
          }
        } finally {
          inputStream.close();
        }
      } else {
        // Raw signing streams the source file through the engine; detached=false fails.
        if (detached) {
          FileInputStream inputStream = new FileInputStream(inputPath);
          try {
            FileOutputStream outputStream = new FileOutputStream(outputPath);
            try {
              cryptoEngine.signDetached(inputStream, outputStream, 0);
            } finally {
              outputStream.close();
            }
          } finally {
            inputStream.close();
          }
        } else {
          ValueUtils.throwHexError(1048578, "Only detached signatures are supported");
        }
      }
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * Validates an attached JWS held in a byte array and returns its embedded payload;
   * verificationResult records the outcome.
   */
  public final byte[] verifyBytesToPayload(byte[] input) {
    if (outputEncoding != 1 && outputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported output encoding");
    }
    prepareEngine(false);
    byte[] result = null;
    Throwable error = null;
    try {
      if (inputEncoding == 3 || inputEncoding == 4) {
        jwsSigner.setDetachedContent(false);
        // The input is copied and decoded as UTF-8 text; a null input is handed as-is to
        // cloneArray.
        byte[] cloned = SBBufferUtils.cloneArray(input);
        String text = SBStrUtils.utf8ToStr(cloned);
        jwsSigner.validate(text, jwk);
        verificationResult = ResultMapper.jwsResultCode(jwsSigner);
        result = jwsSigner.getPayload();
      } else {
        ValueUtils.throwHexError(1048578, "Only detached signatures are supported");
      }
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
    return result;
  }

  /**
   * Restores defaults: clears per-operation objects and headers, drops the key, and resets
   * encodings, hash, scheme settings, result, temp path and prefix flag.
   */
  public final void resetState() {
    releaseResources();
    // Both header slots are cleared, so the next JWS operation sends no protected or unprotected
    // headers until they are set again.
    headers.firstEntity = null;
    headers.secondEntity = null;
    if (keyHolder != null && keyHolder != null) {
      keyHolder = null;
    }
    // Encodings return to 0, which the encrypt and sign methods accept and which prepareEngine
    // does not map to Base64.
    inputEncoding = 0;
    outputEncoding = 0;
    hashAlgorithm = 28932;
    scheme = "";
    schemeParams = "";
    verificationResult = 1;
    tempPath = "";
    useAlgorithmPrefix = true;
  }

  /**
   * Builds the objects one operation needs: a JWS signer and JWK when either encoding is 3 or 4,
   * or else a configured public-key engine for the key's algorithm.
   */
  public final void prepareEngine(boolean encrypting) {
    TElPublicKeyCrypto engine = null;
    // Clears any leftover objects first, so state from an earlier call cannot leak into this one.
    releaseResources();
    if (keyHolder == null) {
      ValueUtils.throwHexError(1048578, "No key provided");
    }
    // keyHolder.key is read below without another check, so this test guards every later cast and
    // call on it.
    if (!(keyHolder.key instanceof TElPublicKeyMaterial)) {
      ValueUtils.throwHexError(1048580, "Invalid key type");
    }
    // JSON encodings on either side force the JWS path, which supports only signing and
    // verification.
    if (inputEncoding == 3 || inputEncoding == 4 || outputEncoding == 3 || outputEncoding == 4) {
      if (encrypting) {
        ValueUtils.throwHexError(1048578, "Encryption is not yet implemented for JSON encoding");
      } else {
        jwsSigner = new TElJWSignature();
        TSBJWSignAlgorithm selectedAlgorithm = null;
        // JWS signing covers key algorithm 29697, the RSA engine value in the raw branch, and
        // 29701, the EC value; any other key fails.
        switch(keyHolder.key.getAlgorithm()) {
          case 29697: {
            // Scheme "PSS", compared ignoring case, picks the PS family; any other scheme,
            // including empty, picks RS.
            if (SBStrUtils.stringEquals(scheme, "PSS", true)) {
              // hashAlgorithm 28934 gives PS512 and 28933 gives PS384; the reset default 28932
              // matches neither case and gives PS256.
              switch(hashAlgorithm) {
                default: {
                  selectedAlgorithm = TSBJWSignAlgorithm.jwsalPS256;
                } break;
                case 28933: {
                  selectedAlgorithm = TSBJWSignAlgorithm.jwsalPS384;
                } break;
                case 28934: {
                  selectedAlgorithm = TSBJWSignAlgorithm.jwsalPS512;
                } break;
              }
            } else {
              switch(hashAlgorithm) {
                default: {
                  selectedAlgorithm = TSBJWSignAlgorithm.jwsalRS256;
                } break;
                case 28933: {
                  selectedAlgorithm = TSBJWSignAlgorithm.jwsalRS384;
                } break;
                case 28934: {
                  selectedAlgorithm = TSBJWSignAlgorithm.jwsalRS512;
                } break;
              }
            }
          } break;
          case 29701: {
            // Known curve values map straight to ES256/384/512 or their Brainpool counterparts,
            // and hashAlgorithm is then ignored.
            switch(((TElECKeyMaterial) keyHolder.key).getCurve()) {
              case 25101: {
                selectedAlgorithm = TSBJWSignAlgorithm.jwsalES256;
                break;
              }
              case 25102: {
                selectedAlgorithm = TSBJWSignAlgorithm.jwsalES384;
                break;
              }
              case 25103: {
                selectedAlgorithm = TSBJWSignAlgorithm.jwsalES512;
                break;
              }
              case 25159: {
                selectedAlgorithm = TSBJWSignAlgorithm.jwsalBP256R1;
                break;
              }
              case 25163: {
                selectedAlgorithm = TSBJWSignAlgorithm.jwsalBP384R1;
                break;
              }
              case 25165: {
                selectedAlgorithm = TSBJWSignAlgorithm.jwsalBP512R1;
                break;
              }
              // For any other curve value the hash decides: 28934 gives ES512, 28933 ES384, and
              // anything else ES256.
              default: {
                switch(hashAlgorithm) {
                  case 28934: {
                    selectedAlgorithm = TSBJWSignAlgorithm.jwsalES512;
                    break;
                  }
                  case 28933: {
                    selectedAlgorithm = TSBJWSignAlgorithm.jwsalES384;
                    break;
                  }
                  default: {
                    selectedAlgorithm = TSBJWSignAlgorithm.jwsalES256;
                    break;
                  }
                }
              } break;
            }
          } break;
          // The signer is dropped before failing, so no half-configured signer is left behind.
          default: {
            jwsSigner = null;
            ValueUtils.throwHexError(1048578, "Unsupported hash algorithm");
          }
        }
        // The algorithm is set before the JWK is built, since the JWK is created from this signer.
        jwsSigner.setAlgorithm(selectedAlgorithm);
        jwk = new TElJWKey(jwsSigner);
        // Exportable key material is loaded into the JWK; otherwise it is assigned from the key
        // material.
        if (keyHolder.key.getExportable()) {
          jwk.loadFromKeyMaterial(keyHolder.key);
        } else {
          jwk.assignFromKeyMaterial(keyHolder.key);
        }
        // Marks the JWK for signature use, the only use this path supports.
        jwk.setKeyUse(TSBJWKeyUse.jwuseSignature);
        // A JSON object becomes the single protected header and a JSON array the list of protected
        // headers; any other value sets none.
        if (headers.firstEntity instanceof TElJsonObject) {
          jwsSigner.setProtectedHeader((TElJsonObject)headers.firstEntity);
        } else if (headers.firstEntity instanceof TElJsonArray) {
          jwsSigner.setProtectedHeaders((TElJsonArray)headers.firstEntity);
        }
        if (headers.secondEntity instanceof TElJsonObject) {
          jwsSigner.setUnprotectedHeader((TElJsonObject)headers.secondEntity);
        } else if (headers.firstEntity instanceof TElJsonArray) {
          jwsSigner.setUnprotectedHeaders(headers.secondEntity instanceof TElJsonArray ? (TElJsonArray)headers.secondEntity : null);
        }
        // Header parameter names from headers are passed on every JWS setup, even when no header
        // objects were given.
        jwsSigner.setKeyHeaderParams(headers.headerName);
        jwsSigner.setUnprotectedHeaderParams(headers.label);
      }
    } else {
      // Raw path: the key's algorithm value chooses the engine class, and unknown values fail.
      int algorithm = keyHolder.key.getAlgorithm();
      switch(algorithm) {
        case 29697: {
          engine = new TElRSAPublicKeyCrypto();
          ((TElRSAPublicKeyCrypto) engine).setUseAlgorithmPrefix(useAlgorithmPrefix);
        } break;
        case 29698: {
          engine = new TElDSAPublicKeyCrypto();
        } break;
        case 29699: {
          engine = new TElElGamalPublicKeyCrypto();
        } break;
        case 29700: {
          engine = new TElGOST94PublicKeyCrypto();
        } break;
        case 29701: {
          // The same key algorithm gets an ECDH engine for encryption and an ECDSA engine for
          // signing and verification.
          engine = encrypting ? new TElECDHPublicKeyCrypto() : new TElECDSAPublicKeyCrypto();
        } break;
        case 29703: {
          engine = new TElDHPublicKeyCrypto();
        } break;
        case 29704: {
          engine = new TElSRPPublicKeyCrypto();
        } break;
        case 29706: {
          engine = new TElGOST2001PublicKeyCrypto();
        } break;
        case 29707: {
          engine = new TElEdDSAPublicKeyCrypto(SBConstants.SB_OID_EDDSA_PUBLIC_KEY.Data, null, null);
        } break;
        default: {
          ValueUtils.throwHexError(1048578, "Unsupported key algorithm");
        }
      }
      // Stored before scheme parsing, so a setup error below still leaves cryptoEngine set for a
      // later releaseResources to clear.
      cryptoEngine = engine;
      int keyAlg = keyHolder.key.getAlgorithm();
      // For the DH key value 29703 only PKCS1 and Raw are accepted; any other non-empty scheme
      // fails.
      if (keyAlg == 29703) {
        if (!SBStrUtils.stringIsEmpty(scheme)) {
          if (SBStrUtils.stringEquals(scheme, "PKCS1", true)) {
            ((TElDHPublicKeyCrypto)engine).setCryptoType(TSBDHPublicKeyCryptoType.dhpktPKCS1);
          } else if (SBStrUtils.stringEquals(scheme, "Raw", true)) {
            ((TElDHPublicKeyCrypto)engine).setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
          } else ValueUtils.throwHexError(1048578, "Invalid scheme value");
        }
      } else if (keyAlg == 29707) {
        // For key value 29707 the scheme names the EdDSA variant; names are compared ignoring case
        // and unknown names fail.
        if (!SBStrUtils.stringIsEmpty(scheme)) {
          if (SBStrUtils.stringEquals(scheme, "ed25519", true)) {
            ((TElEdDSAPublicKeyCrypto)engine).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
          } else if (SBStrUtils.stringEquals(scheme, "ed448", true)) {
            ((TElEdDSAPublicKeyCrypto)engine).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
          } else if (SBStrUtils.stringEquals(scheme, "ed25519ph", true)) {
            ((TElEdDSAPublicKeyCrypto)engine).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519ph);
          } else if (SBStrUtils.stringEquals(scheme, "ed448ph", true)) {
            ((TElEdDSAPublicKeyCrypto)engine).setVariant(TSBEdDSAAlgorithmVariant.edvEd448ph);
          } else ValueUtils.throwHexError(1048578, "Invalid scheme value");
        }
      } else if (keyAlg == 29697) {
      // RSA engines accept PKCS1, OAEP, PSS or SSL3; an empty scheme keeps the engine's default
      // type.
      if (!SBStrUtils.stringIsEmpty(scheme)) {
        if (SBStrUtils.stringEquals(scheme, "PKCS1", true)) {
          ((TElRSAPublicKeyCrypto)engine).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
        } else if (SBStrUtils.stringEquals(scheme, "OAEP", true)) {
          ((TElRSAPublicKeyCrypto)engine).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
        } else if (SBStrUtils.stringEquals(scheme, "PSS", true)) {
          ((TElRSAPublicKeyCrypto)engine).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
        } else if (SBStrUtils.stringEquals(scheme, "SSL3", true)) {
          ((TElRSAPublicKeyCrypto)engine).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
        } else ValueUtils.throwHexError(1048578, "Invalid scheme value");
      }
      // RSA-only parameter parsing; entries are applied in order, so a later duplicate name
      // overrides an earlier one.
      if (!SBStrUtils.stringIsEmpty(schemeParams)) {
        // 32767 marks that no MGF hash was given; a resolved MGF equal to it is not applied to the
        // engine.
        int mgfHashAlgorithm = 32767;
        String mgfAlgorithmName = null;
        // Example: "SaltSize=32;MGFHashAlgorithm=SHA384" gives two entries, setting salt size 32
        // and an MGF hash id looked up by name.
        String[] params = SBStrUtils.stringSplit(schemeParams, ';', true);
        int len = (params == null) ? 0 : params.length;
        for (int i = 0; i < len; i++) {
          String[] name = new String[] { "" }, value = new String[] { "" };
          // Each entry must split into name and value at '='; an entry without it fails setup.
          if (SBStrUtils.stringSplitPV(params[i], name, value, '=')) {
            if (SBStrUtils.stringEquals(name[0], "SaltSize", true)) ((TElRSAPublicKeyCrypto)engine).setSaltSize(SBStrUtils.strToIntDef(value[0], 0));
            else if (SBStrUtils.stringEquals(name[0], "StrLabel", true)) ((TElRSAPublicKeyCrypto)engine).setStrLabel(value[0]);
            else if (SBStrUtils.stringEquals(name[0], "TrailerField", true)) ((TElRSAPublicKeyCrypto)engine).setTrailerField(SBStrUtils.strToIntDef(value[0], 0));
            else if (SBStrUtils.stringEquals(name[0], "MGFAlgorithm", true)) mgfAlgorithmName = value[0];
            else if (SBStrUtils.stringEquals(name[0], "MGFHashAlgorithm", true)) mgfHashAlgorithm = CryptoMappings.hashIdFromName(value[0]);
            else if (SBStrUtils.stringEquals(name[0], "Scheme", true)) {
              // A Scheme entry here runs after the scheme field was applied, so it overrides that
              // setting; unknown values are silently ignored.
              if (algorithm == 29697 && engine instanceof TElRSAPublicKeyCrypto) {
                if (SBStrUtils.stringEquals(value[0], "PSS", true)) ((TElRSAPublicKeyCrypto)engine).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                else if (SBStrUtils.stringEquals(value[0], "OAEP", true)) ((TElRSAPublicKeyCrypto)engine).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
                else if (SBStrUtils.stringEquals(value[0], "SSL3", true)) ((TElRSAPublicKeyCrypto)engine).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                else if (SBStrUtils.stringEquals(value[0], "PKCS1", true)) ((TElRSAPublicKeyCrypto)engine).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
              }
            } else if (SBStrUtils.stringEquals(name[0], "InputIsHash", true)) {
              // Only "1" or "true" in any case turn the flag on; the engine's value is copied back
              // to the field so it also holds for later calls.
              engine.setInputIsHash(SBStrUtils.stringEquals(value[0], "1") ? true : (SBStrUtils.stringEquals(value[0], "true", true) ? true : false));
              inputIsHash = engine.getInputIsHash();
            } else ValueUtils.throwHexError(1048578, "Invalid scheme params value");
          } else ValueUtils.throwHexError(1048578, "Invalid scheme params value");
        }
        // The MGF choice is resolved once, after all entries, from both the MGF name and the MGF
        // hash id.
        int mgfAlgorithm = CryptoMappings.resolveMgfAlgorithm(mgfHashAlgorithm, mgfAlgorithmName);
        if (mgfAlgorithm != 32767) ((TElRSAPublicKeyCrypto)engine).setMGFAlgorithm(mgfAlgorithm);
        }
      }
      // Non-RSA engines accept only Scheme and InputIsHash entries; for algorithms other than DH
      // and EdDSA a Scheme entry is accepted but changes nothing.
      if (keyAlg != 29697) {
        if (!SBStrUtils.stringIsEmpty(schemeParams)) {
        String[] params = SBStrUtils.stringSplit(schemeParams, ';', true);
        int len = (params == null) ? 0 : params.length;
        for (int i = 0; i < len; i++) {
          String[] name = new String[] { "" }, value = new String[] { "" };
          if (SBStrUtils.stringSplitPV(params[i], name, value, '=')) {
            // Scheme entries here override the scheme field for DH and EdDSA; unrecognised values
            // are ignored rather than rejected.
            if (SBStrUtils.stringEquals(name[0], "Scheme", true)) {
              if (keyAlg == 29703 && engine instanceof TElDHPublicKeyCrypto) {
                if (SBStrUtils.stringEquals(value[0], "PKCS1", true)) ((TElDHPublicKeyCrypto)engine).setCryptoType(TSBDHPublicKeyCryptoType.dhpktPKCS1);
                else if (SBStrUtils.stringEquals(value[0], "Raw", true)) ((TElDHPublicKeyCrypto)engine).setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
              } else if (keyAlg == 29707 && engine instanceof TElEdDSAPublicKeyCrypto) {
                if (SBStrUtils.stringEquals(value[0], "ed25519", true)) ((TElEdDSAPublicKeyCrypto)engine).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
                else if (SBStrUtils.stringEquals(value[0], "ed448", true)) ((TElEdDSAPublicKeyCrypto)engine).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
                else if (SBStrUtils.stringEquals(value[0], "ed25519ph", true)) ((TElEdDSAPublicKeyCrypto)engine).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519ph);
                else if (SBStrUtils.stringEquals(value[0], "ed448ph", true)) ((TElEdDSAPublicKeyCrypto)engine).setVariant(TSBEdDSAAlgorithmVariant.edvEd448ph);
              }
            } else if (SBStrUtils.stringEquals(name[0], "InputIsHash", true)) {
              // Same parsing as the RSA branch: "1" or case-insensitive "true" means true,
              // anything else false, and the field keeps the result.
              engine.setInputIsHash(SBStrUtils.stringEquals(value[0], "1") ? true : (SBStrUtils.stringEquals(value[0], "true", true) ? true : false));
              inputIsHash = engine.getInputIsHash();
            } else ValueUtils.throwHexError(1048578, "Invalid scheme params value");
          } else ValueUtils.throwHexError(1048578, "Invalid scheme params value");
        }
        }
      }
      // The earlier instanceof check ensures the cast succeeds here, so key material is set on the
      // engine.
      engine.setKeyMaterial(keyHolder.key instanceof TElPublicKeyMaterial ? (TElPublicKeyMaterial) keyHolder.key : null);
      // Reapplies the field, which already holds any InputIsHash override from schemeParams.
      engine.setInputIsHash(inputIsHash);
      // Only encoding 2 changes the engine's encodings; 0 and 1 leave the engine defaults.
      if (inputEncoding == 2) engine.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBase64);
      if (outputEncoding == 2) engine.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBase64);
      // Set last, after all scheme and parameter handling.
      engine.setHashAlgorithm(hashAlgorithm);
    }
  }

  /**
   * Verifies a detached signature held in bytes; the outcome goes to verificationResult, and
   * outputEncoding is forced to 1 for the same reason as in verifyStreams.
   */
  public final void verifyDetachedBytes(byte[] input, byte[] signature) {
    int savedOutput = outputEncoding;
    outputEncoding = 1;
    prepareEngine(false);
    Throwable error = null;
    try {
      if (inputEncoding == 3 || inputEncoding == 4) {
        jwsSigner.setDetachedContent(true);
        byte[] cloned = SBBufferUtils.cloneArray(input);
        jwsSigner.setPayload(cloned);
        String text = SBStrUtils.utf8ToStr(signature);
        jwsSigner.validate(text, jwk);
        verificationResult = ResultMapper.jwsResultCode(jwsSigner);
      } else {
        // Null arrays are passed with zero length rather than failing here.
        int result = cryptoEngine.verifyDetached(input, 0, input == null ? 0 : input.length, signature, 0, signature == null ? 0 : signature.length);
        verificationResult = ResultMapper.publicKeyResultCode(result);
      }
    } catch (Throwable t) {
      error = t;
    } finally {
      outputEncoding = savedOutput;
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
  }

  /**
   * Encrypts a byte array with the same two-pass sizing as decryptBytes: measure, allocate,
   * encrypt, then trim to the written count.
   */
  public final byte[] encryptBytes(byte[] input) {
    if (inputEncoding != 1 && inputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported input encoding");
    }
    prepareEngine(true);
    byte[] result = null;
    Throwable error = null;
    try {
      // First pass with no output buffer; its return value is the buffer size to allocate.
      int length = cryptoEngine.encrypt(input, 0, input == null ? 0 : input.length, null, 0, 0);
      result = ValueUtils.resizeBytes(length, null);
      int written = cryptoEngine.encrypt(input, 0, input == null ? 0 : input.length, result, 0, length);
      result = ValueUtils.resizeBytes(written, result);
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
    return result;
  }

  /**
   * Signs a byte array: JWS text as UTF-8 bytes for output encodings 3 and 4, otherwise a raw
   * detached signature.
   */
  public final byte[] signBytes(byte[] input, boolean detached) {
    if (inputEncoding != 1 && inputEncoding != 0) {
      ValueUtils.throwHexError(1048578, "Unsupported input encoding");
    }
    prepareEngine(false);
    byte[] result = null;
    Throwable error = null;
    try {
      if (outputEncoding == 3 || outputEncoding == 4) {
        jwsSigner.setDetachedContent(detached);
        byte[] cloned = SBBufferUtils.cloneArray(input);
        jwsSigner.setPayload(cloned);
        String signed = null;
        if (outputEncoding == 3) {
          signed = jwsSigner.signToCompact(jwk);
        } else {
          signed = jwsSigner.signToJSON(jwk).getText();
        }
        // The JWS string is returned as UTF-8 bytes, matching what verifyDetachedBytes and
        // verifyBytesToPayload decode.
        result = SBStrUtils.strToUTF8(signed);
      } else {
        if (detached) {
          // Raw detached signing uses the two-pass pattern: first size the signature, then write
          // it and trim to the bytes written.
          int length = cryptoEngine.signDetached(input, 0, input == null ? 0 : input.length, null, 0, 0);
          result = ValueUtils.resizeBytes(length, null);
          int written = cryptoEngine.signDetached(input, 0, input == null ? 0 : input.length, result, 0, length);
          result = ValueUtils.resizeBytes(written, result);
        } else {
          ValueUtils.throwHexError(1048578, "Only detached signatures are supported");
        }
      }
    } catch (Throwable t) {
      error = t;
    } finally {
      releaseResources();
      if (error != null) {
        throw rethrow(error);
      }
    }
    return result;
  }

  /**
   * Returns UseAlgorithmPrefix as the text "True" or "False"; names are matched ignoring case and
   * others go to the base class.
   */
  @Override
  public final String getProperty(String name) {
    if (SBStrUtils.stringEquals(name, "TempPath", true)) {
      return tempPath;
    }
    if (SBStrUtils.stringEquals(name, "UseAlgorithmPrefix", true)) {
      String result = useAlgorithmPrefix ? "True" : "False";
      return result;
    }
    return super.getProperty(name);
  }

  /**
   * Refuses changes while an engine or signer exists, which holds only during an operation.
   */
  public final void setInputEncoding(int value) {
    if (cryptoEngine != null || jwsSigner != null) {
      ValueUtils.throwHexError(1048579, "Cannot change encoding for initialized function");
    }
    if (~value == 0 || ~value == 1 || ~value == 2 || ~value == 3 || ~value == 4) {
      ValueUtils.throwHexError(1048580, "Unsupported input encoding");
    }
    inputEncoding = value;
  }

  /**
   * Fields are nulled and headers created before resetState, because resetState writes into
   * headers and would fail on a null.
   */
  public JwsProcessor(Object owner, Object debugInfo) {
    super(owner, debugInfo);
    // A non-Marker owner is still passed to the base constructor but is not kept in this class's
    // owner field.
    if ((owner instanceof Marker)) {
      this.owner = (Marker) owner;
    }
    this.cryptoEngine = null;
    this.jwsSigner = null;
    this.jwk = null;
    this.keyHolder = null;
    this.headers = new JsonHeaderPair();
    resetState();
    RetrieverRegistry.getInstance().ensureInitialized();
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so checked exceptions pass through unchanged; callers
    // write throw rethrow(e) so the compiler treats the call as ending the method.
    throw (T) thrown;
  }
}
