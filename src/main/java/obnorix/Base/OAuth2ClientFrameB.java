/*
 * Declares a Copyable subclass whose only state is a public TElOAuth2Client reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class OAuth2ClientFrameB extends Copyable {
	public TElOAuth2Client client;

	public OAuth2ClientFrameB() {}
}
