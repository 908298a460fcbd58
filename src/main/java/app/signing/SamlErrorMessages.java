/*
 * Fixed table of SAML error texts, where a message is found by its position in the array, so the
 * order of entries fixes each index.
 */
package app.signing;

public abstract class SamlErrorMessages {
  public static final String[] ERROR_MESSAGES;

  static {
    ERROR_MESSAGES =  new String[] {"Invalid binding name", "Invalid SAML binding type",
  "Base directory not set", "Invalid parameter", "Invalid input data",
  "Data is not loaded", "New document is not created",
  "", "", "",
  "", "Endpoint of unsupported type encountered or cannot find appropriate IdP service",
  "Multiple endpoints of the same kind are not supported", "Failed to process the request",
  "Session not found"};
  }
}
