package obnorix.PKI;

/**
 * Whether a PKCS#11 module's slot events are watched.
 */
public enum TSBPKCS11SlotEventMonitoringMode {
  semNoMonitoring, semStandard;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
