package obnorix.DAV.Client;

import app.crypto.support.Copyable;

/** Frame of TElWebDAVClient's nested routines: the state they share with the routine that declares them. */
final class SBWebDAVClientNestedVars extends Copyable {
  public TElWebDAVClient self;
}
