/*
 * Copyable holder for a resolver, a resource record set and a Criteria string.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class DNSSECVerifyKeysVars extends Copyable {
  public TElDNSResolver resolver;
public TElDNSResourceRecordSet RRset;
public String Criteria;
  public DNSSECVerifyKeysVars() {}
}
