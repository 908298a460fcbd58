package obnorix.PKI;

/**
 * How a detached JAdES signature names its signed data, in the order of TElJAdESSignatureSettings'
 * mechanism-id switch.
 */
public enum TSBJAdESSignedDataType {
  jasdtPayload, jasdtHttpHeaders, jasdtObjectIdByURI, jasdtObjectIdByURIHash, jasdtCustom;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
