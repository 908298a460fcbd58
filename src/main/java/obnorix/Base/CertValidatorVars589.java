/*
 * Copyable holder for a validator together with CurrentCertificate, CurrPathLen and AltName. Each
 * of the last three has a hidden-prefixed twin.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CertValidatorVars589 extends Copyable {
  public TElX509CertificateValidator validator;
public TElX509Certificate CurrentCertificate;
public TElX509Certificate hiddenCurrentCertificate;
  public int CurrPathLen, hiddenCurrPathLen;
public TElGeneralNames AltName, hiddenAltName;
  public CertValidatorVars589() {}
}
