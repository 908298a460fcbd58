/*
 * Copyable holder for a validator, a SearchResult int with its hidden twin, a certificate lookup
 * and a CA certificate list.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CertValidatorVars555 extends Copyable {
  public TElX509CertificateValidator validator;
  public int SearchResult, hiddenSearchResult;
public TElCertificateLookup Lookup;
public TElX509CACertificateList Res;
  public CertValidatorVars555() {}
}
