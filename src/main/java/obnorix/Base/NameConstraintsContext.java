package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElNameConstraintsExtension.setValue: the extension whose permitted and excluded lists
 * readGeneralSubtrees fills.
 */
final class NameConstraintsContext extends Copyable {

	public TElNameConstraintsExtension owner;

	public NameConstraintsContext() { }
}
