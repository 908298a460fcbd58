/*
 * An empty Copyable subclass with only a no-argument constructor.
 */
package obnorix.DAV.Server;

import app.crypto.support.Copyable;

final class ServerIfHeaderProcessNestedVars extends Copyable
{
  public ServerIfHeaderProcessNestedVars() { super(); }
}
