package obnorix.HTTP;

/**
 * Authentication scheme a request's credentials came with, handed to OnVerifyUserAuthInfo.
 */
public enum TSBHTTPAuthMechanism {
  hamBasic, hamOAuth2;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
