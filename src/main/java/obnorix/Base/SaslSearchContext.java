package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElSASLMechanisms.getSuitable shared with its nested getIndexInServerSupported.
 */
final class SaslSearchContext extends Copyable {
	public String[] ServerSupported;

	public SaslSearchContext() { }
}
