package obnorix.SSL;

/**
 * Name type of the server_name extension (RFC 6066): host_name is 0.
 */
public enum TSBSSLServerNameType {
  ntHostName, ntUnknown;

  /** Position in the declaration, as the set constants and the switches on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
