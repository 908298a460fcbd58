package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElOAuth2Client's redirect URL processing shared with its nested raiseUrlError.
 */
final class ProcessUrlVars extends Copyable {
	public TElOAuth2Client self;

	public ProcessUrlVars() { }
}
