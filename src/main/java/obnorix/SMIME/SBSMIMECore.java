/*
 * Holds the S/MIME constants (digest names used as micalg values, MIME header templates, message
 * and error format strings, error codes and verification error flags) plus static helpers.
 * initialize registers TElMessagePartHandlerSMime in SBMIME's handler registry once, unless a
 * handler described as SMIMECAdES is already registered, and internalFinalize removes it again.
 * addCertificate and mergeCertStorages treat index 0 of the passed array as an output slot,
 * creating a memory storage there on first use and adding certificates to it.
 */
package obnorix.SMIME;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.MIME.SBMIME;
import obnorix.MIME.TElMessagePartHandler;

public final class SBSMIMECore 
{
    
  public final static String SMIME_STR_ALG_SHA3_512 = "sha3-512";

  public final static String SMIME_STR_ALG_SHA3_384 = "sha3-384";

  public final static String SMIME_STR_ALG_SHA3_256 = "sha3-256";

  public final static String SMIME_STR_ALG_BLAKE2S_256 = "blake2s-256";

  public final static String SMIME_STR_ALG_BLAKE2S_224 = "blake2s-224";

  public final static String SMIME_STR_ALG_BLAKE2S_160 = "blake2s-160";

  public final static String SMIME_STR_ALG_BLAKE2S_128 = "blake2s-128";

  public final static String SMIME_STR_ALG_BLAKE2B_512 = "blake2b-512";

  public final static String SMIME_STR_ALG_BLAKE2B_384 = "blake2b-384";

  public final static String SMIME_STR_ALG_BLAKE2B_256 = "blake2b-256";

  public final static String SMIME_STR_ALG_BLAKE2B_160 = "blake2b-160";

  /**
   * Placeholders are filled in the order charset, micalg, boundary; every line ends in CRLF and
   * the continuation lines start with a tab, so the three lines form one folded header.
   */
  final static String CMultipartSignedHeader = 
    "Content-Type: multipart/signed; charset=\"%s\";\r\n"+
    "\tprotocol=\"application/pkcs7-signature\"; micalg=%s;\r\n"+
    "\tboundary=\"%s\"\r\n";

  public final static String CSignatureHeader = 
    "Content-Type: application/pkcs7-signature; name=smime.p7s\r\n"+
    "Content-Transfer-Encoding: base64\r\n"+
    "Content-Disposition: attachment; filename=smime.p7s\r\n";

  /**
   * The single %s takes the charset; CEnvelopedHeader below has the same layout and differs only
   * in smime-type.
   */
  public final static String CSignedHeader = 
    "Content-Type: application/pkcs7-mime; smime-type=signed-data;\r\n"+
    "\tname=smime.p7m; charset=\"%s\"\r\n"+
    "Content-Transfer-Encoding: base64\r\n"+
    "Content-Disposition: attachment; filename=smime.p7m\r\n";

  public final static String CEnvelopedHeader = 
    "Content-Type: application/pkcs7-mime; smime-type=enveloped-data;\r\n"+
    "\tname=smime.p7m; charset=\"%s\"\r\n"+
    "Content-Transfer-Encoding: base64\r\n"+
    "Content-Disposition: attachment; filename=smime.p7m\r\n";

  final static String rsNotDefinedField = "Field \"%s\" not defined.";

  final static String rsUnsupportedValueForPropertyName = "Value \"%s\" for %s not supported";

  final static String rsCryptMessageErrorCode = "Encrypt message error code: %d";

  final static String rsSignMessageErrorCode = "Sign message error code: %d";

  final static String rsDecodeMessageErrorCode = "Decrypt message error code: %d";

  final static String rsUnSignMessageErrorCode = "Verify message error code: %d";

  final static String rsCryptMessageErrOutSize = "Encrypt message error: can not calculate destination buffer size.";

  final static String rsDecodeMessageErrOutSize = "Decrypt message error: can not calculate destination buffer size.";

  final static String rsSignMessageErrOutSize = "Sign message error: can not calculate destination buffer size.";

  final static String rsUnSignMessageErrOutSize = "Verify message error: can not calculate destination buffer size.";

  public final static String SUnknownDigestAlgorithm = "Unknown digest algorithm specified: %s";

  public final static String SMIME_STR_ALG_SHA512 = "sha512";

  public final static String SMIME_STR_ALG_SHA384 = "sha384";

  public final static String SMIME_STR_ALG_SHA256 = "sha256";

  public final static String SMIME_STR_ALG_SHA1 = "sha1";

  public final static String SMIME_STR_ALG_MD5 = "md5";

  public static final String SNoEncryptionCertificateStorage = "No encryption certificate storage";

  public static final String SNoEncryptionCertificate = "No encryption certificate available in the storage";

  public static final String SNoSigningCertificateStorage = "No signing certificate storage";

  public static final String SFailedToAssembleOriginalPartHeader = "Failed to assemble the original part header";

  public static final String SNoSigningCertificate = "No signing certificate with private key available in the storage";

  public static final String SDefaultMIMEPrefix = "This is a multi-part message in MIME format";

  public static final String SEncryptionFailed = "Failed to encrypt data";

  public static final String SSigningFailed = "Failed to sign data";

  /**
   * Set only after internalInitialize returns, so if registration throws, the next initialize call
   * tries again.
   */
  static boolean bIsInit;

  final static String rsNotFindCertForSender = "Certificate needed to sign the message was not found.";

  static final String rsDecodeNotFindCertificate = "Certificate needed to decode the message was not found.";

  static final String rsNotDefinedCertStorage = "Certificate storage not specified or the storage is empty.";

  static final String rsUnsupportedCryptAlgorithm = "Unsupported encryption algorithm \"%d\"";

