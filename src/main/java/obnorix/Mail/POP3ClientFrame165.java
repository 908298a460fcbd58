package obnorix.Mail;

import app.crypto.support.NestedVariables;

/**
 * Holds two string fields, hiddenInfo and info; it has no logic.
 */
final class POP3ClientFrame165 extends NestedVariables
{
	public String hiddenInfo;
	public String info;

	public POP3ClientFrame165()
	{
	}
}
