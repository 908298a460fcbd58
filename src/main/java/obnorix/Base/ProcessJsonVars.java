package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElOAuth2Client's JSON response processing shared with its nested raiseJsonError.
 */
final class ProcessJsonVars extends Copyable {
	public TElOAuth2Client self;

	public ProcessJsonVars() { }
}
