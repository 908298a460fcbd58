/*
 * Bundles a TElWebDAVServer and a TElWebDAVIfHeader in public fields, both null initially.
 */
package obnorix.DAV.Server;

import app.crypto.support.Copyable;

final class ServerNestedVars1439 extends Copyable
{
  public ServerNestedVars1439() { super(); }

  public TElWebDAVServer server;
  public TElWebDAVIfHeader Header;
}
