/*
 * A Copyable carrying a single TElWebDAVServer reference that starts as null.
 */
package obnorix.DAV.Server;

import app.crypto.support.Copyable;

final class ServerNestedVars1545 extends Copyable
{
  public ServerNestedVars1545() { super(); }

  public TElWebDAVServer server;
}
