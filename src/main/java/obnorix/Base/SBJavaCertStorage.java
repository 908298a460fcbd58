package obnorix.Base;

public final class SBJavaCertStorage {

  static final byte IntReadOnly = (byte)(1);
  /**
   * A constant. This constant specifies that instance of this type represent the Android CA (Certificate Authority) store.
   */
  static final String ANDROID_CA_STORE = "AndroidCAStore";
  /**
   * A constant. This constant specifies that instance of this type represent the Android key store.
   */
  static final String ANDROID_KEY_STORE = "AndroidKeyStore";
  /**
   * Only SReadOnly is non-final, so its text can be replaced at run time; the other messages are
   * fixed.
   */
  static String SReadOnly = "Cannot modify - storage is in ReadOnly mode";
  final static String SAPI14Required = "At least Android 4.0 (API 14) is required for KeyStore support";
  final static String SAPI18Required = "At least Android 4.3 (API 18) is required for KeyStore support";
  final static String SUnknownStoreName = "Unknown system store name";
}
