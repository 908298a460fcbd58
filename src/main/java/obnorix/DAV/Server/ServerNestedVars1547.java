/*
 * Keeps one public TElWebDAVServer reference, null until assigned, as a Copyable.
 */
package obnorix.DAV.Server;

import app.crypto.support.Copyable;

final class ServerNestedVars1547 extends Copyable
{
  public ServerNestedVars1547() { super(); }

  public TElWebDAVServer server;
}
