/*
 * Copyable holder with no fields of its own.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CustomFSAdapterJoinPathsVars extends Copyable {
  public CustomFSAdapterJoinPathsVars() {}
}
