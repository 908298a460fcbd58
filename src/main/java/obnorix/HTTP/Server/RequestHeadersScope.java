package obnorix.HTTP.Server;

import app.crypto.support.Copyable;

/** Frame of TElSimpleHTTPSServerThread's nested routines: the state they share with the routine that declares them. */
final class RequestHeadersScope extends Copyable {
  public TElSimpleHTTPSServerThread self;
}
