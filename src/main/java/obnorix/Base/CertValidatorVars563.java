/*
 * Copyable holder for a single TElX509CertificateValidator reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CertValidatorVars563 extends Copyable {
  public TElX509CertificateValidator validator;
  public CertValidatorVars563() {}
}
