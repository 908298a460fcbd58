/*
 * An empty Copyable subclass; it declares only a no-argument constructor.
 */
package obnorix.DAV.Server;

import app.crypto.support.Copyable;

final class ServerNestedVars1551 extends Copyable
{
  public ServerNestedVars1551() { super(); }
}
