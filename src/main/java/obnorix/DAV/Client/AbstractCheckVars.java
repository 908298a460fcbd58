package obnorix.DAV.Client;

import app.crypto.support.Copyable;

/** Frame of TElWebDAVSupportedPrivilegeSet's nested routines; they share no state beyond their arguments. */
final class AbstractCheckVars extends Copyable {
}
