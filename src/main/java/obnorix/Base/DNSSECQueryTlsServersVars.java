/*
 * Copyable holder for a single TElDNSResolver reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class DNSSECQueryTlsServersVars extends Copyable {
  public TElDNSResolver resolver;
  public DNSSECQueryTlsServersVars() {}
}