  /**
   * The codes below are this base plus 1 through 8, e.g. SB_SMIME_ERROR_SIGNING_FAILED = 81920 + 8
   * = 81928.
   */
  final static public int SB_SMIME_ERROR_BASE = 81920;

  public final static int SB_SMIME_ERROR_NO_SIGNING_CERTIFICATE_STORAGE = 81921;

  public final static int SB_SMIME_ERROR_NO_SIGNING_CERTIFICATE = 81922;

  public final static int SB_SMIME_ERROR_HEADER_ASSEMBLING_FAILED = 81923;

  public final static int SB_SMIME_ERROR_NO_ENCRYPTION_CERTIFICATE_STORAGE = 81924;

  public final static int SB_SMIME_ERROR_NO_ENCRYPTION_CERTIFICATE = 81925;

  public final static int SB_SMIME_ERROR_ENCRYPTION_FAILED = 81926;

  public final static int SB_SMIME_ERROR_UNKNOWN_DIGEST_ALGORITHM = 81927;

  public final static int SB_SMIME_ERROR_SIGNING_FAILED = 81928;

  /**
   * The sme values are distinct powers of two from 1 to 256, so several can be OR-ed into one
   * mask: an invalid signature with a signing certificate mismatch gives 8 | 16 = 24, and 256
   * needs more than eight bits.
   */
  public final static int smeInvalidMessageDigest = 128;

  public final static int smeNoData = 64;

  public final static int smeEncryptingCertificateMismatch = 32;

  public final static int smeSigningCertificateMismatch = 16;

  public final static int smeInvalidSignature = 8;

  public final static int smeBodyPartNotFound = 4;

  public final static int smeSignaturePartNotFound = 2;

  public final static int smeUnknown = 1;

  public final static int smeOmittedMessageDigest = 256;

  /**
   * Copies the certificate at index iCert into certStorage[0], creating a TElMemoryCertStorage
   * there if the slot is null; a null source storage or an index that is negative or not below its
   * count does nothing, leaving the slot possibly null.
   */
  final static public void addCertificate(TElCustomCertStorage[] certStorage,
    TElCustomCertStorage certificateStorage, int iCert)
  {
    if ((certificateStorage != null) && (iCert >= 0)
      && (certificateStorage.getCount() > iCert))
    {
      if (certStorage[ 0] == null)
      {
        certStorage[ 0] = new TElMemoryCertStorage(null);
      }
      certStorage[ 0].add(certificateStorage.getCertificate(iCert), true);
    }
  }

  static final public void initialize()
  {
    // Repeated calls return here; internalFinalize never clears the flag, so registering again
    // after finalizing needs a direct internalInitialize call.
    if (bIsInit)
    {
      return;
    }
    internalInitialize();
    bIsInit = true;
  }

  final static public void internalFinalize()
  {
    SBMIME.RegisteredMessagePartHandlers.removeHandler(TElMessagePartHandlerSMime.class);
  }

  /**
   * Scans every registered handler class from index 0 to the last and returns without adding
   * anything if one reports the description SMIMECAdES; with an empty registry lastIndex is -1,
   * the scan is skipped and the handler is added. It does not look for an existing
   * TElMessagePartHandlerSMime entry, so only the initialize guard keeps the class from being
   * added twice.
   */
  final static public void internalInitialize()
  {
    int i;
    int lastIndex = SBMIME.RegisteredMessagePartHandlers.getHandlersCount() - 1;
    if (0 <= lastIndex)
    {
      i = -1;
      // i starts at -1 and is incremented first, so for three handlers lastIndex is 2 and the loop
      // checks 0, 1, 2 and then breaks.
      for (;;)
      {
        i++;
        // a CAdES-capable S/MIME handler already registered takes precedence
        if (SBStrUtils.sameText(TElMessagePartHandler.getDescription(
          SBMIME.RegisteredMessagePartHandlers.getHandlerClass(i)), "SMIMECAdES"))
        {
          return;
        }
        if (i == lastIndex)
        {
          break;
        }
      }
    }
    SBMIME.RegisteredMessagePartHandlers.addHandler(TElMessagePartHandlerSMime.class);
  }

  /**
   * Appends every certificate of certStorage to CertStorages[0], creating that storage if the slot
   * is null; a null or empty source changes nothing.
   */
  final static public void mergeCertStorages(TElCustomCertStorage[] CertStorages,
    TElCustomCertStorage certStorage, boolean bPreferPrivateKey)
  {
    TElX509Certificate cert;
    int idx;
    if ((certStorage != null) && (certStorage.getCount() != 0))
    {
      if (CertStorages[ 0] == null)
      {
        CertStorages[ 0] = new TElMemoryCertStorage(null);
      }
      int lastIndex = certStorage.getCount() - 1;
      if (0 <= lastIndex)
      {
        idx = -1;
        for (;;)
        {
          idx++;
          cert = certStorage.getCertificate(idx);
          // Only a certificate carrying a private key can displace a match: if slot 0 already has
          // an equal certificate without one, that copy is removed before the keyed one is added,
          // so the merged storage keeps the key. A keyless certificate is added without this
          // check.
          if ((cert.getPrivateKeyExists()))
          {
            // replace an existing copy that lacks the private key
            int existingIndex;
            if (((existingIndex = CertStorages[ 0].indexOf(cert)) >= 0)
              && (!(CertStorages[ 0].getCertificate(existingIndex)).getPrivateKeyExists()))
            {
              CertStorages[ 0].remove(existingIndex);
            }
          }
          CertStorages[ 0].add(certStorage.getCertificate(idx), true);
          if (idx == lastIndex)
          {
            break;
          }
        }
      }
    }
  }
}
