/*
 * Copyable holder for an alias index with its hidden twin, and an alias-needed event that is
 * created with the holder, so it starts out non-null.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CustomCertStorageSaveToBufferJKSExVars extends Copyable {
  public int CurrAliasIndex, hiddenCurrAliasIndex;
  public TElJKSAliasNeededEvent OnAliasNeeded = new TElJKSAliasNeededEvent();
  public CustomCertStorageSaveToBufferJKSExVars() {}
}
