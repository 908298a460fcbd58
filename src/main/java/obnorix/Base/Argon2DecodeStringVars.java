/*
 * Copyable holder for a single String field named Str.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class Argon2DecodeStringVars extends Copyable {
  public String Str;
  public Argon2DecodeStringVars() {}
}
