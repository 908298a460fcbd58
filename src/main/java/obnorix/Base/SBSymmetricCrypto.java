/*
 * Holds message texts and tunable defaults for symmetric encryption, and converts padding and
 * cipher-mode enum values to and from int codes. The enum-to-int converters switch on the
 * constant's ordinal and the int-to-enum ones on the code; unmatched inputs fall back to 0, cpNone
 * or cmDefault.
 */
package obnorix.Base;

// 
// Symmetric cryptographic functions 
// 
public final class SBSymmetricCrypto
{
  // symmetric crypto functions specific constants 
  static final String SUnsupportedAlgorithmInt = "Unsupported algorithm %d";
  static final String SCryptionFailed = "Encryption/Decryption failed";
  static final String SCryptoAlreadyInitialized = "Symmetric crypto is already initialized";
  static final String SKeyMaterialIsNotSet = "Key material is not set";
  /**
   * Carries a %d placeholder for an integer.
   */
  static final String SUnsupportedAlgorithm = "Unsupported algorithm %d";
  /**
   * 192 bits is 24 bytes.
   */
  static final String SInvalidBCryptBitsValue = "BCrypt key derivation function output length is limited to 192 bits";
  static final String SInvalidIVLength = "Provided initialization vector has wrong size";
  static final String SOutputBufferTooSmall = "Output buffer too small";
  static final String SDataAuthenticationFailed = "Data authentication failed. Encrypted data may have been corrupted or altered.";
  static final String SBadAESWrappedKeyLength = "The length of the data in Key Wrap must be 8, 16, 24 and etc. bytes.";
  static final String SBadAESEncryptedWrappedKeyLength = "The length of the encrypted data in Key Wrap must be 16, 24, 32 and etc. bytes.";
  static final String SBadEncryptedWrappedKey = "The encrypted data in Key Wrap is corrupted or Key Encryption Key (KEK) is incorrect.";
  static final String SInternalException = "Internal exception";
  static final String SCryptoProviderError = "Crypto provider error %d";
  static final String SUseAnotherConstructor = "This constructor is pure virtual, please use another one";
  static final TSBSymmetricCryptoMode SYMMETRIC_DEFAULT_MODE = TSBSymmetricCryptoMode.cmCBC;
  static final String SInvalidKeyFormat = "Invalid key format";
  /**
   * Mutable global, so a change affects every later use of this default.
   */
  public static int G_DefDeriveKeyIterations = 2048;
  /**
   * 16384 fits in a short, whose maximum is 32767.
   */
  static final short SYMMETRIC_BLOCK_SIZE = (short)16384;
  /** 
   * Specifies amount of memory required by the Argon2 algorithm. Value is in KB.
   */
  public static int G_Argon2MemoryCost = 1024;
  public static int G_Argon2Parallelism = 2;
  // 
  // static methods 
  // 
  /// 
  ///  Converts a TSBSymmetricCipherPadding value to its int code.
  ///  
  public static final int convertSymmetricCipherPadding(TSBSymmetricCipherPadding mode)
  {
    // Ordinals 1 and 2 keep their value as the code; every other ordinal, including 0, gives 0.
    switch (mode.fpcOrdinal())
    {
      case 1:
                  return 1;
      case 2:
                  return 2;
      default: 
        return 0;
    }
  }

  /// 
  ///  Converts a TSBSymmetricCryptoMode value to its int code.
  ///  
  public static final int convertSymmetricCryptoMode(TSBSymmetricCryptoMode mode)
	{
	  // Not an identity map: ordinals 3 and 4 swap to codes 4 and 3, ordinal 5 gives 7, 6 gives 6,
	  // 7 gives 8, 8 gives 9, and anything outside 1 to 8 gives 0.
	  switch (mode.fpcOrdinal())
	  {
	    case 1:
	                return 1;
	    case 2:
	                return 2;
	    case 3:
	                return 4;
	    case 4:
	                return 3;
	    case 5:
	                return 7;
	    case 6:
	                return 6;
	    case 7:
	                return 8;
	    case 8:
	                return 9;
	    default: 
	      return 0;
	  }
	}

  /// 
  ///  Converts an int padding code to TSBSymmetricCipherPadding.
  ///  
  public static final TSBSymmetricCipherPadding convertSymmetricCipherPadding(int mode)
	{
	  // Codes 1 and 2 select a padding; 0 and any other value give cpNone.
	  switch (mode)
	  {
	    case 1: 
	      return TSBSymmetricCipherPadding.cpPKCS5;
	    case 2: 
	      return TSBSymmetricCipherPadding.cpANSIX923;
	    default: 
	      return TSBSymmetricCipherPadding.cpNone;
	  }
	}

  /// 
  ///  Converts an int crypto mode code to TSBSymmetricCryptoMode.
  ///  
  public static final TSBSymmetricCryptoMode convertSymmetricCryptoMode(int mode)
  {
    // Codes 0, 5, 9 and any other unlisted value give cmDefault.
    switch (mode)
    {
      case 1: 
        return TSBSymmetricCryptoMode.cmECB;
      case 2: 
        return TSBSymmetricCryptoMode.cmCBC;
      case 3: 
        return TSBSymmetricCryptoMode.cmCFB8;
      case 4: 
        return TSBSymmetricCryptoMode.cmCTR;
      case 6: 
        return TSBSymmetricCryptoMode.cmCCM;
      case 7: 
        return TSBSymmetricCryptoMode.cmGCM;
      case 8: 
        return TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305;
      default: 
        return TSBSymmetricCryptoMode.cmDefault;
    }
  }

}
