package obnorix.FTPS.Server;

import app.crypto.support.Copyable;

/** Frame of TElSimpleFTPSServer's nested routines: the state they share with the routine that declares them. */
final class ListenerNewConnectionFrame extends Copyable {
  public TElSimpleFTPSServer $self;
}
