package obnorix.PGP;

import app.crypto.support.Copyable;

import obnorix.Base.ArrayList;

/**
 * The booleans start false, and ListOfKeys, Value and savedValue start null until a caller sets
 * them.
 */
final class KeyringSearchFrame extends Copyable {
  public boolean savedKeyOnly;
  public String savedValue;
  public TElPGPKeyring keyring;
  public boolean IncludeSubkeysMatchingUserIDTemplateInResult;
  public boolean KeyOnly;
  public ArrayList ListOfKeys;
  public boolean PublicOnly;
  public String Value;

  public KeyringSearchFrame() {}
}
