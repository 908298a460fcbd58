package obnorix.Mail;

import app.crypto.support.NestedVariables;

/**
 * Holds a single TElSMTPClient reference and has no logic.
 */
final class SMTPClientFrame87 extends NestedVariables
{
	public TElSMTPClient client;

	public SMTPClientFrame87()
	{
	}
}
