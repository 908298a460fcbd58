package obnorix.PGP;

import app.crypto.support.Copyable;

import obnorix.Base.ArrayList;

/**
 * The booleans start false, and ListOfKeys, Value and hiddenValue start null until a caller sets
 * them.
 */
final class ListState extends Copyable {
  public boolean hiddenKeyOnly;
  public String hiddenValue;
  public TElPGPKeyring keyring;
  public boolean IncludeSubkeysMatchingUserIDTemplateInResult;
  public boolean KeyOnly;
  public ArrayList ListOfKeys;
  public boolean PublicOnly;
  public String Value;

  public ListState() {}
}
