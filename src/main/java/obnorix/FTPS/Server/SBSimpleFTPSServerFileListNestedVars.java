package obnorix.FTPS.Server;

import app.crypto.support.Copyable;

/** Frame of TElSimpleFTPSServerSessionThread's nested routines; they share no state beyond their arguments. */
final class SBSimpleFTPSServerFileListNestedVars extends Copyable {
}
