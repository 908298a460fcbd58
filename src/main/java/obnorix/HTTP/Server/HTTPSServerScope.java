package obnorix.HTTP.Server;

import app.crypto.support.Copyable;

/** Frame of TElHTTPSServer's nested routines: the state they share with the routine that declares them. */
final class HTTPSServerScope extends Copyable {
  public TElHTTPSServer owner;
}
