/*
 * Holds package-private message texts for XML signature errors and a static array
 * HMACOutputLengthes. The static initializer fills the array through ArrayHelper.fillInts when the
 * class loads. The class defines no methods.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

public final class SBXMLSig {

static final String SXMLTooManySignatureProperties = "SignatureProperties element exist in more than one QualifyingProperties.";
  static final String SXMLNoSignatureProperties = "SignatureProperties element doesn't exist in QualifyingProperties.";
  static final String SXMLTooManyQualifyingProperties = "Too many QualifyingProperties elements.";
  static final String SXMLUnsupportedSignatureAlgorithm = "Unsupported signature algorithm.";
  static final String SXMLCertUnsupportedSignMethod = "Signature method not supported for this type of the certificate.";
  static final String SXMLUnsupportedSignMethod = "Signature method not supported.";
  static final String SXMLUnsupportedHMACMethod = "HMAC method not supported.";
  static final String SXMLNoCanon = "No canonicalization method used.";
  static final String SXMLNoKeyDataAvailable = "No key data available.";
  static final String SXMLRSAKeyDataExpected = "RSA key data expected.";
  static final String SXMLDSAKeyDataExpected = "DSA key data expected.";
  static final String SXMLECDSAKeyDataExpected = "ECDSA key data expected";
  static final String SXMLGOST94KeyDataExpected = "GOST R 34.10-94 key data expected.";
  static final String SXMLGOST2001KeyDataExpected = "GOST R 34.10-2001 key data expected.";
  static final String SXMLHMACKeyDataExpected = "HMAC key data expected.";
  static final String SXMLRSAPSSParametersExpected = "RSA-PSS parameters expected";
  static final String SXMLAsyncModeNotSupported = "Async mode is not supported for this signature method type.";
  static final String SXMLSignatureNotLoaded = "Signature not loaded or already removed.";
  static final String SXMLAsyncSignatureNotFound = "Pre-signed Signature element not found";
  static final String SXMLBadAsyncState = "Bad asynchronous operation state";
  /**
   * Takes one integer argument through %d, unlike the hex codes used by the encryption messages.
   */
  static final String SFXMLTimestampFailed = "Timestamp failed (%d).";
  static final String SXMLInternalError = "Internal error";

  /**
   * Allocated with 7 elements to match the count of 7 passed to fillInts below, so changing either
   * size means changing both.
   */
  static int[] HMACOutputLengthes = new int[7];

static 
  { 
    ArrayHelper.fillInts("", HMACOutputLengthes, 7);
  }}
