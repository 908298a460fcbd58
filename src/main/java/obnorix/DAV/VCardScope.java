package obnorix.DAV;

import app.crypto.support.Copyable;

/** Frame of TElDirInfo's nested routines; they share no state beyond their arguments. */
final class VCardScope extends Copyable {
}
