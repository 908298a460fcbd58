package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElCustomCertStorage.saveToBufferJKSEx: the alias handler (a copy, set before
 * getSubsequentAlias runs) and the counter of generated aliases.
 */
final class AliasScanContext extends Copyable {

	public TElJKSAliasNeededEvent OnAliasNeeded = new TElJKSAliasNeededEvent();
	public int CurrAliasIndex, hiddenCurrAliasIndex;

	public AliasScanContext() { }
}
