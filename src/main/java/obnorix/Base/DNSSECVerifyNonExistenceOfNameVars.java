/*
 * Copyable holder for a ZoneName string and its hidden-prefixed twin.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class DNSSECVerifyNonExistenceOfNameVars extends Copyable {
public String ZoneName, hiddenZoneName;
  public DNSSECVerifyNonExistenceOfNameVars() {}
}
