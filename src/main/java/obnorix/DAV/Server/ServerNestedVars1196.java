package obnorix.DAV.Server;

import app.crypto.support.Copyable;

/**
 * Declares no fields, so only inherited Copyable behaviour applies.
 */
final class ServerNestedVars1196 extends Copyable
{
  public ServerNestedVars1196() { super(); }
}
