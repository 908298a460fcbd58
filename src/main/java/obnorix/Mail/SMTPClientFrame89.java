package obnorix.Mail;

import app.crypto.support.NestedVariables;

/**
 * Holds a single TElSMTPClient reference and has no logic.
 */
final class SMTPClientFrame89 extends NestedVariables
{
	public TElSMTPClient client;

	public SMTPClientFrame89()
	{
	}
}
