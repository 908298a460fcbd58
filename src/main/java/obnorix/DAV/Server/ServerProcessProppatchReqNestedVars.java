/*
 * Holds a single public TElWebDAVServer reference, initially null, as a Copyable.
 */
package obnorix.DAV.Server;

import app.crypto.support.Copyable;

final class ServerProcessProppatchReqNestedVars extends Copyable
{
  public ServerProcessProppatchReqNestedVars() { super(); }

  public TElWebDAVServer server;
}
