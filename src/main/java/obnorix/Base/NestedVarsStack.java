package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElASN1ConstrainedTag.clear: the tag whose undefined-length stack clearStack empties.
 */
final class NestedVarsStack extends Copyable {

	public TElASN1ConstrainedTag self;

	public NestedVarsStack() { }
}
