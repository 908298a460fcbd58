package obnorix.PKI;

/**
 * ASN.1 string type a DirectoryString is written in.
 */
public enum TSBASN1DirectoryStringEncoding {
  dsePrintableString, dseTeletexString, dseUTF8String, dseBMPString, dseUniversalString;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
