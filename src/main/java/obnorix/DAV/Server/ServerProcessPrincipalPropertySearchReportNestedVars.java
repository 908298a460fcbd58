/*
 * A Copyable holding one public TElWebDAVServer reference, which stays null until code assigns it.
 */
package obnorix.DAV.Server;

import app.crypto.support.Copyable;

final class ServerProcessPrincipalPropertySearchReportNestedVars extends Copyable
{
  public ServerProcessPrincipalPropertySearchReportNestedVars() { super(); }

  public TElWebDAVServer server;
}
