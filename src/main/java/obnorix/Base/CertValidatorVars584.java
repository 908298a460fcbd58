/*
 * Copyable holder for a validator, a certificate, a CA certificate and a Date named
 * ValidityMoment.
 */
package obnorix.Base;

import app.crypto.support.Copyable;
import java.util.Date;

final class CertValidatorVars584 extends Copyable {
  public TElX509CertificateValidator validator;
public TElX509Certificate Certificate, CACertificate;
public Date ValidityMoment;
  public CertValidatorVars584() {}
}
