package obnorix.SSL;

/**
 * Bulk cipher of a cipher suite, in the order of TElSSLConnectionInfo's name switch.
 */
public enum TSBEncryptAlgorithm {
  eaNULL, eaRC4, eaRC2, eaDES, ea3DES, eaIDEA, eaAES128, eaAES256, eaCamellia128, eaCamellia256,
  eaSeed, eaAES128GCM, eaAES256GCM, eaCamellia128GCM, eaCamellia256GCM, eaChaCha20Poly1305,
  eaAES128CCM, eaAES128CCM8;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
