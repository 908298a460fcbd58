/*
 * A Copyable with a single public TElWebDAVServer field, null at construction.
 */
package obnorix.DAV.Server;

import app.crypto.support.Copyable;

final class ServerNestedVars1557 extends Copyable
{
  public ServerNestedVars1557() { super(); }

  public TElWebDAVServer server;
}
