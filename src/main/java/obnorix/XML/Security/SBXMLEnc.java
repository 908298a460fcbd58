/*
 * Holds error codes and message texts for XML encryption and two 8-byte key-wrap IVs, and
 * registers the decryption and binary decryption transform classes with SBXMLTransform. When the
 * class loads, the static initializer fills both IVs and then calls initialize. initialize uses
 * the Initialized flag so that calls after the first skip registration. internalFinalize reverses
 * registration by unregistering the same two classes.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

public final class SBXMLEnc {


  /**
   * All nonzero codes lie between 34049 (0x8501) and 34303 (0x85FF), with UNKNOWN at the top of
   * that range.
   */
  public static final int SB_XML_ENC_ERROR_OK = 0;
  public static final int SB_XML_ENC_ERROR_NO_ENCRYPTEDDATA = 34049;
  public static final int SB_XML_ENC_ERROR_BAD_DECRYPTED_DATA = 34050;
  public static final int SB_XML_ENC_ERROR_UNSUPPORTED_HASH_ALGORITHM = 34053;
  public static final int SB_XML_ENC_ERROR_BAD_KEYSIZE = 34054;
  public static final int SB_XML_ENC_ERROR_BAD_KEY_LENGTH = 34055;
  public static final int SB_XML_ENC_ERROR_NO_DOCUMENT = 34056;
  public static final int SB_XML_ENC_ERROR_INVALID_KEY = 34096;
  public static final int SB_XML_ENC_ERROR_NO_KEY_DATA = 34098;
  public static final int SB_XML_ENC_ERROR_INVALID_KEY_DATA = 34099;
  public static final int SB_XML_ENC_ERROR_INVALID_KEK = 34128;
  public static final int SB_XML_ENC_ERROR_KEK_NO_KEY_DATA = 34130;
  public static final int SB_XML_ENC_ERROR_KEK_INVALID_KEY_DATA = 34131;
  public static final int SB_XML_ENC_ERROR_UNKNOWN = 34303;

  static final String SXMLEncryptedDataNotLoaded = "EncryptedData not loaded";
  static final String SXMLBadTripleDESEncryptedWrappedKeyLength = "The length of the data in Encrypted Wrapped Key is either 32, 40 or 48 bytes.";
  static final String SXMLBadTripleDESWrappedKeyLength = "The length of the data in Wrapped Key is either 16, 24 or 32 bytes.";
  static final String SXMLBadAESEncryptedWrappedKeyLength = "The length of the encrypted data in Key Wrap must be 16, 24, 32 and etc. bytes.";
  static final String SXMLBadAESWrappedKeyLength = "The length of the data in Key Wrap must be 8, 16, 24 and etc. bytes.";
  static final String SXMLBadAESKeyLength = "The length of AES key is either 128, 192 or 256 bits.";
  static final String SXMLBadCamelliaKeyLength = "The length of Camellia key is either 128, 192 or 256 bits.";
  static final String SXMLBadEncryptionMethod = "The encryption method is incorrect.";
  static final String SXMLBadKeyWrapMethod = "The Key Wrap method is incorrect.";
  static final String SXMLIncorrectKeyWrapMethod = "The Key Wrap method is incorrect for the current Key Encryption Key (KEK).";
  static final String SXMLBadEncryptedData = "The encrypted data is corrupted or Key is incorrect.";
  static final String SXMLBadEncryptedWrappedKey = "The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.";

  static final String SXMLNoKeyDataAvailable = "No key data available.";
  static final String SXMLInvalidKeyData = "Invalid key data.";
  static final String SXMLNoKEKDataAvailable = "No Key Encryption Key (KEK) data available.";
  static final String SXMLInvalidKEKData = "Invalid Key Encryption Key (KEK) data.";
  static final String SXMLCannotEncryptAttribute = "Cann't encrypt attribute.";

  static final String SXMLNotSupportedAlgorithm = "Unsupported algorithm";
  static final String SXMLNotSupportedHashAlgorithm = "Unsupported hash algorithm";
  static final String SXMLNotSupportedKEKAlgorithm = "Unsupported Key Encryption Key (KEK) algorithm";

  static final String SXMLNoCipherValue = "CipherValue is missing";
  static final String SXMLNodeEncBadExternalMode = "xedtExternal mode not allowed for Node encryption";
  static final String SXMLNodeListEncBadExternalMode = "xedtExternal mode not allowed for Node list encryption";
  static final String SXMLNodeListEncBadElementMode = "xedtElement mode not allowed for Node list encryption";
  static final String SXMLBinaryEncBadContentMode = "xedtContent mode not allowed for Binary encryption";
  static final String SXMLBinaryEncBadElementMode = "xedtElement mode not allowed for Binary encryption";
  static final String SXMLInvalidDecryptionTransformResult = "Decryption transform returned binary data";


  /**
   * Both arrays are allocated at 8 bytes here and filled by the static initializer below, before
   * initialize registers any transform.
   */
  static byte[] KeyWrap_TripleDES_IV = new byte[8];
  static byte[] KeyWrap_AES_IV = new byte[8];

  /**
   * The error code is printed in hex, so a code of 34050 appears as 0x8502.
   */
  static final String SFXMLDecryptTransformFailed = "Decryption transform failed. Error code: 0x%x";
  static final String SFXMLBinDecryptTransformFailed = "Binary decryption transform failed. Error code: 0x%x";


  /**
   * Only runs internalFinalize and leaves Initialized set, so a later initialize call will not
   * register the transforms again.
   */
  private static final void finalizeEnc() {
    internalFinalize();
  }

  static boolean Initialized = false;
  public static final void initialize() {
    if (!Initialized) {
      // The flag is set before registration, so a nested call to initialize during
      // internalInitialize returns at once. If registration throws, the flag stays true and later
      // calls do not retry.
      Initialized = true; 
      internalInitialize();
    }
  }

  /**
   * Unregisters exactly the two classes that internalInitialize registers, and does not touch the
   * Initialized flag.
   */
  public static final void internalFinalize() {
    {
      SBXMLTransform.unregisterTransformClass(TElXMLDecryptionTransform.class);
      SBXMLTransform.unregisterTransformClass(TElXMLBinaryDecryptionTransform.class);	
    }
  }

  /**
   * Registers both transform classes with no guard, so calling it directly, rather than through
   * initialize, registers them again.
   */
  public static final void internalInitialize() {
    {
      SBXMLTransform.registerTransformClass(TElXMLDecryptionTransform.class);
      SBXMLTransform.registerTransformClass(TElXMLBinaryDecryptionTransform.class);	
    }
  }
/**
 * The IVs are filled first, so they are set before initialize runs. Loading this class therefore
 * registers both decryption transforms.
 */
static 
  { 
    ArrayHelper.fillBytes(8, "", KeyWrap_TripleDES_IV); 
    ArrayHelper.fillBytes(8, "\ua6a6\ua6a6\ua6a6\ua6a6", KeyWrap_AES_IV); 
    initialize();
  }

}
