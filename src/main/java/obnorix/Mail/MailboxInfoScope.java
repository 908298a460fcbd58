package obnorix.Mail;

import app.crypto.support.NestedVariables;

/**
 * Holds two string fields, hiddenInfo and Info; it has no logic.
 */
final class MailboxInfoScope extends NestedVariables
{
	public String hiddenInfo;
	public String Info;

	public MailboxInfoScope()
	{
	}
}
