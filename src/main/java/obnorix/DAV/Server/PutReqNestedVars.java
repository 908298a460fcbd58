package obnorix.DAV.Server;

import app.crypto.support.Copyable;

/** Frame of TElWebDAVServer's nested routines: the state they share with the routine that declares them. */
final class PutReqNestedVars extends Copyable {
  public TElWebDAVServer self;
}
