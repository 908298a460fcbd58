package obnorix.DAV;

/**
 * ACL precondition that failed; aclErrorToStr names ordinals 1..12 by their RFC 3744 element.
 */
public enum TSBWebDAVACLError {
  waeNone, waeNoAceConflict, waeNoProtectedAceConflict, waeNoInheritedAceConflict, waeLimitedNumberOfAces, waeDenyBeforeGrant, waeGrantOnly, waeNoInvert, waeNoAbstract, waeNotSupportedPrivilege, waeMissingRequiredPrincipal, waeRecognizedPrincipal, waeAllowedPrincipal;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
