package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElOAuth2Client's authorization-code start shared with its nested getCodeChallenge.
 */
final class StartCodeVars extends Copyable {
	public TElOAuth2Client self;

	public StartCodeVars() { }
}
