package obnorix.SSL;

/**
 * Record-layer content types (20 to 23), in their numeric order.
 */
public enum TSSL3ContentType {
  ctChangeCipherSpec, ctAlert, ctHandshake, ctApplicationData;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
