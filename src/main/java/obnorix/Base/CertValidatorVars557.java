/*
 * Copyable holder for a validator, a single certificate and a CA certificate list.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CertValidatorVars557 extends Copyable {
  public TElX509CertificateValidator validator;
  public TElX509Certificate Certificate;
  public TElX509CACertificateList Res;
  public CertValidatorVars557() {}
}
