/*
 * Holds the message stating that no certificate validation handler is assigned.
 */
package obnorix.SSL.Client;

public final class SBSimpleSSL
{
  final static String SUnassignedValidationHandler = "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.";
}
